/*
 * Robolectric tests of location reminders. Each test opens a fresh store and resets the GpsThread
 * and controller statics. It then saves places or timed events with one zone each, loads them into
 * GpsThread.geoEvents and feeds fixes to updateLocation. Results are read as alarms in the shadow
 * AlarmManager whose action is Receiver.actionPrefix plus an event id; -3 marks the leave-now
 * warning.
 */
package app.ixsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import ru.talrolor.schedule.flow_services.GpsThread;
import ru.talrolor.schedule.flow_services.Receiver;

@RunWith(RobolectricTestRunner.class)
public class LocationAlarmControllerTest {
    static final long MIN = 60_000L;
    /**
     * The centre of every saved zone; fixes are placed at metre offsets north of it.
     */
    static final double LAT = 55.75, LNG = 37.61;
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        EventStore.instance = null;
        EventStore.initDatabase();
        GpsThread.staticPoints = null;
        LocationAlarmController.locationClient = null;
        // Speed 1 m/s is below the 1.4 m/s the zone growth subtracts, so zones keep their saved
        // radius until a test raises the speed.
        LocationAlarmController.currentSpeed = 1;
        LocationAlarmController.setHighAccuracy(false);
        LocationAlarmController.timeWindowMillis = 1000000;
    }

    /**
     * insertEvent takes the zones as parallel lists of latitude, longitude, radius and outside
     * flag; this helper fills each with one entry.
     */
    static int save(Alarm a, double lat, double lng, int radius, boolean outside) {
        ArrayList<Double> lats = new ArrayList<>(), lngs = new ArrayList<>();
        ArrayList<Integer> radii = new ArrayList<>();
        ArrayList<Boolean> outsides = new ArrayList<>();
        lats.add(lat);
        lngs.add(lng);
        radii.add(radius);
        outsides.add(outside);
        return EventStore.instance.insertEvent(a, lats, lngs, radii, outsides);
    }

    /**
     * onDemand 1 with a start one minute ago and a 200 m zone. remindOnLeaving sets the zone's
     * outside flag.
     */
    static int savePlace(String title, boolean remindOnLeaving) {
        Alarm a = new Alarm();
        a.title = title;
        a.onDemand = 1;
        a.startTime = System.currentTimeMillis() - MIN;
        return save(a, LAT, LNG, 200, remindOnLeaving);
    }

    /**
     * An in-work timed event due inMillis from now, with hour and minute taken from that time, and
     * a 150 m zone at the given latitude.
     */
    static int saveTimed(String title, long inMillis, double lat) {
        Alarm a = new Alarm();
        a.title = title;
        a.inWork = 1;
        a.startTime = System.currentTimeMillis() - MIN;
        a.timestamp = System.currentTimeMillis() + inMillis;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(a.timestamp);
        a.hour = c.get(java.util.Calendar.HOUR_OF_DAY);
        a.minute = c.get(java.util.Calendar.MINUTE);
        return save(a, lat, LNG, 150, false);
    }

    /** One fix, `north` metres north of the zones' centre. */
    static void fix(double north) {
        Location l = new Location("fused");
        // About 111200 m per degree of latitude, so 2000 m north is about 0.018 degrees.
        l.setLatitude(LAT + north / 111_200.0);
        l.setLongitude(LNG);
        LocationAlarmController.updateLocation(l, null, false);
    }

    /**
     * Returns the first scheduled alarm whose intent action matches the event id, or null.
     */
    Intent alarm(int id) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(s.operation).getSavedIntent();
            if ((Receiver.actionPrefix + id).equals(i.getAction())) return i;
        }
        return null;
    }

    @Test
    public void zoneEnterAndLeave() {
        int shop = savePlace("Shop", false);
        int home = savePlace("Leaving home", true);
        GpsThread.geoEvents = EventStore.instance.loadActiveGeo(1);
        // eventIds and ids are parallel, so the event's position gives its zone id.
        int homeZone = GpsThread.geoEvents.ids.get(GpsThread.geoEvents.eventIds.indexOf(home));

        // the first fix only learns where the device is: no reminder for a zone it is already in
        fix(20);
        // Both fixes are within the 200 m zones.
        fix(30);
        assertNull(alarm(shop));
        assertNull(alarm(home));

        // leaving: the "outside" zone reminds, the plain zone is only marked left
        fix(2000);
        assertNull(alarm(shop));
        // The leave alarm carries the zone id as pid and setwasinside 1.
        Intent leave = alarm(home);
        assertEquals(homeZone, leave.getIntExtra("pid", 0));
        assertEquals(1, leave.getIntExtra("setwasinside", 0));

        // entering: the plain zone reminds, once
        fix(50);
        // An enter alarm carries setwasinside 0. After it is cancelled, another fix inside
        // schedules nothing, because the zone is already marked entered.
        assertEquals(0, alarm(shop).getIntExtra("setwasinside", -1));
        Receiver.cancelAlarm(app, shop);
        fix(40);
        assertNull(alarm(shop));

        // at speed the zone grows by (speed - 1.4 m/s) * 11 m, so a fast pass 350 m away counts
        fix(2000);
        // The first fix at 2000 m marks the zone left again, so 350 m would count as a new entry
        // if it fell inside. At 1 m/s it does not.
        fix(350);
        assertNull(alarm(shop));
        fix(2000);
        LocationAlarmController.currentSpeed = 20;
        // At 20 m/s the radius is 200 + (20 - 1.4) * 11 = 404.6 m, which takes in 350 m.
        fix(350);
        assertEquals(0, alarm(shop).getIntExtra("setwasinside", -1));
    }

    @Test
    public void leaveNowOnlyWhenTheWayTakesLongerThanTheTimeLeft() {
        // 0.045 degrees is about 5004 m north and 0.004 degrees about 445 m. Each event's zone is
        // 150 m.
        int late = saveTimed("Far and soon", 10 * MIN, LAT + 0.045);
        saveTimed("Far with time", 120 * MIN, LAT + 0.045);
        saveTimed("Near and soon", 10 * MIN, LAT + 0.004);
        GpsThread.geoEvents = EventStore.instance.loadActiveGeo(1);
        assertEquals(3, GpsThread.geoEvents.lats.size());

        fix(0);
        // Only the far event due in 10 minutes gets the leave-now alarm, carrying its db_id and
        // alarm 1.
        Intent leaveNow = alarm(-3);
        assertEquals(late, leaveNow.getIntExtra("db_id", 0));
        assertEquals(1, leaveNow.getIntExtra("alarm", 0));
        // once warned, the event is no longer watched
        assertEquals(2, EventStore.instance.loadActiveGeo(1).lats.size());
    }
}
