/*
 * Runs GoogleCalendarSync.syncTasks, then the next callback when one is set.
 */
package app.sync;

final public class SyncInitStep implements Runnable
{
    public final SyncCallback next = null;
    @Override
    public void run()
    {
        GoogleCalendarSync.syncTasks();
        if (next != null) next.run();
    }
}
