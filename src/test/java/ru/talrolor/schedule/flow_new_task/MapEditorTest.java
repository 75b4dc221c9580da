/*
 * Robolectric tests of the place editor that drive its map callbacks by hand and check the points,
 * radii, database rows and preferences it leaves behind. Host answers every call on the map's
 * binder interfaces with a dynamic proxy that stores positions, radii and the camera target and
 * returns them. Each test first clears the shared static state of MapEditor, TimeSettings, the
 * event store and Host in reset. It then starts the activity and passes Host.map() to
 * MapReadyHandler.onMapReady before sending any click, marker or drag event. Results are read from
 * MapEditor's static lists, from SQL rows via TimeSettingsTest.row, or from the "geo_voice"
 * preferences.
 */
package ru.talrolor.schedule.flow_new_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.events.DatabaseHelper;
import app.events.EventStore;
import mapsupport.GeocodeRequestListener;
import mapsupport.MapReadyHandler;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_settings.GeoVoiceActivity;
import ru.talrolor.schedule.flow_settings.SettingsActivity;
import ru.talrolor.schedule.utils.VoiceInput;

/**
 * The place editor (MapEditor). Google Maps is the host's engine and shows no map under
 * Robolectric, so Host below stands in for its binder side (positions, radii, camera, screen
 * points), and the tests hand MapReadyHandler the map events the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class MapEditorTest {

    /** The host map's binder objects: it keeps what they are given and answers it back. */
    public static final class Host implements InvocationHandler {
        /**
         * Projection answers keyed by map position: a LatLng found here makes the screen-point
         * lookup return its Point, which is how the drag test puts a dropped marker over the
         * remove button.
         */
        static final Map<LatLng, Point> screen = new HashMap<>();
        /**
         * Returned by any call whose return type is Location; null unless a test sets it, as the
         * no-points test does.
         */
        static Location myLocation;
        /**
         * Static, so one value serves every proxy: it is set by a void call whose name ends in
         * "Camera" and carries a wrapped LatLng, and it is read back as the CameraPosition target.
         */
        static LatLng camera;
        /**
         * Per-proxy state, seeded by make from the circle or marker options and changed by later
         * void setters.
         */
        LatLng position;
        double radius;
        /**
         * Answer to every String-returning call, such as a marker or circle id; nanoTime gives
         * each proxy its own value.
         */
        final String id = "p" + System.nanoTime();

        /**
         * Wraps a fresh Host as a proxy of one interface type; the type must be an interface, and
         * its class loader defines the proxy.
         */
        static Object make(Class<?> type, LatLng position, double radius) {
            Host host = new Host();
            host.position = position;
            host.radius = radius;
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, host);
        }

        /**
         * Calls are told apart by return type and first argument; the method name matters only for
         * the camera case.
         */
        @Override
        public Object invoke(Object proxy, Method m, Object[] args) {
            Class<?> r = m.getReturnType();
            Object a = args == null || args.length == 0 ? null : args[0];
            // Void calls act as setters: a LatLng replaces the position, a Double replaces the
            // radius, and a wrapped LatLng sent to a "...Camera" method moves the shared camera.
            // Any other void call is dropped.
            if (r == void.class) {
                if (a instanceof LatLng) position = (LatLng) a;
                else if (a instanceof Double) radius = (Double) a;
                else if (a != null && m.getName().endsWith("Camera") && ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) a) instanceof LatLng) {
                    camera = (LatLng) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) a);
                }
                return null;
            }
            if (r == LatLng.class) return position;
            if (r == String.class) return id;
            // An equality call is true only for this same proxy, and the int answer is the
            // matching identity hash, so markers stay distinct in lists.
            if (r == boolean.class) return a == proxy;
            if (r == int.class) return System.identityHashCode(proxy);
            if (r == double.class) return radius;
            if (r == float.class) return 0f;
            if (r == Location.class) return myLocation;
            // Zoom 15 with no tilt or bearing; before any camera move the target is (0,0).
            if (r == CameraPosition.class) return new CameraPosition(camera == null ? new LatLng(0, 0) : camera, 15, 0, 0);
            // Screen-point lookups: a mapped LatLng gets its Point, any other LatLng comes back as
            // itself, and anything else gets the point (-1000,-1000), which lies outside the view.
            if (r == com.google.android.gms.dynamic.IObjectWrapper.class) {
                if (a instanceof LatLng && screen.containsKey(a)) return ObjectWrapper.wrap(screen.get(a));
                return ObjectWrapper.wrap(a instanceof LatLng ? a : new Point(-1000, -1000));
            }
            // Adding a circle or marker yields a new proxy seeded from its options, so getPosition
            // and getRadius return what the editor asked for.
            if (a instanceof CircleOptions) return make(r, ((CircleOptions) a).getCenter(), ((CircleOptions) a).getRadius());
            if (a instanceof MarkerOptions) return make(r, ((MarkerOptions) a).getPosition(), 0);
            // Any other interface-returning call, such as settings or projection, gets an empty
            // proxy, so chained calls still have an object to answer them.
            if (r.isInterface()) return make(r, null, 0);
            return null;
        }

        /** A map as the host hands it to onMapReady; the camera and pin factories are set up as the host does. */
        public static GoogleMap map() throws Exception {
            // Each public static one-argument method of the two factories that takes an interface
            // gets a fresh proxy. The factory calls the editor makes later then reach a Host.
            for (Class<?> factory : new Class<?>[] {CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
                for (Method m : factory.getMethods()) {
                    if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInterface()) {
                        m.invoke(null, make(m.getParameterTypes()[0], null, 0));
                    }
                }
            }
            // The map's delegate is itself a Host proxy, so addMarker and addCircle go through
            // invoke.
            return new GoogleMap((IGoogleMapDelegate) make(IGoogleMapDelegate.class, null, 0));
        }
    }

    /**
     * The state is static and would otherwise carry over from the previous test. The radius range
     * of 150 to 1000 with 300 as the start is what the progress arithmetic in the tests assumes:
     * progress is the radius minus minRadius.
     */
    @Before
    public void reset() {
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        MapEditor.resetState();
        MapEditor.savedPlaces = null;
        MapEditor.lastPoint = null;
        MapEditor.radius = 300;
        MapEditor.minRadius = 150;
        MapEditor.maxRadius = 1000;
        MapEditor.driverMode = false;
        TimeSettings.resetState();
        Host.screen.clear();
        Host.myLocation = null;
        Host.camera = null;
        // Both location permissions are granted by default; asksForLocationPermission takes the
        // background one back.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                MainActivity.backgroundLocationPermission(), android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    static MapEditor start(Intent intent) {
        return Robolectric.buildActivity(MapEditor.class, intent).setup().get();
    }

    static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), MapEditor.class);
    }

    /** Job: a place with its point, radius and outside trigger is chosen on the map and stored as an event. */
    @Test
    public void savesPlaceEventWithPointAndRadius() throws Exception {
        // With "save_local" set to 1, pressing OK writes the place to the database as an event, as
        // the checks below show.
        MapEditor editor = start(intent().putExtra("save_local", 1));
        MapReadyHandler map = new MapReadyHandler(editor);
        map.onMapReady(Host.map());
        editor.searchField.setText("Home");
        map.onMapClick(new LatLng(55.75, 37.61));
        // A progress of 600 - 150 = 450 gives a radius of 600, the value expected in geo.radius.
        editor.r.setProgress(600 - MapEditor.minRadius);
        // One press switches the point to "outside", which is stored as isexternal = 1.
        editor.insideOutsideButton.performClick();
        clickOk(editor);

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        // reset dropped the connection, so the store is opened again before the query.
        EventStore.initDatabase();
        Cursor c = TimeSettingsTest.row("select e.title,e.ondemand,g.lat,g.lng,g.radius,g.isexternal from events e, geo g where g.eventid=e.id");
        assertEquals("Home", c.getString(0));
        assertEquals(1, c.getInt(1));
        assertEquals(55.75, c.getDouble(2), 1e-9);
        assertEquals(37.61, c.getDouble(3), 1e-9);
        assertEquals(600, c.getInt(4));
        assertEquals(1, c.getInt(5));
        // The join must produce exactly one row, so neither the event nor the geo row was written
        // twice.
        assertTrue(!c.moveToNext());
        c.close();

        // after a restart a new point starts at the radius saved last
        MapEditor.resetState();
        // The value a cold start would see. The following check expects it to be the 600 saved
        // above, not the 300 that reset put into the loaded class.
        MapEditor.radius = startRadius();
        editor = start(intent());
        map = new MapReadyHandler(editor);
        map.onMapReady(Host.map());
        map.onMapClick(new LatLng(55.76, 37.62));
        assertEquals(list(600), MapEditor.markerRadii);
    }

    /** MapEditor.radius as a new start of the app has it: the class loaded afresh. */
    static int startRadius() throws Exception {
        // The parent already holds a loaded and modified MapEditor. Defining the class again from
        // its own bytes makes a second copy whose static initializer runs anew; every other class
        // still comes from the parent.
        ClassLoader fresh = new ClassLoader(MapEditor.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(MapEditor.class.getName())) return super.loadClass(name, resolve);
                try (java.io.InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        // Passing true to forName runs the copy's static initializer. Only its public field is
        // read; the class used by the tests is left as it is.
        return Class.forName(MapEditor.class.getName(), true, fresh).getField("radius").getInt(null);
    }

    /** Job: a time condition is added to the place from the map screen through the time editor. */
    @Test
    public void addsTimeConditionToPlace() throws Exception {
        MapEditor editor = start(intent().putExtra("save_local", 1));
        MapReadyHandler map = new MapReadyHandler(editor);
        map.onMapReady(Host.map());
        map.onMapClick(new LatLng(48.85, 2.35));
        editor.mapButton.performClick();

        ShadowActivity.IntentForResult toTime = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        // Request 101 is the time editor; its result is passed back by hand with receiveResult
        // further down.
        assertEquals(101, toTime.requestCode);
        TimeSettings time = Robolectric.buildActivity(TimeSettings.class, toTime.intent).setup().get();
        // The time editor opens with week mode 2 when it is started from the map screen.
        assertEquals(2, time.week);
        time.titleEdit.setText("Pharmacy");
        // DatePicker months count from zero, so 4 is May; only the year and hour are checked.
        time.datePicker.updateDate(2031, 4, 6);
        time.timePicker.setCurrentHour(18);
        time.timePicker.setCurrentMinute(30);
        time.findViewById(R.id.timeSave).performClick();
        // Hands the time editor's result to the map screen, which then stores the event with its
        // point and finishes.
        Shadows.shadowOf(editor).receiveResult(toTime.intent, Shadows.shadowOf(time).getResultCode(), Shadows.shadowOf(time).getResultIntent());

        assertTrue(editor.isFinishing());
        EventStore.initDatabase();
        Cursor c = TimeSettingsTest.row("select e.title,e.ondemand,e.timestart,g.lat from events e, geo g where g.eventid=e.id");
        assertEquals("Pharmacy", c.getString(0));
        assertEquals(1, c.getInt(1));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(c.getLong(2));
        assertEquals(2031, at.get(Calendar.YEAR));
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(48.85, c.getDouble(3), 1e-9);
        c.close();
    }

    /** Job: in the settings a place gets voice names in GeoVoiceActivity and is kept as a voice template. */
    @Test
    public void namesPlaceForVoice() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Starts the map editor for a result from the settings screen; in that mode the microphone
        // button is shown.
        settings.onStartMapEditor(null);
        ShadowActivity.IntentForResult toMap = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        MapEditor editor = start(toMap.intent);
        assertEquals(View.VISIBLE, editor.micButton.getVisibility());
        MapReadyHandler map = new MapReadyHandler(editor);
        map.onMapReady(Host.map());
        map.onMapClick(new LatLng(55.75, 37.61));
        editor.micButton.performClick();

        ShadowActivity.IntentForResult toVoice = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        // Request 130 opens the screen where a place gets its voice names.
        assertEquals(130, toVoice.requestCode);
        GeoVoiceActivity voice = Robolectric.buildActivity(GeoVoiceActivity.class, toVoice.intent).setup().get();
        voice.editText1.setText("Home");
        voice.editText2.setText("house");
        voice.editText3.setText("flat");
        voice.onOKVoice(null);
        Shadows.shadowOf(editor).receiveResult(toVoice.intent, Shadows.shadowOf(voice).getResultCode(), Shadows.shadowOf(voice).getResultIntent());
        assertTrue(editor.isFinishing());
        // The chain ends here: the editor's result goes back to settings, which writes the place
        // to "geo_voice".
        Shadows.shadowOf(settings).receiveResult(toMap.intent, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());

        Map<String, ?> places = settings.getSharedPreferences("geo_voice", 0).getAll();
        assertEquals(1, places.size());
        // Each name is followed by "...", then "||", then latitude, longitude, radius (the default
        // 300) and the outside flag (0).
        assertEquals("Home...house...flat...||55.75,37.61,300,0", places.values().iterator().next());
    }

    /** Tap, select, move and drag-to-remove points of a stored place; OK hands the points back. */
    @Test
    public void editsPointsByTapDragAndRemove() throws Exception {
        // Arguments are radii, outside flags, latitudes and longitudes, one entry per point, so
        // the points are (10,30) with radius 400 inside and (20,40) with radius 700 outside.
        MapEditor.setPoints(list(400, 700), list(false, true), list(10.0, 20.0), list(30.0, 40.0));
        // A "db_id" makes the editor load the points already set instead of waiting for a first
        // tap.
        MapEditor editor = start(intent().putExtra("db_id", 5));
        MapReadyHandler map = new MapReadyHandler(editor);
        map.onMapReady(Host.map());
        assertEquals(2, MapEditor.markers.size());
        assertEquals(0, MapEditor.selectedMarker);

        map.onMarkerClick(MapEditor.markers.get(1));
        assertEquals(1, MapEditor.selectedMarker);
        // 700 - 150 = 550, the selected point's radius on the bar.
        assertEquals(700 - MapEditor.minRadius, editor.r.getProgress());
        assertEquals(R.drawable.map_selected, Shadows.shadowOf(editor.insideOutsideButton.getBackground()).getCreatedFromResId());
        LatLng moved = new LatLng(21.0, 41.0);
        // While a point is selected, a map tap moves it instead of adding a new one.
        map.onMapClick(moved);
        assertEquals(moved, MapEditor.markers.get(1).getPosition());

        com.google.android.gms.maps.model.Marker first = MapEditor.markers.get(0);
        map.onMarkerDragStart(first);
        assertEquals(View.VISIBLE, editor.removePointButton.getVisibility());
        // Running the main looper lets the shown remove button be laid out, so its bounds used
        // below are real.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View bin = editor.removePointButton;
        LatLng drop = new LatLng(1.0, 1.0);
        // The bin's centre in the activity's coordinates is the bar's offset plus the button's
        // offset plus half its size. Host.screen makes the drop position project there.
        Host.screen.put(drop, new Point(editor.buttonsLayout.getLeft() + bin.getLeft() + bin.getWidth() / 2,
                editor.buttonsLayout.getTop() + bin.getTop() + bin.getHeight() / 2));
        first.setPosition(drop);
        map.onMarkerDrag(first);
        assertEquals(R.drawable.map_remover_sel, Shadows.shadowOf(bin.getBackground()).getCreatedFromResId());
        // Ending the drag over the bin removes the first point; the remaining one becomes
        // selection 0.
        map.onMarkerDragEnd(first);
        assertEquals(1, MapEditor.markers.size());
        assertEquals(0, MapEditor.selectedMarker);

        clickOk(editor);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        // Only the moved second point is left: (21,41), radius 700, outside.
        assertEquals(list(21.0), MapEditor.pointLats);
        assertEquals(list(41.0), MapEditor.pointLngs);
        assertEquals(list(700), MapEditor.markerRadii);
        assertEquals(list(true), MapEditor.markerOutside);
    }

    /** A new place starts on the user's location in add mode; removing the last point turns adding on again; OK without points only tells so. */
    @Test
    public void noPointsIsRefused() throws Exception {
        // Host hands this location to the editor on start, and the camera is expected to move
        // there.
        Host.myLocation = new Location("gps");
        Host.myLocation.setLatitude(59.93);
        Host.myLocation.setLongitude(30.31);
        MapEditor editor = start(intent());
        MapReadyHandler map = new MapReadyHandler(editor);
        map.onMapReady(Host.map());
        assertEquals(new LatLng(59.93, 30.31), Host.camera);
        assertTrue(editor.addingPoints);
        map.onMapClick(new LatLng(1, 2));
        // Adding stops after the first tap.
        assertTrue(!editor.addingPoints);
        // With one point and no choice, the remove button drops that point.
        editor.removePointButton.performClick();
        assertEquals(0, MapEditor.markers.size());
        assertTrue(editor.addingPoints);
        clickOk(editor);
        // OK with no points shows the no_geo toast and the screen stays open.
        assertTrue(!editor.isFinishing());
        assertEquals(editor.getString(R.string.no_geo), ShadowToast.getTextOfLatestToast());
    }

    /** Search: a saved voice place by its typed or spoken name, a geocoding reply for a shared address, and a reply without a place on a device without a Geocoder. */
    @Test
    public void searchFindsSavedPlaceAndGeocodedAddress() throws Exception {
        // Saved places use the voice template format: names each followed by "...", then
        // "||lat,lng,radius,flag"; "gym" has two empty names.
        RuntimeEnvironment.getApplication().getSharedPreferences("geo_voice", 0).edit()
                .putString("p0", "office...work...job...||40.0,30.0,500,1")
                .putString("p1", "gym.........||41.0,31.0,200,0").commit();
        MapEditor editor = start(intent());
        new MapReadyHandler(editor).onMapReady(Host.map());
        // The search matches "Office" to the saved "office" without regard to case.
        editor.searchField.setText("Office");
        editor.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, MapEditor.markers.size());
        assertEquals(new LatLng(40.0, 30.0), MapEditor.markers.get(0).getPosition());
        assertEquals(list(500), MapEditor.markerRadii);
        assertEquals(list(true), MapEditor.markerOutside);
        // Removing its point leaves the saved place whole for the next search.
        editor.removePointButton.performClick();
        editor.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, MapEditor.markers.size());
        assertEquals(list(500), MapEditor.markerRadii);

        // By voice, on a device with a recogniser: its screen answers request 22022.
        ComponentName recogniser = new ComponentName("host.speech", "host.speech.Recogniser");
        ShadowPackageManager pm = Shadows.shadowOf(editor.getPackageManager());
        // A service answering RecognitionService's interface counts as a recogniser; the
        // "voice_rec" preference and voiceMode -1 send the mic button to the recogniser screen.
        pm.addServiceIfNotPresent(recogniser);
        pm.addIntentFilterForService(recogniser, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        editor.getSharedPreferences("talrolor_shedule_network", 0).edit().putInt("voice_rec", 1).commit();
        VoiceInput.voiceMode = -1;
        editor.findViewById(R.id.mapVoiceSearch).performClick();
        ShadowActivity.IntentForResult listen = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(22022, listen.requestCode);
        Shadows.shadowOf(editor).receiveResult(listen.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, list("Gym", "jim")));
        assertEquals("Gym", editor.searchField.getText().toString());
        assertEquals(new LatLng(41.0, 31.0), MapEditor.markers.get(0).getPosition());

        MapEditor.resetState();
        // With no active network, the "ext_addr" lookup fails; the looper runs 600 ms so the
        // delayed attempt shows its toast.
        Shadows.shadowOf((android.net.ConnectivityManager) editor.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        editor = start(intent().putExtra("ext_addr", "Red Square"));
        new MapReadyHandler(editor).onMapReady(Host.map());
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals("Error - No connection to Internet", ShadowToast.getTextOfLatestToast());
        GeocodeRequestListener reply = new GeocodeRequestListener();
        reply.address = "Red Square";
        // A reply with a result adds a point at its location with the default radius of 300.
        reply.onResult("{\"results\":[{\"geometry\":{\"location\":{\"lat\":55.7539,\"lng\":37.6208}}}]", 200, 100);
        assertEquals(1, MapEditor.markers.size());
        assertEquals(new LatLng(55.7539, 37.6208), MapEditor.markers.get(0).getPosition());
        assertEquals(list(300), MapEditor.markerRadii);

        // With no Geocoder on the device, a reply without a place only shows not_avail and leaves
        // the one point as it was.
        ShadowGeocoder.setIsPresent(false);
        reply = new GeocodeRequestListener();
        reply.address = "Nowhere";
        reply.onResult("{\"status\":\"REQUEST_DENIED\"}", 200, 100);
        assertEquals(editor.getString(R.string.not_avail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MapEditor.markers.size());
    }

    /** The radius bar: a stored radius beyond the range switches the range; driver mode shows kilometres. */
    @Test
    public void radiusRangeFollowsPointAndDriverMode() throws Exception {
        // 3000 is above maxRadius, so selecting it switches to the wide range: max 9500 and
        // progress 2500 mean a minimum of 500 and a top of 10000.
        MapEditor.setPoints(list(3000, 300), list(false, false), list(10.0, 20.0), list(30.0, 40.0));
        MapEditor editor = start(intent());
        MapReadyHandler map = new MapReadyHandler(editor);
        map.onMapReady(Host.map());
        map.onMarkerClick(MapEditor.markers.get(0));
        assertEquals(9500, editor.r.getMax());
        assertEquals(2500, editor.r.getProgress());
        map.onMarkerClick(MapEditor.markers.get(1));
        // Back in the normal range: max 1000 - 150 = 850, and 300 - 150 = 150.
        assertEquals(850, editor.r.getMax());
        assertEquals(150, editor.r.getProgress());
        assertEquals("300 m", editor.seek.getText().toString());

        MapEditor.resetState();
        // The "driver" preference starts the editor on the wide range and shows radii in
        // kilometres.
        RuntimeEnvironment.getApplication().getSharedPreferences("talrolor_shedule_network", 0).edit().putBoolean("driver", true).commit();
        editor = start(intent());
        assertEquals(9500, editor.r.getMax());
        assertEquals("0.6 km", editor.seek.getText().toString());
        map = new MapReadyHandler(editor);
        map.onMapReady(Host.map());
        map.onMapClick(new LatLng(3, 4));
        // 500 + 9500 = 10000 m, shown as "10 km" and stored for the tapped point.
        editor.r.setProgress(9500);
        assertEquals("10 km", editor.seek.getText().toString());
        assertEquals(list(10000), MapEditor.markerRadii);
    }

    /** Without location permission the screen asks for it and sets nothing up until it is granted. */
    @Test
    public void asksForLocationPermission() throws Exception {
        // Only the background permission is taken back; the request is expected to use code 0 and
        // name it first.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MainActivity.backgroundLocationPermission());
        MapEditor editor = start(intent());
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(editor).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(MainActivity.backgroundLocationPermission(), asked.requestedPermissions[0]);
        // No views exist yet, which shows that creation stopped before the screen was built.
        assertEquals(null, editor.searchField);
        // Granted in the system's dialog: the screen is built.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // 0 is PERMISSION_GRANTED for both entries; idling then lets the delayed setup run.
        editor.onRequestPermissionsResult(0, asked.requestedPermissions, new int[] {0, 0});
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The check reads the built screen through the editor's static instance.
        assertTrue(MapEditor.instance.searchField != null);
    }

    @SafeVarargs
    static <T> java.util.ArrayList<T> list(T... items) {
        return new java.util.ArrayList<>(java.util.Arrays.asList(items));
    }

    /** The OK button of the bottom bar (layout onClick mapResultReturn). */
    static void clickOk(MapEditor editor) {
        android.view.ViewGroup bar = editor.findViewById(R.id.mapBottomBar);
        // The OK button is the bar's last child.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
    }
}
