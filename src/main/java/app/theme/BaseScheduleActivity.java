/*
 * Gives every screen that extends it the same start-up. Before the framework creates the activity,
 * it applies the saved language, font scale and theme; afterwards it locks phones to portrait and
 * starts an idle timer. Settings are read once from the "Calendar_auth" preferences into static
 * fields shared by every extending activity and the widget dialog, so later activities reuse the
 * cached values. One main-looper handler holds a single pending runnable. After six minutes
 * without a resume or user interaction, it finishes a fixed list of activities through their
 * static instance fields and stops the speech engines. A single static progress dialog is shown
 * and dismissed through the static helpers.
 */
package app.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.text.ScheduleText;
import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.ColorMenu;
import ru.talrolor.schedule.flow_main_view.EventShowActivity;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_main_view.MapViewPoints;
import ru.talrolor.schedule.flow_microphone.MicrophoneActivity;
import ru.talrolor.schedule.flow_new_task.MapEditor;
import ru.talrolor.schedule.flow_new_task.TimeSettings;
import ru.talrolor.schedule.flow_settings.GeoVoiceActivity;
import ru.talrolor.schedule.flow_settings.SettingsActivity;
import ru.talrolor.schedule.flow_settings.StartupOnceActivity;
import ru.talrolor.schedule.flow_short_timer.ShortTimer;
import ru.talrolor.schedule.flow_short_timer.ShortTimerEditTime;
import ru.talrolor.schedule.utils.SpeechKotlinWrapper;
import ru.talrolor.schedule.widgets.calendar.TimeLineActivity;

public class BaseScheduleActivity extends AppCompatActivity {
    // 0 = phone, 1 = any other device, -1 = not detected yet
    public static int deviceType = -1;

    /**
     * Only one dialog exists at a time: showProgressDialog dismisses the previous one first, and
     * dismissProgressDialog nulls this field even when dismissing throws.
     */
    public static AlertDialog progressDialog = null;

    /**
     * -1 means not read yet. Afterwards it holds either the stored preference value, when that is
     * 1 or less, or the R.style.Schedule2 resource id.
     */
    public static int themeStyle = -1;
    /**
     * Zero means no expiry; a nonzero time that has passed makes resolveThemeStyle swap the theme
     * once and reset this field to zero.
     */
    public static long themeExpiry = 0;

    /**
     * Countdown decremented on each applyLanguage call. When it falls below 1, the language is
     * reread and the count reset to 15, so after a read the 15th later call reads the preference
     * again.
     */
    public static int languageRetries = 15;
    /**
     * Fallback for the language preference, set once: the R.string.inited_lang_code value, or
     * "sys" when that lookup throws.
     */
    public static String defaultLanguage = null;
    /**
     * Cached language code; only a two-letter value makes applyLanguage change the locale.
     */
    public static String language = null;

    /**
     * -100 marks the preference as unread; stored values -2 to 2 select scales 0.8 to 1.2 in
     * applyFontScale.
     */
    public static int fontSize = -100;

    static {
        // results are not kept
        new ForegroundColorSpan(-3355444);
        new ForegroundColorSpan(-7829368);
        new TypefaceSpan("sans-serif-light");
        System.currentTimeMillis();
    }

    /**
     * Created lazily by scheduleAutoFinish and shared by all activities, so at most one finish
     * timer is pending across them.
     */
    public static Handler handler = null;
    /**
     * Passes false so EventShowActivity is finished along with the others.
     */
    public static final Runnable finishRunnable = new Runnable() {
        @Override
        public final void run() {
            finishAllActivities(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // set up language
        applyLanguage(this);

        // set up font size
        applyFontScale(getResources().getConfiguration(), this);

        // resolve theme
        int initialStyle = resolveThemeStyle();
        // Language and font scale are applied before super.onCreate so the views built during
        // creation use them. Only the Schedule2 style is set explicitly; any other value keeps the
        // activity's default theme. setTheme has to precede super.onCreate to take effect.
        if (initialStyle == R.style.Schedule2) {
            setTheme(R.style.Schedule2);
        }

        // run creation
        super.onCreate(savedInstanceState);

        int finishMinutes = 6;
        // Each new activity restarts the six-minute idle countdown.
        scheduleAutoFinish(finishMinutes);

        detectDeviceType();
        // After detection deviceType is 0 or 1, so any device whose device string is "phone" is
        // held in portrait; a failure to set the orientation is ignored.
        if (deviceType != 1) {
            try {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog owned by this activity is dismissed here so it does not outlive its window.
        if (progressDialog != null && (progressDialog.getOwnerActivity() == null || progressDialog.getOwnerActivity() == this)) {
            // A dialog with no owner, shown from a non-Activity context, is dismissed by whichever
            // extending activity is destroyed next.
            dismissProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int finishMinutes = 6;
        // Returning to a screen restarts the countdown, so the timer only fires after six minutes
        // with no resume and no interaction.
        scheduleAutoFinish(finishMinutes);
    }

    @Override
    public final void onUserInteraction() {
        // Called for every touch, key or trackball event, so active use keeps pushing the finish
        // time back. The method is final, so subclasses cannot drop this reset.
        int finishMinutes = 6;
        scheduleAutoFinish(finishMinutes);
    }

    /**
     * Replaces any pending finish with a new one delayMinutes from now; 6 gives 6 * 60 * 1000 =
     * 360000 ms. The product is computed in int, so delayMinutes must stay below 35792 to keep it
     * positive.
     */
    public static void scheduleAutoFinish(int delayMinutes) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        final long currentTime = System.currentTimeMillis();
        try {
            // Clearing every callback and message on the shared handler leaves only the new
            // runnable pending. The exception guard keeps a failure here from blocking the new
            // post.
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(finishRunnable);
        } catch (Exception ignored) {}
        handler.postDelayed(finishRunnable, delayMinutes * 60 * 1000);
    }

    /**
     * Returns either R.style.Schedule2 or a stored value of 1 or less; callers compare the result
     * only against R.style.Schedule2.
     */
    public static int resolveThemeStyle() {
        if (themeStyle == -1) {
            SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE);
            themeStyle = preferences.getInt("app_theme", 1);
            // Example: a stored 2 or any higher number becomes the Schedule2 resource id, while a
            // stored 0 or 1 is kept as is.
            if (themeStyle > 1) {
                themeStyle = R.style.Schedule2;
            }
        }

        // Expiry swaps the theme exactly once: Schedule2 becomes 1 and anything else becomes
        // Schedule2. Clearing themeExpiry stops the next call from swapping back.
        if (themeExpiry != 0 && themeExpiry < System.currentTimeMillis()) {
            themeExpiry = 0;
            if (themeStyle == R.style.Schedule2) {
                themeStyle = 1;
            } else {
                themeStyle = R.style.Schedule2;
            }
        }

        return themeStyle;
    }

    /**
     * Writes the scale into the passed configuration and pushes it into the context's resources;
     * any exception is swallowed.
     */
    public static void applyFontScale(Configuration configuration, Context context) {
        try {
            if (fontSize == -100) {
                SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE);
                fontSize = preferences.getInt("app_font_size", 0);
            }
            double scale;
            // Example: a stored 1 gives 1.1 and a stored -2 gives 0.8; any value outside -2 to 2
            // falls to the default case and uses 1.0.
            switch (fontSize) {
                case (2):
                    scale = 1.2D;

                    break;
                case (1):
                    scale = 1.1D;
                    break;
                case (0):
                default:
                    scale = 1.0D;
                    break;
                case (-1):
                    scale = 0.9D;
                    break;
                case (-2):
                    scale = 0.8D;
                    break;
            }
            configuration.fontScale = (float)scale;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // These early returns leave configuration.fontScale already changed on the caller's
            // object but the resources not updated.
            if (metrics == null) return;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) return;
            // Scaled text sizes follow scaledDensity, so it is rebuilt from the new scale; for
            // density 2.0 and scale 1.1 it becomes 2.2.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context.getResources().updateConfiguration(configuration, metrics);
        }
        catch (Exception e) {
        }
    }

    /**
     * With fromEvent true, EventShowActivity stays open and the rest are closed. Each finish sits
     * in its own try, so a failure in one does not stop the later ones.
     */
    public static void finishAllActivities(boolean fromEvent) {
        if (!fromEvent && EventShowActivity.instance != null) {
            try {
                EventShowActivity.instance.finish();
            } catch (Exception ignored) {}
        }
        if (TimeLineActivity.current != null) {
            try {
                TimeLineActivity.current.finish();
            } catch (Exception ignored) {}
        }
        if (GeoVoiceActivity.instance != null) {
            try {
                GeoVoiceActivity.instance.finish();
            } catch (Exception ignored) {}
        }
        if (MicrophoneActivity.instance != null) {
            try {
                MicrophoneActivity.instance.finish();
            } catch (Exception ignored) {}
        }
        if (ShortTimerEditTime.instance != null) {
            try {
                ShortTimerEditTime.instance.finish();
            } catch (Exception ignored) {}
        }
        if (MapEditor.instance != null) {
            try {
                MapEditor.instance.finish();
            } catch (Exception ignored) {}
        }
        if (TimeSettings.instance != null) {
            try {
                TimeSettings.instance.finish();
            } catch (Exception ignored) {}
        }
        if (MapViewPoints.instance != null) {
            try {
                MapViewPoints.instance.finish();
            } catch (Exception ignored) {}
        }
        if (ShortTimer.instance != null) {
            try {
                ShortTimer.instance.finish();
            } catch (Exception ignored) {}
        }
        if (SettingsActivity.instance != null) {
            try {
                SettingsActivity.instance.finish();
            } catch (Exception ignored) {}
        }
        if (ColorMenu.instance != null) {
            try {
                ColorMenu.instance.finish();
            } catch (Exception ignored) {}
        }
        if (MainActivity.instance != null) {
            try {
                MainActivity.instance.finish();
            } catch (Exception ignored) {}
        }
        if (StartupOnceActivity.instance != null) {
            try {
                StartupOnceActivity.instance.finish();
            } catch (Exception ignored) {}
        }

        // If no timer was ever scheduled, the handler is null and the resulting exception is
        // caught, so the speech engines are still stopped below.
        try {
            handler.removeCallbacks(finishRunnable);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {}

        // The speech engines are stopped only after the screens are finished, through the
        // wrapper's asynchronous kill calls.
        SpeechKotlinWrapper.Companion speech = SpeechKotlinWrapper.Companion;
        speech.killYandexAsync();
        speech.killKaldiAsync();
    }

    /**
     * Builds a padded horizontal layout holding an indeterminate spinner, shows it as a dialog and
     * stores it in progressDialog; any exception is swallowed.
     */
    public static void showProgressDialog(Context context) {
        // Dismissing first keeps only one spinner on screen and keeps the field from pointing at
        // an older dialog.
        dismissProgressDialog();
        try {
            LinearLayout loading = new LinearLayout(context);
            loading.setOrientation(LinearLayout.HORIZONTAL);
            loading.setPadding(30, 30, 30, 30);
            loading.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llParam.gravity = Gravity.CENTER;
            loading.setLayoutParams(llParam);
            ProgressBar progress = new ProgressBar(context);
            progress.setIndeterminate(true);
            progress.setPadding(0, 0, 30, 0);
            progress.setLayoutParams(llParam);
            llParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llParam.gravity = Gravity.CENTER;

            loading.addView(progress);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Cancelable lets the back key or an outside touch close the spinner.
            builder.setCancelable(true);
            builder.setView(loading);
            progressDialog = builder.create();
            // The owner is recorded only for Activity contexts; onDestroy compares it to decide
            // which activity dismisses the dialog.
            if (context instanceof Activity) progressDialog.setOwnerActivity((Activity) context);
            progressDialog.show();
            // The window is sized to wrap the spinner and given a fully transparent background, so
            // the spinner shows without a full-width dialog frame.
            if (progressDialog.getWindow() != null) {
                android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
                layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                progressDialog.getWindow().setAttributes(layoutParams);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                // From API 29 the PorterDuffColorFilter overload is used; earlier versions use the
                // deprecated color-and-mode overload with the same color and SRC_IN mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    progress.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter (0xFF118CC0, PorterDuff.Mode.SRC_IN));
                } else {
                    //noinspection deprecation
                    progress.getIndeterminateDrawable().setColorFilter(0xFF118CC0, android.graphics.PorterDuff.Mode.SRC_IN);
                }
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * With no dialog shown, this only clears the field; the finally block nulls the field even
     * when dismiss throws.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        catch (Exception e) {

        }
        finally {
            progressDialog = null;
        }
    }

    /**
     * Runs the lookup only once. The R.string.device value is compared ignoring case, so "Phone"
     * also counts as a phone and every other value gives type 1.
     */
    public static void detectDeviceType() {
        if (deviceType == -1) {
            deviceType = MyApplication.appContext.getResources().getString(R.string.device).equalsIgnoreCase("phone")  ? 0 : 1;
        }
    }

    /**
     * Reads the language preference, with its countdown and fallback. For a two-letter code, it
     * sets the default locale and the context's resource configuration to
     * ScheduleText.getLocale(). All exceptions are swallowed.
     */
    public static void applyLanguage(Context context) {
        languageRetries--;
        if (defaultLanguage == null) {
            defaultLanguage = "sys";
            try {
                defaultLanguage = context.getString(R.string.inited_lang_code);
            }
            catch (Exception e) {

            }
        }

        try {

            // A null language means the first read; languageRetries below 1 means 15 calls have
            // passed since the last read.
            if (language == null || languageRetries < 1) {
                languageRetries = 15;

                SharedPreferences settings = context.getSharedPreferences("Calendar_auth", Context.MODE_PRIVATE);
                language = settings.getString( "app_language", defaultLanguage );
                // Ukrainian falls back to Russian
                if (language.equalsIgnoreCase("uk")) language = "ru";
            }
            // A value of another length, such as the "sys" fallback, skips this block and leaves
            // the current locale in place.
            if (language != null && language.length() == 2) {
                Locale locale = ScheduleText.getLocale();
                Locale.setDefault(locale);
                Resources res = context.getResources();
                Configuration conf = res.getConfiguration();
                int sdk = Build.VERSION.SDK_INT;
                conf.setLocale(locale);
                if (sdk >= 24) {
                    context.createConfigurationContext(conf);
                }
                DisplayMetrics dm = res.getDisplayMetrics();
                // updateConfiguration is what applies the locale to this context's resources,
                // together with the current display metrics.
                res.updateConfiguration(conf, dm);
            }
        }
        catch (Exception e) {

        }
    }
}
