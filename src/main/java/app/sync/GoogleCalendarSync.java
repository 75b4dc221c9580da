/*
 * Holds all Google sync state in static fields: the stored OAuth tokens, Calendar and Tasks
 * clients built on one shared credential, a cached premium check, and a rolling text log. The
 * usual order is startSync, then shouldSyncNow or canSync, then getCredential, then
 * initCalendarService and initTasksService, and only then syncCalendar, syncTasks or refreshLists.
 * The init and sync methods return at once while the credential, service or target id is missing.
 * Uploads take unsent local events from EventStore and write back the Google id and a "Calendar::"
 * or "Tasks::" address through markVisited. toReminderItem and taskToReminderItem go the other
 * way, merging a Google item into the matching local Alarm or into a new one.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleOAuthConstants;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.CalendarListEntry;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.TasksScopes;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.alarm.Alarm;
import app.alarm.EventExtras;
import app.events.EventStore;
import app.fetch.SyncManager;
import app.text.ScheduleText;
import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;

/**
 * Google Calendar and Tasks sync state: the sign-in's server auth code and the tokens it is exchanged
 * for (preferences "Calendar_auth": code, google_access, google_refresh, google_time), the Calendar and
 * Tasks services, the premium check, the upload of local changes and the conversion of Google items.
 */
public final class GoogleCalendarSync
{
    /**
     * A single preference file holds the auth code, the tokens and their expiry, the last sync
     * times, the list strings and the root URL.
     */
    public static final String PREFS = "Calendar_auth";
    /**
     * Calendar_auth key holding the root URL of the Google APIs and of the token server ("<root>token");
     * empty means Google's own servers. Pointing it at a local replacement is how tries and tests run.
     */
    public static final String ROOT_URL_KEY = "api_root";
    /** Private extended property of calendar events that carries the local event's unique id. */
    static final String UID = "uid";
    /**
     * The startTime that taskToReminderItem gives a newly created task that has no due date.
     */
    static final long UNDATED = 7952342400000L;

    /**
     * The sign-in's server auth code. "" means none, and loadAuthCode never leaves it null.
     */
    public static String authCode = "";
    /**
     * Set by a refused token refresh, a TokenResponseException or a 401 reply. Cleared by
     * resetState or by a successful list fetch in refreshLists.
     */
    public static boolean authFailed = false;
    /**
     * Rebuilt by each getCredential call that has no cached credential. Its refresh listener saves
     * every refreshed token.
     */
    public static GoogleAuthorizationCodeFlow authFlow = null;
    /**
     * Cached by getCredential and used by both services. null makes the next getCredential build
     * it again from the preferences.
     */
    public static Credential credential = null;
    public static Calendar calendarService = null;
    public static Tasks tasksService = null;
    /**
     * Target calendar of syncCalendar. null or empty makes that method return without doing
     * anything.
     */
    public static String calendarId = "";
    /**
     * Target task list of syncTasks. null or empty makes that method return without doing
     * anything.
     */
    public static String taskListId = "";
    /** The calendar's sync token (bonus2 slot 1). */
    public static String accountName = "";
    /** Set when a calendar request got an error reply. */
    public static boolean checkedOnce = false;
    public static boolean firstSyncPending = false;
    public static long lastRunTime = 0;
    /**
     * The calendar's last sync time (kind 0), read and written by loadLastSync and saveLastSync.
     */
    public static long lastSyncTime = 0;
    /**
     * The tasks' last sync time (any kind other than 0), read and written by loadLastSync and
     * saveLastSync.
     */
    public static long lastTaskRealTime = 0;
    /** 0: premiumState is checked again by the next canSync. */
    public static int premiumChecked = 0;
    /** 0 OK, 1 wrong version, 2 own sync server in use, 3 no payment. */
    public static int premiumState = 3;
    /**
     * Built by appendLog and cut to its last 4000 characters.
     */
    public static String statusLog = "";
    /** RFC 3339 in UTC, as the Tasks API takes times. */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    /**
     * One transport and one JSON factory, shared by the authorization flow and both API clients.
     */
    static final HttpTransport transport = new NetHttpTransport();
    static final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    static
    {
        // SimpleDateFormat otherwise uses the device zone. Because the 'Z' in the pattern is a
        // literal, a local time would then be written with a UTC marker.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void loadAuthCode()
    {
        // Keeps authCode non-null, so callers can call length() on it without a check.
        authCode = prefs(MyApplication.appContext).getString("code", "");
        if (authCode == null) authCode = "";
    }

    public static boolean hasStoredAuth(Context context)
    {
        SharedPreferences prefs = prefs(context);
        // Either an auth code not yet exchanged or a refresh token from an earlier exchange counts
        // as stored sign-in.
        return prefs.getString("code", "").length() > 0 || prefs.getString("google_refresh", "").length() > 0;
    }

    /**
     * Google sync is for the paid version, and not while the own sync server is in use. The answer is
     * kept until premiumChecked is reset.
     */
    public static boolean canSync(Context context)
    {
        // The checks run in order and the first match wins. Example: the right package, premium
        // active, and a SyncManager token of 12 characters give premiumState 2, so canSync returns
        // false. The same install with no token, or one shorter than 10 characters, gives 0 and
        // returns true.
        if (premiumChecked == 0)
        {
            premiumChecked = 1;
            // Any other package name gives state 1, whatever the premium or token state is.
            if (!"ru.talrolor.schedule".equals(context.getPackageName())) premiumState = 1;
            else if (!MainActivity.premiumActive) premiumState = 3;
            else if (SyncManager.token != null && SyncManager.token.length() >= 10) premiumState = 2;
            else premiumState = 0;
        }
        // The result is cached. Later changes to premium or to the token take effect only after
        // startSync or resetState sets premiumChecked back to 0.
        return premiumState == 0;
    }

    /** Called by the periodic check: the premium state is checked again and the auth code reloaded. */
    public static void startSync()
    {
        // Forces the next canSync to work the state out again.
        premiumChecked = 0;
        loadAuthCode();
    }

    public static boolean shouldSyncNow()
    {
        // Needs a loaded auth code. A stored refresh token alone, which hasStoredAuth accepts,
        // does not make this true.
        return authCode.length() > 0 && canSync(MyApplication.appContext);
    }

    /** Drops the credential and services, so the next use builds them again from the stored auth. */
    public static void resetState()
    {
        // The tokens and the auth code stay in the preferences, so the next getCredential rebuilds
        // from them.
        credential = null;
        authFlow = null;
        calendarService = null;
        tasksService = null;
        authFailed = false;
        checkedOnce = false;
        premiumChecked = 0;
    }

    public static void loadLastSync(Context context, int kind)
    {
        // The key is "last_sync" plus kind, for example "last_sync0" for the calendar. Any kind
        // other than 0 is read into lastTaskRealTime.
        long time = prefs(context).getLong("last_sync" + kind, 0);
        if (kind == 0) lastSyncTime = time;
        else lastTaskRealTime = time;
    }

    public static void saveLastSync(Context context, int kind)
    {
        // The same millisecond value goes into the field and into the preference, so a later
        // loadLastSync returns exactly it.
        long now = System.currentTimeMillis();
        if (kind == 0) lastSyncTime = now;
        else lastTaskRealTime = now;
        prefs(context).edit().putLong("last_sync" + kind, now).apply();
    }

    public static Scope[][] getScopeArrays()
    {
        // Two one-scope arrays: calendar at index 0 and tasks at index 1.
        return new Scope[][]{{new Scope(CalendarScopes.CALENDAR)}, {new Scope(TasksScopes.TASKS)}};
    }

    /** The OAuth client of the app (res/raw/client_secrets.json). */
    public static GoogleClientSecrets loadClientSecrets() throws IOException
    {
        // The raw stream is closed in the finally block, even when parsing the secrets fails.
        InputStream in = MyApplication.appContext.getResources().openRawResource(R.raw.client_secrets);
        try
        {
            return GoogleClientSecrets.load(jsonFactory, new InputStreamReader(in, "UTF-8"));
        }
        finally
        {
            in.close();
        }
    }

    /** The root URL set under ROOT_URL_KEY, ending in "/", or null for Google's servers. */
    static String rootUrl()
    {
        String root = prefs(MyApplication.appContext).getString(ROOT_URL_KEY, "");
        // A null, empty or blank value means Google's own servers.
        if (root == null || root.trim().length() == 0) return null;
        root = root.trim();
        // Example: a stored " abc " becomes "abc/", so the token server is "abc/token" and both
        // clients use "abc/" as their root.
        return root.endsWith("/") ? root : root + "/";
    }

    /**
     * The credential from the stored tokens; without them the sign-in's auth code is exchanged (once)
     * and the tokens it gives are stored. Null when neither works. The calendar and tasks threads start
     * together: the second one gets the credential the first one made.
     */
    public static synchronized Credential getCredential()
    {
        // Because the method is synchronized and returns early, a second thread waits for the
        // first one and then gets its credential. The one-time auth code is therefore exchanged
        // only once.
        if (credential != null) return credential;
        try
        {
            SharedPreferences prefs = prefs(MyApplication.appContext);
            String root = rootUrl();
            // The refresh listener writes refreshed tokens back through saveTokens, so the
            // preferences follow each automatic refresh done by the client library.
            authFlow = new GoogleAuthorizationCodeFlow.Builder(transport, jsonFactory, loadClientSecrets(),
                    Arrays.asList(CalendarScopes.CALENDAR, TasksScopes.TASKS))
                    .setAccessType("offline")
                    .setTokenServerUrl(new GenericUrl(root == null ? GoogleOAuthConstants.TOKEN_SERVER_URL : root + "token"))
                    .addRefreshListener(new CredentialRefreshListener()
                    {
                        @Override
                        public void onTokenResponse(Credential refreshed, TokenResponse tokenResponse)
                        {
                            saveTokens(refreshed);
                        }

                        @Override
                        public void onTokenErrorResponse(Credential refreshed, TokenErrorResponse tokenErrorResponse)
                        {
                            // Only marks the failure and logs it. The cached credential is kept
                            // until resetState.
                            authFailed = true;
                            appendLog("Token refresh refused: " + (tokenErrorResponse == null ? "" : tokenErrorResponse.getError()));
                        }
                    })
                    .build();
            TokenResponse tokens;
            // A stored refresh token is preferred over exchanging the auth code.
            if (prefs.getString("google_refresh", "").length() > 0)
            {
                // google_time is an absolute time in milliseconds, and it is turned back into
                // seconds left. Example: a stored value of now + 120000 gives 120. A past or 0
                // value gives a negative count.
                tokens = new TokenResponse().setAccessToken(prefs.getString("google_access", ""))
                        .setRefreshToken(prefs.getString("google_refresh", ""))
                        .setExpiresInSeconds((prefs.getLong("google_time", 0) - System.currentTimeMillis()) / 1000);
            }
            else
            {
                loadAuthCode();
                // With neither a refresh token nor a code there is nothing to exchange. The method
                // returns null without logging.
                if (authCode.length() == 0) return null;
                // After this exchange, saveTokens stores the refresh token, so later calls take
                // the stored-token branch instead of reusing the code.
                tokens = authFlow.newTokenRequest(authCode).setRedirectUri("").execute();
                appendLog("Auth code exchanged");
            }
            // "user" is the one fixed user id the flow's credential is created under.
            credential = authFlow.createAndStoreCredential(tokens, "user");
            saveTokens(credential);
            return credential;
        }
        catch (Exception e)
        {
            // Code 1 tags this method's errors in the log. A TokenResponseException also sets
            // authFailed.
            logError(1, e);
            return null;
        }
    }

    static void saveTokens(Credential saved)
    {
        // The expiry may be null. It is then stored as 0, which getCredential turns into a
        // negative lifetime.
        Long expires = saved.getExpirationTimeMilliseconds();
        prefs(MyApplication.appContext).edit()
                .putString("google_access", saved.getAccessToken() == null ? "" : saved.getAccessToken())
                .putString("google_refresh", saved.getRefreshToken() == null ? "" : saved.getRefreshToken())
                .putLong("google_time", expires == null ? 0 : expires)
                .apply();
    }

    public static void initCalendarService()
    {
        if (calendarService != null || credential == null) return;
        Calendar.Builder builder = new Calendar.Builder(transport, jsonFactory, credential).setApplicationName(MyApplication.packageName);
        if (rootUrl() != null) builder.setRootUrl(rootUrl());
        calendarService = builder.build();
    }

    public static void initTasksService()
    {
        if (tasksService != null || credential == null) return;
        Tasks.Builder builder = new Tasks.Builder(transport, jsonFactory, credential).setApplicationName(MyApplication.packageName);
        if (rootUrl() != null) builder.setRootUrl(rootUrl());
        tasksService = builder.build();
    }

    public static synchronized void appendLog(String message)
    {
        // Each entry is one line, prefixed with the day, month and time.
        String log = statusLog + new SimpleDateFormat("dd.MM HH:mm:ss", Locale.US).format(new Date()) + " " + message + "\n";
        // Only the last 4000 characters are kept, so the cut can fall in the middle of an entry.
        statusLog = log.length() > 4000 ? log.substring(log.length() - 4000) : log;
    }

    /** A refused token or request (401) means the sign-in has to be made again. */
    public static void logError(int code, Exception e)
    {
        // Any TokenResponseException counts, whatever its status. Other HTTP errors count only
        // when they are 401, and everything else is only logged.
        if (e instanceof TokenResponseException
                || (e instanceof GoogleJsonResponseException && ((GoogleJsonResponseException) e).getStatusCode() == 401))
            authFailed = true;
        appendLog("Error " + code + ": " + (e == null ? "" : e.getMessage()));
    }

    /**
     * Fetches the writable calendars and the task lists in the background into Calendar_auth
     * (calendar_names/calendar_ids, tasks_names/tasks_ids: "||"-joined after a placeholder for "don't
     * sync", ending in "+" for "create new"), then runs the callback.
     */
    public static void refreshLists(final Context context, final SyncCallback callback, final boolean afterCreate)
    {
        // Runs on a new thread. The callback also runs on that thread, and it runs even when no
        // credential could be made, so it must not touch views directly.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // getCredential is synchronized, so this thread and a sync thread share one code
                // exchange.
                if (credential == null) credential = getCredential();
                if (credential != null)
                {
                    initCalendarService();
                    initTasksService();
                    SharedPreferences.Editor editor = prefs(context).edit();
                    try
                    {
                        // Example: calendars "Work" (owner) and "Shared" (reader) give names
                        // "-||Work||+". Index 0 is the don't-sync slot and the last one is
                        // create-new, so only the slots between them are real lists.
                        StringBuilder names = new StringBuilder("-"), ids = new StringBuilder("-");
                        List<CalendarListEntry> items = calendarService.calendarList().list().execute().getItems();
                        if (items != null) for (CalendarListEntry entry : items)
                            if ("owner".equals(entry.getAccessRole()) || "writer".equals(entry.getAccessRole()))
                            {
                                // A "||" inside a title becomes "|", so splitting on "||" keeps
                                // names and ids aligned. A null title is written as "null".
                                names.append("||").append(String.valueOf(entry.getSummary()).replace("||", "|"));
                                ids.append("||").append(entry.getId());
                            }
                        // Written only when the request succeeded. On failure the earlier calendar
                        // lists stay in the preferences.
                        editor.putString("calendar_names", names + "||+").putString("calendar_ids", ids + "||+");
                        authFailed = false;
                    }
                    catch (Exception e)
                    {
                        logError(18, e);
                    }
                    // A separate try, so a failed calendar request does not stop the task lists
                    // from refreshing.
                    try
                    {
                        StringBuilder names = new StringBuilder("-"), ids = new StringBuilder("-");
                        List<TaskList> items = tasksService.tasklists().list().execute().getItems();
                        if (items != null) for (TaskList list : items)
                        {
                            names.append("||").append(String.valueOf(list.getTitle()).replace("||", "|"));
                            ids.append("||").append(list.getId());
                        }
                        editor.putString("tasks_names", names + "||+").putString("tasks_ids", ids + "||+");
                        authFailed = false;
                    }
                    catch (Exception e)
                    {
                        logError(35, e);
                    }
                    // commit writes synchronously, so the callback below already sees the new
                    // lists.
                    editor.commit();
                    appendLog(afterCreate ? "Lists refreshed after creating one" : "Lists refreshed");
                }
                if (callback != null) callback.run();
            }
        }).start();
    }

    /**
     * Sends the local events marked unsent (visited=0) to the chosen calendar: open ones are inserted
     * or updated, closed ones deleted there; each is then marked sent with its link. One batch, or
     * batches until nothing is left when all is true.
     */
    public static void syncCalendar(boolean all)
    {
        if (calendarService == null || calendarId == null || calendarId.length() == 0) return;
        EventStore.initDatabase();
        // Stored with each link. An event linked under another calendar counts as unlinked and is
        // inserted again here.
        String addr = "Calendar::" + calendarId;
        // With all set there are at most 20 rounds, and the events are queried again each round.
        // Without it there is a single round.
        for (int round = 0; round < (all ? 20 : 1); round++)
        {
            int sent = 0;
            for (Alarm a : EventStore.instance.queryEventsByMode(14, 0))
            {
                // Events with no database row, and events with onDemand 1, are left as they are
                // and not marked sent.
                if (a.dbId <= 0 || a.onDemand == 1) continue;
                boolean linked = a.label != null && a.label.length() > 0 && addr.equals(a.googleAddr);
                try
                {
                    Event saved = null;
                    if (a.isDone != 0 || a.isActive == 0)
                    {
                        // A closed or inactive event is deleted on Google only if it is linked
                        // here. Either way it is then marked sent.
                        if (linked) try
                        {
                            calendarService.events().delete(calendarId, a.label).execute();
                        }
                        catch (GoogleJsonResponseException e)
                        {
                            // 404 or 410 means the event is already gone on Google and counts as
                            // done. Other errors go to the per-event catch.
                            if (e.getStatusCode() != 404 && e.getStatusCode() != 410) throw e;
                        }
                        // Marked sent with the link and address cleared.
                        EventStore.instance.markVisited(a.dbId, 1, "", "");
                    }
                    else
                    {
                        if (linked) try
                        {
                            saved = calendarService.events().update(calendarId, a.label, toCalendarEvent(a)).execute();
                        }
                        catch (GoogleJsonResponseException e)
                        {
                            // On 404 or 410 saved stays null, so the next line inserts a fresh
                            // event instead.
                            if (e.getStatusCode() != 404 && e.getStatusCode() != 410) throw e;
                        }
                        if (saved == null) saved = calendarService.events().insert(calendarId, toCalendarEvent(a)).execute();
                        EventStore.instance.markVisited(a.dbId, 1, saved.getId(), addr);
                    }
                    // Counts only events that went through. A round in which every event failed
                    // also ends the loop.
                    sent++;
                }
                catch (Exception e)
                {
                    // A failing event is logged and skipped. It stays unsent and is tried again on
                    // a later run.
                    logError(5, e);
                }
            }
            if (sent == 0) break;
        }
    }

    /**
     * Sends the local tasks without a date (and place events) marked unsent to the chosen task list:
     * open ones are inserted or updated, closed linked ones marked completed there.
     */
    public static void syncTasks()
    {
        // A single pass, unlike the rounds of syncCalendar.
        if (tasksService == null || taskListId == null || taskListId.length() == 0) return;
        EventStore.initDatabase();
        String addr = "Tasks::" + taskListId;
        for (Alarm a : EventStore.instance.queryEventsByMode(15, 0))
        {
            // Unlike syncCalendar, onDemand 1 items are not skipped here.
            if (a.dbId <= 0) continue;
            boolean linked = a.label != null && a.label.length() > 0 && addr.equals(a.googleAddr);
            boolean done = a.isDone != 0 || a.isActive == 0;
            try
            {
                Task task = new Task().setTitle(a.title).setNotes(a.desc).setStatus(done ? "completed" : "needsAction");
                // The completion time comes from doneTime, or from now when doneTime is 0.
                if (done) task.setCompleted(dateFormat.format(new Date(a.doneTime > 0 ? a.doneTime : System.currentTimeMillis())));
                Task saved = null;
                if (linked) try
                {
                    // The update body carries the stored id.
                    saved = tasksService.tasks().update(taskListId, a.label, task.setId(a.label)).execute();
                }
                catch (GoogleJsonResponseException e)
                {
                    if (e.getStatusCode() != 404 && e.getStatusCode() != 410) throw e;
                }
                // setId(null) clears the id set for the update before inserting. A closed task
                // that is not found on Google is never inserted.
                if (saved == null && !done) saved = tasksService.tasks().insert(taskListId, task.setId(null)).execute();
                // Nothing saved on Google means the task is marked sent with its link cleared.
                if (saved == null) EventStore.instance.markVisited(a.dbId, 1, "", "");
                else EventStore.instance.markVisited(a.dbId, 1, saved.getId(), addr);
            }
            catch (Exception e)
            {
                logError(6, e);
            }
        }
    }

    static Event toCalendarEvent(Alarm a)
    {
        Map<String, String> ids = new HashMap<>();
        // The uid lets toReminderItem find the local row again when the event comes back.
        ids.put(UID, a.uniqId);
        Event event = new Event().setSummary(a.title).setDescription(a.desc)
                .setExtendedProperties(new Event.ExtendedProperties().setPrivate(ids));
        // Example: a startTime at 9:05 local time on 5 March gives all-day start 5 March and end 6
        // March, because the end date of an all-day event is exclusive.
        if (a.onDemand == 2)
        {
            // a task with a date is an all-day event
            java.util.Calendar local = java.util.Calendar.getInstance();
            local.setTimeInMillis(a.startTime);
            java.util.Calendar utc = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.clear();
            utc.set(local.get(java.util.Calendar.YEAR), local.get(java.util.Calendar.MONTH), local.get(java.util.Calendar.DAY_OF_MONTH));
            event.setStart(new EventDateTime().setDate(new DateTime(true, utc.getTimeInMillis(), 0)))
                    .setEnd(new EventDateTime().setDate(new DateTime(true, utc.getTimeInMillis() + 86400000L, 0)));
        }
        else
        {
            // A timed event lasts 30 minutes from timestamp, in the device's zone.
            String zone = TimeZone.getDefault().getID();
            event.setStart(new EventDateTime().setDateTime(new DateTime(a.timestamp)).setTimeZone(zone))
                    .setEnd(new EventDateTime().setDateTime(new DateTime(a.timestamp + 1800000L)).setTimeZone(zone));
        }
        // repeat types as ScheduleText.parseRecurrenceRule reads them: 1 daily, 2 and 3 weekly on the
        // weekDays mask, 4 monthly, 5 every 3 months, 6 yearly, 7..76 every (type - 5) days
        String rule = a.dataType == 1 ? "FREQ=DAILY" : a.dataType == 2 || a.dataType == 3 ? "FREQ=WEEKLY;BYDAY=" + ScheduleText.weekdaysFromMask(a.weekDays)
                : a.dataType == 4 ? "FREQ=MONTHLY" : a.dataType == 5 ? "FREQ=MONTHLY;INTERVAL=3" : a.dataType == 6 ? "FREQ=YEARLY"
                : Alarm.isValidRepeatType(a.onDemand, a.dataType) ? "FREQ=DAILY;INTERVAL=" + (a.dataType - 5) : null;
        // Example: a valid dataType 10 gives "RRULE:FREQ=DAILY;INTERVAL=5". Type 0 or an invalid
        // type sets no recurrence.
        if (rule != null) event.setRecurrence(Collections.singletonList("RRULE:" + rule));
        return event;
    }

    /** The local event with this unique id or link (with its places), or a new one carrying them. */
    static Alarm localCopy(String uid, String label)
    {
        // A throwaway object used only to carry the two keys for the lookup.
        Alarm probe = new Alarm();
        probe.uniqId = uid == null ? "" : uid;
        probe.label = label == null ? "" : label;
        EventStore.initDatabase();
        int dbId = EventStore.instance.findEventId(probe);
        Alarm item = dbId > 0 ? EventStore.instance.getFirstEvent(dbId) : null;
        // No match, or a row that failed to load, gives a new Alarm with the keys and empty geo
        // extras.
        if (item == null || item.dbId <= 0)
        {
            item = new Alarm();
            item.uniqId = probe.uniqId;
            item.label = probe.label;
            item.geoPoints = new EventExtras();
        }
        else item.geoPoints = EventStore.instance.loadGeoForEvent(dbId);
        // These guards keep googleAddr and title non-null, so callers can compare them and take
        // their length.
        if (item.googleAddr == null) item.googleAddr = "";
        if (item.title == null) item.title = "";
        return item;
    }

    /** Sets the day of a date-only value (UTC midnight) at 9:05 local time, as dated tasks are kept. */
    static void setDay(Alarm item, long utcMidnight)
    {
        // Example: a due value of UTC midnight on 5 March becomes 5 March at 9:05 in any device
        // zone. Reading the instant directly in a zone west of UTC would give 4 March.
        java.util.Calendar utc = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(utcMidnight);
        java.util.Calendar local = java.util.Calendar.getInstance();
        local.clear();
        local.set(utc.get(java.util.Calendar.YEAR), utc.get(java.util.Calendar.MONTH), utc.get(java.util.Calendar.DAY_OF_MONTH), 9, 5, 0);
        item.startTime = local.getTimeInMillis();
        item.day = local.get(java.util.Calendar.DAY_OF_MONTH);
        // Zero-based, as java.util.Calendar gives it.
        item.month = local.get(java.util.Calendar.MONTH);
        item.hour = 9;
        item.minute = 5;
    }

    public static Alarm toReminderItem(Event event)
    {
        // An event without the private property gives a null uid, which localCopy passes on as
        // empty.
        String uid = null;
        if (event.getExtendedProperties() != null && event.getExtendedProperties().getPrivate() != null)
            uid = event.getExtendedProperties().getPrivate().get(UID);
        Alarm item = localCopy(uid, event.getId());
        if (event.getSummary() != null) item.title = event.getSummary();
        if (event.getDescription() != null) item.desc = event.getDescription();
        EventDateTime start = event.getStart();
        // A timed start sets onDemand 0 and fills the fields from the local reading of the
        // instant. A date-only start sets onDemand 2. An event with no start keeps the local
        // timing fields.
        if (start != null && start.getDateTime() != null)
        {
            item.onDemand = 0;
            item.timestamp = start.getDateTime().getValue();
            java.util.Calendar local = java.util.Calendar.getInstance();
            local.setTimeInMillis(item.timestamp);
            item.day = local.get(java.util.Calendar.DAY_OF_MONTH);
            item.month = local.get(java.util.Calendar.MONTH);
            item.hour = local.get(java.util.Calendar.HOUR_OF_DAY);
            item.minute = local.get(java.util.Calendar.MINUTE);
            // The timezone is set to the device's current offset, not to the event's own zone.
            item.timezone = Alarm.currentZoneOffset();
        }
        else if (start != null && start.getDate() != null)
        {
            item.onDemand = 2;
            setDay(item, start.getDate().getValue());
            item.timezone = Alarm.currentZoneOffset();
        }
        if (start != null)
        {
            // With a start, the repeat is reset and then filled from each RRULE line, so an event
            // without rules clears a local repeat.
            item.dataType = 0;
            if (event.getRecurrence() != null) for (String rule : event.getRecurrence()) ScheduleText.parseRecurrenceRule(item, rule);
        }
        return item;
    }

    public static Alarm taskToReminderItem(Task task)
    {
        if (task == null) return null;
        // Tasks carry no uid, so only the task id links a task to a local row.
        Alarm item = localCopy(null, task.getId());
        if (task.getTitle() != null) item.title = task.getTitle();
        if (task.getNotes() != null) item.desc = task.getNotes();
        // Only a new item gets the undated defaults. An existing one keeps its kind and time.
        if (item.dbId <= 0)
        {
            item.onDemand = 2;
            item.startTime = UNDATED;
            item.hour = 9;
            item.minute = 5;
        }
        // The due date is applied only to task-type items (onDemand 2). A linked timed event keeps
        // its own time.
        if (task.getDue() != null && item.onDemand == 2) setDay(item, DateTime.parseRfc3339(task.getDue()).getValue());
        // doneTime follows the completed time alone. The task's status is not read.
        if (task.getCompleted() != null) item.doneTime = DateTime.parseRfc3339(task.getCompleted()).getValue();
        return item;
    }
}
