/*
 * Works out the display height in pixels once and caches it in a static field, where -1 means not
 * yet known or failed.
 */
package app.text;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import ru.talrolor.schedule.MyApplication;

public final class ScreenHelper {

	public static int screenHeight = -1;

	/**
	 * A failed lookup leaves -1, so the next call tries again.
	 */
	public static int getScreenHeight() {
		if (screenHeight > -1) {
			return screenHeight;
		}
		try {
			WindowManager wm = (WindowManager) MyApplication.appContext
					.getSystemService(Context.WINDOW_SERVICE);
			// Before API 30 the default display size is used. From API 30 the height is the window
			// bounds minus the top and bottom navigation-bar and cutout insets, counted even when
			// hidden; for example 2400 - 0 - 48 = 2352.
			if (Build.VERSION.SDK_INT < 30) {
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int height = size.y;
				screenHeight = height;
			} else {
				WindowMetrics wm2 = wm.getCurrentWindowMetrics();
				Insets systemBarsInsets =
						wm2.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
								| WindowInsets.Type.displayCutout());
				int right = systemBarsInsets.right;
				int height = systemBarsInsets.bottom + systemBarsInsets.top;
				Rect ScreenRect = wm2.getBounds();
				ScreenRect.width();
				screenHeight = ScreenRect.height() - height;
			}
		} catch (Exception e) {
			screenHeight = -1;
		}

		return screenHeight;
	}
}
