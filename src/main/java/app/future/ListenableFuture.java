/*
 * A CallableTask that adds no members of its own and is extended by Future.
 */
package app.future;

public interface ListenableFuture<V> extends CallableTask<V> {
}
