package ru.talrolor.schedule.flow_new_task;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import app.alarm.Alarm;
import app.events.EventStore;
import app.theme.BaseScheduleActivity;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_main_view.TagAdapter;
import ru.talrolor.schedule.flow_main_view.TagsLayout;

/**
 * Time, date and to-do editor of the event in currentAlarm. Extra "week" picks the page: 0 a
 * time alarm on chosen weekdays (none: once), 2 the time from which a place event is active, 3 a
 * date or, with isTodo, a to-do without date. With "save_local" = 1 the event is stored here
 * (MainActivity.saveQuickEvent); otherwise the caller stores currentAlarm after RESULT_OK.
 */
public class TimeSettings extends BaseScheduleActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /** startTime of a to-do: any value past 7944566400000 (year 2221) means "no date". */
    public static final long TODO_TIME = 7952342400000L;

    public static TimeSettings instance;
    /** The event being edited; MapEditor and PictureActivity fill it too. */
    public static Alarm currentAlarm;
    /** The picked time; -1 means the current time. */
    public static int hour = -1;
    public static int minute = -1;
    /** Kept by resetState: PictureActivity sets it before it resets the rest. */
    public static boolean isTodo = false;
    /** Shared text that becomes the description. */
    public static String pendingDescription;
    public static ArrayList<TagAdapter.Tag> allTags;
    public static ArrayList<Integer> selectedTagIds;

    ScrollView scrollView;
    View timePickerLayout;
    View dateTimeLayout;
    boolean hintShown = false;
    boolean clickHandled = false;
    Handler uiHandler;
    EditText titleEdit;
    public int week = 0;
    public boolean saveLocal = false;
    public TimePicker timePicker;
    public DatePicker datePicker;
    public CheckBox todoBox;
    public LinearLayout daysLayout;
    public TagsLayout tagsLayout;

    public static void resetState() {
        currentAlarm = null;
        hour = -1;
        minute = -1;
        pendingDescription = null;
        selectedTagIds = null;
    }

    public static void applyAlarm(Alarm alarm, ArrayList<Integer> tagIds) {
        currentAlarm = alarm;
        selectedTagIds = tagIds;
        if (alarm == null) return;
        hour = alarm.hour;
        minute = alarm.minute;
        isTodo = alarm.onDemand == 2 && alarm.startTime > 7944566400000L;
    }

    /** "7" gives "07"; longer numbers stay as they are. */
    public static String formatNumber(String number) {
        if (number.length() < 2) return "0" + number;
        return number;
    }

    /** A short month name without its abbreviation dot and with a capital letter: "янв." gives "Янв". */
    public static String localizeMonthName(String name) {
        if (name.endsWith(".")) name = name.substring(0, name.length() - 1);
        if (name.length() == 0) return name;
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /** Draws every tag as a chip, the selected ones marked; clicks go to onTagClick when given. */
    public static void showTags(TagsLayout layout, ArrayList<Integer> selected, View.OnClickListener onTagClick) {
        if (layout == null) return;
        layout.removeAllViews();
        if (allTags == null) return;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, layout.getResources().getDisplayMetrics());
        for (int i = 0; i < allTags.size(); i++) {
            TagAdapter.Tag tag = allTags.get(i);
            boolean on = selected != null && selected.contains(tag.tagId);
            TextView chip = new TextView(layout.getContext());
            chip.setText(tag.text);
            chip.setTag(tag.tagId);
            chip.setSelected(on);
            chip.setBackgroundResource(on ? R.drawable.tag_chip_on : R.drawable.tag_chip_off);
            chip.setTextColor(on ? 0xffffffff : 0xff333333);
            chip.setPadding(pad * 2, pad, pad * 2, pad);
            if (onTagClick != null) chip.setOnClickListener(onTagClick);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
            layout.addView(chip, params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_settings);
        instance = this;
        uiHandler = new Handler(Looper.getMainLooper());
        Intent intent = getIntent();
        week = intent.getIntExtra("week", 0);
        saveLocal = intent.getIntExtra("save_local", 0) == 1;
        int dbId = intent.getIntExtra("db_id", 0);
        EventStore.initDatabase();
        if (currentAlarm == null && dbId > 0) {
            Alarm stored = EventStore.instance.getFirstEvent(dbId);
            if (stored != null) applyAlarm(stored, EventStore.instance.getTagIds(dbId));
        }

        scrollView = (ScrollView) findViewById(R.id.timeScroll);
        dateTimeLayout = findViewById(R.id.dateTimeLayout);
        timePickerLayout = findViewById(R.id.timePickerLayout);
        titleEdit = (EditText) findViewById(R.id.timeTitle);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        datePicker = (DatePicker) findViewById(R.id.timeDate);
        todoBox = (CheckBox) findViewById(R.id.timeTodo);
        daysLayout = (LinearLayout) findViewById(R.id.timeDays);
        tagsLayout = (TagsLayout) findViewById(R.id.timeTags);

        Calendar now = Calendar.getInstance();
        if (hour < 0 || minute < 0) {
            hour = now.get(Calendar.HOUR_OF_DAY);
            minute = now.get(Calendar.MINUTE);
        }
        // The picker is filled without storing, then TimeChangedListener keeps hour and minute.
        timePicker.setOnTimeChangedListener(new NoopTimeChangedListener());
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimeChangedListener());

        Alarm alarm = currentAlarm;
        if (alarm != null && alarm.startTime > 0 && alarm.startTime < 7944566400000L && week != 0) {
            now.setTimeInMillis(alarm.startTime);
        }
        datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            CheckBox box = new CheckBox(this);
            box.setText(dayNames[day]);
            box.setTag(day);
            // Daily (1), weekly on one day (2) and chosen weekdays (3) all show as ticked days.
            box.setChecked(alarm != null && alarm.onDemand == 0 && (alarm.dataType == 1
                    || (alarm.dataType == 2 && alarm.dayOfWeek == day)
                    || (alarm.dataType == 3 && day < alarm.daysOfWeek.length && alarm.daysOfWeek[day])));
            daysLayout.addView(box);
        }

        todoBox.setOnCheckedChangeListener(new NoopCheckedChangeListener());
        todoBox.setChecked(isTodo);
        todoBox.setOnCheckedChangeListener(this);

        // Page: 0 time and weekdays, 2 date and time, 3 date or to-do.
        todoBox.setVisibility(week == 3 ? View.VISIBLE : View.GONE);
        datePicker.setVisibility(week == 2 || (week == 3 && !isTodo) ? View.VISIBLE : View.GONE);
        timePickerLayout.setVisibility(week == 3 ? View.GONE : View.VISIBLE);
        daysLayout.setVisibility(week == 0 ? View.VISIBLE : View.GONE);

        if (alarm != null && alarm.title != null) titleEdit.setText(alarm.title);
        allTags = EventStore.instance.getAllTags();
        showTags(tagsLayout, selectedTagIds, this);

        // An empty title gets the focus and keyboard; otherwise the picker is scrolled into view.
        uiHandler.postDelayed(titleEdit.length() == 0 ? new TimeSettings$3(this) : new TimeSettings$2(this), 300);
    }

    /** The to-do box hides the date picker. */
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        isTodo = checked;
        datePicker.setVisibility(checked ? View.GONE : View.VISIBLE);
    }

    /** A tag chip was tapped: its tag id is selected or unselected. */
    @Override
    public final void onClick(View chip) {
        Integer tagId = (Integer) chip.getTag();
        if (selectedTagIds == null) selectedTagIds = new ArrayList<>();
        if (!selectedTagIds.remove(tagId)) selectedTagIds.add(tagId);
        showTags(tagsLayout, selectedTagIds, this);
    }

    public void onAttachClick(View view) {
        startActivity(new Intent(this, PictureActivity.class));
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onSaveClick(View view) {
        Alarm alarm = currentAlarm;
        if (alarm == null) {
            alarm = currentAlarm = new Alarm();
            // A new event on the place page is a place event.
            if (week == 2) alarm.onDemand = 1;
        }
        alarm.title = titleEdit.getText().toString().trim();
        if (pendingDescription != null && (alarm.desc == null || alarm.desc.length() == 0)) {
            alarm.desc = pendingDescription;
        }
        if (saveLocal && alarm.title.length() == 0 && (alarm.desc == null || alarm.desc.length() == 0)) {
            new AlertDialog.Builder(this).setMessage(R.string.time_no_title)
                    .setPositiveButton(android.R.string.ok, new DismissListener()).show();
            return;
        }
        hour = timePicker.getCurrentHour();
        minute = timePicker.getCurrentMinute();
        Calendar cal = Calendar.getInstance();
        // An edited alarm keeps its own date; a past one, like a new one, starts from today.
        if (week == 0 && alarm.timestamp > cal.getTimeInMillis()) cal.setTimeInMillis(alarm.timestamp);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (week != 0) cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (week == 0) {
            alarm.onDemand = 0;
            int mask = 0;
            for (int i = 0; i < daysLayout.getChildCount(); i++) {
                CheckBox box = (CheckBox) daysLayout.getChildAt(i);
                if (box.isChecked()) mask |= 1 << (Integer) box.getTag();
            }
            // Monthly, yearly and n-day repeats keep their type; only their time changes.
            if (alarm.dataType <= 3) {
                alarm.dataType = mask == 0 ? 0 : 3;
                alarm.setDaysOfWeekMask(mask);
            }
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            // Once: the next time the clock shows hour:minute.
            if (cal.getTimeInMillis() <= System.currentTimeMillis()) cal.add(Calendar.DAY_OF_MONTH, 1);
            alarm.timestamp = cal.getTimeInMillis();
        } else if (week == 3) {
            alarm.onDemand = 2;
            alarm.dataType = 0;
            // Dated tasks ring at 9:05 (Alarm pins that time).
            hour = 9;
            minute = 5;
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            alarm.startTime = isTodo ? TODO_TIME : cal.getTimeInMillis();
        } else {
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            alarm.startTime = cal.getTimeInMillis();
        }
        alarm.hour = hour;
        alarm.minute = minute;
        alarm.day = cal.get(Calendar.DAY_OF_MONTH);
        alarm.month = cal.get(Calendar.MONTH);
        alarm.timezone = Alarm.currentZoneOffset();
        // The next time on the ticked weekdays: an edit is stored without insertEvent's recount.
        if (week == 0) alarm.calcNextTrigger(false);
        // The attachment chosen in PictureActivity is stored with the event.
        String source = PictureActivity.pendingSource;
        if (source != null && source.length() > 0) alarm.addressCache = source;
        setResult(RESULT_OK, new Intent());
        finish();
        // Stored with the points of MapEditor and the selected tags, as MapEditor does.
        if (saveLocal) MainActivity.saveQuickEvent();
    }

    @Override
    public void onDestroy() {
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (instance == this) instance = null;
    }
}
