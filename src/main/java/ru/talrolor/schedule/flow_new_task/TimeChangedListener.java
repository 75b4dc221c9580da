/*
 * Copies the picker's hour and minute into the static TimeSettings fields each time the picked
 * time changes.
 */
package ru.talrolor.schedule.flow_new_task;

import android.widget.TimePicker;

public final class TimeChangedListener
        implements TimePicker.OnTimeChangedListener {
    @Override
    public final void onTimeChanged(TimePicker timePicker, int i, int i2) {
        TimeSettings.minute = i2;
        TimeSettings.hour = i;
    }
}
