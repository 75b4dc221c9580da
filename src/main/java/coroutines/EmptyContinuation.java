/*
 * Singleton continuation whose context is the empty coroutine context and which drops whatever it
 * is resumed with, value or failure alike.
 */
package coroutines;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * A continuation that ignores its result.
 */
public final class EmptyContinuation implements Continuation<Object>
{
    /**
     * Shared instance; the class holds no state, so one object serves every caller.
     */
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    public static final EmptyCoroutineContext EMPTY_CONTEXT = EmptyCoroutineContext.INSTANCE;

    @Override
    public final CoroutineContext getContext()
    {
        return EMPTY_CONTEXT;
    }

    @Override
    public final void resumeWith(Object result)
    {
    }
}
