/*
 * Robolectric tests for SettingsActivity. Each test operates a control and checks two things: that
 * the value lands in its preference file, and that the screens or statics that read it pick it up.
 * The readers include MainActivity, the recogniser statics, EventShowActivity's defer delays,
 * GpsThread.playEventSound through Receiver's statics, text-to-speech, the wearable notification
 * and the power-saver shortcuts. reset and restore return the shared statics and the default
 * locale to fixed values around every test. The static helpers simulate clicks, seek-bar drags,
 * content URIs and engine callbacks, and GeoVoiceActivityTest reuses withText.
 */
package ru.talrolor.schedule.flow_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import app.ixsaria.LocationAlarmController;
import app.text.ScheduleText;
import app.theme.BaseScheduleActivity;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.EventShowActivity;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_new_task.MapEditor;
import ru.talrolor.schedule.flow_new_task.TimeSettings;
import ru.talrolor.schedule.flow_services.GpsThread;
import ru.talrolor.schedule.flow_services.Receiver;
import ru.talrolor.schedule.utils.SpeechKotlinWrapper;
import ru.talrolor.schedule.utils.VoiceInput;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    Context app = RuntimeEnvironment.getApplication();
    Locale locale = Locale.getDefault();

    @Before
    public void reset() {
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        MapEditor.savedPlaces = null;
        // The static button mode is set to the same value that the first test writes into
        // Calendar_auth, so MainActivity starts from a matching state.
        MainActivity.mainButtonMode = 2;
        LocationAlarmController.setHighAccuracy(false);
        // These are the default delays; the seek-bar test overwrites the array and reloads it, so
        // it is reset here.
        EventShowActivity.deferDelays = new long[]{1800000, 3600000, 7200000, 10800000, 600000};
        // The private loaded flag is cleared so the next loadDeferDelays call reads the
        // preferences again instead of keeping the array.
        deferLoaded(false);
        SpeechKotlinWrapper.yandexSpeechToText = null;
        SpeechKotlinWrapper.kaldiSpeechToText = null;
        SpeechKotlinWrapper.kaldiWebsocketSpeechToText = null;
        // The recogniser clients and their keys are cleared so a later recogniser choice is read
        // only from what the test stores.
        SpeechKotlinWrapper.yandexFolderId = "";
        SpeechKotlinWrapper.yandexToken = "";
        SpeechKotlinWrapper.kaldiUrl = "";
        Receiver.pendingEvent = null;
    }

    @After
    public void restore() {
        // The language spinner test changes the default locale and the static language. Both are
        // put back after every test so later tests run in the original locale.
        BaseScheduleActivity.language = null;
        BaseScheduleActivity.fontSize = -100;
        Locale.setDefault(locale);
    }

    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Performs a depth-first search that returns the first Button whose text equals the given
     * string; non-button TextViews are skipped. It returns null when nothing matches, so a
     * caller's performClick would then throw.
     */
    static View withText(View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sets EventShowActivity's private static deferLoaded flag by reflection. Any reflection
     * failure is rethrown as an AssertionError so the test fails instead of running with stale
     * delays.
     */
    static void deferLoaded(boolean loaded) {
        try {
            java.lang.reflect.Field f = EventShowActivity.class.getDeclaredField("deferLoaded");
            f.setAccessible(true);
            f.setBoolean(null, loaded);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The listener's start and stop callbacks run around setProgress, as in a real touch, so
     * handlers that save only when tracking stops are exercised.
     */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void checkBoxChoicesReachTheScreensThatReadThem() {
        // The button mode is stored before MainActivity starts so its add button is in the mode
        // the test expects later.
        prefs("Calendar_auth").edit().putInt("main_button_mode", 2).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused while settings are in front and resumed at the end to check
        // what it reads back.
        main.pause();
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, open).setup();
        SettingsActivity s = c.get();
        // Expanding the UI options panel shows the checkboxes clicked below.
        s.findViewById(R.id.textUIoptons).performClick();
        s.findViewById(R.id.checkMenu1).performClick();
        s.findViewById(R.id.checkMenuFSize5).performClick();
        s.findViewById(R.id.checkBar3).performClick();
        s.findViewById(R.id.checkCar).performClick();
        s.findViewById(R.id.checkBox3Set).performClick();
        // Checking checkMenu1 and checkBox3Set clears checkMenu3 and checkBoxSet, so each click
        // leaves only one option checked in its group.
        assertFalse(((CheckBox) s.findViewById(R.id.checkMenu3)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.checkBoxSet)).isChecked());
        // Two back presses are needed before the activity finishes, and the options are saved by
        // the time it is destroyed.
        s.onBackPressed();
        s.onBackPressed();
        assertTrue(s.isFinishing());
        c.pause().stop().destroy();

        assertEquals(1, prefs("Calendar_auth").getInt("bar_button3", 0));
        assertEquals(2, prefs("sound_helper").getInt("voice_last_sound_type", 0));
        // A new settings instance built from the same intent must restore the checkbox states from
        // the preferences.
        ActivityController<SettingsActivity> again = Robolectric.buildActivity(SettingsActivity.class, open).setup();
        assertTrue(((CheckBox) again.get().findViewById(R.id.checkBox3Set)).isChecked());
        assertFalse(((CheckBox) again.get().findViewById(R.id.checkBoxSet)).isChecked());
        again.pause().stop().destroy();
        assertTrue(prefs("talrolor_shedule_network").getBoolean("driver", false));
        // checkCar turns on the driver flag and the controller's high-accuracy static.
        assertTrue(LocationAlarmController.highAccuracy);
        main.resume();
        main.get().findViewById(R.id.button_add).performClick();
        assertEquals(TimeSettings.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // fontSize is reset so the new MainActivity reads the font-size option from storage.
        // checkMenuFSize5 then yields a fontScale of 1.2.
        BaseScheduleActivity.fontSize = -100;
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1.2f, next.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void recogniserChoiceStoresOnlyTheActiveRecognisersKeys() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = c.get();
        // The Kaldi asset folder is named after the current resource locale's language, with an
        // ivector subfolder, so the test creates it where the activity looks for it.
        File kaldiAssets = new File(s.getExternalFilesDir(null), "kaldi-assets-" + s.getResources().getConfiguration().getLocales().get(0).getLanguage() + "/ivector");
        kaldiAssets.mkdirs();
        s.findViewById(R.id.checkRecKal).performClick();
        assertTrue(kaldiAssets.exists());
        assertEquals(View.VISIBLE, s.findViewById(R.id.kaldi_url_block).getVisibility());
        // Switching to the third recogniser deletes the Kaldi assets and swaps the Kaldi URL block
        // for the key fields.
        s.findViewById(R.id.checkRec3).performClick();
        assertFalse(kaldiAssets.exists());
        assertEquals(View.VISIBLE, s.findViewById(R.id.yandex_keys).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.kaldi_url_block).getVisibility());
        ((EditText) s.findViewById(R.id.yandex_folder_id)).setText(" folder-1 ");
        ((EditText) s.findViewById(R.id.yandex_token)).setText("token-2");
        ((EditText) s.findViewById(R.id.kaldi_url)).setText("wss://kaldi.example/ws");
        // Destroying the activity saves the fields. The folder id is stored trimmed, and the Kaldi
        // URL is not stored because Kaldi is no longer the active recogniser.
        c.pause().stop().destroy();

        SharedPreferences net = prefs("talrolor_shedule_network");
        assertEquals(2, net.getInt("voice_rec", -1));
        assertEquals("folder-1", net.getString("yandex_folder_id", null));
        assertEquals("", net.getString("kaldi_url", ""));
        // Saving also pushes the choice and the token into the VoiceInput and SpeechKotlinWrapper
        // statics, so no restart is needed.
        assertEquals(2, VoiceInput.voiceMode);
        assertEquals("token-2", SpeechKotlinWrapper.yandexToken);
    }

    @Test
    public void spinnersStoreLanguageSlotAndChannel() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = c.get();
        ((Spinner) s.findViewById(R.id.languageSettings)).setSelection(2);
        ((Spinner) s.findViewById(R.id.spinner_sound_chanel)).setSelection(2);
        ((Spinner) s.findViewById(R.id.spinnerSettings)).setSelection(1);
        // Spinner selection listeners are posted to the main looper, so it is idled before the
        // stored values are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ru", prefs("Calendar_auth").getString("app_language", null));
        assertEquals("ru", Locale.getDefault().getLanguage());
        assertEquals(2, prefs("sound_helper").getInt("ch", 0));
        // Slot 1 of the sound spinner becomes selectedSoundSlot and hides seek_time.
        assertEquals(1, s.selectedSoundSlot);
        assertEquals(View.GONE, s.findViewById(R.id.seek_time).getVisibility());

        ((Spinner) s.findViewById(R.id.languageSettings)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ru", prefs("Calendar_auth").getString("app_language", null));
        Receiver.soundChannel = 0;
        Alarm alarm = new Alarm();
        alarm.soundCount = 1;
        // playEventSound reads the stored channel, so Receiver.soundChannel moves from the 0 set
        // here to 2.
        GpsThread.playEventSound(app, alarm);
        assertEquals(2, Receiver.soundChannel);
    }

    @Test
    public void seekBarsStoreCloseTimeAndDeferDelays() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The bars are set to 20, 5 and 0; the expected stored values are 30000 ms for close_time,
        // 3600000 ms for defer0 and 300000 ms for defer04.
        drag((SeekBar) s.findViewById(R.id.seektimer), 20);
        drag((SeekBar) s.findViewById(R.id.seekBar2), 5);
        drag((SeekBar) s.findViewById(R.id.seekBar1), 0);
        // touching a bar again without moving it keeps its value
        drag((SeekBar) s.findViewById(R.id.seektimer), 20);
        drag((SeekBar) s.findViewById(R.id.seekBar2), 5);
        assertEquals("30s", ((TextView) s.findViewById(R.id.textView31)).getText().toString());
        assertEquals(30000, prefs("sound_helper").getInt("close_time", 0));
        assertEquals(3600000L, prefs("defer").getLong("defer0", 0));
        assertEquals(300000L, prefs("defer").getLong("defer04", 0));

        // The array is filled with other values and the flag is cleared, so the assertions prove
        // that loadDeferDelays read the stored delays.
        EventShowActivity.deferDelays = new long[]{1, 2, 3, 4, 5};
        deferLoaded(false);
        EventShowActivity.loadDeferDelays(app);
        assertEquals(3600000L, EventShowActivity.deferDelays[0]);
        assertEquals(300000L, EventShowActivity.deferDelays[4]);
        Receiver.notifyIdBase = 0;
        GpsThread.playEventSound(app, new Alarm());
        // playEventSound copies the stored close time of 30000 into Receiver.notifyIdBase.
        assertEquals(30000, Receiver.notifyIdBase);
    }

    @Test
    public void pickedRingtoneIsCopiedAndStoredForTheSlot() throws Exception {
        Uri picked = pickable("Bell Tone.ogg", new byte[]{1, 2, 3});
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) s.findViewById(R.id.spinnerSettings)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        withText(s.getWindow().getDecorView(), s.getString(R.string.sett_pick_sound)).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // A result code of -1 is RESULT_OK. The activity copies the picked stream into
        // reminder_sounds under a lower-cased name with the space replaced, so "Bell Tone.ogg"
        // becomes "bell_tone.ogg".
        shadowOf(s).receiveResult(picker, -1, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));

        File copy = new File(new File(s.getExternalFilesDir(null), "reminder_sounds"), "bell_tone.ogg");
        assertTrue(copy.exists());
        assertEquals(copy.getAbsolutePath(), prefs("sound_helper").getString("sound1", null));
        assertEquals(copy.getAbsolutePath(), ((TextView) s.findViewById(R.id.textViewTitleSoundSet)).getText().toString());
        Alarm alarm = new Alarm();
        alarm.soundCount = 1;
        GpsThread.playEventSound(app, alarm);
        // The copied file, rather than the content URI, is what playEventSound hands to Receiver
        // for the slot.
        assertEquals(copy.getAbsolutePath(), Receiver.ringtoneUri.getPath());

        // An OK result with no picked URI stores "Default" for the slot.
        shadowOf(s).receiveResult(picker, -1, new Intent());
        assertEquals("Default", prefs("sound_helper").getString("sound1", null));
    }

    /** The picker's answer: a content URI whose stream the system would serve. */
    Uri pickable(String name, byte[] content) throws Exception {
        // The file's absolute path is appended to a content URI. The shadow resolver opens a new
        // stream on each read, so the activity can copy the file more than once.
        final File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(content); }
        Uri uri = Uri.parse("content://picker" + file.getAbsolutePath());
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try { return new FileInputStream(file); } catch (Exception e) { throw new AssertionError(e); }
        });
        return uri;
    }

    /**
     * The engine's init callback is fired by hand on the last TextToSpeech created, as the real
     * engine would do asynchronously.
     */
    static void engineReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void ttsIsKeptOnlyWhenTheEngineSpeaksTheLanguage() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = c.get();
        CheckBox box = (CheckBox) s.findViewById(R.id.checkBoxTTS);
        // Ticking the box stores tts 1 and shows the greeting field before the engine is checked.
        box.performClick();
        Intent check = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        assertEquals(1, prefs("sound_helper").getInt("tts", 0));
        assertEquals(View.VISIBLE, s.findViewById(R.id.set_editText_tts).getVisibility());

        shadowOf(s).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        // The check passes but the engine has no voice for the app locale, so the option reverts
        // to 0, the box is unticked and a toast appears.
        engineReady();
        assertEquals(0, prefs("sound_helper").getInt("tts", 1));
        assertFalse(box.isChecked());
        assertEquals("Not available", ShadowToast.getTextOfLatestToast());

        box.performClick();
        // Once the app locale is reported as available, the same check and init keep the option
        // on.
        ShadowTextToSpeech.addLanguageAvailability(ScheduleText.getLocale());
        shadowOf(s).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        engineReady();
        assertEquals(1, prefs("sound_helper").getInt("tts", 0));
        assertTrue(box.isChecked());
        ((EditText) s.findViewById(R.id.set_editText_tts)).setText("Good <b>morning</b>");
        c.pause();
        // On pause the greeting is saved with its HTML tags removed.
        assertEquals("Good morning", prefs("sound_helper").getString("tts_greets", null));

        // A failed data check turns the option off directly, without waiting for an engine init.
        shadowOf(s).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
        assertEquals(0, prefs("sound_helper").getInt("tts", 1));
        assertFalse(box.isChecked());
    }

    @Test
    public void vibrationEditorBuildsThePatternTheAlarmUses() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = c.get();
        s.findViewById(R.id.textSoundOpt).performClick();
        View panel = s.findViewById(R.id.sound_options_lay);
        // The backspace key removes the last "*" typed, which leaves "---**".
        for (String key : new String[]{"-", "-", "-", "*", "*", "*", "\u232b"}) withText(panel, key).performClick();
        assertEquals("---**", ((EditText) s.findViewById(R.id.editVibrate)).getText().toString());
        c.pause();
        assertEquals("---**", prefs("sound_helper").getString("vibration", null));
        // On pause the stored pattern is also converted into Receiver.currentVibration, which ends
        // up with two entries.
        assertEquals(2, Receiver.currentVibration.length);
        assertEquals(271L, Receiver.currentVibration[0]);
        assertEquals(181L, Receiver.currentVibration[1]);
    }

    @Test
    public void wearModeTogglesTheWatchNotification() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.wear_options).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.wearAll).getVisibility());
        s.findViewById(R.id.checkwear0).performClick();
        assertTrue(prefs("wearable").getBoolean("enabled", false));
        assertEquals(View.VISIBLE, s.findViewById(R.id.wearAll).getVisibility());
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Enabling wear mode posts a notification with id -111, and disabling it cancels that
        // notification again.
        assertTrue(shadowOf(nm).getNotification(-111) != null);
        s.findViewById(R.id.checkwear1).performClick();
        assertFalse(prefs("wearable").getBoolean("androidWear", true));
        s.findViewById(R.id.checkwear0).performClick();
        assertFalse(prefs("wearable").getBoolean("enabled", true));
        assertTrue(shadowOf(nm).getNotification(-111) == null);
    }

    @Test
    public void powerSaverShortcutsShowOnlyWhileRestricted() {
        // With exact alarms disallowed, the power-saver block is shown and its buttons open the
        // matching system settings screens.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = c.get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.power_saver).getVisibility());
        s.findViewById(R.id.exact_timers_button).performClick();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(s).getNextStartedActivity().getAction());
        s.findViewById(R.id.battary_safe_mode_button).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
        assertEquals(View.GONE, s.findViewById(R.id.check_autostart).getVisibility());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // After both permissions are granted, pausing and resuming re-checks them and the block is
        // hidden.
        shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        c.pause().resume();
        assertEquals(View.GONE, s.findViewById(R.id.power_saver).getVisibility());
    }
}
