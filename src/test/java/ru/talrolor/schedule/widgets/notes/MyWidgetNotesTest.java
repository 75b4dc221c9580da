/*
 * Robolectric test for the notes list widget, checking which entries it lists and what its row and
 * buttons open. One undated note and one dated entry are stored, the widget is placed, and the
 * list's remote adapter intent is used to bind WidgetService's factory directly, as a launcher's
 * host would. The row is then applied into the list so an item click can fire. The test checks
 * that only the note is listed and that clicking it opens it by db_id. It also checks the add
 * button and the header, and that MainActivity opened from the header shows the undated-task tab.
 */
package ru.talrolor.schedule.widgets.notes;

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
import ru.talrolor.schedule.widgets.WidgetService;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetNotesTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void reset() {
        EventStore.instance = null;
        DatabaseHelper.dbConnection = null;
        EventStore.initDatabase();
        // This flag is static and the test opens MainActivity, so it is cleared before every test.
        MainActivity.noTimeSelected = false;
        // Views are applied inside an AppWidgetHostView, so the list gets its remote adapter.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    static int entry(String title, long startTime) {
        Alarm a = new Alarm();
        a.title = title;
        a.onDemand = 2;
        a.fixedFlag = 1;
        a.startTime = startTime;
        return EventStore.instance.insertEvent(a, null, null, null, null);
    }

    Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsTheNotesAndItsButtonsOpenTheirScreens() {
        // A note has no date (start past the cut-off); a dated entry is not a note.
        int note = entry("Ideas for the garden", 7952342400000L);
        entry("Dated entry", System.currentTimeMillis());
        // Creating the widget after the inserts means its first update already sees both entries.
        View widget = widgets.getViewFor(widgets.createWidget(MyWidgetNotes.class, R.layout.widget_notes));

        // The list's factory, bound and loaded the way the launcher's host does it.
        ListView list = widget.findViewById(R.id.widgetListNotes);
        Intent service = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(WidgetService.class).onGetViewFactory(service);
        factory.onCreate();
        // onCreate then onDataSetChanged is the order a host calls them, and the count is read
        // afterwards.
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());
        RemoteViews views = factory.getViewAt(0);
        // The flag lets the row's fill-in click intent combine with the list's template intent,
        // which performItemClick depends on.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = views.apply(app, list);
        // addViewInLayout is protected in ViewGroup, so it is called by reflection to make the row
        // a child of the list for the item click.
        ReflectionHelpers.callInstanceMethod(ViewGroup.class, list, "addViewInLayout",
                ClassParameter.from(View.class, row), ClassParameter.from(int.class, -1),
                ClassParameter.from(ViewGroup.LayoutParams.class, new AbsListView.LayoutParams(-1, -2)));
        assertEquals("Ideas for the garden", ((TextView) row.findViewById(R.id.widgetItemTitle)).getText().toString());

        list.performItemClick(row, 0, factory.getItemId(0));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("open_todo", open.getAction());
        // The db_id is the id insertEvent returned for the note.
        assertEquals(note, open.getIntExtra("db_id", 0));

        Intent add = click(widget, R.id.widgetButtonNotes);
        assertEquals("from_widget_note", add.getAction());
        assertEquals("note", add.getStringExtra("open_type"));
        Intent tab = click(widget, R.id.widgetTextNotes);
        assertEquals("open_todo_w", tab.getAction());
        // The header opens the main screen on the notes the widget lists: the undated tasks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        assertEquals(1, main.tabHost.getCurrentTab());
        assertEquals(View.VISIBLE, main.noTimeList.getVisibility());
    }
}
