/*
 * Drives a VoiceInput.VoiceCallback from an Aimybox SpeechToText engine, so a single recognition
 * session reports ready, begin of speech, sound level, results, errors and end of speech through
 * that callback. The companion object holds shared engines and the functions that manage them.
 * startKaldi builds and stores a Kaldi engine, using a websocket server when a URL is saved and
 * the device is online, otherwise a local model. The kill functions stop, cancel and destroy the
 * engines on background threads. Constructing the wrapper starts the session at once on its own
 * thread, with a 7-second wait for the first recognition event.
 */
package ru.talrolor.schedule.utils

import android.content.Context
import android.os.Build
import app.fetch.HttpFetchThread
import com.justai.aimybox.speechkit.kaldi.KaldiSpeechToText
import com.justai.aimybox.speechkit.kaldi.KaldiWebsocketSpeechToText
import com.justai.aimybox.speechkit.yandex.cloud.YandexSpeechToText
import com.justai.aimybox.speechtotext.SpeechToText
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import ru.talrolor.schedule.MyApplication
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

// Набитая шишками костыльная оболочка для работы с распознавалками речи
class SpeechKotlinWrapper(
    val speechToText: SpeechToText,
    val listener: VoiceInput.VoiceCallback
) {
    /**
     * These fields are process-wide statics with no locking; startKaldi writes them on the
     * caller's thread, and the kill threads clear them.
     */
    companion object {
        var cachedTextD: String = ""
        var cachedTextE: String = ""

        @JvmField var yandexFolderId = ""
        @JvmField var yandexToken = ""
        @JvmField var yandexSpeechToText: YandexSpeechToText? = null

        @JvmField var kaldiWebsocketSpeechToText: KaldiWebsocketSpeechToText? = null
        @JvmField var kaldiSpeechToText: KaldiSpeechToText? = null
        @JvmField var kaldiUrl = ""

        // Сначала сетевой Kaldi (если задан адрес и есть сеть), иначе локальная модель
        fun startKaldi(): Boolean {
            // Returns true when at least one engine field holds an engine. A cached websocket
            // engine counts only while online; when offline it stays stored, and the code goes on
            // to the local engine, so both fields can end up set.
            val kaldiws = kaldiWebsocketSpeechToText
            if (kaldiws != null) {
                if (HttpFetchThread.isOnline()) {
                    return true
                }
            }
            val kaldisp = kaldiSpeechToText
            if (kaldisp != null) {
                return true
            }

            val prefs = MyApplication.appContext.getSharedPreferences(
                "talrolor_shedule_network",
                Context.MODE_PRIVATE
            )
            // A missing preference gives null, which becomes an empty string; trim makes a
            // whitespace-only URL count as not set.
            kaldiUrl = (prefs.getString("kaldi_url", "") ?: "").trim()

            if (kaldiUrl.isNotEmpty() && HttpFetchThread.isOnline()) {
                try {
                    val kNew = KaldiWebsocketSpeechToText(
                        url = kaldiUrl,
                        chunkSize = 10,
                        readDelay = 1000L
                    )
                    kaldiWebsocketSpeechToText = kNew
                    kNew.eventChannel =
                        Channel<SpeechToText.Result>()
                    kNew.exceptionChannel =
                        Channel<Exception>()
                } catch (e: Exception) {
                    // If the failure came after the new engine was stored, it is destroyed before
                    // the field is cleared; if the constructor threw, this clears whatever the
                    // field held.
                    kaldiWebsocketSpeechToText?.destroy()
                    kaldiWebsocketSpeechToText = null
                    return false
                }
                return true
            }

            // API 24 and later read the first locale from the locale list; older versions read the
            // single locale. Both give a lowercase language code, so "ru" gives the directory
            // ".../kaldi-assets-ru/ivector/".
            val lang =  if (Build.VERSION.SDK_INT >= 24) {
                MyApplication.appContext.resources.configuration.locales.get(0).language.lowercase()
            } else {
                MyApplication.appContext.resources.configuration.locale.language.lowercase(Locale.getDefault())
            }
            val ivector = MyApplication.appContext.getExternalFilesDir(null)?.absolutePath + "/kaldi-assets-" + lang + "/ivector/"
            val chk = File(ivector)
            // This checks only that the ivector directory exists; the model itself is loaded with
            // KaldiAssets.fromApkAssets from the application context.
            if (chk.exists()) {
                try {
                    val model = com.justai.aimybox.speechkit.kaldi.KaldiAssets.fromApkAssets(MyApplication.appContext)
                    val kSp = KaldiSpeechToText(
                        model = model
                    )
                    kaldiSpeechToText = kSp
                    kSp.eventChannel = Channel<SpeechToText.Result>()
                    kSp.exceptionChannel = Channel<Exception>()
                } catch (e: Exception) {
                    return false
                }
                return true
            }
            return false
        }

        /**
         * Runs the teardown on a new thread and returns it, so the caller can join it to wait
         * until both Kaldi fields are null. Stop, cancel and destroy each have their own try, so a
         * failure in one step still lets the next run. The finally blocks clear the fields even if
         * something escapes. The websocket engine is cleared before the local one.
         */
        fun killKaldiAsync():Thread {
            return kotlin.concurrent.thread {
                runBlocking {
                    try {
                        kaldiWebsocketSpeechToText?.let {
                            try {
                                it.stopRecognition()
                            } catch (e: Exception) {
                            }
                            try {
                                it.cancelRecognition()
                            } catch (e: Exception) {
                            }
                            try {
                                it.destroy()
                            } catch (e: Exception) {
                            }
                        }
                    } finally {
                        kaldiWebsocketSpeechToText = null
                    }

                    try {
                        kaldiSpeechToText?.let {
                            try {
                                it.stopRecognition()
                            } catch (e: Exception) {
                            }
                            try {
                                it.cancelRecognition()
                            } catch (e: Exception) {
                            }
                            try {
                                it.destroy()
                            } catch (e: Exception) {
                            }
                        }
                    } finally {
                        kaldiSpeechToText = null
                    }
                }
            }
        }

        /**
         * Same teardown pattern as killKaldiAsync, applied to the Yandex engine slot.
         */
        fun killYandexAsync():Thread {
            return kotlin.concurrent.thread {
                runBlocking {
                    try {
                        yandexSpeechToText?.let {
                            try {
                                it.stopRecognition()
                            } catch (e: Exception) {
                            }
                            try {
                                it.cancelRecognition()
                            } catch (e: Exception) {
                            }
                            try {
                                it.destroy()
                            } catch (e: Exception) {
                            }
                        }
                    } finally {
                        yandexSpeechToText = null
                    }
                }
            }
        }
    }

    /**
     * All the work happens in the constructor; the instance keeps only its two constructor values.
     * The outer try catches only a failure to start the thread, not errors raised inside it.
     */
    init {
        try {
            thread {
                listener.onReady()
                listener.onBeginningOfSpeech2()
                // Reports a fixed level of 25 out of 100 before recognition starts.
                listener.onRmsChanged2(100, 25)
                runBlocking {
                    var ended = false
                    try {
                        // Stops any session still running on the shared engine before a new one
                        // starts.
                        speechToText.stopRecognition()
                        // Child coroutine of runBlocking. Every event from the channel cancels it,
                        // so the 7000 ms limit applies only to the wait for the first event; after
                        // that, no timeout remains.
                        val timeoutJob = launch {
                            delay(7000L)
                            // Set before reporting, so that the catch block below does not report
                            // the error and end of speech a second time.
                            ended = true
                            try {
                                speechToText.stopRecognition()
                                speechToText.cancelRecognition()
                            } catch (e: Exception) {
                            }
                            listener.onError(-100)
                            listener.onEndOfSpeech2()
                        }
                        // Exceptions from starting or consuming the channel are caught below; the
                        // listener then gets error -100 and end of speech unless already told.
                        val chat = speechToText.startRecognition()
                        // Loops until the engine's channel closes or an exception escapes. Final
                        // and Exception results do not leave the loop by themselves; they stop and
                        // cancel the engine.
                        chat.consumeEach { e ->
                            timeoutJob.cancel()
                            when (e) {
                                is SpeechToText.Result.Partial -> {
                                    // Partial text is ignored; only a random level from 0 to 89 is
                                    // sent, for display.
                                    listener.onRmsChanged2(
                                        100,
                                        (Math.random() * 90).toInt()
                                    )
                                }
                                is SpeechToText.Result.Final -> {
                                    ended = true
                                    // The single final text is wrapped in a list, so "hello"
                                    // becomes ["hello"].
                                    listener.onResults2(arrayListOf(e.text))
                                    listener.onEndOfSpeech2()
                                    try {
                                        speechToText.stopRecognition()
                                        speechToText.cancelRecognition()
                                    } catch (e: Exception) {
                                    }
                                }
                                is SpeechToText.Result.Exception -> {
                                    ended = true
                                    listener.onError(-100)
                                    listener.onEndOfSpeech2()
                                    try {
                                        speechToText.stopRecognition()
                                        speechToText.cancelRecognition()
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Cancels the timeout job so it cannot fire later and send a second -100
                        // after this error has been handled. Without this, runBlocking would also
                        // wait for the timer to finish.
                        coroutineContext.cancelChildren()
                        // Skipped when a Final result, an Exception result or the timeout has
                        // already reported the end of the session.
                        if (!ended) {
                            listener.onError(-100)
                            listener.onEndOfSpeech2()
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
