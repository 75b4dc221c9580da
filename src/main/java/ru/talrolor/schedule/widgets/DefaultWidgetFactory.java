/*
 * Feeds the rows of a widget's collection view. onDataSetChanged rebuilds items through loadItems,
 * which subclasses override to change the query, and getCount, getViewAt and getItemId all read
 * that list. Each row shows the event's name and, for onDemand 0 events only, a time. Tapping a
 * row supplies the event's db_id as fill-in extras.
 */
package ru.talrolor.schedule.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import app.alarm.Alarm;
import app.events.EventStore;

import ru.talrolor.schedule.R;

/**
 * Rows of the full widget's list: today's events, or tomorrow's when the widget update found
 * today empty (WidgetState.isTomorrow). Each row fills the "open_todo" template with its db_id.
 */
public class DefaultWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    public final Context context;
    public final int widgetId;
    public ArrayList<Alarm> items = new ArrayList<Alarm>();

    public DefaultWidgetFactory(Context context, Intent intent) {
        this.context = context;
        // This is 0 when the intent has no widget id extra.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    public ArrayList<Alarm> loadItems() {
        ArrayList<Alarm> list = EventStore.instance.getEventsForDay(0);
        if (list.size() == 0 && WidgetState.isTomorrow) list = EventStore.instance.getEventsForDay(1);
        return list;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        EventStore.initDatabase();
        // If the store is still missing after init, the list is left empty so getCount returns 0.
        items = EventStore.instance != null ? loadItems() : new ArrayList<Alarm>();
    }

    @Override
    public void onDestroy() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        // A position outside the list gets a blank row instead of throwing.
        if (position < 0 || position >= items.size()) return row;
        Alarm event = items.get(position);
        row.setTextViewText(R.id.widgetItemTitle, event.displayName());
        if (event.onDemand == 0) {
            long time = event.getTriggerWithSnooze(0, Long.MAX_VALUE);
            // The same time shows as 14:05 in the 24-hour format and 2:05 PM in the other.
            row.setTextViewText(R.id.widgetItemTime, DateFormat.format(WidgetState.is24Hour ? "HH:mm" : "h:mm a", time));
            row.setViewVisibility(R.id.widgetItemTime, View.VISIBLE);
        } else {
            row.setViewVisibility(R.id.widgetItemTime, View.GONE);
        }
        Intent fillIn = new Intent();
        fillIn.putExtra("db_id", event.dbId);
        row.setOnClickFillInIntent(R.id.widgetItem, fillIn);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the event's dbId, or the position itself when the index is past the list.
        return position < items.size() ? items.get(position).dbId : position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
