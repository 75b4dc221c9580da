/*
 * Drives the client side of task synchronisation. sync posts local tasks and checksums, and
 * onResult reads each JSON reply and chains the next request, so a full sync runs a send (type 2),
 * then a fetch of requested tasks (type 3), then a partial send (type 4). Static fields hold the
 * server URL, the credentials, the last-sync timestamp used for throttling, and the device dialog
 * with the row ids it shares with DeviceListDialog and DeviceChoiceListener. Each reply passes
 * through checkErrors before its data is used, and refreshUi closes the progress dialog on the
 * main thread when a chain ends.
 */
package app.fetch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.events.EventStore;
import app.theme.BaseScheduleActivity;
import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.flow_services.GpsThread;
import ru.talrolor.schedule.flow_services.Receiver;
import ru.talrolor.schedule.flow_settings.SettingsActivity;

/**
 * Sends sync and device-list requests and handles their responses; the request type set in the
 * constructor selects the branch in onResult. Connection state lives in static fields shared by
 * every instance.
 */
public final class SyncManager extends HttpCallback {
    /**
     * Built through normalizeUrl, so the default already ends in mobile_service/apiv1/ like any
     * configured URL.
     */
    public static final String defaultUrl = normalizeUrl("https://sync-server.example/sync");

    public static String baseUrl = defaultUrl;
    /**
     * Milliseconds. sync and sync_tasks push it up to 10 s into the future while work is in
     * flight, which makes further full syncs defer instead of starting.
     */
    public static volatile long lastSyncTime = 0;
    public static String token = "";
    public static String login = "";
    public static String password = "";
    public static String device = "";
    public static AlertDialog dialog;
    /**
     * Set when a full sync is requested while another one is waiting; the waiting thread then
     * sleeps another round instead of a second request starting.
     */
    public static volatile boolean pending = false;

    /**
     * Serves as the reply when the body is not HTTP 200 or does not parse, so checkErrors and the
     * branches find no keys in it.
     */
    public static final JSONObject emptyResponse = new JSONObject();
    /**
     * Row-parallel ids for the device dialog: entry i belongs to list row i, and negative values
     * mark group headers.
     */
    public static final ArrayList<Integer> selectedIds = new ArrayList<>();

    /**
     * Controls whether errors and server messages are toasted, and is passed on as the manually
     * flag of follow-up syncs.
     */
    public boolean showMessages;
    /**
     * When set, the reply to a send does not retire removed events; sync copies its silent
     * argument here.
     */
    public boolean silent = false;

    public Activity activity = null;
    public String title = null;
    public SelectionCallback callback = null;
    /**
     * Passed to DeviceListDialog to choose its buttons, and later to the selection callback.
     */
    public boolean manually = false;

    public SyncManager(int requestType, boolean showMessages) {
        this.requestType = requestType;
        this.showMessages = showMessages;
    }

    public static String normalizeUrl(String url) {
        url = url.trim().replace(" ", "").replace("\\", "/").toLowerCase();
        if (url.isEmpty())
            return "";
        String protocol = "http://";
        if (!url.startsWith("http://"))
            protocol = "https://";
        String raw = stripSeparators(url);
        if (raw.contains("://"))
            raw = raw.split("://")[1];
        raw =stripSeparators(raw);
        if (raw.contains("/")) {
            String[] parts = raw.split("/");
            StringBuffer path = new StringBuffer(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                // Cutting here drops endpoint and API segments, so pasting a full request URL
                // gives the same base as the bare server address.
                if (parts[i].equals("login")
                        || parts[i].endsWith(".py")
                        || parts[i].endsWith(".py3")
                        || parts[i].endsWith(".php")
                        || parts[i].equals("mobile_service")
                        || parts[i].equals("apiv1")
                ) break;
                path.append('/').append(parts[i]);
            }
            raw = path.toString();
        }
        raw = stripSeparators(raw);
        // Anything shorter than 4 characters is rejected with an empty string.
        if (raw.length() < 4)
            return "";
        if (!raw.endsWith("/"))
            raw += "/";
        raw = protocol + raw + "mobile_service/apiv1/";
        return raw;
    }

    /**
     * Trims whitespace, then leading and trailing slashes, then leading and trailing colons, so
     * '/host.org/' and '//host.org:' both reduce to 'host.org'.
     */
    public static String stripSeparators(String path) {
        return path.trim().replaceAll("^/+", "").replaceAll("/+$", "").trim()
                .replaceAll("^:+", "").replaceAll(":+$", "").trim();
    }

    /**
     * Requests the linked-device list (type 8) only when a token of at least 10 characters is
     * stored; otherwise nothing happens and no dialog appears. The caller's activity, title,
     * callback and update flag travel on the SyncManager instance so DeviceListDialog can read
     * them.
     */
    public static void showLinkedDevices(Activity activity, String title, boolean update, SelectionCallback callback) {
        if (token != null && token.length() >= 10) {
            String url = baseUrl + "get_linked_devices.py?credentials=" + token;
            if (update)
                url += "&share=1";
            SyncManager syncManager = new SyncManager(8, true);
            syncManager.activity = activity;
            syncManager.title = title;
            syncManager.callback = callback;
            syncManager.manually = update;
            new HttpFetchThread(url, syncManager, 10, 8, null).schedule();
        }
    }

    /**
     * Starts a full, non-manual, non-silent sync, which runs on its own thread.
     */
    public static void syncNow() {
        sync(false, true, false);
    }

    /**
     * Entry point for both kinds of sync. Without a usable token or a network it only closes the
     * progress dialog. A full sync runs on a new thread after a debounce, while a partial sync
     * runs on the calling thread and posts tasks right away.
     */
    public static void sync(final boolean manually, final boolean full, final boolean silent) {
        if (token == null || token.length() < 10) {
            token = "";
            refreshUi();
            return;
        }
        if (!HttpFetchThread.hasNetwork(MyApplication.appContext)) {
            refreshUi();
            return;
        }
        synchronized (SyncManager.class) {
            // A full sync is refused while lastSyncTime lies in the future or within the last 2000
            // ms, and it only sets pending so the thread already waiting extends its pause. For
            // example, a second call 1 s after the first finds lastSyncTime about 9 s ahead and
            // just sets pending.
            if (full && !((System.currentTimeMillis() >= lastSyncTime) && ((Math.abs(System.currentTimeMillis() - lastSyncTime)) > 2000))) {
                pending = true;
                refreshUi();
                return;
            }
            lastSyncTime = System.currentTimeMillis();
        }
        Thread thread = new Thread() {
            public void run() {
                if (full) {
                    pending = false;
                    // wait until no further full sync is requested during the pause
                    do {
                        lastSyncTime = System.currentTimeMillis() + 10_000;
                        pending = false;
                        try {
                            Thread.sleep(2200);
                        } catch (Exception ignored) {
                        }
                    } while (pending);
                }

                lastSyncTime = System.currentTimeMillis() + 10_000;

                // The database is opened before the payload is built, since both payload parts are
                // read from EventStore.instance.
                EventStore.initDatabase();
                JSONObject params = new JSONObject();
                try {
                    params.put("sync_info", EventStore.instance.buildEventsChecksum());
                    params.put("tasks", EventStore.instance.buildSyncJson(silent));
                } catch (Exception ignored) {
                }
                String url = baseUrl + "send_tasks.py?credentials=" + token;
                if (manually)
                    url += "&manually=1";
                // Full syncs become type 2, which may fetch tasks next; partial syncs become type
                // 4, which ends the chain with a broadcast.
                SyncManager syncManager = new SyncManager(full ? 2 : 4, manually);
                syncManager.silent = silent;
                new HttpFetchThread(url, syncManager, 150, syncManager.requestType, params.toString()).schedule();
            }
        };
        // run() executes the body on the calling thread, so a partial sync builds and schedules
        // its request before sync returns.
        if (full)
            thread.start();
        else
            thread.run();
    }

    /**
     * Dispatches on the request type passed in. Only an HTTP 200 body that parses as JSON is used;
     * otherwise the empty reply flows through, checkErrors reports no error, and the data reads
     * throw and are swallowed.
     */
    @Override
    public void onResult(String data, int code, int requestType) {
        JSONObject param = emptyResponse;
        if (data == null)
            data = "";
        if (data.length() > 2)
            GpsThread.active = true;
        if (code == 200) {
            try {
                param = new JSONObject(data.trim());
            } catch (Exception ignored) {
            }
        }

        // Login reply: a token of 4 or more characters other than 'nope' is stored and 'nope'
        // clears the token. A silent full sync then starts, and the settings are saved either way.
        if (requestType == 1) {
            if (!checkErrors(param, showMessages)) {
                Receiver.retryPending = true;
                try {
                    String value = param.getJSONObject("data").getString("token");
                    if ((value == null) || (value.length() < 4) | (value.equalsIgnoreCase("nope")))
                        if ((value != null) && (value.equalsIgnoreCase("nope")))
                            SyncManager.token = "";
                    if (value.length() >= 4 && !value.equalsIgnoreCase("nope"))
                        SyncManager.token = value;
                } catch (Exception ignored) {
                }
                if (token == null)
                    token = "";
                sync(showMessages, true, true);
            } else
                refreshUi();
            saveSettings();
        } else if (requestType == 2 || requestType == 4) { // send tasks
            // Stamping the current time lets the next full sync through once 2 s have passed.
            lastSyncTime = System.currentTimeMillis();
            if (!checkErrors(param, showMessages)) {
                Receiver.retryPending = true;
                boolean process_list = false;
                String currentGuids = "";
                ArrayList<String> newGuids = new ArrayList<>();
                try {
                    if (param.has("data")) {
                        JSONObject dataJson = param.getJSONObject("data");
                        try {
                            if (dataJson.has("diff")) {
                                JSONObject diff = dataJson.getJSONObject("diff");
                                if (diff.getBoolean("state")) {
                                    JSONObject info = diff.getJSONObject("info");
                                    currentGuids = info.getString("ids");
                                    newGuids = EventStore.instance.listGuidsExcept(currentGuids);
                                    newGuids.addAll(EventStore.instance.findChangedGuids(currentGuids, info.getString("serials"), info.getString("updates")));
                                    process_list = true;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        if (dataJson.has("saved")) {
                            JSONObject saved = dataJson.getJSONObject("saved");
                            if (saved.getBoolean("state")) {
                                EventStore.instance.markSentGuids(saved.getString("ids"));
                                if (saved.has("remove") && !silent) {
                                    ArrayList<Integer> removingIds = EventStore.instance.retireGuids(saved.getString("remove"));
                                    if (removingIds.size() > 0) {
                                        for (int i = 0; i < removingIds.size(); i++)
                                            Receiver.cancelAlarmAndNotification(MyApplication.appContext, removingIds.get(i));
                                        Intent intent = new Intent("ru.talrolor.schedule.serviceback");
                                        intent.setPackage(MyApplication.packageName);
                                        MyApplication.appContext.sendBroadcast(intent);
                                        Receiver.scheduleCheck();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // Only a reply to a full sync (type 2) follows up: with GUIDs it fetches them
                // through sync_tasks (type 3), and with none it goes straight to a partial sync.
                if (process_list && this.requestType == 2) {
                    newGuids = EventStore.instance.expandGuidsWithSelfReferences(currentGuids, newGuids);
                    currentGuids = TextUtils.join(",", newGuids);
                    if (currentGuids == null || currentGuids.length() == 0) {
                        sync(showMessages, false, false);
                    } else {
                        sync_tasks(currentGuids, showMessages);
                    }
                }
                if (!process_list)
                    refreshUi();
                // Type 2 stops here because its follow-up request continues the chain; type 4
                // broadcasts to the service and closes the progress dialog below.
                if (this.requestType != 4)
                    return;
                Intent intent = new Intent("ru.talrolor.schedule.serviceback");
                intent.setPackage(MyApplication.packageName);
                MyApplication.appContext.sendBroadcast(intent);

            }
            refreshUi();
        } else if (requestType == 3) { // get tasks
            // Reply with fetched tasks: rows in 'db' are imported, alarms for every returned id
            // are cancelled and rescheduled through scheduleCheck, and then a partial sync sends
            // local state back.
            lastSyncTime = System.currentTimeMillis();
            if (!checkErrors(param, showMessages)) {
                Receiver.retryPending = true;
                try {
                    // A reply without "data" imports nothing but still runs the follow-up partial
                    // sync.
                    if (param.has("data")) {
                    param = param.getJSONObject("data");
                    if (param.has("db")) {
                        JSONArray json = param.getJSONArray("db");
                        if (json != null && json.length() > 0) {
                            EventStore.initDatabase();
                            ArrayList<Integer> updatedIds = EventStore.instance.importEvents(json);
                            for (int i = 0; i < updatedIds.size(); i++)
                                Receiver.cancelAlarmAndNotification(MyApplication.appContext, updatedIds.get(i));
                            Receiver.scheduleCheck();
                            Intent intent = new Intent("ru.talrolor.schedule.serviceback");
                            intent.setPackage(MyApplication.packageName);
                            MyApplication.appContext.sendBroadcast(intent);
                        }
                    }
                    }
                } catch (Exception ignored) {
                }
                sync(showMessages, false, false);
            } else
                refreshUi();
        } else if (requestType == 5) {
            // Type 5 reply: a true 'status' wipes the credentials and device name and saves them.
            refreshUi();
            if (!checkErrors(param, showMessages)) {
                Receiver.retryPending = true;
                try {
                    if (param.has("data")) {
                        param = param.getJSONObject("data");
                        boolean resetConfig = param.getBoolean("status");
                        if (resetConfig) {
                            SyncManager.token = "";
                            SyncManager.login = "";
                            SyncManager.password = "";
                            SyncManager.device = "";
                            SyncManager.saveSettings();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } else if (requestType == 6) {
            // A type 6 reply carries an invite code, which ConfirmationEmailTask mails from the
            // settings screen.
            if (!checkErrors(param, showMessages)) {
                Receiver.retryPending = true;
                try {
                    String invite = param.getJSONObject("data").getString("invite");
                    SettingsActivity.instance.runOnUiThread(new ConfirmationEmailTask(invite));
                } catch (Exception e) {
                }
            }
            refreshUi();
        } else if (requestType == 7) {
            checkErrors(param, showMessages);
            refreshUi();
        } else if (requestType == 8) { // LIST DEVICES
            // Type 8: on success the device dialog is built on the caller's activity thread and
            // closes the progress dialog itself; on error only the progress dialog closes.
            if (checkErrors(param, showMessages)) {
                refreshUi();
            } else {
                Receiver.retryPending = true;
                try {
                    activity.runOnUiThread(new DeviceListDialog(this, param));
                } catch (Exception ignored) {
                }
            }
        } else if (requestType == 9 || requestType == 10) {
            refreshUi();
            checkErrors(param, showMessages);
        }
    }

    /**
     * Receives the checked device ids from collectSelection, one list per group, together with the
     * manually flag.
     */
    public abstract static class SelectionCallback {
        public abstract void onCollected(ArrayList<Integer> local, ArrayList<Integer> others, ArrayList<Integer> own, boolean manually);
    }

    /**
     * Walks selectedIds alongside the dialog rows. A negative id switches the current group to its
     * absolute value, and each checked device row is added to that group's list. Rows under -1, -2
     * and -3 go to the first, second and third lists passed to onCollected. Nothing happens when
     * no dialog exists.
     */
    public static void collectSelection(SelectionCallback callback, boolean manually) {
        if (dialog != null) {
            AbsListView listView = dialog.getListView();
            ArrayList<Integer> yours = new ArrayList<>();
            ArrayList<Integer> local = new ArrayList<>();
            ArrayList<Integer> others = new ArrayList<>();
            ArrayList<Integer>[] list = new ArrayList[]{null, yours, local, others};
            int boundary = 0;
            for (int i = 0; i < selectedIds.size(); i++) {
                if (selectedIds.get(i) < 0) {
                    boundary = Math.abs(selectedIds.get(i));
                    continue;
                }
                // Rows before any header belong to no group and are skipped.
                if (boundary == 0)
                    continue;
                if (listView.isItemChecked(i))
                    list[boundary].add(selectedIds.get(i));
            }
            callback.onCollected(yours, local, others, manually);
        }
    }

    /**
     * Strips the API suffix that normalizeUrl appends; any other URL is returned unchanged.
     */
    public static String getServerUrl() {
        if (baseUrl.endsWith("mobile_service/apiv1/"))
            return baseUrl.replace("mobile_service/apiv1/", "");
        return baseUrl;
    }

    /**
     * Null or input under 5 characters falls back to the default, and normalizeUrl may still
     * return an empty string for unusable input.
     */
    public static void setBaseUrl(String url) {
        if (url != null && url.length() >= 5)
            url = normalizeUrl(url);
        else
            url = defaultUrl;
        baseUrl = url;
    }

    /**
     * Returns true only when 'error' has both 'state' and 'title' and its state is true; its
     * 'message' is then toasted if doToast. Without 'error', a 'server.token' of 4 or more
     * characters replaces the stored token ('nope' clears it) and is saved. On success, a 'toast'
     * object with a true 'state' has its message shown as a long toast. Toasts are posted to the
     * main looper, so this method can be called from any thread.
     */
    public static boolean checkErrors(JSONObject json, boolean doToast) {
        boolean hasError = false;
        try {
            if (json.has("error")) {
                JSONObject errors = json.getJSONObject("error");
                if (errors.has("state") && errors.has("title"))
                    hasError = errors.getBoolean("state");
            } else if (json.has("server")) {
                JSONObject server = json.getJSONObject("server");
                if (server.has("token")) {
                    String value = server.getString("token");
                    if (value != null && (value.length() >= 4)) {
                        if (value.equalsIgnoreCase("nope"))
                            value = "";
                        token = value;
                        saveSettings();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        if (hasError) {
            if (doToast) {
                try {
                    final String title = json.getJSONObject("error").getString("message");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(MyApplication.appContext, title, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
            return true;
        } else {
            try {
                if (doToast && json.has("toast")) {
                    json = json.getJSONObject("toast");
                    if (json.has("state") && json.getBoolean("state")) {
                        if (json.has("message")) {
                            final String message = json.getString("message").trim();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(MyApplication.appContext, message, Toast.LENGTH_LONG).show();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Persists the URL and credentials to the 'sync_settings' preferences, and apply() writes them
     * asynchronously.
     */
    public static void saveSettings() {
        SharedPreferences.Editor editor = MyApplication.appContext.getSharedPreferences("sync_settings", 0).edit();
        editor.putString("url", baseUrl);
        editor.putString("token", token);
        editor.putString("login", login);
        editor.putString("password", password);
        editor.putString("device", device);
        editor.apply();
    }

    /** Forgets the account locally: token, login, password and device name. */
    public static void resetAccount() {
        token = "";
        login = "";
        password = "";
        device = "";
        saveSettings();
    }

    /**
     * Posts to the main looper so callers on background threads can close the progress dialog;
     * failures are ignored.
     */
    public static void refreshUi() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseScheduleActivity.dismissProgressDialog();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Requests full data for the comma-separated GUIDs in need as a type 3 fetch. lastSyncTime is
     * pushed 10 s ahead even when no request is sent, so full syncs stay deferred for that time.
     */
    public static void sync_tasks(String need, boolean showMessages) {
        lastSyncTime = System.currentTimeMillis() + 10_000;
        if (token != null && token.length() >= 10 && need.length() != 0) {
            JSONObject param = new JSONObject();
            try {
                param.put("need_tasks", need);
            } catch (Exception ignored) {
            }
            String url = baseUrl + "get_tasks.py?credentials=" + token;
            new HttpFetchThread(url, new SyncManager(2 + 1, showMessages), 850, 2 + 1, param.toString()).schedule();
        }
    }

}
