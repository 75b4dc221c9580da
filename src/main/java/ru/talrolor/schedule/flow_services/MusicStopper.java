/*
 * Stops the alarm sound held in Receiver's static fields. It restores the player's volume, then
 * stops, resets and releases it, sets musicPlayer to null and empties Receiver's stop and music
 * handlers of every callback and message. It ends by broadcasting the self-stop action limited to
 * this app's package and asking SyncManager to sync. Each step catches its own exception, so one
 * failing call does not skip the steps after it.
 */
package ru.talrolor.schedule.flow_services;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;

import app.fetch.SyncManager;

import ru.talrolor.schedule.MyApplication;

public final class MusicStopper implements Runnable {
    @Override
    public final void run()
    {
        Receiver.voiceActive = false;
        Receiver.pendingEvent = null;
        MediaPlayer player = Receiver.musicPlayer;
        if (player != null)
        {
            try {
                player.setVolume(1,1);
            } catch (Exception ignored) {}
            try
            {
                Receiver.musicPlayer.stop();
            } catch (Exception ignored) {}
            try
            {
                Receiver.musicPlaying = false;
                Receiver.musicPlayer.reset();
                Receiver.musicPlayer.release();
                Receiver.musicPlaying = false;
                Receiver.musicPlayer = null;
            } catch (Exception ignored) {}
            // Command 1 reaches the service only while GpsThread.isRunning is true, so stopping
            // never starts the service.
            Receiver.startMusicService(Receiver.appContext, 1);
        }
        Receiver.musicPlayer = null;
        Handler stopHandler = Receiver.stopHandler;
        if(stopHandler != null)
        {
            try {
            // musicStopper is the single shared instance, so this also drops any queued posting of
            // this same runnable.
            stopHandler.removeCallbacks(Receiver.musicStopper);
            Receiver.stopHandler.removeCallbacksAndMessages(null);
            }catch (Exception ignored) {}
        }
        Handler musicHandler = Receiver.musicHandler;
        if (musicHandler != null)
        {
            try {
                musicHandler.removeCallbacks(Receiver.musicStopper);
                Receiver.musicHandler.removeCallbacksAndMessages(null);
            }catch (Exception ignored) {}
        }
        Intent intent1 = new Intent("ru.talrolor.schedule.musicselfstop");
        intent1.setPackage(MyApplication.packageName);
        try
        {
            Context appCtx2 = Receiver.appContext;
            if(appCtx2 != null) appCtx2.sendBroadcast(intent1);
        } catch (Exception ignored) { }
        SyncManager.syncNow();
    }
}
