package mapsupport;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_new_task.MapEditor;

/**
 * Sets up the map of MapEditor once it is ready: a tap adds a point (add mode) or moves the
 * selected one, a marker tap selects its point, a marker dropped on the remove button deletes its
 * point, and a camera move made by the user switches the editor mode.
 */
public final class MapReadyHandler implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraChangeListener {
	public final MapEditor editor;

	public MapReadyHandler(MapEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onMapReady(GoogleMap map) {
		editor.googleMap = map;
		if (map == null) return;
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		try {
			map.setMyLocationEnabled(true);
		} catch (Exception e) {
		}
		// 45 dp on top keep the controls clear of the search bar laid over the map.
		map.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
				editor.getResources().getDisplayMetrics()), 0, 0);
		UiSettings settings = map.getUiSettings();
		settings.setCompassEnabled(true);
		settings.setAllGesturesEnabled(true);
		// The screen has its own my-location button (locationCurrent).
		settings.setMyLocationButtonEnabled(false);
		settings.setZoomControlsEnabled(true);
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);
		map.setOnMarkerDragListener(this);
		map.setOnCameraChangeListener(this);

		editor.drawMarkers();

		if (MapEditor.lastPoint == null) {
			// No camera to restore: centring on the user is tried now and retried after 2.5, 3,
			// 3.5 and 4 s, each retry only while no location was found.
			editor.handler2 = new Handler(Looper.getMainLooper());
			if (!editor.moveToCurrentLocation()) retryMyLocation(new long[] {2500, 3000, 3500, 4000}, 0);
		} else if (!editor.centerSet) {
			// drawMarkers sets centerSet when it placed the camera on the points itself.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(MapEditor.lastPoint, MapEditor.lastZoom));
		}
		if (MapEditor.mapMarkers.size() > 0) editor.showSearchField();
	}

	private void retryMyLocation(final long[] delays, final int index) {
		if (index >= delays.length) return;
		editor.handler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!editor.moveToCurrentLocation()) retryMyLocation(delays, index + 1);
			}
		}, delays[index]);
	}

	/** Paints every circle in its inside or outside colours, with no selection outline. */
	private void paintCircles() {
		for (int i = 0; i < MapEditor.mapMarkers.size(); i++) {
			if (MapEditor.markerOutside.get(i)) {
				MapEditor.mapMarkers.get(i).setFillColor(0x661fee1f);
				MapEditor.mapMarkers.get(i).setStrokeColor(0xee1fee1f);
			} else {
				MapEditor.mapMarkers.get(i).setFillColor(editor.colorInside);
				MapEditor.mapMarkers.get(i).setStrokeColor(editor.colorOutside);
			}
		}
	}

	/** Selects the point of the marker (matched by id), or none; returns its index or -1. */
	private int selectMarker(Marker marker) {
		MapEditor.selectedMarker = -1;
		paintCircles();
		for (int i = 0; i < MapEditor.markers.size(); i++) {
			if (MapEditor.markers.get(i) == null || !MapEditor.markers.get(i).getId().equals(marker.getId())) continue;
			MapEditor.selectedMarker = i;
			// Moving the bar stores the radius of the selected point again through the listener.
			editor.r.setProgress(editor.clampRadius(MapEditor.markerRadii.get(i)));
			if (MapEditor.mapMarkers.size() > 1) MapEditor.mapMarkers.get(i).setStrokeColor(0xee2f9fef);
			editor.insideOutsideButton.setBackgroundResource(MapEditor.markerOutside.get(i)
					? R.drawable.map_selected : R.drawable.map_notselected);
			break;
		}
		return MapEditor.selectedMarker;
	}

	@Override
	public final void onMapClick(LatLng point) {
		editor.showSearchField();
		if (editor.addingPoints) {
			editor.setMode(2);
			paintCircles();
			// The circle is drawn 15 m smaller than the stored radius; no-map mode uses 40 m.
			int rad = MapEditor.radius - 15;
			if (MapEditor.noMapMode == 1) {
				rad = 40;
				editor.selectedOutside = false;
			}
			CircleOptions circleOptions = new CircleOptions().center(point).radius(rad).strokeWidth(3);
			if (!editor.selectedOutside) {
				circleOptions.fillColor(editor.colorInside).strokeColor(editor.colorOutside);
			} else {
				circleOptions.fillColor(0x661fee1f).strokeColor(0xee1fee1f);
			}
			// Only a point among others gets the blue selection outline.
			if (MapEditor.mapMarkers.size() > 0) circleOptions.strokeColor(0xee2f9fef);
			MapEditor.mapMarkers.add(editor.googleMap.addCircle(circleOptions));
			MapEditor.markerRadii.add(MapEditor.noMapMode == 1 ? rad : MapEditor.radius);
			MapEditor.markerOutside.add(editor.selectedOutside);
			editor.insideOutsideButton.setBackgroundResource(editor.selectedOutside
					? R.drawable.map_selected : R.drawable.map_notselected);
			MapEditor.markers.add(editor.googleMap.addMarker(new MarkerOptions().position(point).flat(false)
					.draggable(true).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
			MapEditor.selectedMarker = MapEditor.markers.size() - 1;
			// Camera moves made here must not switch the mode in onCameraChange.
			editor.markerShown = true;
			editor.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, editor.googleMap.getCameraPosition().zoom));
			editor.addingPoints = false;
			editor.addPointButton.setBackgroundResource(R.drawable.map_notselected);
			editor.addPointButton.setVisibility(View.GONE);
			return;
		}
		if (MapEditor.selectedMarker == -1) {
			editor.setMode(3);
			return;
		}
		editor.setMode(2);
		MapEditor.markers.get(MapEditor.selectedMarker).setPosition(point);
		MapEditor.mapMarkers.get(MapEditor.selectedMarker).setCenter(point);
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		editor.setMode(2);
		editor.showSearchField();
		editor.markerShown = true;
		selectMarker(marker);
		editor.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), editor.googleMap.getCameraPosition().zoom));
		// Handled: no info window and no second camera move.
		return true;
	}

	@Override
	public final void onMarkerDragStart(Marker marker) {
		editor.showSearchField();
		if (selectMarker(marker) == -1) return;
		MapEditor.mapMarkers.get(MapEditor.selectedMarker).setCenter(marker.getPosition());
		// Mode 1 hides the other controls and shows the remove button as the drop target.
		editor.setMode(1);
		editor.removePointButton.setBackgroundResource(R.drawable.map_remover_not_sel);
	}

	/** True when the marker's screen position lies on the remove button. */
	private boolean overRemoveButton(Marker marker) {
		Point p = editor.googleMap.getProjection().toScreenLocation(marker.getPosition());
		int x = p.x - editor.buttonsLayout.getLeft();
		int y = p.y - editor.buttonsLayout.getTop();
		View b = editor.removePointButton;
		return x > b.getLeft() && x < b.getLeft() + b.getWidth() && y > b.getTop() && y < b.getTop() + b.getHeight();
	}

	@Override
	public final void onMarkerDrag(Marker marker) {
		if (MapEditor.selectedMarker == -1) return;
		MapEditor.mapMarkers.get(MapEditor.selectedMarker).setCenter(marker.getPosition());
		editor.removePointButton.setBackgroundResource(overRemoveButton(marker)
				? R.drawable.map_remover_sel : R.drawable.map_remover_not_sel);
	}

	@Override
	public final void onMarkerDragEnd(Marker marker) {
		editor.showSearchField();
		if (MapEditor.selectedMarker == -1) return;
		MapEditor.mapMarkers.get(MapEditor.selectedMarker).setCenter(marker.getPosition());
		if (overRemoveButton(marker)) {
			// Dropped on the remove button: removeMarkerClick deletes the point, selects the last
			// one left and sets the mode.
			editor.removeMarkerClick(null);
			return;
		}
		editor.setMode(2);
	}

	@Override
	public final void onCameraChange(CameraPosition position) {
		// A move made by the user switches the mode; a move made by the code is skipped once.
		if (!editor.markerShown) {
			editor.setMode(MapEditor.selectedMarker == -1 ? 3 : 0);
			editor.centerLayout.setVisibility(View.GONE);
		}
		editor.markerShown = false;
		MapEditor.lastPoint = position.target;
		MapEditor.lastZoom = position.zoom;
	}
}
