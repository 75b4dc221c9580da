/*
 * Forwards a click to the main activity's color window handler, and does nothing while no activity
 * instance is set.
 */
package ru.talrolor.schedule.flow_main_view;

import android.view.View;

public final class ColorWindowClickListener implements View.OnClickListener {
		@Override
		public final void onClick(final View v) {
			final MainActivity instance = MainActivity.instance;
			if (instance == null) {
				return;
			}
			instance.onColorWindow(v);
		}
}
