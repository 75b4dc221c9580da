package ru.talrolor.schedule.flow_microphone;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import app.text.ScheduleText;
import app.theme.BaseScheduleActivity;
import ru.talrolor.schedule.flow_new_task.MapEditor;
import ru.talrolor.schedule.flow_short_timer.ShortTimer;

/** The rules that turn a spoken or typed command into a reminder, through the voice screen's own parsing. */
@RunWith(RobolectricTestRunner.class)
public class VoiceParsingTest {

    private MicrophoneActivity screen;

    @Before
    public void reset() {
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        ShortTimer.timers = null;
        MapEditor.savedPlaces = null;
        MicrophoneActivity.replaceRules = null;
        MicrophoneActivity.rulePatterns = null;
        MicrophoneActivity.noteVoiceWord = MicrophoneActivity.todayWord = MicrophoneActivity.tomorrowWord = null;
        MicrophoneActivity.afterTomorrowWord = MicrophoneActivity.byTimeLabel = MicrophoneActivity.byDayLabel = null;
        MicrophoneActivity.everLabel = MicrophoneActivity.byPlaceLabel = null;
        BaseScheduleActivity.language = null;
        ScheduleText.cachedLanguage = "";
    }

    private void open(String language) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE).edit()
                .putString("app_language", language).commit();
        screen = Robolectric.buildActivity(MicrophoneActivity.class).setup().get();
    }

    /** The reminder the screen makes of a phrase, as "at <time> <title>", "day <date> <title>" or "note <title>". */
    private String parse(String phrase) {
        screen.resetUi();
        screen.processRecognitionResults(new ArrayList<>(Arrays.asList(phrase)));
        Alarm task = MicrophoneActivity.currentTask;
        String kind = task.onDemand == 0 ? "at " + format(task.timestamp)
                : task.startTime > 7944566400000L ? "note" : "day " + format(task.startTime);
        return kind + " " + task.title + (task.dataType > 0 ? " /" + task.dataType : "");
    }

    private static String format(long time) {
        return new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ROOT).format(time);
    }

    private static Calendar day(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    private static String at(int days, int hour, int minute) {
        Calendar at = day(days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        return format(at.getTimeInMillis());
    }

    /** The next hour:minute from now, today or tomorrow. */
    private static String next(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        boolean passed = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) >= hour * 60 + minute;
        return at(passed ? 1 : 0, hour, minute);
    }

    /** How far from now the phrase's reminder is, in seconds. */
    private long secondsAhead(String phrase) {
        long before = System.currentTimeMillis();
        parse(phrase);
        return (MicrophoneActivity.currentTask.timestamp - before) / 1000;
    }

    // Clock times: "at H", "H:MM", "HHMM"; a bare time is the next one; an hour over 23 or minutes
    // over 59 are no time, so only the date word is left.
    @Test
    public void clockTimes() {
        open("en");
        assertEquals("at " + at(1, 9, 0) + " buy milk", parse("tomorrow at 9 buy milk"));
        assertEquals("at " + at(1, 10, 30) + " call bob", parse("tomorrow at 10:30 call bob"));
        assertEquals("at " + at(1, 14, 45) + " gym", parse("tomorrow 1445 gym"));
        assertEquals("at " + next(7, 15) + " feed the cat", parse("feed the cat at 7:15"));
        assertEquals("day " + at(1, 0, 5) + " at 25 party", parse("tomorrow at 25 party"));
        assertEquals("day " + at(1, 0, 5) + " at 9:75 party", parse("tomorrow at 9:75 party"));
        assertEquals("note buy bread", parse("buy bread"));
    }

    // Date words: today, tomorrow, the day after, the next such weekday (never today), a day of a
    // month (next year once passed); a day the month has not is no date.
    @Test
    public void dateWords() {
        open("en");
        assertEquals("day " + at(0, 0, 5) + " pay bills", parse("today pay bills"));
        assertEquals("day " + at(1, 0, 5) + " pay bills", parse("tomorrow pay bills"));
        assertEquals("day " + at(2, 0, 5) + " pay bills", parse("day after tomorrow pay bills"));
        assertEquals("day " + at(2, 0, 5) + " pay bills", parse("after tomorrow pay bills"));
        int friday = 1;
        while (day(friday).get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) friday++;
        assertEquals("at " + at(friday, 10, 0) + " on dentist", parse("on friday at 10 dentist"));
        Calendar march5 = Calendar.getInstance();
        march5.set(Calendar.MONTH, Calendar.MARCH);
        march5.set(Calendar.DAY_OF_MONTH, 5);
        march5.set(Calendar.HOUR_OF_DAY, 0);
        march5.set(Calendar.MINUTE, 5);
        if (march5.getTimeInMillis() < System.currentTimeMillis()) march5.add(Calendar.YEAR, 1);
        String march = format(march5.getTimeInMillis());
        assertEquals("day " + march + " dentist", parse("dentist march 5"));
        assertEquals("at " + march.replace("00:05", "10:00") + " on dentist", parse("on 5 march at 10 dentist"));
        assertEquals("note dentist on 31 april", parse("dentist on 31 april"));
    }

    // "in N units": minutes, hours, "an hour", "H:MM", seconds (kept only for short ones), several
    // units together; whole days or weeks make a reminder for that day. "remind me N before" moves it earlier.
    @Test
    public void intervalsAndRemindBefore() {
        open("en");
        assertEquals(600, secondsAhead("in 10 minutes call mom"));
        assertEquals(7200, secondsAhead("in 2 hours call mom"));
        assertEquals(3600, secondsAhead("in an hour call mom"));
        assertEquals(5400, secondsAhead("in 1:30 call mom"));
        assertEquals("call mom", MicrophoneActivity.currentTask.title);
        assertEquals(5400, secondsAhead("in 1 hour 30 minutes call"));
        assertEquals(300, secondsAhead("within 5 minutes check oven"));
        assertEquals(30, secondsAhead("in 30 seconds tea"));
        assertEquals(1, MicrophoneActivity.currentTask.fastRemove);
        assertEquals(1, MicrophoneActivity.currentTask.fixedFlag);
        assertEquals("day " + at(3, 0, 5) + " water plants", parse("in 3 days water plants"));
        assertEquals("day " + at(14, 0, 5) + " water plants", parse("in 2 weeks water plants"));
        assertEquals("at " + at(1, 9, 45) + " meeting at 10", parse("meeting tomorrow at 10 remind me 15 minutes"));
    }

    // Repeat words set the repeat kind (and leave the title); replace rules turn "noon" and "half an hour" into times.
    @Test
    public void repeatsAndReplaceRules() {
        open("en");
        assertEquals("at " + next(8, 0) + " pills /1", parse("every day at 8 pills"));
        assertEquals("at " + next(8, 0) + " pills /2", parse("every week at 8 pills"));
        assertEquals("at " + next(8, 0) + " rent /4", parse("every month at 8 rent"));
        assertEquals("at " + next(8, 0) + " report /5", parse("every quarter at 8 report"));
        assertEquals("at " + next(8, 0) + " birthday /6", parse("every year at 8 birthday"));
        assertEquals("at " + at(1, 8, 0) + " once pills", parse("once tomorrow at 8 pills"));
        assertEquals("at " + at(1, 12, 0) + " lunch", parse("tomorrow at noon lunch"));
        assertEquals(1800, secondsAhead("in half an hour tea"));
    }

    // The same rules with the Russian words.
    @Test
    public void russianPhrases() {
        open("ru");
        assertEquals("at " + at(1, 9, 0) + " купить молоко", parse("завтра в 9 купить молоко"));
        assertEquals("day " + at(2, 0, 5) + " оплатить счета", parse("послезавтра оплатить счета"));
        assertEquals("day " + at(3, 0, 5) + " полить цветы", parse("через 3 дня полить цветы"));
        assertEquals(600, secondsAhead("через 10 минут позвонить папе"));
        assertEquals(1800, secondsAhead("через полчаса чай"));
        assertEquals("at " + next(8, 0) + " таблетки /1", parse("каждый день в 8 таблетки"));
        assertEquals("at " + at(1, 12, 0) + " обед", parse("завтра в полдень обед"));
        assertEquals("at " + at(1, 9, 45) + " встреча в 10", parse("встреча завтра в 10 напомнить за 15 минут"));
        assertEquals("note купить молоко", parse("заметка купить молоко"));
    }
}
