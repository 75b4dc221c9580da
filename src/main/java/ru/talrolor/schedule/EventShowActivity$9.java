/*
 * Draws the current record's geo points once the map is ready, as an OnMapReadyCallback bound to
 * an owning EventShowActivity. It reads the points with DataStore.getGeoEntry, keeps them in
 * owner.routeData for startNavigation, and, when the owner wants a map, adds a marker and a radius
 * circle for each point while growing the owner's bounds builder and marker count. The camera then
 * centres on the last point at zoom 13.3. With several points it animates to fit them all, trying
 * once more after 1800 ms if that call throws.
 */
package ru.talrolor.schedule;

import android.os.Handler;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

final class EventShowActivity$9 implements OnMapReadyCallback {
    final EventShowActivity     owner;

    EventShowActivity$9(EventShowActivity m_owner) {
        owner = m_owner;
    }

    @Override
    public final void onMapReady(GoogleMap gmap) {
        // Without a map, play services availability is checked, an error dialog is shown if it is
        // unavailable, and nothing is drawn.
        owner.map = gmap;

        // Check if we were successful in obtaining the map.
        if (owner.map == null) {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int status = availability.isGooglePlayServicesAvailable(owner.getApplicationContext());
            if (status != 0) {
                availability.getErrorDialog(owner.getActivity(), status, 0).show();
            }
            return;
        }

        try {
            // The fragment's view is stretched to fill its container; failures are only printed.
            ViewGroup.LayoutParams params = owner.mapFragment.getView().getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            owner.mapFragment.getView().setLayoutParams(params);

        } catch (Exception fx) {
            fx.printStackTrace();
        }

        owner.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        try {
            // Enabling the my-location layer can throw, for example without location permission,
            // so failures are ignored and the map still loads.
            owner.map.setMyLocationEnabled(true);
        } catch (Exception e) {

        }

        final UiSettings settings = owner.map.getUiSettings();
        settings.setCompassEnabled(true);
        settings.setAllGesturesEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setZoomControlsEnabled(true);
        settings.setZoomGesturesEnabled(true);

        // Old overlays are cleared and the marker and circle lists restart. markerCount and
        // boundsBuilder are not reset here, so they keep counting on a repeated callback.
        owner.map.clear();

        owner.routeData = DataStore.instance.getGeoEntry(owner.currentRecord.id);

        owner.markers = null;
        owner.circles = null;

        for (int i = 0; i < owner.routeData.latitudes.size(); i++) {
            // Variant 0 is a normal point and 1 a point with its outside flag. Variant 2 applies
            // to every point of a type 2 record and overrides the other two.
            int variant = 0;

            if(owner.routeData.outside.get(i)) variant = 1;

            if (owner.currentRecord.type == 2) variant = 2;

            EventShowActivity activity = owner;
            double lat = owner.routeData.latitudes.get(i);
            double lon = owner.routeData.longitudes.get(i);
            int radius = owner.routeData.radii.get(i);

            // Points are drawn only when the owner wants a map; routeData is filled either way.
            if (activity.needMap) {
                if (activity.boundsBuilder == null) {
                    activity.boundsBuilder = new LatLngBounds.Builder();
                }
                activity.markerCount++;
                if (activity.mapPadding == -1) {
                    activity.mapPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                            activity.getResources().getDisplayMetrics());
                }
                LatLng position = new LatLng(lat, lon);
                activity.lastLatLng = position;
                activity.boundsBuilder.include(position);
                if (activity.markers == null) {
                    activity.markers = new ArrayList<>();
                }
                MarkerOptions markerOptions = new MarkerOptions().position(position).flat(false).draggable(false)
                        .icon(BitmapDescriptorFactory.defaultMarker(0.0f));
                activity.markers.add(activity.map.addMarker(markerOptions));

                CircleOptions circleOptions;
                if (variant == 0) {
                    // Circles for variants 0 and 1 are drawn 20 metres smaller than the stored
                    // radius, so 500 becomes 480. Variant 2 uses the full radius and fainter
                    // colours.
                    radius -= 20;
                    circleOptions = new CircleOptions().center(position).radius(radius)
                            .fillColor(0x66FF7F7F).strokeColor(0xAAFF7F7F).strokeWidth(1.0f);
                } else if (variant == 1) {
                    radius -= 20;
                    circleOptions = new CircleOptions().center(position).radius(radius)
                            .fillColor(0x661FEE1F).strokeColor(0xEE1FEE1F).strokeWidth(1.0f);
                } else {
                    circleOptions = new CircleOptions().center(position).radius(radius)
                            .fillColor(0x22555555).strokeColor(0x22777777).strokeWidth(1.0f);
                }
                if (activity.circles == null) {
                    activity.circles = new ArrayList<>();
                }
                activity.circles.add(activity.map.addCircle(circleOptions));
            }
        }

        if (owner.lastLatLng != null)  {
            owner.map.moveCamera(CameraUpdateFactory.newLatLngZoom(owner.lastLatLng, 13.3f));
        }
        boolean error = false;
        // With two or more points the view is fitted to their bounds, using mapLinear's current
        // pixel size and the 35 dp padding.
        if (owner.markerCount > 1) {
            try {
                if(owner.boundsBuilder != null)
                    owner.map.animateCamera(CameraUpdateFactory.newLatLngBounds(owner.boundsBuilder.build(), owner.mapLinear.getWidth(), owner.mapLinear.getHeight(), owner.mapPadding));
            } catch (Exception e) {
                error = true;
            }
        }
        // If fitting threw, it is tried once more after 1800 ms on the main thread, and a second
        // failure is only printed.
        if (error) {
            final EventShowActivity activity = owner;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(activity.boundsBuilder != null)
                        activity.map.animateCamera(CameraUpdateFactory.newLatLngBounds(activity.boundsBuilder.build(), activity.mapLinear.getWidth(), activity.mapLinear.getHeight(), activity.mapPadding));
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }, 1800);

        }
    }
}
