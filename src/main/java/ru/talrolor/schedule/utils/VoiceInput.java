/*
 * Starts speech recognition for the app, manages one shared session of it, and speaks text aloud.
 * startListening picks an engine by the stored voice mode: the Yandex or Kaldi engines through
 * SpeechKotlinWrapper, the system recognition activity, or an in-process SpeechRecognizer whose
 * events reach VoiceRecognitionListener. All state is static and shared: the recognizer, the
 * caller's VoiceCallback, the listening flags and the text buffers, and RestartRunnable re-enters
 * startListening from that state. The listener gathers partial hypotheses, cleans them with
 * removeRepeats and hands them to the callback, then destroyRecognizer clears the session. speak
 * and toBitmap are separate helpers for text-to-speech and drawable conversion.
 */
package ru.talrolor.schedule.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.justai.aimybox.speechkit.yandex.cloud.IAmTokenGenerator;
import com.justai.aimybox.speechkit.yandex.cloud.Language;
import com.justai.aimybox.speechkit.yandex.cloud.YandexSpeechToText;
import com.justai.aimybox.speechtotext.SpeechToText;

import app.fetch.HttpFetchThread;
import app.text.CallbackRunner;
import app.text.FileHelper;
import app.text.ScheduleText;
import app.text.TtsSpeaker;
import app.theme.BaseScheduleActivity;

import callbacks.ListResultDispatcher;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ChannelKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;

import errors.ErrorDispatcher;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_services.Receiver;

public final class VoiceInput {
    /**
     * Receives platform recognizer events, buffers partial hypotheses in the static lists and
     * reports to the shared VoiceInput.callback, which may be null after destroyRecognizer, hence
     * the null checks.
     */
    public static final class VoiceRecognitionListener implements RecognitionListener {
        /**
         * Time of the last partial result, or 0 while none has arrived; onRmsChanged uses it as a
         * stall timer.
         */
        public long mStartListeningTime;
        /**
         * Set by the first onError so a later error, including the self-raised -100, is ignored;
         * only the ready and begin-of-speech events clear it.
         */
        public boolean mIsBusy;
        /**
         * Up to two growing strings built from the unstable-text partials, slot 0 from the first
         * hypothesis and slot 1 from the second.
         */
        public static ArrayList<String> unstableTexts;
        public static ArrayList<String> finalTexts;

        @Override
        public void onReadyForSpeech(Bundle params) {
            mStartListeningTime = 0;
            mIsBusy = false;

            // Lists are created lazily and emptied here, so text from an earlier session never
            // leaks into this one.
            if (finalTexts == null) finalTexts = new ArrayList<String>();
            if (unstableTexts == null) unstableTexts = new ArrayList<String>();
            finalTexts.clear();
            unstableTexts.clear();
            listening = true;
            if (callback != null) callback.onReady();
        }

        @Override
        public void onBeginningOfSpeech() {
            mStartListeningTime = 0;
            mIsBusy = false;

            if (finalTexts == null) finalTexts = new ArrayList<String>();
            if (unstableTexts == null) unstableTexts = new ArrayList<String>();
            finalTexts.clear();
            unstableTexts.clear();
            listening = true;
            if (callback != null) callback.onBeginningOfSpeech2();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // Scales the level to an int and takes its absolute value, e.g. rmsdB -2.3 gives
            // -11.5, truncated to -11, reported as 11.
            int rms = (int)(rmsdB * 5f);

            if (rms < 0) rms = 0 - rms;

            // peakRms is static and only grows within a session; startListening sets it to 2 in
            // continuous mode.
            if (peakRms < rms) peakRms = rms;

            if (callback != null) callback.onRmsChanged2(peakRms, rms);

            // If 2800 ms pass after the last partial result with no new one, the session ends
            // through onError(-100); while mStartListeningTime is 0 the timer is idle.
            if (mStartListeningTime > 0 && System.currentTimeMillis() - 2800 > mStartListeningTime) {
                onError(-100);
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
            listening = false;

            // In continuous mode the end of speech is not reported, since a restart may follow
            // from onError.
            if (! keepListening) {
                if (callback != null) callback.onEndOfSpeech2();
            }
        }

        @Override
        public void onError(int error) {
            if (mIsBusy) return;

            mIsBusy = true;

            listening = false;

            // If any text was gathered, it is delivered as the result instead of an error; final
            // texts come first, because the second addAll at index 0 goes ahead of the unstable
            // ones.
            if (finalTexts != null && unstableTexts != null && (finalTexts.size() > 0 || unstableTexts.size() > 0)) {
                ArrayList<String> voiceResults = new ArrayList<>();
                voiceResults.addAll(0, unstableTexts);
                voiceResults.addAll(0, finalTexts);

                for (int i = 0; i < voiceResults.size(); i++) {
                    // Collapses runs of spaces before removeRepeats, which splits on single
                    // spaces.
                    voiceResults.set(i, removeRepeats(voiceResults.get(i).trim().replace("  ", " ").replace("  ", " ")));
                }
                if (callback != null) callback.onResults2(voiceResults);
                destroyRecognizer();
                return;
            }

            if (error != SpeechRecognizer.ERROR_SERVER && error != SpeechRecognizer.ERROR_AUDIO) {
                // One automatic restart: a network or speech timeout in continuous mode within
                // 2000 ms of the start tears the recognizer down and posts RestartRunnable after
                // 500 ms. That restart passes keepListening false and leaves listeningTime at 0,
                // so a second quick timeout takes the error path.
                if (keepListening && (error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) && listeningTime + 2000L > System.currentTimeMillis()) {
                    listeningTime = 0;
                    try {
                        speechRecognizer.stopListening();
                    } catch (Exception ignore) { }
                    cancelListening();
                    listening = false;
                    try {
                        speechRecognizer.destroy();
                    } catch (Exception ignore) { }
                    speechRecognizer = null;
                    if (keepListening) {
                        // The restart is posted to the main looper, as the recognizer is created
                        // and started there.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new RestartRunnable();
                        mainHandler.postDelayed(myRunnable, 500);
                    } else {
                        voiceUnavailable = true;
                    }
                    return;
                }
                // Any other error marks voice as unavailable; server and audio errors are passed
                // on without setting the flag.
                voiceUnavailable = true;
                if (callback != null) callback.onError(error);
            } else {
                if (callback != null) callback.onError(error);
            }

            // Ends the session and clears callback, so the Toast below is the only further
            // feedback.
            destroyRecognizer();

            String message;

            switch (error) {
                // The self-raised stall code reaches the callback but shows no Toast.
                case -100:
                    return;
                case SpeechRecognizer.ERROR_SERVER:
                    message = "Network error";
                    Toast.makeText(MyApplication.appContext, message, Toast.LENGTH_LONG).show();
                    break;
                case SpeechRecognizer.ERROR_AUDIO:
                    message = "Android recognition server error";
                    Toast.makeText(MyApplication.appContext, message, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(MyApplication.appContext, "Error", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResults(Bundle results) {
            listening = false;

            ArrayList<String> voiceResults = new ArrayList<>();
            if (results != null) {
                // The platform list is used as is; only when it is missing or empty are the
                // buffered texts combined and cleaned.
                voiceResults = results.getStringArrayList(
                        SpeechRecognizer.RESULTS_RECOGNITION);
                if (voiceResults == null) voiceResults = results.getStringArrayList(
                        RecognizerIntent.EXTRA_RESULTS);
                if (voiceResults == null || voiceResults.size() == 0) {
                    voiceResults = new ArrayList<>();
                    // final result
                    if (finalTexts.size() > 0 && unstableTexts.size() > 0) {
                        // The set whose first string is longer goes first, e.g. final "turn on" (7
                        // chars) and unstable "turn on the" (11) put the unstable texts ahead.
                        if (finalTexts.get(0).length() < unstableTexts.get(0).length()) {
                            voiceResults.addAll(unstableTexts);
                            voiceResults.addAll(finalTexts);
                        } else {
                            voiceResults.addAll(finalTexts);
                            voiceResults.addAll(unstableTexts);
                        }
                    } else {
                        voiceResults.addAll(finalTexts);
                        voiceResults.addAll(unstableTexts);
                    }
                    for (int i = 0; i < voiceResults.size(); i++) {
                        voiceResults.set(i, removeRepeats(voiceResults.get(i).trim().replace("  ", " ").replace("  ", " ")));
                    }
                }
            }
            // With a null bundle an empty list is delivered.
            if (callback != null) callback.onResults2(voiceResults); // recognition success
            destroyRecognizer();
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            if (partialResults == null) return;

            ArrayList<String> voiceResults;
            // Under the standard recognition results key only the first two hypotheses are used,
            // each appended to its slot. This restarts the 2800 ms stall timer.
            if (partialResults.containsKey("results_recognition")) {
                mStartListeningTime = System.currentTimeMillis();

                voiceResults = partialResults.getStringArrayList("results_recognition");
                if (voiceResults.size() > 0) {
                    String line0 = voiceResults.get(0) != null ? voiceResults.get(0).trim() : "";
                    if (line0.length() > 0) {
                        if (finalTexts.size() == 0) {
                            finalTexts.add(line0);
                        } else if (! finalTexts.get(0).endsWith(line0)) {
                            String line = finalTexts.get(0) + " " + line0;
                            finalTexts.set(0, line);
                        }
                    }
                    if (voiceResults.size() > 1) {
                        String line1 = voiceResults.get(1) != null ? voiceResults.get(1).trim() : "";
                        if (line1.length() > 0) {
                            if (finalTexts.size() < 2) {
                                finalTexts.add(line1);
                            } else if (! finalTexts.get(1).endsWith(line1)) {
                                String line = finalTexts.get(1) + " " + line1;
                                finalTexts.set(1, line);
                            }
                        }
                    }
                }
            }
            // Same accumulation for the unstable-text key, into unstableTexts.
            if (partialResults.containsKey("android.speech.extra.UNSTABLE_TEXT")) {
                mStartListeningTime = System.currentTimeMillis();
                voiceResults = partialResults
                        .getStringArrayList("android.speech.extra.UNSTABLE_TEXT");
                if (voiceResults.size() > 0) {
                    String line0 = voiceResults.get(0) != null ? voiceResults.get(0).trim() : "";
                    if (line0.length() > 0) {
                        if (unstableTexts.size() == 0) {
                            unstableTexts.add(line0);
                        } else if (! unstableTexts.get(0).endsWith(line0)) {
                            String line = unstableTexts.get(0) + " " + line0;
                            unstableTexts.set(0, line);
                        }
                    }
                    if (voiceResults.size() > 1) {
                        String line1 = voiceResults.get(1) != null ? voiceResults.get(1).trim() : "";
                        if (line1.length() > 0) {
                            if (unstableTexts.size() < 2) {
                                unstableTexts.add(line1);
                            } else if (! unstableTexts.get(1).endsWith(line1)) {
                                String line = unstableTexts.get(1) + " " + line1;
                                unstableTexts.set(1, line);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        /**
         * Shared recursion counter for removeRepeats; it is not thread-confined.
         */
        public static int repeatTimes;

        /**
         * Strips repeated words and phrases in three passes: calls with repeatTimes 0, 1 and 2
         * each do one pass and recurse, and the call that sees 3 resets it to 0 and returns. Each
         * pass first keeps the first occurrence of every word, then collapses doubled runs of two,
         * three and four words.
         */
        public static String removeRepeats(String str) {
            if (str == null) return "";
            if (repeatTimes > 2) {
                repeatTimes = 0;
                return str;
            }
            repeatTimes++;
            String[] words = str.split(" ");
            String str2;
            if (words.length > 1) {
                LinkedHashSet<String> set = new LinkedHashSet<String>(Arrays.asList(str.split(" ")));
                // LinkedHashSet keeps first-seen order, and its toString "[set, alarm]" is turned
                // back into "set alarm", so "set alarm set alarm" becomes "set alarm". Repeats
                // anywhere are dropped, not only adjacent ones.
                str2 = set.toString().replaceAll("(^\\[|\\]$)", "").replace(", ", " ");
                for (int i = 0; i < words.length; i++) {
                    String w = words[i].trim();
                    if (w.length() == 0) continue;
                    str2 = str2.replace(w + " " + w, w).trim().replace("  ", " ").replace("  ", " ");
                }
                str = str2;
            }

            words = str.split(" ");
            // Doubled two-word pairs such as "a b a b" are collapsed to one pair; the word-count
            // thresholds skip strings too short to hold such a doubling.
            if (words.length > 3) {
                for (int i = 0; i < words.length - 1; i++) {
                    String w = (words[i].trim() + " " + words[i + 1].trim()).trim();
                    if (w.length() == 0) continue;
                    str2 = str.replace(w + " " + w, w).trim().replace("  ", " ").replace("  ", " ");
                    str = str2;
                }
            }

            words = str.split(" ");
            if (words.length > 5) {
                for (int i = 0; i < words.length - 2; i++) {
                    String w = (words[i].trim() + " " + words[i + 1].trim() + " " + words[i + 2].trim()).trim();
                    if (w.length() == 0) continue;
                    str2 = str.replace(w + " " + w, w).trim().replace("  ", " ").replace("  ", " ");
                    str = str2;
                }
            }

            words = str.split(" ");
            if (words.length > 6) {
                for (int i = 0; i < words.length - 3; i++) {
                    String w = (words[i].trim() + " " + words[i + 1].trim() + " " + words[i + 2].trim() + " " + words[i + 3].trim()).trim();
                    if (w.length() == 0) continue;
                    str2 = str.replace(w + " " + w, w).trim().replace("  ", " ").replace("  ", " ");
                    str = str2;
                }
            }
            return removeRepeats(str);
        }
    }

    /**
     * One recognizer shared by all sessions; it is created in startListening and released in
     * destroyRecognizer or on the restart path.
     */
    public static SpeechRecognizer speechRecognizer;
    public static VoiceRecognitionListener recognitionListener;
    public static Intent recognizerIntent;
    /**
     * Start time of a continuous session, used by onError to allow one quick restart, or 0 when
     * none is allowed.
     */
    public static long listeningTime;
    /**
     * Context and callback are kept so RestartRunnable can restart the session without its caller.
     */
    public static Context appContext;
    public static boolean listening;
    public static boolean voiceUnavailable;
    /**
     * Continuous mode: suppresses end-of-speech reports and enables the timeout restart.
     */
    public static boolean keepListening = true;
    public static int peakRms;
    /**
     * Counts launches of the system recognition activity.
     */
    public static int voiceAttempts;
    public static volatile VoiceCallback callback;
    public static volatile boolean pendingIntent;

    public interface VoiceCallback {
        void onStopped();
        void onEndOfSpeech2();
        void onError(int code);
        void onResults2(ArrayList<String> results);
        void onRmsChanged2(int maxRms, int currentRms);
        void onBeginningOfSpeech2();
        void onReady();
    }

    /**
     * Releases the recognizer and clears the intent, the listener and the callback, so events
     * arriving later are dropped and the next startListening builds a new listener.
     */
    public static void destroyRecognizer() {
        cancelListening();
        if (speechRecognizer != null) {
            try {
                speechRecognizer.destroy();
            } catch (Exception ignore) { }
            speechRecognizer = null;
        }
        recognizerIntent = null;
        recognitionListener = null;
        callback = null;
        listeningTime = 0;
    }

    /**
     * Recognizer exceptions are swallowed so teardown always reaches the flag reset.
     */
    public static void cancelListening() {
        if (speechRecognizer != null) {
            try {
                speechRecognizer.cancel();
            } catch (Exception ignore) { }
        }
        listening = false;
    }

    /**
     * Creates the Yandex engine once, using the folder id and token stored in preferences, and
     * returns whether it exists; voiceUnavailable is set to the opposite.
     */
    public static boolean initYandexRecognizer() {
        boolean success = true;
        if (SpeechKotlinWrapper.yandexSpeechToText == null) {
            SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE);
            SpeechKotlinWrapper.yandexFolderId = prefs.getString("yandex_folder_id", "");
            if (SpeechKotlinWrapper.yandexFolderId == null) SpeechKotlinWrapper.yandexFolderId = "";
            SpeechKotlinWrapper.yandexToken = prefs.getString("yandex_token", "");
            if (SpeechKotlinWrapper.yandexToken == null) SpeechKotlinWrapper.yandexToken = "";
            try {
                Language language = Language.Companion.getRU();
                // Turkish or English follow the app language; any other value uses Russian.
                if ("tr".equals(BaseScheduleActivity.language)) {
                    language = Language.Companion.getTR();
                } else if ("en".equals(BaseScheduleActivity.language)) {
                    language = Language.Companion.getEN();
                }
                IAmTokenGenerator tokenGenerator = new IAmTokenGenerator(SpeechKotlinWrapper.yandexToken);
                SpeechKotlinWrapper.yandexSpeechToText = new YandexSpeechToText(tokenGenerator, SpeechKotlinWrapper.yandexFolderId, language, new YandexSpeechToText.Config(), 10, 1000L);
                // Both channels are rendezvous channels (capacity 0) that suspend the sender until
                // a receiver takes each event.
                SpeechKotlinWrapper.yandexSpeechToText.setEventChannel(ChannelKt.Channel(0, BufferOverflow.SUSPEND, null));
                SpeechToText speechToText = SpeechKotlinWrapper.yandexSpeechToText;
                speechToText.setExceptionChannel(ChannelKt.Channel(0, BufferOverflow.SUSPEND, null));
            } catch (Exception e) {
                // On any failure the partly built engine is destroyed and left null, so the next
                // call tries again.
                if (SpeechKotlinWrapper.yandexSpeechToText != null) SpeechKotlinWrapper.yandexSpeechToText.destroy();
                SpeechKotlinWrapper.yandexSpeechToText = null;
                success = false;
            }
        }
        // Assigns voiceUnavailable as !success and returns its negation, which equals success.
        return !(voiceUnavailable = !success);
    }

    /**
     * Notifies onStopped on callback2 first, so callback2 must not be null here. A second call
     * while the platform recognizer is listening stops it instead of starting.
     */
    public static void startListening(Context context, VoiceCallback callback2, boolean keepListening2) {
        callback2.onStopped();

        // voiceMode is read from preferences only once, defaulting to 1; loadVoiceMode refreshes
        // it.
        if (voiceMode < 0) {
            voiceMode = context.getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE).getInt("voice_rec", 1);
        }

        // Yandex is used only for Russian, Turkish or English; Kaldi for any language.
        // BaseScheduleActivity.language must be non-null for this test.
        if ((voiceMode == 2 /*yandex*/ && (BaseScheduleActivity.language.contains("ru") || BaseScheduleActivity.language.contains("tr") || BaseScheduleActivity.language.contains("en"))) || voiceMode == 3 /*kaldi*/) {

            // Forwards each engine event to callback2 on the UI thread, which requires context to
            // be an Activity.
            VoiceCallback vc = new VoiceCallback() {

                @Override
                public void onError(int code) {
                    ((Activity)context).runOnUiThread(new ErrorDispatcher(callback2, code, 1));
                }

                @Override
                public void onResults2(ArrayList<String> results) {
                    ((Activity)context).runOnUiThread(new ListResultDispatcher(callback2, results, 3));
                }

                @Override
                public void onEndOfSpeech2() {
                    ((Activity)context).runOnUiThread(new CallbackRunner(callback2, 0));
                }

                @Override
                public void onStopped() {
                    ((Activity)context).runOnUiThread(new CallbackRunner(callback2, 3));
                }

                @Override
                public void onReady() {
                    ((Activity)context).runOnUiThread(new CallbackRunner(callback2, 1));
                }

                @Override
                public void onBeginningOfSpeech2() {
                    ((Activity)context).runOnUiThread(new CallbackRunner(callback2, 2));
                }

                @Override
                public void onRmsChanged2(int maxRms, int currentRms) {
                    ((Activity)context).runOnUiThread(() -> callback2.onRmsChanged2(maxRms, currentRms));
                }
            };

            if (voiceMode == 2) {
                voiceUnavailable = ! initYandexRecognizer();
                if (! voiceUnavailable) {
                    try {
                        // On success the wrapper owns the session and the platform path is
                        // skipped; on failure control falls through to it.
                        new SpeechKotlinWrapper(SpeechKotlinWrapper.yandexSpeechToText, vc);
                        return;
                    } catch (Exception e) { }
                }
            } else if (voiceMode == 3) {
                voiceUnavailable = ! SpeechKotlinWrapper.Companion.startKaldi();
                if (! voiceUnavailable) {
                    try {
                        // The websocket Kaldi engine is preferred when the device is online, else
                        // the local one.
                        if (HttpFetchThread.isOnline() && SpeechKotlinWrapper.kaldiWebsocketSpeechToText != null) {
                            new SpeechKotlinWrapper(SpeechKotlinWrapper.kaldiWebsocketSpeechToText, vc);
                            return;
                        } else if (SpeechKotlinWrapper.kaldiSpeechToText != null) {
                            new SpeechKotlinWrapper(SpeechKotlinWrapper.kaldiSpeechToText, vc);
                            return;
                        }
                    } catch (Exception e) { }
                }
            }
        }
        // Fallback to platform recognition: state is reset and the caller's callback is stored for
        // the listener and RestartRunnable.
        voiceUnavailable = false;
        if (keepListening2) peakRms = 2;
        appContext = context;
        callback = callback2;
        if (callback == null) return;
        keepListening = keepListening2;
        if (context == null) return;
        String message = null;
        if (! SpeechRecognizer.isRecognitionAvailable(context)) {
            message = context.getResources().getString(R.string.not_avail_google_voice);
        } else {
            if (VoiceRecognitionListener.unstableTexts == null) VoiceRecognitionListener.unstableTexts = new ArrayList<String>();
            if (VoiceRecognitionListener.finalTexts == null) VoiceRecognitionListener.finalTexts = new ArrayList<String>();
            VoiceRecognitionListener.finalTexts.clear();
            VoiceRecognitionListener.unstableTexts.clear();
            if (speechRecognizer != null) {
                // Acts as a toggle: an active session is stopped, end of speech is reported,
                // continuous mode is turned off, and no new session starts.
                if (listening) {
                    try {
                        speechRecognizer.stopListening();
                    } catch (Exception ignore) { }
                    cancelListening();
                    listening = false;

                    if (callback != null) callback.onEndOfSpeech2();

                    keepListening = false;
                    return;
                } else {
                    cancelListening();
                }
            } else {
                listening = false;
            }

            if (recognitionListener == null) recognitionListener = new VoiceRecognitionListener();

            Locale locale = ScheduleText.getLocale();
            String language;
            try {
                // Uses the full locale tag, e.g. "en-US", with the bare language code as a
                // fallback.
                language = locale.toLanguageTag();
            } catch (Exception e) {
                language = locale.getLanguage();
            }

            if (language != null) {
                recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                recognizerIntent.setAction(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                HttpFetchThread.hasNetwork(context);

                recognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.use_voice));

                // Partial results must be on, as onPartialResults builds the buffers that onError
                // and onResults fall back on.
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        "ru.talrolor.schedule");
                // The language is forced only when the app language is a two-letter code;
                // otherwise the recognizer's default applies.
                if (BaseScheduleActivity.language != null && BaseScheduleActivity.language.length() == 2) {
                    recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                    recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
                }

                // Keeps the stall timer idle until the first partial result.
                if (recognitionListener != null) recognitionListener.mStartListeningTime = 0;

                if (voiceMode < 0) {
                    voiceMode =context.getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE).getInt("voice_rec", 1);
                }
                // Mode 1 with an Activity launches the system recognition activity instead; its
                // result comes through the activity result for request 22022 and the Receiver
                // broadcast, not through VoiceRecognitionListener.
                if (context instanceof Activity && voiceMode == 1) {
                    Intent intent = new Intent(context, Receiver.class);
                    intent.setAction("new_voice_recognition");
                    PendingIntent broadcast = PendingIntent.getBroadcast(context, 32000, intent, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());

                    recognizerIntent.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT, broadcast);
                    pendingIntent = false;
                    try {
                        recognizerIntent.putExtra("finishActivityOnSaveCompleted", true);
                        ((Activity) context).startActivityForResult(recognizerIntent, 22022);
                        voiceAttempts++;
                    } catch (Exception e) {
                        Toast.makeText(context, "Voice recognition is not installed!", Toast.LENGTH_LONG).show();
                        voiceUnavailable = true;
                    }
                    return;
                }

                // The recognizer is created once and reused, with the current listener attached
                // each time.
                if (speechRecognizer == null) {
                    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
                    speechRecognizer.setRecognitionListener(recognitionListener);
                } else {
                    speechRecognizer.setRecognitionListener(recognitionListener);
                }
                if (speechRecognizer == null) return;

                if (recognizerIntent != null) {
                    try {
                        speechRecognizer.startListening(recognizerIntent);

                        // Only continuous sessions record a start time, so only they can take the
                        // timeout restart in onError.
                        if (keepListening2) {
                            listeningTime = System.currentTimeMillis();
                        }
                    } catch (Exception ignore) { }
                }
            } else {
                message = "Language detection problem";
            }
        }
        // Any problem found above is shown to the user and marks voice as unavailable.
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            voiceUnavailable = true;
        }
    }

    public static int voiceMode = -1;

    /**
     * Rereads the voice mode and prepares its engine. Modes 0 and 1 are switched to 3 and saved
     * when the device has no platform recognition.
     */
    public static void loadVoiceMode() {
        SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE);

        voiceMode = prefs.getInt("voice_rec", 1);
        if (voiceMode == 0 || voiceMode == 1) {
            if (! SpeechRecognizer.isRecognitionAvailable(MyApplication.appContext)) {
                voiceMode = 3;
                prefs.edit().putInt("voice_rec", voiceMode).apply();
            }
        }
        if (voiceMode == 2) {
            initYandexRecognizer();
        } else if (voiceMode == 3) {
            voiceUnavailable = ! SpeechKotlinWrapper.Companion.startKaldi();
        }
    }

    /**
     * Speaks s on the given audio stream. Each early exit still runs the callback, so a caller
     * waiting on it always continues.
     */
    public static void speak(String s, Context context, Runnable callback, int streamType) {
        BaseScheduleActivity.applyLanguage(context);
        if (s == null) {
            if (callback != null) callback.run();
            return;
        }
        s = s.trim();
        if (s.length() == 0 || context == null) {
            if (callback != null) callback.run();
            return;
        }
        SharedPreferences prs = context.getSharedPreferences("sound_helper", Context.MODE_PRIVATE);
        // Speech is off unless the "tts" preference is non-zero.
        if (prs.getInt("tts", 0) == 0) {
            if (callback != null) callback.run();
            return;
        }
        String tts_greets = prs.getString("tts_greets", "");
        // A stored greeting longer than two characters is spoken first, joined by ". ".
        if (tts_greets != null && tts_greets.length() > 2) {
            s = s.trim();
            s = (tts_greets + ". " + s).trim();
        }

        ScheduleText.getLocale();

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(streamType);
        // A muted stream skips speech but still runs the callback.
        if (volume == 0) {
            if (callback != null) callback.run();
            return;
        }
        try {
            // Text over 1000 characters is cut to its first 999.
            if (s.length() > 1000) {
                s = s.substring(0, 999);
            }
            new TtsSpeaker(context, s, callback, streamType).start();
        } catch (Exception e) {
            if (callback != null) callback.run();
        }
    }

    /**
     * Returns null for null input.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable == null) return null;

        // A BitmapDrawable's bitmap is returned as is, not copied.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            return bitmapDrawable.getBitmap();
        }

        // Other drawables are drawn at their intrinsic size; createBitmap throws when that width
        // or height is not positive.
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
