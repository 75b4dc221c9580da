/*
 * Robolectric tests for the event detail screen. Each test resets the shared singletons, writes
 * events straight into a new database through EventStore, and opens EventShowActivity with the
 * extras its callers use. It then acts on views and reads the stored event back to check the
 * effect. saveAlarm, savePlaces and open build the fixtures, and reset must run first: the store,
 * the connection, the screen instance and the defer delays are all static and would carry over
 * between tests. Some tests call the screen's static methods (markRecordDone, loadDeferDelays,
 * formatDuration) without opening it.
 */
package ru.talrolor.schedule.flow_main_view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import app.schedule.ui.MapReadyListener;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_new_task.MapEditorTest;

@RunWith(RobolectricTestRunner.class)
public class EventShowActivityTest {

    @Before
    public void reset() throws Exception {
        // The store is dropped and the old connection closed before being nulled, so initDatabase
        // at the end builds a new store and connection instead of reusing the previous test's.
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        EventShowActivity.instance = null;
        // The delays are read from the prefs once per process; every test starts unread, with the built-in ones.
        Field loaded = EventShowActivity.class.getDeclaredField("deferLoaded");
        // deferLoaded is reached by reflection; setting it false makes the next loadDeferDelays
        // read the prefs again.
        loaded.setAccessible(true);
        loaded.set(null, false);
        // The five delays in milliseconds (30 min, 1 h, 2 h, 3 h, 10 min) are copied into the
        // shared array in place, so values loaded by an earlier test cannot remain.
        System.arraycopy(new long[]{1800000, 3600000, 7200000, 10800000, 600000}, 0, EventShowActivity.deferDelays, 0, 5);
        EventStore.initDatabase();
    }

    /** An alarm at the next 12:05, made yesterday at 12:05; dataType 1 repeats it daily. */
    static int saveAlarm(String title, int dataType) {
        Alarm a = new Alarm();
        a.title = title;
        a.dataType = dataType;
        Calendar c = Calendar.getInstance();
        // Starting from yesterday means the loop below runs at least once, so timestamp always
        // ends strictly after now while startTime stays in the past.
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 5);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        a.startTime = c.getTimeInMillis();
        while (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        // The loop stepped one day at a time until past now: at 14:00 it goes from yesterday 12:05
        // to today 12:05 to tomorrow 12:05; at 09:00 it stops at today 12:05.
        a.timestamp = c.getTimeInMillis();
        a.hour = 12;
        a.minute = 5;
        // The null lists store no places; the returned row id is what the tests use to open or
        // reread the event.
        return EventStore.instance.insertEvent(a, null, null, null, null);
    }

    /** The screen as the main list opens it, or as the alarm receiver does (from_alarm 1). */
    public static EventShowActivity open(int dbId, boolean fromAlarm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventShowActivity.class)
                .putExtra("db_id", dbId).putExtra("needmap", 0).putExtra("from_alarm", fromAlarm ? 1 : 0);
        // setup() runs create, start and resume, so the views are laid out and clickable when this
        // returns.
        return Robolectric.buildActivity(EventShowActivity.class, intent).setup().get();
    }

    @Test
    public void doneButtonMarksTheEventDone() {
        int id = saveAlarm("Water the plants", 0);
        EventShowActivity screen = open(id, false);
        assertEquals("Water the plants", ((TextView) screen.findViewById(R.id.eventTitle)).getText().toString());
        // The done button must finish the screen and leave isDone 1 in the stored row, read back
        // by id.
        screen.findViewById(R.id.imageButtonSetDone).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, EventStore.instance.getFirstEvent(id).isDone);
    }

    @Test
    public void ringingAlarmIsSnoozedFromItsScreen() {
        int id = saveAlarm("Take the pills", 0);
        // A cold start: the main screen has not run to set its flag; the host's clock is 12-hour.
        MainActivity.is24HourFormat = true;
        EventShowActivity screen = open(id, true);
        String times = ((TextView) screen.findViewById(R.id.eventStartTime)).getText().toString();
        // Both the bracketed start time and the trailing time must read 12:05pm.
        assertTrue(times, times.contains("(12:05pm)") && times.endsWith(" 12:05pm"));
        // Sliding the bar stops the ringing and shows the done/later buttons.
        View slider = screen.findViewById(R.id.id_slider);
        // Both events share one down time; the up comes 100 ms later and 290 px to the right, a
        // quick horizontal swipe.
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 10, 0));
        ViewGroup actions = screen.findViewById(R.id.id_basic_actions);
        assertEquals(View.VISIBLE, actions.getVisibility());
        // The second child of the action row opens the options popup, whose content holds the
        // snooze choices.
        actions.getChildAt(1).performClick();
        // before is taken just before the click, so it bounds the snooze time from below.
        long before = System.currentTimeMillis();
        screen.optionsPopup.getContentView().findViewById(R.id.after30min).performClick();
        assertTrue(screen.isFinishing());
        long snooze = EventStore.instance.getFirstEvent(id).snoozeUntil;
        // The snooze must fall in [before + 30 min, before + 31 min); the minute of slack absorbs
        // the time the click takes, and the message shows the offset in ms.
        assertTrue(snooze - before + "", snooze >= before + 1800000L && snooze < before + 1860000L);
    }

    // A watch's "finish" for another event completes it and leaves its text, not the shown checklist's.
    @Test
    public void watchFinishesAnotherEventKeepingItsText() {
        Alarm shop = EventStore.instance.getFirstEvent(saveAlarm("Shop", 0));
        shop.desc = "- bread\n- milk";
        // Shop gets a two-line text so that any write of the wrong event's text would change it.
        EventStore.instance.updateEvent(shop, false);
        Alarm walk = new Alarm();
        walk.title = "Walk";
        walk.desc = "park";
        walk.onDemand = 2;
        walk.dataType = 1;
        walk.startTime = System.currentTimeMillis() + 3600000L;
        int walkId = EventStore.instance.insertEvent(walk, null, null, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventShowActivity.class)
                .putExtra("db_id", shop.dbId).putExtra("needmap", 0);
        ActivityController<EventShowActivity> controller = Robolectric.buildActivity(EventShowActivity.class, intent).setup();
        // The screen still shows Shop while the new intent carries Walk's id and the finish
        // command; the copy keeps needmap 0.
        controller.newIntent(new Intent(intent).putExtra("db_id", walkId).putExtra("from_watch", "finish"));
        // Both texts must stay as set: Walk keeps park and Shop keeps its two lines.
        assertEquals("park", EventStore.instance.getFirstEvent(walkId).desc);
        assertEquals("- bread\n- milk", EventStore.instance.getFirstEvent(shop.dbId).desc);
    }

    @Test
    public void removeButtonDeletesTheEvent() {
        int id = saveAlarm("Old note", 0);
        EventShowActivity screen = open(id, false);
        // The remove control is a TextView labelled Delete, read before the click.
        assertEquals("Delete", ((TextView) screen.findViewById(R.id.imageButtonRemoveRecord)).getText().toString());
        screen.findViewById(R.id.imageButtonRemoveRecord).performClick();
        assertTrue(screen.isFinishing());
        // The screen finishes with RESULT_CANCELED, and the row is gone, so getFirstEvent returns
        // null for the id.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(EventStore.instance.getFirstEvent(id));
    }

    @Test
    public void doneOnARepeatingAlarmMovesItToTheNextDay() {
        int id = saveAlarm("Morning run", 1);
        Alarm alarm = EventStore.instance.getFirstEvent(id);
        long first = alarm.timestamp;
        // markRecordDone is static and is called without opening the screen.
        EventShowActivity.markRecordDone(RuntimeEnvironment.getApplication(), alarm);
        Alarm stored = EventStore.instance.getFirstEvent(id);
        assertEquals(0, stored.isDone);
        assertEquals(1, stored.isActive);
        // Done on a daily alarm keeps it active and not done and moves timestamp one day on,
        // within an hour's tolerance.
        assertEquals(first + 86400000L, stored.timestamp, 3600000L);

        // Monthly on the 31st, next due on the last day of a later, shorter month: saved on that
        // day, and done moves it to the 31st of the month after.
        Calendar due = Calendar.getInstance();
        // Day 1 is set first so adding months never clamps; the do-while moves at least one month
        // and stops at the first month with fewer than 31 days, e.g. from May at June, from July
        // at September.
        due.set(Calendar.DAY_OF_MONTH, 1);
        do due.add(Calendar.MONTH, 1); while (due.getActualMaximum(Calendar.DAY_OF_MONTH) == 31);
        // due becomes that month's last day at 10:00:00.000, e.g. 30 June 10:00.
        due.set(Calendar.DAY_OF_MONTH, due.getActualMaximum(Calendar.DAY_OF_MONTH));
        due.set(Calendar.HOUR_OF_DAY, 10);
        due.set(Calendar.MINUTE, 0);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        Alarm a = new Alarm();
        a.title = "Pay the rent";
        a.dataType = 4;
        a.day = 31;
        a.hour = 10;
        a.timestamp = due.getTimeInMillis();
        alarm = EventStore.instance.getFirstEvent(EventStore.instance.insertEvent(a, null, null, null, null));
        // The stored timestamp is cut to whole seconds before the compare, so only milliseconds
        // may differ from due.
        assertEquals(due.getTimeInMillis(), alarm.timestamp / 1000 * 1000);
        // The assert below reads alarm itself, not a reread row, so markRecordDone must update the
        // object it is given.
        EventShowActivity.markRecordDone(RuntimeEnvironment.getApplication(), alarm);
        due.add(Calendar.MONTH, 1);
        // Every month with fewer than 31 days is followed by a 31-day month, so day 31 is a real
        // date: 30 June becomes 31 July.
        due.set(Calendar.DAY_OF_MONTH, 31);
        assertEquals(due.getTimeInMillis(), alarm.timestamp, 3600000L);
    }

    @Test
    public void deferDelaysComeFromTheSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // defer0 and defer04 are set and nothing for index 1, which must keep its built-in value.
        app.getSharedPreferences("defer", Context.MODE_PRIVATE).edit()
                .putLong("defer0", 600000L).putLong("defer04", 300000L).commit();
        EventShowActivity.loadDeferDelays(app);
        assertEquals(600000L, EventShowActivity.deferDelays[0]);
        assertEquals(3600000L, EventShowActivity.deferDelays[1]);
        assertEquals(300000L, EventShowActivity.deferDelays[4]);
        // Read once: a later change waits for the next start.
        app.getSharedPreferences("defer", Context.MODE_PRIVATE).edit().putLong("defer0", 900000L).commit();
        // The first load set deferLoaded, so this call reads nothing and 900000 is ignored.
        EventShowActivity.loadDeferDelays(app);
        assertEquals(600000L, EventShowActivity.deferDelays[0]);

        String min = app.getString(R.string.my_min), hour = app.getString(R.string.my_hour);
        // Minutes are padded to two digits: 300000 ms is 5 min, shown as 05; 5400000 ms is 1 h 30
        // min; 7200000 ms is 2 h with 00 min.
        assertEquals("05" + min, EventShowActivity.formatDuration(300000L));
        assertEquals("1" + hour + " 30" + min, EventShowActivity.formatDuration(5400000L));
        assertEquals("2" + hour + " 00" + min, EventShowActivity.formatDuration(7200000L));
    }

    // The picture goes to the mail and viewer apps as a readable content URI, not a file path.
    @Test
    public void pictureIsMailedAndOpenedThroughItsProvider() throws Exception {
        // The file goes under the external files dir in reminder_data and holds three bytes, so
        // the stream length can be checked.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "reminder_data/receipt.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        Alarm a = EventStore.instance.getFirstEvent(saveAlarm("Receipt", 0));
        a.email = "anna@example.com";
        // addressCache holds the picture as a file: path; the screen has to share it as a content
        // URI.
        a.addressCache = "file:" + picture.getPath();
        EventStore.instance.updateEvent(a, false);
        EventShowActivity screen = open(a.dbId, false);

        screen.findViewById(R.id.eventEmail).performClick();
        // The started activity wraps the mail intent in EXTRA_INTENT, as a chooser does, and the
        // attachment is read from inside it.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening the URI through the resolver must give the three written bytes, so the provider
        // serves that same file.
        assertEquals(3, screen.getContentResolver().openInputStream(stream).available());

        screen.findViewById(R.id.imagePicture).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        // The viewer gets the same content URI as the mail, again with read permission.
        assertEquals(stream, view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** A place event with a 200 m zone at each lat/lng pair. */
    static int savePlaces(String title, double... latLngs) {
        // latLngs is read in pairs (lat, lng); an odd count makes latLngs[i + 1] run past the end.
        Alarm a = new Alarm();
        a.title = title;
        // onDemand 1 with zones makes a place event; each pair adds one entry to all four lists:
        // radius 200, outside false.
        a.onDemand = 1;
        ArrayList<Double> lats = new ArrayList<>(), lngs = new ArrayList<>();
        ArrayList<Integer> radii = new ArrayList<>();
        ArrayList<Boolean> outsides = new ArrayList<>();
        for (int i = 0; i < latLngs.length; i += 2) {
            lats.add(latLngs[i]);
            lngs.add(latLngs[i + 1]);
            radii.add(200);
            outsides.add(false);
        }
        return EventStore.instance.insertEvent(a, lats, lngs, radii, outsides);
    }

    @Test
    public void reusedScreenMapFitsOnlyTheShownEvent() throws Exception {
        int shops = savePlaces("Shops", 55.75, 37.61, 55.80, 37.70);
        int post = savePlaces("Post office", 59.93, 30.31);
        // As the main list opens a place event; the map fragment hands the map to MapReadyListener.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventShowActivity.class)
                .putExtra("db_id", shops).putExtra("needmap", 1);
        ActivityController<EventShowActivity> controller = Robolectric.buildActivity(EventShowActivity.class, intent).setup();
        EventShowActivity screen = controller.get();
        // The listener gets the map from MapEditorTest.Host directly, as the fragment would; two
        // zones give two markers.
        new MapReadyListener(screen).onMapReady(MapEditorTest.Host.map());
        assertEquals(2, screen.markerCount);

        // The same screen reused for a one-place event: the camera stays on that place at the fixed
        // zoom (a bounds fit needs more than one point), and the bounds hold that place alone.
        controller.newIntent(new Intent(intent).putExtra("db_id", post));
        new MapReadyListener(screen).onMapReady(MapEditorTest.Host.map());
        LatLng place = new LatLng(59.93, 30.31);
        assertEquals(place, screen.lastLatLng);
        assertEquals(1, screen.markerCount);
        // The bounds must hold only the new place; a point left over from Shops would widen them.
        assertEquals(new LatLngBounds(place, place), screen.boundsBuilder.build());
    }
}
