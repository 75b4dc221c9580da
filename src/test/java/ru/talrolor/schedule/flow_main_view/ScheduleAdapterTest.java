/*
 * Checks ScheduleAdapter's static label helpers for relative times and distances against the
 * running clock, not fixed dates; clock renders a timestamp as 24-hour HH:mm so the bracketed time
 * matches whatever now is.
 */
package ru.talrolor.schedule.flow_main_view;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAdapterTest {

    static String clock(long ts) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ts);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    @Test
    public void rowTimesAndDistances() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The 24-hour flag makes times read 12:00 rather than in 12-hour form.
        MainActivity.is24HourFormat = true;
        long now = System.currentTimeMillis();
        // 3930000 ms is 1 h 5 min 30 s; the label drops the seconds when hours are shown and adds
        // the clock time in brackets.
        long soon = now + 3930000L;
        assertEquals("in 1 h 05 min (" + clock(soon) + ")", ScheduleAdapter.timeFormat(soon, true, ctx));
        // 250500 ms is 4 min 10.5 s, shown as minutes and seconds with no clock time.
        assertEquals("in 4 min 10 sec", ScheduleAdapter.timeFormat(now + 250500L, true, ctx));
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("Tomorrow 12:00", ScheduleAdapter.timeFormat(noon.getTimeInMillis(), true, ctx));
        noon.add(Calendar.DAY_OF_MONTH, -2);
        // With false as the second argument, yesterday's noon shows only the day word.
        assertEquals("Yesterday", ScheduleAdapter.timeFormat(noon.getTimeInMillis(), false, ctx));

        // Whole kilometres drop the metres, mixed values show both parts, values under 1000 show
        // metres only, and 0 gives ?.
        assertEquals("25km", ScheduleAdapter.formatDistance(25000));
        assertEquals("1km 500m", ScheduleAdapter.formatDistance(1500));
        assertEquals("800m", ScheduleAdapter.formatDistance(800));
        assertEquals("?", ScheduleAdapter.formatDistance(0));
    }
}
