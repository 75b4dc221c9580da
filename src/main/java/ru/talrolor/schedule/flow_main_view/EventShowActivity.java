/*
 * Shows one stored event as a detail screen, picked by the db_id extra, and also serves as the
 * full-screen alarm view when the from_alarm extra is 1. handleIntent reads the extras into
 * eventId and the mode flags, and refreshView then loads the event from EventStore and rebuilds
 * every section: title, checklist, tags, phones, mail, time text, buttons and picture. onNewIntent
 * repeats the same pair for an instance that is reused. User actions either change the record
 * directly (done, remove, wipe, defer, start geo) and then call Receiver.checkEvents to reschedule
 * alarms, or hand it to an editor through static TimeSettings/MapEditor state and store the edited
 * record in onActivityResult. Statics such as instance, nowMillis, pictureBitmap, deferDelays and
 * the cached strings are shared across the process, so formatTime relies on nowMillis having been
 * set first by refreshView or markRecordDone.
 */
package ru.talrolor.schedule.flow_main_view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.alarm.Alarm;
import app.alarm.EventExtras;
import app.events.EventStore;
import app.fetch.SyncManager;
import app.schedule.ui.EventMapFragment;
import app.schedule.ui.ShareToDevicesTask;
import app.text.FileHelper;
import app.text.ScheduleText;
import app.theme.BaseScheduleActivity;
import app.theme.ThemeAttrs;
import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_new_task.MapEditor;
import ru.talrolor.schedule.flow_new_task.PictureActivity;
import ru.talrolor.schedule.flow_new_task.TimeSettings;
import ru.talrolor.schedule.flow_services.Receiver;
import ru.talrolor.schedule.widgets.notes.MyWidgetNotes;

/**
 * One onTouch implementation serves the details scroll view and both map toggle buttons, telling
 * them apart by view id.
 */
public class EventShowActivity extends BaseScheduleActivity implements View.OnTouchListener {

    /**
     * Becomes true after loadDeferDelays has copied the saved delays into deferDelays, and stays
     * true for the life of the process, so saved values are read only once.
     */
    private static boolean deferLoaded = false;

    /**
     * Static bitmap for the picture currently shown. refreshView and onDestroy recycle it, when
     * this instance loaded it, before replacing it or leaving. It is set back to null when
     * PictureActivity reports a placeholder, so that image is never recycled from here.
     */
    public static Bitmap pictureBitmap;
    private static EventShowActivity pictureOwner = null;
    /**
     * Holds the delayed task that ends alarm keep-screen-on. Because it is static, refreshView
     * removes any pending task, even one from an earlier instance, before posting a new one.
     */
    static Handler screenOnHandler = null;
    /**
     * Set when the reflective optional-icons call in onCreateOptionsMenu throws, which makes
     * onMenuOpened try it again; a failure there clears it.
     */
    public static boolean optionalIconsVisible = false;

    public LayoutInflater inflater;
    TextView titleView;
    TextView descView;
    TextView startTimeView;
    TextView repeatTypeView;
    TextView pictureTextView;
    TextView emailView;
    LinearLayout elementLayout;
    LinearLayout phoneLayout;
    LinearLayout descVariantLayout;
    public LinearLayout mapLinear;
    LinearLayout sliderLayout;
    LinearLayout basicActionsLayout;
    RelativeLayout mapParentView;
    RelativeLayout mailLayout;
    RelativeLayout pictureLayout;
    public SupportMapFragment mapFragment;
    public GoogleMap map;
    TagsLayout tagsLayout;
    ImageView pictureView;
    ScrollView mapScrollView;
    ImageButton startGeoNowButton;
    ImageButton mapDownButton;
    ImageButton mapUpButton;
    ImageButton laterCallButton;
    ImageView slideImage;

    /**
     * Defer popup, created lazily by onOptonsWindow and then reused. popupShowing records whether
     * it is on screen, so the same button can toggle it. popupWidth and popupHeight are its
     * measured size.
     */
    public PopupWindow optionsPopup =null;
    public int popupHeight;
    public int popupWidth;
    public boolean popupShowing = false;

    /**
     * Tag chip colours, reassigned on every fillTags call from the current theme.
     */
    static int tagSelColor;
    static int tagBgColor;
    static int tagBgNotSel;
    static int tagTextColor;
    int textColorPrimary;
    int textColorSecondary;
    int textColorThird;
    /**
     * Refreshed from the system setting at every refreshView. formatTime reads it in both its
     * branches.
     */
    static boolean is24Hour = true;

    /**
     * Delays in milliseconds: the three configurable popup entries (1800000 is 30 minutes,
     * 3600000 one hour and 7200000 two hours), then 3 hours and the 10-minute notification
     * button. loadDeferDelays may overwrite them, and formatDuration turns them into labels.
     */
    public static long deferDelays[] = {1800000, 3600000, 7200000, 10800000, 600000};

    /**
     * Icon height in pixels. It is computed once, the first time an app or file picture is shown,
     * and is then reused.
     */
    int pictureHeight = 0;

    /**
     * Id taken from the db_id extra. The value 0 means no event, and delayClickListener ignores
     * clicks in that case.
     */
    int eventId;
    /**
     * needMap comes from "needmap" (default 1) and is forced off when the record's showMap is 0.
     * hideTools comes from "hidetools" and fromAlarm from "from_alarm". finishRequested is set
     * after a watch command. fromWatch keeps the from_watch value when it was too short to be a
     * command.
     */
    public boolean needMap = false;
    boolean hideTools = false;
    boolean fromAlarm = false;
    boolean finishRequested = false;
    String fromWatch= null;
    /** The manifest's FileProvider that hands the event's picture to mail and viewer apps. */
    static final String PICTURE_AUTHORITY = "ru.talrolor.schedule.pictures";

    /**
     * Loaded by refreshView, which finishes the activity when the lookup returns null. Most
     * handlers below dereference it without a check.
     */
    public Alarm currentRecord = null;
    /**
     * The most recently created instance. It is cleared at the very end of onDestroy and used by
     * delayClickListener to close the screen.
     */
    public static EventShowActivity instance = null;

    /**
     * Registered only in alarm mode and unregistered in onDestroy.
     */
    BroadcastReceiver stopReceiver = null;

    /**
     * Raw X where a slider drag began. The value 0 means no origin has been recorded yet.
     */
    float swipeStartX = 0f;
    float swipeThreshold = 2;
    Animation fadeInAnim = null;

    /**
     * False while an alarm is ringing. Checklist toggles and imageOpen do nothing until
     * onStopPlaySoundView sets it back to true.
     */
    public boolean interactive = true ;

    PowerManager.WakeLock wakeLock = null;

    /**
     * Map overlay state filled by MapReadyListener. markerCount and boundsBuilder hold the points
     * of the shown event. lastLatLng keeps the last point for the first camera move. mapPadding is
     * computed once as 35 dp, with -1 meaning not computed yet.
     */
    public ArrayList<Marker> markers = null;
    public ArrayList<Circle> circles = null;
    public LatLngBounds.Builder boundsBuilder = null;
    public LatLng lastLatLng = null;
    public int markerCount = 0;
    public int mapPadding = -1;

    /**
     * Handles the defer popup entries. The delay changes the event only when soundCount is 0. A
     * onDemand 0 timer gets snoozeUntil = now + delay, and a onDemand 1 geo event gets startTime = now +
     * delay. In every case the popup closes, pending callbacks are dropped, the screen finishes
     * and a toast is shown.
     */
    public View.OnClickListener delayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == null) return;

            // No event has been loaded, so there is nothing to defer.
            if (eventId == 0) return;

            // The event is expected to exist in the store for eventId; the fields below are read
            // from it directly.
            Alarm currentEvent = EventStore.instance.getFirstEvent(eventId);
            long delay;
            // Starts true only for soundCount 0 timers and geo events. The four known entries keep
            // it, while any other view id falls to the 15-minute default branch, which clears it.
            boolean disableInMain = currentEvent.soundCount == 0 && (currentEvent.onDemand == 0 || currentEvent.onDemand == 1);

            switch(v.getId())
            {
                case R.id.after30min:
                    delay = deferDelays[0];
                    break;

                case R.id.after1hour:
                    delay = deferDelays[1];
                    break;

                case R.id.after2hours:
                    delay = deferDelays[2];
                    break;

                case R.id.afterTomorrow:
                    // 24 * 60 * 60 * 1000 = 86400000 ms, one day. The geo branch below shortens
                    // it.
                    delay = 24 * 60 * 60 * 1000;
                    break;

                default:
                    delay = 15 * 60 * 1000;
                    disableInMain = false;
                    break;
            }

            if (currentEvent.soundCount == 0) {
                if (currentEvent.onDemand == 0)
                    currentEvent.snoozeUntil = System.currentTimeMillis() + delay;
                else
                if (currentEvent.onDemand == 1) {
                    // 23 hours is 82800000 ms. Any delay of at least that becomes 57600000 ms (16
                    // hours), so the 24-hour entry reactivates a geo event 16 hours from now.
                    if (delay >= 23 * 60 * 60 * 1000) delay = 16 * 60 * 60 * 1000;
                    currentEvent.startTime = System.currentTimeMillis() + delay;
                }

                // The old alarm is cancelled before the row is written, and checkEvents runs
                // afterwards so scheduling starts from the new snooze or start time.
                if (disableInMain) {
                    currentEvent.addressCache = "";
                    EventStore.initDatabase();
                    Receiver.cancelAlarm(v.getContext(), currentEvent.dbId);
                    EventStore.instance.updateEvent(currentEvent, true);
                    Receiver.checkEvents();
                }
            }

            if (optionsPopup != null) {
                optionsPopup.dismiss();
                popupShowing = false;
            }

            // Drops anything posted on handler for this screen so it cannot run after the activity
            // finishes; the handler is then discarded.
            if(handler != null) {
                try {
                    handler.removeCallbacks(pendingRunnable);
                    handler.removeCallbacksAndMessages(null);
                } catch (Exception e) {}
            }
            handler = null;
            popupShowing = false;

            // Finishes through the static reference, which points at the newest instance even if
            // the popup belongs to an older one.
            if(EventShowActivity.instance != null) {
                try { EventShowActivity.instance.finish(); } catch (Exception e) {}
            }
            Toast.makeText(MyApplication.appContext, R.string.n_deferred, Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * handleIntent runs before setContentView, so an intent without a usable db_id finishes the
     * activity before any layout is inflated. instance is set first so the static reference exists
     * even on that path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        Intent intent = getIntent();
        hideTools = false;
        if (handleIntent(intent)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_event_show);

        startGeoNowButton = (ImageButton) findViewById(R.id.start_geo_now);
        startGeoNowButton.setVisibility(View.GONE);

        // Theme text colours are resolved through ThemeAttrs attributes. The checklist items use
        // textColorPrimary.
        textColorPrimary = ContextCompat.getColor(this, ThemeAttrs.resolveAttr(R.attr.color_primary_text));
        textColorSecondary = ContextCompat.getColor(this, ThemeAttrs.resolveAttr(R.attr.color_secondary_text));
        textColorThird = ContextCompat.getColor(this, ThemeAttrs.resolveAttr(R.attr.color_third_text));

        // Minimum vertical travel, 25 dp in pixels, before onTouch treats a gesture as a swipe.
        // This replaces the field's default of 60 pixels.
        touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());

        titleView = (TextView) findViewById(R.id.eventTitle);
        descView = (TextView) findViewById(R.id.eventDesc);
        emailView = (TextView) findViewById(R.id.eventEmail);
        tagsLayout = (TagsLayout) findViewById(R.id.tags_items);
        tagsLayout.setVisibility(View.GONE);
        descVariantLayout = (LinearLayout) findViewById(R.id.desc_variant);

        startTimeView = (TextView) findViewById(R.id.eventStartTime);
        repeatTypeView = (TextView) findViewById(R.id.eventRepeatType);
        mapDownButton = (ImageButton) findViewById(R.id.imageButtonMapDown);
        mapUpButton = (ImageButton) findViewById(R.id.imageButtonMapUp);
        mapLinear = (LinearLayout) findViewById(R.id.mapLinear);

        pictureLayout = (RelativeLayout) findViewById(R.id.imagePicture);
        pictureView = (ImageView) findViewById(R.id.imagePictureInside);
        pictureTextView = (TextView) findViewById(R.id.textImagePicture);

        phoneLayout = (LinearLayout) findViewById(R.id.phoneLay);
        mailLayout = (RelativeLayout) findViewById(R.id.mailLay);

        mapScrollView = (ScrollView) findViewById(R.id.scrollViewMap);
        elementLayout = (LinearLayout) findViewById(R.id.scrollViewElement);

        laterCallButton = (ImageButton) findViewById(R.id.imageButtonLaterCall);
        slideImage = (ImageView) findViewById(R.id.imageButtonSlide);
        sliderLayout = (LinearLayout) findViewById(R.id.id_slider);
        basicActionsLayout = (LinearLayout) findViewById(R.id.id_basic_actions);

        // 2 dp in pixels. The slider ignores moves shorter than this and dismisses only after
        // travel longer than 40 times it, which is 80 dp.
        swipeThreshold = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        if (fadeInAnim == null) {
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
        }

        // Loads the delays before onOptonsWindow can build labels from them.
        loadDeferDelays(this);

        // Dragging the slider silences the alarm. The layout follows the finger horizontally and
        // snaps back to the left edge on release. If the total travel exceeded 80 dp in either
        // direction, the slider is replaced by the basic action row, which fades in, and the sound
        // stops.
        sliderLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getRawX();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        swipeStartX = x;
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        sliderLayout.clearAnimation();
                        // The slider is moved back on every release, including a short drag that
                        // does not dismiss it.
                        sliderLayout.setLeft(0);
                        if (Math.abs(x - swipeStartX) > swipeThreshold * 40) {
                            sliderLayout.setVisibility(View.GONE);
                            basicActionsLayout.setVisibility(View.VISIBLE);
                            if (fadeInAnim != null) basicActionsLayout.startAnimation(fadeInAnim);
                            onStopPlaySoundView(null);
                        }
                        swipeStartX = 0f;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // An origin near 0 means ACTION_DOWN did not record one, so the first move
                        // becomes the starting point.
                        if (swipeStartX < 0.01) swipeStartX = x;

                        // Jitter below the threshold returns false, so the event is not consumed.
                        if (Math.abs(x - swipeStartX) < swipeThreshold) {
                            return false;
                        }
                        sliderLayout.setLeft((int) (x-swipeStartX));

                        return true;
                }
                return false;
            }
        });

        refreshView();
    }

    /**
     * Tags of the current record, set by refreshView. It stays null when the record shows no tags,
     * so fillTags is only reached after it has been filled.
     */
    public static ArrayList<TagAdapter.Tag> tagItems = new ArrayList<TagAdapter.Tag>();

    /**
     * Rebuilds the tag chips from tagItems and skips tags whose id is zero or negative. Every
     * chip uses the not-selected background and the secondary text colour.
     */
    private static void fillTags(TagsLayout tagsLayout)
    {
        tagSelColor = ThemeAttrs.resolveAttr(R.attr.clock_numbers_sel);
        tagBgColor = ContextCompat.getColor(MyApplication.appContext, R.color.color_main_background_trans);
        tagBgNotSel = ThemeAttrs.resolveAttr(R.attr.clock_numbers_notsel);
        tagTextColor = ContextCompat.getColor(MyApplication.appContext, ThemeAttrs.resolveAttr(R.attr.color_secondary_text));

        tagsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(tagsLayout.getContext());

        EventStore.initDatabase();

        for (int i = 0; i < tagItems.size(); i++) {
            if (tagItems.get(i).tagId <= 0) continue;
            View view = inflater.inflate(R.layout.tags_text_view, null, false);
            final TextView textView = (TextView)view.findViewById(R.id.textViewTag);
            FrameLayout frame = (FrameLayout)view.findViewById(R.id.tag_frame);
            textView.setText(tagItems.get(i).text);
            frame.setBackgroundResource(tagBgNotSel);
            textView.setTextColor(tagTextColor);
            tagsLayout.addView(view);
        }

    }

    public static long nowMillis;

    /**
     * Copies keys defer0 to defer3 and defer04 from the "defer" preferences into deferDelays,
     * keeping the built-in value when a key is absent. Because of deferLoaded it does this only
     * once per process.
     */
    public static void loadDeferDelays(Context context) {
        if(deferLoaded) return;
        SharedPreferences prefs = context.getSharedPreferences("defer", MODE_PRIVATE);
        deferDelays[0] = prefs.getLong("defer0", deferDelays[0]);
        deferDelays[1] = prefs.getLong("defer1", deferDelays[1]);
        deferDelays[2] = prefs.getLong("defer2", deferDelays[2]);
        deferDelays[3] = prefs.getLong("defer3", deferDelays[3]);
        deferDelays[4] = prefs.getLong("defer04", deferDelays[4]);
        deferLoaded = true;
    }

    /**
     * Joins taskLines with newlines into currentRecord.desc and trims the outer whitespace. For
     * example, ["+ milk", "- bread"] becomes "+ milk\n- bread". Only
     * the in-memory event changes; the checklist listener writes the database row itself
     * afterwards.
     */
    public final void saveTaskLines()
    {
        String fullTaskLines = "";

        for (int i = 0; i < taskLines.size(); i++) {
            fullTaskLines += taskLines.get(i)+"\n";
        }
        fullTaskLines = fullTaskLines.trim();
        currentRecord.desc = fullTaskLines;
    }

    /**
     * Localized units and day words, filled lazily by loadStrings and read by formatTime and the
     * date labels.
     */
    public static String unitSec;

    public static String unitMin;
    public static String unitHour;
    public static String textAfter;
    public static String textDistance;
    public static String textToday;
    public static String textTomorrow;
    public static String textYesterday;
    public static String textLater;
    public static String textOld;
    public static String textAfterTomorrow;

    /**
     * Checklist lines in display order. Each checkbox's tag is its index into this list, so lines
     * are appended only in the loop that also adds the matching view.
     */
    ArrayList<String> taskLines = null;

    /**
     * Rebuilds the whole screen for eventId. It first refreshes nowMillis and the 24-hour setting
     * that formatTime reads. It then sets up alarm or normal mode, loads the event (finishing if
     * it is missing) and fills each section in turn. onNewIntent can call it again, so each
     * container is cleared before it is refilled.
     */
    private void refreshView() {
        nowMillis = System.currentTimeMillis();
        is24Hour = DateFormat.is24HourFormat(this);

        // The previous picture bitmap is recycled before another picture can replace it.
        if(pictureBitmap != null) {
            if (pictureOwner == this) try{pictureBitmap.recycle();} catch (Exception ex){}
            pictureBitmap = null;
        }

        loadStrings();

        inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mapParentView = (RelativeLayout) findViewById(R.id.mapParentView);

        ActionBar actionBar = getSupportActionBar();
        // Removes any pending screen-on task so that repeated refreshes do not stack up.
        if(screenOnHandler != null) {
            try { screenOnHandler.removeCallbacksAndMessages(null);} catch (Exception ex){}
            screenOnHandler = null;
        }

        if (fromAlarm) {
            // A wake lock is created only when this instance has none. Its 15-second timeout lets
            // the device sleep again even if the 60-second task below never runs.
            if(wakeLock == null) {
                try {
                    wakeLock = ((android.os.PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                            android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK | android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP, "POPUP");
                    if (!wakeLock.isHeld()) {
                        wakeLock.acquire(15 * 1000);
                    }
                } catch (Throwable tr) {}
            }

            interactive = false;

            // These window flags turn the screen on, show the activity above the keyguard and keep
            // the screen on. The delayed task clears only FLAG_KEEP_SCREEN_ON.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // The task clears keep-screen-on and releases the wake lock, swallowing any exception.
            screenOnHandler = new Handler();
            screenOnHandler.postDelayed(new Runnable() {
                public void run() {
                    try{getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );} catch (Exception ex){}
                    try {
                        if (wakeLock != null) {
                            if (wakeLock.isHeld()) wakeLock.release();
                            wakeLock = null;
                        }
                    } catch (Throwable tr) {}
                }
            }, 60000); //after 60 seconds we release it

            // In alarm mode the alarm button panel replaces the normal panel.
            View alarmPanel = (View) findViewById(R.id.linearLayoutAlarm);
            if (alarmPanel != null) alarmPanel.setVisibility(View.VISIBLE);
            View normalPanel = (View) findViewById(R.id.linearLayoutPanel);
            if (normalPanel != null) normalPanel.setVisibility(View.GONE);

            // The content is stretched from the top and placed above the now hidden normal panel,
            // and the map container is hidden for the whole alarm screen.
            LinearLayout layContent = (LinearLayout) findViewById(R.id.linearLayContent);
            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mapParentView.setVisibility(View.GONE);

            layParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layParams.addRule(RelativeLayout.ABOVE, normalPanel.getId());
            layContent.setLayoutParams(layParams);

            // A broadcast with the action "ru.talrolor.schedule.musicselfstop" closes the alarm
            // screen.
            try {
                if (stopReceiver != null) unregisterReceiver(stopReceiver);
            } catch (Exception ignore) {}
            stopReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            IntentFilter intFil = new IntentFilter("ru.talrolor.schedule.musicselfstop");
            if (Build.VERSION.SDK_INT >= 33) registerReceiver(stopReceiver, intFil, Context.RECEIVER_NOT_EXPORTED);
            else registerReceiver(stopReceiver, intFil);

            // Navigation is not offered on the alarm screen.
            ImageButton bt = (ImageButton)findViewById(R.id.imageButtonNavigationStart);
            if(bt != null) bt.setVisibility(View.GONE);

            if (actionBar != null) {
                try {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
                } catch (Exception ex) { }
            }
        }
        else{
            // Normal mode keeps the screen interactive. With hideTools the alarm is silenced at
            // once, and keep-screen-on is cleared in case an earlier alarm-mode refresh set it.
            View alarmPanel = (View) findViewById(R.id.linearLayoutAlarm);
            if (alarmPanel != null) alarmPanel.setVisibility(View.GONE);
            View normalPanel = (View) findViewById(R.id.linearLayoutPanel);
            if (normalPanel != null) normalPanel.setVisibility(View.VISIBLE);
            interactive = true;
            if (actionBar != null) {
                try {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
                } catch (Exception ex) {}
            }
            if (hideTools) onStopPlaySoundView(null);
            try{getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );} catch (Exception ex){}
        }

        EventStore.initDatabase();
        currentRecord = EventStore.instance.getFirstEvent(eventId);

        // if no event found, exit
        if(currentRecord == null) {
            finish();
            return;
        }

        // A record without geo points never gets a map, whatever the intent asked for.
        if (currentRecord.mapPoints == 0) needMap = false;
        if(currentRecord == null) {
            finish();
            return;
        }

        // The scroll view reports swipe-up-to-close, and the two map buttons report vertical drags
        // that toggle the map size.
        mapScrollView.setOnTouchListener(this);
        mapDownButton.setOnTouchListener(this);
        mapUpButton.setOnTouchListener(this);

        // The title is set only when it is non-empty.
        if(currentRecord.title !=null && currentRecord.title.length()>0) {
            this.titleView.setVisibility(View.VISIBLE);
            titleView.setText(currentRecord.title);
        }

        descVariantLayout.removeAllViews();

        // taskLines always restarts as an empty list, and the checklist loop refills it.
        if(taskLines !=null) taskLines.clear();
        taskLines = null;
        if(taskLines == null) taskLines = new ArrayList<String>();

        // ПРоверяем метки
        tagItems = null;
        // Tags are shown only for onDemand 2 records whose startTime is above 7944566400000L (the to-do
        // form, as onCreateOptionsMenu shows), and only when the store returns at least one tag.
        // The assignment inside the condition leaves tagItems null for every other record.
        if(currentRecord.onDemand == 2 && currentRecord.startTime > 7944566400000L && (tagItems = EventStore.instance.getTagsForEvent(currentRecord.dbId)).size() != 0){
            tagsLayout.setVisibility(View.VISIBLE);
            fillTags(tagsLayout);
        } else {
            tagsLayout.setVisibility(View.GONE);
            tagsLayout.removeAllViews();
        }

        // Cleaned text containing a newline becomes a checklist; single-line text goes to descView
        // as plain text.
        currentRecord.desc = ScheduleText.stripCustomTags(currentRecord.desc);
        if(currentRecord.desc != null && currentRecord.desc.length()>0) {
            if (currentRecord.desc.contains("\n")) {
                this.descView.setVisibility(View.GONE);
                descVariantLayout.setVisibility(View.VISIBLE);

                String[] items = currentRecord.desc.split("\\n");

                // Toggles one checklist line. The old marker (#, +, ? or -) is stripped and
                // replaced with "+ " when checked or "- " when unchecked, so "? buy milk" checked
                // becomes "+ buy milk". Checked items are dimmed to alpha 0.22. The joined
                // description is then written into the events row with visited=0 through
                // EventStore.updateDescription, which never writes ids 0 and -1000.
                CompoundButton.OnCheckedChangeListener variantListener = new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // While the alarm rings, toggles are ignored until the user silences it.
                        if(!interactive) return;
                        // Any checklist interaction cancels a pending swipe-to-close.
                        closeOnSwipe = false;

                        int index = (int) buttonView.getTag();
                        // Guards against a checkbox whose index no longer exists in taskLines.
                        if (index >= EventShowActivity.this.taskLines.size())
                            return;

                        String line = EventShowActivity.this.taskLines.get(index).trim();

                        if (line.startsWith("#") || line.startsWith("+")
                                || line.startsWith("?") || line.startsWith("-"))
                            line = line.substring(1).trim();

                        // The scroll offset is captured before the change and restored 400 ms
                        // later, so the list stays where the user was.
                        final int scrollY = EventShowActivity.this.mapScrollView.getScrollY();

                        if (isChecked) {
                            line = "+ " + line;
                            buttonView.setAlpha(0.22f);
                        } else {
                            line = "- " + line;
                            buttonView.setAlpha(1.0f);
                        }

                        EventShowActivity.this.taskLines.set(index, line);

                        EventShowActivity.this.saveTaskLines();

                        EventStore.initDatabase();
                        if(EventStore.instance == null) return;

                        String desc = EventShowActivity.this.currentRecord.desc;
                        int recordId = EventShowActivity.this.currentRecord.dbId;
                        EventStore.instance.updateDescription(desc, recordId);

                        EventShowActivity.this.mapScrollView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                EventShowActivity.this.mapScrollView.setScrollY(scrollY);
                            }
                        }, 400);

                    }
                };

                // Before API 17 the checkbox gets 35 dp of extra left padding, rounded with +0.5.
                // At density 2 that is 70 pixels.
                float scale = getResources().getDisplayMetrics().density;
                LayoutInflater inflater = getLayoutInflater();

                // Empty or whitespace-only lines get neither a checkbox nor a taskLines entry, so
                // the next save drops them.
                for (int i = 0; i < items.length; i++) {
                    if (items[i] == null) continue;
                    items[i] = items[i].trim();
                    if (items[i].length() == 0) continue;

                    View item = inflater.inflate(R.layout.sub_task, null);
                    CheckBox checkBox = (CheckBox) item.findViewById(R.id.checkBoxTaskList);

                    if ( Build.VERSION.SDK_INT < 17 ) {
                        checkBox.setPadding((int) (checkBox.getPaddingLeft() + (35.f * scale + 0.5f)),
                                checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
                    }

                    // Marker rules: "#" or "+" means checked; "-" or "?" means unchecked with the
                    // marker hidden; any other text is unchecked and shown as it is. The raw
                    // trimmed line, marker included, is what goes into taskLines.
                    if (items[i].startsWith("#")
                            || items[i].startsWith("+")) {// checked
                        checkBox.setText(items[i].substring(1).trim());
                        checkBox.setChecked(true);
                        checkBox.setTextColor(textColorPrimary);
                        checkBox.setAlpha(0.22f);
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(textColorPrimary);
                        checkBox.setAlpha(1.0f);
                        if (items[i].startsWith("-") || items[i].startsWith("?"))
                            checkBox.setText(items[i].substring(1).trim());
                        else
                            checkBox.setText(items[i]);
                    }

                    if (taskLines == null)
                        taskLines = new ArrayList<String>();
                    checkBox.setTag(taskLines.size());
                    taskLines.add(items[i]);

                    descVariantLayout.addView(item);
                    // The listener is attached after setChecked, so building the list does not
                    // fire database writes.
                    checkBox.setOnCheckedChangeListener(variantListener);

                }

            } else {
                descVariantLayout.setVisibility(View.GONE);
                descView.setVisibility(View.VISIBLE);
                this.descView.setText(""+ currentRecord.desc);
            }
        } else {
            this.descView.setVisibility(View.GONE);
            descVariantLayout.setVisibility(View.GONE);
        }


        phoneLayout.removeAllViews();
        {
            if (currentRecord.phone != null && currentRecord.phone.length() > 0) {
                phoneLayout.setVisibility(View.VISIBLE);
                ArrayList<String> numbers = new ArrayList<String>();

                // A comma list is split and trimmed, and empty entries are dropped, so "123, ,456"
                // gives two rows. A value without commas is used untrimmed as one number.
                if (currentRecord.phone.contains(",")) {
                    String nums[] = currentRecord.phone.split(",");
                    if (nums.length > 0) {
                        for (int i = 0; i < nums.length; i++) {
                            if (nums[i] == null)
                                continue;
                            nums[i] = nums[i].trim();
                            if (nums[i].length() == 0)
                                continue;
                            numbers.add(nums[i]);
                        }
                    }
                }
                else
                    numbers.add(currentRecord.phone);

                if (numbers.size() > 0) {
                    LayoutInflater inflater = getLayoutInflater();
                    for (int i = 0; i < numbers.size(); i++) {
                        final String phone = numbers.get(i);
                        if (phone == null || phone.length() == 0) continue;
                        RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(R.layout.phone_item, null);
                        final TextView phoneText = (TextView) itemLayout.findViewById(R.id.textInflPhone);
                        View image = (View) itemLayout.findViewById(R.id.imageInflPhone);
                        if (image != null) {
                            phoneText.setText(phone);
                            // With more than one number, each row's text is set again after a
                            // short delay on the main thread.
                            if(numbers.size() > 1)
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        phoneText.setText(phone);
                                    }
                                }, 100 + (int)(Math.random()*500));
                            // Tapping either the icon or the number opens the dialer through
                            // eventCallPhone. Rows whose layout has no icon view get no text or
                            // listener.
                            View.OnClickListener listener = new View.OnClickListener() {
                                public void onClick(View v) {
                                    phoneText.setText(phone);
                                    eventCallPhone(phone); 
                                } 
                            };
                            image.setOnClickListener(listener);
                            phoneText.setClickable(true);
                            phoneText.setOnClickListener(listener);
                        }
                        phoneLayout.addView(itemLayout);
                    }
                    numbers.clear();
                } else phoneLayout.setVisibility(View.GONE);
            } else phoneLayout.setVisibility(View.GONE);
        }

        // The address is shown and made clickable; the send action itself is eventSendMail.
        if (currentRecord.email != null && currentRecord.email.length() > 0){
            mailLayout.setVisibility(View.VISIBLE);
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(currentRecord.email);
            emailView.setClickable(true);
        } 
        else mailLayout.setVisibility(View.GONE);

        try {
            // With hideTools the wipe button is hidden again.
            if (hideTools) {
                findViewById(R.id.imageButtonWipeRecord).setVisibility(View.GONE);
            }
        } catch (Exception ex) {}

        int frgs = mapParentView.getChildCount();

        // The map section is dropped when no map is wanted or the container has no child views.
        // Otherwise a new EventMapFragment replaces any earlier one, under the tag "dyn_map", in mapLinear.
        if (!needMap || frgs == 0) {
            if (mapParentView != null) {
                mapParentView.removeAllViews();
                mapParentView.setVisibility(View.GONE);
            }
        } else {
            FragmentManager fm = getSupportFragmentManager();
            mapFragment = new EventMapFragment();
            fm.beginTransaction().replace(R.id.mapLinear, mapFragment, "dyn_map").commit();
        }

        Resources res = getResources();
        // Timer text is HTML: the next time in bold, then done (last done when repeating), snooze
        // and created, separated by blank lines. Values of 10000 or less count as unset and are
        // skipped.
        if (currentRecord.onDemand == 0) { // timer
            String strTime = "<b>" + formatTime(currentRecord.timestamp,  true) + "</b>";
            if(currentRecord.doneTime > 10000) {
                strTime += "<br /><br />";
                if(currentRecord.dataType > 0) strTime += res.getString(R.string.time_pref_last_done)+":<br />";
                else strTime += res.getString(R.string.time_pref_done)+":<br />";
                strTime += formatTime(currentRecord.doneTime,  true);
            }

            if(currentRecord.snoozeUntil > 10000) {
                strTime += "<br /><br />";
                strTime += res.getString(R.string.time_pref_repeat)+":<br />";
                strTime += formatTime(currentRecord.snoozeUntil,  true);
            }

            strTime += "<br /><br />";
            strTime += res.getString(R.string.time_pref_created)+":<br />";
            strTime += formatTime(currentRecord.startTime,  true);
            startTimeView.setText(ScheduleText.fromHtml(strTime));
            startTimeView.setVisibility(View.VISIBLE);

            String[] grOrd = getResources().getStringArray(R.array.valueTimeSettings);

            int bk = currentRecord.soundCount;

            try {
                // A soundCount outside 0 to 2 counts as 0 for the suffix only; the record is not
                // changed. A custom repeat uses array entry 7 with "XX" replaced by the interval,
                // so an interval of 3 gives "3" in the text. A repeat index outside the array
                // throws, the exception is swallowed and repeatTypeView stays unchanged.
                if (bk > 2 || bk < 0) bk = 0;

                String suf = "";
                if (bk == 0) suf = " (" + getResources().getString(R.string.my_ring) + ")";
                if (bk == 1) suf = " (" + getResources().getString(R.string.my_notify) + ")";
                if (bk == 2) suf = " (" + getResources().getString(R.string.my_nosound) + ")";

                if(currentRecord.hasRepeat()) {
                    repeatTypeView.setText(grOrd[7].replace("XX", Integer.toString(currentRecord.repeatPeriodDays())) + suf);
                } else {
                    repeatTypeView.setText(grOrd[currentRecord.dataType] + suf);
                }
                repeatTypeView.setVisibility(View.VISIBLE);
            } catch (Exception ignore ){}
        } else if (currentRecord.onDemand == 1) {  // GEO
            String strTime;
            // A future startTime means the geo event is not active yet, so the start-now button
            // offers launchGeoNow, except on alarm screens.
            if(currentRecord.startTime > nowMillis) {
               strTime = res.getString(R.string.time_pref_will_active);
                strTime += ":\n";
                if(!fromAlarm) startGeoNowButton.setVisibility(View.VISIBLE);
            }
            else {
                strTime = res.getString(R.string.time_pref_active);
                strTime += ":\n";
            }
            strTime += formatTime(currentRecord.startTime,  true);
            if(currentRecord.doneTime > 10000) {
                strTime += "\n\n";
                if(currentRecord.dataType > 0) strTime += res.getString(R.string.time_pref_last_done)+":\n";
                else strTime += res.getString(R.string.time_pref_done)+":\n";
                strTime += formatTime(currentRecord.doneTime,  true);
            }
            // Geo text uses plain newlines rather than HTML.
            startTimeView.setText(strTime);

            startTimeView.setVisibility(View.VISIBLE);

            // Geo labels come from the valueTimeSettingsNoTime array, with the same suffix and
            // custom-repeat rules as timers.
            String[] grOrd = getResources().getStringArray(R.array.valueTimeSettingsNoTime);

            int bk = currentRecord.soundCount;

            try {
                if (bk > 2 || bk < 0) bk = 0;

                String suf = "";
                if (bk == 0) suf = " (" + getResources().getString(R.string.my_ring) + ")";
                if (bk == 1) suf = " (" + getResources().getString(R.string.my_notify) + ")";
                if (bk == 2) suf = " (" + getResources().getString(R.string.my_nosound) + ")";

                if(currentRecord.hasRepeat()) {
                    repeatTypeView.setText(grOrd[7].replace("XX", Integer.toString(currentRecord.repeatPeriodDays())) + suf);
                } else {
                    repeatTypeView.setText(grOrd[currentRecord.dataType] + suf);
                }
                repeatTypeView.setVisibility(View.VISIBLE);
            } catch (Exception ignore ){}
        } else { // to-do or date
            String strTime = "";
            // Above the 7944566400000L threshold (a to-do) the record shows its created time.
            // Otherwise it shows the due day, in bold, as a word or a date.
            if(currentRecord.startTime > 7944566400000L) {
                strTime = res.getString(R.string.time_pref_created)+":<br />";
                strTime += formatTime(currentRecord.timestamp,  true);
            } else {
                strTime = "<b>";

                long d = currentRecord.startTime;
                // today is local midnight plus 30 seconds, and yesterday is exactly one day
                // earlier. For example, d at noon today satisfies d > today and d < today +
                // 86400000, so textToday is used. A d exactly on a boundary matches no range and
                // gets the full date, as do days three or more ahead and anything before
                // yesterday.
                Calendar ca = Calendar.getInstance();
                ca.set( Calendar.HOUR_OF_DAY, 0 );
                ca.set( Calendar.MINUTE, 0 );
                ca.set( Calendar.SECOND, 30 );
                ca.set( Calendar.MILLISECOND, 0 );
                long today = ca.getTimeInMillis();
                long yeaterday = today - 86400000L;

                if(d < yeaterday) {
                    strTime += formatTime(currentRecord.startTime,  false);
                }
                else{
                    if (d > yeaterday && d < today)  strTime += EventShowActivity.textYesterday;
                    else if (d > today && d < today + 86400000L)  strTime += EventShowActivity.textToday;
                    else if (d > today + 86400000L && d < today + 86400000L * 2)  strTime += EventShowActivity.textTomorrow;
                    else if (d > today + 86400000L * 2 && d < today + 86400000L * 3)  strTime += EventShowActivity.textAfterTomorrow;
                    else strTime += formatTime(currentRecord.startTime,  false);
                }

                strTime += "</b>";
            }

            if(currentRecord.doneTime > 10000) {
                strTime += "<br /><br />";
                if(currentRecord.dataType > 0) strTime += res.getString(R.string.time_pref_last_done)+":<br />";
                else strTime += res.getString(R.string.time_pref_done)+":<br />";
                strTime += formatTime(currentRecord.doneTime,  true);

            }

            if(strTime.length() > 0) {
                startTimeView.setText(ScheduleText.fromHtml(strTime));
                startTimeView.setVisibility(View.VISIBLE);
            }

            // A repeat label is shown only for dated entries below the threshold, and it has no
            // sound suffix.
            String[] grOrd = getResources().getStringArray(R.array.valueTimeSettings);

            if(currentRecord.startTime < 7944566400000L) {
                if(currentRecord.hasRepeat()) {
                    repeatTypeView.setText(grOrd[7].replace("XX", Integer.toString(currentRecord.repeatPeriodDays())));
                } else {
                    repeatTypeView.setText(grOrd[currentRecord.dataType]);
                }
                repeatTypeView.setVisibility(View.VISIBLE);
            }
        }

        MainActivity.applyScrollPadding(this, R.id.scrollViewMap);

        // Any failure in the picture section is swallowed, leaving the caption as "...".
        try {
            String path = currentRecord.addressCache;

            if (pictureBitmap != null) {
                try {
                    pictureBitmap.recycle();
                } catch (Exception ee) {
                }
                pictureBitmap = null;
            }

            this.pictureTextView.setText("...");

            if (path != null && path.length() > 0) {
                // 105 dp in pixels, with 100 pixels as the fallback if the conversion gives 0.
                if (pictureHeight == 0) {
                    pictureHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105,
                            MyApplication.appContext.getResources().getDisplayMetrics());
                    if(pictureHeight==0)pictureHeight=100;
                }
                pictureTextView.setText(FileHelper.getFileName(path));
                // "app:" and "file:" paths are shown as icons through getIcon, and an app picture
                // shows PictureActivity.appLabel as its caption. Any other path is decoded into
                // pictureBitmap.
                if (path.startsWith("app:") || path.startsWith("file:")) {
                    Drawable drawable = PictureActivity.getIcon(path);
                    pictureView.setImageDrawable(drawable);
                    if(path.startsWith("app:"))
                        this.pictureTextView.setText(PictureActivity.appLabel);
                } else {
                    pictureBitmap = PictureActivity.loadBitmap(path);
                    pictureOwner = this;
                    pictureView.setImageBitmap(pictureBitmap);
                    // For a placeholder the reference is dropped, so a later refresh or onDestroy
                    // will not recycle it.
                    if(PictureActivity.isPlaceholder) pictureBitmap = null;
                }

                pictureLayout.setVisibility(View.VISIBLE);
                pictureView.setVisibility(View.VISIBLE);

                // Icons are held to pictureHeight; decoded bitmaps only get zero padding.
                if (path.startsWith("app:") || path.startsWith("file:")) {
                    pictureView.setMaxHeight(pictureHeight);
                    pictureView.setMinimumHeight(pictureHeight);
                } else {
                    pictureView.setPadding(0,0,0,0);
                }
            } else {
                try{pictureView.setImageBitmap(null);} catch (Exception ex) {}
                pictureLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {}
    }

    /**
     * Activates a geo event at once. Only rows with ondemand=1 are updated: timestart is set one
     * millisecond in the past so the start time already counts as reached, with visited=1,
     * isdone=0 and isactive=1. The alarm is then cancelled and checkEvents reschedules before the
     * screen closes. Records that are not geo events are ignored.
     */
    public void launchGeoNow(View v) {
        if(currentRecord.onDemand != 1) return;
        EventStore.initDatabase();
        EventStore database = EventStore.instance;
        int recordId = currentRecord.dbId;
        if(recordId != 0 && recordId != -1000 && database.openDatabase()) {
            long time = System.currentTimeMillis()-1;

            database.db.execSQL("update events set visited=1,isdone=0,isactive=1,timestart=" + time
                    + " where id=" + recordId + " and ondemand=1;");

        }
        Receiver.cancelAlarm(this, currentRecord.dbId);
        Receiver.checkEvents();
        this.finish();
    }

    /**
     * For a reused instance, a usable intent (handleIntent returns false) hides the start-now
     * button, which refreshView only ever shows, and rebuilds the screen. A watch command that
     * targeted the event already shown closes the screen instead.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int oldId = eventId;
        if (!handleIntent(intent)) {
            startGeoNowButton.setVisibility(View.GONE);
            refreshView();
        }
        else if ( finishRequested && oldId == eventId)
            finish();
    }

    /**
     * Returns true when there is nothing to show and false when refreshView should run; a missing
     * intent or a db_id of 0 gives true. A from_watch value longer than one character is a
     * command: "cancel" silences the alarm, and "finish" completes event dataId. A command aimed
     * at another event keeps the shown one and returns false. Otherwise it sets finishRequested
     * and returns true. Any other intent stores its extras and returns false.
     */
    private boolean handleIntent(Intent intent) {
        if(intent!=null) {
            int dataId = 0;
            boolean needMap0 = false;
            boolean hideTools0 = false;
            boolean fromAlarm0 = false;

            dataId = intent.getIntExtra("db_id",0);

            if(dataId==0) return true;

            needMap0 = intent.getIntExtra("needmap", 1) == 1;
            hideTools0 = intent.getIntExtra("hidetools", 0) == 1;
            fromAlarm0 = intent.getIntExtra("from_alarm", 0) == 1;

            String inOut = intent.getStringExtra("from_watch");
            if (inOut != null && inOut.length() > 1) {

                if (inOut.equals("cancel")) {
                    onStopPlaySoundView(null);
                    // Cancelling a different event leaves eventId unchanged, so the current event
                    // is simply refreshed.
                    if(eventId != dataId) return false;
                } else if (inOut.equals("finish")) {
                    EventStore.initDatabase();
                    Alarm tempEvent = EventStore.instance.getFirstEvent(dataId);

                    // eventDoneRecord works on currentRecord and eventId, so both are swapped to
                    // the target and restored afterwards. The null view stops eventDoneRecord from
                    // finishing.
                    Alarm outer = currentRecord;
                    currentRecord = tempEvent;
                    int oldId = eventId;
                    eventId = dataId;
                    ArrayList<String> outerLines = taskLines;
                    if (dataId != oldId) taskLines = null;
                    eventDoneRecord(null);
                    taskLines = outerLines;
                    currentRecord = outer;
                    // eventId holds dataId at this point, so this compares the target with the
                    // shown event.
                    if (eventId != oldId) {
                        finishRequested = true;
                        eventId = oldId;
                        return false;
                    }

                    eventId = oldId;
                }

                finishRequested = true;
                return true;

            } else {
                if(dataId==0) return true;

                eventId = dataId;
                needMap = needMap0;
                hideTools = hideTools0;
                fromAlarm = fromAlarm0;

                fromWatch = inOut;
                finishRequested = false;
            }
            return false;
        }
        return true;
    }

    /**
     * Turns milliseconds into minutes, zero-padded to two digits and followed by the my_min
     * string, with hours and my_hour in front only when there are at least 60 minutes. For
     * example, 5400000 ms is 90 minutes, which gives 1 hour and "30"; 1800000 gives just "30" plus
     * the minute unit.
     */
    public static String formatDuration(long texts) {

        texts = (int) texts / (60*1000);
        int hr = 0;
        // Subtracting 60 once per hour leaves the remaining minutes, 0 to 59.
        for(; texts >= 60;texts-=60) hr++;

        String mn = Integer.toString((int)(texts));
        if (mn.length() < 2) mn = "0"+mn;
        mn = mn + MyApplication.appContext.getResources().getString(R.string.my_min);
        if (hr == 0) return mn;

        mn = hr + MyApplication.appContext.getResources().getString(R.string.my_hour) + " " + mn;

        return mn;
    }

    /**
     * Toggles the defer popup above laterCallButton. The popup is built only once: the three
     * configurable entries are labelled with formatDuration(deferDelays), and every direct child
     * of the inflated layout gets delayClickListener, so entries must be direct children. It is
     * measured with unspecified specs to size the window, and its dismiss listener clears
     * popupShowing when an outside touch closes it.
     */
    public void onOptonsWindow(View view) {
        if (optionsPopup == null) {
            optionsPopup = new PopupWindow(this);
            LinearLayout linDefer = (LinearLayout) inflater.inflate(R.layout.timer_delay_popup, null, false);
            getResources();
            try {
                ((TextView) linDefer.findViewById(R.id.after2hours)).setText(formatDuration(deferDelays[2]));
                ((TextView) linDefer.findViewById(R.id.after1hour)).setText(formatDuration(deferDelays[1]));
                ((TextView) linDefer.findViewById(R.id.after30min)).setText(formatDuration(deferDelays[0]));
            } catch (Exception ex) {
            }

            for (int i = 0; i < linDefer.getChildCount(); i++)
                linDefer.getChildAt(i).setOnClickListener(delayClickListener);
            linDefer.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            popupHeight = linDefer.getMeasuredHeight();
            popupWidth = linDefer.getMeasuredWidth();
            optionsPopup.setBackgroundDrawable(
                    ContextCompat.getDrawable(EventShowActivity.this, ThemeAttrs.resolveAttr(R.attr.color_main_background)));
            optionsPopup.setContentView(linDefer);
            optionsPopup.setOutsideTouchable(true);

            optionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    EventShowActivity.this.popupShowing = false;
                }
            });
        }
        if (!popupShowing) {
            // Shown at bottom centre, then offset by -108 dp horizontally and 80 dp vertically
            // from that gravity position, at the measured size.
            optionsPopup.showAtLocation(laterCallButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            optionsPopup.update(
                    0 - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108,
                            getResources().getDisplayMetrics()),
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                            getResources().getDisplayMetrics()),
                    popupWidth, popupHeight);
            popupShowing = true;
        }
        else {
            optionsPopup.dismiss();
            popupShowing = false;
        }
    }

    /**
     * Fills each null cache from resources, so every string is read only once per process and
     * later resource changes are not picked up.
     */
    private static void loadStrings()
    {
        if(unitSec == null)
            unitSec = MyApplication.appContext.getResources().getString(R.string.my_sec2);

        if(unitMin == null)
            unitMin = MyApplication.appContext.getResources().getString(R.string.my_min2);
        if(unitHour == null)
            unitHour = MyApplication.appContext.getResources().getString(R.string.my_hour2);
        if(textAfter == null)
            textAfter = MyApplication.appContext.getResources().getString(R.string.my_after);
        if(textDistance == null)
            textDistance = MyApplication.appContext.getResources().getString(R.string.distance);

        if(textToday == null)
            textToday = MyApplication.appContext.getResources().getString(R.string.voice_today);
        if(textTomorrow == null)
            textTomorrow = MyApplication.appContext.getResources().getString(R.string.voice_tomorrow);
        if(textLater == null)
            textLater = MyApplication.appContext.getResources().getString(R.string.voice_later);
        if(textYesterday == null)
            textYesterday = MyApplication.appContext.getResources().getString(R.string.voice_yesterday);
        if(textOld == null)
            textOld = MyApplication.appContext.getResources().getString(R.string.voice_old);
        if(textAfterTomorrow == null)
            textAfterTomorrow = MyApplication.appContext.getResources().getString(R.string.voice_aftertomorrow);
    }

    /**
     * Formats time relative to nowMillis, not the current clock. A time 0 to one day ahead becomes
     * textAfter plus hours and minutes, minutes and seconds, or seconds alone, with the clock time
     * in brackets when addZ is set. Past times and times more than a day ahead use the long date
     * format, plus the clock time when addZ is set.
     */
    public static String formatTime(long time, boolean addZ) {
        final long now = nowMillis;

        loadStrings();

        String timeString = "";

        long lg = time - now;
        if (lg <= 86400000L && lg >= 0) {// time<day
            long sec = lg / 1000;
            long hours = 0;
            long min = 0;

            // Example: a difference of 5430000 ms is 5430 s, which gives 1 hour with 1830 s left,
            // then 30 minutes with 30 s left. Because hours > 0 the seconds are dropped, and the
            // result is "after 1 <hour> 30 <min>".
            if(sec >= 3600){
                hours = sec / 3600;
                sec -= hours * 3600;
            }
            if(sec >= 60){
                min = sec / 60;
                sec -= min * 60;
            }

            if (hours > 0) {
                timeString += hours
                        + " " + EventShowActivity.unitHour + " ";
                timeString += padTwo(String.valueOf(min)) + " " + EventShowActivity.unitMin + " ";
            } else if (min > 0){
                timeString += min+ " " + EventShowActivity.unitMin + " ";
                timeString += padTwo(String.valueOf(sec)) + " " + EventShowActivity.unitSec;
            }
            else {
                timeString += sec + " " + EventShowActivity.unitSec;
            }

            if(addZ){
                Calendar cal = Calendar.getInstance();

                cal.setTimeInMillis(time);

                timeString = timeString.trim();
                // The 12-hour form uses Calendar.HOUR, with 12 for its 0, and am or pm, so 13:05
                // becomes "1:05pm" and 12:05 "12:05pm".
                if (is24Hour) {
                    timeString += " ("+padTwo(""+cal.get(Calendar.HOUR_OF_DAY)) 
                            + ":" +padTwo(""+cal.get(Calendar.MINUTE))+")";
                } else {
                    int apm = cal.get(Calendar.AM_PM);
                    String ap = "am";
                    if(apm==1) ap="pm";
                    timeString += " ("+(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":" 
                            + padTwo(""+cal.get(Calendar.MINUTE))+ap+")";
                }
            }

            return textAfter +" "+timeString.trim();
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);

            timeString = DateFormat.getLongDateFormat(MyApplication.appContext).format(cal.getTime());
            if (addZ) {
                if (is24Hour) {
                    timeString += " " + padTwo(""+cal.get(Calendar.HOUR_OF_DAY)) + ":" + padTwo(""+cal.get(Calendar.MINUTE));
                } else {
                    int apm = cal.get(Calendar.AM_PM);
                    timeString += " " + (cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":"
                            + padTwo(""+cal.get(Calendar.MINUTE));

                    if(apm==1) timeString+="pm"; else timeString +="am";
                }
            }

            return timeString;
        }


    }

    /**
     * Adds a leading zero to one-character strings, so "7" becomes "07"; longer strings are
     * returned unchanged.
     */
    private static String padTwo(String str){
        return  str.length()<2?"0"+str:str;
    }

    /**
     * Silences the alarm, then builds a text/html send intent with the event's address, the title
     * as subject and the description followed by a blank line. An "app:" picture adds a store link
     * for the package, which is the text before any "|". Any other picture path, with or without
     * the "file:" prefix, is attached as a stream only if the file exists. A toast reports that no
     * mail app is available.
     */
    public void eventSendMail(View v){
        EventShowActivity.this.onStopPlaySoundView(null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{currentRecord.email});
        intent.putExtra(Intent.EXTRA_SUBJECT, currentRecord.title);
        String text = currentRecord.desc.length()>0?currentRecord.desc+"\n\n":"";

       if(currentRecord.addressCache!=null&&currentRecord.addressCache.length()>1) {

            if (currentRecord.addressCache.startsWith("app:")) {
                // App
                String pkg = currentRecord.addressCache.substring(4);
                if (pkg.contains("|")) {
                    String[] parts = pkg.split("\\|", 2);
                    if (parts.length > 1) {
                        pkg = parts[0].trim();
                    }
                }
                text += "https://play.google.com/store/apps/details?id=" + pkg + "\n\n";
            } else {
               File routFile = null;
               if(currentRecord.addressCache.startsWith("file:"))
                   routFile = new File(currentRecord.addressCache.substring(5));
               else
                   routFile = new File(currentRecord.addressCache);

               if(routFile.exists()) {
                   intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, PICTURE_AUTHORITY, routFile));
                   intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               }
            }
        }

        intent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            startActivity(Intent.createChooser(intent, "Send mail from schedule app"));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(EventShowActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();        }
    }

    /**
     * A value containing ":" is used as a complete URI, for example "tel:123"; anything else gets
     * a "tel:" prefix. ACTION_DIAL only opens the dialer and does not place the call.
     */
    public void eventCallPhone(String phone) {
        EventShowActivity.this.onStopPlaySoundView(null);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        if (phone.contains(":"))
            intent.setData(Uri.parse(phone));
        else
            intent.setData(Uri.parse("tel:" + phone));

        try {
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(EventShowActivity.this, "There are no call to \"" + phone + "\" client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventShare(View v) {
        MainActivity.shareCount = currentRecord.dbId;
        SyncManager.showLinkedDevices(this, getString(R.string.share_to_devices), true, new ShareToDevicesTask());
        // Sharing cancels a pending swipe-to-close.
        closeOnSwipe = false;
    }

    /**
     * Opens the record's picture. A "file:" path opens a viewer with a MIME type guessed from the
     * extension, and a plain path opens an image viewer. "app:pkg|cls" starts the app, or its
     * explicit class when one is given; the store page is opened when no launch intent exists, and
     * the screen just goes back when the package is this app. If starting fails, a toast is shown
     * and, for app pictures, the plain launch intent is tried.
     */
    public void imageOpen(View view) {
        if (!interactive ) return;
        Intent mediaIntent = null;
        // launch intent of the app, used as a fallback when the chosen intent fails
        Intent launchIntent = null;
        boolean success = true;

        try {
            if (!currentRecord.addressCache.startsWith("app:")) {
                if (currentRecord.addressCache.startsWith("file:")) {
                    String fileName = currentRecord.addressCache.substring(5);
                    mediaIntent = new Intent(Intent.ACTION_VIEW);
                    mediaIntent.setAction(android.content.Intent.ACTION_VIEW);
                    MimeTypeMap mime = MimeTypeMap.getSingleton();

                    String represent;
                    String mimeType;
                    String ext;

                    represent = fileName;
                    // If a query string is present in the URL, we remove the latter.
                    if (represent.contains("?"))
                    {
                        represent = represent.substring(0, represent.indexOf("?"));
                    }

                    if(represent.lastIndexOf(".")==-1)
                    {
                        mimeType = null; // There is no extension in URL
                    }else{
                        ext = represent.substring(represent.lastIndexOf("."));

                        /* We slice every slug that can't be in the URL's extension*/
                        if(ext.contains("%"))
                        {
                            ext = ext.substring(0, ext.indexOf("%"));
                        }

                        if(ext.contains("/"))
                        {
                            ext = ext.substring(0, ext.indexOf("/"));
                        }

                        ext = ext.toLowerCase();
                        mimeType = mime.getMimeTypeFromExtension(ext.substring(1));
                    }

                    if(mimeType == null||mimeType.length()==0)
                        mimeType = "*/*";

                    mediaIntent.setDataAndType(FileProvider.getUriForFile(this, PICTURE_AUTHORITY, new File(fileName)), mimeType);
                } else {
                    mediaIntent = new Intent();
                    mediaIntent.setAction(android.content.Intent.ACTION_VIEW);
                    mediaIntent.setDataAndType(
                            FileProvider.getUriForFile(this, PICTURE_AUTHORITY, new File(currentRecord.addressCache)),
                            "image/*");
                }
            } else {
                // App
                String pkg = currentRecord.addressCache.substring(4);
                String cls = "";

                if(pkg.contains("|")) {
                    // Only an exact two-part split replaces pkg and sets cls; both parts are
                    // trimmed.
                    String[] parts = pkg.split("\\|", 2);
                    if (parts.length == 2) {
                        pkg = parts[0].trim();
                        cls = parts[1].trim();
                    }
                }

                if(pkg.equalsIgnoreCase(getPackageName())) {
                    onBackPressed();
                    return;
                }

                mediaIntent = getPackageManager().getLaunchIntentForPackage(pkg);
                launchIntent = mediaIntent;

                if (mediaIntent == null) {
                    mediaIntent = new Intent(Intent.ACTION_VIEW);
                    mediaIntent.setData(Uri.parse("market://details?id="+pkg));
                } else
                 if(cls.length() !=0){
                    mediaIntent = new Intent();
                    mediaIntent.setComponent(new ComponentName(pkg, cls));
                }

            }

            if (mediaIntent != null) {
                // NEW_TASK lets the target run in its own task; the grant lets it read a picture.
                mediaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(mediaIntent);
            }
        } catch (Exception ex) {
            success = false;
            Toast.makeText(this, "No application!", Toast.LENGTH_SHORT).show();
        }

        if (success == false && launchIntent!= null && currentRecord.addressCache.startsWith("app:")) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(launchIntent);
            } catch (Exception ignored){}
        }
    }

    /**
     * Silences any alert through Receiver.stopAlerts and makes the screen interactive again.
     * Nearly every user action calls it first, so a ringing alarm stops before the action runs.
     */
    public void onStopPlaySoundView(View v)
    {
        Receiver.stopAlarm();
        interactive = true;
    }

    @Override
    public void onBackPressed() {
        onStopPlaySoundView(null);
        super.onBackPressed();
    }

    /**
     * On the alarm screen the power and volume keys silence the alarm and are consumed; power also
     * closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fromAlarm && (event.getKeyCode() == KeyEvent.KEYCODE_POWER || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            onStopPlaySoundView(null);
            if(event.getKeyCode() == KeyEvent.KEYCODE_POWER)  finish();
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * The same rule runs here for both key down and key up. Because these events are consumed
     * without calling super, onKeyDown usually never receives these keys in alarm mode.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (fromAlarm && (event.getKeyCode() == KeyEvent.KEYCODE_POWER || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            onStopPlaySoundView(null);
            if(event.getKeyCode() == KeyEvent.KEYCODE_POWER) finish();
            return true;
        }
        else
            return super.dispatchKeyEvent(event);
    }

    /**
     * Releases everything this screen may hold: the receiver, handler callbacks, the static
     * bitmap, the screen-on task and the wake lock. instance is cleared only after
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        MainActivity.shareCount = 0;

        try{
            if (stopReceiver != null) unregisterReceiver(stopReceiver);
        } catch (Exception ignore){}

        if(handler != null) {
            try {
                handler.removeCallbacks(pendingRunnable);
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {}
        }
        handler = null;

        if(pictureBitmap != null && pictureOwner == this) {
            pictureBitmap.recycle();
            pictureBitmap = null;
            pictureOwner = null;
        }

        if(screenOnHandler != null) {
            try { screenOnHandler.removeCallbacksAndMessages(null);} catch (Exception ex){}
            screenOnHandler = null;
        }

        try {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) wakeLock.release();
                wakeLock = null;
            }
        } catch (Throwable tr) {}

        super.onDestroy();
        instance = null;
    }

    /**
     * The up button restores the 175 dp map and shows the details below it. Any other caller
     * expands the map to full height and hides the details. The two buttons swap visibility each
     * time.
     */
    public void mDown(View v) {
        if(v.getId()==R.id.imageButtonMapUp){
            mapDownButton.setVisibility(View.VISIBLE);
            mapUpButton.setVisibility(View.GONE);
            mapLinear.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, getResources().getDisplayMetrics());
            mapScrollView.setVisibility(View.VISIBLE);
        }
        else {
            mapDownButton.setVisibility(View.GONE);
            mapUpButton.setVisibility(View.VISIBLE);
            mapLinear.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mapScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Gesture origin and time for onTouch. touchDownX and touchDownY both near 0 mean no active
     * gesture.
     */
    long touchTime = 0;
    private float touchDownX;
    private float touchDownY;

    private float lastTouchX;
    private float lastTouchY;

    private boolean mapSwiped = false;

    private int mapHeight = 0;
    /**
     * Set by one swipe up at the bottom of the details, so that a second swipe closes the screen.
     * It is cleared by a downward swipe, a swipe that ends away from the bottom, and by checklist,
     * share and edit actions.
     */
    private boolean closeOnSwipe = false;

    int touchSlop = 60;


    /**
     * Returns false in most cases so the views still scroll and click. It consumes the event only
     * for a map-button drag or when a swipe closes the screen.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        int id = v.getId();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                touchTime = System.currentTimeMillis();
                lastTouchX = x;
                lastTouchY = y;

                mapSwiped = false;
                mapHeight = mapParentView.getHeight();
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float deltaY = touchDownY - y;
                float deltaX = touchDownX - x;

                // A drag that started on a map button toggles the map size and is consumed instead
                // of counting as a click.
                if (mapSwiped && (id == R.id.imageButtonMapDown || id == R.id.imageButtonMapUp)){
                    mDown(v);
                    touchDownX = 0; //deactivate touch as we had swiped
                    touchDownY = 0;
                    return true;
                }

                // An origin of 0 means the gesture was already handled or never started.
                if(touchDownX < 0.01f && touchDownY < 0.01f) return false;
                if (Math.abs(deltaY) < touchSlop) {
                   return false;
                }

                // deltaY is the start Y minus the end Y, so a positive value means the finger
                // moved up. The gesture counts as vertical when |dy|/|dx| > 0.8; for example dy
                // 100 and dx 50 give 2. It must also have passed the touchSlop check above.
                if (Math.abs(deltaY) / Math.abs(deltaX) > 0.8f) {
                    if (deltaY < 0) {
                        touchDownX = 0;
                        touchDownY = 0;
                        closeOnSwipe = false;
                        return false;
                    }
                    else if (id == R.id.scrollViewMap) {
                        // The bottom is reached when the content height is no more than scrollY
                        // plus the visible height.
                        if (elementLayout.getMeasuredHeight() <= mapScrollView.getScrollY() + mapScrollView.getHeight()) {
                            if (closeOnSwipe) {
                                touchDownX = 0;
                                touchDownY = 0;
                                onStopPlaySoundView(null);
                                finish();
                                try {
                                    overridePendingTransition(R.anim.fade_in_sys, R.anim.slide_up);
                                } catch (Exception ignore) {}
                                return true;
                            } else
                            if(fromAlarm) {
                                closeOnSwipe = false;
                            } else {
                                closeOnSwipe = true;
                            }
                        } else
                            closeOnSwipe = false;
                    }
                }
                touchDownX = 0;
                touchDownY = 0;
                return false;

            case MotionEvent.ACTION_MOVE:
                // The origin restarts when no gesture is active or when more than 1500 ms have
                // passed since it was set, so a slow drag is measured from a fresh point.
                if ((touchDownX < 0.01f && touchDownY < 0.01f) || System.currentTimeMillis()-touchTime > 1500) {
                    touchDownX = x;
                    touchDownY = y;
                    touchTime = System.currentTimeMillis();
                    lastTouchX = x;
                    lastTouchY = y;
                    mapSwiped = false;
                    mapHeight = mapParentView.getHeight();
                }
                // lastTouchY is set only at the origin, so this 40-pixel test measures total
                // vertical travel from the start.
                if ((id == R.id.imageButtonMapDown || id == R.id.imageButtonMapUp)
                   && Math.abs(lastTouchY-y) > 40) {
                    mapSwiped = true;
                }

                return false;
            default:
                return false;
        }
    }

    public void eventEditClick(View v) {
        eventEditClick(v, -1);
    }

    /**
     * Prepares the static editor state and opens the matching editor. A type of 0 or more first
     * converts the record: 0 timer, 1 geo, 2 dated entry, 3 to-do, matching the menu ids. The
     * conversion stays in memory only until onActivityResult stores the edited record. The
     * record's geo entry is expected to exist, since its lists are used directly.
     */
    public void eventEditClick(View v, int type) {
        int typeRequest = type;
        closeOnSwipe = false;

        MapEditor.resetState();
        PictureActivity.clearPicture();

        EventShowActivity.this.onStopPlaySoundView(null);

        EventExtras tmpData = EventStore.instance.loadGeoForEvent(currentRecord.dbId);

        TimeSettings.resetState();

        PictureActivity.pendingSource = PictureActivity.currentSource = currentRecord.addressCache;

        if (typeRequest >= 0) {
            if (typeRequest == 0) {

                if (tmpData.externals.size() > 0) for(int i =0;i<tmpData.externals.size();i++) tmpData.externals.set(i, false);
                if(currentRecord.soundCount > 1) currentRecord.soundCount = 0;
                // A dated entry becomes a timer whose first alarm is 9 hours after its date
                // (startTime + 32400000 ms). Other types get a first alarm one hour from now. In
                // both cases the old time moves into startTime.
                if (currentRecord.onDemand == 2 && currentRecord.startTime < 7944566400000L) {
                    long d = currentRecord.timestamp;
                    currentRecord.timestamp = currentRecord.startTime + 9 * 60 * 60 * 1000L;
                    currentRecord.startTime = d;
                    currentRecord.hour = 9;
                    currentRecord.minute = 5;
                } else {
                    if(currentRecord.onDemand == 1) currentRecord.dataType = 0;
                    long d = currentRecord.timestamp;
                    currentRecord.timestamp = System.currentTimeMillis() + 60 * 60 * 1000L;
                    currentRecord.hour = 9;
                    currentRecord.minute = 5;
                    currentRecord.startTime = d;
                }
                currentRecord.onDemand = 0;
            } else if (typeRequest == 1) {
                if (tmpData.externals.size() > 0)
                    for (int i = 0; i < tmpData.externals.size(); i++) {
                        tmpData.externals.set(i, false);
                        // When converting to geo, radii of 150 or less are raised to 500, and
                        // every point is set back to the inside mode.
                        if (tmpData.radii.get(i) <= 150) tmpData.radii.set(i, 500);
                    }
                currentRecord.dataType = 0;
                if(currentRecord.soundCount > 1) currentRecord.soundCount = 0;
                currentRecord.startTime = System.currentTimeMillis();
                currentRecord.timestamp = System.currentTimeMillis();

                currentRecord.onDemand = 1;
            } else if (typeRequest == 2) {
                if (currentRecord.onDemand == 1) currentRecord.dataType = 0;
                // A to-do or date keeps its type, with startTime set to now. A timer swaps startTime
                // and time. A geo event only loses its repeat.
                if (currentRecord.onDemand == 2)
                    currentRecord.startTime = System.currentTimeMillis();
                else if(currentRecord.onDemand != 1) {
                    long d = currentRecord.startTime;
                    currentRecord.startTime = currentRecord.timestamp;
                    currentRecord.timestamp = d;
                }
                currentRecord.hour = 0;
                currentRecord.minute = 5;
                currentRecord.onDemand = 2;
            } else if (typeRequest == 3) {
                if (currentRecord.onDemand == 0) currentRecord.timestamp = currentRecord.startTime;
                currentRecord.onDemand = 2;
                // 7952342400000L is above the 7944566400000L threshold that this class checks to
                // tell a to-do from a dated entry. A timer keeps its start in time first.
                currentRecord.startTime = 7952342400000L;
            }
        }

        // MapEditor receives the possibly converted lists from tmpData, so the geo editor and
        // insertEvent both see the reset flags.
        MapEditor.setPoints(tmpData.radii, tmpData.externals, tmpData.lats, tmpData.lngs);

        EventStore.initDatabase();

        TimeSettings.applyAlarm(currentRecord, EventStore.instance.getTagIds(currentRecord.dbId));

        // Only when a map was requested is the old fragment passed to a transaction, and failures
        // there are ignored; the container is emptied in every case.
        if (needMap) { // remove old fragment
            try {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(mapFragment).commit();
                fm.executePendingTransactions();
            } catch (Exception ex) {}
        }
        mapParentView.removeAllViews();

        // Request code 101 covers TimeSettings (week 0 for timers, 3 for dates and to-dos) and
        // MapEditor.
        if (currentRecord.onDemand == 0 ) {
            Intent intent = new Intent(EventShowActivity.this, TimeSettings.class);
            intent.putExtra("week", 0);
            intent.putExtra("db_id", currentRecord.dbId);
            startActivityForResult(intent, 101);
        } else if (currentRecord.onDemand == 2 ) {
            Intent intent = new Intent(EventShowActivity.this, TimeSettings.class);
            intent.putExtra("week", 3);
            intent.putExtra("db_id", currentRecord.dbId);
            startActivityForResult(intent, 101);
        } else if (currentRecord.onDemand == 1 ) {
            Intent intent = new Intent(EventShowActivity.this, MapEditor.class);
            intent.putExtra("db_id", currentRecord.dbId);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Check which request we're responding to
            if (requestCode == 101) {
                // A record with id 0 is never stored from here.
                if (currentRecord.dbId == 0) return;

                Receiver.cancelAlarm(this, currentRecord.dbId);

                // The picture chosen in PictureActivity goes into both the edited and the shown
                // copy.
                TimeSettings.currentAlarm.addressCache = PictureActivity.currentSource;
                currentRecord.addressCache = PictureActivity.currentSource;

                if (TimeSettings.currentAlarm.onDemand == 1 &&
                    TimeSettings.currentAlarm.dbId > 0 && TimeSettings.currentAlarm.startTime > nowMillis) {
                    TimeSettings.currentAlarm.startTime = nowMillis - 1; // ЧТобы активировалось сразу при редактировании гео и установке нового времени в будущем
                }

                // insertEvent returns the stored id, and its tags are replaced with the editor's
                // selection.
                int edId = EventStore.instance.insertEvent(TimeSettings.currentAlarm, MapEditor.pointLats, MapEditor.pointLngs, MapEditor.markerRadii, MapEditor.markerOutside);
                EventStore.instance.clearEventTags(edId);

                if (TimeSettings.selectedTagIds != null && TimeSettings.selectedTagIds.size() > 0)
                    for (int i = 0; i < TimeSettings.selectedTagIds.size(); i++)
                        EventStore.instance.linkTag(edId, TimeSettings.selectedTagIds.get(i));

                Receiver.checkEvents();

                Intent refr = new Intent();
                refr.putExtra("refresh", 1);
                // The caller gets RESULT_OK with refresh=1, and the notes widget is asked to
                // update.
                setResult(Activity.RESULT_OK, refr);
                MyWidgetNotes.updateAllFromReceiver(this);

                this.finish();
            } else
            if (requestCode == 155) {
                Intent refr = new Intent();
                refr.putExtra("refresh", 1);
                setResult(Activity.RESULT_OK, refr);
                this.finish();
            }
        } else if (requestCode == 101 && needMap) {
            setResult(Activity.RESULT_OK, new Intent());
            this.finish();
        } else if (requestCode == 101) {
            EventStore.initDatabase();
            currentRecord = EventStore.instance.getFirstEvent(eventId);
            if (currentRecord == null) finish();
            else currentRecord.desc = ScheduleText.stripCustomTags(currentRecord.desc);
        }
    }

    /**
     * Geo points of the current record, set by MapReadyListener when the map is ready;
     * startNavigation does nothing until then.
     */
    public EventExtras routeData;

    /**
     * Routes to the first point. The navigator app's BUILD_ROUTE_ON_MAP action is used when it
     * resolves; otherwise a maps URL with daddr=lat,lon is opened. Start failures are ignored.
     */
    public void startNavigation(View v){
        if(routeData==null) return;

        Intent intent;
        Uri data = null;
        Intent inten = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
        inten.setPackage("ru.yandex.yandexnavi");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(inten, 0);
        if (list!= null && list.size() != 0){
            inten.putExtra("lat_to", routeData.lats.get(0));
            inten.putExtra("lon_to", routeData.lngs.get(0));
            intent = inten;
        } else {
            data = Uri.parse("http://maps.google.com/maps?daddr="
                    + String.valueOf(routeData.lats.get(0)) + "," +  String.valueOf(routeData.lngs.get(0)));
            intent = new Intent(android.content.Intent.ACTION_VIEW, data);
        }
        try { startActivity(intent); } catch (Exception e) {}
    }

    /**
     * Removes the record, cancels its alarm unless it is onDemand 2, reschedules, updates the widget
     * and closes with RESULT_CANCELED plus refresh=1.
     */
    public void eventRemoveRecord(View v) {
        EventStore.instance.deleteEvent(currentRecord.dbId);
        Toast.makeText(EventShowActivity.this, getResources().getString(R.string.button_remove), Toast.LENGTH_SHORT).show();
        if(currentRecord.onDemand != 2)
            Receiver.cancelAlarm(EventShowActivity.this, currentRecord.dbId);

        Intent refr = new Intent();
        refr.putExtra("refresh", 1);
        setResult(Activity.RESULT_CANCELED, refr);

        Receiver.checkEvents();

        MyWidgetNotes.updateAllFromReceiver(this);

        this.finish();
    }

    /**
     * Like eventRemoveRecord, but neither reschedules nor updates the widget.
     */
    public void eventWipeRecord(View v) {
        EventStore.instance.deleteEvent(currentRecord.dbId);
        Toast.makeText(EventShowActivity.this, getResources().getString(R.string.button_destroy), Toast.LENGTH_SHORT).show();
        if(currentRecord.onDemand != 2) Receiver.cancelAlarm(EventShowActivity.this, currentRecord.dbId);
        Intent refr = new Intent();
        refr.putExtra("refresh", 1);
        setResult(Activity.RESULT_CANCELED, refr);
        this.finish();
    }

    Handler handler = null;
    Runnable pendingRunnable = null;

    /**
     * Silences the alarm, drops pending callbacks and toggles the defer popup.
     */
    public void eventCloseLater(View v){
        onStopPlaySoundView(null);
        if(handler != null) {
            try {
                handler.removeCallbacks(pendingRunnable);
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {}
        }
        EventShowActivity.this.onOptonsWindow(v);
    }

    /**
     * Static, so a done action can run without this screen's views. It sets doneTime to now and
     * clears snoozeUntil, keeping the old snooze value in stamp.
     */
    public static void markRecordDone(Context context, Alarm ev)
    {
        nowMillis = System.currentTimeMillis();

        EventStore.initDatabase();

        ev.doneTime = nowMillis;
        long stamp = ev.snoozeUntil;

        ev.snoozeUntil = 0;
        // A one-off record is marked done only through SQL (isdone=1, timedone, int_1=0), which
        // also sets Receiver.callPending; the Alarm object itself is not saved.
        if (ev.dataType == 0) {
            EventStore.instance.markEventDone(ev.dbId);
        }
        else if (ev.onDemand == 0){
            // A repeating timer whose time has already passed jumps to its next future time and is
            // saved.
            if(ev.timestamp < nowMillis) {
                ev.calcNextTrigger(false);
                EventStore.instance.updateEvent(ev, true);
            } else {
                long oldTime = ev.timestamp;
                boolean useH = false;
                // A timer in notify or silent mode that had a snooze keeps its time and is always
                // saved. Otherwise the next occurrence is computed and becomes stamp.
                if(ev.onDemand == 0 && ev.soundCount > 0 && stamp > 10000) {
                    ev.snoozeUntil = 0;
                    useH = true;
                }
                else {
                    ev.calcNextTrigger(true);
                    stamp = ev.timestamp;
                }
                long del = (stamp - oldTime);
                // The record is saved only when the next occurrence is less than two intervals
                // away. Example: old time now + 10 min and next time now + 70 min give del = 60
                // min and 70/60 = 1, so it is saved. When stamp equals the old time, del is 0 and
                // nothing is saved.
                if(del != 0 && ( ((stamp - nowMillis)/del < 2) || useH) ) {
                    EventStore.instance.updateEvent(ev, true);
                }
            }
        } else {
            // Other repeating records (geo, dated) always advance and are saved.
            ev.calcNextTrigger(true);
            EventStore.instance.updateEvent(ev, true);
        }
    }

    /**
     * Marks the shown record done and shows a "next" toast for repeating timers and dated entries.
     * Timers and geo events have their alarm cancelled, while onDemand 2 updates the widget;
     * scheduling then runs again.
     */
    public void eventDoneRecord(View v) {
        onStopPlaySoundView(null);

        // A repeating dated checklist with more than one line loses all markers, so its next
        // occurrence starts unchecked.
        if(currentRecord.dataType > 0 && currentRecord.onDemand == 2 && currentRecord.startTime < 7944566400000L
                && taskLines != null && taskLines.size() > 1) {
            for (int i = 0; i < taskLines.size(); i++) {
                String line = taskLines.get(i).trim();
                if (line.startsWith("#") || line.startsWith("+") || line.startsWith("?") || line.startsWith("-")) {
                    line = line.substring(1).trim();
                    taskLines.set(i, line);
                }
            }
            saveTaskLines();
        }

        markRecordDone(this, currentRecord);

        if (currentRecord.dataType > 0 && (currentRecord.onDemand == 0 || (currentRecord.onDemand == 2 && currentRecord.startTime < 7944566400000L))) {
            Toast.makeText(EventShowActivity.this, getResources().getString(R.string.button_done_next), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(EventShowActivity.this, getResources().getString(R.string.button_done), Toast.LENGTH_SHORT).show();
        }

        if(currentRecord.onDemand != 2) {
            Receiver.cancelAlarm(EventShowActivity.this, currentRecord.dbId);
        } else {
            MyWidgetNotes.updateAllFromReceiver(this);
        }

        currentRecord.doneTime = nowMillis;
        currentRecord.snoozeUntil = 0;
        Receiver.checkEvents();
        // Only a button press closes the screen; handleIntent calls this with null to complete an
        // event without closing.
        if(v!=null) EventShowActivity.this.finish();
    }

    long resumeTime = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // Time the screen last became visible.
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        // Closes the popup and releases the wake lock whenever the screen is no longer visible.
        if(optionsPopup != null) try { optionsPopup.dismiss();} catch (Exception exception) {}
        super.onStop();
        try {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) wakeLock.release();
                wakeLock = null;
            }
        } catch (Throwable tr) {}
    }

    Menu menu = null;

    /**
     * When optionalIconsVisible is set, this retries enabling overflow icons by reflection on the
     * MenuBuilder class, and a failure clears the flag.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if(optionalIconsVisible && featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if(menu.getClass().getSimpleName().equals("MenuBuilder")){
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                }
                catch(NoSuchMethodException e){
                    optionalIconsVisible = false;
                }
                catch(Exception e){
                    optionalIconsVisible = false;
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Greys the item out with icon alpha 40, or hides it when it has no icon.
     */
    private static void disableMenuItem(MenuItem mi) {
        if(mi == null) return;
        mi.setEnabled(false);
        try{
            mi.getIcon().setAlpha(40);
        } catch (Exception ex){
            mi.setVisible(false);
        }
    }

    /**
     * Restores an item that was disabled on an earlier menu build.
     */
    private static void enableMenuItem(MenuItem mi) {
        if(mi == null) return;
        mi.setVisible(true);
        mi.setEnabled(true);
        try{
            mi.getIcon().setAlpha(255);
        } catch (Exception ignored){
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.event_show, menu);

        // Keeps the menu for later use by this activity.
        this.menu = menu;

        MenuItem mi1 = menu.findItem(R.id.to_timer);
        MenuItem mi2 = menu.findItem(R.id.to_map);
        MenuItem mi3 = menu.findItem(R.id.to_todo);
        MenuItem mi4 = menu.findItem(R.id.to_date);

        // All four conversion targets start enabled, and the alarm screen hides them all.
        enableMenuItem(mi4);
        enableMenuItem(mi3);
        enableMenuItem(mi2);
        enableMenuItem(mi1);

        if(fromAlarm) {
            if (mi1 != null) mi1.setVisible(false);
            if (mi2 != null) mi2.setVisible(false);
            if (mi3 != null) mi3.setVisible(false);
            if (mi4 != null) mi4.setVisible(false);

            return super.onCreateOptionsMenu(menu);
        }

        // The record's current form is disabled and marked with " <   ", since converting to the
        // same type is meaningless. For onDemand 2 the threshold picks to-do or date.
        if(currentRecord != null) {
            if(currentRecord.onDemand == 0) {
                if (mi1 != null) {
                    disableMenuItem(mi1);
                    mi1.setTitle(mi1.getTitle()+" <   ");
                }
            }
            else if(currentRecord.onDemand == 1) {
                if (mi2 != null) {
                    disableMenuItem(mi2);
                    mi2.setTitle(mi2.getTitle()+" <   ");
                }
            }
            else if(currentRecord.onDemand == 2) {
                if(currentRecord.startTime > 7944566400000L){
                    if (mi3 != null) {
                        disableMenuItem(mi3);
                        mi3.setTitle(mi3.getTitle()+" <   ");
                    }
                } else {
                    if (mi4 != null) {
                        disableMenuItem(mi4);
                        mi4.setTitle(mi4.getTitle() + " <   ");
                    }
                }
            }
        }

        // Force icons to show in the overflow menu
        if(menu.getClass().getSimpleName().equals("MenuBuilder") ){
            // If this reflective call throws, optionalIconsVisible is set so that onMenuOpened
            // tries again when the menu opens.
            try{
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            }
            catch(NoSuchMethodException e){
                optionalIconsVisible = true;
            }
            catch(Exception e){
                optionalIconsVisible = true;
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home acts like back, and settings is consumed with no action. The conversion items call
     * eventEditClick with to_timer 0, to_map 1, to_date 2 and to_todo 3.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        if (id == R.id.to_timer) {
            eventEditClick(null, 0); return true;
        }
        if (id == R.id.to_date) {
            eventEditClick(null, 2); return true;
        }
        if (id == R.id.to_todo) {
            eventEditClick(null, 3); return true;
        }
        if (id == R.id.to_map) {
            eventEditClick(null, 1); return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
