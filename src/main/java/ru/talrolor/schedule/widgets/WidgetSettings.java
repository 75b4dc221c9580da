/*
 * Configuration screen for the week list widget: it fills in the two hooks of WidgetConfigureBase,
 * showing the hide-in-notes and day-selection sections and hiding the style and fuck_your_mic
 * sections, and redraws widgets through MyWidgetFull.
 */
package ru.talrolor.schedule.widgets;

import android.view.View;
import android.widget.LinearLayout;

import ru.talrolor.schedule.R;
import ru.talrolor.schedule.widgets.week.MyWidgetFull;

public class WidgetSettings extends WidgetConfigureBase {

    @Override
    public void updateWidgets() {
        // Redraws every placed week widget, not only the one being configured.
        MyWidgetFull.update(this);
    }

    @Override
    public void setupLayout(){
        LinearLayout hideinnotes = (LinearLayout) findViewById(R.id.hideInNotes);
        if(hideinnotes!=null){
            hideinnotes.setVisibility(View.VISIBLE);
        }

        LinearLayout linearLayoutStyle = (LinearLayout) findViewById(R.id.linearLayoutStyle);
        if(linearLayoutStyle!=null){
            linearLayoutStyle.setVisibility(View.GONE);
        }

        LinearLayout days_select = (LinearLayout) findViewById(R.id.days_select);
        if(days_select!=null){
            days_select.setVisibility(View.VISIBLE);
        }

        View fuck_your_mic = findViewById(R.id.fuck_your_mic);
        fuck_your_mic.setVisibility(View.GONE);
    }
}
