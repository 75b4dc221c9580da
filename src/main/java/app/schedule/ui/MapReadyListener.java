/*
 * Draws an event's stored geo points on the Google map once the map is ready, then frames the
 * camera on them. EventMapFragment passes in the shown EventShowActivity. onMapReady stores the
 * map on that activity, makes the map view fill its parent and sets the map type and UI controls.
 * It then reloads the event's points from EventStore and adds one hidden marker and one styled
 * circle per point, keeping both in the activity's lists. The camera jumps to the last point and,
 * when there is more than one point, animates to their bounds, retrying once after 1800 ms if that
 * fails.
 */
package app.schedule.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import app.events.EventStore;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

import ru.talrolor.schedule.flow_main_view.EventShowActivity;

public final class MapReadyListener implements OnMapReadyCallback {

    public final EventShowActivity activity;

    public MapReadyListener(EventShowActivity eventShowActivity) {
        this.activity = eventShowActivity;
    }

    @Override
    public final void onMapReady(GoogleMap googleMapWrapper) {
        // The map is stored on the activity first because the rest of the method, including the
        // delayed retry, reaches it through the activity.
        this.activity.map = googleMapWrapper;
        try {
            // The fragment view may be absent, so any exception while resizing is only logged and
            // map setup carries on.
            ViewGroup.LayoutParams layoutParams = this.activity.mapFragment.getView().getLayoutParams();
            // -1 is MATCH_PARENT, so the map view fills its parent in both directions.
            layoutParams.height = -1;
            layoutParams.width = -1;
            this.activity.mapFragment.getView().setLayoutParams(layoutParams);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // stays true when fitting the camera to all points fails, so that it is retried later
        boolean retryBounds = true;
        this.activity.map.setMapType(1);
        try {
            // The my-location layer is enabled only when ACCESS_BACKGROUND_LOCATION is granted
            // (result 0); any exception here is ignored and the map works without that layer.
            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0) {
                this.activity.map.setMyLocationEnabled(true);
            }
        }
        catch (Exception exception) {
        }
        UiSettings uiSettings = this.activity.map.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setMapToolbarEnabled(true);
        GoogleMap map = this.activity.map;
        // Clears earlier shapes before reloading points.
        map.clear();
        EventShowActivity eventShowActivity = this.activity;
        // The marker and circle lists, the point count and the bounds are reset below, so each
        // map-ready call rebuilds them from the loaded points of the shown event only.
        eventShowActivity.routeData = EventStore.instance.loadGeoForEvent(eventShowActivity.currentRecord.dbId);
        eventShowActivity.markers = null;
        eventShowActivity.circles = null;
        eventShowActivity.boundsBuilder = null;
        eventShowActivity.markerCount = 0;
        // lats, lngs, radii and externals are read at the same index, so each list must be at
        // least as long as lats.
        for (int i = 0; i < eventShowActivity.routeData.lats.size(); ++i) {
            // State is 1 when the point's externals flag is true and 0 when it is false. An event
            // with onDemand 2 forces state 2 for every point, which selects the third circle style
            // below.
            int pointState = eventShowActivity.routeData.externals.get(i).booleanValue() ? 1 : 0;
            if (eventShowActivity.currentRecord.onDemand == 2) {
                pointState = 2;
            }
            double latitude = eventShowActivity.routeData.lats.get(i).doubleValue();
            double longitude = eventShowActivity.routeData.lngs.get(i).doubleValue();
            int zIndex = eventShowActivity.routeData.radii.get(i).intValue();
            // With needMap false every point is skipped: nothing is drawn, markerCount stays 0 and
            // boundsBuilder stays null.
            if (!eventShowActivity.needMap) continue;
            if (eventShowActivity.boundsBuilder == null) {
                eventShowActivity.boundsBuilder = new LatLngBounds.Builder();
            }
            ++eventShowActivity.markerCount;
            // mapPadding is converted only while it is still -1, from 35 dp to pixels using the
            // display density. For example, density 2.0 gives 70 px, and later calls reuse that
            // value.
            if (eventShowActivity.mapPadding == -1) {
                eventShowActivity.mapPadding = (int)TypedValue.applyDimension(1, 35.0f, eventShowActivity.getResources().getDisplayMetrics());
            }
            LatLng latLng = new LatLng(latitude, longitude);
            eventShowActivity.lastLatLng = latLng;
            eventShowActivity.boundsBuilder.include(latLng);
            if (eventShowActivity.markers == null) {
                eventShowActivity.markers = new ArrayList<>();
            }
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.draggable(false);
            // Each marker is added hidden with the default icon at hue 0 and is kept in the
            // markers list.
            markerOptions.visible(false);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
            eventShowActivity.markers.add(eventShowActivity.map.addMarker(markerOptions));
            CircleOptions circleOptions;
            // Example: a stored radius of 100 gives an 80 m circle in states 0 and 1 and a 100 m
            // circle in state 2.
            if (pointState == 0) {
                circleOptions = new CircleOptions();
                circleOptions.center(latLng);
                // Pending and done circles are drawn 20 m inside the stored radius; third-style
                // circles use the full radius.
                circleOptions.radius(zIndex - 20);
                circleOptions.fillColor(1728020351);
                circleOptions.strokeColor(-1426096257);
            } else if (pointState == 1) {
                circleOptions = new CircleOptions();
                circleOptions.center(latLng);
                circleOptions.radius(zIndex - 20);
                circleOptions.fillColor(1713368607);
                circleOptions.strokeColor(-299897313);
            } else {
                circleOptions = new CircleOptions();
                circleOptions.center(latLng);
                circleOptions.radius(zIndex);
                circleOptions.fillColor(576017749);
                circleOptions.strokeColor(578254711);
            }
            circleOptions.strokeWidth(1.0f);
            if (eventShowActivity.circles == null) {
                eventShowActivity.circles = new ArrayList<>();
            }
            eventShowActivity.circles.add(eventShowActivity.map.addCircle(circleOptions));
        }
        // The camera first jumps to the last included point at zoom 13.3, so an event with a
        // single point stays there without a bounds animation.
        LatLng lastLatLng = eventShowActivity.lastLatLng;
        if (lastLatLng != null) {
            eventShowActivity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 13.3f));
        }
        // Fitting bounds needs at least two points; the update is sized from mapLinear's width and
        // height plus mapPadding. Success clears retryBounds, while any exception leaves it set.
        if (eventShowActivity.markerCount > 1) {
            try {
                LatLngBounds.Builder builder = eventShowActivity.boundsBuilder;
                if (builder != null) {
                    eventShowActivity.map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), this.activity.mapLinear.getWidth(), this.activity.mapLinear.getHeight(), this.activity.mapPadding));
                }
                retryBounds = false;
            }
            catch (Exception exception) {
            }
        } else {
            // With zero or one point there is nothing to fit, so no retry is scheduled.
            retryBounds = false;
        }
        if (retryBounds) {
            // The single retry runs 1800 ms later on the main looper and repeats the bounds
            // animation using the activity's fields as they are at that time; a second failure is
            // only logged.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){

                @Override
                public final void run() {
                    try {
                        EventShowActivity eventShowActivity = MapReadyListener.this.activity;
                        LatLngBounds.Builder builder = eventShowActivity.boundsBuilder;
                        if (builder != null) {
                            eventShowActivity.map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), MapReadyListener.this.activity.mapLinear.getWidth(), MapReadyListener.this.activity.mapLinear.getHeight(), MapReadyListener.this.activity.mapPadding));
                        }
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }, 1800L);
        }
    }

}
