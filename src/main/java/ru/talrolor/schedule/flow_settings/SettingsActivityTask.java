/*
 * Keeps a SettingsActivity reference in a SyncCallback subclass and overrides no behavior.
 */
package ru.talrolor.schedule.flow_settings;

import app.sync.SyncCallback;

public final class SettingsActivityTask extends SyncCallback {

    public final SettingsActivity activity;

    public SettingsActivityTask(SettingsActivity activity) {
        this.activity = activity;
    }

}
