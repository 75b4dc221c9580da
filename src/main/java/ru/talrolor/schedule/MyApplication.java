/*
 * Runs process-wide startup: stores the application context in a static field, applies language
 * settings, resolves the database directory, replaces system font fields, seeds a default
 * network-error response and loads sync, notification and voice settings from shared preferences.
 * Several static fields on other classes are filled here, so code that reads them relies on
 * onCreate having run first. Failures in the optional steps are swallowed so that startup
 * continues.
 */
package ru.talrolor.schedule;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.events.DatabaseHelper;
import app.events.EventStore;
import app.fetch.HttpFetchThread;
import app.fetch.SyncManager;
import app.sync.GoogleCalendarSync;
import app.theme.BaseScheduleActivity;

import fonts.TypefaceOverride;

import org.json.JSONObject;

import ru.talrolor.schedule.flow_services.Receiver;
import ru.talrolor.schedule.utils.VoiceInput;

public final class MyApplication extends Application
{
    public static Context appContext;
    public static String packageName = "ru.talrolor.schedule";
    public static String installationId = "";
    public static String versionName = "6.69";

    @Override
    public final void onCreate()
    {
        super.onCreate();
        // Assigned before anything else so that later static helpers, including
        // Receiver.scheduleRepeatingCheck below, can use it.
        MyApplication.appContext = this.getApplicationContext();

        HttpFetchThread.updateLanguage(MyApplication.appContext);
        BaseScheduleActivity.applyLanguage(this.getApplicationContext());
        Context appContext = MyApplication.appContext = this.getApplicationContext();
        BaseScheduleActivity.applyLanguage(appContext);

        // Falls back to the hard-coded package name if the context reports none.
        if((MyApplication.packageName = appContext.getPackageName()) == null)
            MyApplication.packageName = "ru.talrolor.schedule";

        // Hard-coded default, kept if resolving the path throws or returns an unexpected name.
        DatabaseHelper.dbPath = "/data/data/ru.talrolor.schedule/databases/";
        try
        {
            DatabaseHelper.dbPath = appContext.getDatabasePath("asdasd24khyer").getAbsolutePath();
            // getDatabasePath returns the directory plus the placeholder name; cutting off its 13
            // characters leaves the directory path with a trailing separator, e.g.
            // ".../databases/".
            if (DatabaseHelper.dbPath.endsWith("asdasd24khyer"))
                DatabaseHelper.dbPath = DatabaseHelper.dbPath.substring(0, DatabaseHelper.dbPath.length() - 13);
            else
                DatabaseHelper.dbPath = "/data/data/ru.talrolor.schedule/databases/";
        }
        catch(Exception ignored)
        {DatabaseHelper.dbPath = "/data/data/ru.talrolor.schedule/databases/";}

        GoogleCalendarSync.loadAuthCode();

        // Each call replaces one static Typeface field with TypefaceOverride.sansSerifTypeface; a
        // failed call only logs.
        TypefaceOverride.overrideFontField("DEFAULT");
        TypefaceOverride.overrideFontField("DEFAULT_BOLD");
        TypefaceOverride.overrideFontField("SANS_SERIF");
        TypefaceOverride.overrideFontField("SERIF");
        TypefaceOverride.overrideFontField("MONOSPACE");

        String baseUrl = SyncManager.baseUrl;
        try
        {
            // Default error reported when the server cannot be reached
            JSONObject responses = SyncManager.emptyResponse;
            // The error entry is added only when it is absent, so an existing entry is left
            // intact.
            if(!responses.has("error"))
            {
                JSONObject error = new JSONObject();
                error.put("state", true);
                error.put("title", "Client error");
                error.put("message", "Network error. Check URL or Internet connection.");
                error.put("code", 0);
                responses.put("error", error);
            }
        }
        catch(Exception ignored)
        {}

        // Mode 0 opens the file privately; missing keys come back as empty strings.
        SharedPreferences sp = appContext.getSharedPreferences("sync_settings", 0);
        SyncManager.setBaseUrl(sp.getString("url", ""));
        SyncManager.token = sp.getString("token", "");
        SyncManager.login = sp.getString("login", "");
        SyncManager.password = sp.getString("password", "");
        SyncManager.device = sp.getString("device", "");

        SharedPreferences sound_prefs = getSharedPreferences("sound_helper", 0);
        // Defaults to 50000 when nothing has been stored.
        Receiver.notifyIdBase = sound_prefs.getInt("close_time", 50000);
        Receiver.vibrationText = sound_prefs.getString("vibration", "");

        MyApplication.installationId = sound_prefs.getString("installation_id", "");
        // An empty or very short stored ID (fewer than 3 characters) is replaced by a new
        // 9-character random string, saved asynchronously with apply so that later starts reuse
        // it.
        if(MyApplication.installationId.length() < 3)
        {
            MyApplication.installationId = EventStore.randomString(9);
            SharedPreferences.Editor ed = sound_prefs.edit();
            ed.putString("installation_id", MyApplication.installationId);
            ed.apply();
        }

        // Vibration text is set only after Receiver.vibrationText has been loaded above.
        Receiver.setVibrationText(Receiver.vibrationText);

        Receiver.scheduleRepeatingCheck(MyApplication.appContext);
        VoiceInput.loadVoiceMode();

        try
        {
            // Enables the Receiver component at runtime without killing the process; any failure
            // is ignored.
            ComponentName receiver = new ComponentName(MyApplication.appContext, Receiver.class);
            PackageManager pm = MyApplication.appContext.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        catch(Exception ignored)
        {}
    }
}
