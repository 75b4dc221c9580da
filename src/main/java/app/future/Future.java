/*
 * Listenable future that also receives values and exposes its callable and typed result.
 */
package app.future;

import values.ValueListener;

public interface Future<V> extends ListenableFuture<V>, ValueListener<V> {

    FutureCallable<V> getCallable();

    V get();

    interface FutureCallable<V> extends ResultCallable, ValueListener<V> {
    }
}
