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
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.alarm.EventExtras;
import app.events.EventStore;
import app.theme.BaseScheduleActivity;

import e4.t_2;

import f.u_2;

import java.util.ArrayList;

import l1.h_2;
import l1.i_2;

import ru.talrolor.schedule.R;

public class MapViewPoints extends BaseScheduleActivity
{
    public static MapViewPoints instance = null;
    public SupportMapFragment mapFragment = null;
    public ArrayList<l1.e> markers = null;
    public j1.b_2 googleMap;
    public l1.c_2 currentMarker = null;
    public ArrayList<l1.c_2> circles = null;
    public BroadcastReceiver locationReceiver = null;
    public int boundsPadding = 0;
    public h_2 routeLine = null;
    public LatLngBounds.Builder boundsBuilder = null;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The static instance is set before super.onCreate, so it is already available while the
        // activity is being built.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view_points);
        EventStore.initDatabase();
        f.a_2 bar = this.q();
        if(bar != null)
        {
            try
            {
                bar.c(true);
                bar.a(true);
                bar.b(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics()));
            }
            catch(Exception ignored)
            {}
        }
        // Get a handle to the Map Fragment
        markers = new ArrayList<>();
        FragmentManager frags = this.m();
        // If the fragment is missing, this checks Play Services and shows any error dialog, then
        // looks again. A fragment that is still missing ends setup, and the location receiver is
        // never registered.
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
        mapFragment.b(new j1.c_2()
        {
            @Override
            public final void a(j1.b_2 googleMap)
            {
                MapViewPoints.this.googleMap = googleMap;
                MapViewPoints.this.googleMap.h(1);
                try
                {
                    if(q.a_2.a(MapViewPoints.this, MainActivity.backgroundLocationPermission()) == PackageManager.PERMISSION_GRANTED)
                        MapViewPoints.this.googleMap.i();
                }
                catch (Exception ignored)
                {}
                u_2 settings = MapViewPoints.this.googleMap.f();
                settings.e();
                settings.d();
                settings.f(true);
                settings.g();
                settings.h();
                settings.i();
                try
                {
                    // Clearing the map first stops markers from piling up if this callback runs
                    // more than once.
                    MapViewPoints.this.googleMap.a.clear();
                }
                catch(RemoteException re)
                {
                    throw new RuntimeRemoteException(re);
                }
                ArrayList<LatLng> rl = EventStore.instance.getHistoryPoints();
                // The old route line is removed before the history path is drawn again.
                if (MapViewPoints.this.routeLine != null)
                {
                    try
                    {
                        MapViewPoints.this.routeLine.a.a0();
                    }
                    catch(RemoteException re)
                    {
                        throw new RuntimeRemoteException(re);
                    }
                }
                if(rl != null)
                {
                    i_2 line2 = new i_2();
                    line2.a(rl);
                    line2.g = 1.0f;
                    // Color as a signed ARGB int.
                    line2.h = -16752896;
                    MapViewPoints.this.routeLine = MapViewPoints.this.googleMap.c(line2);
                }
                EventExtras ex = EventStore.instance.loadActiveGeo(100);
                // If there are no active locations, the user sees a toast and the camera is left
                // where it is.
                if(ex.latitudes.size() == 0)
                    Toast.makeText(MapViewPoints.this.getApplicationContext(), "No locations!", Toast.LENGTH_LONG).show();
                else
                {
                    int mapZoom = 1;
                    MapViewPoints.this.boundsBuilder = new LatLngBounds.Builder();
                    MapViewPoints.this.boundsPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0F, MapViewPoints.this.getResources().getDisplayMetrics());
                    LatLng last = null;
                    int collected = 0;
                    for(int i = 0; i < ex.latitudes.size(); i++)
                    {
                        collected++;
                        last = new LatLng(ex.latitudes.get(i), ex.longitudes.get(i));
                        MapViewPoints.this.boundsBuilder.include(last);
                        l1.f_2 markOpt1 = new l1.f_2();
                        markOpt1.a(last);
                        markOpt1.n = false;
                        markOpt1.r = 0.8f;
                        markOpt1.l = false;
                        float green = 0.0f;
                        markOpt1.i = t_2.f(green);
                        String descr = "?";
                        if(ex.titles != null)
                        {
                            descr = ex.titles.get(i);
                            if(descr == null || descr.length() == 0)
                                descr = "???";
                        }
                        markOpt1.g = descr;
                        // Only the first marker gets the extra call, after which mapZoom drops to
                        // 0.
                        if(mapZoom != 0)
                        {
                            l1.e m1 = MapViewPoints.this.googleMap.b(markOpt1);
                            try
                            {
                                m1.a.t();
                                mapZoom = 0;
                            }
                            catch(RemoteException re)
                            {
                                throw new RuntimeRemoteException(re);
                            }
                        }
                        else
                            MapViewPoints.this.googleMap.b(markOpt1);
                        l1.d_2 circleOptions = new l1.d_2();
                        // Source types other than 1 get a grey circle. Type 1 is green when
                        // poiFlags is set and red otherwise.
                        if(ex.sourceTypes.get(i) != 1)
                        {
                            circleOptions.a(last);
                            circleOptions.g = ex.radii.get(i);
                            circleOptions.j = 0x22555555;
                            circleOptions.i = 0x22777777;
                        }
                        else
                        {
                            boolean poi = ex.poiFlags.get(i);
                            circleOptions.a(last);
                            if(poi)
                            {
                                circleOptions.g = ex.radii.get(i);
                                circleOptions.j = 0x661fee1f;
                                circleOptions.i = 0xee1fee1f;
                            }
                            else
                            {
                                circleOptions.g = ex.radii.get(i);
                                circleOptions.j = 0x66ff7f7f;
                                circleOptions.i = 0xaaff7f7f;
                            }
                        }
                        circleOptions.h = 2.0f;
                        MapViewPoints.this.googleMap.a(circleOptions);
                    }
                    // The camera first centres at zoom 13 on the last point, and the bounds fit
                    // below then widens it when there are several points.
                    if(last != null)
                    {
                        float zoom = 13.0f;
                        MapViewPoints.this.googleMap.g(b1.b_2.T(last, zoom));
                    }
                    // Retry fitting the bounds later if it failed now
                    boolean execute = false;
                    // A single point makes a bounds of zero size, so the fit is only tried for two
                    // or more points.
                    if(collected > 1)
                    {
                        try
                        {
                            LatLngBounds bound = MapViewPoints.this.boundsBuilder.build();
                            MapViewPoints.this.googleMap.d(b1.b_2.R(bound, MapViewPoints.this.boundsPadding));
                        }
                        catch(Exception ignored)
                        {
                            // The fit can fail before the map is laid out, so it is tried again
                            // once after 1800 ms.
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
                                    // boundsBuilder is checked because the activity may have
                                    // changed it before the delay ran.
                                    if(MapViewPoints.this.boundsBuilder != null)
                                    {
                                        LatLngBounds bound = MapViewPoints.this.boundsBuilder.build();
                                        MapViewPoints.this.googleMap.d(b1.b_2.R(bound, MapViewPoints.this.boundsPadding));
                                    }
                                } catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }, 1800);
                    }
                }
                MapViewPoints.this.googleMap.j(new j1.b_2.d_2()
                {
                    @Override
                    public final boolean a(l1.e marker)
                    {
                        // Returning false keeps the default marker behaviour.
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
                // Broadcasts that arrive before the map is ready are ignored.
                if(googleMap == null)
                    return;
                double lat = intent.getDoubleExtra("lat4", 0);
                double lng = intent.getDoubleExtra("lng4", 0);
                // A zero longitude is treated as no fix, so points exactly on that meridian are
                // skipped.
                if(lng == 0)
                    return;
                LatLng point = new LatLng(lat, lng);
                // Only one position marker is ever created, and later fixes move it.
                if(markers.size() < 1)
                {
                    l1.f_2 marker = new l1.f_2();
                    marker.a(point);
                    marker.n = false;
                    marker.r = 0.8f;
                    marker.l = false;
                    float green = 120.0f;
                    marker.i = t_2.f(green);
                    String descr = ":-)";
                    marker.g = descr;
                    markers.add(googleMap.b(marker));
                }
                else
                    markers.get(0).d(point);
                double lat2 = intent.getDoubleExtra("plat", 0);
                double lng2 = intent.getDoubleExtra("plng", 0);
                int r1 = intent.getIntExtra("r1", 0);
                int r2 = intent.getIntExtra("r2", 0);
                LatLng point2 = new LatLng(lat2, lng2);
                // The circle is created once and afterwards only moved and resized with r1; r2 is
                // read but not used.
                if(currentMarker == null)
                {
                    l1.d_2 circleOptions = new l1.d_2();
                    circleOptions.a(point2);
                    circleOptions.g = r1;
                    circleOptions.j = 0x66eeee1f;
                    circleOptions.i = 0xddaaaaaa;
                    circleOptions.h = 1.0f;
                    currentMarker = googleMap.a(circleOptions);
                }
                else
                {
                    currentMarker.b(point2);
                    currentMarker.d(r1);
                }
                if(circles == null)
                    circles = new ArrayList<>();
                // Every stored circle is removed and the list emptied on each broadcast.
                for(int i = 0; i < circles.size(); i++)
                    circles.get(i).a();
                circles.clear();
                ArrayList<LatLng> rl = EventStore.instance.getHistoryPoints();
                if (routeLine != null)
                {
                    try
                    {
                        routeLine.a.a0();
                    }
                    catch(RemoteException re)
                    {
                        throw new RuntimeRemoteException(re);
                    }
                }
                if(rl != null)
                {
                    i_2 line2 = new i_2();
                    line2.a(rl);
                    line2.g = 1.0f;
                    line2.h = -16752896;
                    routeLine = googleMap.c(line2);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("ru.talrolor.schedule.serviceback");
        registerReceiver(locationReceiver, intentFilter);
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
            // Clearing the field in finally makes sure a later onDestroy never unregisters twice,
            // even if the call throws.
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
