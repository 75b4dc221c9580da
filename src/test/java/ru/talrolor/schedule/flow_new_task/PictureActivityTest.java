/*
 * Robolectric tests that drive the attachment screen through the intents its callers and the
 * system share sheet send, then check the static attachment fields, the activities it starts and
 * the rows a save writes. The helpers picked, share and clickRow take the place of the content
 * resolver, the share sheet and a tap in the chooser dialog. awaitStarted pumps the main looper
 * while a background link fetch finishes. PictureActivity, TimeSettings, MapEditor and EventStore
 * keep state in static fields, so reset clears them before each test, and several tests run one
 * screen after another in the order a user would.
 */
package ru.talrolor.schedule.flow_new_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import app.events.DatabaseHelper;
import app.events.EventStore;
import app.text.PermissionsHelper;
import ru.talrolor.schedule.R;

/** The attachment screen (PictureActivity): a picture, file or app for an event, and shares into the app. */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

    @Before
    public void reset() {
        // Dropping the store and closing the shared connection makes the next use open a fresh
        // database, so rows from one test never show up in another test's queries.
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        // TimeSettings and MapEditor keep the event being edited in static state; without these
        // resets a test would start from the previous test's event, to-do flag or map points.
        TimeSettings.resetState();
        TimeSettings.isTodo = false;
        MapEditor.resetState();
        // Resets PictureActivity's static attachment state, which the tests below read directly
        // through currentSource and pendingSource.
        PictureActivity.clearPicture();
        // Granting the helper's permission list up front keeps permission requests from
        // interrupting the pick and share flows.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHelper.PERMISSIONS);
    }

    /** A content Uri the gallery or file picker hands back, with the bytes behind it. */
    static Uri picked(String path, byte[] bytes) {
        // The given path is appended to a fixed media authority, and its last segment becomes the
        // name of the copy, e.g. /images/photo.png ends up as reminder_data/photo.png in the first
        // test.
        Uri uri = Uri.parse("content://media/external" + path);
        // Registering the stream makes the shadow content resolver answer an open of this Uri with
        // these bytes, so the screen's copy step reads them back.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Sends the share to the app as the system share sheet does. */
    static PictureActivity share(Intent share) {
        // The action and an explicit component are set here, so callers supply only the type and
        // extras; setAction and setClass return the same intent, which allows the chain.
        share.setAction(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), PictureActivity.class);
        // setup runs create, start and resume, so the share has already been handled when the
        // activity is returned.
        return Robolectric.buildActivity(PictureActivity.class, share).setup().get();
    }

    /** Clicks row i of the dialog's list, as a tap on it does. */
    static void clickRow(AlertDialog dialog, int i) {
        // A null view with position and id both set to i reaches the dialog's item listener the
        // same way a tap on that row does.
        dialog.getListView().performItemClick(null, i, i);
    }

    /** Job: from the time editor a gallery picture is attached; it is copied and stored with the event. */
    @Test
    public void attachesGalleryPictureToNewEvent() throws Exception {
        // week 3 with save_local 1 opens the editor for a new dated event, the same start
        // TimeSettingsTest uses for its dated task.
        Intent toTime = new Intent(RuntimeEnvironment.getApplication(), TimeSettings.class).putExtra("week", 3).putExtra("save_local", 1);
        TimeSettings time = Robolectric.buildActivity(TimeSettings.class, toTime).setup().get();
        time.titleEdit.setText("Passport");
        ((android.view.ViewGroup) time.findViewById(R.id.timeSave).getParent()).getChildAt(0).performClick();
        // The attachment screen is built from the intent the editor's attach button started (the
        // first child beside the save button), so it gets whatever extras the editor passed.
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class,
                Shadows.shadowOf(time).getNextStartedActivity()).setup().get();

        // Row 0 of the chooser that opens on start is the gallery, which must start an ACTION_PICK
        // for result.
        clickRow((AlertDialog) ShadowAlertDialog.getLatestDialog(), 0);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(picture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Feeding RESULT_OK with the picked Uri back through the result path triggers the copy;
        // the bytes are arbitrary and only their round trip is checked.
        Shadows.shadowOf(picture).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(picked("/images/photo.png", png)));
        assertEquals(View.VISIBLE, picture.pictureView.getVisibility());
        // imageButton10 confirms the attachment and closes the screen; the editor's save
        // afterwards stores it with the event.
        picture.findViewById(R.id.imageButton10).performClick();
        assertTrue(picture.isFinishing());
        time.findViewById(R.id.timeSave).performClick();

        // pendingSource holds the path of the local copy made from the picked Uri.
        File copy = new File(PictureActivity.pendingSource);
        assertTrue(copy.getPath(), copy.getPath().endsWith("reminder_data/photo.png"));
        // ISO-8859-1 maps each byte to exactly one char, so comparing the two strings compares the
        // bytes one for one.
        assertEquals(new String(png, "ISO-8859-1"), new String(Files.readAllBytes(copy.toPath()), "ISO-8859-1"));
        // The bonus row points to its event through int_1 and keeps the attachment path in text_1;
        // if no attachment was stored the join finds no row and row() fails.
        Cursor c = TimeSettingsTest.row("select e.title,b.text_1 from events e, bonus b where b.int_1=e.id");
        assertEquals("Passport", c.getString(0));
        assertEquals(copy.getPath(), c.getString(1));
        c.close();
    }

    /** Job: text shared from another app is shown as a note and becomes a to-do with that description. */
    @Test
    public void sharedTextBecomesTodo() {
        // A text/plain share with EXTRA_TEXT fills the note view and shows the new-task buttons
        // instead of finishing.
        PictureActivity picture = share(new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Milk, eggs, bread"));
        assertEquals("Milk, eggs, bread", picture.newDescView.getText().toString());
        assertEquals(View.VISIBLE, picture.findViewById(R.id.picture_new_task).getVisibility());

        ((android.view.ViewGroup) picture.findViewById(R.id.picture_new_task)).getChildAt(2).performClick();
        // The third button (child 2) of the new-task bar starts the time editor for a to-do.
        Intent toTime = Shadows.shadowOf(picture).getNextStartedActivity();
        assertEquals(TimeSettings.class.getName(), toTime.getComponent().getClassName());
        TimeSettings time = Robolectric.buildActivity(TimeSettings.class, toTime).setup().get();
        // The date picker is hidden because the share started a to-do, which has no date.
        assertEquals(View.GONE, time.datePicker.getVisibility());
        time.titleEdit.setText("Shopping");
        time.findViewById(R.id.timeSave).performClick();

        // desc is back-quoted because DESC is an SQL keyword; the shared text must arrive as the
        // description, with ondemand 2 as for the to-do in TimeSettingsTest.
        Cursor c = TimeSettingsTest.row("select title,`desc`,ondemand,timestart from events");
        assertEquals("Shopping", c.getString(0));
        assertEquals("Milk, eggs, bread", c.getString(1));
        assertEquals(2, c.getInt(2));
        // timestart is only checked against a fixed lower bound, not for an exact value.
        assertTrue(c.getLong(3) > 7944566400000L);
        c.close();
    }

    /** The chooser: a file from the document picker shows as a file; an app from the launcher list as "app:package|activity"; remove clears it. */
    @Test
    public void picksFileOrAppAndRemoves() {
        // Started with no intent, the screen opens its chooser at once; with nothing attached it
        // offers three rows.
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class).setup().get();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(3, chooser.getListView().getAdapter().getCount());
        // Row 1 is the file picker, which must use ACTION_OPEN_DOCUMENT.
        clickRow(chooser, 1);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(picture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        Shadows.shadowOf(picture).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(picked("/docs/Report.pdf", new byte[] {1})));
        // The picked document is kept as a file: Uri of its copy; the name is lower-cased, so
        // Report.pdf becomes report.pdf, and the description shows that name.
        assertTrue(PictureActivity.currentSource, PictureActivity.currentSource.startsWith("file:/"));
        assertTrue(PictureActivity.currentSource.endsWith("reminder_data/report.pdf"));
        assertEquals("report.pdf", picture.descView.getText().toString());

        // onAppStart is called directly with a null view and opens the list of launchable apps,
        // whose row 0 here is this app's own main activity, stored as "app:package|activity".
        picture.onAppStart(null);
        clickRow((AlertDialog) ShadowAlertDialog.getLatestDialog(), 0);
        assertEquals("app:ru.talrolor.schedule|ru.talrolor.schedule.flow_main_view.MainActivity", PictureActivity.currentSource);
        // Confirming copies currentSource into pendingSource, the value the editor saves later.
        picture.findViewById(R.id.imageButton10).performClick();
        assertEquals(PictureActivity.currentSource, PictureActivity.pendingSource);

        // A second screen opened while an attachment is pending shows four rows; the extra row 3
        // removes it.
        picture = Robolectric.buildActivity(PictureActivity.class).setup().get();
        chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(4, chooser.getListView().getAdapter().getCount());
        clickRow(chooser, 3);
        // Removal clears the pending attachment and brings back the add-picture view.
        assertEquals(null, PictureActivity.pendingSource);
        assertEquals(View.VISIBLE, picture.addPictureView.getVisibility());
    }

    /** Shares: a store link becomes that app, a long text is cut, a shared file is copied, other shares are refused. */
    @Test
    public void sharesOfLinksFilesAndNothing() {
        // No type is set, so the extras alone decide how the share is read; a Play Store details
        // link inside the text is reduced to "app:" plus its id parameter.
        share(new Intent().putExtra(Intent.EXTRA_TEXT, "Look: https://play.google.com/store/apps/details?id=com.example.notes"));
        assertEquals("app:com.example.notes", PictureActivity.pendingSource);

        // Builds at least 2000 characters of text; it must be stored as "text:" plus only its
        // first 1500 characters.
        StringBuilder text = new StringBuilder();
        while (text.length() < 2000) text.append("word ");
        share(new Intent().putExtra(Intent.EXTRA_TEXT, text.toString()));
        assertEquals("text:" + text.substring(0, 1500), PictureActivity.pendingSource);

        // A stream with a known extension is copied like a picked file and kept as a file: Uri.
        share(new Intent().putExtra(Intent.EXTRA_STREAM, picked("/docs/plan.pdf", new byte[] {7})));
        assertTrue(PictureActivity.pendingSource, PictureActivity.pendingSource.startsWith("file:/")
                && PictureActivity.pendingSource.endsWith("reminder_data/plan.pdf"));

        // An unknown extension is refused: the screen finishes and reports RESULT_CANCELED.
        PictureActivity refused = share(new Intent().putExtra(Intent.EXTRA_STREAM, picked("/docs/core.xyz", new byte[] {7})));
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(refused).getResultCode());
        // An intent with neither text nor stream finishes with a "Not supported" toast.
        refused = share(new Intent());
        assertTrue(refused.isFinishing());
        assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
    }

    /** A shared photo turned into a place task keeps the photo. */
    @Test
    public void sharedPhotoStaysWithPlaceTask() throws Exception {
        // Location permissions, including the background one MainActivity asks for, are granted so
        // the place editor opens without a request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                ru.talrolor.schedule.flow_main_view.MainActivity.backgroundLocationPermission(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        PictureActivity picture = share(new Intent().putExtra(Intent.EXTRA_STREAM, picked("/images/door.jpg", new byte[] {9})));
        ((android.view.ViewGroup) picture.findViewById(R.id.picture_new_task)).getChildAt(3).performClick();
        // Child 3 of the new-task bar starts the map editor for a place task; a MapReadyHandler
        // fed a test map takes the place of the map fragment's callbacks.
        MapEditor editor = Robolectric.buildActivity(MapEditor.class, Shadows.shadowOf(picture).getNextStartedActivity()).setup().get();
        mapsupport.MapReadyHandler map = new mapsupport.MapReadyHandler(editor);
        map.onMapReady(MapEditorTest.Host.map());
        map.onMapClick(new com.google.android.gms.maps.model.LatLng(1, 2));
        // A click at (1, 2) adds a point and mapResultReturn saves the place task; its bonus row
        // must still hold the copy of the shared photo.
        editor.mapResultReturn(null);
        Cursor c = TimeSettingsTest.row("select b.text_1 from events e, bonus b where b.int_1=e.id");
        assertTrue(c.getString(0), c.getString(0).endsWith("reminder_data/door.jpg"));
        c.close();
    }

    /** A new event from the widget does not take the attachment of the event saved before. */
    @Test
    public void widgetEventStartsWithoutLastAttachment() {
        // Both static sources are preset as if an event with an attachment had just been saved;
        // the widget path must not carry them into the new event.
        PictureActivity.pendingSource = PictureActivity.currentSource = "/data/reminder_data/old.png";
        // The widget's note action makes MainActivity start the editor, which is then built from
        // that started intent.
        Intent widget = new Intent("from_widget_note").putExtra("open_type", "note");
        ru.talrolor.schedule.flow_main_view.MainActivity main = Robolectric.buildActivity(
                ru.talrolor.schedule.flow_main_view.MainActivity.class, widget).setup().get();
        TimeSettings time = Robolectric.buildActivity(TimeSettings.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        time.titleEdit.setText("Note");
        time.findViewById(R.id.timeSave).performClick();
        assertEquals(1, TimeSettingsTest.number("select count(*) from events"));
        // No bonus row means the earlier attachment was not attached to the new event.
        assertEquals(0, TimeSettingsTest.number("select count(*) from bonus"));
    }

    /**
     * A shared Google Maps short link is followed to its place: coordinates become a point of a new
     * place task, an address is handed to the place search, a link without a place is refused. The
     * link service is the host's: a local server answers with the redirect it would send.
     */
    @Test
    public void sharedMapsLinkOpensPlaceEditor() throws Exception {
        // Port 0 lets the system pick a free port; every request is answered with a 302 whose
        // Location names a place by the path's suffix: coordinates for /geo, an address for /addr,
        // and only a zoom for any other path.
        com.sun.net.httpserver.HttpServer links = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        links.createContext("/", exchange -> {
            String place = exchange.getRequestURI().getPath().endsWith("/geo") ? "?q=55.75,37.61"
                    : exchange.getRequestURI().getPath().endsWith("/addr") ? "?q=Red+Square" : "?z=1";
            exchange.getResponseHeaders().add("Location", "http://maps.google.com/maps" + place);
            // A length of -1 sends the headers with no body, so the link follower gets only the
            // redirect.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        links.start();
        // The path carries goo.gl/maps/ so the shared text reads as a maps short link, while host
        // and port point at the local server; the suffix appended by each share picks the reply.
        String link = "http://127.0.0.1:" + links.getAddress().getPort() + "//goo.gl/maps/";
        try {
            PictureActivity picture = share(new Intent().putExtra(Intent.EXTRA_TEXT, "Meet here\n" + link + "geo"));
            // While the link is being fetched the new-task buttons stay hidden.
            assertEquals(View.GONE, picture.findViewById(R.id.picture_new_task).getVisibility());
            // Coordinates lead to the map editor with nomap 1, a current alarm titled "GEO: 55.75,
            // 37.61", and one point at latitude 55.75 with radius 300.
            Intent toMap = awaitStarted(picture);
            assertEquals(1, toMap.getIntExtra("nomap", 0));
            assertEquals("GEO: 55.75, 37.61", TimeSettings.currentAlarm.title);
            assertEquals(java.util.Arrays.asList(55.75), MapEditor.pointLats);
            assertEquals(java.util.Arrays.asList(300), MapEditor.markerRadii);

            share(new Intent().putExtra(Intent.EXTRA_TEXT, "Meet here\n" + link + "addr"));
            // Each share builds a new screen, so PictureActivity.instance is used to reach the
            // latest one; the address is passed to the editor as ext_addr.
            assertEquals("Red Square", awaitStarted(PictureActivity.instance).getStringExtra("ext_addr"));

            picture = share(new Intent().putExtra(Intent.EXTRA_TEXT, "Meet here\n" + link + "none"));
            // The refusal comes only after the fetch thread posts back to the main looper, so the
            // loop idles the looper up to 100 times at 50 ms, about five seconds, until the screen
            // finishes.
            for (int i = 0; i < 100 && !picture.isFinishing(); i++) {
                Thread.sleep(50);
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping with no delay frees the port even when an assertion above fails.
            links.stop(0);
        }
    }

    /** Waits for the link fetch, which runs on its own thread and posts its result to the screen. */
    static Intent awaitStarted(PictureActivity picture) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds: each round runs the tasks the fetch
        // thread posted, then looks for a started activity.
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent started = Shadows.shadowOf(picture).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(50);
        }
        // Throwing instead of returning null makes a link that is never followed fail here, with a
        // clear message.
        throw new AssertionError("the shared link was not followed");
    }
}
