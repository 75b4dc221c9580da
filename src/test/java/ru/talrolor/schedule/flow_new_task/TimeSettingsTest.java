/*
 * Robolectric tests that start the time editor with the extras its callers use (week, save_local,
 * db_id) and check what a save produces: the events row, its tag and bonus rows, the armed alarm
 * and the result handed back. start builds the screen, row and number query the store's database
 * directly, and alarmFor finds a scheduled alarm by the event id in its saved intent. Edits go
 * through EventShowActivity: show taps its Edit button, the started intent builds the editor, and
 * the editor's result is fed back to the event screen before the row is read. reset clears the
 * static state of the store and the three screens before each test.
 */
package ru.talrolor.schedule.flow_new_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import app.text.PermissionsHelper;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.EventShowActivity;
import ru.talrolor.schedule.flow_main_view.EventShowActivityTest;

/** The time, date and to-do editor (TimeSettings) as its callers start it. */
@RunWith(RobolectricTestRunner.class)
public class TimeSettingsTest {

    @Before
    public void reset() {
        // A fresh EventStore and connection for each test keep rows from earlier tests out of the
        // queries.
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        TimeSettings.resetState();
        TimeSettings.isTodo = false;
        // The static editor instance is cleared as well, so no screen from an earlier test stays
        // reachable.
        TimeSettings.instance = null;
        MapEditor.resetState();
        PictureActivity.clearPicture();
    }

    /**
     * dbId 0 is passed for new events; a stored id makes the editor load that event, as in
     * timeConditionEditsStoredPlaceEvent.
     */
    static TimeSettings start(int week, int saveLocal, int dbId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeSettings.class);
        intent.putExtra("week", week);
        intent.putExtra("save_local", saveLocal);
        intent.putExtra("db_id", dbId);
        return Robolectric.buildActivity(TimeSettings.class, intent).setup().get();
    }

    /**
     * Reads the int in the first column of the first row, e.g. a count(*), and closes the cursor
     * itself.
     */
    static int number(String sql) {
        Cursor c = row(sql);
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * The assertion fails the test, with the query as its message, when nothing matched; callers
     * then read the columns and must close the cursor.
     */
    static Cursor row(String sql) {
        Cursor c = EventStore.instance.db.rawQuery(sql, null);
        assertTrue(sql, c.moveToFirst());
        return c;
    }

    /** Trigger time of the alarm armed for the event (Receiver.buildAlarmIntent puts its id in "extra"), or 0. */
    static long alarmFor(int dbId) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Scans every alarm in the shadow AlarmManager and matches the extra in its
        // PendingIntent's saved intent; the default -1 keeps alarms without that extra from
        // matching any stored id.
        for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf(am).getScheduledAlarms()) {
            if (Shadows.shadowOf(a.operation).getSavedIntent().getIntExtra("extra", -1) == dbId) return a.getTriggerAtMs();
        }
        // 0 means no alarm was armed for that event.
        return 0;
    }

    /** Job: a timed event with a title and a tag is stored and its alarm is armed. */
    @Test
    public void savesTimedEventWithTagAndArmsAlarm() {
        // The database is opened first so the tag exists when the screen lists the tags.
        EventStore.initDatabase();
        int tag = EventStore.instance.findOrCreateTag("work");
        // One hour ahead; only its hour and minute go into the picker, and both the stored row and
        // the alarm must match them.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);

        TimeSettings screen = start(0, 1, 0);
        screen.titleEdit.setText("Call mom");
        screen.timePicker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        screen.timePicker.setCurrentMinute(at.get(Calendar.MINUTE));
        // Child 0 of the tag list is the tag created above on the fresh database.
        screen.tagsLayout.getChildAt(0).performClick();
        screen.findViewById(R.id.timeSave).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Cursor c = row("select id,title,ondemand,h_time,m_time from events");
        int id = c.getInt(0);
        assertEquals("Call mom", c.getString(1));
        // ondemand 0 for this timed event, unlike the 2 stored for the dated task and the to-do
        // below.
        assertEquals(0, c.getInt(2));
        assertEquals(at.get(Calendar.HOUR_OF_DAY), c.getInt(3));
        assertEquals(at.get(Calendar.MINUTE), c.getInt(4));
        c.close();
        assertEquals(tag, number("select tagid from eventtags where eventid=" + id));

        // Seconds are dropped from the expected time and both sides are compared in whole minutes,
        // e.g. an expected 10:42:37 and an alarm at 10:42:00 give the same minute count.
        at.set(Calendar.SECOND, 0);
        assertEquals(at.getTimeInMillis() / 60000, alarmFor(id) / 60000);
    }

    /** week 3: a dated task rings at 9:05 of the picked day; with the to-do box it gets no date. */
    @Test
    public void savesDatedTaskAndTodo() {
        // Three days ahead; week 3 shows the date picker and hides the weekday row.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        TimeSettings screen = start(3, 1, 0);
        assertEquals(View.VISIBLE, screen.datePicker.getVisibility());
        assertEquals(View.GONE, screen.daysLayout.getVisibility());
        screen.titleEdit.setText("Dentist");
        screen.datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        screen.findViewById(R.id.timeSave).performClick();

        TimeSettings.resetState(); // as every caller does before a new event
        screen = start(3, 1, 0);
        screen.titleEdit.setText("Buy milk");
        // Ticking the to-do box hides the date picker, so the task is saved without a picked date.
        screen.todoBox.performClick();
        assertEquals(View.GONE, screen.datePicker.getVisibility());
        screen.findViewById(R.id.timeSave).performClick();

        // Ordering by id reads the dated task first and the to-do second.
        Cursor c = row("select title,ondemand,timestart from events order by id");
        assertEquals("Dentist", c.getString(0));
        assertEquals(2, c.getInt(1));
        // The dated task must ring at 9:05 of the picked day, compared in whole minutes; the
        // to-do's timestart is only checked against a fixed lower bound.
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 5);
        day.set(Calendar.SECOND, 0);
        assertEquals(day.getTimeInMillis() / 60000, c.getLong(2) / 60000);
        c.moveToNext();
        assertEquals("Buy milk", c.getString(0));
        assertEquals(2, c.getInt(1));
        assertTrue(c.getLong(2) > 7944566400000L);
        c.close();
    }

    /** week 0 with ticked weekdays repeats on those days; an empty title is refused before saving. */
    @Test
    public void weekdaysRepeatAndEmptyTitleIsRefused() {
        TimeSettings screen = start(0, 1, 0);
        // The weekday buttons are found by their Calendar day constant, which serves as their view
        // tag.
        screen.daysLayout.findViewWithTag(Calendar.MONDAY).performClick();
        screen.daysLayout.findViewWithTag(Calendar.WEDNESDAY).performClick();
        // Saving without a title shows a dialog and leaves the screen open, so nothing is stored
        // yet.
        screen.findViewById(R.id.timeSave).performClick();
        assertTrue(!screen.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        screen.titleEdit.setText("Gym");
        screen.findViewById(R.id.timeSave).performClick();
        Cursor c = row("select repeattype,week_days,timetarget,id from events");
        // repeattype is 3 for ticked weekdays, and week_days is a bit mask indexed by Calendar
        // day, e.g. Monday (2) and Wednesday (4) give 4 | 16 = 20.
        assertEquals(3, c.getInt(0));
        assertEquals((1 << Calendar.MONDAY) | (1 << Calendar.WEDNESDAY), c.getInt(1));
        // timetarget holds the next time the event is due, which must fall on one of the ticked
        // days.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(c.getLong(2));
        int dow = next.get(Calendar.DAY_OF_WEEK);
        assertTrue(dow == Calendar.MONDAY || dow == Calendar.WEDNESDAY);
        int id = c.getInt(3);
        c.close();

        // Edited from its event screen to Sunday only: the next time moves to a Sunday.
        EventShowActivity shown = show(id);
        // The Edit tap started the editor for result; building it from that intent loads the
        // stored event with its two days ticked.
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(shown).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(TimeSettings.class, edit.intent).setup().get();
        // Clicking Monday and Wednesday again unticks them and clicking Sunday ticks it, leaving
        // Sunday as the only day.
        screen.daysLayout.findViewWithTag(Calendar.MONDAY).performClick();
        screen.daysLayout.findViewWithTag(Calendar.WEDNESDAY).performClick();
        screen.daysLayout.findViewWithTag(Calendar.SUNDAY).performClick();
        screen.findViewById(R.id.timeSave).performClick();
        // The editor's result code and intent are handed to the event screen as the result
        // callback would be, before the row is read.
        Shadows.shadowOf(shown).receiveResult(edit.intent, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        c = row("select week_days,timetarget from events");
        // Only Sunday's bit is left, 1 << 1 = 2, and the next time must be a Sunday still ahead of
        // now.
        assertEquals(1 << Calendar.SUNDAY, c.getInt(0));
        next.setTimeInMillis(c.getLong(1));
        assertEquals(Calendar.SUNDAY, next.get(Calendar.DAY_OF_WEEK));
        assertTrue(c.getLong(1) > System.currentTimeMillis());
        c.close();
    }

    /** The event screen's Edit of an alarm: a new title keeps its date; Attach shows its attachment and keeps it. */
    @Test
    public void editFromTheEventScreenKeepsDateAndAttachment() {
        // Permissions are granted so the attachment screen opened below does not ask for them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHelper.PERMISSIONS);
        EventStore.initDatabase();
        // Ten days ahead at exactly 15:30:00.000, so timetarget can be compared to the second
        // after the edit.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        day.set(Calendar.HOUR_OF_DAY, 15);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Alarm alarm = new Alarm();
        alarm.title = "Grandma";
        alarm.timestamp = day.getTimeInMillis();
        alarm.hour = 15;
        alarm.minute = 30;
        alarm.timezone = Alarm.currentZoneOffset();
        // This attachment source must end up in bonus.text_1, which the final query reads after
        // the edit.
        alarm.addressCache = "file:/data/reminder_data/tickets.pdf";
        int id = EventStore.instance.insertEvent(alarm, null, null, null, null);

        EventShowActivity shown = show(id);
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(shown).getNextStartedActivityForResult();
        TimeSettings screen = Robolectric.buildActivity(TimeSettings.class, edit.intent).setup().get();
        ((ViewGroup) screen.findViewById(R.id.timeSave).getParent()).getChildAt(0).performClick();
        // The attach button (the first child beside save) opens the attachment screen, which shows
        // the stored file's name.
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("tickets.pdf", picture.descView.getText().toString());
        // Confirming without a change keeps the stored source as the pending attachment for the
        // save.
        picture.findViewById(R.id.imageButton10).performClick();
        screen.titleEdit.setText("Visit grandma");
        screen.findViewById(R.id.timeSave).performClick();
        Shadows.shadowOf(shown).receiveResult(edit.intent, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());

        Cursor c = row("select e.title,e.timetarget,b.text_1 from events e, bonus b where b.int_1=e.id");
        assertEquals("Visit grandma", c.getString(0));
        // Compared in whole seconds: the date set ten days ahead must survive the title change.
        assertEquals(day.getTimeInMillis() / 1000, c.getLong(1) / 1000);
        assertEquals("file:/data/reminder_data/tickets.pdf", c.getString(2));
        c.close();
    }

    /** The event screen as the main list opens it, after a tap on its Edit button. */
    static EventShowActivity show(int dbId) {
        EventShowActivity shown = EventShowActivityTest.open(dbId, false);
        // The Edit tap starts the editor for result; callers take that intent with
        // getNextStartedActivityForResult.
        shown.findViewById(R.id.imageButtonEditRecord).performClick();
        return shown;
    }

    /** week 2 from MapEditor: the stored place event is loaded by db_id and only edited; MapEditor stores it. */
    @Test
    public void timeConditionEditsStoredPlaceEvent() {
        EventStore.initDatabase();
        app.alarm.Alarm place = new app.alarm.Alarm();
        // onDemand 1 is set on the stored place event and must still be 1 after its time is set.
        place.onDemand = 1;
        place.title = "Shop";
        int id = EventStore.instance.insertEvent(place, null, null, null, null);
        // Reset after the insert so the editor starts with no event in memory and must load it by
        // db_id.
        TimeSettings.resetState();

        // week 2 with save_local 0 makes the editor change the loaded event without writing it.
        TimeSettings screen = start(2, 0, id);
        assertEquals("Shop", screen.titleEdit.getText().toString());
        assertEquals(View.VISIBLE, screen.datePicker.getVisibility());
        // DatePicker months start at 0, so 4 is May; only the year and the day of the month are
        // checked.
        screen.datePicker.updateDate(2031, 4, 6);
        screen.timePicker.setCurrentHour(18);
        screen.timePicker.setCurrentMinute(30);
        screen.findViewById(R.id.timeSave).performClick();

        // The edited event is left in TimeSettings.currentAlarm for MapEditor to store, so its
        // start time, id and onDemand are checked there, and the table still holds the single row.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(TimeSettings.currentAlarm.startTime);
        assertEquals(id, TimeSettings.currentAlarm.dbId);
        assertEquals(1, TimeSettings.currentAlarm.onDemand);
        assertEquals(2031, at.get(Calendar.YEAR));
        assertEquals(6, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, number("select count(*) from events"));
    }
}
