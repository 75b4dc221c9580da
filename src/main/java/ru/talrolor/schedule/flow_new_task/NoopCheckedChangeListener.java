package ru.talrolor.schedule.flow_new_task;

import android.widget.CompoundButton;

/**
 * Checked-state changes are deliberately ignored.
 */
public final class NoopCheckedChangeListener
        implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }
}
