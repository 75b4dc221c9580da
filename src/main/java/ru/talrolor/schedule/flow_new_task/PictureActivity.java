/*
 * Lets the user attach one source to a new task (a picture, another file, a launcher app or shared
 * text) and passes it to the scheduling screens through static fields. Sources are prefix-tagged
 * strings: "app:package|activity", "file:path", "text:..." or a bare image path. onCreate either
 * turns an incoming ACTION_SEND share into pendingSource or reuses the stored one. After a
 * permission check it shows text in newDescView and everything else through showPicture, which
 * calls loadBitmap and getIcon. Gallery, document and app pickers replace currentSource;
 * pictureSave commits it to pendingSource, and the to* methods reset the scheduling state and open
 * the next screen.
 */
package ru.talrolor.schedule.flow_new_task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.alarm.Alarm;
import app.theme.ThemeAttrs;
import dialogs.AppListAdapter;
import dialogs.CalendarSyncRunnable;
import dialogs.SourceChooserAdapter;
import dialogs.TagItemHolder;
import app.fetch.HttpCallback;
import app.fetch.HttpFetchThread;
import app.text.FileHelper;
import app.text.PermissionsHelper;
import app.theme.BaseScheduleActivity;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.utils.VoiceInput;

public class PictureActivity extends BaseScheduleActivity {

    /**
     * Both fields are static, so they outlive this activity. currentSource is what the screen is
     * editing. pendingSource is what onCreate starts from, what a share produces and what
     * pictureSave commits.
     */
    public static String currentSource, pendingSource; //возвращаемое (file:/storage/emulated/0/pictures/20181030_123313.jpg)
    /**
     * Shared by every instance. It is recycled in showPicture, onCreate and onDestroy only while
     * bitmapKey is non-null and has neither the "app:" nor the "file:" prefix.
     */
    public static Bitmap currentBitmap;
    /**
     * A null key, or one starting with "app:" or "file:", keeps currentBitmap from being recycled.
     */
    public static String bitmapKey; // ключ текущего битмапа
    /**
     * Rewritten by getIcon: first the package name, then the launcher label when one resolves.
     * onCreate shows it as the caption for "app:" sources.
     */
    public static CharSequence appLabel = "";

    /**
     * loadBitmap resets it to false on each call and sets it to true only when an image path fell
     * back to the missing-image icon.
     */
    public static boolean isPlaceholder; // битмап - это заглушка

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the activity being
     * destroyed. Fetch callbacks read it to reach the UI thread of whichever screen is live when
     * the result arrives.
     */
    public static PictureActivity instance;

    /** Callback of the shared-link fetch; activity is the screen that was live when it was made. */
    public static abstract class PictureActivityCallback extends HttpCallback {
        /**
         * Captured when the callback object is built; the onResult in onCreate reads instance
         * afresh instead of this field.
         */
        public PictureActivity activity = instance;
    }

    /**
     * Only the source strings are cleared; currentBitmap and the views are left alone, so callers
     * such as onRemove update the views themselves.
     */
    public static void clearPicture(){
        pendingSource = null;
        currentSource = null;
    }
    /**
     * Focus goes to parentLayout before and after hiding, so no text field keeps the soft
     * keyboard; any failure, such as a missing input service, is ignored.
     */
    public final void hideKeyboard(){
        try {
            parentLayout.requestFocus();
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)this.getSystemService(
                    android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
            parentLayout.requestFocus();
        }catch(Exception ignored){ }
    }

    /**
     * The previous static bitmap is released first, then the new source is loaded. Icon sources
     * get padding, real images none. On success the picture is shown and the add-picture prompt
     * hidden; a null filename shows the prompt instead.
     */
    public final void showPicture(String filename){
        pictureView.setVisibility(View.VISIBLE);

        // Icon bitmaps ("app:" and "file:" keys) are only dropped, never recycled; decoded images
        // are recycled before the reference is cleared.
        if (currentBitmap != null){
            if (bitmapKey != null && !bitmapKey.startsWith("app:") && !bitmapKey.startsWith("file:")){
                currentBitmap.recycle();
            }
            currentBitmap = null;
            bitmapKey = null;
        }
        if (filename != null){
            Bitmap bitmap = loadBitmap(filename);

            if (bitmap != null){
                bitmapKey = filename; // ключ
                pictureView.setVisibility(View.VISIBLE);
                // The same padding is applied at 50 ms and again at 150 ms on the main looper. If
                // the view is not measured yet, the first run sets padding 0 and the later run
                // corrects it.
                if (filename.startsWith("app:") || filename.startsWith("file:")){
                    // icons get a padding of a third of the view size once it is measured
                    final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The padding is a third of the smaller side, for example a 900×600
                            // view gives 300 and 200, so 200 px on every edge.
                            int pd = pictureView.getMeasuredHeight() / 3;
                            int pw = pictureView.getMeasuredWidth() / 3;
                            if (pw < pd)
                                pd = pw;
                            pictureView.setPadding(pd, pd, pd, pd);
                        }
                    }, 150);
                    final android.os.Handler handler2 = new android.os.Handler(android.os.Looper.getMainLooper());
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int pd = pictureView.getMeasuredHeight() / 3;
                            int pw = pictureView.getMeasuredWidth() / 3;
                            if (pw < pd)
                                pd = pw;
                            pictureView.setPadding(pd, pd, pd, pd);
                        }
                    }, 50);

                }else{
                    // Clears any padding left by an earlier icon, so a full image fills the view.
                    pictureView.setPadding(0,0,0,0);
                }
                pictureView.setImageBitmap(bitmap);
                currentBitmap = bitmap;
                addPictureView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }else {
                currentSource = null;
                pictureView.setImageBitmap(null);
                addPictureView.setVisibility(View.VISIBLE);
                pictureView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                android.widget.Toast.makeText(this, "Format error!", android.widget.Toast.LENGTH_SHORT).show();
                pictureView.setImageResource(ThemeAttrs.resolveAttr(R.attr.file_bug));
                bitmapKey = null;
            }
        }else{
            addPictureView.setVisibility(View.VISIBLE);
            pictureView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Used by onCreate for shares it cannot turn into a source; every caller returns right after,
     * so the rest of onCreate never runs.
     */
    public final void finishNotSupported(){
        setResult(RESULT_CANCELED);
        finish();
        android.widget.Toast.makeText(this, "Not supported", android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches between the editable text view (for "text:" sources) and the picture with its
     * caption; the two modes never show together.
     */
    public final void setTextMode(boolean textMode) {
        if (textMode){
            newDescView.setVisibility(View.VISIBLE);
            pictureView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
        } else {
            newDescView.setVisibility(View.GONE);
            pictureView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound in onCreate and null before it, so none of the view methods may run before onCreate.
     */
    public ScrollView scrollView;
    public LinearLayout parentLayout;
    public ImageView addPictureView;
    public ImageView pictureView;
    public TextView descView, newDescView;

    /**
     * True only when the activity was started by ACTION_SEND. It suppresses the chooser, turns the
     * remove menu action into a plain finish and picks which buttons appear.
     */
    public boolean fromShare = false;
    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        // Set before the share handling below, so the fetch callback it may start finds this
        // screen.
        instance = this;

        // Must be bound before hideKeyboard, which focuses this layout and uses its window token.
        parentLayout = (LinearLayout) findViewById(R.id.pic_parent);;
        hideKeyboard();

        addPictureView = (ImageView) findViewById(R.id.idAddPicture);
        pictureView = (ImageView) findViewById(R.id.idPicture);
        pictureView.setImageBitmap(null);
        newDescView = (TextView) findViewById(R.id.textNewDesc);

        scrollView = (ScrollView) findViewById(R.id.scrollViewPicture);
        descView = (TextView) findViewById(R.id.textPicDesc);
        descView.setVisibility(View.GONE);

        ActionBar supportActionBar = getSupportActionBar();
        setTextMode(false);
        if (supportActionBar != null)
            try{
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setHomeButtonEnabled(true);
                supportActionBar.setElevation(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 2,  getResources().getDisplayMetrics()));
            }catch(Exception ignored){}

        // A bitmap left in the static field by an earlier instance is released here. bitmapKey
        // stays as it is, and showPicture skips its own release because currentBitmap is now null.
        if (currentBitmap != null){
            if (bitmapKey != null && !bitmapKey.startsWith("app:") && !bitmapKey.startsWith("file:")){
                currentBitmap.recycle();
            }
            currentBitmap = null;
        }

        fromShare = false;

        android.content.Intent intent = getIntent();
        if (intent != null){
            String action = intent.getAction();
            // For a share, the stream URI is tried first through copyReminderFile. Only when that
            // gives no path is the shared text parsed for a store link, a maps link or plain text.
            if (action != null && action.equalsIgnoreCase(android.content.Intent.ACTION_SEND)){
                android.os.Parcelable par = intent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
                String str = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);
                fromShare = true;
                if (str != null || (par != null && par instanceof android.net.Uri)){

                    android.net.Uri uri = (android.net.Uri) par;

                    String pathd = FileHelper.copyReminderFile(this, uri);

                    if (pathd == null && str != null){
                        // A store details link becomes an app source:
                        // "…details?id=org.example.app" splits at the first "?id=" into
                        // "app:org.example.app".
                        if (str.contains("play.google.com/store/apps/details") && str.contains("?id=")){
                            String[] ar = str.split("\\?id=",2);
                            if (ar.length > 1)
                                pathd = "app:" + ar[1].trim();
                        }else if (str.contains("//goo.gl/maps/") && str.contains("\n")){
                            str = str.replace("\n\n", "\n").replace("\n\n", "\n");
                            String[] lines = str.split("\n");
                            if (lines.length > 0){
                                for (int i = 0; i < lines.length; i++) {
                                    if (lines[i] != null && lines[i].contains("goo.gl/maps/")){
                                        // fetch the short link and read the place from the final url
                                        new HttpFetchThread(lines[i],  new PictureActivityCallback(){
                                            @Override
                                            public void onResult(final String actualUrl, int statusCode, int err) {
                                                // Parses the query of the final URL after redirects.
                                                // For example "…/?q=Main+St&z=1" gives {q="Main St",
                                                // z="1"}, since URLDecoder turns "+" into a space.
                                                // An unparseable URL leaves the map empty.
                                                final LinkedHashMap<String, String> MAP1 = new LinkedHashMap<>();
                                                URL url = null;
                                                try {
                                                    url = new URL(actualUrl);
                                                } catch (Exception ignored) {}
                                                if (url != null) {
                                                    String query = url.getQuery();
                                                    if (query != null) {
                                                        // Each "key=value" pair is URL-decoded, and "&amp;"
                                                        // is turned back into "&" both before the split and
                                                        // in the value. A pair with no "=" throws inside the
                                                        // try and is skipped.
                                                        for (String pair : query.replace("&amp;", "&").split("&")) {
                                                            int indexOf = pair.indexOf("=");
                                                            try {
                                                                MAP1.put(URLDecoder.decode(pair.substring(0, indexOf), "UTF-8"),
                                                                        URLDecoder.decode(pair.substring(indexOf + 1), "UTF-8").replace("&amp;", "&"));
                                                            } catch (Exception ignored) {}
                                                        }
                                                    }
                                                }

                                                // Without a "q" parameter, PictureActivityRunnable
                                                // is posted; otherwise GeoAddressRunnable gets the
                                                // trimmed place. Either one is posted to the
                                                // activity that is live when the result comes, and
                                                // is dropped if none is.
                                                String place = MAP1.get("q");
                                                if (place != null)place = place.trim();
                                                if (place == null){
                                                    Activity activity = instance;
                                                    if (activity != null){
                                                        activity.runOnUiThread(new PictureActivityRunnable(this));
                                                    }
                                                    return;
                                                }
                                                Activity activity = instance;
                                                if (activity != null){
                                                    activity.runOnUiThread(new GeoAddressRunnable(this, place));
                                                }

                                            }
                                        }, 10, -3, null).schedule();
                                        // Set at once, without waiting for the fetch, so the
                                        // screen shows the maps app icon while the request runs.
                                        pathd = "app:com.google.android.apps.maps";
                                        break;
                                    }
                                }
                            }
                        }else{
                            // Any other shared text is marked as a text source; the text itself is
                            // attached below.
                            pathd = "text:";
                        }
                    }

                    if (pathd == null){ // did not help
                        finishNotSupported();
                        return;
                    }else{
                        if (!pathd.startsWith("app:")){
                            if (pathd.equalsIgnoreCase("text:")){
                                // Text longer than 1501 characters is cut to its first 1500, so a
                                // 1501-char share is kept whole and a 1502-char share loses two
                                // characters.
                                if (str.length() > 1501){
                                    str = str.substring(0, 1500);
                                }
                                pendingSource = "text:" + str;
                            }else if (pathd.toLowerCase().endsWith(".jpg") || pathd.toLowerCase().endsWith(".png") || pathd.toLowerCase().endsWith(".jpeg") || pathd.toLowerCase().endsWith(".gif")){
                                pendingSource = pathd;
                            }else{
                                // Any extension not listed in getFileTypeAttr resolves to the
                                // file_linux icon, so the share is rejected as unsupported.
                                if (getFileTypeAttr(pathd) == ThemeAttrs.resolveAttr(R.attr.file_linux)){
                                    finishNotSupported(); // not supported file type
                                    return;
                                }else
                                    pendingSource = "file:"+pathd;
                            }
                        }else{
                            pendingSource = pathd;
                        }

                        BaseScheduleActivity.finishAllActivities(false);
                    }
                }else{
                    finishNotSupported();
                    return;
                }
            }
        }
        hideKeyboard();

        // Starts from the share result or from whatever an earlier screen left in pendingSource.
        currentSource = pendingSource;
        boolean no_permission = false;
        // If any listed permission is missing, they are requested with request code 0 and onCreate
        // returns. Nothing is displayed and the fromShare button setup below is skipped.
        for(String p : PermissionsHelper.PERMISSIONS){
            if(ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                no_permission = true;break;
            }
        }
        if(no_permission) {
            ActivityCompat.requestPermissions(
                this,
                PermissionsHelper.PERMISSIONS,
                0
            );
            return;
        }else {
            if (currentSource == null){
                // No source yet, so the chooser opens at once; from a share it returns without
                // showing anything.
                onPictureStart(null);
                addPictureView.setVisibility(View.VISIBLE);
                pictureView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }else if (currentSource.startsWith("text:")){
                setTextMode(true);

                scrollView.setVisibility(View.VISIBLE);
                addPictureView.setVisibility(View.GONE);

                // The five-character "text:" prefix is dropped; pendingSource equals currentSource
                // at this point.
                newDescView.setText(pendingSource.substring(5));
            }else{
                // showPicture must run before the caption is set, because loadBitmap → getIcon is
                // what fills appLabel for "app:" sources.
                showPicture(currentSource);
                descView.setText(pendingSource.startsWith("app:") ? appLabel : FileHelper.getFileName(pendingSource));
                setTextMode(false);
                descView.setVisibility(View.VISIBLE);
                addPictureView.setVisibility(View.GONE);
                pictureView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);

                // Outside a share, the chooser also opens over an existing source so it can be
                // replaced.
                if(!fromShare){
                    showChooser(true);
                }

            }
        }

        // A share hides imageButton10. It shows picture_new_task unless the source is the maps app
        // set for a maps link, where the place arrives later through the fetch callback.
        if (fromShare){
            findViewById(R.id.imageButton10).setVisibility(View.GONE);
            if (!pendingSource.equalsIgnoreCase("app:com.google.android.apps.maps")){
                findViewById(R.id.picture_new_task).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.picture_new_task).setVisibility(View.GONE);
            }
        }else{
            findViewById(R.id.picture_new_task).setVisibility(View.GONE);
            findViewById(R.id.imageButton10).setVisibility(View.VISIBLE);
        }
    }

    // icon resource for a file, chosen by its extension
    public static int getFileTypeAttr(String filename){
        int icon;
        // A null path gets the not-exists icon without any extension checks.
        if (filename == null)return ThemeAttrs.resolveAttr(R.attr.file_not_exists);
        // Lowercasing makes every extension test case-insensitive, so "REPORT.PDF" matches ".pdf".
        filename = filename.toLowerCase();

        if (filename.endsWith(".doc") || filename.endsWith(".docx") || filename.endsWith(".odt")){
            icon = R.attr.file_word;
        }else if (filename.endsWith(".avi") || filename.endsWith(".mp4") || filename.endsWith(".mpeg") || filename.endsWith(".mpeg4")
                || filename.endsWith(".3gp") || filename.endsWith(".webm") || filename.endsWith(".mkv")){
            icon = R.attr.file_video;
        }else if (filename.endsWith(".mp3") || filename.endsWith(".wav") || filename.endsWith(".mid") || filename.endsWith(".ogg")
                || filename.endsWith(".flac") || filename.endsWith(".aac") || filename.endsWith(".m4a") || filename.endsWith(".ts")
                || filename.endsWith(".ota")
        ){
            icon = R.attr.file_musik;
        }else if (filename.endsWith(".pdf")){
            icon = R.attr.file_pdf;
        }else if (filename.endsWith(".xls") || filename.endsWith(".xlsx") || filename.endsWith(".csv") || filename.endsWith(".ods")){
            icon = R.attr.file_exel;
        }else if (filename.endsWith(".7zip")){
            icon = R.attr.file_7zip;
        }else if (filename.endsWith(".zip")){
            icon = R.attr.file_zip;
        }else if (filename.endsWith(".rar")){
            icon = R.attr.file_rar;
        }else if (filename.endsWith(".tar.gz") || filename.endsWith(".tar")|| filename.endsWith(".gz")){
            icon = R.attr.file_tar;
        }else if (filename.endsWith(".html")){
            icon = R.attr.file_html;
        }else if (filename.endsWith(".json")
           || filename.endsWith(".dbf")  || filename.endsWith(".mysql")   || filename.endsWith(".sqlite") ){
            icon = R.attr.file_total;
        }else if (filename.endsWith(".xml")){
            icon = R.attr.file_xml;
        }else if (filename.endsWith(".js")){
            icon = R.attr.file_js;
        }else if (filename.endsWith(".php") || filename.endsWith(".php4") || filename.endsWith(".php5") || filename.endsWith(".php4")){
            icon = R.attr.file_php;
        }else if (filename.endsWith(".ppt") || filename.endsWith(".odp") || filename.endsWith(".odg")){
            icon = R.attr.file_power_point;
        }else if (filename.endsWith(".psd")){
            icon = R.attr.file_psd;
        }else if (filename.endsWith(".sql")){
            icon = R.attr.file_sql;
        }else if (filename.endsWith(".txt")){
            icon = R.attr.file_note;
        }else if (filename.endsWith(".rtf")){
            icon = R.attr.file_document;
        }else if (filename.endsWith(".cpp") || filename.endsWith(".c")
            || filename.endsWith(".pas") || filename.endsWith(".asm") || filename.endsWith(".java") || filename.endsWith(".swift")){
            icon = R.attr.file_code;

        }else{
            // Any extension not listed, image extensions included, lands here. Callers compare
            // against this resolved value to detect unsupported or image-like files.
            icon = R.attr.file_linux;
        }

        // Returns a resolved resource id, not the attribute, so callers can compare results from
        // separate calls.
        return ThemeAttrs.resolveAttr(icon);
    }



    /**
     * Resets appLabel and returns a drawable for a source string. Null gives the missing-image
     * icon and clears bitmapKey. "file:" gives the extension icon. "app:pkg|activity" gives the
     * launcher icon, falling back first to the store app icon and then to the bug icon. Any other
     * prefix returns null.
     */
    public static Drawable getIcon(String filename){
        appLabel = "";
        if (filename == null){
            bitmapKey = null;

            return ContextCompat.getDrawable(
                    MyApplication.appContext,
                    ThemeAttrs.resolveAttr(
                            R.attr.file_image_not_exists
                    )
            );
        }
        Drawable d = null;
        if (filename.startsWith("app:")){
            try{
                filename = filename.substring(4);
                appLabel = filename;
                String activity = "";
                // "app:org.example|org.example.Main" splits into package "org.example" and
                // activity "org.example.Main". Without "|" the whole rest is the package and no
                // activity is required.
                if (filename.contains("|")){
                    String[] arr = filename.split("\\|", 2);
                    if (arr.length == 2){
                        filename = arr[0].trim();
                        activity = arr[1].trim();
                    }
                }
                // If no launcher activity resolves, the caption stays as the bare package name.
                appLabel = filename;

                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                mainIntent.setPackage(filename);

                List<ResolveInfo> result = MyApplication.appContext.getPackageManager().queryIntentActivities(mainIntent, 0);

                // With several launcher activities, the first one in the package whose class name
                // equals the requested activity (case-insensitive) wins. With no activity
                // requested, the first in the package wins. Otherwise the first result is used.
                if (result.size() > 0) {
                    if (result.size() > 1){
                        for (int i = 0; i < result.size(); i++) {
                            final ResolveInfo riTemp = result.get(i);
                            final String pck = riTemp.activityInfo.packageName;

                            if (pck.equalsIgnoreCase(filename) && (activity.length() <= 0 || riTemp.activityInfo.name != null)){
                                if (activity.length() > 0 && riTemp.activityInfo.name != null && !riTemp.activityInfo.name.equalsIgnoreCase(activity)){
                                    continue;
                                }
                                d = riTemp.loadIcon(MyApplication.appContext.getPackageManager());
                                appLabel = riTemp.loadLabel(MyApplication.appContext.getPackageManager());
                                break;
                            }
                        }
                    }
                    if (d == null){
                        final ResolveInfo ri = result.get(0);
                        d = ri.loadIcon(MyApplication.appContext.getPackageManager());
                        appLabel = ri.loadLabel(MyApplication.appContext.getPackageManager());
                    }
                }
            }catch(Exception ignored){
            }
            // Fallback chain when the app cannot be resolved or loading threw: the store app's
            // icon by package name, then the themed bug icon.
            if (d == null){
                try {
                    final String pck = "com.android.vending";
                    d = MyApplication.appContext.getPackageManager().getApplicationIcon(pck);
                }catch(Exception ignored){
                }
                if (d == null)
                    d =  ContextCompat.getDrawable(
                            MyApplication.appContext,
                            ThemeAttrs.resolveAttr(
                                    R.attr.file_bug
                            )
                    );
            }
        }else if (filename.startsWith("file:")){
            return ContextCompat.getDrawable(
                MyApplication.appContext,
                getFileTypeAttr(filename)
            );
        }
        return d;
    }

    /**
     * "app:" and "file:" sources become icon bitmaps. Anything else is decoded as an image file,
     * downscaled, rotated by its EXIF tag, and replaced by the missing-image icon when decoding
     * fails.
     */
    public static Bitmap loadBitmap(String filename){
        isPlaceholder = false;
        Bitmap bitmap;
        if (filename.startsWith("app:") || filename.startsWith("file:")){
            bitmap = VoiceInput.toBitmap(getIcon(filename));
        }else {
            boolean notBitmap = true;
            try{
                android.graphics.BitmapFactory.Options options= new android.graphics.BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // This bounds-only pass reads the size without allocating pixels. An unreadable
                // file leaves the sizes at -1, so the scale stays 1.
                android.graphics.BitmapFactory.decodeFile(filename, options);

                final int REQUIRED_SIZE = 300;

                int scale = 1;
                // Doubles the sample size while both halved sides stay above 300. For 4000×3000
                // the halves are 2000×1500; scale goes 2, 4, 8 and stops because 2000/8 = 250,
                // giving a 500×375 bitmap.
                if (options.outHeight > REQUIRED_SIZE || options.outWidth > REQUIRED_SIZE){
                    final int halfHeight = options.outHeight / 2;
                    final int halfWidth = options.outWidth / 2;


                    while ((halfHeight / scale) > REQUIRED_SIZE && (halfWidth / scale) > REQUIRED_SIZE) {
                        scale *= 2;
                    }
                }


                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                // decodeFile returns null for an undecodable file rather than throwing; the null
                // is caught by the placeholder check below.
                bitmap = android.graphics.BitmapFactory.decodeFile(filename, options);

                notBitmap = false;
            }catch (Exception ignored){
                bitmap = null;
            }
            // If EXIF cannot be read, ei stays null and getAttributeInt throws inside the try
            // below, so the bitmap stays unrotated.
            ExifInterface ei = null;
            try{
                ei = new ExifInterface(filename);
            }catch(Exception ignored){}

            if (!notBitmap){
                int orientation;
                try {
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    int degree;
                    // Only the three pure rotations are applied; mirrored and undefined
                    // orientations give 0 degrees and keep the bitmap as decoded.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                        default:
                            degree = 0;
                            break;
                    }
                    if (degree != 0){
                        try{
                            android.graphics.Matrix matrix = new android.graphics.Matrix();
                            matrix.postRotate(degree);
                            // The rotated copy replaces the original, which is recycled. If memory
                            // runs out while rotating, the unrotated bitmap is kept.
                            final Bitmap newBitmap = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            try {
                                bitmap.recycle();
                            } catch (OutOfMemoryError ignored) {
                            } catch (Exception ignored) { }
                            bitmap = newBitmap;
                        } catch (OutOfMemoryError ignored) { } catch (Exception ignored) { }
                    }
                }catch (Exception ignored){
                }
            }else{
                bitmap = null;
            }
            // Falls back to the missing-image icon. showPicture afterwards sets bitmapKey to the
            // bare path, so this placeholder is recycled like a decoded image.
            if (bitmap == null){ // error
                bitmap = VoiceInput.toBitmap(getIcon(null));
                isPlaceholder = true;
                bitmapKey = null;
            }
        }
        return bitmap;
    }
    /**
     * Does nothing for shares. Otherwise builds the source chooser with SourceChooserAdapter rows,
     * which CalendarSyncRunnable handles, and a TagItemHolder cancel listener, then shows it with
     * 1 dp dividers and a full-size list.
     */
    public final void showChooser(final boolean emptyPrompt) {
                if(fromShare){
                    return;
                }
                final android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
                    this,
                    (BaseScheduleActivity.resolveThemeStyle() == R.style.Schedule2) ? R.style.widgetDialog2 : R.style.widgetDialog
                );
                b.setTitle("");
                b.setAdapter(
                    new SourceChooserAdapter(this, emptyPrompt),
                    new CalendarSyncRunnable(this)
                );

                b.setOnCancelListener(new TagItemHolder());

                android.app.AlertDialog dialog = b.create();

                android.widget.ListView lv = dialog.getListView();

                if (lv != null){
                    // One dp converted to pixels for the divider height, for example 3 px on a
                    // density-3 screen.
                    int dyf = (int)android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

                    int dyf_color = ThemeAttrs.resolveAttr(R.attr.color_third_text);

                    lv.setDivider(
                        ContextCompat.getDrawable(
                            this,
                            dyf_color
                        )
                    );
                    lv.setDividerHeight(dyf);

                    android.view.ViewGroup.LayoutParams params = lv.getLayoutParams();
                    if (params != null){
                        params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                        lv.setLayoutParams(params);
                    }

                }

                dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

                dialog.show();

                // The list may have no layout params before show(), so the full-size params are
                // applied again once the dialog is on screen.
                if (lv != null){
                    android.view.ViewGroup.LayoutParams params = lv.getLayoutParams();
                    if (params != null){
                        params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                        lv.setLayoutParams(params);
                    }
                }
    }

    @Override
    public final void onActivityResult(final int code, int res, android.content.Intent data) {
        super.onActivityResult(code, res, data);
        // A null data intent ends handling for every request code, so the cancel branch below only
        // runs when a non-null intent comes back.
        if (data == null)return;
        // Request code 1099 is the gallery pick started by onImageSelect.
        if (code == 1099){

            if (res == RESULT_OK){
                descView.setVisibility(View.GONE);
                android.net.Uri img = data.getData();
                if (img == null)return;
                // A null copy result leaves currentSource null and returns without touching the
                // views.
                currentSource = FileHelper.copyReminderFile(this, img);
                if (currentSource == null)return;
                // Here only unlisted extensions, images included, stay as bare paths and get
                // decoded. Recognised document types get the "file:" prefix and their icon.
                if (getFileTypeAttr(currentSource) == ThemeAttrs.resolveAttr(R.attr.file_linux))
                    // not supported file type
                    ;
                else
                    currentSource = "file:"+currentSource;

                showPicture(currentSource);
                descView.setText(FileHelper.getFileName(currentSource));
                descView.setVisibility(View.VISIBLE);
            }else{
                // On cancel with nothing chosen yet, the add-picture prompt comes back.
                if (currentSource == null){
                    pictureView.setVisibility(View.GONE);

                    descView.setVisibility(View.GONE);
                    addPictureView.setVisibility(View.VISIBLE);
                }
            }
        }else if (code == 11119){
            android.net.Uri img = data.getData();
            if (img == null){
                return;
            }
            currentSource = FileHelper.copyReminderFile(this, img);
            if (currentSource == null)return;
            currentSource = "file:"+currentSource;
            // Unlike the share path, this test is case-sensitive. A lowercase image extension
            // loses the five-character "file:" prefix so it is decoded; every other file keeps the
            // prefix and shows a type icon.
            if (currentSource.endsWith(".jpg") || currentSource.endsWith(".png") || currentSource.endsWith(".jpeg") || currentSource.endsWith(".gif")){
                currentSource = currentSource.substring(5);
            }

            showPicture(currentSource);
            descView.setText(FileHelper.getFileName(currentSource));
            descView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_picture, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        // From a share the remove action just closes the screen; otherwise it clears the source
        // and shows the prompt.
        if (id == R.id.action_remove_picture) {
            if (fromShare){
                finish();
            }else
                onRemove(null);
            return true;
        }

        if (id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // The static instance is cleared first when it still points to this activity, so
        // background callbacks stop posting to it.
        boolean isCurrent = instance == this;
        if (isCurrent) instance = null;

        // The view lets go of the bitmap before it may be recycled below.
        pictureView.setImageBitmap(null);

        // Only the activity that still owns instance releases the shared bitmap, so an older
        // screen destroyed after a newer one started leaves the newer one's bitmap alone.
        if (isCurrent && currentBitmap != null){
            if (bitmapKey != null && !bitmapKey.startsWith("app:") && !bitmapKey.startsWith("file:")){
                currentBitmap.recycle();
            }
            bitmapKey = null;
            currentBitmap = null;
        }

        super.onDestroy();
    }

    /**
     * Starts the gallery pick with request code 1099. If no app can handle the intent, a toast
     * suggests the file picker instead.
     */
    public void onImageSelect(View view) {
                // DIALOG TO SELECT FROM GALLERY

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);

                // Set the type to images and videos
                photoPickerIntent.setType("image/*, video/*");

                try {

                    // Launch the Photo Picker Activity
                    startActivityForResult(photoPickerIntent, 1099);
                }catch(Exception e){
                    android.widget.Toast.makeText(this, "No image picker, try to select a file.", android.widget.Toast.LENGTH_SHORT).show();
                }
    }

    /**
     * saveTextToSettings runs after both resets, so its writes to TimeSettings come last. The
     * screen opens with week 0 and save_local 1, and this activity finishes.
     */
    public void toTime(View view) {
        MapEditor.resetState();
        TimeSettings.resetState();
        saveTextToSettings();
        Intent intent = new Intent(this, TimeSettings.class);
        intent.putExtra("week", 0);
        intent.putExtra("save_local",1);
        startActivity(intent);
        finish();
    }

    /**
     * Same path as toTodo except for the isTodo flag, which must be set before timeStartTodo
     * resets and opens TimeSettings.
     */
    public void toDate(View view) {
        TimeSettings.isTodo = false;
        timeStartTodo(null);
    }

    public void toTodo(View view) {
        TimeSettings.isTodo = true;
        timeStartTodo(null);
    }

    /**
     * Expects pendingSource to be non-null. A text source moves without its "text:" prefix into
     * the pending description and any current alarm, then pendingSource becomes "" so it is not
     * moved twice. Other sources are left untouched.
     */
    public final void saveTextToSettings(){
        if (pendingSource.startsWith("text:")){
            TimeSettings.pendingDescription = pendingSource.substring(5);
            if (TimeSettings.currentAlarm != null){
                TimeSettings.currentAlarm.desc = TimeSettings.pendingDescription;
            }
            pendingSource = "";
        }
    }

    /**
     * Same as toTime but opens TimeSettings with week 3.
     */
    public void timeStartTodo(View view) {
        MapEditor.resetState();
        TimeSettings.resetState();
        saveTextToSettings();
        Intent intent = new Intent(this, TimeSettings.class);
        intent.putExtra("week", 3);
        intent.putExtra("save_local",1);
        startActivity(intent);
        finish();
    }

    public void toMap(View view){
        MapEditor.resetState();
        TimeSettings.resetState();
        // With no alarm after the resets, a new one is created with onDemand 1 and soundCount 0
        // before the map editor opens.
        if (TimeSettings.currentAlarm == null){
            TimeSettings.currentAlarm = new Alarm();
            TimeSettings.currentAlarm.onDemand = 1;
            TimeSettings.currentAlarm.soundCount = 0;
        }
        saveTextToSettings();
        Intent intent = new Intent(this, MapEditor.class);
        intent.putExtra("save_local",1);
        startActivity(intent);
        finish();
    }

    /**
     * Commits the edited source and returns RESULT_OK with an empty intent; the caller reads
     * pendingSource rather than the intent.
     */
    public void pictureSave(View view) {
        pendingSource = currentSource;
        setResult(RESULT_OK, new android.content.Intent());
        finish();
    }

    /**
     * Only the source strings and views change; the shared bitmap stays until the next showPicture
     * or onDestroy.
     */
    public void onRemove(View view) {
        clearPicture();
        addPictureView.setVisibility(View.VISIBLE);
        pictureView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Asks for any openable document of any MIME type, handled under request code 11119.
     */
    public void onFileStart(View view) {
        // Storage Access Framework document picker
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 11119);
    }

    /**
     * Lists every launcher activity on the device. Picking one sets currentSource to
     * "app:package|class" and shows its icon and label. Cancelling with no source restores the
     * prompt.
     */
    public void onAppStart(View view) {
        pictureView.setVisibility(View.VISIBLE);
        addPictureView.setVisibility(View.GONE);
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final java.util.List<android.content.pm.ResolveInfo> list = getPackageManager().queryIntentActivities(mainIntent, 0);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                this,
                (BaseScheduleActivity.resolveThemeStyle() == R.style.Schedule2) ? R.style.widgetDialog2 : R.style.widgetDialog
        );
        builder.setTitle("");
        final AppListAdapter adapter =
                new AppListAdapter(this, list);
        builder.setAdapter(
            adapter,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The prompt is shown first; showPicture hides it again when the icon loads.
                    addPictureView.setVisibility(View.VISIBLE);

                    descView.setVisibility(View.GONE);

                    android.content.pm.ResolveInfo info = null;
                    try {
                        info = adapter.items[item].resolveInfo;
                        String name = info.activityInfo.name == null ? "" : info.activityInfo.name;
                        // Both parts are trimmed; an activity with no class name gives "app:pkg|",
                        // which getIcon treats as no specific activity.
                        currentSource = "app:" + info.activityInfo.packageName.trim() + "|" + name.trim();
                    }catch(Exception ignored){}
                    // When the item lookup threw before info was set, nothing is shown and the
                    // dialog just closes.
                    if (info != null){
                        showPicture(currentSource);
                        descView.setText(info.loadLabel(MyApplication.appContext.getPackageManager()));
                        descView.setVisibility(View.VISIBLE);
                    }
                    dialog.dismiss();
                }
            }
        );
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (currentSource == null){
                    pictureView.setVisibility(View.GONE);
                    addPictureView.setVisibility(View.VISIBLE);
                }
            }
        });
        android.app.AlertDialog dialog = builder.create();


        android.widget.ListView lv = dialog.getListView();

        if (lv != null){
            int dyf = (int)android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

            int dyf_color = ThemeAttrs.resolveAttr(R.attr.color_third_text);

            lv.setDivider(
                ContextCompat.getDrawable(
                    this,
                    dyf_color
                )
            );
            lv.setDividerHeight(dyf);

            android.view.ViewGroup.LayoutParams params = lv.getLayoutParams();
            if (params != null){
                params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                lv.setLayoutParams(params);
            }
        }

        // remove title
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        dialog.show();
        if (lv != null){
            android.view.ViewGroup.LayoutParams params = lv.getLayoutParams();
            if (params != null){
                params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                lv.setLayoutParams(params);
            }
        }
    }

    /**
     * Opens the chooser without the empty-prompt flag; onCreate calls it with a null view when
     * there is no source.
     */
    public void onPictureStart(View view) {
        showChooser(false);
    }
}
