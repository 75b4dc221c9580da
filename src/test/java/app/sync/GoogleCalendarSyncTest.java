package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import app.fetch.SyncManager;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_services.Receiver;
import ru.talrolor.schedule.flow_settings.SettingsActivity;

/**
 * Google Calendar and Tasks sync against the stand-in for Google's servers (stubs/googleapi), started
 * here as a subprocess and reached through Calendar_auth/api_root. The test plays the Google account's
 * other clients (the web calendar) through the same API.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleCalendarSyncTest {
    Process server;
    String root;
    String seedToken;

    @Before
    public void start() throws Exception {
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/googleapi/GoogleApiServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        root = line.substring(line.indexOf("http"));
        prefs().edit().putString(GoogleCalendarSync.ROOT_URL_KEY, root).commit();
        MainActivity.premiumActive = false;
        SyncManager.token = "";
        GoogleCalendarSync.resetState();
        GoogleCalendarSync.authCode = "";
        GoogleCalendarSync.calendarId = "";
        GoogleCalendarSync.taskListId = "";
        GoogleCalendarSync.accountName = "";
        GoogleCalendarSync.lastRunTime = 0;
        GoogleCalendarSync.statusLog = "";
        EventStore.instance = null;
        DatabaseHelper.dbConnection = null;
        seedToken = new JSONObject(call("POST", "token", "grant_type=authorization_code&code=web-client")).getString("access_token");
    }

    @After
    public void stop() {
        MainActivity.premiumActive = false;
        server.destroy();
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Calendar_auth", 0);
    }

    /** A call to the stand-in, as Google's other clients make them. */
    String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(root + path).openConnection();
        c.setRequestMethod(method);
        if (seedToken != null) c.setRequestProperty("Authorization", "Bearer " + seedToken);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    String taskListId() throws Exception {
        return new JSONObject(call("GET", "tasks/v1/users/@me/lists", null)).getJSONArray("items").getJSONObject(0).getString("id");
    }

    String addEvent(String summary, long start) throws Exception {
        return new JSONObject(call("POST", "calendar/v3/calendars/primary/events", "{\"summary\":\"" + summary
                + "\",\"start\":{\"dateTime\":\"" + new com.google.api.client.util.DateTime(start) + "\"},\"end\":{\"dateTime\":\""
                + new com.google.api.client.util.DateTime(start + 3600000) + "\"}}")).getString("id");
    }

    /** Idles the main looper (and its clock) until the condition holds, for at most 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out\n" + GoogleCalendarSync.statusLog);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void click(Activity activity, int text) {
        byText(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result Play services hands back for a sign-in with a server auth code. */
    static Intent signInResult(String serverAuthCode) {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 7, serverAuthCode, false);
        SafeParcelWriter.writeTypedList(parcel, 10, Arrays.asList(new Scope("https://www.googleapis.com/auth/calendar")), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    static SettingsActivity signedIn() throws Exception {
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.string.access_google_api_button);
        Intent signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_OK, signInResult("4/server-auth-code"));
        waitFor(() -> ((Spinner) settings.findViewById(R.id.spinnerTasks)).getCount() == 3);
        return settings;
    }

    @Test
    public void signInInThePaidVersionSavesTheCodeAndListsCalendarsAndTaskLists() throws Exception {
        MainActivity.premiumActive = true;
        SettingsActivity settings = signedIn();
        assertEquals("4/server-auth-code", prefs().getString("code", ""));
        assertTrue(prefs().getString("google_refresh", "").length() > 10);
        Spinner calendars = settings.findViewById(R.id.spinnerCalendar);
        assertEquals(3, calendars.getCount());
        assertEquals("Calendar", calendars.getItemAtPosition(1));
        assertEquals("My Tasks", ((Spinner) settings.findViewById(R.id.spinnerTasks)).getItemAtPosition(1));
    }

    @Test
    public void signInIsRefusedInTheFreeVersion() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.string.access_google_api_button);
        assertEquals(settings.getString(R.string.not_in_free), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertFalse(GoogleCalendarSync.canSync(settings));
    }

    static boolean hasEvent(String title, int mode) {
        EventStore.initDatabase();
        for (Alarm a : EventStore.instance.queryEventsByMode(mode, 0)) if (title.equals(a.title)) return true;
        return false;
    }

    /** The alarm the periodic check sets (-8) arrives and the sync threads run to their end. */
    static void periodicSync() throws Exception {
        GoogleCalendarSync.lastRunTime = 0;
        prefs().edit().putLong("last_sync0", 0).putLong("last_sync3", 0).commit();
        EventStore.initDatabase();
        EventStore.instance.saveExtras(5, EventStore.instance.getBonus2(5)[0], ""); // "ok" again when the tasks are in
        final String calendarToken = EventStore.instance.getBonus2(1)[0];
        new Receiver().onReceive(RuntimeEnvironment.getApplication(), Receiver.buildAlarmIntent(RuntimeEnvironment.getApplication(), -8));
        waitFor(() -> !EventStore.instance.getBonus2(1)[0].equals(calendarToken) && "ok".equals(EventStore.instance.getBonus2(5)[1]));
    }

    @Test
    public void periodicSyncPullsEventsAndTasksAndKeepsTheSyncToken() throws Exception {
        MainActivity.premiumActive = true;
        String first = addEvent("Dentist", System.currentTimeMillis() + 86400000L);
        String list = taskListId();
        call("POST", "tasks/v1/lists/" + list + "/tasks", "{\"title\":\"Pay rent\"}");
        prefs().edit().putString("code", "4/server-auth-code").commit();
        GoogleCalendarSync.loadAuthCode();
        EventStore.initDatabase();
        EventStore.instance.saveExtras(2, "primary", "Calendar");
        EventStore.instance.saveExtras(3, list, "My Tasks");

        periodicSync();
        assertTrue(hasEvent("Dentist", 0));
        assertTrue(hasEvent("Pay rent", 11));
        String token = EventStore.instance.getBonus2(1)[0];

        // a second sync with the kept token gets only the changes: a new event and a cancelled one
        addEvent("Haircut", System.currentTimeMillis() + 2 * 86400000L);
        call("DELETE", "calendar/v3/calendars/primary/events/" + first, null);
        periodicSync();
        assertTrue(hasEvent("Haircut", 0));
        assertFalse(hasEvent("Dentist", 0));
        assertFalse(token.equals(EventStore.instance.getBonus2(1)[0]));
    }
}
