/*
 * Shows a map that draws the stored location history as a line, each active geo point as a marker
 * with a radius circle, and then follows live position broadcasts. onCreate finds the map
 * fragment, requests the map asynchronously and registers a receiver. The map-ready callback fills
 * the map and frames the camera, while the receiver updates one live marker, one circle and the
 * history line. The receiver returns until the callback has stored googleMap, and onDestroy
 * unregisters the receiver and clears the static instance.
 */
package ru.talrolor.schedule.flow_main_view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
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

import app.alarm.EventExtras;
import app.events.EventStore;
import app.theme.BaseScheduleActivity;

import java.util.ArrayList;

import ru.talrolor.schedule.R;

public class MapViewPoints extends BaseScheduleActivity
{
    /**
     * Static handle to the live activity; set first in onCreate and cleared in onDestroy.
     */
    public static MapViewPoints instance = null;
    public SupportMapFragment mapFragment = null;
    /**
     * Holds the live-position marker; the receiver adds at most one and afterwards moves index 0.
     */
    public ArrayList<Marker> markers = null;
    /**
     * Null until onMapReady runs; the receiver checks it before drawing.
     */
    public GoogleMap googleMap;
    /**
     * Circle for the point and radius taken from the plat, plng and r1 extras; created once, then
     * moved and resized.
     */
    public Circle currentMarker = null;
    public ArrayList<Circle> circles = null;
    /**
     * Stays null if onCreate returns early without a map fragment, which is why onDestroy checks
     * it before unregistering.
     */
    public BroadcastReceiver locationReceiver = null;
    /**
     * 45dp converted to pixels, used as padding when the camera is fitted to boundsBuilder.
     */
    public int boundsPadding = 0;
    /**
     * Current history line; removed before each redraw so that only one is on the map.
     */
    public Polyline routeLine = null;
    /**
     * Collects every geo point drawn in onMapReady; kept as a field so that the delayed retry can
     * build the bounds again.
     */
    public LatLngBounds.Builder boundsBuilder = null;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate, so the static handle exists during the superclass setup as
        // well.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view_points);
        // Called before anything below queries EventStore.
        EventStore.initDatabase();
        ActionBar bar = this.getSupportActionBar();
        if(bar != null)
        {
            // Action bar styling failures are ignored; the map works without that styling.
            try
            {
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setHomeButtonEnabled(true);
                bar.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics()));
            }
            catch(Exception ignored)
            {}
        }
        // Get a handle to the Map Fragment
        markers = new ArrayList<>();
        FragmentManager frags = this.getSupportFragmentManager();
        // If the fragment is not found, Play Services availability is checked, its error dialog is
        // shown when one exists, and the lookup is repeated; a fragment that is still missing ends
        // onCreate before the receiver is registered.
        if((mapFragment = (SupportMapFragment) frags.findFragmentById(R.id.debugmap)) == null)
        {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if(result != ConnectionResult.SUCCESS)
            {
                Dialog d = googleAPI.getErrorDialog(this, result, 0);
                if(d != null)
                    d.show();
            }
            mapFragment = (SupportMapFragment) frags.findFragmentById(R.id.debugmap);
        }
        if(mapFragment == null)
            return;
        // Get a handle to the GoogleMap object and display marker.
        mapFragment.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public final void onMapReady(GoogleMap googleMap)
            {
                MapViewPoints.this.googleMap = googleMap;
                MapViewPoints.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                try
                {
                    // The my-location layer is enabled only when fine or coarse location
                    // permission is granted; any exception leaves it off.
                    if(ContextCompat.checkSelfPermission(MapViewPoints.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(MapViewPoints.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        MapViewPoints.this.googleMap.setMyLocationEnabled(true);
                }
                catch (Exception ignored)
                {}
                UiSettings settings = MapViewPoints.this.googleMap.getUiSettings();
                settings.setCompassEnabled(true);
                settings.setAllGesturesEnabled(true);
                settings.setMyLocationButtonEnabled(true);
                settings.setScrollGesturesEnabled(true);
                settings.setZoomControlsEnabled(true);
                settings.setZoomGesturesEnabled(true);
                // Clears the map first so that a repeated callback does not stack markers and
                // circles.
                MapViewPoints.this.googleMap.clear();
                ArrayList<LatLng> rl = EventStore.instance.getHistoryPoints();
                if (MapViewPoints.this.routeLine != null)
                {
                    MapViewPoints.this.routeLine.remove();
                }
                // The history may be null, in which case no line is drawn.
                if(rl != null)
                {
                    PolylineOptions line2 = new PolylineOptions();
                    line2.addAll(rl);
                    line2.width(1.0f);
                    line2.color(-16752896);
                    MapViewPoints.this.routeLine = MapViewPoints.this.googleMap.addPolyline(line2);
                }
                // lngs, radii, onDemands, externals and a non-null titles list are read by index
                // up to lats.size(), so each must hold at least that many entries.
                EventExtras ex = EventStore.instance.loadActiveGeo(100);
                if(ex.lats.size() == 0)
                    Toast.makeText(MapViewPoints.this.getApplicationContext(), "No locations!", Toast.LENGTH_LONG).show();
                else
                {
                    // Acts as a first-marker flag: only the first point opens its info window,
                    // after which the flag drops to 0.
                    int mapZoom = 1;
                    MapViewPoints.this.boundsBuilder = new LatLngBounds.Builder();
                    MapViewPoints.this.boundsPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0F, MapViewPoints.this.getResources().getDisplayMetrics());
                    LatLng last = null;
                    int collected = 0;
                    for(int i = 0; i < ex.lats.size(); i++)
                    {
                        collected++;
                        last = new LatLng(ex.lats.get(i), ex.lngs.get(i));
                        MapViewPoints.this.boundsBuilder.include(last);
                        MarkerOptions markOpt1 = new MarkerOptions();
                        markOpt1.position(last);
                        markOpt1.flat(false);
                        markOpt1.alpha(0.8f);
                        markOpt1.draggable(false);
                        float green = 0.0f;
                        markOpt1.icon(BitmapDescriptorFactory.defaultMarker(green));
                        // The title is "?" when there is no titles list, and "???" for a null or
                        // empty entry.
                        String descr = "?";
                        if(ex.titles != null)
                        {
                            descr = ex.titles.get(i);
                            if(descr == null || descr.length() == 0)
                                descr = "???";
                        }
                        markOpt1.title(descr);
                        if(mapZoom != 0)
                        {
                            Marker m1 = MapViewPoints.this.googleMap.addMarker(markOpt1);
                            m1.showInfoWindow();
                            mapZoom = 0;
                        }
                        else
                            MapViewPoints.this.googleMap.addMarker(markOpt1);
                        CircleOptions circleOptions = new CircleOptions();
                        // Points whose onDemands entry is not 1 get one colour pair; points equal
                        // to 1 are split by their externals flag into two more. All use the stored
                        // radius.
                        if(ex.onDemands.get(i) != 1)
                        {
                            circleOptions.center(last);
                            circleOptions.radius(ex.radii.get(i));
                            circleOptions.fillColor(0x22555555);
                            circleOptions.strokeColor(0x22777777);
                        }
                        else
                        {
                            boolean poi = ex.externals.get(i);
                            circleOptions.center(last);
                            if(poi)
                            {
                                circleOptions.radius(ex.radii.get(i));
                                circleOptions.fillColor(0x661fee1f);
                                circleOptions.strokeColor(0xee1fee1f);
                            }
                            else
                            {
                                circleOptions.radius(ex.radii.get(i));
                                circleOptions.fillColor(0x66ff7f7f);
                                circleOptions.strokeColor(0xaaff7f7f);
                            }
                        }
                        circleOptions.strokeWidth(2.0f);
                        MapViewPoints.this.googleMap.addCircle(circleOptions);
                    }
                    // Centres on the last point at zoom 13 first, so a single point still gets a
                    // usable view.
                    if(last != null)
                    {
                        float zoom = 13.0f;
                        MapViewPoints.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last, zoom));
                    }
                    // Retry fitting the bounds later if it failed now
                    boolean execute = false;
                    // Fitting to bounds needs more than one point; with one point the zoom-13 view
                    // above stays. If building or applying the bounds throws, one retry is
                    // scheduled 1800 ms later on the main thread.
                    if(collected > 1)
                    {
                        try
                        {
                            LatLngBounds bound = MapViewPoints.this.boundsBuilder.build();
                            MapViewPoints.this.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bound, MapViewPoints.this.boundsPadding));
                        }
                        catch(Exception ignored)
                        {
                            execute = true;
                        }
                    }
                    if(execute)
                    {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // Checks the builder again because this runs later; a second
                                    // failure is only logged.
                                    if(MapViewPoints.this.boundsBuilder != null)
                                    {
                                        LatLngBounds bound = MapViewPoints.this.boundsBuilder.build();
                                        MapViewPoints.this.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bound, MapViewPoints.this.boundsPadding));
                                    }
                                } catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }, 1800);
                    }
                }
                MapViewPoints.this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                {
                    @Override
                    public final boolean onMarkerClick(Marker marker)
                    {
                        // Returning false keeps the map's default marker-click handling.
                        return false;
                    }
                });
            }
        });
        locationReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Broadcasts that arrive before onMapReady are ignored.
                if(googleMap == null)
                    return;
                double lat = intent.getDoubleExtra("lat4", 0);
                double lng = intent.getDoubleExtra("lng4", 0);
                // A longitude of exactly 0, the default for a missing extra, is treated as no
                // position.
                if(lng == 0)
                    return;
                LatLng point = new LatLng(lat, lng);
                // The first broadcast creates the live marker with hue 120 and title ":-)"; later
                // broadcasts only move it.
                if(markers.size() < 1)
                {
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(point);
                    marker.flat(false);
                    marker.alpha(0.8f);
                    marker.draggable(false);
                    float green = 120.0f;
                    marker.icon(BitmapDescriptorFactory.defaultMarker(green));
                    String descr = ":-)";
                    marker.title(descr);
                    markers.add(googleMap.addMarker(marker));
                }
                else
                    markers.get(0).setPosition(point);
                double lat2 = intent.getDoubleExtra("plat", 0);
                double lng2 = intent.getDoubleExtra("plng", 0);
                int r1 = intent.getIntExtra("r1", 0);
                int r2 = intent.getIntExtra("r2", 0);
                // plat and plng default to 0, so a broadcast without them places the circle at
                // 0,0.
                LatLng point2 = new LatLng(lat2, lng2);
                if(currentMarker == null)
                {
                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions.center(point2);
                    circleOptions.radius(r1);
                    circleOptions.fillColor(0x66eeee1f);
                    circleOptions.strokeColor(0xddaaaaaa);
                    circleOptions.strokeWidth(1.0f);
                    currentMarker = googleMap.addCircle(circleOptions);
                }
                else
                {
                    currentMarker.setCenter(point2);
                    currentMarker.setRadius(r1);
                }
                // Any circles kept in the list are removed from the map, and then the list is
                // emptied.
                if(circles == null)
                    circles = new ArrayList<>();
                for(int i = 0; i < circles.size(); i++)
                    circles.get(i).remove();
                circles.clear();
                // Redraws the history line on every broadcast, replacing the previous polyline.
                ArrayList<LatLng> rl = EventStore.instance.getHistoryPoints();
                if (routeLine != null)
                {
                    routeLine.remove();
                }
                if(rl != null)
                {
                    PolylineOptions line2 = new PolylineOptions();
                    line2.addAll(rl);
                    line2.width(1.0f);
                    line2.color(-16752896);
                    routeLine = googleMap.addPolyline(line2);
                }
            }
        };
        // Only this action string is delivered; on API 33 and above the receiver is registered as
        // not exported, so other apps cannot send to it.
        IntentFilter intentFilter = new IntentFilter("ru.talrolor.schedule.serviceback");
        if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(locationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(locationReceiver, intentFilter);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The settings item is consumed without any action; Home finishes the screen.
        if(id == R.id.action_settings)
            return true;
        if(id == android.R.id.home)
        {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy()
    {
        try
        {
            // finally clears the field even if unregistering throws; the static instance is
            // cleared before super.onDestroy.
            if(locationReceiver != null)
                unregisterReceiver(locationReceiver);
        }
        finally
        {
            locationReceiver = null;
        }
        MapViewPoints.instance = null;
        super.onDestroy();
    }

    @Override
    public final void onStart()
    {
        super.onStart();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
    }
}
