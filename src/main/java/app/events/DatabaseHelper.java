/*
 * Finds the app's SQLite file and hands out one static connection that every helper instance
 * shares. The constructor picks the folder. While dbPath is still null it falls back to the app's
 * default database folder, and a saved folder that already holds the file replaces dbPath on any
 * construction. openDb opens the connection lazily and runs every create statement whenever it
 * opens a new connection. On failure it returns null and leaves the message in
 * EventStore.lastError.
 */
package app.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Owns the database file (folder dbPath, "/"-terminated, and name dbFileName) and its one shared
 * connection. The tables are created on open with the columns EventStore reads and writes.
 */
public class DatabaseHelper {
    /**
     * Ends in "/", because the file path is built by plain concatenation as dbPath + dbFileName.
     */
    public static String dbPath = null;
    public static String dbFileName = "schedule_data.db";
    /**
     * Shared by all helpers. openDb replaces it only when it is null or closed.
     */
    public static SQLiteDatabase dbConnection = null;
    public static long lastToastTime = 0;

    /**
     * Every statement uses "if not exists", so running the whole list on each open does nothing to
     * tables already present. For the same reason, columns listed here are not added to an
     * existing table. desc is quoted because DESC is an SQL keyword.
     */
    static final String[] SCHEMA = {
        "create table if not exists events (id integer primary key autoincrement, title text, `desc` text,"
            + " phone text, email text, servicename text default '', timestart integer default 0,"
            + " timedone integer default 0, timetarget integer default 0, h_time integer default 0,"
            + " m_time integer default 0, number_month integer default 0, day_month integer default 0,"
            + " week_days integer default 0, repeattype integer default 0, ondemand integer default 0,"
            + " isactive integer default 1, isdone integer default 0, isUTC integer default 0,"
            + " timezone integer default 0, userid integer default 0, groupid integer default 0,"
            + " wwwid integer default 0, inwork integer default 0, alarmed integer default 0,"
            + " lastdist integer default -1, sound_count integer default 0, sounduri text,"
            + " fastremove integer default 0, visited integer default 0, int_1 integer default 0,"
            + " text_1 text default '', text_2 text default '', lastupdatetime integer default 0,"
            + " needsendtowww integer default 0)",
        "create table if not exists geo (id integer primary key autoincrement, lat real, lng real,"
            + " radius integer, isexternal integer default 0, wasinside integer default 2, eventid integer)",
        "create table if not exists tags (id integer primary key autoincrement, name text, created integer)",
        "create table if not exists eventtags (id integer primary key autoincrement, tagid integer, eventid integer)",
        "create table if not exists history (id integer primary key autoincrement, lat real, lng real,"
            + " timer integer, dist real, dist2 real)",
        "create table if not exists bonus (int_1 integer, int_2 integer, text_1 text)",
        "create table if not exists bonus2 (int_1 integer, text_1 text, text_2 text)"
    };

    public DatabaseHelper(Context context) {
        // A folder picked in the settings (prefs "data_path"/"path") wins over the default one.
        String saved = context.getSharedPreferences("data_path", Context.MODE_PRIVATE).getString("path", null);
        // The saved folder is used only if the database file already exists there. Example: saved
        // "/data/x/" is taken when "/data/x/schedule_data.db" is present. The value must end in
        // "/" because it is concatenated with the file name.
        if (saved != null && new File(saved + dbFileName).exists()) dbPath = saved;
        // getDatabasePath gives the full file path. Its parent plus "/" is the folder form that
        // dbPath expects.
        if (dbPath == null) dbPath = context.getDatabasePath(dbFileName).getParent() + "/";
    }

    /** The shared connection, opened (and the tables created) when needed; null if it fails. */
    public SQLiteDatabase openDb() {
        try {
            if (dbConnection == null || !dbConnection.isOpen()) {
                // The result of mkdirs is ignored. A folder that cannot be made shows up as
                // openOrCreateDatabase throwing.
                new File(dbPath).mkdirs();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath + dbFileName, null);
                // If a schema statement throws, the new handle is closed before rethrowing, so
                // dbConnection never keeps a half-created database. The outer catch then turns the
                // error into null.
                try {
                    for (String sql : SCHEMA) db.execSQL(sql);
                } catch (RuntimeException e) {
                    db.close();
                    throw e;
                }
                // Published only after all tables exist.
                dbConnection = db;
            }
            return dbConnection;
        } catch (Exception e) {
            // Any failure, including one from mkdirs or from opening, ends as null, with the
            // message stored for EventStore.
            EventStore.lastError = e.getLocalizedMessage();
            return null;
        }
    }
}
