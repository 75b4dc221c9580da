package ru.talrolor.schedule.widgets;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.alarm.Alarm;
import app.events.EventStore;

/**
 * Rows of the notes widget's list (customInfo=1): the open notes without a date.
 */
public final class CustomInfoWidgetFactory extends DefaultWidgetFactory {
    public CustomInfoWidgetFactory(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public ArrayList<Alarm> loadItems() {
        return EventStore.instance.queryEvents(11, 0, null, 0);
    }
}
