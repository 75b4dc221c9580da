package ru.talrolor.schedule.widgets.calendar;

import android.view.View;

/**
 * Long press on a timeline point: not consumed, so the press falls through to the view.
 */
public final class LongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
