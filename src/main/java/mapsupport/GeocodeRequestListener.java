package mapsupport;

import com.google.android.gms.maps.model.LatLng;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.fetch.HttpCallback;
import ru.talrolor.schedule.flow_new_task.MapEditor;

/**
 * Reads the first location of a geocoding reply and shows it in the live MapEditor as a "network"
 * result. When the reply holds no location, the platform Geocoder is asked for the same address.
 */
public final class GeocodeRequestListener extends HttpCallback {
	/** The reply is cut at a few kilobytes, so the first location is matched as text, not parsed as JSON. */
	public static final Pattern LOCATION = Pattern.compile(
			"\"location\"\\s*:\\s*\\{\\s*\"lat\"\\s*:\\s*(-?[0-9.]+)\\s*,\\s*\"lng\"\\s*:\\s*(-?[0-9.]+)");

	public String address;

	public static LatLng parseLocation(String body) {
		if (body == null) return null;
		Matcher m = LOCATION.matcher(body);
		if (!m.find()) return null;
		try {
			return new LatLng(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public final void onResult(String body, int code, int mode) {
		final MapEditor editor = MapEditor.instance;
		if (editor == null) return;
		LatLng found = parseLocation(body);
		if (found == null) {
			try {
				found = editor.geocodeLocal(address);
			} catch (Exception e) {
			}
		}
		final LatLng place = found;
		editor.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editor.showPlace("network", place);
			}
		});
	}
}
