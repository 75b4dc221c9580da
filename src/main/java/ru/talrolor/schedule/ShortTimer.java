/*
 * Shows a list of preset countdown timers. Tapping one inserts a reminder EventRecord due that
 * many milliseconds from now, then closes the screen. The timers live in one static list that this
 * activity and the static helpers share, such as findAnyTimer, which starts a timer whose title
 * matches a spoken phrase. The list is loaded lazily from the "ShortTimer" preferences, or from
 * six built-in defaults, and saved again on pause and destroy. onActivityResult applies an edit
 * returned under request code 3001 to TimerAdapter.editing and can start that timer at once.
 */
package ru.talrolor.schedule;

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

import java.util.ArrayList;

public class ShortTimer extends BaseActivity2 {

    /**
     * Counts loaded timers that have a non-empty title, not the list size. It is 0 after the
     * defaults are created.
     */
    public static int timerCount = 0;
    public static ArrayList <TimerItem> timers = null;
    /**
     * Set in onCreate and cleared in onDestroy; the click handler and the time editor launch check
     * it.
     */
    public static ShortTimer instance = null;
    public ListView listView;
	final String logTag = "myLogs";

    TimerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_short_timer);
        instance = this;
        try {
            // Any exception from markInteraction is swallowed, so the timer screen still opens.
            MainActivity.markInteraction();
        } catch (Exception er){

        }

        // Dropping the cached list forces initTimers to re-read preferences every time this screen
        // is created.
        timers = null;
        initTimers(this);

        listView = (ListView) findViewById(R.id.listViewShort);

        adapter = new TimerAdapter(timers);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                Context c = instance;
                if (c == null) c = getApplicationContext();
                DataStore.ensureLoaded();
                TimerItem item = adapter.getItem(position);
                // The reminder is inserted before the branch below, so it already exists even when
                // the time editor opens. The editor receives its database id.
                EventRecord er = createTimerRecord(c, item);

                if (instance != null) {

                    // long timers that aren't marked open the time editor instead of a toast
                    if (item.millis  > 25000 && !item.checked) {
                        Intent i = new Intent(ShortTimer.instance, ShortTimerEditTime.class);
                        i.putExtra("db_id", er.id);
                        i.putExtra("seconds", item.millis / 1000);
                        startActivity(i);
                    } else {
                        Toast.makeText(ShortTimer.instance, er.title, Toast.LENGTH_LONG).show();
                    }
                    // Both branches, including when instance is null, return RESULT_OK and close
                    // the screen.
                    Intent intent2 = new Intent();
                    setResult(RESULT_OK, intent2);
                    finish();
                } else {
                    Intent intent2 = new Intent();
                    setResult(RESULT_OK, intent2);
                    finish();
                }
            }
        });
	}

    /**
     * Returns false for an empty list. It stops at the first name that matches and starts a timer.
     * The break runs after index 11 is tried, so at most 12 names are checked.
     */
    public static boolean findAnyTimer(Context c, ArrayList<String> st){
        if (st.size()==0) return false;
        for (int i=0;i<st.size();i++){
            if (findTimerByName(c, st.get(i))) return true;
            if (i>10) break;
        }
        return false;
    }

    /**
     * Matches a trimmed name against timer titles exactly, ignoring case; the length test skips
     * mismatches cheaply. A match creates the reminder and shows a toast, and still returns true
     * if either of those throws.
     */
    private static boolean findTimerByName(Context c, String name){
        if (name==null) return false;
        name=name.trim();
        int len = name.length();
        if (len==0) return false;
        initTimers(c);
        if (timers == null) return false;
        for (int i=0;i<timers.size();i++){
            TimerItem it = timers.get(i);
            if (it==null) continue;
            if (it.title==null) continue;
            if (it.title.length()!=len) continue;
            if (it.title.equalsIgnoreCase(name)){
                try {
                    createTimerRecord(c, it);
                    Toast.makeText(c, it.title, Toast.LENGTH_LONG).show();
                } catch (Exception er){

                }
                return true;
            }
        }
        return false;
    }

    /**
     * Once the list exists, returns the cached count without reading preferences. Otherwise it
     * loads, and falls back to the six defaults when nothing loads.
     */
    public static int initTimers(Context c){

        if (timers!=null) {
            return timerCount;
        }
        timerCount = 0;

        timerCount = loadTimers(c);

        if (timers==null) {
            timerCount = 0;
            createDefaultTimers();
        } else
        if (timers.size()==0) {
            timerCount = 0;
            createDefaultTimers();
        }

        return timerCount;
    }

    /**
     * The record is due item.millis from now and has no repeat. The title must be non-null. An
     * untitled 900000 ms timer gets formatSeconds(900) as its title; a titled one keeps its title
     * and gets the duration as its subtitle. The id is assigned only after insert and the Receiver
     * check.
     */
    public static EventRecord createTimerRecord(Context c, TimerItem item){
        DataStore.ensureLoaded();
        EventRecord er = new EventRecord();
        er.time = item.millis + System.currentTimeMillis();
        er.type = 1;
        er.created = System.currentTimeMillis();
        er.repeat = 0;
        er.state = 0;
        er.alarm = 0;
        er.done = 0;
        er.visible = 1;
        er.repeatDays = 0;
        if (item.title.length()==0) {
            er.title = TimerAdapter.formatSeconds(item.millis / 1000, false);
        } else {
            er.title = item.title;
            er.subtitle = TimerAdapter.formatSeconds(item.millis / 1000, false);
        }
        int id = DataStore.reminders.insert(er, null, null, null, null);
        Receiver.forceNotify = true;
        Receiver.checkEvents(c);
        er.id = id;
        return er;
    }

    @Override
    protected void onPause() {
        // Saved on both pause and destroy, so edits persist even if the activity is only
        // backgrounded.
        saveTimers();
        super.onPause();
    }

    @Override
    protected  void onDestroy(){
        saveTimers();
        super.onDestroy();
        instance = null;
    }

    /**
     * Six entries: 5 minutes, checked, so it starts without the editor, then 15, 30, 45, 60 and 90
     * minutes, all unchecked.
     */
    private static void createDefaultTimers(){
        timers = new ArrayList<>();
        timers.add(new TimerItem("", true, 1000 * 300));
        timers.add(new TimerItem("", false, 1000 * 60 * 15));
        timers.add(new TimerItem("", false, 1000 * 60 * 30));
        timers.add(new TimerItem("", false, 1000 * 60 * 45));
        timers.add(new TimerItem("", false, 1000 * 60 * 60));
        timers.add(new TimerItem("", false, 1000 * 60 * 90));
    }

    private void saveTimers() {
        if (timers==null) return;
        // A list with fewer than two timers is not written, so the previously stored string
        // remains.
        if (timers.size()<2) return;

        final String TABLE_SETTINGS = "ShortTimer";
        final String TIMER_LIST = "shortSeconds";
        SharedPreferences sp = getSharedPreferences(TABLE_SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String str = "";
        for (int i=0;i<timers.size();i++){
            if (i>15) break;
            int b=0;
            if (timers.get(i).checked) b=1;
            // Each entry is written as "||" millis ";;" flag ";;" escaped title, for example
            // "||300000;;1;;" with an empty title. The i>15 check caps the string at 16 entries.
            str += "||" + timers.get(i).millis + ";;" + b +";;" + AppUtils.escape(timers.get(i).title," ");
        }
        editor.putString(TIMER_LIST,str);
        // commit writes synchronously, so the list is stored before onPause or onDestroy
        // continues.
        editor.commit();
    }

    private static int loadTimers(Context c){

        // A list that is already populated is never reloaded.
        if (timers!=null && timers.size()>0) return timerCount;

        final String TABLE_SETTINGS = "ShortTimer";
        final String TIMER_LIST = "shortSeconds";
        SharedPreferences sp = c.getSharedPreferences(TABLE_SETTINGS, MODE_PRIVATE);
        String str = sp.getString(TIMER_LIST,"");
        // Nothing stored leaves timers null and returns the old count, so initTimers then creates
        // the defaults.
        if (str.length()==0) return timerCount;

        timers = new ArrayList<>();
        String [] aSeconds = str.split("\\|\\|");
        String desc = "";
        boolean checked = false;
        int count = 0;
        // Index 0 is the empty text before the first "||", so parsing starts at 1. For
        // "300000;;1;;", split drops the trailing empty field, giving ["300000","1"]: 300000 ms,
        // checked, empty title.
        for (int i=1;i<aSeconds.length;i++){
            desc = "";
            checked = false;
            if (aSeconds[i].contains(";;")){
                String [] mm = aSeconds[i].split(";;");
                if (mm.length>1) {
                    aSeconds[i] = mm[0];
                    if (mm.length>2) desc = mm[2];
                    if (mm[1].contains("1")) {
                        checked = true;
                    }

                }
            }
            int n = 0;
            try {
                n = Integer.parseInt(aSeconds[i]);
            } catch (Exception er){

            }
            // Entries whose millis are unparsable or zero are skipped.
            if (n!=0) {
                timers.add(new TimerItem(desc, checked, n));
                if (desc != null && desc.length() > 0) count++;
            }
        }
        // Fewer than seven pieces means fewer than six stored entries. In that case one more
        // unchecked timer of 11700000 ms (195 minutes) is appended.
        if (aSeconds.length<7){
            timers.add(new TimerItem("", false, 9450000+2250000));
        }
        timerCount = count;

        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Extras used: "saved"==1 finishes the screen, "seconds" is the new duration, "start"==1
        // runs the timer now, plus "checked" and "title". A null title becomes "".
        if (requestCode == 3001 && resultCode == RESULT_OK) {
            if (TimerAdapter.editing == null) return;
            if (data == null) return;
            int finish = data.getIntExtra("saved",0);
            if (finish==1) finish();
            int seconds = data.getIntExtra("seconds",0);
            int run = data.getIntExtra("start",0);
            if (run==1) run=1; else run=0;
            TimerAdapter.editing.checked = data.getBooleanExtra("checked",false);
            TimerAdapter.editing.title = data.getStringExtra("title");
            if (TimerAdapter.editing.title==null) TimerAdapter.editing.title = "";
            // With zero seconds, the checked flag and title are already applied, but the duration
            // is unchanged. The early return also skips clearing TimerAdapter.editing below.
            if (seconds==0) return;
            TimerAdapter.editing.millis = seconds * 1000;
            // The list is refreshed only when the timer is not being started, because starting
            // finishes the screen anyway.
            if (run==0) adapter.notifyDataSetChanged();
            Receiver.showWearNotification(this, null, null, false);

            if (run != 0) {
                Toast.makeText(this, createTimerRecord(this, TimerAdapter.editing).title, Toast.LENGTH_LONG).show();
                Intent intent2 = new Intent();
                setResult(RESULT_OK, intent2);
                TimerAdapter.editing = null;
                finish();
            }

            // Clearing editing makes a later result without a fresh edit return early at the null
            // check above.
            TimerAdapter.editing = null;
        }
    }


    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}	

	@Override
	protected void onStart() {
        super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
