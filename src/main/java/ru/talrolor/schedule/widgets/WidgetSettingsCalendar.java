/*
 * Configuration screen for the calendar widget: setupLayout leaves only the style section of the
 * shared settings layout visible, and updateWidgets redraws calendar widgets through
 * MyWidgetCalendar.
 */
package ru.talrolor.schedule.widgets;

import android.view.View;
import android.widget.LinearLayout;

import ru.talrolor.schedule.R;
import ru.talrolor.schedule.widgets.calendar.MyWidgetCalendar;

public class WidgetSettingsCalendar extends WidgetConfigureBase {

    @Override
    public void updateWidgets() {
        MyWidgetCalendar.update(this);
    }

    @Override
    public void setupLayout(){
        LinearLayout hideinnotes = (LinearLayout) findViewById(R.id.hideInNotes);
        if(hideinnotes!=null){
            hideinnotes.setVisibility(View.GONE);
        }

        LinearLayout days_select = (LinearLayout) findViewById(R.id.days_select);
        if(days_select!=null){
            days_select.setVisibility(View.GONE);
        }

        LinearLayout linearLayoutStyle = (LinearLayout) findViewById(R.id.linearLayoutStyle);
        if(linearLayoutStyle!=null){
            linearLayoutStyle.setVisibility(View.VISIBLE);
        }

        // The layout must contain this view, because the lookup result is used without a null
        // check; the sections above tolerate a missing view.
        View fuck_your_mic = findViewById(R.id.fuck_your_mic);
        fuck_your_mic.setVisibility(View.GONE);
    }

}
