package app.schedule.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.events.EventStore;

import mapcamera.CameraUpdateFactory;

import util.Utils;

import mapui.UiSettings;

import maps.GoogleMapWrapper;
import maps.MapReadyCallback;

import java.util.ArrayList;

import mapshapes.CircleOptions;
import mapshapes.MarkerOptions;

import permissions.ColorResolver;

import ru.talrolor.schedule.flow_main_view.EventShowActivity;

/**
 * Sets up the event map once it is ready: layout, UI controls, one circle per stored point and the
 * camera.
 */
public final class MapReadyListener implements MapReadyCallback {

    public final EventShowActivity activity;

    public MapReadyListener(EventShowActivity eventShowActivity) {
        this.activity = eventShowActivity;
    }

    @Override
    public final void onMapReady(GoogleMapWrapper googleMapWrapper) {
        this.activity.fragmentHelper = googleMapWrapper;
        try {
            ViewGroup.LayoutParams layoutParams = this.activity.mapFragment.getView().getLayoutParams();
            // Minus one is MATCH_PARENT, so the map fills its parent in both directions.
            layoutParams.height = -1;
            layoutParams.width = -1;
            this.activity.mapFragment.getView().setLayoutParams(layoutParams);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // stays true when fitting the camera to all points fails, so that it is retried later
        boolean retryBounds = true;
        this.activity.fragmentHelper.setMapType(1);
        try {
            // My-location is turned on only when background location is granted, and any failure
            // leaves it off.
            if (ColorResolver.checkSelfPermission(this.activity, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0) {
                this.activity.fragmentHelper.enableMyLocation();
            }
        }
        catch (Exception exception) {
        }
        UiSettings uiSettings = this.activity.fragmentHelper.getUiSettings();
        uiSettings.enableCompass();
        uiSettings.enableZoomControls();
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.enableRotate();
        uiSettings.enableTilt();
        uiSettings.enableMapToolbar();
        GoogleMapWrapper map = this.activity.fragmentHelper;
        try {
            // Clears earlier shapes before reloading points; a remote failure is rethrown
            // unchecked.
            map.delegate.clear();
        }
        catch (RemoteException remoteException) {
            throw new RuntimeRemoteException(remoteException);
        }
        EventShowActivity eventShowActivity = this.activity;
        // The marker and circle lists are reset below, so each map-ready call rebuilds them from
        // the loaded points.
        eventShowActivity.navPoints = EventStore.instance.loadGeoForEvent(eventShowActivity.currentRecord.dbId);
        eventShowActivity.unusedList1 = null;
        eventShowActivity.tagItemsList = null;
        for (int i = 0; i < eventShowActivity.navPoints.lats.size(); ++i) {
            int pointState = eventShowActivity.navPoints.doneFlags.get(i).booleanValue() ? 1 : 0;
            // Records with onDemand equal to 2 always use the third circle style, whatever each
            // point's done flag is.
            if (eventShowActivity.currentRecord.onDemand == 2) {
                pointState = 2;
            }
            double latitude = eventShowActivity.navPoints.lats.get(i).doubleValue();
            double longitude = eventShowActivity.navPoints.lngs.get(i).doubleValue();
            int zIndex = eventShowActivity.navPoints.colors.get(i).intValue();
            // Without a map fragment no markers, circles or bounds are built for any point.
            if (!eventShowActivity.hasMapFragment) continue;
            if (eventShowActivity.boundsBuilder == null) {
                eventShowActivity.boundsBuilder = new LatLngBounds.Builder();
            }
            ++eventShowActivity.unusedInt1;
            if (eventShowActivity.unusedInt2 == -1) {
                // A padding of 35 dp is converted to pixels once per activity and reused for every
                // bounds animation.
                eventShowActivity.unusedInt2 = (int)TypedValue.applyDimension(1, 35.0f, eventShowActivity.getResources().getDisplayMetrics());
            }
            LatLng latLng = new LatLng(latitude, longitude);
            eventShowActivity.latLng = latLng;
            eventShowActivity.boundsBuilder.include(latLng);
            if (eventShowActivity.unusedList1 == null) {
                eventShowActivity.unusedList1 = new ArrayList<>();
            }
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.draggable = false;
            // The marker is invisible; the circle drawn below is the visible sign of the point.
            markerOptions.visible = false;
            markerOptions.icon = Utils.defaultMarker(0.0f);
            eventShowActivity.unusedList1.add(eventShowActivity.fragmentHelper.addMarker(markerOptions));
            CircleOptions circleOptions;
            if (pointState == 0) {
                circleOptions = new CircleOptions();
                circleOptions.center(latLng);
                // Pending and done circles sit 20 below the point's z-index, so third-style
                // circles drawn at the full value stay above them.
                circleOptions.zIndex = zIndex - 20;
                circleOptions.strokeColor = 1728020351;
                circleOptions.fillColor = -1426096257;
            } else if (pointState == 1) {
                circleOptions = new CircleOptions();
                circleOptions.center(latLng);
                circleOptions.zIndex = zIndex - 20;
                circleOptions.strokeColor = 1713368607;
                circleOptions.fillColor = -299897313;
            } else {
                circleOptions = new CircleOptions();
                circleOptions.center(latLng);
                circleOptions.zIndex = zIndex;
                circleOptions.strokeColor = 576017749;
                circleOptions.fillColor = 578254711;
            }
            circleOptions.strokeWidth = 1.0f;
            if (eventShowActivity.tagItemsList == null) {
                eventShowActivity.tagItemsList = new ArrayList<>();
            }
            eventShowActivity.tagItemsList.add(eventShowActivity.fragmentHelper.addCircle(circleOptions));
        }
        // Centres on the last point placed in the loop at zoom 13.3 first, so the camera has a
        // position even if the bounds fit fails.
        LatLng lastLatLng = eventShowActivity.latLng;
        if (lastLatLng != null) {
            eventShowActivity.fragmentHelper.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 13.3f));
        }
        // Bounds are fitted only with two or more points; a single point keeps the fixed-zoom
        // camera set just above.
        if (eventShowActivity.unusedInt1 > 1) {
            try {
                LatLngBounds.Builder builder = eventShowActivity.boundsBuilder;
                if (builder != null) {
                    // Fitting bounds can throw before the map view has been laid out; the catch
                    // leaves retryBounds true so the fit is tried again.
                    eventShowActivity.fragmentHelper.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), this.activity.mapLayout.getWidth(), this.activity.mapLayout.getHeight(), this.activity.unusedInt2));
                }
                retryBounds = false;
            }
            catch (Exception exception) {
            }
        } else {
            retryBounds = false;
        }
        if (retryBounds) {
            // Retries the bounds fit on the main thread after 1800 ms, reading the builder and map
            // size fresh at that time.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){

                @Override
                public final void run() {
                    try {
                        EventShowActivity eventShowActivity = MapReadyListener.this.activity;
                        LatLngBounds.Builder builder = eventShowActivity.boundsBuilder;
                        if (builder != null) {
                            eventShowActivity.fragmentHelper.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), MapReadyListener.this.activity.mapLayout.getWidth(), MapReadyListener.this.activity.mapLayout.getHeight(), MapReadyListener.this.activity.unusedInt2));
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
