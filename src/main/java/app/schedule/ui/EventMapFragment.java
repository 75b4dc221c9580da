/*
 * Map fragment that, once its activity is created, sets up the map for the event shown by the
 * static EventShowActivity.instance, and does nothing when there is no such activity or record.
 * Without location permission it only asks for it. With permission, it requests the map
 * asynchronously so MapReadyListener can draw the event, and it reports Google Play services
 * problems.
 */
package app.schedule.ui;

import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.SupportMapFragment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ru.talrolor.schedule.flow_main_view.EventShowActivity;
import ru.talrolor.schedule.flow_main_view.MainActivity;

public class EventMapFragment extends SupportMapFragment {
    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        EventShowActivity activity = EventShowActivity.instance;
        if (activity != null && activity.currentRecord != null) {
            // A non-zero result means the permission is not granted; request code 0 then asks for
            // fine location together with MainActivity's background permission.
            if (ContextCompat.checkSelfPermission(activity, MainActivity.backgroundLocationPermission()) != 0) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", MainActivity.backgroundLocationPermission()}, 0);
            } else {
                activity.mapFragment.getMapAsync(new MapReadyListener(activity));
                // map is still null when no earlier map-ready call has stored it, so Play services
                // are checked, and a non-zero status shows the library's error dialog.
                if (activity.map == null) {
                    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                    int status = googleApiAvailability.isGooglePlayServicesAvailable(activity.getApplicationContext());
                    if (status != 0) {
                        googleApiAvailability.getErrorDialog(activity, status, 0).show();
                    }
                }
            }
        }
    }
}
