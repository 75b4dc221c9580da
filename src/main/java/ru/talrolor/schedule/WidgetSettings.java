/*
 * Sets up the shared settings screen for the full widget: shows the notes-related and
 * day-selection panels, and hides the style panel and the panel that only the mic settings screen
 * shows. updateWidgets refreshes every full widget through MyWidgetFull.
 */
package ru.talrolor.schedule;

import android.view.View;
import android.widget.LinearLayout;

public class WidgetSettings extends BaseSettingsActivity {
	@Override
	protected final void applyLayout() {
		LinearLayout notesHide = (LinearLayout) findViewById(R.id.hideInNotes);
		if (notesHide != null)
			notesHide.setVisibility(View.VISIBLE);
		
		LinearLayout summndLay = (LinearLayout) findViewById(R.id.linearLayoutStyle);
		if (summndLay != null)
			summndLay.setVisibility(View.GONE);
		
		LinearLayout daysLayout = (LinearLayout) findViewById(R.id.days_select);
		if (daysLayout != null)
			daysLayout.setVisibility(View.VISIBLE);

		// Looked up without a null check, unlike the panels above, so the layout must contain this
		// view.
		findViewById(R.id.fuck_your_mic).setVisibility(View.GONE);
	}

	@Override
	protected final void updateWidgets() {
		MyWidgetFull.updateAllFullWidgets(this);
	}
}
