/*
 * Configuration screen for the microphone widget: setupLayout hides the day, style and three
 * numbered layout sections, shows the hide-in-notes and fuck_your_mic sections, and gives two
 * colour swatches rounded backgrounds; updateWidgets hands the refresh to MyWidget.
 */
package ru.talrolor.schedule.widgets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.talrolor.schedule.R;
import ru.talrolor.schedule.widgets.mic.MyWidget;

public class WidgetSettingsMic extends WidgetConfigureBase {
    @Override
    public void updateWidgets() {
        MyWidget.update(this);
    }

    @Override
    public void setupLayout() {

        LinearLayout hideinnotes = (LinearLayout) findViewById(R.id.hideInNotes);
        if(hideinnotes!=null){
            hideinnotes.setVisibility(View.VISIBLE);
        }

        // These three sections are hidden without a null check, so the layout must include all
        // three ids.
        findViewById(R.id.linearLayout).setVisibility(View.GONE);
        findViewById(R.id.linearLayout2).setVisibility(View.GONE);
        findViewById(R.id.linearLayout3).setVisibility(View.GONE);

        TextView t1 =(TextView) findViewById(R.id.textColor3);
        TextView t2 =(TextView) findViewById(R.id.textColor4);

        // Both swatches get rounded backgrounds, t2 the full red variant; either one is skipped if
        // the layout lacks it.
        if (t1 != null){
            t1.setBackgroundResource (R.drawable.widget_rounded);
        }

        if (t2 != null){
            t2.setBackgroundResource (R.drawable.widget_rounded_full_red);
        }

        LinearLayout linearLayoutStyle = (LinearLayout) findViewById(R.id.linearLayoutStyle);
        if(linearLayoutStyle!=null){
            linearLayoutStyle.setVisibility(View.GONE);
        }

        LinearLayout days_select_o = (LinearLayout) findViewById(R.id.days_select);
        if(days_select_o!=null){
            days_select_o.setVisibility(View.GONE);
        }

        View fuck_your_mic = findViewById(R.id.fuck_your_mic);
        fuck_your_mic.setVisibility(View.VISIBLE);
    }
}
