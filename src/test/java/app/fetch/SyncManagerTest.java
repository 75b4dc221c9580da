/*
 * End-to-end tests of device sync. A sync server is run from stubs/syncserver as a java subprocess
 * once per class, and its URL is taken from its first output line. Several devices live in one
 * process: useDevice switches the database file and token, and device registers through the
 * settings form. syncLater and waitIdle run a sync and pump the main looper until network work
 * settles. Further tests call SyncManager directly for reply parsing, throttling, URL normalising
 * and the device selection dialog.
 */
package app.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;
import app.theme.BaseScheduleActivity;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_settings.SettingsActivity;

/**
 * Device sync against the stand-in server (stubs/syncserver), started here as a subprocess. Each
 * device of a test is this app with its own database file and its own token.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    static Process server;
    static String serverUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        // Launches the server's single source file with the same JDK's java binary, passing the
        // argument "0". Its error stream is merged into its output.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/syncserver/SyncServer.java", "0").redirectErrorStream(true).start();
        // Blocks until the server prints its first line, then keeps the text from "http" onward as
        // the base URL.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        serverUrl = line.substring(line.indexOf("http"));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    SettingsActivity settings;

    @Before
    public void reset() {
        // The static sync, fetch and store state is cleared so a token, throttle time, queue or
        // selection from one test does not carry into the next.
        SyncManager.token = "";
        SyncManager.lastSyncTime = 0;
        SyncManager.pending = false;
        SyncManager.dialog = null;
        HttpFetchThread.runningQueue.clear();
        HttpFetchThread.pendingQueue.clear();
        HttpFetchThread.activeCount = 0;
        EventStore.instance = null;
        DatabaseHelper.dbConnection = null;
        // Restores the default file name, since useDevice points the store at a per-device file.
        DatabaseHelper.dbFileName = "schedule_data.db";
        MainActivity.selectedIds.clear();
        MainActivity.shareCount = 0;
        // setup takes the settings screen through its lifecycle, so its fields and buttons can be
        // typed into and clicked.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Runs the main looper until no request or sync is under way (bounded). */
    static void waitIdle() throws InterruptedException {
        // Gives up after 20 s. It needs five quiet checks in a row, about 200 ms apart, because a
        // reply handled on the main looper can queue further requests right after the queues look
        // empty.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5) {
            if (System.currentTimeMillis() > end) fail("sync still running");
            // Runs callbacks posted to the main thread, such as reply handling, before the queues
            // are checked.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy;
            // The queues are read under the same lock HttpFetchThread uses.
            synchronized (HttpFetchThread.queueLock) {
                busy = !HttpFetchThread.runningQueue.isEmpty() || !HttpFetchThread.pendingQueue.isEmpty();
            }
            // A lastSyncTime ahead of the current time also counts as busy.
            busy |= SyncManager.lastSyncTime > System.currentTimeMillis();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(40);
        }
    }

    /**
     * Depth-first search for a TextView whose text equals the argument; buttons match because they
     * are TextViews. Returns the first match in child order, or null.
     */
    public static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    void click(int text) throws InterruptedException {
        // Finds the control by its label in the current locale and presses it. A label that is not
        // on screen gives null here, and the click then throws.
        byText(settings.getWindow().getDecorView(), settings.getString(text)).performClick();
        waitIdle();
    }

    void type(int id, String text) {
        ((EditText) settings.findViewById(id)).setText(text);
    }

    /**
     * Another device: its own database file. Types the server and account into the settings screen
     * and presses Save, as a user does; returns the device's token.
     */
    String device(String login, String device) throws InterruptedException {
        // An empty token makes Save register the account anew. The token returned is the one the
        // reply set.
        useDevice(device, "");
        type(R.id.server_base_url, serverUrl);
        type(R.id.set_editText, login);
        type(R.id.set_editText2, "secret");
        type(R.id.set_editText3, device);
        click(R.string.sett_save);
        return SyncManager.token;
    }

    static void useDevice(String device, String token) {
        // The connection is closed and the instance cleared so the next EventStore.initDatabase
        // opens this device's file.
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        EventStore.instance = null;
        DatabaseHelper.dbConnection = null;
        DatabaseHelper.dbFileName = device + ".db";
        SyncManager.token = token;
    }

    /** A sync some time later: full syncs within 2 s of the last one are only marked pending. */
    static void syncLater() throws InterruptedException {
        // A zero last-sync time avoids the 2 s hold-off, so syncNow really sends.
        SyncManager.lastSyncTime = 0;
        SyncManager.syncNow();
        waitIdle();
    }

    /**
     * onDemand 2 with a start and 09:05. initDatabase runs first because useDevice may have
     * cleared the store. Returns the new id.
     */
    static int saveTask(String title) {
        Alarm task = new Alarm();
        task.title = title;
        task.onDemand = 2;
        task.startTime = 7952342400000L;
        task.hour = 9;
        task.minute = 5;
        EventStore.initDatabase();
        return EventStore.instance.insertEvent(task, null, null, null, null);
    }

    static boolean hasTask(String title) {
        EventStore.initDatabase();
        // Searches the mode 11 list; a done task is not in it, as the sync test shows.
        for (Alarm a : EventStore.instance.queryEventsByMode(11, 0)) if (title.equals(a.title)) return true;
        return false;
    }

    /** The invite flow: the sender asks for a code for login/device, the receiver enters it. */
    String invite(String fromToken, String login, String device, String toToken) throws InterruptedException {
        SyncManager.token = fromToken;
        // The invite field takes the receiver's login and device on two lines.
        type(R.id.editTextCreate_invite, login + "\n" + device);
        click(R.string.sett_invite_send);
        // The invite reply opens a chooser; the mail intent is wrapped in its EXTRA_INTENT. The
        // code is the text after the "------" line, trimmed.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String code = mail.getStringExtra(Intent.EXTRA_TEXT).split("------\n")[1].trim();
        // The receiver's token is set before the code is checked, so the confirmation comes from
        // the other account.
        SyncManager.token = toToken;
        type(R.id.editTextCheck_invite, code);
        click(R.string.sett_invite_check);
        return code;
    }

    @Test
    public void registersFromSettings() throws Exception {
        String token = device("anna", "phone");
        // The token is also saved under "token" in the "sync_settings" preferences, and the typed
        // server address is stored with the API path appended.
        assertTrue(token.length() >= 10);
        assertEquals(token, RuntimeEnvironment.getApplication().getSharedPreferences("sync_settings", 0).getString("token", ""));
        assertEquals(serverUrl + "mobile_service/apiv1/", SyncManager.baseUrl);
    }

    @Test
    public void eventSavedOnOneDeviceArrivesOnTheOther() throws Exception {
        // The phone registers last, so its database and token are active when the tasks are saved.
        // The tablet's token is kept for switching back.
        String tablet = device("bob", "tablet");
        device("bob", "phone");
        saveTask("Buy bread");
        EventStore.instance.markEventDone(saveTask("Paid rent"));
        syncLater();

        useDevice("tablet", tablet);
        // Before its own sync the tablet has not received the task.
        assertFalse(hasTask("Buy bread"));
        syncLater();
        assertTrue(hasTask("Buy bread"));
        // a task done on the phone arrives done, not as an open task
        assertFalse(hasTask("Paid rent"));
        boolean done = false;
        // The done task is found in the mode 6 list instead.
        for (Alarm a : EventStore.instance.queryEventsByMode(6, 0)) done |= "Paid rent".equals(a.title);
        assertTrue(done);
    }

    @Test
    public void inviteIsCreatedAndConfirmed() throws Exception {
        String laptop = device("carol", "laptop");
        String watch = device("dave", "watch");
        invite(laptop, "dave", "watch", watch);
        // The confirming toast names the sender's login and device.
        assertEquals("Events from carol - laptop can be received.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkedDevicesAreListedAndOneRemoved() throws Exception {
        device("erin", "tablet");
        device("erin", "phone");
        // Two rows: a group header at 0 and the account's other device, tablet, at 1. Clicking the
        // header checks the group, and OK removes one device.
        click(R.string.sett_remove);
        ListView list = SyncManager.dialog.getListView();
        assertEquals(2, list.getCount());
        assertEquals(" ▪ tablet", list.getItemAtPosition(1));
        list.performItemClick(list, 0, 0); // the group's header checks the group
        SyncManager.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle();
        assertEquals("Removed: 1.", ShadowToast.getTextOfLatestToast());

        click(R.string.sett_remove);
        // After the removal, reopening the list shows no rows.
        assertEquals(0, SyncManager.dialog.getListView().getCount());
        // Signed out while the list is open: OK sends nothing and closes the spinner.
        SyncManager.token = "";
        SyncManager.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the token cleared, OK sends nothing and the progress spinner is closed.
        assertEquals(null, BaseScheduleActivity.progressDialog);
    }

    @Test
    public void selectedEventIsSharedToAChosenDevice() throws Exception {
        String watch = device("gina", "watch");
        String phone = device("fred", "phone");
        // Fred's phone invites gina's watch and the watch confirms, so the phone can share to it.
        // The phone then syncs the task before sharing it.
        invite(phone, "gina", "watch", watch);
        SyncManager.token = phone;
        saveTask("Water the plants");
        syncLater();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onTabNoTime(null);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) main.noTimeList.getChildAt(0).findViewById(R.id.checkBox_main_list)).performClick();
        byText(main.getWindow().getDecorView(), main.getString(R.string.button_share)).performClick();
        waitIdle();
        ListView list = SyncManager.dialog.getListView();
        // Row 0 is a header and row 1 is the invited device, shown as "user - device".
        assertEquals(" ▪ gina - watch", list.getItemAtPosition(1));
        list.performItemClick(list, 1, 1);
        String token = SyncManager.token;
        SyncManager.token = ""; // signed out while the list is open: nothing is sent, the spinner closes
        // In this dialog the negative button is the share action. The first press, made with no
        // token, must send nothing and close the spinner; the second press, with the token
        // restored, sends the share.
        SyncManager.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Share"
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, BaseScheduleActivity.progressDialog);
        SyncManager.token = token;
        SyncManager.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitIdle();

        useDevice("watch", watch);
        syncLater();
        assertTrue(hasTask("Water the plants"));
    }

    @Test
    public void replyEnvelopeSetsErrorsTokenAndToasts() throws Exception {
        // An error with state true and a title returns true and toasts its message. Without a
        // title, the same error returns false.
        assertTrue(SyncManager.checkErrors(new JSONObject("{'error':{'state':true,'title':'T','message':'Denied'}}"), true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(SyncManager.checkErrors(new JSONObject("{'error':{'state':true,'message':'no title'}}"), true));

        SyncManager.token = "old-token-123";
        SyncManager.checkErrors(new JSONObject("{'error':{'state':false,'title':'T'},'server':{'token':'ignored-123'}}"), false);
        SyncManager.checkErrors(new JSONObject("{'server':{'token':'abc'}}"), false);
        // After the two replies above, the old token is still in place.
        assertEquals("old-token-123", SyncManager.token);
        SyncManager.checkErrors(new JSONObject("{'server':{'token':'new-token-456'},'toast':{'state':true,'message':'Hi'}}"), true);
        // A reply with no error and a new server token replaces the token, and its toast state
        // shows the message.
        assertEquals("new-token-456", SyncManager.token);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        SyncManager.checkErrors(new JSONObject("{'server':{'token':'nope'}}"), false);
        // The 'nope' reply leaves the token empty.
        assertEquals("", SyncManager.token);

        // a reply that is not HTTP 200 counts as the network error, whatever its body
        new SyncManager(7, true).onResult("{'data':{}}", 500, 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Network error. Check URL or Internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncNeedsATokenAndHoldsOffRepeatedFullSyncs() {
        SyncManager.token = "too-short";
        // A token of this 9-character length is dropped by syncNow, which leaves it empty.
        SyncManager.syncNow();
        assertEquals("", SyncManager.token);
        SyncManager.token = "a-valid-token";
        // The last sync was 1 s ago, within the 2 s hold-off, so syncNow only sets pending and
        // queues no request.
        SyncManager.lastSyncTime = System.currentTimeMillis() - 1000;
        SyncManager.syncNow();
        assertTrue(SyncManager.pending);
        assertTrue(HttpFetchThread.runningQueue.isEmpty());
    }

    @Test
    public void serverUrlIsNormalised() {
        // A bare address gets the API path. The second address is trimmed, has its host lowercased
        // and its backslash turned into a slash, gets https added, and loses the trailing script
        // name while keeping the API path.
        assertEquals("http://127.0.0.1:8080/mobile_service/apiv1/", SyncManager.normalizeUrl("http://127.0.0.1:8080"));
        assertEquals("https://host.example/sync/mobile_service/apiv1/",
                SyncManager.normalizeUrl(" Host.Example\\Sync/mobile_service/apiv1/send_tasks.py "));
        // The input "abc" yields the default sync server URL. getServerUrl returns that URL
        // without the API part.
        SyncManager.setBaseUrl("abc");
        assertEquals("https://sync-server.example/sync/mobile_service/apiv1/", SyncManager.baseUrl);
        assertEquals("https://sync-server.example/sync/", SyncManager.getServerUrl());
    }

    @Test
    public void deviceDialogHeaderChecksItsGroupAndOkHandsOverOutInAndOwn() throws Exception {
        final ArrayList<ArrayList<Integer>> chosen = new ArrayList<>();
        // The owner is built by hand with only the activity, title and callback the dialog uses.
        SyncManager owner = new SyncManager(8, true);
        owner.activity = settings;
        owner.title = "Devices";
        owner.callback = new SyncManager.SelectionCallback() {
            @Override
            public void onCollected(ArrayList<Integer> out, ArrayList<Integer> in, ArrayList<Integer> own, boolean manually) {
                chosen.add(out);
                chosen.add(in);
                chosen.add(own);
            }
        };
        // One out device, two in devices and one own device make 7 rows: a header for each of the
        // three groups plus the four devices.
        new DeviceListDialog(owner, new JSONObject("{'data':{'out':[{'id':1,'user':'u','device':'a'}],"
                + "'in':[{'id':2,'user':'v','device':'b'},{'id':3,'user':'w','device':'c'}],'own':[{'id':4,'device':'d'}]}}")).run();
        ListView list = SyncManager.dialog.getListView();
        assertEquals(7, list.getCount());
        // Row 2 is the in-group header, so both of its devices (ids 2 and 3) are checked. Row 6 is
        // the own device, id 4.
        list.performItemClick(list, 2, 2); // "Devices sharing with you"
        list.performItemClick(list, 6, 6);
        SyncManager.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[[], [2, 3], [4]]", chosen.toString());
    }
}
