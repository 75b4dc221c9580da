/*
 * Starts a sync, then finishes EventShowActivity.instance, which must be non-null when this runs.
 */
package ru.talrolor.schedule.flow_main_view;

import app.fetch.SyncManager;

public final class FinishActivityTask implements Runnable
{
    @Override
    public final void run()
    {
        SyncManager.syncNow();
        EventShowActivity.instance.finish();
    }
}
