/*
 * Binds a list of Alarm items into RecyclerView rows and section headers, each row showing a
 * title, a checkbox, a coloured circle and a time or distance text. onBindViewHolder picks a text
 * and circle for each row from the item's onDemand type, calling the static formatters timeFormat,
 * formatDistance and the colour helpers. getPriority gives every position a section key and
 * onBindHeaderViewHolder turns that key into a title or a coloured count line, using the counts
 * that updateCounts fills. Labels, colours, the day cutoff, a refresh counter, a Calendar and the
 * last printed hour are static, so every adapter instance and every static helper share them. The
 * constructor must run before any row is bound, because it sets the text colours the colour
 * helpers apply.
 */
package ru.talrolor.schedule.flow_main_view;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import app.theme.ThemeAttrs;

import app.alarm.Alarm;
import app.events.EventStore;
import app.text.ScheduleText;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;

/**
 * Rows use ItemHolder and section headers use HeaderHolder; section membership comes only from
 * getPriority.
 */
public final class ScheduleAdapter extends RecyclerView.Adapter implements SectionedAdapter<ScheduleAdapter.HeaderHolder> {


    /**
     * Week and day labels are filled by loadStrings and stay null until it first runs with a
     * non-null context.
     */
    public static String labelWeekOne;
    public static String labelWeekPrev;
    public static String labelWeekZero;
    public static String labelAfterTomorrow;
    /**
     * Set by timeFormat to the hour it printed, or -1 when it printed no clock; onBindViewHolder
     * reads it right after calling timeFormat, so no call may sit between the two.
     */
    public static int currentHour = -1;
    public final int layoutId;
    /**
     * Each count holds undated tasks whose lastDist lies in the ten-unit band above the number in
     * its name, for example countAbove40 covers 41 to 50.
     */
    public int countAbove40 = 0;
    public int countAbove30 = 0;
    public int countAbove20 = 0;
    public int countAbove10 = 0;
    /**
     * Start of the current day plus 30 seconds, in epoch milliseconds; 0 means not yet computed.
     */
    public static long cutoffMillis = 0;
    /**
     * Holds undated tasks with lastDist up to 10 or above 50, shown together under sections 10 and
     * 60.
     */
    public int countOther = 0;
    /**
     * Incremented by both timeFormat and onBindViewHolder; cutoffMillis is recomputed once it
     * passes 50 in timeFormat or 30 in onBindViewHolder, so the cutoff follows the clock across
     * midnight only after that many calls.
     */
    public static int refreshCounter = 0;
    /**
     * Shared scratch Calendar that timeFormat overwrites on each call.
     */
    public static Calendar calendar = null;
    public interface ItemListener { void onEventClick(Alarm item, int position, CheckBox checkBox); }
    /**
     * Colour ints taken from the theme in the constructor; -1 until then.
     */
    public static int primaryTextColor = -1;
    public static int secondaryTextColor = -1;
    public static int accentColor = -1;
    /**
     * Unit and word labels for timeFormat and the row texts; they are re-read by loadStrings, and
     * may stay null if it never gets a context.
     */
    public static String secondsLabel;
    public static String minutesLabel;
    public static String hoursLabel;
    public static String afterLabel;
    public static String distanceLabel;
    public static String todayLabel;
    public static String tomorrowLabel;
    public static String yesterdayLabel;
    public static String laterLabel;
    public static String earlyLabel;
    public ItemListener listener = null;

    /**
     * Caches the row's child views once, at inflation, so binding does no lookups.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timeLeftView;
        public CheckBox checkBox;
        public ImageView iconView;
        /**
         * Updated on each bind, because a recycled holder moves between positions.
         */
        public int position = -1;
        public View itemView = null;

        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            
            titleView = itemView.findViewById( R.id.textView_main_list );
            timeLeftView = itemView.findViewById( R.id.textViewTimeLeft );
            checkBox = itemView.findViewById( R.id.checkBox_main_list );
            iconView = itemView.findViewById( R.id.imageView_main_list );
        }
    }
    /**
     * Backing list, read directly by position; may be null, which counts as empty.
     */
    public ArrayList<Alarm> items;
    /**
     * Inflates the layout given to the constructor and attaches one click listener per holder at
     * creation, so rebinding a recycled holder does not replace it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        ItemHolder res = new ItemHolder(view);
        view.setOnClickListener(new EventClickListener(this, res));
        return res;
    }

    /**
     * Расстояние
     *
     * @param dist Дистанция в метрах
     * @return Текстовое описание расстояния
     */
    public static String formatDistance(int dist) {
        // Values below 1 and the exact value 10000000 print as unknown. Both range checks are
        // strict: 12345 gives "12km", 1500 gives "1km 500m", 10000 gives "10km 0m" and 1000 stays
        // "1000m".
        if ( dist < 1 ) return "?";
        if ( dist == 10000000 ) return "?";
        if ( dist > 10000 ) {
            int km = dist / 1000;
            return "" + km + "km";
        }
        if ( dist > 1000 ) {
            int km = dist / 1000;
            int m = dist - km * 1000;
            return "" + km + "km " + m + "m";
        }
        return dist + "m";
    }

    /**
     * Дополняет строку ведущим нулём, если в ней меньше двух символов
     */
    public static String padZero(String s) {
        // Only widens one-character strings, so "7" gives "07" and "12" or "123" pass through
        // unchanged.
        return s.length() < 2 ? "0" + s : s;
    }

    /***
     * Текстовое представление времени в виде "1 hour 40 min (17:30)"
     * @param ts Таймштамп, для которого нужно корректно рассчитать время и вернуть строку
     * @param showHoursMinutes добавлять ли к строке часы и минуты срабатывания
     * @param ctx Контекст, чтобы прочитать надписи из локалей
     * @return Текстовое описание времени
     */
    public static String timeFormat(long ts, boolean showHoursMinutes, Context ctx) {
        // Labels are loaded first, because both branches below build text from them.
        loadStrings( ctx);
        // Reset, so that a call that prints no clock leaves -1 for the caller's hour check.
        currentHour = -1;
        long timeLeft = ts - System.currentTimeMillis();
        String amPm = "am";
        // Times from now up to 30720000 ms ahead (8 h 32 min) are written as a countdown; past
        // times and later ones go to the day-label path below.
        if (timeLeft <= 30720000L && timeLeft >= 0) {
            // Splits the remaining time into hours, minutes and seconds. For example 5025000 ms
            // gives 5025 s, which is 1 h with 1425 s left, which is 23 min with 45 s left.
            long seconds = timeLeft / 1000;
            long hours = 0;
            if (seconds >= 3600) {
                hours = seconds / 3600;
                seconds = seconds - hours * 3600;
            }

            long minutes = 0;
            if (seconds >= 60) {
                minutes = seconds / 60;
                seconds = seconds - minutes * 60;
            }

            String dateComponentString;
            // With hours the text is "H h MM min" and the seconds are dropped. Under 10 minutes
            // the seconds are kept, so 7 min 5 s gives "7 min 05 sec". Under a minute only the
            // seconds appear.
            if (hours > 0) {
                dateComponentString = "" + hours + " " + hoursLabel + " " + padZero("" + minutes) + " " + minutesLabel + " ";
            } else if (minutes > 0) {
                dateComponentString = "" + minutes + " " + minutesLabel;
                if (minutes < 10) dateComponentString = dateComponentString + " " + padZero("" + seconds) + " " + secondsLabel;
            } else {
                dateComponentString = "" + seconds + " " + secondsLabel;
            }

            // The clock is appended only at more than 10 minutes or any whole hour, so a countdown
            // of exactly 10 minutes shows no clock.
            if (((hours > 0) || (minutes > 10)) && showHoursMinutes) {
                if (calendar == null) calendar = Calendar.getInstance();
                calendar.setTimeInMillis(ts);
                dateComponentString = (dateComponentString.trim());
                if ( MainActivity.is24HourFormat) {
                    currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    dateComponentString = dateComponentString +
                            " (" + padZero("" + calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                            padZero("" + calendar.get(Calendar.MINUTE));
                } else {
                    // In 12-hour mode the hour comes from Calendar.HOUR, which is 0 at noon and
                    // midnight; that prints as 12, so 12:05 pm is "12:05pm".
                    String am_pm = calendar.get(Calendar.AM_PM) != 0 ? "pm" : amPm;
                    currentHour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
                    dateComponentString = dateComponentString +
                            " (" + currentHour + ":" +
                            padZero("" + calendar.get(Calendar.MINUTE)) + am_pm;
                }
                dateComponentString = dateComponentString + ")";
            }

            // Every countdown is prefixed with afterLabel, and trim removes the trailing space
            // that the hours form leaves.
            return afterLabel + " " + dateComponentString.trim();
        }

        // Here the time is either past or more than the countdown range ahead, so it is described
        // by day rather than by time left.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);
        refreshCounter += 1;

        // The cutoff is local midnight plus 30 seconds of the current day. It is recomputed when
        // unset or after more than 50 calls since the last reset.
        if ((cutoffMillis == 0) || (refreshCounter > 50)) {
            refreshCounter = 0;
            Calendar todayReset = Calendar.getInstance();
            todayReset.set(Calendar.HOUR_OF_DAY, 00);
            todayReset.set(Calendar.MINUTE, 00);
            todayReset.set(Calendar.SECOND, 30);
            todayReset.set(Calendar.MILLISECOND, 00);
            cutoffMillis = todayReset.getTimeInMillis();

        }

        loadStrings( ctx);

        String currentDayLabel = null;

        // условие назначения тега Вчера, Сегодня, Завтра
        long yesterday = cutoffMillis - 24 * 60 * 60 * 1000L;
        // Each day window is open at both ends: yesterday is (cutoff − 24 h, cutoff), then today,
        // tomorrow and the day after follow in 24-hour steps. A timestamp that lands exactly on a
        // boundary gets no word label and falls through to the weekday or date format.
        if (ts >= yesterday) {
            if ((ts > yesterday) && (ts < cutoffMillis)) {
                currentDayLabel = yesterdayLabel;
            } else if ((ts > cutoffMillis) && (ts < cutoffMillis + 24 * 60 * 60 * 1000L)) {
                currentDayLabel = todayLabel;
            } else if ((ts > cutoffMillis + 24 * 60 * 60 * 1000L) && (ts < cutoffMillis + 24 * 60 * 60 * 1000L * 2)) {
                currentDayLabel = tomorrowLabel;
            } else if ((ts > cutoffMillis + 24 * 60 * 60 * 1000L * 2) && (ts < cutoffMillis + 24 * 60 * 60 * 1000L * 3)) {
                currentDayLabel = labelAfterTomorrow;
            }
        }

        if ( null == currentDayLabel ) {
            // Calendar numbers days from Sunday = 1 to Saturday = 7, and that number indexes
            // lowerWeekdays directly.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // Число, 1..7

            // For up to 12 days ahead the text is the weekday plus a yearless date; past times and
            // later ones get the locale's long date.
            if ((timeLeft >= 0) && (timeLeft <= 12 * 24 * 60 * 60 * 1000L)) {
                String[] weekdays = MainActivity.lowerWeekdays;
                if (weekdays != null && (dayOfWeek >= 0 && dayOfWeek <= weekdays.length)) {
                    String strDay = MainActivity.lowerWeekdays[dayOfWeek];
                    currentDayLabel = strDay + ", " + DateUtils.formatDateTime(ctx, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
                } else {
                    currentDayLabel = DateFormat.getLongDateFormat(ctx).format(calendar.getTime());
                }
            } else {
                java.text.DateFormat test = DateFormat.getLongDateFormat(ctx);
                String format = test.format(calendar.getTime());

                currentDayLabel = format;
            }
        }

        // The clock follows the label after a space, not in parentheses, which is why the hour
        // correction in onBindViewHolder replaces both forms.
        if ( showHoursMinutes ) {
            if ( MainActivity.is24HourFormat) {
                currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                currentDayLabel = currentDayLabel + " " + padZero("" + calendar.get(Calendar.HOUR_OF_DAY)) + ":" + padZero("" + calendar.get(Calendar.MINUTE));
            } else {
                // AM_PM 0 means before noon. Calendar.HOUR is 0 at noon and midnight and is
                // printed as 12.
                String amOrPm = ((calendar.get(Calendar.AM_PM) == 0) ? "am" : "pm");
                currentHour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
                currentDayLabel = currentDayLabel + " " + currentHour + ":" + padZero("" + calendar.get(Calendar.MINUTE)) + amOrPm;
            }
        }

        return currentDayLabel;
    }
    /**
     * Цвет, соответствующий расстоянию от цели
     *
     * @param dist Расстояние до цели
     * @param timeLeftView поле, которому выставляется цвет текста
     * @return Идентификатор цвета
     */
    public static int distanceColor(int dist, TextView timeLeftView) {
        // The bands are open below and upper-exclusive: 1 to 999 is red, 1000 to 1499 yellow, 1500
        // to 2499 green, and 0, negatives and 2500 or more grey. The text colour changes only for
        // the three coloured bands.
        int color = -1;
        if ((dist > 0) && (dist < 1000)) { // красный
            if ( null != timeLeftView ) timeLeftView.setTextColor( primaryTextColor );
            color = R.drawable.red_round;
        } else if ((dist > 0) && (dist < 1500)) { // желтый
            if ( null != timeLeftView ) timeLeftView.setTextColor( primaryTextColor );
            color = R.drawable.yellow_round;
        } else if ((dist > 0) && (dist < 2500)) { // зеленый
            if ( null != timeLeftView ) timeLeftView.setTextColor( primaryTextColor );
            color = R.drawable.green_round;
        } else color = R.drawable.grey_round;
        return color;
    }

    /**
     * Returns without work for a null context or null resources, leaving the labels as they were.
     */
    public static void loadStrings(Context ctx) {
        if ( ctx == null ) return;
        final Resources resource = ctx.getResources();
        if ( resource != null ) {

            // Loading is skipped only when ScheduleText reports an empty language and the labels
            // are already present; in any other case every call re-reads all labels from
            // resources.
            if ( ScheduleText.getLocale().getLanguage().equals("") && secondsLabel != null && secondsLabel.length() > 0 ) {
                // строки уже загружены
                return;
            }

            secondsLabel = resource.getString( R.string.my_sec2 );
            minutesLabel = resource.getString( R.string.my_min2 );
            hoursLabel = resource.getString( R.string.my_hour_interval );
            // An empty interval string falls back to the other hour label.
            if ( hoursLabel.length() == 0 ) hoursLabel = resource.getString( R.string.my_hour2 );
            afterLabel = resource.getString( R.string.my_after );
            distanceLabel = resource.getString( R.string.distance );
            todayLabel = resource.getString( R.string.voice_today );
            tomorrowLabel = resource.getString( R.string.voice_tomorrow );
            labelWeekZero = resource.getString( R.string.week0 );
            labelWeekOne = resource.getString( R.string.week1 );
            labelWeekPrev = resource.getString( R.string.weekPrev );
            laterLabel = resource.getString( R.string.voice_later );
            earlyLabel = resource.getString( R.string.early );
            yesterdayLabel = resource.getString( R.string.voice_yesterday );
            resource.getString( R.string.voice_old );
            labelAfterTomorrow = resource.getString(R.string.voice_aftertomorrow);
        }
    }

    /**
     * Вернет кружок нужного цвета для времени, выраженного "настоящей датой" - это обычные будильники
     *
     * @param fireTs таймстамп будильника когда он сработает
     * @param cutoffTs граница текущего дня
     * @param tw поле, которому выставляется цвет текста
     * @return {@link R.drawable}
     */
    public static int dayColorRes( long fireTs, long cutoffTs, TextView tw ){

        // Before the start of yesterday is red; the open windows for yesterday, today and tomorrow
        // are yellow, green and blue. An exact boundary value, or anything from the day after
        // tomorrow on, is grey. The blue case leaves the text colour untouched.
        long yesterdayTs = cutoffTs - 24 * (60 * 60 * 1000L);
        if (fireTs < yesterdayTs) { // вчера и ранее красный кружок
            if ( null != tw ) tw.setTextColor( primaryTextColor );
            return R.drawable.red_round;
        } else if ((fireTs > yesterdayTs) && (fireTs < cutoffTs)) { // желтый кружок
            if ( null != tw ) tw.setTextColor( primaryTextColor );
            return R.drawable.yellow_round;
        } else if ((fireTs > cutoffTs) && (fireTs < cutoffTs + 24 * 60 * 60 * 1000L)) { // зеленый кружок
            if ( null != tw ) tw.setTextColor( primaryTextColor );
            return R.drawable.green_round;
        } else if ((fireTs > cutoffTs + 24 * 60 * 60 * 1000L) &&
                (fireTs < cutoffTs + 24 * 60 * 60 * 1000L * 2)) { // голубой кружок если завтра
            return R.drawable.blue_sky_round;
        }


        return R.drawable.grey_round;
    }


    /**
     * Вернет кружок нужного цвета для времени, выраженного timestamp.
     *
     * @param expectedTime расчетное время срабатывания
     * @return {@link R.drawable}
     */

    public static int timeColorRes(long expectedTime, long now, TextView tw, long snoozeUntil) {
        // Any snooze time above 10000 ms forces red before the time left is checked, and it does
        // not change the text colour.
        if ( snoozeUntil > 10000 ) { // есть отложка - красный
            return R.drawable.red_round;
        }
        // The time left may be negative, so overdue alarms fall in the first band. For example 45
        // minutes left is yellow and 12 hours is green; 13 hours or more is grey.
        long timeLeftInMillis = expectedTime - now;
        if (timeLeftInMillis < 30 * 60 * 1000) { // меньше 30 минут - красный
            if ( null != tw ) tw.setTextColor( primaryTextColor );
            return R.drawable.red_round;
        } else if (timeLeftInMillis < 60 * 60 * 1000) { // меньше часа - жёлтый
            if ( null != tw ) tw.setTextColor( primaryTextColor );
            return R.drawable.yellow_round;
        } else if (timeLeftInMillis < 13 * 60 * 60 * 1000) { // меньше 13 часов - зелёный
            if ( null != tw ) tw.setTextColor( primaryTextColor );
            return R.drawable.green_round;
        }
        return R.drawable.grey_round;
    }


    /**
     * Non-static inner class, so each header holder keeps a reference to its adapter.
     */
    public final class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView headerTitle;
        public TextView countView;
        public FrameLayout colorLine;

        public HeaderHolder(View itemView) {
            super(itemView);

            colorLine = (FrameLayout) itemView.findViewById(R.id.head_color_line);
            countView = (TextView) itemView.findViewById(R.id.textViewCount);
            headerTitle = (TextView) itemView.findViewById(R.id.textViewHeaderList);
        }
    }

    /**
     * Headers always use the list_header layout, whatever layoutId the rows use.
     */
    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false));
    }

    /**
     * Section title and count: days and weeks for dated rows, a colour line and count for the
     * priority buckets of undated tasks.
     */
    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // Sections 10 to 60 are the distance buckets of undated tasks and get a coloured line with
        // a count. Sections 1 to 5 are day and week groups, where the done state of the first item
        // picks past or future wording, for example section 2 reads as yesterday for done items
        // and as tomorrow otherwise.
        loadStrings(MyApplication.appContext);
        long section = getPriority(position);
        Alarm item = getItem(position);
        boolean done = item != null && (item.isActive == 0 || item.isDone == 1);
        String title = "";
        int count = 0;
        int color = 0;
        // Sections 10 and 60 share countOther, matching updateCounts, which puts both lastDist up
        // to 10 and above 50 into that one count.
        if (section == 10 || section == 60) { count = countOther; color = R.drawable.grey_round; }
        else if (section == 20) { count = countAbove10; color = R.drawable.blue_sky_round; }
        else if (section == 30) { count = countAbove20; color = R.drawable.green_round; }
        else if (section == 40) { count = countAbove30; color = R.drawable.yellow_round; }
        else if (section == 50) { count = countAbove40; color = R.drawable.red_round; }
        else if (section == 1) title = todayLabel;
        else if (section == 2) title = done ? yesterdayLabel : tomorrowLabel;
        else if (section == 3) title = labelWeekZero;
        else if (section == 4) title = done ? labelWeekPrev : labelWeekOne;
        else if (section == 5) title = done ? earlyLabel : laterLabel;
        // Section 0, which getPriority returns for short lists, keeps the empty title, no count
        // and a hidden colour line.
        holder.headerTitle.setText(title);
        // A zero count shows as an empty string rather than "0".
        holder.countView.setText(count > 0 ? "" + count : "");
        if (color != 0) {
            holder.colorLine.setVisibility(View.VISIBLE);
            holder.colorLine.setBackgroundResource(color);
        } else {
            holder.colorLine.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for a missing list or a position at or past the end instead of throwing.
     */
    public Alarm getItem(int position) {
        if (items == null) {
            return null;
        }
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * onBindViewHolder casts every holder to ItemHolder, since onCreateViewHolder only makes that
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).position = position;
        Context ctx = MyApplication.appContext;
        long now = System.currentTimeMillis();
        refreshCounter += 1;
        boolean noTime = false;
        // Taking 10:00:30 and subtracting ten hours also gives 00:00:30 of the current day. This
        // path recomputes after more than 30 calls, and it shares the counter with timeFormat.
        if ((cutoffMillis == 0) || (refreshCounter > 30)) {
            refreshCounter = 0;
            Calendar todayReset = Calendar.getInstance();
            todayReset.set(Calendar.HOUR_OF_DAY,10);
            todayReset.set(Calendar.MINUTE, 00);
            todayReset.set(Calendar.SECOND,30);
            todayReset.set(Calendar.MILLISECOND,00);
            cutoffMillis = todayReset.getTimeInMillis() - 1000 * 60 * 60 * 10; // 10 часов отнимаем

        }

        // Recycled rows keep the colour, visibility and click state of their last item, so these
        // are reset before the branches below set them again. The colour helpers switch the text
        // to the primary colour only for the cases they highlight.
        if ( null != ((ItemHolder) holder).timeLeftView) ((ItemHolder) holder).timeLeftView.setTextColor( secondaryTextColor );
        ((ItemHolder) holder).timeLeftView.setVisibility(View.VISIBLE);
        ((ItemHolder) holder).iconView.setVisibility(View.VISIBLE);
        ((ItemHolder) holder).iconView.setOnClickListener(null);
        ((ItemHolder) holder).iconView.setClickable(false);

        Alarm item = getItem(position);

        ((ItemHolder) holder).checkBox.setChecked(item.changed);
        ((ItemHolder) holder).checkBox.setTag(item);
        ((ItemHolder) holder).checkBox.setOnClickListener(new CheckBoxClickListener(this, position));
        ((ItemHolder) holder).titleView.setText(item.displayName());

        loadStrings( ctx);
        // onDemand 0 rows are timed alarms. Active ones get a circle for the time left, and their
        // text is a distance, a snooze time or the fire time.
        if ( item.onDemand == 0 ) { // это будильник
            String timeLeftString;

            if ( item.isDone != 1 && item.isActive != 0) {

                ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, timeColorRes(item.timestamp, now, ((ItemHolder) holder).timeLeftView, item.snoozeUntil)));

                // Within 65 minutes of the fire time, including after it, an item that has rung
                // and has a distance shows a countdown without a clock plus the distance, for
                // example "after 5 min 03 sec (1km 200m)".
                if ((item.lastRung > 0) && (item.lastDist > 1) && (item.timestamp - now < 65 * 60 * 1000)) { // меньше 65 минут - показываем расстояние
                    hasEnoughItems();
                    timeLeftString = timeFormat(item.timestamp, false, ctx) + " (" + formatDistance(item.lastDist) + ")";
                } else if ( item.snoozeUntil > item.timestamp ) {
                    hasEnoughItems();
                    timeLeftString = timeFormat(item.snoozeUntil, true, ctx) + " \u21bb";
                } else {
                    hasEnoughItems();
                    long ts = item.timestamp;
                    timeLeftString = timeFormat(ts, true, ctx);

                    // If the printed hour differs from the alarm's stored hour and the time is not
                    // fixed, the stored hour is put back into the text and an arrow is added. For
                    // example, printed 14 and stored 16 gives ⊛. A difference of +1 gives ↧ and -1
                    // gives ↥.
                    // The 12-hour text shows Calendar.HOUR with 12 for 0, so the stored hour is compared in the same form.
                    final int hour = MainActivity.is24HourFormat ? item.hour : (item.hour % 12 == 0 ? 12 : item.hour % 12);
                    // Both strings are padded in 24-hour mode to match the two-digit hour that
                    // timeFormat printed, so the replace calls below find the text; in 12-hour
                    // mode neither is padded.
                    final String printedHour = MainActivity.is24HourFormat ? padZero("" + currentHour) : "" + currentHour;
                    final String shownHour = MainActivity.is24HourFormat ? padZero("" + hour) : "" + hour;
                    // The check relies on currentHour from the timeFormat call just above; -1
                    // means no clock was printed and nothing is changed. For example, in 12-hour
                    // mode a stored hour of 20 becomes 8, and a printed 8 then matches, so the
                    // text stays as it is.
                    if (( item.fixedFlag == 0 ) && (currentHour >= 0) && (currentHour != hour)) {
                        int hoursDiff = hour - currentHour;
                        if (Math.abs(hoursDiff) > 1) {
                            // The hour is replaced in both forms timeFormat can produce, " HH:"
                            // after a day label and "(HH:" after a countdown, and only one of them
                            // can be present.
                            timeLeftString = timeLeftString.replace( " " + printedHour + ":", " " + shownHour + ":");
                            timeLeftString = timeLeftString.replace( "(" + printedHour + ":", "(" + shownHour + ":");
                            timeLeftString = timeLeftString + " \u229b";
                        }
                        else if ( hoursDiff > 0 ) {
                            timeLeftString = timeLeftString.replace( " " + printedHour + ":", " " + shownHour + ":");
                            timeLeftString = timeLeftString.replace( "(" + printedHour + ":", "(" + shownHour + ":");
                            timeLeftString = timeLeftString + " \u21a7";
                        } else {
                            timeLeftString = timeLeftString.replace( " " + printedHour + ":", " " + shownHour + ":");
                            timeLeftString = timeLeftString.replace( "(" + printedHour + ":", "(" + shownHour + ":");
                            timeLeftString = timeLeftString + " \u21a5";
                        }
                    }
                }
            } else {
                // Done or inactive alarms show when they were finished if doneTime holds a real
                // time above 10000 ms, or else the literal text "time". The circle is green when
                // done and grey when only inactive.
                if ( item.doneTime > 10000 ) {
                    timeLeftString = timeFormat((item.doneTime ),true, ctx);
                } else {
                    timeLeftString = "time";
                }
                if ( item.isDone == 1 ) {
                    ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, R.drawable.green_round));
                } else {
                    ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, R.drawable.grey_round));
                }
            }
            ((ItemHolder) holder).timeLeftView.setText(timeLeftString);
        } else if ( item.onDemand == 1 ) {

            // onDemand 1 rows are distance items: done ones get a green circle and inactive ones a
            // grey one, and the text is the done time or an unknown distance.
            if ( item.isDone == 1 || item.isActive == 0 ) {
                if ( item.isDone == 1 ) {
                    ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, R.drawable.green_round));
                } else {
                    ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, R.drawable.grey_round));
                }

                if (item.doneTime > 10000) {
                    ((ItemHolder) holder).timeLeftView.setText(timeFormat((item.doneTime ),true, ctx));
                } else {
                    ((ItemHolder) holder).timeLeftView.setText(distanceLabel + ": ?");
                }
            } else {

                ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext,  distanceColor(item.lastDist, ((ItemHolder)holder).timeLeftView )));
                long currentTs = System.currentTimeMillis();
                // A start time still in the future shows the pause text instead of the distance.
                if (item.startTime > currentTs) {
                    ((ItemHolder) holder).timeLeftView.setText(R.string.map_pause);
                } else {
                    ((ItemHolder) holder).timeLeftView.setText(distanceLabel + ": " + formatDistance(item.lastDist));
                }

            }
        } else if (item.onDemand == 2 ) {
            // onDemand 2 rows are tasks. A start time at or beyond lastValidStamp marks a task
            // without a date, and getPriority and updateCounts use the same threshold.
            long ts = item.startTime;
            long lastValidStamp = 7944566400000L;
            if ( ts < lastValidStamp) { // для валидных дат время отображаем в отдельном текстовом поле
                // The long named timeLeftString is the start time moved ten hours later; it goes
                // to timeFormat without a clock, so only a day label or date is printed. A start
                // at 00:00 is read as 10:00, away from the strict day boundaries.
                long timeLeftString = ts + 10 * 60 * 60 * 1000L;
                // The same open day windows as timeFormat apply here, but they are checked
                // directly against cutoffMillis. Boundary values and times outside the
                // yesterday-to-after-tomorrow range go through timeFormat instead.
                if ( ts < cutoffMillis - 24 * 60 * 60 * 1000L ) { // вчера и ранее
                    ((ItemHolder) holder).timeLeftView.setText(timeFormat( timeLeftString,false, ctx));
                } else if ((ts > cutoffMillis - 24 * 60 * 60 * 1000L) && (ts < cutoffMillis)) {
                    ((ItemHolder) holder).timeLeftView.setText(yesterdayLabel);
                } else if ((ts > cutoffMillis) && (ts < cutoffMillis + 24 * 60 * 60 * 1000L)) {
                    ((ItemHolder) holder).timeLeftView.setText(todayLabel);
                } else if ((ts > cutoffMillis + 24 * 60 * 60 * 1000L) && (ts < cutoffMillis + 24 * 60 * 60 * 1000L * 2)) {
                    ((ItemHolder) holder).timeLeftView.setText(tomorrowLabel);
                } else if ((ts > cutoffMillis + 24 * 60 * 60 * 1000L * 2) && (ts < cutoffMillis + 24 * 60 * 60 * 1000L * 3)) {
                    ((ItemHolder) holder).timeLeftView.setText(labelAfterTomorrow);
                } else {
                    ((ItemHolder) holder).timeLeftView.setText(timeFormat( timeLeftString,false, ctx));
                }
            }

            // серый кружок
            if ( item.isDone == 1 || item.isActive == 0) {
                // For done or inactive tasks, a real doneTime replaces the date text set above.
                if ( item.doneTime > 10000 ) {
                    ((ItemHolder) holder).timeLeftView.setText(timeFormat((item.doneTime ), true, ctx));
                }

                if ( item.isDone == 1 ) {
                    ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, R.drawable.green_round));
                } else {
                    ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, R.drawable.grey_round));
                }


            } else if ( item.startTime >= lastValidStamp ) { // без даты: кружок выбирается по расстоянию
                ((ItemHolder) holder).iconView.setClickable(true);
                ((ItemHolder) holder).iconView.setOnClickListener(new ColorWindowClickListener());
                ((ItemHolder) holder).timeLeftView.setVisibility(View.GONE);

                // A "?" in the accent colour is shown for items that have never rung, but only
                // while EventStore reports a positive row count.
                if ( EventStore.lastRowCount > 0 && item.lastRung == 0 ) {
                    ((ItemHolder) holder).timeLeftView.setVisibility(View.VISIBLE);
                    ((ItemHolder) holder).timeLeftView.setText("?");
                    ((ItemHolder) holder).timeLeftView.setTextColor( accentColor );
                }

                ((ItemHolder) holder).iconView.setTag(item);

                // These bands must match getPriority and updateCounts: up to 10 is grey, then
                // blue, green, yellow and red in steps of ten up to 50. Above 50 the circle is
                // hidden and cleared, so for example lastDist 55 shows no icon.
                int dist = item.lastDist;
                if (dist <= 10) {
                    ((ItemHolder) holder).iconView.setVisibility(View.VISIBLE);
                    ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, R.drawable.grey_round));
                } else if ((dist > 10) && (dist <= 20)) {
                    ((ItemHolder) holder).iconView.setVisibility(View.VISIBLE);
                    ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, R.drawable.blue_sky_round));
                } else if ((dist > 20) && (dist <= 30)) {
                    ((ItemHolder) holder).iconView.setVisibility(View.VISIBLE);
                    ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, R.drawable.green_round));
                } else if ((dist > 30) && (dist <= 40)) {
                    ((ItemHolder) holder).iconView.setVisibility(View.VISIBLE);
                    ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, R.drawable.yellow_round));
                } else if ((dist > 40) && (dist <= 50)) {
                    ((ItemHolder) holder).iconView.setVisibility(View.VISIBLE);
                    ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, R.drawable.red_round));
                } else {
                    ((ItemHolder) holder).iconView.setVisibility(View.GONE);
                    try {
                        ((ItemHolder) holder).iconView.setImageBitmap(null);
                    } catch (Exception e) {}
                }
                // Undated tasks switch the row to the notime background variants below.
                noTime = true;
            } else {
                ((ItemHolder) holder).iconView.setImageDrawable(ContextCompat.getDrawable(MyApplication.appContext, dayColorRes(item.startTime, cutoffMillis, ((ItemHolder) holder).timeLeftView)));
            }


        }

        // Background drawables come from theme attributes, and the changed flag, which also drives
        // the checkbox state, picks the selected variant.
        if ( item.changed) {
            ((ItemHolder) holder).itemView.setBackgroundResource(  ThemeAttrs.resolveAttr( noTime ? R.attr.list_view_drawable_select_notime : R.attr.list_view_drawable_select) );
        } else {
            ((ItemHolder) holder).itemView.setBackgroundResource( ThemeAttrs.resolveAttr( noTime ? R.attr.color_main_background_notime_state : R.attr.color_main_background_state)); // прозрачное состояние
        }
    }

    /**
     * Sets the shared static colours from the current theme, so the last adapter built decides the
     * colours that every instance and the static helpers use. It then refreshes Alarm's notion of
     * today and fills the bucket counts for the initial list.
     */
    public ScheduleAdapter(int layoutId, ArrayList<Alarm> items ) {
        this.layoutId = layoutId;
        this.items = items;

        this.calendar = Calendar.getInstance();
        Alarm.refreshToday();

        primaryTextColor = ContextCompat.getColor(MyApplication.appContext, ThemeAttrs.resolveAttr( R.attr.color_primary_text) );

        secondaryTextColor = ContextCompat.getColor(MyApplication.appContext, ThemeAttrs.resolveAttr( R.attr.color_secondary_text) );

        accentColor = ContextCompat.getColor(MyApplication.appContext, ThemeAttrs.resolveAttr( R.attr._color_app_blue_dark));

        updateCounts();

    }

    /**
     * Lists of four items or fewer count as too short for sections.
     */
    public boolean hasEnoughItems() {
        return getItemCount() > 4;
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount() {
        if (this.items == null) return 0;
        return items.size();
    }

    /**
     * With four items or fewer every position is section 0. For a done or inactive item the
     * section comes from its done date: 1 today, 2 yesterday, 3 this week, 4 last week, 5 older.
     */
    public long getPriority(int position) {
        if ( false == hasEnoughItems() ) return 0;
        if (position >= getItemCount()) return 0;
        // A negative todayNoonMillis means today's values are not set, so they are refreshed
        // before any comparison.
        if (Alarm.todayNoonMillis < 0) Alarm.refreshToday();

        Alarm item = getItem(position);

        if ((item.isActive == 0) || (item.isDone == 1)) {
            if (item.isDoneToday()) { // Сегодня
                return 1;
            } else if (item.wasDoneYesterday()) { // Вчера
                return 2;
            } else if ( Alarm.todayWeekKey == item.cachedDoneWeek ) {
                return 3;
            } else if ( (Alarm.todayWeekKey - 1) == item.cachedDoneWeek ) {
                return 4;
            }
            return 5;
        } else {
            // Active undated tasks get bucket keys 10 to 60 by lastDist, using the same bands as
            // the row circles; for example lastDist 35 gives 40.
            if ( item.onDemand == 2 && item.startTime >= 7944566400000L ) {
                int dist = item.lastDist;
                if ( dist <= 10) {
                    return 10;
                } else if ( (dist > 10) && (dist <= 20)) {
                    return 20;
                } else if ( (dist > 20) && (dist <= 30)) {
                    return 30;
                } else if ( (dist > 30) && (dist <= 40)) {
                    return 40;
                } else if ( (dist > 40) && (dist <= 50)) {
                    return 50;
                } else {
                    return 60;
                }
            }
            // An active alarm whose day's noon is at or before today's noon plus one second is put
            // under today, so overdue days group with today. After that come tomorrow, this week,
            // next week and later.
            if (Alarm.todayNoonMillis + 1000 >= item.alarmDayNoon()) { // Сегодня
                return 1;
            } else if (item.isDueTomorrow()) { // Завтра ли сработает
                return 2;
            } else if (Alarm.todayWeekKey == item.cachedDayWeek) {
                return 3;
            } else if ( (Alarm.todayWeekKey + 1) == item.cachedDayWeek ) {
                return 4;
            } else return 5;
        }
    }

    /**
     * The list is replaced, counts are rebuilt, and then the whole list is redrawn.
     */
    public void setItems(ArrayList<Alarm> items) {
        this.items = items;
        updateCounts();
        notifyDataSetChanged();
    }

    /**
     * All counts are zeroed first, so a list that returns early leaves no stale totals.
     */
    public void updateCounts() {
        countAbove40 = 0;
        countAbove30 = 0;
        countAbove20 = 0;
        countAbove10 = 0;
        countOther = 0;
        if ( getItemCount() == 0 ) return;
        Alarm alarm = getItem(0);
        // Counting only happens when the first item is an undated task; in any other list every
        // count stays zero.
        if ( alarm.onDemand != 2 ) return;
        if ( alarm.startTime < 7944566400000L ) {
            return;
        }
        for (int i = 0; i < getItemCount(); i++) {
            alarm = getItem(i);
            if (alarm.onDemand != 2 ) continue;
            if ( alarm.startTime < 7944566400000L ) {
                continue;
            }

            // Each undated task adds to exactly one count, for example lastDist 25 goes to
            // countAbove20, which the header of section 30 shows on a green line.
            int dist = alarm.lastDist;
            if ( dist <= 10) {
                countOther += 1;
            } else if ( (dist > 10) && (dist <= 20)) {
                countAbove10 += 1;
            } else if ( (dist > 20) && (dist <= 30)) {
                countAbove20 += 1;
            } else if ( (dist > 30) && (dist <= 40)) {
                countAbove30 += 1;
            } else if ( (dist > 40) && (dist <= 50)) {
                countAbove40 += 1;
            } else {
                countOther += 1;
            }

        }


    }
}
