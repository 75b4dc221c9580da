/*
 * Robolectric tests for the voice and text command screen. Each test picks a recogniser mode in
 * the prefs, opens MicrophoneActivity from one entry point (in-app, a widget action or a wear
 * reply), feeds it a phrase and checks the one event saved. say delivers a phrase through the
 * latest SpeechRecognizer's shadow, as the platform calls the app's listener; saveOnly presses OK
 * and reads the single row back through only. reset must run first, because the screen, the voice
 * input, the parser words and the speech engines live in static fields that would carry into the
 * next test. Times are compared in whole seconds against at.
 */
package ru.talrolor.schedule.flow_microphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.database.Cursor;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import app.text.ScheduleText;
import app.theme.BaseScheduleActivity;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_new_task.MapEditor;
import ru.talrolor.schedule.flow_new_task.TimeSettings;
import ru.talrolor.schedule.flow_short_timer.ShortTimer;
import ru.talrolor.schedule.utils.SpeechKotlinWrapper;
import ru.talrolor.schedule.utils.VoiceInput;

@RunWith(RobolectricTestRunner.class)
public class MicrophoneActivityTest {

    private Application app;

    @Before
    public void reset() {
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        ShortTimer.timers = null;
        MapEditor.savedPlaces = null;
        TimeSettings.resetState();
        TimeSettings.allTags = null;
        // The screen, its current task, the parsing rules and the parser words and labels are
        // static; all are cleared so a test sees none of the previous test's values.
        MicrophoneActivity.instance = null;
        MicrophoneActivity.currentTask = null;
        MicrophoneActivity.replaceRules = null;
        MicrophoneActivity.rulePatterns = null;
        MicrophoneActivity.noteVoiceWord = MicrophoneActivity.todayWord = MicrophoneActivity.tomorrowWord = null;
        MicrophoneActivity.afterTomorrowWord = MicrophoneActivity.byTimeLabel = MicrophoneActivity.byDayLabel = null;
        MicrophoneActivity.everLabel = MicrophoneActivity.byPlaceLabel = null;
        // -1 leaves the voice mode unset; the recogniser, its listener and the callback are
        // dropped as well.
        VoiceInput.voiceMode = -1;
        VoiceInput.speechRecognizer = null;
        VoiceInput.recognitionListener = null;
        VoiceInput.callback = null;
        SpeechKotlinWrapper.yandexSpeechToText = null;
        BaseScheduleActivity.language = null;
        ScheduleText.cachedLanguage = "";
        SpeechKotlinWrapper.kaldiSpeechToText = null;
        SpeechKotlinWrapper.kaldiWebsocketSpeechToText = null;
        // Forgetting the recognisers made in earlier tests lets getLatestSpeechRecognizer in say
        // return this test's one.
        ShadowSpeechRecognizer.reset();
        app = RuntimeEnvironment.getApplication();
        // RECORD_AUDIO is granted up front so the screen can listen without asking for permission.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
    }

    /** Makes Android's speech recogniser present and picks the recogniser mode. */
    private void recogniser(int mode) {
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Service");
        // A service with the RecognitionService intent filter makes SpeechRecognizer see an
        // installed recogniser.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("android.speech.RecognitionService"));
        // voice_rec holds the mode: 0 is the platform recogniser inside the screen and 1 the
        // system dialog; 2 and 3 are the cloud and model modes tested at the end.
        app.getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE).edit()
                .putInt("voice_rec", mode).commit();
    }

    private MicrophoneActivity open(Intent intent) {
        return Robolectric.buildActivity(MicrophoneActivity.class, intent).setup().get();
    }

    private MicrophoneActivity openInApp() {
        // from_app 1 is the in-app entry, whose saves return open_tab in the result intent.
        return open(new Intent(app, MicrophoneActivity.class).putExtra("from_app", 1));
    }

    /** Android's recogniser hands its result to the listener the app gave it. */
    private static void say(String text) {
        Bundle bundle = new Bundle();
        // The phrase is the only candidate; idling afterwards runs the screen's posted updates
        // before the asserts.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Alarm saveOnly(MicrophoneActivity screen) {
        // OK saves and finishes; idling runs any posted work before the table is read.
        screen.findViewById(R.id.buttonOkEditShort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        return only();
    }

    private static Alarm only() {
        // Ids are read straight from the events table, and exactly one row is required, so an
        // extra or missing event fails here.
        Cursor rows = EventStore.instance.db.rawQuery("select id from events", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        Alarm alarm = EventStore.instance.getFirstEvent(rows.getInt(0));
        rows.close();
        return alarm;
    }

    private static long at(int days, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        // days is an offset from today; seconds and milliseconds are zeroed, so callers compare in
        // whole seconds.
        at.add(Calendar.DAY_OF_MONTH, days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at.getTimeInMillis();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Job: a dictated command with a time becomes a timed reminder (Android's recogniser in the app).
    @Test
    public void dictatedTimedReminder() {
        recogniser(0);
        MicrophoneActivity screen = openInApp();
        say("tomorrow at 12 buy milk");
        // The host's clock is 12-hour: noon shows as 12.
        assertEquals("12:00PM", text(screen, R.id.timeText));
        Alarm alarm = saveOnly(screen);
        // The time words are removed and the rest becomes the title, with its first letter
        // capitalised.
        assertEquals("Buy milk", alarm.title);
        // onDemand 0 is the timed reminder, and open_tab 1 in the result points the main screen at
        // its tab.
        assertEquals(0, alarm.onDemand);
        assertEquals(at(1, 12, 0) / 1000, alarm.timestamp / 1000);
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("open_tab", 0));
    }

    // Job: a date word without a time becomes a reminder for that day.
    @Test
    public void dictatedDatedReminder() {
        recogniser(0);
        MicrophoneActivity screen = openInApp();
        say("day after tomorrow pay the rent");
        // A date without a time shows For the day, saves onDemand 2 starting at 9:05 on that day,
        // and returns open_tab 2.
        assertEquals("For the day", text(screen, R.id.infoTab));
        Alarm alarm = saveOnly(screen);
        assertEquals("Pay the rent", alarm.title);
        assertEquals(2, alarm.onDemand);
        assertEquals(at(2, 9, 5) / 1000, alarm.startTime / 1000);
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("open_tab", 0));
    }

    // Job: a repeat word makes a repeating reminder.
    @Test
    public void dictatedRepeatingReminder() {
        recogniser(0);
        MicrophoneActivity screen = openInApp();
        say("every day at 8:30 take pills");
        // The repeat words show in repeatText; dataType 1 repeats daily at the spoken hour and
        // minute.
        assertEquals("every day", text(screen, R.id.repeatText));
        Alarm alarm = saveOnly(screen);
        assertEquals("Take pills", alarm.title);
        assertEquals(1, alarm.dataType);
        assertEquals(8, alarm.hour);
        assertEquals(30, alarm.minute);
    }

    // Job: the note word makes an undated note, with the tags it names.
    @Test
    public void dictatedNoteWithTag() {
        recogniser(0);
        // The store is built before opening so the tag can exist before the screen starts.
        EventStore.initDatabase();
        int tag = EventStore.instance.findOrCreateTag("gifts");
        MicrophoneActivity screen = openInApp();
        // The tag name at the end is matched, linked to the event and removed from the title; the
        // result returns open_tab 3.
        say("note buy flowers gifts");
        Alarm alarm = saveOnly(screen);
        assertEquals("Buy flowers", alarm.title);
        assertEquals(2, alarm.onDemand);
        assertTrue(alarm.startTime > 7944566400000L);
        assertEquals(Arrays.asList(tag), EventStore.instance.getTagIds(alarm.dbId));
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("open_tab", 0));
    }

    // Job: a saved place's name makes a place reminder with the place's points.
    @Test
    public void dictatedPlaceReminder() {
        recogniser(0);
        // A saved place entry for the parser; its point and radius are what the geo row must hold.
        app.getSharedPreferences("geo_voice", Context.MODE_PRIVATE).edit()
                .putString("1", "Shop...store...market||55.75,37.61,300,0").commit();
        MicrophoneActivity screen = openInApp();
        say("buy bread in the shop");
        // The matched place word fills geoText and becomes the title, and the rest of the phrase
        // goes to desc with its capital.
        assertEquals("shop", text(screen, R.id.geoText));
        Alarm alarm = saveOnly(screen);
        assertEquals(1, alarm.onDemand);
        assertEquals("shop", alarm.title);
        assertEquals("Buy bread in the", alarm.desc);
        // The geo table must hold one row for this event, with the stored point and radius 300.
        Cursor geo = EventStore.instance.db.rawQuery("select lat, lng, radius from geo where eventid=" + alarm.dbId, null);
        assertEquals(1, geo.getCount());
        geo.moveToFirst();
        assertEquals(55.75, geo.getDouble(0), 1e-9);
        assertEquals(300, geo.getInt(2));
        geo.close();
        assertEquals(4, shadowOf(screen).getResultIntent().getIntExtra("open_tab", 0));
    }

    // Job: saying a named short timer's name starts that timer.
    @Test
    public void dictatedTimerNameStartsTimer() {
        recogniser(0);
        // Named timers are read from the ShortTimer prefs; the spoken word matches the one named
        // Tea.
        app.getSharedPreferences("ShortTimer", Context.MODE_PRIVATE).edit()
                .putString("shortSeconds", "||300000;;0;;Tea||600000;;0;;").commit();
        MicrophoneActivity screen = openInApp();
        long before = System.currentTimeMillis();
        say("tea");
        // A matching timer name saves and finishes at once, with no OK press.
        assertTrue(screen.isFinishing());
        Alarm alarm = only();
        assertEquals("Tea", alarm.title);
        assertEquals(1, alarm.fastRemove);
        // The saved event has fastRemove 1 and is due 300000 ms (5 min) after the phrase, within a
        // 5 s margin.
        assertTrue(alarm.timestamp >= before + 300000 && alarm.timestamp < before + 305000);
    }

    // Job: a typed command is parsed and saved the same way.
    @Test
    public void typedCommand() {
        recogniser(0);
        MicrophoneActivity screen = openInApp();
        EditText edit = screen.findViewById(R.id.editTextHUI2);
        edit.setText("in 10 minutes call mom");
        long before = System.currentTimeMillis();
        // DONE on the keyboard parses the typed text like a spoken phrase and writes the leftover
        // title back into the field.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Call mom", edit.getText().toString());
        Alarm alarm = saveOnly(screen);
        assertEquals("Call mom", alarm.title);
        assertTrue(alarm.timestamp >= before + 600000 && alarm.timestamp < before + 605000);
    }

    // Job: the mic widget starts listening; pressing it again while the result is shown saves it.
    @Test
    public void micWidgetSecondPressSaves() {
        recogniser(0);
        ActivityController<MicrophoneActivity> controller = Robolectric.buildActivity(MicrophoneActivity.class,
                new Intent(app, MicrophoneActivity.class).setAction("onSmallWidget")).setup();
        // The small-widget action starts listening when the screen opens, so the phrase arrives
        // while the result is shown.
        say("tomorrow at 7 run");
        // The same action sent again to the running screen saves, finishes and shows the toast
        // Saved!.
        controller.newIntent(new Intent(app, MicrophoneActivity.class).setAction("onSmallWidget"));
        assertTrue(controller.get().isFinishing());
        assertEquals("Run", only().title);
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
    }

    // Job: the fast mic widget listens and saves the result by itself.
    @Test
    public void fastMicWidgetSavesItself() {
        recogniser(0);
        MicrophoneActivity screen = open(new Intent(app, MicrophoneActivity.class).setAction("onSmallWidgetFast"));
        say("tomorrow at 7 run");
        // Moving the looper clock 2 s on lets the fast widget save by itself; its toast reads
        // Saved without the mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        assertEquals("Run", only().title);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    // Job: from the day widget, a command with no time is a reminder for today.
    @Test
    public void dayWidgetDefaultsToToday() {
        recogniser(0);
        // With the day widget's action, a phrase with no date becomes a reminder for today at
        // 9:05.
        MicrophoneActivity screen = open(new Intent(app, MicrophoneActivity.class).setAction("from_widget_day"));
        say("water the plants");
        Alarm alarm = saveOnly(screen);
        assertEquals(2, alarm.onDemand);
        assertEquals(at(0, 9, 5) / 1000, alarm.startTime / 1000);
        boolean told = false;
        // One of the sent broadcasts must carry the serviceback action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "ru.talrolor.schedule.serviceback".equals(sent.getAction());
        }
        assertTrue(told);
    }

    // Job: a reply on the wear notification (whose choices are the named timers) is parsed, shown on
    // the notification and saved from it.
    @Test
    public void wearReplyIsSaved() {
        // Wear is enabled in its prefs; no recogniser is set up because the phrase arrives in the
        // reply.
        app.getSharedPreferences("wearable", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit();
        app.getSharedPreferences("ShortTimer", Context.MODE_PRIVATE).edit()
                .putString("shortSeconds", "||300000;;0;;Tea||600000;;0;;").commit();
        Intent reply = new Intent(app, MicrophoneActivity.class).setAction("onWatch");
        Bundle spoken = new Bundle();
        spoken.putCharSequence("extra_voice_reply", "tomorrow at 10 dentist");
        // addResultsToIntent puts the reply text under extra_voice_reply, the way a wear reply
        // arrives.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("extra_voice_reply").build()}, reply, spoken);
        ActivityController<MicrophoneActivity> controller = Robolectric.buildActivity(MicrophoneActivity.class, reply).setup();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The parsed result is posted as notification -111, whose text starts with the lower-case
        // title and a line break.
        android.app.Notification shown = shadowOf(notifications).getNotification(-111);
        assertTrue(shown.extras.getCharSequence("android.text").toString().startsWith("dentist\n"));
        // onSave, sent to the same screen, saves what the notification showed: Dentist, tomorrow
        // at 10:00.
        controller.newIntent(new Intent(app, MicrophoneActivity.class).setAction("onSave"));
        Alarm alarm = only();
        assertEquals("Dentist", alarm.title);
        assertEquals(at(1, 10, 0) / 1000, alarm.timestamp / 1000);

        // After destroy, notification -111 is read again; its wearable actions offer the named
        // timers as reply choices, here only Tea.
        controller.destroy();
        ArrayList<CharSequence> choices = new ArrayList<>();
        for (NotificationCompat.Action action : new NotificationCompat.WearableExtender(shadowOf(notifications).getNotification(-111)).getActions()) {
            if (action.getRemoteInputs() != null) choices.addAll(Arrays.asList(action.getRemoteInputs()[0].getChoices()));
        }
        assertEquals("[Tea]", choices.toString());
    }

    // Job: the result can be edited in the editor before it is saved.
    @Test
    public void editBeforeSaving() {
        recogniser(0);
        MicrophoneActivity screen = openInApp();
        say("tomorrow at 9 buy milk");
        ((android.widget.Button) ((android.view.ViewGroup) screen.findViewById(R.id.saveLay)).getChildAt(0)).performClick();
        // The first button in saveLay opens TimeSettings for a result, with request code 101.
        ShadowActivity.IntentForResult editor = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(101, editor.requestCode);
        assertEquals(TimeSettings.class.getName(), editor.intent.getComponent().getClassName());

        TimeSettings settings = Robolectric.buildActivity(TimeSettings.class, editor.intent).setup().get();
        ((EditText) settings.findViewById(R.id.timeTitle)).setText("Buy oat milk");
        settings.findViewById(R.id.timeSave).performClick();
        // The editor's result is handed back, and the screen saves the edited title and finishes.
        shadowOf(screen).receiveResult(editor.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("Buy oat milk", only().title);
        assertTrue(screen.isFinishing());
    }

    // Job: the system recogniser dialog's result (mode 1) comes back to the screen.
    @Test
    public void systemDialogResult() {
        recogniser(1);
        MicrophoneActivity screen = openInApp();
        ShadowActivity.IntentForResult dialog = shadowOf(screen).getNextStartedActivityForResult();
        // Mode 1 starts the system dialog for a result with code 22022 and
        // ACTION_RECOGNIZE_SPEECH.
        assertEquals(22022, dialog.requestCode);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, dialog.intent.getAction());
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("tomorrow at 9 buy milk")));
        // RESULT_OK with EXTRA_RESULTS brings the phrase back to the screen as if it had been
        // spoken.
        shadowOf(screen).receiveResult(dialog.intent, Activity.RESULT_OK, data);
        assertEquals("Buy milk", saveOnly(screen).title);
    }

    // Job: the dialog's result sent through its pending intent reaches the screen via the receiver.
    @Test
    public void recognitionBroadcastReachesScreen() throws Exception {
        recogniser(1);
        MicrophoneActivity screen = openInApp();
        Intent dialog = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The dialog intent carries a PendingIntent for results; sending it with
        // RESULTS_RECOGNITION filled in delivers the phrase as a broadcast.
        PendingIntent back = dialog.getParcelableExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT);
        Intent fill = new Intent().putStringArrayListExtra(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("tomorrow at 9 buy milk")));
        back.send(app, Activity.RESULT_OK, fill);
        shadowOf(Looper.getMainLooper()).idle();
        // VoiceInput.pendingIntent is set when the result came in through that broadcast.
        assertTrue(VoiceInput.pendingIntent);
        assertEquals("Buy milk", saveOnly(screen).title);
    }

    /**
     * Waits for the recogniser thread of the cloud and model modes: it shows the level meter at 25
     * when it starts and hides it again when the engine reports an error.
     */
    private static void waitForReport(MicrophoneActivity screen) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms, about 5 s; each round idles the main looper so the
        // thread's posted UI updates run before the meter is checked.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (screen.progressBar.getProgress() == 25 && screen.progressBar.getVisibility() == android.view.View.GONE) return;
            Thread.sleep(25);
        }
        throw new AssertionError("no report from the recogniser");
    }

    // Job: the Yandex cloud mode reports that recognition is not available through the stand-in.
    @Test
    public void yandexModeReportsUnavailable() throws Exception {
        recogniser(2);
        app.getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE).edit().putString("app_language", "en").commit();
        MicrophoneActivity screen = openInApp();
        // Opening in mode 2 creates the cloud engine in SpeechKotlinWrapper.
        assertNotNull(SpeechKotlinWrapper.yandexSpeechToText);
        waitForReport(screen);
        // After the report, the text field is shown for typing and the save row stays hidden.
        assertEquals(android.view.View.VISIBLE, screen.editText.getVisibility());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.saveLay).getVisibility());
    }

    // Job: the Kaldi mode (here the on-device model) reports that recognition is not available either.
    @Test
    public void kaldiModeReportsUnavailable() throws Exception {
        recogniser(3);
        // An empty ivector folder under kaldi-assets-en is made before opening; the non-null check
        // below shows that mode 3 then builds its engine.
        new java.io.File(app.getExternalFilesDir(null), "kaldi-assets-en/ivector").mkdirs();
        MicrophoneActivity screen = openInApp();
        assertNotNull(SpeechKotlinWrapper.kaldiSpeechToText);
        waitForReport(screen);
        assertEquals(android.view.View.VISIBLE, screen.editText.getVisibility());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.saveLay).getVisibility());
    }
}
