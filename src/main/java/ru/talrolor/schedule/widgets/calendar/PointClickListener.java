package ru.talrolor.schedule.widgets.calendar;

import android.content.Intent;
import android.view.View;

import app.alarm.Alarm;

import ru.talrolor.schedule.flow_main_view.EventShowActivity;

/**
 * Opens a timed event of the timeline in EventShowActivity. Request code 103 makes
 * TimeLineActivity.onActivityResult reload the day when the detail screen returns.
 */
public class PointClickListener implements View.OnClickListener {
    public final TimeLineActivity activity;
    public final Alarm event;

    public PointClickListener(TimeLineActivity activity, Alarm event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, EventShowActivity.class);
        intent.putExtra("db_id", event.dbId);
        activity.startActivityForResult(intent, 103);
    }
}
