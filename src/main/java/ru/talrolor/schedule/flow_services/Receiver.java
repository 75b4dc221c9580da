/*
 * Receives the broadcasts the app schedules for itself, plus boot, phone-state, connectivity and
 * package-update broadcasts, and keeps alarm, notification and sound state in static fields that
 * MusicStopper also uses. Scheduled work arrives as actions made of actionPrefix plus an id: id 0
 * is the repeating check set by scheduleRepeatingCheck, negative ids are control commands, and
 * positive ids are event records whose alarms checkEvents arms through scheduleAlarm. When an
 * event alarm fires, onReceive updates the record in EventStore and showNotification posts it,
 * starts the sound service and vibrates. The notification's buttons and its dismissal come back
 * here as move_event_later and notification_cancelled. checkEvents also drives the daily to-do
 * digest and the widget warning, throttled through the notify_helper preferences.
 */
package ru.talrolor.schedule.flow_services;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.location.LocationResult;

import app.alarm.Alarm;

import app.events.EventStore;

import app.fetch.HttpFetchThread;
import app.fetch.SyncManager;

import app.ixsaria.AlarmSoundPlayer;
import app.ixsaria.LocationAlarmController;

import app.sync.CalendarSyncTask;
import app.sync.GoogleCalendarSync;
import app.sync.TasksSyncTask;

import app.text.FileHelper;
import app.text.TtsSpeaker;

import app.theme.BaseScheduleActivity;

import timer.ShortTimerItem;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.EventShowActivity;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_microphone.MicrophoneActivity;
import ru.talrolor.schedule.flow_settings.SettingsActivity;
import ru.talrolor.schedule.flow_short_timer.ShortTimer;
import ru.talrolor.schedule.utils.VoiceInput;
import ru.talrolor.schedule.widgets.calendar.MyWidgetCalendar;
import ru.talrolor.schedule.widgets.mic.MyWidget;
import ru.talrolor.schedule.widgets.week.MyWidgetFull;

public class Receiver extends BroadcastReceiver
{
    /**
     * Cached app name and voice prompt, looked up the first time the voice notification needs
     * default texts.
     */
    public static String notifyAppName;
    public static String notifyVoiceText;
    /**
     * Bitmaps decoded once and reused; the mic bitmap is recycled and cleared when the wearable
     * setting is off.
     */
    public static Bitmap wearBackMic;
    public static Bitmap wearBackImage;
    /**
     * Upper-cased once so it can be matched against the upper-cased action in onReceive;
     * buildAlarmIntent appends an id to it.
     */
    public static final String actionPrefix = "ru.talrolor.schedule.flow_services.Receiver.".toUpperCase();
    /**
     * Raised when an alarm is about to sound and lowered by stopAlarm, MusicStopper and the
     * force-stop action.
     */
    public static boolean musicPlaying = false;
    /**
     * -1 means not yet loaded: checkEvents then reads "last" and "show" from notify_helper, where
     * boot stores 2, a time far enough in the past to let the next check through.
     */
    public static long lastCheckTime = (-1);
    public static long lastShowTime = (-1);

    public static int notifyIdBase = 50000;
    /**
     * When set, the voice notification gets high priority, and dismissing it toggles the wearable
     * setting instead of re-posting it; the EXTERNAL "smartwatch" or "wear" call sets it.
     */
    public static boolean smartwatchMode = false;
    /**
     * Vibrator pattern: the first value is the wait before starting, then on and off durations
     * alternate, in milliseconds.
     */
    public static final long defaultVibration[] = new long[]{1, 350, 250, 250, 200, 300, 200, 200};
    /**
     * Text form of the pattern as last given to setVibrationText, trimmed and at most 20
     * characters.
     */
    public static String vibrationText = null;
    /**
     * Pattern used by showNotification for the notification and for vibrate2; setVibrationText
     * replaces it.
     */
    public static long currentVibration[] = defaultVibration;
    /**
     * Player shared with MusicStopper and the stop paths here; each of them restores full volume,
     * stops, resets and releases it, ignoring failures.
     */
    public static MediaPlayer musicPlayer = null;
    /**
     * musicHandler and stopHandler are emptied of every callback and message by the stop paths; a
     * null handler is skipped.
     */
    public static Handler musicHandler = null;
    public static Handler stopHandler = null;
    public static Handler volumeHandler = null;
    /**
     * Puts the shared player back to full volume; the field is read once into a local, so the null
     * check and the call use the same player.
     */
    public static final Runnable volumeRestorer = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = musicPlayer;
            if(player != null) try {
                player.setVolume(1,1);
            } catch (Exception ignored) {}
        }
    };
    /**
     * One shared instance, so removeCallbacks(musicStopper) matches any queued posting of it.
     */
    public static final MusicStopper musicStopper = new MusicStopper();
    /**
     * Time of the last sound start in showNotification; a start more than 2 minutes later clears
     * pendingEvent first.
     */
    public static long lastVoiceTime = 0;
    /**
     * Cleared by every stop path and when a new sound starts over 2 minutes after the previous
     * one.
     */
    public static Alarm pendingEvent = null;
    /**
     * Last context seen by onReceive or showNotification; vibrate2 falls back to
     * MyApplication.appContext when it is null.
     */
    public static Context appContext = null;
    public static AlarmSoundPlayer locationState = null;

    public static Uri ringtoneUri = null;
    public static Uri alarmUri = null;
    public static Uri warningUri = null;
    public static Uri notifyUri = null;
    public static long lastAlarmTime = 0;
    public static int soundChannel = 0;
    public static int ringMode = AudioManager.RINGER_MODE_NORMAL;
    /**
     * Volume of the alarm stream, set by GpsThread.playEventSound; at 0 AlarmSoundPlayer plays
     * nothing.
     */
    public static int maxRetries = 10;
    /**
     * Filled by showNotification with the audio service right before the ring volume is read.
     */
    public static AudioManager am = null;
    public static boolean voiceActive = false;
    /**
     * Forces the next checkEvents past its throttle. The check clears it, and in the branch that
     * would post the digest a forced run leaves lastCheckTime and the digest alone, updating only
     * the widget warning.
     */
    public static boolean callPending = false;
    /**
     * Main-thread handler used in this class only by scheduleCheck to debounce checkEvents.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkEvents();
        }
    };
    /**
     * When true, the next repeating check clears it and, as its last step, sends the service the
     * stop_net 2 extra.
     */
    public static boolean retryPending = false;

    /**
     * Re-arms event alarms and refreshes the daily digest and widgets. Each record from
     * queryEventsByMode(1,0) gets one AlarmManager alarm, but only when due within about 10.1
     * hours; later ones wait for a later call. It runs from the repeating check, from
     * scheduleCheck's 650 ms debounce and after an alarm fires or a record is deferred, and ends
     * by sending the sound service command 0.
     */
    public static void checkEvents()
    {
        Alarm.refreshToday();

        final Context context = MyApplication.appContext;
        EventStore.initDatabase();
        EventStore packdb = EventStore.instance;
        // Without a database instance nothing is scheduled and the service gets no command either.
        if(packdb == null)
        {
            return;
        }
        //  ------------------- перебор сообщений для сигнализации --------------------------------
        ArrayList<Alarm> alarms = packdb.queryEventsByMode(1,0);
        // A null list, or a list holding only an entry with dbId -1000, ends the check here;
        // onReceive drops intents with that same id.
        if(alarms == null) return;
        if(alarms.size() == 1)
            if(alarms.get(0).dbId == -1000)
                return;

        long now = System.currentTimeMillis();
        // 25,200,000 ms is 7 hours: any record due before now+7 h, past ones included, counts as
        // near, and the digest branch below then skips its overdue and to-do queries.
        long now2 = now + 25200000;
        // Sentinel larger than any delta; it shrinks to the smallest positive time-to-trigger, so
        // neartest ends with the soonest title. Example: deltas of 5 and 2 minutes leave 2 minutes
        // and the second title.
        long minute10 = 100000000000L;
        boolean ifFutureEventsFound = false;
        // Widget text kept when no upcoming title is found.
        String neartest = context.getResources().getString(R.string.check_app);
        for(int a=0; a< alarms.size(); a++)
        {
            Alarm alarm = alarms.get(a);
            if(alarm == null) continue;
            // The returned value is used as the absolute trigger time in epoch milliseconds.
            long triggerTimeAbsoluteMillis = alarm.updateTimestamp();
            long triggerTime = triggerTimeAbsoluteMillis;
            if(triggerTimeAbsoluteMillis < now2)
            {
                ifFutureEventsFound = true;
                triggerTime = triggerTimeAbsoluteMillis-now;
                if(triggerTime<minute10 && triggerTime>0)
                {
                    minute10 = triggerTime;
                    neartest = alarm.title;
                }
            }

            // A snoozeUntil above 10000 counts as set; it wins when later than the main time, or
            // when earlier while soundCount is above 0.
            long nextTimer = alarm.snoozeUntil;
            // отложенный сигнал заменяет основное время события
            if(nextTimer > 10000 && (nextTimer > triggerTimeAbsoluteMillis || (nextTimer < triggerTimeAbsoluteMillis && alarm.soundCount > 0)))
            {
                if(now>=nextTimer)
                {
                    // A snooze already due fires almost at once, staggered by list position in 10
                    // ms steps, e.g. index 3 fires at now+530.
                    nextTimer = now+500+a*10;
                    scheduleAlarm(context, alarm.dbId, nextTimer);
                }
                else if(nextTimer-now<36420000)
                {
                    // 36,420,000 ms is about 10.1 hours; snoozes further out get no alarm now and
                    // are picked up by a later check.
                    scheduleAlarm(context, alarm.dbId, nextTimer);
                }
                // A snoozed record never also gets an alarm at its main time.
                continue;
            }

            if((now<triggerTimeAbsoluteMillis))
            {
                // Same 10.1-hour horizon as for snoozes; a record due in 11 hours gets its alarm
                // from a later check.
                if(triggerTimeAbsoluteMillis-now<36420000)
                {
                    scheduleAlarm(context, alarm.dbId, triggerTimeAbsoluteMillis);
                }
            }
            else
            {
                // Past-due records fire 700 ms from now plus 18 ms per list index, e.g. index 2 at
                // now+736.
                scheduleAlarm(context, alarm.dbId, now+700+a*18);
            }
        }
        updateWidgets(context);

        SharedPreferences nw = null;
        // The static times start at -1, so the first check after process start loads them from
        // notify_helper; the default of 2 lets a check run at once.
        boolean predelay = lastCheckTime < 1;
        if(predelay)
        {
            nw = context.getSharedPreferences("notify_helper", 0);
            lastCheckTime = nw.getLong("last",2);
            lastShowTime = nw.getLong("show",2);
        }
        // ---- проверка не чаще, чем раз в ~2.5 часа, при переводе часов назад или по запросу
        if( lastCheckTime>now
        ||  lastCheckTime < (now-9120000)
        || callPending
        )
        {
            // Copy kept because callPending is cleared here but still decides below whether the
            // digest may be posted. Example of the throttle: a check at 08:00 lets the next one
            // through after 10:32 (9,120,000 ms).
            boolean bak_callPending = callPending;
            callPending = false;
            int oldStatus = 0;
            if(!ifFutureEventsFound)
            {
                if(packdb.openDatabase())
                {
                    // 90,000,000 ms is 25 hours: only on-demand-2 records still undone and active
                    // that started over 25 hours ago count as overdue.
                    long notifyTime = System.currentTimeMillis()-90000000;
                    Cursor mCursor = packdb.db.rawQuery("select count(*) from events where ondemand=2 and isdone=0 and isactive=1 and timestart<"+(notifyTime),null);
                    if(mCursor.getCount()>0)
                    {
                        mCursor.moveToFirst();
                        oldStatus = mCursor.getInt(0);
                        if(oldStatus>0)
                            oldStatus = 2;
                        else
                            oldStatus = 0;
                    }
                    mCursor.close();
                }
                if(oldStatus == 0)
                {
                    // Builds 00:00:30 today and adds a day, giving 00:00:30 tomorrow, so a mode-9
                    // record due any time today or earlier gives status 1.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY,0);
                    c.set(Calendar.MINUTE,0);
                    c.set(Calendar.SECOND,30);
                    c.set(Calendar.MILLISECOND,0);
                    long dayEnd = c.getTimeInMillis();
                    dayEnd += 86400000; // оповещать о делах на сегодня

                    ArrayList<Alarm> list = EventStore.instance.queryEventsByMode(9,0);
                    // The first match wins: its title replaces neartest and the loop stops.
                    for(int z=0;z<list.size();z++)
                    {
                        Alarm alarm = list.get(z);
                        if(alarm.updateTimestamp() < dayEnd)
                        {
                            oldStatus = 1;
                            neartest = alarm.title;
                            break;
                        }
                    }
                }
            }
            // Nothing near, overdue or due today: the digest notification (id 0) is removed, the
            // check time saved, and the mic widget's warning cleared.
            if(!ifFutureEventsFound && oldStatus==0)
            { lastCheckTime = now;
                cancelNotification(context, 0);
                SharedPreferences sh = nw;
                if(sh == null)
                {
                    sh = context.getSharedPreferences("notify_helper", 0);
                }
                SharedPreferences.Editor editor = sh.edit();
                editor.putLong("last", lastCheckTime);
                // commit writes synchronously, so the saved time is on disk before the widget
                // prefs are touched.
                editor.commit();
                // пометить в виджете - что оповещения не нужно
                SharedPreferences myPrefs = context.getSharedPreferences("widget_pref_table", 0);
                SharedPreferences.Editor prefsEditor = myPrefs.edit();
                prefsEditor.putInt("widget_warning", 0);
                prefsEditor.putString("widget_warningstr", "");
                prefsEditor.commit();
                // обновить виджет
                MyWidget.update(context);
            }
            else
            {
                // A forced check skips the digest and leaves lastCheckTime, so the regular
                // throttle still runs its own check later.
                if(!bak_callPending)
                {
                  lastCheckTime = now;
                  // добавить оповещение
                  Alarm alarm = new Alarm();
                  // Synthetic digest entry: onDemand 2 routes it to the DAILY channel and
                  // notification id 0 in showNotification, and dbId becomes the tabnum extra, 1
                  // when the digest comes from overdue or today's to-do records.
                  alarm.onDemand = 2;
                  alarm.dbId = 0;
                  alarm.title = context.getResources().getString(R.string.todo_notify);
                  if(!ifFutureEventsFound)
                  {
                      alarm.dbId = 1;
                      if(oldStatus == 1)
                      {
                          alarm.title = context.getResources().getString(R.string.todo_notify);
                      }
                      else
                      {
                          alarm.title = context.getResources().getString(R.string.todo_old_notify);
                      }
                  }
                  SharedPreferences sh = nw;
                  if(sh == null)
                  {
                      sh = context.getSharedPreferences("notify_helper", 0);
                  }
                  SharedPreferences.Editor editor = sh.edit();
                  boolean allowToShow = true;
                  // 82,800,000 ms is 23 hours: a digest shown within that span on the same day of
                  // year blocks another. Example: shown at 07:00, a check at 08:40 the same day is
                  // blocked, while one at 06:30 the next day is allowed.
                  if(lastShowTime+82800000 >= now)
                  {
                      Calendar c = Calendar.getInstance(); // current c
                      int sd = c.get(Calendar.DAY_OF_YEAR); // day of year for now
                      c.setTimeInMillis(lastShowTime);  // last shown time
                      int ld = c.get(Calendar.DAY_OF_YEAR);  // day of year for last shown time
                      if(sd == ld)
                      {
                          allowToShow = false;
                      }
                  }
                  if(allowToShow)
                  {
                      Calendar c = Calendar.getInstance(); // current c
                      int hour = c.get(Calendar.HOUR_OF_DAY);
                      // Only hours 6 through 9 inclusive qualify, e.g. 09:59 passes and 10:00 does
                      // not.
                      if(hour < 6 || hour > 9)
                      {
                          allowToShow = false;
                      }
                  }

                  if(allowToShow)// first hours in day
                  {
                      String result = "";
                      int count = 0;
                      try {
                          ArrayList<Alarm> todoList;
                          boolean skipEntry = false;
                          // Records from getEventsForDay(0) are listed; an exception keeps the
                          // lines built so far.
                          todoList = EventStore.instance.getEventsForDay(0);
                          for (int i = 0; i < todoList.size(); i++) {
                              // первое раннее утреннее дело не перечисляется
                              if(!skipEntry)
                              {
                                  // Only the first fixed-time record with hour 3 to 7 and
                                  // soundCount 0 is skipped; later ones like it are numbered.
                                  if (todoList.get(i).onDemand == 0 && todoList.get(i).hour <= 7 && todoList.get(i).hour > 2 && todoList.get(i).soundCount == 0)
                                  {
                                      skipEntry = true;
                                      continue;
                                  }
                              }
                              count++;
                              // Lines look like "1) name", numbered only over listed records, so a
                              // skipped entry leaves no gap.
                              result += count + ") " + todoList.get(i).displayName() + "\n";
                          }
                      } catch (Exception e)
                      {
                          e.printStackTrace();
                      }
                      alarm.desc = result.trim();
                      // lastShowTime moves on, and is saved, only when something was shown.
                      if(count>0)
                      {
                          lastShowTime=now;
                          showNotification(context, alarm, 0);
                          editor.putLong("show", lastShowTime);
                      }
                  }
                  // The check time is saved whether or not anything was shown.
                  editor.putLong("last", lastCheckTime);
                  editor.commit();
                }
              // --------------- widget code --------------------------
              SharedPreferences myPrefs = context.getSharedPreferences("widget_pref_table", 0);
              String oldWarningStr = myPrefs.getString("widget_warningstr","");
              int oldWarning = myPrefs.getInt("widget_warning",0);
              // neartest starts as the check_app string, so it is empty only when the chosen title
              // was empty.
              if(neartest.length() == 0)
                neartest = "------"; // пометить в виджете - что нет оповещений
              // The widget is redrawn only when the text changed or the warning flag was off, so
              // an unchanged warning costs no update.
              if(!oldWarningStr.equals(neartest) || oldWarning == 0)
              {
                  // пометить в виджете - что нужно оповещение
                  SharedPreferences.Editor prefsEditor = myPrefs.edit();
                  prefsEditor.putInt("widget_warning", 1);
                  prefsEditor.putString("widget_warningstr", neartest);
                  prefsEditor.commit();
                  MyWidget.update(context);
              }
            }
        }
        // Runs on every path that got past the database checks, throttled runs included.
        startMusicService(context, 0);
    }

    /**
     * Posts the notification for one event (onDemand 0 = fixed time, 1 = location, 2 = daily to-do
     * digest); type 1 marks a late notification. For events other than the digest it then starts
     * sound, the alarm screen and vibration.
     */
    public static void showNotification(Context context, Alarm alarm, int type)
    {
        if(context == null)
        {
            context = MyApplication.appContext;
        }
        // Stored for vibrate2, MusicStopper and the service intent built further down, which reads
        // this field.
        appContext = context;

        Context appCtx = context;

        Intent notifyIntent = new Intent(appCtx, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int notifyId = 0;
        // The digest always uses notification id 0, so a new digest replaces the old one and
        // cancelNotification(context, 0) removes it; event alerts use their dbId.
        if (alarm.onDemand == 2)
        {
          notifyIntent.setAction("open_todo");
          notifyIntent.putExtra("tabnum", alarm.dbId);
        }
        else
        {
          notifyId = alarm.dbId;
          // PendingIntent matching ignores extras, so this per-event action keeps each event's
          // content intent apart although all share request code 120; every digest shares one with
          // action open_todo.
          notifyIntent.setAction("event_action_" + alarm.dbId);
          if(alarm.onDemand == 0)
          { notifyIntent.putExtra("tabnum",0);
          }
          else if(alarm.onDemand == 1)
          {
              // Tab 0 for fixed-time events and 3 for location events; other onDemand values get
              // no tabnum.
              notifyIntent.putExtra("tabnum",3);
          }
          notifyIntent.putExtra("db_id", alarm.dbId);
          notifyIntent.putExtra("from_alarm", 2);
        }
        // запуск приложения по клику на иконку
        PendingIntent pIntent = PendingIntent.getActivity(appCtx,120, notifyIntent, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = appCtx.getResources();
        int resID = 0;
        NotificationCompat.Builder builder;
        if (alarm.onDemand == 2)
        {
            builder = new NotificationCompat.Builder(appCtx, "ru.talrolor.schedule.DAILY");
        }
        else
        {
            builder = new NotificationCompat.Builder(appCtx, "ru.talrolor.schedule.CHANNEL_01");
        }
        if (alarm.onDemand == 2)
        {
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Kept off bridged devices such as watches.
            builder.setLocalOnly(true);

            resID = R.drawable.ic_launcher_small_fill;
            // Only a multi-line description gets the inbox style; the summary reads "- N - " plus
            // the app name, N being the line count, e.g. three tasks give "- 3 - ".
            if(alarm.desc != null && alarm.desc.contains("\n"))
            {
                String[] longnotify = alarm.desc.split("\\n");
                if(longnotify.length>1)
                {
                    NotificationCompat.InboxStyle bigStyle = new NotificationCompat.InboxStyle();
                    bigStyle.setBigContentTitle(alarm.displayName());
                    bigStyle.setSummaryText("- " + longnotify.length + " - " + appCtx.getResources().getString(R.string.app_name));

                    for(int ig=0;ig<longnotify.length;ig++)
                    {
                        if(longnotify[ig] == null) continue;
                        bigStyle.addLine(longnotify[ig]);
                    }
                    builder.setStyle(bigStyle);
                }
            }
        }
        else
        {
            resID = R.drawable.ic_launcher_small;
        }
        float largeWidth = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP,16,res.getDisplayMetrics());
        float largeHeight = res.getDimension(android.R.dimen.notification_large_icon_height);
        float largeWidth2 = res.getDimension(android.R.dimen.notification_large_icon_width);

        builder.setContentIntent(pIntent);
        int colorId = R.color._color_app_blue_dark;
        int sdk = Build.VERSION.SDK_INT;
        builder.setSmallIcon(resID);

        builder.setColor(ContextCompat.getColor(appCtx,colorId));
        if (alarm.onDemand == 2)
          builder.setChannelId("ru.talrolor.schedule.DAILY");
        else
          builder.setChannelId("ru.talrolor.schedule.CHANNEL_01");
        String anotify = alarm.title;
        // The ticker falls back to a generic string for an empty or null title; the content title
        // below still uses the raw title.
        if(anotify == null || anotify.length() == 0)
        {
            anotify = res.getString(R.string.notifi_event);
        }
        builder.setTicker(anotify);

        long when = System.currentTimeMillis();
        builder.setWhen(when);
        builder.setAutoCancel(true);
        builder.setContentTitle(alarm.title);
        builder.setContentText(alarm.desc);

        boolean fullscreen = false;

        // событие с фиксированным временем - добавить кнопки отложения
        PendingIntent fullScreenIntent = null;
        // Snooze and finish buttons go only on fixed-time, on-time alerts whose soundCount is 0 or
        // 1; deferDelays must be loaded before its slots are read.
        if(alarm.onDemand == 0 && type != 1 && (alarm.soundCount == 1 || alarm.soundCount == 0))
        {
            fullscreen = false;
            EventShowActivity.loadDeferDelays(appCtx);
            Intent interrupt = null;
            PendingIntent interruptIntent = null;
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            if(alarm.soundCount == 0)
            {
              if(alarm.soundCount == 0) // фоновый показ окна приложения без моментальной разблокировки экрана
              {
                if(alarm.onDemand == 0 || alarm.onDemand == 1)
                {
                  if(alarm.dbId != 0)
                  {
                    interrupt = new Intent(appCtx, EventShowActivity.class);
                    interrupt.putExtra("needmap", 0);
                    interrupt.putExtra("db_id", alarm.dbId);
                    interrupt.putExtra("from_alarm", 1);
                    interruptIntent = PendingIntent.getActivity(appCtx, 99121 + alarm.dbId, interrupt, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    // From Android 10 (Q) the alert gets a full-screen intent to
                    // EventShowActivity, and the record's existing notification is cancelled just
                    // before.
                    if(sdk >= Build.VERSION_CODES.Q)
                    {
                        fullscreen = true;
                        if(alarm.dbId > 0) cancelNotification(appCtx,alarm.dbId);
                        builder.setFullScreenIntent(interruptIntent, true);
                        fullScreenIntent = interruptIntent;
                    }
                  }
                }
              }

              Intent dbIntentDel = new Intent(appCtx, Receiver.class); // finish event
              dbIntentDel.putExtra("db_id", alarm.dbId);
              // Interval -1 is the finish request in onReceive's move_event_later branch.
              dbIntentDel.putExtra("interval", -1L);
              dbIntentDel.setAction("move_event_later");
              dbIntentDel.setClass(appCtx, Receiver.class);
              // All button intents share one action and target, so the request codes 55000, 53000,
              // 50000, 51000, 52000 and 54000 plus dbId are what keep these PendingIntents apart.
              PendingIntent pendingIntent3 = PendingIntent.getBroadcast(appCtx, 55000+alarm.dbId, dbIntentDel, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);
              // Above API 24 the button shows a flag glyph as its text; older versions get the
              // finish icon with no label.
              if(sdk > Build.VERSION_CODES.N)
              {
                  builder.addAction(0, "[   ⚑   ]", pendingIntent3);
              }
              else
              {
                  builder.addAction(R.drawable.ic_action_finish_round, null, pendingIntent3);
              }
            }
            Intent dbIntentDel = new Intent(appCtx, Receiver.class); // move to next time
            dbIntentDel.putExtra("db_id", alarm.dbId);
            // Buttons come in the order deferDelays[4], [0], [1], [2], [3]; each label is
            // formatDuration's text with spaces removed, and the chosen delay comes back as the
            // interval extra.
            dbIntentDel.putExtra("interval", EventShowActivity.deferDelays[4]);
            dbIntentDel.setAction("move_event_later");
            dbIntentDel.setClass(appCtx, Receiver.class);
            PendingIntent pendingIntentDel = PendingIntent.getBroadcast(appCtx, 53000+alarm.dbId, dbIntentDel, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);
            String delaystr = EventShowActivity.formatDuration(EventShowActivity.deferDelays[4]);
            builder.addAction(0, delaystr.replace(" ",""), pendingIntentDel);
        // actions - переносы на интервалы из списка

            // первый интервал из списка
                Intent dbIntentDel3 = new Intent(appCtx, Receiver.class); // move to next time
                dbIntentDel3.putExtra("db_id", alarm.dbId);
                dbIntentDel3.putExtra("interval", EventShowActivity.deferDelays[0]);
                dbIntentDel3.setAction("move_event_later");
                dbIntentDel3.setClass(appCtx, Receiver.class);
                PendingIntent pendingIntentDel3 = PendingIntent.getBroadcast(appCtx, 50000+alarm.dbId, dbIntentDel3, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);
                delaystr = EventShowActivity.formatDuration(EventShowActivity.deferDelays[0]);
                builder.addAction(0, delaystr.replace(" ",""), pendingIntentDel3);

            // второй интервал из списка
                Intent dbIntentDel4 = new Intent(appCtx, Receiver.class); // move to next time
                dbIntentDel4.putExtra("db_id", alarm.dbId);
                dbIntentDel4.putExtra("interval", EventShowActivity.deferDelays[1]);
                dbIntentDel4.setAction("move_event_later");
                dbIntentDel4.setClass(appCtx, Receiver.class);
                PendingIntent pendingIntentDel4 = PendingIntent.getBroadcast(appCtx, 51000+alarm.dbId, dbIntentDel4, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);
                delaystr = EventShowActivity.formatDuration(EventShowActivity.deferDelays[1]);
                builder.addAction(0, delaystr.replace(" ",""), pendingIntentDel4);
            // третий интервал из списка
                Intent dbIntentDel5 = new Intent(appCtx, Receiver.class); // move to next time
                dbIntentDel5.putExtra("db_id", alarm.dbId);
                dbIntentDel5.putExtra("interval", EventShowActivity.deferDelays[2]);
                dbIntentDel5.setAction("move_event_later");
                dbIntentDel5.setClass(appCtx, Receiver.class);
                PendingIntent pendingIntentDel5 = PendingIntent.getBroadcast(appCtx, 52000+alarm.dbId, dbIntentDel5, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);
                delaystr = EventShowActivity.formatDuration(EventShowActivity.deferDelays[2]);
                builder.addAction(0, delaystr.replace(" ",""), pendingIntentDel5);

            // четвёртый интервал из списка
                Intent dbIntentDel6 = new Intent(appCtx, Receiver.class);
                dbIntentDel6.putExtra("db_id", alarm.dbId);
                dbIntentDel6.putExtra("interval", EventShowActivity.deferDelays[3]);
                dbIntentDel6.setAction("move_event_later");
                dbIntentDel6.setClass(appCtx, Receiver.class);
                PendingIntent pendingIntentDel6 = PendingIntent.getBroadcast(appCtx, 54000+alarm.dbId, dbIntentDel6, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);
                delaystr = EventShowActivity.formatDuration(EventShowActivity.deferDelays[3]);
                builder.addAction(0, delaystr.replace(" ",""), pendingIntentDel6);
        }
    // ------------ позднее оповещение --------------
        if(type == 1)
        {
            // A late alert keeps any buttons but shows late_notify as title and ticker, with the
            // event title as text.
            builder.setContentTitle(res.getString(R.string.late_notify));
            builder.setTicker(res.getString(R.string.late_notify));
            builder.setContentText(alarm.title);
        }
        // --------------- добавить интерфейс для smartwatch ----------------------------------------------
        if(alarm.soundCount == 0 && type != 1 && (alarm.onDemand == 0 ||alarm.onDemand == 1)  && alarm.dbId != 0)
        {
            // Location events reach the full-screen setup only here; for fixed-time ones it runs
            // again only if the block above did not set it.
            if(!fullscreen)
            {
                Intent interrupt = new Intent(appCtx, EventShowActivity.class);
                interrupt.putExtra("needmap", 0);
                interrupt.putExtra("db_id", alarm.dbId);
                interrupt.putExtra("from_alarm", 1);
                PendingIntent interruptIntent = PendingIntent.getActivity(appCtx, 99121 + alarm.dbId, interrupt, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                if(sdk >= Build.VERSION_CODES.Q)
                {
                    fullscreen = true;
                    if(alarm.dbId > 0) cancelNotification(appCtx,alarm.dbId);
                    builder.setFullScreenIntent(interruptIntent, true);
                    fullScreenIntent = interruptIntent;
                }
            }
          Intent wear = new Intent(appCtx, EventShowActivity.class);
          wear.putExtra("needmap", 0);
          wear.putExtra("db_id", alarm.dbId);
          wear.putExtra("from_watch", "finish");
          wear.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          // From_watch "finish" marks the watch's complete action; request code 121+dbId keeps it
          // apart from the full-screen intent at 99121+dbId, which targets the same activity.
          PendingIntent wearIntent = PendingIntent.getActivity(appCtx, 121 + alarm.dbId, wear, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);
          if(alarm.soundCount == 0)
          {
              NotificationCompat.Action interruptAction = new NotificationCompat.Action.Builder(R.drawable.ic_action_accept_whear, res.getString(R.string.wear_complete), wearIntent).build();
              NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
              wearableExtender.addAction(interruptAction);
              // The background bitmap is decoded once and kept in the static field.
              if(wearBackImage == null)
                  wearBackImage = BitmapFactory.decodeResource(res, R.drawable.wear_back);
              builder.extend(wearableExtender);
          }
          else
          {
              NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
              if(wearBackImage == null)
                  wearBackImage = BitmapFactory.decodeResource(res, R.drawable.wear_back);
              builder.extend(wearableExtender);
          }

          Intent dell = new Intent(appCtx, Receiver.class);
          dell.setAction("notification_cancelled");
          dell.putExtra("needmap", 0);
          dell.putExtra("db_id", alarm.dbId);
          dell.putExtra("from_watch", "cancel");
          // Swiping the alert away sends notification_cancelled, which stops the sound and closes
          // EventShowActivity. Every event uses request code 122 and one action, so with
          // FLAG_UPDATE_CURRENT this PendingIntent carries the latest event's db_id.
          PendingIntent dellPI = PendingIntent.getBroadcast(appCtx, 122, dell, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);
          builder.setDeleteIntent(dellPI);

          builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // Event alerts vibrate with the current pattern and flash blue 400 ms on, 500 ms off; the
        // digest gets only a slow light of 100 ms on, 7000 ms off.
        if(alarm.onDemand != 2)
        {
          builder.setVibrate(currentVibration);
          int color2 = Color.BLUE;
          builder.setLights(color2, 400, 500);
          builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        else
        {
          builder.setLights(-16777089, 100, 7000);
        }

        if(fullscreen && fullScreenIntent != null)
        {
            builder.setFullScreenIntent(fullScreenIntent, true);
        }


        Notification notification = builder.build();
        // The LED fields are also written on the built notification for event alerts, matching
        // setLights above.
        if (notification != null && alarm.onDemand != 2) {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Color.BLUE;
            notification.ledOnMS = 400;
            notification.ledOffMS = 500;
        }

        // Tries the compat manager from this context, then from the application context, and only
        // then the platform NotificationManager.
        NotificationManagerCompat manager = null;
        try {
            manager = NotificationManagerCompat.from(appCtx);
        } catch (Exception e) {
        }
        if (manager == null) {
            try {
                manager = NotificationManagerCompat.from(MyApplication.appContext);
            } catch (Exception e) {
            }
        }
        NotificationManager manager2 = null;
        if (manager == null) {
            manager2 = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notification != null && (manager != null || manager2 != null)) {
          if (manager != null)
          {
            // Channels exist from Android 8.0; re-creating an existing channel does not reset the
            // user's settings for it. Both channels have sound and vibration off, and the alert's
            // own sound and vibration are started further down.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String appName = appCtx.getString(R.string.app_name);

                NotificationChannel channel;
                if(alarm.onDemand == 2)
                {   channel = new NotificationChannel("ru.talrolor.schedule.DAILY", appName+" Plan", NotificationManager.IMPORTANCE_LOW);
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    channel.setImportance(NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription("Daily plan");
                }
                else
                {   channel = new NotificationChannel("ru.talrolor.schedule.CHANNEL_01", appName, NotificationManager.IMPORTANCE_HIGH);
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                    channel.enableLights(true);
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("Alarms");
                }
                NotificationManager notificationManager = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
                // register the channel with the system
                notificationManager.createNotificationChannel(channel);

            }

              try {
                  manager.notify(notifyId, notification);
              } catch (Exception e) {
                  // A failed post is reported only by a short toast; for event alerts the sound
                  // and vibration below still run.
                  Toast.makeText(appCtx, "Notifications are blocked?", Toast.LENGTH_SHORT).show();
              }
          }
          else
          {
            // Same channel setup as above, done through the platform manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String appName = appCtx.getString(R.string.app_name);
                NotificationChannel channel;

                if(alarm.onDemand == 2)
                {   channel = new NotificationChannel("ru.talrolor.schedule.DAILY", appName+" Plan", NotificationManager.IMPORTANCE_LOW);
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    channel.setImportance(NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription("Daily plan");
                }
                else
                {   channel = new NotificationChannel("ru.talrolor.schedule.CHANNEL_01", appName, NotificationManager.IMPORTANCE_HIGH);
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                    channel.enableLights(true);
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("Alarms");
                }
                // register the channel with the system
                manager2.createNotificationChannel(channel);
            }

            try {
                manager2.notify(notifyId, notification);
            } catch (Exception e) {
                Toast.makeText(appCtx, "Notification exception", Toast.LENGTH_SHORT).show();
            }
          }
        }
        else
        {
            Toast.makeText(appCtx, notification == null ? "Notification is blank" : "Notification manager broken", Toast.LENGTH_SHORT).show();
        }


        // The digest is silent: it returns before the call check, the sound service and vibration.
        if(alarm.onDemand == 2)
        {
            return;
        }
    //  -------- включить музыку если разрешено и возможно ---------------------
        boolean incall = false;
        // isInCall needs READ_PHONE_STATE; without the permission incall stays false.
        if (ContextCompat.checkSelfPermission(appCtx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
          try {
              incall = ((TelecomManager) appCtx.getSystemService(Context.TELECOM_SERVICE)).isInCall();
          }
          catch (Exception e) {
          }
        }
        // soundCount 2 or an active call skips the sound and the alarm screen, but not the
        // vibration after this block.
        if(alarm.soundCount != 2 && !incall)
        { long now = System.currentTimeMillis();
          // A start more than 120,000 ms (2 min) after the previous one clears the pending event;
          // closer starts keep it.
          if(now-lastVoiceTime > 120000)
          { pendingEvent = null;
          }

          lastVoiceTime = now;
          // A late alert is marked alarmed, and a soundCount of 0 becomes 1 before serializing, so
          // the service gets the changed record and the alarm screen below is skipped.
          if(type == 1)  // set early
          {
              alarm.alarmed = 1;
              if(alarm.soundCount == 0)
              {
                  alarm.soundCount = 1;
              }
          }

          musicPlaying = true;
          // Command 2 plus the record as JSON under "tfr", built from the appContext field set at
          // the top of this method.
          Intent lintent = buildServiceIntent(appContext,2);
          String serialized = alarm.toJson(null);
          lintent.putExtra("tfr", serialized);
          startServiceSafely(appContext, lintent);
          if (alarm.soundCount == 0)
          {
            if(alarm.onDemand == 0 || alarm.onDemand == 1)
            {
              if(alarm.dbId != 0)
              {
                Intent interrupt = new Intent(appCtx, EventShowActivity.class);
                interrupt.putExtra("needmap", 0);
                interrupt.putExtra("db_id", alarm.dbId);
                interrupt.putExtra("from_alarm", 1);
                interrupt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Other app activities are finished before EventShowActivity starts; NEW_TASK is
                // required to start an activity from a non-activity context.
                BaseScheduleActivity.finishAllActivities(false);
                try {
                    appCtx.startActivity(interrupt);
                } catch (Exception ignored) {
                }
              }
            }
          }
        }

      // Runs for every event alert, including ones skipped above for soundCount 2 or a call.
      am = (AudioManager)MyApplication.appContext.getSystemService(Context.AUDIO_SERVICE);
      int volume = 0;
      try {
          volume = am.getStreamVolume(AudioManager.STREAM_RING);
      } catch (Exception ignored) {}
      // With the ring volume at zero, only a short 100 ms buzz is given, unless soundChannel 1 asks
      // for the full pattern.
      if(volume == 0)
      {
          long startpattern[] = new long[]{100,100};
          if(soundChannel == 1)
          {
              vibrate2(currentVibration);
          }
          else
          {
              vibrate2(startpattern);
          }
      }
      else
      {
          vibrate2(currentVibration);
      }
    }

    /**
     * Posts the persistent voice-input notification under id -111 when the wearable setting
     * "enabled" is on, with watch and phone microphone actions and, on the watch, quick replies
     * taken from short-timer titles. With the setting off it only frees the cached mic bitmap.
     * Null title or text fall back to the app name and the use_voice string, cached in static
     * fields after the first lookup. Dismissing it sends wearable_cancelled, which onReceive
     * answers by posting it again unless smartwatchMode is set.
     */
    public static void showWearVoiceNotification(Context appCtx, String anotify, String desc, boolean additionalSound)
    {
        SharedPreferences wearableSettings = appCtx.getSharedPreferences("wearable", Context.MODE_PRIVATE);
        boolean wearEnabled = wearableSettings.getBoolean("enabled", false);
        if(!wearEnabled)
        {
            if(wearBackMic != null)
            {
                try {
                   wearBackMic.recycle();
                } catch (Exception ignored) {}
                wearBackMic = null;
            }
            return;
        }
        if(anotify == null || desc == null)
        {
            if(notifyAppName == null || notifyVoiceText == null)
            {
                notifyAppName = appCtx.getString(R.string.app_name);
                notifyVoiceText = appCtx.getString(R.string.use_voice);
            }
            anotify = notifyAppName;
            desc = notifyVoiceText;
        }
        RemoteInput remoteInput;
        HashSet<String> remoteInputResultKey = new HashSet<>();
        Bundle mResultKey = new Bundle();

    {
        // loadTimers' return caps how many titles become quick-reply choices; empty or null titles
        // are skipped, and null choices are passed when none are found.
        int impremimentListWords = ShortTimer.loadTimers(appCtx);
        String predefvars[] = null;
        if(impremimentListWords > 0)
        {
            if(ShortTimer.timers.size()>0)
            {
                predefvars = new String[impremimentListWords];
                Arrays.fill(predefvars,"");
                int oldNumber = 0;
                for(int ii=0;ii<ShortTimer.timers.size();ii++)
                {
                    ShortTimerItem st = ShortTimer.timers.get(ii);
                    if(st == null || st.title == null || st.title.length() == 0)
                    {
                        continue;
                    }
                    if(oldNumber>=impremimentListWords)
                    {
                        break;
                    }
                    predefvars[oldNumber] = st.title;
                    oldNumber++;
                    if(oldNumber>=impremimentListWords)
                    {
                        break;
                    }
                }
                if(oldNumber<=0) predefvars = null;
            }
        }
        // The reply lands under the key extra_voice_reply; free-form speech stays allowed beside
        // the choices.
        remoteInput=new RemoteInput.Builder("extra_voice_reply").setLabel("Voice").setChoices(predefvars).setAllowFreeFormInput(true).addExtras(mResultKey).build();
    }

        Intent nwear = new Intent(appCtx, MicrophoneActivity.class);

        nwear.setAction("onPhone");
        nwear.putExtra("from_watch", "phone");
        nwear.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each PendingIntent has its own request code, 123 to 126, so FLAG_UPDATE_CURRENT only
        // refreshes its own extras.
        PendingIntent listenOnPhoneInApp = PendingIntent.getActivity(appCtx, 123, nwear, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);

        nwear = new Intent(appCtx, MicrophoneActivity.class);
        nwear.setAction("onWatch");
        nwear.putExtra("from_watch", "watch");
        nwear.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent listenOnWatch = PendingIntent.getActivity(appCtx, 124, nwear, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);

        nwear = new Intent(appCtx, Receiver.class);
        nwear.setAction("wearable_cancelled");
        // -111 is the voice notification's id; onReceive uses it to tell this dismissal from an
        // event's.
        nwear.putExtra("db_id", -111);
        nwear.putExtra("from_watch", "cancel");
        PendingIntent cancelEvent = PendingIntent.getBroadcast(appCtx, 125, nwear, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);

        nwear = new Intent(appCtx, MicrophoneActivity.class);
        nwear.setAction("onSave");

        nwear.putExtra("from_watch", "save");
        nwear.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent saveEvent = PendingIntent.getActivity(appCtx, 126, nwear, FileHelper.getMutableFlag()|PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action.Builder wearVoice = new NotificationCompat.Action.Builder(R.drawable.ic_action_mic_white_watch,appCtx.getString(R.string.wear_onclock),listenOnWatch);
        wearVoice.addRemoteInput(remoteInput);

        NotificationCompat.Action wearVoiceAction = wearVoice.build();

        NotificationCompat.Action listenOnPhoneInAppAction = new NotificationCompat.Action.Builder(R.drawable.ic_action_headset,appCtx.getString(R.string.wear_onphone),listenOnPhoneInApp).build();
        NotificationCompat.Action saveEventAction = new NotificationCompat.Action.Builder(R.drawable.ic_action_save, appCtx.getString(R.string.wear_save), saveEvent).build();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appCtx, "ru.talrolor.schedule.MIC");
        int resID = R.drawable.ic_action_mic_transparent;
        builder.setSmallIcon(resID);
        builder.setAutoCancel(false);
        builder.setContentTitle(anotify);
        builder.setContentText(desc);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setChannelId("ru.talrolor.schedule.MIC");

        builder.setDefaults(0);
        builder.setSound(null, AudioManager.STREAM_NOTIFICATION);

        builder.setOnlyAlertOnce(true);
        builder.setDeleteIntent(cancelEvent);
        builder.setLights(0,0,100000);

        // This overrides the high priority set above: minimum priority unless smartwatchMode is
        // on.
        if(Receiver.smartwatchMode)
        {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        else
        {
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
        }

        boolean useSmartwatch = wearableSettings.getBoolean("watchFirst",true);
        boolean androidWear = wearableSettings.getBoolean("androidWear",true);
        // Without Android Wear support, tapping the notification opens the phone microphone, or
        // the save screen when additionalSound is true.
        if(!androidWear)
        {
            if (!additionalSound)
            {
                builder.setContentIntent(listenOnPhoneInApp);
            }
            else
            {
                builder.setContentIntent(saveEvent);
            }
        }

        NotificationCompat.WearableExtender androidwearableExtender = null;
        if(androidWear)
        {
            androidwearableExtender = new NotificationCompat.WearableExtender();
            // настройки для Android Wear
            androidwearableExtender.clearActions();
            if (wearBackMic == null)
            {
                wearBackMic = BitmapFactory.decodeResource(appCtx.getResources(), R.drawable.wear_back_mic);
            }
        }

        if(androidWear)
        {
            if (!additionalSound)
            {
                if(!androidWear || androidwearableExtender == null)
                {
                    builder.addAction(listenOnPhoneInAppAction);
                }
                else
                {
                    // watchFirst, true by default, puts the on-watch voice action with its quick
                    // replies before the phone one.
                    if (useSmartwatch)
                    {
                        androidwearableExtender.addAction(wearVoiceAction);
                        androidwearableExtender.addAction(listenOnPhoneInAppAction);
                    }
                    else
                    {
                        androidwearableExtender.addAction(listenOnPhoneInAppAction);
                        androidwearableExtender.addAction(wearVoiceAction);
                    }
                    builder.extend(androidwearableExtender);
                }
            }
            else
            {
                if (!androidWear)
                {
                    {
                        builder.addAction(saveEventAction);
                    }
                }
                else
                {
                    // With additionalSound only the save action is offered on the watch.
                    androidwearableExtender.addAction(saveEventAction);
                    builder.extend(androidwearableExtender);
                }
            }
        }

        NotificationManagerCompat manager = null;
        manager = NotificationManagerCompat.from(appCtx);
        Notification notification = builder.build();
        // The MIC channel is low importance with no sound, vibration or lights; with
        // setOnlyAlertOnce, re-posting under id -111 does not alert again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = appCtx.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("ru.talrolor.schedule.MIC", appName+" Voice", NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setDescription("Voice recognition starting");
            NotificationManager notificationManager = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager!=null) notificationManager.createNotificationChannel(channel);
        }
        if (notification!=null)
        {
            try {
                manager.notify(-111, notification);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Silences the current alarm: clears the pending event and flags, restores the player's
     * volume, stops, resets and releases it, empties musicHandler, shuts every text-to-speech
     * instance and sends a running service command 1. Unlike MusicStopper it leaves stopHandler,
     * the self-stop broadcast and sync alone.
     */
    public static void stopAlarm()
    {
        pendingEvent = null;
        voiceActive = false;
        musicPlaying = false;
        MediaPlayer player = musicPlayer;
        if (player != null)
        {
            try {
                player.setVolume(1,1);
            } catch (Exception ignored) {}
            try {
                musicPlayer.stop();
                musicPlaying = false;
                musicPlayer.reset();
                musicPlayer.release();
                musicPlaying = false;
            } catch (Exception ignored) {}

        }
        if (musicHandler != null)
        {
            try {
                musicHandler.removeCallbacks(musicStopper);
                musicHandler.removeCallbacksAndMessages(null);
            } catch (Exception ignored) {}
        }

        TtsSpeaker.shutdownAll();
        // Kind 1 goes out only while GpsThread.isRunning, so a stop never starts the service.
        startMusicService(MyApplication.appContext,1);
    }

    /**
     * Dispatches on the upper-cased action, testing branches in a fixed order with contains();
     * matched branches return, except that an EXTERNAL call with an unknown id carries on. Order
     * matters because matching is by substring: an action ending in -100 also contains the -1
     * command, so the database-reset branch must stay ahead of the silence branch. The context is
     * stored in appContext and the UI language applied first, and any intent whose db_id is -1000
     * is dropped.
     */
    @Override
    public final void onReceive(Context context, final Intent intent)
    {
        BaseScheduleActivity.applyLanguage(context);
        appContext = context;
        if(intent == null)
        {
            return;
        }
        long now = System.currentTimeMillis();
        // save the intent action string
        final String action = intent.getAction();
        if(action == null)
        {
            return;
        }

        // Every comparison below uses upper case, so action strings match regardless of case.
        final String action2 = action.toUpperCase();
        boolean MY_PACKAGE_REPLACED = false;
        try {
            // An app update arrives either as MY_PACKAGE_REPLACED without data or as
            // PACKAGE_REPLACED whose data names this package; both count.
            String data3 = intent.getDataString();
            if (data3 == null) MY_PACKAGE_REPLACED = action2.contains(".MY_PACKAGE_REPLACED");
            else if(data3.contains(context.getPackageName()) && action2.contains(".PACKAGE_REPLACED")) MY_PACKAGE_REPLACED = true;
        } catch (Exception e) {
        }

        // 1 marks a late alert; scheduleAlarmWithExtras never sets this extra, so alarms it arms
        // arrive with 0.
        int alarmType = intent.getIntExtra("alarm", 0);
        int extra_db_id = intent.getIntExtra("db_id", 0);
        if(extra_db_id == -1000) return;
        int triggerPackId = intent.getIntExtra("pid", 0);
        int setWasInside = intent.getIntExtra("setwasinside", 0);

        if(action2.startsWith(actionPrefix) && action2.endsWith("EXTERNAL"))
        { // EXTERNAL FUNCTION CALLS
            Uri data = intent.getData();
            if(data == null) return;
            String idFromLauncher = data.toString();
            if(idFromLauncher.startsWith("start:id="))
            {
                idFromLauncher = idFromLauncher.substring(9).trim();
            }
            else if(idFromLauncher.startsWith("start://id="))
            {
                idFromLauncher = idFromLauncher.substring(11).trim();
            }
            else if(idFromLauncher.startsWith("start://?id="))
            {
                idFromLauncher = idFromLauncher.substring(12).trim();
            }
            else if(idFromLauncher.startsWith("start:"))
            {
                idFromLauncher = idFromLauncher.substring(6).trim();
            }
            else
            {
                return;
            }
            if(idFromLauncher.length() == 0) return;

            if(idFromLauncher.equalsIgnoreCase("smartwatch") || idFromLauncher.equalsIgnoreCase("wear"))
            {
                Receiver.smartwatchMode = true;
                SettingsActivity.toggleWearable();
                return;
            }
        }
        // Matches any action containing BOOT. A 6-second wake lock covers database setup; if that
        // throws, alarm -100 is set 12 s ahead so the reset branch retries and then arms the
        // repeating check.
        if(action2.contains("BOOT"))
        { // START THIS SERVICE AT BOOT TIME BY TIMEOUTS
            PowerManager.WakeLock wl = null;
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zapominator:Boot");
                if (!wl.isHeld())
                { wl.acquire(6000);
                }
            } catch (Throwable wlException) {
            }
            Log.d("ReceiveMyLogs", "BOOT COMPLETE");
            boolean installerror = false;
            try {
                EventStore.initDatabase();
            } catch (Exception e) {
                installerror = true;
            }
            if(installerror)
            {
                Log.d("ReceiveMyLogs", "BOOT ERROR");
                now = System.currentTimeMillis() + 12000;
                scheduleAlarm(context, -100, now);
            }
            else
            {
                scheduleRepeatingCheck(context);
            }
            // первоначальная настройка уведомлений
            SharedPreferences nw = context.getSharedPreferences("notify_helper", 0);
            // Both times are reset to 2 so the first digest check after boot is not held back by
            // times saved before it.
            SharedPreferences.Editor edit = nw.edit();
            edit.putLong("last", 2);
            edit.putLong("show", 2);
            edit.apply();

            if(wl != null)
            {
                try {
                    if(wl.isHeld()) wl.release();
                } catch (Throwable ignored) {}
            }
            showWearVoiceNotification(context,null,null,false);
            return;
        }

        final String actionMoveLater = "move_event_later".toUpperCase();
        // Button handler from showNotification: an interval over 1000 ms with a positive id
        // defers, -1 finishes, and every other combination only returns.
        if(action2.contains(actionMoveLater))
        {
          long delay = intent.getLongExtra("interval",-100);
          Context appCtx = MyApplication.appContext;
          EventStore.initDatabase();
          if(delay > 1000 && extra_db_id > 0)
          {
              // move event to some time
              Alarm alarm = EventStore.instance.getFirstEvent(extra_db_id);
              if(alarm == null) return;
              alarm.visited = 0;
              alarm.isActive = 1;
              alarm.inWork = 1;
              alarm.addressCache = "";
              // Fixed-time records snooze through snoozeUntil, which checkEvents prefers over the
              // main time; location records move startTime instead.
              if(alarm.onDemand == 0)
              {
                  alarm.snoozeUntil = System.currentTimeMillis()+delay;
              }
              else if(alarm.onDemand == 1)
              {
                  // Location deferrals of 82,800,000 ms (23 h) or more are cut to 57,600,000 ms
                  // (16 h); e.g. a one-day delay restarts the record 16 hours from now.
                  if(delay>=82800000) delay = 57600000;
                  alarm.startTime = System.currentTimeMillis()+delay;
              }
              EventStore.instance.updateEvent(alarm,true);
              // After saving: stop the sound, close the alarm screen, drop this record's alarm and
              // notification, then let scheduleCheck re-arm it from the new time 650 ms later.
              stopAlarm();
              Activity alarmOnScreen = EventShowActivity.instance;
              if(alarmOnScreen != null) try{ alarmOnScreen.finish(); } catch (Exception ignored) {}
              cancelAlarmAndNotification(context,extra_db_id);
              scheduleCheck();
              try {
                  Toast.makeText(context, R.string.n_deferred, Toast.LENGTH_SHORT).show();
              } catch (Exception ignored) {}
          }
          else if(extra_db_id > 0 && delay == -1) // finish event
          {
              Alarm alarm = EventStore.instance.getFirstEvent(extra_db_id);
              if(alarm == null) return;

              EventShowActivity.markRecordDone(context,alarm);
              stopAlarm();
              Activity alarmOnScreen = EventShowActivity.instance;
              if(alarmOnScreen != null) try{ alarmOnScreen.finish();  } catch (Exception ignored) {}
              cancelAlarmAndNotification(context,extra_db_id);
              scheduleCheck();
              try {
              // A repeating fixed-time record (dataType above 0) gets the done-next toast, any
              // other the plain done one.
              if(alarm.dataType > 0 && alarm.onDemand == 0) Toast.makeText(context, R.string.button_done_next, Toast.LENGTH_SHORT).show(); else Toast.makeText(context,R.string.button_done, Toast.LENGTH_SHORT).show();
                  SyncManager.syncNow();
              } catch (Exception ignored) {}
          }
          return;
        }
        else if(action2.contains("new_voice_recognition".toUpperCase()))
        {
            // The flag is set even when no listener is registered to take the results.
            VoiceInput.pendingIntent = true;
            if (VoiceInput.recognitionListener != null) {
                VoiceInput.recognitionListener.onResults(intent.getExtras());
            }
            return;
        }
        else if(action2.contains("new_location".toUpperCase()))
        {
            PowerManager.WakeLock wl = null;
            try
            {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zapominator:GpsLocation");
                if (!wl.isHeld())
                { wl.acquire(1000);
                }
            } catch (Throwable wlException) {
            }
            // The result's locations are oldest first, so the last one is the newest; with no
            // usable result nothing below runs but the lock release.
            Location location1 = null;
            try { if (LocationResult.hasResult(intent)) {
                LocationResult locationResult = LocationResult.extractResult(intent);
                int response = locationResult.getLocations().size();
                if (response != 0) location1 = locationResult.getLocations().get(response - 1);
            } } catch (Exception ignored) { }

            // Geo events are loaded only when the static cache is null, then reused.
            if(GpsThread.geoEvents == null)
            {
                EventStore.initDatabase();
                GpsThread.geoEvents = EventStore.instance.loadActiveGeo(1);
            }

            if(location1 != null)
            {
                Location smoothed = null;
                // lastFixTime 0 marks the first location: no distance is measured and the stored
                // coordinates serve as the previous point.
                boolean firstFix = LocationAlarmController.lastFixTime == 0;
                if(firstFix)
                {
                    long fixTime = LocationAlarmController.lastFixTime = System.currentTimeMillis();
                    LocationAlarmController.prevLat = LocationAlarmController.curLat;
                    LocationAlarmController.prevLng = LocationAlarmController.curLng;
                    LocationAlarmController.lastStatusTime = fixTime;
                }
                else
                {
                    Location lastPoint = new Location("test_point");
                    lastPoint.setLatitude(LocationAlarmController.curLat);
                    lastPoint.setLongitude(LocationAlarmController.curLng);
                    // distanceMeters is measured from the last stored point, and lastStatusTime
                    // takes that point's time, so the time window below spans two readings.
                    LocationAlarmController.distanceMeters = lastPoint.distanceTo(location1);
                    LocationAlarmController.prevLat = LocationAlarmController.curLat;
                    LocationAlarmController.prevLng = LocationAlarmController.curLng;
                    LocationAlarmController.lastStatusTime = LocationAlarmController.lastFixTime;
                }
                // скорость ограничивается диапазоном 1..35 м/с
                if((LocationAlarmController.prevSpeed = LocationAlarmController.speed) < 1.0F)
                {
                    LocationAlarmController.prevSpeed = 1.0F;
                }
                if(LocationAlarmController.prevSpeed > 35.0F)
                {
                    LocationAlarmController.prevSpeed = 35.0F;
                }
                LocationAlarmController.curLat = location1.getLatitude();
                LocationAlarmController.curLng = location1.getLongitude();
                LocationAlarmController.lastFixTime = System.currentTimeMillis();
                if((LocationAlarmController.speed = location1.getSpeed()) > 35.0F)
                {
                    LocationAlarmController.speed = 35.0F;
                }
                if(LocationAlarmController.speed < 1.0F)
                {
                    LocationAlarmController.speed = 1.0F;
                }
                // The estimate weighs the new speed 0.7 and the previous one 0.3, e.g. 10 m/s
                // before and 20 m/s now give 17 m/s.
                float weighted = LocationAlarmController.speed * 0.7F;
                float estimate = LocationAlarmController.currentSpeed = LocationAlarmController.prevSpeed * 0.3F + weighted;
                float distance = LocationAlarmController.distanceMeters;
                // For jumps under 10 km between readings more than 5 s apart, the speed implied by
                // distance and time replaces the estimate when higher, e.g. 600 m in 30 s gives 20
                // m/s over 17; the result is capped at 35 m/s.
                if(distance < 10000.0F)
                {
                    long fixTime = LocationAlarmController.lastFixTime;
                    long prevTime = LocationAlarmController.lastStatusTime;
                    if(fixTime > 5000L + prevTime)
                    {
                        float distSpeed = distance / ((fixTime - prevTime) / 1000.0F);
                        if(distSpeed > estimate)
                        {
                            LocationAlarmController.currentSpeed = distSpeed;
                        }
                    }
                }
                if(LocationAlarmController.currentSpeed > 35.0F)
                {
                    LocationAlarmController.currentSpeed = 35.0F;
                }
                // промежуточные точки между прошлой и текущей позицией и прогноз следующей
                double lat = LocationAlarmController.curLat;
                double prevLat = LocationAlarmController.prevLat;
                // With previous latitude 0 and current 4, the midpoint is 2, secondLat 1,
                // avgLastLat 3 and avgFutureLat 5, one quarter step past the current point;
                // longitudes follow the same rule.
                double midLat = (lat + prevLat) / 2.0;
                LocationAlarmController.avgLat = midLat;
                double lon = LocationAlarmController.curLng;
                double prevLon = LocationAlarmController.prevLng;
                double midLon = (lon + prevLon) / 2.0;
                LocationAlarmController.avgLng = midLon;
                LocationAlarmController.secondLat = (prevLat + midLat) / 2.0;
                double nearLat = LocationAlarmController.avgLastLat = (midLat + lat) / 2.0;
                LocationAlarmController.secondLng = (prevLon + midLon) / 2.0;
                double nearLon = LocationAlarmController.avgLastLng = (midLon + lon) / 2.0;
                LocationAlarmController.avgFutureLat = lat - nearLat + lat;
                LocationAlarmController.avgFutureLng = lon - nearLon + lon;
                // On the first location this is only the few milliseconds between the two time
                // assignments.
                LocationAlarmController.timeWindowMillis = LocationAlarmController.lastFixTime - LocationAlarmController.lastStatusTime;
                // Only later readings pass a smoothed point, the midpoint of the last two; the
                // first passes null.
                if(!firstFix)
                {
                    smoothed = new Location("hui");
                    smoothed.setLatitude(LocationAlarmController.avgLat);
                    smoothed.setLongitude(LocationAlarmController.avgLng);
                }
                LocationAlarmController.updateLocation(location1, smoothed, true);
                // 28,800,000 ms is 8 hours: a network check is flagged at most that often, and
                // only when a network is present.
                if(GpsThread.lastNetworkCheck + 28800000L < System.currentTimeMillis() && HttpFetchThread.hasNetwork(MyApplication.appContext))
                {
                    GpsThread.networkCheckPending = true;
                }
                LocationAlarmController.checkGeoEvents();
                // With no geo events left, location updates stop unless skipStop was set; skipStop
                // is one-shot and cleared either way.
                if(LocationAlarmController.geoCount == 0)
                {
                    if(!LocationAlarmController.skipStop)
                    {
                        LocationAlarmController.removeUpdates();
                    }
                    LocationAlarmController.skipStop = false;
                }
            }
            try {
                if(wl!=null && wl.isHeld()) wl.release();
            } catch (Throwable ignored) {}
            return;
        }
        else if(action2.contains("notification_cancelled".toUpperCase()) || action2.contains("wearable_cancelled".toUpperCase()))
        {
            // Dismissal of an event alert or of the voice notification stops the sound in both
            // cases.
            stopAlarm();
            Activity alarmOnScreen = null;
            // The voice notification is re-posted at once unless smartwatchMode is on, in which
            // case the wearable setting is toggled; an open MicrophoneActivity is then closed with
            // notifyReceiver and serviceBackPending cleared.
            if(extra_db_id == -111)
            {
              if(smartwatchMode)
              {
                  SettingsActivity.toggleWearable();
              }
              else
              {
                  Receiver.showWearVoiceNotification(context,null,null,false);
              }
              if(MicrophoneActivity.instance == null) return;
              try
              {
                  MicrophoneActivity.notifyReceiver = false;
                  MicrophoneActivity.serviceBackPending = false;
                  alarmOnScreen = MicrophoneActivity.instance;
              }
              catch (Exception ignored) { return; }
            }
            else
            {
              alarmOnScreen = EventShowActivity.instance;
              if(alarmOnScreen == null) return;
            }

            try{ alarmOnScreen.finish(); } catch (Exception ignored) {}
            return;
        }


        final String actionResetDB = (actionPrefix+"-100").toUpperCase();

        // Retry target after a failed boot: the database open is tried again, and the repeating
        // check is armed even if it fails.
        if(action2.contains(actionResetDB))
        {
            try {
                EventStore.initDatabase();
                EventStore.instance.openDatabase();
            } catch (Exception e) {
                try {
                    Toast.makeText(context,"SQLite error!\nCheck the available space on the device.",Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {}
            }
            scheduleRepeatingCheck(context);
            return;
        }

        final String actionUpdateDB = (actionPrefix + "update_db").toUpperCase();

        // A changed record or a change in the exact-alarm permission re-runs checkEvents shortly
        // and re-arms the repeating check.
        if(action2.contains(actionUpdateDB) || action2.contains("SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED"))
        { // UPDATED EVENT
            scheduleCheck();
            scheduleRepeatingCheck(context);
            return;
        }
        else
        if(action2.contains(actionPrefix + "0") || MY_PACKAGE_REPLACED)
        {
          // REGULAR TIMEOUT
            EventStore.initDatabase();
            // The repeating check (id 0 from scheduleRepeatingCheck) or an app update: alarms are
            // rebuilt from the database and checkEvents runs at once rather than debounced.
            EventStore packdb = EventStore.instance;
            if(packdb == null)
            {
                return;
            }
          packdb.rescheduleAlarms();
          SyncManager.lastSyncTime = 0;
          Receiver.checkEvents();
          // синхронизация с облаком - днём всегда, ночью с вероятностью 1/3
          Calendar mCalendar = Calendar.getInstance();
          int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
          // Math.random()*6 < 2 holds one time in three, so checks before 06:00 sync about a third
          // of the time.
          if(hour >= 6 || Math.random() * 6 < 2)
          {
              SyncManager.syncNow();
          }
          GoogleCalendarSync.startSync();

          if(GoogleCalendarSync.shouldSyncNow())
          { // запустить через полминуты
            // When Google sync is due, alarm -8 is cancelled and re-armed 30 s ahead; it lands in
            // the sync branch below.
            cancelAlarmAndNotification(context, -8);
            now = System.currentTimeMillis()+30000;
            if(context == null)
            {
                  context = MyApplication.appContext;
            }
            if(context == null)
            {
                  context = MyApplication.appContext;
            }
            AlarmManager almgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent opalarm = buildAlarmIntent(context,-8);
            opalarm.putExtra("pid",0);
            opalarm.putExtra("setwasinside",0);
            PendingIntent plarm = PendingIntent.getBroadcast(context, -8, opalarm, PendingIntent.FLAG_UPDATE_CURRENT|FileHelper.getMutableFlag());
            almgr.setExact(AlarmManager.RTC_WAKEUP, now, plarm);
          }
          if(MY_PACKAGE_REPLACED)
          { scheduleRepeatingCheck(context);
            showWearVoiceNotification(context,null,null,false);
          }

          // Math.round of a value in [0, 7.8) equals 1 only for [0.5, 1.5), so a backup runs on
          // about one check in 7.8.
          long rand1 = Math.round(Math.random()*7.8f);
          if(rand1 == 1)
          {
              EventStore.initDatabase();
              EventStore.createBackup();
          }
          // попытка автоостановки - в последнюю очередь
          if(retryPending)
          {
              retryPending = false;
              // stop_net 2 goes to the service with command 0.
              Intent lintent = buildServiceIntent(context,0);
              lintent.putExtra("stop_net",2);
              startServiceSafely(context, lintent);
          }
          return;
        }

        final String actionSilence = (actionPrefix + "-1").toUpperCase();
        // Command 0 to the service; this test must stay after the -100 one, whose action also
        // contains -1.
        if(action2.contains(actionSilence))
        {
          startMusicService(context,0);
          return;
        }

        final String actionStopSync = (actionPrefix + "-2").toUpperCase();
        if(action2.contains(actionStopSync))
        {
          // stop_net 1 goes to the service with command 0.
          Intent lintent = buildServiceIntent(context,0);
          lintent.putExtra("stop_net",1);
          startServiceSafely(context, lintent);
          return;
        }
        final String actionShowNotify = (actionPrefix + "-3").toUpperCase();
        // Posts the notification for db_id with the alarm extra as its type, e.g. 1 for a late
        // alert; id 0 or a missing record does nothing.
        if(action2.contains(actionShowNotify))
        {
            if(extra_db_id != 0)
            {
                Alarm alarm = EventStore.instance.getFirstEvent(extra_db_id);
                if(alarm != null)
                {
                    showNotification(context,alarm,alarmType);
                }
            }
            return;
        }
        final String actionPhoneState = ".PHONE_STATE".toUpperCase();
        // With READ_PHONE_STATE the telecom service says whether a call is active; without it the
        // broadcast's state extra is used, and ringing or off-hook both stop the alarm. The
        // repeating check is re-armed either way.
        if(action2.contains(actionPhoneState))
        {
          int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
          try {
              if(permission == PackageManager.PERMISSION_GRANTED)
              {
                  if(((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).isInCall())
                  {
                      stopAlarm();
                  }
              }
              else
              {
                  String ps = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                  if(ps == null) ps = "";
                  if(ps.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
                  {
                    stopAlarm();
                  }
                  if(ps.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK))
                  {
                    stopAlarm();
                  }
              }
          } catch (Exception e) {
          }
          scheduleRepeatingCheck(context);
          return;
        }
        final String actionForceStop = (actionPrefix+"-4").toUpperCase();
        // Stops and releases the player, sends a running service command 1, sets musicPlayer to
        // null and empties musicHandler; only pendingEvent and musicPlaying among the flags
        // change.
        if(action2.contains(actionForceStop))
        {
            pendingEvent = null;
            MediaPlayer player = musicPlayer;
            if(player != null)
            {
                try {
                    player.setVolume(1,1);
                } catch (Exception ignored) {}
                try {
                    musicPlayer.stop();
                } catch (Exception ignored) {}
                musicPlaying = false;
                try {
                    musicPlayer.reset();
                    musicPlayer.release();
                    musicPlaying = false;
                } catch (Exception ignored) {}
                startMusicService(context,1);
            }
            player = musicPlayer;
            if (player != null)
            {
                try {
                    musicPlaying = false;
                    player.reset();
                    musicPlayer.release();
                    musicPlaying = false;
                } catch (Exception ignored) {}
            }
            musicPlayer = null;
            if(musicHandler != null)
            {
                try{
                    musicHandler.removeCallbacks(musicStopper);
                    musicHandler.removeCallbacksAndMessages(null);
                } catch (Exception ignored) {}
            }
            return;
        }

        final String actionOpenForm = (actionPrefix+"-5").toUpperCase();
        // Accepted and ignored.
        if(action2.contains(actionOpenForm))
        {
            return;
        }

        // запуск синхронизации с Google Calendar
        final String actionSyncStartAuth8 = (actionPrefix+"-8").toUpperCase();
        final String actionSimpleSyncConnectivity = ".CONNECTIVITY_CHANGE".toUpperCase();
        if(action2.contains(actionSyncStartAuth8) || action2.contains(actionSimpleSyncConnectivity))
        { // после получения authCode, или connectivity_change - запустить синхронизацию с облаком
            final String authCode = GoogleCalendarSync.authCode;
            long nowBack = System.currentTimeMillis();
            Context appCtx = MyApplication.appContext;
            // Gates in order: sync wanted, network present, and no run within 60 s; abs() treats a
            // last run up to 60 s in the future the same way.
            if(!GoogleCalendarSync.shouldSyncNow()) return;
            if(!HttpFetchThread.hasNetwork(appCtx)) return;
            if(Math.abs(nowBack-GoogleCalendarSync.lastRunTime) < 60000) return;
            GoogleCalendarSync.lastRunTime = nowBack;

            EventStore.initDatabase();
            EventStore packdb = EventStore.instance;
            if(packdb != null)
            {
                String[] data2 = packdb.getBonus2(2);
                // Slot 0 of getBonus2(2) is taken as the calendar id; a null id skips the calendar
                // part.
                String calendarId = data2[0];

              if(GoogleCalendarSync.canSync(appCtx))
              {
                if(HttpFetchThread.hasNetwork(MyApplication.appContext) && calendarId != null)
                {
                  GoogleCalendarSync.checkedOnce = false;
                  GoogleCalendarSync.calendarId = calendarId;
                  if(GoogleCalendarSync.calendarId.length() != 0
                  && GoogleCalendarSync.hasStoredAuth(appCtx) // только при наличии сохранённой авторизации
                  )
                  {
                      GoogleCalendarSync.loadLastSync(appCtx, 0);
                      Calendar mCalendar = Calendar.getInstance();
                      int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                      // синхронизация с облаком - раз в пол часа, а ночью - раз в 4.2 часа
                      int diffSyncTime = hour < 6 ? 15120000 : 1800000;
                      long diff = Math.abs(GoogleCalendarSync.lastSyncTime - System.currentTimeMillis());
                      // Example: at 14:00 a sync 40 minutes ago passes the 30-minute gap, while at
                      // 03:00 the gap is 4.2 hours (15,120,000 ms). saveLastSync runs before the
                      // thread starts, so a second broadcast within the gap starts none.
                      if(diff >= diffSyncTime)
                      {
                          GoogleCalendarSync.saveLastSync(appCtx,0);
                          final Thread gcTaskThread = new Thread(new CalendarSyncTask());
                          gcTaskThread.start();
                      }
                  }
                }
              }

              EventStore.initDatabase();
              packdb = EventStore.instance;
              String taskListId = GoogleCalendarSync.taskListId = packdb.getBonus2(3)[0];
              if(GoogleCalendarSync.canSync(MyApplication.appContext))
              {
                  if(taskListId.length() != 0)
                  {
                      if(GoogleCalendarSync.hasStoredAuth(appCtx))
                      {
                          GoogleCalendarSync.loadLastSync(appCtx, 3);
                          Calendar mCalendar = Calendar.getInstance();
                          int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                          // Task lists wait 3,900,000 ms (65 min) by day and 18,000,000 ms (5 h)
                          // before 06:00, measured from lastTaskRealTime.
                          int diff = hour < 6 ? 18000000 : 3900000;
                          if(GoogleCalendarSync.lastTaskRealTime + diff <= System.currentTimeMillis())
                          {
                              GoogleCalendarSync.saveLastSync(appCtx,3);
                              final Thread gcTaskThread = new Thread(new TasksSyncTask());
                              gcTaskThread.start();
                          }
                      }
                  }
              }
            }
            return;
        }

        // проверка лэна или вайфая - можно ли синхронизировать с облаком, и работает ли сеть вообще
        final String actionSyncActivity = (actionPrefix+"-9").toUpperCase();
        if(action2.contains(actionSyncActivity))
        {
            HttpFetchThread.hasNetwork(context);
          return;
        }
        // Any other action with the prefix is handled as an event alarm; the record id comes from
        // the "extra" extra set by buildAlarmIntent.
        if(action2.contains(actionPrefix))
        {
          Alarm alarm;

          Context appCtx = MyApplication.appContext;
          EventStore.initDatabase();
          EventStore packdb = EventStore.instance;

          // после удаления события может прийти обещенный при переводе в новую позицию будильник
            int intstr = intent.getIntExtra("extra",0);
            alarm = packdb.getFirstEvent(intstr);
            if(alarm == null)
            { return;
            }
            // The alarm only fires for a record not yet visited and still active; anything
            // else is a stale alarm and is cancelled.
            if(intstr!=0 && alarm.visited == 0 && alarm.isActive != 0)
            {
              PowerManager.WakeLock wl0 = null;
              try {
              PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
              wl0 = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zapominator:Work");
              if (!wl0.isHeld())
              {
                // Held at most 6 s while the record is updated and the alert posted.
                wl0.acquire(6000);
              }
              } catch (Throwable ex) {
              }

              alarm.doneTime = System.currentTimeMillis();
              if(alarm.onDemand == 0)
              {
                  // A late alert (type 1) leaves the fixed-time record as stored.
                  if(alarmType != 1)
                  {
                      boolean transferUpdate = true;
                      if(alarm.soundCount > 0)
                      {
                          if(alarm.dataType == 0) // не повторять
                          {
                              alarm.visited = 1;
                              alarm.inWork = 0;
                          } else // повторять
                          {
                              // A repeating record gets its next trigger when no snooze was set or
                              // its time has passed, then the snooze is cleared.
                              if(alarm.snoozeUntil < 10000 || alarm.timestamp < System.currentTimeMillis())
                              {
                                  alarm.timestamp = alarm.calcNextTrigger(false);
                              }
                              alarm.snoozeUntil = 0;
                              alarm.visited = 0;
                          }
                          transferUpdate = true;
                      } else // отложение
                      {
                          // soundCount 0 re-arms as a snooze: 6 minutes from now on the first
                          // firing, 12 on later ones, e.g. a first firing at 09:00 gives 09:06.
                          alarm.visited = 0;
                          if(alarm.snoozeUntil==0) alarm.snoozeUntil=now+6*60000;
                          else alarm.snoozeUntil=now+12*60000;
                          transferUpdate = false;
                      }
                      alarm.addressCache = "";
                      packdb.updateEvent(alarm,transferUpdate);
                  }
                  if(alarm.soundCount != 2)
                  { musicPlaying = true;
                  }

              }
              else
              {
                  // Records that are neither fixed-time nor location return here without an alert.
                  if(alarm.onDemand != 1)
                  {
                      return;
                  }
                  boolean transferUpdate = true;
                  if(alarm.soundCount > 0)
                  {
                      // calcNextTrigger's result is the new start; a start already past retires
                      // the record. lastDist is reset to 10,000,000 in both branches.
                      alarm.startTime  = alarm.calcNextTrigger(false);
                      if(alarm.startTime < System.currentTimeMillis())
                      {
                          alarm.visited = 1;
                          alarm.inWork = 0;
                      }
                      else
                      {
                          alarm.visited = 0;
                      }
                      alarm.lastDist = 10000000;
                      transferUpdate = true;
                  }
                  else
                  {
                      // soundCount 0 re-arms in 12 minutes, and when the alarm names a geo pack
                      // its inside state is cleared.
                      alarm.startTime=System.currentTimeMillis()+12*60000;
                      alarm.isActive = 1;
                      alarm.visited = 0;
                      alarm.lastDist = 10000000;
                      transferUpdate = false;
                      if(triggerPackId > 0)
                      {
                          packdb.setGeoWasInside(triggerPackId,0);
                      }
                  }
                  alarm.addressCache = "";
                  packdb.updateEvent(alarm, transferUpdate);
                  musicPlaying = true;
              }

              // Order: debounce checkEvents to re-arm from the saved record, post the alert with
              // sound, then keep the repeating check alive.
              scheduleCheck();
              showNotification(context, alarm, alarmType);
              scheduleRepeatingCheck(context);
              if(wl0 != null)
              {
                try {
                  if(wl0.isHeld()) wl0.release();
                } catch (Throwable ex) {
                }
              }
            }
            else // псевдоалярм от удалённого события, вернувшийся из таймера
            { if(intstr>0)
              {
                  cancelAlarm(context,intstr);
              }
            }
        }

    }

    /**
     * Removes both traces of one id, its AlarmManager alarm and the notification posted under it;
     * a null context falls back to the application context.
     */
    public static void cancelAlarmAndNotification(Context context, int id)
    {
        if(context == null) context = MyApplication.appContext;
        cancelAlarm(context,id);
        cancelNotification(context,id);
    }

    /**
     * Rebuilds the action, component and request code used by scheduleAlarmWithExtras, which is
     * what AlarmManager.cancel matches on; extras are not compared. Id 0 is refused because it
     * belongs to the repeating check.
     */
    public static void cancelAlarm(Context context, int id)
    {
        if(id==0) return;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = buildAlarmIntent(context,id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, FileHelper.getMutableFlag());
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids posted in this class: 0 for the digest, -111 for the voice notification and record ids
     * for event alerts.
     */
    public static void cancelNotification(Context context, int id)
    {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        try {
            manager.cancel(id);
        } catch (Exception e) {
        }
    }

    /**
     * Turns a text into a vibration pattern: cut to 20 characters, then trimmed, each run of equal
     * characters becoming one slot worth 1 ms plus 90 ms per character. Slot 0 is the wait, filled
     * only when the text starts with '-', so odd slots vibrate and even ones pause. Example:
     * "xx-y" gives [1, 181, 91, 91], "--xx" gives [181, 181]. Empty text restores the default; str
     * must not be null.
     */
    public static void setVibrationText(String str)
    {
        if(str.length() > 20) str = str.substring(0,20);
        str = str.trim();
        if(str.length() == 0)
        { currentVibration = defaultVibration;
          vibrationText = str;
          return;
        }
        // 22 slots are enough: 20 characters start at slot 0 or 1 and add at most 19 changes.
        long[] out = new long[22];
        Arrays.fill(out,1);
        int num=0;
        char first = str.charAt(0);
        if(first == '-') num=0; else num=1;
        for(int i=0;i<str.length();i++)
        {
          if(first != str.charAt(i))
          { first = str.charAt(i);
            num++;
          }
          long sm = out[num];
          out[num] = sm + 90;
        }

        vibrationText = str;
        currentVibration = Arrays.copyOfRange(out,0,num+1);
    }

    /**
     * Alarm intent for an id: the action is actionPrefix followed by the id, e.g. id 42 gives
     * actionPrefix+"42", and the id is also stored under "extra" for onReceive's event branch.
     */
    public static Intent buildAlarmIntent(Context context, int data)
    {
        Intent intent = new Intent(context, Receiver.class);
        intent.setAction(actionPrefix+data);
        intent.putExtra("extra", data); // для внешней функции
        return intent;
    }

    /**
     * Intent to the GpsThread service with a command under only_music_check; this class sends 0
     * for checks and network stops, 1 after stopping sound, and 2 with an alarm's JSON.
     */
    public static Intent buildServiceIntent(Context context, int musicCommand)
    {
        Intent lintent = new Intent(context, GpsThread.class);
        lintent.putExtra("only_music_check", musicCommand);
        return lintent;
    }

    /**
     * Debounces checkEvents on the main thread: each call drops whatever is queued on mainHandler
     * and posts checkTask 650 ms ahead, so calls closer together than that give one check.
     */
    public static void scheduleCheck()
    {
        try
        {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.removeCallbacks(checkTask);
        }
        catch (Exception ignored) {}
        mainHandler.postDelayed(checkTask, 650);
    }

    /**
     * Arms an exact alarm in three tries: setAlarmClock with an alarm-clock entry that opens
     * MainActivity, then setExactAndAllowWhileIdle from Android 6.0, then setExact, whose
     * exception reaches the caller.
     */
    public static void setAlarmCompat(AlarmManager alarmManager, final long nextAlarmTime, PendingIntent pendingIntent)
    {
        PendingIntent showIntent = PendingIntent.getActivity(MyApplication.appContext, 0, new Intent(MyApplication.appContext, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT|FileHelper.getMutableFlag());
        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(nextAlarmTime, showIntent);
        boolean failed = true;
        try
        {
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
            failed = false;
        }
        catch (Exception ignored) {}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && failed)
        {
            try
            {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, pendingIntent);
                failed = false;
            }
            catch (Exception ignored) {}
        }
        if (failed)
        {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, pendingIntent);
        }
    }

    /**
     * Arms the recurring check under id 0 with request code 0 and FLAG_UPDATE_CURRENT, so repeated
     * calls replace the one alarm rather than stack up. First run 20 s ahead, then every 2,220,000
     * ms (37 min), inexact; if that call throws, an exact repeating alarm starting 29 s ahead is
     * set instead.
     */
    public static void scheduleRepeatingCheck(Context context)
    {
        Context appCtx = context;
        AlarmManager alarmManager = (AlarmManager)appCtx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = buildAlarmIntent(appCtx,0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appCtx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|FileHelper.getMutableFlag());
        boolean scheduledSoftened = false;
        long next = System.currentTimeMillis();
        long offsetTime = 29000;
        long intentPeriod = 2220000;
        try
        {
            next += 20000;
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, next, intentPeriod, pendingIntent);
        }
        catch (Exception e)
        {
            scheduledSoftened = true;
        }
        if (scheduledSoftened)
        {
            next = System.currentTimeMillis();
            next+=offsetTime;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next, intentPeriod, pendingIntent);
        }
    }

    /**
     * Entry point for event alarms; id -5 is never scheduled and a null context means the
     * application context.
     */
    public static void scheduleAlarm(Context context, int dbId, long when)
    {
        if(dbId == -5)
        {
            return;
        }

        scheduleAlarmWithExtras(context == null ? MyApplication.appContext : context, dbId, when, 0, 0);
    }

    /**
     * The request code equals dbId, so each record owns one alarm that every new call replaces.
     * pid and setwasinside travel to onReceive's event branch, where a positive pid has its inside
     * state cleared. If every exact method throws, an inexact set is used.
     */
    public static void scheduleAlarmWithExtras(Context appCtx, int dbId, long when, int packId, int setInside)
    {
        if(appCtx == null)
        {
            appCtx = MyApplication.appContext;
        }

        AlarmManager alarmManager = (AlarmManager)appCtx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = buildAlarmIntent(appCtx,dbId);
        intent.putExtra("pid",packId);
        intent.putExtra("setwasinside",setInside);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appCtx, dbId, intent, PendingIntent.FLAG_UPDATE_CURRENT|FileHelper.getMutableFlag());
        try
        {
            setAlarmCompat(alarmManager, when, pendingIntent);
        }
        catch (Exception ignored)
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        }
    }

    /**
     * Sends a command to the GpsThread service; command 1 is dropped unless GpsThread.isRunning,
     * so a stop never starts it. Returns whether the start call went through.
     */
    public static boolean startMusicService(Context context, int kind)
    {
        if(kind == 1 && !GpsThread.isRunning)
        {
            return false;
        }

        Intent serviceT = buildServiceIntent(context,kind);
        return startServiceSafely(context, serviceT);
    }

    /**
     * From Android 8.0 the service is started in the foreground, which obliges it to call
     * startForeground soon after; any exception, such as a refused background start, yields false
     * instead of propagating.
     */
    public static boolean startServiceSafely(Context context, Intent intent)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Refreshes the week and calendar widgets; checkEvents updates the microphone widget on its
     * own when the warning changes.
     */
    public static void updateWidgets(Context appCtx)
    {
      MyWidgetFull.update(appCtx);
      MyWidgetCalendar.update(appCtx);
    }

    /**
     * Plays a pattern once (repeat index -1) on a new thread; with no context in either field it
     * does nothing, and vibrator errors are swallowed.
     */
    public static void vibrate2(final long pattern[])
    {
        Thread vibrationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(appContext == null)
                {
                    appContext = MyApplication.appContext;
                }
                Context ctx = appContext;
                if(ctx == null)
                {
                    return;
                }
                try {
                    Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(pattern,-1);
                } catch (Exception ignored) { }
            }
        });

        vibrationThread.start();
    }
}
