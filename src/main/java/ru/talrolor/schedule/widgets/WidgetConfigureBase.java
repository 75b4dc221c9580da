package ru.talrolor.schedule.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.talrolor.schedule.R;

/**
 * Configure screen shared by the four widgets (appwidget "configure"). It shows the stored
 * choices of one widget, lets the subclass hide what its widget does not use (setupLayout), and
 * on OK stores them in "widget_pref_table" under keys suffixed with the widget id, redraws the
 * widgets (updateWidgets) and returns RESULT_OK.
 */
public abstract class WidgetConfigureBase extends Activity {
    /** Checkboxes of the "widget_text_" slots, in slot order. */
    static final int[] slotIds = new int[]{R.id.widgetSlot0, R.id.widgetSlot1, R.id.widgetSlot2,
            R.id.widgetSlot3, R.id.widgetSlot4};

    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public SharedPreferences prefs;

    public abstract void updateWidgets();

    public abstract void setupLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving the screen without OK cancels the placement of the widget.
        setResult(RESULT_CANCELED);
        if (getIntent().getExtras() != null) {
            widgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        setContentView(R.layout.activity_widget_settings);
        setupLayout();

        prefs = getSharedPreferences("widget_pref_table", 0);
        checkChild((RadioGroup) findViewById(R.id.widgetColorGroup), prefs.getInt("widget_color_" + widgetId, 1));
        checkChild((RadioGroup) findViewById(R.id.widgetStyleGroup), prefs.getInt("widget_style_" + widgetId, 0));
        ((CheckBox) findViewById(R.id.widgetDaysTomorrow)).setChecked(prefs.getInt("widget_days_" + widgetId, 0) == 0);
        String[] slots = prefs.getString("widget_text_" + widgetId, "0,1,1,1,0,0").split(",");
        for (int i = 0; i < slotIds.length; i++) {
            ((CheckBox) findViewById(slotIds[i])).setChecked(i < slots.length && slots[i].equals("1"));
        }

        findViewById(R.id.widgetSettingsOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    static void checkChild(RadioGroup group, int index) {
        if (index >= 0 && index < group.getChildCount()) ((RadioButton) group.getChildAt(index)).setChecked(true);
    }

    static int checkedChild(RadioGroup group, int fallback) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).isChecked()) return i;
        }
        return fallback;
    }

    public void save() {
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < slotIds.length; i++) {
            slots.append(((CheckBox) findViewById(slotIds[i])).isChecked() ? "1," : "0,");
        }
        slots.append("0");

        prefs.edit()
                .putInt("widget_color_" + widgetId, checkedChild((RadioGroup) findViewById(R.id.widgetColorGroup), 1))
                .putInt("widget_style_" + widgetId, checkedChild((RadioGroup) findViewById(R.id.widgetStyleGroup), 0))
                // Stored inverted: 0 (the default) lets the full widget show tomorrow when today is empty.
                .putInt("widget_days_" + widgetId, ((CheckBox) findViewById(R.id.widgetDaysTomorrow)).isChecked() ? 0 : 1)
                .putString("widget_text_" + widgetId, slots.toString())
                .commit();

        updateWidgets();
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }
}
