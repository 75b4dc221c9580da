package ru.talrolor.schedule.flow_new_task;

import android.widget.TimePicker;

/**
 * Time changes are deliberately ignored.
 */
public final class NoopTimeChangedListener
        implements TimePicker.OnTimeChangedListener {
    @Override
    public final void onTimeChanged(TimePicker timePicker, int i, int i2) {
    }
}
