/*
 * Runs GoogleCalendarSync.syncCalendar(false), then the next callback when one is set.
 */
package app.sync;

final public class SyncStartStep implements Runnable
{
    public final SyncCallback next = null;
    @Override
    public void run()
    {
        GoogleCalendarSync.syncCalendar(false);
        if (next != null) next.run();
    }
}
