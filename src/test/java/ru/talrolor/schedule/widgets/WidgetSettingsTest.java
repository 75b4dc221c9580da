/*
 * Robolectric tests of the app-widget configure screens. Each screen is opened with
 * ACTION_APPWIDGET_CONFIGURE and an id from ShadowAppWidgetManager.createWidget. The tests set
 * check boxes and radio buttons, then press OK, and check three things: keys in
 * "widget_pref_table" suffixed with that id, the RESULT_OK reply carrying the id, and the redrawn
 * widget view. Without an id, or when the screen is left without OK, the result is RESULT_CANCELED
 * and nothing is stored. Each provider's metadata must name its initial layout and its configure
 * activity.
 */
package ru.talrolor.schedule.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.events.DatabaseHelper;
import app.events.EventStore;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.widgets.calendar.MyWidgetCalendar;
import ru.talrolor.schedule.widgets.mic.MyWidget;
import ru.talrolor.schedule.widgets.notes.MyWidgetNotes;
import ru.talrolor.schedule.widgets.week.MyWidgetFull;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {
    /**
     * JUnit builds a new instance for each test method, so these fields belong to the current
     * test's application.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    final ShadowAppWidgetManager widgets = shadowOf(manager);
    final SharedPreferences prefs = app.getSharedPreferences("widget_pref_table", 0);

    @Before
    public void reset() {
        EventStore.instance = null;
        DatabaseHelper.dbConnection = null;
    }

    /** The configure screen the launcher opens for a newly placed widget. */
    static <T extends Activity> T configure(Class<T> screen, int widgetId) {
        // The extras match what a launcher sends when a widget is placed.
        return Robolectric.buildActivity(screen, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
    }

    /**
     * Sets the box directly instead of clicking it, so no click handler runs until OK.
     */
    static void check(Activity screen, int id, boolean on) {
        ((CheckBox) screen.findViewById(id)).setChecked(on);
    }

    /**
     * Expects the RadioButtons to be direct children of the group, in display order.
     */
    static void pick(Activity screen, int group, int index) {
        ((RadioButton) ((RadioGroup) screen.findViewById(group)).getChildAt(index)).setChecked(true);
    }

    @Test
    public void okStoresTheChoicesAndTheWidgetShowsThem() {
        int id = widgets.createWidget(MyWidgetFull.class, R.layout.widget_full);
        WidgetSettings screen = configure(WidgetSettings.class, id);
        // The defaults: timer, time and date buttons on, the voice button off.
        assertTrue(((CheckBox) screen.findViewById(R.id.widgetSlot3)).isChecked());
        // The style row is hidden on this screen.
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayoutStyle).getVisibility());

        // Trace: the stored text keeps one flag per slot in order. Ticking slot0, unticking slot3
        // and keeping slots 1 and 2 at their defaults gives "1,1,1,0,0,0".
        check(screen, R.id.widgetSlot0, true);
        check(screen, R.id.widgetSlot3, false);
        check(screen, R.id.widgetDaysTomorrow, false);
        pick(screen, R.id.widgetColorGroup, 0);
        screen.findViewById(R.id.widgetSettingsOk).performClick();

        assertEquals("1,1,1,0,0,0", prefs.getString("widget_text_" + id, null));
        // Unticking tomorrow stores widget_days as 1.
        assertEquals(1, prefs.getInt("widget_days_" + id, 0));
        assertEquals(0, prefs.getInt("widget_color_" + id, -1));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // getViewFor returns the view last pushed for the id, so it proves that OK redrew the
        // widget.
        View widget = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widgetButton3).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widgetButton1).getVisibility());
        // Colour choice 0 produces a background ColorDrawable whose colour is 0.
        assertEquals(0, ((ColorDrawable) widget.findViewById(R.id.widgetBack).getBackground()).getColor());
    }

    @Test
    public void eachScreenShowsItsOwnChoicesAndRedrawsItsWidget() {
        // Mic: the fast-voice choice, no style or days.
        int mic = widgets.createWidget(MyWidget.class, R.layout.widget);
        WidgetSettingsMic micScreen = configure(WidgetSettingsMic.class, mic);
        // The mic screen shows its own fast-voice row and hides the days selector; ticking slot4
        // makes the widget's fast-start button visible.
        assertEquals(View.VISIBLE, micScreen.findViewById(R.id.fuck_your_mic).getVisibility());
        assertEquals(View.GONE, micScreen.findViewById(R.id.days_select).getVisibility());
        check(micScreen, R.id.widgetSlot4, true);
        micScreen.findViewById(R.id.widgetSettingsOk).performClick();
        assertEquals(View.VISIBLE, widgets.getViewFor(mic).findViewById(R.id.startSheduleShortFast).getVisibility());

        // Calendar: the colour style, no buttons.
        int cal = widgets.createWidget(MyWidgetCalendar.class, R.layout.widget_calendar);
        WidgetSettingsCalendar calScreen = configure(WidgetSettingsCalendar.class, cal);
        assertEquals(View.VISIBLE, calScreen.findViewById(R.id.linearLayoutStyle).getVisibility());
        assertEquals(View.GONE, calScreen.findViewById(R.id.hideInNotes).getVisibility());
        pick(calScreen, R.id.widgetStyleGroup, 1);
        calScreen.findViewById(R.id.widgetSettingsOk).performClick();
        assertEquals(1, prefs.getInt("widget_style_" + cal, 0));
        // The orange style colours the weekday names.
        assertEquals(-14243241, ((TextView) widgets.getViewFor(cal).findViewById(R.id.day0)).getCurrentTextColor());

        // Notes: only the background.
        int notes = widgets.createWidget(MyWidgetNotes.class, R.layout.widget_notes);
        WidgetSettingsNotes notesScreen = configure(WidgetSettingsNotes.class, notes);
        // The notes screen hides the slots, days and style rows, so only the background choice is
        // left.
        for (int gone : new int[]{R.id.hideInNotes, R.id.days_select, R.id.linearLayoutStyle}) {
            assertEquals(View.GONE, notesScreen.findViewById(gone).getVisibility());
        }
        pick(notesScreen, R.id.widgetColorGroup, 0);
        notesScreen.findViewById(R.id.widgetSettingsOk).performClick();
        assertEquals(0, ((ColorDrawable) widgets.getViewFor(notes).findViewById(R.id.widgetBack).getBackground()).getColor());
    }

    @Test
    public void withoutAWidgetOrWithoutOkNothingIsPlaced() {
        // An intent with no widget id makes the screen finish at once with RESULT_CANCELED.
        WidgetSettings noWidget = Robolectric.buildActivity(WidgetSettings.class, new Intent()).setup().get();
        assertTrue(noWidget.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noWidget).getResultCode());

        int id = widgets.createWidget(MyWidgetFull.class, R.layout.widget_full);
        WidgetSettings left = configure(WidgetSettings.class, id);
        // Leaving by back without OK cancels and writes no widget_text key for the id.
        left.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
        assertTrue(!prefs.contains("widget_text_" + id));
    }

    @Test
    public void eachWidgetNamesItsLayoutAndConfigureScreen() throws Exception {
        // Each row holds a provider class, its expected initial layout and its expected configure
        // screen.
        Object[][] providers = {
                {MyWidget.class, R.layout.widget, WidgetSettingsMic.class},
                {MyWidgetFull.class, R.layout.widget_full, WidgetSettings.class},
                {MyWidgetNotes.class, R.layout.widget_notes, WidgetSettingsNotes.class},
                {MyWidgetCalendar.class, R.layout.widget_calendar, WidgetSettingsCalendar.class}};
        // The android attribute namespace, needed to read attributes in the provider XML.
        String android = "http://schemas.android.com/apk/res/android";
        PackageManager pm = app.getPackageManager();
        for (Object[] p : providers) {
            ActivityInfo receiver = pm.getReceiverInfo(new ComponentName(app, (Class<?>) p[0]), PackageManager.GET_META_DATA);
            XmlResourceParser xml = receiver.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // Skips ahead to the first start tag, the root element of the provider metadata.
            while (xml.next() != XmlResourceParser.START_TAG) { }
            assertEquals(p[1], xml.getAttributeResourceValue(android, "initialLayout", 0));
            String configure = xml.getAttributeValue(android, "configure");
            assertEquals(((Class<?>) p[2]).getName(), configure);
            // The configure class named in the metadata must resolve to an activity declared in
            // the manifest.
            assertEquals(configure, pm.getActivityInfo(new ComponentName(app, configure), 0).name);
        }
    }
}
