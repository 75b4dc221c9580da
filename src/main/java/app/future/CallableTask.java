/*
 * Generic task contract whose one call method returns an untyped Object.
 */
package app.future;

public interface CallableTask<R> {
    Object call();
}
