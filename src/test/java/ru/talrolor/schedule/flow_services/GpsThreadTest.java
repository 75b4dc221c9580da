/*
 * Drives the location service under Robolectric the way the receiver's routine check starts it. It
 * feeds fused-location fixes through the PendingIntent the service registers, then reads back the
 * AlarmManager entries and notifications that result. setUp clears the statics shared by the
 * service, the receiver, the location controller and the event store, because Robolectric runs
 * every test in one JVM and those values would otherwise carry over. Each test saves events with a
 * place zone, starts the service, moves the device with deviceAt, finds the alarm by its action
 * and fires it. deviceAt must come after startService, since setUp nulls the locationIntent it
 * sends.
 */
package ru.talrolor.schedule.flow_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import app.ixsaria.LocationAlarmController;
import ru.talrolor.schedule.R;

@RunWith(RobolectricTestRunner.class)
public class GpsThreadTest {
    /**
     * One minute in milliseconds, used to offset start times and to express the expected waits
     * between fixes.
     */
    static final long MIN = 60_000L;
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The previous test's connection is closed before the reference is dropped, so
        // initDatabase opens a new one instead of reusing it.
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        EventStore.instance = null;
        EventStore.initDatabase();
        GpsThread.geoEvents = null;
        GpsThread.staticPoints = null;
        GpsThread.isRunning = false;
        // Reset to true because serviceStopsWithNothingToWatchAndKeepsTheNetworkState switches
        // network location off.
        GpsThread.networkEnabled = true;
        LocationAlarmController.locationClient = null;
        LocationAlarmController.locationIntent = null;
        LocationAlarmController.lastFixTime = 0;
        LocationAlarmController.curLat = LocationAlarmController.curLng = 0;
        LocationAlarmController.speed = LocationAlarmController.currentSpeed = LocationAlarmController.prevSpeed = 0;
        LocationAlarmController.distanceMeters = 100000;
        LocationAlarmController.mode = 0;
        Receiver.musicPlaying = false;
        Receiver.pendingEvent = null;
    }

    /**
     * Wraps a single zone into the parallel one-element lists that insertEvent takes (latitude,
     * longitude, radius in metres and the outside flag) and returns the id of the new event.
     */
    static int saveEventWithPlace(Alarm a, double lat, double lng, int radius, boolean outside) {
        ArrayList<Double> lats = new ArrayList<>(), lngs = new ArrayList<>();
        ArrayList<Integer> radii = new ArrayList<>();
        ArrayList<Boolean> outsides = new ArrayList<>();
        lats.add(lat);
        lngs.add(lng);
        radii.add(radius);
        outsides.add(outside);
        return EventStore.instance.insertEvent(a, lats, lngs, radii, outsides);
    }

    /** The service as the receiver's routine check starts it. */
    GpsThread startService() {
        // Under Robolectric this call only records the start request. The test pulls that intent
        // and builds the service from it, so the service sees exactly the extras the receiver put
        // in.
        Receiver.startMusicService(app, 0);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GpsThread.class.getName(), start.getComponent().getClassName());
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with no flags and
        // start id 1.
        return Robolectric.buildService(GpsThread.class, start).create().startCommand(0, 1).get();
    }

    /** What the fused location provider does with a fix: it sends the service's PendingIntent with the result. */
    void deviceAt(double lat, double lng) throws Exception {
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The fix is wrapped in a LocationResult under the extra key the fused provider uses when
        // it delivers results through a PendingIntent.
        Intent result = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(fix)));
        LocationAlarmController.locationIntent.send(app, 0, result);
        // The fix is handled on the main looper, so idling it lets the handling finish before the
        // test asserts anything.
        ShadowLooper.idleMainLooper();
    }

    ScheduledAlarm alarmFor(int id) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
            // Alarms are matched by the action of their saved intent, which is
            // Receiver.actionPrefix followed by the id. The service's own alarms use the negative
            // ids -1 and -3. Returns null when nothing matches.
            if ((Receiver.actionPrefix + id).equals(shadowOf(s.operation).getSavedIntent().getAction())) return s;
        }
        return null;
    }

    Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void placeReminderFiresWhenTheDeviceEntersTheZone() throws Exception {
        Alarm bread = new Alarm();
        bread.title = "Buy bread";
        bread.onDemand = 1;
        bread.startTime = System.currentTimeMillis() - MIN;
        // A 200 m zone that rings on entry, because the outside flag is false. The startTime one
        // minute in the past puts it in effect.
        int id = saveEventWithPlace(bread, 55.75, 37.61, 200, false);

        GpsThread service = startService();
        assertTrue(GpsThread.isRunning);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, GpsThread.geoEvents.lats.size());

        // 0.01 degree of latitude is about 1.1 km, far outside the 200 m radius, so no alarm is
        // set yet.
        deviceAt(55.76, 37.61);    // 1.1 km north
        assertNull(alarmFor(id));
        // The offset is 0.0002° of latitude (about 22 m) plus 0.0002° of longitude (about 13 m at
        // 55.75°N), roughly 26 m in all, well inside 200 m.
        deviceAt(55.7502, 37.6102);  // in the shop's zone
        ScheduledAlarm enter = alarmFor(id);
        // The alarm's pid extra is the zone's row id from geoEvents.ids, which is not the event id
        // that alarmFor matched on.
        assertEquals((int) GpsThread.geoEvents.ids.get(0), shadowOf(enter.operation).getSavedIntent().getIntExtra("pid", 0));

        enter.operation.send();
        ShadowLooper.idleMainLooper();
        Notification n = notification(id);
        assertEquals("Buy bread", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("tabnum", 0));
    }

    @Test
    public void leaveNowReminderForATimedEventWithAPlace() throws Exception {
        Alarm meeting = new Alarm();
        meeting.title = "Meeting";
        meeting.onDemand = 0;
        meeting.inWork = 1;
        meeting.soundCount = 1;
        meeting.startTime = System.currentTimeMillis() - MIN;
        // The event is ten minutes ahead. Its hour and minute are copied from that timestamp in
        // the default time zone, so the two fields agree.
        meeting.timestamp = System.currentTimeMillis() + 10 * MIN;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(meeting.timestamp);
        meeting.hour = c.get(java.util.Calendar.HOUR_OF_DAY);
        meeting.minute = c.get(java.util.Calendar.MINUTE);
        int id = saveEventWithPlace(meeting, 55.80, 37.61, 150, false);

        startService();
        // The zone centre lies 0.045° of latitude, about 5 km, further north.
        deviceAt(55.755, 37.61);   // 5 km away: about 17 minutes on the way, 10 left
        ScheduledAlarm late = alarmFor(-3);
        // The -3 alarm carries the event's database id as db_id, which is what lets the
        // notification below be found under that id.
        assertEquals(id, shadowOf(late.operation).getSavedIntent().getIntExtra("db_id", 0));

        late.operation.send();
        ShadowLooper.idleMainLooper();
        Notification n = notification(id);
        assertEquals(app.getString(R.string.late_notify), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Meeting", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the late alarm also marks the event as alarmed in the store.
        assertTrue(EventStore.instance.getFirstEvent(id).alarmed != 0);
    }

    @Test
    public void serviceStopsWithNothingToWatchAndKeepsTheNetworkState() {
        // No event has been saved yet, so the service has nothing to watch: it clears isRunning
        // and stops itself.
        GpsThread service = startService();
        assertFalse(GpsThread.isRunning);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // a network-location timeout switches network location off, saved for the next start
        Intent off = Receiver.buildServiceIntent(app, 0).putExtra("stop_net", 1);
        // An event with a zone is saved so that the second start, carrying stop_net, finds
        // something to watch.
        Alarm walk = new Alarm();
        walk.onDemand = 1;
        walk.startTime = System.currentTimeMillis() - MIN;
        saveEventWithPlace(walk, 55.75, 37.61, 200, false);
        Robolectric.buildService(GpsThread.class, off).create().startCommand(0, 1);
        assertFalse(GpsThread.networkEnabled);
        // The off state is persisted in the talrolor_shedule_network preferences as a
        // net_available value that begins with "0,".
        assertTrue(app.getSharedPreferences("talrolor_shedule_network", 0).getString("net_available", "").startsWith("0,"));
        GpsThread.networkEnabled = true;
        // A new service created without an intent reads the saved state in onCreate and switches
        // network location off again, even though the static was just set back to true.
        Robolectric.buildService(GpsThread.class).create();
        assertFalse(GpsThread.networkEnabled);
    }

    @Test
    public void nextFixWaitGrowsWithTheDistanceAndAtAKnownStayPoint() throws Exception {
        Alarm shop = new Alarm();
        shop.onDemand = 1;
        shop.startTime = System.currentTimeMillis() - MIN;
        saveEventWithPlace(shop, 55.75, 37.61, 200, false);
        // 27 minutes at home, 10 km north of the shop, within the last hour
        long t = System.currentTimeMillis() - 40 * MIN;
        // Ten history rows 3 minutes apart run from 40 to 13 minutes ago, 27 minutes in all. They
        // drift by only about 1 m per row (0.00001°), which makes one stay point about 10 km north
        // of the shop.
        for (int i = 0; i < 10; i++) {
            EventStore.instance.db.execSQL("insert into history (lat,lng,timer,dist,dist2) values (?,?,?,5,5)",
                    new Object[]{55.84 + i * 0.00001, 37.61, t + i * 3 * MIN});
        }
        startService();
        // Exactly one stay point is derived from that history when the service starts.
        assertEquals(1, GpsThread.staticPoints.size());

        // The device is 1.35° of latitude, about 150 km, from the zone: no next-fix alarm (-1) is
        // set and the controller reports itself stopped.
        deviceAt(57.10, 37.61);   // 150 km away: updates stop until the next routine check
        assertNull(alarmFor(-1));
        assertTrue(LocationAlarmController.serviceStopped);
        deviceAt(55.84, 37.61);   // at home, 10 km away: the next fix in 7 minutes
        // A 2000 ms tolerance absorbs the time that passes while the test runs.
        assertEquals(7 * MIN, alarmFor(-1).triggerAtTime - System.currentTimeMillis(), 2000);
        // 0.10° is about 11 km. Away from the stay point the wait is shorter, 4 minutes against 7.
        deviceAt(55.85, 37.61);   // 11 km away, not a place the device stays at: 4 minutes
        assertEquals(4 * MIN, alarmFor(-1).triggerAtTime - System.currentTimeMillis(), 2000);
    }
}
