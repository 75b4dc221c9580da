/*
 * Robolectric tests of EventStore, each on a freshly opened store. The tests check which events
 * each list mode returns, how search text and tags filter, how saved text is cleaned, and how a
 * lost database file and a failing query are handled. Helpers save events of a given kind and join
 * result titles into one comma-separated string for exact comparison.
 */
package app.events;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import app.alarm.Alarm;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    EventStore store;

    @Before
    public void reset() {
        // Both statics are cleared so the following initDatabase starts with no instance and no
        // open connection.
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        EventStore.initDatabase();
        store = EventStore.instance;
    }

    /**
     * onDemand 0 gets a timestamp two hours from now, with the matching hour and minute; any other
     * kind gets only the given start. Returns the id that insertEvent assigns.
     */
    int save(String title, int onDemand, long start, int lastDist) {
        Alarm a = new Alarm();
        a.title = title;
        a.onDemand = onDemand;
        a.lastDist = lastDist;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 2);
        if (onDemand == 0) {
            a.timestamp = c.getTimeInMillis();
            a.hour = c.get(Calendar.HOUR_OF_DAY);
            a.minute = c.get(Calendar.MINUTE);
        } else {
            a.startTime = start;
        }
        return store.insertEvent(a, null, null, null, null);
    }

    /**
     * Titles in list order joined with commas, so each assertion also checks the order.
     */
    static String titles(ArrayList<Alarm> list) {
        StringBuilder b = new StringBuilder();
        for (Alarm a : list) b.append(b.length() > 0 ? "," : "").append(a.title);
        return b.toString();
    }

    @Test
    public void eachListQueriesItsKindOfEvent() {
        long now = System.currentTimeMillis();
        save("alarm", 0, 0, -1);
        save("dated", 2, now + 86400000L, -1);
        save("low", 2, 7952342400000L, 15);
        save("high", 2, 7952342400000L, 45);
        save("place", 1, now - 1000, 300);
        int done = save("finished", 0, 0, -1);
        store.markEventDone(done);
        // Mode 0 gives only the open timed alarm, not the finished one. Mode 4 gives the dated
        // task, mode 5 the place, and mode 8 the done event. Mode 11 lists the higher lastDist
        // (45) before the lower (15).
        assertEquals("alarm", titles(store.queryEventsByMode(0, 0)));
        assertEquals("dated", titles(store.queryEventsByMode(4, 0)));
        assertEquals("high,low", titles(store.queryEventsByMode(11, 0)));
        assertEquals("place", titles(store.queryEventsByMode(5, 0)));
        assertEquals("finished", titles(store.queryEventsByMode(8, 0)));
        assertEquals("finished", store.getFirstEvent(done).title);
        // An id with no row gives null.
        assertNull(store.getFirstEvent(999));
    }

    @Test
    public void searchTextAndTagNarrowTheLists() {
        save("Buy milk", 0, 0, -1);
        save("Call mum", 0, 0, -1);
        int paint = save("Paint", 2, 7952342400000L, -1);
        save("Read", 2, 7952342400000L, -1);
        store.linkTag(paint, store.findOrCreateTag("Home"));
        // Tag lookup ignores case and surrounding spaces: "home " returns the id already made for
        // "Home".
        assertEquals(store.findOrCreateTag("home "), store.getAllTags().get(0).tagId);

        // The search text ignores case, so "MILK" matches "Buy milk". An empty text with tag -1
        // removes both filters, which brings mode 11 back to two tasks.
        store.setSearchFilter("MILK", -1);
        assertEquals("Buy milk", titles(store.queryEventsByMode(0, 0)));
        store.setSearchFilter("", store.getAllTags().get(0).tagId);
        assertEquals("Paint", titles(store.queryEventsByMode(11, 0)));
        store.setSearchFilter("", -1);
        assertEquals(2, store.queryEventsByMode(11, 0).size());
    }

    @Test
    public void savedTextIsCleaned() {
        Alarm a = new Alarm();
        // Saving removes markup tags and double quotes from the title and turns its line break
        // into a space. The description keeps its line breaks but loses the empty line.
        a.title = "<b>Buy</b> \"milk\"\n now";
        a.desc = "+ milk\n\n- bread";
        int id = store.insertEvent(a, null, null, null, null);
        Alarm stored = store.getFirstEvent(id);
        assertEquals("Buy milk now", stored.title);
        assertEquals("+ milk\n- bread", stored.desc);
        stored.title = "Buy bread";
        stored.desc = "one\ntwo";
        // Text without markup passes through the update unchanged, newline included.
        store.updateEvent(stored, true);
        stored = store.getFirstEvent(id);
        assertEquals("Buy bread", stored.title);
        assertEquals("one\ntwo", stored.desc);
    }

    @Test
    public void queryErrorsAndLostFilesAreHandled() {
        save("kept", 0, 0, -1);
        // A backup is made first so that, once the file is deleted, the next initDatabase can
        // rebuild the data from it.
        assertTrue(EventStore.createBackup());
        // The database file is lost: the next start restores it from the backup.
        store.releaseDatabase();
        assertTrue(new File(DatabaseHelper.dbPath + DatabaseHelper.dbFileName).delete());
        EventStore.initDatabase();
        assertEquals("kept", titles(EventStore.instance.queryEventsByMode(0, 0)));
        // A failing query gives one row that tells the error.
        EventStore.instance.db.execSQL("drop table geo");
        ArrayList<Alarm> rows = EventStore.instance.queryEventsByMode(0, 0);
        assertEquals(1, rows.size());
        assertEquals(-1000, rows.get(0).dbId);
        assertTrue(rows.get(0).title, rows.get(0).title.contains("geo"));
    }
}
