/*
 * Shows one calendar day as a vertical 24-hour timeline and lets the user add a timed or all-day
 * item by tapping an hour or the calendar control. loadDay normalizes the day from the "day_start"
 * extra, then refreshEvents loads that day's items from Database, places timed items beside the
 * hour views and puts other types into the all-day list. Tapping an hour opens an input panel with
 * a five-minute seek bar and a sound choice; onSaveClick turns these into a ScheduleItem, saves it
 * and re-runs refreshEvents, which ends in onRemoveMic to reset the panel. dispatchTouchEvent
 * reads swipes: sideways ones relaunch this activity for the adjacent day through onNewIntent, and
 * two upward ones at the bottom of the content close it. Layout sizes and colors sit in static
 * fields that onCreate fills before the first refresh.
 */
package ru.talrolor.schedule.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.common.BaseActivity;
import app.core.common.Database;
import app.core.common.Prefs;
import app.core.common.ScheduleItem;
import app.core.common.listeners.AllDayItemClickListener;
import app.core.common.listeners.ItemClickListener;
import app.core.common.listeners.ItemLongClickListener;
import app.core.common.notify.ChangeNotifier;
import app.core.common.util.SpeechHelper;
import app.core.common.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import ru.talrolor.schedule.MainActivity;
import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.Receiver;
import ru.talrolor.schedule.TimeSettings;

import style.theme.attrs.res.util.ThemeAttrs;

@SuppressWarnings("FieldCanBeLocal")
public class TimeLineActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it holds the live activity or null.
     */
    public static TimeLineActivity instance = null;
    public static boolean is24Hour;
    /**
     * onCreate overwrites these three defaults with pixel values converted from 3dp, 38dp and
     * 14dp; refreshEvents and the hour click listener use them to turn an hour and its fraction
     * into a y position.
     */
    public static int hourMargin = 5;
    public static float hourHeight = 38f;
    public static int scrollOffset = 0;
    /**
     * Both colors are resolved from theme attributes in onCreate; primary marks hours that have an
     * item or the current time, third marks the rest.
     */
    public static int primaryColor = Color.BLACK;
    public static int thirdColor = Color.BLACK;
    /**
     * Earliest hour to scroll to after a refresh; 1000 means no timed item or now-marker was
     * found, and -1 means an all-day item forces the top.
     */
    public static int firstHour = 1000;
    /**
     * Index of the checked ring checkbox (0, 1 or 2); onSaveClick copies it into timed items only.
     */
    public static int soundType = 0;

    public RelativeLayout timeContent;
    public LinearLayout hoursLayout;
    public LinearLayout decorationLayout;
    public TextView titleView;
    public RelativeLayout micLayout;
    public RelativeLayout rootLayout;
    public RelativeLayout scrollContent;
    public RelativeLayout minutesLayout;
    public LinearLayout ringTypeLayout;
    public EditText textInput;
    public ProgressBar progressBar;
    public SeekBar minutesSeekBar;
    public TextView minutesLabel;
    public ScrollView scrollView;
    /**
     * Filled in onCreate from the 24 children of hoursLayout; the array index equals the hour,
     * which is also stored as each view's tag.
     */
    public TextView[] hourViews;
    /**
     * Per-hour flag rebuilt by refreshEvents; updateHourStyles uses it to decide which hours get
     * the larger primary style.
     */
    public final boolean[] hasEvent = new boolean[24];
    /**
     * Local midnight plus 1 ms of the shown day, set by loadDay; marker positions and saved times
     * are offsets from it.
     */
    public long dayStart = 0;
    public int month = 0;
    public int dayOfMonth = 0;
    public final CheckBox[] ringCheckBoxes = new CheckBox[3];
    /**
     * -1 means no hour selected, 0 to 23 an hour tapped on the timeline, and 1000 the all-day
     * entry opened by onCalendarClick.
     */
    public int selectedHour = -1;
    /**
     * True on the first load from onCreate and false on onNewIntent; passed to refreshEvents as
     * scrollAnimated.
     */
    public boolean animate = true;
    public Animation slideFromLeft;
    public Animation slideFromRight;
    public Handler handler;
    /**
     * Raw screen coordinates of the gesture start; both near zero act as "no gesture in progress"
     * in dispatchTouchEvent.
     */
    public float touchStartX;
    public float touchStartY;

    /**
     * Resets every hour label to the unselected look: right aligned, transparent background, and
     * primary color at 16sp where hasEvent is set or third color at 14sp otherwise. Right padding
     * is 6dp in 24-hour mode and 3dp otherwise. It undoes the fill given to a tapped hour, so the
     * hour listener calls it before highlighting a new one.
     */
    public final void updateHourStyles() {
        final float hourTextPadding = 3f;
        final float hourTextPaddingBig = 6f;
        final float hourTextSize = 14f;
        final float hourTextSizeBig = 16f;
        //
        int xdpi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, is24Hour ? hourTextPaddingBig : hourTextPadding, getResources().getDisplayMetrics());
        //
        if (hourViews.length != hasEvent.length) return;
        for (int i = 0; i < hourViews.length; i++) {
            hourViews[i].setPadding(0, 0, xdpi, 0);
            hourViews[i].setBackgroundResource(android.R.color.transparent);
            hourViews[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            if (hasEvent[i]) {
                hourViews[i].setTextColor(primaryColor);
                hourViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, hourTextSizeBig);
            } else {
                hourViews[i].setTextColor(thirdColor);
                hourViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, hourTextSize);
            }
        }
    }

    /**
     * Builds and saves a ScheduleItem from the input panel. selectedHour 1000 gives an all-day
     * item (type 2); 0 to 23 gives a timed item (type 0) at that hour plus the seek bar minutes.
     * Clearing lastTouchTime keeps the release of the tap that triggered the save from being read
     * as a swipe.
     */
    public void onSaveClick(View view) {
        pendingClose = false;
        lastTouchTime = 0;
        // Reached when nothing is selected, for example when the editor action fires with the
        // panel closed.
        if (selectedHour < 0) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            return;
        }
        final ScheduleItem event = new ScheduleItem();
        Calendar calendar = Calendar.getInstance();
        event.uid = ScheduleItem.newUid();
        event.text = textInput.getText().toString();
        // Empty text is not rejected anywhere in this method.
        event.text = Utils.strip(event.text, " ");

        if (selectedHour == 1000) {
            // All-day items store baseTime as dayStart plus 9 h 5 min, keep time at 0 and mirror
            // 09:05 in hour and minute.
            event.baseTime = dayStart + (9 * 60 * 60 * 1000L); // 09:00
            event.baseTime += 5 * 60 * 1000L; // 5 min
            event.time = 0;
            event.type = 2;
            event.enabled = 1;
            event.repeatType = 0;
            event.repeatCount = 0;
            event.hour = 9;
            event.minute = 5;
            event.month = month;
            event.day = dayOfMonth;
        } else {
            if (selectedHour < 0 || selectedHour >= 24) {
                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                return;
            }
            // Seek bar progress runs 0 to 12 and maps to (progress - 1) * 5 minutes, so progress 1
            // is :00, 7 is :30 and 12 is :55; progress 0 gives -5, five minutes before the
            // selected hour.
            int minutes = minutesSeekBar.getProgress() - 1;
            minutes *= 5;
            boolean carry = false;
            // For -5 the hour steps back and minutes become 55: hour 10 becomes 09:55, while hour
            // 0 gives hour -1 and a time of dayStart minus 5 minutes, 23:55 of the previous day.
            if (minutes < 0) {
                selectedHour--; // 00:00 -> 23:55 yesterday
                minutes = 60 - 5;
                carry = true;
            }
            if (minutes > 59) {
                minutes = 55;
            }
            event.baseTime = System.currentTimeMillis();
            // Example: selectedHour 14 with progress 7 gives dayStart + 14 h + 30 min.
            event.time = dayStart + selectedHour * 60L * 60L * 1000L + minutes * 60 * 1000;
            event.soundType = soundType;
            event.type = 0;
            event.enabled = 1;
            event.repeatType = 0;
            event.repeatCount = 0;
            event.hour = selectedHour;
            // Only the hour-0 carry case reaches this, storing hour 23 of the previous day.
            if (event.hour < 0) event.hour = 23;
            event.minute = minutes;
            event.month = month;
            event.day = dayOfMonth;
            // Restores selectedHour so the open panel still refers to the tapped hour if the save
            // is refused below.
            if (carry) selectedHour++;
            // Items whose trigger is already past are refused with a toast and nothing is saved;
            // the panel stays open with its text.
            if (event.getTriggerTime() < System.currentTimeMillis()) {
                Toast.makeText(this, getResources().getString(R.string.past_time), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        //
        Database.ensureOpen();
        Database.instance.save(event, null, null, null, null);
        refreshEvents(false, true);
        hideKeyboard();
        Receiver.updateAlarms(this);
        ChangeNotifier.notifyChanged();
    }

    /**
     * Time of the last ACTION_DOWN. Several input handlers set it to 0 so the current gesture's
     * release counts as older than 500 ms and is not taken as a swipe.
     */
    public long lastTouchTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final float currentX = ev.getRawX();
        final float currentY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = currentX;
                touchStartY = currentY;
                lastTouchTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move with no recorded start takes this point as the new start.
                if (touchStartX < 0.01f && touchStartY < 0.01f) {
                    touchStartX = currentX;
                    touchStartY = currentY;
                    lastTouchTime = System.currentTimeMillis();
                }
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Long presses, and gestures whose lastTouchTime a child handler cleared, end here
                // without a swipe.
                if ((System.currentTimeMillis() - lastTouchTime) > 500) {
                    touchStartX = 0;
                    touchStartY = 0;
                    return super.dispatchTouchEvent(ev);
                }
                final float deltaY = touchStartY - currentY;
                final float deltaX = touchStartX - currentX;
                if (touchStartX < 0.01f && touchStartY < 0.01f) return super.dispatchTouchEvent(ev);
                // With deltaX 0 the float division gives infinity, counted as vertical, or NaN
                // when deltaY is also 0, which fails both ratio tests and falls through to the
                // reset below.
                if ((Math.abs(deltaY) / Math.abs(deltaX)) > 1.5f) {
                    // vertical slide
                    if (Math.abs(deltaY) < 60) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // Negative deltaY means the finger moved down the screen, which cancels any
                    // armed close.
                    if (deltaY < 0) {
                        touchStartX = 0;
                        touchStartY = 0;
                        pendingClose = false;
                        return super.dispatchTouchEvent(ev);
                    }
                    int make_close = scrollContent.getMeasuredHeight();
                    int content_scrollY = scrollView.getScrollY();
                    int scroll_visible = scrollView.getHeight();
                    // Holds only when the visible area reaches the end of the content, e.g.
                    // content 1200 px tall, scrollY 400 and visible height 800.
                    if (make_close <= (content_scrollY + scroll_visible)) {
                        // scrolled to the bottom: the second swipe up closes the screen
                        if (pendingClose) {
                            touchStartX = 0;
                            touchStartY = 0;
                            onRemoveMic(null);
                            finish();
                            try {
                                overridePendingTransition(R.anim.fade_in_sys, R.anim.slide_up);
                            } catch (Exception e) {
                                /**/
                            }
                            return true;
                        } else pendingClose = true;
                    } else {
                        pendingClose = false;
                    }
                    touchStartX = 0;
                    touchStartY = 0;
                    return super.dispatchTouchEvent(ev);
                } else {
                    pendingClose = false;
                    touchStartX = 0;
                    touchStartY = 0;
                    if ((Math.abs(deltaY) / Math.abs(deltaX)) < 0.5f) {
                        if (Math.abs(deltaX) < 60) {
                            return super.dispatchTouchEvent(ev);
                        }
                        // horizontal slide
                        Intent intent = new Intent(this, TimeLineActivity.class);
                        // One day in milliseconds; loadDay re-normalizes the result, so a 23- or
                        // 25-hour day across a clock change still lands on the intended date.
                        long previous = 24 * 60 * 60 * 1000L;
                        // deltaX below zero means the finger moved right, which goes back one day.
                        if (deltaX < 0) {
                            // to prev day
                            intent.putExtra("day_start", dayStart - previous);
                        } else {
                            // to next day
                            intent.putExtra("day_start", dayStart + previous);
                        }
                        // With these flags the running instance is reused and gets the intent in
                        // onNewIntent instead of a new copy being stacked on it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        return true;
                    }
                }
                // Diagonal gestures between the two ratios end here.
                touchStartX = 0;
                touchStartY = 0;
                break;
            }
            default: {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Inflates one row for a non-timed item into the given all-day container; null arguments are
     * ignored.
     */
    public final void addEventView(LinearLayout layout, ScheduleItem event) {
        if (event == null || layout == null) return;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout forEvent = (RelativeLayout) inflater.inflate(R.layout.timeline_inflater_point, layout, false);
        TextView theTextView = (TextView) forEvent.findViewById(R.id.timelineItem);
        theTextView.setText(event.getTitle());
        layout.addView(forEvent);
        theTextView.setOnClickListener(new AllDayItemClickListener(this, event));
    }

    /**
     * Receives SpeechHelper callbacks while dictation runs, showing the progress bar as a level
     * meter in place of the text field and writing the first recognized phrase into textInput.
     */
    public class VoiceInputListener implements SpeechHelper.SpeechListener {

        public boolean resultHandled = false;

        @Override
        public void onSpeechReady() {
            setProgressVisible(true);
        }

        @Override
        public void onSpeechEnded() {
            setProgressVisible(false);
        }

        @Override
        public void onSpeechResults(ArrayList<String> textResults) {
            if (textResults != null && textResults.size() > 0) {
                // Only the first non-empty result set is applied until clearResultFlag or
                // onSpeechCancel resets the flag.
                if (resultHandled) {
                    return;
                }
                resultHandled = true;
                textInput.setText(textResults.get(0));
                // Clearing lastTouchTime keeps the current touch release from being read as a
                // swipe.
                lastTouchTime = 0;
            }
            setProgressVisible(false);
        }

        @Override
        public void onSpeechCancel() {
            resultHandled = false;
            lastTouchTime = 0;
            setProgressVisible(false);
            hideKeyboard();
        }

        @Override
        public void onSpeechLevel(int maxDb, int dB) {
            // The bar's maximum follows maxDb, so its fill shows the current level as a share of
            // that maximum.
            progressBar.setMax(maxDb);
            progressBar.setProgress(dB);
        }

        @Override
        public void onError(int errorCode) {
            setProgressVisible(false);
        }

        @Override
        public void clearResultFlag() {
            resultHandled = false;
        }
    }

    /**
     * Makes the three ring checkboxes act as one radio group; the tapped box's tag is its index
     * and becomes soundType.
     */
    public final CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int tagInt = (Integer) buttonView.getTag();
            soundType = tagInt;
            pendingClose = false;
            // detach while changing states
            for (int i = 0; i < ringCheckBoxes.length; i++) {
                ringCheckBoxes[i].setOnCheckedChangeListener(noopCheckListener);
            }
            //
            if (!isChecked) {
                // none checked, keep the clicked one checked
                for (int i = 0; i < ringCheckBoxes.length; i++) {
                    if (i != tagInt) {
                        ringCheckBoxes[i].setChecked(false);
                    }
                }
                ringCheckBoxes[tagInt].setChecked(true);
            } else {
                for (int i = 0; i < ringCheckBoxes.length; i++) {
                    // one is checked, uncheck all others
                    if (i != tagInt) {
                        ringCheckBoxes[i].setChecked(false);
                    }
                }
            }
            //
            for (int i = 0; i < ringCheckBoxes.length; i++) {
                ringCheckBoxes[i].setOnCheckedChangeListener(checkChangeListener);
            }
        }
    };

    /**
     * Placeholder attached by checkChangeListener while it changes states itself.
     */
    public final CompoundButton.OnCheckedChangeListener noopCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // no operation
        }
    };

    /**
     * Items of the shown day as last read from Database; refreshEvents reuses this list when
     * reCheck is false.
     */
    public ArrayList<ScheduleItem> events = null;

    /**
     * Reads and normalizes the day from the "day_start" extra, then redraws. A null intent or a
     * missing or zero extra finishes the activity and returns false. readFromCache true (from
     * onNewIntent) means no animated scroll but a directional slide; false (from onCreate) means
     * the opposite.
     */
    public final boolean loadDay(Intent intent, final boolean readFromCache) {
        if (intent == null) {
            finish();
            return false;
        }
        animate = !readFromCache;
        long previousDayStart = dayStart;
        dayStart = intent.getLongExtra("day_start", 0);
        //
        if (dayStart == 0) {
            finish();
            return false;
        }
        // normalize to the start of the day
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStart + 10 * 60 * 60 * 1000);
        calendar.set(Calendar.MILLISECOND, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        dayStart = calendar.getTimeInMillis();
        // Month and day are read 10 hours into the day so they belong to the normalized date;
        // month stays zero-based as Calendar returns it.
        calendar.setTimeInMillis(dayStart + 10 * 60 * 60 * 1000);
        month = calendar.get(Calendar.MONTH) - 0;
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        //
        onRemoveMic(null);
        refreshEvents(animate, true);
        //
        if (handler == null) {
            handler = new Handler();
        }
        // Cancels a second refresh still pending from an earlier loadDay so quick swipes do not
        // stack callbacks.
        handler.removeCallbacksAndMessages(null); // prevent multiple call
        // This second pass reuses the loaded list and recomputes marker positions from the hour
        // views' getTop, which holds real values only once the views have been laid out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshEvents(animate, false);
            }
        }, 500);
        if (readFromCache) {
            rootLayout.clearAnimation();
            // A smaller new dayStart means going back, so content slides in from the left; a
            // larger one slides in from the right.
            if (previousDayStart > dayStart) {
                if (slideFromLeft != null) {
                    scrollContent.startAnimation(slideFromLeft);
                }
            } else if (previousDayStart < dayStart) {
                if (slideFromRight != null) {
                    scrollContent.startAnimation(slideFromRight);
                }
            }
        }
        //
        return true;
    }

    /**
     * Redraws the shown day: sets the title, clears and rebuilds the timeline and all-day
     * containers, marks hours in hourViews and hasEvent, and picks firstHour for scrolling.
     * reCheck or a null list reloads from Database, and scrollAnimated decides whether the scroll
     * runs, after 150 ms. Unless loading fails it ends with onRemoveMic, closing and clearing any
     * open input panel.
     */
    public final void refreshEvents(final boolean scrollAnimated, final boolean reCheck) {
        final int scrollDY = scrollAnimated ? 150 : 0;
        pendingClose = false;
        if (reCheck || events == null) {
            Database.ensureOpen();
            events = Database.instance.getItems(18, 0, null, dayStart);
        }
        if (events == null) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            titleView.setText("Error");
            return;
        }
        // set title: current day
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayStart + 10 * 60 * 60 * 1000);
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        String targetText;
        // Uses the app's weekday names indexed by Calendar.DAY_OF_WEEK when they exist and
        // Prefs.dateStyle is not 1; otherwise the system formats the weekday.
        if (MainActivity.weekDayNames != null && weekDay >= 0 && weekDay <= MainActivity.weekDayNames.length && Prefs.dateStyle != 1) {
            targetText = MainActivity.weekDayNames[weekDay] + ", " + DateUtils.formatDateTime(this, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        } else {
            targetText = DateUtils.formatDateTime(this, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        }
        //
        targetText += events.size() > 0 ? ("  *" + events.size()) : "";
        titleView.setText(targetText);
        //
        firstHour = 1000;
        RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.idForTimelineContent);
        rlayout.removeAllViews();
        LinearLayout alldayContent = (LinearLayout) findViewById(R.id.idAllDayContent);
        alldayContent.removeAllViews();
        Arrays.fill(hasEvent, false);

        int maxHourNow = -1;
        //
        long current = System.currentTimeMillis();
        // Hours since dayStart as a fraction; it falls between 0 and 24 only when the shown day is
        // today.
        float hourNow = (current - dayStart);
        hourNow /= (60f * 60f * 1000f);
        if (hourNow >= 0f && hourNow <= 24f) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout forEvent;
            forEvent = (RelativeLayout) inflater.inflate(R.layout.timeline_inflate_now, rlayout, false);
            //
            RelativeLayout.LayoutParams paramsEv;
            //
            paramsEv = (RelativeLayout.LayoutParams) forEvent.getLayoutParams();
            final int spaceToTopHour0 = hourViews[(int) hourNow].getTop();
            // A marker's y is the top of its hour view plus the decoration's offset, minus
            // scrollOffset, plus the hour fraction times hourHeight; at 14:30 that is
            // hourViews[14]'s top plus half of hourHeight.
            int spaceToHourInView = spaceToTopHour0 + decorationLayout.getTop() - scrollOffset;
            paramsEv.setMargins(hourMargin, spaceToHourInView + (int) ((hourNow - (int) hourNow) * hourHeight), 0, 0);
            //
            hourViews[(int) hourNow].setTextColor(primaryColor);
            hourViews[(int) hourNow].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The current hour is styled and counted like an hour that has an item.
            hasEvent[(int) hourNow] = true;
            maxHourNow = (int) hourNow;
            if (firstHour == 1000 && firstHour > maxHourNow) firstHour = maxHourNow;
            //
            paramsEv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlayout.addView(forEvent);
        }
        //
        for (int i = events.size() - 1; i >= 0; i--) {
            ScheduleItem event = events.get(i);
            if (event == null) continue;
            if (event.type == 0) {
                // nextTime, when set, takes precedence over time for the position.
                long time = event.nextTime > 0 ? event.nextTime : event.time;
                float hours = (time - dayStart) / (60f * 60f * 1000f);
                // Items outside the shown day are skipped, which keeps (int) hours within 0 to 23.
                if (hours < 0 || hours > 23.9996f) {
                    continue;
                }
                //
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RelativeLayout forEvent;
                forEvent = (RelativeLayout) inflater.inflate(R.layout.timeline_inflater_point, rlayout, false);
                TextView theTextView = (TextView) forEvent.findViewById(R.id.timelineItem);
                // Both the row and its text carry the item id as tag.
                forEvent.setTag(event.id);
                theTextView.setTag(event.id);
                //
                RelativeLayout.LayoutParams paramsEv;
                //
                paramsEv = (RelativeLayout.LayoutParams) forEvent.getLayoutParams();
                final int spaceToTopHour0 = hourViews[(int) hours].getTop();
                int spaceToHourInView = spaceToTopHour0 + decorationLayout.getTop() - scrollOffset;
                paramsEv.setMargins(hourMargin, spaceToHourInView + (int) ((hours - (int) hours) * hourHeight), 0, 0);
                //
                hourViews[(int) hours].setTextColor(primaryColor);
                hourViews[(int) hours].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                hasEvent[(int) hours] = true;
                if (firstHour > (int) hours) {
                    firstHour = (int) hours;
                }
                //
                paramsEv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                //
                theTextView.setText(event.getTitle());
                rlayout.addView(forEvent);
                theTextView.setOnClickListener(new ItemClickListener(this, event));
                theTextView.setOnLongClickListener(new ItemLongClickListener(this));
            } else {
                addEventView(alldayContent, event);
                // After an all-day item sets -1, later timed items cannot raise it again since -1
                // is never greater than their hour, so the view scrolls to the top where the
                // all-day list is.
                firstHour = -1;
            }
        }
        // With no items, scrolling starts at 08:00 unless the now-marker supplied the current
        // hour.
        if (events.size() == 0 && maxHourNow < 0) {
            firstHour = 8; // "8:00"
        } else if (events.size() == 0 && maxHourNow >= 0) {
            firstHour = maxHourNow;
        }
        // Late starts are capped at 18; the 1000 sentinel and -1 pass through unchanged.
        if (firstHour < 1000 && firstHour > 18) {
            firstHour = 18;
        }
        //
        if (firstHour < 25 && firstHour > 2) {
            if (scrollAnimated) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, (int) (hourHeight * (firstHour - 2)));
                    }
                }, scrollDY);
            }
        } else {
            if (scrollAnimated) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                }, scrollDY);
            }
        }
        //
        onRemoveMic(null);
    }

    /**
     * Armed by the first upward swipe at the bottom of the content, so a second one closes the
     * activity; nearly every other action clears it.
     */
    public boolean pendingClose = false;

    /**
     * Shows or hides the input panel, stopping dictation and hiding the progress bar in both
     * cases. leftDp and topDp are converted from dp, while topOffsetPx is already in pixels and is
     * added to the top margin.
     */
    public final void showInputPanel(boolean show, float leftDp, float topDp, int topOffsetPx) {
        pendingClose = false;
        SpeechHelper.stop();
        setProgressVisible(false);
        if (show) {
            int marginLeft_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDp, getResources().getDisplayMetrics());
            int marginTop_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topDp, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micLayout.getLayoutParams();
            params.setMargins(marginLeft_px, marginTop_px + topOffsetPx, 0, 0);
            micLayout.setVisibility(View.VISIBLE);
            micLayout.setLayoutParams(params);
            // Forces the soft keyboard only when the text field lacks focus; errors from the input
            // method service are ignored.
            if (! textInput.hasFocus()) {
                try {
                    textInput.requestFocus();
                    InputMethodManager imm;
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    textInput.requestFocus();
                } catch (Exception e) {
                    // ignored
                }
            }
        } else {
            micLayout.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    /**
     * Opens the panel for an all-day item at a fixed spot near the top, hides the minute and sound
     * controls and sets selectedHour to 1000, which onSaveClick reads as all-day.
     */
    public void onCalendarClick(View view) {
        //
        float padLeft = 15.5f;
        int padTop = 10;
        //
        try {
            scrollView.smoothScrollTo(0, 0);
        } catch (Exception e) {
            scrollView.scrollTo(0, 0);
        }
        //
        showInputPanel(true, padLeft, padTop, 0);
        //
        updateHourStyles();
        minutesLayout.setVisibility(View.GONE);
        ringTypeLayout.setVisibility(View.GONE);
        selectedHour = 1000;
        pendingClose = false;
    }

    /**
     * Moves focus to the root layout before and after hiding the keyboard so the text field does
     * not keep it.
     */
    public final void hideKeyboard() {
        //
        rootLayout.requestFocus();
        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        rootLayout.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_time_line);
        //
        MainActivity.loadSettings();
        is24Hour = DateFormat.is24HourFormat(this);
        //
        Locale lo = Utils.getLocale();
        if (lo == null) lo = Locale.ENGLISH;
        //
        pendingClose = false;
        lo.getLanguage().toLowerCase().contains("en");
        //
        primaryColor = b.e.c.a_2.b(this, ThemeAttrs.resolve(R.attr.color_primary_text));
        thirdColor = b.e.c.a_2.b(this, ThemeAttrs.resolve(R.attr.color_third_text));
        //
        hourMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        hourHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        //
        hoursLayout = (LinearLayout) findViewById(R.id.hoursTimeLine);
        scrollView = (ScrollView) findViewById(R.id.timelineScroll);
        titleView = (TextView) findViewById(R.id.timelineTitle);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TimeLineActivity.this, TimeLineActivity.class);
                // Subtracting 10 hours cancels the 10 hours loadDay adds before cutting to
                // midnight, so this opens today.
                intent.putExtra("day_start", System.currentTimeMillis() - 10 * 60 * 60 * 1000L);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        //
        rootLayout = (RelativeLayout) findViewById(R.id.idTimelineParentAll);
        textInput = (EditText) findViewById(R.id.idTimelineText);
        // A touch on the text field clears lastTouchTime so its release is not taken as a swipe.
        textInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchTime = 0;
                return false;
            }
        });
        textInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any of these IME actions saves, so the keyboard's done, go, send, next or search
                // key works like the save button.
                if ((actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    onSaveClick(null);
                    return true;
                }
                return false;
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.idTimelineProgressBar);
        //
        minutesSeekBar = (SeekBar) findViewById(R.id.idTimelineSeekbar);
        minutesLabel = (TextView) findViewById(R.id.idShowMinutes);
        micLayout = (RelativeLayout) findViewById(R.id.idMicrophoneUsage);
        minutesLayout = (RelativeLayout) findViewById(R.id.idForMinutesSeek);
        //
        scrollContent = (RelativeLayout) findViewById(R.id.idScrollTimelineContent);
        timeContent = (RelativeLayout) findViewById(R.id.idTimeContent);
        decorationLayout = (LinearLayout) findViewById(R.id.timeLineDecoration);
        ringTypeLayout = (LinearLayout) findViewById(R.id.idRingType);
        minutesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lastTouchTime = 0;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastTouchTime = 0;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows an up arrow with "-5" for progress 0, otherwise the minute value such as
                // "30" for progress 7.
                int minutes = progress - 1;
                if (minutes < 0) {
                    minutesLabel.setText("\u21A5-" + TimeSettings.localizeNumber(Integer.toString(5)));
                } else {
                    minutesLabel.setText(TimeSettings.localizeNumber(Integer.toString(minutes * 5)));
                }
                pendingClose = false;
                lastTouchTime = 0;
            }
        });
        // start from 00:00
        minutesSeekBar.setMax(12);
        minutesSeekBar.setProgress(1);
        //
        if (hoursLayout.getChildCount() != 24) {
            finish();
            return;
        }
        //
        hourViews = new TextView[24];
        // Handles a tap on an hour label: reads the hour from the tag, opens the panel level with
        // that row, highlights it and shows the minute and sound controls. A missing or
        // out-of-range tag closes the panel and clears selectedHour.
        final View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final float leftDpOffset = 53.4f;
                int marginTop_dp = 0;
                int topOffsetPx = 0; // timeline px offset
                //
                timeContent.getTop();
                //
                int selectedHour_ = -1;
                try {
                    Integer h = (Integer) v.getTag();
                    if (h != null) selectedHour_ = h;
                } catch (Exception e) {
                    //
                }
                if (selectedHour_ < 0 || selectedHour_ > 23) {
                    selectedHour = -1;
                    showInputPanel(false, marginTop_dp, marginTop_dp, topOffsetPx);
                    return;
                }
                if (selectedHour_ >= 0) {
                    selectedHour = selectedHour_;
                }
                int containerTop = timeContent.getTop();
                int topRelative = hourViews[selectedHour].getTop();
                //
                topOffsetPx = containerTop + topRelative;
                topOffsetPx -= scrollOffset;
                topOffsetPx += decorationLayout.getTop(); // offset of the hours list in its parent
                showInputPanel(true, leftDpOffset, marginTop_dp, topOffsetPx);
                // reset all hours
                updateHourStyles();
                //
                final int ab = ThemeAttrs.resolve(R.attr.timeline_hours_fill); // fill
                v.setBackgroundResource(ab);
                TextView textView = (TextView) v;
                textView.setTextColor(b.e.c.a_2.b(MyApplication.context, ThemeAttrs.resolve(R.attr.color_primary_text)));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setGravity(Gravity.CENTER);
                v.setPadding(0, 0, 0, 0);
                //
                SpeechHelper.stop();
                setProgressVisible(false);
                //
                minutesLayout.setVisibility(View.VISIBLE);
                ringTypeLayout.setVisibility(View.VISIBLE);
                //
                (new Handler()).postDelayed(selectedHour > 17 ? new Runnable() {

                    @Override
                    public void run() {
                        try {
                            scrollView.smoothScrollTo(0, (int) (hourHeight * 95));
                        } catch (Exception e) {
                            scrollView.scrollTo(0, (int) (hourHeight * 95));
                        }
                    }
                } : new Runnable() {

                    @Override
                    public void run() {
                        try {
                            int maxTop = scrollView.getScrollY();
                            int maxTopVisible = scrollView.getHeight();
                            int containerTop = timeContent.getTop(); // y pos of contentView
                            containerTop += (int) ((selectedHour + 8) * hourHeight); // area below the selected hour
                            //
                            if ((maxTop + maxTopVisible) < containerTop) {
                                int scrlTo = containerTop - (maxTop + maxTopVisible);
                                scrlTo += maxTop;
                                try {
                                    scrollView.smoothScrollTo(0, scrlTo);
                                } catch (Exception e) {
                                    scrollView.scrollTo(0, scrlTo);
                                }
                            }
                        } catch (Exception e) {
                            // ui not ready
                        }
                    }
                }, selectedHour > 17 ? 350 : 300);
            }

        };
        //
        for (int i = 0; i < 24; i++) {
            hourViews[i] = (TextView) hoursLayout.getChildAt(i);
            hourViews[i].setTextColor(thirdColor);
            hourViews[i].setTag(i);
            hourViews[i].setOnClickListener(listener);
            hourViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            //
            if (! is24Hour) {
                String label;
                if (i < 12) {
                    // 12-hour labels: 0 is "12am", 12 is "12pm" and 13 is "1pm".
                    label = (i == 0 ? "12am" : (i + "am"));
                } else {
                    label = (i == 12 ? "12pm" : ((i - 12) + "pm"));
                }
                hourViews[i].setText(label);
            } else {
                hourViews[i].setText(TimeSettings.localizeNumber(Integer.toString(i)));
            }
        }
        ringCheckBoxes[0] = (CheckBox)findViewById(R.id.idForRing);
        ringCheckBoxes[1] = (CheckBox)findViewById(R.id.idForNotify);
        ringCheckBoxes[2] = (CheckBox)findViewById(R.id.idForNone);
        ringCheckBoxes[0].setTag(0);
        ringCheckBoxes[1].setTag(1);
        ringCheckBoxes[2].setTag(2);
        // The last sound type comes from the "sound_helper" preferences; a stored value outside 0
        // and 1 becomes 1.
        SharedPreferences preferences = getSharedPreferences("sound_helper", Context.MODE_PRIVATE);
        soundType = preferences.getInt("voice_last_sound_type", 0);
        if (soundType > 1 || soundType < 0) soundType = 1;
        for (int i = 0; i < ringCheckBoxes.length; i++) {
            ringCheckBoxes[i].setChecked(i == soundType);
        }
        // Listeners are attached after the initial states so the setup does not run the group
        // logic.
        ringCheckBoxes[0].setOnCheckedChangeListener(checkChangeListener);
        ringCheckBoxes[1].setOnCheckedChangeListener(checkChangeListener);
        ringCheckBoxes[2].setOnCheckedChangeListener(checkChangeListener);
        //
        slideFromLeft = AnimationUtils.loadAnimation(MyApplication.context, R.anim.from_left_inside_fast);
        slideFromRight = AnimationUtils.loadAnimation(MyApplication.context, R.anim.from_right_inside_fast);
        //
        if (! loadDay(intent, false)) {
            finish();
            return;
        }
        //
        Activity mainActivity = MainActivity.runningInstance;
        if (mainActivity != null) {
            try {
                mainActivity.finish();
            } catch (Exception err) {
                // ok
            }
        }
        //
        hideKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideKeyboard();
        if (requestCode == 22022) { // speech recognizer result
            try {
                if (data == null) {
                    return;
                }
                ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (thingsYouSaid != null) {
                    // Created lazily, as in voiceTextStart.
                    if (voiceListener == null) {
                        voiceListener = new VoiceInputListener();
                    }
                    voiceListener.onSpeechResults(thingsYouSaid);
                }
            } catch (Exception e) {
                //
            }
            return;
        }
        refreshEvents(false, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onDestroy() {
        SpeechHelper.destroy();
        instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Created on first use and then reused, so its resultHandled flag carries over between
     * dictation sessions until reset.
     */
    public VoiceInputListener voiceListener = null;

    /**
     * Returns the input panel to its closed state: hidden, text cleared, seek bar back to :00,
     * dictation stopped, hour styles reset and no hour selected. loadDay, refreshEvents and the
     * closing swipe call it.
     */
    public void onRemoveMic(View view) {
        showInputPanel(false, 0, 0, 0);
        textInput.setText("");
        minutesSeekBar.setProgress(1);
        SpeechHelper.stop();
        setProgressVisible(false);
        updateHourStyles();
        selectedHour = -1;
        hideKeyboard();
        pendingClose = false;
    }

    /**
     * Hides the keyboard, then starts dictation through SpeechHelper with the shared listener.
     */
    public void voiceTextStart(View v) {
        pendingClose = false;
        hideKeyboard();
        if (voiceListener == null) {
            voiceListener = new VoiceInputListener();
        }
        SpeechHelper.start(this, voiceListener, true);
    }

    /**
     * Swaps the text field for the progress bar while dictation runs and back afterwards; does
     * nothing until both views are bound.
     */
    public final void setProgressVisible(boolean showProgress) {
        if (progressBar == null) return;
        if (textInput == null) return;
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
            textInput.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            textInput.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        pendingClose = false;
        if (! loadDay(intent, true)) {
            finish();
        }
    }
}
