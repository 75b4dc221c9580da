/*
 * Robolectric tests for the one-day timeline screen, opened as a calendar widget day cell opens
 * it, with day_start at a local midnight and day_index 3. Before each test the static event store
 * and connection are cleared and the database is set up again. Each test then builds the screen
 * with setup() and uses it as a user would: tapping an hour row, typing, pressing buttons in the
 * input row, swiping and handing back activity results. Outcomes are read from the stored entries
 * for the day, from the title (marked with "*" and the day's entry count once there are entries),
 * and from the activities and toasts the screen produces. A swipe or title tap starts a new
 * TimeLineActivity, and the tests pass that intent back with newIntent so the same instance shows
 * the new day.
 */
package ru.talrolor.schedule.widgets.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.EventShowActivity;

@RunWith(RobolectricTestRunner.class)
public class TimeLineActivityTest {
    /**
     * One hour in milliseconds, added to a midnight to reach an hour of that day.
     */
    static final long HOUR = 3600000L;

    @Before
    public void reset() {
        EventStore.instance = null;
        DatabaseHelper.dbConnection = null;
        // Both statics are nulled first, and the store is then set up again for this test.
        EventStore.initDatabase();
    }

    /** Midnight of today + days. */
    static long day(int days) {
        // The midnight is in the default time zone. day(1) is tomorrow and day(-1) is yesterday.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The screen as a calendar widget day cell opens it. */
    static ActivityController<TimeLineActivity> open(long day) {
        // setup() runs the activity through create, start and resume, so its views are ready when
        // it is returned.
        return Robolectric.buildActivity(TimeLineActivity.class,
                new Intent().putExtra("day_index", 3).putExtra("day_start", day)).setup();
    }

    static void insert(String title, long time) {
        Alarm a = new Alarm();
        a.title = title;
        a.fixedFlag = 1;
        // This sets timestamp and no onDemand or startTime, the same form an hour tap saves (see
        // the timestamp checks below).
        a.timestamp = time;
        EventStore.instance.insertEvent(a, null, null, null, null);
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.timelineTitle)).getText().toString();
    }

    /**
     * The row's child index is its hour: tapHour(screen, 14) saves at day + 14 h.
     */
    static void tapHour(Activity screen, int hour) {
        ((ViewGroup) screen.findViewById(R.id.hoursTimeLine)).getChildAt(hour).performClick();
    }

    /** Types the text and taps Save. */
    static void save(Activity screen, String text) {
        ((TextView) screen.findViewById(R.id.idTimelineText)).setText(text);
        ((ViewGroup) screen.findViewById(R.id.timelineInputRow)).getChildAt(3).performClick();
    }

    static void swipe(Activity screen, float fromX, float fromY, float toX, float toY) {
        // Both events share one down time, and the up event comes 100 ms later. Only the start and
        // end points decide the direction.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void addsAnEventAtAnHourAndOpensIt() {
        // Tomorrow is used so every hour is still in the future; a past hour is refused, as the
        // last save test shows.
        long day = day(1);
        TimeLineActivity screen = open(day).get();
        // The title has no "*" while the day has no entries.
        assertFalse(title(screen).contains("*"));

        tapHour(screen, 14);
        save(screen, "Dentist");

        // queryEvents(18, 0, null, day) is how every test here reads one day's entries.
        ArrayList<Alarm> saved = EventStore.instance.queryEvents(18, 0, null, day);
        assertEquals(1, saved.size());
        assertEquals("Dentist", saved.get(0).title);
        // The check is in whole minutes, so any seconds in the stored time are ignored. Here day +
        // 14 h is 14:00 tomorrow.
        assertEquals((day + 14 * HOUR) / 60000, saved.get(0).timestamp / 60000);
        assertTrue(title(screen), title(screen).endsWith("*1"));

        TextView point = screen.findViewById(R.id.timelineItem);
        assertEquals("Dentist", point.getText().toString());
        point.performClick();
        // The entry's screen is started for a result and carries the entry's db_id.
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(EventShowActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(saved.get(0).dbId, opened.intent.getIntExtra("db_id", 0));

        // Back from the event screen the day is read again.
        insert("Call back", day + 16 * HOUR);
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(title(screen), title(screen).endsWith("*2"));
    }

    @Test
    public void swipesBrowseDaysAndClose() {
        long day = day(1);
        // 24 h + 7 h is 07:00 the day after the opened day, so this entry appears only after a
        // forward swipe.
        insert("Flight", day + 24 * HOUR + 7 * HOUR);
        ActivityController<TimeLineActivity> controller = open(day);
        TimeLineActivity screen = controller.get();
        String first = title(screen);
        // A swipe must end within 500 ms of the touch; a first tap loads the touch path beforehand.
        swipe(screen, 200, 400, 200, 400);

        // A swipe from right to left (x 300 to 100) moves forward one day. The swipe at 344 goes
        // back again.
        swipe(screen, 300, 400, 100, 400);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TimeLineActivity.class.getName(), next.getComponent().getClassName());
        // newIntent hands the started intent to the same instance rather than a new activity.
        controller.newIntent(next);
        assertTrue(title(screen), title(screen).endsWith("*1"));
        assertEquals("Flight", ((TextView) screen.findViewById(R.id.timelineItem)).getText().toString());

        swipe(screen, 100, 400, 300, 400);
        controller.newIntent(shadowOf(screen).getNextStartedActivity());
        assertEquals(first, title(screen));

        // The title goes to today, which shows the current time.
        insert("Lunch", day(0) + 12 * HOUR);
        screen.findViewById(R.id.timelineTitle).performClick();
        Intent today = shadowOf(screen).getNextStartedActivity();
        // The title tap starts the screen for today's midnight.
        assertEquals(day(0), today.getLongExtra("day_start", 0));
        controller.newIntent(today);
        assertTrue(title(screen), title(screen).endsWith("*1"));
        // The content view holds one child besides the entries. Subtracting it leaves only Lunch.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.idForTimelineContent)).getChildCount() - 1);

        // At the bottom, a first upward swipe arms closing and a second one closes.
        ((ScrollView) screen.findViewById(R.id.timelineScroll)).scrollTo(0, 100000);
        // An upward swipe goes from y 600 to y 300.
        swipe(screen, 200, 600, 200, 300);
        assertFalse(screen.isFinishing());
        swipe(screen, 200, 600, 200, 300);
        assertTrue(screen.isFinishing());

        // Without a day there is nothing to show.
        assertTrue(Robolectric.buildActivity(TimeLineActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void savingFollowsTheMinutesTheSoundAndTheDay() {
        long day = day(1);
        TimeLineActivity screen = open(day).get();
        // Seek bar position 0 is five minutes before the chosen hour.
        tapHour(screen, 14);
        ((SeekBar) screen.findViewById(R.id.idTimelineSeekbar)).setProgress(0);
        ((CheckBox) screen.findViewById(R.id.idForNone)).setChecked(true);
        save(screen, "Tea");
        Alarm tea = EventStore.instance.queryEvents(18, 0, null, day).get(0);
        // Progress 0 gives 13:55, five minutes before the 14:00 row.
        assertEquals((day + 13 * HOUR + 55 * 60000) / 60000, tea.timestamp / 60000);
        // Checking "none" stores a soundCount of 2.
        assertEquals(2, tea.soundCount);

        // The all-day button saves a dated entry at 09:05.
        screen.findViewById(R.id.timelineAllDay).performClick();
        save(screen, "Birthday");
        // Entry 1 of the day is the one saved after Tea.
        Alarm birthday = EventStore.instance.queryEvents(18, 0, null, day).get(1);
        assertEquals("Birthday", birthday.title);
        assertEquals(2, birthday.onDemand);
        // The all-day entry uses onDemand 2 and a startTime at 09:05, the form the widget tests
        // insert.
        assertEquals((day + 9 * HOUR + 5 * 60000) / 60000, birthday.startTime / 60000);

        // Without a chosen hour, or at a time already past, nothing is saved.
        ((TextView) screen.findViewById(R.id.idTimelineText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The toast "error" is shown when Done is pressed without a chosen hour.
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        // Yesterday at 10:00 is already past, so the save is refused with the past_time toast.
        TimeLineActivity yesterday = open(day(-1)).get();
        tapHour(yesterday, 10);
        save(yesterday, "Too late");
        assertEquals(screen.getString(R.string.past_time), ShadowToast.getTextOfLatestToast());
        assertEquals(0, EventStore.instance.queryEvents(18, 0, null, day(-1)).size());
    }

    @Test
    public void soundBoxesActAsOneChoiceAndVoiceFillsTheText() {
        // A stored voice_last_sound_type of 2 makes "none" preselected, and entries saved on this
        // screen get a soundCount of 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("sound_helper", 0).edit().putInt("voice_last_sound_type", 2).commit();
        TimeLineActivity screen = open(day(1)).get();
        CheckBox ring = screen.findViewById(R.id.idForRing), none = screen.findViewById(R.id.idForNone);
        // The saved "none" is preselected, and an event saved here stays silent.
        assertTrue(none.isChecked());
        tapHour(screen, 8);
        save(screen, "Stretch");
        assertEquals(2, EventStore.instance.queryEvents(18, 0, null, day(1)).get(0).soundCount);
        ring.setChecked(true);
        assertFalse(none.isChecked());
        ring.setChecked(false);
        // Unchecking the one checked box leaves it checked, so one sound choice always stays on.
        assertTrue(ring.isChecked());

        // The recogniser's answer comes back under one of three extras.
        tapHour(screen, 9);
        View voice = ((ViewGroup) screen.findViewById(R.id.timelineInputRow)).getChildAt(2);
        voice.performClick();
        TextView text = screen.findViewById(R.id.idTimelineText);
        ArrayList<String> heard = new ArrayList<String>();
        heard.add("Buy milk");
        // The answer comes under request code 22022. This first form is a string list under
        // "android.speech.extra.RESULTS".
        screen.onActivityResult(22022, Activity.RESULT_OK, new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", heard));
        assertEquals("Buy milk", text.getText().toString());
        voice.performClick();
        heard.set(0, "Feed the cat");
        screen.onActivityResult(22022, Activity.RESULT_OK, new Intent().putStringArrayListExtra("results_recognition", heard));
        assertEquals("Feed the cat", text.getText().toString());
        voice.performClick();
        // The third form is a single string, not a list.
        screen.onActivityResult(22022, Activity.RESULT_OK, new Intent().putExtra("ru.yandex.speechkit.gui.result", "Walk the dog"));
        assertEquals("Walk the dog", text.getText().toString());
    }
}
