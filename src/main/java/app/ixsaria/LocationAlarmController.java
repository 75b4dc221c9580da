/*
 * Drives location tracking for the geo events in GpsThread.geoEvents, entirely through static
 * state shared with GpsThread and Receiver. setMode and requestUpdates choose one of three
 * fused-location requests (0 network, 1 passive, 2 active), and scheduleTimeout arms a handler
 * task plus a Receiver alarm that switch to active mode when no fix has arrived for 207 s while
 * network location is on. Each fix goes through updateLocation: it logs the position to the
 * history table, measures every zone, updates entered/left flags in memory and in EventStore,
 * schedules event alarms and stores each event's nearest distance. With extra checks it then picks
 * a wake-up interval from the nearest distance, either stops updates or keeps them running, and
 * broadcasts the tracked points.
 */
package app.ixsaria;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;

import androidx.core.content.ContextCompat;

import app.events.EventStore;
import app.fetch.HttpFetchThread;
import app.text.FileHelper;

import java.util.ArrayList;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_services.GpsThread;
import ru.talrolor.schedule.flow_services.Receiver;

public final class LocationAlarmController {

    /**
     * In this class curLat/curLng are written to history and broadcast; the prev, second and avg
     * pairs are read for the broadcast, and avgLast/avgFuture also for the zone test.
     */
    public static double curLat, curLng;
    /**
     * mode selects the request in requestUpdates: 0 network, 1 passive, 2 active. pointRadius and
     * pointAlarmRadius describe the nearest on-demand zone found by the last updateLocation.
     */
    public static int mode, pointRadius, pointAlarmRadius, geoCount;
    /**
     * distanceMeters, currentSpeed and timeWindowMillis are read below as step length, speed in
     * m/s and time between fixes; the initial 100000 m and 1000000 ms keep the interpolation test
     * in updateLocation off until other values are set.
     */
    public static float distanceMeters = 100000, speed, currentSpeed, maxDistance, prevSpeed;
    public static double prevLat, pointLat, pointLng, prevLng,
            avgLat,avgLng, secondLat, secondLng, avgLastLat, avgLastLng, avgFutureLat, avgFutureLng;
    public static long lastFixTime, lastStatusTime, timeWindowMillis = 1000000;
    public static boolean serviceStopped, highAccuracy, skipStop;
    /**
     * Meters added to a zone radius per m/s of speed above 1.4; setHighAccuracy switches it
     * between 11 and 14.
     */
    public static float zoneScale = 11;

    public static LocationRequest networkRequest, activeRequest, passiveRequest;
    public static FusedLocationProviderClient locationClient;
    public static Handler handler;
    public static Runnable timeoutTask;
    public static PendingIntent locationIntent;
    public static ArrayList<Integer> pendingIds, pendingDistances;
    /**
     * 207,000 ms, i.e. 3 min 27 s without a fix before the timeout task acts.
     */
    static final int ACTIVE_TIMEOUT = 180_000 + 27_000;

    /**
     * Besides zoneScale, high accuracy makes updateLocation rank zones by edge distance and divide
     * the wake-up interval by 1.1.
     */
    public static void setHighAccuracy(final boolean enabled) {
        highAccuracy = enabled;
        zoneScale = (highAccuracy ? 14f : 11f);
    }

    /**
     * Does nothing without a client or background location permission. Mode is forced to 1
     * whenever network location is disabled, so network fixes are never requested then. Each call
     * that passes the checks re-arms the timeout.
     */
    public static void requestUpdates() {
        if (locationClient == null) return;
        int trying = ContextCompat.checkSelfPermission(MyApplication.appContext, MainActivity.backgroundLocationPermission());
        if (trying != PackageManager.PERMISSION_GRANTED) return;
        if (mode == 2) {
            locationClient.requestLocationUpdates(activeRequest, locationIntent);
            cancelTimeout();
        } else {
            if (mode == 1 || !GpsThread.networkEnabled) {
                mode = 1;
                locationClient.requestLocationUpdates(passiveRequest, locationIntent);
                cancelTimeout();
            } else {
                if (mode == 0) {
                    locationClient.requestLocationUpdates(networkRequest, locationIntent);
                    if (handler == null)
                        handler = new Handler(Looper.getMainLooper());
                    cancelTimeout();
                }
            }
        }
        scheduleTimeout();
    }

    /**
     * Drops every callback on the shared handler, not just timeoutTask, and cancels the Receiver
     * alarm with id -2; exceptions from the handler are ignored.
     */
    public static void cancelTimeout() {
        try {
            if (handler != null) {
                handler.removeCallbacks(timeoutTask);
                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(null);
            }
        } catch (Exception e) {
        }
        ru.talrolor.schedule.flow_services.Receiver.cancelAlarmAndNotification(MyApplication.appContext, -2);
    }

    /**
     * The task is created once and reused, so removeCallbacks in cancelTimeout can find it. It
     * fires after 207 s, and a Receiver alarm with id -2 is set one second later, at now + 208,000
     * ms.
     */
    public static void scheduleTimeout() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        if (timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Acts only if the last fix is older than ACTIVE_TIMEOUT and network location
                    // is still on: network is marked off with its time, GpsThread is told, and
                    // mode 2 takes over. A recent fix changes nothing and the task is not
                    // reposted.
                    if ((lastFixTime + ACTIVE_TIMEOUT < System.currentTimeMillis() && GpsThread.networkEnabled)) {
                        GpsThread.networkEnabled = false;
                        GpsThread.networkOffTime = System.currentTimeMillis();
                        GpsThread.onNetworkTimeout();
                        setMode(2);
                    }
                }
            };
        }
        handler.postDelayed(timeoutTask, ACTIVE_TIMEOUT);
        ru.talrolor.schedule.flow_services.Receiver.scheduleAlarm(MyApplication.appContext, -2, System.currentTimeMillis() + ACTIVE_TIMEOUT + 1000);
    }

    /**
     * Network location is re-enabled once 8 hours (28,800,000 ms) have passed since
     * GpsThread.networkOffTime and a network is present. An unchanged mode leaves the running
     * request and timeout as they are.
     */
    public static void setMode(int newMode) {
        if (locationClient == null) return;
        if (GpsThread.networkOffTime + 8 * 60 * 60 * 1000L < System.currentTimeMillis()
                && HttpFetchThread.hasNetwork(MyApplication.appContext)) {
            GpsThread.networkEnabled = true;
        }
        if (newMode == 0 && !GpsThread.networkEnabled)
            newMode = 1; // network location is off, fall back to passive
        if (newMode != mode) {
            mode = newMode;
            try {
                if (locationClient != null) {
                    locationClient.removeLocationUpdates(locationIntent);
                }
            } catch (Exception e) {
            }
            cancelTimeout();
            scheduleTimeout();
            requestUpdates();
        }
    }

    /** Counts the watched zones; the receiver stops location updates when there are none. */
    public static void checkGeoEvents() {
        geoCount = GpsThread.geoEvents == null ? 0 : GpsThread.geoEvents.lats.size();
    }

    /**
     * The timeout is cancelled first so its task cannot call setMode(2) and request updates again
     * after they were removed.
     */
    public static void removeUpdates() {
        cancelTimeout();
        try {
            if (locationClient != null)
                locationClient.removeLocationUpdates(locationIntent);
        } catch (Exception e) {
        }
    }

    /**
     * newLocation must be non-null and EventStore.instance set; previousLocation may be null.
     * doExtraChecks decides whether the interval and mode logic at the end runs.
     */
    public static void updateLocation(final Location newLocation,
                               final Location previousLocation,
                               final boolean doExtraChecks) {
        serviceStopped = false;
        // With no zones left, tracking stops entirely and nothing is written.
        if (GpsThread.geoEvents == null || GpsThread.geoEvents.lats.size() == 0) {
            cancelTimeout();
            removeUpdates();
            return;
        }
        if (pendingIds != null) pendingIds.clear();
        if (pendingDistances != null) pendingDistances.clear();
        // The history row stores curLat/curLng as they were on entry, not the coordinates of
        // newLocation.
        final double latsnapshot = curLat, lngsnapshot = curLng;
        if (EventStore.instance.openDatabase()) {
            // distances to the two latest history points
            float w1 = 10_000, w2 = 100_000;
            Cursor cursor_a = null;
            try {
                // Reads the two newest history rows: w1 is the distance from the newest to
                // newLocation, w2 from the one before; 10,000 and 100,000 m are kept when a row is
                // missing or the query fails.
                cursor_a = EventStore.instance.db.rawQuery("select lat,lng from history order by timer desc limit 2", null);
                if (cursor_a != null) {
                    if (cursor_a.getCount() > 0) {
                        cursor_a.moveToFirst();
                        Location lTemp = new Location("6_6");
                        lTemp.setLatitude(cursor_a.getDouble(0));
                        lTemp.setLongitude(cursor_a.getDouble(1));
                        w1 = lTemp.distanceTo(newLocation);
                        try {
                            if (!cursor_a.isLast()) {
                                cursor_a.moveToNext();
                                lTemp.setLatitude(cursor_a.getDouble(0));
                                lTemp.setLongitude(cursor_a.getDouble(1));
                                w2 = lTemp.distanceTo(newLocation);
                            }
                        } catch (Exception ex) {
                            w2 = 100_000;
                        }
                    } else w1 = 10_000;
                }
            } catch (Exception ex) {
                w1 = 10_000;
                w2 = 100_000;
            }
            try {
                // cursor_a is still null if rawQuery threw; the catch absorbs the resulting
                // exception.
                cursor_a.close();
                cursor_a = null;
            } catch (Exception ex) {}
            try {
                // A failed insert is ignored, so the zone processing below runs regardless.
                EventStore.instance.db.execSQL("insert into history (lat,lng,timer,dist,dist2) values (" +
                        latsnapshot + "," + lngsnapshot + "," + System.currentTimeMillis() + "," + w1 + "," + w2 + ");");
            } catch (Exception ex) {
            }
        }

        // Starts at 10,000,000 m; if no zone is on-demand it stays there and selects the 45-minute
        // interval that stops tracking.
        float minDistance = 10_000_000;
        float extraDist;
        int localEventsCount = GpsThread.geoEvents.lats.size();
        boolean loadedHere = false;
        boolean alarmSoon = false;
        Location point = new Location("test point");
        Location avg_avg_last = null, avg_avg_future = null;
        // Averaged past and future points exist only above 5 m/s with a previous fix; otherwise
        // avg_avg_last stays null and only the previous fix is used below.
        if (currentSpeed > 5f && previousLocation != null) {
            avg_avg_last = new Location("avg_avg_last");
            avg_avg_future = new Location("avg_avg_future");
            avg_avg_last.setLongitude(avgLastLng);
            avg_avg_last.setLatitude(avgLastLat);
            avg_avg_future.setLongitude(avgFutureLng);
            avg_avg_future.setLatitude(avgFutureLat);
        }
        for (int j = 0; j < localEventsCount; j++) {
            point.setLatitude(GpsThread.geoEvents.lats.get(j));
            point.setLongitude(GpsThread.geoEvents.lngs.get(j));
            float currentDistance = point.distanceTo(newLocation);
            int eventId0 = GpsThread.geoEvents.eventIds.get(j);
            int calculatedDistance0 = Math.round(currentDistance);
            if (pendingIds == null) pendingIds = new ArrayList<>();
            if (pendingDistances == null) pendingDistances = new ArrayList<>();
            int finedIndex = -1;
            // pendingIds/pendingDistances keep one entry per event id with the smallest rounded
            // raw distance over its zones: zones of event 7 at 820.4 m and 310.6 m store 311.
            for(int z = 0; z < pendingIds.size(); z++) {
                if (pendingIds.get(z) == eventId0) {
                    finedIndex = z;
                    break;
                }
            }
            if (finedIndex == -1) {
                pendingIds.add(eventId0);
                pendingDistances.add(calculatedDistance0);
            } else {
                if (pendingDistances.get(finedIndex) > calculatedDistance0){
                    pendingDistances.set(finedIndex, calculatedDistance0);
                }
            }
            // With fixes under 6 minutes apart and a step shorter than 172 s of travel at current
            // speed (10 m/s allows 1,720 m), the zone distance becomes the smallest of those to
            // the previous fix and the averaged points, so a zone passed between fixes can still
            // count as entered.
            if (timeWindowMillis > 0 && timeWindowMillis < 6 * 60 * 1000) { // not too long between updates
                if (distanceMeters < currentSpeed * 172) {
                    float w2 = 10_000_000;
                    if (previousLocation != null) {
                        extraDist = point.distanceTo(previousLocation);
                        if (avg_avg_last != null) {
                            w2 = point.distanceTo(avg_avg_last);
                            if (w2 < extraDist) extraDist = w2;
                            w2 = point.distanceTo(avg_avg_future);
                            if (w2 < extraDist) extraDist = w2;
                        }
                    } else {
                        extraDist = 10_000_000;
                    }
                    if (extraDist < currentDistance) {
                        currentDistance = extraDist;
                    }
                }
            }
            // A wasInside above 1 is settled to 1 or 0 from the speed-adjusted radius without
            // scheduling an alarm itself.
            if (GpsThread.geoEvents.onDemands.get(j) == 1 && GpsThread.geoEvents.wasInside.get(j) > 1) {
                // Speed-adjusted radius example: radius 200 m at 11.4 m/s with zoneScale 11 gives
                // 200 + 10·11 = 310 m; at standstill it shrinks to 200 − 1.4·11 = 184.6 m.
                if (currentDistance < GpsThread.geoEvents.radii.get(j) + (currentSpeed - 1.4f) * zoneScale) {
                    EventStore.instance.setGeoWasInside(GpsThread.geoEvents.ids.get(j), 1);
                    GpsThread.geoEvents.wasInside.set(j, 1);
                } else {
                    EventStore.instance.setGeoWasInside(GpsThread.geoEvents.ids.get(j), 0);
                    GpsThread.geoEvents.wasInside.set(j, 0);
                }
            }
            if (GpsThread.geoEvents.onDemands.get(j) == 1) {
                // High accuracy ranks zones by distance to their edge, clamped to at least 1 m, so
                // a large zone with a closer edge beats a nearer center; otherwise center distance
                // is used. Either way minDistance drives the interval table below.
                if (highAccuracy) {
                    float delta = currentDistance - GpsThread.geoEvents.radii.get(j);
                    if (delta < 1) delta = 1;
                    if (delta < minDistance) {
                        minDistance = currentDistance - GpsThread.geoEvents.radii.get(j);
                        if (minDistance < 1) minDistance = 1;
                        pointRadius = GpsThread.geoEvents.radii.get(j);
                        pointLat = GpsThread.geoEvents.lats.get(j);
                        pointLng = GpsThread.geoEvents.lngs.get(j);
                        pointAlarmRadius = Math.round(GpsThread.geoEvents.radii.get(j) + (currentSpeed - 1.4f) * zoneScale);
                    }
                } else {
                    if (currentDistance < minDistance) {
                        minDistance = currentDistance;
                        pointLat = GpsThread.geoEvents.lats.get(j);
                        pointLng = GpsThread.geoEvents.lngs.get(j);
                        pointRadius = GpsThread.geoEvents.radii.get(j);
                        pointAlarmRadius = Math.round(GpsThread.geoEvents.radii.get(j) + (currentSpeed - 1.4f) * zoneScale);
                    }
                }
                // place where really we on
                if (!GpsThread.geoEvents.externals.get(j)) {
                    // enter zone
                    if (currentDistance < GpsThread.geoEvents.radii.get(j) + (currentSpeed - 1.4f) * zoneScale) {
                        // Only the change from outside (0) to inside fires: an alarm for the event
                        // 500 ms from now with the zone id and extra 0; staying inside fires
                        // nothing more.
                        if (GpsThread.geoEvents.wasInside.get(j) == 0) {
                            EventStore.instance.setGeoWasInside(GpsThread.geoEvents.ids.get(j), 1);
                            GpsThread.geoEvents.wasInside.set(j, 1);
                            ru.talrolor.schedule.flow_services.Receiver.scheduleAlarmWithExtras(MyApplication.appContext,
                                    GpsThread.geoEvents.eventIds.get(j), System.currentTimeMillis() + 500, GpsThread.geoEvents.ids.get(j), 0);
                        }
                    } else {
                        // place where we out
                        if (GpsThread.geoEvents.wasInside.get(j) == 1) {
                            EventStore.instance.setGeoWasInside(GpsThread.geoEvents.ids.get(j), 0);
                            GpsThread.geoEvents.wasInside.set(j, 0);
                        }
                    }
                } else {
                    // place from where we on and vice versa
                    if (currentDistance > GpsThread.geoEvents.radii.get(j)) {
                        // quit place
                        if (GpsThread.geoEvents.wasInside.get(j) == 1) {
                            // External zones fire on leaving instead, tested against the bare
                            // radius without the speed margin, with extra 1.
                            EventStore.instance.setGeoWasInside(GpsThread.geoEvents.ids.get(j), 0);
                            GpsThread.geoEvents.wasInside.set(j, 0);
                            ru.talrolor.schedule.flow_services.Receiver.scheduleAlarmWithExtras(MyApplication.appContext,
                                    GpsThread.geoEvents.eventIds.get(j), System.currentTimeMillis() + 500, GpsThread.geoEvents.ids.get(j), 1);
                        }
                    } else {
                        // enter place
                        if (currentSpeed < 3 && GpsThread.geoEvents.wasInside.get(j) == 0) {
                            // Entering an external zone is recorded only below 3 m/s, so passing
                            // through at speed does not arm a leave alarm.
                            EventStore.instance.setGeoWasInside(GpsThread.geoEvents.ids.get(j), 1);
                            GpsThread.geoEvents.wasInside.set(j, 1);
                        }
                    }
                    // only from place
                    if (GpsThread.geoEvents.wasInside.get(j) == 1) {
                        // loadedHere marks being inside any external zone and selects the shortest
                        // intervals in the table below.
                        loadedHere = true;
                    }
                }
            } else if (GpsThread.geoEvents.onDemands.get(j) == 0) {
                // Time-targeted zones: more than 650 m away, not yet alarmed, target ahead.
                // Example: 5,100 m away needs 60 + 1,000 = 1,060 s; with 900 s left the alarm
                // fires now, with 1,200 s left it waits.
                long curTimer = System.currentTimeMillis();
                if (currentDistance > 650 && GpsThread.geoEvents.alarmTimes.get(j) == 0 && curTimer < GpsThread.geoEvents.timeTargets.get(j)) {
                    long toAlarm = (GpsThread.geoEvents.timeTargets.get(j) - curTimer)/1000;
                    if (toAlarm > 60) {
                        // one timer per event
                        if (60 + (long)(currentDistance / 5.1f) > toAlarm) { // travel time at 5.1 m/s plus a minute exceeds the time left
                            // alarmTimes and the alarmed column mark the event so later fixes skip
                            // it. Request code -3 - j gives each zone index its own PendingIntent,
                            // and FLAG_UPDATE_CURRENT refreshes the extras when one is reused.
                            GpsThread.geoEvents.alarmTimes.set(j, curTimer);
                            int eventId = GpsThread.geoEvents.eventIds.get(j);
                            if (eventId != 0 && eventId != -1000 && EventStore.instance.openDatabase()) {
                                EventStore.instance.db.execSQL("update events set alarmed=" + curTimer + " where id=" + eventId + ";");
                            }
                            Context context = MyApplication.appContext;
                            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            Intent alarmIntent = ru.talrolor.schedule.flow_services.Receiver.buildAlarmIntent(context, -3);
                            alarmIntent.putExtra("alarm", 1);
                            alarmIntent.putExtra("db_id", eventId);
                            ru.talrolor.schedule.flow_services.Receiver.setAlarmCompat(alarmManager, curTimer + 500,
                                    PendingIntent.getBroadcast(context, -3 - j, alarmIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag()));
                        }
                        // Set for any time-targeted zone in range with over 60 s left, fired or
                        // not; it caps the interval at 195 s below.
                        alarmSoon = true;
                    }
                }
            }
        }
        if (EventStore.instance.openDatabase() && pendingIds != null && pendingDistances != null
                && pendingIds.size() != 0 && pendingIds.size() == pendingDistances.size()) {
            // Builds one statement for all events, e.g. ids 7 and 9 at 311 and 1,200 m give
            // "update events set lastdist=(CASE WHEN id=7 THEN 311 WHEN id=9 THEN 1200 END) WHERE
            // id in(0,7,9);". Id -1000 is left out; the leading 0 keeps the IN list well-formed.
            String sb = "update events set lastdist=(CASE";
            String remained = "0";
            for (int x = 0; x < pendingIds.size(); x++) {
                if (pendingIds.get(x) == -1000) continue;
                sb += " WHEN id="+pendingIds.get(x)+" THEN " + pendingDistances.get(x);
                remained += ","+pendingIds.get(x);
            }
            sb += " END) WHERE id in("+remained+");";
            try {
                EventStore.instance.db.execSQL(sb);
            } catch (Exception ex) {}
        }
        // Cleared so the next fix starts from empty lists.
        if (pendingIds != null) pendingIds.clear();
        if (pendingDistances != null) pendingDistances.clear();

        // maxDistance holds the nearest zone distance in meters; the status text below reports it
        // in km.
        maxDistance = minDistance;

        // Without extra checks the call ends here: no interval, mode change or broadcast.
        if (!doExtraChecks) return;
        // calc to set timer
        boolean pointPresent = false;
        // Static points count only at or below 1.3 m/s; being within 110 m of one lengthens
        // several intervals.
        if (!(currentSpeed > 1.3f) && GpsThread.staticPoints != null && GpsThread.staticPoints.size() >= 1) {
            point = new Location("point static check");
            for (int x = 0; x < GpsThread.staticPoints.size(); x++) {
                point.setLatitude(GpsThread.staticPoints.get(x).lat);
                point.setLongitude(GpsThread.staticPoints.get(x).lng);
                if (point.distanceTo(newLocation) < 110) {
                    pointPresent = true;
                    break;
                }
            }
        }

        // Intervals by nearest distance: 50,000 m gives 20 min, 25,000 m keeps the default 7 min,
        // 5,000 m gives 2 min or 5 min near a static point, and under 2,000 m gives 1 to 3 min
        // depending on loadedHere and pointPresent.
        long millis = 60_000L * 7;
        if (minDistance > 100000) millis = 60_000L * 45;
        else if (minDistance > 80000) millis = 60_000L * 35;
        else if (minDistance > 46000) millis = 60_000L * 20;
        else if (minDistance > 29000) millis = 60_000L * 12;
        else if (minDistance > 19000) ; // ничего не менять
        else if (minDistance > 8000) { if (!pointPresent) millis = 60_000L * 4; }
        else if (minDistance > 3900) millis = 60_000L * (pointPresent ? 5 : 2);
        else if (minDistance > 2000) millis = pointPresent ? 60_000L * 4 : 90_000L;
        else if (!loadedHere) millis = 60_000L * (pointPresent ? 3 : 1);
        else {
            // there loaded events
            if (pointPresent) millis = 60_000L * 2;
            else millis = 60_000L;
        }
        // The alarmSoon cap of 195 s lands in status 2. High accuracy divides by 1.1, e.g. 7 min
        // (420,000 ms) becomes 381,818 ms.
        if (alarmSoon && millis > 195_000) millis = 195_000;
        if (highAccuracy) millis = (int) (millis / 1.1f);

        int status = 0;

        // 37 min or more is reached only by the 45-minute case (45/1.1 ≈ 40.9 min still counts)
        // and stops updates without scheduling alarm -1.
        if (millis >= 37 * 60 * 1000L) {
            status = 4;
            mode = 0;
            cancelTimeout();
            removeUpdates();
            cancelTimeout();
            serviceStopped = true;
        } else if (millis > 60_000L * 4) { // too long
            status = 3;
            mode = 0;
            ru.talrolor.schedule.flow_services.Receiver.scheduleAlarm(MyApplication.appContext, -1, System.currentTimeMillis() + millis);
            cancelTimeout();
            removeUpdates();
            cancelTimeout();
            serviceStopped = true;
        } else if (millis > 60_000L * 2) { // too long
            status = 2;
            mode = 0;
            ru.talrolor.schedule.flow_services.Receiver.scheduleAlarm(MyApplication.appContext, -1, System.currentTimeMillis() + millis);
            cancelTimeout();
            removeUpdates();
            cancelTimeout();
            serviceStopped = true;
        } else if (millis > 60_000L) {
            status = 1;
            setMode(0);// passive
            serviceStopped = false;
        } else {
            status = 0;
            setMode(2);
            serviceStopped = false;
        }

        if (MyApplication.appContext != null) {
            // Distance is shown in km with two decimals, e.g. 12,345 m gives 12.35 km; speed and
            // step are rounded to one decimal.
            String str = "point: " + (Math.round(maxDistance / 10f) / 100f) + "km";
            str += "\nspeed: " + (Math.round(currentSpeed * 10f) / 10f) + "m/s";
            if (mode == 0) str += "\nGPS: Network";
            else if (mode == 2) str += "\nGPS: Active";
            else if (mode == 1) str += "\nGPS: Passive";
            str += "\n_dist: " + (Math.round(distanceMeters * 10f) / 10f) + "m";
            long timequant = timeWindowMillis / 1000;
            str += "\n_time: " + timequant + "sec";
            switch (status) {
                case 4:
                    str += "\nSTOP_SERVICE";
                    break;
                case 3:
                    str += "\nSTOP_SERVICE: " + status + "";
                    break;
                case 2:
                    str += "\nSTOP_SERVICE: " + status + "";
                    break;
                case 1:
                    str += "\nNOSTOP: Passive";
                    break;
                case 0:
                    str += "\nNOSTOP: Active";
                    break;
                default:
                    str += "\nUNKNOWN_STOP";
                    break;
            }

            // setPackage limits delivery to receivers in this app's package; the extras carry the
            // tracked points and the nearest zone's center with its plain and speed-adjusted
            // radii.
            Intent intent = new Intent("ru.talrolor.schedule.serviceback");
            intent.setPackage(MyApplication.packageName);
            try {
                intent.putExtra("lat0", prevLat);
                intent.putExtra("lng0", prevLng);
                intent.putExtra("lat1", secondLat);
                intent.putExtra("lng1", secondLng);
                intent.putExtra("lat2", avgLat);
                intent.putExtra("lng2", avgLng);
                intent.putExtra("lat3", avgLastLat);
                intent.putExtra("lng3", avgLastLng);
                intent.putExtra("lat4", curLat);
                intent.putExtra("lng4", curLng);
                intent.putExtra("lat5", avgFutureLat);
                intent.putExtra("lng5", avgFutureLng);
                intent.putExtra("plat", pointLat);
                intent.putExtra("plng", pointLng);
                intent.putExtra("r1", pointRadius);
                intent.putExtra("r2", pointAlarmRadius);
                MyApplication.appContext.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
