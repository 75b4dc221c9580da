// Stand-in for the speech library's Kaldi engines (not served to this build): the websocket engine
// keeps its server settings, the local one the model folder; like every stand-in engine they report
// that no recognition is available.
package com.justai.aimybox.speechkit.kaldi

import android.content.Context
import com.justai.aimybox.speechtotext.SpeechToText
import java.io.File

class KaldiWebsocketSpeechToText(val url: String, val chunkSize: Int, val readDelay: Long) : SpeechToText()

class KaldiSpeechToText(val model: KaldiAssets) : SpeechToText()

class KaldiAssets(val directory: File) {
    companion object {
        // The model folder of the app language: <external files>/kaldi-assets-<language>.
        @JvmStatic
        fun fromApkAssets(context: Context): KaldiAssets =
            KaldiAssets(File(context.getExternalFilesDir(null), "kaldi-assets-" + context.resources.configuration.locale.language.lowercase()))
    }
}
