/*
 * Serves as the settings screen and as the place where some background upkeep runs. onCreate first
 * repairs event rows in the database and prunes stray files from two external folders. It then
 * fills every widget from preferences and from static fields of other classes, often by calling
 * the same click handlers the user taps. Headers open one panel at a time through onHeaderClick
 * and resetOptionPanels, and the back key closes an open panel before the screen is left. Sign-in,
 * pickers, the voice place editor and file choosers return through onActivityResult, which
 * dispatches on the request code each launcher used.
 */
package ru.talrolor.schedule.flow_settings;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.device.DeviceInfo;
import app.device.WearListener;
import app.events.DatabaseHelper;
import app.events.EventStore;
import app.fetch.HttpFetchThread;
import app.fetch.SyncManager;
import app.ixsaria.LocationAlarmController;
import app.alarm.Alarm;
import app.alarm.EventExtras;
import app.sync.CalendarCreateTask;
import app.sync.GoogleCalendarSync;
import app.sync.TaskListCreateTask;
import app.text.FileHelper;
import app.text.ScheduleText;
import app.theme.BaseScheduleActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

import org.json.JSONObject;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.EventShowActivity;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_new_task.MapEditor;
import ru.talrolor.schedule.flow_new_task.PictureActivity;
import ru.talrolor.schedule.flow_services.Receiver;
import ru.talrolor.schedule.utils.SpeechKotlinWrapper;
import ru.talrolor.schedule.utils.VoiceInput;

/**
 * Settings screen. It runs one-time database upkeep and file cleanup on open, then binds every
 * option panel to its SharedPreferences files ("sound_helper", "defer", "Calendar_auth",
 * "talrolor_shedule_network", "wearable", "geo_voice") and to static fields read by other parts of
 * the app. Each option is saved to preferences right away, except the calendar or task list
 * choice, which is only applied when the screen is left.
 */
public class SettingsActivity extends BaseScheduleActivity implements TextToSpeech.OnInitListener {

    /**
     * Set at the start of onCreate and cleared in onDestroy. The list and spinner listeners check
     * it so they skip work, and use it as the launching context, only while this screen exists.
     */
    public static SettingsActivity instance = null;
    public LinearLayout shareOptionsLayout;
    public CheckBox ttsCheckBox;
    public SeekBar closeTimeSeekBar;
    public SeekBar deferSeekBar0;
    public SeekBar deferSeekBar1;
    public SeekBar deferSeekBar2;
    public SeekBar deferSeekBar3;
    public SeekBar deferSeekBar4;
    public Spinner calendarSpinner;
    public Spinner taskSpinner;
    public EditText vibrationEditText;
    public EditText loginEditText;
    public EditText passwordEditText;
    public EditText deviceEditText;
    public EditText inviteCreateEditText;
    public EditText inviteCheckEditText;
    public EditText databasePathEditText;
    public EditText ttsGreetingsEditText;
    public EditText serverBaseUrlEditText;
    public RelativeLayout parentLayout;
    public Spinner settingsSpinner;
    public Spinner languageSpinner;
    public Spinner soundChannelSpinner;
    public TextView systemOptionsText;
    public TextView privacyOptionText;
    public TextView gpsOptionText;
    public TextView soundTitleText;
    public TextView voiceTemplateText;
    public TextView shareOptionText;
    public TextView googleOptionText;
    public TextView soundOptionText;
    public TextView uiOptionText;
    public TextView wearOptionText;
    public TextView secondsText;
    public TextView deferText0;
    public TextView deferText1;
    public TextView deferText2;
    public TextView deferText4;
    public TextView deferText3;
    public TextView internalBackupText;
    public TextView dbOptionText;
    public TextView syncDangerText;
    public ImageButton playSoundButton;
    public ImageButton stopSoundButton;
    public ListView geoVoiceList;
    public ArrayAdapter<EventExtras> geoVoiceAdapter;
    public RelativeLayout geoVoiceLayout;
    public LinearLayout soundOptionsLayout;
    public LinearLayout googleOptionsLayout;
    public LinearLayout accessGoogleLayout;
    public LinearLayout uiOptionsLayout;
    public LinearLayout wearOptionsLayout;
    public LinearLayout seekTimeLayout;
    public LinearLayout dbOptionsLayout;

    /**
     * Parallel arrays filled by loadCalendarAndTaskLists from strings stored under Calendar_auth
     * and split on ||. Index i of a names array labels the spinner row whose id sits at index i of
     * the matching ids array, and slot 0 is set to the no-sync row with an empty id.
     */
    public String[] calendarIds = {"", ""};
    public String[] taskIds = {"", ""};
    public String[] calendarNames = {"", ""};
    public String[] taskNames = {"", ""};
    /**
     * Position in MapEditor.savedPlaces being edited, or -1 for a new place. The result for
     * request 130 removes, replaces or appends using this index, so it must be set before
     * MapEditor is launched.
     */
    public static int selectedIndex = -1;
    /**
     * Ids picked in the calendar and task list spinners. They are compared with the ids kept in
     * the event store when the screen is left, and only a difference is saved and triggers a
     * resync.
     */
    public static String selectedCalendarId, selectedTaskListId;
    /**
     * Set when the Google header is opened. Only then do onBackPressed and onDestroy apply the
     * spinner choices.
     */
    public boolean calendarSyncRequested = false;
    /**
     * Three boxes that act as one radio group for the sound type. Tags 0 to 2 give each box its
     * index, and lastSoundType holds the checked index, persisted as voice_last_sound_type.
     */
    public final CheckBox[] soundTypeCheckBoxes = new CheckBox[3];
    public int lastSoundType = 0;
    /**
     * Keeps exactly one box checked. While it changes the other boxes, each box carries
     * soundTypeResetListener, so those setChecked calls do not re-enter this method, and the
     * normal listener is put back afterwards. Unchecking the box that is already checked re-checks
     * it: tapping box 1 while it is checked leaves box 1 checked and boxes 0 and 2 clear. The
     * clicked index is saved on every change.
     */
    public final CompoundButton.OnCheckedChangeListener soundTypeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            int clickedBox = (Integer) checkBox.getTag();
            lastSoundType = clickedBox;
            for (int i = 0; i < soundTypeCheckBoxes.length; i++) soundTypeCheckBoxes[i].setOnCheckedChangeListener(soundTypeResetListener);
            if (!isChecked) {
                for (int i = 0; i < soundTypeCheckBoxes.length; i++) if (i != clickedBox) soundTypeCheckBoxes[i].setChecked(false);
                soundTypeCheckBoxes[clickedBox].setChecked(true);
            } else {
                for (int i = 0; i < soundTypeCheckBoxes.length; i++) if (i != clickedBox) soundTypeCheckBoxes[i].setChecked(false);
            }
            for (int i = 0; i < soundTypeCheckBoxes.length; i++) soundTypeCheckBoxes[i].setOnCheckedChangeListener(soundTypeListener);
            SharedPreferences prefs = getSharedPreferences("sound_helper", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefEditor = prefs.edit();
            sharedPrefEditor.putInt("voice_last_sound_type", lastSoundType);
            sharedPrefEditor.apply();
        }
    };
    public final SettingsCheckedChangeListener soundTypeResetListener = new SettingsCheckedChangeListener();
    /**
     * Callback handed to GoogleCalendarSync.refreshLists and to the calendar and task list
     * creation tasks.
     */
    public final SettingsActivityTask listsCallback = new SettingsActivityTask(this);
    /**
     * Version read from the internal backup index file. It stays -1 when the index can't be read,
     * which hides the restore entry.
     */
    public int internalBackupVersion = -1;
    /**
     * Paths of the internal backup copy and its index file under the app's files directory, built
     * in onCreate. onInternalRestore copies from the first, and the database move in
     * onActivityResult deletes both.
     */
    public String backupDbPath = null, indexDbPath = null;
    /**
     * Scratch value shared by the close-time bar, in seconds from 10 to 70, and the five defer
     * bars, in milliseconds. Each listener writes it in onProgressChanged and reads it back in
     * onStopTrackingTouch.
     */
    public int pendingDeferMs = 50;
    /**
     * Engine created only to probe language support after the speech data check. onInit shuts it
     * down and clears it.
     */
    public TextToSpeech tts = null;


    /**
     * Builds the screen in a fixed order: database upkeep and file pruning first, then widget
     * lookup, then restoring each option. Several steps call click handlers such as menu1Click or
     * fSizeClick with null or a found view, and these both set the boxes and write the value back
     * to preferences. loadCalendarAndTaskLists must run after googleOptionsLayout and
     * googleOptionText are found, since it may open that panel.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String[] data;
        // Set before anything else, so listeners that fire during setup already see a live screen.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Elevation of 2 dp converted to pixels for the current density; 2 dp is 6 px on a
            // screen with density 3. A failure here only loses the bar styling.
            try {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                float elevation = 2;
                actionBar.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, elevation, getResources().getDisplayMetrics()));
            } catch (Exception ignored) {
            }
        }
        calendarSyncRequested = false;
        MapEditor.loadSavedPlaces(this);
        EventStore.initDatabase();
        EventStore store = EventStore.instance;
        if (store.openDatabase()) {
            // Rows with no wwwid get a random value from 1 to 50000. RANDOM() % 50000 lies between
            // -49999 and 49999, ABS turns that into 0 to 49999, and adding 1 shifts it to 1 to
            // 50000.
            store.db.execSQL("update events set wwwid=(1+ABS(RANDOM() % 50000)) where wwwid=0 or wwwid is NULL;");
            // Missing update times fall back to the row id, so every row has a value for the index
            // created next.
            store.db.execSQL("update events set lastupdatetime=id where lastupdatetime is NULL or lastupdatetime=0;");
            store.db.execSQL("CREATE INDEX if not exists lastupdatetime_events_ind ON events(lastupdatetime);");
            store.db.execSQL("DROP INDEX if exists inWork_val_ind;");
            // events with an empty or duplicated text_2 get a new unique value
            Cursor cursor = store.db.rawQuery("select id  from events  where text_2='' UNION  select  CASE WHEN e.id>e2.id then e2.id else e.id end as ids  from events as e  inner join events as e2 on e.text_2=e2.text_2  where e.id!=e2.id  GROUP by ids", null);
            // The query lists rows with an empty text_2, then uses a self-join to list the smaller
            // id of each pair of rows sharing a text_2; GROUP BY removes repeats. With ids 3, 5
            // and 7 sharing one value, the pairs yield 3 and 5, so those two get new values and 7
            // keeps the old one.
            ArrayList<Integer> ids = new ArrayList<Integer>();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ids.add(cursor.getInt(0));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            if (ids.size() != 0) {
                long currentTimeMillis = System.currentTimeMillis();
                for (int i = 0; i < ids.size(); i++) {
                    int eventId = ids.get(i);
                    // Adding one per row makes the time part differ between rows handled within
                    // the same millisecond.
                    currentTimeMillis += 1L;
                    // The new value joins the time minus a fixed offset, a random number from 0 to
                    // 100, four characters from EventStore.randomString and the row id. With time
                    // offset 1234567, random 42, characters abcd and id 9, the value is
                    // 123456742abcd9.
                    String uniqueText = Long.toString(currentTimeMillis - 1592000000000L) + Math.round(Math.random() * 100.0)
                            + EventStore.randomString(4) + eventId;
                    store.db.execSQL("update events set text_2=\"" + uniqueText + "\" where id=" + eventId + ";");
                }
            }
        }
        store = EventStore.instance;
        // Second pass: selects rows whose day_month is 0 among those with ondemand 0, or ondemand
        // 2 with timestart under the fixed limit in the query. The same split of ondemand 2 by
        // that limit appears in re_sync_cal and re_sync_task.
        if (store.openDatabase()) {
            // fill in the missing day and month of yearly events
            Cursor cursor = store.db.rawQuery("select id,timetarget,timestart  from events  where (ondemand=0 or (ondemand=2 and timestart<7944566400000)) and day_month=0", null);
            ArrayList<Integer> ids = new ArrayList<Integer>();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ids.add(cursor.getInt(0));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            if (ids.size() > 0) {
                for (int i = 0; i < ids.size(); i++) {
                    Alarm event = store.getFirstEvent(ids.get(i));
                    // Only events whose day is not yet set get one. The date comes from
                    // event.updateTimestamp() read in the device time zone, and Calendar.MONTH is
                    // zero-based, so a start on 14 March stores month 2 and day 14.
                    if (event.day < 1) {
                        long startTime = event.updateTimestamp();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getDefault());
                        calendar.setTimeInMillis(startTime);
                        event.month = calendar.get(Calendar.MONTH);
                        event.day = calendar.get(Calendar.DAY_OF_MONTH);
                        store.updateEvent(event, true);
                    }
                }
            }
        }
        // remove garbage on startup
        File targetDir = null;
        try {
            // Creates the folder when missing. Any failure leaves targetDir null, and the next
            // block then fails inside its try, so pruning is skipped without a message.
            targetDir = new File(MyApplication.appContext.getExternalFilesDir(null), "reminder_data");
            targetDir.mkdirs();
        } catch (Exception ignored) {}
        try {
            // Every file in reminder_data is deleted unless its path contains the database file
            // name or schedulegeomcsardata, or hasBonusSuffix reports it. A null listing throws
            // inside the try, which ends the pruning silently.
            File[] listFile = targetDir.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                String fullPath = listFile[i].getAbsolutePath();
                boolean savedFile = false;
                if (fullPath.contains(DatabaseHelper.dbFileName) || fullPath.contains("schedulegeomcsardata")) {
                    savedFile = true;
                } else if (EventStore.instance.hasBonusSuffix(fullPath)) {
                    savedFile = true;
                }
                if(!savedFile) {
                    try {
                        // deleteOnExit registers a deletion for when the VM exits, in addition to
                        // the immediate delete attempt.
                        listFile[i].deleteOnExit();
                        listFile[i].delete();
                    } catch (Exception e) {}
                }
            }
        } catch (Exception e) {}
        // remove garbage on startup
        File targetDirSound = null;
        try {
            targetDirSound = new File(MyApplication.appContext.getExternalFilesDir(null), "reminder_sounds");
            targetDirSound.mkdirs();
        } catch (Exception ignored) {}
        try {
            // Same pruning for reminder_sounds. Files whose path contains the names of the first
            // two entries of FileHelper.soundNames, or that hasSoundUri reports, are also kept.
            File[] listFile = targetDirSound.listFiles();
            // Loads sound names here so slots 0 and 1 can be read. The spinner labels are passed
            // to loadSoundNames again later in onCreate.
            FileHelper.loadSoundNames(new String[]{"", ""});
            String defName1, defName2;
            defName1 = FileHelper.getFileName(FileHelper.soundNames[0]);
            defName2 = FileHelper.getFileName(FileHelper.soundNames[1]);
            for (int i = 0; i < listFile.length; i++) {
                String fullPath = listFile[i].getAbsolutePath();
                boolean savedFile = false;
                if (fullPath.contains(DatabaseHelper.dbFileName) || fullPath.contains("schedulegeomcsardata")) {
                    savedFile = true;
                } else if (fullPath.contains(defName1) || fullPath.contains(defName2)) {
                    savedFile = true;
                } else if (EventStore.instance.hasSoundUri(fullPath)) {
                    savedFile = true;
                }
                if(!savedFile) {
                    try {
                        listFile[i].deleteOnExit();
                        listFile[i].delete();
                    } catch (Exception e) {}
                }
            }
        } catch (Exception e) {}




        soundChannelSpinner = (Spinner) findViewById(R.id.spinner_sound_chanel);
        geoVoiceList = (ListView) findViewById(R.id.listViewGeoVoice);
        ttsCheckBox = (CheckBox) findViewById(R.id.checkBoxTTS);
        seekTimeLayout = (LinearLayout) findViewById(R.id.seek_time);
        closeTimeSeekBar = (SeekBar) findViewById(R.id.seektimer);
        deferSeekBar0 = (SeekBar) findViewById(R.id.seekBar2);
        deferSeekBar1 = (SeekBar) findViewById(R.id.seekBar3);
        deferSeekBar2 = (SeekBar) findViewById(R.id.seekBar4);
        deferSeekBar3 = (SeekBar) findViewById(R.id.seekBar5);
        deferSeekBar4 = (SeekBar) findViewById(R.id.seekBar1);
        vibrationEditText = (EditText) findViewById(R.id.editVibrate);
        // Shows the vibration pattern held in Receiver. The buttons edit it through
        // appendVibrationChar, and onPause saves it.
        vibrationEditText.setText(Receiver.vibrationText);
        parentLayout = (RelativeLayout) findViewById(R.id.parentSettingLay);
        ttsGreetingsEditText = (EditText) findViewById(R.id.set_editText_tts);
        ttsGreetingsEditText.setVisibility(View.GONE);
        dbOptionsLayout = (LinearLayout) findViewById(R.id.db_options_lay);
        dbOptionText = (TextView) findViewById(R.id.db_options);
        databasePathEditText = (EditText) findViewById(R.id.editTextCurDataBase);
        // Full path of the live database: the directory followed by the file name.
        databasePathEditText.setText(DatabaseHelper.dbPath + DatabaseHelper.dbFileName);
        TextView dbPathSize = (TextView) findViewById(R.id.textCurPath);
        // Shows the last event id from the store above the path label.
        dbPathSize.setText("# "+EventStore.instance.getLastEventId()+"\n"+getString(R.string.db_path));
        internalBackupVersion = -1;
        long internalBackupTime = 0;
        // Builds the internal backup paths, adding a slash only when the files directory lacks
        // one. /data/x/files becomes /data/x/files/backup_db and /data/x/files/index_db.
        backupDbPath = MyApplication.appContext.getFilesDir().getAbsolutePath();
        indexDbPath = backupDbPath;
        if(backupDbPath!=null) {
            if(backupDbPath.endsWith("/")) {
                backupDbPath += "backup_db";
                indexDbPath += "index_db";
            } else {
                backupDbPath += "/backup_db";
                indexDbPath += "/index_db";
            }
            File f = new File(indexDbPath);
            try {
                // readIndexFile returns an array whose entry 1 holds the backup time in
                // milliseconds and entry 2 the version. Blank entries keep the defaults, and any
                // read or parse error leaves the values reached so far.
                String[] dataBk = EventStore.readIndexFile(f);
                if (dataBk[1].length() > 0) internalBackupTime = Long.parseLong(dataBk[1].trim());
                internalBackupVersion = dataBk[2].length() > 0 ? Integer.parseInt(dataBk[2].trim()) : -1;
            } catch (Exception e) {
            }
        }
        internalBackupText = (TextView) findViewById(R.id.textInternal);
        // The backup is listed only with a version of 0 or more and a time of at least 1000 ms.
        // Otherwise the label and the restore control are hidden.
        if(internalBackupVersion>=0 && internalBackupTime>=1000 && backupDbPath!=null && indexDbPath!=null) {
            String dateString = android.text.format.DateUtils.formatDateTime(this, internalBackupTime, android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_SHOW_TIME);
            internalBackupText.setText("# "+internalBackupVersion+"\n"+getString(R.string.db_internal_backup) + "\n" + dateString);
        } else {
            internalBackupText.setVisibility(View.GONE);
            View setrestoried_db = findViewById(R.id.setrestoried_db);
            if(setrestoried_db!=null) setrestoried_db.setVisibility(View.GONE);
        }
        // server url
        serverBaseUrlEditText = (EditText) findViewById(R.id.server_base_url);
        // Prefills the field with the current server address. onNetSave and openServerInstallation
        // read it back.
        serverBaseUrlEditText.setText(SyncManager.getServerUrl());

        gpsOptionText = (TextView) findViewById(R.id.gps_opt);
        privacyOptionText = (TextView) findViewById(R.id.privacy_opt);
        systemOptionsText = (TextView) findViewById(R.id.systemOptons);

        calendarSpinner = (Spinner) findViewById(R.id.spinnerCalendar);
        taskSpinner = (Spinner) findViewById(R.id.spinnerTasks);
        // Adapter over the live MapEditor.savedPlaces list. Changes made in onActivityResult
        // appear once notifyDataSetChanged is called.
        geoVoiceAdapter = new ArrayAdapter <EventExtras>(this, android.R.layout.simple_list_item_1, MapEditor.savedPlaces);
        geoVoiceList.setAdapter(geoVoiceAdapter);

        SharedPreferences prefs = getSharedPreferences("sound_helper", Context.MODE_PRIVATE);
        // setTtsEnabled stores 1 for on and 0 for off. The greeting field is shown only while the
        // option is on.
        int currentSoundTTSh = prefs.getInt("tts", 0);
        if(currentSoundTTSh>0) {
            ttsCheckBox.setChecked(true);
            ttsGreetingsEditText.setVisibility(View.VISIBLE);
        } else {
            ttsCheckBox.setChecked(false);
            ttsGreetingsEditText.setVisibility(View.GONE);
        }
        ttsGreetingsEditText.setText(prefs.getString("tts_greets", ""));
        // When the check activity starts, the option is saved as on at once, and onActivityResult
        // or onInit turn it off again if no engine or language is usable. If no activity handles
        // the check, the box is cleared, which runs this listener again with false and hides the
        // greeting field. The store page of a speech engine is then opened.
        ttsCheckBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // request tts
                    Intent checkTTSIntent = new Intent();
                    checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    try {
                        startActivityForResult(checkTTSIntent, 1001);
                    } catch (Exception e) {
                        setTtsEnabled(false);
                        Toast.makeText(SettingsActivity.this, R.string.not_avail, Toast.LENGTH_SHORT).show();
                        ttsCheckBox.setChecked(false);
                        // error - not installed
                        try {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=com.google.android.tts"));
                            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(marketIntent);
                        } catch (Exception ex) {}
                        return;
                    }
                }
                setTtsEnabled(isChecked);
                if(isChecked) {
                    ttsGreetingsEditText.setVisibility(View.VISIBLE);
                } else {
                    ttsGreetingsEditText.setVisibility(View.GONE);
                }
            }
        });

        secondsText = (TextView) findViewById(R.id.textView31);
        deferText0 = (TextView) findViewById(R.id.textView39);
        deferText1 = (TextView) findViewById(R.id.textView40);
        deferText2 = (TextView) findViewById(R.id.textView41);
        deferText3 = (TextView) findViewById(R.id.textView51);
        deferText4 = (TextView) findViewById(R.id.textView69);

        // Receiver.notifyIdBase holds the close time in milliseconds, and the bar shows it as
        // seconds minus 10, clamped to 0 to 60. For 30000 ms the progress is 20 and the label
        // reads 30s.
        int currentSeconds = Receiver.notifyIdBase / 1000 - 10;
        if(currentSeconds<0) currentSeconds=0;
        if(currentSeconds>60) currentSeconds=60;
        secondsText.setText((currentSeconds+10) + "s");
        closeTimeSeekBar.setProgress(currentSeconds);
        closeTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0 to 60 becomes 10 to 70 seconds, stored in milliseconds. Progress 20
                // gives 30 s, so notifyIdBase and close_time become 30000; the same value limits
                // the preview length in onPlayMusicSet.
                pendingDeferMs = seekBar.getProgress() + 10;
                if (pendingDeferMs < 10) pendingDeferMs = 10;
                if (pendingDeferMs > 70) pendingDeferMs = 70;
                Receiver.notifyIdBase = pendingDeferMs * 1000;
                SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("sound_helper", Context.MODE_PRIVATE);
                SharedPreferences.Editor nEditor = prefs.edit();
                nEditor.putInt("close_time", Receiver.notifyIdBase);
                nEditor.apply();
            }
            @Override public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                // Updates only the label while dragging; nothing is stored until the touch ends.
                pendingDeferMs = progress;
                pendingDeferMs += 10;
                secondsText.setText(pendingDeferMs + "s");
            }
        });
        // One listener serves all five defer bars and tells them apart by view id. Each bar has
        // its own step: bar 0 steps by 10 min, bar 1 by 15, bar 2 by 30, bar 3 by 45 and bar 4 by
        // 5, and progress 0 means one step.
        SeekBar.OnSeekBarChangeListener deferListener = new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                // Recomputes pendingDeferMs from the final position first, so the stored value
                // belongs to this bar even though the close-time bar writes the same field.
                onProgressChanged(seekBar, seekBar.getProgress(), false);
                // Preference key per bar: defer0 to defer3 for bars 0 to 3 and defer04 for bar 4,
                // stored as a long in the defer file.
                String pName = "defer";
                if(seekBar.getId()==deferSeekBar0.getId()) {
                    EventShowActivity.deferDelays[0] = pendingDeferMs;
                    pName = "defer0";
                } else if(seekBar.getId()==deferSeekBar1.getId()) {
                    EventShowActivity.deferDelays[1] = pendingDeferMs;
                    pName = "defer1";
                } else if(seekBar.getId()==deferSeekBar2.getId()) {
                    EventShowActivity.deferDelays[2] = pendingDeferMs;
                    pName = "defer2";
                } else if(seekBar.getId()==deferSeekBar3.getId()) {
                    EventShowActivity.deferDelays[3] = pendingDeferMs;
                    pName = "defer3";
                } else if(seekBar.getId()==deferSeekBar4.getId()) {
                    EventShowActivity.deferDelays[4] = pendingDeferMs;
                    pName = "defer04";
                }
                SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("defer", Context.MODE_PRIVATE);
                SharedPreferences.Editor nEditor = prefs.edit();
                nEditor.putLong(pName, pendingDeferMs);
                nEditor.apply();
            }
            @Override public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                if(seekBar.getId()==deferSeekBar0.getId()) {
                    // Bar 1 at progress 2 gives (2 + 1) * 15 * 60 * 1000 = 2,700,000 ms, shown
                    // through EventShowActivity.formatDuration.
                    pendingDeferMs = (progress + 1) * 10 * 60 * 1000;
                    deferText0.setText(EventShowActivity.formatDuration(pendingDeferMs));
                } else if(seekBar.getId()==deferSeekBar1.getId()) {
                    pendingDeferMs = (progress + 1) * 15 * 60 * 1000;
                    deferText1.setText(EventShowActivity.formatDuration(pendingDeferMs));
                } else if(seekBar.getId()==deferSeekBar2.getId()) {
                    pendingDeferMs = (progress + 1) * 30 * 60 * 1000;
                    deferText2.setText(EventShowActivity.formatDuration(pendingDeferMs));
                } else if(seekBar.getId()==deferSeekBar3.getId()) {
                    pendingDeferMs = (progress + 1) * 45 * 60 * 1000;
                    deferText3.setText(EventShowActivity.formatDuration(pendingDeferMs));
                } else if(seekBar.getId()==deferSeekBar4.getId()) {
                    pendingDeferMs = (progress + 1) * 5 * 60 * 1000;
                    deferText4.setText(EventShowActivity.formatDuration(pendingDeferMs));
                }
            }
        };
        deferSeekBar0.setOnSeekBarChangeListener(deferListener);
        deferSeekBar1.setOnSeekBarChangeListener(deferListener);
        deferSeekBar2.setOnSeekBarChangeListener(deferListener);
        deferSeekBar3.setOnSeekBarChangeListener(deferListener);
        deferSeekBar4.setOnSeekBarChangeListener(deferListener);
        // Reads the stored delays into EventShowActivity.deferDelays before the bars are
        // positioned from them.
        EventShowActivity.loadDeferDelays(this);
        // setProgress notifies the listener only when the value changes. Each bar is moved to 0,
        // then to 1, then to its real position, so at least one step changes the value and every
        // label is filled, even when the real position is 0 or 1. These calls never reach
        // onStopTrackingTouch, so nothing is stored.
        deferSeekBar0.setProgress(0);
        deferSeekBar1.setProgress(0);
        deferSeekBar2.setProgress(0);
        deferSeekBar3.setProgress(0);
        deferSeekBar4.setProgress(0);
        deferSeekBar0.setProgress(1);
        deferSeekBar1.setProgress(1);
        deferSeekBar2.setProgress(1);
        deferSeekBar3.setProgress(1);
        deferSeekBar4.setProgress(1);
        // Reverse of the step formula: bar 1 holding 2,700,000 ms gives 2,700,000 / 900,000 = 3,
        // minus 1, which is progress 2.
        deferSeekBar0.setProgress((int)(EventShowActivity.deferDelays[0]/(1000*60*10L))-1);
        deferSeekBar1.setProgress((int)(EventShowActivity.deferDelays[1]/(1000*60*15L))-1);
        deferSeekBar2.setProgress((int)(EventShowActivity.deferDelays[2]/(1000*60*30L))-1);
        deferSeekBar3.setProgress((int)(EventShowActivity.deferDelays[3]/(1000*60*45L))-1);
        deferSeekBar4.setProgress((int)(EventShowActivity.deferDelays[4]/(1000*60*5L))-1);
        soundTypeCheckBoxes[0] = (CheckBox) findViewById(R.id.checkBoxSet);
        soundTypeCheckBoxes[1] = (CheckBox) findViewById(R.id.checkBox2Set);
        soundTypeCheckBoxes[2] = (CheckBox) findViewById(R.id.checkBox3Set);
        // Tags carry the index that soundTypeListener reads back.
        soundTypeCheckBoxes[0].setTag(0);
        soundTypeCheckBoxes[1].setTag(1);
        soundTypeCheckBoxes[2].setTag(2);
        lastSoundType = prefs.getInt("voice_last_sound_type", 0);
        // Only 0 to 2 are accepted from preferences. Any other value falls back to the first box.
        if(lastSoundType>2 || lastSoundType < 0) lastSoundType = 0;
        // The boxes are checked before the listener is attached, so restoring the state writes
        // nothing to preferences.
        for (int i = 0; i < soundTypeCheckBoxes.length; i++) soundTypeCheckBoxes[i].setChecked(i == lastSoundType);
        soundTypeCheckBoxes[0].setOnCheckedChangeListener(soundTypeListener);
        soundTypeCheckBoxes[1].setOnCheckedChangeListener(soundTypeListener);
        soundTypeCheckBoxes[2].setOnCheckedChangeListener(soundTypeListener);
        geoVoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> a, View view, int pos, long id) {
                // Loads the tapped place into the editor's static fields and its three text parts
                // into GeoVoiceActivity, then opens MapEditor in voice mode with request 130.
                // resetState and clearPicture run first, so nothing from an earlier edit remains.
                // If any field can't be read, the editor is not opened.
                if(SettingsActivity.instance==null) return;
                MapEditor.resetState();
                PictureActivity.clearPicture();
                try {
                    MapEditor.pointLats = MapEditor.savedPlaces.get(pos).lats;
                    MapEditor.pointLngs = MapEditor.savedPlaces.get(pos).lngs;
                    MapEditor.markerOutside = MapEditor.savedPlaces.get(pos).externals;
                    MapEditor.markerRadii = MapEditor.savedPlaces.get(pos).radii;
                    GeoVoiceActivity.savedText1 = MapEditor.savedPlaces.get(pos).firstPart;
                    GeoVoiceActivity.savedText2 = MapEditor.savedPlaces.get(pos).secondPart;
                    GeoVoiceActivity.savedText3 = MapEditor.savedPlaces.get(pos).thirdPart;
                } catch (Exception ex) { return; }
                Intent intent = new Intent(SettingsActivity.instance, MapEditor.class);
                intent.putExtra("voice_settings", 1);
                // Remembered so the result for request 130 replaces or removes this entry.
                selectedIndex = pos;
                intent.putExtra("voice_index", pos);
                startActivityForResult(intent, 130);
            }
        });
        geoVoiceLayout = (RelativeLayout) findViewById(R.id.geo_voice_lay);
        soundOptionsLayout = (LinearLayout) findViewById(R.id.sound_options_lay);
        uiOptionsLayout  = (LinearLayout) findViewById(R.id.ui_options_lay);
        googleOptionsLayout = (LinearLayout) findViewById(R.id.google_options_lay);
        accessGoogleLayout = (LinearLayout) findViewById(R.id.access_google_lay);
        wearOptionsLayout = (LinearLayout) findViewById(R.id.wear_options_lay);
        shareOptionsLayout = (LinearLayout) findViewById(R.id.share_options_lay);
        voiceTemplateText = (TextView) findViewById(R.id.textVoiceTmpl);
        shareOptionText = (TextView) findViewById(R.id.textShareOpt);
        soundOptionText = (TextView) findViewById(R.id.textSoundOpt);
        googleOptionText = (TextView) findViewById(R.id.textGoogleOpt);
        uiOptionText = (TextView) findViewById(R.id.textUIoptons);
        wearOptionText = (TextView) findViewById(R.id.wear_options);
        syncDangerText = (TextView) findViewById(R.id.sync_danger_text);
        loginEditText = (EditText) findViewById(R.id.set_editText);
        passwordEditText = (EditText) findViewById(R.id.set_editText2);
        deviceEditText = (EditText) findViewById(R.id.set_editText3);
        playSoundButton = (ImageButton) findViewById(R.id.imageButtonPlaySoundSet);
        stopSoundButton = (ImageButton) findViewById(R.id.imageButtonStopSoundSet);
        soundTitleText = (TextView)findViewById(R.id.textViewTitleSoundSet);
        // Sets the sync warning from the current token before the remaining options are restored.
        updateSyncWarning();
        // apply user settings
        SharedPreferences prefs2 = getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE);
        // main_button_mode 0, 1 or 2 checks one of three boxes, with 2 used when nothing is
        // stored. Any other value leaves the boxes as the layout set them and stores nothing.
        int mainButtonMode = prefs2.getInt("main_button_mode", 2);
        if(mainButtonMode==0) {
            menu1Click(null);
        } else if(mainButtonMode==1) {
            menu2Click(null);
        } else if(mainButtonMode==2) {
            menu3Click(null);
        }
        // Stored sizes -2 to 2 map to boxes 1 to 5, and any other value picks box 3. fSizeClick
        // also writes the value back.
        int fontSize = prefs2.getInt("app_font_size", 0);
        if(fontSize==-2) {
            fSizeClick(findViewById(R.id.checkMenuFSize1));
        } else if(fontSize==-1) {
            fSizeClick(findViewById(R.id.checkMenuFSize2));
        } else if(fontSize==0) {
            fSizeClick(findViewById(R.id.checkMenuFSize3));
        } else if(fontSize==1) {
            fSizeClick(findViewById(R.id.checkMenuFSize4));
        } else if(fontSize==2) {
            fSizeClick(findViewById(R.id.checkMenuFSize5));
        } else {
            fSizeClick(findViewById(R.id.checkMenuFSize3));
        }
        SharedPreferences prefsCity = getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE);
        // driver true selects the car box and high location accuracy; otherwise the city box and
        // normal accuracy are selected.
        boolean isDriver = prefsCity.getBoolean("driver", false);
        if(isDriver) {
            carClick(null);
        } else {
            cityClick(null);
        }
        // voice_rec selects the speech input: 1, the default, runs gogleClick, 2 yaClick, 3
        // kalClick, and any other value appClick. Each handler writes the value back and sets
        // VoiceInput.voiceMode, and all but kalClick remove the downloaded assets through
        // kalClear.
        int voiceRec = prefsCity.getInt("voice_rec", 1);
        if(voiceRec==1) {
            gogleClick(null);
        } else if(voiceRec==2) {
            yaClick(null);
        } else if(voiceRec==3) {
            kalClick(null);
        } else {
            appClick(null);
        }
        // Values already held by the speech wrapper win over stored ones. Its folder id and token
        // are used only when both are set; otherwise both fields come from preferences.
        if(SpeechKotlinWrapper.yandexFolderId.length() != 0 && SpeechKotlinWrapper.yandexToken.length() != 0) {
            ((EditText) findViewById(R.id.yandex_folder_id)).setText(SpeechKotlinWrapper.yandexFolderId);
            ((EditText) findViewById(R.id.yandex_token)).setText(SpeechKotlinWrapper.yandexToken);
        } else {
            ((EditText) findViewById(R.id.yandex_folder_id)).setText(prefsCity.getString("yandex_folder_id", ""));
            ((EditText) findViewById(R.id.yandex_token)).setText(prefsCity.getString("yandex_token", ""));
        }
        // The URL field likewise prefers the wrapper's value and falls back to kaldi_url when that
        // is empty.
        if(SpeechKotlinWrapper.kaldiUrl.length() == 0) {
            ((EditText) findViewById(R.id.kaldi_url)).setText(prefsCity.getString("kaldi_url", ""));
        } else {
            ((EditText) findViewById(R.id.kaldi_url)).setText(SpeechKotlinWrapper.kaldiUrl);
        }
        loginEditText.setText(SyncManager.login);
        passwordEditText.setText(SyncManager.password);
        deviceEditText.setText(SyncManager.device);
        inviteCreateEditText = (EditText) findViewById(R.id.editTextCreate_invite);
        inviteCheckEditText = (EditText) findViewById(R.id.editTextCheck_invite);
        settingsSpinner = (Spinner) findViewById(R.id.spinnerSettings);
        languageSpinner = (Spinner) findViewById(R.id.languageSettings);
        // The spinner labels also seed FileHelper.soundNames, and the name shown under the spinner
        // is the entry for the chosen slot.
        data = getResources().getStringArray(R.array.sett_sound_select);
        FileHelper.loadSoundNames(data);
        ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(this, R.layout.spinner_element, data);
        settingsSpinner.setAdapter(adapter0);
        data = getResources().getStringArray(R.array.sett_language_select);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_element, data);
        languageSpinner.setAdapter(adapter);
        // Picks the language row whose lower-cased label starts with the two-letter code in
        // BaseScheduleActivity.language, skipping row 0. For code en, a row labelled English
        // matches; with no match or a code of another length, row 0 stays selected.
        int pos = 0;
        if(BaseScheduleActivity.language != null) {
            if (BaseScheduleActivity.language.length() == 2) {
                for (int i = 1; i < data.length; i++) {
                    if (data[i].toLowerCase().startsWith(BaseScheduleActivity.language)) {
                        pos = i;
                        break;
                    }
                }
            }
        }
        seekTimeLayout.setVisibility(View.VISIBLE);
        soundTitleText.setText(FileHelper.soundNames[0]);
        settingsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int selectedItemPosition, long id) {
                // Only slot 0 shows the close-time bar, and it is also the only slot whose preview
                // loops in onPlayMusicSet. A position beyond the loaded names falls back to slot
                // 0, and selectedSoundSlot keeps that corrected value for the pickers.
                selectedSoundSlot = selectedItemPosition;
                if(selectedSoundSlot == 0) {
                    seekTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    seekTimeLayout.setVisibility(View.GONE);
                }
                if(selectedSoundSlot >= FileHelper.soundNames.length) selectedSoundSlot = 0;
                soundTitleText.setText(FileHelper.soundNames[selectedSoundSlot]);
            }
        });
        languageSpinner.setSelection(pos);
        languageSpinner.setOnItemSelectedListener(new LanguageSelectedListener());
        String[] data1 = getResources().getStringArray(R.array.sound_as_);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_element, data1);
        soundChannelSpinner.setAdapter(adapter1);
        // The channel index is kept under ch and mirrored in Receiver.soundChannel, both when
        // loading and on each selection.
        Receiver.soundChannel = getSharedPreferences("sound_helper", Context.MODE_PRIVATE).getInt("ch", 0);
        soundChannelSpinner.setSelection(Receiver.soundChannel);
        soundChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
            @Override public void onItemSelected (final AdapterView<?> parent, View view, final int pos, final long lng) {
                SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("sound_helper", Context.MODE_PRIVATE);
                SharedPreferences.Editor nEditor = prefs.edit();
                nEditor.putInt("ch", pos);
                nEditor.apply();
                Receiver.soundChannel = pos;
            }
        });
        // The access block is shown only while sign-in data is stored.
        if(GoogleCalendarSync.hasStoredAuth(SettingsActivity.this)) {
            accessGoogleLayout.setVisibility(View.VISIBLE);
        } else {
            accessGoogleLayout.setVisibility(View.GONE);
        }
        loadCalendarAndTaskLists();
        MainActivity.applyScrollPadding(this, R.id.padding_scrollView);
        Intent intent = getIntent();
        // Opened with share=1, the screen starts with the sharing panel expanded.
        if (intent != null && intent.getIntExtra("share", 0) == 1) {
            onHeaderClick(shareOptionText);
        }
        // One WearListener handles both wear boxes, and the enabled flag also decides whether the
        // wearAll block is shown. Listeners are attached after the boxes are set, so restoring
        // their state does not trigger them.
        WearListener wearableNoti = new WearListener(this);
        SharedPreferences pSharedPref = getSharedPreferences("wearable", Context.MODE_PRIVATE);
        CheckBox wearSettingsEnabled = (CheckBox) findViewById(R.id.checkwear0);
        if(wearSettingsEnabled!=null) {
            boolean isEnable = pSharedPref.getBoolean("enabled", false);
            wearSettingsEnabled.setChecked(isEnable);
            if(isEnable) {
                findViewById(R.id.wearAll).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.wearAll).setVisibility(View.GONE);
            }
            wearSettingsEnabled.setOnCheckedChangeListener(wearableNoti);
        }
        CheckBox wearSettingsAndroidWear = (CheckBox) findViewById(R.id.checkwear1);
        if(wearSettingsAndroidWear!=null) {
            wearSettingsAndroidWear.setChecked(pSharedPref.getBoolean("androidWear", true));
            wearSettingsAndroidWear.setOnCheckedChangeListener(wearableNoti);
        }
        String version = "v";
        // The title suffix starts with v when premium is active and with ver. otherwise.
        if(MainActivity.premiumActive==false) version = "ver.";
        try {
            setTitle(getResources().getString(R.string.title_activity_settings) + "  (" + version + "6.69)");
        } catch (Exception ex) {}
        // All three flags false: only reads bar_button1 to bar_button3 into the boxes and writes
        // them back unchanged.
        toggleBarButtons(false, false,false);
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow takes the same path as the back key, so open panels close first and the
        // calendar choice is applied on leaving.
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            return true;
        }
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called both by the five boxes or icons and from onCreate to restore the setting. Any
     * unrecognised id selects the middle size (0). The chosen step goes into preferences and
     * BaseScheduleActivity.fontSize.
     */
    public void fSizeClick(View item) {
        CheckBox f1 = (CheckBox) findViewById(R.id.checkMenuFSize1);
        CheckBox f2 = (CheckBox) findViewById(R.id.checkMenuFSize2);
        CheckBox f3 = (CheckBox) findViewById(R.id.checkMenuFSize3);
        CheckBox f4 = (CheckBox) findViewById(R.id.checkMenuFSize4);
        CheckBox f5 = (CheckBox) findViewById(R.id.checkMenuFSize5);
        // All five boxes are cleared first, so exactly one is checked whichever branch runs.
        f1.setChecked(false);
        f2.setChecked(false);
        f3.setChecked(false);
        f4.setChecked(false);
        f5.setChecked(false);
        SharedPreferences prefs = getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor nEditor = prefs.edit();
        // A box and its icon map to the same size: both checkMenuFSize2 and imageMenuFSize2 give
        // -1.
        int id = item.getId();
        if(id==R.id.checkMenuFSize1 || id == R.id.imageMenuFSize1) {
            f1.setChecked(true);
            nEditor.putInt("app_font_size", -2);
            nEditor.apply();
            BaseScheduleActivity.fontSize = -2;
        } else if(id==R.id.checkMenuFSize2 || id == R.id.imageMenuFSize2) {
            f2.setChecked(true);
            nEditor.putInt("app_font_size", -1);
            nEditor.apply();
            BaseScheduleActivity.fontSize = -1;
        } else if(id==R.id.checkMenuFSize4 || id == R.id.imageMenuFSize4) {
            nEditor.putInt("app_font_size", 1);
            nEditor.apply();
            BaseScheduleActivity.fontSize = 1;
            f4.setChecked(true);
        } else if(id==R.id.checkMenuFSize5 || id == R.id.imageMenuFSize5) {
            nEditor.putInt("app_font_size", 2);
            nEditor.apply();
            BaseScheduleActivity.fontSize = 2;
            f5.setChecked(true);
        } else {
            f3.setChecked(true);
            BaseScheduleActivity.fontSize = 0;
            nEditor.putInt("app_font_size", 0);
            nEditor.apply();
        }
    }

    /**
     * Speech mode 2: checks only checkRec3, shows the folder id and token fields, hides the URL
     * block, stores voice_rec 2 and calls both wrapper kill methods before kalClear. The field
     * contents are saved only in onPause.
     */
    public void yaClick(View item) {
        CheckBox city = (CheckBox) findViewById(R.id.checkRec2);
        CheckBox car = (CheckBox) findViewById(R.id.checkRec1);
        CheckBox ya = (CheckBox) findViewById(R.id.checkRec3);
        CheckBox kal = (CheckBox) findViewById(R.id.checkRecKal);
        city.setChecked(false);
        car.setChecked(false);
        ya.setChecked(true);
        kal.setChecked(false);
        findViewById(R.id.yandex_keys).setVisibility(View.VISIBLE);
        findViewById(R.id.kaldi_url_block).setVisibility(View.GONE);
        SharedPreferences prefs = getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE);
        SharedPreferences.Editor nEditor = prefs.edit();
        nEditor.putInt("voice_rec", 2);
        nEditor.apply();
        VoiceInput.voiceMode = 2;
        SpeechKotlinWrapper.Companion.killYandexAsync();
        SpeechKotlinWrapper.Companion.killKaldiAsync();
        kalClear(null);
    }

    /**
     * Speech mode 1: checks checkRec1 and hides both mode-specific blocks. Unlike yaClick and
     * kalClick, it calls neither wrapper kill method.
     */
    public void gogleClick(View item) {
        CheckBox city = (CheckBox) findViewById(R.id.checkRec2);
        CheckBox car = (CheckBox) findViewById(R.id.checkRec1);
        CheckBox kal = (CheckBox) findViewById(R.id.checkRecKal);
        CheckBox ya = (CheckBox) findViewById(R.id.checkRec3);
        city.setChecked(false);
        car.setChecked(true);
        ya.setChecked(false);
        kal.setChecked(false);
        findViewById(R.id.yandex_keys).setVisibility(View.GONE);
        findViewById(R.id.kaldi_url_block).setVisibility(View.GONE);
        SharedPreferences prefs = getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE);
        SharedPreferences.Editor nEditor = prefs.edit();
        nEditor.putInt("voice_rec", 1);
        nEditor.apply();
        VoiceInput.voiceMode = 1;
        kalClear(null);
    }

    /**
     * Removes the folder kaldi-assets-<language> under the external files directory, where the
     * language is the lower-cased code of the first UI locale, for example kaldi-assets-ru. Any
     * error, including a missing external directory, is ignored.
     */
    public void kalClear(View item) {
        try {
            String lang;
            // getLocales exists from API 24; older systems read the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lang = getResources().getConfiguration().getLocales().get(0).getLanguage().toLowerCase(Locale.ROOT);
            } else {
                lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
            }
            String path = getExternalFilesDir(null).getAbsolutePath() + "/kaldi-assets-" + lang +"/";
            deleteRecursively(new File(path));
        } catch (Exception e) {}
    }

    /**
     * Deletes depth first, children before their directory, since File.delete removes a directory
     * only when it is empty. A directory whose listing is null throws inside the try and is left
     * in place.
     */
    public final void deleteRecursively(File dir) {
        try {
            if (!dir.exists()) return;
            if (dir.isDirectory()) {
                File[] children = dir.listFiles();
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
            dir.delete();
        } catch (Exception e) {}
    }

    /**
     * Speech mode 3: shows the URL block and hides the key fields. It does not call kalClear, so
     * assets for this mode stay, and onPause saves the URL and calls the assets loader.
     */
    public void kalClick(View item) {
        CheckBox city = (CheckBox) findViewById(R.id.checkRec2);
        CheckBox car = (CheckBox) findViewById(R.id.checkRec1);
        CheckBox ya = (CheckBox) findViewById(R.id.checkRec3);
        CheckBox kal = (CheckBox) findViewById(R.id.checkRecKal);
        city.setChecked(false);
        car.setChecked(false);
        ya.setChecked(false);
        kal.setChecked(true);
        findViewById(R.id.yandex_keys).setVisibility(View.GONE);
        findViewById(R.id.kaldi_url_block).setVisibility(View.VISIBLE);
        SharedPreferences prefs = getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE);
        SharedPreferences.Editor nEditor = prefs.edit();
        nEditor.putInt("voice_rec", 3);
        nEditor.apply();
        VoiceInput.voiceMode = 3;
        SpeechKotlinWrapper.Companion.killKaldiAsync();
        SpeechKotlinWrapper.Companion.killYandexAsync();
    }

    /**
     * Speech mode 0, used for any stored value other than 1 to 3: checks checkRec2 and hides both
     * mode-specific blocks.
     */
    public void appClick(View item) {
        CheckBox city = (CheckBox) findViewById(R.id.checkRec2);
        CheckBox car = (CheckBox) findViewById(R.id.checkRec1);
        CheckBox ya = (CheckBox) findViewById(R.id.checkRec3);
        CheckBox kal = (CheckBox) findViewById(R.id.checkRecKal);
        city.setChecked(true);
        car.setChecked(false);
        ya.setChecked(false);
        kal.setChecked(false);
        findViewById(R.id.yandex_keys).setVisibility(View.GONE);
        findViewById(R.id.kaldi_url_block).setVisibility(View.GONE);
        SharedPreferences prefs = getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE);
        SharedPreferences.Editor nEditor = prefs.edit();
        nEditor.putInt("voice_rec", 0);
        nEditor.apply();
        VoiceInput.voiceMode = 0;
        kalClear(null);
    }

    /**
     * Stores driver false and switches location accuracy off high; carClick is its mirror.
     */
    public void cityClick(View item) {
        CheckBox city = (CheckBox) findViewById(R.id.checkCity);
        CheckBox car = (CheckBox) findViewById(R.id.checkCar);
        city.setChecked(true);
        car.setChecked(false);
        SharedPreferences prefs = getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE);
        SharedPreferences.Editor nEditor = prefs.edit();
        nEditor.putBoolean("driver", false);
        nEditor.apply();
        LocationAlarmController.setHighAccuracy(false);
    }

    public void carClick(View item) {
        CheckBox city = (CheckBox) findViewById(R.id.checkCity);
        CheckBox car = (CheckBox) findViewById(R.id.checkCar);
        city.setChecked(false);
        car.setChecked(true);
        SharedPreferences prefs = getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE);
        SharedPreferences.Editor nEditor = prefs.edit();
        nEditor.putBoolean("driver", true);
        nEditor.apply();
        LocationAlarmController.setHighAccuracy(true);
    }

    /**
     * Each true argument flips its flag between 0 and 1, then the boxes are set from the result
     * and all three flags are saved. The defaults are 1, 1 and 0, so on first use the first two
     * boxes are checked. bar2Click with a stored 1 stores 0 and clears box 2.
     */
    public final void toggleBarButtons(boolean e1On, boolean e2On, boolean e3On) {
        SharedPreferences prefs2 = getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE);
        CheckBox b1 = (CheckBox) findViewById(R.id.checkBar1);
        CheckBox b2 = (CheckBox) findViewById(R.id.checkBar2);
        CheckBox b3 = (CheckBox) findViewById(R.id.checkBar3);
        int barButton1 = prefs2.getInt("bar_button1",1);
        int barButton2 = prefs2.getInt("bar_button2",1);
        int barButton3 = prefs2.getInt("bar_button3",0);
        if(e1On) barButton1 = barButton1 == 1 ? 0 : 1;
        if(e2On) barButton2 = barButton2 == 1 ? 0 : 1;
        if(e3On) barButton3 = barButton3 == 1 ? 0 : 1;
        b1.setChecked(barButton1==1);
        b2.setChecked(barButton2==1);
        b3.setChecked(barButton3==1);
        SharedPreferences.Editor sharedPrefEditor = prefs2.edit();
        sharedPrefEditor.putInt("bar_button1", barButton1);
        sharedPrefEditor.putInt("bar_button2", barButton2);
        sharedPrefEditor.putInt("bar_button3", barButton3);
        sharedPrefEditor.apply();
    }

    public void bar1Click(View item) {
        toggleBarButtons(true,false,false);
    }

    public void bar2Click(View item) {
        toggleBarButtons(false,true,false);
    }

    public void bar3Click(View item) {
        toggleBarButtons(false,false,true);
    }

    /**
     * Stores main_button_mode 0 and checks only the first box; menu2Click and menu3Click store 1
     * and 2 the same way.
     */
    public void menu1Click(View item) {
        CheckBox b1 = (CheckBox) findViewById(R.id.checkMenu1);
        CheckBox b2 = (CheckBox) findViewById(R.id.checkMenu2);
        CheckBox b3 = (CheckBox) findViewById(R.id.checkMenu3);
        b1.setChecked(true);
        b2.setChecked(false);
        b3.setChecked(false);
        SharedPreferences prefs2 = getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = prefs2.edit();
        sharedPrefEditor.putInt("main_button_mode", 0);
        sharedPrefEditor.apply();
    }

    public void menu2Click(View item) {
        CheckBox b1 = (CheckBox) findViewById(R.id.checkMenu1);
        CheckBox b2 = (CheckBox) findViewById(R.id.checkMenu2);
        CheckBox b3 = (CheckBox) findViewById(R.id.checkMenu3);
        b1.setChecked(false);
        b2.setChecked(true);
        b3.setChecked(false);
        SharedPreferences prefs2 = getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = prefs2.edit();
        sharedPrefEditor.putInt("main_button_mode", 1);
        sharedPrefEditor.apply();
    }

    public void menu3Click(View item) {
        CheckBox b1 = (CheckBox) findViewById(R.id.checkMenu1);
        CheckBox b2 = (CheckBox) findViewById(R.id.checkMenu2);
        CheckBox b3 = (CheckBox) findViewById(R.id.checkMenu3);
        b1.setChecked(false);
        b2.setChecked(false);
        b3.setChecked(true);
        SharedPreferences prefs2 = getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = prefs2.edit();
        sharedPrefEditor.putInt("main_button_mode", 2);
        sharedPrefEditor.apply();
    }

    /**
     * Free users get only a notice. Otherwise a sign-in intent is built that asks for an offline
     * server auth code for the client id from the stored secrets, with true forcing a code that
     * yields a refresh token. It requests the first scope of the first set plus all of the second
     * set from getScopeArrays. The result arrives as request 30303, and any failure while building
     * is dropped without a message.
     */
    public void onGoogleCalendar(View item) {
        if(MainActivity.premiumActive == false) {
            Toast.makeText(SettingsActivity.this, R.string.not_in_free, Toast.LENGTH_LONG).show();
            return;
        }
        EventStore.initDatabase();
        try {
            Scope[][] scopeSets = GoogleCalendarSync.getScopeArrays();
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder();
            String clientId = GoogleCalendarSync.loadClientSecrets().getDetails().getClientId();
            // checkNotEmpty throws for a blank client id, which ends in the silent catch before
            // any sign-in screen appears.
            Preconditions.checkNotEmpty(clientId);
            builder.requestServerAuthCode(clientId, true);
            builder.requestScopes(scopeSets[0][0], scopeSets[1]);
            GoogleSignInOptions gso = builder.build();
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, Preconditions.checkNotNull(gso));
            Intent signInIntent = signInClient.getSignInIntent();
            startActivityForResult(signInIntent, 30303);
        } catch (Exception e) {}
    }

    /**
     * Moving focus to the root layout takes it off any edit field before the keyboard is hidden
     * for that window.
     */
    public final void hideKeyboard() {
        parentLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
        parentLayout.requestFocus();
    }

    /**
     * Returns to the header list: every header shown, every panel hidden. The Google access block
     * keeps its state.
     */
    public final void resetOptionPanels() {
        voiceTemplateText.setVisibility(View.VISIBLE);
        soundOptionText.setVisibility(View.VISIBLE);
        shareOptionText.setVisibility(View.VISIBLE);
        googleOptionText.setVisibility(View.VISIBLE);
        uiOptionText.setVisibility(View.VISIBLE);
        wearOptionText.setVisibility(View.VISIBLE);
        gpsOptionText.setVisibility(View.VISIBLE);
        privacyOptionText.setVisibility(View.VISIBLE);
        systemOptionsText.setVisibility(View.VISIBLE);
        dbOptionText.setVisibility(View.VISIBLE);
        geoVoiceLayout.setVisibility(View.GONE);
        soundOptionsLayout.setVisibility(View.GONE);
        shareOptionsLayout.setVisibility(View.GONE);
        googleOptionsLayout.setVisibility(View.GONE);
        uiOptionsLayout.setVisibility(View.GONE);
        wearOptionsLayout.setVisibility(View.GONE);
        dbOptionsLayout.setVisibility(View.GONE);
    }

    /**
     * Hides all headers, then re-shows only the tapped one, so one panel is in view at a time.
     * Tapping the header of an open panel closes it and restores the full list through
     * resetOptionPanels. The system, privacy and location headers open outside screens instead of
     * a panel, and a null view does nothing.
     */
    public void onHeaderClick(View view) {
        if(view==null) return;
        hideKeyboard();
        final int id = view.getId();
        voiceTemplateText.setVisibility(View.GONE);
        soundOptionText.setVisibility(View.GONE);
        shareOptionText.setVisibility(View.GONE);
        googleOptionText.setVisibility(View.GONE);
        wearOptionText.setVisibility(View.GONE);
        gpsOptionText.setVisibility(View.GONE);
        privacyOptionText.setVisibility(View.GONE);
        systemOptionsText.setVisibility(View.GONE);
        dbOptionText.setVisibility(View.GONE);
        uiOptionText.setVisibility(View.GONE);
        if(id==R.id.textVoiceTmpl) {
            voiceTemplateText.setVisibility(View.VISIBLE);
            if(geoVoiceLayout.getVisibility()==View.GONE) {
                geoVoiceLayout.setVisibility(View.VISIBLE);
            } else {
                geoVoiceLayout.setVisibility(View.GONE);
                resetOptionPanels();
            }
            soundOptionsLayout.setVisibility(View.GONE);
            shareOptionsLayout.setVisibility(View.GONE);
            googleOptionsLayout.setVisibility(View.GONE);
            uiOptionsLayout.setVisibility(View.GONE);
            wearOptionsLayout.setVisibility(View.GONE);
            dbOptionsLayout.setVisibility(View.GONE);
        } else if(id == R.id.systemOptons) {
            openAppSysSetttings(null);
        } else if(id == R.id.privacy_opt) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"));
            try {
                startActivity(myIntent);
            } catch (Exception e) {
                Toast.makeText(this, "Browser is unavailable", Toast.LENGTH_SHORT).show();
            }
            resetOptionPanels();
        } else if(id == R.id.gps_opt) {
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            resetOptionPanels();
        } else if(id==R.id.textSoundOpt) {
            soundOptionText.setVisibility(View.VISIBLE);
            geoVoiceLayout.setVisibility(View.GONE);
            if(soundOptionsLayout.getVisibility()==View.GONE) {
                soundOptionsLayout.setVisibility(View.VISIBLE);
            } else {
                soundOptionsLayout.setVisibility(View.GONE);
                resetOptionPanels();
            }
            shareOptionsLayout.setVisibility(View.GONE);
            googleOptionsLayout.setVisibility(View.GONE);
            uiOptionsLayout.setVisibility(View.GONE);
            wearOptionsLayout.setVisibility(View.GONE);
            dbOptionsLayout.setVisibility(View.GONE);
        } else if(id == R.id.textShareOpt) {
            shareOptionText.setVisibility(View.VISIBLE);
            geoVoiceLayout.setVisibility(View.GONE);
            soundOptionsLayout.setVisibility(View.GONE);
            if(shareOptionsLayout.getVisibility()==View.GONE) {
                shareOptionsLayout.setVisibility(View.VISIBLE);
            } else {
                shareOptionsLayout.setVisibility(View.GONE);
                resetOptionPanels();
            }
            googleOptionsLayout.setVisibility(View.GONE);
            uiOptionsLayout.setVisibility(View.GONE);
            wearOptionsLayout.setVisibility(View.GONE);
            dbOptionsLayout.setVisibility(View.GONE);
        } else if(id == R.id.textGoogleOpt) {
            // Opening this header even once makes leaving the screen apply the spinner choices.
            calendarSyncRequested = true;
            googleOptionText.setVisibility(View.VISIBLE);
            geoVoiceLayout.setVisibility(View.GONE);
            soundOptionsLayout.setVisibility(View.GONE);
            if(googleOptionsLayout.getVisibility()==View.GONE) {
                googleOptionsLayout.setVisibility(View.VISIBLE);
                // When access was granted but syncing isn't possible now, a notice is shown and
                // the method returns with this panel open, skipping the hiding of the other panels
                // below.
                if(accessGoogleLayout.getVisibility()==View.VISIBLE && !GoogleCalendarSync.canSync(this)) {
                    try {
                        Toast.makeText(SettingsActivity.this, R.string.access_google_reject, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {}
                    return;
                }
            } else {
                googleOptionsLayout.setVisibility(View.GONE);
                resetOptionPanels();
            }
            shareOptionsLayout.setVisibility(View.GONE);
            uiOptionsLayout.setVisibility(View.GONE);
            wearOptionsLayout.setVisibility(View.GONE);
            dbOptionsLayout.setVisibility(View.GONE);
        } else if(id == R.id.textUIoptons) {
            uiOptionText.setVisibility(View.VISIBLE);
            geoVoiceLayout.setVisibility(View.GONE);
            soundOptionsLayout.setVisibility(View.GONE);
            if(uiOptionsLayout.getVisibility()==View.GONE) {
                uiOptionsLayout.setVisibility(View.VISIBLE);
            } else {
                uiOptionsLayout.setVisibility(View.GONE);
                resetOptionPanels();
            }
            shareOptionsLayout.setVisibility(View.GONE);
            wearOptionsLayout.setVisibility(View.GONE);
            dbOptionsLayout.setVisibility(View.GONE);
        } else if(id == R.id.wear_options) {
            wearOptionText.setVisibility(View.VISIBLE);
            geoVoiceLayout.setVisibility(View.GONE);
            soundOptionsLayout.setVisibility(View.GONE);
            if(wearOptionsLayout.getVisibility()==View.GONE) {
                wearOptionsLayout.setVisibility(View.VISIBLE);
            } else {
                wearOptionsLayout.setVisibility(View.GONE);
                resetOptionPanels();
            }
            shareOptionsLayout.setVisibility(View.GONE);
            dbOptionsLayout.setVisibility(View.GONE);
        } else if(id == R.id.db_options) {
            dbOptionText.setVisibility(View.VISIBLE);
            wearOptionText.setVisibility(View.GONE);
            geoVoiceLayout.setVisibility(View.GONE);
            soundOptionsLayout.setVisibility(View.GONE);
            if(dbOptionsLayout.getVisibility()==View.GONE) {
                dbOptionsLayout.setVisibility(View.VISIBLE);
            } else {
                dbOptionsLayout.setVisibility(View.GONE);
                resetOptionPanels();
            }
            shareOptionsLayout.setVisibility(View.GONE);
        } else {
            resetOptionPanels();
        }
    }

    /**
     * Clears the sync state and asks GoogleCalendarSync to reload the calendars and task lists
     * with listsCallback, while a progress dialog is shown.
     */
    public void getLists(View view) {
        GoogleCalendarSync.resetState();
        GoogleCalendarSync.refreshLists(this, listsCallback, false);
        BaseScheduleActivity.showProgressDialog(this);
    }

    /**
     * Rebuilds both spinners from the lists stored under Calendar_auth and selects the rows whose
     * ids match those saved in the event store. Each stored string is split on ||, so a||b||c
     * gives three entries. If a names array and its ids array differ in length, the method returns
     * early and the spinners keep their old adapters. It also closes the progress dialog opened by
     * getLists.
     */
    public final void loadCalendarAndTaskLists() {
        String noneS = getResources().getString(R.string.dont_sync);
        String createNewS = getResources().getString(R.string.create_new);
        // After a failed authorization, the Google panel is opened and its reset button is drawn
        // in bold white on red.
        if(GoogleCalendarSync.authFailed) {
            if(googleOptionsLayout.getVisibility()!=View.VISIBLE) {
                onHeaderClick(googleOptionText);
                Button resetAuth = (Button) googleOptionsLayout.findViewById(R.id.button6);
                if(resetAuth!=null) {
                    resetAuth.setTextColor(Color.WHITE);
                    resetAuth.setTypeface(null, Typeface.BOLD);
                    resetAuth.setBackgroundResource(R.color._color_app_red);
                }
            }
            Toast.makeText(SettingsActivity.this, "Auth error - \""+getString(R.string.access_google_api_button) + "\"", Toast.LENGTH_LONG).show();
        }
        BaseScheduleActivity.dismissProgressDialog();
        SharedPreferences pSharedPrefKey = getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE);
        calendarNames = pSharedPrefKey.getString("calendar_names", "").split("\\|\\|");
        taskNames = pSharedPrefKey.getString("tasks_names", "").split("\\|\\|");
        calendarIds = pSharedPrefKey.getString("calendar_ids", "").split("\\|\\|");
        taskIds = pSharedPrefKey.getString("tasks_ids", "").split("\\|\\|");

        if(calendarNames.length != calendarIds.length) {
            return;
        }
        if(taskNames.length != taskIds.length) {
            return;
        }

        EventStore.initDatabase();
        // Entry 0 of getBonus2(2) and getBonus2(3) holds the stored calendar id and task list id;
        // kinds 2 and 3 are the ones written through saveExtras when the screen is left.
        String[] calendarBonuses = EventStore.instance.getBonus2(2);
        // Cleared here; the spinner listeners set them again when a row is selected, which Android
        // also reports for the initial row after the adapter is set.
        selectedCalendarId = "";
        String s1 = calendarBonuses[0];
        String[] taskBonuses = EventStore.instance.getBonus2(3);
        selectedTaskListId = "";
        String s2 = taskBonuses[0];
        int oldLen = calendarNames.length;
        // A stored || splits into an empty array, since trailing empty strings are dropped. One
        // slot is made so row 0 can still hold the no-sync entry.
        if(calendarNames.length == 0) {
            calendarNames = new String[1];
        }
        if(calendarIds.length == 0) {
            calendarIds = new String[1];
        }
        if(taskNames.length == 0) {
            taskNames = new String[1];
        }
        if(taskIds.length == 0) {
            taskIds = new String[1];
        }
        calendarNames[0] = noneS;
        taskNames[0] = noneS;
        calendarIds[0] = "";
        taskIds[0] = "";
        // An id of + in the last place marks the create-new row.
        if(calendarIds[calendarIds.length-1].equals("+")) {
            calendarNames[calendarNames.length-1] = createNewS;
        }
        if(taskIds[taskIds.length-1].equals("+")) {
            taskNames[taskNames.length-1] = createNewS;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_alement_dropdown, calendarNames);
        adapter.setDropDownViewResource(R.layout.spinner_element);
        calendarSpinner.setAdapter(adapter);
        calendarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int selectedItemPosition, long id) {
                // Picking create-new opens GeoVoiceActivity in hide mode with request 201, and the
                // typed name comes back through GeoVoiceActivity.savedText1. Any other row only
                // records its id.
                if(selectedItemPosition>=calendarIds.length) return;
                if(!calendarIds[selectedItemPosition].equals("+")) {
                    getApplicationContext();
                    EventStore.initDatabase();
                    selectedCalendarId = calendarIds[selectedItemPosition];
                } else if(SettingsActivity.instance != null) {
                   GeoVoiceActivity.savedText1 = "PlanMe reminder";
                   Intent goeLocationIntent = new Intent(SettingsActivity.instance, GeoVoiceActivity.class);
                   goeLocationIntent.putExtra("hide", 1);
                   SettingsActivity.this.startActivityForResult(goeLocationIntent, 201);
                }
            }
        });
        // Selects the first row whose non-empty id equals the saved calendar id; with no match the
        // spinner stays on row 0.
        for(int i = 0; i < calendarIds.length; i++) {
            if(calendarIds[i].length() != 0 && s1.equals(calendarIds[i])) {
                calendarSpinner.setSelection(i);
                break;
            }
        }
        ArrayAdapter<String> adapterTL = new ArrayAdapter<String>(this, R.layout.spinner_alement_dropdown, taskNames);
        adapterTL.setDropDownViewResource(R.layout.spinner_element);
        taskSpinner.setAdapter(adapterTL);
        taskSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int selectedItemPosition, long id) {
                // Same handling as the calendar spinner, with request 202 for a new task list.
                if(selectedItemPosition>=taskIds.length) return;
                if(!taskIds[selectedItemPosition].equals("+")) {
                    getApplicationContext();
                    EventStore.initDatabase();
                    selectedTaskListId = taskIds[selectedItemPosition];
                } else if(SettingsActivity.instance != null) {
                    GeoVoiceActivity.savedText1 = "PlanMe reminder";
                    Intent goeLocationIntent = new Intent(SettingsActivity.instance, GeoVoiceActivity.class);
                    goeLocationIntent.putExtra("hide", 1);
                    SettingsActivity.this.startActivityForResult(goeLocationIntent, 202);
                }
            }
        });
        for(int i = 0; i < taskIds.length; i++) {
            if(taskIds[i].length() != 0 && s2.equals(taskIds[i])) {
                taskSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Opens the sync help video whose address is held in a string resource; a missing viewer is
     * ignored.
     */
    public void clickYoutubeSync(View item) {
        try {
            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.sync_video))));
        } catch (Exception e) { }
    }

    /**
     * Number of automatic refreshes of the diagnostics text so far.
     */
    public int emergencyCounter = 0;
    /**
     * Main-thread handler for the 10-second refresh loop, cleared when the screen is left.
     */
    public Handler emergencyHandler = null;
    /**
     * Shows the diagnostic buttons and fills debugInfo with network, sync and authorization state,
     * then schedules itself again after 10 seconds, so the text keeps refreshing with a rising
     * counter. removeCallbacksAndMessages before posting keeps a single pending refresh even after
     * repeated taps. The loop ends when onBackPressed or onDestroy clears the handler.
     */
    public void google_emergency_mode(View item) {
        findViewById(R.id.refresher_google).setVisibility(View.VISIBLE);
        findViewById(R.id.button7).setVisibility(View.VISIBLE);
        findViewById(R.id.button8).setVisibility(View.VISIBLE);
        TextView t = (TextView) findViewById(R.id.debugInfo);
        String text = "--- "+emergencyCounter+" ---\n";
        GoogleCalendarSync.premiumChecked = 0;
        String syncStatus = "undefined";
        // premiumState 0 to 3 each map to a readable reason; any other value stays undefined.
        if(GoogleCalendarSync.premiumState==0)         syncStatus = "OK";
        if(GoogleCalendarSync.premiumState==1)         syncStatus = "wrong version";
        if(GoogleCalendarSync.premiumState==2)         syncStatus = "OpenSourceSync enabled";
        if(GoogleCalendarSync.premiumState==3)         syncStatus = "'No Restrictions' payment not found. Try to restart application.";

        boolean hasRefresh = false;
        if(GoogleCalendarSync.credential!=null) {
            if (GoogleCalendarSync.credential.getRefreshToken() != null) {
                hasRefresh = GoogleCalendarSync.credential.getRefreshToken().length() > 10;
            }
        }
        text += "Internet:";
        text += ScheduleText.capitalize(Boolean.toString(HttpFetchThread.hasNetwork(MyApplication.appContext))) + ",  ";
        text += "SyncStatus:";
        text += ScheduleText.capitalize(Boolean.toString(GoogleCalendarSync.canSync(MyApplication.appContext))) + "\n";
        text += "SyncReason: " + syncStatus + "\n";
        text += "AccessCode: ";
        String scrCode = "NO CODE";
        // A code is shown only when longer than 15 characters, and then only its first 10
        // characters plus an ellipsis.
        if(GoogleCalendarSync.authCode.length()>15) {
            scrCode = GoogleCalendarSync.authCode.substring(0, 10) + "...";
        }
        text += scrCode + "\n";
        text += "AuthError: ";
        text += ScheduleText.capitalize(Boolean.toString(GoogleCalendarSync.authFailed)) + "\n";
        text += "Flow:";
        text += ScheduleText.capitalize(Boolean.toString(GoogleCalendarSync.authFlow!=null)) + ",  ";
        text += "Auth:";
        text += ScheduleText.capitalize(Boolean.toString(GoogleCalendarSync.credential!=null)) + ",  ";
        text += "RefreshToken:";
        text += ScheduleText.capitalize(Boolean.toString(hasRefresh)) + "\n";
        text += "Calendar:";
        text += ScheduleText.capitalize(Boolean.toString(GoogleCalendarSync.calendarService!=null)) + ",  ";
        text += "Tasks:";
        text += ScheduleText.capitalize(Boolean.toString(GoogleCalendarSync.tasksService!=null)) + "\n";
        text += GoogleCalendarSync.statusLog;
        text += "\n";
        t.setText(text+"\n");
        if(emergencyHandler == null) emergencyHandler = new Handler(Looper.getMainLooper());
        emergencyHandler.removeCallbacksAndMessages(null);
        emergencyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                emergencyCounter++;
                google_emergency_mode(null);
            }
        }, 10000);
    }

    /**
     * Opens the open-source sync project page in a browser, or reports that none is installed.
     */
    public void openGithub(View item) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://code.example/project/opensource-sync"));
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(SettingsActivity.this, "No browser installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * # deletes the last character; any other symbol is appended while the pattern is under 20
     * characters. -*- followed by # becomes -*. The result goes through Receiver.setVibrationText,
     * and the field then shows Receiver.vibrationText.
     */
    public final void appendVibrationChar(char symbol) {
        String pattern = vibrationEditText.getText().toString();
        if (symbol == '#') {
            // '#' removes the last symbol
            if (pattern.length() > 0) {
                pattern = pattern.substring(0, pattern.length() - 1);
            }
        } else {
            if (pattern.length() >= 20) return;
            pattern = pattern + symbol;
        }
        Receiver.setVibrationText(pattern);
        vibrationEditText.setText(Receiver.vibrationText);
    }

    public void onVibrationBack(View item) {
        appendVibrationChar('#');
    }

    /**
     * - and * are the two pattern symbols the buttons add.
     */
    public void onVibrationN(View item) {
        appendVibrationChar('-');
    }

    public void onVibrationS(View item) {
        appendVibrationChar('*');
    }

    /**
     * Stops any preview, then asks which picker to use. Ringtones opens the system ringtone picker
     * for all types with request 105, and Audio opens the media store audio list with request 106;
     * either result is applied to selectedSoundSlot.
     */
    public void pickRingtoneSet(View item) {
        onStopMusicSet(null);
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this, R.style.AlertDialog);
        dlgAlert.setTitle("Select Media type");
        dlgAlert.setPositiveButton("Ringtones", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
                try {
                    startActivityForResult(intent, 105);
                } catch (Exception e) {
                    Toast.makeText(instance, R.string.not_avail, Toast.LENGTH_LONG).show();
                }
            }
        });
        dlgAlert.setNegativeButton("Audio", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                try {
                    startActivityForResult(intent, 106);
                } catch (Exception e) {
                    Toast.makeText(SettingsActivity.instance, R.string.not_avail, Toast.LENGTH_LONG).show();
                }
            }
        });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Trims the name and uses Default for an empty one, then stores it under sound plus the slot
     * number, sound2 for slot 2, and updates FileHelper.soundNames and the label. The slot must be
     * within soundNames.
     */
    public final void setSoundName(String name, int slot) {
        name = name.trim();
        if(name.length() == 0) name = "Default";
        SharedPreferences prefs = getSharedPreferences("sound_helper", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = prefs.edit();
        sharedPrefEditor.putString("sound"+slot, name);
        sharedPrefEditor.apply();
        FileHelper.soundNames[slot] = name;
        soundTitleText.setText(FileHelper.soundNames[slot]);
    }

    /**
     * Slot chosen in the sound spinner; the pickers and the preview both use it.
     */
    public int selectedSoundSlot = 0;
    /**
     * Dispatches on the request code set by each launcher in this screen: 1001 speech data check,
     * 130 voice place editor, 30303 sign-in, 105 and 106 sound pickers, 11119 database restore,
     * 11120 database move, and 201 and 202 new calendar or task list.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1001) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                try {
                    // The engine is created only to test the language; this screen is its init
                    // listener, so onInit runs next.
                    tts = new TextToSpeech(this, this);
                } catch (Exception error) {
                    // ignore
                }
            } else {
                // engine missing
                setTtsEnabled(false);
                Toast.makeText(SettingsActivity.this, R.string.not_avail, Toast.LENGTH_SHORT).show();
                ttsCheckBox.setChecked(false);
            }
            return;
        }
        // START: GEOFENCE VOICE TEMPLATE ACTIVITY
        if(requestCode == 130) {
            // Only a successful result with data changes the list. The saved places are reloaded
            // first, then the entry at selectedIndex is removed when the editor returns remove=1,
            // otherwise replaced, or appended when selectedIndex is -1. The new entry is built
            // from the static fields MapEditor and GeoVoiceActivity left behind.
            if(resultCode==RESULT_OK) {
                // check remove
                if(data==null) return;
                MapEditor.loadSavedPlaces(this);
                int length = data.getIntExtra("remove", 0);
                if(length==1) {
                    MapEditor.savedPlaces.remove(selectedIndex);
                } else {
                    EventExtras newItem = new EventExtras();
                    newItem.firstPart = GeoVoiceActivity.savedText1;
                    newItem.secondPart = GeoVoiceActivity.savedText2;
                    newItem.thirdPart = GeoVoiceActivity.savedText3;
                    newItem.lats = MapEditor.pointLats;
                    newItem.lngs = MapEditor.pointLngs;
                    newItem.radii = MapEditor.markerRadii;
                    newItem.externals = MapEditor.markerOutside;
                    if(selectedIndex == -1) {
                        MapEditor.savedPlaces.add(newItem);
                    } else {
                        MapEditor.savedPlaces.set(selectedIndex, newItem);
                    }
                }
                // The geo_voice file is cleared and rewritten from the whole list, so removed
                // places disappear. Each key is p plus the list index, and the value is the three
                // parts each followed by ..., then || and item.serialize(). Items without a first
                // part are skipped, so the keys can have gaps, such as p0 and p2.
                SharedPreferences geoVoicePref = getSharedPreferences("geo_voice", Context.MODE_PRIVATE);
                SharedPreferences.Editor geoVoiceEditor = geoVoicePref.edit();
                geoVoiceEditor.clear();
                if(MapEditor.savedPlaces != null) {
                    for(int i = 0; i < MapEditor.savedPlaces.size(); i++) {
                        EventExtras item = MapEditor.savedPlaces.get(i);
                        if(item == null) continue;
                        if(item.firstPart == null && item.secondPart == null && item.thirdPart == null) continue;
                        if(item.firstPart == null) continue;
                        if(item.firstPart.length() == 0) continue;
                        String key = "p"+i;
                        String value = "";
                        if(item.firstPart != null) value+=item.firstPart;
                        value+="...";
                        if(item.secondPart != null) value+=item.secondPart;
                        value+="...";
                        if(item.thirdPart != null) value+=item.thirdPart;
                        value+="...";
                        value += "||"+item.serialize();
                        geoVoiceEditor.putString(key, value);
                    }
                }
                geoVoiceEditor.apply();
                geoVoiceAdapter.notifyDataSetChanged();
            }
            return;
        }
        // END: GEOFENCE VOICE TEMPLATE ACTIVITY
        if (requestCode == 30303) {
            // A sign-in ApiException is shown by its status code and ends the handling; otherwise
            // the account's server auth code is used.
            try {
                GoogleSignInAccount authAccount = null;
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                Exception googleSignInException = task.getException();
                if(googleSignInException!=null && googleSignInException instanceof ApiException) {
                    Toast.makeText(this, "Error code: "+((ApiException)googleSignInException).getStatusCode(), Toast.LENGTH_SHORT).show();
                    return;
                }
                authAccount = task.getResult();
                String authCode = authAccount.getServerAuthCode();
                Intent intent = new Intent();
                if (authCode != null && authCode.length() > 0) {
                    // The new code replaces the stored one, and the cached access and refresh
                    // tokens and their time are cleared. commit writes synchronously, so the
                    // values are on disk before the following steps run.
                    SharedPreferences prefs = getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE);
                    SharedPreferences.Editor sharedPrefEditor = prefs.edit();
                    sharedPrefEditor.putString("code", authCode);
                    sharedPrefEditor.putString("google_access", "");
                    sharedPrefEditor.putString("google_refresh", "");
                    sharedPrefEditor.putLong("google_time", 0);
                    sharedPrefEditor.commit();
                    EventStore.initDatabase();
                    EventStore store = EventStore.instance;
                    if (store.openDatabase()) {
                        // Finished or inactive events are marked visited=1 before the lists are
                        // loaded.
                        store.db.execSQL("update events set visited=1 where isdone=1 or isactive=0;");
                    }
                    GoogleCalendarSync.loadAuthCode();
                    getLists(null);
                    if (authCode.length() > 0) {
                        accessGoogleLayout.setVisibility(View.VISIBLE);
                        Button resetAuth = (Button) googleOptionsLayout.findViewById(R.id.button6);
                        if(resetAuth!=null) {
                            resetAuth.setTextColor(Color.WHITE);
                            resetAuth.setTypeface(null, Typeface.NORMAL);
                        }
                        Toast.makeText(this, "Authorization code was saved", Toast.LENGTH_SHORT).show();
                        // Extras 1 and 5 are cleared, the same calls re_sync_cal and re_sync_task
                        // make.
                        EventStore.instance.saveExtras(1, "", null);
                        EventStore.instance.saveExtras(5, "", null);
                        return;
                    } else {
                        accessGoogleLayout.setVisibility(View.GONE);
                    }
                }
                // Reached when the account returns no server auth code.
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            } catch (Exception error) {
                Toast.makeText(this, "Auth Error: "+error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 105) {
            // A cancelled pick does nothing, and a pick without a URI sets the slot back to
            // Default. Otherwise the sound is copied into reminder_sounds, and the copy's name, if
            // ScheduleText.isValidPath accepts it, becomes the slot's sound.
            if (resultCode != RESULT_OK || data == null) return;
            Uri fileUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (fileUri == null) {
                setSoundName("Default", selectedSoundSlot);
                return;
            }
            String name = FileHelper.copyUriToDir(this, fileUri, "reminder_sounds");
            if (name == null) return;
            if (ScheduleText.isValidPath(name) == false) {
                Toast.makeText(SettingsActivity.this, R.string.audio_warning, Toast.LENGTH_LONG).show();
                return;
            }
            setSoundName(name, selectedSoundSlot);
        } else if (requestCode == 106) {
            // Same as request 105, except the URI comes from getData.
            if (resultCode != RESULT_OK || data == null) return;
            Uri fileUri = data.getData();
            if (fileUri == null) {
                setSoundName("Default", selectedSoundSlot);
                return;
            }
            String name = FileHelper.copyUriToDir(this, fileUri, "reminder_sounds");
            if (name == null) return;
            if (ScheduleText.isValidPath(name) == false) {
                Toast.makeText(SettingsActivity.this, R.string.audio_warning, Toast.LENGTH_LONG).show();
                return;
            }
            setSoundName(name, selectedSoundSlot);
        } else if (requestCode == 11119) {
            // Restores the database from a chosen file, first copied into temp, whose name must
            // end with the database file name. step records how far the restore got and appears in
            // the error toast: 1 before the store is released, 2 after, 8 or 7 during the
            // same-file check, 6 during the copy, 3 after it, and 0 for an outer error. A failed
            // copy shows Error 6.
            if(data == null) return;
            String realPath = FileHelper.copyUriToDir(this, data.getData(), "temp");
            if (realPath == null) return;
            if (realPath.endsWith(DatabaseHelper.dbFileName) == false) {
                Toast.makeText(getApplicationContext(), "Only names: \"" + DatabaseHelper.dbFileName + "\"", Toast.LENGTH_LONG).show();
                return;
            }
            int step = 1;
            boolean restored = false;
            try {
                File sourceFile = new File(realPath);
                if (sourceFile.canRead() == false) {
                    Toast.makeText(SettingsActivity.this, R.string.cant_read_file, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The open database is released before its file is overwritten.
                    if(EventStore.instance!=null) EventStore.instance.releaseDatabase();
                    step = 2;
                    File targetFile = new File(DatabaseHelper.dbPath + DatabaseHelper.dbFileName);
                    // From API 26, Files.isSameFile compares the files themselves; older systems
                    // compare absolute paths, ignoring case.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        step = 8;
                        java.nio.file.Path p1 = sourceFile.toPath();
                        java.nio.file.Path p2 = targetFile.toPath();
                        if (Files.isSameFile(p1, p2)) {
                            Toast.makeText(SettingsActivity.this, R.string.backup_same_location, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        step = 7;
                        if (sourceFile.getAbsolutePath().equalsIgnoreCase(targetFile.getAbsolutePath())) {
                            Toast.makeText(SettingsActivity.this, R.string.backup_same_location, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    step = 6;
                    EventStore.copyFile(sourceFile, targetFile);
                    step = 3;
                    // The store is set up again and the screen closes, with a toast asking for a
                    // restart.
                    EventStore.initialize(false);
                    Toast.makeText(SettingsActivity.this, R.string.restart, Toast.LENGTH_LONG).show();
                    finish();
                    restored = true;
                } catch (Exception error) {}
            } catch (Exception error) {
                step = 0;
            }
            if (!restored) {
                Toast.makeText(SettingsActivity.this, "Error " + step, Toast.LENGTH_SHORT).show();
            }
            // Alarms are rescheduled after every attempt that got past the early checks, whether
            // it worked or not.
            Receiver.scheduleCheck();
        } else if (requestCode == 11120) {
            // Moves the database to the folder of a chosen file, which must be writable and named
            // like the database. dbPath becomes that path without the file name and ending in a
            // slash: /sdcard/Docs/ for a file there, saved as path in data_path. The internal
            // backup and its index are deleted, so the old backup is no longer listed. step is 1
            // before the path is saved, 2 after, and 3 after the deletes.
            if(data == null) return;
            String realPath = FileHelper.copyReminderFile(this, data.getData());
            if (realPath == null) return;
            if (realPath.endsWith(DatabaseHelper.dbFileName) == false) {
                Toast.makeText(getApplicationContext(), "Only \"" + DatabaseHelper.dbFileName + "\"", Toast.LENGTH_LONG).show();
                return;
            }
            int step = 1;
            boolean moved = false;
            try {
                File sourceFile = new File(realPath);
                if (sourceFile.canWrite() == false) {
                    Toast.makeText(SettingsActivity.this, R.string.cant_write_file, Toast.LENGTH_SHORT).show();
                    return;
                }
                databasePathEditText.setText(realPath);
                if(EventStore.instance!=null) EventStore.instance.releaseDatabase();
                DatabaseHelper.dbPath = realPath.substring(0, realPath.length() - DatabaseHelper.dbFileName.length());
                if (DatabaseHelper.dbPath.endsWith("/") == false)
                    DatabaseHelper.dbPath += "/";
                try {
                    SharedPreferences sharedPref = MyApplication.appContext.getSharedPreferences("data_path", Context.MODE_PRIVATE);
                    SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                    sharedPrefEditor.putString("path", DatabaseHelper.dbPath);
                    sharedPrefEditor.commit();
                    step = 2;
                    if(indexDbPath!=null && backupDbPath!=null) {
                        File f = new File(indexDbPath);
                        f.delete();
                        f = new File(backupDbPath);
                        f.delete();
                    }
                    step = 3;
                    Toast.makeText(SettingsActivity.this, R.string.restart, Toast.LENGTH_LONG).show();
                    EventStore.initDatabase();
                    finish();
                    moved = true;
                } catch (Exception error) {}
            } catch (Exception error) {
                step = 0;
            }
            if (!moved) {
                Toast.makeText(SettingsActivity.this, "Error " + step, Toast.LENGTH_SHORT).show();
            }
            Receiver.scheduleCheck();
        } else if (requestCode == 201) {
            // A name longer than two characters creates the calendar on a new thread when syncing
            // is possible and the network is up; otherwise a rejected notice is shown. The
            // spinners are rebuilt in either case.
            if (resultCode == RESULT_OK && GeoVoiceActivity.savedText1.length() > 2) {
                GoogleCalendarSync.resetState();
                SettingsActivityTask callback = listsCallback;
                String calendarName = GeoVoiceActivity.savedText1.trim();
                if (GoogleCalendarSync.canSync(this) && HttpFetchThread.hasNetwork(MyApplication.appContext)) {
                    new Thread(new CalendarCreateTask(calendarName, callback)).start();
                } else {
                    try {
                        Toast.makeText(this, "rejected", Toast.LENGTH_SHORT).show();
                    } catch (Exception error) {
                        GoogleCalendarSync.logError(9, error);
                    }
                }
            }
            loadCalendarAndTaskLists();
        } else if (requestCode == 202) {
            // Same flow as request 201, creating a task list instead.
            if (resultCode == RESULT_OK && GeoVoiceActivity.savedText1.length() > 2) {
                GoogleCalendarSync.resetState();
                SettingsActivityTask callback = listsCallback;
                String taskListName = GeoVoiceActivity.savedText1.trim();
                if (GoogleCalendarSync.canSync(this) && HttpFetchThread.hasNetwork(MyApplication.appContext)) {
                    new Thread(new TaskListCreateTask(taskListName, callback)).start();
                } else {
                    try {
                        Toast.makeText(this, "rejected", Toast.LENGTH_SHORT).show();
                    } catch (Exception error) {
                        GoogleCalendarSync.logError(11, error);
                    }
                }
            }
            loadCalendarAndTaskLists();
        }
    }

    /**
     * Opens this app's details page, or the general app list if that page can't be opened.
     */
    public void openAppSysSetttings(View item) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (Exception error) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * Lets the user pick any file through the document picker; request 11120 then moves the
     * database to that file's folder.
     */
    public void onDBchange(View item) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 11120);
    }

    /**
     * Same picker; request 11119 then restores the database from the chosen file.
     */
    public void onDBrestoreExt(View item) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 11119);
    }

    /**
     * After checking that the live database file exists, shares it through a content URI of this
     * app's provider, with the current date in the subject.
     */
    public void onDBsend(View item) {
        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.setType("text/html");
        String dateString = android.text.format.DateUtils.formatDateTime(this, System.currentTimeMillis(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR);
        myIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " database backup. Date: " + dateString);
        myIntent.putExtra(Intent.EXTRA_TEXT, dateString);
        if(new File(DatabaseHelper.dbPath + DatabaseHelper.dbFileName).exists() == false) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            myIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://ru.talrolor.schedule.files/"+DatabaseHelper.dbFileName));
            startActivity(Intent.createChooser(myIntent, getString(R.string.app_name)+" backup"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Error while sending backup", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a yearly event for each contact birthday. Without the contacts permission it only
     * requests it and returns, so the button must be tapped again. The button is hidden once the
     * import runs. Events are collected first and saved only after the cursor is closed, then
     * alarms are rescheduled and a sync is started.
     */
    public void importContacts(View item) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS"}, 0);
            return;
        }
        item.setVisibility(View.GONE);
        if (DeviceInfo.birthdayPrefix == null) {
            DeviceInfo.birthdayPrefix = MyApplication.appContext.getResources().getString(R.string.birthday_pref);
        }
        ArrayList<Alarm> birthdays = new ArrayList<Alarm>();
        try {
            // A device id shorter than 5 characters is replaced by the Android id with -, : and .
            // removed and lower-cased; if that is still short, the installation id is used.
            if (DeviceInfo.deviceId.length() < 5) {
                DeviceInfo.deviceId = Settings.Secure.getString(MyApplication.appContext.getContentResolver(), "android_id");
                DeviceInfo.deviceId = DeviceInfo.deviceId.replace("-", "").replace(":", "").replace(".", "").toLowerCase();
            }
            String deviceId = DeviceInfo.deviceId;
            if (deviceId == null || deviceId.length() < 5) {
                DeviceInfo.deviceId = MyApplication.installationId;
            }
            // birthday events of the contacts (data2=3)
            Cursor contacts = MyApplication.appContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{"contact_id", "display_name", "data1"}, "mimetype= ? AND data2=3",
                    new String[]{"vnd.android.cursor.item/contact_event"}, null);
            // Column indexes are looked up once, and one calendar instance is reused for every
            // contact.
            if (contacts != null) {
                int dateColumn = contacts.getColumnIndex("data1");
                int idColumn = contacts.getColumnIndex("contact_id");
                int nameColumn = contacts.getColumnIndex("display_name");
                Calendar calendar = Calendar.getInstance();
                try {
                contacts.moveToFirst();
                while (!contacts.isAfterLast()) {
                    String date = contacts.getString(dateColumn);
                    if (date == null) {
                        contacts.moveToNext();
                        continue;
                    }
                    String name = contacts.getString(nameColumn);
                    if (name == null) name = "";
                    String contactId = contacts.getString(idColumn);
                    // The cursor moves on before the contact id check, so the continue statements
                    // below never revisit the same row.
                    contacts.moveToNext();
                    if (contactId == null) continue;

                    // Phones and emails are joined with a leading comma that is removed later: two
                    // numbers give ,111,222 and then 111,222.
                    String phones = "";
                    try {
                        Cursor phoneCursor = MyApplication.appContext.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1"},
                                "contact_id = ?", new String[]{contactId}, null);
                        if (phoneCursor != null) {
                            phoneCursor.moveToFirst();
                            int phoneColumn = phoneCursor.getColumnIndex("data1");
                            while (!phoneCursor.isAfterLast()) {
                                phones = phones + "," + phoneCursor.getString(phoneColumn);
                                phoneCursor.moveToNext();
                            }
                            phoneCursor.close();
                        }
                    } catch (Exception e) {}

                    String emails = "";
                    try {
                        Cursor emailCursor = MyApplication.appContext.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{"data1"},
                                "contact_id = ?", new String[]{contactId}, null);
                        if (emailCursor != null) {
                            int emailColumn = emailCursor.getColumnIndex("data1");
                            emailCursor.moveToFirst();
                            while (!emailCursor.isAfterLast()) {
                                emails = emails + "," + emailCursor.getString(emailColumn);
                                emailCursor.moveToNext();
                            }
                            emailCursor.close();
                        }
                    } catch (Exception e) {}

                    if (emails.startsWith(",")) emails = emails.substring(1).trim();
                    if (phones.startsWith(",")) phones = phones.substring(1).trim();
                    Alarm event = new Alarm();
                    event.title = DeviceInfo.birthdayPrefix + ": " + name.trim();
                    String dateText = date;
                    // "--MM-dd" is a date without a year
                    if (date.startsWith("--")) date = date.substring(1);
                    // After the leading dash is cut, --05-17 becomes -05-17 and splits into an
                    // empty year, 05 and 17, while 1990-05-17 gives 1990, 05 and 17. With four
                    // parts, the last three are moved forward; any other count skips the contact.
                    String[] parts = date.split("-");
                    if (parts.length == 4) {
                        parts[0] = parts[1];
                        parts[1] = parts[2];
                        parts[2] = parts[3];
                    } else if (parts.length != 3) {
                        continue;
                    }
                    dateText = parts[0];
                    if (dateText == null) dateText = "";
                    int month = -1;
                    int day = -1;
                    try {
                        // Months are stored zero-based, so 05 becomes 4. A parse error leaves -1,
                        // which fails the range test.
                        month = Integer.parseInt(parts[1]) - 1;
                        day = Integer.parseInt(parts[2]);
                    } catch (Exception e) {}
                    if (month >= 0 && day >= 0 && month <= 14 && day <= 33) {
                        event.day = day;
                        event.month = month;
                        event.email = emails;
                        event.phone = phones;
                        event.dataType = 6;
                        event.soundCount = 2;
                        event.timestamp = System.currentTimeMillis() - 1L;
                        event.doneTime = 0L;
                        event.onDemand = 0;
                        // uniqId is c, day and month, then the CRC32 of contact id, day, month and
                        // device id, then up to 6 characters of the device id and up to 4 of the
                        // contact id. The same contact and date on the same device id give the
                        // same value.
                        String crcSource = contactId + event.day + "c" + event.month + DeviceInfo.deviceId;
                        CRC32 crc32 = new CRC32();
                        String devicePart;
                        if (DeviceInfo.deviceId.length() > 6) {
                            devicePart = DeviceInfo.deviceId.substring(0, 6);
                        } else {
                            devicePart = DeviceInfo.deviceId;
                        }
                        devicePart = devicePart.toLowerCase();
                        String contactPart = (contactId.length() > 4 ? contactId.substring(0, 4) : contactId).toLowerCase();
                        crc32.update(crcSource.getBytes(ScheduleText.utf8Charset));
                        long crc32value = crc32.getValue();
                        event.uniqId = "c" + event.day + event.month + crc32value + devicePart + contactPart;
                        // googleAddr records the source as Contacts:: followed by the contact id.
                        event.googleAddr = "Contacts::" + contactId;
                        event.desc = "";
                        event.hour = 9;
                        event.minute = 5;
                        event.isDone = 0;
                        event.isActive = 1;
                        event.visited = 0;
                        event.inWork = 1;
                        // The first time is 09:05 on that day in 2020. calcNextTrigger then
                        // moves it forward to the next occurrence of the yearly event.
                        calendar.set(Calendar.YEAR, 2020);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        calendar.set(Calendar.HOUR_OF_DAY, 9);
                        calendar.set(Calendar.MINUTE, 5);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // startTime is the import time, while the trigger time comes from the 2020
                        // date.
                        event.startTime = System.currentTimeMillis();
                        event.timestamp = calendar.getTimeInMillis();
                        event.timestamp = event.calcNextTrigger(false);
                        birthdays.add(event);
                    }
                }
                } finally {
                    contacts.close();
                }
            }
        } catch (Exception e) {}
        if (birthdays.size() == 0) {
            Toast.makeText(this, "No birthdays available on device", Toast.LENGTH_LONG).show();
        } else {
            EventStore.initDatabase();
            for (int i = 0; i < birthdays.size(); i++) {
                // insertEvent is called twice per birthday; the id returned by the first call is
                // stored in dbId before the second call.
                int eventId = EventStore.instance.insertEvent(birthdays.get(i), null, null, null, null);
                birthdays.get(i).dbId = eventId;
                EventStore.instance.insertEvent(birthdays.get(i), null, null, null, null);
            }
            Receiver.scheduleCheck();
            Toast.makeText(this, "OK! " + birthdays.size() + " records.", Toast.LENGTH_LONG).show();
            SyncManager.syncNow();
        }
    }

    /**
     * Registers with the sync server. The base URL is applied first, then login, password and
     * device are read and trimmed; without a network it stops there. Otherwise the token is
     * cleared, the credentials are stored in SyncManager and saved, and a JSON body is sent to
     * register.py. The warning text is refreshed after 2.5 seconds.
     */
    public void onNetSave(View item) {
        EventStore.initDatabase();
        String login = "";
        String password = "";
        String device = "";
        try {
            SyncManager.setBaseUrl(serverBaseUrlEditText.getText().toString().trim());
            login = loginEditText.getText().toString().trim();
            password = passwordEditText.getText().toString().trim();
            device = deviceEditText.getText().toString().trim();
        } catch (Exception e) {}
        if(HttpFetchThread.hasNetwork(SettingsActivity.this)==false) {
            Toast.makeText(SettingsActivity.this, "Error - No connection to Internet", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("login", login);
            json.put("password",  password);
            json.put("device",  device);
        } catch (Exception ex) {}
        hideKeyboard();
        SyncManager.token = "";
        SyncManager.login = "";
        SyncManager.password = "";
        SyncManager.device = "";
        try {
            SyncManager.login = json.getString("login");
            SyncManager.password = json.getString("password");
            SyncManager.device = json.getString("device");
            CRC32 crc32 = new CRC32();
            // A fixed check string and its CRC32 value are added to the body together.
            String strToCheck = "ABCd,f65-jwGGG6gse\u041f\u0440\u0438\u04327sFg.;*";
            crc32.update(strToCheck.getBytes(ScheduleText.utf8Charset));
            long crc32value = crc32.getValue();
            json.put("crc32_str", strToCheck);
            json.put("crc32_control", crc32value);
        } catch (Exception e) {}
        SyncManager.saveSettings();
        String url = SyncManager.baseUrl + "register.py";
        SyncManager syncManager = new SyncManager(1, true);
        HttpFetchThread fetchThread = new HttpFetchThread(url, syncManager, 10, 1, json.toString());
        fetchThread.schedule();
        BaseScheduleActivity.showProgressDialog(this);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSyncWarning();
            }
        }, 2500);
    }

    /**
     * Offers three choices. Remove asks again, then sends a remove request when a token of at
     * least 10 characters exists, or resets the account locally otherwise. Stop only clears and
     * saves the token. Cancel does nothing.
     */
    public void onNetCancel(View item) {
        updateSyncWarning();
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setMessage(R.string.stop_sync_opensource)
                .setPositiveButton(R.string.stop_sync_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AlertDialog.Builder(SettingsActivity.this, R.style.AlertDialog)
                                .setTitle(android.R.string.dialog_alert_title)
                                .setMessage(R.string.remove_sync_account)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BaseScheduleActivity.showProgressDialog(SettingsActivity.instance);
                                        if (SyncManager.token != null && SyncManager.token.length() >= 10) {
                                            String url = SyncManager.baseUrl + "remove_myself.py?credentials=" + SyncManager.token;
                                            new HttpFetchThread(url, new SyncManager(5, true), 10, 5, null).schedule();
                                        } else {
                                            SyncManager.token = "";
                                            SyncManager.resetAccount();
                                        }
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateSyncWarning();
                                            }
                                        }, 2000);
                                    }
                                }).setNegativeButton(android.R.string.no, null).show();
                    }
                }).setNeutralButton(R.string.stop_sync_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SyncManager.token = "";
                        SyncManager.saveSettings();
                        Toast.makeText(SettingsActivity.this, R.string.stop_sync_stop, Toast.LENGTH_LONG).show();
                        updateSyncWarning();
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * A token longer than 10 characters counts as registered and shows the plain warning.
     * Otherwise the no-token note is shown in parentheses and the warning follows in lower case.
     */
    public final void updateSyncWarning() {
        String currenToken = SyncManager.token;
        boolean hasToken = false;
        if(currenToken!=null) {
            if(currenToken.length() > 10) {
                hasToken = true;
            }
        }
        if(hasToken) {
            syncDangerText.setText(R.string.open_sync_warn);
        } else {
            syncDangerText.setText("("+getString(R.string.stop_sync_notoken)+")\n"+getString(R.string.open_sync_warn).toLowerCase());
        }
    }

    /**
     * Marks active unfinished events visited=0 on the calendar side of the ondemand split used in
     * onCreate and clears extra 1. re_sync_task does the same for ondemand 2 rows above that limit
     * and extra 5.
     */
    public void re_sync_cal(View item) {
        EventStore.initDatabase();
        EventStore store = EventStore.instance;
        if (store.openDatabase()) {
            store.db.execSQL("update events set visited=0 where isdone=0 and isactive=1 and ((ondemand=0) or (ondemand=2 and timestart<7944566400000));");
        }
        EventStore.instance.saveExtras(1, "", null);
        Toast.makeText(this, "Google Calendar will be re-synchronized within a few hours", Toast.LENGTH_LONG).show();
    }

    public void re_sync_task(View item) {
        EventStore.initDatabase();
        EventStore store = EventStore.instance;
        if (store.openDatabase()) {
            store.db.execSQL("update events set visited=0 where isdone=0 and isactive=1 and (ondemand=2 and timestart>7944566400000);");
        }
        EventStore.instance.saveExtras(5, "", null);
        Toast.makeText(this, "Google Tasks will be re-synchronized within a few hours", Toast.LENGTH_LONG).show();
    }

    /**
     * Stores 1 or 0 under tts in sound_helper; the box is left as it is.
     */
    public final void setTtsEnabled(boolean isOn) {
        SharedPreferences prefs = getSharedPreferences("sound_helper", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = prefs.edit();
        sharedPrefEditor.putInt("tts", isOn ? 1 : 0);
        sharedPrefEditor.apply();
    }

    /**
     * Runs once the probe engine is ready. The option is turned off with a notice when the engine
     * is missing, throws, or reports that the locale from ScheduleText.getLocale is not available;
     * any of the three available results keeps it on. res starts at -2, so a thrown check also
     * fails the test. An existing engine is shut down afterwards.
     */
    @Override
    public final void onInit(int status) {
        if (tts != null) {
            int res = -2;
            Locale locale = ScheduleText.getLocale();
            try {
                res = tts.isLanguageAvailable(locale);
            } catch (Exception accessException) {
                setTtsEnabled(false);
                Toast.makeText(SettingsActivity.this, R.string.not_avail, Toast.LENGTH_SHORT).show();
                ttsCheckBox.setChecked(false);
            }
            if(res!=TextToSpeech.LANG_AVAILABLE && res != TextToSpeech.LANG_COUNTRY_AVAILABLE && res != TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                setTtsEnabled(false);
                Toast.makeText(SettingsActivity.this, R.string.not_avail, Toast.LENGTH_SHORT).show();
                ttsCheckBox.setChecked(false);
            }
            try {
                tts.shutdown();
                tts.stop();
                tts = null;
            } catch (Exception e) { }
        } else {
            setTtsEnabled(false);
            Toast.makeText(SettingsActivity.this, R.string.not_avail, Toast.LENGTH_SHORT).show();
            ttsCheckBox.setChecked(false);
        }
    }

    /**
     * Releases the store, copies the internal backup over the live database file, then sets the
     * store up again and closes the screen. Any error leaves an access error notice.
     */
    public void onInternalRestore(View item) {
        try {
            if(EventStore.instance!=null) EventStore.instance.releaseDatabase();
            EventStore.copyFile(new File(backupDbPath), new File(DatabaseHelper.dbPath + DatabaseHelper.dbFileName));
            EventStore.initDatabase();
            Toast.makeText(this, "OK!", Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            Toast.makeText(this, "Access error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the invite code to confirm_invite.py only with a token of at least 10 characters; the
     * progress dialog is shown either way.
     */
    public void onCheckInvite(View item) {
        String invite = inviteCheckEditText.getText().toString();
        if(SyncManager.token != null && SyncManager.token.length() >= 10) {
            String url = SyncManager.baseUrl + "confirm_invite.py?credentials=" + SyncManager.token;
            JSONObject json = new JSONObject();
            try {
                json.put("invite", invite);
            } catch (Exception ex) {}
            SyncManager syncManager = new SyncManager(7, true);
            HttpFetchThread fetchThread = new HttpFetchThread(url, syncManager, 10, 7, json.toString());
            fetchThread.schedule();
        }
        BaseScheduleActivity.showProgressDialog(this);
    }

    /**
     * The field must hold the login on the first line and the device name after it. A split limit
     * of 2 keeps later lines in the device part: user1 on one line and tablet on the next gives
     * login user1 and device tablet.
     */
    public void onCreateInvite(View item) {
        String fields = inviteCreateEditText.getText().toString();
        String[] data = fields.split("\n", 2);
        if(data.length < 2) {
            Toast.makeText(this, "1) "+getString(R.string.sett_login)+"\n2) "+getString(R.string.sett_dev_name), Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("login", data[0].trim());
            json.put("device",  data[1].trim());
        } catch (Exception ex) {}
        if(SyncManager.token != null && SyncManager.token.length() >= 10) {
            String url = SyncManager.baseUrl + "create_invite.py?credentials=" + SyncManager.token;
            SyncManager syncManager = new SyncManager(6, true);
            HttpFetchThread fetchThread = new HttpFetchThread(url, syncManager, 10, 6, json.toString());
            fetchThread.schedule();
        }
        BaseScheduleActivity.showProgressDialog(this);
    }

    /**
     * True from API 23 when the app is not exempt from battery optimisation; earlier systems have
     * no such setting, so false.
     */
    public static boolean isBatteryOptimized(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        PowerManager powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
        if (powerManager == null) return false;
        return !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public void openPowerSaver(View item) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * True from API 31 when exact alarms may not be scheduled; earlier systems give false.
     */
    public static boolean isExactAlarmRestricted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return !alarmManager.canScheduleExactAlarms();
    }

    public void openExactTimers(View item) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Chooses a maker-specific autostart screen by Build.MANUFACTURER, compared without case, and
     * returns it only when the package manager finds an activity for it. Otherwise, or on any
     * error, it returns null.
     */
    public final Intent findAutoStartIntent() {
        Intent results = null;
        try {
            Intent candidate = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                candidate.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                candidate.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                candidate.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                candidate.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                candidate.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            candidate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            if (getPackageManager().queryIntentActivities(candidate, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) results = candidate;
        } catch (Exception e) {}
        return results;
    }

    /**
     * Rechecked on every resume, so returning from the system screens the buttons open updates
     * this block. With neither restriction the whole power block is hidden and the method returns.
     * Otherwise the autostart, exact alarm and battery buttons are each shown only when they
     * apply.
     */
    @Override
    public final void onResume() {
        super.onResume();
        View powerSaver = findViewById(R.id.power_saver);
        boolean isExactAlarmRestrictedMode = isExactAlarmRestricted(this);
        boolean isBatteryOptimizedMode = isBatteryOptimized(this);
        if(!isBatteryOptimizedMode && !isExactAlarmRestrictedMode) {
            if(powerSaver != null) {
                powerSaver.setVisibility(View.GONE);
            }
            return;
        } else if(powerSaver != null) {
            powerSaver.setVisibility(View.VISIBLE);
        }
        View checkAutostart = findViewById(R.id.check_autostart);
        if(checkAutostart != null) {
            Intent autostartIntent = findAutoStartIntent();
            if(autostartIntent != null) {
                checkAutostart.setVisibility(View.VISIBLE);
            } else {
                checkAutostart.setVisibility(View.GONE);
            }
        }
        if(isExactAlarmRestrictedMode) {
            findViewById(R.id.exact_timers_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.exact_timers_button).setVisibility(View.GONE);
        }
        if(isBatteryOptimizedMode) {
            findViewById(R.id.battary_safe_mode_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.battary_safe_mode_button).setVisibility(View.GONE);
        }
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
     * Stops the preview and saves fields that are not written on each edit: the greeting with HTML
     * stripped and the vibration pattern. Only the fields of the current speech mode are saved:
     * folder id and token for mode 2, the URL for mode 3. For mode 3 the assets loader is then
     * called with the application context.
     */
    @Override
    public final void onPause() {
        onStopMusicSet(null);
        super.onPause();
        SharedPreferences.Editor soundEditor = getSharedPreferences("sound_helper", Context.MODE_PRIVATE).edit();
        soundEditor.putString("tts_greets", ScheduleText.stripHtml(ttsGreetingsEditText.getText().toString()));
        soundEditor.putString("vibration", Receiver.vibrationText);
        soundEditor.apply();
        int voiceMode = VoiceInput.voiceMode;
        if (voiceMode == 2) {
            SharedPreferences.Editor networkEditor = getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE).edit();
            networkEditor.putString("yandex_folder_id", ((EditText) findViewById(R.id.yandex_folder_id)).getText().toString().trim());
            networkEditor.putString("yandex_token", ((EditText) findViewById(R.id.yandex_token)).getText().toString().trim());
            networkEditor.commit();
        } else if (voiceMode == 3) {
            SharedPreferences.Editor networkEditor = getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE).edit();
            networkEditor.putString("kaldi_url", ((EditText) findViewById(R.id.kaldi_url)).getText().toString().trim());
            networkEditor.commit();
            com.justai.aimybox.speechkit.kaldi.KaldiAssets.fromApkAssets(MyApplication.appContext);
        }
    }

    public void onAutoStartClick(View item) {
        try {
            // Opens the autostart screen found by findAutoStartIntent, if any; errors are ignored.
            Intent intent = findAutoStartIntent();
            if(intent != null) {
                startActivity(intent);
            }
        } catch (Exception e) {}
    }

    /**
     * Shows the list of linked devices from SyncManager under the remove title, passing a
     * RemoveDevicesTask for the choice.
     */
    public void onRemoveSet(View item) {
        BaseScheduleActivity.showProgressDialog(this);
        SyncManager.showLinkedDevices(this, (getString(R.string.sett_remove)), false, new RemoveDevicesTask());
    }

    /**
     * Starts the voice place editor for a new entry. State is cleared and selectedIndex set to -1,
     * so the result for request 130 appends.
     */
    public void onStartMapEditor(View item) {
        MapEditor.resetState();
        PictureActivity.clearPicture();
        Intent intent = new Intent(this, MapEditor.class);
        selectedIndex = -1;
        intent.putExtra("voice_settings", 1);
        this.startActivityForResult(intent, 130);
    }

    /**
     * With any panel open, back only closes the panels. Otherwise, if the Google header was opened
     * and sign-in data exists, a calendar or task list id that differs from the stored one is
     * saved as kind 2 or 3, its visit flags are reset and extra 1 or 5 is cleared; then the screen
     * finishes. onDestroy runs the same comparison.
     */
    @Override
    public final void onBackPressed() {
        hideKeyboard();
        if(geoVoiceLayout.getVisibility() == View.VISIBLE || dbOptionsLayout.getVisibility() == View.VISIBLE || wearOptionsLayout.getVisibility() == View.VISIBLE || uiOptionsLayout.getVisibility() == View.VISIBLE || soundOptionsLayout.getVisibility() == View.VISIBLE
                || shareOptionsLayout.getVisibility() == View.VISIBLE || googleOptionsLayout.getVisibility() == View.VISIBLE) {
            resetOptionPanels();
        } else {
            if(calendarSyncRequested == true && GoogleCalendarSync.hasStoredAuth(this)) {
                EventStore.initDatabase();
                String[] calendarBonuses = EventStore.instance.getBonus2(2);
                String s1 = calendarBonuses[0];
                if(s1.equals(selectedCalendarId)==false) {
                    EventStore.instance.resetVisitFlags();
                    EventStore.instance.saveExtras(2, selectedCalendarId, null);
                    EventStore.instance.saveExtras(1, "", null);
                    Toast.makeText(MyApplication.appContext, "Calendar was changed", Toast.LENGTH_SHORT).show();
                }
                String[] taskBonuses = EventStore.instance.getBonus2(3);
                String s2 = taskBonuses[0];
                if(s2.equals(selectedTaskListId)==false) {
                    EventStore.instance.resetOpenTaskVisitFlags();
                    EventStore.instance.saveExtras(3, selectedTaskListId, null);
                    EventStore.instance.saveExtras(5, "", null);
                    Toast.makeText(MyApplication.appContext, "Tasks list was changed", Toast.LENGTH_SHORT).show();
                }
            }
            this.finish();
        }
        // The diagnostics loop is stopped whether or not the screen finishes.
        if(emergencyHandler!=null) {
            try {
                emergencyHandler.removeCallbacksAndMessages(null);
                emergencyHandler = null;
            } catch (Exception e) {}
        }
    }

    /**
     * Also covers leaving without the back key: the same calendar and task list comparison runs,
     * then the preview and probe engine are stopped, instance is cleared and the refresh loop is
     * removed. VoiceInput.loadVoiceMode is called last, with errors ignored.
     */
    @Override
    public final void onDestroy() {
        EventStore.initDatabase();
        if(calendarSyncRequested == true && GoogleCalendarSync.hasStoredAuth(this)) {
            String s1 = EventStore.instance.getBonus2(2)[0];
            if(s1.equals(selectedCalendarId)==false) {
                EventStore.instance.resetVisitFlags();
                EventStore.instance.saveExtras(2, selectedCalendarId, null);
                EventStore.instance.saveExtras(1, "", null);
                Toast.makeText(SettingsActivity.this, "Calendar was changed", Toast.LENGTH_SHORT).show();
            }
            String s2 = EventStore.instance.getBonus2(3)[0];
            if(s2.equals(selectedTaskListId)==false) {
                EventStore.instance.resetOpenTaskVisitFlags();
                EventStore.instance.saveExtras(3, selectedTaskListId, null);
                EventStore.instance.saveExtras(5, "", null);
                Toast.makeText(SettingsActivity.this, "Tasks list was changed", Toast.LENGTH_SHORT).show();
            }
        }
        onStopMusicSet(null);
        if (tts != null) {
            try {
                tts.shutdown();
                tts.stop();
                tts = null;
            } catch (Exception e) { }
        }
        SettingsActivity.instance = null;
        super.onDestroy();
        if(emergencyHandler!=null) {
            try {
                emergencyHandler.removeCallbacksAndMessages(null);
                emergencyHandler = null;
            } catch (Exception e) {}
        }
        try {
            VoiceInput.loadVoiceMode();
        } catch (Exception error) {}
    }

    /**
     * Preview player; null while nothing plays.
     */
    public MediaPlayer mediaPlayer=null;

    /**
     * Posted by onPlayMusicSet to end a preview after the close time; it also resets the play and
     * stop buttons.
     */
    public final Runnable stopSoundRunnable = new Runnable() {
        public void run() {
            if(mediaPlayer!=null) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playSoundButton.setVisibility(View.VISIBLE);
                    stopSoundButton.setVisibility(View.GONE);
                } catch (Exception e) {}
            }
            mediaPlayer=null;
        }
    };

    /**
     * Handler holding the timed stop; a new one is created for each preview.
     */
    public Handler soundHandler = null;

    /**
     * Plays the selected slot's sound on the ring stream. The label is used as a URI when longer
     * than 4 characters and not default. Otherwise slots 1, 2 and 4 use the default notification
     * sound and the others the default ringtone, swapped for a valid ringtone when missing or
     * pointing to a missing file. Only slot 0 loops, and each preview stops after
     * Receiver.notifyIdBase ms, such as 30000 ms for a 30 s close time. Any error releases the
     * player.
     */
    public void onPlayMusicSet(View item) {
        try {
            String uri = soundTitleText.getText().toString();
            Uri notification;
            if (uri == null) uri = "Default";
            if (uri.length() > 4 && uri.equalsIgnoreCase("default") == false) {
                notification = Uri.parse(uri);
            } else {
                if (selectedSoundSlot == 1 || selectedSoundSlot == 2 || selectedSoundSlot == 4) {
                    notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    try {
                        if (notification == null || ("file".equals(notification.getScheme()) && new File(notification.getPath()).exists() == false)) {
                            notification = RingtoneManager.getValidRingtoneUri(this);
                        }
                    } catch (Exception ex2) {
                        // ignore
                    }
                }
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, notification);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int soundChannel2 = AudioManager.STREAM_RING;
            mediaPlayer.setAudioStreamType(soundChannel2);
            mediaPlayer.setLooping(selectedSoundSlot == 0);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    try {
                        mp.release();
                        mediaPlayer = null;
                        playSoundButton.setVisibility(View.VISIBLE);
                        stopSoundButton.setVisibility(View.GONE);
                        if(soundHandler!=null) soundHandler.removeCallbacks(stopSoundRunnable);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            playSoundButton.setVisibility(View.GONE);
            stopSoundButton.setVisibility(View.VISIBLE);
            soundHandler = new Handler(Looper.getMainLooper());
            soundHandler.postDelayed(stopSoundRunnable, Receiver.notifyIdBase);
        } catch (Exception ex) {
            if (mediaPlayer != null) {
                try { mediaPlayer.release(); } catch (Exception e) {}
                mediaPlayer = null;
            }
        }
    }

    /**
     * Does nothing when no preview plays; otherwise stops and releases the player, restores the
     * buttons and cancels the timed stop.
     */
    public void onStopMusicSet(View item) {
        if(mediaPlayer == null) return;
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playSoundButton.setVisibility(View.VISIBLE);
            stopSoundButton.setVisibility(View.GONE);
            if(soundHandler!=null) soundHandler.removeCallbacks(stopSoundRunnable);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Plays Receiver.currentVibration once.
     */
    public void onPlayVibration(View item) {
        Receiver.vibrate2(Receiver.currentVibration);
    }

    /**
     * Applies the typed base URL, opens the resulting server address in a browser, puts that
     * address back in the field as SyncManager returns it, and saves the settings.
     */
    public void openServerInstallation(View item) {
        try {
            SyncManager.setBaseUrl(serverBaseUrlEditText.getText().toString().trim());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SyncManager.getServerUrl()));
            serverBaseUrlEditText.setText(SyncManager.getServerUrl());
            SyncManager.saveSettings();
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(SettingsActivity.this, "No browser installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static, so it runs with only the application context. It removes notification -111 and flips
     * the wearable enabled flag. Turning it on writes with commit and then shows the wear voice
     * notification; turning it off writes with apply.
     */
    public static void toggleWearable() {
        Receiver.cancelNotification(MyApplication.appContext, -111);
        SharedPreferences sharedSettingsPreferences = MyApplication.appContext.getSharedPreferences("wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedSettingsPreferences.edit();
        boolean isEnable = sharedSettingsPreferences.getBoolean("enabled", false);
        if(isEnable) {
            sharedPrefEditor.putBoolean("enabled",false);
            sharedPrefEditor.apply();
        } else {
            sharedPrefEditor.putBoolean("enabled",true);
            sharedPrefEditor.commit();
            Receiver.showWearVoiceNotification(MyApplication.appContext, null, null, false);
        }
    }
}
