/*
 * Exercises the receiver's alarm pipeline under Robolectric. checkEvents puts an AlarmManager
 * entry on each due event; firing that entry posts the notification, starts the event screen and
 * hands the sound to the service; the notification's actions snooze the event or mark it done.
 * setUp fixes the default zone at UTC, refreshes Alarm's today and resets the statics shared by
 * Receiver, GpsThread and the event screen, then reopens the store; tearDown restores the zone.
 * Events are saved with their target time forced onto a chosen whole minute, so a test can make
 * one due now or later without waiting. Further tests cover the morning digest, rearming after
 * boot or package update, and how a fired event moves on according to its kind and repeat type.
 */
package ru.talrolor.schedule.flow_services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.EventShowActivity;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    /**
     * One minute and one day in milliseconds. Adding DAY gives the same clock time only because
     * the default zone has no daylight-saving shifts (UTC or SimpleTimeZone).
     */
    static final long MIN = 60_000L, DAY = 86_400_000L;
    Application app;
    TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // UTC keeps Calendar's hours and days in line with the epoch arithmetic used in
        // minuteFromNow and the repeat checks.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Called after every change of the default zone, here and in setLocalHour, so Alarm's
        // today follows the zone.
        Alarm.refreshToday();
        app = RuntimeEnvironment.getApplication();
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        EventStore.initDatabase();
        // The digest test depends on lastCheckTime and the other check state, so each of these is
        // reset before every test.
        Receiver.lastCheckTime = -1;
        Receiver.lastShowTime = -1;
        Receiver.callPending = false;
        Receiver.pendingEvent = null;
        Receiver.musicPlayer = null;
        Receiver.musicPlaying = false;
        Receiver.lastVoiceTime = 0;
        Receiver.ringtoneUri = Receiver.alarmUri = Receiver.notifyUri = Receiver.warningUri = null;
        EventShowActivity.instance = null;
        GpsThread.geoEvents = null;
        GpsThread.isRunning = false;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** A minute boundary `minutes` from now: alarms ring at whole minutes. */
    static long minuteFromNow(int minutes) {
        // Integer division drops the seconds before the minutes are added. At 10:07:42, minutes 60
        // gives 11:07:00 and minutes -1 gives 10:06:00.
        return (System.currentTimeMillis() / MIN + minutes) * MIN;
    }

    static int saveTimedEvent(String title, long when, int soundCount, int repeatType) {
        Alarm a = new Alarm();
        a.title = title;
        a.onDemand = 0;
        // The repeat types used below are 0 for one-off, 1 daily, 2 weekly, 4 monthly, 6 yearly
        // and 7 every two days.
        a.dataType = repeatType;
        a.soundCount = soundCount;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        a.hour = c.get(Calendar.HOUR_OF_DAY);
        a.minute = c.get(Calendar.MINUTE);
        a.day = c.get(Calendar.DAY_OF_MONTH);
        a.month = c.get(Calendar.MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Wednesday (4) gives the mask 16.
        a.setDaysOfWeekMask(1 << c.get(Calendar.DAY_OF_WEEK));
        a.timestamp = when;
        int id = EventStore.instance.insertEvent(a, null, null, null, null);
        // saving moves a repeating event to its next time; put it back on `when`, as if that time has come
        EventStore.instance.db.execSQL("update events set timetarget=? where id=?", new Object[]{when, id});
        return id;
    }

    /** The alarm the app set for an id (its action is Receiver.actionPrefix + id). */
    ScheduledAlarm alarmFor(int id) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
            if ((Receiver.actionPrefix + id).equals(shadowOf(s.operation).getSavedIntent().getAction())) return s;
        }
        return null;
    }

    /** What the system does when an alarm is due: it sends the alarm's broadcast. */
    static void fire(ScheduledAlarm alarm) throws Exception {
        // Sending the PendingIntent queues the broadcast, and idling the main looper runs the
        // receiver on it.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }

    Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Drains the started-service intents until one has only_music_check equal to command. The
     * intents it skips are used up, and it returns null if none match.
     */
    Intent startedServiceWithCommand(int command) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getIntExtra("only_music_check", -1) == command) return i;
        }
        return null;
    }

    @Test
    public void eventAlarmFiresAtItsTimeWithNotificationScreenSoundAndVibration() throws Exception {
        long when = minuteFromNow(60);
        int id = saveTimedEvent("Dentist", when, 0, 0);
        Receiver.checkEvents();
        ScheduledAlarm alarm = alarmFor(id);
        assertEquals(when, alarm.triggerAtTime);
        // The event alarm is set as an alarm clock, so it carries AlarmClockInfo.
        assertNotNull(alarm.getAlarmClockInfo());

        fire(alarm);
        Notification n = notification(id);
        assertEquals("ru.talrolor.schedule.CHANNEL_01", n.getChannelId());
        assertEquals("Dentist", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(EventShowActivity.class.getName(), shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        // done, then the snooze delays 4, 0, 1, 2, 3
        assertEquals(6, n.actions.length);
        // The done action is marked by an interval of -1. The snooze buttons carry their delay
        // from deferDelays in the order 4, 0, 1, 2, 3.
        assertEquals(-1L, shadowOf(n.actions[0].actionIntent).getSavedIntent().getLongExtra("interval", 0));
        assertEquals(EventShowActivity.deferDelays[4], shadowOf(n.actions[1].actionIntent).getSavedIntent().getLongExtra("interval", 0));
        assertEquals(EventShowActivity.deferDelays[3], shadowOf(n.actions[5].actionIntent).getSavedIntent().getLongExtra("interval", 0));
        // The button title is the formatted duration with its spaces removed.
        assertEquals(EventShowActivity.formatDuration(EventShowActivity.deferDelays[3]).replace(" ", ""), n.actions[5].title.toString());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(EventShowActivity.class.getName(), screen.getComponent().getClassName());
        // The full-screen event screen is started for the fired event, identified by db_id.
        assertEquals(id, screen.getIntExtra("db_id", 0));

        // the sound: the receiver hands the event to the service, which plays the ringtone
        Intent sound = startedServiceWithCommand(2);
        assertTrue(sound.getStringExtra("tfr").contains("Dentist"));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
        Robolectric.buildService(GpsThread.class, sound).create().startCommand(0, 1);
        assertTrue(Receiver.musicPlayer.isPlaying());
        assertEquals(Receiver.ringtoneUri, shadowOf(Receiver.musicPlayer).getSourceUri());
        // Advancing the looper by Receiver.notifyIdBase milliseconds lets playback end, after
        // which musicPlayer is cleared.
        ShadowLooper.idleMainLooper(Receiver.notifyIdBase, TimeUnit.MILLISECONDS);
        assertNull(Receiver.musicPlayer);

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Polls up to 100 times at 20 ms intervals, 2 s in all, because the pattern is not yet
        // recorded when the looper goes idle.
        for (int i = 0; i < 100 && shadowOf(vibrator).getPattern() == null; i++) Thread.sleep(20);
        assertNotNull(shadowOf(vibrator).getPattern());
    }

    @Test
    public void snoozeAndDoneFromTheNotification() throws Exception {
        int id = saveTimedEvent("Call mum", minuteFromNow(-1), 0, 0);
        // A second event due at the same minute checks that each notification keeps its own event
        // id.
        int other = saveTimedEvent("Feed the cat", minuteFromNow(-1), 0, 0);
        Receiver.checkEvents();
        fire(alarmFor(id));
        fire(alarmFor(other));
        // each notification opens its own event
        assertEquals(id, shadowOf(notification(id).fullScreenIntent).getSavedIntent().getIntExtra("db_id", 0));

        long before = System.currentTimeMillis();
        // actions[1] is the first snooze button, which carries deferDelays[4]. Snoozing removes
        // the notification and stores snoozeUntil.
        notification(id).actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        Alarm snoozed = EventStore.instance.getFirstEvent(id);
        assertTrue(snoozed.snoozeUntil >= before + EventShowActivity.deferDelays[4]);
        assertNull(notification(id));
        // The alarm is put back only after a delay; 700 ms of looper time lets it be set at
        // exactly snoozeUntil.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(snoozed.snoozeUntil, alarmFor(id).triggerAtTime);

        fire(alarmFor(id));
        // actions[0] is done: it marks the event done, removes the notification and cancels its
        // alarm.
        notification(id).actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(1, EventStore.instance.getFirstEvent(id).isDone);
        assertNull(notification(id));
        assertNull(alarmFor(id));
    }

    /** Local time of day becomes hour:30 by choosing the default time zone. */
    static void setLocalHour(int hour) {
        // With utcOfDay at 10:00 and hour 7, 07:30 - 10:00 = -2.5 h; floorMod turns that into 21.5
        // h, and since that is at least 12 h, 24 h is taken off, giving UTC-2:30, where it is
        // 07:30. The offset always ends up between -12 h and +12 h.
        long utcOfDay = System.currentTimeMillis() % DAY;
        long offset = Math.floorMod(hour * 3_600_000L + 30 * MIN - utcOfDay, DAY);
        if (offset >= DAY / 2) offset -= DAY;
        // Division and multiplication by MIN truncate the offset to whole minutes, toward zero.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset / MIN * MIN), "Test"));
        Alarm.refreshToday();
    }

    static void saveTaskForToday(String title) {
        Alarm a = new Alarm();
        a.title = title;
        // A task for today, starting at 8 o'clock today in the current default zone, with hour and
        // minute set to 9:05.
        a.onDemand = 2;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 8);
        a.startTime = c.getTimeInMillis();
        a.hour = 9;
        a.minute = 5;
        EventStore.instance.insertEvent(a, null, null, null, null);
    }

    @Test
    public void dailyDigestListsTodaysTasksOnceInTheMorning() {
        // a first morning check finds only an early alarm, which the digest leaves out: nothing is shown
        setLocalHour(7);
        // At 07:30 the only event is an alarm 15 minutes ahead, and the check posts no digest (id
        // 0).
        saveTimedEvent("Wake up", minuteFromNow(15), 0, 0);
        Receiver.callPending = false;
        Receiver.checkEvents();
        assertNull(notification(0));

        // At 12:30 the two tasks are saved and checked, and still no digest is posted.
        setLocalHour(12);
        saveTaskForToday("Buy milk");
        saveTaskForToday("Pay rent");
        Receiver.callPending = false;
        Receiver.checkEvents();
        assertNull(notification(0));

        setLocalHour(7);
        // The last check is moved 9,200,000 ms (2 h 33 min 20 s) into the past before the 07:30
        // check that posts the digest.
        Receiver.lastCheckTime = System.currentTimeMillis() - 9_200_000L;
        Receiver.checkEvents();
        Notification digest = notification(0);
        assertEquals("ru.talrolor.schedule.DAILY", digest.getChannelId());
        assertEquals(app.getString(R.string.todo_notify), digest.extras.getString(Notification.EXTRA_TITLE));
        CharSequence[] lines = digest.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(2, lines.length);
        // Each task takes one line of the inbox-style digest, numbered "1) " and "2) ".
        assertTrue(lines[0].toString().startsWith("1) ") && lines[1].toString().startsWith("2) "));

        // the next check of the same morning does not post it again
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The same gap before a second check that morning, with the first digest already
        // cancelled, posts nothing again.
        Receiver.lastCheckTime = System.currentTimeMillis() - 9_200_000L;
        Receiver.checkEvents();
        assertNull(notification(0));
    }

    @Test
    public void bootPackageUpdateAndTheRepeatingCheckRearmAlarms() throws Exception {
        long when = minuteFromNow(120);
        int id = saveTimedEvent("Gym", when, 0, 0);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The repeating check (id 0) is cancelled through an equal PendingIntent. Saving the event
        // set no alarm, so both lookups start empty.
        am.cancel(PendingIntent.getBroadcast(app, 0, Receiver.buildAlarmIntent(app, 0), PendingIntent.FLAG_MUTABLE));
        assertNull(alarmFor(0));
        assertNull(alarmFor(id));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ScheduledAlarm check = alarmFor(0);
        // The boot broadcast rearms the repeating check with a 37-minute interval.
        assertEquals(37 * MIN, check.interval);

        fire(check);
        // Firing the check sets the event's alarm. Times are compared in whole seconds.
        assertEquals(when / 1000, alarmFor(id).triggerAtTime / 1000);

        Receiver.cancelAlarm(app, id);
        // After the event's own alarm is cancelled, a package-replaced broadcast sets it again at
        // the same time.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        ShadowLooper.idleMainLooper();
        assertEquals(when / 1000, alarmFor(id).triggerAtTime / 1000);
    }

    @Test
    public void firedAlarmMovesTheEventOnByItsKindAndRepeat() throws Exception {
        long due = minuteFromNow(-1);
        // a full alarm nobody answers snoozes itself: 6 minutes, then 12
        int full = saveTimedEvent("Wake up", due, 0, 0);
        // a short one-off rings once: a late copy of its alarm is dropped
        int once = saveTimedEvent("Once", due, 1, 0);
        // repeating ones move to their next time: daily, weekly, every 2 days (type 7), monthly, yearly
        int daily = saveTimedEvent("Daily", due, 1, 1);
        int weekly = saveTimedEvent("Weekly", due, 1, 2);
        int twoDays = saveTimedEvent("Every 2 days", due, 1, 7);
        int monthly = saveTimedEvent("Monthly", due, 1, 4);
        int yearly = saveTimedEvent("Yearly", due, 1, 6);
        Receiver.checkEvents();
        ArrayList<ScheduledAlarm> due0 = new ArrayList<>();
        for (int id : new int[]{full, once, daily, weekly, twoDays, monthly, yearly}) due0.add(alarmFor(id));
        long now = System.currentTimeMillis();
        // now is taken before any alarm fires, so it is the lower bound for the snooze windows
        // checked below.
        for (ScheduledAlarm a : due0) fire(a);

        long snooze = EventStore.instance.getFirstEvent(full).snoozeUntil;
        // The unanswered full alarm snoozes for 6 minutes, and firing it a second time makes that
        // 12 minutes.
        assertTrue(snooze >= now + 6 * MIN && snooze < now + 7 * MIN);
        fire(due0.get(0));
        snooze = EventStore.instance.getFirstEvent(full).snoozeUntil;
        assertTrue(snooze >= now + 12 * MIN && snooze < now + 13 * MIN);

        // The short one-off is marked visited 1, and firing its alarm again afterwards posts no
        // notification.
        assertEquals(1, EventStore.instance.getFirstEvent(once).visited);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fire(due0.get(1));
        assertNull(notification(once));

        // Timestamps are cut to whole seconds before comparison because due is a whole minute.
        assertEquals(due + DAY, EventStore.instance.getFirstEvent(daily).timestamp / 1000 * 1000);
        assertEquals(due + 7 * DAY, EventStore.instance.getFirstEvent(weekly).timestamp / 1000 * 1000);
        assertEquals(due + 2 * DAY, EventStore.instance.getFirstEvent(twoDays).timestamp / 1000 * 1000);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(due);
        next.add(Calendar.MONTH, 1);
        // Monthly and yearly moves follow Calendar.add, which clamps at the end of a month: a due
        // date of 31 January moves to the last day of February.
        assertEquals(next.getTimeInMillis(), EventStore.instance.getFirstEvent(monthly).timestamp / 1000 * 1000);
        next.setTimeInMillis(due);
        next.add(Calendar.YEAR, 1);
        assertEquals(next.getTimeInMillis(), EventStore.instance.getFirstEvent(yearly).timestamp / 1000 * 1000);
        // The repeating events keep visited at 0 after they move on.
        assertArrayEquals(new int[]{0, 0, 0}, new int[]{EventStore.instance.getFirstEvent(daily).visited,
                EventStore.instance.getFirstEvent(weekly).visited, EventStore.instance.getFirstEvent(twoDays).visited});
    }
}
