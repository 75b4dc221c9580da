/*
 * Plays the alarm sound for Receiver.pendingEvent through one MediaPlayer kept in Receiver's
 * static fields, which this runnable, its completion listener and Receiver's stopper and restorer
 * runnables all share. run tears down any earlier player and queued stop callbacks, builds a new
 * player on the ringtone URI with the notification URI as fallback, sets the starting volume and
 * starts it. How long it plays depends on alarm.soundCount: 1 posts a stop after 7 s, 0 replays on
 * completion and starts at quarter volume, other values run the restorer at once and play through
 * once. When playback ends without a replay, the listener frees the player and calls
 * Receiver.startMusicService.
 */
package app.ixsaria;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import app.alarm.Alarm;

import java.io.IOException;

import ru.talrolor.schedule.flow_services.Receiver;

public final class AlarmSoundPlayer implements Runnable {

        @Override
        public final void run() {
            // Nothing plays unless pendingEvent is set; the local copy keeps the alarm's fields
            // readable even if the static field is cleared during setup.
            Alarm alarm = Receiver.pendingEvent;
            if (alarm == null) return;
            if (Receiver.musicHandler != null) {
                try {
                    Receiver.musicHandler.removeCallbacks(Receiver.musicStopper);
                    // Clears every pending callback on the music handler, so a stop queued for an
                    // earlier sound cannot cut the new one short.
                    Receiver.musicHandler.removeCallbacksAndMessages(null);
                } catch (Exception ex) {}
            }
            // Any exception in this block reaches the outer catch, which releases the player, so a
            // failed setup leaves Receiver.musicPlayer null rather than half-built.
            try {
                if (Receiver.musicPlayer != null) {
                    // Each teardown step has its own catch, so a player in a state where stop
                    // throws (IllegalStateException when unprepared) is still reset and released.
                    try { Receiver.musicPlayer.setVolume(1f, 1f); } catch(Exception e) { }
                    try { Receiver.musicPlayer.stop(); } catch(Exception e) {}
                    try {
                        Receiver.musicPlaying = false;
                        Receiver.musicPlayer.reset();
                        Receiver.musicPlayer.release();
                        Receiver.musicPlayer = null;
                        Receiver.musicPlaying = false;
                    } catch(Exception e) {}
                }
                Receiver.musicPlayer = null;
                Receiver.musicPlaying = true;
                boolean intentFail = false;
                int loops = Receiver.maxRetries;
                int maxVol = Receiver.am.getStreamMaxVolume(Receiver.ringMode);

                // A maxRetries of 0 disables the sound: the pending event is consumed and no
                // player is created.
                if (loops == 0) {
                    Receiver.pendingEvent = null;
                    Receiver.musicPlaying = false;
                    return;
                }

                Receiver.musicPlayer = new MediaPlayer();
                Receiver.musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Receiver.musicPlayer.setAudioStreamType(Receiver.ringMode);
                Receiver.musicPlayer.setWakeMode(Receiver.appContext, PowerManager.PARTIAL_WAKE_LOCK);
                // voiceActive makes the completion listener restart playback; only soundCount 0
                // sets it, so other counts end after one pass.
                Receiver.voiceActive = false;
                if (alarm.soundCount == 0)
                    Receiver.voiceActive = true;
                Receiver.musicPlayer.setLooping(false);
                Receiver.musicPlayer.setOnCompletionListener(new SoundCompletionListener());
                // pendingEvent can be cleared while setup runs, for example by the completion
                // listener of an earlier player; the new player is then freed instead of started.
                if (Receiver.pendingEvent == null) {
                    releasePlayer();
                    return;
                }
                try {
                    intentFail = false;
                    Receiver.musicPlayer.setDataSource(Receiver.appContext, Receiver.ringtoneUri);
                } catch (IOException ex) {
                    intentFail = true;
                    ex.printStackTrace();
                }
                // If the ringtone URI cannot be opened, the notification URI is used; an exception
                // from this second call falls to the outer catch.
                if (intentFail) {
                    Receiver.musicPlayer.setDataSource(Receiver.appContext, Receiver.notifyUri);
                }
                try {
                    intentFail = false;
                    Receiver.musicPlayer.prepare();
                } catch (IOException ex) {
                    intentFail = true;
                    ex.printStackTrace();
                }
                // After a failed prepare, reset returns the player to idle, which drops its source
                // and stream type, so both are set again before preparing the notification sound;
                // a second failure goes to the outer catch.
                if (intentFail) {
                    Receiver.musicPlayer.reset();
                    Receiver.musicPlayer.setAudioStreamType(Receiver.ringMode);
                    Receiver.musicPlayer.setDataSource(Receiver.appContext, Receiver.notifyUri);
                    Receiver.musicPlayer.prepare();
                }
                if (Receiver.pendingEvent == null) {
                    releasePlayer();
                    return;
                }

                intentFail = false;
                try {
                    // soundCount 0 starts at 0.25 volume and leaves Receiver.volumeRestorer to run
                    // 3800 ms later; any earlier restorer is removed first so only one is pending.
                    // Other counts run the restorer immediately.
                    if (alarm.soundCount == 0) {
                        try {
                            Receiver.musicPlayer.setVolume(0.25f, 0.25f);
                        } catch (Exception ex) { }
                        if (Receiver.volumeHandler == null)
                            Receiver.volumeHandler = new Handler(Looper.getMainLooper());
                        else {
                            try {
                                Receiver.volumeHandler.removeCallbacks(Receiver.volumeRestorer);
                                Receiver.volumeHandler.removeCallbacksAndMessages(null);
                            } catch (Exception ex) { }
                        }
                        Receiver.volumeHandler.postDelayed(Receiver.volumeRestorer, 3800);
                    } else {
                        Receiver.volumeRestorer.run();
                    }
                } catch (Exception ex) { intentFail = true; }
                // If the volume setup threw, playback starts at full volume rather than at
                // whatever level the player had.
                if (intentFail) {
                    try {
                        Receiver.musicPlayer.setVolume(1f, 1f);
                    } catch (Exception ex2) { }
                }
                Receiver.musicPlayer.start();
                Receiver.musicPlaying = true;
                // soundCount 1 stops playback after 7000 ms; soundCount 0 stops after
                // Receiver.notifyIdBase milliseconds, and until then the listener keeps replaying.
                // Each branch creates a fresh main-looper handler for the stopper.
                if (alarm.soundCount == 1) {
                    Receiver.musicHandler = new Handler(Looper.getMainLooper());
                    Receiver.musicHandler.postDelayed(Receiver.musicStopper, 7000L);
                }
                else if (alarm.soundCount == 0) {
                    Receiver.musicHandler = new Handler(Looper.getMainLooper());
                    Receiver.musicHandler.postDelayed(Receiver.musicStopper, Receiver.notifyIdBase);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                releasePlayer();
            }
        }

    // frees the shared player, if any, and clears the playing flag
    private static void releasePlayer() {
        if (Receiver.musicPlayer != null) {
            try {
                Receiver.musicPlayer.reset();
                Receiver.musicPlayer.release();
            } catch (Exception e) {}
            Receiver.musicPlayer = null;
        }
        Receiver.musicPlaying = false;
    }

    // replays the sound while voice is active, otherwise releases the player
    public static final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public final void onCompletion(final MediaPlayer player) {
            try {
                // With voiceActive set, the same player restarts from the beginning, a manual loop
                // since setLooping(false) was set; the return skips the cleanup and the service
                // call.
                if (Receiver.voiceActive) {
                    player.start();
                    return;
                }
                // Clearing pendingEvent here also makes a run still in setup abandon its new
                // player at the next pendingEvent check.
                Receiver.pendingEvent = null;
                Receiver.musicPlaying = false;
                player.reset();
                player.release();

                // The callback's player and Receiver.musicPlayer are released separately, each
                // inside a catch, so one failing does not skip the other or the stopper removal.
                if (Receiver.musicPlayer != null) {
                    try {
                        Receiver.musicPlaying = false;
                        Receiver.musicPlayer.reset();
                        Receiver.musicPlayer.release();
                    } catch(Exception e) {}
                    Receiver.musicPlayer = null;
                }
                // The queued stop is dropped because playback has already ended.
                if (Receiver.musicHandler != null) Receiver.musicHandler.removeCallbacks(Receiver.musicStopper);
            } catch (Exception ex) {}

            // Also runs when the cleanup above threw, handing control back to Receiver with
            // argument 1.
            Receiver.startMusicService(Receiver.appContext, 1);
        }
    }
}
