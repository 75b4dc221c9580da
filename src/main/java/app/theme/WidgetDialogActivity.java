/*
 * Sets up a plain dialog-styled Activity the same way BaseScheduleActivity does, sharing its
 * static language, font-scale, theme and device caches. It picks widgetDialog2 when the resolved
 * theme is Schedule2 and widgetDialog otherwise. It starts the shared six-minute finish timer once
 * on creation and does not reset it on interaction.
 */
package app.theme;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import ru.talrolor.schedule.R;

public class WidgetDialogActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // set up language
        BaseScheduleActivity.applyLanguage(this);

        // set up font size
        BaseScheduleActivity.applyFontScale(getResources().getConfiguration(), this);

        int initialStyle = BaseScheduleActivity.resolveThemeStyle();
        if (initialStyle == R.style.Schedule2) {
            setTheme(R.style.widgetDialog2);
        } else {
            setTheme(R.style.widgetDialog);
        }

        super.onCreate(savedInstanceState);

        BaseScheduleActivity.scheduleAutoFinish(6);
        BaseScheduleActivity.detectDeviceType();
        if (BaseScheduleActivity.deviceType != 1) {
            try {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {}
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing zero for both animations removes the transition when the dialog leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }
}
