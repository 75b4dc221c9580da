/*
 * Shows a list of preset short timers; a tap turns the chosen preset into a one-off alarm event in
 * EventStore and closes the list. Presets sit in the static timers list, which loadTimers fills
 * from the "ShortTimer" preferences and saveTimers writes back on pause and destroy in the same
 * "||duration;;flag;;title" layout. Successful results for request 3001 carry a new duration,
 * title and flag, which are applied to ShortTimerAdapter.pendingItem and may start it at once.
 */
package ru.talrolor.schedule.flow_short_timer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.alarm.Alarm;
import app.events.EventStore;
import app.text.ScheduleText;
import app.theme.WidgetDialogActivity;

import timer.ShortTimerAdapter;
import timer.ShortTimerItem;

import java.util.ArrayList;

import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_services.Receiver;

public class ShortTimer extends WidgetDialogActivity {

    /**
     * Shared with the adapter; null means not loaded, which makes loadTimers read the preferences
     * again.
     */
    public static ArrayList<ShortTimerItem> timers = null;
    /**
     * Count of loaded presets that have a non-empty title.
     */
    public static int namedCount = 0;
    public ListView listView = null;
    public ShortTimerAdapter adapter = null;
    public static ShortTimer instance = null;


    /**
     * Returns the cached count while timers is non-null, so onCreate nulls it first to force a
     * reload. saveTimers starts every entry with "||", so split leaves an empty element 0, which
     * the loop skips; "||300000;;1;;Tea" gives one checked item titled Tea holding 300000.
     */
    public static int loadTimers(Context context) {

        if (timers != null) return namedCount;

        namedCount = 0;
        if (timers == null || timers.size() <= 0) {
            String allTimersString = context.getSharedPreferences("ShortTimer",
                    Context.MODE_PRIVATE).getString("shortSeconds", "");
            if (allTimersString.length() != 0) {
                timers = new ArrayList<>();
                String[] timerList = allTimersString.split("\\|\\|");
                for (int i = 1; i < timerList.length; i++) {
                    boolean fixed = false;
                    String userTitle = "";
                    // split drops trailing empty strings, so "900000;;0;;" yields two parts and an
                    // empty title; an entry without ";;" is read as a bare number.
                    if (timerList[i].contains(";;")) {
                        String[] stampItems = timerList[i].split(";;");
                        if (stampItems.length > 1) {
                            timerList[i] = stampItems[0];
                            if (stampItems.length > 2) userTitle = stampItems[2];
                            fixed = stampItems[1].contains("1");
                        }
                    }
                    int seconds = 0;
                    try {
                        seconds = Integer.parseInt(timerList[i]);
                    } catch (Exception e) {
                    }
                    // Entries that are zero or fail to parse are dropped.
                    if (seconds != 0) {
                        timers.add(new ShortTimerItem(userTitle, fixed, seconds));
                        if (userTitle != null && userTitle.length() > 0) namedCount++;
                    }
                }
                // A stored string with fewer than six entries also gets a 3 h 15 min item
                // (11,700,000 ms) appended.
                if (timerList.length < 7)
                    timers.add(new ShortTimerItem("", false, 3600000 * 3 + 900000));
            }
        }

        // An empty preference value, or no entry surviving parsing, falls back to the six built-in
        // presets with namedCount 0.
        if (timers == null || timers.size() == 0) {
            namedCount = 0;
            addDefaultTimers();
        }
        return namedCount;
    } //load timers

    /**
     * Writes at most 16 items (indices 0 to 15) and nothing at all with fewer than 2, which leaves
     * the earlier stored value in place. Titles pass through ScheduleText.stripHtml, and commit
     * writes synchronously.
     */
    public final void saveTimers() {
        if (timers == null) return;
        if (timers.size() < 2) return;
        int numToSave = 15;

        SharedPreferences.Editor sharedPrefs = getSharedPreferences("ShortTimer",
                Context.MODE_PRIVATE).edit();
        String intentionToSave = "";
        for (int i = 0; i < timers.size() && i <= numToSave; i++) {
            int fixedInt = timers.get(i).checked ? 1 : 0;
            String escapedTitle = ScheduleText.stripHtml(timers.get(i).title);
            intentionToSave += "||" + timers.get(i).durationMillis + ";;"
                    + fixedInt + ";;" + escapedTitle;

        }
        sharedPrefs.putString("shortSeconds", intentionToSave);
        sharedPrefs.commit();
    } //save timers

    /**
     * Six presets from 5 to 90 minutes in milliseconds; only the 5 minute one is checked, so
     * tapping it skips the naming screen.
     */
    public static void addDefaultTimers() {
        timers = new ArrayList<>();
        timers.add(new ShortTimerItem("", true, 300000));
        timers.add(new ShortTimerItem("", false, 900000));
        timers.add(new ShortTimerItem("", false, 1800000));
        timers.add(new ShortTimerItem("", false, 2700000));
        timers.add(new ShortTimerItem("", false, 3600000));
        timers.add(new ShortTimerItem("", false, 5400000));
    } //add default

    /**
     * The alarm fires durationMillis after now, and Receiver.callPending plus scheduleCheck follow
     * the insert. An untitled item gets its duration, formatted from whole seconds, as title; a
     * titled item keeps its title and gets the duration as desc. The returned alarm carries the id
     * from insertEvent.
     */
    public static Alarm startTimer(Context context, ShortTimerItem customItem) {
        EventStore.initDatabase();
        Alarm alarm = new Alarm();
        alarm.timestamp = System.currentTimeMillis() + customItem.durationMillis;
        alarm.fixedFlag = 1;
        alarm.startTime = System.currentTimeMillis();
        alarm.dataType = 0;
        alarm.onDemand = 0;
        alarm.hour = 0;
        alarm.minute = 0;
        alarm.fastRemove = 1;
        if (customItem.title.length() == 0) {
            alarm.title = ShortTimerAdapter.formatDuration(customItem.durationMillis / 1000, false);
        } else {
            alarm.title = customItem.title;
            alarm.desc = ShortTimerAdapter.formatDuration(customItem.durationMillis / 1000, false);
        }
        int newId = EventStore.instance.insertEvent(alarm, null, null, null, null);
        Receiver.callPending = true;
        Receiver.scheduleCheck();
        alarm.dbId = newId;
        return alarm;
    } //start timer

    /**
     * Returns unless request 3001 succeeded with data while an item is pending. "saved" = 1
     * finishes the screen, yet the rest still runs. Title and flag are applied even when seconds
     * is 0, which then returns. Otherwise the item gets seconds * 1000 ms and is redrawn, or with
     * "start" = 1 it is started and toasted, and the screen closes.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 3001 || resultCode != Activity.RESULT_OK ||
                ShortTimerAdapter.pendingItem == null || data == null) return;

        if (data.getIntExtra("saved", 0) == 1) finish();
        int seconds = data.getIntExtra("seconds", 0);
        boolean startNow = data.getIntExtra("start", 0) == 1;
        ShortTimerAdapter.pendingItem.checked = data.getBooleanExtra("checked", false);
        ShortTimerAdapter.pendingItem.title = data.getStringExtra("title");
        if (ShortTimerAdapter.pendingItem.title == null) ShortTimerAdapter.pendingItem.title = "";

        if (seconds == 0) return;
        ShortTimerAdapter.pendingItem.durationMillis = seconds * 1000;
        if (!startNow) adapter.notifyDataSetChanged();

        Receiver.showWearVoiceNotification(this, null, null, false);

        if (startNow) {
            Toast.makeText(ShortTimer.this, startTimer(
                    ShortTimer.this, ShortTimerAdapter.pendingItem).title, Toast.LENGTH_LONG)
                    .show();
            setResult(Activity.RESULT_OK, new Intent());
            ShortTimerAdapter.pendingItem = null;
            finish();
        }
        ShortTimerAdapter.pendingItem = null;
    } //on result

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_timer);

        instance = this;
        // Forces loadTimers to re-read the preferences.
        timers = null;

        loadTimers(this);
        listView = (ListView) findViewById(R.id.listViewShort);
        adapter = new ShortTimerAdapter(timers);
        listView.setAdapter(adapter);
        ShortTimer.this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View convertView, int position,
                                          long id) {
                Context context = ShortTimer.instance == null ? (Context) getApplicationContext()
                        : ShortTimer.instance;
                EventStore.initDatabase();
                ShortTimerItem customItem = adapter.getItem(position);
                Alarm alarm = startTimer(context, customItem);
                if (ShortTimer.instance != null) {
                    // Unchecked items over 25 seconds open the edit screen with the new event's
                    // db_id so it can be named; others only toast the alarm title.
                    if (customItem.durationMillis > 25000 && !customItem.checked) {
                        Intent customTime = new Intent(ShortTimer.instance, ShortTimerEditTime
                                .class);
                        customTime.putExtra("db_id", alarm.dbId);
                        customTime.putExtra("seconds", (customItem.durationMillis / 1000));
                        startActivity(customTime);
                    } else
                        Toast.makeText(ShortTimer.instance, alarm.title, Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_OK, new Intent());
                } else setResult(Activity.RESULT_OK, new Intent());
                ShortTimer.this.finish();
            }
        });
    } //on create
    //-------------------------------------
    //-----!!! TOP MENU !!!----------------

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from showing.
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //---------------------------------------------------

    @Override
    public final void onStart() {
        super.onStart();
    } //onStart

    @Override
    public final void onPause() {
        // Also saved here because onDestroy is not guaranteed to run.
        saveTimers();
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    } //onStop

    @Override
    public final void onDestroy() {
        saveTimers();
        super.onDestroy();
        instance = null;
    } //on destroy
}
