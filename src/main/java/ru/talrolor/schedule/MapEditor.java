/*
 * Lets the user place, move, resize and delete one or more circular points on a Google map, mark
 * each as inside or outside, and return the chosen positions to the calling screen. Points live in
 * four parallel static lists (markers, circles, radii, outsideFlags) indexed together, with
 * selectedIndex naming the active one; pending positions in latitudes and longitudes become map
 * objects in redrawOverlays once the map is ready. The map, marker, drag, camera and seek-bar
 * listeners installed in onCreate edit those lists, while setMode and showButtonsPanel switch
 * which controls are visible. Places can be found from typed or spoken text through saved geo
 * entries kept in SharedPreferences, a remote geocode request or the platform Geocoder. Static
 * state outlives each activity instance, and resetState, restoreState and findPlaceIndex read or
 * replace it without one.
 */
package ru.talrolor.schedule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapEditor extends BaseActivity {
    
    /**
     * Set to the running activity at the start of onCreate and cleared after super.onDestroy, so
     * it is null whenever no instance is alive.
     */
    public static MapEditor instance = null;

    /**
     * Lets only the first focus of the search field open the full suggestion list; the focus
     * listener clears it and resetState sets it back to true.
     */
    static boolean firstFocus = true;

    /**
     * 1 when the intent carries nomap=1: points are drawn as fixed 40 m circles in the alternate
     * default colors, and setMode keeps the map container and inside button hidden. Reset to 0 in
     * every onCreate before the intent is read.
     */
    public static int noMapMode = 0;

    /**
     * Seek-bar range bounds in meters, static and rewritten by radiusToProgress and by the driver
     * setting in onCreate: 150..1000 for the narrow range, 500..10000 for the wide one. The seek
     * bar max is set to maxRadius - minRadius each time they change.
     */
    public static int minRadius = 150;  // meters
    public static int maxRadius = 1000; // meters

    /**
     * Loaded from the driver preference in onCreate; it selects the wide radius range and
     * kilometre output in formatRadius.
     */
    public static boolean driverMode = false;
    /**
     * Search text captured by mapResultReturn, which may use it as the event's title or address;
     * cleared in each onCreate and by resetState.
     */
    public static String lastQuery = null;

    final String logTag = "myLogs";
    RelativeLayout parentLayout = null;

    /**
     * Pending point positions, read by redrawOverlays only while markers is empty and then set to
     * null. mapResultReturn also fills them with the final marker positions. Index i pairs with
     * longitudes, radii and outsideFlags at i.
     */
    public static ArrayList<Double> latitudes = null;
    public static ArrayList<Double> longitudes = null;
    public static ArrayList<GeoEntry> geoEntries = null;

    /**
     * circles, markers, radii and outsideFlags run in parallel: index i in each describes the same
     * point, so every add and remove has to touch all four at the same index to keep them aligned.
     */
    public static ArrayList<Circle> circles = null;
    public static ArrayList<Marker> markers = null;
    /**
     * Index of the active point in the parallel lists, or -1 when none is selected; the seek bar,
     * inside button and remove button act on this index.
     */
    public static int selectedIndex = -1;
    public static ArrayList<Integer> radii = null;
    public static ArrayList<Boolean> outsideFlags = null;
    /**
     * Radius in meters for the next new point and the seek-bar label; the drawn circle is 15 m
     * smaller, so 300 gives a 285 m circle.
     */
    public static int radius = 300; // meters - default radius
    /**
     * Last camera target and zoom, saved on every camera change; onMapReady restores them rather
     * than searching for the device location.
     */
    public static LatLng lastCenter = null;
    public static float lastZoom;
    public SeekBar radiusSeekBar = null;
    public TextView radiusText = null;

    RelativeLayout mapContainer = null;

    public ImageButton insideButton = null;
    public ImageButton mapModeButton = null;
    public ImageButton micButton = null;
    public ImageButton mapButton = null;
    public ImageButton removeMicButton = null;
    public ImageButton addPointButton = null;
    public ImageButton removePointButton = null;
    public ImageButton pointModeButton = null;
    public ImageButton locationButton = null;
    public ImageButton removeSearchButton = null;

    ProgressBar progressBar = null;

    LinearLayout buttonsLayout = null;
    RelativeLayout searchLayout = null;
    LinearLayout centerLayout = null;

    AutoCompleteTextView searchField = null;
    ArrayAdapter<GeoEntry> suggestionAdapter = null;

    SupportMapFragment mapFragment = null;
    GoogleMap googleMap = null;

    Handler hideHandler = null;
    Handler handler = null;

    VoiceCallback voiceCallback = null;

    /**
     * Address from the ext_addr extra. onCreate searches it after 500 ms, and onLocationFound
     * turns a result from source network into a single point; cleared when the user picks a
     * suggestion or after that point is made.
     */
    String externalAddress = null;

    public int voiceMode = 0; // 0==no voice mode, 1== speech input
    /**
     * From voice_index; any value other than -1 shows the remove-mic button.
     */
    public int voiceIndex = -1;

    /**
     * Colors for circles not marked outside; in noMapMode onCreate swaps in fainter values.
     */
    int defaultStrokeColor = 0xAAFF7F7F;
    int defaultFillColor = 0x66FF7F7F;

    /**
     * Set by redrawOverlays once it has placed the camera on loaded points, so onMapReady does not
     * then jump back to lastCenter.
     */
    boolean cameraPending = false;

    /**
     * Passed on to TimeSettings as db_id by goto_clock.
     */
    int dbId = 0;
    /**
     * From the save_local extra; when true, both result paths call MainActivity.saveNewEvent after
     * finishing.
     */
    private boolean saveLocal = false;

    /**
     * Converts a radius in meters to seek-bar progress after picking the range that fits it and
     * resizing the seek bar, so the static minRadius and maxRadius change as a side effect. In
     * driver mode the radius is compared with the current minRadius; otherwise a radius above the
     * current maxRadius picks the wide range. Example, not driver, narrow range active: 300 stays
     * in 150..1000 and returns 150, while 2000 switches to 500..10000 and returns 1500.
     */
    final int radiusToProgress(int radius) {
        int r = radius;

        if (driverMode) {
            if (r >= minRadius) {
                minRadius = 500;
                maxRadius = 10000;
                radiusSeekBar.setMax(maxRadius - minRadius);
            } else {
                minRadius = 150;
                maxRadius = 1000;
                radiusSeekBar.setMax(maxRadius - minRadius);
            }
        } else {
            if (r > maxRadius) {
                minRadius = 500;
                maxRadius = 10000;
                radiusSeekBar.setMax(maxRadius - minRadius);
            } else {
                minRadius = 150;
                maxRadius = 1000;
                radiusSeekBar.setMax(maxRadius - minRadius);
            }
        }

        return r - minRadius;
    }

    /** Called when the activity is first created. */
    @SuppressLint({"InlinedApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_editor);
        MainActivity.markInteraction();

        lastQuery = null;

        ActionBar actionBar = b().a();
        if(actionBar != null) {
            try {
                actionBar.a(true);
                actionBar.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this
                    .getResources().getDisplayMetrics()));
            } catch (Exception e) {
            }
        }

        // Without fine location permission, setup stops after the request. No views, listeners or
        // map are set up in this call; onRequestPermissionsResult builds the screen once granted.
        int permCheck = android.support.v4.a.b.a(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permCheck != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.a.a(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            return;
        }
        // Cleared for this instance; redrawOverlays may set it again from onMapReady.
        cameraPending = false;

        // The lists are created only when null, so points already held in the static fields from
        // an earlier instance are kept and redrawn.
        if (markers == null) {
            markers = new ArrayList<Marker>();
            selectedIndex = -1;
        }
        if (circles == null) {
            circles = new ArrayList<Circle>();
        }
        if (radii == null) {
            radii = new ArrayList<Integer>();
        }
        if (outsideFlags == null) {
            outsideFlags = new ArrayList<Boolean>();
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBarHUI3);
        searchField = (AutoCompleteTextView) findViewById(R.id.editTextHUI3);
        micButton = (ImageButton) findViewById(R.id.imageButtonMic);
        removeMicButton = (ImageButton) findViewById(R.id.imageButtonRemoveMic);
        mapButton = (ImageButton) findViewById(R.id.imageButtonMap);

        mapModeButton = (ImageButton) findViewById(R.id.imageButton4Map);

        insideButton = (ImageButton) findViewById(R.id.imageButton3);
        addPointButton = (ImageButton) findViewById(R.id.imageButton2);

        removePointButton = (ImageButton) findViewById(R.id.imageButtonRemovePoint);

        pointModeButton = (ImageButton) findViewById(R.id.imageButton);
        locationButton = (ImageButton) findViewById(R.id.imageButtonMapCurLocation);   // location button
        removeSearchButton = (ImageButton) findViewById(R.id.imageButtonRemoveSearch);   // remove search field button

        mapContainer = (RelativeLayout) findViewById(R.id.linear_map_inside);

        buttonsLayout = (LinearLayout) findViewById(R.id.buttonsMapId);
        centerLayout = (LinearLayout) findViewById(R.id.showCenter);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);

        // Starts with the search bar shown. With no points, add mode is switched on so the first
        // map tap places a point; with points, the buttons panel replaces the search bar.
        buttonsLayout.setVisibility(View.GONE);           // hide buttons layout
        searchLayout.setVisibility(View.VISIBLE);         // show search layout
        locationButton.setVisibility(View.VISIBLE);       // show location button
        removeSearchButton.setVisibility(View.GONE);      // hide remove search button
        centerLayout.setVisibility(View.GONE);            // hide center indicator
        if (markers.size() == 0) {
            addPointButton.setBackgroundResource(R.drawable.map_selected);
            addingPoint = true;
        } else {
            buttonsLayout.setVisibility(View.VISIBLE);     // show buttons layout
            searchLayout.setVisibility(View.GONE);         // hide search layout
            locationButton.setVisibility(View.GONE);       // hide location button
            removeSearchButton.setVisibility(View.VISIBLE); // remove search field button
        }

        noMapMode = 0;

        // Extras read: save_local and nomap (1 means on), db_id, voice_settings, voice_index and
        // ext_addr; absent numeric extras fall back to 0 or -1.
        Intent intent = getIntent();
        voiceMode = 0;
        saveLocal = false;
        if (intent != null) {
            saveLocal = intent.getIntExtra("save_local", 0)==1;

            noMapMode = intent.getIntExtra("nomap",0);
            dbId = intent.getIntExtra("db_id", 0);
            voiceMode = intent.getIntExtra("voice_settings",0); // 0==no voice mode, 1== speech input
            voiceIndex = intent.getIntExtra("voice_index",-1);

            externalAddress = intent.getStringExtra("ext_addr");
        }
        // minRadius and maxRadius here still hold the range left from the previous use; the driver
        // preference is read further down and may change both. Outside noMapMode the saved
        // last_radius is read only when radius equals minRadius + 100, then the radius is clamped
        // into the range.
        if (noMapMode==1) {
            radius = minRadius;
            defaultFillColor = 0x22555555;
            defaultStrokeColor = 0x22777777;
        } else {
            if (radius == minRadius+100) {
                SharedPreferences prefs = getSharedPreferences("sound_helper", Context.MODE_PRIVATE);
                radius = prefs.getInt("last_radius", minRadius+100);  // meters - default radius
            }

            if (radius < minRadius) radius = minRadius;
            if (radius > maxRadius) radius = maxRadius;
        }

        // Any of the listed keyboard actions runs a search with the field's text and consumes the
        // action; other actions fall through to default handling.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        try {
                            searchPlace(searchField.getText().toString());
                        } catch (Exception e) {
                        }
                        return true;
                }
                return false;
            }
        });

        hideKeyboard();
        parentLayout = (RelativeLayout) findViewById(R.id.parentMap);

        radiusSeekBar = (SeekBar) findViewById(R.id.seekBar);
        radiusText = (TextView) findViewById(R.id.textViewSmallMap);

        int loc = android.support.v4.a.b.a(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (loc == PackageManager.PERMISSION_GRANTED) {
            FragmentManager fManager = getSupportFragmentManager();
            // When the fragment is missing, Play Services availability is checked, its error
            // dialog shown and the buttons panel put in place of the search bar; the fragment
            // lookup is then tried once more.
            mapFragment = (SupportMapFragment) fManager.findFragmentById(R.id.gmap);
            if (mapFragment == null) {
                int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                if (resultCode != ConnectionResult.SUCCESS) {
                    Dialog err = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
                    if (err != null) err.show();

                    showButtonsPanel();
                    searchField.setText("");
                }
                mapFragment = (SupportMapFragment) fManager.findFragmentById(R.id.gmap);
            }
            if (mapFragment != null) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        // A null map leads to the same Play Services check and fallback panel, and
                        // no listeners are installed.
                        googleMap = map;
                        if (googleMap == null) {
                            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                            int resultCode = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
                            if (resultCode != ConnectionResult.SUCCESS) {
                                Dialog err = googleAPI.getErrorDialog(e(), resultCode, 0);
                                if (err != null) err.show();

                                showButtonsPanel();
                                searchField.setText("");
                            }
                            return;
                        }

                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        // Enabling the my-location layer can throw a SecurityException if location
                        // permission is gone; the map then works without the layer.
                        try {
                            googleMap.setMyLocationEnabled(true);
                        } catch (Exception e) { }

                        // Reserves 45 dp at the top of the map; the map's own controls and camera
                        // centering keep clear of that band.
                        googleMap.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                45, getResources().getDisplayMetrics()), 0, 0);

                        UiSettings settings = googleMap.getUiSettings();
                        settings.setCompassEnabled(true);
                        settings.setAllGesturesEnabled(true);
                        // The built-in button is disabled; locationCurrent offers the same move to
                        // the device location.
                        settings.setMyLocationButtonEnabled(false);   // disable default "my location button"
                        settings.setScrollGesturesEnabled(true);
                        settings.setZoomControlsEnabled(true);
                        settings.setZoomGesturesEnabled(true);

                        // A tap does one of three things: in add mode it creates a new point at
                        // the tap; with nothing selected it only switches to mode 3; otherwise it
                        // moves the selected point's marker and circle to the tap.
                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onMapClick(LatLng point) {
                                showButtonsPanel();

                                if (addingPoint) {
                                    setMode(2);

                                    MainActivity.markInteraction();
                                    // Every existing circle first gets its unselected colors, so
                                    // the new circle is the only highlighted one.
                                    for (int i = 0; i < circles.size(); i++) {
                                        if (outsideFlags.get(i)) {
                                            circles.get(i).setFillColor(0x661FEE1F);
                                            circles.get(i).setStrokeColor(0xEE1FEE1F);
                                        } else {
                                            circles.get(i).setFillColor(defaultFillColor);
                                            circles.get(i).setStrokeColor(defaultStrokeColor);
                                        }
                                    }

                                    // New circle size is radius - 15 meters (300 gives 285), or a
                                    // fixed 40 m and inside-only in noMapMode. radii stores the
                                    // seek-bar radius rather than the drawn size, except in
                                    // noMapMode where 40 is stored.
                                    int rad = radius - 15;
                                    if (noMapMode==1) { rad = 40; outside = false; }
                                    CircleOptions circleOptions = new CircleOptions().center(point)
                                            .radius((double) rad).strokeWidth(3);
                                    // The outside choice made before the tap picks the colors;
                                    // when other circles already exist, the stroke is overridden
                                    // with the selection highlight.
                                    if ((!outside) || (noMapMode==1)) {
                                        circleOptions.fillColor(defaultFillColor).strokeColor(defaultStrokeColor);
                                    } else {
                                        circleOptions.fillColor(0x661FEE1F).strokeColor(0xEE1FEE1F);
                                    }
                                    if (circles.size() > 0) {
                                        circleOptions.strokeColor(0xEE2F9FEF);
                                    }

                                    // Appended in step with radii, outsideFlags and markers below
                                    // so the four lists stay aligned.
                                    circles.add(googleMap.addCircle(circleOptions));
                                    if (noMapMode==1) {
                                        radii.add(rad);
                                    } else {
                                        radii.add(radius);
                                    }
                                    outsideFlags.add(outside);

                                    if (outside) {
                                        insideButton.setBackgroundResource(R.drawable.map_selected);
                                    } else {
                                        insideButton.setBackgroundResource(R.drawable.map_notselected);
                                    }

                                    MarkerOptions markerOptions = new MarkerOptions().position(point)
                                            .flat(false)
                                            .draggable(true)
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                    markers.add(googleMap.addMarker(markerOptions));

                                    // The new point becomes selected; ignoreCameraChange keeps the
                                    // resulting camera move from switching mode in onCameraChange.
                                    selectedIndex = markers.size() - 1;

                                    ignoreCameraChange = true;
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(selectedIndex).getPosition(), googleMap.getCameraPosition().zoom));

                                    // Add mode ends after one point; onAddPointClick turns it back
                                    // on.
                                    addingPoint = false;

                                    addPointButton.setBackgroundResource(R.drawable.map_notselected);
                                    addPointButton.setVisibility(View.GONE);

                                    return;
                                }

                                if (selectedIndex == -1) {
                                    setMode(3);
                                    return;
                                }

                                setMode(2);

                                // move the selected marker and its circle to the clicked point
                                markers.get(selectedIndex).setPosition(point);
                                circles.get(selectedIndex).setCenter(point);
                            }
                        });

                        // Selects the tapped marker by matching its id against the markers list,
                        // loads its radius into the seek bar and centers the camera on it at the
                        // current zoom. Returning true stops the map's default marker-click
                        // handling.
                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @SuppressLint("DefaultLocale")
                            @SuppressWarnings("deprecation")
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                setMode(2);
                                showButtonsPanel();

                                MainActivity.markInteraction();

                                ignoreCameraChange = true;
                                selectedIndex = -1;

                                for (int i = 0; i < circles.size(); i++) {
                                    if (outsideFlags.get(i)) {
                                        circles.get(i).setFillColor(0x661FEE1F);
                                        circles.get(i).setStrokeColor(0xEE1FEE1F);
                                    } else {
                                        circles.get(i).setFillColor(defaultFillColor);
                                        circles.get(i).setStrokeColor(defaultStrokeColor);
                                    }
                                }

                                for (int i = 0; i < markers.size(); i++) {
                                    if (markers.get(i) != null) {
                                        if (markers.get(i).getId().equals(marker.getId())) {
                                            selectedIndex = i;
                                            // selectedIndex is set first because a changed
                                            // progress fires onProgressChanged, which writes
                                            // radius = progress + minRadius into radii at
                                            // selectedIndex; progress is radii[i] - minRadius, so
                                            // the stored radius comes back unchanged. Example: 300
                                            // in the 150..1000 range gives progress 150 and radius
                                            // 300 again.
                                            radiusSeekBar.setProgress(radiusToProgress(radii.get(i)));

                                            // highlight selected circle
                                            if (circles.size() > 1) {
                                                circles.get(selectedIndex).setStrokeWidth(3);
                                                circles.get(selectedIndex).setStrokeColor(0xEE2F9FEF);
                                            }

                                            if (outsideFlags.get(i)) {
                                                insideButton.setBackgroundResource(R.drawable.map_selected);
                                            } else {
                                                insideButton.setBackgroundResource(R.drawable.map_notselected);
                                            }
                                            break;
                                        }
                                    }
                                }

                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), googleMap.getCameraPosition().zoom));

                                return true;
                            }
                        });

                        // Dragging a marker onto the remove button deletes its point. Drag start
                        // selects the dragged marker and enters mode 1, each drag step keeps its
                        // circle under the marker and lights the remove button while the marker is
                        // over it, and drag end either deletes the point or returns to mode 2.
                        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onMarkerDragStart(Marker marker) {
                                MainActivity.markInteraction();
                                showButtonsPanel();

                                selectedIndex = -1;
                                for (int i = 0; i < circles.size(); i++) {
                                    if (outsideFlags.get(i)) {
                                        circles.get(i).setFillColor(0x661FEE1F);
                                        circles.get(i).setStrokeColor(0xEE1FEE1F);
                                    } else {
                                        circles.get(i).setFillColor(defaultFillColor);
                                        circles.get(i).setStrokeColor(defaultStrokeColor);
                                    }
                                }

                                for (int i = 0; i < markers.size(); i++) {
                                    if (markers.get(i) != null) {
                                        if (markers.get(i).getId().equals(marker.getId())) {
                                            selectedIndex = i;
                                            radiusSeekBar.setProgress(radiusToProgress(radii.get(i)));

                                            // highlight selected circle
                                            if (circles.size() > 1) {
                                                circles.get(i).setStrokeColor(0xEE2F9FEF);
                                            }

                                            if (outsideFlags.get(i)) {
                                                insideButton.setBackgroundResource(R.drawable.map_selected);
                                            } else {
                                                insideButton.setBackgroundResource(R.drawable.map_notselected);
                                            }
                                            break;
                                        }
                                    }
                                }
                                // A marker not found in the list leaves nothing selected, and the
                                // drag steps and drag end then ignore it.
                                if (selectedIndex == -1) return;

                                LatLng point = marker.getPosition();
                                circles.get(selectedIndex).setCenter(point);

                                // Mode 1 hides the map container and the other controls while the
                                // remove button is shown as the drop target.
                                setMode(1);
                                removePointButton.setBackgroundResource(R.drawable.map_remover_not_sel);
                            }

                            @Override
                            public void onMarkerDrag(Marker marker) {
                                if (selectedIndex == -1) return;

                                LatLng point = marker.getPosition();
                                circles.get(selectedIndex).setCenter(point);

                                // The marker's screen position is shifted by buttonsLayout's left
                                // and top, then tested strictly inside the remove button's left,
                                // top, width and height; a marker exactly on an edge counts as
                                // outside.
                                Point realPoint = googleMap.getProjection().toScreenLocation(marker.getPosition());
                                realPoint.x = realPoint.x - buttonsLayout.getLeft();
                                realPoint.y = realPoint.y - buttonsLayout.getTop();

                                if ((realPoint.x > removePointButton.getLeft()) &&
                                        (realPoint.x < removePointButton.getLeft() + removePointButton.getWidth())) {
                                    if ((realPoint.y > removePointButton.getTop()) &&
                                            (realPoint.y < removePointButton.getTop() + removePointButton.getHeight())) {
                                        removePointButton.setBackgroundResource(R.drawable.map_remover_sel);
                                    } else {
                                        removePointButton.setBackgroundResource(R.drawable.map_remover_not_sel);
                                    }
                                } else {
                                    removePointButton.setBackgroundResource(R.drawable.map_remover_not_sel);
                                }
                            }

                            @Override
                            public void onMarkerDragEnd(Marker marker) {
                                showButtonsPanel();

                                if (selectedIndex == -1) return;

                                LatLng point = marker.getPosition();
                                circles.get(selectedIndex).setCenter(point);

                                // Same hit test as during the drag; a hit takes the point off the
                                // map and out of all four lists at the same index.
                                Point realPoint = googleMap.getProjection().toScreenLocation(marker.getPosition());
                                realPoint.x = realPoint.x - buttonsLayout.getLeft();
                                realPoint.y = realPoint.y - buttonsLayout.getTop();

                                if ((realPoint.x > removePointButton.getLeft()) &&
                                        (realPoint.x < removePointButton.getLeft() + removePointButton.getWidth())) {
                                    if ((realPoint.y > removePointButton.getTop()) &&
                                            (realPoint.y < removePointButton.getTop() + removePointButton.getHeight())) {
                                        markers.get(selectedIndex).remove();
                                        circles.get(selectedIndex).remove();
                                        // selectedIndex is an int, so ArrayList.remove(int)
                                        // removes by position here, including for radii whose
                                        // elements are Integers.
                                        radii.remove(selectedIndex);
                                        circles.remove(selectedIndex);
                                        markers.remove(selectedIndex);
                                        outsideFlags.remove(selectedIndex);

                                        selectedIndex = -1;
                                        // With no points left, onAddPointClick turns add mode back
                                        // on (setMode(1) switched it off), so the next tap places
                                        // a point.
                                        if (markers.size() == 0) onAddPointClick(null);

                                        for (int i = 0; i < circles.size(); i++) {
                                            if (outsideFlags.get(i)) {
                                                circles.get(i).setFillColor(0x661FEE1F);
                                                circles.get(i).setStrokeColor(0xEE1FEE1F);
                                            } else {
                                                circles.get(i).setFillColor(defaultFillColor);
                                                circles.get(i).setStrokeColor(defaultStrokeColor);
                                            }
                                        }

                                        // The last remaining point becomes selected and the camera
                                        // moves to it; with none left, mode 3 is set and the final
                                        // setMode(2) is skipped.
                                        if (markers.size() > 0) {
                                            selectedIndex = markers.size()-1;
                                            if (circles.size() > 1) {
                                                circles.get(selectedIndex).setStrokeColor(0xEE2F9FEF);
                                            }
                                            ignoreCameraChange = true;
                                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(selectedIndex).getPosition(), googleMap.getCameraPosition().zoom));
                                        } else {
                                            setMode(3);
                                            return;
                                        }
                                    }
                                }
                                setMode(2);
                            }
                        });

                        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(LatLng point) {
                            }
                        });

                        // Programmatic moves set ignoreCameraChange first, so the next camera
                        // change after them keeps the current mode and center indicator; any other
                        // change sets mode 3 or 0 depending on the selection and hides the
                        // indicator. The flag is always cleared and the target and zoom are saved.
                        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition position) {
                                if (!ignoreCameraChange) {
                                    if (selectedIndex == -1) {
                                        setMode(3);
                                    } else {
                                        setMode(0);
                                    }
                                    centerLayout.setVisibility(View.GONE);
                                }

                                MainActivity.markInteraction();

                                ignoreCameraChange = false;
                                lastCenter = position.target;
                                lastZoom = position.zoom;
                            }
                        });

                        // Turns pending latitudes and longitudes into map objects, or redraws the
                        // points already held on this map.
                        redrawOverlays();

                        // Without a saved camera position it tries to jump to the device location
                        // now and again at 2.5, 5.5, 9 and 13 seconds, stopping at the first
                        // success, as no location fix may exist yet. The handler is cleared in
                        // onDestroy and onLocationFound so these retries cannot override a later
                        // move.
                        if (lastCenter == null) {
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!moveToMyLocation()) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!moveToMyLocation()) {
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!moveToMyLocation()) {
                                                                handler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        moveToMyLocation();
                                                                    }
                                                                }, 4000);
                                                            }
                                                        }
                                                    }, 3500);
                                                }
                                            }
                                        }, 3000);
                                    }
                                }
                            }, 2500);
                            moveToMyLocation();
                        } else {
                            // Skipped when redrawOverlays has already placed the camera on loaded
                            // points.
                            if (!cameraPending) {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastCenter, lastZoom));
                            }
                        }

                        if (circles.size() > 0) {
                            showButtonsPanel();
                        }
                    }
                });
                // Runs right after the map is requested; while no map is held and Play Services is
                // unavailable, its error dialog and the buttons panel are shown.
                if (googleMap == null) {
                    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                    int resultCode = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
                    if (resultCode != ConnectionResult.SUCCESS) {
                        Dialog err = googleAPI.getErrorDialog(e(), resultCode, 0);
                        if (err != null) err.show();

                        showButtonsPanel();
                        searchField.setText("");
                    }
                }
            }
        }

        parentLayout.requestFocus();
        hideKeyboard();

        // The driver preference fixes the radius range for this session and is passed to
        // AppSettings.setDriverMode. Example: driver mode with radius 300 raises radius to 600.
        SharedPreferences sPref = getSharedPreferences("talrolor_shedule_network", MODE_PRIVATE);
        driverMode = sPref.getBoolean("driver", false);
        if (!driverMode) {
            minRadius = 150;
            maxRadius = 1000;
            radiusSeekBar.setMax(maxRadius - minRadius);
        } else {
            minRadius = 500;
            maxRadius = 10000;
            radiusSeekBar.setMax(maxRadius - minRadius);
        }
        AppSettings.setDriverMode(driverMode);

        if (driverMode && (radius < minRadius)) {
            radius = minRadius + 100;
        }

        // Progress is set before the listener below exists, so no point is resized here.
        radiusSeekBar.setProgress(radiusToProgress(radius));
        radiusText.setText(formatRadius(radius));

        // Seek-bar changes resize only the selected point. onProgressChanged updates radius, the
        // label, the drawn circle at radius - 15 and radii; in noMapMode it only sets radius to
        // 15. Example: progress 350 in the 150..1000 range gives radius 500 and a 485 m circle.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Repeats the resize when the thumb is released, without writing radii, which
                // onProgressChanged has already updated.
                if (noMapMode==1) { radius = 15; return; }

                if (selectedIndex == -1) return;
                radius = seekBar.getProgress() + minRadius;
                radiusText.setText(formatRadius(radius));
                if (markers == null) return;
                circles.get(selectedIndex).setRadius((double)  (radius-15));
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (noMapMode==1) { radius = 15; return; }

                if (selectedIndex == -1) return;
                radius = progress + minRadius;
                radiusText.setText(formatRadius(radius));
                if (markers == null) return;

                circles.get(selectedIndex).setRadius((double) (radius-15));

                // radii receives the seek-bar value, not the drawn size.
                radii.set(selectedIndex,radius);
            }
        });

        // Add mode was switched on near the top when there are no points, so this toggle turns it
        // off, and onAddPointClick then turns it back on because markers is empty; the net effect
        // is add mode on with its button shown.
        if (markers.size() == 0) {
            onAddPointClick(null);
        }

        // mode starts at 10, so this first call always applies.
        if (selectedIndex == -1) {
            setMode(3);
        } else {
            setMode(0);
        }

        if (noMapMode==1) {
            mapModeButton.setVisibility(View.GONE);
            defaultFillColor = 0x22555555;
            defaultStrokeColor = 0x22777777;
        } else {
            mapModeButton.setVisibility(View.VISIBLE);
        }

        // Voice mode shows the microphone and hides both map buttons; removeMicButton appears only
        // when a voice_index was passed.
        if (voiceMode==1) {  // speech input
            micButton.setVisibility(View.VISIBLE);
            mapModeButton.setVisibility(View.GONE);
            mapButton.setVisibility(View.GONE);
            if (voiceIndex == -1) {
                removeMicButton.setVisibility(View.GONE);
            } else {
                removeMicButton.setVisibility(View.VISIBLE);
            }
        } else {
            micButton.setVisibility(View.GONE);
        }

        // Suggestions come from the cached saved geo entries, which the ArrayAdapter filters by
        // their string form; a threshold of 1 starts filtering after one typed character.
        loadGeoEntries(this);
        suggestionAdapter = new ArrayAdapter<GeoEntry>(this, android.R.layout.simple_list_item_1, geoEntries);

        searchField.setThreshold(1);
        searchField.setAdapter(suggestionAdapter);
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onAutocompleteClick(arg0);
            }
        });
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {if (firstFocus) onAutocompleteClick(v);} // show full list
                firstFocus = false;
            }
        });
        // Picking a suggestion fills the field and searches it; positions beyond either the entry
        // list or the adapter's count are ignored.
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                if (geoEntries == null) return;
                if (position >= geoEntries.size()) return;
                if (position >= parent.getAdapter().getCount()) return;

                // Clearing externalAddress makes onLocationFound show the center indicator rather
                // than create a point.
                externalAddress = null;
                String st = parent.getAdapter().getItem(position).toString();
                searchField.setText(st);
                try {
                    searchPlace(st);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                searchField.dismissDropDown();
            }
        });

        // An address passed by the caller is shown in the field and searched after 500 ms.
        if (externalAddress != null) {
            searchField.setText(externalAddress);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchPlace(externalAddress);
                }
            },500);
        }
    }

    @SuppressLint("DefaultLocale")
    static String formatRadius(int radius) {
        if (driverMode) {
            String st = Float.toString((float) Math.round(radius / 100f) / 10f);
            if (st.length() > 3) st = st.substring(0, 3);
            if (st.length() < 3) st = st + "0";
            if (st.length() < 3) st = st + "0";
            if (st.length() < 3) st = st + "0";

            if (st.equals("10.")) st = "10";
            st = st + " km";
            return st;
        } else {
            return radius + " m";
        }
    }

    /**
     * Shows the full suggestion list, but only while the search field has focus.
     */
    public void onAutocompleteClick(@SuppressWarnings("unused") View v) {
        if (searchField == null) return;
        if (searchField.hasFocus()) {
            if (searchField instanceof AutoCompleteTextView) {
                try {
                    AutoCompleteTextView a = (AutoCompleteTextView) searchField;
                    a.showDropDown();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        searchField = null;
        VoiceRecognizer.release();
        if (handler != null) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) { }
        }
        if (hideHandler != null) {
            try {
                hideHandler.removeCallbacksAndMessages(null);
            } catch (Exception e) { }
        }

        super.onDestroy();
        instance = null;
    }

    // onCreate stops after asking for location; once it is granted the screen is built again.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // It checks the current permission state rather than grantResults and ignores requestCode;
        // while still denied nothing happens and the screen stays unbuilt.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (android.support.v4.a.b.a(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) recreate();
    }

    /**
     * Current control layout, values 0 to 3 as set by setMode; starts at 10 so the first setMode
     * call is never skipped.
     */
    public int mode = 10;

    /**
     * Shows and hides controls for a layout, and does nothing when the mode is unchanged. Mode 1
     * (dragging) hides the inside, add-point and point-mode buttons and the map container, ends
     * add mode and shows the remove button; mode 0 shows the map container and point-mode button;
     * mode 2 shows the map container and remove button; mode 3 shows only the point-mode button.
     * noMapMode always hides the map container and inside button.
     */
    public final void setMode(int mode_) {
        if (mode == mode_) return;
        mode = mode_;

        insideButton.setVisibility(View.VISIBLE);
        if (noMapMode==1) insideButton.setVisibility(View.GONE);

        if (mode_== 1) {
            insideButton.setVisibility(View.GONE);

            addPointButton.setVisibility(View.GONE);
            addingPoint = false;

            mapContainer.setVisibility(View.GONE);
            pointModeButton.setVisibility(View.GONE);

            removePointButton.setVisibility(View.VISIBLE);
            removePointButton.setBackgroundResource(R.drawable.map_locator);
        } else if (mode_ == 0) {
            mapContainer.setVisibility(View.VISIBLE);
            pointModeButton.setVisibility(View.VISIBLE);

            removePointButton.setVisibility(View.GONE);
        } else if (mode_ == 2) {
            mapContainer.setVisibility(View.VISIBLE);
            pointModeButton.setVisibility(View.GONE);

            removePointButton.setVisibility(View.VISIBLE);
            removePointButton.setBackgroundResource(R.drawable.map_locator);
        } else if (mode_ == 3) {
            mapContainer.setVisibility(View.GONE);
            pointModeButton.setVisibility(View.VISIBLE);

            removePointButton.setVisibility(View.GONE);
        }
        if (noMapMode==1) {
            mapContainer.setVisibility(View.GONE);
            insideButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * When online it starts an HttpRequest with a URL built by GeocodeQuery and returns null at
     * once, so searchPlace does nothing further with this call; offline it only shows a toast.
     * Only if that block throws does it fall back to geocodeAddress, with a not_avail toast when
     * that fails or finds nothing.
     */
    private LatLng findLocation(String text) {
        try {
            if (!HttpRequest.isOnline(this)) {
                Toast.makeText(this, "Error - No connection to Internet", Toast.LENGTH_LONG).show();
            } else {
                GeocodeQuery geocode = new GeocodeQuery();
                String locationAddress = geocode.buildUrl(text);
                new HttpRequest(locationAddress, geocode, 5, 100, null).execute();
            }
            return null;
        } catch (Exception e) { }

        // fall back to the platform geocoder
        boolean error = false;
        LatLng p = null;
        try {
            p = geocodeAddress(text);
        } catch (Exception e1) {
            error = true;
        }
        if (error || (p == null)) {
            Toast.makeText(this, getResources().getString(R.string.not_avail), Toast.LENGTH_LONG).show();
        }

        return p;
    }

    /**
     * Resolves text to one position with the platform Geocoder, created on first use and reused.
     * It makes up to four blocking lookups: one, then up to three retries while the result is null
     * or empty. Null or empty text, no Geocoder service, an exception or no result all give null.
     */
    public final LatLng geocodeAddress(String addressStr) {
        if (addressStr == null) return null;
        if (addressStr.length()==0) return null;

        if (!Geocoder.isPresent()) return null;
        if (geocoder == null) geocoder = new Geocoder(this);

        if (geocoder == null) return null;

        List<Address> addresses;

        try {
            addresses = geocoder.getFromLocationName(addressStr, 1);

            int maxRetries = 0;
            while ((addresses == null) || (addresses.size() == 0)) {
                maxRetries++;
                addresses = geocoder.getFromLocationName(addressStr, 1);
                if (maxRetries > 2) break;
            }
        } catch (Exception e) {
            return null;
        }

        if (addresses == null) return null;
        if (addresses.size() <= 0) return null;

        Address address = addresses.get(0);
        LatLng pos;
        try {
            pos = new LatLng(address.getLatitude(), address.getLongitude());
        } catch (Exception e) {
            pos = null;
        }

        return pos;
    }

    public Geocoder geocoder = null;
    /**
     * Set just before programmatic camera moves; onCameraChange reads it on the next change and
     * clears it.
     */
    boolean ignoreCameraChange = false;

    /**
     * Bounds of loaded points and their 38 dp padding, kept in fields so the delayed retry in
     * redrawOverlays can reuse them.
     */
    public LatLngBounds.Builder boundsBuilder = null;
    public int boundsPadding = 0;
    /**
     * Inside or outside choice for the next new point, and the last shown state of the selected
     * one.
     */
    public boolean outside = false;
    /**
     * True while the next map tap should create a point.
     */
    public boolean addingPoint = false;

    /**
     * Hides the center indicator; onLocationFound schedules it 7.5 s after a search result.
     */
    Runnable hideCenterTask = new Runnable() {
        @Override
        public void run() {
            centerLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Animates to the map's current my-location fix at zoom 14.2 and returns true; returns false
     * with no map or no fix yet, which drives the retry chain in onMapReady.
     */
    public final boolean moveToMyLocation() {
        if (googleMap == null) return false;
        Location myLocation = googleMap.getMyLocation();
        if (myLocation != null) {
            LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 14.2f));
            return true;
        }
        return false;
    }


    public void locationCurrent(@SuppressWarnings("unused") View view) {
        moveToMyLocation();
    }

    /**
     * Has two paths. With no markers but pending latitudes, it builds one circle and marker per
     * pending position from radii and outsideFlags at the same index, selects the first and moves
     * the camera, then drops the pending lists so they load once. With existing points, it takes
     * every map object off the map and adds new ones at the same places.
     */
    public final void redrawOverlays() {
        if (markers == null) {
            markers = new ArrayList<Marker>();
            selectedIndex = -1;
        }
        if (circles == null) {
            circles = new ArrayList<Circle>();
        }
        if (radii == null) {
            radii = new ArrayList<Integer>();
        }
        if (outsideFlags == null) {
            outsideFlags = new ArrayList<Boolean>();
        }

        // radii and outsideFlags must already hold one entry per pending position; restoreState,
        // searchPlace, findPlaceIndex and onLocationFound set them together with the coordinates.
        if (markers.size() == 0) {
            if (latitudes == null) return;
            if (latitudes.size() == 0) return;

            addPointButton.setBackgroundResource(R.drawable.map_notselected);
            addPointButton.setVisibility(View.GONE);
            addingPoint = false;

            circles.clear();
            markers.clear();

            boundsBuilder = new LatLngBounds.Builder();
            int k = 0;
            LatLng l = null;
            // The first point sets outside and the inside button from its own flag.
            selectedIndex = 0;
            for (int i = 0; i < latitudes.size(); i++) {
                k++;
                int rad = radii.get(i) - 15;
                if (noMapMode==1) rad = 40;

                l = new LatLng(latitudes.get(i), longitudes.get(i));

                boundsBuilder.include(l);

                CircleOptions circleOptions = new CircleOptions().center(l)
                        .radius((double) rad).strokeWidth(2);

                if (outsideFlags.get(i)) {
                    circleOptions.fillColor(0x661FEE1F);
                    circleOptions.strokeColor(0xEE1FEE1F);
                } else {
                    circleOptions.fillColor(defaultFillColor);
                    circleOptions.strokeColor(defaultStrokeColor);
                }

                if (i == selectedIndex) {
                    outside = outsideFlags.get(selectedIndex);
                    if (noMapMode==1) outside = true;
                    if (outside) {
                        insideButton.setBackgroundResource(R.drawable.map_selected);
                    } else {
                        insideButton.setBackgroundResource(R.drawable.map_notselected);
                    }
                }

                circles.add(googleMap.addCircle(circleOptions));

                MarkerOptions markerOptions = new MarkerOptions().position(l)
                        .flat(true)
                        .alpha(0.8f)
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

                markers.add(googleMap.addMarker(markerOptions));
            }

            boundsPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    38, getResources().getDisplayMetrics());

            // The camera first jumps to the last point at zoom 13.4, and cameraPending tells
            // onMapReady not to restore lastCenter over it.
            if (l != null) googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(l, 13.4f));
            lastCenter = l;
            if (l != null) cameraPending = true;

            // Fitting the camera to bounds is tried only for two or more points; a single point
            // keeps the zoom 13.4 view.
            if (k < 2) boundsBuilder = null;    // only one point

            if (latitudes == null) {
                boundsBuilder = null;
            } else if (latitudes.size() < 2) {
                boundsBuilder = null;
            }

            // newLatLngBounds can throw before the map has been laid out, so a failure schedules
            // one more attempt after 1.8 seconds with the saved builder and padding.
            boolean error = true;
            try {
                if ((k > 1) && (boundsBuilder != null)) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), boundsPadding));
                }
                error = false;
            } catch (Exception e) { }

            // optional - second try
            if (error) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (boundsBuilder != null)
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), boundsPadding));
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                }, 1800);
            }

            // Pending positions are consumed here; later calls take the redraw path below.
            latitudes = null;
            longitudes = null;
            if (circles.size() > 0) {
                selectedIndex = 0;
                if (circles.size() > 1) {
                    circles.get(selectedIndex).setStrokeColor(0xEE2F9FEF);
                }
            }

            return;
        }

        // Each circle and marker is taken off the map first; failures are ignored so one bad entry
        // does not stop the rest.
        for (int i = 0; i < circles.size(); i++) {
            try {
                circles.get(i).remove();
                markers.get(i).remove();
            }catch(Exception e){
            }

        }

        // Each point is re-added at its stored center and position with size radii[i] - 15 (40 in
        // noMapMode) and colors from its outside flag, replacing the list entry in place so
        // indexes do not shift.
        for (int i = 0; i < circles.size(); i++) {
            int rad = radii.get(i) - 15;
            if (noMapMode==1) rad = 40;

            CircleOptions circleOptions = new CircleOptions().center(circles.get(i).getCenter())
                    .radius((double) rad).strokeWidth(2);
            if (outsideFlags.get(i)) {
                circleOptions.fillColor(0x661FEE1F);
                circleOptions.strokeColor(0xEE1FEE1F);
            } else {
                circleOptions.fillColor(defaultFillColor);
                circleOptions.strokeColor(defaultStrokeColor);
            }

            circles.set(i, googleMap.addCircle(circleOptions));

            MarkerOptions markerOptions = new MarkerOptions().position(markers.get(i).getPosition())
                    .flat(true)
                    .alpha(0.8f)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            markers.set(i, googleMap.addMarker(markerOptions));
        }

        // Restores the selection highlight, drawn only when there is more than one circle.
        if (selectedIndex != -1) {
            if (circles.size() > 1) {
                circles.get(selectedIndex).setStrokeColor(0xEE2F9FEF);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_editor, menu);
        return true;
    }

    /**
     * The four map-type items switch the layer when a map exists; home closes the screen without
     * setting a result. The new-point and search items run their actions and still fall through to
     * the base handler.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        MainActivity.markInteraction();

        int id = item.getItemId();
        if (id == R.id.action_roadmap) {
            if (googleMap != null) googleMap.setMapType(GoogleMap. MAP_TYPE_NORMAL);
            return true;
        }
        if (id == R.id.action_hybrid) {
            if (googleMap != null) googleMap.setMapType(GoogleMap. MAP_TYPE_HYBRID);
            return true;
        }
        if (id == R.id.action_satellite) {
            if (googleMap != null) googleMap.setMapType(GoogleMap. MAP_TYPE_SATELLITE);
            return true;
        }
        if (id == R.id.action_terrain) {
            if (googleMap != null) googleMap.setMapType(GoogleMap. MAP_TYPE_TERRAIN);
            return true;
        }

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_new_point) {
            onAddPointClick(null);
        } else if (id == R.id.action_map_search) {
            onSearchClick(null);
        }

        return super.onOptionsItemSelected(item);
    }

    public void onCenterClick(@SuppressWarnings("unused") View v) {
        if (centerLayout != null) {
            centerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the top area from the search bar to the point buttons and hides the keyboard. Map
     * taps, marker taps and drags call it, so any direct map interaction closes the search bar.
     */
    public final void showButtonsPanel() {
        buttonsLayout.setVisibility(View.VISIBLE);     // show buttons layout
        searchLayout.setVisibility(View.GONE);         // hide search layout
        centerLayout.setVisibility(View.GONE);         // hide center
        locationButton.setVisibility(View.GONE);       // hide location button
        removeSearchButton.setVisibility(View.VISIBLE); // show remove search field button

        hideKeyboard();
    }
    /**
     * With nothing selected it only flips the choice for the next new point, and only while add
     * mode is on. With a selection it flips that point's flag (forced to inside in noMapMode),
     * shows a toast, repaints every circle and re-highlights the selected one when more than one
     * exists.
     */
    public void onInsideOutsideClick(@SuppressWarnings("unused") View view) {

        if (selectedIndex == -1) {
            if (!addingPoint) return;

            outside = !outside;
            if (outside) {
                insideButton.setBackgroundResource(R.drawable.map_selected);
                Toast.makeText(this, getResources().getString(R.string.my_outside), Toast.LENGTH_SHORT).show();
            } else {
                insideButton.setBackgroundResource(R.drawable.map_notselected);
                Toast.makeText(this, getResources().getString(R.string.my_inside), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        outside = outsideFlags.get(selectedIndex);
        outside = !outside; // set state
        if (noMapMode == 1) outside=false;

        outsideFlags.set(selectedIndex, outside);

        if (outside) {
            insideButton.setBackgroundResource(R.drawable.map_selected);
            Toast.makeText(this, getResources().getString(R.string.my_outside), Toast.LENGTH_SHORT).show();
        } else {
            insideButton.setBackgroundResource(R.drawable.map_notselected);
            Toast.makeText(this, getResources().getString(R.string.my_inside), Toast.LENGTH_SHORT).show();
        }

        for (int i = 0; i < circles.size(); i++) {
            if (outsideFlags.get(i)) {
                circles.get(i).setFillColor(0x661FEE1F);
                circles.get(i).setStrokeColor(0xEE1FEE1F);
            } else {
                circles.get(i).setFillColor(defaultFillColor);
                circles.get(i).setStrokeColor(defaultStrokeColor);
            }
        }
        if (circles.size() > 1) {
            circles.get(selectedIndex).setStrokeColor(0xEE2F9FEF);
        }
    }

    /**
     * Toggles between the search bar and the buttons panel; returning to the buttons clears the
     * search text. Voice recognition is stopped in both cases.
     */
    public void onSearchClick(@SuppressWarnings("unused") View view) {
        if (buttonsLayout.getVisibility() == View.GONE) {
            showButtonsPanel();
            searchField.setText("");
        } else {
            buttonsLayout.setVisibility(View.GONE);         // hide buttons layout
            searchLayout.setVisibility(View.VISIBLE);       // show search layout
            locationButton.setVisibility(View.GONE);        // hide location button
            removeSearchButton.setVisibility(View.VISIBLE); // show remove search field button
        }
        VoiceRecognizer.stop();
    }

    /**
     * Toggles add mode, but it cannot be switched off while there are no points: with an empty
     * markers list a toggle to off is turned back on. Internal callers pass null and get the same
     * effect as a tap.
     */
    public void onAddPointClick(@SuppressWarnings("unused") View view) {
        MainActivity.markInteraction();

        addingPoint = !addingPoint;

        if (addingPoint) {
            addPointButton.setVisibility(View.VISIBLE);
            addPointButton.setBackgroundResource(R.drawable.map_selected);
        } else {
            if (markers.size() == 0) {  // need one point!
                addPointButton.setVisibility(View.VISIBLE);
                addingPoint = true;

                addPointButton.setBackgroundResource(R.drawable.map_selected);
            } else {
                addPointButton.setVisibility(View.GONE);
                addPointButton.setBackgroundResource(R.drawable.map_notselected);
            }
        }
    }

    /**
     * Opens TimeSettings with week=2 and this db_id; an OK result with code 101 completes the edit
     * in onActivityResult.
     */
    public void goto_clock(@SuppressWarnings("unused") View view) {
        Intent intent = new Intent(this, TimeSettings.class);
        intent.putExtra("week", 2);
        intent.putExtra("db_id", dbId);

        this.startActivityForResult(intent, 101);
        MainActivity.markInteraction();
    }

    /**
     * Deletes the selected point from the map and from the four parallel lists at one index
     * (remove(int) is positional, also for radii), then selects the last remaining point and
     * centers on it, or with none left re-enables add mode and sets mode 3.
     */
    public void removeMarkerClick(@SuppressWarnings("unused") View view) {
        if (selectedIndex == -1) return;
        markers.get(selectedIndex).remove();
        circles.get(selectedIndex).remove();

        radii.remove(selectedIndex);
        circles.remove(selectedIndex);
        markers.remove(selectedIndex);
        outsideFlags.remove(selectedIndex);

        selectedIndex = -1;
        if (markers.size() == 0) onAddPointClick(null);

        for (int i = 0; i < circles.size(); i++) {
            if (outsideFlags.get(i)) {
                circles.get(i).setFillColor(0x661FEE1F);
                circles.get(i).setStrokeColor(0xEE1FEE1F);
            } else {
                circles.get(i).setFillColor(defaultFillColor);
                circles.get(i).setStrokeColor(defaultStrokeColor);
            }
        }

        if (markers.size() > 0) {
            selectedIndex = markers.size() - 1;
            if (circles.size() > 1) {
                circles.get(selectedIndex).setStrokeColor(0xEE2F9FEF);
            }
            ignoreCameraChange = true;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(selectedIndex).getPosition(), googleMap.getCameraPosition().zoom));

            setMode(2);
        } else {
            setMode(3);
        }

    }

    /**
     * Clears all static editing state, including pending positions and the voice screen's saved
     * fields, so the next session starts empty; noMapMode and firstFocus return to their defaults.
     */
    public static void resetState() {
        markers = null;
        selectedIndex = -1;
        circles = null;
        radii = null;
        outsideFlags = null;
        latitudes = null;
        longitudes = null;

        noMapMode = 0;
        lastQuery = null;

        GeoVoiceActivity.savedEntry = null;
        GeoVoiceActivity.savedAliases = null;
        GeoVoiceActivity.savedPoints = null;

        firstFocus = true;
    }

    /**
     * Stores the lists as given, not copies. They become pending points that redrawOverlays loads
     * only while markers is empty or null, and radii and outsideFlags need one entry per latitude.
     */
    public static void restoreState(ArrayList<Integer> radii_, ArrayList<Boolean> outsideFlags_,
                                    ArrayList<Double> latitudes_, ArrayList<Double> longitudes_) {
        radii = radii_;
        outsideFlags = outsideFlags_;
        latitudes = latitudes_;
        longitudes = longitudes_;
    }

    /**
     * Needs at least one point, else shows no_geo and stays open. Copies marker positions into the
     * static latitudes and longitudes, saves the search text and, when the current event lacks a
     * title or address, fills the title first, or the address if a title exists. Example: an event
     * with a title but empty address and query Park gets address Park.
     */
    public void mapResultReturn(@SuppressWarnings("unused") View view) {
        if (markers == null) {
            Toast.makeText(this, R.string.no_geo, Toast.LENGTH_LONG).show();
            return;
        }
        if (markers.size() == 0) {
            Toast.makeText(this, R.string.no_geo, Toast.LENGTH_LONG).show();
            return;
        }

        latitudes = new ArrayList<Double>();
        longitudes = new ArrayList<Double>();

        for (int i = 0; i < markers.size(); i++) {
            LatLng pos = markers.get(i).getPosition();
            latitudes.add(pos.latitude);
            longitudes.add(pos.longitude);
        }

        try {
            lastQuery = searchField.getText().toString();
        } catch (Exception e) {
        }

        if ((TimeSettings.currentEvent == null) ||
                (TimeSettings.currentEvent.title == null) || (TimeSettings.currentEvent.title.length() == 0) ||
                (TimeSettings.currentEvent.address == null) || (TimeSettings.currentEvent.address.length() == 0)) {
            try {
                if ((lastQuery != null) && (lastQuery.length() > 0)) {
                    // A missing current event is created with type 1 and mode 0 and then takes the
                    // query as its title.
                    if (TimeSettings.currentEvent == null) {
                        TimeSettings.currentEvent = new Event();
                        TimeSettings.currentEvent.type = 1;
                        TimeSettings.currentEvent.mode = 0;
                    }

                    if ((TimeSettings.currentEvent.title == null) || (TimeSettings.currentEvent.title.length() == 0)) {
                        TimeSettings.currentEvent.title = lastQuery;
                    } else if ((TimeSettings.currentEvent.address == null) || (TimeSettings.currentEvent.address.length() == 0)) {
                        TimeSettings.currentEvent.address = lastQuery;
                    }
                }
            } catch (Exception e) {
            }
        }
        
        finishWithResult();
    }

    /**
     * finish() only schedules the close, so the statements after it still run: the local save when
     * save_local was set and, outside noMapMode, storing radius as last_radius for the next
     * onCreate. The result carries onMapWasClick=1 and the current event's status is reset to 0.
     */
    private void finishWithResult() {
        if (TimeSettings.currentEvent != null) TimeSettings.currentEvent.status = 0;
        Intent data = new Intent();
        data.putExtra("onMapWasClick", 1);
        setResult(RESULT_OK, data);
        finish();

        if (saveLocal) MainActivity.saveNewEvent();

        if (noMapMode == 0) {
            SharedPreferences prefsSP = getSharedPreferences("sound_helper", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefsSP.edit();
            ed.putInt("last_radius", radius);
            ed.apply();
        }
    }

    /**
     * Finishes with the extra remove=1 instead of copying any positions; the local save still runs
     * when save_local was set.
     */
    public void removeFromVoice(@SuppressWarnings("unused") View view) {
        Intent data = new Intent();
        data.putExtra("remove", 1);
        setResult(RESULT_OK, data);
        finish();

        if (saveLocal) MainActivity.saveNewEvent();
    }

    /**
     * Request 999 finishes with a result whatever the outcome. OK results from 101 (goto_clock)
     * and 130 (goto_mic) complete the edit through mapResultReturn; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainActivity.markInteraction();

        if (requestCode == 999) {
            finishWithResult();
            return;
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                mapResultReturn(null);
                return;
            }
            if (requestCode == 130) {
                mapResultReturn(null);
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts speech recognition with one callback object reused across calls; results reach
     * searchPlace through VoiceCallback.onResults.
     */
    public void voiceTextStartMap(@SuppressWarnings("unused") View view) {
        MainActivity.markInteraction();
        hideKeyboard();

        if (voiceCallback == null) voiceCallback = new VoiceCallback();
        VoiceRecognizer.start(this, voiceCallback);
    }

    /**
     * Ready and start events show the progress bar in place of the search field; end, failure and
     * results restore the field. The first recognized phrase is put in the search field and
     * searched, and a null or empty result list is ignored.
     */
    protected final class VoiceCallback implements VoiceRecognizer.VoiceListener {
        @Override
        public void onReady() {
            setLoading(true);
        }

        @Override
        public void onEnd() {
            setLoading(false);
        }

        @Override
        public void onFailure() {
            setLoading(false);
        }

        @Override
        public void onStart2() {
            setLoading(true);
        }

        @Override
        public void onResults(ArrayList<String> results) {
            if (results == null) return;

            setLoading(false);

            searchField.setText("");
            int size = results.size();

            String text = null;
            if (size > 0) {
                text = results.get(0);
            } else return;

            if (text == null) return;

            try {
                searchField.setText(text);
            } catch (Exception e) {
            }

            searchPlace(text);
        }

        @Override
        public void onProgress(int totalProgress, int progress) {
            progressBar.setMax(totalProgress);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Exactly one of the progress bar and the search field is visible.
     */
    final void setLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            searchField.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            searchField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves focus off the search field and hides the soft keyboard; any exception, such as
     * parentLayout not yet assigned, is ignored.
     */
    private void hideKeyboard() {
        try {
            parentLayout.requestFocus();
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
            parentLayout.requestFocus();
        } catch (Exception ignored) { }
    }

    /**
     * For an address passed in ext_addr with a result from source network, it replaces the pending
     * data with one inside point of 300 m, draws it and zooms to 15; otherwise it shows the center
     * indicator and zooms to 17. It then cancels the startup location retries, restarts the 7.5 s
     * hide timer and sets ignoreCameraChange so this move does not hide the indicator at once.
     */
    public final void onLocationFound(String source, LatLng point) {
        if ((point == null) || (googleMap == null)) {
            Toast.makeText(this, getResources().getString(R.string.not_avail), Toast.LENGTH_LONG).show();
            return;
        }

        float newZoom = 17;
        if (externalAddress != null) {
            if (source.equalsIgnoreCase("network")) {
                externalAddress = null;

                latitudes = new ArrayList<Double>();
                latitudes.add(point.latitude);
                longitudes = new ArrayList<Double>();
                longitudes.add(point.longitude);

                radii = new ArrayList<Integer>();
                radii.add(300);

                outsideFlags = new ArrayList<Boolean>();
                outsideFlags.add(false);

                selectedIndex = 0;

                // redrawOverlays loads the pending point only while no markers exist; with
                // existing markers it redraws those instead.
                redrawOverlays();

                newZoom = 15;

                centerLayout.setVisibility(View.GONE);         // hide center

                buttonsLayout.setVisibility(View.VISIBLE);     // show buttons layout
                searchLayout.setVisibility(View.GONE);         // hide search layout
                locationButton.setVisibility(View.GONE);       // hide location button
                removeSearchButton.setVisibility(View.VISIBLE); // remove search field button
            } else {
                centerLayout.setVisibility(View.VISIBLE);         // show center
            }
        } else {
            centerLayout.setVisibility(View.VISIBLE);         // show center
        }

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, newZoom));

        // The startup location retries would otherwise move the camera away from this result.
        if (handler != null) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) { }
        }

        // hideHandler is created on first use; earlier hide tasks are cancelled so the indicator
        // stays 7.5 s after the latest result.
        if (hideHandler == null) hideHandler = new Handler();
        try {
            hideHandler.removeCallbacks(hideCenterTask);
            hideHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) { }
        hideHandler.postDelayed(hideCenterTask, 7500);
        ignoreCameraChange = true;
    }

    /**
     * Looks the text up among saved geo entries by case-insensitive match of their string form. An
     * entry with points replaces every current point with the entry's, and redrawOverlays then
     * places the camera; an entry without points ends the search. Only unmatched text goes to
     * findLocation, and a position it returns is shown through onLocationFound.
     */
    public final void searchPlace(String text) {
        hideKeyboard();
        LatLng point = null;

        if (googleMap == null) return;   // map not initialized

        if (text == null) return;
        text = text.trim();
        if (text.length() == 0) return;

        boolean noRemote = true;
        boolean notFound = true;

        ArrayList<Double> lats = null;
        ArrayList<Double> longs = null;

        loadGeoEntries(this);
        if (geoEntries != null) {
            for (int i = 0; i < geoEntries.size(); i++) {
                if (geoEntries.get(i) != null) {
                    if (geoEntries.get(i).toString().equalsIgnoreCase(text)) {
                        if ((geoEntries.get(i).latitudes.size() > 0) && (geoEntries.get(i).longitudes.size() > 0)) {
                            noRemote = false;
                            point = new LatLng(geoEntries.get(i).latitudes.get(0), geoEntries.get(i).longitudes.get(0));

                            if ((circles != null) && (circles.size() > 0)) {
                                for (int j = 0; j < circles.size(); j++) {
                                    try {
                                        circles.get(j).remove();
                                        markers.get(j).remove();
                                    } catch (Exception e) { }
                                }
                            }
                            if (markers != null) markers.clear();
                            if (circles != null) circles.clear();

                            // The coordinate lists are shared with the entry, not copied;
                            // redrawOverlays only reads them before dropping the references.
                            lats = geoEntries.get(i).latitudes;
                            longs = geoEntries.get(i).longitudes;

                            // Copies of the entry's radii and flags, so later edits leave the
                            // cached entry whole.
                            radii = new ArrayList<Integer>(geoEntries.get(i).radii);
                            outsideFlags = new ArrayList<Boolean>(geoEntries.get(i).outsideFlags);

                            latitudes = lats;
                            longitudes = longs;

                            redrawOverlays();

                            notFound = false;
                            break;
                        }
                        // saved entry without points: no remote lookup
                        noRemote = false;
                        break;
                    }
                }
            }
        }

        if (noRemote) point = findLocation(text);
        if (point == null) return;

        if (notFound) onLocationFound("", point);
    }

    /**
     * Loads the saved entries once; later calls return at once while the list exists. Each stored
     * value is read as first...second...third||points: the part after || goes to
     * GeoEntry.parsePoints and the aliases are lowercased. Every value adds an entry, even one
     * that did not parse.
     */
    public static void loadGeoEntries(Context context) {
        if (geoEntries != null) return;

        if (geoEntries == null) geoEntries = new ArrayList<GeoEntry>();
        geoEntries.clear();

        SharedPreferences preferences = context.getSharedPreferences("geo_voice", Context.MODE_PRIVATE);
        Map<String, ?> map = preferences.getAll();
        if (map == null) return;
        if (map.values() == null) return;
        Object[] entries = map.values().toArray();
        if (entries == null) return;

        for (int i = 0; i < entries.length; i++) {
            GeoEntry entry = new GeoEntry();

            String st = (String) entries[i];
            if (st != null) {
                if (st.length() >= 2) {
                    // split drops trailing empty parts, so a value ending in || with no points
                    // string has one part and its entry gets no aliases.
                    String[] delim = st.split("\\|\\|");
                    if (delim.length == 2) {
                        entry.parsePoints(delim[1]);
                        // Trailing empty aliases vanish the same way: home...flat... splits into
                        // two parts, so reading the third throws, is caught and thirdAlias stays
                        // unset.
                        delim = delim[0].split("\\.\\.\\.");
                        try {
                            String aliases = delim[0];
                            entry.firstAlias = aliases.toLowerCase();

                            aliases = delim[1];
                            entry.secondAlias = aliases.toLowerCase();

                            aliases = delim[2];
                            entry.thirdAlias = aliases.toLowerCase();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            geoEntries.add(entry);
        }
    }

    /**
     * Rewrites the whole geo_voice store from geoEntries in the format loadGeoEntries reads. Null
     * entries and entries with no first alias are skipped; keys are p plus the list index, so
     * skipped entries leave gaps in the numbering.
     */
    public static void saveGeoEntries(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("geo_voice", Context.MODE_PRIVATE);

        SharedPreferences.Editor pEditor = preferences.edit();
        pEditor.clear();

        if (geoEntries != null) {
            for (int i = 0; i < geoEntries.size(); i++) {
                GeoEntry entry = geoEntries.get(i);
                if (entry == null) continue;

                if ((entry.firstAlias == null) && (entry.secondAlias == null) && (entry.thirdAlias == null)) continue;
                if (entry.firstAlias == null || entry.firstAlias.length() == 0) continue;
                String name = "p" + i;

                String alias = "";
                // Missing aliases still write their separator, keeping the three alias slots in
                // order. Example: aliases home, flat and no third give home...flat...|| followed
                // by the points string.
                if (entry.firstAlias != null) alias += entry.firstAlias + "..."; else alias += "...";
                if (entry.secondAlias != null) alias += entry.secondAlias + "..."; else alias += "...";
                if (entry.thirdAlias != null) alias += entry.thirdAlias + "||"; else alias += "||";

                String st = entry.pointsToString();

                alias += st;

                pEditor.putString(name,alias);
            }
        }

        pEditor.apply();
    }

    /**
     * Opens GeoVoiceActivity; an OK result with code 130 completes the edit in onActivityResult.
     */
    public void goto_mic(@SuppressWarnings("unused") View view) {
        Intent intent = new Intent(this, GeoVoiceActivity.class);
        this.startActivityForResult(intent, 130);
    }

    /**
     * Removes the aliases longer than one character of the entry at replaceIndex from each
     * candidate, as words in the middle, at the start or at the end, replacing each with one
     * space. The list is changed in place and returned. Example: alias home turns drive home now
     * into drive now. An out-of-range or negative index returns the list unchanged.
     */
    public static ArrayList<String> stripPlaceNames(ArrayList<String> candidates, int replaceIndex) {
        if (geoEntries == null) return candidates;
        if (geoEntries.size() <= replaceIndex) return candidates;

        GeoEntry entry = null;
        try {
            entry = geoEntries.get(replaceIndex);
        } catch (Exception e) { }
        if (entry == null) return candidates;

        String newString;
        for (int i = 0; i < candidates.size(); i++) {
            newString = candidates.get(i);
            if ((!(entry.firstAlias == null)) && (entry.firstAlias.length() > 1)) {
                newString = newString.replace(" " + entry.firstAlias + " ", " ");
                newString = newString.replace(entry.firstAlias + " ", " ");
                newString = newString.replace(" " + entry.firstAlias, " ");
            }
            if ((!(entry.secondAlias == null)) && (entry.secondAlias.length() > 1)) {
                newString = newString.replace(" " + entry.secondAlias + " ", " ");
                newString = newString.replace(entry.secondAlias + " ", " ");
                newString = newString.replace(" " + entry.secondAlias, " ");
            }
            if ((!(entry.thirdAlias == null)) && (entry.thirdAlias.length() > 1)) {
                newString = newString.replace(" " + entry.thirdAlias + " ", " ");
                newString = newString.replace(entry.thirdAlias + " ", " ");
                newString = newString.replace(" " + entry.thirdAlias, " ");
            }

            candidates.set(i, newString);
        }

        return candidates;
    }

    /**
     * Returns the index of the first saved entry with an alias found as a word in a candidate,
     * trying candidates in order, and loads that entry's points, radii and flags as the pending
     * static lists, shared rather than copied. Matching is case-sensitive against the lowercased
     * aliases and needs a space on at least one side, so a candidate equal to the alias alone does
     * not match. Example: go to work matches alias work through endsWith. Returns -1 with no
     * context or no match.
     */
    public static int findPlaceIndex(ArrayList<String> candidates, Context context) {
        if (context == null) return -1;
        loadGeoEntries(context);

        if (geoEntries == null) return -1;
        int selIndex = -1;

        String candidate;
        for (int j = 0; j < candidates.size(); j++) {
            candidate = candidates.get(j);
            if (candidate.length() < 2) continue;
            for (int i = 0; i < geoEntries.size(); i++) {
                GeoEntry entry = geoEntries.get(i);

                if ((!(entry.firstAlias == null)) && (entry.firstAlias.length() > 1)) {
                    if (candidate.contains(" " + entry.firstAlias + " ") || candidate.startsWith(entry.firstAlias + " ") ||
                            candidate.endsWith(" " + entry.firstAlias)) {
                        selIndex = i;
                    }
                }
                if ((!(entry.secondAlias == null)) && (entry.secondAlias.length() > 1)) {
                    if (candidate.contains(" " + entry.secondAlias + " ") || candidate.startsWith(entry.secondAlias + " ") ||
                            candidate.endsWith(" " + entry.secondAlias)) {
                        selIndex = i;
                    }
                }
                if ((!(entry.thirdAlias == null)) && (entry.thirdAlias.length() > 1)) {
                    if (candidate.contains(" " + entry.thirdAlias + " ") || candidate.startsWith(entry.thirdAlias + " ") ||
                            candidate.endsWith(" " + entry.thirdAlias)) {
                        selIndex = i;
                    }
                }
                if (selIndex>=0) {
                    latitudes = entry.latitudes;
                    longitudes = entry.longitudes;
                    outsideFlags = entry.outsideFlags;
                    radii = entry.radii;

                    return selIndex;
                }
            }
        }

        return selIndex;
    }
}
