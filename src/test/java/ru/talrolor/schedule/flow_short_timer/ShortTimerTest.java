/*
 * Robolectric tests of the short-timer screens. ShortTimer reads timers from the "shortSeconds"
 * string in the "ShortTimer" preferences and lists them. Tapping one saves an event row in
 * EventStore and arms an AlarmManager alarm. ShortTimerEditTime edits one timer's length, title
 * and fixed flag, then returns them as an activity result for ShortTimer to save. The stored
 * format puts "||" before each entry, followed by milliseconds, ";;", a fixed flag, ";;" and a
 * title. Static lists, counters and instances are cleared before each test, because loadTimers
 * gives different results once ShortTimer.timers is already set.
 */
package ru.talrolor.schedule.flow_short_timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import app.text.ScheduleText;
import app.theme.BaseScheduleActivity;
import ru.talrolor.schedule.R;
import timer.ShortTimerAdapter;
import timer.ShortTimerItem;

@RunWith(RobolectricTestRunner.class)
public class ShortTimerTest {

    private Context context;

    @Before
    public void reset() {
        EventStore.instance = null;
        // The previous connection is closed before the reference is dropped, so no open database
        // handle lingers into the next test.
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        ShortTimer.timers = null;
        ShortTimer.namedCount = 0;
        ShortTimer.instance = null;
        ShortTimerEditTime.instance = null;
        ShortTimerAdapter.pendingItem = null;
        // The language fields are cleared so that formatted texts such as "10min" do not depend on
        // a language picked up earlier.
        BaseScheduleActivity.language = null;
        ScheduleText.cachedLanguage = "";
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * commit() writes synchronously, so the value is in place before the activity built next reads
     * it.
     */
    private void store(String value) {
        context.getSharedPreferences("ShortTimer", Context.MODE_PRIVATE).edit()
                .putString("shortSeconds", value).commit();
    }

    private String stored() {
        return context.getSharedPreferences("ShortTimer", Context.MODE_PRIVATE).getString("shortSeconds", "");
    }

    /**
     * Renders each row with a null convertView and reads its shortTimerText label, giving the
     * visible texts in adapter order.
     */
    private static ArrayList<String> rows(ListView list) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.shortTimerText))
                    .getText().toString());
        }
        return texts;
    }

    // Job: the list shows the timers stored in the "ShortTimer" preferences, plus the default long one.
    @Test
    public void listShowsStoredTimers() {
        // Trace: 120000 ms is 2 min with title Tea, shown as "Tea - 2min"; 600000 ms is an
        // untitled "10min". The last row, "3h 15min", is the 11700000 ms long timer, which is
        // listed although it is not in the stored string.
        store("||120000;;0;;Tea||600000;;1;;");
        ShortTimer screen = Robolectric.buildActivity(ShortTimer.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewShort);
        assertEquals("[Tea - 2min, 10min, 3h 15min]", rows(list).toString());
    }

    // Job: tapping a timer saves it as an alarm row and arms the alarm for it.
    @Test
    public void tapStartsTimerAsAlarm() {
        // Row 0 is a 20 s timer titled Eggs.
        store("||20000;;0;;Eggs||600000;;0;;");
        ShortTimer screen = Robolectric.buildActivity(ShortTimer.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewShort);
        // Taken before the tap, so the alarm time can be bounded to between before+20000 and
        // before+25000 ms.
        long before = System.currentTimeMillis();
        shadowOf(list).performItemClick(0);
        // Runs the main-looper tasks due within 2 s of simulated time after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ArrayList<Alarm> rows = EventStore.instance.queryEvents(0, 0, null, 0L);
        assertEquals(1, rows.size());
        Alarm alarm = rows.get(0);
        assertEquals("Eggs", alarm.title);
        assertEquals(0, alarm.onDemand);
        // The saved row must carry onDemand 0 and fastRemove 1.
        assertEquals(1, alarm.fastRemove);
        assertTrue(alarm.timestamp >= before + 20000 && alarm.timestamp < before + 25000);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        boolean armed = false;
        // The timer counts as armed if any scheduled alarm fires exactly at the row's timestamp;
        // other alarms in the list do not fail the test.
        for (ShadowAlarmManager.ScheduledAlarm set : shadowOf(alarms).getScheduledAlarms()) {
            armed |= set.getTriggerAtMs() == alarm.timestamp;
        }
        assertTrue(armed);
        assertTrue(screen.isFinishing());
    }

    // Job: editing a timer (duration, title, fixed flag) changes its stored entry.
    @Test
    public void editChangesStoredEntry() {
        // Two untitled timers: 10 min and 15 min.
        store("||600000;;0;;||900000;;0;;");
        ActivityController<ShortTimer> controller = Robolectric.buildActivity(ShortTimer.class).setup();
        ShortTimer screen = controller.get();
        ListView list = screen.findViewById(R.id.listViewShort);
        list.getAdapter().getView(0, null, list).findViewById(R.id.shortTimerEdit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The edit button starts the editor for a result with request code 3001.
        assertEquals(3001, request.requestCode);

        ShortTimerEditTime edit = Robolectric.buildActivity(ShortTimerEditTime.class, request.intent).setup().get();
        // For 600 s the editor works in half-minutes (see editScreenUnits), so one step right
        // turns 600000 into 630000 ms.
        edit.findViewById(R.id.imageButtonShortRight).performClick();
        ((EditText) edit.findViewById(R.id.editTextHUI)).setText("Tea");
        edit.findViewById(R.id.checkBoxShortTime).performClick();
        // OK has no id of its own here; it is reached as the second child of the start button's
        // parent.
        View ok = ((ViewGroup) edit.findViewById(R.id.buttonStartShort).getParent()).getChildAt(1);
        ok.performClick();
        assertTrue(edit.isFinishing());

        // The editor's result is handed to ShortTimer by hand, because the two activities are
        // built separately and Robolectric does not link them.
        shadowOf(screen).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        controller.pause();
        // Expected: the first entry becomes 630000 ms, fixed, with title Tea; the second is
        // unchanged; the 11700000 ms long timer is now written as a third entry.
        assertEquals("||630000;;1;;Tea||900000;;0;;||11700000;;0;;", stored());
    }

    // Job: naming a running timer (the name screen opened after a long timer starts) updates its event.
    @Test
    public void namingRunningTimerUpdatesEvent() {
        store("||600000;;0;;||900000;;0;;");
        ShortTimer screen = Robolectric.buildActivity(ShortTimer.class).setup().get();
        // Tapping the 10-min timer starts the naming screen, carrying the new event's db_id.
        shadowOf((ListView) screen.findViewById(R.id.listViewShort)).performItemClick(0);
        Intent naming = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShortTimerEditTime.class.getName(), naming.getComponent().getClassName());

        ShortTimerEditTime edit = Robolectric.buildActivity(ShortTimerEditTime.class, naming).setup().get();
        ((EditText) edit.findViewById(R.id.editTextHUI)).setText("Pasta");
        ((ViewGroup) edit.findViewById(R.id.buttonStartShort).getParent()).getChildAt(1).performClick();

        // The event found by that db_id takes the typed title, while its description keeps the
        // formatted length "10min".
        Alarm alarm = EventStore.instance.getFirstEvent(naming.getIntExtra("db_id", 0));
        assertEquals("Pasta", alarm.title);
        assertEquals("10min", alarm.desc);
        assertTrue(edit.isFinishing());
    }

    /**
     * One token per timer: milliseconds, "!" when fixed, then the title; tokens are joined by
     * spaces, so an untitled timer is just its number.
     */
    private static String describe(ArrayList<ShortTimerItem> timers) {
        StringBuilder text = new StringBuilder();
        for (ShortTimerItem item : timers) {
            text.append(item.durationMillis).append(item.checked ? "!" : "").append(item.title).append(' ');
        }
        return text.toString().trim();
    }

    // Rule: parsing of the stored "||ms;;fixed;;title" string, the extra long timer and the defaults.
    @Test
    public void storedStringParsing() {
        // Trace: "Tea" stays as 300000!Tea. The entries with duration "abc" and 0 are dropped.
        // "x1" still yields a fixed 45000 ms timer. A bare "60000" becomes an untitled timer that
        // is not fixed. The long 11700000 ms timer is appended, and the call returns 1.
        store("||300000;;1;;Tea||abc;;0;;Bad||0;;0;;Zero||45000;;x1;;||60000");
        assertEquals(1, ShortTimer.loadTimers(context));
        assertEquals("300000!Tea 45000! 60000 11700000", describe(ShortTimer.timers));

        // While timers still holds the previous list, the call returns 1 and keeps those four
        // items. Only after the list is cleared are the six bare entries read: the call returns 0
        // and no long timer is added.
        store("||1000||2000||3000||4000||5000||6000");
        assertEquals(1, ShortTimer.loadTimers(context));
        assertEquals(4, ShortTimer.timers.size());
        ShortTimer.timers = null;
        assertEquals(0, ShortTimer.loadTimers(context));
        assertEquals("1000 2000 3000 4000 5000 6000", describe(ShortTimer.timers));

        // With nothing stored, the defaults are 5 min (fixed), 15, 30, 45, 60 and 90 min, and the
        // call returns 0.
        store("");
        ShortTimer.timers = null;
        assertEquals(0, ShortTimer.loadTimers(context));
        assertEquals("300000! 900000 1800000 2700000 3600000 5400000", describe(ShortTimer.timers));
    }

    // Rule: at most 16 timers are written, lists under two are not written, titles lose the separators.
    @Test
    public void savingCapsAtSixteen() {
        store("||1000;;0;;");
        ShortTimer screen = Robolectric.buildActivity(ShortTimer.class).setup().get();
        ShortTimer.timers = new ArrayList<>();
        ShortTimer.timers.add(new ShortTimerItem("one", false, 5000));
        // A one-item list is not written, so the stored single entry survives unchanged.
        screen.saveTimers();
        assertEquals("||1000;;0;;", stored());

        // Each "||" and ";;" in the title becomes a space, so "a||b;;c" is saved as "a b c".
        ShortTimer.timers.set(0, new ShortTimerItem("a||b;;c", true, 5000));
        for (int i = 1; i < 20; i++) ShortTimer.timers.add(new ShortTimerItem("", false, i * 1000));
        screen.saveTimers();
        // Splitting on "||" gives an empty piece before the first entry, so 16 written timers make
        // 17 pieces. entries[16] is the item with i = 15, that is 15000 ms; the rest of the 20
        // items are not written.
        String[] entries = stored().split("\\|\\|");
        assertEquals(17, entries.length);
        assertEquals("5000;;1;;a b c", entries[1]);
        assertEquals("15000;;0;;", entries[16]);
    }

    // Rule: the edit screen picks its unit from the length (seconds up to 5 min, half-minutes up to
    // 45 min, five-minute steps above) and reports the seek bar back in seconds.
    @Test
    public void editScreenUnits() {
        // Each row holds: seconds passed in, expected unit position, seek-bar progress, and
        // seconds returned. Trace: 610 s uses half-minutes with progress 20, so the reply is 600
        // and the extra 10 s are lost. 5400 s uses five-minute steps: 18 steps is 90 min, shown as
        // "1h 30min".
        int[][] cases = {{120, 0, 120, 120}, {600, 1, 20, 600}, {610, 1, 20, 600}, {5400, 2, 18, 5400}};
        String[] shown = {"2min 00s", "10min 00s", "10min 00s", "1h 30min"};
        for (int i = 0; i < cases.length; i++) {
            Intent start = new Intent(context, ShortTimerEditTime.class).putExtra("seconds", cases[i][0]);
            ShortTimerEditTime edit = Robolectric.buildActivity(ShortTimerEditTime.class, start).setup().get();
            assertEquals(cases[i][1], edit.unitSpinner.getSelectedItemPosition());
            assertEquals(cases[i][2], ((SeekBar) edit.findViewById(R.id.seekBarEditShort)).getProgress());
            assertEquals(shown[i], ((TextView) edit.findViewById(R.id.editTextEditShort)).getText().toString());
            // The start button replies with start = 1 and the length read back from the seek bar
            // in seconds.
            edit.findViewById(R.id.buttonStartShort).performClick();
            Intent result = shadowOf(edit).getResultIntent();
            assertEquals(cases[i][3], result.getIntExtra("seconds", 0));
            assertEquals(1, result.getIntExtra("start", 0));
        }
    }
}
