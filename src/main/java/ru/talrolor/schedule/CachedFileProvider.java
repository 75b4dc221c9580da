/*
 * Hands the app's events database file to a caller as a read-only descriptor through openFile.
 * Every query, insert, update and delete method does nothing and returns null or 0, so openFile is
 * the only working entry point.
 */
package ru.talrolor.schedule;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.events.DatabaseHelper;
import app.events.EventStore;

import java.io.File;
import java.io.FileNotFoundException;

public class CachedFileProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        getContext();
        // initDatabase runs before the path is read. The same file is opened whatever uri and mode
        // the caller passes.
        EventStore.initDatabase();
        String filePath = DatabaseHelper.dbPath + DatabaseHelper.dbFileName;
        File file = new File(filePath);

        // If no file exists at that path, open throws FileNotFoundException to the caller.
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_READ_ONLY);
        return pfd;
    }
}
