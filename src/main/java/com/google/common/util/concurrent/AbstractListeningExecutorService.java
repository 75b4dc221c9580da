/*
 * Adapts any executor to a ListeningExecutorService. Each submit and invokeAll call wraps the work
 * in a ListenableFutureTask, hands it to the subclass's execute, and returns that task as the
 * future. invokeAny delegates to MoreExecutors.invokeAnyImpl with a flag saying whether a deadline
 * applies. Both invokeAll methods keep a done flag, so an early exit by exception, interruption or
 * timeout cancels every created future in the finally block. The class has no fields, so calls
 * share no state.
 */
package com.google.common.util.concurrent;

import com.google.common.annotations.Beta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Beta
public abstract class AbstractListeningExecutorService
        implements ListeningExecutorService {
    @Override
    public ListenableFuture<?> submit(Runnable runnable) {
        // The task completes with null once the runnable returns, so get() on the returned future
        // yields null or the runnable's exception.
        ListenableFutureTask<Object> create = ListenableFutureTask.create(runnable, null);
        execute(create);
        return create;
    }

    @Override
    public <T> ListenableFuture<T> submit(Runnable runnable, T t) {
        ListenableFutureTask<T> create = ListenableFutureTask.create(runnable, t);
        execute(create);
        return create;
    }

    @Override
    public <T> ListenableFuture<T> submit(Callable<T> callable) {
        ListenableFutureTask<T> create = ListenableFutureTask.create(callable);
        execute(create);
        return create;
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> collection)
            throws InterruptedException, ExecutionException {
        try {
            // The untimed flag false with duration 0 asks for no deadline. The catch exists only
            // because the helper declares TimeoutException, and reaching it throws AssertionError.
            return (T) MoreExecutors.invokeAnyImpl(this, collection, false, 0L);
        } catch (TimeoutException e) {
            throw new AssertionError();
        }
    }

    @Override
    public <T> T invokeAny(
            Collection<? extends Callable<T>> collection,
            long timeoutDuration, TimeUnit timeoutUnit)
            throws InterruptedException, ExecutionException,
            TimeoutException {
        return (T) MoreExecutors.invokeAnyImpl(
                this, collection, true, timeoutUnit.toNanos(timeoutDuration));
    }

    @Override
    public <T> List<Future<T>> invokeAll(
            Collection<? extends Callable<T>> tasks)
            throws InterruptedException {
        if (tasks == null) {
            throw new NullPointerException();
        }

        List<Future<T>> futures = new ArrayList<Future<T>>(tasks.size());
        boolean done = false;
        try {
            for (Callable<T> t : tasks) {
                ListenableFutureTask<T> f = ListenableFutureTask.create(t);
                futures.add(f);
                // Each task is added to the list before execute, so if execute throws, the finally
                // block cancels it along with those already started.
                execute(f);
            }
            for (Future<T> f : futures) {
                // Waits on each unfinished future in turn. A task's own failure or cancellation
                // stays recorded in its future and is swallowed here. An InterruptedException from
                // get propagates with done still false.
                if (!f.isDone()) {
                    try {
                        f.get();
                    } catch (CancellationException ignore) {
                    } catch (ExecutionException ignore) {
                    }
                }
            }
            done = true;
            return futures;
        } finally {
            if (!done) {
                for (Future<T> f : futures) {
                    f.cancel(true);
                }
            }
        }
    }

    @Override
    public <T> List<Future<T>> invokeAll(
            Collection<? extends Callable<T>> tasks,
            long timeoutDuration, TimeUnit timeoutUnit)
            throws InterruptedException {
        if (tasks == null || timeoutUnit == null) {
            throw new NullPointerException();
        }

        long nanos = timeoutUnit.toNanos(timeoutDuration);
        List<Future<T>> futures = new ArrayList<Future<T>>(tasks.size());
        boolean done = false;
        try {
            for (Callable<T> t : tasks) {
                // All tasks are created before the clock starts, so building them is not charged
                // against the timeout.
                futures.add(ListenableFutureTask.create(t));
            }

            long startTime = System.nanoTime();

            // Interleave time checks and calls to execute in case
            // executor doesn't have any/much parallelism.
            Iterator<Future<T>> it = futures.iterator();
            while (it.hasNext()) {
                execute((Runnable) it.next());
                long now = System.nanoTime();
                // Elapsed time is subtracted bit by bit as startTime moves forward. Example: with
                // a 100 ms budget and executes of 60 ms each, 40 ms is left after the first and
                // -20 ms after the second. The method then returns with the third task never
                // executed, and finally cancels all three.
                nanos -= now - startTime;
                startTime = now;
                // If we are already past the timeout, cancel the futures and return them
                if (nanos <= 0L) {
                    return futures;
                }
            }

            for (Future<T> f : futures) {
                if (!f.isDone()) {
                    if (nanos <= 0L) {
                        return futures;
                    }
                    try {
                        // Waits at most the remaining budget. A TimeoutException returns early
                        // with done false, so finally cancels every future.
                        f.get(nanos, TimeUnit.NANOSECONDS);
                    } catch (CancellationException ignore) {
                    } catch (ExecutionException ignore) {
                    } catch (TimeoutException toe) {
                        return futures;
                    }
                    long now = System.nanoTime();
                    nanos -= now - startTime;
                    startTime = now;
                }
            }
            done = true;
            return futures;
        } finally {
            if (!done) {
                for (Future<T> f : futures) {
                    f.cancel(true);
                }
            }
        }
    }
}
