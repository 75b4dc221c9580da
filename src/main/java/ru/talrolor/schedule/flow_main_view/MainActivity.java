/*
 * Builds the main screen from a TabHost with four tabs holding five lists, each fed by a
 * ScheduleAdapter filled from EventStore using the query mode at the same index of MODES.
 * reloadData runs on every resume and after every returning activity. It re-queries all lists and
 * restores checked marks from selectedIds, which refreshSelectionState rebuilds from the adapters'
 * changed flags and which drives the selection bar. handleIntent routes notification and widget
 * intents to a tab, an event or the new-event editor, both at creation and through onNewIntent.
 * The static state lets saveQuickEvent and other screens refresh this screen when it exists.
 */
package ru.talrolor.schedule.flow_main_view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

import app.alarm.Alarm;
import app.events.EventStore;
import app.fetch.SyncManager;
import app.schedule.ui.FinishDialogClickListener;
import app.schedule.ui.RateDialogClickListener;
import app.schedule.ui.ShareToDevicesTask;
import app.text.ScheduleText;
import app.theme.BaseScheduleActivity;
import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_microphone.MicrophoneActivity;
import ru.talrolor.schedule.flow_new_task.MapEditor;
import ru.talrolor.schedule.flow_new_task.PictureActivity;
import ru.talrolor.schedule.flow_new_task.TimeSettings;
import ru.talrolor.schedule.flow_services.Receiver;
import ru.talrolor.schedule.flow_settings.SettingsActivity;
import ru.talrolor.schedule.flow_settings.StartupOnceActivity;
import ru.talrolor.schedule.widgets.notes.MyWidgetNotes;

/**
 * The main screen: tabs with the alarms, the tasks (dated or undated, with a tag filter), the done
 * records and the places. Rows open EventShowActivity; checked rows can be shared.
 */
public class MainActivity extends BaseScheduleActivity implements ScheduleAdapter.ItemListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that activity, so an
     * older activity being destroyed does not clear a newer one.
     */
    public static MainActivity instance = null;
    /**
     * Refreshed from the system clock setting on every onResume.
     */
    public static boolean is24HourFormat = true;
    /** Indexed by Calendar.DAY_OF_WEEK (1..7); slot 0 is unused. */
    public static String[] lowerWeekdays = null;
    /**
     * Filled together with lowerWeekdays from getShortWeekdays, using the same indexing.
     */
    public static String[] shortWeekdays = null;
    /** dbIds of the checked rows. */
    public static ArrayList<Integer> selectedIds = new ArrayList<>();
    /** A single event to share; 0 shares selectedIds. */
    public static int shareCount = 0;
    /** Paid version flag; the billing answer here is always unpaid. */
    public static boolean premiumActive = false;
    /** 0: the add button opens the manual editor; other values open voice input. */
    public static int mainButtonMode = 2;
    /**
     * hideTabs does nothing while this is set.
     */
    public static boolean tabHidePending = false;
    /**
     * Kept static so a recreated activity restores the dated or undated choice through showNoTime
     * in onCreate.
     */
    public static boolean noTimeSelected = false;

    public TabHost tabHost;
    public View tabContainer;
    public View listContainer;
    public RecyclerView dayList;
    public RecyclerView noTimeList;
    public TranslateAnimation listSlideAnimation = null;
    /**
     * Index i of adapters and lists matches index i of MODES and of the view ids in onCreate.
     */
    public ScheduleAdapter[] adapters = new ScheduleAdapter[5];
    public RecyclerView[] lists = new RecyclerView[5];
    public TagAdapter tagAdapter;
    public View selectionBar;

    /** Query modes of EventStore.queryEvents for alarms, dated tasks, undated tasks, done, places. */
    static final int[] MODES = {0, 4, 11, 8, 5};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        EventStore.initDatabase();
        loadWeekdayNames();
        SharedPreferences prefs = getSharedPreferences("Calendar_auth", MODE_PRIVATE);
        mainButtonMode = prefs.getInt("main_button_mode", 2);
        // The first-run screen opens only while the key is absent; the default mode 2 (voice
        // input) is used until then.
        if (!prefs.contains("main_button_mode")) startActivity(new Intent(this, StartupOnceActivity.class));
        SharedPreferences rate = getSharedPreferences("premium_helper", MODE_PRIVATE);
        // Counts launches for onBackPressed, which asks for a rating from the 10th start on.
        rate.edit().putInt("starts", rate.getInt("starts", 0) + 1).apply();

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        addTab("alarms", R.string.tab_alarms, R.id.list_alarms);
        addTab("tasks", R.string.tab_tasks, R.id.tab_tasks);
        addTab("done", R.string.tab_done, R.id.list_done);
        addTab("places", R.string.tab_places, R.id.list_geo);
        tabContainer = findViewById(R.id.tab_container);
        listContainer = findViewById(R.id.list_container);
        selectionBar = findViewById(R.id.selection_bar);

        // The order must match MODES: alarms 0, dated 4, undated 11, done 8, places 5.
        int[] ids = {R.id.list_alarms, R.id.list_day, R.id.list_notime, R.id.list_done, R.id.list_geo};
        for (int i = 0; i < ids.length; i++) {
            lists[i] = (RecyclerView) findViewById(ids[i]);
            lists[i].setLayoutManager(new LinearLayoutManager(this));
            adapters[i] = new ScheduleAdapter(R.layout.main_list_item, new ArrayList<Alarm>());
            adapters[i].listener = this;
            lists[i].setAdapter(adapters[i]);
            lists[i].addItemDecoration(new SectionedAdapter.Headers<>(adapters[i]));
            lists[i].addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // Only moves larger than 20 px per callback count. Scrolling down hides the
                    // tab bar with an animation, and scrolling up shows it again at once.
                    if (dy > 20) hideTabs();
                    else if (dy < -20 && tabContainer.getVisibility() != View.VISIBLE) tabContainer.setVisibility(View.VISIBLE);
                }
            });
        }
        dayList = lists[1];
        noTimeList = lists[2];

        RecyclerView tagList = (RecyclerView) findViewById(R.id.list_tags);
        tagList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagAdapter = new TagAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a tag clears the text filter, filters by the selected tag, then
                // re-queries every list.
                EventStore.instance.setSearchFilter("", TagAdapter.selectedTagId);
                reloadData();
            }
        }, false);
        tagList.setAdapter(tagAdapter);
        // Applied before handleIntent, so an "open_todo_w" intent for tab 1 can still switch to
        // the undated list.
        showNoTime(noTimeSelected);
        // Only the launching intent is handled here; later ones arrive through onNewIntent.
        handleIntent(getIntent());
    }

    public final void addTab(String tag, int label, int content) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(content));
    }

    /** Slides the tab bar away; TabHideListener then closes the gap. */
    public final void hideTabs() {
        if (tabHidePending || tabContainer.getVisibility() != View.VISIBLE) return;
        // Moves the bar up by its own height: a 48 px bar ends at -48.
        TranslateAnimation hide = new TranslateAnimation(0, 0, 0, -tabContainer.getHeight());
        hide.setDuration(150);
        hide.setAnimationListener(new TabHideListener(this));
        tabContainer.startAnimation(hide);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Notification taps ("open_todo", "event_action_<id>" with tabnum, db_id, from_alarm) and widget
     * buttons ("open_todo_w" with tabnum, "from_widget_cal/time/note" with open_type).
     */
    public final void handleIntent(Intent intent) {
        // Intents with no action are ignored, and actions matching no branch below fall through
        // with no effect.
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        // A missing tabnum gives tab 0 here, but "open_todo" reads it again with default 1.
        int tab = intent.getIntExtra("tabnum", 0);
        int dbId = intent.getIntExtra("db_id", 0);
        if (action.equals("open_todo")) {
            // A widget row's tap fills in the db_id of its event.
            tabHost.setCurrentTab(intent.getIntExtra("tabnum", 1));
            if (dbId > 0) openEvent(dbId, 1);
        } else if (action.equals("open_todo_w")) {
            tabHost.setCurrentTab(tab);
            // Tab 1 is the tasks tab, so this widget button lands on the undated list.
            if (tab == 1) showNoTime(true);
        } else if (action.startsWith("event_action_")) {
            tabHost.setCurrentTab(tab);
            if (dbId > 0) openEvent(dbId, 1);
        } else if (action.startsWith("from_widget_")) {
            String type = intent.getStringExtra("open_type");
            if (type == null) return;
            // The editors keep their draft in static fields, which are reset so a new event does
            // not inherit the last draft's points, times or picture.
            MapEditor.resetState();
            TimeSettings.resetState();
            PictureActivity.clearPicture();
            TimeSettings.isTodo = type.equals("note");
            Intent edit = new Intent(this, TimeSettings.class);
            // week is 0 only for "time"; "cal" and "note" both send 3.
            edit.putExtra("week", type.equals("time") ? 0 : 3);
            edit.putExtra("save_local", 1);
            startActivity(edit);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        is24HourFormat = DateFormat.is24HourFormat(this);
        // The first-run dialog and the settings screen store the choice while this screen waits.
        mainButtonMode = getSharedPreferences("Calendar_auth", MODE_PRIVATE).getInt("main_button_mode", 2);
        // Lists are refreshed on every return, so edits made on other screens show up.
        reloadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    /** Queries every list again, keeping the checked rows checked. */
    public void reloadData() {
        // If the database still isn't open afterwards, the lists keep their old contents.
        EventStore.initDatabase();
        if (EventStore.instance == null) return;
        for (int i = 0; i < adapters.length; i++) {
            ArrayList<Alarm> items = EventStore.instance.queryEventsByMode(MODES[i], 0);
            for (int k = 0; k < items.size(); k++) {
                // The changed flag serves as the checked mark. The query returns new objects, so
                // checks are copied back from selectedIds.
                items.get(k).changed = selectedIds.contains(items.get(k).dbId);
            }
            adapters[i].setItems(items);
        }
        // The tags are copied into a new list before TagAdapter is refreshed.
        TagAdapter.tags = new ArrayList<>(EventStore.instance.getAllTags());
        tagAdapter.notifyDataSetChanged();
        // With clear false, checks are kept, and ids of events no longer listed fall out of
        // selectedIds.
        refreshSelectionState(false);
    }

    /** Collects the checked rows into selectedIds; with clear set, unchecks them all first. */
    public void refreshSelectionState(boolean clear) {
        // Rebuilt from scratch each time; the contains check adds an event shown in two lists only
        // once.
        selectedIds.clear();
        for (int i = 0; i < adapters.length; i++) {
            if (adapters[i] == null || adapters[i].items == null) continue;
            for (int k = 0; k < adapters[i].items.size(); k++) {
                Alarm item = adapters[i].items.get(k);
                // Only rows that were checked are redrawn.
                if (clear && item.changed) {
                    item.changed = false;
                    adapters[i].notifyItemChanged(k);
                }
                if (item.changed && !selectedIds.contains(item.dbId)) selectedIds.add(item.dbId);
            }
        }
        selectionBar.setVisibility(selectedIds.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public void onClearSelection(View v) {
        refreshSelectionState(true);
    }

    public void onShareSelected(View v) {
        // 0 makes the share task send the whole selection.
        shareCount = 0;
        SyncManager.showLinkedDevices(this, getString(R.string.share_to_devices), true, new ShareToDevicesTask());
    }

    public void onTabDated(View v) {
        showNoTime(false);
    }

    public void onTabNoTime(View v) {
        showNoTime(true);
    }

    public final void showNoTime(boolean noTime) {
        noTimeSelected = noTime;
        // The tag strip is shown only with the undated list.
        dayList.setVisibility(noTime ? View.GONE : View.VISIBLE);
        noTimeList.setVisibility(noTime ? View.VISIBLE : View.GONE);
        findViewById(R.id.list_tags).setVisibility(noTime ? View.VISIBLE : View.GONE);
    }

    /** The add button: the manual editor in mode 0, voice input otherwise. */
    public void onAddClick(View v) {
        // Manual entry opens the new-event editor as the week widget's clock button does.
        if (mainButtonMode == 0) handleIntent(new Intent("from_widget_time").putExtra("open_type", "time"));
        else startActivity(new Intent(this, MicrophoneActivity.class));
    }

    @Override
    public void onEventClick(Alarm item, int position, CheckBox checkBox) {
        if (item == null || item.dbId == -1000) return;
        // Events with map points open with needmap 1, all others with 0.
        openEvent(item.dbId, item.mapPoints > 0 ? 1 : 0);
    }

    public final void openEvent(int dbId, int needMap) {
        Intent intent = new Intent(this, EventShowActivity.class);
        intent.putExtra("db_id", dbId);
        intent.putExtra("needmap", needMap);
        // onActivityResult reloads the lists for this request code as for any other.
        startActivityForResult(intent, 102);
    }

    /** The priority circle of an undated task: ColorMenu picks a new level. */
    public void onColorWindow(View v) {
        // The row's Alarm travels in the view tag; a view with no tag opens nothing.
        Alarm item = (Alarm) v.getTag();
        if (item == null) return;
        Intent intent = new Intent(this, ColorMenu.class);
        intent.putExtra("num", item.dbId);
        // For undated tasks lastDist holds the priority level that ColorMenu shows as the current
        // colour.
        intent.putExtra("cur_color", item.lastDist);
        startActivityForResult(intent, 103);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from ColorMenu saves the new level in lastDist. Any other result,
        // including a cancel, still reloads the lists below.
        if (requestCode == 103 && resultCode == RESULT_OK && data != null) {
            Alarm item = EventStore.instance.getFirstEvent(data.getIntExtra("num", 0));
            if (item != null) {
                item.lastDist = data.getIntExtra("color", 0);
                EventStore.instance.updateEvent(item, true);
            }
        }
        reloadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_map_points) {
            startActivity(new Intent(this, MapViewPoints.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** After some starts, leaving asks once for a rating. */
    @Override
    public void onBackPressed() {
        SharedPreferences prefs = getSharedPreferences("premium_helper", MODE_PRIVATE);
        // Leaves at once when rate2 is set or fewer than 10 starts are counted: with 9 starts back
        // simply exits.
        if (prefs.getBoolean("rate2", false) || prefs.getInt("starts", 0) < 10) {
            super.onBackPressed();
            return;
        }
        // Back does not leave here; the dialog's two buttons decide what happens.
        new AlertDialog.Builder(this).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, new RateDialogClickListener(this))
                .setNegativeButton(R.string.rate_no, new FinishDialogClickListener(this)).show();
    }

    /** Stores the event built by the editors (TimeSettings, MapEditor) with its points and tags. */
    public static void saveQuickEvent() {
        Alarm alarm = TimeSettings.currentAlarm;
        if (alarm == null) return;
        EventStore.initDatabase();
        // The point coordinates, radii and inside/outside flags are passed from MapEditor's
        // parallel lists.
        int dbId = EventStore.instance.insertEvent(alarm, MapEditor.pointLats, MapEditor.pointLngs, MapEditor.markerRadii, MapEditor.markerOutside);
        // Tags are linked only after a successful insert (positive id); old links are cleared
        // first so the stored set equals the selection.
        if (dbId > 0 && TimeSettings.selectedTagIds != null) {
            EventStore.instance.clearEventTags(dbId);
            for (int i = 0; i < TimeSettings.selectedTagIds.size(); i++) EventStore.instance.linkTag(dbId, TimeSettings.selectedTagIds.get(i));
        }
        // Receiver and both widget kinds are told of the new event before the list refresh.
        Receiver.checkEvents();
        Receiver.updateWidgets(MyApplication.appContext);
        MyWidgetNotes.updateAllFromReceiver(MyApplication.appContext);
        // Static, so it works with no main screen open; the lists reload only when one exists.
        if (instance != null) instance.reloadData();
    }

    public static void openRateApp() {
        String pkg = MyApplication.appContext.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market scheme is tried first. If nothing handles it, startActivity throws and the
        // https store page is tried; a second failure is ignored.
        try {
            MyApplication.appContext.startActivity(intent);
        } catch (Exception e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            try { MyApplication.appContext.startActivity(intent); } catch (Exception ignored) {}
        }
    }

    public static String backgroundLocationPermission() {
        // From API 29, background location is a separate permission; older versions use fine
        // location.
        return Build.VERSION.SDK_INT >= 29 ? "android.permission.ACCESS_BACKGROUND_LOCATION" : "android.permission.ACCESS_FINE_LOCATION";
    }

    public static void loadWeekdayNames() {
        DateFormatSymbols symbols = new DateFormatSymbols(ScheduleText.getLocale());
        shortWeekdays = symbols.getShortWeekdays();
        String[] names = symbols.getWeekdays();
        lowerWeekdays = new String[names.length];
        // Lowercasing uses the app locale, not the device default.
        for (int i = 0; i < names.length; i++) lowerWeekdays[i] = names[i].toLowerCase(ScheduleText.getLocale());
    }

    /** Side padding for the scroll view on tablets, so text lines stay readable. */
    public static void applyScrollPadding(Activity activity, int viewId) {
        detectDeviceType();
        View view = activity.findViewById(viewId);
        if (deviceType != 1 || view == null) return;
        // The padding is an eighth of the screen width on each side: a 1200 px wide screen gets
        // 150 px left and right.
        int pad = activity.getResources().getDisplayMetrics().widthPixels / 8;
        view.setPadding(pad, view.getPaddingTop(), pad, view.getPaddingBottom());
    }
}
