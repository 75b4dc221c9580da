/*
 * Listener for checked-state changes that ignores every event; its body is empty.
 */
package ru.talrolor.schedule.flow_microphone;

import android.widget.CompoundButton;

public final class CheckedChangeListener
        implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }
}
