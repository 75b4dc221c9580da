package ru.talrolor.schedule.widgets.calendar;

import app.alarm.Alarm;

/**
 * Opens an all-day row of the timeline the same way as a timed point.
 */
public final class DayItemClickListener extends PointClickListener {
    public DayItemClickListener(TimeLineActivity activity, Alarm event) {
        super(activity, event);
    }
}
