/*
 * Lets the user place, select, resize, drag and delete circular points on a Google map, and find
 * places through saved voice entries, online geocoding or the platform Geocoder, then return the
 * points as an event location. Points live in static, index-aligned lists that callers can fill
 * through setPoints. setPoints or searchPlace stage coordinates in pointLats/pointLngs,
 * drawMarkers turns them into circles and markers, and mapResultReturn copies the marker positions
 * back before finishWithResult closes with RESULT_OK. The seek bar maps its progress to meters
 * over a range chosen by driver mode, and setMode switches which controls are visible. onCreate
 * returns early until location permission is granted, and the screen is then built again.
 */
package ru.talrolor.schedule.flow_new_task;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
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

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.alarm.Alarm;
import app.alarm.EventExtras;
import app.fetch.HttpFetchThread;
import app.ixsaria.LocationAlarmController;
import mapsupport.GeocodeRequestListener;
import mapsupport.MapReadyHandler;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_settings.GeoVoiceActivity;
import ru.talrolor.schedule.utils.VoiceInput;
import app.theme.BaseScheduleActivity;

public class MapEditor extends BaseScheduleActivity {

	/**
	 * Set to the running activity in onCreate and cleared in onDestroy, so static code can reach
	 * the live screen; it is null while none exists.
	 */
	public static MapEditor instance;
	/**
	 * Read from the "voice_settings" extra; when it is 1, the mic button is shown and both
	 * map-type buttons are hidden.
	 */
	public int voiceSettings = 0;
	/**
	 * Stays -1 unless the "voice_index" extra supplies a value; any other value shows the button
	 * wired to removeFromVoice.
	 */
	public int voiceIndex = -1;
	public ProgressBar progressBar;
	public AutoCompleteTextView searchField;
	public ImageButton micButton;
	public ImageButton removeMicButton;
	public ImageButton mapButton;
	public ImageButton map4Button;
	public ImageButton insideOutsideButton;
	public ImageButton addPointButton;
	public ImageButton removePointButton;
	public ImageButton backButton;
	public ImageButton currentLocationButton;
	public ImageButton removeSearchButton;
	public RelativeLayout mapLayout;
	public LinearLayout buttonsLayout;
	public LinearLayout centerLayout;
	public RelativeLayout searchLayout;

	/**
	 * The static point lists are index-aligned: entry i of markers, mapMarkers, markerRadii and
	 * markerOutside all describe the same point, so every add or remove must touch all four at the
	 * same index. Because they are static, they outlive the activity until resetState.
	 */
	public static ArrayList<Marker> markers = null;
	/**
	 * Index into the aligned lists of the point that the seek bar and the inside/outside toggle
	 * act on; -1 means no point is selected.
	 */
	public static int selectedMarker = -1;
	public static ArrayList<Circle> mapMarkers = null;
	public static ArrayList<Integer> markerRadii = null;
	public static ArrayList<Boolean> markerOutside = null;
	/**
	 * Staged coordinates waiting to be drawn. drawMarkers turns them into map objects and then
	 * sets both lists to null, and mapResultReturn refills them from the marker positions on exit.
	 */
	public static ArrayList<Double> pointLats = null;
	public static ArrayList<Double> pointLngs = null;
	/**
	 * Set to 1 by the "nomap" extra. In that mode circles are drawn with a fixed 40 m radius in
	 * grey, and the map layout and the inside/outside button stay hidden.
	 */
	public static int noMapMode = 0;
	/**
	 * Radius in meters shown by the seek bar and applied to the selected circle; finishWithResult
	 * stores it as "last_radius" when the map is in use.
	 */
	public static int radius = 250;
	/**
	 * Last point drawn by the build path of drawMarkers, or null when none was drawn.
	 */
	public static LatLng lastPoint;
	public static float lastZoom;

	/**
	 * Text of the search field captured by mapResultReturn; it becomes the alarm title or
	 * description when those are empty.
	 */
	public static String enteredAddress = null;
	/**
	 * Address from the "ext_addr" extra, searched on open. showPlace clears it once it is used,
	 * and picking a suggestion clears it as well.
	 */
	public String externalAddress = null;
	public SeekBar r;
	/**
	 * Taken from the "db_id" extra and passed on to the time settings screen.
	 */
	public int dbId = 0;
	/**
	 * Set by the "save_local" extra; when true, finishing also saves a quick event.
	 */
	public boolean saveLocal = false;
	public TextView seek;
	/**
	 * Starts at 10, which matches no branch of setMode, so the first setMode call with a value
	 * from 0 to 3 always applies its layout.
	 */
	public int mode = 10; // 0 - map visible etc..
	public Geocoder geocoder = null;
	public boolean markerShown = false;
	public SupportMapFragment mapFragment = null;
	public GoogleMap googleMap = null;
	public RelativeLayout pp;

	/**
	 * Collects every drawn point so the camera can fit them all. It is null when fewer than two
	 * points exist, and the delayed retry then skips the fit.
	 */
	public LatLngBounds.Builder bounds = null;
	/**
	 * Padding in pixels for the bounds fit, set by drawMarkers to 38 dp converted with the display
	 * density.
	 */
	public int boundsPadding = 0;
	/**
	 * Inside/outside state shown on the toggle button. It follows the selected point, or the
	 * pending choice while adding points with none selected.
	 */
	public boolean selectedOutside = false;
	/**
	 * Add-point mode flag toggled by onAddPointClick; it is forced back on whenever no markers
	 * exist.
	 */
	public boolean addingPoints = false;

	/**
	 * Stroke colour of an inside point's circle, with colorInside as its fill. Outside points use
	 * a fixed green fill and stroke instead, and no-map mode replaces both values with greys.
	 */
	public int colorOutside = 0xaaff7f7f;
	public int colorInside = 0x66ff7f7f;

	/**
	 * Seek bar bounds in meters. The bar's max is maxRadius - minRadius and its progress is radius
	 * - minRadius. onCreate and clampRadius switch the pair between 150..1000 and 500..10000.
	 */
	public static int minRadius = 150;
	public static int maxRadius = 1000;

	public Handler handler2;
	/**
	 * Main-thread handler that hides the center overlay 7.5 s after showPlace; showPlace creates
	 * it on first use.
	 */
	public Handler hideHandler;
	/**
	 * Set once drawMarkers has moved the camera to a built point, and reset to false in onCreate.
	 */
	public boolean centerSet = false;

	/**
	 * Feeds savedPlaces to the search drop-down. Each item shows its toString text, which
	 * searchPlace compares against the query.
	 */
	public ArrayAdapter<EventExtras> suggestionAdapter;

	/**
	 * Read from the "driver" preference in onCreate. It selects the 500..10000 m range and
	 * kilometre formatting in formatRadius.
	 */
	public static boolean driverMode = false;

	/**
	 * Switches the layout between states. Mode 1 hides the map and shows the remove button with
	 * the locator icon. Mode 0 shows the map with the back button. Mode 2 (edit point) shows the
	 * map with the remove button. Mode 3 (nothing selected) hides the map and shows back. The
	 * inside/outside button is shown first and then hidden for mode 1 or no-map mode, and no-map
	 * mode hides the map after the mode branch whatever the mode. Asking for the current mode does
	 * nothing.
	 */
	public final void setMode(int newMode) {
		if (mode == newMode) return;
		mode = newMode;
		insideOutsideButton.setVisibility(View.VISIBLE);
		if (noMapMode == 1) insideOutsideButton.setVisibility(View.GONE);
		if (newMode == 1) {
			insideOutsideButton.setVisibility(View.GONE);
			addPointButton.setVisibility(View.GONE);
			addingPoints = false;
			mapLayout.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			removePointButton.setVisibility(View.VISIBLE);
			removePointButton.setBackgroundResource(R.drawable.map_locator);
		} else if (newMode == 0) {
			mapLayout.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			removePointButton.setVisibility(View.GONE);
		} else if (newMode == 2) { // edit point
			mapLayout.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			removePointButton.setVisibility(View.VISIBLE);
			removePointButton.setBackgroundResource(R.drawable.map_locator);
		} else if (newMode == 3) { // nothing selected
			mapLayout.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			removePointButton.setVisibility(View.GONE);
		}
		if (noMapMode == 1) {
			mapLayout.setVisibility(View.GONE);
			insideOutsideButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the static point lists, the selection, no-map mode, the entered address and the voice
	 * screen's saved texts, so the next launch starts with no points. radius, the radius range and
	 * savedPlaces keep their values.
	 */
	public static void resetState() {
		markers = null;
		selectedMarker = -1;
		mapMarkers = null;
		markerRadii = null;
		markerOutside = null;
		pointLats = null;
		pointLngs = null;
		noMapMode = 0;
		enteredAddress = null;
		GeoVoiceActivity.savedText1 = null;
		GeoVoiceActivity.savedText2 = null;
		GeoVoiceActivity.savedText3 = null;
		autoShowDropDown = true;
	}

	/**
	 * Puts the points on googleMap in one of two ways. With existing markers, it removes each
	 * circle and marker and adds it again at its current position and stored radius. Otherwise it
	 * builds them from the staged pointLats/pointLngs with markerRadii and markerOutside, selects
	 * the first, moves the camera, fits all points when there are two or more, and then clears the
	 * staged lists. It needs a non-null googleMap and radius and flag lists at least as long as
	 * the lists read with them.
	 */
	public final void drawMarkers() {
		if (markers == null) {
			markers = new ArrayList<Marker>();
			selectedMarker = -1;
		}
		if (mapMarkers == null) mapMarkers = new ArrayList<Circle>();
		if (markerRadii == null) markerRadii = new ArrayList<Integer>();
		if (markerOutside == null) markerOutside = new ArrayList<Boolean>();
		// Redraw path: the old map objects are removed before being replaced, and a failed removal
		// is ignored so the rest still redraw.
		if (markers.size() != 0) {
			for (int t = 0; t < mapMarkers.size(); t++) {
				try {
					mapMarkers.get(t).remove();
					markers.get(t).remove();
				} catch (Exception e) {
				}
			}
			for (int nn = 0; nn < mapMarkers.size(); nn++) {
				// The drawn circle is 15 m smaller than the stored radius, e.g. 250 is drawn as
				// 235 m; the seek bar handlers keep the same offset.
				int rsize = markerRadii.get(nn) - 15;
				if (noMapMode == 1) rsize = 40;
				CircleOptions circleOptions = new CircleOptions();
				Circle mm = mapMarkers.get(nn);
				LatLng m;
				m = mm.getCenter();
				circleOptions.center(m); // Center
				circleOptions.radius(rsize); // Radius in meters
				circleOptions.strokeWidth(2.0f);
				if (markerOutside.get(nn)) {
					circleOptions.fillColor(0x661fee1f);
					circleOptions.strokeColor(0xee1fee1f);
				} else {
					circleOptions.fillColor(colorInside);
					circleOptions.strokeColor(colorOutside);
				}
				// Replaces the old Circle at the same index, which keeps it aligned with markers
				// and markerRadii.
				mapMarkers.set(nn, googleMap.addCircle(circleOptions));
				MarkerOptions mo = new MarkerOptions();
				mo.position(markers.get(nn).getPosition());
				mo.draggable(true);
				mo.alpha(0.8f);
				mo.flat(true);
				mo.icon(BitmapDescriptorFactory.defaultMarker(0.0f));

				markers.set(nn, googleMap.addMarker(mo));
			}
			// The selected point is outlined in blue only when there is more than one point to
			// tell apart.
			if (selectedMarker != -1 && mapMarkers.size() > 1) {
				mapMarkers.get(selectedMarker).setStrokeColor(0xee2f9fef);
			}
		} else {
			// Build path: without staged coordinates there is nothing to draw.
			if (pointLats == null) return;
			if (pointLats.size() == 0) return;
			// Drawing staged points ends add-point mode and hides its button.
			addPointButton.setBackgroundResource(R.drawable.map_notselected);
			addPointButton.setVisibility(View.GONE);
			addingPoints = false;
			mapMarkers.clear();
			markers.clear();
			bounds = new LatLngBounds.Builder();
			// The first staged point becomes selected, and its inside/outside flag sets the toggle
			// button inside the loop.
			selectedMarker = 0;
			int markersCount = 0;
			LatLng last = null;
			for (int n = 0; n < pointLats.size(); n++) {
				markersCount++;
				int rsize = markerRadii.get(n) - 15;
				if (noMapMode == 1) rsize = 40;
				last = new LatLng(pointLats.get(n), pointLngs.get(n));
				bounds.include(last);
				// draw circle
				CircleOptions circleOptions = new CircleOptions();
				circleOptions.center(last); // Center
				circleOptions.radius(rsize); // Radius in meters
				circleOptions.strokeWidth(2.0f);
				if (markerOutside.get(n)) {
					circleOptions.fillColor(0x661fee1f);
					circleOptions.strokeColor(0xee1fee1f);
				} else {
					circleOptions.fillColor(colorInside);
					circleOptions.strokeColor(colorOutside);
				}

				if (n == selectedMarker) {
					selectedOutside = markerOutside.get(selectedMarker);
					// In no-map mode the button always shows the outside state, whatever the
					// stored flag says.
					if (noMapMode == 1) selectedOutside = true;
					if (selectedOutside) {
						insideOutsideButton
								.setBackgroundResource(R.drawable.map_selected);
					} else {
						insideOutsideButton
								.setBackgroundResource(R.drawable.map_notselected);
					}
				}

				mapMarkers.add(googleMap.addCircle(circleOptions));
				MarkerOptions mo = new MarkerOptions();
				mo.position(last);
				mo.draggable(true);
				mo.alpha(0.8f);
				mo.flat(true);
				mo.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
				markers.add(googleMap.addMarker(mo));
			}
			// 38 dp in pixels, e.g. 114 px on a screen with density 3.
			boundsPadding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 38, this.getResources()
							.getDisplayMetrics());
			if (last != null) {
				// The camera first jumps to the last point at zoom 13.4, so a single point is
				// framed even when no bounds fit follows.
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last, 13.4f));
			}
			lastPoint = last;
			if (lastPoint != null) centerSet = true;
			// A bounds fit needs at least two points; with one point, the zoomed jump above is the
			// final view.
			if (markersCount < 2) bounds = null;
			if (pointLats == null) bounds = null;
			if (pointLats.size() < 2) bounds = null;

			boolean delayed = false;
			// newLatLngBounds with padding throws if the map has not been laid out yet. The
			// failure is caught here and the fit is tried once more after 1.8 s.
			if (markersCount > 1) {
				try {
					if (bounds != null) {
						googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), boundsPadding));
					}
				} catch (Exception e) {
					delayed = true;
				}
			}
			if (delayed) {
				// The retry reads the bounds field when it runs, so a null value at that time
				// skips the fit; a second failure is only printed.
				Handler handlerM = new Handler(Looper.getMainLooper());
				handlerM.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (bounds != null) {
								googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
										boundsPadding));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1800);
			}

			// The staged lists are consumed here, so a later call takes the redraw path instead of
			// building the points again.
			pointLats = null;
			pointLngs = null;
			if (mapMarkers.size() > 0) {
				selectedMarker = 0;
				if (mapMarkers.size() > 1)
					mapMarkers.get(selectedMarker).setStrokeColor(0xee2f9fef);
			}
		}
	}

	/**
	 * Toggles add-point mode and its button. Turning the mode off while no markers exist is
	 * refused: it stays on with the button shown. Returns early if the button is not bound yet or
	 * the marker list is null.
	 */
	public void onAddPointClick(View view) {
		if (addPointButton == null) return;
		if (markers == null) return;
		addingPoints = !addingPoints;
		if (addingPoints) {
			addPointButton.setVisibility(View.VISIBLE);
			addPointButton.setBackgroundResource(R.drawable.map_selected);
		} else {
			if (markers.size() == 0) {
				addPointButton.setVisibility(View.VISIBLE);
				addingPoints = true;
				addPointButton.setBackgroundResource(R.drawable.map_selected);
			} else {
				addPointButton.setVisibility(View.GONE);
				addPointButton
						.setBackgroundResource(R.drawable.map_notselected);
			}
		}
	}

	/**
	 * Builds the editor. It requests location permission and stops if it is missing, keeps or
	 * creates the point lists, binds the views and reads the launch extras. It then restores the
	 * radius, starts loading the map asynchronously and sets the seek bar range from driver mode.
	 * Finally it wires the search, seek bar and suggestion listeners and searches any external
	 * address half a second later.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		this.instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_editor);
		// Any address captured on a previous visit is dropped for this session.
		enteredAddress = null;

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			try {
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setHomeButtonEnabled(true);
				ab.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						2.0f, this.getResources().getDisplayMetrics()));
			} catch (Exception e) {
			}
		}

		// Without background location permission the permission request is shown and onCreate
		// returns before any view is bound; onRequestPermissionsResult builds it once granted.
		if (ContextCompat.checkSelfPermission(this, MainActivity.backgroundLocationPermission()) == PackageManager.PERMISSION_GRANTED) {
		} else {
			ActivityCompat.requestPermissions(this, new String[] {
							MainActivity.backgroundLocationPermission(),
							Manifest.permission.ACCESS_FINE_LOCATION }, 0);
			return;
		}

		centerSet = false;
		// Existing static markers are kept, so points from an earlier visit survive until
		// resetState.
		if (markers == null) {
			markers = new ArrayList<Marker>();
			selectedMarker = -1;
		}
		if (mapMarkers == null) mapMarkers = new ArrayList<Circle>();
		if (markerRadii == null) markerRadii = new ArrayList<Integer>();
		if (markerOutside == null) markerOutside = new ArrayList<Boolean>();

		progressBar = (ProgressBar) findViewById(R.id.progressBarHUI3);
		searchField = (AutoCompleteTextView) findViewById(R.id.editTextHUI3);
		micButton = (ImageButton) findViewById(R.id.imageButtonMic);
		removeMicButton = (ImageButton) findViewById(R.id.imageButtonRemoveMic);
		mapButton = (ImageButton) findViewById(R.id.imageButtonMap);
		map4Button = (ImageButton) findViewById(R.id.imageButton4Map);
		insideOutsideButton = (ImageButton) findViewById(R.id.imageButton3);
		addPointButton = (ImageButton) findViewById(R.id.imageButton2);
		removePointButton = (ImageButton) findViewById(R.id.imageButtonRemovePoint);
		backButton = (ImageButton) findViewById(R.id.imageButton);
		currentLocationButton = (ImageButton) findViewById(R.id.imageButtonMapCurLocation);
		removeSearchButton = (ImageButton) findViewById(R.id.imageButtonRemoveSearch);
		mapLayout = (RelativeLayout) findViewById(R.id.linear_map_inside);
		buttonsLayout = (LinearLayout) findViewById(R.id.buttonsMapId);
		centerLayout = (LinearLayout) findViewById(R.id.showCenter);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);

		buttonsLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		currentLocationButton.setVisibility(View.VISIBLE);
		removeSearchButton.setVisibility(View.GONE);
		centerLayout.setVisibility(View.GONE);

		// With no points the screen opens on the search bar in add-point mode; with points it
		// shows the action buttons instead.
		if (markers.size() == 0) {
			addPointButton.setBackgroundResource(R.drawable.map_selected);
			addingPoints = true;
		} else {
			buttonsLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			currentLocationButton.setVisibility(View.GONE);
			removeSearchButton.setVisibility(View.VISIBLE);
		}

		// Reset before reading the extras, so a launch without "nomap" always uses the map.
		noMapMode = 0;
		Intent extra = getIntent();
		voiceSettings = 0;
		saveLocal = false;
		if (extra != null) {
			saveLocal = extra.getIntExtra("save_local", 0) == 1;
			noMapMode = extra.getIntExtra("nomap", 0);
			dbId = extra.getIntExtra("db_id", 0);
			voiceSettings = extra.getIntExtra("voice_settings", 0);
			voiceIndex = extra.getIntExtra("voice_index", -1);
			externalAddress = extra.getStringExtra("ext_addr");
		}
		// No-map mode pins the radius to the minimum and switches circles to faint greys.
		if (noMapMode == 1) {
			radius = minRadius;
			colorInside = 0x22555555;
			colorOutside = 0x22777777;
		} else {
			// The saved last radius is read only when radius is exactly minRadius + 100 (250 with
			// the 150 minimum), as it starts. The result is then clamped into [minRadius, maxRadius].
			if (radius == minRadius + 100) {
				SharedPreferences sharedPref = getSharedPreferences(
						"sound_helper", Context.MODE_PRIVATE);
				radius = sharedPref.getInt("last_radius", minRadius + 100);
			}
			if (radius < minRadius) radius = minRadius;
			if (radius > maxRadius) radius = maxRadius;
		}

		// Any IME action from Go to Done runs a search for the typed text. A failed search is
		// ignored and the action still counts as handled.
		searchField
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if ((actionId == EditorInfo.IME_ACTION_GO)
								|| (actionId == EditorInfo.IME_ACTION_SEARCH)
								|| (actionId == EditorInfo.IME_ACTION_SEND)
								|| (actionId == EditorInfo.IME_ACTION_NEXT)
								|| (actionId == EditorInfo.IME_ACTION_DONE)) {
							final TextView htm2 = searchField;
							try {
								String baseLocation = htm2.getText().toString();
								searchPlace(MapEditor.this, baseLocation);
							} catch (Exception e) {
							}
							handled = true;
						}
						return handled;
					}
				});

		hideKeyboard();

		pp = (RelativeLayout) findViewById(R.id.parentMap);

		r = (SeekBar) findViewById(R.id.seekBar);
		seek = (TextView) findViewById(R.id.textViewSmallMap);

		if (ContextCompat.checkSelfPermission(this, MainActivity.backgroundLocationPermission()) == PackageManager.PERMISSION_GRANTED) {
			FragmentManager fm = getSupportFragmentManager();
			mapFragment = (SupportMapFragment) fm
					.findFragmentById(R.id.gmap);
			// If the layout has no map fragment, the Play services state is checked and its error
			// dialog shown, and the screen switches to the button row with an empty search field.
			// The fragment lookup is then tried again.
			if (mapFragment == null) {
				GoogleApiAvailability api = GoogleApiAvailability.getInstance();
				int code = api.isGooglePlayServicesAvailable(this);
				if (code != ConnectionResult.SUCCESS) {
					Dialog d = api.getErrorDialog(this, code, 0);
					if (d != null) d.show();
					showSearchField();
					searchField.setText("");
				}

				mapFragment = (SupportMapFragment) fm
						.findFragmentById(R.id.gmap);
			}
			if (mapFragment != null) {
				// The map is delivered asynchronously through MapReadyHandler. While googleMap is
				// null, the Play services state is checked again.
				mapFragment.getMapAsync(new MapReadyHandler(this));
				if (googleMap == null) {
					GoogleApiAvailability api = GoogleApiAvailability.getInstance();
					int code = api
							.isGooglePlayServicesAvailable(getApplicationContext());
					if (code != ConnectionResult.SUCCESS) {
						Dialog d = api.getErrorDialog(this, code, 0);
						if (d != null) d.show();
						showSearchField();
						searchField.setText("");
					}
				}
			}
		}

		pp.requestFocus();
		hideKeyboard();

		// Driver mode comes from the network preferences and selects the radius range: 150..1000 m
		// normally, 500..10000 m when set. The bar's max is the span, 850 or 9500.
		SharedPreferences sharedPref = getSharedPreferences(
				"talrolor_shedule_network",
				Context.MODE_PRIVATE);
		driverMode = sharedPref.getBoolean("driver", false);
		if (!driverMode) {
			this.minRadius = 150;
			this.maxRadius = 1000;
		} else {
			this.minRadius = 500;
			this.maxRadius = 10000;
		}
		r.setMax(maxRadius - minRadius);
		LocationAlarmController.setHighAccuracy(driverMode);
		if (driverMode) {
			// In driver mode a radius below 500 becomes minRadius + 100, which is 600.
			if (radius < minRadius) radius = minRadius + 100;
		}
		// clampRadius may switch the range to fit the radius before returning the bar progress,
		// e.g. radius 250 with 150..1000 gives progress 100.
		r.setProgress(clampRadius(radius));
		seek.setText(this.formatRadius(radius));

		// Both handlers turn bar progress back into meters by adding minRadius, e.g. progress 350
		// with minimum 150 gives 500 m, drawn as a 485 m circle. In no-map mode they only set
		// radius to 15 and leave the circles alone.
		r.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (noMapMode == 1) {
					radius = 15;
					return;
				}
				// Without a selected point the bar changes nothing, not even radius.
				if (selectedMarker == -1) return;
				int progress = seekBar.getProgress();
				progress += minRadius;
				radius = progress;
				seek.setText(formatRadius(radius));
				if (markers == null) return;
				// Dropping the thumb resizes the circle only; onProgressChanged below is the
				// handler that also stores the value in markerRadii.
				mapMarkers.get(selectedMarker).setRadius(radius - 15);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (noMapMode == 1) {
					radius = 15;
					return;
				}
				if (selectedMarker == -1) return;
				progress += minRadius;
				radius = progress;
				seek.setText(formatRadius(radius));

				if (markers == null) return;
				mapMarkers.get(selectedMarker).setRadius(radius - 15);
				markerRadii.set(selectedMarker, radius);
			}
		});

		// An empty editor ends in add-point mode: this call turns the mode off, and because no
		// markers exist onAddPointClick turns it back on and shows the button.
		if (markers.size() == 0) onAddPointClick(null);
		// Mode 3 when no point is selected, otherwise mode 0 with the map and back button.
		if (selectedMarker == -1) {
			setMode(3);
		} else {
			setMode(0);
		}
		if (noMapMode == 1) {
			map4Button.setVisibility(View.GONE);
			colorInside = 0x22555555;
			colorOutside = 0x22777777;
		} else {
			map4Button.setVisibility(View.VISIBLE);
		}

		// When launched from the voice settings, the mic replaces the map-type buttons. The
		// remove-voice button appears only when an existing voice index was passed.
		if (voiceSettings == 1) {
			micButton.setVisibility(View.VISIBLE);
			map4Button.setVisibility(View.GONE);
			mapButton.setVisibility(View.GONE);
			if (voiceIndex != -1) {
				removeMicButton.setVisibility(View.VISIBLE);
			} else {
				removeMicButton.setVisibility(View.GONE);
			}
		} else {
			micButton.setVisibility(View.GONE);
		}

		// Saved places must be loaded before the adapter is built, because the adapter is created
		// over this same list.
		loadSavedPlaces(this);

		suggestionAdapter = new ArrayAdapter<EventExtras>(this,
				android.R.layout.simple_list_item_1, savedPlaces);
		// A single typed character is enough to show suggestions.
		searchField.setThreshold(1);
		searchField.setAdapter(suggestionAdapter);

		searchField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAutocompleteClick(v);
			}
		});
		// The drop-down opens by itself only on the first focus after resetState, because the
		// static flag is cleared on any focus change.
		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && autoShowDropDown) {
					onAutocompleteClick(v);
				}
				autoShowDropDown = false;
			}
		});

		searchField
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(android.widget.AdapterView<?> parent,
											View view, int position, long id) {
						hideKeyboard();
						// Guards against positions beyond either the saved list or the adapter's
						// current, possibly filtered, count.
						if (savedPlaces == null) return;
						if (position >= savedPlaces.size()) return;
						if (position >= parent.getAdapter().getCount()) return;
						// Clearing externalAddress keeps showPlace from treating this search as
						// the external-address case.
						externalAddress = null;
						String place = parent.getAdapter().getItem(position).toString();
						searchField.setText(place);
						try {
							searchPlace(MapEditor.this, place);
						} catch (Exception e) {
							e.printStackTrace();
						}
						searchField.dismissDropDown();
					}

				});
		// The address passed with "ext_addr" is searched 500 ms later. searchPlace does nothing if
		// googleMap is still null by then.
		if (externalAddress != null) {
			searchField.setText(externalAddress);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					searchPlace(MapEditor.this, externalAddress);
				}
			}, 500);
		}

	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map_editor, menu);
		return true;
	}

	/**
	 * Returns meters as "N m" normally. In driver mode it returns kilometres rounded to one
	 * decimal and cut to three characters. For example, 2345 becomes round(23.45)=23, then 2.3,
	 * giving "2.3 km"; 5000 gives "5.0 km"; 10000 gives "10.0", cut to "10." and shown as "10 km".
	 */
	public final String formatRadius(int rad) {
		if (driverMode == false) return rad + " m";
		String m2 = Float.toString(Math.round(rad / 100.0f) / 10.0f);
		if (m2.length() > 3) m2 = m2.substring(0, 3);
		if (m2.length() < 3) m2 += "0";
		if (m2.length() < 3) m2 += "0";
		if (m2.length() < 3) m2 += "0";
		if (m2.equals("10.")) {
			m2 = "10";
		}
		m2 = m2 + " km";
		return m2;
	}

	/**
	 * Places from the "geo_voice" preferences, loaded once by loadSavedPlaces. resetState leaves
	 * the list in place, so the preferences are read only on the first load in the process.
	 */
	public static ArrayList<EventExtras> savedPlaces = null;

	/**
	 * Resolves a query in order. A saved place whose text equals the query, ignoring case,
	 * replaces all points with that place's points. Otherwise online geocoding is started, and
	 * only if starting it throws is the platform Geocoder tried synchronously, with a toast when
	 * that also fails. A local hit is centred with showPlace, while an online result goes to the
	 * GeocodeRequestListener that geocodeOnline creates. Nothing happens while googleMap is null
	 * or the query is blank.
	 */
	public static void searchPlace(MapEditor editor, String query) {
		editor.hideKeyboard();
		if (editor.googleMap == null || query == null) return;
		query = query.trim();
		if (query.length() == 0) return;
		LatLng newPos = null;
		boolean exit = true;
		loadSavedPlaces(editor);
		if (savedPlaces != null) { // search saved and exit
			for (int i = 0; i < savedPlaces.size(); i++) {
				if (savedPlaces.get(i) == null) continue;
				if (savedPlaces.get(i).toString().equalsIgnoreCase(query) == false)
					continue;
				// A match, even one without coordinates, stops the fallback to geocoding.
				exit = false;
				if (savedPlaces.get(i).lats.size() > 0
						&& savedPlaces.get(i).lngs.size() > 0) {
					newPos = new LatLng(savedPlaces.get(i).lats.get(0),
							savedPlaces.get(i).lngs.get(0));
					if (mapMarkers != null && mapMarkers.size() > 0) {
						for (int i2 = 0; i2 < mapMarkers.size(); i2++) {
							try {
								mapMarkers.get(i2).remove();
								markers.get(i2).remove();
							} catch (Exception e) {
							}
						}
					}
					if (markers != null) markers.clear();
					if (mapMarkers != null) mapMarkers.clear();
					// The saved place's radii and flags are copied, so removing a point leaves
					// the cached place whole.
					pointLats = savedPlaces.get(i).lats;
					pointLngs = savedPlaces.get(i).lngs;
					markerRadii = new ArrayList<Integer>(savedPlaces.get(i).radii);
					markerOutside = new ArrayList<Boolean>(savedPlaces.get(i).externals);
					// drawMarkers takes the build path because both marker lists were just
					// emptied. It then sets the staged lists back to null, which detaches them
					// from the saved place.
					editor.drawMarkers();
				}
				break;
			}
		}

		if (exit) {
			try {
				editor.geocodeOnline(query);
			} catch (Exception e) {
				boolean error = false;
				try {
					newPos = editor.geocodeLocal(query);
				} catch (Exception e2) {
					error = true;
				}
				if (error || newPos == null) {
					Toast.makeText(
							editor,
							editor.getResources().getString(
									R.string.not_avail),
							Toast.LENGTH_LONG).show();
				}
			}
		}
		// Saved-place matches return here, because drawMarkers has already drawn and framed them.
		if (newPos == null || exit == false) return;
		editor.showPlace("", newPos);
	}

	/**
	 * Schedules a background HTTP request to the public geocoding JSON endpoint for the
	 * URL-encoded address, and gives the listener the trimmed raw address. Without network it
	 * shows a toast and returns. For example, "Red Square" is encoded as "Red+Square".
	 */
	public final void geocodeOnline(String address) {
		if (!HttpFetchThread.hasNetwork(this)) {
			Toast.makeText(this, "Error - No connection to Internet",
					Toast.LENGTH_LONG).show();
			return;
		}
		String url = null;
		GeocodeRequestListener listener = new GeocodeRequestListener();
		address = address.trim();
		if (address.length() != 0) {
			listener.address = address;
			String addre = address;
			try {
				// If encoding fails, the raw address is used unchanged.
				addre = URLEncoder.encode(addre, "UTF-8");
			} catch (Exception e) {
			}
			if (addre.length() != 0) {
				url = "https://maps.googleapis.com/maps/api/geocode/json?address=[address]&sensor=true"
						.replace("[address]", addre);
			}
		}
		HttpFetchThread request = new HttpFetchThread(url, listener, 5, 100,
				null);
		request.schedule();
	}

	/**
	 * Looks up the address synchronously with the platform Geocoder, asking for one result and
	 * retrying up to three more times while none comes back. Returns null for empty input, when no
	 * Geocoder backend is present, when nothing is found, or when the lookup throws.
	 */
	public final LatLng geocodeLocal(String address) {

		if (address == null) return null;
		if (address.length() == 0) return null;
		if (Geocoder.isPresent() == false) {
			return null;
		}
		if (geocoder == null) geocoder = new Geocoder(this);
		if (geocoder == null) return null;

		LatLng loc = null;
		List<Address> addresses = null;
		try {
			addresses = geocoder.getFromLocationName(address, 1);
			int trial = 0;
			while (addresses == null || addresses.size() == 0) {
				trial++;
				addresses = geocoder.getFromLocationName(address, 1);
				if (trial > 2) break;
			}
			if (addresses == null) return null;
		} catch (Exception e1) {
			return loc;
		}
		if (addresses.size() < 1) return null;
		Address address2 = addresses.get(0);
		try {
			loc = new LatLng(address2.getLatitude(), address2.getLongitude());
		} catch (Exception e) {
		}
		return loc;
	}

	/**
	 * Requests focus on the layout bound in onCreate and hides the soft keyboard from its window.
	 * Any failure, such as being called before that layout is bound, is ignored.
	 */
	public final void hideKeyboard() {
		try {
			pp.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pp.getWindowToken(), 0);
			pp.requestFocus();
		} catch (Exception e) {
		}
	}

	/**
	 * Switches to the action-button row: the buttons are shown, the search layout and center
	 * overlay hidden, and the current-location button replaced by the remove-search button. Views
	 * that are still null are skipped.
	 */
	public final void showSearchField() {
		if (buttonsLayout != null) buttonsLayout.setVisibility(View.VISIBLE);
		if (searchLayout != null) searchLayout.setVisibility(View.GONE);
		if (centerLayout != null) centerLayout.setVisibility(View.GONE);
		if (currentLocationButton != null)
			currentLocationButton.setVisibility(View.GONE);
		if (removeSearchButton != null)
			removeSearchButton.setVisibility(View.VISIBLE);
		hideKeyboard();
	}

	/**
	 * Stages points for the editor to draw. The lists are stored as given rather than copied, so
	 * they must be index-aligned and the radius and flag lists at least as long as the coordinate
	 * lists.
	 */
	public static void setPoints(ArrayList<Integer> radii,
								 ArrayList<Boolean> outsides, ArrayList<Double> lats,
								 ArrayList<Double> lngs) {
		markerRadii = radii;
		markerOutside = outsides;
		pointLats = lats;
		pointLngs = lngs;
	}

	/**
	 * Ends the editor with RESULT_OK and "onMapWasClick" set to 1. It marks the current alarm as
	 * not visited, saves a quick event when "save_local" was set, and stores the radius as
	 * "last_radius" unless in no-map mode. finish() only schedules the close, so the code after it
	 * still runs.
	 */
	public final void finishWithResult() {
		Alarm ttt = TimeSettings.currentAlarm;
		if (ttt != null) ttt.visited = 0;
		// A new event from a share keeps the shared attachment, as in TimeSettings.
		if (saveLocal && ttt != null && PictureActivity.pendingSource != null && PictureActivity.pendingSource.length() > 0) ttt.addressCache = PictureActivity.pendingSource;
		Intent resultIntent = new Intent();
		resultIntent.putExtra("onMapWasClick", 1);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
		if (saveLocal) MainActivity.saveQuickEvent();
		if (noMapMode == 0) {
			SharedPreferences sharedPref = getSharedPreferences("sound_helper",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("last_radius", radius);
			editor.apply();
		}
	}

	/**
	 * Centres the camera on a found position. When an external address is pending and the place is
	 * "network", the position becomes the only point, 300 m, inside and selected, shown at zoom 15
	 * with the button row. Otherwise the center overlay is shown at zoom 17. The overlay is hidden
	 * 7.5 s later, after any earlier hide is cancelled so only the newest one counts.
	 */
	public final void showPlace(String place, LatLng newPos) {
		if (newPos == null || googleMap == null) {
			Toast.makeText(
					this,
					this.getResources().getString(R.string.not_avail),
					Toast.LENGTH_LONG).show();
			return;
		}
		float zoom2 = 17.0f;
		if (externalAddress != null && place.equalsIgnoreCase("network")) {
			externalAddress = null;

			pointLats = new ArrayList<Double>();
			pointLats.add(newPos.latitude);
			pointLngs = new ArrayList<Double>();
			pointLngs.add(newPos.longitude);
			markerRadii = new ArrayList<Integer>();
			markerRadii.add(300);
			markerOutside = new ArrayList<Boolean>();
			markerOutside.add(false);
			selectedMarker = 0;
			drawMarkers();
			zoom2 = 15.0f;

			centerLayout.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			currentLocationButton.setVisibility(View.GONE);
			removeSearchButton.setVisibility(View.VISIBLE);
		} else {
			centerLayout.setVisibility(View.VISIBLE);
		}
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newPos, zoom2));
		if (handler2 != null) {
			try {
				handler2.removeCallbacksAndMessages(null);
			} catch (Exception e) {
			}
		}
		if (hideHandler == null) {
			hideHandler = new Handler(Looper.getMainLooper());
		}
		try {
			hideHandler.removeCallbacks(hideCenterTask);
			hideHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
		}
		hideHandler.postDelayed(hideCenterTask, 7500);
		markerShown = true;
	}

	/**
	 * Kept in a field so the same Runnable can be removed before it is posted again.
	 */
	public final Runnable hideCenterTask = new Runnable() {
		@Override
		public void run() {
			centerLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Converts a radius to seek bar progress, first choosing a range that can hold it. Outside
	 * driver mode, a radius above the current max switches to 500..10000; in driver mode, one
	 * below the current min switches to 150..1000. It rewrites the static range and the bar's max.
	 * Example: driver mode off, 2000 gives 500..10000 and progress 1500; driver mode on, 300 gives
	 * 150..1000 and progress 150.
	 */
	public final int clampRadius(int r2) {
		if (driverMode == false) {
			if (r2 <= this.maxRadius) {
				this.minRadius = 150;
				this.maxRadius = 1000;
				r.setMax(maxRadius - minRadius);
			} else {
				this.minRadius = 500;
				this.maxRadius = 10000;
				r.setMax(maxRadius - minRadius);
			}
		} else {
			if (r2 >= this.minRadius) {
				this.minRadius = 500;
				this.maxRadius = 10000;
				r.setMax(maxRadius - minRadius);
			} else {
				this.minRadius = 150;
				this.maxRadius = 1000;
				r.setMax(maxRadius - minRadius);
			}
		}
		r2 -= minRadius;
		return r2;
	}

	/**
	 * Releases the speech recognizer and drops pending work on both handlers, so the center-hiding
	 * task cannot run after destruction; instance is cleared last.
	 */
	@Override
	public final void onDestroy() {
		searchField = null;
		VoiceInput.destroyRecognizer();
		if (handler2 != null) {
			try {
				handler2.removeCallbacksAndMessages(null);
			} catch (Exception e) {
			}
		}
		if (hideHandler != null) {
			try {
				hideHandler.removeCallbacksAndMessages(null);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
		instance = null;
	}

	// onCreate stops after asking for location; once it is granted the screen is built again.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (ContextCompat.checkSelfPermission(this, MainActivity.backgroundLocationPermission()) == PackageManager.PERMISSION_GRANTED) recreate();
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	/**
	 * The map-type items pass the GoogleMap type constants: 1 normal road map, 2 satellite, 3
	 * terrain, 4 hybrid. The add-point and search items run their action and then fall through to
	 * the superclass.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_roadmap) {
			if (googleMap != null) googleMap.setMapType(1);
			return true;
		} else if (id == R.id.action_hybrid) {
			if (googleMap != null) googleMap.setMapType(4);
			return true;
		} else if (id == R.id.action_satellite) {
			if (googleMap != null) googleMap.setMapType(2);
			return true;
		} else if (id == R.id.action_terrain) {
			if (googleMap != null) googleMap.setMapType(3);
			return true;
		} else if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_new_point) {
			onAddPointClick(null);
		} else if (id == R.id.action_map_search) {
			onSearchClick(null);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the time settings for this event with request code 101; a RESULT_OK return finishes
	 * the editor through mapResultReturn.
	 */
	public void goto_clock(View view) {
		Intent intent = new Intent(this, TimeSettings.class);
		intent.putExtra("week", 2);
		intent.putExtra("db_id", dbId);
		startActivityForResult(intent, 101);
	}

	/**
	 * Opens the voice place settings with request code 130, which is handled the same way as 101.
	 */
	public void goto_mic(View view) {
		Intent intent = new Intent(this, GeoVoiceActivity.class);
		startActivityForResult(intent, 130);
	}

	public void locationCurrent(View view) {
		moveToCurrentLocation();
	}

	/**
	 * Animates to the map's my-location fix at zoom 14.2. Returns false when the map or a fix is
	 * not available.
	 */
	public final boolean moveToCurrentLocation() {
		if (googleMap == null) return false;

		Location loc = null;
		loc = googleMap.getMyLocation();
		if (loc != null) {
			LatLng cc = new LatLng(loc.getLatitude(), loc.getLongitude());
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cc,
					14.2f));
			return true;
		}
		return false;
	}

	/**
	 * Finishes editing, or shows a toast and returns when no point exists. It copies each marker's
	 * current, possibly dragged, position into pointLats/pointLngs in marker order. When the
	 * current alarm lacks a title or description, the search text fills the first empty one, and
	 * an alarm is created if none exists. It then calls finishWithResult.
	 */
	public void mapResultReturn(View view) {
		if (markers == null || markers.size() == 0) {
			Toast.makeText(MapEditor.this, R.string.no_geo, Toast.LENGTH_LONG)
					.show();
			return;
		}
		pointLats = new ArrayList<Double>();
		pointLngs = new ArrayList<Double>();
		for (int j = 0; j < markers.size(); j++) {
			LatLng mmm = markers.get(j).getPosition();
			pointLats.add(mmm.latitude);
			pointLngs.add(mmm.longitude);
		}
		try {
			enteredAddress = searchField.getText().toString();
		} catch (Exception e) {
		}

		Alarm ttt = TimeSettings.currentAlarm;
		if (ttt == null || ttt.title == null || ttt.title.length() == 0
				|| TimeSettings.currentAlarm.desc.length() == 0) {
			// Any failure while filling the alarm is ignored, so the result is still returned.
			try {
				if (enteredAddress != null && enteredAddress.length() > 0) {
					if (TimeSettings.currentAlarm == null) {
						TimeSettings.currentAlarm = new Alarm();
						TimeSettings.currentAlarm.onDemand = 1;
						TimeSettings.currentAlarm.soundCount = 0;
					}
					if (TimeSettings.currentAlarm.title == null
							|| TimeSettings.currentAlarm.title.length() == 0) {
						TimeSettings.currentAlarm.title = enteredAddress;
					} else {
						if (TimeSettings.currentAlarm.desc == null
								|| TimeSettings.currentAlarm.desc.length() == 0)
							TimeSettings.currentAlarm.desc = enteredAddress;
					}
				}
			} catch (Exception e) {
			}
		}

		finishWithResult();
	}

	/**
	 * Request 999 finishes with the current points whatever the result. Requests 101 and 130
	 * finish through mapResultReturn on RESULT_OK. Request 22022 carries speech results, read
	 * first from the standard recognizer extra, then from a raw "results_recognition" key, then
	 * from a single-string extra, and passes them to the voice listener.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 999)
		{
			finishWithResult();
			return;
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == 101 || requestCode == 130) {
				mapResultReturn(null);
			}
			if (requestCode == 22022) {
				if (data != null) {
					ArrayList<String> results = null;
					try {
						results = data
								.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						if (results == null) {
							results = data
									.getStringArrayListExtra("results_recognition");
						}
						if (results == null) {
							String text = data
									.getStringExtra("ru.yandex.speechkit.gui.result");
							if (text != null) {
								ArrayList<String> arr = new ArrayList<String>();
								arr.add(text);
								voiceListener.onResults2(arr);
							}
							// The single-string path returns here; when that extra is absent,
							// nothing is delivered.
							return;
						}
						voiceListener.onResults2(results);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Opens the suggestion list only while the field has focus.
	 */
	public void onAutocompleteClick(View view) {
		if (searchField == null) return;
		if (searchField.hasFocus()) {
			if (searchField instanceof AutoCompleteTextView) {
				try {
					((AutoCompleteTextView) searchField).showDropDown();
				} catch (Exception e) {
				}
			}
		}
	}

	public void onCenterClick(View view) {
		if (centerLayout != null) {
			centerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Flips the inside/outside flag of the selected point and recolours every circle, outlining
	 * the selected one in blue when two or more exist. In no-map mode the flag is always set to
	 * inside. With nothing selected it only flips the pending state shown on the button, and only
	 * in add-point mode.
	 */
	public void onInsideOutsideClick(View view) {
		String msg = "";
		if (selectedMarker == -1) {
			if (addingPoints) {
				selectedOutside = !selectedOutside;
				if (selectedOutside) {
					insideOutsideButton
							.setBackgroundResource(R.drawable.map_selected);
					msg = getResources().getString(R.string.my_outside);
				} else {
					insideOutsideButton
							.setBackgroundResource(R.drawable.map_notselected);
					msg = getResources().getString(R.string.my_inside);
				}
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			return;
		}

		selectedOutside = !markerOutside.get(selectedMarker);
		if (noMapMode == 1) selectedOutside = false;
		markerOutside.set(selectedMarker, selectedOutside);
		if (selectedOutside) {
			insideOutsideButton.setBackgroundResource(R.drawable.map_selected);
			msg = getResources().getString(R.string.my_outside);
		} else {
			insideOutsideButton
					.setBackgroundResource(R.drawable.map_notselected);
			msg = getResources().getString(R.string.my_inside);
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

		for (int i = 0; i < mapMarkers.size(); i++) {
			if (markerOutside.get(i)) {
				mapMarkers.get(i).setFillColor(0x661fee1f);
				mapMarkers.get(i).setStrokeColor(0xee1fee1f);
			} else {
				mapMarkers.get(i).setFillColor(colorInside);
				mapMarkers.get(i).setStrokeColor(colorOutside);
			}
		}
		if (mapMarkers.size() > 1)
			mapMarkers.get(selectedMarker).setStrokeColor(0xee2f9fef);
	}

	/**
	 * Toggles between the action-button row and the search layout; switching to the row also
	 * clears the search text. Voice listening is cancelled either way. If a needed view is
	 * missing, a toast is shown instead.
	 */
	public void onSearchClick(View view) {
		if (buttonsLayout == null || searchField == null
				|| searchLayout == null || currentLocationButton == null
				|| removeSearchButton == null) {
			Toast.makeText(this, "Layout have errors", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (buttonsLayout.getVisibility() == View.GONE) {
			showSearchField();
			searchField.setText("");
		} else {
			buttonsLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			currentLocationButton.setVisibility(View.GONE);
			removeSearchButton.setVisibility(View.VISIBLE);
		}
		VoiceInput.cancelListening();
	}

	/**
	 * Failures to start, such as no activity matching the intent, are ignored so the editor stays
	 * open.
	 */
	@Override
	public final void startActivityForResult(Intent intent, int requestCode) {
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
		}
	}

	/**
	 * Created on the first mic press and reused, including for speech results that arrive through
	 * onActivityResult.
	 */
	public VoiceResultListener voiceListener;

	public void voiceTextStartMap(View v) {
		hideKeyboard();
		if (voiceListener == null) voiceListener = new VoiceResultListener();
		VoiceInput.startListening(this, voiceListener, true);
	}

	/**
	 * Returns RESULT_OK with "remove" set to 1 instead of points, and saves a quick event when
	 * "save_local" was set; the radius is not stored.
	 */
	public void removeFromVoice(View view) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("remove", 1);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
		if (saveLocal) MainActivity.saveQuickEvent();
	}

	/**
	 * Connects speech callbacks to the search UI. While listening, the progress bar replaces the
	 * search field and follows the sound level. The first result is typed into the field and
	 * searched. busy makes repeated result deliveries count once, until the next speech start or
	 * stop resets it.
	 */
	public final class VoiceResultListener implements VoiceInput.VoiceCallback {
		public boolean busy = false;

		@Override
		public void onReady() {
			setSearchBusy(MapEditor.this, true);
		}

		@Override
		public void onBeginningOfSpeech2() {
			busy = false;
			setSearchBusy(MapEditor.this, true);
		}

		@Override
		public void onEndOfSpeech2() {
			setSearchBusy(MapEditor.this, false);
		}

		@Override
		public void onError(int errorCode) {
			setSearchBusy(MapEditor.this, false);
		}

		@Override
		public void onStopped() {
			busy = false;
		}

		@Override
		public void onResults2(ArrayList<String> arr) {
			if (arr == null) return;
			if (busy) return;
			busy = true;
			setSearchBusy(MapEditor.this, false);
			// The field is cleared first, so an empty result list leaves it blank.
			searchField.setText("");
			if (arr.size() > 0) {
				String result = arr.get(0);
				if (result == null) return;
				try {
					searchField.setText(result);
				} catch (Exception e) {
				}
				searchPlace(MapEditor.this, result);
			}
		}

		@Override
		public void onRmsChanged2(int max, int current) {
			// Level values are used directly as the bar's max and progress.
			progressBar.setMax(max);
			progressBar.setProgress(current);
		}
	}

	/**
	 * Swaps the progress bar and the search field; both must already be bound.
	 */
	public static void setSearchBusy(MapEditor editor, boolean busy) {
		if (busy) {
			editor.progressBar.setVisibility(View.VISIBLE);
			editor.searchField.setVisibility(View.GONE);
		} else {
			editor.progressBar.setVisibility(View.GONE);
			editor.searchField.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Deletes the selected point from the map and from all four aligned lists at the same index,
	 * then recolours the rest. It selects the last remaining point and pans to it at the current
	 * zoom in mode 2. If no points remain, add-point mode ends up on and mode 3 is shown.
	 */
	public void removeMarkerClick(View view) {
		if (selectedMarker == -1) return;
		markers.get(selectedMarker).remove();
		mapMarkers.get(selectedMarker).remove();
		// remove(int) removes by index here, because selectedMarker is an int and not an Integer.
		markerRadii.remove(selectedMarker);
		mapMarkers.remove(selectedMarker);
		markers.remove(selectedMarker);
		markerOutside.remove(selectedMarker);

		selectedMarker = -1;
		if (markers.size() == 0) onAddPointClick(null);

		for (int i = 0; i < mapMarkers.size(); i++) {
			if (markerOutside.get(i)) {
				mapMarkers.get(i).setFillColor(0x661fee1f);
				mapMarkers.get(i).setStrokeColor(0xee1fee1f);
			} else {
				mapMarkers.get(i).setFillColor(colorInside);
				mapMarkers.get(i).setStrokeColor(colorOutside);
			}
		}
		if (markers.size() > 0) {
			selectedMarker = markers.size() - 1;
			if (mapMarkers.size() > 1)
				mapMarkers.get(selectedMarker).setStrokeColor(0xee2f9fef);

			markerShown = true;
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					markers.get(selectedMarker).getPosition(), googleMap.getCameraPosition().zoom));
			setMode(2);
		} else {
			setMode(3);
		}
	}

	/**
	 * Set to true by resetState; the first focus of the search field opens the drop-down and
	 * clears it.
	 */
	public static boolean autoShowDropDown = true;

	/**
	 * Loads the saved places once per process from the "geo_voice" preferences. A value such as
	 * "A...B...C||D" gives a place whose D part goes to EventExtras.parse and whose parts A, B and
	 * C are stored in lowercase. Later calls keep the cached list.
	 */
	public static void loadSavedPlaces(Context context) {
		if (savedPlaces == null) {
			if (savedPlaces == null) savedPlaces = new ArrayList<EventExtras>();
			savedPlaces.clear();
			SharedPreferences local = context.getSharedPreferences(
					"geo_voice", Context.MODE_PRIVATE);
			Map<String, ?> mapp = local.getAll();
			if (mapp != null && mapp.values() != null) {
				Object[] arr = mapp.values().toArray();
				if (arr != null) {
					for (int pp = 0; pp < arr.length; pp++) {
						EventExtras e = new EventExtras();
						String k = (String) arr[pp];
						if (k != null && k.length() >= 2) {
							String[] args = k.split("\\|\\|");
							if (args.length == 2) {
								e.parse(args[1]);
								args = args[0].split("\\.\\.\\.");
								String text = null;
								try {
									// Parts are read in order until one is missing, and the
									// exception stops there, so "a...b" sets only the first two
									// parts.
									text = args[0].toLowerCase();
									e.firstPart = text;
									text = args[1].toLowerCase();
									e.secondPart = text;
									text = args[2].toLowerCase();
									e.thirdPart = text;
								} catch (Exception ee) {
								}
							}
						}
						// Every value adds an entry, including values that did not parse, so the
						// list has one entry per stored value.
						savedPlaces.add(e);
					}
				}
			}
		}
	}

}
