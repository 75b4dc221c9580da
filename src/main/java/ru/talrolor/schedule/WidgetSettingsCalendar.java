/*
 * Sets up the shared settings screen for the calendar widget: hides the notes-related and
 * day-selection panels, shows the style panel, and hides the mic-only panel. updateWidgets
 * refreshes calendar widgets through MyWidgetCalendar.refreshAll.
 */
package ru.talrolor.schedule;

import android.view.View;
import android.widget.LinearLayout;

public class WidgetSettingsCalendar extends BaseSettingsActivity {
	@Override
	protected final void applyLayout() {
		LinearLayout notesHide = (LinearLayout) findViewById(R.id.hideInNotes);
		if (notesHide != null)
			notesHide.setVisibility(View.GONE);
		
		LinearLayout daysLayout = (LinearLayout) findViewById(R.id.days_select);
		if (daysLayout != null)
			daysLayout.setVisibility(View.GONE);
		LinearLayout summndLay = (LinearLayout) findViewById(R.id.linearLayoutStyle);
		if (summndLay != null)
			summndLay.setVisibility(View.VISIBLE);

		findViewById(R.id.fuck_your_mic).setVisibility(View.GONE);
	}

	@Override
	protected final void updateWidgets() {
		MyWidgetCalendar.refreshAll(this);
	}
}
