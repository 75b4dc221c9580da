/*
 * Robolectric tests for the month calendar widget, driven through the views the shadow widget
 * manager inflates and read back through its month title, day-cell colours and the activities its
 * taps start. Before each test the setup clears the static state the widget and event store keep
 * (the store, the database connection, the last arrow tap time, the selected time and the
 * language) and places a new widget, so each test begins on the current month in English. The
 * helpers show() and tap() then move the widget. show() writes the widget's stored time and forces
 * an update. tap() performs a click, idles the main looper so the click's broadcast runs, and only
 * then takes the next started activity.
 */
package ru.talrolor.schedule.widgets.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import app.theme.BaseScheduleActivity;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_microphone.MicrophoneActivity;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetCalendarTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * The id of the widget placed in reset(), read by widget() and show().
     */
    int id;

    @Before
    public void reset() {
        EventStore.instance = null;
        DatabaseHelper.dbConnection = null;
        MyWidgetCalendar.lastClickTime = 0;
        MyWidgetCalendar.selectedTime = 0;
        // The English expectations below depend on this: "Dec 2029" style titles and weeks that
        // start on Sunday.
        BaseScheduleActivity.language = "en";
        // Each update is applied afresh, as a launcher's host view does.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        id = widgets.createWidget(MyWidgetCalendar.class, R.layout.widget_calendar);
    }

    @After
    public void restore() {
        // The language is static, so the "ru" set by the week-start test would otherwise carry
        // into later tests.
        BaseScheduleActivity.language = null;
    }

    static String month(Calendar c) {
        // The English title format the widget is compared against, for example "Mar 2030".
        return new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(c.getTime());
    }

    static Calendar monthsFromNow(int months) {
        Calendar c = Calendar.getInstance();
        // Only month and year of the result are read, through month(), so the day is pinned to the
        // middle of the month.
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, months);
        return c;
    }

    View widget() {
        return widgets.getViewFor(id);
    }

    String title() {
        return ((TextView) widget().findViewById(R.id.idMounthName)).getText().toString();
    }

    /**
     * A tap on one of the widget's views. A rapid one comes within 400 ms of the last arrow tap (set a
     * minute ahead, so however long the broadcast takes), any other long after it.
     */
    Intent tap(int viewId, boolean rapid) {
        // A time of 0 puts the last tap far in the past, so the tap counts as a normal one.
        MyWidgetCalendar.lastClickTime = rapid ? System.currentTimeMillis() + 60000 : 0;
        widget().findViewById(viewId).performClick();
        // The click sends a broadcast. Idling the main looper delivers it, so the widget has
        // redrawn before title() or cell() reads it.
        ShadowLooper.idleMainLooper();
        // This is null when the tap only changes the month, as the first month-name tap below
        // asserts.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The day cell showing this day of the month (each number 15..20 is in the grid once). */
    TextView cell(int dayOfMonth) {
        for (int i = 0; i < MyWidgetCalendar.dayCellIds.length; i++) {
            TextView cell = widget().findViewById(MyWidgetCalendar.dayCellIds[i]);
            // The first cell with this text wins. That is only unambiguous for numbers shown once
            // in the grid.
            if (cell.getText().toString().equals(Integer.toString(dayOfMonth))) return cell;
        }
        return null;
    }

    /** Shows the month of the given day, as if the widget had been left there. */
    void show(Calendar day) {
        // "widget_time_<id>" in "widget_pref_table" holds the time whose month the widget shows.
        // commit() writes it before update() reads it back.
        app.getSharedPreferences("widget_pref_table", 0).edit().putLong("widget_time_" + id, day.getTimeInMillis()).commit();
        MyWidgetCalendar.update(app);
    }

    @Test
    public void showsTheMonthMovesAndOpensDays() {
        Calendar now = Calendar.getInstance();
        // The entry goes on the 15th, or on the 16th when today is the 15th, so it never lands on
        // today.
        int marked = now.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15;
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, marked);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 5);
        Alarm entry = new Alarm();
        entry.title = "Visit";
        // These are the same fields the other widget tests give an all-day entry: onDemand 2,
        // fixedFlag 1 and a startTime at 09:05 of the chosen day.
        entry.onDemand = 2;
        entry.fixedFlag = 1;
        entry.startTime = day.getTimeInMillis();
        EventStore.instance.insertEvent(entry, null, null, null, null);
        // The update runs after the insert so the grid reads the new entry.
        MyWidgetCalendar.update(app);

        assertEquals(month(now), title());
        // A day with an entry has blue text, while a day without one in the same month stays
        // white.
        assertEquals(0xFF118BC0, cell(marked).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, cell(marked == 15 ? 17 : 18).getCurrentTextColor());

        Intent timeline = tap(cell(marked).getId(), false);
        assertEquals(TimeLineActivity.class.getName(), timeline.getComponent().getClassName());
        Calendar opened = Calendar.getInstance();
        // Ten hours are added before the date is read. For example, a day_start of 00:00 on the
        // 15th reads as 10:00 on the 15th, so a start a few hours off midnight still gives the
        // intended day.
        opened.setTimeInMillis(timeline.getLongExtra("day_start", 0) + 10 * 3600000L);
        assertEquals(marked, opened.get(Calendar.DAY_OF_MONTH));
        assertEquals(now.get(Calendar.MONTH), opened.get(Calendar.MONTH));

        // One left step from the current month shows last month. The two right steps after it show
        // next month.
        tap(R.id.idCalLeft, false);
        assertEquals(month(monthsFromNow(-1)), title());
        tap(R.id.idCalRight, false);
        tap(R.id.idCalRight, false);
        assertEquals(month(monthsFromNow(1)), title());
        // The month name goes back to this month, and then opens the app.
        assertNull(tap(R.id.idMounthName, false));
        assertEquals(month(now), title());
        assertEquals(MainActivity.class.getName(), tap(R.id.idMounthName, false).getComponent().getClassName());

        Intent mic = tap(R.id.idCalMic, false);
        assertEquals(MicrophoneActivity.class.getName(), mic.getComponent().getClassName());
        assertEquals("from_widget_cal", mic.getAction());
    }

    static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, 12, 0, 0);
        return c;
    }

    @Test
    public void arrowsStepOneMonthFromAnyDay() {
        // From 31 January a step must land in February rather than roll past the short month. From
        // 1 March a left step gives February, and a right step from December crosses into the next
        // year.
        show(date(2030, Calendar.JANUARY, 31));
        tap(R.id.idCalLeft, false);
        assertEquals("Dec 2029", title());
        show(date(2030, Calendar.JANUARY, 31));
        tap(R.id.idCalRight, false);
        assertEquals("Feb 2030", title());
        show(date(2030, Calendar.MARCH, 1));
        tap(R.id.idCalLeft, false);
        assertEquals("Feb 2030", title());
        show(date(2029, Calendar.DECEMBER, 20));
        tap(R.id.idCalRight, false);
        assertEquals("Jan 2030", title());
    }

    @Test
    public void rapidRepeatTapsHeadBackToThisMonth() {
        // No show() has run, so the widget starts on the current month.
        String thisMonth = month(Calendar.getInstance());
        // At this month a rapid repeat does nothing.
        tap(R.id.idCalLeft, true);
        assertEquals(thisMonth, title());
        tap(R.id.idCalRight, true);
        assertEquals(thisMonth, title());
        // Ahead of this month, a rapid left jumps back to it; behind it, a rapid left keeps going.
        show(monthsFromNow(2));
        tap(R.id.idCalLeft, true);
        assertEquals(thisMonth, title());
        show(monthsFromNow(-2));
        tap(R.id.idCalLeft, true);
        assertEquals(month(monthsFromNow(-3)), title());
        // From three months back, a rapid right jumps straight to this month rather than to two
        // months back.
        tap(R.id.idCalRight, true);
        assertEquals(thisMonth, title());
    }

    @Test
    public void weeksStartOnSundayInEnglishAndMondayOtherwise() {
        // 1 March 2030 is a Friday.
        show(date(2030, Calendar.MARCH, 15));
        assertEquals("Su", ((TextView) widget().findViewById(R.id.day0)).getText().toString());
        // With Sunday first, the first cell is 24 February, the Sunday before Friday 1 March.
        assertEquals("24", ((TextView) widget().findViewById(R.id.item0_0)).getText().toString());

        BaseScheduleActivity.language = "ru";
        MyWidgetCalendar.update(app);
        Locale ru = new Locale("ru");
        String monday = new DateFormatSymbols(ru).getShortWeekdays()[Calendar.MONDAY];
        // The weekday header is the first two letters of the locale's short name for Monday.
        assertEquals(monday.substring(0, 2), ((TextView) widget().findViewById(R.id.day0)).getText().toString());
        // With Monday first, the grid starts on 25 February.
        assertEquals("25", ((TextView) widget().findViewById(R.id.item0_0)).getText().toString());
        String march = new DateFormatSymbols(ru).getShortMonths()[Calendar.MARCH].replace(".", "");
        // The Russian title is the short month name with its period removed and its first letter
        // in upper case, followed by the year.
        assertEquals(march.substring(0, 1).toUpperCase() + march.substring(1) + " 2030", title());
    }
}
