/*
 * Sets up the shared settings screen for the notes widget: hides every optional panel
 * (notes-related, style, day selection and the mic-only panel). updateWidgets refreshes notes
 * widgets through MyWidgetNotes.updateAllNotesWidgets.
 */
package ru.talrolor.schedule;

import android.view.View;
import android.widget.LinearLayout;

public class WidgetSettingsNotes extends BaseSettingsActivity {
	@Override
	protected final void applyLayout() {
		LinearLayout notesHide = (LinearLayout) findViewById(R.id.hideInNotes);
		if (notesHide != null)
			notesHide.setVisibility(View.GONE);
		
		LinearLayout summndLay = (LinearLayout) findViewById(R.id.linearLayoutStyle);
		if (summndLay != null)
			summndLay.setVisibility(View.GONE);
		
		LinearLayout daysLayout = (LinearLayout) findViewById(R.id.days_select);
		if (daysLayout != null)
			daysLayout.setVisibility(View.GONE);
		findViewById(R.id.fuck_your_mic).setVisibility(View.GONE);
	}

	@Override
	protected final void updateWidgets() {
		MyWidgetNotes.updateAllNotesWidgets(this);
	}
}
