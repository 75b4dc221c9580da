/*
 * Turns a shared address string into a new alarm and opens MapEditor for it. It first resets the
 * map, time and picture state, then builds an alarm with fixed fields. If the text looks like a
 * "lat,lon" pair, it parses both numbers and seeds MapEditor with that one point. Otherwise it
 * passes the text as the "ext_addr" extra. The alarm is then applied to TimeSettings, MapEditor is
 * started and the owner activity finishes; a malformed pair ends with finishNotSupported instead.
 */
package ru.talrolor.schedule.flow_new_task;

import android.content.Intent;

import java.util.ArrayList;

import app.alarm.Alarm;
import app.events.EventStore;
import app.text.ScheduleText;

import ru.talrolor.schedule.MyApplication;

public final class GeoAddressRunnable
        implements Runnable {
    public final String address;
    public final PictureActivity.PictureActivityCallback owner;

    public GeoAddressRunnable(PictureActivity.PictureActivityCallback owner, String address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public final void run() {
        PictureActivity.clearPicture();
        String newTitle;
        MapEditor.resetState();
        TimeSettings.resetState();
        Alarm alarm = new Alarm();
        alarm.desc = "Google Maps";
        alarm.onDemand = 2;
        alarm.startTime = 7952342400000L; // 2222-01-01 00:00:00 UTC
        alarm.lastDist = 50;
        long currentTimeMillis = System.currentTimeMillis();
        alarm.timestamp = currentTimeMillis;
        Intent intent = new Intent(MyApplication.appContext, MapEditor.class);
        intent.putExtra("save_local", 1);
        intent.putExtra("nomap", 1);
        // An address without a dot gives -1 and passes the second test. Example: "55.75,37.61" has
        // 11 characters; removing one comma and two dots leaves 8, which equals 11 - 3.
        if ((address.contains(",")) && (address.indexOf(".") <= 3) && (ScheduleText.countDigits(address.replace(".", "").replace(",", "")) == address.length() - 3)) {
            // A limit of 3 keeps a third field separate, so an input such as "1,2,3" gives length
            // 3 and is rejected rather than merged into the longitude.
            String[] geo = address.split(",", 3);
            if (geo.length != 2) {
                MapEditor.resetState();
                TimeSettings.resetState();
                PictureActivity.clearPicture();
                owner.activity.finishNotSupported();
                return;
            }
            double lat = 0;
            double lon = 0;
            boolean error = false;
            try {
                lat = Double.parseDouble(geo[0]);
                lon = Double.parseDouble(geo[1]);
            } catch (Exception exc) {
                error = true;
            }
            if (error) {
                MapEditor.resetState();
                TimeSettings.resetState();
                PictureActivity.clearPicture();
                owner.activity.finishNotSupported();
                return;
            }
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList1 = new ArrayList();
            ArrayList<Double> arrayList2 = new ArrayList<>();
            ArrayList<Double> arrayList3 = new ArrayList<>();
            ArrayList<Boolean> arrayList4 = new ArrayList<>();
            ArrayList<Integer> arrayList5 = new ArrayList<>();
            ArrayList arrayList6 = new ArrayList();
            ArrayList arrayList7 = new ArrayList();
            ArrayList arrayList8 = new ArrayList();
            ArrayList arrayList9 = new ArrayList();
            ArrayList arrayList10 = new ArrayList();
            // Each list holds one entry for the single point: its latitude, longitude, a false
            // flag and 300, passed to setPoints in the order ints, flags, latitudes, longitudes.
            arrayList2.add(lat);
            arrayList3.add(lon);
            arrayList4.add(false);
            arrayList5.add(300);
            MapEditor.setPoints(arrayList5, arrayList4, arrayList2, arrayList3);
            // The title uses the raw split strings, not the parsed doubles, so the numbers appear
            // exactly as typed.
            newTitle = "GEO: " + geo[0] + ", " + geo[1];
        } else {
            newTitle = address;
            // Plain text sets no points; MapEditor receives it only through the intent extra.
            intent.putExtra("ext_addr", address);
        }
        alarm.title = newTitle;
        Alarm alarm2 = alarm;
        // The database is initialised before EventStore.instance is read for the alarm's tag ids.
        EventStore.initDatabase();
        TimeSettings.applyAlarm(alarm2, EventStore.instance.getTagIds(alarm2.dbId));
        PictureActivity.clearPicture();
        owner.activity.startActivity(intent);
        owner.activity.finish();
    }
}
