/*
 * Lets the user attach one picture, file or installed app to an item, and also accepts content
 * shared from other apps through a SEND intent. A selection is encoded as a string: a plain path
 * for an image that is decoded into a bitmap, "file:<path>" for another file shown by a type icon,
 * or "app:<package>|<activity>" for an app shown by its launcher icon. The working choice lives in
 * the static pendingPath and is copied to the static picturePath by pictureSave, which ends the
 * activity with RESULT_OK. showPicture turns a selection into the displayed bitmap through
 * loadBitmap, loadIcon and decodeRotated, and keeps the static currentBitmap and currentPath so
 * that only decoded images are recycled. Shared Google Maps short links are resolved over the
 * network and handed on to MapEditor instead of being shown as a picture.
 */
package ru.talrolor.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class PictureActivity extends BaseActivity {
    /**
     * The committed selection: onCreate reads it as the starting picture, pictureSave and the
     * shared-intent handling set it, and clearSelection sets it to null.
     */
    public static String picturePath;
    /**
     * The selection being edited; every picker writes here and pictureSave copies it to
     * picturePath, so leaving any other way keeps the previous picturePath.
     */
    static String pendingPath;
    /**
     * Set in onCreate and cleared in onDestroy; the background maps lookup checks it so that it
     * posts nothing to a destroyed activity.
     */
    public static PictureActivity instance;
    /**
     * Bitmap currently shown; being static it outlives one activity instance, so it is released in
     * onCreate, showPicture and onDestroy.
     */
    public static Bitmap currentBitmap;
    /**
     * Set by loadBitmap when a plain path could not be decoded and the missing-image icon was used
     * instead; showPicture then records no path, so that icon is never recycled.
     */
    public static boolean isPlaceholder;
    /**
     * Path the shown bitmap came from; null or an "app:"/"file:" value marks an icon that must not
     * be recycled, while any other value marks a bitmap decoded here that is recycled when
     * replaced.
     */
    private static String currentPath;
    /**
     * Label of the last app resolved by loadIcon, falling back to the package name; onCreate reads
     * it after showPicture for "app:" selections.
     */
    public static CharSequence appLabel = "";
    ImageView addPictureView;
    ImageView pictureView;
    TextView descriptionText;
    LinearLayout parentLayout;
    ScrollView scrollView;
    /**
     * Kept so the chooser's selection listener can dismiss the dialog.
     */
    AlertDialog fileDialog;
    /**
     * True when started by a SEND intent; it suppresses the picker dialog and changes which
     * buttons show and what the remove action does.
     */
    boolean isShared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        instance = this;
        parentLayout = (LinearLayout) findViewById(R.id.pic_parent);
        hideKeyboard();
        this.addPictureView = (ImageView) findViewById(R.id.idAddPicture);
        this.pictureView = (ImageView) findViewById(R.id.idPicture);
        this.pictureView.setImageBitmap(null);
        this.scrollView = (ScrollView) findViewById(R.id.scrollViewPicture);
        this.descriptionText = (TextView) findViewById(R.id.textPicDesc);
        this.descriptionText.setVisibility(View.GONE);
        ActionBar supportActionBar = getDelegate().getSupportActionBar();
        if (supportActionBar != null) {
            try {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics()));
            } catch (Exception e) {
            }
        }
        // A bitmap left over from an earlier instance is dropped before anything new is loaded.
        if (currentBitmap != null) {
            // Only decoded pictures are owned here; app and file icons are not recycled
            if (currentPath != null && !currentPath.startsWith("app:") && !currentPath.startsWith("file:")) {
                currentBitmap.recycle();
            }
            currentBitmap = null;
        }
        this.isShared = false;
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // Shared content arrives as a stream Uri, as text, or both; the stream is tried first
            // and the text only when the stream gave no path.
            if (action != null && action.equalsIgnoreCase("android.intent.action.SEND")) {
                Parcelable parcelableExtra = intent.getParcelableExtra("android.intent.extra.STREAM");
                String stringExtra = intent.getStringExtra("android.intent.extra.TEXT");
                this.isShared = true;
                // With neither text nor a Uri stream there is nothing to show, so the share is
                // rejected at once.
                if (stringExtra == null && (parcelableExtra == null || !(parcelableExtra instanceof Uri))) {
                    finishUnsupported();
                    return;
                }
                String str = null;
                if (parcelableExtra != null) {
                    str = getRealPath(this, (Uri) parcelableExtra);
                }
                if (str == null && stringExtra != null) {
                    // Text holding a store details link with "?id=" becomes an app selection; any
                    // other text is accepted only as a maps short link on a line of its own within
                    // multi-line text.
                    if (!stringExtra.contains("play.google.com/store/apps/details") || !stringExtra.contains("?id=")) {
                        if (stringExtra.contains("//goo.gl/maps/") && stringExtra.contains("\n")) {
                            // Replacing doubled newlines twice turns runs of up to four line
                            // breaks into one, so blank lines add no empty entries; the loop then
                            // takes the first line holding a maps link and stops.
                            String[] split = stringExtra.replace("\n\n", "\n").replace("\n\n", "\n").split("\n");
                            if (split.length > 0) {
                                int i = 0;
                                while (true) {
                                    if (i >= split.length) {
                                        break;
                                    } else if (split[i] == null || !split[i].contains("goo.gl/maps/")) {
                                        i++;
                                    } else {
                                        // Setting this now lets the normal flow below show the
                                        // maps app icon and hide the new-task button while the
                                        // request is pending.
                                        str = "app:com.google.android.apps.maps";
                                        // Follow the short maps link and read its "q" parameter
                                        new HttpRequest(split[i], new ResolveCallback() {
                                            @Override
                                            public final void onResult(String str, int code) {
                                                // The lookup result is read as a query string and
                                                // only its "q" entry is used; all view and activity
                                                // work below is posted through runOnUiThread of the
                                                // live instance and dropped if the activity is gone.
                                                str = (String) HttpRequest.parseQuery(str).get("q");
                                                if (str != null) {
                                                    str = str.trim();
                                                }
                                                // No "q" value means the link yielded no place, so
                                                // the selection is cleared and the share rejected.
                                                if (str == null) {
                                                    if (PictureActivity.instance != null) {
                                                        PictureActivity.instance.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public final void run() {
                                                                clearSelection();
                                                                finishUnsupported();
                                                            }
                                                        });
                                                        return;
                                                    }
                                                    return;
                                                }
                                                if (PictureActivity.instance != null) {
                                                    final String query = str;
                                                    PictureActivity.instance.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            // MapEditor.resetState and TimeSettings.resetState
                                                            // are called before the event is built, in the same
                                                            // order toMap and toTime use before opening an
                                                            // editor.
                                                            clearSelection();
                                                            MapEditor.resetState();
                                                            TimeSettings.resetState();
                                                            Event event = new Event();
                                                            event.title = "Google Maps";
                                                            event.kind = 2;
                                                            event.endTime = 7952342400000L;
                                                            event.priority = 50;
                                                            event.createdTime = System.currentTimeMillis();
                                                            // The editor opens with "save_local" and "nomap"
                                                            // set; the event itself reaches it through
                                                            // TimeSettings.setEvent below.
                                                            Intent intent = new Intent(MyApplication.context, MapEditor.class);
                                                            intent.putExtra("save_local", 1);
                                                            intent.putExtra("nomap", 1);
                                                            // A query made only of digits, one dot and one comma per number is taken as coordinates
                                                            if (query.contains(",") && query.indexOf(".") <= 3 && AppUtils.countDigits(query.replace(".", "").replace(",", "")) == query.length() - 3) {
                                                                // Splitting with a limit of 3 lets a third part
                                                                // appear, so anything other than exactly two numbers
                                                                // is rejected.
                                                                String[] split = query.split(",", 3);
                                                                if (split.length != 2) {
                                                                    MapEditor.resetState();
                                                                    TimeSettings.resetState();
                                                                    clearSelection();
                                                                    finishUnsupported();
                                                                    return;
                                                                }
                                                                Double longitude = null;
                                                                boolean parseFailed = false;
                                                                Double latitude = null;
                                                                try {
                                                                    latitude = Double.parseDouble(split[0]);
                                                                    longitude = Double.parseDouble(split[1]);
                                                                } catch (Exception e) {
                                                                    parseFailed = true;
                                                                }
                                                                // A part that is not a number rejects the share
                                                                // after resetting both editors and clearing the
                                                                // selection.
                                                                if (parseFailed) {
                                                                    MapEditor.resetState();
                                                                    TimeSettings.resetState();
                                                                    clearSelection();
                                                                    finishUnsupported();
                                                                    return;
                                                                }
                                                                // One route point at the parsed position, unchecked
                                                                // and with radius 300, is pushed into MapEditor
                                                                // through restoreState.
                                                                EventRoute eventRoute = new EventRoute();
                                                                eventRoute.latitudes.add(latitude);
                                                                eventRoute.longitudes.add(longitude);
                                                                eventRoute.checked.add(false);
                                                                eventRoute.radii.add(300);
                                                                MapEditor.restoreState(eventRoute.radii, eventRoute.checked, eventRoute.latitudes, eventRoute.longitudes);
                                                                event.description = "GEO: " + split[0] + ", " + split[1];
                                                            } else {
                                                                // A written place goes to the editor as "ext_addr"
                                                                // and also becomes the event description.
                                                                intent.putExtra("ext_addr", query);
                                                                event.description = query;
                                                            }
                                                            // The event is passed to TimeSettings with whatever
                                                            // DataStore.instance.find returns for its id; the
                                                            // selection is then cleared so no picture is saved
                                                            // from this share.
                                                            TimeSettings.setEvent(event, DataStore.instance.find(event.id));
                                                            clearSelection();
                                                            PictureActivity.this.startActivity(intent);
                                                            PictureActivity.this.finish();
                                                        }
                                                    });
                                                }
                                            }
                                        }, 10, -3, null).start();
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A limit of 2 keeps everything after the first "?id=" in the second part;
                        // text ending in "?id=com.example.app" yields "app:com.example.app".
                        String[] split2 = stringExtra.split("\\?id=", 2);
                        if (split2.length > 1) {
                            str = "app:" + split2[1].trim();
                        }
                    }
                }
                // The found path is classified: app selections and image files are kept as they
                // are, files whose extension gets the file_linux fallback icon are rejected, and
                // any other known type is prefixed with "file:".
                if (str == null) {
                    finishUnsupported();
                    return;
                } else if (str.startsWith("app:")) {
                    picturePath = str;
                } else if (str.toLowerCase().endsWith(".jpg") || str.toLowerCase().endsWith(".png") || str.toLowerCase().endsWith(".jpeg") || str.toLowerCase().endsWith(".gif")) {
                    picturePath = str;
                } else if (getFileIconAttr(str) == ThemeUtils.resolveAttr(R.attr.file_linux)) {
                    finishUnsupported();
                    return;
                } else {
                    picturePath = "file:" + str;
                }
                // Called only once a share has been accepted.
                MainActivity.closeSecondaryActivities();
            }
        }
        hideKeyboard();
        // Editing starts from the committed value, so saving without a change keeps it.
        pendingPath = picturePath;
        // 0 is PERMISSION_GRANTED; without it the method returns before any picture or dialog is
        // shown, either with a toast or after asking for the permission.
        int checkSelfPermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (checkSelfPermission != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Toast.makeText(this, "Need access to WRITE_EXTERNAL_STORAGE permission", 0).show();
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
                return;
            }
        } else if (picturePath == null) {
            // With nothing selected the picker dialog opens at once over the empty add-picture
            // view.
            onPictureStart(null);
            this.addPictureView.setVisibility(View.VISIBLE);
            this.pictureView.setVisibility(View.GONE);
            this.scrollView.setVisibility(View.GONE);
        } else {
            // showPicture must run before the label is set, because loadIcon inside it fills
            // appLabel for "app:" selections.
            showPicture(picturePath);
            if (picturePath.startsWith("app:")) {
                this.descriptionText.setText(appLabel);
            } else {
                this.descriptionText.setText(getBaseName(picturePath));
            }
            this.descriptionText.setVisibility(View.VISIBLE);
            this.addPictureView.setVisibility(View.GONE);
            this.pictureView.setVisibility(View.VISIBLE);
            this.scrollView.setVisibility(View.VISIBLE);
            if (!this.isShared) {
                // On a normal launch with an existing selection the picker is opened as well, with
                // hasSelection true.
                onPictureStart(null, true);
            }
        }
        // In the shared case picturePath cannot be null here, since every shared branch either set
        // it or returned.
        if (this.isShared) {
            findViewById(R.id.imageButton10).setVisibility(View.GONE);
            if (picturePath.equalsIgnoreCase("app:com.google.android.apps.maps")) {
                findViewById(R.id.picture_new_task).setVisibility(View.GONE);
            } else {
                findViewById(R.id.picture_new_task).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.imageButton10).setVisibility(View.VISIBLE);
            findViewById(R.id.picture_new_task).setVisibility(View.GONE);
        }
    }

    /**
     * Ends the activity with RESULT_CANCELED (0) and a short toast; every rejected share goes
     * through here, including those from the maps callback.
     */
    public final void finishUnsupported() {
        setResult(0);
        finish();
        Toast.makeText(this, "Not supported", 0).show();
    }

    /**
     * Focus moves to the parent layout before and after the soft keyboard is hidden; any
     * exception, such as from a null layout, is ignored.
     */
    private void hideKeyboard() {
        try {
            this.parentLayout.requestFocus();
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.parentLayout.getWindowToken(), 0);
            this.parentLayout.requestFocus();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the text after the last "/", so "/sdcard/a.jpg" and "file:/docs/a.jpg" both give
     * "a.jpg"; "/a.jpg" is returned unchanged because the slash must sit above index 0.
     */
    public static String getBaseName(String str) {
        if (str.contains("/")) {
            int lastIndexOf = str.lastIndexOf("/");
            if (lastIndexOf > 0) {
                str = str.substring(lastIndexOf + 1);
            }
        }
        return str;
    }

    /**
     * Starts the system picker with request code 1099, which onActivityResult matches. Before API
     * 19 the intent targets the external images collection; from 19 on only the type is given. If
     * nothing can handle it, a toast points to the file chooser.
     */
    public void onImageSelect(View view) {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/* video/*");
        } else {
            intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*, video/*");
        }
        try {
            startActivityForResult(intent, 1099);
        } catch (Exception e) {
            Toast.makeText(this, "No image picker, try to select a file.", 0).show();
        }
    }

    public void onPictureStart(View view) {
        onPictureStart(view, false);
    }

    /**
     * Builds a list dialog from PickerAdapter, which receives hasSelection; rows 0 to 3 call
     * onImageSelect, onFileStart, onAppStart and onRemove, and the dialog is dismissed after any
     * row. In shared mode no dialog is shown.
     */
    public void onPictureStart(View view, boolean hasSelection) {
        if (!this.isShared) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, BaseActivity.getThemeStyle() == R.style.Schedule2 ? R.style.widgetDialog2 : R.style.widgetDialog);
            builder.setTitle("");
            builder.setAdapter(new PickerAdapter(this, hasSelection), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    if (which == 0) {
                        PictureActivity.this.onImageSelect(null);
                    } else if (which == 1) {
                        PictureActivity.this.onFileStart(null);
                    } else if (which == 2) {
                        PictureActivity.this.onAppStart(null);
                    } else if (which == 3) {
                        PictureActivity.this.onRemove(null);
                    }
                    dialogInterface.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                }
            });
            AlertDialog create = builder.create();
            ListView listView = create.getListView();
            if (listView != null) {
                // One dp converted to pixels, used as the divider height between rows.
                int applyDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
                listView.setDivider(ContextCompat.getDrawable(this, ThemeUtils.resolveAttr(R.attr.color_third_text)));
                listView.setDividerHeight(applyDimension);
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                if (layoutParams != null) {
                    // -1 is MATCH_PARENT; the list is stretched both before and after show(), the
                    // second time once the dialog is on screen.
                    layoutParams.height = -1;
                    layoutParams.width = -1;
                    listView.setLayoutParams(layoutParams);
                }
            }
            // Feature 1 is Window.FEATURE_NO_TITLE, requested before show().
            create.requestWindowFeature(1);
            create.show();
            if (listView != null) {
                ViewGroup.LayoutParams layoutParams2 = listView.getLayoutParams();
                if (layoutParams2 != null) {
                    layoutParams2.height = -1;
                    layoutParams2.width = -1;
                    listView.setLayoutParams(layoutParams2);
                }
            }
        }
    }

    /**
     * Maps a path's lower-cased extension to a theme icon attribute. Null gives file_not_exists;
     * anything not listed, images included, falls through to file_linux, which onCreate and
     * onActivityResult use as the unknown-type marker. For example "a.JPG" becomes ".jpg", matches
     * no list and gets file_linux.
     */
    private static int getFileIconAttr(String str) {
        if (str == null) {
            return ThemeUtils.resolveAttr(R.attr.file_not_exists);
        }
        String lowerCase = str.toLowerCase();
        if (lowerCase.endsWith(".doc") || lowerCase.endsWith(".docx") || lowerCase.endsWith(".odt")) {
            return ThemeUtils.resolveAttr(R.attr.file_word);
        }
        if (lowerCase.endsWith(".avi") || lowerCase.endsWith(".mp4") || lowerCase.endsWith(".mpeg") || lowerCase.endsWith(".mpeg4") || lowerCase.endsWith(".3gp") || lowerCase.endsWith(".webm") || lowerCase.endsWith(".mkv")) {
            return ThemeUtils.resolveAttr(R.attr.file_video);
        }
        if (lowerCase.endsWith(".mp3") || lowerCase.endsWith(".wav") || lowerCase.endsWith(".mid") || lowerCase.endsWith(".ogg") || lowerCase.endsWith(".flac") || lowerCase.endsWith(".aac") || lowerCase.endsWith(".m4a") || lowerCase.endsWith(".ts") || lowerCase.endsWith(".ota")) {
            return ThemeUtils.resolveAttr(R.attr.file_musik);
        }
        if (lowerCase.endsWith(".pdf")) {
            return ThemeUtils.resolveAttr(R.attr.file_pdf);
        }
        if (lowerCase.endsWith(".xls") || lowerCase.endsWith(".xlsx") || lowerCase.endsWith(".csv") || lowerCase.endsWith(".ods")) {
            return ThemeUtils.resolveAttr(R.attr.file_exel);
        }
        if (lowerCase.endsWith(".7zip")) {
            return ThemeUtils.resolveAttr(R.attr.file_7zip);
        }
        if (lowerCase.endsWith(".zip")) {
            return ThemeUtils.resolveAttr(R.attr.file_zip);
        }
        if (lowerCase.endsWith(".rar")) {
            return ThemeUtils.resolveAttr(R.attr.file_rar);
        }
        if (lowerCase.endsWith(".tar.gz") || lowerCase.endsWith(".tar") || lowerCase.endsWith(".gz")) {
            return ThemeUtils.resolveAttr(R.attr.file_tar);
        }
        if (lowerCase.endsWith(".html")) {
            return ThemeUtils.resolveAttr(R.attr.file_html);
        }
        if (lowerCase.endsWith(".json") || lowerCase.endsWith(".dbf") || lowerCase.endsWith(".mysql") || lowerCase.endsWith(".sqlite")) {
            return ThemeUtils.resolveAttr(R.attr.file_total);
        }
        if (lowerCase.endsWith(".xml")) {
            return ThemeUtils.resolveAttr(R.attr.file_xml);
        }
        if (lowerCase.endsWith(".js")) {
            return ThemeUtils.resolveAttr(R.attr.file_js);
        }
        if (lowerCase.endsWith(".php") || lowerCase.endsWith(".php4") || lowerCase.endsWith(".php5") || lowerCase.endsWith(".php4")) {
            return ThemeUtils.resolveAttr(R.attr.file_php);
        }
        if (lowerCase.endsWith(".ppt") || lowerCase.endsWith(".odp") || lowerCase.endsWith(".odg")) {
            return ThemeUtils.resolveAttr(R.attr.file_power_point);
        }
        if (lowerCase.endsWith(".psd")) {
            return ThemeUtils.resolveAttr(R.attr.file_psd);
        }
        if (lowerCase.endsWith(".sql")) {
            return ThemeUtils.resolveAttr(R.attr.file_sql);
        }
        if (lowerCase.endsWith(".txt")) {
            return ThemeUtils.resolveAttr(R.attr.file_note);
        }
        if (lowerCase.endsWith(".rtf")) {
            return ThemeUtils.resolveAttr(R.attr.file_document);
        }
        return (lowerCase.endsWith(".cpp") || lowerCase.endsWith(".c") || lowerCase.endsWith(".pas") || lowerCase.endsWith(".asm") || lowerCase.endsWith(".java") || lowerCase.endsWith(".swift")) ? ThemeUtils.resolveAttr(R.attr.file_code) : ThemeUtils.resolveAttr(R.attr.file_linux);
    }

    /**
     * Opens the in-app file chooser; a chosen image keeps a plain path so it is decoded, while any
     * other file is stored as "file:<path>" and shown by its type icon.
     */
    public void onFileStart(View view) {
        FileChooser fileChooser = new FileChooser(this);
        fileChooser.folderIcon = ContextCompat.getDrawable(this, ThemeUtils.resolveAttr(R.attr.ic_folder_open_black_24dp));
        fileChooser.listener = new FileChooser.FileChooserListener() {
            @Override
            public final void onFileSelected(String str) {
                pendingPath = "file:" + str;
                String lowerCase = str.toLowerCase();
                if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".png") || lowerCase.endsWith(".jpeg") || lowerCase.endsWith(".gif")) {
                    // substring(5) removes the five characters of "file:".
                    pendingPath = pendingPath.substring(5);
                }
                try {
                    // Dismiss errors are ignored; fileDialog is only assigned once show() has
                    // returned.
                    fileDialog.dismiss();
                } catch (Exception e) {
                }
                showPicture(pendingPath);
                descriptionText.setText(getBaseName(pendingPath));
                descriptionText.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onFolderSelected(String str) {
            }
        };
        this.fileDialog = fileChooser.show();
    }

    /**
     * Lists every launcher activity on the device in a dialog; the picture view is made visible up
     * front, and the cancel listener below restores the add-picture view if nothing is pending.
     */
    public void onAppStart(View view) {
        this.pictureView.setVisibility(View.VISIBLE);
        this.addPictureView.setVisibility(View.GONE);
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        final List<ResolveInfo> queryIntentActivities = getPackageManager().queryIntentActivities(intent, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getThemeStyle() == R.style.Schedule2 ? R.style.widgetDialog2 : R.style.widgetDialog);
        builder.setTitle("");
        final AppListAdapter appListAdapter = new AppListAdapter(this, queryIntentActivities);
        builder.setAdapter(appListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                addPictureView.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.GONE);
                ResolveInfo resolveInfo = null;
                try {
                    resolveInfo = (ResolveInfo) appListAdapter.apps.get(which);
                    String str = resolveInfo.activityInfo.name;
                    if (str == null) {
                        str = "";
                    }
                    // Names are trimmed and a null activity name becomes empty, so the stored form
                    // always has the "|" that loadIcon splits on.
                    pendingPath = "app:" + resolveInfo.activityInfo.packageName.trim() + "|" + str.trim();
                } catch (Exception e) {
                }
                // The preview and label update only when an entry was read from the adapter.
                if (resolveInfo != null) {
                    showPicture(pendingPath);
                    descriptionText.setText(resolveInfo.loadLabel(MyApplication.context.getPackageManager()));
                    descriptionText.setVisibility(View.VISIBLE);
                }
                dialogInterface.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                if (pendingPath == null) {
                    pictureView.setVisibility(View.GONE);
                    addPictureView.setVisibility(View.VISIBLE);
                }
            }
        });
        AlertDialog create = builder.create();
        ListView listView = create.getListView();
        if (listView != null) {
            int applyDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
            listView.setDivider(ContextCompat.getDrawable(this, ThemeUtils.resolveAttr(R.attr.color_third_text)));
            listView.setDividerHeight(applyDimension);
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = -1;
                layoutParams.width = -1;
                listView.setLayoutParams(layoutParams);
            }
        }
        create.requestWindowFeature(1);
        create.show();
        if (listView != null) {
            ViewGroup.LayoutParams layoutParams2 = listView.getLayoutParams();
            if (layoutParams2 != null) {
                layoutParams2.height = -1;
                layoutParams2.width = -1;
                listView.setLayoutParams(layoutParams2);
            }
        }
    }

    /**
     * Clears both paths, so a later pictureSave publishes null, and returns to the empty
     * add-picture layout.
     */
    public void onRemove(View view) {
        clearSelection();
        this.addPictureView.setVisibility(View.VISIBLE);
        this.pictureView.setVisibility(View.GONE);
        this.scrollView.setVisibility(View.GONE);
    }

    public static void clearSelection() {
        picturePath = null;
        pendingPath = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_picture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // In shared mode removing just closes the activity with the default RESULT_CANCELED, since
        // nothing is saved from there.
        if (itemId == R.id.action_remove_picture) {
            if (this.isShared) {
                finish();
                return true;
            }
            onRemove(null);
            return true;
        } else if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            finish();
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the image picker request (1099) is handled; -1 is RESULT_OK.
        if (requestCode == 1099) {
            if (resultCode == -1) {
                this.descriptionText.setVisibility(View.GONE);
                // A Uri that cannot be turned into a path falls back to the empty add-picture
                // state.
                pendingPath = getRealPath(this, intent.getData());
                if (pendingPath == null) {
                    showPicture(null);
                    return;
                }
                // Images stay plain paths; other known file types get the "file:" prefix
                if (getFileIconAttr(pendingPath) != ThemeUtils.resolveAttr(R.attr.file_linux)) {
                    pendingPath = "file:" + pendingPath;
                }
                showPicture(pendingPath);
                this.descriptionText.setText(getBaseName(pendingPath));
                this.descriptionText.setVisibility(View.VISIBLE);
            } else if (pendingPath == null) {
                this.pictureView.setVisibility(View.GONE);
                this.descriptionText.setVisibility(View.GONE);
                this.addPictureView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns a content Uri into a file path by reading the MediaStore "_data" column of its first
     * row. If the provider returns no cursor, the Uri's own path is taken as a file path. Any
     * exception, such as a missing column or an empty result, shows a toast and yields null; the
     * cursor is closed on every exit.
     */
    private String getRealPath(Context context, Uri uri) {
        Cursor cursor = null;
        if (uri == null) {
            return null;
        }
        try {
            String[] strArr = new String[]{"_data"};
            cursor = context.getContentResolver().query(uri, strArr, null, null, null);
            if (cursor == null) {
                return new File(uri.getPath()).getAbsolutePath();
            }
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            String string = cursor.getString(columnIndexOrThrow);
            if (cursor != null) {
                cursor.close();
            }
            return string;
        } catch (Exception e) {
            Toast.makeText(this, "Not supported!", Toast.LENGTH_SHORT).show();
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Replaces the shown bitmap with the one for str, or shows the empty add-picture state when
     * str is null.
     */
    public final void showPicture(String str) {
        this.pictureView.setVisibility(View.VISIBLE);
        // Only a bitmap decoded from a plain path is recycled; icons and the placeholder are just
        // dropped, as currentPath records.
        if (currentBitmap != null) {
            if (currentPath == null || currentPath.startsWith("app:") || currentPath.startsWith("file:")) {
                currentPath = null;
                currentBitmap = null;
            } else {
                currentBitmap.recycle();
                currentBitmap = null;
                currentPath = null;
            }
        }
        if (str != null) {
            final Bitmap loadBitmap = loadBitmap(str);
            // A failed load clears the pending choice, shows a toast and returns to the
            // add-picture view; the file_bug image is set on the view even though it is hidden.
            if (loadBitmap == null) {
                pendingPath = null;
                this.pictureView.setImageBitmap(null);
                this.addPictureView.setVisibility(View.VISIBLE);
                this.pictureView.setVisibility(View.GONE);
                this.scrollView.setVisibility(View.GONE);
                Toast.makeText(this, "Format error!", Toast.LENGTH_SHORT).show();
                this.pictureView.setImageResource(ThemeUtils.resolveAttr(R.attr.file_bug));
                currentPath = null;
                return;
            }
            // A placeholder gets no recorded path so it will not be recycled later.
            currentPath = isPlaceholder ? null : str;
            this.pictureView.setVisibility(View.VISIBLE);
            if (str.startsWith("app:") || str.startsWith("file:")) {
                // Icons get a padding of a third of the smaller side once the view is measured
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // A 900 by 600 view gives 300 and 200, and the smaller, 200, is used on
                        // all four sides; the same padding is computed 150 ms and 50 ms after
                        // posting.
                        int measuredHeight = pictureView.getMeasuredHeight() / 3;
                        int measuredWidth = pictureView.getMeasuredWidth() / 3;
                        if (measuredWidth < measuredHeight) {
                            measuredHeight = measuredWidth;
                        }
                        pictureView.setPadding(measuredHeight, measuredHeight, measuredHeight, measuredHeight);
                    }
                }, 150);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        int measuredHeight = pictureView.getMeasuredHeight() / 3;
                        int measuredWidth = pictureView.getMeasuredWidth() / 3;
                        if (measuredWidth < measuredHeight) {
                            measuredHeight = measuredWidth;
                        }
                        pictureView.setPadding(measuredHeight, measuredHeight, measuredHeight, measuredHeight);
                    }
                }, 50);
            } else {
                // Decoded images fill the view without padding.
                this.pictureView.setPadding(0, 0, 0, 0);
            }
            this.pictureView.setImageBitmap(loadBitmap);
            currentBitmap = loadBitmap;
            this.addPictureView.setVisibility(View.GONE);
            this.scrollView.setVisibility(View.VISIBLE);
            return;
        }
        this.addPictureView.setVisibility(View.VISIBLE);
        this.pictureView.setVisibility(View.GONE);
        this.scrollView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Clearing instance first makes a pending maps lookup skip its UI work; the bitmap is then
        // released by the same rule as in showPicture.
        instance = null;
        this.pictureView.setImageBitmap(null);
        if (currentBitmap != null) {
            if (currentPath == null || currentPath.startsWith("app:") || currentPath.startsWith("file:")) {
                currentPath = null;
                currentBitmap = null;
            } else {
                currentBitmap.recycle();
                currentPath = null;
                currentBitmap = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Picks a power-of-two sample size that keeps both halved sides above 300. For 4000 by 3000
     * the halves are 2000 and 1500; the loop doubles to 2, 4 and 8, stopping when 1500/8 = 187 is
     * no longer above 300, so the image decodes at about 500 by 375. Images of 300 or less on both
     * sides use 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options) {
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int sampleSize = 1;
        if (outHeight > 300 || outWidth > 300) {
            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;
            while (halfHeight / sampleSize > 300 && halfWidth / sampleSize > 300) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Returns the drawable for a selection and sets appLabel as a side effect: null gives the
     * missing-image icon, "app:" the app's launcher icon, "file:" the icon for its extension, and
     * a plain path null.
     */
    public static Drawable loadIcon(String str) {
        appLabel = "";
        if (str == null) {
            currentPath = null;
            return ContextCompat.getDrawable(MyApplication.context, ThemeUtils.resolveAttr(R.attr.file_image_not_exists));
        } else if (str.startsWith("app:")) {
            Drawable drawable = null;
            try {
                // Format is "app:<package>" or "app:<package>|<activity>"
                String packageName = str.substring(4);
                appLabel = packageName;
                String activityName = "";
                if (packageName.contains("|")) {
                    String[] split = packageName.split("\\|", 2);
                    if (split.length == 2) {
                        packageName = split[0].trim();
                        activityName = split[1].trim();
                    }
                }
                appLabel = packageName;
                Intent intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setPackage(packageName);
                List<ResolveInfo> queryIntentActivities = MyApplication.context.getPackageManager().queryIntentActivities(intent, 0);
                if (queryIntentActivities.size() > 0) {
                    // With several launcher activities the loop prefers the one whose package
                    // matches and whose class name equals the stored activity name, ignoring case;
                    // with an empty stored name the first package match wins, and if none matches
                    // the first entry is used.
                    if (queryIntentActivities.size() > 1) {
                        int i = 0;
                        while (i < queryIntentActivities.size()) {
                            ResolveInfo resolveInfo = queryIntentActivities.get(i);
                            if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName) && ((activityName.length() <= 0 || resolveInfo.activityInfo.name != null) && (activityName.length() <= 0 || resolveInfo.activityInfo.name == null || resolveInfo.activityInfo.name.equalsIgnoreCase(activityName)))) {
                                drawable = resolveInfo.loadIcon(MyApplication.context.getPackageManager());
                                appLabel = resolveInfo.loadLabel(MyApplication.context.getPackageManager());
                                break;
                            }
                            i++;
                        }
                    }
                    if (drawable == null) {
                        drawable = queryIntentActivities.get(0).loadIcon(MyApplication.context.getPackageManager());
                        appLabel = queryIntentActivities.get(0).loadLabel(MyApplication.context.getPackageManager());
                    }
                }
            } catch (Exception e) {
            }
            if (drawable != null) {
                return drawable;
            }
            // A package with no launcher activity, or a failed lookup, falls back to the icon of
            // com.android.vending and then to file_bug; appLabel then stays the package name.
            try {
                drawable = MyApplication.context.getPackageManager().getApplicationIcon("com.android.vending");
            } catch (Exception e2) {
            }
            return drawable == null ? ContextCompat.getDrawable(MyApplication.context, ThemeUtils.resolveAttr(R.attr.file_bug)) : drawable;
        } else if (str.startsWith("file:")) {
            return ContextCompat.getDrawable(MyApplication.context, getFileIconAttr(str));
        } else {
            // Plain image paths have no icon; loadBitmap decodes them instead.
            return null;
        }
    }

    /**
     * Produces the bitmap for a selection: icons for "app:" and "file:" values converted by
     * VoiceRecognizer.toBitmap, or a decoded upright image for a plain path, replaced by the
     * missing-image icon with isPlaceholder set when decoding gives null.
     */
    public static Bitmap loadBitmap(String str) {
        Bitmap decodeRotated;
        // Reset on every call so the flag describes only the latest load.
        isPlaceholder = false;
        if (str.startsWith("app:") || str.startsWith("file:")) {
            decodeRotated = VoiceRecognizer.toBitmap(loadIcon(str));
        } else {
            decodeRotated = decodeRotated(str);
            if (decodeRotated == null) {
                decodeRotated = VoiceRecognizer.toBitmap(loadIcon(null));
                currentPath = null;
                isPlaceholder = true;
            }
        }
        return decodeRotated;
    }

    /**
     * Decodes the image at a reduced size and turns it upright according to its EXIF orientation
     * tag.
     */
    private static Bitmap decodeRotated(String str) {
        Bitmap bitmap;
        boolean hasExif = true;
        ExifInterface exifInterface = null;
        int rotation = 0;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills the dimensions into options; the second decodes with the
            // sample size computed from them.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(str, options);
            options.inSampleSize = calculateSampleSize(options);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(str, options);
        } catch (Exception e) {
            return null;
        }
        try {
            exifInterface = new ExifInterface(str);
        } catch (Exception e) {
            hasExif = false;
        }
        if (hasExif) {
            Bitmap createBitmap;
            try {
                // Orientations 3, 6 and 8 map to 180, 90 and 270 degrees; any other value,
                // mirrored ones included, leaves the bitmap as decoded.
                switch (exifInterface.getAttributeInt("Orientation", 0)) {
                    case 3:
                        rotation = 180;
                        break;
                    case 6:
                        rotation = 90;
                        break;
                    case 8:
                        rotation = 270;
                        break;
                    default:
                        rotation = 0;
                        break;
                }
                if (rotation == 0) {
                    return bitmap;
                }
                try {
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float) rotation);
                    // If the rotated copy cannot be allocated, the unrotated bitmap is returned
                    // instead.
                    createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    return bitmap;
                }
            } catch (Exception e) {
                // Any other failure, including a null result from the decode, returns whatever was
                // decoded, which may be null.
                return bitmap;
            }
            try {
                // The original is recycled only after the rotated copy exists.
                bitmap.recycle();
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            }
            return createBitmap;
        }
        return bitmap;
    }

    /**
     * Commits the pending selection, possibly null, into picturePath and ends with RESULT_OK (-1).
     */
    public void pictureSave(View view) {
        picturePath = pendingPath;
        setResult(-1, new Intent());
        finish();
    }

    /**
     * Opens the map editor with "save_local" after resetting both editors, then finishes so back
     * navigation does not return here.
     */
    public void toMap(View view) {
        MainActivity.markInteraction();
        MapEditor.resetState();
        TimeSettings.resetState();
        Intent intent = new Intent(this, MapEditor.class);
        intent.putExtra("save_local", 1);
        startActivity(intent);
        finish();
    }

    public void toTodo(View view) {
        // infinityMode is set before timeStartTodo opens TimeSettings; toDate sets it false on the
        // same path.
        TimeSettings.infinityMode = true;
        timeStartTodo(null);
    }

    public void toDate(View view) {
        TimeSettings.infinityMode = false;
        timeStartTodo(null);
    }

    /**
     * Opens TimeSettings with "week" 0, where timeStartTodo passes 3; both reset the editors first
     * and finish this activity.
     */
    public void toTime(View view) {
        MainActivity.markInteraction();
        MapEditor.resetState();
        TimeSettings.resetState();
        Intent intent = new Intent(this, TimeSettings.class);
        intent.putExtra("week", 0);
        intent.putExtra("save_local", 1);
        startActivity(intent);
        finish();
    }

    public void timeStartTodo(View view) {
        MainActivity.markInteraction();
        MapEditor.resetState();
        TimeSettings.resetState();
        Intent intent = new Intent(this, TimeSettings.class);
        intent.putExtra("week", 3);
        intent.putExtra("save_local", 1);
        startActivity(intent);
        finish();
    }
}
