/*
 * Coroutine context that carries a Throwable next to a delegate context and forwards fold, get,
 * minusKey and plus straight to that delegate.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;

public final class ExceptionCoroutineContext implements CoroutineContext
{
    /**
     * Reachable only through this field: get and fold never see it, and plus or minusKey return
     * the delegate's result, so the wrapper and its exception are dropped from the result.
     */
    public final Throwable exception;
    public final CoroutineContext delegate;

    public ExceptionCoroutineContext(Throwable exception, CoroutineContext delegate)
    {
        this.exception = exception;
        this.delegate = delegate;
    }

    @Override
    public final <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation)
    {
        return delegate.fold(initial, operation);
    }

    @Override
    public final <E extends Element> E get(Key<E> key)
    {
        return delegate.get(key);
    }

    @Override
    public final CoroutineContext minusKey(Key<?> key)
    {
        return delegate.minusKey(key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context)
    {
        return delegate.plus(context);
    }
}
