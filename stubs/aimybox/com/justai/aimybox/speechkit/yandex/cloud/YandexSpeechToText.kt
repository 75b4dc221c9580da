// Stand-in for the speech library's Yandex cloud engine (not served to this build): it keeps the
// settings it is built with and, like every stand-in engine, reports that no recognition is available.
package com.justai.aimybox.speechkit.yandex.cloud

import com.justai.aimybox.speechtotext.SpeechToText

class IAmTokenGenerator(val oauthToken: String)

class Language(val code: String) {
    companion object {
        val RU = Language("ru-RU")
        val EN = Language("en-US")
        val TR = Language("tr-TR")
    }
}

class YandexSpeechToText(
    val tokenGenerator: IAmTokenGenerator,
    val folderId: String,
    val language: Language,
    val config: Config,
    val maxAudioChunks: Int?,
    val recognitionTimeout: Long
) : SpeechToText() {
    class Config
}
