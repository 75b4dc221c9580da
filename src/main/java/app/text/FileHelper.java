/*
 * Copies the content behind a Uri into an app directory, and offers small helpers for path names,
 * PendingIntent flags and stored sound names. copyUriToDir uses the cache directory for "temp" and
 * the external files directory otherwise. It finds a file name by querying the display name, then
 * the data column, then the title, and falls back to the Uri path. Every failure shows a short
 * toast and returns null.
 */
package app.text;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.google.api.client.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;

import ru.talrolor.schedule.MyApplication;

public final class FileHelper {

	public static String[] soundNames;

	/**
	 * Returns the text after the last slash, so "a/b/c.mp3" gives "c.mp3". A path whose only slash
	 * is at index 0, such as "/x", is returned unchanged.
	 */
	public static String getFileName(String path) {
		if (path.contains("/")) {
			int photoPos = path.lastIndexOf("/");
			if (photoPos > 0) {
				photoPos++;
				path = path.substring(photoPos, path.length());
			}
		}
		return path;
	}

	/**
	 * FLAG_MUTABLE exists from API 31 (S); on older releases 0 adds no flag.
	 */
	public static int getMutableFlag() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
	}

	public static String copyReminderFile(Context context, Uri uri) {
		return copyUriToDir(context, uri, "reminder_data");
	}

	public static String copyUriToDir(final Context context, final Uri uri, String dirName) {
		if (uri == null) {
			return null;
		}

		File rootDir = null;

		try {
			// Only the name "temp", in any letter case, goes under the cache directory.
			if (dirName.equalsIgnoreCase("temp")) {
				rootDir = new File(MyApplication.appContext.getCacheDir(), dirName);
			} else {
				rootDir = new File(MyApplication.appContext.getExternalFilesDir(null), dirName);
			}
		} catch (Exception e1) {
		}
		try {
			rootDir.mkdirs();
		} catch (Exception e) {
		}
		try {
			String fileName = null;
			String[] nameProj = {OpenableColumns.DISPLAY_NAME};
			Cursor returnCursor =
					MyApplication.appContext.getContentResolver().query(uri, nameProj, null, null, null);
			// Move to the first row in the Cursor and read the display name.
			if (returnCursor != null) {
				try {
					if (returnCursor.moveToFirst()) {
						fileName = returnCursor.getString(0);
					}
				} finally {
					returnCursor.close();
				}
			}
			// Each query runs only when the ones before it gave no name.
			if (fileName == null) {
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor cursor = MyApplication.appContext.getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							fileName = cursor.getString(0);
						}
					} finally {
						cursor.close();
					}
				}
			}
			if (fileName == null) {
				String[] proj = {MediaStore.Images.Media.TITLE};
				Cursor cursor = MyApplication.appContext.getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							fileName = cursor.getString(0);
						}
					} finally {
						cursor.close();
					}
				}
			}
			if (fileName == null) {
				fileName = uri.getPath();
			}
			if (fileName == null) {
				Toast.makeText(MyApplication.appContext, "Not supported!",
						Toast.LENGTH_SHORT).show();
				return null;
			}
			// The last path segment is lowercased and its spaces become underscores, so "My
			// Song.mp3" is saved as "my_song.mp3".
			File fileTo = new File(rootDir, getFileName(fileName).toLowerCase()
					.replace(' ', '_'));
			// The copy is refused unless the resolved file sits directly in rootDir; a name such
			// as ".." resolves outside it.
			File fileToParent = fileTo.getCanonicalFile().getParentFile();
			if (fileToParent == null || !fileToParent.equals(rootDir.getCanonicalFile())) {
				Toast.makeText(MyApplication.appContext, "Not supported!",
						Toast.LENGTH_SHORT).show();
				return null;
			}
			FileOutputStream fileOut = new FileOutputStream(
					fileTo);
			// The output stream is closed in finally even when the copy throws, and the exception
			// then reaches the outer catch.
			try {
				IOUtils.copy(context.getContentResolver().openInputStream(
						uri),
						fileOut);
			} finally {
				fileOut.close();
			}
			return fileTo.getAbsolutePath();

		} catch (Exception ex) {
			Toast.makeText(MyApplication.appContext, "Not supported!",
					Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Only the length of names2 is used. Slot i is read from the key "sound" + i in the
	 * sound_helper preferences and defaults to "Default".
	 */
	public static void loadSoundNames(String[] names2) {
		soundNames = new String[names2.length];
		SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("sound_helper",
				Context.MODE_PRIVATE);
		for (int i = 0; i < names2.length; i++) {
			soundNames[i] = prefs.getString("sound" + i, "Default");
		}
	}
}
