/*
 * Combines CallableTask with ResultListener and declares no members of its own.
 */
package app.future;

import results.ResultListener;

public interface ResultCallable<R> extends CallableTask<R>, ResultListener<R> {
}
