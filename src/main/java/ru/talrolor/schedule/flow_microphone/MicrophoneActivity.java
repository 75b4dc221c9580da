/*
 * Turns a spoken or typed phrase into a saved reminder, inside a dialog-style activity.
 * handleIntent chooses, per launch action, whether to start voice input, save the task already on
 * screen, or take a reply passed in through RemoteInput. Recognized text then goes to
 * processRecognitionResults, which checks short timer names, saved place names, the replacement
 * rules built in onCreate and parseVoiceTime, and fills the static currentTask and the visible
 * rows. parseVoiceTime and stripRemindBefore pass their results through static and instance fields
 * such as reminderMillis, reminderHourOfDay and remindBeforeMillis, so those fields are only valid
 * right after a parse, and resetUi clears them between phrases. onSaveVoice stores currentTask
 * together with the geometry and tag selection left in MapEditor and TimeSettings, then reports
 * back by result or by broadcast.
 */
package ru.talrolor.schedule.flow_microphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.alarm.Alarm;
import app.alarm.EventExtras;
import androidx.core.app.ActivityCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import app.events.EventStore;
import app.fetch.SyncManager;
import app.text.ScheduleText;
import app.theme.WidgetDialogActivity;
import timer.ShortTimerItem;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.TagAdapter;
import ru.talrolor.schedule.flow_main_view.TagsLayout;
import ru.talrolor.schedule.flow_new_task.MapEditor;
import ru.talrolor.schedule.flow_new_task.PictureActivity;
import ru.talrolor.schedule.flow_new_task.TimeSettings;
import ru.talrolor.schedule.flow_services.Receiver;
import ru.talrolor.schedule.flow_settings.SettingsActivity;
import ru.talrolor.schedule.flow_short_timer.ShortTimer;
import ru.talrolor.schedule.utils.VoiceInput;
import ru.talrolor.schedule.widgets.notes.MyWidgetNotes;

/**
 * Static fields hold the task under construction, the latest parse results and the loaded word
 * lists, so they persist across instances within the process. Instance fields hold the views and
 * the per-activity word arrays that onCreate fills.
 */
public class MicrophoneActivity extends WidgetDialogActivity {
    /**
     * Chooses between the 24-hour and 12-hour branches of formatTime; onCreate sets it from the
     * system clock setting.
     */
    public static boolean is24Hour = true;
    /**
     * Set to the running activity at the start of onCreate and cleared at the end of onDestroy.
     * processRecognitionResults falls back to the application context while it is null.
     */
    public static MicrophoneActivity instance;
    /**
     * Lowercased repeat keywords from the valueTimeSettings array. findRepeatType returns the
     * index of a match and removeTimeKeyword cuts it; indices 0 and 3 are never matched.
     */
    public static String[] timeKeywords;
    /* названия секунд, минут и часов */
    public static String secondsUnit;
    public static String minutesUnit;
    public static String hoursUnit;
    /**
     * Word placed before the countdown line that formatTime adds when a reminder is less than ten
     * hours away.
     */
    public static String afterWord;
    /**
     * Hour word used in the countdown text; onCreate falls back to hoursUnit when this resource is
     * empty.
     */
    public static String hourIntervalUnit;
    /**
     * Raw rule strings of the form text=replacement, read from resources once per process;
     * onCreate expands them into the three parallel rule lists.
     */
    public static String[] replaceRules;
    /**
     * Loaded lazily by resetUi; used to prefix the date label when the reminder falls today,
     * tomorrow or the day after.
     */
    public static String todayWord;
    public static String tomorrowWord;
    public static String afterTomorrowWord;
    public static String byTimeLabel;
    /**
     * resetUi fills byDayLabel and byDayTitle together from one string, and only checks whether
     * byDayLabel is null.
     */
    public static String byDayLabel;
    public static String byDayTitle;
    /**
     * everLabel and everTitle share one string; they label a note that has neither a time nor a
     * place.
     */
    public static String everLabel;
    public static String everTitle;
    public static String byPlaceLabel;
    /**
     * Task built from the latest phrase. processRecognitionResults creates it, onActivityResult
     * may replace it with the edited alarm, and onSaveVoice stores it. Its onDemand value selects
     * the kind: 0 timed, 1 by place, 2 by day or with no deadline.
     */
    public static Alarm currentTask;
    /**
     * Indexed by Calendar.AM_PM, which is only ever 0 or 1, so only the first two entries are
     * read.
     */
    public static final String[] amPmMarkers = {"AM", "PM", "", ""};
    /**
     * True when the activity was launched with the from_widget_day or from_widget_cal action. In
     * that case a phrase with no time and no place still gets 09:05 today.
     */
    public static boolean fromWidget = false;
    /**
     * True when the launching intent carries from_app equal to 1. onSaveVoice then returns a
     * result instead of sending the serviceback broadcast.
     */
    public static boolean fromApp = false;
    /**
     * Index into MapEditor.savedPlaces of the place named in the phrase, or -1. It either turns
     * the result into a place reminder or adds a place row to a timed one.
     */
    public static int currentPlaceIndex = -1;
    /**
     * Lowercased word that, followed by a space at the start of a phrase, marks a plain note and
     * skips all date parsing.
     */
    public static String noteVoiceWord = null;
    /**
     * Set to true by onCreate and handleIntent; onDestroy reads it to decide whether to run the
     * wearable notification steps.
     */
    public static boolean serviceBackPending = true;
    /**
     * When true, every result is mirrored through Receiver.showWearVoiceNotification, and
     * onDestroy cancels notification -111.
     */
    public static boolean notifyReceiver = false;
    /**
     * Index 0 to 2 of the checked sound box. Wherever it is applied to a task, a value outside
     * that range is replaced by 1.
     */
    public static int soundType = 0;
    /**
     * Counts onCreate calls. The rule lists are rebuilt when the count passes 9, which is every
     * tenth creation, and the count then goes back to 0.
     */
    public static int recreateCounter = 0;
    /**
     * One entry per expanded rule, across three parallel lists: rule text, replacement and
     * compiled whole-word pattern. processRecognitionResults uses them only while the text and
     * replacement lists have the same size.
     */
    public static ArrayList<String> ruleTexts = null;
    public static ArrayList<String> ruleReplacements = null;
    public static ArrayList<Pattern> rulePatterns = null;
    /**
     * Reminder moment chosen by the last parse, in epoch milliseconds; 0 means no time was found.
     */
    public static long reminderMillis = 0L;
    /**
     * Set to 1 when the phrase gave a relative offset that is not whole days; copied into the
     * task's fixedFlag.
     */
    public static int reminderDays = 0;
    /**
     * Set to 1 when a short relative offset kept its seconds; copied into the task's fastRemove.
     */
    public static int reminderHours = 0;
    /**
     * Hour of the reminder, or -1 for a day-level reminder. After the remind-before offset is
     * applied it holds the shifted hour.
     */
    public static int reminderHourOfDay = -1;
    public static int reminderMinuteOfDay = 0;
    /**
     * True when the target was computed as now plus an offset rather than from a calendar date;
     * the calendar adjustments are then skipped.
     */
    public static boolean reminderIsAbsolute = false;
    /**
     * Lowercased weekday names indexed by Calendar.DAY_OF_WEEK, each with its last letter cut so
     * that endings differing by a letter still match. Entry 0 is empty, and the parser skips it.
     */
    public String[] weekdayNames;
    /**
     * Lowercased month names indexed like Calendar.MONTH, each shortened by one letter when longer
     * than two. Empty entries are skipped by the parser.
     */
    public String[] monthNames;
    /**
     * Weekday names that formatDayHeader reads at the Calendar.DAY_OF_WEEK index.
     */
    public String[] dayNames;
    public ProgressBar progressBar;
    public EditText editText;
    public LinearLayout parentLayout;
    public LinearLayout dateLayout;
    public LinearLayout timeLayout;
    public LinearLayout saveLayout;
    public LinearLayout soundTypeLayout;
    public LinearLayout geoLayout;
    public LinearLayout repeatLayout;
    public TextView infoText;
    public TextView dateText;
    public TextView timeText;
    public TextView infoTab;
    public TextView geoText;
    public TextView beforeText;
    public TextView repeatText;
    public TagsLayout tagsLayout;
    public View saveButton;
    /**
     * The three sound checkboxes; onCreate tags them 0, 1 and 2 so that each tag equals the
     * soundType value it selects.
     */
    public final CheckBox[] soundCheckBoxes = new CheckBox[3];
    /**
     * True while a parsed task is on screen and can be saved. onSaveVoice stores only when it is
     * set, and handleIntent uses it to choose between saving and listening again.
     */
    public boolean listening = false;
    /**
     * Set by the onSmallWidgetFast action. If it is still set after parsing, the save button is
     * clicked automatically after 1.5 seconds; a tap on the microphone clears it.
     */
    public boolean pendingStartVoice = false;
    /**
     * Makes the three checkboxes behave as one radio group and records the chosen index in
     * soundType.
     */
    public final CompoundButton.OnCheckedChangeListener soundTypeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // чекбоксы ведут себя как радиокнопки
            int selected = (Integer) button.getTag();
            MicrophoneActivity.soundType = selected;
            CheckBox[] boxes = MicrophoneActivity.this.soundCheckBoxes;
            for (int index = 0; index < boxes.length; index++) {
                // The listeners are swapped for noOpListener while boxes change here; otherwise
                // each setChecked call would re-enter this method.
                boxes[index].setOnCheckedChangeListener(MicrophoneActivity.this.noOpListener);
            }
            // Unchecking the selected box is undone by checking it again, so one box always stays
            // on. For example, tapping the already checked box 1 leaves box 1 checked and boxes 0
            // and 2 cleared.
            if (!isChecked) {
                for (int index = 0; index < boxes.length; index++) {
                    if (index != selected) {
                        boxes[index].setChecked(false);
                    }
                }
                boxes[selected].setChecked(true);
            } else {
                // A newly checked box clears the other two.
                for (int index = 0; index < boxes.length; index++) {
                    if (index != selected) {
                        boxes[index].setChecked(false);
                    }
                }
            }
            // The real listener is reattached only after every box has settled.
            for (int index = 0; index < boxes.length; index++) {
                boxes[index].setOnCheckedChangeListener(MicrophoneActivity.this.soundTypeListener);
            }
        }
    };
    /**
     * Empty listener installed while the boxes are changed in code.
     */
    public final CompoundButton.OnCheckedChangeListener noOpListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        }
    };
    /**
     * Ten lowercased words built in onCreate: entries 0 to 2 are after words, 3 to 5 day words, 6
     * hours, 7 minutes, 8 seconds and 9 weeks. Any entry of three letters or fewer gains a
     * trailing space so it matches only as a whole word. Longer entries from 3 on lose their last
     * letter and match as stems.
     */
    public final String[] tagWords = new String[10];
    /**
     * Lowercased phrases that introduce an advance warning; stripRemindBefore looks for the
     * rightmost of them.
     */
    public final String[] remindBeforeWords = new String[4];
    /**
     * Relative day words: 0 and 1 are past days and the parser never reads them, 2 is today, 3
     * tomorrow, and 4 and 5 both map to two days ahead.
     */
    public final String[] relativeDayWords = new String[6];
    /**
     * Advance warning in milliseconds, subtracted from the target moment; set by
     * stripRemindBefore.
     */
    public long remindBeforeMillis = -1L;
    /**
     * Holds the whole remind-before tail with its trigger word; it is shown in beforeText.
     */
    public String relativeDayPhrase = "";
    /**
     * Only the day part of the remind-before tail, prefixed with the trigger word. It is used as
     * the warning text when the reminder has no clock time.
     */
    public String remindBeforeDaysPhrase = "";
    /**
     * Whole days of the advance warning; a day-level reminder keeps only this part.
     */
    public int remindBeforeDays = 0;
    /**
     * Listener of the current listening session; onActivityResult forwards the results it receives
     * to it.
     */
    public VoiceRecognitionListener recognizer = null;
    /**
     * True when a remind-before tail was cut from the phrase; in that case the clock words are
     * left in the text.
     */
    public boolean phraseFound = false;
    /**
     * True when the advance warning is one day or longer; then an explicit month or weekday phrase
     * is put back in front of the text.
     */
    public boolean phraseIsDayRelative = false;

    /**
     * Removes every stored tag name found as a whole, space-delimited, case-sensitive word, and
     * records the tag ids in TimeSettings.selectedTagIds; with no match the previous selection is
     * kept. Example: tag work and text buy work paper give buy paper.
     */
    public static String applyTimeSettingsTags(String text) {
        ArrayList<TagAdapter.Tag> tags = TimeSettings.allTags;
        // With no tags loaded, or none stored, the text is returned as given.
        if (tags == null) {
            return text;
        }
        if (tags.size() == 0) {
            return text;
        }
        ArrayList<Integer> found = new ArrayList<>();
        for (int index = 0; index < TimeSettings.allTags.size(); index++) {
            TagAdapter.Tag tag = TimeSettings.allTags.get(index);
            // A tag counts only at the start followed by a space, at the end preceded by one, or
            // between spaces, so it is never found inside a longer word.
            if (text.startsWith(tag.text + " ") || text.endsWith(" " + tag.text)
                    || text.contains(" " + tag.text + " ")) {
                found.add(Integer.valueOf(tag.tagId));
                // String.replace skips overlapping hits, so a x x b becomes a x b on the first
                // pass; the loop repeats until it is a b.
                while (text.contains(" " + tag.text + " "))
                    text = text.replace(" " + tag.text + " ", " ");
                // Cutting a leading or trailing tag leaves the adjacent space in place.
                if (text.startsWith(tag.text + " "))
                    text = text.substring(tag.text.length());
                if (text.endsWith(" " + tag.text))
                    text = text.substring(0, text.length() - tag.text.length());
            }
        }
        // Only a non-empty list replaces the selection, so tags chosen earlier survive a phrase
        // that names none.
        if (found.size() > 0) {
            TimeSettings.selectedTagIds = found;
        }
        return text;
    }

    /**
     * Pads a one-character value with a leading zero, so 5 becomes 05.
     */
    public static String padTime(String value) {
        return value.length() < 2 ? "0" + value : value;
    }

    /**
     * Builds the clock text for a reminder and, when it is less than ten hours away, a second line
     * with a countdown. The countdown is rounded up to the next whole minute once it is five
     * minutes or longer; below that, one second is added.
     */
    public static String formatTime(long time) {
        // Milliseconds from now to the reminder, read once so the countdown matches the clock
        // text.
        long remaining = time - System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        StringBuilder builder;
        String tail;
        if (is24Hour) {
            builder = new StringBuilder();
            builder.append(padTime("" + calendar.get(Calendar.HOUR_OF_DAY)));
            builder.append(":");
            tail = padTime("" + calendar.get(Calendar.MINUTE));
        } else {
            builder = new StringBuilder();
            // Calendar.HOUR is 0 at noon and at midnight; both are shown as 12 in 12-hour mode.
            builder.append(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
            builder.append(":");
            builder.append(padTime("" + calendar.get(Calendar.MINUTE)));
            // The marker is appended with no space, so 13:05 gives 1:05PM.
            tail = amPmMarkers[calendar.get(Calendar.AM_PM)];
        }
        String result = builder.append(tail).toString();
        // до срабатывания меньше 10 часов - добавляем "через ..."
        if (remaining < 36000000L) {
            StringBuilder resultBuilder = new StringBuilder();
            resultBuilder.append(result);
            resultBuilder.append("\n");
            // Whole seconds are split into hours, minutes and leftover seconds; for example 5430 s
            // gives 1 h, 30 min and 30 s.
            long seconds = remaining / 1000L;
            long hours;
            long secondsLeft;
            if (seconds >= 3600L) {
                hours = seconds / 3600L;
                secondsLeft = seconds - hours * 3600L;
            } else {
                secondsLeft = seconds;
                hours = 0L;
            }
            long minutes;
            if (secondsLeft >= 60L) {
                minutes = secondsLeft / 60L;
                secondsLeft -= minutes * 60L;
            } else {
                minutes = 0L;
            }
            // With leftover seconds and at least five minutes or one hour to go, the count is
            // rounded up to the next minute: 5430 s becomes 5460 s, which is 1 h 31 min 0 s.
            if (secondsLeft > 0L && (minutes >= 5L || hours > 0L)) {
                secondsLeft = seconds - secondsLeft + 60L;
                if (secondsLeft >= 3600L) {
                    hours = secondsLeft / 3600L;
                    secondsLeft -= 3600L * hours;
                } else {
                    hours = 0L;
                }
                if (secondsLeft < 60L) {
                    minutes = 0L;
                } else {
                    minutes = secondsLeft / 60L;
                    secondsLeft -= 60L * minutes;
                }
            } else if (secondsLeft > 0L) {
                // Under five minutes, one second is added before splitting: 125 s becomes 126 s,
                // which is 2 min 6 s.
                secondsLeft = seconds + 1L;
                if (secondsLeft >= 3600L) {
                    hours = secondsLeft / 3600L;
                    secondsLeft -= 3600L * hours;
                } else {
                    hours = 0L;
                }
                if (secondsLeft <= 60L) {
                    minutes = 0L;
                } else {
                    minutes = secondsLeft / 60L;
                    secondsLeft -= 60L * minutes;
                }
            }
            String text;
            // When hours remain, the minutes follow them zero-padded, as in 1 plus the hour unit,
            // then 05 plus the minute unit; seconds are never shown alongside hours.
            if (hours > 0L) {
                text = "" + hours + " " + hourIntervalUnit + " ";
                if (minutes > 0L) {
                    text = text + padNumber("" + minutes) + " " + minutesUnit + " ";
                }
            } else if (minutes > 0L) {
                text = "" + minutes + " " + minutesUnit + " ";
                // Seconds are shown next to minutes only below ten minutes, so 2 min 06 s appears
                // but 12 min 06 s never does.
                if (minutes < 10L && secondsLeft > 0L) {
                    text = text + padNumber("" + secondsLeft) + " " + secondsUnit;
                }
            } else {
                text = "" + secondsLeft + " " + secondsUnit;
            }
            // The countdown sits on its own line after the clock text, prefixed with afterWord.
            result = resultBuilder.append(afterWord + " " + text.trim()).toString();
        }
        return result;
    }

    /**
     * Same padding as padTime, used for the countdown numbers.
     */
    public static String padNumber(String value) {
        return value.length() < 2 ? "0" + value : value;
    }

    /**
     * Finds a month date, a weekday, a relative day, an after N units offset or a clock time in
     * one phrase. It stores the resulting moment in reminderMillis and related fields, and returns
     * the phrase with the recognized words removed, or null when nothing valid was found or the
     * moment is already past. Positions are searched in the lowercase copy note, and each cut is
     * applied at the same indexes to result, which keeps the original case, so the two strings
     * must stay index-aligned.
     */
    public final String parseVoiceTime(String text) {
        // The static results are cleared first, so a null return leaves no stale reminder behind.
        reminderHourOfDay = -1;
        reminderMinuteOfDay = 0;
        reminderHours = 0;
        reminderDays = 0;
        reminderMillis = 0L;
        reminderIsAbsolute = false;
        String result = text.trim();
        // Phrases under five characters come back unchanged, with reminderMillis still 0.
        if (text.length() < 5) {
            return text;
        }
        String lowerText = text.toLowerCase().trim();
        phraseFound = false;
        phraseIsDayRelative = false;
        // Cuts any remind-before tail and sets remindBeforeMillis; the text it returns is
        // lowercase.
        String stripped = stripRemindBefore(lowerText);
        String note;
        if (stripped == null) {
            note = result.toLowerCase().trim();
        } else {
            note = stripped.trim();
            // A shorter stripped text means a tail was cut. result is truncated to the same length
            // so that its indexes keep matching note.
            if (note.length() < result.length()) {
                result = result.substring(0, note.length());
                phraseFound = true;
            } else if (note.length() > result.length()) {
                return null;
            }
        }
        // поиск названия месяца
        int matchStart = -1;
        int monthIndex = -1;
        int matchEnd = -1;
        // Picks the rightmost month stem that starts a word; a later stem replaces an earlier
        // match only if it starts further right.
        for (int index = 0; index < monthNames.length; index++) {
            if (monthNames[index].length() < 1) {
                continue;
            }
            int position = note.lastIndexOf(monthNames[index]);
            if (position > matchStart) {
                int wordEnd = monthNames[index].length() + position;
                // wordEnd becomes -1 when at most two characters follow the stem; such a match is
                // accepted without checking its ending.
                if (wordEnd >= note.length() || wordEnd + 1 >= note.length() || wordEnd + 2 >= note.length()) {
                    wordEnd = -1;
                }
                // The stem must begin the phrase or follow a space.
                if (position == 0 || position > 0 && note.charAt(position - 1) == ' ') {
                    // When two letters follow the stem, the third character must be a space, so a
                    // stem takes at most two extra letters. For example, stem januar matches
                    // january 5.
                    if (wordEnd > 0 && note.charAt(wordEnd) != ' ' && note.charAt(wordEnd + 1) != ' ') {
                        wordEnd += 2;
                        if (note.charAt(wordEnd) != ' ') {
                            continue;
                        }
                    }
                    // matchEnd is the space after the full word, or the end of the phrase.
                    matchEnd = note.indexOf(" ", monthNames[index].length() + position);
                    if (matchEnd == -1) {
                        matchEnd = note.length();
                    }
                    monthIndex = index;
                    matchStart = position;
                }
            }
        }
        // поиск дня недели
        int weekdayIndex = -1;
        // Same search for weekday stems, but only to the right of a month match.
        for (int index = 0; index < weekdayNames.length; index++) {
            if (weekdayNames[index].length() < 1) {
                continue;
            }
            int position = note.lastIndexOf(weekdayNames[index]);
            if (position > matchStart) {
                int wordEnd = weekdayNames[index].length() + position;
                if (wordEnd >= note.length() || wordEnd + 1 >= note.length() || wordEnd + 2 >= note.length()) {
                    wordEnd = -1;
                }
                if (position == 0 || position > 0 && note.charAt(position - 1) == ' ') {
                    if (wordEnd > 0 && note.charAt(wordEnd) != ' ' && note.charAt(wordEnd + 1) != ' ') {
                        wordEnd += 2;
                        if (note.charAt(wordEnd) != ' ') {
                            continue;
                        }
                    }
                    matchEnd = note.indexOf(" ", weekdayNames[index].length() + position);
                    if (matchEnd == -1) {
                        matchEnd = note.length();
                    }
                    // A weekday found further right discards the month match.
                    monthIndex = -1;
                    weekdayIndex = index;
                    matchStart = position;
                }
            }
        }
        // сегодня, завтра, послезавтра
        int relativeDayIndex = -1;
        // The search starts at index 2, so past days are never matched.
        for (int index = 2; index < relativeDayWords.length; index++) {
            if (relativeDayWords[index].length() < 1) {
                continue;
            }
            // lastIndexOf gives -1 for a missing word, which fails the word-start test below.
            int position = note.lastIndexOf(relativeDayWords[index]);
            int wordEnd = relativeDayWords[index].length() + position;
            if (wordEnd >= note.length() || wordEnd + 1 >= note.length() || wordEnd + 2 >= note.length()) {
                wordEnd = -1;
            }
            // The same two-extra-letters rule as for months applies here.
            if (wordEnd > 0 && note.charAt(wordEnd) != ' ' && note.charAt(wordEnd + 1) != ' ') {
                wordEnd += 2;
                if (note.charAt(wordEnd) != ' ') {
                    continue;
                }
            }
            if (position == 0 || position > 0 && note.charAt(position - 1) == ' ') {
                // A relative word to the right of every earlier match normally replaces that
                // match.
                if (position > matchStart) {
                    if (relativeDayIndex == -1) {
                        matchEnd = note.indexOf(" ", relativeDayWords[index].length() + position);
                        if (matchEnd == -1) {
                            matchEnd = note.length();
                        }
                    } else {
                        // Skips a word that ends exactly where the previously matched relative
                        // word ends, that is, a shorter word forming the tail of a longer phrase
                        // that was already taken.
                        if (position - matchStart == relativeDayWords[relativeDayIndex].length()
                                - relativeDayWords[index].length()) {
                            continue;
                        }
                        matchEnd = note.indexOf(" ", relativeDayWords[index].length() + position);
                        if (matchEnd == -1) {
                            matchEnd = note.length();
                        }
                    }
                } else {
                    // A word starting at or before the current match is taken only if it ends
                    // where the matched relative word ends, so a longer phrase replaces the
                    // shorter word it contains. Month and weekday matches are never displaced this
                    // way.
                    if (relativeDayIndex <= 0 || matchStart - position != relativeDayWords[index].length()
                            - relativeDayWords[relativeDayIndex].length()) {
                        continue;
                    }
                    matchEnd = note.indexOf(" ", relativeDayWords[index].length() + position);
                    if (matchEnd == -1) {
                        matchEnd = note.length();
                    }
                }
                // A relative day clears the month and weekday matches.
                relativeDayIndex = index;
                matchStart = position;
                monthIndex = -1;
                weekdayIndex = -1;
            }
        }
        // "через" и единицы времени
        int unitCount = tagWords.length;
        int[] unitPositions = new int[unitCount];
        for (int index = 0; index < unitCount; index++) {
            unitPositions[index] = -1;
        }
        boolean hasAfterWord = false;
        boolean hasUnitWord = false;
        int afterWordPos = -1;
        int unitsEnd = -1;
        int afterWordIndex = -1;
        int lastUnitPos = -1;
        for (int index = 0; index < tagWords.length; index++) {
            if (tagWords[index].length() < 1) {
                continue;
            }
            // A hit counts only at the start of the phrase or right after a space.
            int position = note.lastIndexOf(tagWords[index]);
            if (position != 0) {
                if (position <= 0) {
                    continue;
                }
                if (note.charAt(position - 1) != ' ') {
                    continue;
                }
            }
            unitPositions[index] = position;
            if (index < 3 && unitPositions[index] > -1) {
                hasAfterWord = true;
            }
            if (index > 2 && unitPositions[index] > -1) {
                hasUnitWord = true;
            }
            // afterWordPos keeps the rightmost after word, and unitsEnd the space after the
            // rightmost hit of any entry. Because after words are scanned first, a unit word
            // further right moves only unitsEnd.
            if (unitPositions[index] > lastUnitPos) {
                if (index < 3) {
                    afterWordPos = unitPositions[index];
                    afterWordIndex = index;
                }
                lastUnitPos = unitPositions[index];
                // The trimmed length is used because short words carry a trailing space.
                unitsEnd = note.indexOf(" ", tagWords[index].trim().length() + lastUnitPos);
                if (unitsEnd == -1) {
                    unitsEnd = note.length();
                }
            }
        }
        int clockEnd;
        int hoursCount;
        int minutesCount;
        // "через 2:30"
        explicitTime:
        {
            // An after word followed by a clock with no unit word, as in 2:30, takes hours and
            // minutes from the next word. Assuming in is an after word, call in 2:30 gives
            // afterWordPos 5, unitsEnd 7 and the token 2:30, so hoursCount 2 and minutesCount 30.
            if (afterWordPos > -1 && hasAfterWord && !hasUnitWord && afterWordPos > matchStart
                    && unitsEnd + 2 < note.length()) {
                clockEnd = note.indexOf(" ", unitsEnd + 1);
                if (clockEnd == -1) {
                    clockEnd = note.length();
                }
                // The token may span at most eight characters, counting its leading space.
                if (clockEnd > unitsEnd && clockEnd - unitsEnd <= 8) {
                    String clock = note.substring(unitsEnd, clockEnd).trim();
                    if (clock.length() > 1 && clock.length() < 8 && clock.contains(":")) {
                        String[] parts = clock.split(":", 2);
                        if (parts.length == 2) {
                            String hourText = ScheduleText.firstNumber(parts[0]);
                            String minuteText = ScheduleText.firstNumber(parts[1]);
                            if (hourText.length() > 0 && minuteText.length() > 0) {
                                try {
                                    hoursCount = Integer.parseInt(hourText);
                                    minutesCount = Integer.parseInt(minuteText);
                                    // Setting hasUnitWord makes the clock count as a unit offset
                                    // in the next step.
                                    hasUnitWord = true;
                                    break explicitTime;
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                // Without a usable clock, the word after the after word is still folded into the
                // offset phrase.
                unitsEnd = clockEnd;
            }
            // Both counts at -1 mean there is no explicit clock, so the unit counts are read from
            // the phrase instead.
            minutesCount = -1;
            hoursCount = -1;
            clockEnd = unitsEnd;
        }
        // An after phrase with units, lying to the right of any date match, wins. Unit positions
        // become offsets inside the phrase that starts at the after word, and every date match is
        // dropped.
        if (hasUnitWord && hasAfterWord && afterWordPos > matchStart && afterWordPos > -1) {
            for (int index = 0; index < unitCount; index++) {
                // Units to the left of the after word go negative and are stored as -1, which
                // means absent.
                unitPositions[index] -= afterWordPos;
                if (unitPositions[index] < 0) {
                    unitPositions[index] = -1;
                }
            }
            relativeDayIndex = -1;
            weekdayIndex = -1;
            // The offset phrase runs from the after word to the clock or to the last unit.
            matchEnd = clockEnd;
            matchStart = afterWordPos;
            monthIndex = -1;
        } else {
            // Otherwise the after word is ignored.
            afterWordIndex = -1;
        }
        int dayOfMonth;
        // A month needs a day number, read either from the word before it or from the text after
        // it.
        if (monthIndex > -1) {
            if (note.length() - (monthNames[monthIndex].length() + matchStart + 1) < 0) {
                return null;
            }
            if (matchStart < 0) {
                return null;
            }
            // число перед названием месяца
            String dayNumber;
            dayBefore:
            {
                // Looks at up to three characters before the space that precedes the month and
                // keeps the last word there. For on 15 january the month is at index 6, the slice
                // is space 15, and the day is 15.
                if (matchStart >= 2) {
                    try {
                        int from = matchStart - 4;
                        String before;
                        if (from >= 0) {
                            before = note.substring(from, matchStart - 1);
                        } else {
                            before = note.substring(0, matchStart - 1);
                        }
                        String word = before.trim();
                        if (word.contains(" ")) {
                            String[] words = word.split(" ");
                            for (int index = 0; index < words.length; index++) {
                                if (words[index] != null && words[index].length() > 0) {
                                    word = words[index];
                                }
                            }
                        }
                        // A word containing a colon is a clock time, not a day.
                        if (!word.contains(":")) {
                            dayNumber = ScheduleText.firstNumber(word);
                            if (ScheduleText.isAllDigits(dayNumber)) {
                                int value = Integer.parseInt(dayNumber);
                                if (value >= 1 && value <= 31) {
                                    break dayBefore;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                dayNumber = "";
            }
            // A one- or two-digit day before the month moves matchStart back over it, so 15
            // january is cut as one phrase.
            if (dayNumber.length() < 3 && dayNumber.length() > 0 && matchStart > 1) {
                matchStart -= dayNumber.length() + 1;
                try {
                    dayOfMonth = Integer.parseInt(dayNumber);
                } catch (Exception e) {
                    dayOfMonth = 0;
                }
            } else {
                // число после названия месяца
                int spacePos = note.indexOf(" ", matchStart);
                // With no space after the month, no day can follow, so the phrase is rejected.
                if (spacePos == -1) {
                    return null;
                }
                if (note.length() - spacePos < 2) {
                    return null;
                }
                String dayAfter;
                try {
                    String after = note.substring(spacePos + 1);
                    // Only the first four characters after the space are read for the day.
                    if (after.length() > 4) {
                        after = after.substring(0, 4);
                    }
                    if (!after.contains(":")) {
                        dayAfter = ScheduleText.firstNumber(after);
                    } else {
                        dayAfter = "";
                    }
                } catch (Exception e) {
                    dayAfter = "";
                }
                // A day after the month extends matchEnd over the number. With no day at all,
                // dayOfMonth stays 0; the lenient Calendar then rolls into the previous month, the
                // month check fails and the phrase is rejected.
                if (dayAfter.length() < 3 && dayAfter.length() > 0) {
                    dayOfMonth = Integer.parseInt(dayAfter);
                    int end = note.indexOf(" ", dayAfter.length() + spacePos);
                    matchEnd = end == -1 ? note.length() : end;
                } else {
                    dayOfMonth = 0;
                }
            }
            if (dayOfMonth < 1 && dayOfMonth > 31) {
                return null;
            }
        } else {
            dayOfMonth = 0;
        }
        if (relativeDayIndex > -1 && matchStart < 0) {
            return null;
        }
        if (weekdayIndex > -1 && matchStart < 0) {
            return null;
        }
        // With no date, weekday, relative day or accepted after word, any leftover range is
        // cleared so that nothing is cut.
        if (relativeDayIndex == -1 && weekdayIndex == -1 && monthIndex == -1 && afterWordIndex == -1) {
            matchStart = -1;
            matchEnd = -1;
        }
        String datePhrase;
        // The date phrase is cut from note and from result at the same indexes; double spaces are
        // collapsed twice to join the halves.
        if (matchStart > -1 && matchEnd > -1) {
            datePhrase = note.substring(matchStart, matchEnd).trim();
            note = (note.substring(0, matchStart) + " " + note.substring(matchEnd)).replace("  ", " ")
                    .replace("  ", " ").trim();
            result = (result.substring(0, matchStart) + " " + result.substring(matchEnd)).replace("  ", " ")
                    .replace("  ", " ").trim();
        } else {
            datePhrase = "";
        }
        boolean daysOnly;
        long offsetMillis;
        int minute;
        int hour;
        // Relative offset: the sum of the weeks, days, hours, minutes and seconds named in the
        // date phrase.
        if (afterWordIndex > -1 && datePhrase.length() > 0) {
            int weeksCount;
            int daysCount;
            int secondsCount;
            // With no explicit clock, a count is read before each unit word. The scan goes left to
            // right with cursor, so each number comes from the text after the previous unit.
            if (hoursCount < 0 && minutesCount < 0) {
                int cursor;
                // Day words 3 to 5 share one count, taken before the rightmost of them.
                if (unitPositions[3] <= -1 && unitPositions[4] <= -1 && unitPositions[5] <= -1) {
                    cursor = 0;
                    daysCount = 0;
                } else {
                    if (unitPositions[3] > -1) {
                        cursor = unitPositions[3];
                    } else {
                        cursor = -1;
                    }
                    if (unitPositions[4] > cursor) {
                        cursor = unitPositions[4];
                    }
                    if (unitPositions[5] > cursor) {
                        cursor = unitPositions[5];
                    }
                    String number;
                    try {
                        // A unit word with no number before it counts as one.
                        number = ScheduleText.firstNumber(datePhrase.substring(0, cursor));
                        cursor++;
                    } catch (Exception e) {
                        cursor = 0;
                        number = "";
                    }
                    daysCount = number.length() > 0 ? Integer.parseInt(number) : 1;
                }
                if (unitPositions[6] > -1) {
                    String number = "";
                    try {
                        number = ScheduleText.firstNumber(datePhrase.substring(cursor, unitPositions[6]));
                        cursor = unitPositions[6] + 1;
                    } catch (Exception e) {
                    }
                    if (number.length() > 0) {
                        hoursCount = Integer.parseInt(number);
                    } else {
                        hoursCount = 1;
                    }
                } else {
                    hoursCount = 0;
                }
                if (unitPositions[7] > -1) {
                    String number = "";
                    try {
                        // For example, with datePhrase in 2 hours 15 minutes and stems at 5 and
                        // 13, hours come from in 2, giving 2 with cursor 6, and minutes come from
                        // ours 15, giving 15.
                        number = ScheduleText.firstNumber(datePhrase.substring(cursor, unitPositions[7]));
                        cursor = unitPositions[7] + 1;
                    } catch (Exception e) {
                    }
                    minutesCount = number.length() > 0 ? Integer.parseInt(number) : 1;
                } else {
                    minutesCount = 0;
                }
                if (unitPositions[8] > -1) {
                    String number = "";
                    try {
                        number = ScheduleText.firstNumber(datePhrase.substring(cursor, unitPositions[8]));
                        cursor = unitPositions[8] + 1;
                    } catch (Exception e) {
                    }
                    secondsCount = number.length() > 0 ? Integer.parseInt(number) : 1;
                } else {
                    secondsCount = 0;
                }
                if (unitPositions[9] > -1) {
                    String number = "";
                    try {
                        number = ScheduleText.firstNumber(datePhrase.substring(cursor, unitPositions[9]));
                    } catch (Exception e) {
                    }
                    if (number.length() > 0) {
                        weeksCount = Integer.parseInt(number);
                    } else {
                        weeksCount = 1;
                    }
                } else {
                    weeksCount = 0;
                }
            } else {
                weeksCount = 0;
                daysCount = 0;
                secondsCount = 0;
            }
            // An offset made entirely of zeros, such as in 0:00, is rejected.
            if (weeksCount == 0 && hoursCount == 0 && minutesCount == 0 && secondsCount == 0 && daysCount == 0) {
                return null;
            }
            // daysOnly means the offset is whole days or weeks; such an offset still allows the
            // clock search and the calendar logic below.
            if (daysCount <= 0 && weeksCount <= 0 || hoursCount != 0 || minutesCount != 0 || secondsCount != 0) {
                daysOnly = false;
            } else {
                daysOnly = true;
            }
            // Seconds are dropped once the offset reaches a day, an hour or ten minutes. A shorter
            // offset that has seconds sets reminderHours to 1.
            if (daysCount > 0 || hoursCount > 0 || minutesCount >= 10) {
                reminderHours = 0;
                secondsCount = 0;
            }
            if (secondsCount > 0) {
                reminderHours = 1;
            }
            // Example: 1 day and 2 hours give 86,400,000 plus 7,200,000, which is 93,600,000 ms.
            offsetMillis = secondsCount * 1000L + (minutesCount * 60L * 1000
                    + (hoursCount * 60L * 60 * 1000 + (daysCount * 24L * 60 * 60 * 1000 + weeksCount * 7L * 24 * 60 * 60 * 1000)));
            // An offset that is not whole days is a fixed moment: reminderDays becomes 1, and
            // reading hour and minute from the offset makes hour differ from -1. The real time
            // fields are recomputed from reminderMillis later.
            if (!daysOnly) {
                reminderDays = 1;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(offsetMillis);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            } else {
                // Days-only offsets start with no clock time; a time found later in the phrase can
                // still set one.
                minute = 0;
                hour = -1;
            }
        } else {
            offsetMillis = 0L;
            daysOnly = false;
            minute = 0;
            hour = -1;
        }
        // поиск времени суток
        int timeStart = ScheduleText.indexOfTextMatch(note, hoursUnit);
        // The minute word is used to extend a clock match, and is shortened by one more letter
        // when longer than three.
        String minuteWord = tagWords[7];
        if (minuteWord.length() > 3) {
            minuteWord = minuteWord.substring(0, minuteWord.length() - 1);
        }
        // Sets where the clock search starts. Without a date match it starts six characters before
        // the hour word, or ten characters from the end if that is negative; with a date match
        // near the start it starts at 0; otherwise six characters before the earlier of the hour
        // word and the date match.
        if (matchStart < 0) {
            timeStart -= 6;
            if (timeStart < 0) {
                timeStart = note.length() - 10;
            }
        } else if (matchStart < 6) {
            timeStart = 0;
        } else {
            timeStart = (timeStart > 0 && matchStart > timeStart ? timeStart : matchStart) - 6;
        }
        int dedupeMode;
        // A start at or below 0 is clamped to 0, and dedupeMode -1 marks the search as starting at
        // the beginning.
        if (timeStart <= 0) {
            timeStart = 0;
            dedupeMode = -1;
        } else {
            dedupeMode = 0;
        }
        boolean canRollOver;
        boolean timeFound;
        int timeEnd;
        // Clock times are searched only when there is no offset or the offset is days-only.
        if ((afterWordIndex == -1 || afterWordIndex > -1 && daysOnly) && note.length() - timeStart > 0) {
            String tail = note.substring(timeStart);
            // Two candidate windows: up to 15 characters from timeStart, and the first 10
            // characters of the phrase.
            String head = note.substring(0, note.length() > 10 ? 10 : note.length());
            String tailTime = ScheduleText.normalizeTime(tail.length() > 15 ? tail.substring(0, 15) : tail);
            String headTime = ScheduleText.normalizeTime(head);
            int attempts;
            // When both windows normalize to the same time, only one attempt is made.
            if (tailTime.equalsIgnoreCase(headTime)) {
                attempts = 1;
                dedupeMode = 2;
            } else {
                attempts = 2;
            }
            // A window starting within the first five characters also allows only one attempt.
            if (timeStart < 5) {
                if (note.length() < 20) {
                    attempts = 1;
                    dedupeMode = 2;
                } else {
                    attempts = 1;
                    dedupeMode = -1;
                }
            }
            int prefixLength = 0;
            timeEnd = -1;
            canRollOver = false;
            timeFound = false;
            for (int attempt = 0; attempt < attempts; attempt++) {
                // The second attempt reads the head window, from the start of the phrase.
                if (attempt > 0) {
                    if (dedupeMode != 2) {
                        dedupeMode = -1;
                    }
                    timeStart = 0;
                    tailTime = headTime;
                } else if (dedupeMode == 0) {
                    dedupeMode = 1;
                }
                // The length of the normalizeTime result decides the form: 1 or 2 digits give the
                // hour only, 3 digits H plus MM, and 4 digits HH plus MM. An empty result skips
                // the attempt, and a longer one fails it.
                if (tailTime.length() != 0) {
                    boolean failed;
                    if (tailTime.length() > 0 && tailTime.length() < 5) {
                        if (tailTime.length() < 3) {
                            // An hour above 23 fails this attempt.
                            hour = Integer.parseInt(tailTime);
                            if (hour > 23) {
                                hour = -1;
                                timeEnd = -1;
                                failed = true;
                                timeStart = -1;
                            } else {
                                // Finds the first occurrence of the leading digit; if a short word
                                // comes before it, within three characters including its space,
                                // the cut also covers that word. If normalizeTime gives 7 for buy
                                // milk at 7, the digit is at 12 and at starts at 9, so
                                // prefixLength is 3 and at 7 is cut.
                                int digitPos = note.indexOf(tailTime.charAt(0), timeStart);
                                if (digitPos > 0) {
                                    int searchFrom = digitPos - 2;
                                    if (searchFrom > 0) {
                                        timeStart = note.lastIndexOf(" ", searchFrom);
                                    } else {
                                        timeStart = -1;
                                    }
                                    if (timeStart < 0) {
                                        timeStart = 0;
                                    } else {
                                        timeStart++;
                                    }
                                    int distance = digitPos - timeStart;
                                    if (distance <= 3) {
                                        prefixLength = distance;
                                    } else {
                                        timeStart = digitPos;
                                    }
                                } else {
                                    timeStart = digitPos;
                                }
                                if (timeStart == -1) {
                                    return null;
                                }
                                // Only a bare clock time, with no date, weekday, relative day or
                                // offset, may roll over to tomorrow when it has already passed.
                                if (relativeDayIndex == -1 && weekdayIndex == -1 && (monthIndex == -1 && afterWordIndex == -1)) {
                                    canRollOver = true;
                                }
                                char lastDigit = tailTime.charAt(tailTime.length() - 1);
                                int numberStart = timeStart + prefixLength;
                                // The cut ends after the last digit, or after a minute word that
                                // starts within five characters of it.
                                int lastDigitPos = note.indexOf(lastDigit, tailTime.length() + numberStart - 1);
                                if (lastDigitPos == -1) {
                                    lastDigitPos = numberStart;
                                }
                                if (minuteWord.length() > 2) {
                                    int wordPos = note.indexOf(minuteWord, lastDigitPos);
                                    if (wordPos > -1 && wordPos >= lastDigitPos && wordPos - lastDigitPos < 5) {
                                        lastDigitPos = wordPos;
                                    }
                                }
                                timeEnd = note.indexOf(" ", lastDigitPos + 1);
                                if (timeEnd == -1) {
                                    timeEnd = note.length();
                                }
                                timeFound = true;
                                failed = false;
                            }
                        } else {
                            failed = false;
                        }
                        // Three digits are read as H:MM, so 730 gives 7:30; minutes above 59 fail
                        // the attempt.
                        if (tailTime.length() == 3) {
                            hour = Integer.parseInt(tailTime.substring(0, 1));
                            minute = Integer.parseInt(tailTime.substring(1));
                            if (minute > 59) {
                                minute = 0;
                                timeStart = -1;
                                hour = -1;
                                failed = true;
                            } else {
                                int digitPos = note.indexOf(tailTime.charAt(0), timeStart);
                                if (digitPos > 0) {
                                    int searchFrom = digitPos - 2;
                                    if (searchFrom > 0) {
                                        timeStart = note.lastIndexOf(" ", searchFrom);
                                    } else {
                                        timeStart = -1;
                                    }
                                    if (timeStart < 0) {
                                        timeStart = 0;
                                    } else {
                                        timeStart++;
                                    }
                                    int distance = digitPos - timeStart;
                                    if (distance <= 3) {
                                        prefixLength = distance;
                                    } else {
                                        timeStart = digitPos;
                                    }
                                } else {
                                    timeStart = digitPos;
                                }
                                if (timeStart == -1) {
                                    return null;
                                }
                                if (relativeDayIndex == -1 && weekdayIndex == -1 && monthIndex == -1 && afterWordIndex == -1) {
                                    canRollOver = true;
                                }
                                char lastDigit = tailTime.charAt(tailTime.length() - 1);
                                int position = timeStart + prefixLength;
                                int lastDigitPos = note.indexOf(lastDigit, tailTime.length() + position - 1);
                                if (lastDigitPos != -1) {
                                    position = lastDigitPos;
                                }
                                if (minuteWord.length() > 2) {
                                    int wordPos = note.indexOf(minuteWord, position);
                                    if (wordPos > -1 && wordPos >= position && wordPos - position < 5) {
                                        position = wordPos;
                                    }
                                }
                                // Steps past the last digit or the minute word, so the next space
                                // ends the cut.
                                position++;
                                timeEnd = note.indexOf(" ", position);
                                if (timeEnd == -1) {
                                    timeEnd = note.length();
                                }
                                timeFound = true;
                            }
                        }
                        // Four digits are read as HH:MM, so 1930 gives 19:30. An hour above 23 or
                        // minutes above 59 fail the attempt, and timeStart -1 skips the position
                        // search.
                        if (tailTime.length() == 4) {
                            hour = Integer.parseInt(tailTime.substring(0, 2));
                            minute = Integer.parseInt(tailTime.substring(2));
                            if (hour > 23) {
                                hour = -1;
                                failed = true;
                                timeStart = -1;
                            }
                            if (minute > 59) {
                                timeStart = -1;
                                minute = 0;
                                hour = -1;
                                failed = true;
                            }
                            if (timeStart > -1) {
                                timeStart = note.indexOf(tailTime.charAt(0), timeStart);
                                if (timeStart > 0) {
                                    int searchFrom = timeStart - 2;
                                    int wordStart;
                                    if (searchFrom > 0) {
                                        wordStart = note.lastIndexOf(" ", searchFrom);
                                    } else {
                                        wordStart = -1;
                                    }
                                    if (wordStart < 0) {
                                        wordStart = 0;
                                    } else {
                                        wordStart++;
                                    }
                                    int distance = timeStart - wordStart;
                                    if (distance <= 3) {
                                        timeStart = wordStart;
                                        prefixLength = distance;
                                    }
                                }
                                if (timeStart == -1) {
                                    return null;
                                }
                                if (relativeDayIndex == -1 && weekdayIndex == -1 && monthIndex == -1 && afterWordIndex == -1) {
                                    canRollOver = true;
                                }
                                char lastDigit = tailTime.charAt(tailTime.length() - 1);
                                int position = timeStart + prefixLength;
                                int lastDigitPos = note.indexOf(lastDigit, tailTime.length() + position - 1);
                                if (lastDigitPos != -1) {
                                    position = lastDigitPos;
                                }
                                if (minuteWord.length() > 2) {
                                    int wordPos = note.indexOf(minuteWord, position);
                                    if (wordPos > -1 && wordPos >= position && wordPos - position < 5) {
                                        position = wordPos;
                                    }
                                }
                                position++;
                                timeEnd = note.indexOf(" ", position);
                                if (timeEnd == -1) {
                                    timeEnd = note.length();
                                }
                                timeFound = true;
                            }
                        }
                    } else {
                        failed = true;
                        timeEnd = -1;
                    }
                    // Stops at the first successful attempt; a failed first attempt falls through
                    // to the head window.
                    if (!failed) {
                        break;
                    }
                }
            }
            // When a remind-before tail was cut, the clock words stay in the text and no time cut
            // is made.
            if (phraseFound) {
                dedupeMode = -1;
                timeStart = -1;
                timeEnd = -1;
            }
        } else {
            canRollOver = false;
            timeEnd = -1;
            timeFound = false;
        }
        // If nothing at all was recognized, the result is null.
        if (afterWordIndex < 0 && relativeDayIndex < 0 && weekdayIndex < 0 && monthIndex < 0 && hour < 0) {
            return null;
        }
        int hourOfDay;
        if (hour == -1) {
            // A day-level reminder keeps only the whole days of its advance warning, so 1 day 3
            // hours before becomes 86,400,000 ms.
            if (remindBeforeMillis > 0L) {
                remindBeforeMillis = remindBeforeDays * 86400000L;
            }
            // Day-level targets are built at 00:05.
            minute = 5;
            hourOfDay = 0;
        } else {
            reminderHourOfDay = hour;
            reminderMinuteOfDay = minute;
            hourOfDay = hour;
        }
        System.currentTimeMillis();
        // Today's weekday is read before any day is added.
        Calendar calendar = Calendar.getInstance();
        int todayWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long target;
        // With no offset, the target is today at the found time, or at 00:05.
        if (afterWordIndex == -1) {
            target = calendar.getTimeInMillis();
        } else {
            long base;
            // A days-only offset is added to today at that time. Any other offset is added to the
            // current moment and marks the result absolute, which skips the calendar steps below.
            if (daysOnly) {
                base = calendar.getTimeInMillis();
            } else {
                reminderIsAbsolute = true;
                base = System.currentTimeMillis();
            }
            target = base + offsetMillis;
        }
        if (!reminderIsAbsolute) {
            if (relativeDayIndex > 0) {
                // Index 2 is today, 3 tomorrow, and 4 and 5 the day after, so 0, 1 or 2 days are
                // added.
                int days = (relativeDayIndex == 5 ? 4 : relativeDayIndex) - 2;
                if (days < 0) {
                    return null;
                }
                target = days * 86400000L + target;
            }
            if (weekdayIndex > -1) {
                // ближайший такой день недели, сегодняшний не считается
                boolean found = false;
                // Steps one day at a time until the weekday matches, skipping today, so naming
                // today's weekday means one week ahead. On Wednesday (4), friday (6) adds two
                // days; on a Friday it adds seven. Nine steps cover any weekday.
                for (int step = 0; step < 9; step++) {
                    int weekday = calendar.get(Calendar.DAY_OF_WEEK);
                    if (weekday != weekdayIndex || weekday == weekdayIndex && step == 0 && weekdayIndex == todayWeekday) {
                        target += 86400000L;
                        calendar.setTimeInMillis(target);
                        continue;
                    }
                    found = true;
                    break;
                }
                if (!found) {
                    return null;
                }
            }
            if (monthIndex > -1) {
                // Month and day are set on today's date at the chosen time. Calendar is lenient,
                // so an impossible day such as February 30 rolls into another month and fails the
                // checks below.
                calendar.set(Calendar.MONTH, monthIndex + 0);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (calendar.get(Calendar.MONTH) + 0 != monthIndex) {
                    return null;
                }
                if (calendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
                    return null;
                }
                // A date that has already passed moves to next year.
                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                }
                target = calendar.getTimeInMillis();
            }
        }
        // A clock time already past is rejected, unless it came without any date words; then it
        // moves to tomorrow.
        if (hour != -1 && target < System.currentTimeMillis()) {
            if (!canRollOver) {
                return null;
            }
            target += 86400000L;
            if (hour != -1 && target < System.currentTimeMillis()) {
                return null;
            }
        }
        // reminderMillis is the target minus the advance warning.
        calendar.setTimeInMillis(reminderMillis = target - remindBeforeMillis);
        // For clock reminders the warned moment must not be in the past, and the stored hour and
        // minute follow the shifted time, so 18:00 with 30 minutes before gives 17:30.
        if (reminderHourOfDay > -1) {
            if (reminderMillis < System.currentTimeMillis()) {
                reminderMillis = 0L;
                remindBeforeMillis = 0L;
                return null;
            }
            reminderHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            reminderMinuteOfDay = calendar.get(Calendar.MINUTE);
        }
        if (reminderMillis == 0L) {
            return null;
        }
        // Cuts the clock words out of result at the indexes found in note.
        if (timeStart >= 0 && timeEnd > 0) {
            result = (result.substring(0, timeStart) + " " + result.substring(timeEnd)).replace("  ", " ")
                    .replace("  ", " ").trim();
        }
        // Duplicate words are collapsed only after a clock time was found, only for texts over
        // seven characters, and not when dedupeMode is 0.
        if (timeFound && result.length() > 7 && dedupeMode != 0
                && (dedupeMode == 1 || dedupeMode == -1 || dedupeMode == 2)) {
            result = ScheduleText.dedupeWords(result);
        }
        boolean dayRelative = phraseIsDayRelative;
        // With a warning of a day or more, an explicit month or weekday phrase is put back at the
        // front of the text.
        if (dayRelative && monthIndex > -1) {
            result = datePhrase + " " + result;
        } else if (dayRelative && weekdayIndex > -1) {
            result = datePhrase + " " + result;
        }
        String cleaned = result.replace("  ", " ").trim().replace("  ", " ").trim();
        // An empty text is reported as null; the caller then falls back to the unparsed phrase.
        return cleaned.length() == 0 ? null : cleaned;
    }

    /**
     * Returns the weekday name and, on a second line, the system long date. An index outside
     * dayNames leaves the name empty.
     */
    public final String formatDayHeader(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        String dayName = "";
        try {
            dayName = dayNames[weekday];
        } catch (Exception e) {
        }
        DateFormat longDateFormat = android.text.format.DateFormat.getLongDateFormat(this);
        return dayName + "\n" + longDateFormat.format(calendar.getTime());
    }

    /**
     * Routes a launch or new intent by its action. Widget and phone actions save the task on
     * screen or start listening, onWatch takes text from RemoteInput, onSave saves, and any other
     * action starts listening.
     */
    public final void handleIntent(Intent intent) {
        serviceBackPending = true;
        if (intent != null) {
            String action = intent.getAction();
            // The watchFirst flag records whether the last request came through onWatch (true) or
            // onPhone (false).
            SharedPreferences preferences = getSharedPreferences("wearable", MODE_PRIVATE);
            if (action != null) {
                SharedPreferences.Editor editor;
                if (!action.equalsIgnoreCase("onPhone")) {
                    // onSmallWidgetFast also arms the automatic save that runs after parsing.
                    if (action.equalsIgnoreCase("onSmallWidget") || action.equalsIgnoreCase("onSmallWidgetFast")) {
                        pendingStartVoice = action.equalsIgnoreCase("onSmallWidgetFast");
                        boolean wasListening = this.listening;
                        VoiceInput.cancelListening();
                        showProgress(false);
                        // A second widget tap while a task is shown saves it instead of listening
                        // again.
                        if (wasListening) {
                            Toast.makeText(this, "Saved!", Toast.LENGTH_LONG).show();
                            onSaveVoice(null);
                            return;
                        }
                        voiceTextStart(null);
                        return;
                    }
                    if (!action.equalsIgnoreCase("onWatch")) {
                        // onSave stores the shown task at once and mirrors the result to the
                        // receiver.
                        if (action.equalsIgnoreCase("onSave")) {
                            notifyReceiver = true;
                            VoiceInput.cancelListening();
                            showProgress(false);
                            onSaveVoice(null);
                            return;
                        }
                        notifyReceiver = false;
                        voiceTextStart(null);
                        return;
                    }
                    VoiceInput.cancelListening();
                    showProgress(false);
                    notifyReceiver = true;
                    // The spoken reply arrives under extra_voice_reply; an empty reply leaves the
                    // screen unchanged.
                    Bundle results = RemoteInput.getResultsFromIntent(intent);
                    if (results != null) {
                        CharSequence reply = results.getCharSequence("extra_voice_reply");
                        String spoken = reply != null ? reply.toString() : null;
                        if (spoken != null && spoken.length() > 0) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(spoken);
                            resetUi();
                            processRecognitionResults(list);
                        }
                    }
                    editor = preferences.edit();
                    editor.putBoolean("watchFirst", true);
                } else {
                    notifyReceiver = true;
                    boolean wasListening = this.listening;
                    VoiceInput.cancelListening();
                    showProgress(false);
                    if (wasListening) {
                        onSaveVoice(null);
                        Toast.makeText(this, "Saved!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    voiceTextStart(null);
                    editor = preferences.edit();
                    editor.putBoolean("watchFirst", false);
                }
                editor.commit();
                return;
            }
        }
        // With no intent or no action, listening starts without mirroring.
        notifyReceiver = false;
        voiceTextStart(null);
    }

    /**
     * Builds a case-insensitive regex for the text as a whole word bounded by whitespace or the
     * string ends. The text goes in unquoted, so rule texts act as regex. The match includes the
     * bounding whitespace, which is why replacements are padded with spaces.
     */
    public final String wordPattern(String text) {
        return "(?i)(^|\\s)" + text + "(\\s|$)";
    }

    /**
     * Turns recognized or typed phrases into the task on screen. A short timer name starts that
     * timer and closes the activity. Otherwise a saved place is looked up and removed from the
     * text, the rules and parseVoiceTime pick a time, and the rows are filled for a timed, day,
     * place or no-deadline note.
     */
    public final void processRecognitionResults(ArrayList<String> list) {
        if (list != null && list.size() != 0) {
            ArrayList<String> results = new ArrayList<>();
            // Null entries are dropped and double spaces collapsed once; if nothing is left, the
            // screen does not change.
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index) != null) {
                    results.add(list.get(index).replace("  ", " ").trim());
                }
            }
            if (results.size() == 0) {
                return;
            }
            // фраза совпала с именем короткого таймера - запускаем его
            boolean timerStarted = false;
            // At most the first twelve candidates are compared with timer names, because the loop
            // stops after index 11.
            search:
            for (int index = 0; index < results.size(); index++) {
                String candidate = results.get(index);
                if (candidate != null) {
                    String phrase = candidate.trim();
                    int length = phrase.length();
                    if (length != 0) {
                        // The timers are reloaded for every candidate.
                        ShortTimer.loadTimers(this);
                        if (ShortTimer.timers != null) {
                            for (int timerIndex = 0; timerIndex < ShortTimer.timers.size(); timerIndex++) {
                                ShortTimerItem timer = ShortTimer.timers.get(timerIndex);
                                if (timer != null) {
                                    String name = timer.title;
                                    // A timer matches only when its whole title equals the phrase,
                                    // ignoring case.
                                    if (name != null && name.length() == length && timer.title.equalsIgnoreCase(phrase)) {
                                        try {
                                            ShortTimer.startTimer(this, timer);
                                            Toast.makeText(this, timer.title, Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                        }
                                        timerStarted = true;
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                }
                if (index > 10) {
                    break;
                }
            }
            // After starting a timer, the activity closes and sends the serviceback broadcast
            // instead of building a task.
            if (timerStarted) {
                finish();
                Intent intent = new Intent("ru.talrolor.schedule.serviceback");
                intent.setPackage(MyApplication.packageName);
                sendBroadcast(intent);
                return;
            }
            showProgress(false);
            editText.setText("");
            // A fresh active task with soundCount 1 replaces any earlier one.
            Alarm newTask = new Alarm();
            MicrophoneActivity.currentTask = newTask;
            newTask.isActive = 1;
            newTask.isDone = 0;
            newTask.soundCount = 1;
            MicrophoneActivity.reminderMillis = 0L;
            Context context = instance;
            if (context == null) {
                context = getApplicationContext();
            }
            MicrophoneActivity.currentTask.timezone = Alarm.currentZoneOffset();
            // поиск сохраненного места по названию
            int placeIndex;
            if (context != null) {
                MapEditor.loadSavedPlaces(context);
                if (MapEditor.savedPlaces != null) {
                    placeIndex = -1;
                    places:
                    for (int resultIndex = 0; resultIndex < results.size(); resultIndex++) {
                        // Place names are matched as whole lowercase words, and all three name
                        // parts are tried. The first place in list order with a hit wins.
                        String phrase = results.get(resultIndex).toLowerCase();
                        if (phrase.length() >= 2) {
                            for (int index = 0; index < MapEditor.savedPlaces.size(); index++) {
                                EventExtras place = MapEditor.savedPlaces.get(index);
                                String name = place.firstPart;
                                if (name != null && name.length() > 1) {
                                    String lower = place.firstPart.toLowerCase();
                                    if (phrase.contains(" " + lower + " ") || phrase.startsWith(lower + " ") || phrase.endsWith(" " + lower)) {
                                        placeIndex = index;
                                    }
                                }
                                String shortName = place.secondPart;
                                if (shortName != null && shortName.length() > 1) {
                                    String lower = place.secondPart.toLowerCase();
                                    if (phrase.contains(" " + lower + " ") || phrase.startsWith(lower + " ") || phrase.endsWith(" " + lower)) {
                                        placeIndex = index;
                                    }
                                }
                                String altName = place.thirdPart;
                                if (altName != null && altName.length() > 1) {
                                    String lower = place.thirdPart.toLowerCase();
                                    if (phrase.contains(" " + lower + " ") || phrase.startsWith(lower + " ") || phrase.endsWith(" " + lower)) {
                                        placeIndex = index;
                                    }
                                }
                                // The place's points, radii and outside flags are left in
                                // MapEditor's statics, where onSaveVoice passes them to
                                // insertEvent.
                                if (placeIndex > -1) {
                                    MapEditor.pointLats = place.lats;
                                    MapEditor.pointLngs = place.lngs;
                                    MapEditor.markerOutside = place.externals;
                                    MapEditor.markerRadii = place.radii;
                                    break places;
                                }
                            }
                        }
                    }
                } else {
                    placeIndex = -1;
                }
            } else {
                placeIndex = -1;
            }
            currentPlaceIndex = placeIndex;
            // убираем название места из текста
            ArrayList<EventExtras> places = MapEditor.savedPlaces;
            // This removal also runs when placeIndex is -1; get(-1) then throws, the catch leaves
            // place null, and nothing is removed.
            if (places != null && places.size() > placeIndex) {
                EventExtras place = null;
                try {
                    place = MapEditor.savedPlaces.get(placeIndex);
                } catch (Exception e) {
                }
                if (place != null) {
                    for (int index = 0; index < results.size(); index++) {
                        String phrase = results.get(index);
                        String name = place.firstPart;
                        if (name != null && name.length() > 1) {
                            String lower = place.firstPart.toLowerCase();
                            // Each name part is removed in its stored case and in lowercase,
                            // whether it sits at the start, at the end or between spaces.
                            phrase = phrase.replace(" " + place.firstPart + " ", " ")
                                    .replace(place.firstPart + " ", " ")
                                    .replace(" " + place.firstPart, " ")
                                    .replace(" " + lower + " ", " ").replace(lower + " ", " ").replace(" " + lower, " ");
                        }
                        String shortName = place.secondPart;
                        if (shortName != null && shortName.length() > 1) {
                            String lower = place.secondPart.toLowerCase();
                            phrase = phrase.replace(" " + place.secondPart + " ", " ")
                                    .replace(place.secondPart + " ", " ")
                                    .replace(" " + place.secondPart, " ")
                                    .replace(" " + lower + " ", " ").replace(lower + " ", " ").replace(" " + lower, " ");
                        }
                        String altName = place.thirdPart;
                        if (altName != null && altName.length() > 1) {
                            String lower = place.thirdPart.toLowerCase();
                            phrase = phrase.replace(" " + place.thirdPart + " ", " ")
                                    .replace(place.thirdPart + " ", " ")
                                    .replace(" " + place.thirdPart, " ")
                                    .replace(" " + lower + " ", " ").replace(lower + " ", " ").replace(" " + lower, " ");
                        }
                        results.set(index, phrase);
                    }
                }
            }
            String text = results.get(0);
            boolean noteCommand;
            // A phrase starting with noteVoiceWord and a space becomes a note, with no rules and
            // no parsing.
            if (noteVoiceWord != null && text.toLowerCase().startsWith(noteVoiceWord + " ")) {
                noteCommand = true;
            } else {
                noteCommand = false;
            }
            long bestMillis = -1L;
            String bestPhrase;
            String phrase;
            String bestParsed;
            int bestMinute;
            int bestHour;
            String parsed;
            String beforePhrase;
            if (!noteCommand) {
                // Only the first phrase is parsed, because count is capped at 1.
                int count = results.size();
                if (count > 1) {
                    count = 1;
                }
                int candidateHour = -1;
                bestMinute = -1;
                int bestIndex = -1;
                int bestDigits = -1;
                String candidateParsed = text;
                String latest = text;
                bestPhrase = text;
                phrase = text;
                beforePhrase = "";
                for (int index = 0; index < count; index++) {
                    phrase = results.get(index);
                    // правила замены из ресурсов
                    if (ruleTexts != null && ruleReplacements != null && rulePatterns != null
                            && ruleTexts.size() == ruleReplacements.size() && ruleTexts.size() >= 1) {
                        // Rules run in list order, each replacing all of its matches. Past the
                        // middle of the list, the fourth rule that changes the text ends the pass
                        // once it has been applied.
                        int half = ruleTexts.size() / 2;
                        int changes = 0;
                        for (int rule = 0; rule < ruleTexts.size(); rule++) {
                            String ruleText;
                            String replacement;
                            Pattern pattern;
                            try {
                                ruleText = ruleTexts.get(rule);
                                replacement = ruleReplacements.get(rule);
                                pattern = rulePatterns.get(rule);
                            } catch (Exception e) {
                                break;
                            }
                            if (ruleText == null || replacement == null || pattern == null) {
                                continue;
                            }
                            if (ruleText.length() < 1 || replacement.length() < 1) {
                                continue;
                            }
                            String replaced;
                            try {
                                Matcher matcher;
                                String replacementText;
                                // A replacement ending in an underscore gets two digits from the
                                // matched text. Three characters are read at the offset of the
                                // first ( in the rule text, counted from the match start plus one.
                                // A number with other than two digits becomes 00, and a match too
                                // near the end gives no digits.
                                if (replacement.endsWith("_")) {
                                    // "_" заменяется двузначным числом из найденного фрагмента
                                    matcher = pattern.matcher(phrase);
                                    String digits;
                                    if (matcher.find()) {
                                        int start = matcher.start();
                                        int paren = ruleText.indexOf("(");
                                        if (start > -1 && paren > -1) {
                                            int numberStart = paren + start + 1;
                                            if (phrase.length() > numberStart + 3) {
                                                digits = ScheduleText.firstNumber(phrase.substring(numberStart, numberStart + 3));
                                                if (digits.length() != 2) {
                                                    digits = "00";
                                                }
                                            } else {
                                                digits = "";
                                            }
                                        } else {
                                            digits = "";
                                        }
                                    } else {
                                        digits = "";
                                    }
                                    replacementText = " " + replacement.replace("_", digits) + " ";
                                } else {
                                    matcher = pattern.matcher(phrase);
                                    replacementText = " " + replacement + " ";
                                }
                                // replaceAll resets the matcher, so the find above does not cost
                                // the first match.
                                replaced = matcher.replaceAll(replacementText);
                            } catch (Exception e) {
                                break;
                            }
                            if (phrase.length() != replaced.length()) {
                                replaced = replaced.replace("  ", " ");
                            }
                            if (rule > half && phrase.length() != replaced.length() && ++changes > 3) {
                                phrase = replaced;
                                break;
                            }
                            phrase = replaced;
                        }
                    }
                    if (phrase.length() != 0) {
                        phrase = phrase.trim();
                        if (phrase.length() != 0) {
                            // parseVoiceTime fills the static reminder fields; a null return keeps
                            // the phrase itself as the text.
                            latest = parseVoiceTime(phrase);
                            if (latest == null) {
                                latest = phrase;
                            }
                            // Only phrases that produced a moment become candidates.
                            long found = MicrophoneActivity.reminderMillis;
                            if (found > 0L) {
                                int hourOfDay = MicrophoneActivity.reminderHourOfDay;
                                if (hourOfDay > -1) {
                                    // A candidate with a clock hour ends the search once the
                                    // previous best lies more than two phrases back.
                                    if (bestIndex >= 0 && index - bestIndex > 2) {
                                        break;
                                    }
                                    // A later clock candidate replaces the best one only if it has
                                    // more recent digits, and by no more than three; it then ends
                                    // the search.
                                    if (candidateHour > -1) {
                                        int digits = ScheduleText.countRecentDigits(phrase);
                                        if (digits > bestDigits && digits - bestDigits <= 3) {
                                            bestMillis = MicrophoneActivity.reminderMillis;
                                            candidateHour = MicrophoneActivity.reminderHourOfDay;
                                            bestMinute = reminderMinuteOfDay;
                                            beforePhrase = relativeDayPhrase;
                                            bestPhrase = phrase;
                                            candidateParsed = latest;
                                            break;
                                        }
                                        continue;
                                    }
                                    // For the first clock candidate, its minute, warning text and
                                    // digit count are kept; an absolute offset is taken at once.
                                    bestMinute = reminderMinuteOfDay;
                                    beforePhrase = relativeDayPhrase;
                                    bestDigits = ScheduleText.countRecentDigits(phrase);
                                    if (reminderIsAbsolute) {
                                        bestPhrase = phrase;
                                        bestMillis = found;
                                        candidateHour = hourOfDay;
                                        candidateParsed = latest;
                                        break;
                                    }
                                } else {
                                    // A day-level candidate that follows an earlier candidate
                                    // stops the search; its warning text is only the day part.
                                    if (bestIndex >= 0) {
                                        break;
                                    }
                                    bestMinute = reminderMinuteOfDay;
                                    beforePhrase = remindBeforeDaysPhrase;
                                }
                                bestPhrase = phrase;
                                bestMillis = found;
                                candidateHour = hourOfDay;
                                bestIndex = index;
                                candidateParsed = latest;
                            }
                        }
                    }
                }
                bestHour = candidateHour;
                parsed = latest;
                bestParsed = candidateParsed;
            } else {
                bestHour = -1;
                bestMinute = -1;
                beforePhrase = "";
                phrase = text;
                parsed = text;
                bestPhrase = text;
                bestParsed = text;
            }
            // Puts the best candidate's values back into the statics, which later parses may have
            // overwritten.
            if (bestMillis > 0L) {
                MicrophoneActivity.reminderMillis = bestMillis;
                MicrophoneActivity.reminderHourOfDay = bestHour;
                reminderMinuteOfDay = bestMinute;
                relativeDayPhrase = beforePhrase;
                phrase = bestPhrase;
                parsed = bestParsed;
            }
            // The parse marks a relative time (fixed moment) and one kept to the second.
            newTask.fixedFlag = reminderDays;
            newTask.fastRemove = reminderHours;
            String placeName = null;
            if (phrase != null && phrase.length() != 0) {
                // Marks that the screen holds a task onSaveVoice may store.
                listening = true;
                this.infoText.setVisibility(View.GONE);
                // When launched from a widget, an unparsed phrase with no place becomes a reminder
                // at 09:05 today.
                if (fromWidget && !noteCommand && MicrophoneActivity.reminderMillis == 0L && currentPlaceIndex == -1) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 9);
                    calendar.set(Calendar.MINUTE, 5);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    MicrophoneActivity.reminderMillis = calendar.getTimeInMillis();
                }
                long millis = MicrophoneActivity.reminderMillis;
                String title;
                String details;
                // With no moment, the task is either a place reminder or a note with no deadline.
                if (millis == 0L) {
                    this.dateLayout.setVisibility(View.GONE);
                    this.repeatLayout.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.GONE);
                    saveLayout.setVisibility(View.VISIBLE);
                    infoTab.setVisibility(View.VISIBLE);
                    this.soundTypeLayout.setVisibility(View.GONE);
                    if (currentPlaceIndex > -1) {
                        // напоминание по месту
                        try {
                            placeName = MapEditor.savedPlaces.get(currentPlaceIndex).firstPart;
                        } catch (Exception e) {
                        }
                        if (placeName == null) {
                            return;
                        }
                        EventStore.initDatabase();
                        // An existing event for the same place is reused as currentTask; on save,
                        // the new text is then appended to its description when that description
                        // is not empty.
                        ArrayList<Alarm> existing = EventStore.instance.queryEvents(13, 0, placeName, 0L);
                        if (existing != null && existing.size() > 0) {
                            MicrophoneActivity.currentTask = existing.get(0);
                        }
                        infoTab.setText(MicrophoneActivity.byPlaceLabel);
                        title = MicrophoneActivity.byPlaceLabel;
                        Alarm task = MicrophoneActivity.currentTask;
                        // Place task: onDemand 1, with the place name as title; the spoken text
                        // goes into the description on save.
                        task.onDemand = 1;
                        task.dataType = 0;
                        task.title = placeName;
                        task.startTime = System.currentTimeMillis() - 1L;
                        // lastDist -1 is written only for a task that already has a database id.
                        if (task.dbId > 0) {
                            task.lastDist = -1;
                        }
                        task.timestamp = 0L;
                        task.soundCount = soundType;
                        this.soundTypeLayout.setVisibility(View.VISIBLE);
                        this.geoLayout.setVisibility(View.VISIBLE);
                        try {
                            this.geoText.setText(placeName);
                        } catch (Exception e) {
                        }
                        details = "\n" + placeName;
                    } else {
                        // заметка без срока
                        infoTab.setText(everLabel);
                        title = everTitle;
                        Alarm task = MicrophoneActivity.currentTask;
                        // Note with no deadline: onDemand 2, with a fixed constant startTime,
                        // soundCount 2 and timestamp set to now.
                        task.onDemand = 2;
                        task.dataType = 0;
                        task.startTime = 7952342400000L;
                        task.lastDist = 50;
                        task.timestamp = System.currentTimeMillis();
                        MicrophoneActivity.currentTask.soundCount = 2;
                        // The note word and its following space are removed from the front.
                        String noteText = noteCommand && text.toLowerCase().indexOf(noteVoiceWord + " ") == 0
                                ? text.substring(noteVoiceWord.length() + 1).trim() : text;
                        this.dateLayout.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.GONE);
                        this.geoLayout.setVisibility(View.GONE);
                        this.repeatLayout.setVisibility(View.GONE);
                        this.infoText.setVisibility(View.GONE);
                        this.soundTypeLayout.setVisibility(View.GONE);
                        tagsLayout.setVisibility(View.VISIBLE);
                        EventStore.initDatabase();
                        TimeSettings.allTags = EventStore.instance.getAllTags();
                        // Stored tags named in the note are cut from it and selected.
                        text = applyTimeSettingsTags(noteText);
                        TimeSettings.showTags(tagsLayout, TimeSettings.selectedTagIds, null);
                        details = "";
                    }
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // Day boundaries are measured from today at 00:00:30. The prefix is today,
                    // tomorrow or the day after for a reminder strictly inside the first, second
                    // or third day from there, and none otherwise. Tomorrow at 09:00 lies 1 day 8
                    // h 59 min 30 s after it, so it gets tomorrowWord.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 30);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long midnight = calendar.getTimeInMillis();
                    String dayPrefix;
                    if (millis >= midnight - 86400000L) {
                        if (millis > midnight && millis < midnight + 86400000L) {
                            dayPrefix = todayWord + ", ";
                        } else if (millis > 86400000L + midnight && millis < midnight + 172800000L) {
                            dayPrefix = tomorrowWord + ", ";
                        } else if (millis <= 172800000L + midnight || millis >= midnight + 259200000L) {
                            dayPrefix = null;
                        } else {
                            dayPrefix = afterTomorrowWord + ", ";
                        }
                    } else {
                        dayPrefix = null;
                    }
                    String dateLabel = formatDayHeader(MicrophoneActivity.reminderMillis);
                    if (dayPrefix != null) {
                        dateLabel = dayPrefix + dateLabel;
                    }
                    dateText.setText(dateLabel);
                    // For the summary, the line with the prefix is kept, or the long date when
                    // there is no prefix.
                    if (dateLabel.contains("\n")) {
                        try {
                            String[] lines = dateLabel.split("\\n", 2);
                            if (lines[0].contains(", ")) {
                                dateLabel = lines[0];
                            } else {
                                dateLabel = lines[1];
                            }
                        } catch (Exception e) {
                        }
                    }
                    String placeText = "";
                    details = "" + "\n" + dateLabel;
                    // Hour -1 means a day reminder: onDemand 2, with startTime at the reminder
                    // moment and no sound choice.
                    if (MicrophoneActivity.reminderHourOfDay == -1) {
                        // напоминание на день
                        Alarm task = MicrophoneActivity.currentTask;
                        task.onDemand = 2;
                        task.startTime = MicrophoneActivity.reminderMillis;
                        task.timestamp = 0L;
                        task.soundCount = 2;
                        this.dateLayout.setVisibility(View.VISIBLE);
                        timeLayout.setVisibility(View.GONE);
                        saveLayout.setVisibility(View.VISIBLE);
                        infoTab.setVisibility(View.VISIBLE);
                        this.soundTypeLayout.setVisibility(View.GONE);
                        infoTab.setText(byDayLabel);
                        String before = relativeDayPhrase;
                        if (before != null && before.length() > 0) {
                            beforeText.setVisibility(View.VISIBLE);
                            beforeText.setText(relativeDayPhrase);
                        }
                        title = byDayTitle;
                    } else {
                        // напоминание на время
                        Alarm task = MicrophoneActivity.currentTask;
                        // Timed reminder: onDemand 0, with timestamp at the reminder moment and
                        // the selected sound.
                        task.onDemand = 0;
                        task.startTime = System.currentTimeMillis() - 1L;
                        task.lastDist = -1;
                        long alarmTime = task.timestamp = MicrophoneActivity.reminderMillis;
                        task.soundCount = soundType;
                        String timeLabel = formatTime(alarmTime);
                        timeText.setText(timeLabel);
                        details = details + "\n" + timeLabel;
                        this.dateLayout.setVisibility(View.VISIBLE);
                        timeLayout.setVisibility(View.VISIBLE);
                        saveLayout.setVisibility(View.VISIBLE);
                        infoTab.setVisibility(View.VISIBLE);
                        this.soundTypeLayout.setVisibility(View.VISIBLE);
                        infoTab.setText(byTimeLabel);
                        String before = relativeDayPhrase;
                        if (before != null && before.length() > 0) {
                            beforeText.setVisibility(View.VISIBLE);
                            beforeText.setText(relativeDayPhrase);
                        }
                        title = byTimeLabel;
                    }
                    // A place named alongside a time adds the place row; its geofence data already
                    // sits in MapEditor.
                    if (currentPlaceIndex > -1) {
                        this.geoLayout.setVisibility(View.VISIBLE);
                        try {
                            placeText = MapEditor.savedPlaces.get(currentPlaceIndex).firstPart;
                            this.geoText.setText(placeText);
                        } catch (Exception e) {
                        }
                        details = details + "\n" + placeText;
                    }
                    // A repeat keyword found in the parsed text sets dataType to its index and is
                    // removed from the text.
                    int repeatType = findRepeatType(parsed);
                    if (repeatType > 0) {
                        MicrophoneActivity.currentTask.dataType = repeatType;
                        parsed = removeTimeKeyword(parsed, repeatType);
                        this.repeatLayout.setVisibility(View.VISIBLE);
                        repeatText.setText(timeKeywords[repeatType]);
                    }
                    text = parsed;
                }
                Calendar calendar = Calendar.getInstance();
                Alarm task = MicrophoneActivity.currentTask;
                // The calendar fields come from timestamp for timed tasks and from startTime
                // otherwise; the month stays zero-based.
                calendar.setTimeInMillis(task.onDemand == 0 ? task.timestamp : task.startTime);
                MicrophoneActivity.currentTask.day = calendar.get(Calendar.DAY_OF_MONTH);
                MicrophoneActivity.currentTask.month = calendar.get(Calendar.MONTH) + 0;
                MicrophoneActivity.currentTask.hour = calendar.get(Calendar.HOUR_OF_DAY);
                MicrophoneActivity.currentTask.minute = calendar.get(Calendar.MINUTE);
                String cleaned = ScheduleText.dedupeWords(ScheduleText.stripHtml(text));
                // висящие предлоги в конце фразы
                if (cleaned.endsWith(" \u0432")) {
                    // Trailing particles are removed once each, in this order; for example, x um
                    // uhr first loses uhr and then um.
                    cleaned = cleaned.substring(0, cleaned.length() - 2);
                }
                if (cleaned.endsWith(" in")) {
                    cleaned = cleaned.substring(0, cleaned.length() - 3);
                }
                if (cleaned.endsWith(" Uhr")) {
                    cleaned = cleaned.substring(0, cleaned.length() - 4);
                }
                if (cleaned.endsWith(" uhr")) {
                    cleaned = cleaned.substring(0, cleaned.length() - 4);
                }
                if (cleaned.endsWith(" um")) {
                    cleaned = cleaned.substring(0, cleaned.length() - 3);
                }
                if (cleaned.endsWith(" ist")) {
                    cleaned = cleaned.substring(0, cleaned.length() - 4);
                }
                Alarm current = MicrophoneActivity.currentTask;
                // Place tasks keep the place name as their title.
                if (current.onDemand != 1) {
                    current.title = cleaned;
                }
                try {
                    editText.setText(ScheduleText.capitalize(cleaned));
                    // Texts longer than nine characters get an edit field of up to three lines.
                    if (cleaned.length() > 9) {
                        editText.setSingleLine(false);
                        editText.setMinLines(1);
                        editText.setMaxLines(3);
                    } else {
                        editText.setSingleLine(true);
                    }
                } catch (Exception e) {
                }
                String summary = (cleaned + "\n" + details).trim();
                // The summary mirrored to the wearable notification is the text followed by the
                // date, time and place lines.
                if (notifyReceiver) {
                    Receiver.showWearVoiceNotification(getApplicationContext(), title, summary, true);
                }
                // Automatic save for the fast widget action. It is skipped if the microphone was
                // tapped during the delay, but the toast appears either way.
                if (this.pendingStartVoice && saveLayout.getVisibility() == View.VISIBLE) {
                    saveButton.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            MicrophoneActivity activity = MicrophoneActivity.this;
                            if (activity.pendingStartVoice) {
                                activity.saveButton.performClick();
                            }
                            MicrophoneActivity.this.pendingStartVoice = false;
                            Toast.makeText(MyApplication.appContext, R.string.common_saved, Toast.LENGTH_SHORT).show();
                        }
                    }, 1500L);
                }
                return;
            }
            // For an empty phrase, the task rows are hidden and the hint is shown again.
            this.dateLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            saveLayout.setVisibility(View.GONE);
            this.geoLayout.setVisibility(View.GONE);
            this.repeatLayout.setVisibility(View.GONE);
            tagsLayout.setVisibility(View.GONE);
            currentPlaceIndex = -1;
            this.infoText.setVisibility(View.VISIBLE);
            this.soundTypeLayout.setVisibility(View.GONE);
            listening = false;
            if (notifyReceiver) {
                Receiver.showWearVoiceNotification(getApplicationContext(), null, null, false);
            }
        }
    }

    /**
     * Prepares for a new phrase. It loads the label strings on first use, clears MapEditor and
     * picture state, hides the task rows and resets the static reminder results.
     */
    public final void resetUi() {
        listening = false;
        Resources resources = getResources();
        if (resources != null) {
            if (todayWord == null) {
                todayWord = resources.getString(R.string.voice_today);
            }
            if (tomorrowWord == null) {
                tomorrowWord = resources.getString(R.string.voice_tomorrow);
            }
            if (afterTomorrowWord == null) {
                afterTomorrowWord = resources.getString(R.string.voice_aftertomorrow);
            }
            if (byTimeLabel == null) {
                byTimeLabel = resources.getString(R.string.by_time);
            }
            // byDayLabel and byDayTitle are read from the same string.
            if (byDayLabel == null) {
                byDayTitle = resources.getString(R.string.by_day);
                byDayLabel = resources.getString(R.string.by_day);
            }
            if (everLabel == null) {
                everLabel = everTitle = resources.getString(R.string.todo_ever);
            }
            if (byPlaceLabel == null) {
                byPlaceLabel = resources.getString(R.string.by_place);
            }
            if (noteVoiceWord == null) {
                noteVoiceWord = resources.getString(R.string.note_voice).toLowerCase();
            }
        }
        MapEditor.resetState();
        PictureActivity.clearPicture();
        saveLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);
        geoLayout.setVisibility(View.GONE);
        repeatLayout.setVisibility(View.GONE);
        tagsLayout.setVisibility(View.GONE);
        infoTab.setVisibility(View.GONE);
        beforeText.setVisibility(View.GONE);
        infoText.setVisibility(View.VISIBLE);
        soundTypeLayout.setVisibility(View.GONE);
        // reminderIsAbsolute is not reset here; parseVoiceTime clears it on each call.
        reminderMillis = 0L;
        currentPlaceIndex = -1;
        reminderDays = 0;
        reminderHours = 0;
        reminderHourOfDay = -1;
        reminderMinuteOfDay = 0;
    }

    /* вырезает хвост "напомнить за ..." и запоминает смещение */
    public final String stripRemindBefore(String text) {
        // Every call resets the warning state, so a phrase without a tail leaves
        // remindBeforeMillis at 0.
        remindBeforeMillis = 0L;
        phraseFound = false;
        phraseIsDayRelative = false;
        remindBeforeDays = 0;
        String lower = text.toLowerCase();
        relativeDayPhrase = "";
        remindBeforeDaysPhrase = "";
        int wordIndex = -1;
        int wordPosition = -1;
        // Takes the rightmost trigger phrase that starts after index 7, so at least eight
        // characters of task text come before it.
        for (int index = 0; index < remindBeforeWords.length; index++) {
            if (remindBeforeWords[index] != null && remindBeforeWords[index].length() != 0) {
                int position = lower.lastIndexOf(remindBeforeWords[index]);
                if (position > 7 && position > wordPosition) {
                    wordIndex = index;
                    wordPosition = position;
                }
            }
        }
        if (wordIndex == -1) {
            return text;
        }
        // The tail after the trigger must be more than 3 and at most 43 characters long; otherwise
        // the text is returned unchanged.
        if (remindBeforeWords[wordIndex].length() + wordPosition + 3 >= lower.length()) {
            return text;
        }
        if (remindBeforeWords[wordIndex].length() + wordPosition + 3 + 40 < lower.length()) {
            return text;
        }
        if (tagWords.length < 9) {
            return text;
        }
        // The tail is padded with two spaces on each side, so lookups near its start never go
        // below index 0.
        relativeDayPhrase = lower.substring(remindBeforeWords[wordIndex].length() + wordPosition).trim();
        String padded = "  " + relativeDayPhrase + "  ";
        // relativeDayPhrase then holds the trigger plus the tail, for display.
        relativeDayPhrase = remindBeforeWords[wordIndex] + " " + relativeDayPhrase;
        int dayPosition;
        if (tagWords[3].length() > 0) {
            dayPosition = padded.lastIndexOf(tagWords[3]);
        } else {
            dayPosition = -1;
        }
        int dayPosition2;
        if (tagWords[4].length() > 0) {
            dayPosition2 = padded.lastIndexOf(tagWords[4]);
        } else {
            dayPosition2 = -1;
        }
        int dayPosition3;
        if (tagWords[5].length() > 0) {
            dayPosition3 = padded.lastIndexOf(tagWords[5]);
        } else {
            dayPosition3 = -1;
        }
        int hourPosition;
        if (tagWords[6].length() > 0) {
            hourPosition = padded.lastIndexOf(tagWords[6]);
        } else {
            hourPosition = -1;
        }
        int minutePosition;
        if (tagWords[7].length() > 0) {
            minutePosition = padded.lastIndexOf(tagWords[7]);
        } else {
            minutePosition = -1;
        }
        if (dayPosition <= -1) {
            dayPosition = -1;
        }
        // These comparisons leave dayPosition3 at the rightmost of the three day stems, or at -1.
        if (dayPosition2 <= dayPosition) {
            dayPosition2 = dayPosition;
        }
        if (dayPosition3 <= dayPosition2) {
            dayPosition3 = dayPosition2;
        }
        if (dayPosition3 < 0 && hourPosition < 0 && minutePosition < 0) {
            // With no unit words, the tail is read as H:MM. In the padded 1:30, the colon is at 3,
            // minutes 30 add 1,800,000 and hour 1 adds 3,600,000, which is 90 minutes.
            int colon = padded.indexOf(":");
            if (colon > 0) {
                int end = colon + 3;
                String minutes = ScheduleText.firstNumber(padded.substring(colon, end >= padded.length() ? padded.length() : end));
                if (minutes.length() > 0) {
                    int value = Integer.parseInt(minutes);
                    remindBeforeMillis += (long) (value * 60000);
                }
                int start = colon - 2;
                String hours = ScheduleText.firstNumber(padded.substring(start < 0 ? 0 : start, colon));
                if (hours.length() > 0) {
                    int value = Integer.parseInt(hours);
                    remindBeforeMillis += (long) (value * 3600000);
                }
            }
            // The text is cut before the trigger only when an offset was read; parseVoiceTime
            // still sets phraseFound from the shorter length.
            return remindBeforeMillis > 0L ? lower.substring(0, wordPosition) : lower;
        }
        // Day count: the number in the word before the day stem, or 1. With a stem day, the padded
        // tail 2 days has the stem at 4, the slice before it gives 2, and the offset is
        // 172,800,000 ms.
        if (dayPosition3 >= 0) {
            int space = padded.indexOf(" ", dayPosition3);
            if (space > -1) {
                remindBeforeDaysPhrase = padded.substring(dayPosition3, space).trim();
            }
            // A stem within the first three characters has no room for a number before it, so one
            // day is assumed.
            if (dayPosition3 < 3) {
                remindBeforeMillis += 86400000L;
                remindBeforeDays = 1;
            } else {
                int previousSpace = padded.lastIndexOf(" ", dayPosition3 - 2);
                if (previousSpace > -1) {
                    String number = ScheduleText.firstNumber(padded.substring(previousSpace, dayPosition3));
                    if (number.length() > 0) {
                        int value = Integer.parseInt(number);
                        // remindBeforeDaysPhrase gets the number in front of it, for example 2
                        // days.
                        remindBeforeMillis = value * 86400000L + remindBeforeMillis;
                        remindBeforeDays = value;
                        if (space > -1) {
                            remindBeforeDaysPhrase = value + " " + remindBeforeDaysPhrase;
                        }
                    } else {
                        remindBeforeMillis += 86400000L;
                        remindBeforeDays = 1;
                    }
                } else {
                    remindBeforeMillis += 86400000L;
                    remindBeforeDays = 1;
                }
            }
            if (space > -1) {
                remindBeforeDaysPhrase = remindBeforeWords[wordIndex] + " " + remindBeforeDaysPhrase;
            }
        }
        // Hours: the number before the hour stem, or 1 hour.
        if (hourPosition >= 0) {
            if (hourPosition >= 3) {
                int previousSpace = padded.lastIndexOf(" ", hourPosition - 2);
                if (previousSpace > -1) {
                    String number = ScheduleText.firstNumber(padded.substring(previousSpace, hourPosition));
                    if (number.length() > 0) {
                        int value = Integer.parseInt(number);
                        remindBeforeMillis += (long) (value * 3600000);
                    } else {
                        remindBeforeMillis += 3600000L;
                    }
                } else {
                    remindBeforeMillis += 3600000L;
                }
            } else {
                remindBeforeMillis += 3600000L;
            }
        } else {
            // With no hour word but a colon, the H:MM form is read and the method returns before
            // minutes are considered.
            int colon = padded.indexOf(":");
            if (colon > 0) {
                int end = colon + 3;
                String minutes = ScheduleText.firstNumber(padded.substring(colon, end >= padded.length() ? padded.length() : end));
                if (minutes.length() > 0) {
                    int value = Integer.parseInt(minutes);
                    remindBeforeMillis += (long) (value * 60000);
                }
                int start = colon - 2;
                String hours = ScheduleText.firstNumber(padded.substring(start < 0 ? 0 : start, colon));
                if (hours.length() > 0) {
                    int value = Integer.parseInt(hours);
                    remindBeforeMillis += (long) (value * 3600000);
                }
                return remindBeforeMillis > 0L ? lower.substring(0, wordPosition) : lower;
            }
        }
        // Minutes: the number before the minute stem, or 1 minute.
        if (minutePosition >= 0) {
            long step = 60000L;
            int previousSpace;
            String number;
            if (minutePosition >= 3 && (previousSpace = padded.lastIndexOf(" ", minutePosition - 2)) > -1
                    && (number = ScheduleText.firstNumber(padded.substring(previousSpace, minutePosition))).length() > 0) {
                int value = Integer.parseInt(number);
                step = value * 60000;
            }
            remindBeforeMillis = remindBeforeMillis + step;
        }
        // A positive offset cuts the text before the trigger; a warning of one day or more also
        // marks it day-relative.
        if (remindBeforeMillis > 0L) {
            lower = lower.substring(0, wordPosition);
            phraseFound = true;
            if (remindBeforeMillis >= 86400000L) {
                phraseIsDayRelative = true;
            }
        }
        return lower;
    }

    /**
     * Loads every word list and rule the parser needs, finds the views and restores the sound
     * choice; only then does it handle the launch intent.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microphone);
        listening = false;
        fromWidget = false;
        currentTask = null;
        fromApp = true;
        notifyReceiver = false;
        serviceBackPending = true;
        VoiceInput.voiceUnavailable = false;
        Intent intent = getIntent();
        // Lets the window show over the lock screen and turn the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // fromWidget and fromApp are decided once per creation; handleIntent does not
                // change them.
                fromWidget = action.equals("from_widget_day") || action.equals("from_widget_cal");
            }
            fromApp = intent.getIntExtra("from_app", 0) == 1;
        }
        VoiceInput.loadVoiceMode();
        is24Hour = android.text.format.DateFormat.is24HourFormat(this);
        MapEditor.resetState();
        PictureActivity.clearPicture();
        MapEditor.loadSavedPlaces(this);
        // The rules are rebuilt when missing or on every tenth creation; replaceRules itself is
        // read from resources only once per process.
        int counter = ++recreateCounter;
        // правила распознавания перечитываются раз в 10 запусков
        if (rulePatterns == null || counter > 9) {
            recreateCounter = 0;
            String[] aliases = new String[0];
            try {
                // insert_rules holds lowercased words that are inserted at the bracketed positions
                // of replace rules.
                aliases = getResources().getStringArray(R.array.insert_rules);
                for (int index = 0; index < aliases.length; index++) {
                    aliases[index] = aliases[index].trim().toLowerCase();
                }
            } catch (Exception e) {
            }
            if (MicrophoneActivity.replaceRules == null) {
                MicrophoneActivity.replaceRules = getResources().getStringArray(R.array.replace_rules);
            }
            String[] rules = MicrophoneActivity.replaceRules;
            if (rules != null && rules.length != 0) {
                ruleTexts = new ArrayList<>();
                ruleReplacements = new ArrayList<>();
                rulePatterns = new ArrayList<>();
                ArrayList<String> extraTexts = new ArrayList<>();
                ArrayList<String> extraReplacements = new ArrayList<>();
                ArrayList<Pattern> extraPatterns = new ArrayList<>();
                ArrayList<String> underscoreTexts = new ArrayList<>();
                ArrayList<String> underscoreReplacements = new ArrayList<>();
                ArrayList<Pattern> underscorePatterns = new ArrayList<>();
                for (int index = 0; index < MicrophoneActivity.replaceRules.length; index++) {
                    // Each rule has the form text=replacement and is split at the first equals
                    // sign; entries without one are skipped.
                    String[] values = MicrophoneActivity.replaceRules[index].split("=", 2);
                    if (values != null && values.length == 2) {
                        int open = values[0].indexOf("[");
                        int close = values[0].indexOf("]");
                        // A bracketed list such as meet [1,2] noon expands into one rule per
                        // listed insert word, numbered from 1, and a code 0 gives the text with
                        // nothing inserted. With insert words at and on, this gives meet at noon
                        // and meet on noon.
                        if (open > -1 && close > -1 && close > open && aliases.length > 0) {
                            // [1,2] - номера вставок из insert_rules, 0 - без вставки
                            String code = values[0].substring(open + 1, close);
                            String beforeText = values[0].substring(0, open).trim();
                            String afterText = values[0].substring(close + 1).trim();
                            // Empty brackets simply disappear, and the words around them form the
                            // rule text.
                            if (code.length() < 1) {
                                boolean numeric = false;
                                if (code.length() != 0) {
                                    numeric = true;
                                    for (int position = 0; position < code.length(); position++) {
                                        char c = code.charAt(position);
                                        if (c != ',' && c != '0' && c != '1' && c != '2' && c != '3' && c != '4'
                                                && c != '5' && c != '6' && c != '7' && c != '8' && c != '9') {
                                            numeric = false;
                                            break;
                                        }
                                    }
                                }
                                if (!numeric) {
                                    values[0] = (beforeText + " " + afterText).trim();
                                    if (values[1].endsWith("_")) {
                                        underscoreTexts.add(values[0]);
                                        underscoreReplacements.add(values[1]);
                                        underscorePatterns.add(Pattern.compile(wordPattern(values[0]), Pattern.CASE_INSENSITIVE));
                                    } else {
                                        ruleTexts.add(values[0]);
                                        ruleReplacements.add(values[1]);
                                        rulePatterns.add(Pattern.compile(wordPattern(values[0]), Pattern.CASE_INSENSITIVE));
                                    }
                                    continue;
                                }
                            }
                            // Each code must be a number; codes above the number of insert words
                            // are ignored.
                            String[] codes = code.split(",");
                            for (int codeIndex = 0; codeIndex < codes.length; codeIndex++) {
                                int number = Integer.parseInt(codes[codeIndex]);
                                if (number >= 0 && number <= aliases.length) {
                                    if (number == 0) {
                                        String ruleText = (beforeText + " " + afterText).trim();
                                        if (values[1].endsWith("_")) {
                                            underscoreTexts.add(ruleText);
                                            underscoreReplacements.add(values[1]);
                                            underscorePatterns.add(Pattern.compile(wordPattern(ruleText), Pattern.CASE_INSENSITIVE));
                                        } else {
                                            extraTexts.add(ruleText);
                                            extraReplacements.add(values[1]);
                                            extraPatterns.add(Pattern.compile(wordPattern(ruleText), Pattern.CASE_INSENSITIVE));
                                        }
                                    } else {
                                        // Codes count from 1 into aliases; an empty insert word
                                        // adds no rule.
                                        number--;
                                        if (aliases[number].length() > 0) {
                                            String ruleText = (beforeText + " " + aliases[number] + " " + afterText).trim();
                                            if (values[1].endsWith("_")) {
                                                underscoreTexts.add(ruleText);
                                                underscoreReplacements.add(values[1]);
                                                underscorePatterns.add(Pattern.compile(wordPattern(ruleText), Pattern.CASE_INSENSITIVE));
                                            } else {
                                                ruleTexts.add(ruleText);
                                                ruleReplacements.add(values[1]);
                                                rulePatterns.add(Pattern.compile(wordPattern(ruleText), Pattern.CASE_INSENSITIVE));
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Rules without brackets, and every rule when there are no insert
                            // words, are used as written.
                            ruleTexts.add(values[0]);
                            ruleReplacements.add(values[1]);
                            rulePatterns.add(Pattern.compile(wordPattern(values[0]), Pattern.CASE_INSENSITIVE));
                        }
                    }
                }
                // Final list order: plain and inserted rules, then code-0 rules, then all
                // underscore rules. The stop rule in processRecognitionResults depends on this
                // order.
                if (extraTexts.size() > 0 && extraTexts.size() == extraReplacements.size() && extraTexts.size() == extraPatterns.size()) {
                    ruleTexts.addAll(extraTexts);
                    ruleReplacements.addAll(extraReplacements);
                    rulePatterns.addAll(extraPatterns);
                }
                if (underscoreTexts.size() > 0 && underscoreTexts.size() == underscoreReplacements.size()
                        && underscoreTexts.size() == underscorePatterns.size()) {
                    ruleTexts.addAll(underscoreTexts);
                    ruleReplacements.addAll(underscoreReplacements);
                    rulePatterns.addAll(underscorePatterns);
                }
            }
        }
        // The repeat keywords are read again and lowercased on every creation.
        String[] keywords = getResources().getStringArray(R.array.valueTimeSettings);
        timeKeywords = keywords;
        if (keywords != null || keywords.length > 0) {
            for (int index = 0; index < timeKeywords.length; index++) {
                if (timeKeywords[index] != null) {
                    timeKeywords[index] = timeKeywords[index].toLowerCase().trim();
                }
            }
        }
        saveButton = findViewById(R.id.buttonOkEditShort);
        this.dateLayout = (LinearLayout) findViewById(R.id.dateLay);
        timeLayout = (LinearLayout) findViewById(R.id.timeLay);
        geoLayout = (LinearLayout) findViewById(R.id.geoLay);
        repeatLayout = (LinearLayout) findViewById(R.id.repeatLay);
        saveLayout = (LinearLayout) findViewById(R.id.saveLay);
        tagsLayout = (TagsLayout) findViewById(R.id.tagsRealMic);
        soundTypeLayout = (LinearLayout) findViewById(R.id.soundTypeLay);
        infoText = (TextView) findViewById(R.id.infoText);
        this.geoText = (TextView) findViewById(R.id.geoText);
        repeatText = (TextView) findViewById(R.id.repeatText);
        infoTab = (TextView) findViewById(R.id.infoTab);
        beforeText = (TextView) findViewById(R.id.before_text);
        dateText = (TextView) findViewById(R.id.dateText);
        timeText = (TextView) findViewById(R.id.timeText);
        parentLayout = (LinearLayout) findViewById(R.id.parentLay);
        progressBar = (ProgressBar) findViewById(R.id.progressBarHUI2);
        editText = (EditText) findViewById(R.id.editTextHUI2);
        this.soundCheckBoxes[0] = (CheckBox) findViewById(R.id.radioRing);
        this.soundCheckBoxes[1] = (CheckBox) findViewById(R.id.radioNotify);
        this.soundCheckBoxes[2] = (CheckBox) findViewById(R.id.radioNosound);
        this.soundCheckBoxes[0].setTag(Integer.valueOf(0));
        this.soundCheckBoxes[1].setTag(Integer.valueOf(1));
        this.soundCheckBoxes[2].setTag(Integer.valueOf(2));
        tagsLayout.setVisibility(View.GONE);
        // The last sound choice comes from preferences; an out-of-range value becomes 1.
        int savedType = getSharedPreferences("sound_helper", MODE_PRIVATE).getInt("voice_last_sound_type", 0);
        soundType = savedType;
        if (savedType > 2 || savedType < 0) {
            soundType = 1;
        }
        // The boxes are set before their listener is attached, so these setChecked calls do not
        // reach soundTypeListener.
        for (int index = 0; index < soundCheckBoxes.length; index++) {
            soundCheckBoxes[index].setChecked(index == soundType);
        }
        soundCheckBoxes[0].setOnCheckedChangeListener(soundTypeListener);
        this.soundCheckBoxes[1].setOnCheckedChangeListener(soundTypeListener);
        this.soundCheckBoxes[2].setOnCheckedChangeListener(soundTypeListener);
        // текст, набранный вручную, разбирается так же, как распознанный
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only action keys that submit the text start parsing.
                if (actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_SEARCH
                        && actionId != EditorInfo.IME_ACTION_SEND && actionId != EditorInfo.IME_ACTION_NEXT
                        && actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                ArrayList<String> typed = new ArrayList<>();
                typed.add(MicrophoneActivity.this.editText.getText().toString());
                MicrophoneActivity.this.resetUi();
                MicrophoneActivity.this.processRecognitionResults(typed);
                MicrophoneActivity.this.hideKeyboard();
                return true;
            }
        });
        Locale locale = ScheduleText.getLocale();
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        // Weekday and month names come from the locale returned by ScheduleText.getLocale.
        weekdayNames = symbols.getWeekdays();
        dayNames = symbols.getWeekdays();
        // Example: Monday becomes monda, so mondays still matches as the stem plus two letters.
        for (int index = 0; index < weekdayNames.length; index++) {
            if (weekdayNames[index] == null) {
                weekdayNames[index] = "";
            }
            weekdayNames[index] = weekdayNames[index].toLowerCase().trim();
            if (weekdayNames[index].length() > 2) {
                weekdayNames[index] = weekdayNames[index].substring(0, weekdayNames[index].length() - 1);
            }
        }
        monthNames = symbols.getMonths();
        for (int index = 0; index < monthNames.length; index++) {
            if (monthNames[index] == null) {
                monthNames[index] = "";
            }
            monthNames[index] = monthNames[index].toLowerCase().trim();
            if (monthNames[index].length() > 2) {
                monthNames[index] = monthNames[index].substring(0, monthNames[index].length() - 1);
            } else {
                monthNames[index] = monthNames[index] + "";
            }
        }
        Resources resources = getResources();
        // The relative day words are stored in the order the parser indexes them.
        relativeDayWords[0] = resources.getString(R.string.voice_beforeyesterday).trim().toLowerCase();
        relativeDayWords[1] = resources.getString(R.string.voice_yesterday).trim().toLowerCase();
        relativeDayWords[2] = resources.getString(R.string.voice_today).trim().toLowerCase();
        relativeDayWords[3] = resources.getString(R.string.voice_tomorrow).trim().toLowerCase();
        relativeDayWords[4] = resources.getString(R.string.voice_aftertomorrow).trim().toLowerCase();
        relativeDayWords[5] = resources.getString(R.string.voice_aftertomorrow_back).trim().toLowerCase();
        secondsUnit = resources.getString(R.string.my_sec2);
        minutesUnit = resources.getString(R.string.my_min2);
        hoursUnit = resources.getString(R.string.my_hour2);
        // An empty interval word falls back to hoursUnit.
        if ((hourIntervalUnit = resources.getString(R.string.my_hour_interval)).length() == 0) {
            hourIntervalUnit = hoursUnit;
        }
        afterWord = resources.getString(R.string.my_after);
        remindBeforeWords[0] = resources.getString(R.string.remind_before1).toLowerCase().trim();
        remindBeforeWords[1] = resources.getString(R.string.remind_before2).toLowerCase().trim();
        remindBeforeWords[2] = resources.getString(R.string.remind_before3).toLowerCase().trim();
        remindBeforeWords[3] = resources.getString(R.string.remind_before4).toLowerCase().trim();
        // Entries 0 to 2 are after words and 3 to 5 day words.
        tagWords[0] = resources.getString(R.string.my_after);
        tagWords[1] = resources.getString(R.string.my_after2);
        tagWords[2] = resources.getString(R.string.my_after3);
        tagWords[3] = resources.getString(R.string.my_day);
        tagWords[4] = resources.getString(R.string.my_day2);
        tagWords[5] = resources.getString(R.string.my_day3);
        String[] timerValues = resources.getStringArray(R.array.spinnerSortTimerValues);
        try {
            // The timer values are read in reverse order for hours, minutes and seconds. A shorter
            // array leaves the later entries null, and those become empty strings below.
            tagWords[6] = timerValues[2];
            tagWords[7] = timerValues[1];
            tagWords[8] = timerValues[0];
            tagWords[9] = resources.getString(R.string.my_weeks);
        } catch (Exception e) {
        }
        for (int index = 0; index < tagWords.length; index++) {
            if (tagWords[index] == null) {
                tagWords[index] = "";
            }
            tagWords[index] = tagWords[index].toLowerCase().trim();
        }
        // у длинных слов отрезается окончание, к коротким добавляется пробел
        for (int index = 3; index < tagWords.length; index++) {
            if (tagWords[index] == null) {
                tagWords[index] = "";
            } else if (tagWords[index].length() <= 3) {
                if (tagWords[index].length() > 0) {
                    tagWords[index] = tagWords[index] + " ";
                }
            } else {
                tagWords[index] = tagWords[index].substring(0, tagWords[index].length() - 1).trim().toLowerCase();
            }
        }
        // Short after words get a trailing space so that they match only as whole words.
        for (int index = 0; index < 3; index++) {
            if (tagWords[index].length() <= 3 && tagWords[index].length() > 0) {
                tagWords[index] = tagWords[index] + " ";
            }
        }
        // The launching intent is handled only after every word list is ready.
        handleIntent(intent);
        EventStore.initDatabase();
        TimeSettings.resetState();
    }

    /**
     * Stores currentTask when a parsed task is shown, links its selected tags and refreshes
     * widgets. It then closes, either returning the tab to open or broadcasting serviceback.
     */
    public void onSaveVoice(View view) {
        if (MicrophoneActivity.currentTask == null) {
            finish();
            return;
        }
        // If nothing was parsed, the activity just closes.
        if (!listening) {
            finish();
            return;
        }
        EventStore.initDatabase();
        Alarm task = MicrophoneActivity.currentTask;
        int type = task.onDemand;
        // Timed and place tasks take the chosen sound, which is set to 1 when out of range.
        if (type == 0 || type == 1) {
            int sound = soundType;
            if (sound > 2 || sound < 0) {
                soundType = 1;
            }
            task.soundCount = soundType;
        }
        try {
            // For a place task, the edited text is appended to the description on a new line, or
            // becomes the description when it is empty; other tasks take the text as their title.
            if (type == 1) {
                String description = task.desc;
                if (description == null) {
                    task.desc = editText.getText().toString();
                } else if (description.length() != 0) {
                    Alarm current = MicrophoneActivity.currentTask;
                    current.desc = current.desc + "\n" + editText.getText().toString();
                } else {
                    MicrophoneActivity.currentTask.desc = editText.getText().toString();
                }
            } else {
                task.title = editText.getText().toString();
            }
        } catch (Exception e) {
        }
        // The picture source selected in PictureActivity is carried in addressCache.
        MicrophoneActivity.currentTask.addressCache = PictureActivity.currentSource;
        // Geofence data left by the place lookup or the editor is saved with the event; the
        // returned id is used for the tag links.
        int id = EventStore.instance.insertEvent(MicrophoneActivity.currentTask, MapEditor.pointLats, MapEditor.pointLngs,
                MapEditor.markerRadii, MapEditor.markerOutside);
        // Old tag links for this id are cleared before the current selection is linked.
        EventStore.instance.clearEventTags(id);
        ArrayList<Integer> tagIds = TimeSettings.selectedTagIds;
        if (tagIds != null && tagIds.size() > 0) {
            for (int index = 0; index < TimeSettings.selectedTagIds.size(); index++) {
                EventStore.instance.linkTag(id, TimeSettings.selectedTagIds.get(index).intValue());
            }
        }
        Receiver.scheduleCheck();
        if (MicrophoneActivity.currentTask.onDemand == 2) {
            MyWidgetNotes.updateAllFromReceiver(this);
        }
        Receiver.updateWidgets(this);
        Intent intent = new Intent();
        Alarm saved = MicrophoneActivity.currentTask;
        int savedType = saved.onDemand;
        // open_tab is 1 for a timed task, 2 or 3 for a day reminder or note depending on
        // startTime, and 4 for a place task.
        if (savedType == 0) {
            int sound = soundType;
            if (sound > 2 || sound < 0) {
                soundType = 1;
            }
            saved.soundCount = soundType;
            intent.putExtra("open_tab", 1);
        } else if (savedType == 2) {
            // Notes with no deadline get startTime 7952342400000, which is above this threshold,
            // so they open tab 3.
            if (saved.startTime <= 7944566400000L) {
                intent.putExtra("open_tab", 2);
            } else {
                intent.putExtra("open_tab", 3);
            }
        } else if (savedType == 1) {
            int sound = soundType;
            if (sound > 2 || sound < 0) {
                soundType = 1;
            }
            saved.soundCount = soundType;
            intent.putExtra("open_tab", 4);
        }
        // When launched from the app, the tab is returned as the result; otherwise serviceback is
        // broadcast.
        if (!fromApp) {
            Intent broadcast = new Intent("ru.talrolor.schedule.serviceback");
            broadcast.setPackage(MyApplication.packageName);
            sendBroadcast(broadcast);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
        SyncManager.syncNow();
    }

    /**
     * Returns the index of the first repeat keyword, skipping 0 and 3, that occurs anywhere in the
     * lowercase text, even inside a word. Returns -1 when there is no match or no keywords.
     */
    public final int findRepeatType(String text) {
        if (text == null) {
            return -1;
        }
        String[] keywords = timeKeywords;
        if (keywords == null) {
            return -1;
        }
        if (keywords.length == 0) {
            return -1;
        }
        String lower = text.toLowerCase();
        for (int index = 0; index < timeKeywords.length; index++) {
            if (index != 0 && index != 3 && timeKeywords[index] != null && timeKeywords[index].length() != 0
                    && lower.lastIndexOf(timeKeywords[index]) > -1) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Moves focus to the parent layout and hides the soft keyboard for its window.
     */
    public final void hideKeyboard() {
        parentLayout.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
        parentLayout.requestFocus();
    }

    /**
     * Removes the last case-insensitive occurrence of the keyword, leaving a space in its place.
     * An out-of-range index or no match returns the text unchanged.
     */
    public final String removeTimeKeyword(String text, int index) {
        if (index < 0) {
            return text;
        }
        if (index >= timeKeywords.length) {
            return text;
        }
        int position = text.toLowerCase().lastIndexOf(timeKeywords[index]);
        if (position < 0) {
            return text;
        }
        // The position comes from the lowercase copy and is applied to the original text, which
        // relies on lowercasing keeping the length.
        return text.substring(0, position) + " " + text.substring(timeKeywords[index].length() + position);
    }

    /**
     * Swaps the edit field for the level bar while listening, on the UI thread; does nothing until
     * the views exist.
     */
    public final void showProgress(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                MicrophoneActivity activity = MicrophoneActivity.this;
                View bar = activity.progressBar;
                if (bar == null) {
                    return;
                }
                if (activity.editText == null) {
                    return;
                }
                if (visible) {
                    bar.setVisibility(View.VISIBLE);
                    MicrophoneActivity.this.editText.setVisibility(View.GONE);
                } else {
                    bar.setVisibility(View.GONE);
                    MicrophoneActivity.this.editText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Handles the editor result (request 101), recognition results (request 22022) and a cancelled
     * recognition. The hint text is refreshed first.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventStore.initDatabase();
        if (VoiceInput.voiceUnavailable) {
            this.infoText.setText(R.string.install_voice_apk);
        } else {
            this.infoText.setText(R.string.can_use);
        }
        if (resultCode == RESULT_OK) {
            // Back from the editor opened by onEditClick: the edited alarm is taken and saved
            // directly.
            if (requestCode == 101) {
                Alarm edited = TimeSettings.currentAlarm;
                MicrophoneActivity.currentTask = edited;
                if (edited == null) {
                    return;
                }
                editText.setText(ScheduleText.capitalize(edited.title));
                MicrophoneActivity.currentTask.addressCache = PictureActivity.currentSource;
                Alarm task = MicrophoneActivity.currentTask;
                // For timed tasks, the sound chosen in the editor becomes the current choice.
                if (task.onDemand == 0) {
                    soundType = task.soundCount;
                }
                onSaveVoice(null);
            }
            if (requestCode == 22022 && data != null) {
                try {
                    // разные распознаватели возвращают результат под разными ключами
                    ArrayList<String> matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                    // Results are looked for under three extra keys in turn, and only the first
                    // non-null one is used; the third key holds a single string.
                    if (matches == null) {
                        matches = data.getStringArrayListExtra("results_recognition");
                        if (matches == null) {
                            String hypothesis = data.getStringExtra("ru.yandex.speechkit.gui.result");
                            if (hypothesis != null) {
                                ArrayList<String> single = new ArrayList<>();
                                single.add(hypothesis);
                                recognizer.onResults2(single);
                            }
                            return;
                        }
                    }
                    recognizer.onResults2(matches);
                } catch (Exception e) {
                }
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 22022) {
            // Cancelled recognition: the recognizer is released and the activity closes after a
            // delay, 1999 ms for fewer than three attempts and 800 ms otherwise, unless another
            // request is pending.
            VoiceInput.destroyRecognizer();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!VoiceInput.pendingIntent) {
                        MicrophoneActivity.this.finish();
                    }
                }
            }, VoiceInput.voiceAttempts < 3 ? 1999L : 800L);
        }
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Releases the recognizer, cancels notification -111 when mirroring, and then either toggles
     * the wearable mode or clears the wearable notification.
     */
    @Override
    public final void onDestroy() {
        VoiceInput.destroyRecognizer();
        if (notifyReceiver) {
            Receiver.cancelNotification(this, -111);
        }
        if (serviceBackPending) {
            if (Receiver.smartwatchMode) {
                if (notifyReceiver) {
                    SettingsActivity.toggleWearable();
                }
            } else {
                Receiver.showWearVoiceNotification(this, null, null, false);
            }
        }
        super.onDestroy();
        instance = null;
    }

    /**
     * Copies the shown text into the task and opens the matching editor. It keeps the tag
     * selection across TimeSettings.resetState(), and the description is put back after applyAlarm.
     */
    public void onEditClick(View view) {
        if (MicrophoneActivity.currentTask == null) {
            return;
        }
        ArrayList<Integer> tagIds = TimeSettings.selectedTagIds;
        TimeSettings.resetState();
        TimeSettings.selectedTagIds = tagIds;
        Alarm task = MicrophoneActivity.currentTask;
        String description = task.desc;
        int type = task.onDemand;
        if (type == 0) {
            int sound = soundType;
            if (sound > 2 || sound < 0) {
                soundType = 1;
            }
            task.soundCount = soundType;
            try {
                task.title = editText.getText().toString();
            } catch (Exception e) {
            }
        } else if (type == 1) {
            int sound = soundType;
            if (sound > 2 || sound < 0) {
                soundType = 1;
            }
            task.soundCount = soundType;
            try {
                if (description == null) {
                    task.desc = editText.getText().toString();
                } else if (description.length() != 0) {
                    Alarm current = MicrophoneActivity.currentTask;
                    current.desc = current.desc + "\n" + editText.getText().toString();
                } else {
                    MicrophoneActivity.currentTask.desc = editText.getText().toString();
                }
            } catch (Exception e) {
            }
        } else {
            try {
                task.title = editText.getText().toString();
            } catch (Exception e) {
            }
        }
        // Both picture fields get the task's source so that the editor starts from it.
        PictureActivity.pendingSource = PictureActivity.currentSource = MicrophoneActivity.currentTask.addressCache;
        EventStore.initDatabase();
        TimeSettings.applyAlarm(MicrophoneActivity.currentTask, tagIds);
        Alarm edited = MicrophoneActivity.currentTask;
        edited.desc = description;
        int editedType = edited.onDemand;
        Intent intent;
        // Timed tasks open TimeSettings with week 0, day reminders and notes open it with week 3,
        // and place tasks open MapEditor; any other kind returns without opening anything.
        if (editedType == 0) {
            intent = new Intent(this, TimeSettings.class);
            intent.putExtra("week", 0);
        } else if (editedType != 2) {
            if (editedType != 1) {
                return;
            }
            intent = new Intent(this, MapEditor.class);
        } else {
            intent = new Intent(this, TimeSettings.class);
            intent.putExtra("week", 3);
        }
        intent.putExtra("db_id", MicrophoneActivity.currentTask.dbId);
        // Request 101 brings the edited task back to onActivityResult, which saves it.
        startActivityForResult(intent, 101);
    }

    /**
     * A new intent to the running activity is routed like a launch, so a second widget tap saves
     * the shown task.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * The settings item is consumed without any action.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Only when voice input is unavailable, opens the store page of a voice search app; a failure
     * to open is ignored.
     */
    public void startRecognitionMarket(View view) {
        if (VoiceInput.voiceUnavailable) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts a listening session after clearing the screen; it needs the RECORD_AUDIO permission.
     */
    public void voiceTextStart(View view) {
        // A tap on the button, which passes a non-null view, cancels the fast widget's automatic
        // save.
        if (view != null) {
            pendingStartVoice = false;
        }
        VoiceInput.voiceUnavailable = false;
        resetUi();
        hideKeyboard();
        // Without the permission, it only requests it and returns.
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 0);
            return;
        }
        // The new listener is kept in recognizer, which receives results delivered through
        // onActivityResult.
        VoiceInput.startListening(this, recognizer = new VoiceRecognitionListener(), true);
    }

    /**
     * Receives recognition callbacks and passes the first hypothesis to processRecognitionResults.
     */
    public final class VoiceRecognitionListener implements VoiceInput.VoiceCallback {
        /**
         * Guards against processing the same results twice; cleared when speech begins again or
         * listening stops.
         */
        public boolean resultsHandled = false;

        @Override
        public final void onResults2(ArrayList<String> list) {
            // A null list means no recognizer is available, so the install hint is shown and
            // tapping it opens the store page.
            if (list == null) {
                MicrophoneActivity.this.infoText.setText(R.string.install_voice_apk);
                MicrophoneActivity.this.infoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        MicrophoneActivity.this.startRecognitionMarket(view);
                    }
                });
                return;
            }
            // оставляем только первый вариант
            int attempts = 100;
            // Keeps only the first hypothesis; at most 99 others are removed.
            while (list.size() > 1 && --attempts >= 1) {
                list.remove(1);
            }
            if (resultsHandled) {
                return;
            }
            MicrophoneActivity.this.showProgress(false);
            resultsHandled = true;
            MicrophoneActivity.this.processRecognitionResults(list);
            if (VoiceInput.voiceUnavailable) {
                MicrophoneActivity.this.infoText.setText(R.string.install_voice_apk);
                MicrophoneActivity.this.infoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        MicrophoneActivity.this.startRecognitionMarket(view);
                    }
                });
            } else {
                MicrophoneActivity.this.infoText.setText(R.string.can_use);
            }
        }

        /**
         * The level meter reuses the progress bar.
         */
        @Override
        public final void onRmsChanged2(int max, int value) {
            MicrophoneActivity.this.progressBar.setMax(max);
            MicrophoneActivity.this.progressBar.setProgress(value);
        }

        /**
         * New speech: results are accepted again, the meter is shown and the keyboard hidden.
         */
        @Override
        public final void onBeginningOfSpeech2() {
            resultsHandled = false;
            MicrophoneActivity.this.showProgress(true);
            MicrophoneActivity.this.hideKeyboard();
        }

        @Override
        public final void onError(int error) {
            MicrophoneActivity.this.showProgress(false);
            if (VoiceInput.voiceUnavailable) {
                MicrophoneActivity.this.infoText.setText(R.string.install_voice_apk);
            } else {
                MicrophoneActivity.this.infoText.setText(R.string.can_use);
            }
        }

        @Override
        public final void onStopped() {
            resultsHandled = false;
        }

        @Override
        public final void onEndOfSpeech2() {
            MicrophoneActivity.this.showProgress(false);
        }

        /**
         * Ready to listen: the meter is shown.
         */
        @Override
        public final void onReady() {
            MicrophoneActivity.this.showProgress(true);
        }
    }
}
