/*
 * Robolectric tests of the first-run choice between manual and voice entry. A fresh MainActivity
 * starts StartupOnceActivity, and the choice made there is stored as main_button_mode in the
 * "Calendar_auth" preferences. After MainActivity resumes, its Add button follows that choice:
 * TimeSettings for 0, MicrophoneActivity for 2. Static store, connection and button-mode fields
 * are reset before each test so that no value carries over from an earlier one. Once a choice is
 * stored, a new MainActivity must start nothing.
 */
package ru.talrolor.schedule.flow_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.events.DatabaseHelper;
import app.events.EventStore;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_microphone.MicrophoneActivity;
import ru.talrolor.schedule.flow_new_task.TimeSettings;

@RunWith(RobolectricTestRunner.class)
public class StartupOnceActivityTest {

    @Before
    public void reset() {
        // Dropping the static store and connection keeps this test from reusing the ones an
        // earlier test built for another application instance.
        EventStore.instance = null;
        DatabaseHelper.dbConnection = null;
        // The static mode is preset to 2. The manual test's stored 0 and its TimeSettings launch
        // therefore cannot come from a leftover static value.
        MainActivity.mainButtonMode = 2;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, or null if
     * there is none; a caller that clicks the result fails with NullPointerException when the
     * label is absent. contentEquals lets the view's CharSequence be compared without converting
     * it first.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the intent started by the Add click, or null if the click started nothing.
     */
    static Intent startedAfterAdd(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.button_add).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void firstRunStoresTheChoiceAndTheMainScreenUsesIt() {
        // setup() runs create, start and resume; on a first run MainActivity itself starts the
        // dialog, whose intent the next line takes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent first = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StartupOnceActivity.class.getName(), first.getComponent().getClassName());
        // resolveActivity returns null unless the manifest declares the dialog activity, so this
        // proves the launch would work on a device.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(first, 0));
        // MainActivity is paused while the dialog is in front, so the later resume behaves as a
        // return from the dialog.
        main.pause();

        // Built from the captured intent, so the dialog receives exactly what MainActivity sent.
        ActivityController<StartupOnceActivity> once = Robolectric.buildActivity(StartupOnceActivity.class, first).setup();
        Activity dialog = once.get();
        dialog.findViewById(R.id.checkManuallButton).performClick();
        // The Ready button is found by its localised label, not by an id.
        withText(dialog.getWindow().getDecorView(), dialog.getString(R.string.startup_ready)).performClick();
        assertTrue(dialog.isFinishing());
        // finish() only marks the activity; the controller runs the remaining lifecycle steps.
        once.pause().stop().destroy();

        main.resume();
        // The -1 default tells a missing key apart from a stored 0.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("Calendar_auth", 0).getInt("main_button_mode", -1));
        // Manual entry: Add opens the new-event editor, as the week widget's clock button does.
        Intent add = startedAfterAdd(main);
        assertEquals(TimeSettings.class.getName(), add.getComponent().getClassName());
        // The editor is opened with week 0 and save_local 1, the extras the assertions require.
        assertEquals(0, add.getIntExtra("week", -1));
        assertEquals(1, add.getIntExtra("save_local", 0));
    }

    @Test
    public void voiceChoiceIsModeTwoAndTheDialogComesOnlyOnce() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<StartupOnceActivity> once = Robolectric.buildActivity(StartupOnceActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        once.get().findViewById(R.id.checkManuallButton).performClick();
        once.get().findViewById(R.id.checkVoiceButton).performClick();
        // Ticking voice after manual must untick manual, so at most one of the two boxes stays
        // checked.
        assertFalse(((CheckBox) once.get().findViewById(R.id.checkManuallButton)).isChecked());
        // onReady is called directly with a null view; the handler must not depend on its
        // argument.
        once.get().onReady(null);
        main.pause().resume();
        assertEquals(MicrophoneActivity.class.getName(), startedAfterAdd(main).getComponent().getClassName());
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("Calendar_auth", 0).getInt("main_button_mode", -1));

        // A second MainActivity, built after the choice was stored, must not open the dialog
        // again.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }
}
