/*
 * Checks that the app's content provider for the authority ru.talrolor.schedule.files returns the
 * database file by its name, readable as a real SQLite file.
 */
package ru.talrolor.schedule;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;

import app.alarm.Alarm;
import app.events.DatabaseHelper;
import app.events.EventStore;

@RunWith(RobolectricTestRunner.class)
public class CachedFileProviderTest {

    @Before
    public void reset() {
        // Closes and drops any connection left by another test so initDatabase opens a fresh one.
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
    }

    @Test
    public void servesTheDatabaseFile() throws Exception {
        EventStore.initDatabase();
        Alarm a = new Alarm();
        a.title = "Backup me";
        // Inserting a row makes sure the database file exists on disk.
        EventStore.instance.insertEvent(a, null, null, null, null);
        Uri uri = Uri.parse("content://ru.talrolor.schedule.files/" + DatabaseHelper.dbFileName);
        ParcelFileDescriptor pfd = RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(uri, "r");
        byte[] head = new byte[16];
        FileInputStream in = new FileInputStream(pfd.getFileDescriptor());
        assertEquals(16, in.read(head));
        in.close();
        // Every SQLite 3 file starts with this 16-byte header ending in a NUL.
        assertEquals("SQLite format 3\0", new String(head, "US-ASCII"));
    }
}
