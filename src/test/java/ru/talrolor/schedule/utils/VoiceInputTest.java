/*
 * Robolectric tests of VoiceInput's session with the platform SpeechRecognizer. startListening
 * creates a recogniser, the tests fire listener events on the newest shadow recogniser, and the
 * recorder callback logs what a screen would be told. Every field of VoiceInput and its listener
 * is reset before each test, and voice_rec is stored as 0. A recogniser counts as installed only
 * when a test registers a service answering the RecognitionService action; noRecogniserFallsBack
 * deliberately leaves it out.
 */
package ru.talrolor.schedule.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules of the in-app session with Android's recogniser (mode 0), as a screen uses it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

    private Application app;
    private Activity screen;
    /**
     * Log of callbacks in arrival order, compared as one string.
     */
    private final ArrayList<String> heard = new ArrayList<>();

    /**
     * Records only end, error and results calls; the other callbacks are ignored so that they
     * cannot change the log.
     */
    private final VoiceInput.VoiceCallback recorder = new VoiceInput.VoiceCallback() {
        public void onStopped() { }
        public void onEndOfSpeech2() { heard.add("end"); }
        public void onError(int code) { heard.add("error " + code); }
        public void onResults2(ArrayList<String> results) { heard.add("results " + results); }
        public void onRmsChanged2(int maxRms, int currentRms) { }
        public void onBeginningOfSpeech2() { }
        public void onReady() { }
    };

    @Before
    public void reset() {
        VoiceInput.voiceMode = -1;
        VoiceInput.speechRecognizer = null;
        VoiceInput.recognitionListener = null;
        VoiceInput.callback = null;
        VoiceInput.listening = false;
        VoiceInput.VoiceRecognitionListener.repeatTimes = 0;
        // Clears the shadow's record of created recognisers, so latest() cannot return one from an
        // earlier test.
        ShadowSpeechRecognizer.reset();
        app = RuntimeEnvironment.getApplication();
        // Stored synchronously, so the mode is in place before startListening reads it.
        app.getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE).edit().putInt("voice_rec", 0).commit();
        // A bare Activity hosts the session, so the tests depend on no app screen.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void recogniserPresent() {
        // The platform reports recognition as available when a service answers that intent action;
        // the package and class names only need to exist in the shadow package manager.
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("android.speech.RecognitionService"));
    }

    /**
     * Looked up on every call, because a retry replaces the recogniser instance.
     */
    private static ShadowSpeechRecognizer latest() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /**
     * "results_recognition" is the key for SpeechRecognizer.RESULTS_RECOGNITION, so the listener
     * reads it as partial text.
     */
    private static Bundle partial(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("results_recognition", new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    // Repeated words and doubled phrases that recognisers produce are dropped.
    @Test
    public void repeatsAreRemoved() {
        // Cases: a doubled two-word phrase, a doubled word, a doubled four-word phrase before new
        // words, and null, which yields an empty string.
        assertEquals("go to class", VoiceInput.VoiceRecognitionListener.removeRepeats("go to go to class"));
        assertEquals("buy milk", VoiceInput.VoiceRecognitionListener.removeRepeats("buy buy milk"));
        assertEquals("call mom at five today", VoiceInput.VoiceRecognitionListener.removeRepeats("call mom at five call mom at five today"));
        assertEquals("", VoiceInput.VoiceRecognitionListener.removeRepeats(null));
    }

    // Partial results are joined; an error or 2.8 s of silence after them hands the joined text over
    // instead of an error. Without any text the error is reported.
    @Test
    public void partialResultsWinOverErrors() throws InterruptedException {
        recogniserPresent();
        VoiceInput.startListening(screen, recorder, false);
        latest().triggerOnReadyForSpeech(new Bundle());
        latest().triggerOnPartialResults(partial("buy"));
        latest().triggerOnPartialResults(partial("milk"));
        // After partials "buy" and "milk", ERROR_NO_MATCH is reported as the joined result "buy
        // milk" and no error callback follows.
        latest().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("[results [buy milk]]", heard.toString());

        heard.clear();
        VoiceInput.startListening(screen, recorder, false);
        latest().triggerOnReadyForSpeech(new Bundle());
        latest().triggerOnPartialResults(partial("walk the dog"));
        // An RMS event straight after a partial delivers nothing.
        latest().triggerOnRmsChanged(1f);
        assertTrue(heard.isEmpty());
        // A real 2.9 s sleep passes the 2.8 s silence limit; the next RMS event is what hands the
        // text over, so silence is judged on wall-clock time when RMS events arrive.
        Thread.sleep(2900);
        latest().triggerOnRmsChanged(1f);
        assertEquals("[results [walk the dog]]", heard.toString());

        heard.clear();
        VoiceInput.startListening(screen, recorder, false);
        latest().triggerOnReadyForSpeech(new Bundle());
        latest().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // With no partial text the error is passed on; 7 is the value of ERROR_NO_MATCH, and an
        // "Error" toast is shown.
        assertEquals("[error 7]", heard.toString());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    // A time-out right after the start is retried with a new recogniser after 500 ms, unreported;
    // a second start while listening stops the session.
    @Test
    public void earlyTimeoutRetriesAndSecondStartStops() {
        recogniserPresent();
        VoiceInput.startListening(screen, recorder, true);
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        latest().triggerOnReadyForSpeech(new Bundle());
        latest().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        // 600 ms of looper time covers the 500 ms retry delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A different recogniser instance proves the timeout was retried instead of being
        // reported.
        assertNotSame(first, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(heard.isEmpty());

        latest().triggerOnReadyForSpeech(new Bundle());
        // Starting while a session is live ends it: the callback gets "end" and listening turns
        // false.
        VoiceInput.startListening(screen, recorder, true);
        assertEquals("[end]", heard.toString());
        assertTrue(!VoiceInput.listening);
    }

    // Without Android's recogniser, the stored mode 0/1 switches to the model mode (3); starting then
    // says that recognition is not available.
    @Test
    public void noRecogniserFallsBack() {
        // No service is registered here, so the stored 0 is rewritten as 3, both in the static
        // field and in the preferences.
        VoiceInput.loadVoiceMode();
        assertEquals(3, VoiceInput.voiceMode);
        assertEquals(3, app.getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE).getInt("voice_rec", 0));
        VoiceInput.startListening(screen, recorder, true);
        // Starting in this state sets voiceUnavailable and shows the not_avail_google_voice text
        // as a toast.
        assertTrue(VoiceInput.voiceUnavailable);
        assertEquals(app.getString(ru.talrolor.schedule.R.string.not_avail_google_voice), ShadowToast.getTextOfLatestToast());
    }
}
