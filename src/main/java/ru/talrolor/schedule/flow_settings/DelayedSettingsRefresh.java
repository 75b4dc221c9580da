/*
 * Refreshes settings lists 100 ms later on the main thread, but only if a SettingsActivity
 * instance exists when run() is called. For target kinds 2 and 3 it first stores the target's id
 * and name through EventStore.saveExtras when getBonus2 returns a first value shorter than two
 * characters. It then resets the lists callback and has GoogleCalendarSync refresh the lists. Any
 * other kind reloads the activity's calendar and task lists.
 */
package ru.talrolor.schedule.flow_settings;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.events.EventStore;
import app.sync.GoogleCalendarSync;

public final class DelayedSettingsRefresh implements Runnable {
    public final SettingsActivityTask target;

    public DelayedSettingsRefresh(SettingsActivityTask target) {
        this.target = target;
    }

    @Override
    public final void run() {
        if (SettingsActivity.instance == null) return;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (target.kind == 2 || target.kind == 3) {
                    try {
                        target.activity.getApplicationContext();
                        EventStore.initDatabase();
                        String[] savedTitle = EventStore.instance.getBonus2(target.kind);
                        if (savedTitle[0] == null || savedTitle[0].length() < 2)
                            EventStore.instance.saveExtras(target.kind, target.id, target.name);
                    } catch (Exception e) {
                        // A failed save is only logged, and the list refresh below still runs.
                        Log.e("DelayedSettingsRefresh", "Saving extras failed", e);
                    }
                    target.activity.listsCallback.kind = 0;
                    GoogleCalendarSync.refreshLists(target.activity.getApplicationContext(),
                            target.activity.listsCallback, true);
                } else SettingsActivity.instance.loadCalendarAndTaskLists();
            } //run
        }, 100);

    }
}
