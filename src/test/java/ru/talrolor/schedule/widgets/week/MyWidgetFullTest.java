/*
 * Robolectric tests for the day list widget, checking which day it lists and what its row and
 * buttons start. Before each test the setup clears the static store, connection and both
 * isTomorrow flags, then sets up the database again. dayEntry stores an all-day entry on today
 * plus some days, and the widget is placed after it. factory() and row() then bind WidgetService's
 * list factory and lay out a row as a host would. The tests check that today's entry is listed and
 * that its row and buttons start the right screens. When today is empty the list shows tomorrow
 * with a label, and the per-id keys widget_days_ and widget_text_ change both the look-ahead and
 * the buttons.
 */
package ru.talrolor.schedule.widgets.week;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_microphone.MicrophoneActivity;
import ru.talrolor.schedule.flow_short_timer.ShortTimer;
import ru.talrolor.schedule.widgets.WidgetService;
import ru.talrolor.schedule.widgets.WidgetState;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetFullTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void reset() {
        EventStore.instance = null;
        DatabaseHelper.dbConnection = null;
        // Both flags are static. A tomorrow value left by one test would otherwise carry into the
        // next.
        WidgetState.isTomorrow = false;
        MyWidgetFull.isTomorrow = false;
        EventStore.initDatabase();
        // Views are applied inside an AppWidgetHostView, so the list gets its remote adapter.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** An all-day entry of today + days (at 09:05). */
    static int dayEntry(String title, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 5);
        Alarm a = new Alarm();
        a.title = title;
        a.onDemand = 2;
        a.fixedFlag = 1;
        a.startTime = c.getTimeInMillis();
        // The entry keeps the current zone offset along with its start time.
        a.timezone = Alarm.currentZoneOffset();
        return EventStore.instance.insertEvent(a, null, null, null, null);
    }

    /** The list's factory, bound and loaded the way the launcher's host does it. */
    static RemoteViewsService.RemoteViewsFactory factory(ListView list) {
        Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(WidgetService.class).onGetViewFactory(intent);
        factory.onCreate();
        // The entries are loaded here, before getCount or getViewAt is read.
        factory.onDataSetChanged();
        return factory;
    }

    /** A row as the host shows it: marked as a collection item and laid out in the list. */
    static View row(ListView list, RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews views = factory.getViewAt(position);
        // Without this flag the row's fill-in click would not join the list's template intent, and
        // performItemClick would start nothing.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = views.apply(list.getContext(), list);
        // addViewInLayout is protected, so reflection adds the row to the list as a laid-out
        // child.
        ReflectionHelpers.callInstanceMethod(ViewGroup.class, list, "addViewInLayout",
                ClassParameter.from(View.class, row), ClassParameter.from(int.class, -1),
                ClassParameter.from(ViewGroup.LayoutParams.class, new AbsListView.LayoutParams(-1, -2)));
        return row;
    }

    Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsTodayAndItsButtonsOpenTheirScreens() {
        int dbId = dayEntry("Buy bread", 0);
        View widget = widgets.getViewFor(widgets.createWidget(MyWidgetFull.class, R.layout.widget_full));

        ListView list = widget.findViewById(R.id.widgetList);
        RemoteViewsService.RemoteViewsFactory factory = factory(list);
        assertEquals(1, factory.getCount());
        View row = row(list, factory, 0);
        assertEquals("Buy bread", ((TextView) row.findViewById(R.id.widgetItemTitle)).getText().toString());
        // Today has an entry, so the tomorrow label stays hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.idTomorrowText).getVisibility());

        list.performItemClick(row, 0, factory.getItemId(0));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("open_todo", open.getAction());
        // The row opens MainActivity with "open_todo" and the id insertEvent returned.
        assertEquals(dbId, open.getIntExtra("db_id", 0));

        Intent date = click(widget, R.id.widgetButton1);
        // The date and time buttons differ by both action and the open_type extra.
        assertEquals("from_widget_cal", date.getAction());
        assertEquals("date", date.getStringExtra("open_type"));
        Intent time = click(widget, R.id.widgetButton2);
        assertEquals("from_widget_time", time.getAction());
        assertEquals("time", time.getStringExtra("open_type"));
        assertEquals(ShortTimer.class.getName(), click(widget, R.id.widgetButton4).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), click(widget, R.id.widgetText).getComponent().getClassName());
    }

    @Test
    public void tomorrowWhenTodayIsEmptyAndButtonChoice() {
        // The only entry is tomorrow's, so today's list is empty.
        dayEntry("Pick up parcel", 1);
        int id = widgets.createWidget(MyWidgetFull.class, R.layout.widget_full);
        View widget = widgets.getViewFor(id);
        // With today empty the widget shows tomorrow's entries and the tomorrow label.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.idTomorrowText).getVisibility());
        ListView list = widget.findViewById(R.id.widgetList);
        View row = row(list, factory(list), 0);
        assertEquals("Pick up parcel", ((TextView) row.findViewById(R.id.widgetItemTitle)).getText().toString());

        // widget_days_ 1 turns the look-ahead off; widget_text_ "1,0,0,0" leaves only the mic button.
        app.getSharedPreferences("widget_pref_table", 0).edit()
                .putInt("widget_days_" + id, 1).putString("widget_text_" + id, "1,0,0,0,0,0").commit();
        // update() redraws the widget with the new keys, so the view is fetched again afterwards.
        MyWidgetFull.update(app);
        widget = widgets.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.idTomorrowText).getVisibility());
        for (int gone : new int[]{R.id.widgetButton1, R.id.widgetButton2, R.id.widgetButton4}) {
            assertEquals(View.GONE, widget.findViewById(gone).getVisibility());
        }
        Intent mic = click(widget, R.id.widgetButton3);
        assertEquals(MicrophoneActivity.class.getName(), mic.getComponent().getClassName());
        // The action "from_widget_day" marks the mic start from this widget.
        assertEquals("from_widget_day", mic.getAction());
    }
}
