/*
 * Runs Google Calendar and Tasks sync end to end under Robolectric, with a fresh API server
 * process for each test. start points the app's root-URL preference at that server, clears the
 * static sync, premium and database state, and gets a token for the test's own requests, so it
 * must run before any call. call, addEvent and taskListId change the account on the server.
 * signedIn goes through the settings screen's sign-in with a hand-built Play services result,
 * while chooseAndSignIn sets the same state directly. periodicSync fires the receiver and waits
 * for the threads it starts, and the assertions then read the local EventStore and the server's
 * lists.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.tasks.model.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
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
import app.fetch.SyncManagerTest;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_services.Receiver;
import ru.talrolor.schedule.flow_settings.GeoVoiceActivity;
import ru.talrolor.schedule.flow_settings.SettingsActivity;

/**
 * Google Calendar and Tasks sync against the stand-in for Google's servers (stubs/googleapi), started
 * here as a subprocess and reached through Calendar_auth/api_root. The test plays the Google account's
 * other clients (the web calendar) through the same API.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleCalendarSyncTest {
    /**
     * The server process for this test; stop destroys it.
     */
    Process server;
    /**
     * Base URL of the server, read from its first output line; every request path is appended to
     * it.
     */
    String root;
    /**
     * Token sent as a Bearer header by call; it is still null during the request in start that
     * obtains it, so that request goes out without Authorization.
     */
    String seedToken;

    @Before
    public void start() throws Exception {
        // Runs the server's source file with the launcher of the JVM running the tests;
        // redirectErrorStream merges its stderr into the stream read below.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/googleapi/GoogleApiServer.java", "0").redirectErrorStream(true).start();
        // Blocks until the server prints its first line; if the process exits first, readLine
        // returns null and the next line throws.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        root = line.substring(line.indexOf("http"));
        // commit writes synchronously, so the sync code reads the new root at once.
        prefs().edit().putString(GoogleCalendarSync.ROOT_URL_KEY, root).commit();
        // These statics outlive a single test in the same JVM, so each is cleared before every
        // test.
        MainActivity.premiumActive = false;
        SyncManager.token = "";
        GoogleCalendarSync.resetState();
        GoogleCalendarSync.authCode = "";
        GoogleCalendarSync.calendarId = "";
        GoogleCalendarSync.taskListId = "";
        GoogleCalendarSync.accountName = "";
        GoogleCalendarSync.lastRunTime = 0;
        GoogleCalendarSync.statusLog = "";
        // With both nulled, the next EventStore.initDatabase opens a fresh store and connection.
        EventStore.instance = null;
        DatabaseHelper.dbConnection = null;
        // JUnit creates a new instance for each test, so seedToken is null here and this exchange
        // of the code "web-client" is sent unauthenticated.
        seedToken = new JSONObject(call("POST", "token", "grant_type=authorization_code&code=web-client")).getString("access_token");
    }

    @After
    public void stop() {
        // Some tests turn premium on; resetting it keeps later tests in the free state.
        MainActivity.premiumActive = false;
        server.destroy();
    }

    static android.content.SharedPreferences prefs() {
        // The preferences file the sync code reads; mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Calendar_auth", 0);
    }

    /** A call to the stand-in, as Google's other clients make them. */
    String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(root + path).openConnection();
        c.setRequestMethod(method);
        // Later requests carry the account's token, as a signed-in web client would.
        if (seedToken != null) c.setRequestProperty("Authorization", "Bearer " + seedToken);
        if (body != null) {
            c.setDoOutput(true);
            // A body starting with "{" is sent as JSON, anything else as a form.
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above the error stream is read instead, so failed requests return
        // their body rather than throwing; a missing stream gives "".
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    String taskListId() throws Exception {
        // Takes the first task list of the account; a JSONException follows if there is none.
        return new JSONObject(call("GET", "tasks/v1/users/@me/lists", null)).getJSONArray("items").getJSONObject(0).getString("id");
    }

    String addEvent(String summary, long start) throws Exception {
        // The event ends 3600000 ms (one hour) after its start; the returned id is used later to
        // delete it.
        return new JSONObject(call("POST", "calendar/v3/calendars/primary/events", "{\"summary\":\"" + summary
                + "\",\"start\":{\"dateTime\":\"" + new DateTime(start) + "\"},\"end\":{\"dateTime\":\""
                + new DateTime(start + 3600000) + "\"}}")).getString("id");
    }

    /** Idles the main looper (and its clock) until the condition holds, for at most 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 20000 ms of real time; on timeout the failure shows the sync status log.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out\n" + GoogleCalendarSync.statusLog);
            // idleFor advances the main looper's clock by 50 ms and runs what falls due, while the
            // sleep gives background sync threads real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static void click(Activity activity, int text) {
        // Finds the view by its displayed text, then idle runs the work the click posted.
        SyncManagerTest.byText(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result Play services hands back for a sign-in with a server auth code. */
    static Intent signInResult(String serverAuthCode) {
        Parcel parcel = Parcel.obtain();
        // Writes the server auth code and one calendar scope as fields of a safe parcel, the form
        // GoogleSignInAccount is read from.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 7, serverAuthCode, false);
        SafeParcelWriter.writeTypedList(parcel, 10, Arrays.asList(new Scope("https://www.googleapis.com/auth/calendar")), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds the parcel; without it createFromParcel would start reading after the written
        // data.
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    static SettingsActivity signedIn() throws Exception {
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicking the access button starts the sign-in activity for a result, which is caught and
        // answered with a successful sign-in.
        click(settings, R.string.access_google_api_button);
        Intent signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_OK, signInResult("4/server-auth-code"));
        // The settings screen fills the spinners once the lists arrive from the server; three
        // entries mark that the fetch has finished.
        waitFor(() -> ((Spinner) settings.findViewById(R.id.spinnerTasks)).getCount() == 3);
        return settings;
    }

    @Test
    public void signInInThePaidVersionSavesTheCodeAndListsCalendarsAndTaskLists() throws Exception {
        // Premium must be on before the sign-in, or the screen refuses it as in the next test.
        MainActivity.premiumActive = true;
        SettingsActivity settings = signedIn();
        assertEquals("4/server-auth-code", prefs().getString("code", ""));
        // A saved refresh token shows the code was exchanged with the server, not only stored.
        assertTrue(prefs().getString("google_refresh", "").length() > 10);
        Spinner calendars = settings.findViewById(R.id.spinnerCalendar);
        assertEquals(3, calendars.getCount());
        // Entry 1 is the account's primary calendar; entry 2 is the create choice used in
        // calendarIsCreatedAndTaskListChosenInSettings.
        assertEquals("Calendar", calendars.getItemAtPosition(1));
        assertEquals("My Tasks", ((Spinner) settings.findViewById(R.id.spinnerTasks)).getItemAtPosition(1));
    }

    @Test
    public void signInIsRefusedInTheFreeVersion() throws Exception {
        // premiumActive is still false from start.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.string.access_google_api_button);
        assertEquals(settings.getString(R.string.not_in_free), ShadowToast.getTextOfLatestToast());
        // No sign-in activity is started when refused.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertFalse(GoogleCalendarSync.canSync(settings));
    }

    static boolean hasEvent(String title, int mode) {
        // Opens the store if needed, then matches titles exactly among events of the given mode.
        EventStore.initDatabase();
        for (Alarm a : EventStore.instance.queryEventsByMode(mode, 0)) if (title.equals(a.title)) return true;
        return false;
    }

    /** The alarm the periodic check sets (-8) arrives, some time after the last one; waits for the sync threads. */
    static void periodicSync() throws Exception {
        // Clears the last-run time and both last-sync stamps so the receiver does not skip the
        // sync as too recent.
        GoogleCalendarSync.lastRunTime = 0;
        prefs().edit().putLong("last_sync0", 0).putLong("last_sync3", 0).commit();
        // Threads alive before the broadcast; only threads started afterwards with default
        // "Thread-" names are waited for.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        new Receiver().onReceive(RuntimeEnvironment.getApplication(), Receiver.buildAlarmIntent(RuntimeEnvironment.getApplication(), -8));
        for (final Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) waitFor(() -> !thread.isAlive());
        // Runs the work the sync threads posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signed in (the code not yet exchanged), with the calendar and the task list chosen. */
    void chooseAndSignIn() throws Exception {
        MainActivity.premiumActive = true;
        // Only the code is stored; no token has been exchanged yet, so the sync must do the
        // exchange itself.
        prefs().edit().putString("code", "4/server-auth-code").commit();
        GoogleCalendarSync.loadAuthCode();
        EventStore.initDatabase();
        // Extras slot 2 holds the calendar id and its name, slot 3 the task list id and its name,
        // as the settings test reads them back.
        EventStore.instance.saveExtras(2, "primary", "Calendar");
        EventStore.instance.saveExtras(3, taskListId(), "My Tasks");
    }

    @Test
    public void periodicSyncPullsEventsAndTasksAndKeepsTheSyncToken() throws Exception {
        chooseAndSignIn();
        // Due 86400000 ms (one day) from now.
        String first = addEvent("Dentist", System.currentTimeMillis() + 86400000L);
        call("POST", "tasks/v1/lists/" + taskListId() + "/tasks", "{\"title\":\"Pay rent\"}");
        periodicSync();
        assertTrue(hasEvent("Dentist", 0));
        assertTrue(hasEvent("Pay rent", 11));
        // After a sync, extras slot 1 holds the calendar sync token.
        String token = EventStore.instance.getBonus2(1)[0];

        // a second sync with the kept token gets only the changes: a new event and a cancelled one
        addEvent("Haircut", System.currentTimeMillis() + 2 * 86400000L);
        call("DELETE", "calendar/v3/calendars/primary/events/" + first, null);
        periodicSync();
        assertTrue(hasEvent("Haircut", 0));
        // The cancelled event is not removed locally; it is kept under mode 8.
        assertTrue(hasEvent("Dentist", 8));
        // The incremental sync stores the newer token it received.
        assertFalse(token.equals(EventStore.instance.getBonus2(1)[0]));
    }

    @Test
    public void calendarIsCreatedAndTaskListChosenInSettings() throws Exception {
        MainActivity.premiumActive = true;
        SettingsActivity settings = signedIn();
        final Spinner calendars = settings.findViewById(R.id.spinnerCalendar);
        calendars.setSelection(2); // "+ Create new": the name is asked for on the voice prompt screen
        shadowOf(Looper.getMainLooper()).idle();
        // The create choice opens GeoVoiceActivity for a result; the name is then read from its
        // static savedText1, which is set before the result is delivered.
        Intent prompt = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(GeoVoiceActivity.class.getName(), prompt.getComponent().getClassName());
        GeoVoiceActivity.savedText1 = "Work";
        shadowOf(settings).receiveResult(prompt, Activity.RESULT_OK, new Intent());
        // The new calendar is created on the server and added to the spinner, making four entries.
        waitFor(() -> calendars.getCount() == 4);
        String work = EventStore.instance.getBonus2(2)[0];
        assertEquals("Work", EventStore.instance.getBonus2(2)[1]);
        // The server's list holds the new id with the name "Work" in this exact JSON form.
        assertTrue(call("GET", "calendar/v3/users/me/calendarList", null).contains("\"id\":\"" + work + "\",\"summary\":\"Work\""));

        // Opens the Google panel, where the task list spinner is.
        click(settings, R.string.sett_google);
        ((Spinner) settings.findViewById(R.id.spinnerTasks)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        settings.onBackPressed(); // closes the panel
        settings.onBackPressed(); // leaves the screen with the choice
        // The chosen list is written to slot 3 only when the screen is left, and the new calendar
        // stays in slot 2.
        assertEquals(taskListId(), EventStore.instance.getBonus2(3)[0]);
        assertEquals(work, EventStore.instance.getBonus2(2)[0]);
    }

    @Test
    public void reSyncButtonsMakeTheNextSyncAFullOne() throws Exception {
        chooseAndSignIn();
        addEvent("Dentist", System.currentTimeMillis() + 86400000L);
        call("POST", "tasks/v1/lists/" + taskListId() + "/tasks", "{\"title\":\"Pay rent\"}");
        periodicSync();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each button empties the stored token for its side, slot 1 for the calendar and slot 5
        // for the tasks, so the next sync finds no token.
        click(settings, R.string.sett_resync_cal);
        click(settings, R.string.sett_resync_task);
        assertEquals("Google Tasks will be re-synchronized within a few hours", ShadowToast.getTextOfLatestToast());
        assertEquals("", EventStore.instance.getBonus2(1)[0]);
        assertEquals("", EventStore.instance.getBonus2(5)[0]);

        // Cleared so the checks below only see messages from the next sync.
        GoogleCalendarSync.statusLog = "";
        periodicSync();
        assertTrue(GoogleCalendarSync.statusLog, GoogleCalendarSync.statusLog.contains("Calendar complete re-sync started"));
        assertTrue(GoogleCalendarSync.statusLog.contains("Tasks full re-sync started"));
        // The full sync stores a new calendar token.
        assertTrue(EventStore.instance.getBonus2(1)[0].length() > 0);
    }

    @Test
    public void diagnosticsShowTheSyncState() throws Exception {
        MainActivity.premiumActive = true;
        SettingsActivity settings = signedIn();
        click(settings, R.string.sett_google);
        click(settings, R.string.sett_diagnostics);
        String text = ((TextView) settings.findViewById(R.id.debugInfo)).getText().toString();
        // The access code is shown cut to its first 10 characters: "4/server-auth-code" becomes
        // "4/server-a...".
        assertTrue(text, text.contains("Internet:True,  SyncStatus:True\nSyncReason: OK\nAccessCode: 4/server-a..."));
        assertTrue(text, text.contains("Auth:True,  RefreshToken:True\nCalendar:True,  Tasks:True"));
        assertTrue(text, text.contains("Lists refreshed"));
    }

    @Test
    public void syncIsForThePaidVersionAndNotBesideTheOwnSyncServer() {
        Context app = RuntimeEnvironment.getApplication();
        // In the free version sync is refused, and premiumState is set to 3.
        assertFalse(GoogleCalendarSync.canSync(app));
        assertEquals(3, GoogleCalendarSync.premiumState);
        MainActivity.premiumActive = true;
        assertFalse(GoogleCalendarSync.canSync(app)); // kept until checked again
        // startSync checks the state again, so the next canSync sees premium on.
        GoogleCalendarSync.startSync();
        SyncManager.token = "own-server-token";
        // Sync is refused while SyncManager holds a token for the app's own sync server, and
        // premiumState becomes 2.
        assertFalse(GoogleCalendarSync.canSync(app));
        assertEquals(2, GoogleCalendarSync.premiumState);
        GoogleCalendarSync.startSync();
        SyncManager.token = "";
        assertTrue(GoogleCalendarSync.canSync(app));
        assertFalse(GoogleCalendarSync.shouldSyncNow()); // nothing signed in
    }

    @Test
    public void rejectedSyncTokenStartsAFullSync() throws Exception {
        chooseAndSignIn();
        addEvent("Dentist", System.currentTimeMillis() + 86400000L);
        // Plants a calendar sync token the server rejects.
        EventStore.instance.saveExtras(1, "st999", "ok");
        // Set directly because chooseAndSignIn stores the calendar only in EventStore.
        GoogleCalendarSync.calendarId = "primary";
        // Runs the calendar sync on the test thread, so no waiting is needed.
        new CalendarSyncTask().run();
        assertTrue(GoogleCalendarSync.statusLog, GoogleCalendarSync.statusLog.contains("Calendar complete re-sync started after ERROR"));
        assertTrue(hasEvent("Dentist", 0));
        // The full sync stores the token the server returns for it.
        assertEquals("st1", EventStore.instance.getBonus2(1)[0]);
    }

    @Test
    public void usedSignInCodeAsksToSignInAgain() throws Exception {
        // Exchanging the code once here makes the app's own exchange of it fail.
        call("POST", "token", "grant_type=authorization_code&code=4/used-code");
        MainActivity.premiumActive = true;
        prefs().edit().putString("code", "4/used-code").commit();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.string.sett_get_lists);
        // The failure is reported as a toast from a background sync, so the test waits for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(GoogleCalendarSync.authFailed);
        assertEquals("Auth error - \"" + settings.getString(R.string.access_google_api_button) + "\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleItemsBecomeLocalEvents() {
        Event timed = new Event().setSummary("Standup").setStart(new EventDateTime().setDateTime(new DateTime(1800000000000L)))
                .setRecurrence(Arrays.asList("RRULE:FREQ=DAILY;INTERVAL=3"));
        Alarm item = GoogleCalendarSync.toReminderItem(timed);
        java.util.Calendar local = java.util.Calendar.getInstance();
        local.setTimeInMillis(1800000000000L);
        assertEquals(0, item.onDemand);
        // Hour and minute are compared in the JVM's default time zone, the same one the conversion
        // uses.
        assertEquals(local.get(java.util.Calendar.HOUR_OF_DAY) + ":" + local.get(java.util.Calendar.MINUTE), item.hour + ":" + item.minute);
        assertEquals(8, item.dataType); // every 3 days

        Event allDay = new Event().setSummary("Holiday").setStart(new EventDateTime().setDate(new DateTime("2027-05-09")))
                .setRecurrence(Arrays.asList("RRULE:FREQ=YEARLY"));
        item = GoogleCalendarSync.toReminderItem(allDay);
        // All-day events get onDemand 2, the shown day and month, and a fixed time of 9:05.
        assertEquals("2 9/4 9:5", item.onDemand + " " + item.day + "/" + item.month + " " + item.hour + ":" + item.minute);
        assertEquals(6, item.dataType); // yearly

        Event weekly = new Event().setSummary("Gym").setStart(new EventDateTime().setDateTime(new DateTime(1800000000000L)))
                .setRecurrence(Arrays.asList("RRULE:FREQ=WEEKLY;BYDAY=MO,WE"));
        item = GoogleCalendarSync.toReminderItem(weekly);
        // One bit per Calendar weekday: MONDAY is 2 and WEDNESDAY 4, so the mask is 4 | 16 = 20
        // and the string is "3 20".
        assertEquals("3 " + ((1 << java.util.Calendar.MONDAY) | (1 << java.util.Calendar.WEDNESDAY)), item.dataType + " " + item.weekDays);

        // A task with no due date gets onDemand 2 and a start time past the threshold; a dated
        // task gets its due day and a start before it.
        Alarm task = GoogleCalendarSync.taskToReminderItem(new Task().setTitle("Undated"));
        assertEquals(2, task.onDemand);
        assertTrue(task.startTime > 7944566400000L);
        task = GoogleCalendarSync.taskToReminderItem(new Task().setTitle("Due").setDue("2027-05-09T00:00:00.000Z"));
        assertEquals(9, task.day);
        assertTrue(task.startTime < 7944566400000L);
    }

    @Test
    public void taskListChangesReachTheLocalTasks() throws Exception {
        chooseAndSignIn();
        String list = taskListId();
        String rent = new JSONObject(call("POST", "tasks/v1/lists/" + list + "/tasks", "{\"title\":\"Pay rent\"}")).getString("id");
        call("POST", "tasks/v1/lists/" + list + "/tasks", "{\"title\":\"Call bank\",\"due\":\"2027-05-09T00:00:00.000Z\"}");
        periodicSync();
        assertTrue(hasEvent("Pay rent", 11));
        assertTrue(hasEvent("Call bank", 4)); // a dated task: kept locally and taken off the task list
        // Once imported, the dated task is deleted from the server's list.
        assertFalse(call("GET", "tasks/v1/lists/" + list + "/tasks", null).contains("Call bank"));

        // Marking the task completed on the server moves the local copy from mode 11 to mode 8.
        call("PUT", "tasks/v1/lists/" + list + "/tasks/" + rent, "{\"title\":\"Pay rent\",\"status\":\"completed\"}");
        periodicSync();
        assertFalse(hasEvent("Pay rent", 11));
        assertTrue(hasEvent("Pay rent", 8));
    }

    @Test
    public void localChangesAreSentToTheChosenCalendarAndTaskList() throws Exception {
        chooseAndSignIn();
        Alarm task = new Alarm();
        task.title = "Buy milk";
        task.onDemand = 2;
        // A task of the app (onDemand 2) is sent to the chosen task list.
        task.startTime = 7952342400000L;
        EventStore.instance.insertEvent(task, null, null, null, null);
        Alarm alarm = new Alarm();
        alarm.title = "Meeting";
        alarm.timestamp = alarm.startTime = System.currentTimeMillis() + 86400000L;
        alarm.dataType = 3;
        // MONDAY is 2 and FRIDAY 6, so the mask is 4 | 64 = 68, which must be sent as BYDAY=MO,FR.
        alarm.setDaysOfWeekMask((1 << java.util.Calendar.MONDAY) | (1 << java.util.Calendar.FRIDAY));
        EventStore.instance.insertEvent(alarm, null, null, null, null);
        periodicSync();
        assertTrue(call("GET", "tasks/v1/lists/" + taskListId() + "/tasks", null).contains("\"title\":\"Buy milk\""));
        String events = call("GET", "calendar/v3/calendars/primary/events", null);
        assertTrue(events.contains("\"summary\":\"Meeting\""));
        assertTrue(events, events.contains("\"recurrence\":[\"RRULE:FREQ=WEEKLY;BYDAY=MO,FR\"]"));
        assertTrue(hasEvent("Meeting", 0)); // once, not again as an imported copy
        // Exactly one mode-0 event remains: the event pulled back from the calendar does not add a
        // second copy.
        assertEquals(1, EventStore.instance.queryEventsByMode(0, 0).size());
    }
}
