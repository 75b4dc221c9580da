/*
 * Shows a single day as a vertical 24-hour timeline and lets the user add reminders to it by
 * tapping an hour, or the calendar control, and then typing or dictating a title. loadDay turns
 * the intent's "day_start" extra into local midnight and calls loadEvents, which queries
 * DataStore, places the now marker and each event at a pixel offset under its hour label, and
 * picks an hour to scroll to. The hour-tap listener, onCalendarClick and onRemoveMic share
 * selectedHour and the microphone panel, and onSaveClick builds an Event from that state.
 * dispatchTouchEvent reads horizontal swipes to move a day back or forward, and a second upward
 * swipe at the bottom to close.
 */
package ru.talrolor.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Everything here runs on the UI thread; Handler callbacks post back to the same looper, so the
 * fields need no locking.
 */
public class TimeLineActivity extends BaseActivity2 {

    Animation rightAnimation, leftAnimation;
    Handler handler;

    RelativeLayout scrollContentLayout, timeContentLayout, rootLayout, microphoneLayout, minutesSeekLayout;
    ProgressBar progressBar;
    TextView titleView, minutesLabel;
    EditText textInput;
    LinearLayout hoursLayout, decorationLayout, ringTypeLayout;
    ScrollView scrollView;
    SeekBar minutesSeekBar;

    TextView[] hourViews;
    /**
     * One flag per hour, set by loadEvents for hours that hold an event or the now marker and read
     * by styleHours to pick the emphasised colour and size.
     */
    boolean[] hourHasEvent = new boolean[24];
    /**
     * Local midnight plus one millisecond of the day on screen, set by loadDay; 0 only before the
     * first load.
     */
    long dayStart = 0;

    CheckBox[] typeCheckBoxes = new CheckBox[3];
    /**
     * -1 means nothing is selected, 0 to 23 is the tapped hour, and 1000 means the whole-day entry
     * started by onCalendarClick; onSaveClick branches on these three cases.
     */
    int selectedHour = -1;
    /**
     * False when the day was reached through onNewIntent, so switching days does not auto-scroll.
     */
    boolean animate = true;

    static int primaryTextColor = 0xFF000000;
    static int thirdTextColor = 0xFF000000;
    /**
     * 1000 is a sentinel for "no hour chosen yet"; loadEvents lowers it to the earliest hour
     * shown, or sets it to -1 when there is an all-day item.
     */
    static int scrollHour = 1000;
    static boolean isEnglish = false;
    static boolean is24Hour = false;
    static int leftMarginPx = 5;
    static int topOffsetPx = 0;
    /**
     * Height of one hour row in pixels; the 38 here is replaced in onCreate by 38dp converted for
     * the screen density.
     */
    static float hourHeightPx = 38;
    static int lastSoundType;

    /**
     * Points to the live activity from onCreate until onDestroy; click listeners use it as the
     * Context for new intents and fall back to the application context when it is null.
     */
    public static TimeLineActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the early finish() paths below, so current is non-null even for an instance
        // that closes at once.
        current = this;

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        this.setContentView(R.layout.activity_time_line);

        MainActivity.loadWeekdayNames();
        MainActivity.markInteraction();

        // The 12- or 24-hour choice is read once here and decides both the hour label text and the
        // label padding in styleHours.
        is24Hour = DateFormat.is24HourFormat(this);
        Locale locale = AppUtils.getLocale();
        if (locale == null)
            locale = Locale.ENGLISH;
        swipeArmed = false;

        if (locale.getLanguage().toLowerCase().contains("en"))
            isEnglish = true;
        else
            isEnglish = false;

        int resid = ThemeUtils.resolveAttr(R.attr.color_primary_text);
        primaryTextColor = ContextCompat.getColor(this, resid);
        resid = ThemeUtils.resolveAttr(R.attr.color_third_text);
        thirdTextColor = ContextCompat.getColor(this, resid);

        // Three density conversions of dp to pixels: the left margin of timeline items, the hour
        // row height, and a fixed upward correction applied to every computed top margin.
        leftMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 3, this.getResources().getDisplayMetrics());
        hourHeightPx = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 38, this.getResources().getDisplayMetrics());
        topOffsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 14, this.getResources().getDisplayMetrics());

        hoursLayout = (LinearLayout) findViewById(R.id.hoursTimeLine);
        scrollView = (ScrollView) findViewById(R.id.timelineScroll);
        titleView = (TextView) findViewById(R.id.timelineTitle);
        // Tapping the title opens today; the CLEAR_TOP and SINGLE_TOP flags send the intent to
        // this running instance through onNewIntent.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                Intent intent2 = new Intent(getContext(), TimeLineActivity.class);
                intent2.putExtra("day_start", System.currentTimeMillis());
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent2);
            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.idTimelineParentAll);
        textInput = (EditText) findViewById(R.id.idTimelineText);
        progressBar = (ProgressBar) findViewById(R.id.idTimelineProgressBar);
        minutesSeekBar = (SeekBar) findViewById(R.id.idTimelineSeekbar);
        minutesLabel = (TextView) findViewById(R.id.idShowMinutes);
        microphoneLayout = (RelativeLayout) findViewById(R.id.idMicrophoneUsage);
        minutesSeekLayout = (RelativeLayout) findViewById(R.id.idForMinutesSeek);

        scrollContentLayout = (RelativeLayout) findViewById(R.id.idScrollTimelineContent);
        timeContentLayout = (RelativeLayout) findViewById(R.id.idTimeContent);
        decorationLayout = (LinearLayout) findViewById(R.id.timeLineDecoration);
        ringTypeLayout = (LinearLayout) findViewById(R.id.idRingType);

        minutesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public
            void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each seek step is five minutes, e.g. progress 3 shows "15"; any move also
                // disarms the close swipe and clears selectedEvent.
                minutesLabel.setText(TimeSettings.padTwoDigits(Integer.toString(progress * 5)));
                swipeArmed = false;
                selectedEvent = null;
            }

            @Override
            public
            void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public
            void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Max 11 gives twelve positions, 0 to 55 minutes in steps of five.
        minutesSeekBar.setMax(60 / 5 - 1);
        minutesSeekBar.setProgress(0);

        // find hours labels
        if (hoursLayout.getChildCount() != 24) {
            // Every later index into hourViews assumes exactly 24 labels, one per hour, so any
            // other count closes the screen.
            finish();
            return;
        }
        hourViews = new TextView[24];
        // Shared click handler for all 24 hour labels; the hour comes from the tag that the loop
        // below sets to the label's index.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                selectedEvent = null;

                timeContentLayout.getTop();

                int hour = -1;
                try {
                    // A missing or non-Integer tag leaves hour at -1, which takes the branch that
                    // hides the microphone.
                    hour = (int) (Integer) v.getTag();
                } catch (Exception e) {
                }

                if (hour < 0 || hour > 23) {
                    selectedHour = -1;
                    moveMicrophone(false, 0, 0, 0);
                } else {
                    selectedHour = hour;
                    // show microphone
                    moveMicrophone(true,
                            50f + 3.4f, 0,
                            +timeContentLayout.getTop() + hourViews[hour].getTop() + decorationLayout.getTop() - topOffsetPx);
                    // resize and paint on clicked hour
                    styleHours();
                    final int resid = ThemeUtils.resolveAttr(R.attr.timeline_hours_fill);
                    v.setBackgroundResource(resid);
                    TextView tt = (TextView) v;

                    tt.setTextColor(ContextCompat.getColor(MyApplication.appContext,
                            ThemeUtils.resolveAttr(R.attr.color_primary_text)));
                    tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tt.setGravity(Gravity.CENTER);
                    tt.setPadding(0, 0, 0, 0);

                    // A new hour selection stops any dictation in progress and brings back the
                    // text field.
                    VoiceRecognizer.stop();
                    showProgress(false);

                    minutesSeekLayout.setVisibility(View.VISIBLE);
                    ringTypeLayout.setVisibility(View.VISIBLE);

                    // scroll
                    if (hour <= 17) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public
                            void run() {

                                try {

                                    int scrollY = scrollView.getScrollY();
                                    int scrHeight = scrollView.getHeight();
                                    // Target bottom edge is seven rows below the selected hour;
                                    // with 38px rows and selectedHour 10 that is the container top
                                    // plus 646. The view scrolls down only when its visible bottom
                                    // lies above that point, and never scrolls up.
                                    int hScroll = timeContentLayout.getTop() + (int) ((float) (selectedHour + 7) * hourHeightPx);
                                    int hScrollTop = scrollY + scrHeight;
                                    if (hScrollTop < hScroll) {
                                        final int hh = scrollY + (hScroll - hScrollTop);
                                        try {
                                            scrollView.smoothScrollTo(0, hh);
                                        } catch (Exception e) {
                                            scrollView.scrollTo(0, hh);
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }, 200);
                    } else {
                        // Hours from 18 to 23 all scroll to one fixed position derived from
                        // hourHeightPx.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public
                            void run() {

                                try {
                                    scrollView.smoothScrollTo(0, (int) ((float) (17 + 78) * hourHeightPx));
                                } catch (Exception e) {
                                    scrollView.scrollTo(0, (int) ((float) (17 + 78) * hourHeightPx));
                                }

                            }
                        }, 250);
                    }
                }
            }
        };

        // Each label is tagged with its index and given the default dim colour and 14sp size
        // before any events are drawn.
        for (int i = 0; i < 24; ++i) {
            View v = hoursLayout.getChildAt(i);
            hourViews[i] = (TextView) v;
            hourViews[i].setTextColor(thirdTextColor);
            hourViews[i].setTag(i);
            hourViews[i].setOnClickListener(listener);
            hourViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // hours labels (AM/PM)
            if (!is24Hour) {
                String hour;
                // In 12-hour mode index 0 reads "12am", 12 reads "12pm" and 13 reads "1pm"; in
                // 24-hour mode labels are two-digit numbers.
                if (i < 12) {
                    if (i == 0)
                        hour = "12am";
                    else hour = i + "am";
                } else {
                    if (i == 12)
                        hour = "12pm";
                    else hour = (i - 12) + "pm";
                }
                hourViews[i].setText(hour);
            } else {
                hourViews[i].setText(TimeSettings.padTwoDigits(Integer.toString(i)));
            }
        }

        // checkboxes

        typeCheckBoxes[0] = (CheckBox) findViewById(R.id.idForRing);
        typeCheckBoxes[1] = (CheckBox) findViewById(R.id.idForNotify);
        typeCheckBoxes[2] = (CheckBox) findViewById(R.id.idForNone);
        typeCheckBoxes[0].setTag(0);
        typeCheckBoxes[1].setTag(1);
        typeCheckBoxes[2].setTag(2);

        // Only 0 and 1 are accepted from the stored value; anything else, including 2, falls back
        // to 1, so the third box is never checked at start.
        SharedPreferences settings = getSharedPreferences("sound_helper", 0);
        lastSoundType = settings.getInt("voice_last_sound_type", 0);
        if (lastSoundType > 1 || lastSoundType < 0)
            lastSoundType = 1;
        // Exactly one checkbox starts checked, the one whose index equals lastSoundType.
        for (int i = 0; i < typeCheckBoxes.length; ++i) {
            CheckBox chk = typeCheckBoxes[i];
            chk.setChecked(i == lastSoundType);
        }

        typeCheckBoxes[0].setOnCheckedChangeListener(checkedListener);
        typeCheckBoxes[1].setOnCheckedChangeListener(checkedListener);
        typeCheckBoxes[2].setOnCheckedChangeListener(checkedListener);

        leftAnimation = AnimationUtils.loadAnimation(MyApplication.appContext, R.anim.from_left_inside_fast);
        rightAnimation = AnimationUtils.loadAnimation(MyApplication.appContext, R.anim.from_right_inside_fast);

        if (!loadDay(intent, false)) {
            finish();
            return;
        }
    }

    /**
     * Makes the three checkboxes act as a radio group and records the choice in lastSoundType.
     * While it calls setChecked on the others, every box gets the no-op listener so those calls do
     * not re-enter this method; the real listener is put back at the end.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean b) {
            int type = (int) (Integer) buttonView.getTag();
            selectedEvent = null;
            lastSoundType = type;
            swipeArmed = false;
            for (int i = 0; i < typeCheckBoxes.length; ++i) {
                CheckBox chk = typeCheckBoxes[i];
                chk.setOnCheckedChangeListener(emptyCheckedListener);
            }

            // An uncheck of the current choice is undone by checking it again, so one box always
            // stays checked.
            if (!b) {
                for (int i = 0; i < typeCheckBoxes.length; ++i) {
                    CheckBox chk = typeCheckBoxes[i];
                    if (i != type)
                        chk.setChecked(false);
                }
                typeCheckBoxes[type].setChecked(true);
            } else {
                for (int i = 0; i < typeCheckBoxes.length; ++i) {
                    CheckBox chk = typeCheckBoxes[i];
                    if (i != type)
                        chk.setChecked(false);
                }
            }

            for (int i = 0; i < typeCheckBoxes.length; ++i) {
                CheckBox chk = typeCheckBoxes[i];
                chk.setOnCheckedChangeListener(checkedListener);
            }
        }
    };
    CompoundButton.OnCheckedChangeListener emptyCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        }
    };

    // returns false when day is invalid
    private
    boolean loadDay(Intent intent, boolean changeAnim) {
        // Returns false and finishes when there is no intent or the "day_start" extra is missing
        // or 0; callers also finish on false.
        if (intent == null) {
            finish();
            return false;
        }

        // onCreate passes false, so the first day scrolls to its hour; onNewIntent passes true,
        // which keeps the scroll and plays a slide animation instead.
        animate = !changeAnim;
        long dayStartOld = dayStart;
        // loading day
        dayStart = intent.getLongExtra("day_start", 0);
        if (dayStart == 0) {
            finish();
            return false;
        }

        // Normalises any moment of the day to local midnight with the millisecond field set to 1,
        // so the same day always yields the same dayStart.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStart);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        dayStart = calendar.getTimeInMillis();

        // Clears any hour selection, typed text and voice input left from the day shown before.
        onRemoveMic(null); // default view
        // The first pass queries the database; the delayed pass reuses that list and recomputes
        // positions after the hour labels have been laid out, since getTop is only meaningful
        // after a layout pass.
        loadEvents(animate, true);
        if (handler == null)
            handler = new Handler();
        // Cancels a delayed reload still pending from a previous day so it cannot redraw this one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public
            void run() {
                loadEvents(animate, false);
            }
        }, 500);

        if (changeAnim) {
            rootLayout.clearAnimation();
            // Moving to an earlier day plays the from-left animation and a later day the
            // from-right one; the same day plays neither.
            if (dayStartOld > dayStart) {
                if (leftAnimation != null)
                    scrollContentLayout.startAnimation(leftAnimation);
            } else if (dayStartOld < dayStart) {
                if (rightAnimation != null)
                    scrollContentLayout.startAnimation(rightAnimation);
            }
        }
        return true;
    }

    ArrayList<Event> events = null;
    Event selectedEvent = null;

    final void loadEvents(boolean scroll, boolean reloadList) {
        swipeArmed = false;
        if (reloadList || events == null) {
            DataStore.ensureOpen();
            // The list is reloaded on request or when none exists yet; the delayed second pass of
            // loadDay reuses the list from the first.
            events = DataStore.eventTable.queryDay(18, 0, null, dayStart);
        }
        // A null result only shows "Error" and leaves the previous items on screen.
        if (events == null) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            titleView.setText("Error");
            // quit
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // The title is formatted from a moment ten hours into the day instead of its first
        // millisecond.
        calendar.setTimeInMillis(dayStart + 10 * 60 * 60 * 1000);
        final String cc;
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (MainActivity.shortWeekdays != null && day >= 0 && day <= MainActivity.shortWeekdays.length && MainActivity.calendarMode != 1)
            cc = MainActivity.shortWeekdays[day] + ", " + DateUtils.formatDateTime(this, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        else
            cc = DateUtils.formatDateTime(this, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        // A non-empty day gets its event count appended, e.g. "  *3".
        titleView.setText(cc + ((events.size() > 0) ? ("  *" + events.size()) : ""));
        // find content layout
        scrollHour = 1000;

        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.idForTimelineContent);
        contentLayout.removeAllViews();

        final LinearLayout allDayLayout = (LinearLayout) findViewById(R.id.idAllDayContent);
        allDayLayout.removeAllViews();

        // Hour flags are rebuilt from scratch on each pass, along with both item containers.
        Arrays.fill(hourHasEvent, false);

        // marker for the current time
        final long current = dayStart;
        int fakeHour = -1;
        // Hours elapsed since dayStart, e.g. 14:30 gives 14.5; the marker is drawn only when this
        // falls on the shown day.
        float hour = ((float) (System.currentTimeMillis() - (current))) / (float) (60 * 60 * 1000); // from 0 to 24
        if (!(hour < 0 || hour > 24)) {
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RelativeLayout insertItemLayout = (RelativeLayout) inflater.inflate(R.layout.timeline_inflate_now, contentLayout, false);
            // adjust layout
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) insertItemLayout.getLayoutParams();
            // second parameter = top margin
            int hourIndex = (int) hour;
            // Top margin is the hour label's top plus the fraction of the hour, so 14.5 lands half
            // a row below the 14 label.
            lp.setMargins(leftMarginPx, hourViews[hourIndex].getTop() + decorationLayout.getTop() - topOffsetPx +
                    (int) ((hour - hourIndex) * hourHeightPx), 0, 0);
            hourViews[hourIndex].setTextColor(primaryTextColor);
            hourViews[hourIndex].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            hourHasEvent[hourIndex] = true;
            // scrollHour is still the 1000 sentinel here, so the now marker's hour becomes the
            // first scroll target.
            if (scrollHour == 1000 && scrollHour > hourIndex)
                scrollHour = hourIndex;
            fakeHour = hourIndex;
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentLayout.addView(insertItemLayout);
        }
        // inflate layouts for events
        for (int i = events.size() - 1; i >= 0; --i) {
            final Event e = events.get(i);
            if (e == null)
                continue;
            if (e.kind != 0) {
                if (e == null || allDayLayout == null)
                    continue;
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final RelativeLayout insertItemLayout = (RelativeLayout) inflater.inflate(R.layout.timeline_inflater_point,
                        allDayLayout, false);
                TextView itemText = (TextView) insertItemLayout.findViewById(R.id.timelineItem);
                itemText.setText(e.getLabel());
                allDayLayout.addView(insertItemLayout);
                itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context c = TimeLineActivity.current;
                        if (c == null)
                            c = getApplicationContext();
                        Intent intent = new Intent(c, EventShowActivity.class);
                        intent.putExtra("db_id", e.id);
                        // Request code 103 means onActivityResult reloads the list after the
                        // detail screen returns.
                        TimeLineActivity.this.startActivityForResult(intent, 103);
                    }
                });
                // Any all-day item forces scrollHour to -1, which later scrolls to the top so the
                // strip is visible; the lower-hour check for timeline items never replaces -1.
                scrollHour = -1;
            } else {
                // normal items
                if (e == null || contentLayout == null)
                    continue;
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final RelativeLayout insertItemLayout = (RelativeLayout) inflater.inflate(R.layout.timeline_inflater_point,
                        contentLayout, false);
                insertItemLayout.setTag(e.id);
                final TextView itemText = (TextView) (insertItemLayout.findViewById(R.id.timelineItem));
                itemText.setTag(e.id);

                // adjust layout
                hour = ((float) ((e.endTime > 0 ? e.endTime :  e.startTime)
                        - (current))) / (float) (60 * 60 * 1000); // from 0 to 24
                // Items whose time lies outside the shown day are skipped and mark no hour.
                if (hour < 0 || hour > 24)
                    continue;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) insertItemLayout.getLayoutParams();
                // second parameter = top margin
                final int hourIndex = (int) hour;
                lp.setMargins(leftMarginPx, +hourViews[hourIndex].getTop()
                        + decorationLayout.getTop() - topOffsetPx +
                        (int) ((hour - hourIndex) * hourHeightPx), 0, 0);
                hourViews[hourIndex].setTextColor(primaryTextColor);
                hourViews[hourIndex].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                hourHasEvent[hourIndex] = true;
                // Keeps the earliest hour that holds an item as the scroll target.
                if (scrollHour > hourIndex)
                    scrollHour = hourIndex;
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                itemText.setText(e.getLabel());
                contentLayout.addView(insertItemLayout);
                itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedEvent = null;
                        Context c = TimeLineActivity.current;
                        if (c == null)
                            c = getApplicationContext();
                        Intent intent = new Intent(c, EventShowActivity.class);
                        intent.putExtra("db_id", e.id);
                        startActivityForResult(intent, 103);
                    }
                });

                // Returns false so a long press is not consumed.
                itemText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });

            }
        }

        // An empty day scrolls to 8 unless the now marker was drawn, in which case its hour wins.
        if (events.size() == 0 && fakeHour < 0)
            scrollHour = 8;
        else if (events.size() == 0 && fakeHour >= 0)
            scrollHour = fakeHour;

        // Targets above 18 are capped at 18, leaving the sentinel 1000 as is.
        if (scrollHour < 1000 && scrollHour > 18)
            scrollHour = 18;
        // scrolled timeline to need hour
        if (scrollHour < 25 && scrollHour > 2) {
            if (scroll) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public
                    void run() {
                        scrollView.scrollTo(0, (int) ((scrollHour - 2) * hourHeightPx));
                    }
                }, 150);
            }
        } else {
            if (scroll) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public
                    void run() {
                        scrollView.scrollTo(0, 0);
                    }
                }, 150);
            }
        }

        // Every reload ends with the selection cleared, so after a save the microphone panel is
        // hidden again.
        onRemoveMic(null);
    }

    /**
     * Resets every hour label to the right-aligned, transparent style and applies the emphasised
     * or dim text from hourHasEvent; 24-hour labels get 6dp right padding and AM/PM labels 3dp.
     */
    final void styleHours() {
        int padding = 0;
        if (is24Hour)
            padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, this.getResources().getDisplayMetrics());
        else
            padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics());

        if (hourViews.length == hourHasEvent.length) {
            for (int i = 0; i < hourViews.length; ++i) {
                hourViews[i].setPadding(0, 0, padding, 0);
                hourViews[i].setBackgroundResource(android.R.color.transparent);
                hourViews[i].setGravity(Gravity.CENTER | Gravity.RIGHT);
                if (hourHasEvent[i]) {
                    hourViews[i].setTextColor(primaryTextColor);
                    hourViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    hourViews[i].setTextColor(thirdTextColor);
                    hourViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
            }
        }
    }

    @Override
    public
    boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public
    boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves focus to the root layout, away from the text field, then asks the input method to hide
     * the soft keyboard.
     */
    private
    void hideKeyboard() {
        rootLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        rootLayout.requestFocus();
    }

    /**
     * The progress bar and the text field swap visibility, so while listening only the progress
     * bar shows.
     */
    final void showProgress(boolean show) {
        if (progressBar == null)
            return;
        if (textInput == null)
            return;
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            textInput.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            textInput.setVisibility(View.VISIBLE);
        }
    }

    VoiceCallback voiceCallback = null;

    /**
     * Forwards voice recognition events to this screen: listening shows progress and hides the
     * keyboard, an end or error restores the text field, and the first result is written into the
     * text field.
     */
    protected final
    class VoiceCallback implements VoiceRecognizer.VoiceListener {

        @Override
        public
        void onReady() {
            showProgress(true);
            hideKeyboard();
        }

        @Override
        public
        void onEnd() {
            showProgress(false);
        }

        @Override
        public
        void onError() {
            showProgress(false);
        }

        @Override
        public
        void onStart() {
            showProgress(true);
        }

        @Override
        public
        void onResults(ArrayList<String> results) {
            if (results != null && results.size() > 0)
                textInput.setText(results.get(0));
        }

        @Override
        public
        void onProgress(int maxValue, int value) {
            progressBar.setMax(maxValue);
            progressBar.setProgress(value);
        }
    }

    /**
     * The callback is created once and reused on later starts.
     */
    public
    void voiceTextStart(View v) {
        swipeArmed = false;
        MainActivity.markInteraction();
        hideKeyboard();
        if (voiceCallback == null)
            voiceCallback = new VoiceCallback();
        VoiceRecognizer.start(this, voiceCallback);
    }

    /**
     * Starts the whole-day entry: scrolls to the top, shows the panel at a fixed spot, hides the
     * minute and ring-type rows, and sets selectedHour to 1000 for onSaveClick.
     */
    public
    void onCalendarClick(View v) {
        try {
            scrollView.smoothScrollTo(0, 0);
        } catch (Exception e) {
            scrollView.scrollTo(0, 0);
        }
        // show microphone
        moveMicrophone(true, 15.5f, 0f + 10, 0);
        // resize and paint on clicked hour
        styleHours();

        minutesSeekLayout.setVisibility(View.GONE);
        ringTypeLayout.setVisibility(View.GONE);
        selectedHour = 1000;
        swipeArmed = false;
    }

    /**
     * leftDip and topOffsetDip are dp values converted here, while topOffsetPx is already in
     * pixels and is added after conversion; the parameter hides the static field of the same name.
     * Voice input is stopped on every call, shown or not.
     */
    final
    void moveMicrophone(boolean show, float leftDip, float topOffsetDip, int topOffsetPx) {
        swipeArmed = false;
        // switch off voice recognition
        VoiceRecognizer.stop();
        showProgress(false);
        // switch on/off layout
        if (show) {
            final float leftPx = (float) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, leftDip, this.getResources().getDisplayMetrics());
            final float topOffsetPx2 = (float) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, topOffsetDip, this.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) microphoneLayout.getLayoutParams();
            lp2.setMargins((int) leftPx, (int) topOffsetPx2 + topOffsetPx, 0, 0);
            microphoneLayout.setVisibility(View.VISIBLE);
            microphoneLayout.setLayoutParams(lp2);
        } else {
            microphoneLayout.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    @Override
    public
    void onDestroy() {
        // Cancels recognition so the callback does not reach views of a destroyed activity, and
        // drops the static reference.
        VoiceRecognizer.cancel();
        current = null;
        super.onDestroy();
    }


    /**
     * Returns the screen to its default state with no hour selected; loadDay and loadEvents call
     * it with a null view.
     */
    public
    void onRemoveMic(View v) {
        moveMicrophone(false, 0, 0, 0);
        textInput.setText("");
        minutesSeekBar.setProgress(0);
        VoiceRecognizer.stop();
        showProgress(false);
        styleHours();
        selectedHour = -1;
        hideKeyboard();
        swipeArmed = false;
        selectedEvent = null;
    }

    final static int SECOND = 1000, MINUTE = 60 * SECOND;

    public
    void onSaveClick(View v) {
        swipeArmed = false;
        // create event!
        if (selectedHour < 0) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            return;
        }

        Event event = new Event();
        final TimeZone tz = Calendar.getInstance().getTimeZone();
        // Raw offset of the default time zone, without any daylight-saving shift.
        final int rawOffset = tz.getRawOffset();
        event.timeZoneOffset = rawOffset;
        event.title = textInput.getText().toString();
        event.title = AppUtils.normalizeSpaces(event.title, " ");

        // The whole-day entry becomes a kind 2 event alerting five minutes after the day's start,
        // with no start time.
        if (selectedHour == 1000) {
            event.alertTime = this.dayStart + 5 * MINUTE;
            event.startTime = 0;
            event.kind = 2;
            event.status = 1;
            event.repeat = 0;
            event.repeatMode = 0;
            event.hour = 0;
            event.minute = 5;
        } else {

            if (selectedHour < 0 || selectedHour >= 24) {
                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                return;
            }
            // set time = minutes+dayStart
            int minutes = minutesSeekBar.getProgress() * 5;
            if (minutes < 0)
                minutes = 0;
            // Minutes beyond 59 are brought to 55, the largest value the seek bar can give.
            if (minutes > 59)
                minutes = 59 - 4;
            event.alertTime = System.currentTimeMillis();
            event.startTime = this.dayStart + selectedHour * 60 * 60 * 1000L + minutes * 60 * 1000L;
            event.soundType = lastSoundType;
            event.kind = 0;
            event.status = 1;
            event.repeat = 0;
            event.repeatMode = 0;
            event.hour = selectedHour;
            event.minute = minutes;
            // A timed event whose computed next time is already past is refused with a toast and
            // nothing is saved.
            if (event.computeNextTime(false) < System.currentTimeMillis()) {
                Toast.makeText(this, getResources().getString(R.string.past_time), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        DataStore.ensureOpen();
        // After saving, the day is reloaded from the database without scrolling, and
        // Receiver.checkEvents is called.
        DataStore.eventTable.save(event, null, null, null, null);
        loadEvents(false, true);
        hideKeyboard();
        Receiver.checkEvents(this);
    }

    /**
     * Set by a first upward swipe at the bottom of the timeline; a second such swipe closes the
     * screen, and most other interactions clear it.
     */
    boolean swipeArmed = false;
    /**
     * A start point of (0, 0) marks that no gesture is being tracked.
     */
    private float touchStartX;
    private float touchStartY;
    private long touchStartTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getRawX();
        float y = ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchStartY = y;
                touchStartTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no tracked start, or after 1.5 seconds, restarts the gesture from
                // the current point.
                if (touchStartX < 0.01f && touchStartY < 0.01f || System.currentTimeMillis() - touchStartTime > 1500) {
                    touchStartX = x;
                    touchStartY = y;
                    touchStartTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Positive dy means the finger moved up; positive dx means it moved left.
                final float dy = touchStartY - y;
                final float dx = touchStartX - x;

                if (touchStartX < 0.01f && touchStartY < 0.01f)
                    return super.dispatchTouchEvent(ev);

                // Steeper than 1.5 counts as vertical; with dx 0 the ratio is infinite and counts
                // as vertical, and with both 0 it is NaN, which fails both tests.
                if (Math.abs(dy) / Math.abs(dx) > 1.5f) {
                    // ignore short moves
                    if (Math.abs(dy) < 60) {
                        return super.dispatchTouchEvent(ev);
                    }
                    if (dy < 0) {
                        touchStartX = 0;
                        touchStartY = 0;
                        swipeArmed = false;
                        return super.dispatchTouchEvent(ev);
                    }
                    // close on a second upward swipe at the bottom of the timeline
                    if (scrollContentLayout.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
                        if (swipeArmed) {
                            touchStartX = 0;
                            touchStartY = 0;
                            onRemoveMic(null);
                            finish();
                            try {
                                overridePendingTransition(R.anim.fade_in_sys, R.anim.slide_up);
                            } catch (Exception e) {
                            }
                            return true;
                        } else {
                            swipeArmed = true;
                        }
                    } else {
                        swipeArmed = false;
                    }
                    touchStartX = 0;
                    touchStartY = 0;
                    return super.dispatchTouchEvent(ev);
                } else {

                    swipeArmed = false;

                    touchStartX = 0;
                    touchStartY = 0;

                    // Flatter than 0.5 counts as horizontal; ratios between 0.5 and 1.5 only
                    // disarm the close swipe.
                    if (Math.abs(dy) / Math.abs(dx) < 0.5f) {

                        // ignore short moves
                        if (Math.abs(dx) < 60) {
                            return super.dispatchTouchEvent(ev);
                        }
                        // switch to the previous or next day
                        final long aShortPeriod = 24 * 3600 * 1000 * (dx < 0 ? -1 : +1);
                        Intent intent2 = new Intent(TimeLineActivity.this, TimeLineActivity.class);
                        intent2.putExtra("day_start", this.dayStart + aShortPeriod);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent2);
                        return true;
                    }
                }
                // end of action up
                touchStartX = 0;
                touchStartY = 0;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public
    void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        hideKeyboard();
        // load events again
        if (reqCode == 22022)
            return;
        loadEvents(false, true);
    }

    @Override
    public
    void onNewIntent(Intent intent) {
        swipeArmed = false;
        // Another day, from a swipe or the title tap, is loaded in place with a slide animation;
        // an invalid intent closes the screen.
        if (loadDay(intent, true))
            return;
        else {
            finish();
        }
    }

}
