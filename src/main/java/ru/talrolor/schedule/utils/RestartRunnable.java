/*
 * Re-enters VoiceInput.startListening with the stored context and callback, continuous mode off.
 */
package ru.talrolor.schedule.utils;

public final class RestartRunnable implements Runnable {
    @Override
    public final void run() {
        VoiceInput.startListening(VoiceInput.appContext, VoiceInput.callback, false);
    }
}
