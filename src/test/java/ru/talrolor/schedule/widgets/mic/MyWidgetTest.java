/*
 * Robolectric tests for the small microphone widget, checked by the views it shows at a given
 * launcher width and the activities its buttons start. place() creates a widget, sets its maximum
 * width option and sends the options-changed broadcast a launcher would, so the widget lays itself
 * out for that width before any view is read. Tests then write per-widget keys in
 * "widget_pref_table" (the warning flag and text, and a per-id button choice), force update(), and
 * click views to read the started activity. Last, a delete broadcast is checked to drop the
 * widget's button key.
 */
package ru.talrolor.schedule.widgets.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_microphone.MicrophoneActivity;
import ru.talrolor.schedule.flow_short_timer.ShortTimer;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    final ShadowAppWidgetManager widgets = shadowOf(manager);
    final SharedPreferences prefs = app.getSharedPreferences("widget_pref_table", 0);

    /** A placed mic widget, sized by the launcher to the given width (dp). */
    int place(int width) {
        // Each update is applied afresh, as a launcher's host view does.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // The id is new for each call, so one test can place two widgets of different widths.
        int id = widgets.createWidget(MyWidget.class, R.layout.widget);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width);
        manager.updateAppWidgetOptions(id, options);
        // The broadcast is addressed to MyWidget and carries both the id and the options. The idle
        // that follows runs it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, MyWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        ShadowLooper.idleMainLooper();
        return id;
    }

    Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        // This reads the next started activity directly, with no looper idle, as the click starts
        // the activity at once.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTheWarningAndItsButtonsOpenTheirScreens() {
        int id = place(250);
        // A warning flag of 1 with text shows the text and the warning button, and hides the app
        // button.
        prefs.edit().putInt("widget_warning", 1).putString("widget_warningstr", "Call mum 18:00").commit();
        MyWidget.update(app);

        View widget = widgets.getViewFor(id);
        TextView info = widget.findViewById(R.id.textShortInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Call mum 18:00", info.getText().toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.startWarning).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.startApp).getVisibility());

        Intent mic = click(widget, R.id.startSheduleShort);
        assertEquals(MicrophoneActivity.class.getName(), mic.getComponent().getClassName());
        // The action "onSmallWidget" marks the normal start, while the fast button below uses
        // "onSmallWidgetFast".
        assertEquals("onSmallWidget", mic.getAction());
        assertEquals(MainActivity.class.getName(), click(widget, R.id.textShortInfo).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), click(widget, R.id.startWarning).getComponent().getClassName());
        assertEquals(ShortTimer.class.getName(), click(widget, R.id.startSeconds).getComponent().getClassName());
    }

    @Test
    public void widthFastButtonAndRemoval() {
        // Narrower than 135 dp: only the start button is left.
        int narrow = place(100);
        View widget = widgets.getViewFor(narrow);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.startSheduleShort).getVisibility());
        for (int gone : new int[]{R.id.startApp, R.id.startSeconds, R.id.startWarning, R.id.textShortInfo}) {
            assertEquals(View.GONE, widget.findViewById(gone).getVisibility());
        }

        // Slot 4 of widget_text_ swaps in the fast start button; no warning shows the app button.
        int wide = place(250);
        // Only the fifth value (index 4) is 1. No widget_warning is set, so the app button takes
        // the warning button's place.
        prefs.edit().putString("widget_text_" + wide, "0,0,0,0,1,0").commit();
        MyWidget.update(app);
        widget = widgets.getViewFor(wide);
        assertEquals(View.GONE, widget.findViewById(R.id.startSheduleShort).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.startApp).getVisibility());
        Intent fast = click(widget, R.id.startSheduleShortFast);
        assertEquals("onSmallWidgetFast", fast.getAction());
        assertEquals(MicrophoneActivity.class.getName(), fast.getComponent().getClassName());

        // Removing the widget drops its keys, so a reused id starts with defaults.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, MyWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wide));
        ShadowLooper.idleMainLooper();
        // The check covers the widget_text_ key of the deleted id.
        assertFalse(prefs.contains("widget_text_" + wide));
    }
}
