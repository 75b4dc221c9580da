/*
 * Tests the database tools on the settings screen: internal backup and restore, restoring or
 * moving the database from a file chosen through the document picker, sharing it through the file
 * provider, importing birthdays from contacts, and the tidying done when the screen opens. reset
 * closes and drops the shared connection, clears the device id and reopens the store before each
 * test. A picked file is simulated by copying the live database into the cache and registering a
 * content URI that streams the copy. Contacts come from a test ContentProvider registered under
 * the contacts authority. titles reads the event titles back after the screen has replaced or
 * moved the file.
 */
package ru.talrolor.schedule.flow_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.alarm.Alarm;
import app.device.DeviceInfo;
import app.events.DatabaseHelper;
import app.events.EventStore;
import ru.talrolor.schedule.R;

@RunWith(RobolectricTestRunner.class)
public class DatabaseToolsTest {
    /**
     * JUnit creates a fresh instance for each test, so this field is read again every time.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        DeviceInfo.deviceId = "";
        EventStore.initDatabase();
    }

    static void click(Activity a, int text) {
        // Finds the button in db_options_lay by its visible text and clicks it.
        SettingsActivityTest.withText(a.findViewById(R.id.db_options_lay), a.getString(text)).performClick();
    }

    static void addEvent(String title) {
        Alarm alarm = new Alarm();
        alarm.title = title;
        // One hour ahead.
        alarm.timestamp = System.currentTimeMillis() + 3600000;
        EventStore.instance.insertEvent(alarm, null, null, null, null);
    }

    static List<String> titles() {
        // The store is initialised and opened again before the query, so it reads the file the
        // screen left behind and not a connection opened before that file changed.
        EventStore.initDatabase();
        EventStore.instance.openDatabase();
        List<String> titles = new ArrayList<>();
        Cursor c = EventStore.instance.db.rawQuery("select title from events order by id", null);
        while (c.moveToNext()) titles.add(c.getString(0));
        c.close();
        return titles;
    }

    /** A copy of the live database under the database's name, as the document picker hands it. */
    Uri exportedDatabase() throws Exception {
        // The copy keeps the database's file name, since pickedFileWithAnotherNameIsRefused shows
        // that a differently named file is turned down.
        final File file = new File(new File(app.getCacheDir(), "export"), DatabaseHelper.dbFileName);
        file.getParentFile().mkdirs();
        EventStore.copyFile(new File(DatabaseHelper.dbPath + DatabaseHelper.dbFileName), file);
        Uri uri = Uri.parse("content://picker" + file.getAbsolutePath());
        // Each open returns a new stream over the copy. The checked exception is rethrown as
        // AssertionError because the supplier cannot throw it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try { return new FileInputStream(file); } catch (Exception e) { throw new AssertionError(e); }
        });
        return uri;
    }

    static void deleteEvents() {
        // Deletes the rows directly with SQL, leaving the files untouched, so that only a restore
        // can bring the events back.
        EventStore.instance.db.execSQL("delete from events");
    }

    @Test
    public void internalBackupThenRestoreBringsTheEventsBack() {
        addEvent("Dentist");
        assertTrue(EventStore.createBackup());
        deleteEvents();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.db_options).performClick();
        // With one internal backup, the list shown begins with "# 1" on its own line.
        assertTrue(((TextView) s.findViewById(R.id.textInternal)).getText().toString().startsWith("# 1\n"));
        s.findViewById(R.id.setrestoried_db).performClick();
        // Restoring finishes the activity, and the events come back from the backup.
        assertTrue(s.isFinishing());
        assertEquals("[Dentist]", titles().toString());
    }

    @Test
    public void restoreFromAPickedFileReplacesTheEvents() throws Exception {
        addEvent("Saved");
        Uri picked = exportedDatabase();
        deleteEvents();
        addEvent("Newer");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(s, R.string.sett_db_restore);
        ShadowActivity.IntentForResult open = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        shadowOf(s).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A restore from a picked file shows the restart toast, finishes the screen, and replaces
        // the newer event with the saved one.
        assertEquals(s.getString(R.string.restart), ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        assertEquals("[Saved]", titles().toString());
    }

    @Test
    public void movedDatabaseIsOpenedFromItsNewFolderOnTheNextStart() throws Exception {
        addEvent("Moved");
        Uri picked = exportedDatabase();
        deleteEvents();
        // A backup made before the move is expected to be gone afterwards, as the backup_db check
        // below asserts.
        assertTrue(EventStore.createBackup());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(s, R.string.sett_db_move);
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A move puts the database in reminder_data under the external files directory and points
        // dbPath there.
        String folder = new File(s.getExternalFilesDir(null), "reminder_data").getAbsolutePath() + "/";
        assertEquals(folder, DatabaseHelper.dbPath);
        assertEquals("[Moved]", titles().toString());
        assertFalse(new File(app.getFilesDir(), "backup_db").exists());

        // dbPath is set back to the default databases folder and a new helper is built, which
        // restores the moved folder as the path.
        DatabaseHelper.dbPath = app.getDatabasePath(DatabaseHelper.dbFileName).getParent() + "/";
        new DatabaseHelper(app);
        assertEquals(folder, DatabaseHelper.dbPath);
    }

    @Test
    public void pickedFileWithAnotherNameIsRefused() throws Exception {
        addEvent("Kept");
        Uri picked = exportedDatabase();
        // Same bytes under the name other.db, served by reading through the original URI.
        Uri other = Uri.parse(picked.toString().replace(DatabaseHelper.dbFileName, "other.db"));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(other, () -> {
            try { return app.getContentResolver().openInputStream(picked); } catch (Exception e) { throw new AssertionError(e); }
        });
        String path = DatabaseHelper.dbPath;
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Both the restore and the move are tried with the wrongly named file. Neither finishes
        // the screen, the path stays the same and the events are untouched.
        s.onDBrestoreExt(null);
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(other));
        s.onDBchange(null);
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(other));
        assertFalse(s.isFinishing());
        assertEquals(path, DatabaseHelper.dbPath);
        assertEquals("[Kept]", titles().toString());
    }

    @Test
    public void databaseIsSentThroughTheFileProvider() throws Exception {
        addEvent("Shared");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(s, R.string.sett_db_send);
        Intent chooser = shadowOf(s).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI uses the ru.talrolor.schedule.files authority, with the database's file
        // name as its path.
        assertEquals("content://ru.talrolor.schedule.files/" + DatabaseHelper.dbFileName, stream.toString());
        // Not closed: closing a descriptor needs java.io opened to Robolectric on Java 17.
        ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(stream, "r");
        // The shared descriptor has the same size as the live database file.
        assertEquals(new File(DatabaseHelper.dbPath + DatabaseHelper.dbFileName).length(), fd.getStatSize());
    }

    /** The system's contacts provider, holding a few rows of its data table. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared static rows in the column order contact_id, display_name, mimetype, data1, data2.
         * The test clears them before it adds its own.
         */
        static final List<Object[]> rows = new ArrayList<>(); // contact_id, display_name, mimetype, data1, data2

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries on the phones or emails content URIs take their mimetype from the path. Any
            // other query takes it from the first selection argument.
            String mimetype = uri.getPath().endsWith("/phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : uri.getPath().endsWith("/emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : args[0];
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                if (!row[2].equals(mimetype)) continue;
                // A selection asking for data2=3 keeps only rows of that type, which for the event
                // kind is a birthday.
                if (selection.contains("data2=3") && !Integer.valueOf(3).equals(row[4])) continue;
                // A selection starting with contact_id keeps only rows for the contact given in
                // the first argument.
                if (selection.startsWith("contact_id") && !row[0].equals(args[0])) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // contact_id and display_name map to their own values, and every other
                    // requested column gets data1.
                    values[i] = projection[i].equals("contact_id") ? row[0] : projection[i].equals("display_name") ? row[1] : row[3];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * The provider only answers queries: writes return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void contactRow(String id, String name, String mimetype, String data1, int data2) {
        Contacts.rows.add(new Object[]{id, name, mimetype, data1, data2});
    }

    @Test
    public void birthdaysFromContactsBecomeYearlyEvents() {
        String event = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE;
        Contacts.rows.clear();
        // The trailing space in the name does not appear in the imported title.
        contactRow("17", "Anna ", event, "1990-03-15", 3);
        contactRow("17", "Anna ", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+100", 2);
        contactRow("17", "Anna ", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+200", 1);
        contactRow("17", "Anna ", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "anna@mail.example", 1);
        // A date without a year is imported; month 12 is stored as 11, because month numbers count
        // from 0.
        contactRow("18", "Boris", event, "--12-31", 3);
        contactRow("19", "Clara", event, "2001-06-01", 1);   // an anniversary, not a birthday
        contactRow("20", "Dora", event, "15.03.1990", 3);    // not a date the import reads
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774-d56d-682e");

        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.db_options).performClick();
        click(s, R.string.sett_contacts);
        // Without the permission the first click only requests READ_CONTACTS and imports nothing.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("[]", titles().toString());
        shadowOf(s.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        View button = SettingsActivityTest.withText(s.findViewById(R.id.db_options_lay), s.getString(R.string.sett_contacts));
        button.performClick();
        // After the import the button is hidden, and the toast counts only the two birthdays with
        // readable dates.
        assertEquals(View.GONE, button.getVisibility());
        assertEquals("OK! 2 records.", ShadowToast.getTextOfLatestToast());

        Cursor c = EventStore.instance.db.rawQuery("select title, repeattype, ondemand, number_month, day_month, phone, email,"
                + " text_1, text_2, timetarget from events order by id", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Birthday: Anna", c.getString(0));
        // Yearly repeat type 6; March is stored as 2, counting from 0. The phone numbers are
        // joined with a comma in row order, and text_1 records the contact's source id.
        assertEquals(6, c.getInt(1));
        assertEquals(0, c.getInt(2));
        assertEquals(2, c.getInt(3));
        assertEquals(15, c.getInt(4));
        assertEquals("+100,+200", c.getString(5));
        assertEquals("anna@mail.example", c.getString(6));
        assertEquals("Contacts::17", c.getString(7));
        String syncId = c.getString(8);
        assertTrue(syncId.startsWith("c152") && syncId.endsWith("9774d517"));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(c.getLong(9));
        assertEquals(Calendar.MARCH, next.get(Calendar.MONTH));
        assertEquals(15, next.get(Calendar.DAY_OF_MONTH));
        // The next occurrence is at 09:00 on 15 March, within the next 366 days.
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
        assertTrue(c.getLong(9) > System.currentTimeMillis() && c.getLong(9) < System.currentTimeMillis() + 366L * 86400000);
        c.moveToNext();
        assertEquals("Birthday: Boris", c.getString(0));
        assertEquals(11, c.getInt(3));
        c.close();
    }

    @Test
    public void openingTheScreenTidiesTheDatabaseAndStrayFiles() throws Exception {
        // Two events are saved with the same uniqId, to check that opening the screen separates
        // them.
        for (int i = 0; i < 2; i++) {
            Alarm alarm = new Alarm();
            alarm.title = "Twin";
            alarm.uniqId = "same-guid";
            alarm.timestamp = System.currentTimeMillis() + 3600000;
            EventStore.instance.insertEvent(alarm, null, null, null, null);
        }
        File sounds = new File(app.getExternalFilesDir(null), "reminder_sounds");
        sounds.mkdirs();
        File kept = new File(sounds, "bell.ogg");
        File stray = new File(sounds, "old.ogg");
        kept.createNewFile();
        stray.createNewFile();
        // Only bell.ogg is referenced in the sound_helper preferences, so old.ogg is the stray
        // file.
        app.getSharedPreferences("sound_helper", Context.MODE_PRIVATE).edit().putString("sound0", kept.getAbsolutePath()).commit();

        Robolectric.buildActivity(SettingsActivity.class).setup();
        // After the screen opens, the two events have distinct text_2 values, day_month is filled
        // from the timestamp and wwwid is positive.
        Cursor c = EventStore.instance.db.rawQuery("select count(distinct text_2), min(day_month), min(wwwid) from events", null);
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(System.currentTimeMillis() + 3600000);
        assertEquals(due.get(Calendar.DAY_OF_MONTH), c.getInt(1));
        assertTrue(c.getInt(2) > 0);
        c.close();
        assertTrue(kept.exists());
        // The referenced sound file is kept and the unreferenced one is deleted.
        assertFalse(stray.exists());
    }
}
