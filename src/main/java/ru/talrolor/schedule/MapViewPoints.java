/*
 * Shows the stored movement trace and a list of event points on a Google map, and then keeps a
 * live position marker and circle up to date from broadcasts. onCreate finds the map fragment,
 * asks for the map asynchronously and registers a receiver. The map-ready callback draws the trace
 * polyline, one marker and one circle per event, and fits the camera to the points. The receiver
 * does nothing until that callback has set the map field. It then moves the single position
 * marker, updates the location circle and redraws the trace polyline from the database.
 */
package ru.talrolor.schedule;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class MapViewPoints extends BaseActivity
{
    /**
     * Holds the most recently created instance; the onDestroy of any instance resets it to null.
     */
    public static MapViewPoints instance;
    SupportMapFragment mapFragment;
    GoogleMap map;

    BroadcastReceiver receiver;
    final String logTag = "myLogs";

    /**
     * Created in onCreate before the receiver exists; the receiver keeps at most one marker in it,
     * the live position marker.
     */
    ArrayList<Marker> markers = null;
    /**
     * Created on the first broadcast and afterwards moved and resized in place, so only one
     * location circle is ever drawn.
     */
    Circle locationCircle = null;
    Circle radiusCircle = null;
    /**
     * Created lazily by the receiver, which removes and empties its contents on every broadcast.
     */
    ArrayList<Circle> circles = null;
    /**
     * The trace polyline is always replaced as a whole: the old one is removed and a new one is
     * added from the database.
     */
    Polyline route = null;
    /**
     * Set in pixels just before the camera is fitted to the bounds; the delayed retry reads it
     * again.
     */
    public int mapPadding = 0;
    /**
     * Kept as a field so that the delayed retry runnable can build the same bounds later.
     */
    LatLngBounds.Builder boundsBuilder = null;

    // =====================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view_points);
        {
        	// Runs before any DataStore.database access in the map callback and in the receiver.
        	DataStore.init();
            android.support.v7.app.ActionBar ab = b().a();
            if (ab != null)
            {
                // Failures are swallowed so that action bar setup can never stop the activity from
                // starting.
                try
                {
                    ab.a(true);
                    // Converts 2 dp into pixels for the current display density.
                    ab.a(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()));
                }
                catch (Exception ignored)
                {
                }
            }
        }

        markers = new ArrayList<Marker>();

        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fm.a(R.id.debugmap);

        // If the fragment is not found, the Play services status is checked and an error dialog is
        // shown when they are unavailable. The lookup is then tried once more.
        if (mapFragment == null)
        {
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

            if (result != ConnectionResult.SUCCESS)
            { //Google Play Services is NOT available. Show appropriate error dialog
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, this, 0);
                if (dialog != null)
                {
                    dialog.show();
                }
            }
            mapFragment = (SupportMapFragment) fm.a(R.id.debugmap);
        }
        // Returning here skips both the map callback and the receiver registration, so receiver
        // stays null; onDestroy allows for that.
        if (mapFragment == null)
        {
            return;
        }

        // The callback runs later, on the main thread, once the map is ready.
        mapFragment.getMapAsync(new OnMapReadyCallback()
        {
            public final void onMapReady(GoogleMap googlemap)
            {
                map = googlemap;
                if (map == null)
                {
                    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                    int errorCode = apiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
                    if (errorCode != ConnectionResult.SUCCESS)
                    {
                        Dialog errorDialog = apiAvailability.getErrorDialog(getActivity(), errorCode, 0);
                        if (errorDialog != null) errorDialog.show();
                    }
                    return;
                }
                else
                {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    // setMyLocationEnabled throws a SecurityException without location permission;
                    // catching it lets the rest of the map setup go on.
                    try
                    {
                        map.setMyLocationEnabled(true);
                    }
                    catch (Exception ignored)
                    {
                    }

                    UiSettings uiSettings = map.getUiSettings();
                    uiSettings.setCompassEnabled(true);
                    uiSettings.setAllGesturesEnabled(true);
                    uiSettings.setMyLocationButtonEnabled(true);
                    uiSettings.setScrollGesturesEnabled(true);
                    uiSettings.setZoomControlsEnabled(true);
                    uiSettings.setZoomGesturesEnabled(true);
                    // Clears every earlier marker, circle and polyline, so rebuilding the map does
                    // not stack duplicates.
                    map.clear();

                    // A null list means no trace is drawn; otherwise the trace becomes a 1-pixel
                    // dark green line.
                    ArrayList<LatLng> traces = DataStore.database.getTracePoints();
                    if (route != null) route.remove();
                    if (traces != null)
                    {
                        PolylineOptions rectOptions = new PolylineOptions().width(1).color(Color.rgb(0, 95, 0)).addAll(traces);
                        route = map.addPolyline(rectOptions);
                    }

                    // The event data comes as parallel lists indexed by i; the size of latitudes
                    // drives the loop, so the other lists must be at least as long.
                    EventRoute eventsRoute = DataStore.database.getEventRoute(100);
                    // With no events, only a toast is shown: no markers, no circles and no camera
                    // change.
                    if (eventsRoute.latitudes.size() == 0)
                    {
                        Toast.makeText(getApplicationContext(), "No locations!", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        boundsBuilder = new LatLngBounds.Builder();
                        // 45 dp of padding is converted to pixels; at a density of 3.0 that gives
                        // 135 px.
                        mapPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0f, getResources().getDisplayMetrics());
                        // Ends equal to the number of events, which decides below whether the
                        // bounds are fitted.
                        int addedPoints = 0;

                        MarkerOptions markerOptions = null;
                        LatLng ll = null;
                        boolean first = true;

                        for (int i = 0; i < eventsRoute.latitudes.size(); i++)
                        {
                            addedPoints++;
                            ll = new LatLng(eventsRoute.latitudes.get(i), eventsRoute.longitudes.get(i));
                            boundsBuilder.include(ll);

                            markerOptions = new MarkerOptions()
                            .position(ll).flat(false).alpha(0.8f).draggable(false)
                            .icon(BitmapDescriptorFactory.defaultMarker(0));
                            // If the titles list is null, each marker is titled "?". If an entry
                            // is null or empty, that marker is titled "???".
                            String txt = null;
                            if (eventsRoute.titles != null)
                            {
								txt = eventsRoute.titles.get(i);
								if (txt == null || txt.length() == 0) txt = "???";
                            }
                            if (txt != null) markerOptions.title(txt); else markerOptions.title("?");
                            // Only the first event's marker opens its info window.
                            if (first)
                            {
                            	Marker m = map.addMarker(markerOptions);
                            	m.showInfoWindow();
                            	first = false;
                            }
                            else map.addMarker(markerOptions);

                            {
                                CircleOptions cirOptions = new CircleOptions();
                                cirOptions.strokeWidth(2);
                                // Any type other than 1 gets a faint grey circle. Type 1 is green
                                // when active and red when not. The top byte of each colour is its
                                // alpha.
                                if (eventsRoute.types.get(i) != 1)
                                {
                            		cirOptions.center(ll).radius(eventsRoute.radii.get(i)).fillColor(0x22555555).strokeColor(0x22777777).strokeWidth(2);
                                }
                                else
                                {
	                        		if (eventsRoute.activeFlags.get(i))
	                                {
	                        			cirOptions.center(ll).radius(eventsRoute.radii.get(i)).fillColor(0x661FEE1F).strokeColor(0xEE1FEE1F).strokeWidth(2);
	                        		}
	                        		else
	                        		{
	                        			cirOptions.center(ll).radius(eventsRoute.radii.get(i)).fillColor(0x66FF7F7F).strokeColor(0xAAFF7F7F).strokeWidth(2);
	                        		}
	                        	}

                                map.addCircle(cirOptions);
                            }
                        }
                        // Jumps to the last event at zoom 13 first; with a single event this is
                        // the final view.
                        if (ll != null) map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));
                        // With two or more events, the camera animates to fit all of them inside
                        // the padding.
                        if (addedPoints > 1)
                        {
                        	boolean zoomError = false;
                        	try
                        	{
                        		// newLatLngBounds without a size throws if the map view has not
                        		// been laid out yet. The failure is caught and the fit is tried
                        		// once more after 1800 ms.
                        		map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapPadding));
                        	}
                        	catch (Exception ex)
                        	{
                        		zoomError = true;
                        	}
                        	if (zoomError)
                        	{
                            	Handler h = new Handler();
            					h.postDelayed(new Runnable()
            					{
            						public void run()
            						{
            							try
            							{
            								// Reads the shared fields at run time; the null check
            								// guards the builder.
            								if (boundsBuilder != null)
            									map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapPadding));
            							}
            							catch (Exception ex)
            							{
            								ex.printStackTrace();
            							}
            						}
            					}, 1800);
                        	}
                        }
                    }
                }

                // Returning false keeps the map's default click behaviour of centring on the
                // marker and showing its info window.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                {
                    public boolean onMarkerClick(Marker marker)
                    {
						return false;
                    }
                });
            }
        });

        // Create the receiver
        receiver = new BroadcastReceiver()
        {
            // Handles the service broadcasts. The current position is taken from "lat4"/"lng4",
            // and the circle centre and radius from "plat"/"plng"/"r1".
            public final void onReceive(Context context, Intent intent)
            {
                // Broadcasts that arrive before the map is ready are dropped.
                if (map == null) return;

                double lat = intent.getDoubleExtra("lat4", 0.0);
                double lng = intent.getDoubleExtra("lng4", 0.0);

                // A longitude of exactly 0, which is also the default when the extra is missing,
                // is treated as having no position.
                if (lng == 0) return;

                LatLng ll = new LatLng(lat, lng);

                // The first valid broadcast adds a green marker (hue 120); later ones only move
                // it.
                if (markers.size() > 0)
                {
                    // Move the existing marker
                    Marker marker = markers.get(0);
                    marker.setPosition(ll);
                }
                else
                {
                    String addr = ":-)";

                    MarkerOptions markerOptions = new MarkerOptions()
                    .position(ll).flat(false).alpha(0.8f).draggable(false)
                    .icon(BitmapDescriptorFactory.defaultMarker(120))
                    .title(addr);

                    markers.add(map.addMarker(markerOptions));
                }

                // Missing extras default to 0, which puts the circle at 0,0 with radius 0.
                double lat1 = intent.getDoubleExtra("plat", 0.0);
                double lng1 = intent.getDoubleExtra("plng", 0.0);
                int r1 = intent.getIntExtra("r1", 0);
                int r2 = intent.getIntExtra("r2", 0);

                LatLng ll1 = new LatLng(lat1, lng1);

                if (locationCircle == null)
                {
                    CircleOptions cirOptions = new CircleOptions();
                    cirOptions.center(ll1).radius(r1).fillColor(0x66EEEE1F).strokeColor(0xDDAAAAAA).strokeWidth(1);
                    locationCircle = map.addCircle(cirOptions);
                }
                else
                {
                    locationCircle.setCenter(ll1);
                    locationCircle.setRadius(r1);
                }

                // Any circles held in the list are taken off the map and the list is emptied on
                // each broadcast.
                if (circles == null) circles = new ArrayList<Circle>();

                for (int i = 0; i < circles.size(); i++)
                {
                    circles.get(i).remove();
                }
                circles.clear();

                // The trace is redrawn from the database each time, with the old polyline removed
                // first so only one exists.
                ArrayList<LatLng> traces2 = DataStore.database.getTracePoints();
                if (route != null) route.remove();
                if (traces2 != null)
                {
                    PolylineOptions rectOptions = new PolylineOptions().width(1).color(Color.rgb(0, 95, 0)).addAll(traces2);
                    route = map.addPolyline(rectOptions);
                }

            }
        };

        // Registered only when the map fragment was found; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("ru.talrolor.schedule.serviceback");
        // Registers the receiver
        registerReceiver(receiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
    	// Returning false means no options menu is shown.
    	return false;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // The settings item is consumed without any action.
            return true;
        }

        switch (item.getItemId())
        {
            case android.R.id.home:
                // The Up/home button closes this activity.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
    	// The finally block clears the field even if unregisterReceiver throws.
    	try
    	{
	        if (receiver != null)
	        {
	            unregisterReceiver(receiver);
	        }
    	}
    	finally
    	{
    		receiver = null;
    	}

    	// Cleared after unregistering, so the static field does not outlive this activity.
    	instance = null;
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
