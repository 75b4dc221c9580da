/*
 * Base loader that holds an id and the started, abandoned, reset and contentChanged flags. Its
 * cancelLoad works on the task fields of the AsyncLoader subclass.
 */
package app.loader;

import android.content.Context;
import android.support.v4.media.b_2;

import androidx.loader.content.ModernAsyncTask;

import util.Utils;

public class AbstractLoader<D> {


    public int loadId;
    public boolean started = false;
    public boolean abandoned = false;
    public boolean reset = true;
    public boolean contentChanged = false;
    public OnLoadCompleteListener<D> listener;

    public static interface OnLoadCompleteListener<D> {
    }

    public AbstractLoader(Context context) {
        context.getApplicationContext();
    }

    /**
     * This is valid only when this object is an AsyncLoader; otherwise the cast throws. With no
     * task it returns false. An unstarted loader is marked contentChanged. If no cancelled task is
     * pending, it calls set(true) on the task's i and cancel(false) on its g, and a true result
     * keeps the task as cancelledTask. A present task is always cleared.
     */
    public final boolean cancelLoad() {
        // the task fields live in the async subclass
        AsyncLoader loader = (AsyncLoader) this;
        boolean cancelled = false;
        if (loader.task != null) {
            if (!loader.started) {
                loader.contentChanged = true;
            }
            if (loader.cancelledTask == null) {
                ModernAsyncTask task = loader.task;
                task.i.set(true);
                cancelled = task.g.cancel(false);
                if (cancelled) {
                    loader.cancelledTask = loader.task;
                }
            }
            loader.task = null;
        }
        return cancelled;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder(64);
        Utils.appendShortClassTag(this, stringBuilder);
        stringBuilder.append(" id=");
        return b_2.j(stringBuilder, this.loadId, "}");
    }



}
