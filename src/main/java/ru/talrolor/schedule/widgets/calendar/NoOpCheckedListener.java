/*
 * Ignores every check change; swapped onto boxes so code-driven state changes trigger nothing.
 */
package ru.talrolor.schedule.widgets.calendar;

import android.widget.CompoundButton;

public final class NoOpCheckedListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ;
    }
}
