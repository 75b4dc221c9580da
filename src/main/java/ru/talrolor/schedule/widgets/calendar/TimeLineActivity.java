/*
 * Shows one day as a 24-row hour timeline, draws that day's stored events on it, and lets the user
 * add an entry by picking an hour or the all-day slot, typing or dictating a title, and saving.
 * loadDayFromIntent snaps the requested day start to local midnight, then renderDay reads events
 * from EventStore, places a marker for each timed event and lists the others in an all-day row,
 * and ends by resetting the input panel through onRemoveMic. Tapping an hour sets selectedHour and
 * opens the panel through setMicPanelVisible; onSaveClick turns selectedHour, the minutes seek bar
 * and ringType into an Alarm and inserts it. dispatchTouchEvent reads quick swipes as moves to the
 * next or previous day, or as a close after two upward swipes at the bottom; many handlers reset
 * touchStartTime and swipeDismissArmed so other touches are not read as those gestures.
 */
package ru.talrolor.schedule.widgets.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.core.content.ContextCompat;
import app.theme.BaseScheduleActivity;
import app.theme.WidgetDialogActivity;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import app.alarm.Alarm;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_new_task.TimeSettings;
import ru.talrolor.schedule.flow_services.Receiver;
import ru.talrolor.schedule.utils.VoiceInput;

import app.events.EventStore;

import app.fetch.SyncManager;

import app.text.ScheduleText;

import app.theme.ThemeAttrs;

public class TimeLineActivity extends WidgetDialogActivity
{
    /**
     * Read from the system setting in onCreate; it selects 12- or 24-hour labels and the label
     * padding in styleHourLabels.
     */
    public static boolean is24HourFormat ;
    /**
     * Set to the live instance in onCreate and cleared in onDestroy.
     */
    public static TimeLineActivity current = null ;
    /**
     * A first upward swipe at the scroll bottom sets this, and a second such swipe closes the
     * screen; almost every other action clears it, so the two swipes must follow each other
     * directly.
     */
    public boolean swipeDismissArmed = false;
    /**
     * Hour to scroll near after a render: 1000 means no hour was placed and -1 means an all-day
     * event exists, and both lead to a scroll to the top.
     */
    public static int firstVisibleHour = 1000 ;
    public static int thirdTextColor = Color.BLACK;
    public static int primaryTextColor = Color.BLACK ;
    /**
     * Height of one hour row in pixels; onCreate replaces the 38 with 38dp converted for the
     * display, and offsets within an hour scale by it.
     */
    public static float hourHeightPx = 38.0f ;
    /**
     * Pixel shift, 14dp after onCreate, subtracted from row tops when placing markers and the
     * input panel.
     */
    public static int hourLabelOffset = 0 ;
    public static int hourLabelMargin = 5 ;
    /**
     * For each hour, whether an event or the now marker falls in it; styleHourLabels uses it to
     * restore the highlighted labels.
     */
    public final boolean hourHasEvent[] = new boolean[24];
    public TextView[] hourViews;
    public LinearLayout hoursContainer ;
    public ScrollView scrollView ;
    public TextView titleView ;
    public RelativeLayout rootLayout ;
    public EditText timeInput ;
    public ProgressBar voiceProgressBar ;
    public SeekBar minutesSeekBar ;
    public TextView minutesLabel ;
    public RelativeLayout micUsageLayout, minutesSeekLayout, scrollContent, timeContent ;
    public LinearLayout timeDecorationLayout, ringTypeLayout ;
    /**
     * Time of the last ACTION_DOWN; setting it to 0 makes the next release look older than 500 ms,
     * so dispatchTouchEvent does not treat it as a gesture.
     */
    public long touchStartTime = 0 ;
    /**
     * Zero-based Calendar.MONTH and the day of month of the shown day, copied into each saved
     * alarm.
     */
    public int month= 0 , dayOfMonth = 0 ;

    /**
     * Slide-in animations played on scrollContent when moving to an earlier or later day.
     */
    public Animation fromLeftAnimation, fromRightAnimation ;
    /**
     * Runs the delayed second render; it is created on the first load, and its old callbacks are
     * cleared on each load.
     */
    public Handler mHandler ;

    /**
     * Routes recognizer events to the screen: the level bar shows while listening, the first match
     * goes into the title field, and the field returns when listening ends.
     */
    public final class TimelineVoiceCallback implements VoiceInput.VoiceCallback {
        /**
         * Blocks a second result within one recognition; it is cleared when speech begins or
         * recognition stops.
         */
        public boolean resultDelivered = false ;

        @Override
        public final void onReady() {
            setVoiceState(true);
        }

        @Override
        public final void onBeginningOfSpeech2() {
            // A new utterance may deliver again, and touchStartTime is zeroed so this touch is not
            // read as a swipe.
            resultDelivered = false;
            touchStartTime = 0 ;
            setVoiceState(true);
            hideKeyboard();
        }

        @Override
        public final void onEndOfSpeech2() {
            setVoiceState(false);
        }

        @Override
        public final void onError(int i) {
            setVoiceState(false);
        }

        @Override
        public final void onRmsChanged2(int _max, int _value) {
            // The bar's range and fill follow the maximum and current level reported by the
            // recognizer.
            voiceProgressBar.setMax(_max);
            voiceProgressBar.setProgress(_value);
        }

        @Override
        public final void onResults2(ArrayList<String> bestMatch) {

            // A null or empty list only ends the listening state, and the title field keeps its
            // text.
            if ( null != bestMatch) {

                if ( bestMatch.size() > 0 ) {

                    // prevent double delivery in a single recognition process
                    if ( resultDelivered )
                        return ;
                    else
                        resultDelivered = true ;

                    timeInput.setText(bestMatch.get(0));
                    touchStartTime = 0 ;
                }
            }

            setVoiceState(false);
        }

        @Override
        public final void onStopped() {
            resultDelivered = false;
        }
    }

    public TimelineVoiceCallback voiceCallback = null ;
    /**
     * Listening shows the level bar and removes the title field from the layout; otherwise the
     * reverse. Nothing happens until both views are bound.
     */
    public final void setVoiceState ( boolean listening )
    {
        if ( null == voiceProgressBar  || null == timeInput )
            return ;

        if ( listening )
        {
            voiceProgressBar.setVisibility(View.VISIBLE);
            timeInput.setVisibility(View.GONE);
        }
        else
        {
            voiceProgressBar.setVisibility(View.GONE);
            timeInput.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideKeyboard();

        // Request code 22022 is handled as voice results; any other returning screen triggers a
        // fresh read of the day.
        if ( requestCode == 22022 ) {
            if ( data != null ) {
                if ( null == voiceCallback )
                    voiceCallback = new TimelineVoiceCallback();
                try {
                    // Matches are looked up under three extras in turn, and the last of them
                    // carries a single string that is wrapped in a one-item list.
                    ArrayList<String> matches = data.getStringArrayListExtra(
                            "android.speech.extra.RESULTS");
                    if (null == matches) {
                        matches = data.getStringArrayListExtra(
                                "results_recognition");
                        if (null == matches) {
                            // YandexVoice
                            String _res = data.getStringExtra("ru.yandex.speechkit.gui.result");
                            if (null != _res) {
                                matches = new ArrayList<String>();
                                matches.add(_res);
                                voiceCallback.onResults2(matches);
                            }
                            // Returns whether or not that string was found, so the delivery below
                            // runs only for the first two extras.
                            return;
                        }
                    }
                    // voiceCallback is created above when missing, so it exists by the time a
                    // voice result arrives.
                    voiceCallback.onResults2(matches);
                } catch (Exception e) {
                }
            }
        }
        else
        {
            // returned from another screen, reload day
            renderDay(false, true) ;
        }
    }

    /**
     * Hour chosen for the new entry: -1 for none, 0 to 23 for an hour row, and 1000 for the
     * all-day slot set by onCalendarClick.
     */
    public int selectedHour = -1 ;
    /**
     * Builds an Alarm from the panel and stores it; the save button and the keyboard's done-type
     * actions both reach it. Each failed check shows a toast and returns with the panel still
     * open.
     */
    public void onSaveClick ( @SuppressWarnings("unused") View v )
    {
        swipeDismissArmed = false;
        touchStartTime = 0 ;
        if ( selectedHour < 0 )
        {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT ).show() ;
            return ;
        }
        final Alarm alarm = new Alarm() ;
        Calendar.getInstance();
        alarm.timezone = Alarm.currentZoneOffset() ;
        // The title is the field text with HTML removed by ScheduleText.stripHtml.
        alarm.title = ScheduleText.stripHtml(alarm.title = timeInput.getText().toString()) ;

        // All-day entries start at 09:05 of the day (dayStart plus 9 h plus 5 min), with timestamp
        // 0 and onDemand 2; renderDay puts every onDemand other than 0 in the all-day row.
        if ( selectedHour == 1000 )
        {
            // save all-day event
            final long timestamp08 = dayStart + 9 * 60 * 60 * 1000;
            alarm.startTime = timestamp08 + 5 * 60 * 1000;
            alarm.timestamp = 0 ;
            alarm.onDemand = 2;
            alarm.isActive = 1;
            alarm.isDone = 0 ;
            alarm.fixedFlag = 0;

            alarm.hour = 9 ;
            alarm.minute = 5 ;

            alarm.month = month ;
            alarm.day = dayOfMonth ;

        }
        else if ( selectedHour < 0 || selectedHour >= 24 )
        {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT ).show() ;
            return ;
        }
        else
        {
            boolean halfHour = false;
            // Seek progress 0..12 maps to minutes -5..55 in steps of 5, and -5 becomes minute 55
            // of the previous hour. Example: hour 10 at progress 0 saves 9:55, and hour 10 at
            // progress 7 saves 10:30.
            int minutes = (minutesSeekBar.getProgress() - 1) * 5;

            if (minutes < 0) {
                halfHour = true;
                selectedHour -= 1;
                minutes = 55;
            }

            if (minutes > 59)
                minutes = 55;

            // For timed entries startTime is the moment of saving, while timestamp holds the
            // chosen time of day.
            alarm.startTime = System.currentTimeMillis();
            // With halfHour set, selectedHour is already one less. Hour 0 at progress 0 wraps to
            // 23, so the timestamp stays on the selected day.
            alarm.timestamp = dayStart + (selectedHour < 0 ? 23 : selectedHour) * 60 * 60 * 1000 + minutes * 60 * 1000;
            // Sound choice from the ring-type boxes, 0 to 2.
            alarm.soundCount = ringType;
            alarm.onDemand = 0 ;
            alarm.isActive = 1 ;
            alarm.isDone = 0 ;
            alarm.fixedFlag = 0 ;

            alarm.hour = selectedHour;
            // The stored hour field wraps to 23, matching the timestamp above.
            if (alarm.hour < 0) alarm.hour = 23;

            alarm.minute = minutes;

            alarm.month = month;
            alarm.day = dayOfMonth;

            // Restores selectedHour before the past-time check, so a retry after that toast starts
            // from the same row.
            if (halfHour)
                selectedHour += 1;

            // time already passed?
            if (alarm.calcNextTrigger(false) < System.currentTimeMillis()) {
                Toast.makeText(this, getResources().getString(R.string.past_time), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // After the insert, the day is reloaded (renderDay also clears the panel and title through
        // onRemoveMic), then checks are rescheduled and a sync starts.
        EventStore.initDatabase();
        EventStore.instance.insertEvent(alarm, null, null, null, null);
        renderDay(false, true);
        hideKeyboard();
        Receiver.scheduleCheck();
        SyncManager.syncNow();
    }

    /**
     * Focus moves to the root before and after the keyboard is hidden, so the title field does not
     * keep focus.
     */
    public final void hideKeyboard() {
        rootLayout.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow( rootLayout.getWindowToken(), 0);
        rootLayout.requestFocus();
    }

    /**
     * Ten hours in ms; adding it before the date fields are read makes a start time a few hours
     * away from midnight still resolve to the intended date.
     */
    private static final long TIME_PONY =  10 * 60 * 60 * 1000L ;

    /**
     * Start of the shown day in ms, which is local midnight plus 1 ms after loadDayFromIntent;
     * event and now positions are measured from it.
     */
    public long dayStart = 0 ;

    /**
     * Returns each hour label to its base look: transparent background, right-aligned, with right
     * padding of 6dp in 24-hour mode or 3dp otherwise. Hours marked in hourHasEvent get the
     * primary color at 16sp and the rest get the third color at 14sp, which also clears the
     * selected-row look.
     */
    public final void styleHourLabels() {
        final int normalOffset = is24HourFormat
                ? (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics())
                : (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

        // Both arrays hold 24 entries once onCreate has bound the rows; otherwise the labels are
        // left unchanged.
        if (hourViews.length != hourHasEvent.length) {
            return;
        }

        for (int i = 0; i < hourViews.length; i++)
        {
            hourViews[i].setPadding(0, 0, normalOffset, 0);
            hourViews[i].setBackgroundResource(android.R.color.transparent);
            hourViews[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            if (hourHasEvent[i]) {
                hourViews[i].setTextColor(primaryTextColor);
                hourViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            else {
                hourViews[i].setTextColor(thirdTextColor);
                hourViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }
    }

    /**
     * Sees every touch before the child views do. A press released within 500 ms after a move of
     * at least 60 px is a swipe: vertical if the vertical move is over 1.5 times the horizontal,
     * horizontal if under 0.5 times, and neither in between. Positions are raw screen coordinates,
     * and a start of (0,0) means no start was recorded.
     */
    @Override
    public final boolean dispatchTouchEvent( MotionEvent ev )
    {
        float x = ev.getRawX(), y = ev.getRawY() ;
        switch( ev.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                touchStartTime = System.currentTimeMillis();
                touchStartX = x;
                touchStartY = y;
                break ;
            case MotionEvent.ACTION_MOVE:

                // After a reset the start is 0,0, so the first move records a new start point and
                // time.
                if ( touchStartX < 0.01f && touchStartY < 0.01f ) {
                    touchStartX = x;
                    touchStartY = y;
                    touchStartTime = System.currentTimeMillis() ;
                }

                break ;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                long now = System.currentTimeMillis() ;
                // Slow presses, and every press after touchStartTime was zeroed, are not gestures.
                if ( ( now - touchStartTime > 500) ) {
                    touchStartY = touchStartX = 0 ;
                    break ;
                }

                if ( touchStartX >= 0.01f || touchStartY >= 0.01f ) {
                    // direction is pointed

                    float swipeV = touchStartY - y;
                    float swipeH = touchStartX - x ;

                    // A purely vertical move divides by zero and gives infinity, so it counts as
                    // vertical; no move at all gives NaN, which fails both ratio tests.
                    if ( Math.abs(swipeV) / Math.abs(swipeH) > 1.5f )
                    {
                        // vertical swipe
                        if ( Math.abs(swipeV) < 60 )
                            break ;

                        // downward swipe: disarm
                        if ( swipeV < 0 )
                        {
                            swipeDismissArmed = false;
                            touchStartX = touchStartY = 0 ;
                            break;
                        }

                        // upward swipe at the bottom closes on the second try
                        final int h = scrollContent.getMeasuredHeight(), bottom = scrollView.getScrollY() ;
                        if ( h <= bottom + scrollView.getHeight() )
                        {
                            // A second upward swipe while armed resets the panel, finishes the
                            // screen with an exit animation and consumes the event.
                            if ( swipeDismissArmed ) {
                                touchStartX = touchStartY = 0 ;
                                onRemoveMic(null) ;
                                finish();
                                try {
                                    overridePendingTransition(R.anim.fade_in_sys, R.anim.slide_up);
                                } catch (Exception e) { ; }
                                return true;
                            } else
                                swipeDismissArmed = true;
                        }
                        else
                            swipeDismissArmed = false;

                        touchStartX = touchStartY = 0 ;
                        // The vertical swipe is passed on here, once, to the scroll view.
                        return super.dispatchTouchEvent(ev);
                    }
                    else
                    {
                        swipeDismissArmed = false;
                        touchStartY = touchStartX = 0 ;
                        // horizontal
                        if ( Math.abs(swipeV) / Math.abs(swipeH) < 0.5f )
                        {
                            // Under 60 px is not a swipe. A finger moving left makes swipeH
                            // positive and opens the next day, and moving right opens the previous
                            // day.
                            if ( Math.abs(swipeH) < 60 )
                                break ;

                            // navigate
                            if ( swipeH < 0 )
                            {
                                // previous day
                                launchPrevDay();
                            }
                            else
                            {
                                // next day
                                launchNextDay();
                            }
                            // Consumed, so the child views never receive this release.
                            return true ;
                        }
                    }

                    // Between the two ratios the move is neither kind, so the start is cleared and
                    // the event passes on.
                    touchStartY = touchStartX = 0 ;
                }
                break ;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Raw start of the current press; 0,0 means unset (see the ACTION_MOVE case).
     */
    public float touchStartX = 0, touchStartY = 0 ;

    /**
     * Reopens this activity for the day 24 h earlier. With CLEAR_TOP and SINGLE_TOP the running
     * instance gets it in onNewIntent, and loadDayFromIntent snaps it back to midnight, so days of
     * 23 or 25 hours still land on the right date.
     */
    void launchPrevDay ()
    {
        Intent mvIntent = new Intent(this, TimeLineActivity.class);
        mvIntent.putExtra("day_start", dayStart - 24 * 60 * 60 * 1000);
        mvIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mvIntent);
    }

    /**
     * Same as launchPrevDay, for the day 24 h later.
     */
    void launchNextDay ()
    {
        Intent mvIntent = new Intent(this, TimeLineActivity.class);
        mvIntent.putExtra("day_start", dayStart + 24 * 60 * 60 * 1000);
        mvIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mvIntent);
    }

    /**
     * Events of the shown day from the last database read; renderDay reuses them when it is not
     * asked to reload.
     */
    public ArrayList<Alarm> dayEvents = null ;

    /**
     * Loads the day named by the intent's day_start extra and draws it; a missing intent or a
     * value of 0 finishes the screen and returns false. With scrollContent true, as onNewIntent
     * passes, the day slides in and no automatic scroll runs; with false, as in onCreate, the view
     * scrolls toward the first event.
     */
    public final boolean loadDayFromIntent ( Intent intent, boolean scrollContent )
    {
        if ( null == intent )
        {
            finish();
            return false;
        }

        scrollOnRender = !scrollContent ;
        long prevTs = this.dayStart ;

        this.dayStart = intent.getLongExtra("day_start", 0);
        if ( this.dayStart == 0 )
        {
            finish();
            return false;
        }

        // Move 10 h forward, then zero the clock fields and keep 1 ms. Example: midnight plus 24 h
        // across a 25-hour day lands at 23:00 of that same day; adding 10 h gives 09:00 of the
        // next day, which is cut to 00:00:00.001.
        final Calendar helper = Calendar.getInstance() ;
        helper.setTimeInMillis(this.dayStart + TIME_PONY);
        helper.set(Calendar.MILLISECOND, 1);

        helper.set(Calendar.HOUR_OF_DAY, 0);
        helper.set(Calendar.MINUTE, 0);
        helper.set(Calendar.SECOND, 0);

        this.dayStart = helper.getTimeInMillis() ;
        // Month and day are read 10 h into the day, so they come from the same date as dayStart.
        helper.setTimeInMillis(this.dayStart + TIME_PONY);

        month = helper.get(Calendar.MONTH);
        dayOfMonth = helper.get(Calendar.DAY_OF_MONTH);

        // Drops any half-entered title or selection from the previous day.
        onRemoveMic(null);
        renderDay(scrollOnRender, true);

        if ( mHandler == null )
            mHandler = new Handler(Looper.getMainLooper());

        // Cancels a second render still pending from an earlier load, then schedules one after 500
        // ms that reuses dayEvents without a new database read and places everything against the
        // views' current layout.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                renderDay(scrollOnRender, false);
            }
        }, 500);

        if ( scrollContent )
        {
            rootLayout.clearAnimation();
            Animation animation = null ;
            // A later day than before slides in from the right and an earlier one from the left;
            // the same day, or a missing animation, plays none.
            if ( prevTs > dayStart ) {
                // slide from left
                if ( null == fromLeftAnimation )
                    return true ;
                animation = fromLeftAnimation ;
            }
            else if ( prevTs < dayStart )
            {
                // slide from right
                if ( null == fromRightAnimation )
                    return true ;
                animation = fromRightAnimation ;
            } else
                return true ;

            this.scrollContent.startAnimation(animation);
        }
        return true ;
    }

    /**
     * Binds the views, sets up hour rows, the seek bar, the ring boxes and their listeners, then
     * loads the requested day. The layout must hold exactly 24 hour rows or the screen closes, and
     * after a successful load the main screen is finished if it is open.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        current = this ;
        final Intent intent = getIntent();
        if ( null == intent )
        {
            finish();
            return ;
        }

        setContentView(R.layout.activity_time_line);
        MainActivity.loadWeekdayNames();
        is24HourFormat = DateFormat.is24HourFormat(this) ;
        final boolean _en = ScheduleText.getLocale().getLanguage().toLowerCase().contains("en");
        swipeDismissArmed = false ;

        primaryTextColor = ContextCompat.getColor(this,
                ThemeAttrs.resolveAttr(R.attr.color_primary_text));

        thirdTextColor = ContextCompat.getColor(this,
                ThemeAttrs.resolveAttr(R.attr.color_third_text));

        // These static sizes are recomputed from dp for the current display on each create.
        hourLabelMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

        hourHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());

        hourLabelOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());

        hoursContainer = findViewById( R.id.hoursTimeLine ) ;
        scrollView = findViewById(R.id.timelineScroll);

        titleView = findViewById( R.id.timelineTitle ) ;
        // Tapping the title opens today from local midnight, through the same intent path as the
        // day swipes.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mvIntent = new Intent(TimeLineActivity.this, TimeLineActivity.class);
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                mvIntent.putExtra("day_start", today.getTimeInMillis());
                mvIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mvIntent);
            }
        });

        rootLayout = findViewById(R.id.idTimelineParentAll);

        timeInput = findViewById( R.id.idTimelineText ) ;
        // Touching the title field zeroes touchStartTime so the touch is not read as a swipe;
        // returning false lets the field handle it as usual.
        timeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchStartTime = 0 ;
                return false;
            }
        });
        timeInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // These editor actions save the entry like the save button does; other actions get
                // default handling.
                switch ( actionId ) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_SEND:
                        onSaveClick(null);
                        return true;
                    default:
                        break;
                }

                return false ;
            }
        });
        voiceProgressBar = findViewById( R.id.idTimelineProgressBar ) ;
        minutesSeekBar = findViewById( R.id.idTimelineSeekbar ) ;
        minutesLabel = findViewById(R.id.idShowMinutes);

        micUsageLayout = findViewById(R.id.idMicrophoneUsage);
        minutesSeekLayout = findViewById(R.id.idForMinutesSeek);
        scrollContent = findViewById(R.id.idScrollTimelineContent);
        timeContent = findViewById(R.id.idTimeContent);
        timeDecorationLayout = findViewById(R.id.timeLineDecoration);
        ringTypeLayout = findViewById(R.id.idRingType);
        // Each step is 5 minutes, with progress 1 meaning minute 0, so progress 4 shows 15.
        // Progress 0 shows -5 with a prefix, which onSaveClick saves as minute 55 of the previous
        // hour. Any change disarms the swipe close and zeroes touchStartTime, so dragging the bar
        // is not read as a swipe.
        minutesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                progress = progress - 1;

                if ( progress < 0 )
                    minutesLabel.setText("\u21A5-" + TimeSettings.formatNumber(Integer.toString(5)));
                else
                    minutesLabel.setText(TimeSettings.formatNumber(Integer.toString(progress * 5)));

                swipeDismissArmed = false;
                touchStartTime = 0;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                touchStartTime = 0 ;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                touchStartTime = 0 ;
            }
        });

        // Thirteen positions, 0 to 12; the default 1 means minute 0.
        minutesSeekBar.setMax(12);
        minutesSeekBar.setProgress(1);

        final int count = hoursContainer.getChildCount();
        // The row count must match the 24 entries of hourViews and hourHasEvent.
        if (count != 24) {
            finish();
            return;
        }

        hourViews = new TextView[24];

        // Shared click handler for all hour rows; each row's tag holds its hour.
        View.OnClickListener itemClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tag that is not an Integer, or an hour outside 0..23, clears the selection and
                // hides the panel.
                int y0 = timeContent.getTop(), hour = 0 ;
                try {
                    hour = (Integer) view.getTag() ;
                } catch (Exception ex) {
                    hour = -1 ;
                }

                if ( hour < 0 || hour > 23 )
                {
                    selectedHour = -1 ;
                    setMicPanelVisible(false, 0, 0, 0);
                    return ;
                }

                selectedHour = hour;
                // The panel top follows the tapped row: content top plus row top plus decoration
                // top, minus the label offset, with a fixed left margin of 53.4dp.
                int viewH = y0 + hourViews[hour].getTop();
                setMicPanelVisible( true, 53.4f, 0, viewH + timeDecorationLayout.getTop() - hourLabelOffset );
                // Clears the previous selection look before this row is highlighted.
                styleHourLabels();

                view.setBackgroundResource(ThemeAttrs.resolveAttr(R.attr.timeline_hours_fill));
                TextView textView = (TextView) view;
                textView.setTextColor(ContextCompat.getColor(MyApplication.appContext,
                        ThemeAttrs.resolveAttr(R.attr.color_primary_text)));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setGravity(Gravity.CENTER);
                view.setPadding(0, 0, 0, 0);

                // stop any voice recognition
                VoiceInput.cancelListening();
                TimeLineActivity.this.setVoiceState(false);

                // Minutes and sound choices are shown for hour rows; onCalendarClick hides them
                // for the all-day slot.
                minutesSeekLayout.setVisibility(View.VISIBLE);
                ringTypeLayout.setVisibility(View.VISIBLE);

                // For hours 18 to 23 the view scrolls to the bottom after 350 ms, because the
                // 95-row target lies far past the 24 rows and ScrollView stops at its end.
                if ( hour > 17 )
                {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                scrollView.smoothScrollTo(0, (int) (hourHeightPx * 95));
                            } catch (Exception ex) {
                                scrollView.scrollTo(0, (int) (hourHeightPx * 95));
                            }
                        }
                    }, 350);
                }
                else
                {
                    // For earlier hours, after 300 ms, the view scrolls down only as far as needed
                    // to show the point eight rows below the selected hour. Example: 100 px rows,
                    // content top 0 and hour 10 give 1800; with scrollY 500 and height 1000 the
                    // view ends at 1500, so it scrolls to 800.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final int v1 = scrollView.getScrollY();
                                final int sHeight = scrollView.getHeight();
                                int hourY = timeContent.getTop() + (int)((selectedHour  + 8) * hourHeightPx );
                                final int v2 = sHeight + v1 ;

                                if ( v2 < hourY )
                                {
                                    hourY = v1 + (hourY - v2) ;
                                    try {
                                        scrollView.smoothScrollTo( 0, hourY ) ;
                                    } catch ( Exception e ) {
                                        scrollView.scrollTo( 0, hourY ) ;
                                    }
                                }
                            } catch ( Exception e ) { ; }
                        }
                    }, 300);
                }
            }
        };

        // Each row's index is stored as its tag, which the click handler reads as the hour.
        for (int i = 0; i < count; i++) {
            hourViews[i] = (TextView) hoursContainer.getChildAt(i);
            hourViews[i].setTextColor(thirdTextColor);
            hourViews[i].setTag(i);
            hourViews[i].setOnClickListener(itemClicked);
            hourViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            String hourLabel ;
            // For 12-hour labels, hour 0 shows 12am, 12 shows 12pm and 13 shows 1pm.
            if ( !is24HourFormat ) {
                int hourLabelVal = i < 12 ? i : i - 12 ;
                if ( hourLabelVal == 0 )
                    hourLabelVal = 12 ;

                hourLabel = Integer.toString(hourLabelVal) + ( i < 12 ? "am" : "pm" ) ;
            }
            else
                hourLabel = TimeSettings.formatNumber(Integer.toString(i));

            hourViews[i].setText(hourLabel);
        }

        // The three boxes form one choice, and each tag is its sound type index.
        ringTypeBoxes[0] = findViewById(R.id.idForRing);
        ringTypeBoxes[1] = findViewById(R.id.idForNotify);
        ringTypeBoxes[2] = findViewById(R.id.idForNone);

        ringTypeBoxes[0].setTag(0);
        ringTypeBoxes[1].setTag(1);
        ringTypeBoxes[2].setTag(2);
        // The saved sound type is read here; anything outside 0 to 2 becomes 1. The choice is only
        // kept in the static field.
        ringType = getSharedPreferences("sound_helper", Context.MODE_PRIVATE).
                getInt("voice_last_sound_type", 0) ;
        if ( ringType > 2 || ringType < 0 )
            ringType = 1 ;

        for (int i = 0 ; i < ringTypeBoxes.length ; i++ )
            ringTypeBoxes[i].setChecked(i == ringType) ;

        ringTypeBoxes[0].setOnCheckedChangeListener(checkedChangeListener);
        ringTypeBoxes[1].setOnCheckedChangeListener(checkedChangeListener);
        ringTypeBoxes[2].setOnCheckedChangeListener(checkedChangeListener);

        fromLeftAnimation = AnimationUtils.loadAnimation( MyApplication.appContext, R.anim.from_left_inside_fast );
        fromRightAnimation = AnimationUtils.loadAnimation( MyApplication.appContext, R.anim.from_right_inside_fast );

        // Reads the day from the launching intent with no slide animation; a failure closes the
        // screen.
        if ( !loadDayFromIntent(intent, false) )
        {
            finish();
            return ;
        }

        // Closes the main screen if it is running, and any error from that is ignored.
        if ( null != MainActivity.instance )
            try {
                MainActivity.instance.finish();
            } catch (Exception ex) {
                ;
            }

        hideKeyboard();
    }

    /**
     * Last chosen sound type, 0 to 2, shared across instances and copied into each timed alarm as
     * soundCount.
     */
    public static int ringType ;
    /**
     * Ring, notify and none boxes, indexed by their tags.
     */
    public final CheckBox ringTypeBoxes[] = new CheckBox[3] ;

    /**
     * Keeps exactly one box checked. While it sets the others, every box carries
     * noOpCheckListener, so these setChecked calls do not re-enter this handler, and unchecking
     * the checked box checks it again.
     */
    public final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This local ringType shadows the static field it updates.
            int ringType = (int)buttonView.getTag();
            TimeLineActivity.ringType = ringType ;
            swipeDismissArmed = false;

            // disable listeners
            for (int i = 0 ; i < ringTypeBoxes.length ; i++ )
                ringTypeBoxes[i].setOnCheckedChangeListener(noOpCheckListener);

            // all other set to FALSE
            if ( !isChecked )
            {
                for (int i = 0; i < ringTypeBoxes.length; i++)
                    if (i != ringType)
                        ringTypeBoxes[i].setChecked(false);

                ringTypeBoxes[ringType].setChecked(true);
            }
            else
                for ( int i = 0 ; i < ringTypeBoxes.length ; i++ )
                    if ( i != ringType )
                        ringTypeBoxes[i].setChecked(false) ;

            // enable listeners
            for (int i = 0 ; i < ringTypeBoxes.length ; i++ )
                ringTypeBoxes[i].setOnCheckedChangeListener(checkedChangeListener);
        }
    };

    /**
     * Placeholder listener installed while checkedChangeListener changes the boxes.
     */
    public final NoOpCheckedListener noOpCheckListener = new NoOpCheckedListener() ;

    /**
     * Opens the panel for an all-day entry: scrolls to the top, places the panel at 15.5dp by
     * 10dp, and hides the minutes and sound controls, which onSaveClick does not read for the
     * all-day case.
     */
    public void onCalendarClick ( @SuppressWarnings("unused") View view)
    {
        try {
            scrollView.smoothScrollTo( 0, 0 ) ;
        } catch ( Exception e ) {
            scrollView.scrollTo( 0, 0 ) ;
        }

        setMicPanelVisible(true, 15.5f, 10, 0);
        styleHourLabels();
        minutesSeekLayout.setVisibility(View.GONE);
        ringTypeLayout.setVisibility(View.GONE);

        selectedHour = 1000 ;   // все дни
        swipeDismissArmed = false ;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public final void onDestroy()
    {
        // Releases the recognizer and clears the static reference before the base teardown.
        VoiceInput.destroyRecognizer();
        current = null ;
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        return false ;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        swipeDismissArmed = false;
        if ( !loadDayFromIntent(intent, true) )
            finish() ;
    }

    /**
     * Draws the day: reads events when asked or when none are cached, sets the title, places the
     * now marker and each event, picks a start hour and optionally scrolls to it, then resets the
     * panel. scrollContent governs only the scroll and doReload only the database read.
     */
    public final void renderDay ( boolean scrollContent, boolean doReload )
    {
        swipeDismissArmed = false;
        if ( doReload || null == dayEvents ) {
            // read from bd
            EventStore.initDatabase();
            dayEvents = EventStore.instance.queryEvents(18, 0, null, this.dayStart);
        }

        // A failed query leaves the earlier timeline drawn and shows Error in the title.
        if ( null == dayEvents ) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            titleView.setText("Error");
            return;
        }

        // setup title
        final Calendar cal = Calendar.getInstance();
        // Date fields are read 10 h into the day, as in loadDayFromIntent.
        cal.setTimeInMillis(this.dayStart + TIME_PONY);

        final int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        // Uses the loaded short weekday names plus the date when they exist and the device type is
        // not 1; otherwise the system formats the weekday itself.
        final String dayLabel = MainActivity.shortWeekdays != null && weekDay >= 0
                && weekDay <= MainActivity.shortWeekdays.length
                && BaseScheduleActivity.deviceType != 1
                ? MainActivity.shortWeekdays[weekDay] + ", " + DateUtils.formatDateTime(this,
                    cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR)
                : DateUtils.formatDateTime(this,
                cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                        | DateUtils.FORMAT_SHOW_WEEKDAY) ;

        // The event count is added to the title, so three events give a suffix of "  *3" and an
        // empty day adds nothing.
        titleView.setText(dayLabel + ( dayEvents.size() > 0
                ? "  *" + dayEvents.size() : "" ) );

        firstVisibleHour = 1000 ;

        // draw events
        RelativeLayout timeLineContent = findViewById(R.id.idForTimelineContent);
        // Both containers are emptied and every hour mark is cleared before the redraw.
        timeLineContent.removeAllViews();

        LinearLayout alldayContent = findViewById(R.id.idAllDayContent);
        alldayContent.removeAllViews();

        Arrays.fill(hourHasEvent, false);

        // draw "time now" if this day is today
        int nowHour = -1 ;
        {
            // Hours since dayStart as a fraction, for example 14:30 gives 14.5. The marker is
            // drawn only from 0 up to, but not including, 24.
            float dayPt = (System.currentTimeMillis() - dayStart) / (1000 * 60 * 60f);
            if (!(dayPt < 0 || dayPt >= 24))
            {
                RelativeLayout timeNow = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.timeline_inflate_now, timeLineContent, false);

                RelativeLayout.LayoutParams marginParamsX = (RelativeLayout.LayoutParams) timeNow.getLayoutParams();
                final int hour = (int) dayPt;
                nowHour = hour ;

                // Vertical position is row top plus decoration top minus the label offset, plus
                // the fraction of the hour times the row height; for example, 14:30 lands half a
                // row below row 14.
                int y0 = hourViews[hour].getTop() + timeDecorationLayout.getTop() - hourLabelOffset + (int)((dayPt - hour) * hourHeightPx) ;
                marginParamsX.setMargins(hourLabelMargin, y0, 0, 0);

                hourViews[hour].setTextColor(primaryTextColor);
                hourViews[hour].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                hourHasEvent[hour] = true;

                // The value is still 1000 here, so the current hour becomes the first candidate
                // and timed events below may lower it.
                if ( firstVisibleHour == 1000 && firstVisibleHour > hour ) {
                    // вверху всегда альдэс
                    firstVisibleHour = hour;
                }

                marginParamsX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                timeLineContent.addView(timeNow);
            }
        }

        // reverse to make sure first-one will be top-most
        for ( int i = dayEvents.size() - 1 ; i >= 0 ; i-- ) {
            Alarm event = dayEvents.get(i);
            if (null == event)
                continue;

            // onDemand 0 is a timed event drawn on the hour grid; any other value goes to the
            // all-day list.
            if ( event.onDemand == 0 )
            {
                RelativeLayout viewLine = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.timeline_inflater_point, timeLineContent, false);

                // Both the row and its text carry the database id.
                viewLine.setTag(event.dbId);
                final TextView pointTimeView = viewLine.findViewById(R.id.timelineItem);
                pointTimeView.setTag(event.dbId);

                // A snoozed event is drawn at its snooze time instead of its stored time.
                long evtTime = event.snoozeUntil > 0 ? event.snoozeUntil : event.timestamp ;
                float eventPt = (evtTime - this.dayStart) / (1000 * 60 * 60f);

                // skip wrong events
                if (eventPt < 0 || eventPt > 23.9996f /* 23:59:59 */)
                    continue;

                RelativeLayout.LayoutParams marginParamsX = (RelativeLayout.LayoutParams) viewLine.getLayoutParams();
                final int hour = (int) eventPt;
                final float viewH = hourViews[hour].getTop() + timeDecorationLayout.getTop() - hourLabelOffset + (int) ((eventPt - hour) * hourHeightPx) ;
                marginParamsX.setMargins(hourLabelMargin, (int)viewH, 0, 0);
                hourViews[hour].setTextColor(primaryTextColor);
                hourViews[hour].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                hourHasEvent[hour] = true;

                // Keeps the earliest hour among the now marker and the timed events.
                if ( firstVisibleHour > hour ) {
                    // вверху всегда альдэс
                    firstVisibleHour = hour;
                }

                marginParamsX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pointTimeView.setText(event.displayName());
                timeLineContent.addView(viewLine);
                // Tap and long-press handlers are bound to the text, not the row.
                pointTimeView.setOnClickListener(new PointClickListener(this, event));
                pointTimeView.setOnLongClickListener( new LongClickListener());
            }
            else
            {
                // alldayz
                RelativeLayout viewLine = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.timeline_inflater_point, alldayContent, false);

                final TextView pointTimeView = viewLine.findViewById(R.id.timelineItem);
                pointTimeView.setText(event.displayName());
                alldayContent.addView(viewLine);
                pointTimeView.setOnClickListener(new DayItemClickListener(this, event));
                // Any all-day event sets -1, which later events cannot lower, so the later scroll
                // goes to the top.
                firstVisibleHour = -1 ;
            }
        }

        // launch delayed task just scroll to first hour only at start
        if ( dayEvents.size() == 0 && nowHour < 0 )
            firstVisibleHour = 8 ;
        else if ( dayEvents.size() == 0 && nowHour >= 0 )
            firstVisibleHour = nowHour ;

        // With no events the start hour is 8, or the now hour when the day is today. Start hours
        // after 18 are pulled back to 18, while 1000 is left as it is.
        if ( firstVisibleHour < 1000 && firstVisibleHour > 18 ) {
            firstVisibleHour = 18 ;
        }

        // Hours of 2 or earlier, including -1, and 1000 scroll to the top; other hours scroll so
        // the start hour sits two rows below the top, so a first event at 10:15 scrolls by 8 row
        // heights. Either scroll runs 150 ms later, and only when scrollContent is true.
        if ( firstVisibleHour >= 25 || firstVisibleHour <= 2 )
        {
            if ( scrollContent )
            {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                }, 150 ) ;
            }
        }
        else
        {
            if ( scrollContent )
            {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, (int) ((firstVisibleHour - 2) * hourHeightPx));
                    }
                }, 150);
            }
        }

        // Every render ends by resetting the panel, the title field and the selected hour.
        onRemoveMic(null);
    }

    /**
     * Whether renders scroll automatically; loadDayFromIntent sets it, and its delayed render
     * reuses it.
     */
    public boolean scrollOnRender = true;

    /**
     * Hides the keyboard, then starts listening with the shared callback, which is created on
     * first use.
     */
    public void voiceTextStart ( @SuppressWarnings("unused") View view )
    {
        swipeDismissArmed = false;
        hideKeyboard();
        if ( null == voiceCallback )
            voiceCallback = new TimelineVoiceCallback();

        VoiceInput.startListening( this, voiceCallback, true ) ;
    }

    /**
     * Shows or hides the input panel after cancelling any running recognition. Showing converts
     * the dp offsets to pixels and adds pixTopOffset to the top margin, then focuses the title
     * field and forces the soft keyboard if the field lacked focus; hiding also hides the
     * keyboard.
     */
    public final void setMicPanelVisible ( boolean yesNo, float xDip, float yDip, int pixTopOffset )
    {
        swipeDismissArmed = false;
        VoiceInput.cancelListening() ;
        setVoiceState(false);

        if ( yesNo )
        {
            final float xPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, xDip,
                    getResources().getDisplayMetrics());
            final float yPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yDip,
                    getResources().getDisplayMetrics());

            RelativeLayout.LayoutParams customLayoutParams = (RelativeLayout.LayoutParams) micUsageLayout
                    .getLayoutParams();

            customLayoutParams.setMargins((int)xPix, (int)yPix + pixTopOffset, 0, 0) ;
            micUsageLayout.setVisibility(View.VISIBLE);
            micUsageLayout.setLayoutParams(customLayoutParams);

            if ( !timeInput.hasFocus() )
                try
                {
                    timeInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    timeInput.requestFocus();
                } catch ( Exception ex ) { ; }
        }
        else
        {
            micUsageLayout.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    /**
     * Closes the panel and resets the entry state: empty title, minutes back to 0, restyled labels
     * and no selected hour.
     */
    public void onRemoveMic ( @SuppressWarnings("unused") View v )
    {
        setMicPanelVisible(false, 0, 0, 0);
        timeInput.setText("");
        minutesSeekBar.setProgress(1);
        VoiceInput.cancelListening() ;
        setVoiceState(false);
        styleHourLabels();
        selectedHour = -1 ;
        hideKeyboard();
        swipeDismissArmed = false ;
    }
}
