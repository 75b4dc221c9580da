package ru.talrolor.schedule.flow_services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.io.File;
import java.util.ArrayList;

import app.alarm.Alarm;
import app.alarm.EventExtras;
import app.events.EventStore;
import app.events.GeoPoint;
import app.ixsaria.AlarmSoundPlayer;
import app.ixsaria.LocationAlarmController;
import app.text.FileHelper;
import app.text.TtsSpeaker;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.utils.VoiceInput;

/**
 * Service behind place reminders and alarm sound. Commands (extra "only_music_check"): 0 routine
 * check, 1 sound stopped, 2 play the sound of the event in extra "tfr". Extra "stop_net" 1 turns
 * network location off, 2 turns it back on. It stops itself when there is no zone to watch and no
 * sound is playing.
 */
public class GpsThread extends Service {
    public static EventExtras geoEvents;
    public static boolean networkEnabled = true;
    public static long networkOffTime = 0L;
    public static ArrayList<GeoPoint> staticPoints;
    public static long lastPointsLoad;
    public static boolean isRunning;
    /** Set by SyncManager when a server reply arrives. */
    public static boolean active;
    public static long lastNetworkCheck;
    public static boolean networkCheckPending;

    private void showNotification(String modeText){
        // Below Android O no notification is built and startForeground is not called.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            String channelId="ru.talrolor.shedule.CHANNEL_01";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(true);
            notificationChannel.setDescription("");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager!=null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The same id is used on every call, so each call replaces the one foreground
            // notification. It also serves as the PendingIntent request code.
            int NOTIFY_ID=-45678;

            Intent intentMain = new Intent(this, MainActivity.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFY_ID, intentMain, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_action_mic_transparent)
                    .setContentTitle("Service for "+modeText)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setLights(0,0, 100000);
            Notification n = notifBuilder.build();
            // From Android 10 the service names its kinds; location only once the user allowed it.
            int type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                type |= ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) startForeground(NOTIFY_ID, n, type);
            else startForeground(NOTIFY_ID,n);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showNotification("Sound & GPS");
        isRunning=true;
        EventStore.initDatabase();
        // The location client, the three request kinds and the broadcast that brings each fix
        // back to the receiver ("new_location").
        LocationAlarmController.locationClient = LocationServices.getFusedLocationProviderClient(this);
        LocationAlarmController.activeRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 20000).build();
        LocationAlarmController.passiveRequest = new LocationRequest.Builder(Priority.PRIORITY_PASSIVE, 60000).build();
        LocationAlarmController.networkRequest = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 60000).build();
        Intent locationIntent = new Intent(this, Receiver.class);
        locationIntent.setAction("new_location");
        LocationAlarmController.locationIntent = PendingIntent.getBroadcast(this, 128, locationIntent, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());

        SharedPreferences prefs = getSharedPreferences("talrolor_shedule_network", MODE_PRIVATE);
        LocationAlarmController.setHighAccuracy(prefs.getBoolean("driver",false));
        // Stored as "state,timeMillis" by saveNetworkState. An unparsable state defaults to 1 and
        // an unparsable time to 0. A missing value or one without a comma leaves networkEnabled
        // unchanged.
        String serializedInfo = prefs.getString("net_available", "");
        if (serializedInfo==null) serializedInfo="";
        if (serializedInfo.length()>1 && serializedInfo.contains(",")){
            String[] parts=serializedInfo.split(",",2);
            int state=1;
            try {state=Integer.parseInt(parts[0]);} catch (Exception ex){};
            long t=0;
            try {t=Long.parseLong(parts[1]);} catch (Exception ex){};
            long curTime= System.currentTimeMillis();
            networkOffTime=t;
            // A toggle time in the future counts as enabled.
            if (t>curTime){
                networkEnabled=true;
                return;
            }
            // Network location stays off for 8 hours after it was switched off.
            if (state==0 && t+8*3600*1000l> curTime) {
                networkEnabled=false;
                return;
            }
            networkEnabled=true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean close=false;
        int autoNetwork=0;
        int onlyCheckMusic = 0;
        if (intent!=null){
            autoNetwork=intent.getIntExtra("stop_net",0);
            onlyCheckMusic=intent.getIntExtra("only_music_check",0);
        }
        // Mode 2 only plays the event sound and skips zone loading.
        if (onlyCheckMusic== 2){
            Alarm event=new Alarm();
            event.fromJson(intent.getStringExtra("tfr"));
            isRunning=true;
            playEventSound(MyApplication.appContext,event);
            showNotification("Sound");
            return super.onStartCommand(intent, flags, startId);
        }

        EventStore.initDatabase();
        geoEvents = EventStore.instance.loadActiveGeo(1);

        // The service stops when there is nothing to track and no sound is playing.
        if (geoEvents.lats.size()==0 && !Receiver.musicPlaying){
            isRunning=false;
            showNotification("Closed");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        Receiver.cancelAlarm(this,-1);

        long curTimer=System.currentTimeMillis();
        // Events and stay points reload on first start, every 20 minutes, or whenever staticPoints
        // is still null.
        if (staticPoints==null || curTimer-lastPointsLoad>20*60000) {
            EventStore ds=EventStore.instance;
            ds.rescheduleAlarms();
            ArrayList<GeoPoint> points=new ArrayList<>();
            // History rows of the last 72 hours; each calm stretch between jumps becomes one stay
            // point.
            long startDate=System.currentTimeMillis()-72*3600*1000L;
            Cursor cursor = null;
            try {
                cursor = ds.db.rawQuery("select id,lat,lng,timer,dist,dist2 from history where timer>? order by timer limit 5000", new String[]{String.valueOf(startDate)});
            } catch (Exception ex) {
                staticPoints=points;
            }
            if (cursor != null) {
                // Stays null when the query yields no rows, which makes the next command reload
                // even within 20 minutes.
                staticPoints=null;
                if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
                    cursor.close();
                } else {
                    ArrayList<GeoPoint> stayPoints=new ArrayList<>();
                    while (!cursor.isAfterLast()) {
                        float dist=cursor.getFloat(4);
                        float dist2=cursor.getFloat(5);
                        // A jump (dist over 90 or negative, or dist2 over 100) ends the current
                        // segment and its own row is dropped.
                        if (dist>90 || dist<0 || dist2>100){
                            if (points.size()>4 && (points.get(points.size()-1).time-points.get(0).time)>15*60000) {
                                GeoPoint joinedPoint=ds.findStayPoint(points);
                                if (joinedPoint!=null) stayPoints.add(joinedPoint);
                            }
                            points.clear();
                            cursor.moveToNext();
                            continue;
                        }
                        points.add(new GeoPoint(cursor.getDouble(1),cursor.getDouble(2),cursor.getLong(3)));
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // The last segment is flushed here because no jump row follows it.
                    if (points.size()>4 && (points.get(points.size()-1).time-points.get(0).time)>15*60000){
                        GeoPoint joinedPoint=ds.findStayPoint(points);
                        if (joinedPoint!=null) stayPoints.add(joinedPoint);
                    }
                    staticPoints=stayPoints;
                }
            }
            lastPointsLoad =curTimer;
        }

        // The receiver asks every 8 hours to try network location again.
        if (networkCheckPending) {
            networkCheckPending = false;
            lastNetworkCheck = curTimer;
            if (!networkEnabled) autoNetwork = 2;
        }
        // stop_net 1 turns network location off and stamps the time, which starts the 8-hour
        // window. stop_net 2 turns it back on without changing the stamp.
        if (autoNetwork==1){
            if (networkEnabled) {
                networkEnabled = false;
                networkOffTime=System.currentTimeMillis();
                saveNetworkState();
                LocationAlarmController.removeUpdates();
                LocationAlarmController.requestUpdates();
            }
        } else if (autoNetwork==2) {
            if (!networkEnabled){
                networkEnabled = true;
                saveNetworkState();
                LocationAlarmController.removeUpdates();
                LocationAlarmController.requestUpdates();
            }
        }

        if (geoEvents.lats.size()==0){
            if (!Receiver.musicPlaying){
                close=true;isRunning=false;
                showNotification("Closed");
                stopSelf();
            }
        } else {isRunning=true; LocationAlarmController.requestUpdates();}
        if (autoNetwork==1) {
            LocationAlarmController.setMode(2);
        }

        if (!close)
        {showNotification("GPS");}
        return super.onStartCommand(intent, flags, startId);
    }

    /** No fix came in time over the network: the off state is saved for the next start. */
    public static void onNetworkTimeout() {
        saveNetworkState();
    }

    /**
     * Writes "1,t" or "0,t" using networkOffTime. Driver mode is also re-read from the same
     * preferences.
     */
    public static void saveNetworkState(){
        SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("talrolor_shedule_network", MODE_PRIVATE);
        LocationAlarmController.setHighAccuracy(prefs.getBoolean("driver",false));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("net_available", networkEnabled? "1,"+networkOffTime:"0,"+networkOffTime);
        editor.apply();
    }

    /**
     * Starts the sound of event e after its title is spoken, unless an event with the same or a
     * lower sound count is already sounding (0, ringing, beats 1, short). It sets the sound URI
     * (event, then "sound0"/"sound1", then the system default), the stream from "ch", the close
     * time and the volume that AlarmSoundPlayer reads.
     */
    public static void playEventSound(Context context, Alarm e) {
        Receiver.appContext = context;
        if (Receiver.pendingEvent != null && Receiver.pendingEvent.soundCount <= e.soundCount) {
            return;
        }
        Receiver.pendingEvent = e;
        String uriString = "Default";
        SharedPreferences soundPref = context.getSharedPreferences("sound_helper", 0);
        if (e.soundCount == 0) {
            uriString = soundPref.getString("sound0", "Default");
        } else if (e.soundCount == 1) {
            uriString = soundPref.getString("sound1", "Default");
        }
        Receiver.soundChannel = soundPref.getInt("ch", 0);
        // The close time is kept between 20000 and 70000 ms, anything else becomes 50000.
        Receiver.notifyIdBase = soundPref.getInt("close_time", 50000);
        if (Receiver.notifyIdBase < 20000 || Receiver.notifyIdBase > 70000) {
            Receiver.notifyIdBase = 50000;
        }
        if (Receiver.warningUri == null) {
            Receiver.warningUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        if (Receiver.alarmUri == null) {
            Receiver.alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            try {
                // The default ringtone can point to a file that no longer exists; then any valid
                // ringtone is used.
                if (Receiver.alarmUri == null || ("file".equals(Receiver.alarmUri.getScheme()) && !new File(Receiver.alarmUri.getPath()).exists())) {
                    Uri tmp = RingtoneManager.getValidRingtoneUri(context);
                    if (tmp != null) {
                        Receiver.alarmUri = tmp;
                    }
                }
            } catch (Exception ex) {
            }
        }
        // notifyUri is the fallback when ringtoneUri cannot be played.
        if (e.soundCount == 1) {
            Receiver.notifyUri = Receiver.warningUri;
        } else if (e.soundCount == 0) {
            Receiver.notifyUri = Receiver.alarmUri;
        }
        String customUri = e.soundUri;
        if (customUri == null || customUri.equalsIgnoreCase("default") || customUri.length() < 4) {
            customUri = uriString;
        }
        if (customUri.length() > 4 && !customUri.equalsIgnoreCase("default")) {
            Receiver.ringtoneUri = Uri.parse(customUri);
        } else {
            Receiver.ringtoneUri = Receiver.notifyUri;
        }
        if (Receiver.musicHandler != null) {
            try {
                Receiver.musicHandler.removeCallbacks(Receiver.musicStopper);
                Receiver.musicHandler.removeCallbacksAndMessages(null);
            } catch (Exception ex) {
            }
        }
        Receiver.musicPlaying = true;
        if (Receiver.stopHandler != null) {
            try {
                Receiver.stopHandler.removeCallbacks(Receiver.musicStopper);
                Receiver.stopHandler.removeCallbacksAndMessages(null);
            } catch (Exception ex) {
            }
            Receiver.stopHandler = null;
        }
        // Backstop stop, later than AlarmSoundPlayer's own (7 s, or the close time), for a player
        // that never starts.
        if (e.soundCount == 1) {
            Receiver.stopHandler = new Handler(Looper.getMainLooper());
            Receiver.stopHandler.postDelayed(Receiver.musicStopper, 15500);
        } else if (e.soundCount == 0) {
            Receiver.stopHandler = new Handler(Looper.getMainLooper());
            Receiver.stopHandler.postDelayed(Receiver.musicStopper, Receiver.notifyIdBase + 7000);
        }
        if (Receiver.soundChannel == 2) {
            Receiver.ringMode = AudioManager.STREAM_ALARM;
        } else if (Receiver.soundChannel == 3) {
            Receiver.ringMode = AudioManager.STREAM_MUSIC;
        } else {
            Receiver.ringMode = AudioManager.STREAM_RING;
        }
        Receiver.am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = Receiver.am.getStreamVolume(Receiver.ringMode);
        // Channel 1 with a silent stream falls back to the first audible one.
        if (volume == 0 && Receiver.soundChannel == 1) {
            int vol2 = Receiver.am.getStreamVolume(AudioManager.STREAM_RING);
            if (vol2 == 0) {
                vol2 = Receiver.am.getStreamVolume(AudioManager.STREAM_ALARM);
                if (vol2 == 0) {
                    vol2 = Receiver.am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (vol2 != 0) {
                        Receiver.ringMode = AudioManager.STREAM_MUSIC;
                        volume = vol2;
                    }
                } else {
                    Receiver.ringMode = AudioManager.STREAM_ALARM;
                    volume = vol2;
                }
            } else {
                Receiver.ringMode = AudioManager.STREAM_RING;
                volume = vol2;
            }
        }
        // A zero volume makes AlarmSoundPlayer drop the event without playing.
        Receiver.maxRetries = volume;
        if (Receiver.locationState == null) {
            Receiver.locationState = new AlarmSoundPlayer();
        }
        VoiceInput.speak(e.title, Receiver.appContext, Receiver.locationState, Receiver.ringMode);
    }

    @Override
    public void onDestroy() {
        isRunning=false;
        // Saved here so the next onCreate restores the same network state.
        saveNetworkState();
        LocationAlarmController.removeUpdates();
        TtsSpeaker.shutdownAll();
        super.onDestroy();
    }
}
