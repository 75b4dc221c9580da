/*
 * Sets up the shared settings screen for the mic widget: keeps the notes-related panel, hides
 * three generic rows, the style panel and day selection, and shows its own panel. Two colour
 * swatches get the rounded and rounded-full-red widget backgrounds. updateWidgets refreshes every
 * widget through MyWidget.updateAllWidgets.
 */
package ru.talrolor.schedule;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WidgetSettingsMic extends BaseSettingsActivity {
	@Override
	protected final void applyLayout() {
		LinearLayout noteSettings = (LinearLayout) findViewById(R.id.hideInNotes);
		if (noteSettings != null)
			noteSettings.setVisibility(View.VISIBLE);
		
		// These three rows are looked up without null checks, so they must exist in the layout.
		findViewById(R.id.linearLayout).setVisibility(View.GONE);
		findViewById(R.id.linearLayout2).setVisibility(View.GONE);
		findViewById(R.id.linearLayout3).setVisibility(View.GONE);
		// Set color backgrounds
		setColorBackground((TextView) findViewById(R.id.textColor3), R.drawable.widget_rounded);
		setColorBackground((TextView) findViewById(R.id.textColor4), R.drawable.widget_rounded_full_red);
		
		LinearLayout summndLay = (LinearLayout) findViewById(R.id.linearLayoutStyle);
		if (summndLay != null)
			summndLay.setVisibility(View.GONE);
		
		LinearLayout daysLayout = (LinearLayout) findViewById(R.id.days_select);
		if (daysLayout != null)
			daysLayout.setVisibility(View.GONE);

		findViewById(R.id.fuck_your_mic).setVisibility(View.VISIBLE);
	}

	@Override
	protected final void updateWidgets() {
		MyWidget.updateAllWidgets(this);
	}
}
