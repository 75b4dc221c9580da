/*
 * Configuration screen for the notes widget: setupLayout hides the hide-in-notes, style,
 * day-selection and fuck_your_mic sections, and updateWidgets redraws notes widgets through
 * MyWidgetNotes.
 */
package ru.talrolor.schedule.widgets;

import android.view.View;
import android.widget.LinearLayout;

import ru.talrolor.schedule.R;
import ru.talrolor.schedule.widgets.notes.MyWidgetNotes;

public class WidgetSettingsNotes extends WidgetConfigureBase {

    @Override
    public void updateWidgets() {
        // Rebinds the list adapter and reapplies the saved background for every placed notes
        // widget, not just the one being set up.
        MyWidgetNotes.updateAllFromReceiver(this);
    }

    @Override
    public void setupLayout(){
        LinearLayout hideinnotes = (LinearLayout) findViewById(R.id.hideInNotes);
        if(hideinnotes!=null){
            hideinnotes.setVisibility(View.GONE);
        }

        LinearLayout minmaxsize = (LinearLayout) findViewById(R.id.linearLayoutStyle);
        if(minmaxsize!=null){
            minmaxsize.setVisibility(View.GONE);
        }

        LinearLayout days_select = (LinearLayout) findViewById(R.id.days_select);
        if(days_select!=null){
            days_select.setVisibility(View.GONE);
        }

        View fuck_your_mic = findViewById(R.id.fuck_your_mic);
        fuck_your_mic.setVisibility(View.GONE);
    }
}
