// Stand-in for the speech library's SpeechToText (the library is not served to this build): only the
// members the app calls. Cloud and model recognition are not rebuilt, so every engine answers
// startRecognition with an Exception result (also sent to exceptionChannel) saying none is available.
package com.justai.aimybox.speechtotext

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

abstract class SpeechToText {
    lateinit var eventChannel: SendChannel<Result>
    lateinit var exceptionChannel: SendChannel<Exception>

    fun startRecognition(): ReceiveChannel<Result> {
        val error = Exception(javaClass.simpleName + ": no speech recognition is available")
        if (::exceptionChannel.isInitialized) exceptionChannel.trySend(error)
        val results = Channel<Result>(1)
        results.trySend(Result.Exception(error))
        results.close()
        return results
    }

    suspend fun stopRecognition() {}

    suspend fun cancelRecognition() {}

    fun destroy() {
        if (::eventChannel.isInitialized) eventChannel.close()
        if (::exceptionChannel.isInitialized) exceptionChannel.close()
    }

    sealed class Result {
        class Partial(val text: String) : Result()
        class Final(val text: String) : Result()
        class Exception(val exception: kotlin.Exception) : Result()
    }
}
