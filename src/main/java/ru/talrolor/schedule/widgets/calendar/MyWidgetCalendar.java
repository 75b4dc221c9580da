/*
 * Draws a home-screen month calendar as a 6×7 grid of days and handles the grid's navigation taps.
 * Framework callbacks and the widget's own broadcasts all end in drawWidget. drawWidget reads the
 * per-widget settings, picks which month to show and calls fillMonthView, which paints the cells,
 * marks days that have events from EventStore and returns a time inside the shown month. That time
 * is saved as "widget_time_<id>" and becomes the base for the next left, right or reset tap. The
 * static fields (locale arrays, isEnglish, selectedTime, lastClickTime) are shared by every widget
 * instance. refreshLocale must run before drawing, because fillMonthView reads isEnglish,
 * shortMonths and shortWeekdays.
 */
package ru.talrolor.schedule.widgets.calendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import app.alarm.Alarm;
import app.events.EventStore;
import app.text.FileHelper;
import app.text.ScheduleText;
import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_microphone.MicrophoneActivity;
import ru.talrolor.schedule.flow_new_task.TimeSettings;

public class MyWidgetCalendar extends AppWidgetProvider {
    final String logDirName = "myLogs";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        refreshLocale();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Falls back to the application context when the framework passes none, since drawWidget
        // needs a context for preferences and intents.
        if (context == null) context = MyApplication.appContext;
        refreshLocale();
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            Bundle opt = null;
            try {
                opt = appWidgetManager.getAppWidgetOptions(appWidgetIds[i]);
            } catch (Exception ex) {
            }
            if (opt != null) {
                opt.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            }
            // INSIDE_UPDATE_DRAW_MONTH makes drawWidget ignore the stored time, so every system
            // update jumps each widget back to the current month.
            drawWidget(context, appWidgetManager, appWidgetIds[i], INSIDE_UPDATE_DRAW_MONTH);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        refreshLocale();
        final int N = appWidgetIds.length;
        // Every key is suffixed with the widget id. Removing them keeps a later widget that reuses
        // the id from inheriting old settings or a stale month.
        SharedPreferences sql_param_table = context.getSharedPreferences("widget_pref_table", 0);
        SharedPreferences.Editor editor = sql_param_table.edit();
        for (int i = 0; i < N; i++) {
            editor.remove("widget_text_" + appWidgetIds[i]);
            editor.remove("widget_color_" + appWidgetIds[i]);
            editor.remove("widget_warning" + appWidgetIds[i]);
            editor.remove("widget_time_" + appWidgetIds[i]);
            editor.remove("widget_style_" + appWidgetIds[i]);
            editor.remove("widget_days_" + appWidgetIds[i]);
        }
        editor.apply();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        refreshLocale();
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        refreshLocale();
        // Uses INSIDE_UPDATE_NOT_DRAW_MONTH so a resize redraws the month the user was already
        // viewing, taken from "widget_time_<id>".
        drawWidget(context, appWidgetManager, appWidgetId, INSIDE_UPDATE_NOT_DRAW_MONTH);
    }

    /**
     * Modes for drawWidget: keep the stored month, reset to the current month, or step one month
     * back or forward from the stored time.
     */
    static final int INSIDE_UPDATE_NOT_DRAW_MONTH = 0;
    static final int INSIDE_UPDATE_DRAW_MONTH = 1;
    static final int INSIDE_UPDATE_DRAW_LEFT_MONTH = 2;
    static final int INSIDE_UPDATE_DRAW_RIGHT_MONTH = 3;
    /**
     * Time of the last left or right tap. onReceive compares it with a 400 ms window to spot rapid
     * repeated taps. It is shared by all widget instances.
     */
    static long lastClickTime = 0;
    /**
     * Time returned by the most recent fillMonthView call, a point inside the month just drawn.
     * onReceive reads it to tell whether the shown month is before, after or equal to the current
     * month. A reset tap sets it to 0.
     */
    static long selectedTime = 0;
    /**
     * True when the locale language contains "en". This switches the grid to start weeks on
     * Sunday; otherwise weeks start on Monday.
     */
    static boolean isEnglish = false;

    private static void drawWidget(Context context, AppWidgetManager appWidgetManager, int widgetID, int month_flag) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_calendar);
        refreshLocale();

        // считываем настройки
        SharedPreferences sql_param_table = context.getSharedPreferences("widget_pref_table", 0);
        int widget_color = sql_param_table.getInt("widget_color_" + widgetID, 1);
        int widget_style = sql_param_table.getInt("widget_style_" + widgetID, 0);
        long widget_time = sql_param_table.getLong("widget_time_" + widgetID, 0);

        // A stored time below 1000 ms is treated as "never saved" (the default is 0), so the
        // widget opens on today.
        if (widget_time < 1000 || month_flag == INSIDE_UPDATE_DRAW_MONTH) {
            widget_time = System.currentTimeMillis();
        }

        // Stepping first moves the base to 10:00 on the 14th of the stored month, then adds or
        // subtracts 28 days. From the 14th, 28 days always lands in the neighbouring month,
        // because months are 28 to 31 days long. For example, 14 Jan − 28 days = 17 Dec, and 14
        // Mar − 28 days = 14 or 15 Feb.
        if (month_flag == INSIDE_UPDATE_DRAW_LEFT_MONTH || month_flag == INSIDE_UPDATE_DRAW_RIGHT_MONTH) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(widget_time);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long start_widget_time = cal.getTimeInMillis();
            // The date is read 10 hours after midnight so that an hour's daylight-saving shift
            // cannot move the reading onto the neighbouring day.
            cal.setTimeInMillis(start_widget_time + 10 * 3600000);
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            // Midnight minus (dayOfMonth − 1) whole days gives the 1st; adding 13 days gives the
            // 14th. With dayOfMonth 20, that is 19 days back and 13 forward.
            widget_time = start_widget_time - 86400000L * (dayOfMonth - 1) + 86400000L * 13;
            widget_time += 10 * 3600000;
            if (month_flag == INSIDE_UPDATE_DRAW_LEFT_MONTH) widget_time -= 86400000L * 7 * 4;
            else widget_time += 86400000L * 7 * 4;
        }

        // Must run before fillMonthView, which reads EventStore.instance to count events.
        EventStore.initDatabase();
        try {
            // If painting throws, selectedTime keeps its previous value, and that value is still
            // saved for this widget below.
            selectedTime = fillMonthView(widget_time, widgetView, widget_color, context, widgetID, widget_style);
        } catch (Exception ex) {
        }

        // сохраняем это время для последующего использования - записываем в настройки

        SharedPreferences.Editor editor = sql_param_table.edit();
        // Saves the middle of the drawn grid rather than the requested time. That middle always
        // falls between the 15th and 21st of the shown month, which gives the next step a stable
        // base.
        editor.putLong("widget_time_" + widgetID, selectedTime);
        editor.apply();

        Intent launch = new Intent(context, MicrophoneActivity.class);
        launch.setAction("from_widget_cal");

        // The request codes are fixed. Each widget still gets its own PendingIntent for left,
        // right and reset, because their action strings include the widget id and PendingIntent
        // matching compares actions.
        PendingIntent pM = PendingIntent.getActivity(context, 1313, launch, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setOnClickPendingIntent(R.id.idCalMic, pM);

        launch = new Intent(context, MyWidgetCalendar.class);
        // onReceive matches this action with contains("update_left") and reads the widget id back
        // from the "wid" extra.
        launch.setAction("update_left" + widgetID);
        launch.putExtra("wid", widgetID);
        PendingIntent pLeft = PendingIntent.getBroadcast(context, 1314, launch, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setOnClickPendingIntent(R.id.idCalLeft, pLeft);

        launch = new Intent(context, MyWidgetCalendar.class);
        launch.setAction("update_right" + widgetID);
        launch.putExtra("wid", widgetID);
        PendingIntent pRight = PendingIntent.getBroadcast(context, 1315, launch, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setOnClickPendingIntent(R.id.idCalRight, pRight);

        launch = new Intent(context, MyWidgetCalendar.class);
        launch.setAction("update_reset" + widgetID);
        launch.putExtra("wid", widgetID);
        PendingIntent pRestInt = PendingIntent.getBroadcast(context, 1316, launch, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setOnClickPendingIntent(R.id.idMounthName, pRestInt);

        // 0 gives a transparent background and 1 to 3 pick a rounded drawable. Any other value
        // leaves the layout's own background.
        if (widget_color == 0)
            widgetView.setInt(R.id.calendar_content, "setBackgroundColor", 0);
        if (widget_color == 1)
            widgetView.setInt(R.id.calendar_content, "setBackgroundResource", R.drawable.widget_rounded_full);
        if (widget_color == 2)
            widgetView.setInt(R.id.calendar_content, "setBackgroundResource", R.drawable.widget_rounded_full_dark);
        if (widget_color == 3)
            widgetView.setInt(R.id.calendar_content, "setBackgroundResource", R.drawable.widget_rounded_full_black);

        appWidgetManager.updateAppWidget(widgetID, widgetView);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with no action, or without a "wid" extra, are the framework's standard widget
        // broadcasts. The base class dispatches them to onUpdate, onDeleted and the other
        // callbacks.
        if (intent == null) {
            super.onReceive(context, intent);
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            super.onReceive(context, intent);
            return;
        }
        final int widgetID = intent.getIntExtra("wid", -1);
        if (widgetID == -1) {
            super.onReceive(context, intent);
            return;
        }
        refreshLocale();
        long tDelta = System.currentTimeMillis();
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // An options-update intent that carries "wid" redraws every instance, each keeping its
        // stored month.
        if (action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
            update(context);
        } else {
            if (action.contains("update_left")) {
                // Taps more than 400 ms apart always step one month left.
                if (tDelta - lastClickTime > 400) {
                    drawWidget(context, widgetManager, widgetID, INSIDE_UPDATE_DRAW_LEFT_MONTH);
                    lastClickTime = tDelta;
                } else {
                    // On a rapid repeat tap, the result depends on the shown month. If it is
                    // before the current month, the widget keeps stepping left. If it is after, it
                    // jumps straight back to the current month. If it is the current month,
                    // nothing is redrawn. Example: showing a month two months ahead, a quick
                    // double-tap left returns to today's month.
                    lastClickTime = tDelta;
                    if (selectedTime == 0) drawWidget(context, widgetManager, widgetID, INSIDE_UPDATE_DRAW_LEFT_MONTH);
                    else {
                        int result = compareMonth(selectedTime);
                        if (result < 0) {
                            drawWidget(context, widgetManager, widgetID, INSIDE_UPDATE_DRAW_LEFT_MONTH);
                        } else {
                            if (result > 0) {
                                drawWidget(context, widgetManager, widgetID, INSIDE_UPDATE_DRAW_MONTH);
                            }
                        }
                    }
                }
            } else if (action.contains("update_right")) {
                if (tDelta - lastClickTime > 400) {
                    drawWidget(context, widgetManager, widgetID, INSIDE_UPDATE_DRAW_RIGHT_MONTH);
                    lastClickTime = tDelta;
                } else {
                    // Mirrors the left case. On a rapid repeat, the widget steps right while the
                    // shown month is ahead of the current month, jumps to the current month if it
                    // is behind, and does nothing if it is the current month.
                    lastClickTime = tDelta;
                    if (selectedTime == 0) drawWidget(context, widgetManager, widgetID, INSIDE_UPDATE_DRAW_RIGHT_MONTH);
                    else {
                        int result = compareMonth(selectedTime);
                        if (result > 0) {
                            drawWidget(context, widgetManager, widgetID, INSIDE_UPDATE_DRAW_RIGHT_MONTH);
                        } else if (result < 0) {
                            drawWidget(context, widgetManager, widgetID, INSIDE_UPDATE_DRAW_MONTH);
                        }
                    }
                }
            } else if (action.contains("update_reset")) {
                SharedPreferences widget = context.getSharedPreferences("widget_pref_table", Context.MODE_PRIVATE);
                // Reads this widget's own saved time rather than the shared field, since
                // selectedTime may belong to another instance.
                selectedTime = widget.getLong("widget_time_" + widgetID, 0);
                // Tapping the month name while the current month is shown (or nothing is saved
                // yet) opens the main activity. Otherwise it returns to the current month.
                if (compareMonth(selectedTime) == 0) {
                    Intent launch = new Intent(context, MainActivity.class);
                    // NEW_TASK is required because this starts an activity from a broadcast
                    // receiver context.
                    launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(launch);
                } else {
                    drawWidget(context, widgetManager, widgetID, INSIDE_UPDATE_DRAW_MONTH);
                    // Runs after drawWidget has set selectedTime, so after a reset the next rapid
                    // tap takes the selectedTime == 0 branch and simply steps.
                    selectedTime = 0;
                }
            }
        }
        // Also runs for the widget's own actions, so the base class can still act on any standard
        // widget broadcast that carried a "wid" extra.
        super.onReceive(context, intent);
    }

    /**
     * Returns the sign of (shown month − current month) by year first, then month. Returns 0 for
     * time 0. Example: a time in March of next year against the current October gives 1, because
     * its year is greater.
     */
    private static int compareMonth(long time) {
        if (time == 0) return 0;
        Calendar cal = Calendar.getInstance();
        int monthWidget, yearWidget;
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(time);
        monthWidget = cal.get(Calendar.MONTH);
        yearWidget = cal.get(Calendar.YEAR);
        if (monthWidget == currentMonth && yearWidget == currentYear) {
            return 0;
        }
        if (yearWidget > currentYear) return 1;
        if (yearWidget < currentYear) return -1;
        if (monthWidget > currentMonth) return 1;
        if (monthWidget < currentMonth) return -1;

        if (monthWidget == currentMonth) return 0;

        return 0;
    }

    /**
     * Redraws every placed instance of this widget with INSIDE_UPDATE_NOT_DRAW_MONTH, so each
     * keeps its own stored month. If the id lookup fails, nothing is drawn.
     */
    public static void update(Context context) {
        ComponentName widget = new ComponentName(context, MyWidgetCalendar.class);
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        refreshLocale();
        if (widgetManager == null) return;
        int[] ids = null;
        try {
            ids = widgetManager.getAppWidgetIds(widget);
        } catch (Exception ex) {
        }
        if (ids != null && ids.length > 0) {
            Bundle options;
            AppWidgetManager widgetManager2 = AppWidgetManager.getInstance(context);
            for (int i = 0; i < ids.length; i++) {
                options = null;
                if (widgetManager2 != null) {
                    try {
                        options = widgetManager2.getAppWidgetOptions(ids[i]);
                    } catch (Exception ex) {
                    }
                }
                // Options are read per widget here, but drawing does not depend on them.
                if (options != null) options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                drawWidget(context, widgetManager, ids[i], INSIDE_UPDATE_NOT_DRAW_MONTH);
            }
        }
    }

    static String[] shortMonths;
    static String[] shortWeekdays;

    /**
     * Rebuilds the shared locale data on every callback, so a language change appears on the next
     * draw. A null locale falls back to English, which makes weeks start on Sunday.
     */
    private static void refreshLocale() {
        Locale locale = ScheduleText.getLocale();
        if (locale == null) locale = Locale.ENGLISH;
        final String lang = locale.getLanguage().toLowerCase();
        if (lang.contains("en")) isEnglish = true;
        else isEnglish = false;
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        // getShortWeekdays is indexed by Calendar day constants, 1 = Sunday through 7 = Saturday.
        // fillMonthView relies on that indexing for the header.
        String[] dayOfWeek = symbols.getShortWeekdays();
        shortWeekdays = dayOfWeek;
        String[] months = symbols.getShortMonths();
        shortMonths = months;
        for (int i = 0; i < shortMonths.length; i++) {
            // Only names of at least two characters are passed to TimeSettings.localizeMonthName.
            // Shorter entries stay as returned.
            if (shortMonths[i].length() >= 2) {
                shortMonths[i] = TimeSettings.localizeMonthName(shortMonths[i]);
            }
        }
    }

    /**
     * Returns the start of the first grid cell: the Sunday (English) or Monday (otherwise) on or
     * before the 1st of the month containing time. Time 0 means now.
     */
    private static long getWeekStart(long time) {
        long tNow = System.currentTimeMillis();
        if (time == 0) time = tNow;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        time = cal1.getTimeInMillis();
        cal1.setTimeInMillis(time + 10 * 3600000);
        // начало месяца
        long start_Month = time - 86400000L * (cal1.get(Calendar.DAY_OF_MONTH) - 1);
        cal1.setTimeInMillis(start_Month + 10 * 3600000);

        // Example for a month starting on Wednesday, where DAY_OF_WEEK is 4. English gives dayWeek
        // 3, so the grid starts on the Sunday three days earlier. Otherwise dayWeek becomes 2, so
        // it starts on the Monday two days earlier. A Sunday 1st becomes 6 in Monday-first mode.
        int dayWeek = cal1.get(Calendar.DAY_OF_WEEK) - 1; // 1 это воскресенье
        if (!isEnglish) {
            if (--dayWeek < 0) dayWeek = 6;
        }
        time = start_Month - dayWeek * 86400000L;
        time = localMidnight(cal1, time + 10 * 3600000);

        return time;
    }

    /** Sets cal to the local midnight of the day of t and returns that time. */
    private static long localMidnight(Calendar cal, long t) {
        cal.setTimeInMillis(t);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Returns the number of local calendar days from gridStart (a local midnight) to the day of t.
     */
    private static int dayIndex(long gridStart, long t) {
        return (int) Math.round((localMidnight(Calendar.getInstance(), t) - gridStart) / 86400000.0);
    }

    /**
     * The 42 day cells in row-major order: index i is row i / 7, column i % 7. fillMonthView fills
     * them starting from getWeekStart.
     */
    static final int[] dayCellIds = new int[]{
            R.id.item0_0, R.id.item0_1, R.id.item0_2, R.id.item0_3, R.id.item0_4, R.id.item0_5, R.id.item0_6,
            R.id.item1_0, R.id.item1_1, R.id.item1_2, R.id.item1_3, R.id.item1_4, R.id.item1_5, R.id.item1_6,
            R.id.item2_0, R.id.item2_1, R.id.item2_2, R.id.item2_3, R.id.item2_4, R.id.item2_5, R.id.item2_6,
            R.id.item3_0, R.id.item3_1, R.id.item3_2, R.id.item3_3, R.id.item3_4, R.id.item3_5, R.id.item3_6,
            R.id.item4_0, R.id.item4_1, R.id.item4_2, R.id.item4_3, R.id.item4_4, R.id.item4_5, R.id.item4_6,
            R.id.item5_0, R.id.item5_1, R.id.item5_2, R.id.item5_3, R.id.item5_4, R.id.item5_5, R.id.item5_6,
    };

    /**
     * Header cells for the seven columns, in the same column order as the day grid.
     */
    static final int[] weekdayIds = new int[]{
            R.id.day0,
            R.id.day1,
            R.id.day2,
            R.id.day3,
            R.id.day4,
            R.id.day5,
            R.id.day6,
    };

    /**
     * Paints one month starting from getWeekStart(time) and returns the grid's middle time. The
     * weekday header and cell colours depend on isEnglish and the shortMonths/shortWeekdays
     * arrays, which refreshLocale must have set.
     */
    private static long fillMonthView(long time, RemoteViews widgetView, int widget_color, Context context, int widgetID, int widget_style) {
        // начало первой недели сетки
        long dayStart = getWeekStart(time);
        // Span from the first cell's start to the last cell's start: 42 cells minus one, in days.
        final long month_lengt_ms = 86400000L * 41;

        long tNow = System.currentTimeMillis();
        int backDayWork;
        int foreDayWork;
        int backNotWork;
        int foreNotWork;
        int backDaySel;
        int foreDaySel;
        int foreOnClickEn;
        int backOnClickEn;
        int foreWeekend;

        // widget_style selects the drawables and text colours for normal, today and event-day
        // cells. Any value outside 1 to 3 falls back to the default set.
        if (widget_style == 1) {
            backNotWork = -1354444;
            foreNotWork = -571779788;
            backDayWork = R.drawable.orange_calendar_notsel_back;
            foreDayWork = R.drawable.orange_calendar_notsel;
            backDaySel = R.drawable.orange_calendar_sel_back;
            foreDaySel = R.drawable.orange_calendar_sel;
            backOnClickEn = R.drawable.orange_calendar_sel_action_back;
            foreOnClickEn = R.drawable.orange_calendar_sel_action;
            foreWeekend = -14243241;
        } else if (widget_style == 2) {
            foreDayWork = R.drawable.grey_calendar_notsel;
            backDaySel = R.drawable.grey_calendar_sel_back;
            foreDaySel = R.drawable.grey_calendar_sel;
            backOnClickEn = R.drawable.grey_calendar_sel_action_back;
            foreWeekend = -6710887;
            foreNotWork = -1145324613;
            backDayWork = R.drawable.grey_calendar_notsel_back;
            foreOnClickEn = R.drawable.grey_calendar_sel_action;
            backNotWork = -1;
        } else if (widget_style == 3) {
            backNotWork = -1033354;
            foreNotWork = -571458698;
            backDayWork = R.drawable.pur_calendar_notsel_back;
            foreDayWork = R.drawable.pur_calendar_notsel;
            backDaySel = R.drawable.pur_calendar_sel_back;
            foreDaySel = R.drawable.pur_calendar_sel;
            backOnClickEn = R.drawable.pur_calendar_sel_action_back;
            foreOnClickEn = R.drawable.pur_calendar_sel_action;
            foreWeekend = -16736000;
        } else {
            backNotWork = -15627328;
            foreNotWork = -586052672;
            backDayWork = R.drawable.calendar_notsel_back;
            foreDayWork = R.drawable.calendar_notsel;
            backDaySel = R.drawable.calendar_sel_back;
            foreDaySel = R.drawable.calendar_sel;
            backOnClickEn = R.drawable.calendar_sel_action_back;
            foreOnClickEn = R.drawable.calendar_sel_action;
            foreWeekend = -15627072;
        }

        // определяем кол-во дел на день автоматически
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(tNow);
        cal1.set(Calendar.MILLISECOND, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        // Local midnight of today. Cells are matched against it to find the highlighted day.
        long tToday = cal1.getTimeInMillis();

        EventStore threadDataStore = EventStore.instance;
        // One event counter per grid cell, indexed like dayCellIds.
        final int counts[] = new int[42];
        Arrays.fill(counts, 0);

        if (time < 10000) time = System.currentTimeMillis();
        // Recomputes the grid start from the same time, so counts[i] lines up with cell i.
        time = getWeekStart(time);

        ArrayList<Alarm> mArList = threadDataStore.queryEvents(17, 0, null, time);

        // считаем сколько напоминаний куда попало на неделе
        if (mArList != null && mArList.size() != 0) {
            for (int i = 0; i < mArList.size(); i++) {
                Alarm mEvent = mArList.get(i);
                if (mEvent == null) continue;
                // An onDemand 0 event is counted in the cell of its timestamp and, separately, in the
                // cell of its snoozeUntil. An onDemand 2 event is counted by startTime. Other types
                // are ignored. Example: a timestamp 3 days and 5 hours after grid start adds one
                // to counts[3]. Offsets beyond 41 days fail the bounds check and are dropped.
                if (mEvent.onDemand == 0) {
                    long num = mEvent.timestamp;
                    long show_num = num - time;
                    long num1 = mEvent.snoozeUntil;
                    long show_num1 = num1 - time;
                    if (show_num < 0 && show_num1 < 0) continue;
                    if (show_num >= 0) {
                        int index_d = dayIndex(time, num);
                        if (index_d >= 0 && index_d < counts.length) counts[index_d]++;
                    }
                    if (show_num1 >= 0) {
                        int index_d = dayIndex(time, num1);
                        if (index_d >= 0 && index_d < counts.length) counts[index_d]++;
                    }
                } else {
                    if (mEvent.onDemand == 2) {
                        long num = mEvent.startTime;
                        long show_num = num - time;
                        if (show_num < 0) continue;
                        int index_d = dayIndex(time, num);
                        if (index_d >= 0 && index_d < counts.length) counts[index_d]++;
                    }
                }

            }
        }

        int month_c = 0;
        int selectedIndex = -1;

        cal1 = Calendar.getInstance();
        long middle_date = dayStart + month_lengt_ms / 2;
        cal1.setTimeInMillis(middle_date);
        // The month of the grid's middle is taken as the displayed month. Cells in any other month
        // are drawn as adjacent-month days.
        int flagM = cal1.get(Calendar.MONTH);

        for (int i = 0; i < dayCellIds.length; i++) {
            // Moves 10 hours into the cell and back to its local midnight, so a daylight-saving
            // shift in the 24-hour steps cannot show the wrong date or cell start.
            dayStart = localMidnight(cal1, dayStart + 10 * 3600000);
            int iYear2 = cal1.get(Calendar.DAY_OF_MONTH);
            String str = Integer.toString(iYear2);
            widgetView.setTextViewText(dayCellIds[i], str); // дату пишем
            // Each cell starts transparent before the weekend, today or event rules below may give
            // it a background.
            widgetView.setInt(dayCellIds[i], "setBackgroundResource", android.R.color.transparent);

            boolean round_color = false;
            boolean current_working_month = false;
            int monthMeter = cal1.get(Calendar.MONTH);
            if (flagM != monthMeter) {
                widgetView.setTextViewTextSize(dayCellIds[i], TypedValue.COMPLEX_UNIT_SP, 16);
                widgetView.setTextColor(dayCellIds[i], 0x45EEEEEE);
                if (isEnglish) {
                    // Weekend cells: columns 0 and 6 (Sunday, Saturday) in the Sunday-first grid.
                    // In the other branch, columns 5 and 6 (Saturday, Sunday).
                    if (i == 0 || i == 6 || i == 7 || i == 13 || i == 14 || i == 20 || i == 21 || i == 27 ||
                            i == 28 || i == 34 || i == 35 || i == 41 || i == 42 || i == 48) {
                        round_color = true;
                        widgetView.setInt(dayCellIds[i], "setBackgroundColor", 0x0AEEEEEE);
                    }
                } else {
                    if (i == 5 || i == 6 || i == 12 || i == 13 || i == 19 || i == 20 || i == 26 || i == 27 ||
                            i == 33 || i == 34 || i == 40 || i == 41 || i == 47) {
                        round_color = true;
                        widgetView.setInt(dayCellIds[i], "setBackgroundColor", 0x0AEEEEEE);
                    }
                }

                // Matches today within 100 seconds of the cell start. If today is in an
                // adjacent-month cell, it gets the not-selected drawables and selectedIndex is not
                // set.
                if (Math.abs(tToday - dayStart) < 100000) {
                    widgetView.setTextColor(dayCellIds[i], 0xFFDDDDDD);
                    if (round_color) widgetView.setInt(dayCellIds[i], "setBackgroundResource", backDayWork);
                    else widgetView.setInt(dayCellIds[i], "setBackgroundResource", foreDayWork);
                }

                // Leading adjacent-month cells never go past index 6, so an out-of-month cell at
                // index 15 to 35 must come after the month's end. Then the whole last row (35 to
                // 41) is next month. Example: a 30-day month starting Monday in the Monday-first
                // grid ends at index 29, so the cell at index 30 triggers this.
                if (i > 14 && i <= 35)
                    month_c = 1; // ставит это значение если показан только пятинедельный месяц (общее кол-во недель, на одну неделю меньше)
            } else {
                current_working_month = true;
                widgetView.setTextViewTextSize(dayCellIds[i], TypedValue.COMPLEX_UNIT_SP, 18);
                widgetView.setTextColor(dayCellIds[i], 0xFFFFFFFF);
                if (isEnglish) {
                    if (i == 0 || i == 6 || i == 7 || i == 13 || i == 14 || i == 20 || i == 21 || i == 27 ||
                            i == 28 || i == 34 || i == 35 || i == 41 || i == 42 || i == 48) {
                        round_color = true;
                        widgetView.setTextColor(dayCellIds[i], 0xFFFFFFFF);
                        widgetView.setInt(dayCellIds[i], "setBackgroundColor", 0x0AEEEEEE);
                    } else {
                        widgetView.setTextColor(dayCellIds[i], 0xFFFFFFFF);
                    }
                } else {
                    if (i == 5 || i == 6 || i == 12 || i == 13 || i == 19 || i == 20 || i == 26 || i == 27 ||
                            i == 33 || i == 34 || i == 40 || i == 41 || i == 47) {
                        round_color = true;
                        widgetView.setTextColor(dayCellIds[i], 0xFFFFFFFF);
                        widgetView.setInt(dayCellIds[i], "setBackgroundColor", 0x0AEEEEEE);
                    } else {
                        widgetView.setTextColor(dayCellIds[i], 0xFFFFFFFF);
                    }
                }

                // Today within the shown month gets the selected drawables and is recorded in
                // selectedIndex, which the event marking below checks.
                if (Math.abs(tToday - dayStart) < 100000) {
                    widgetView.setTextColor(dayCellIds[i], 0xFFFFFFFF);
                    if (round_color) widgetView.setInt(dayCellIds[i], "setBackgroundResource", backDaySel);
                    else widgetView.setInt(dayCellIds[i], "setBackgroundResource", foreDaySel);
                    selectedIndex = i;
                }
            }

            if (counts[i] > 0) {
                if (selectedIndex == i) {
                    if (current_working_month) {
                        widgetView.setTextColor(dayCellIds[i], 0xFFFFFFFF);
                        if (round_color) widgetView.setInt(dayCellIds[i], "setBackgroundResource", backOnClickEn);
                        else widgetView.setInt(dayCellIds[i], "setBackgroundResource", foreOnClickEn);
                    } else {
                        widgetView.setTextColor(dayCellIds[i], foreNotWork);
                        if (round_color) widgetView.setInt(dayCellIds[i], "setBackgroundResource", backDayWork);
                        else widgetView.setInt(dayCellIds[i], "setBackgroundResource", foreDayWork);
                    }
                } else {
                    if (current_working_month) {
                        widgetView.setTextColor(dayCellIds[i], backNotWork);

                    } else {
                        widgetView.setTextColor(dayCellIds[i], foreNotWork);

                    }
                    if (widget_style == 2) {
                        if (round_color) widgetView.setInt(dayCellIds[i], "setBackgroundResource", R.drawable.grey_calendar_todo_back);
                        else widgetView.setInt(dayCellIds[i], "setBackgroundResource", R.drawable.grey_calendar_todo);
                    }
                }
            }

            Intent launch = new Intent(context, TimeLineActivity.class);
            // The action includes the cell index and widget id, so every cell of every widget gets
            // a distinct PendingIntent. TimeLineActivity receives the cell's index and start time.
            launch.setAction("timeline_" + i + "_" + widgetID);
            launch.putExtra("day_index", i);
            launch.putExtra("day_start", dayStart);

            PendingIntent launchIntent = PendingIntent.getActivity(context, 1400 + i * 50 + widgetID, launch, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
            widgetView.setOnClickPendingIntent(dayCellIds[i], launchIntent);

            // Steps exactly 24 hours. This is why the reads above are offset by 10 hours.
            dayStart += 86400000;
        }

        // рисуем месяц
        cal1.setTimeInMillis(middle_date);
        int flagMonth = cal1.get(Calendar.MONTH);
        // The title uses the middle date's month and year. For a grid that starts in late
        // December, this still names the January being shown.
        String k = shortMonths[flagMonth] + " " + cal1.get(Calendar.YEAR);
        widgetView.setTextViewText(R.id.idMounthName, k);

        // The sixth row is hidden only when the month fits in five rows and the background is
        // transparent (widget_color 0). Otherwise it stays visible and shows next-month days.
        for (int i = 35; i < 42; i++) {
            if (month_c == 1 && widget_color == 0) {
                widgetView.setViewVisibility(dayCellIds[i], View.INVISIBLE);
            } else widgetView.setViewVisibility(dayCellIds[i], View.VISIBLE);
        }

        widgetView.setInt(R.id.calendar_days, "setBackgroundColor", 0x0AEEEEEE);

        // рисуем день недели
        if (isEnglish) {
            // Sunday-first header: shortWeekdays[1..7] go to columns 0..6. Sunday and Saturday get
            // the shaded background, and each name is cut to two characters.
            for (int i = 1; i < shortWeekdays.length; i++) {
                String str1 = shortWeekdays[i];
                if (str1.length() > 2) str1 = str1.substring(0, 2);
                widgetView.setTextViewText(weekdayIds[i - 1], str1);
                if (i == 1 || i == 7) widgetView.setInt(weekdayIds[i - 1], "setBackgroundColor", 0x0AEEEEEE);
                else widgetView.setInt(weekdayIds[i - 1], "setBackgroundResource", android.R.color.transparent);
                widgetView.setTextColor(weekdayIds[i - 1], foreWeekend);
            }
        } else {
            // Monday-first header: Monday to Saturday (indexes 2 to 7) fill columns 0 to 5, with
            // Saturday shaded. Sunday (index 1) is then placed in column 6 and shaded.
            for (int i = 2; i < shortWeekdays.length; i++) {
                String str1 = shortWeekdays[i];
                if (str1.length() > 2) str1 = str1.substring(0, 2);
                widgetView.setTextViewText(weekdayIds[i - 2], str1);
                if (i == 7) widgetView.setInt(weekdayIds[i - 2], "setBackgroundColor", 0x0AEEEEEE);
                else widgetView.setInt(weekdayIds[i - 2], "setBackgroundResource", android.R.color.transparent);
                widgetView.setTextColor(weekdayIds[i - 2], foreWeekend);
            }

            String str1 = shortWeekdays[1];
            if (str1.length() > 2) str1 = str1.substring(0, 2);
            widgetView.setTextViewText(weekdayIds[6], str1);
            widgetView.setInt(weekdayIds[6], "setBackgroundColor", 0x0AEEEEEE);
            widgetView.setTextColor(weekdayIds[6], foreWeekend);
        }

        // The caller stores this value as the widget's base time. Because the grid starts at most
        // six days before the 1st, it always lies between the 15th and 21st of the shown month.
        return middle_date;
    }
}
