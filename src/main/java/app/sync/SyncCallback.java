/*
 * Carries the id, name and kind of a newly created calendar or task list back from a create task.
 * run casts the callback to SettingsActivityTask and posts a DelayedSettingsRefresh on the
 * settings activity's UI thread, and does nothing when no settings activity is open.
 */
package app.sync;

import android.app.Activity;

import ru.talrolor.schedule.flow_settings.DelayedSettingsRefresh;
import ru.talrolor.schedule.flow_settings.SettingsActivity;
import ru.talrolor.schedule.flow_settings.SettingsActivityTask;

public abstract class SyncCallback implements Runnable
{
    final static int TASKLIST_NEW = 3;
    final static int CALENDAR_NEW = 2;

    public String id = null;
    public String name = null;
    public int kind = 0; //CALENDAR_NEW || TASKLIST_NEW

    @Override
    public final void run()
    {
        final SettingsActivityTask task = (SettingsActivityTask) this;

        Activity activity = SettingsActivity.instance;
        if (activity != null)
        activity.runOnUiThread(new DelayedSettingsRefresh(task));
    }

}
