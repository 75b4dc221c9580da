package ru.talrolor.schedule;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Service that restores the tracking on/off state from preferences, reloads the current track and
 * recent points, and toggles tracking on command.
 */
public class GpsThread extends Service {
    final String logTag = "myLogs";
    public static GeoEntry currentTrack;
    public static boolean trackingEnabled = true;
    public static long  lastToggleTime=0L;
    public static ArrayList<GeoPoint> recentPoints;
    public static long lastPointsLoad;
    public static boolean serviceActive;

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
            // Tapping the notification brings an existing MainActivity to the front instead of
            // stacking a new one.
            intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFY_ID, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
            android.support.v4.app.z.c notifBuilder =
                    new android.support.v4.app.z.c(this, channelId)
                            .a(R.drawable.ic_action_mic_transparent)
                            .b()
                            .a("Service for "+modeText)
                            .a();
             notifBuilder.e = pendingIntent;
            notifBuilder.w = true;
            notifBuilder.H=channelId;
            notifBuilder.a(true);
            notifBuilder.a(0,0, 100000);
            Notification n = notifBuilder.c();
            startForeground(NOTIFY_ID,n);
            }
    }
    public GpsThread() {

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showNotification("Sound & GPS");
        serviceActive=true;
        DataStore.ensureInstance();
        SharedPreferences prefs = getSharedPreferences("talrolor_shedule_network", MODE_PRIVATE);

        LocationSettings.setDriverMode(prefs.getBoolean("driver",false));
        // Stored as "state,timeMillis" by saveNetworkState. An unparsable state defaults to 1 and
        // an unparsable time to 0. A missing value or one without a comma leaves trackingEnabled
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
            lastToggleTime=t;
            // A toggle time in the future counts as enabled.
            if (t>curTime){
                trackingEnabled=true;
                return;
            }
            // A disabled state lasts 8 hours: 8*3600*1000 = 28,800,000 ms after the toggle. After
            // that tracking is enabled again.
            if (state==0 && t+8*3600*1000l> curTime) {
                trackingEnabled=false;
                return;
            }
            trackingEnabled=true;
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
        // Mode 2 only plays the event sound and skips track loading; the notification is
        // relabelled "Sound".
        if (onlyCheckMusic== 2){
            Event event=new Event();
            event.parse(intent.getStringExtra("tfr"));
            serviceActive=true;
            Receiver.playEventSound(MyApplication.appContext,event);
            showNotification("Sound");
            return super.onStartCommand(intent, flags, startId);
        }

            DataStore.ensureInstance();
            if (DataStore.reminderDatabase==null){
                DataStore.ensureInstance();
            }

            currentTrack = DataStore.reminderDatabase.loadGeoEntry(1);

        // The service stops when there is nothing to track and no sound is playing.
        if (currentTrack.items.size()==0 && !Receiver.playing){
            close=true;serviceActive=false;
            showNotification("Closed");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        Receiver.cancelAlarm(this,-1);

        long curTimer=System.currentTimeMillis();
        // Events and points reload on first start, every 20 minutes (1,200,000 ms), or whenever
        // recentPoints is still null.
        if (recentPoints==null || curTimer-lastPointsLoad>20*60000) {
            DataStore ds=DataStore.reminderDatabase;
            ArrayList<Event> events=ds.loadEvents(10,0);
            // Alarms are cancelled only for reset type-0 events more than 80 minutes ahead.
            long minTime=System.currentTimeMillis()+80*60000;
            for (int i=0; i<events.size(); ++i){
                Event event=events.get(i);
                event.refresh();
                if (event.needsReset()){
                    event.state= 0;
                    event.counter=0;
                    event.note="";
                    ds.saveEvent(event);
                    try {
                        if (event.type==0 && event.time>minTime){
                            Receiver.cancelAlarm(MyApplication.appContext, event.id);
                        };
                    }catch (Exception ex){

                    }
                }
            }
            DataStore dataStore=DataStore.reminderDatabase;
            ArrayList<GeoPoint> points=new ArrayList<>();
            boolean existHistoryTable=dataStore.hasHistoryTable();
            if (!existHistoryTable){
                recentPoints=points;
            } else {
                // Reads at most 5000 history rows from the last 72 hours, ordered by time.
                long startDate=System.currentTimeMillis()-72*3600*1000L;
                Cursor cursor = dataStore.db.rawQuery("select id,lat,lng,timer,dist,dist2 from history where timer>"+startDate+" order by timer limit 5000", null);
                // Stays null when the query yields no rows, which makes the next command reload
                // even within 20 minutes.
                recentPoints=null;
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        cursor.close();
                    } else {
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                        } else {
                            ArrayList<GeoPoint> uselessPoints=new ArrayList<>();
                            while (!cursor.isAfterLast()) {
                                float dist=cursor.getFloat(4);;
                                float dist2=cursor.getFloat(5);
                                // A jump (dist over 90 or negative, or dist2 over 100) ends the
                                // current segment and its own row is dropped. A segment of more
                                // than 4 points spanning over 15 minutes (900,000 ms) becomes one
                                // joined point.
                                if (dist>90 || dist<0 || dist2>100){
                                    // переход на новый путь
                                    if (points.size()>4 && (points.get(points.size()-1).time-points.get(0).time)>15*60000) {
                                        GeoPoint joinedPoint=DataStore.joinPoints(points);
                                        if (joinedPoint!=null) uselessPoints.add(joinedPoint);
                                    }
                                    points.clear();
                                    cursor.moveToNext();
                                    continue;
                                }
                                GeoPoint point=new GeoPoint(cursor.getDouble(1),cursor.getDouble(2),cursor.getLong(3));
                                points.add(point);
                           cursor.moveToNext();
                            }
                            cursor.close();
                            // The last segment is flushed here because no jump row follows it.
                            if (points.size()>4 && (points.get(points.size()-1).time-points.get(0).time)>15*60000){
                                GeoPoint joinedPoint=DataStore.joinPoints(points);
                                if (joinedPoint!=null) uselessPoints.add(joinedPoint);
                            }
                            recentPoints=uselessPoints;
                        }
                    }
                }
            }
            lastPointsLoad =curTimer;
        }

        // stop_net 1 disables tracking and stamps the toggle time, which starts the 8-hour window.
        // stop_net 2 re-enables tracking without changing the stamp. Location updates are
        // restarted in both cases so the new state takes effect.
        if (autoNetwork==1){
            if (trackingEnabled) {
                trackingEnabled = false;
                lastToggleTime=System.currentTimeMillis();
                saveNetworkState();
                LocationSettings.stopUpdates();
                LocationSettings.startUpdates();
            }
        } else if (autoNetwork==2) {
            if (!trackingEnabled){
                trackingEnabled = true;
                saveNetworkState();
                LocationSettings.stopUpdates();
                LocationSettings.startUpdates();
            }
        }

        if (currentTrack.items.size()==0){
            if (!Receiver.playing){
                close=true;serviceActive=false;
                showNotification("Closed");
                stopSelf();
            }
        } else {serviceActive=true; LocationSettings.requestUpdates(this);}
        if (autoNetwork==1) {
            // Applied after requestUpdates in the branch above.
            LocationSettings.setMode(2);
        }

        if (!close)
        {showNotification("GPS");}
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Writes "1,t" or "0,t" using lastToggleTime. apply saves asynchronously. Driver mode is also
     * re-read from the same preferences.
     */
    public static void saveNetworkState(){
        SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("talrolor_shedule_network", MODE_PRIVATE);
        LocationSettings.setDriverMode(prefs.getBoolean("driver",false));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("net_available", trackingEnabled? "1,"+lastToggleTime:"0,"+lastToggleTime);
        editor.apply();
    }
    @Override
    public void onDestroy() {
        serviceActive=false;
        // Saved here so the next onCreate restores the same tracking state.
        saveNetworkState();

        LocationSettings.stopUpdates();
        VoiceRecognizer.shutdown();
        super.onDestroy();
     }
}
