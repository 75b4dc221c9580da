/*
 * Keeps the "wearable" preferences in step with the two wearable check boxes on the settings
 * screen. For checkwear0 it calls SettingsActivity.toggleWearable only when the stored "enabled"
 * flag differs from the new state, and it shows or hides the wearAll group. For checkwear1 it
 * writes the "androidWear" flag directly.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_settings.SettingsActivity;

/**
 * Check boxes of the wearable settings: checkwear0 turns the wearable notification on or off,
 * checkwear1 chooses Android Wear.
 */
public final class WearListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;

    public WearListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        SharedPreferences prefs = activity.getSharedPreferences("wearable", Context.MODE_PRIVATE);
        if (button.getId() == R.id.checkwear0) {
            // The toggle runs only on a real change, so a callback that reports the state already
            // stored does not call toggleWearable a second time.
            if (prefs.getBoolean("enabled", false) != isChecked)
                SettingsActivity.toggleWearable();
            // The wearAll group follows the box itself, whatever the stored flag was.
            activity.findViewById(R.id.wearAll).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else if (button.getId() == R.id.checkwear1) {
            prefs.edit().putBoolean("androidWear", isChecked).apply();
        }
    }
}
