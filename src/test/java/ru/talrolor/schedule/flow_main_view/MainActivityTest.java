/*
 * Robolectric tests for the main list screen. reset clears the static selection, tag and editor
 * state and the store; each test then saves events through EventStore, starts MainActivity and
 * reads the lists back through rows. Screens it launches (the editor, the colour menu, the event
 * screen) are built from the intent the main screen started. Where a result is expected, that
 * result is handed back with receiveResult. Several views are found by child position, so the
 * tests depend on layout order.
 */
package ru.talrolor.schedule.flow_main_view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_new_task.TimeSettings;
import ru.talrolor.schedule.widgets.notes.MyWidgetNotes;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void reset() {
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        MainActivity.instance = null;
        // The selection, the no-time flag and the chosen tag are static and would survive between
        // tests, so each is reset to none.
        MainActivity.selectedIds.clear();
        MainActivity.noTimeSelected = false;
        TagAdapter.selectedTagId = -1;
        TimeSettings.resetState();
        // The start-up choice of the add button was made before.
        RuntimeEnvironment.getApplication().getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE)
                .edit().putInt("main_button_mode", 2).commit();
        EventStore.initDatabase();
    }

    /** A one-time alarm tomorrow at 12:30. */
    static int saveAlarm(String title) {
        Alarm a = new Alarm();
        a.title = title;
        // Seconds and milliseconds stay as they are now; only the date and 12:30 affect the shown
        // text.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 30);
        a.timestamp = c.getTimeInMillis();
        a.hour = 12;
        a.minute = 30;
        return EventStore.instance.insertEvent(a, null, null, null, null);
    }

    /** A to-do without a date. */
    static int saveTodo(String title) {
        Alarm a = new Alarm();
        a.title = title;
        a.onDemand = 2;
        a.startTime = TimeSettings.TODO_TIME;
        return EventStore.instance.insertEvent(a, null, null, null, null);
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The rows' title and time texts, after the pending layout ran. */
    static ArrayList<String> rows(Activity activity, int listId) {
        // Idling the main looper runs the pending layout so the RecyclerView has child rows; only
        // attached children are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView timeView = row.findViewById(R.id.textViewTimeLeft);
            // A hidden time view counts as no time, and the separator is added only for a
            // non-empty time: e.g. "Call the dentist | Tomorrow 12:30pm", or a title alone.
            String time = timeView.getVisibility() == View.VISIBLE ? timeView.getText().toString() : "";
            out.add(((TextView) row.findViewById(R.id.textView_main_list)).getText() + (time.length() > 0 ? " | " + time : ""));
        }
        return out;
    }

    @Test
    public void startShowsTheSavedEvents() {
        saveAlarm("Call the dentist");
        saveTodo("Fix the bike");
        MainActivity activity = start();
        // Only the alarm appears in the alarms list; the to-do is left for the no-time list.
        ArrayList<String> alarms = rows(activity, R.id.list_alarms);
        assertEquals(1, alarms.size());
        // 12-hour clock (the host's default): the stored hour is shown as the clock shows it.
        assertEquals("Call the dentist | Tomorrow 12:30pm", alarms.get(0));
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_tasks)).getChildAt(0)).getChildAt(1).performClick();
        // The second button in tab_tasks' first child switched to the no-time list and hid the day
        // list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_notime).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_day).getVisibility());
        assertEquals("[Fix the bike]", rows(activity, R.id.list_notime).toString());
    }

    @Test
    public void quickSaveFromTheNotesWidgetAddsATodo() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Rebuilding views on every update gives each widget update a new View object, which
        // assertNotSame below needs to see the update.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int notes = widgets.createWidget(MyWidgetNotes.class, R.layout.widget_notes);
        View shown = widgets.getViewFor(notes);
        Intent fromWidget = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("from_widget_note").putExtra("open_type", "note");
        // The widget's action with open_type note makes the main screen start the editor right
        // away.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, fromWidget).setup().get();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeSettings.class.getName(), edit.getComponent().getClassName());
        // The editor is built from the started intent, so it gets the extras the main screen put
        // in.
        TimeSettings editor = Robolectric.buildActivity(TimeSettings.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.timeTitle)).setText("Buy bread");
        editor.findViewById(R.id.timeSave).performClick();
        ArrayList<Alarm> todos = EventStore.instance.queryEventsByMode(11, 0);
        assertEquals(1, todos.size());
        assertEquals("Buy bread", todos.get(0).title);
        // The notes widget is updated with the new note.
        assertNotSame(shown, widgets.getViewFor(notes));
        // onTabNoTime is called directly with a null view to switch tabs.
        activity.onTabNoTime(null);
        assertEquals("[Buy bread]", rows(activity, R.id.list_notime).toString());
    }

    @Test
    public void checkedRowsAreSelectedAndCleared() {
        int id = saveAlarm("Pay the rent");
        MainActivity activity = start();
        rows(activity, R.id.list_alarms);
        View row = ((RecyclerView) activity.findViewById(R.id.list_alarms)).getChildAt(0);
        // The row's checkbox adds the event id to the static selectedIds and shows the selection
        // bar.
        row.findViewById(R.id.checkBox_main_list).performClick();
        assertEquals("[" + id + "]", MainActivity.selectedIds.toString());
        ViewGroup bar = activity.findViewById(R.id.selection_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's second child clears the selection and hides the bar.
        bar.getChildAt(1).performClick();
        assertTrue(MainActivity.selectedIds.isEmpty());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void tagChipFiltersTheTodos() {
        int tagged = saveTodo("Paint the fence");
        saveTodo("Read a book");
        // findOrCreateTag returns the tag id, which is linked to the first to-do only.
        int tag = EventStore.instance.findOrCreateTag("home");
        EventStore.instance.linkTag(tagged, tag);
        MainActivity activity = start();
        activity.onTabNoTime(null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tags = activity.findViewById(R.id.list_tags);
        View chip = tags.getChildAt(0);
        assertEquals("home", ((TextView) chip.findViewById(R.id.textViewTag)).getText().toString());
        // The first chip click filters to the tagged to-do; clicking the same position again
        // clears the filter and both rows return.
        chip.performClick();
        assertEquals("[Paint the fence]", rows(activity, R.id.list_notime).toString());
        tags.getChildAt(0).performClick();
        assertEquals(2, rows(activity, R.id.list_notime).size());
    }

    @Test
    public void priorityCircleSetsTheColour() {
        int id = saveTodo("Clean the garage");
        MainActivity activity = start();
        activity.onTabNoTime(null);
        rows(activity, R.id.list_notime);
        View row = ((RecyclerView) activity.findViewById(R.id.list_notime)).getChildAt(0);
        // The colour circle starts ColorMenu for a result; the menu is built from that intent and
        // its result is handed back.
        row.findViewById(R.id.imageView_main_list).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ColorMenu.class.getName(), pick.getComponent().getClassName());
        ColorMenu menu = Robolectric.buildActivity(ColorMenu.class, pick).setup().get();
        menu.findViewById(R.id.colorView1).performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        // The first colour is stored as 50 in the event's lastDist field.
        assertEquals(50, EventStore.instance.getFirstEvent(id).lastDist);
    }

    @Test
    public void leavingAfterTenStartsAsksForARating() {
        // Nine starts are stored beforehand, so this start is the tenth.
        RuntimeEnvironment.getApplication().getSharedPreferences("premium_helper", Context.MODE_PRIVATE)
                .edit().putInt("starts", 9).commit();
        MainActivity activity = start();
        // Back shows the rating dialog instead of finishing.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button stores rate2 true, opens this package's store page and finishes the
        // screen.
        assertTrue(activity.getSharedPreferences("premium_helper", Context.MODE_PRIVATE).getBoolean("rate2", false));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=ru.talrolor.schedule", store.getDataString());
        assertTrue(activity.isFinishing());

        // Only rate2 is cleared, so the second screen shows the dialog again.
        RuntimeEnvironment.getApplication().getSharedPreferences("premium_helper", Context.MODE_PRIVATE)
                .edit().putBoolean("rate2", false).commit();
        MainActivity second = start();
        second.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button also finishes once the posted work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void notificationsOpenTheirTabAndEvent() {
        int id = saveAlarm("Meet Anna");
        // tabnum 0 selects the first tab.
        Intent digest = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("open_todo").putExtra("tabnum", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, digest).setup().get();
        assertEquals(0, activity.tabHost.getCurrentTab());
        // An open_todo intent without tabnum switches to tab 1.
        activity.onNewIntent(new Intent("open_todo"));
        assertEquals(1, activity.tabHost.getCurrentTab());
        // An event action with tabnum 3 and a db_id switches to tab 3 and starts EventShowActivity
        // for that id.
        activity.onNewIntent(new Intent("event_action_" + id).putExtra("tabnum", 3).putExtra("db_id", id).putExtra("from_alarm", 2));
        assertEquals(3, activity.tabHost.getCurrentTab());
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(id, show.getIntExtra("db_id", 0));
        // a widget row's tap: the "open_todo" template filled in with the row's db_id
        activity.onNewIntent(new Intent("open_todo").putExtra("db_id", id));
        assertEquals(id, shadowOf(activity).getNextStartedActivity().getIntExtra("db_id", 0));
    }
}
