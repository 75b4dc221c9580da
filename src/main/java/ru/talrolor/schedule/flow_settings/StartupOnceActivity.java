/*
 * Shows a first-run dialog for choosing the main button mode, manual or voice, with two checkboxes
 * that act as a pair. Each choice updates both boxes and is saved at once under "main_button_mode"
 * in the "Calendar_auth" preferences, as 0 for manual and 2 for voice. The initial boxes follow
 * MainActivity.mainButtonMode. The ready button closes the dialog, and the video button opens the
 * link from the y_video string and then closes it.
 */
package ru.talrolor.schedule.flow_settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.theme.WidgetDialogActivity;

import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;

public class StartupOnceActivity extends WidgetDialogActivity {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static StartupOnceActivity instance = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_startup_once);

        // Only mode 0 shows manual; any other value, 1 included, shows voice.
        if (MainActivity.mainButtonMode == 0) {
            ((CheckBox) findViewById(R.id.checkManuallButton)).setChecked(true);
            ((CheckBox) findViewById(R.id.checkVoiceButton)).setChecked(false);
        }
        else {
            ((CheckBox) findViewById(R.id.checkManuallButton)).setChecked(false);
            ((CheckBox) findViewById(R.id.checkVoiceButton)).setChecked(true);
        }
    }

    public void buttonSelectManual(View view) {
        ((CheckBox) findViewById(R.id.checkManuallButton)).setChecked(true);
        ((CheckBox) findViewById(R.id.checkVoiceButton)).setChecked(false);
        // Only the preference is written; MainActivity.mainButtonMode is not changed here.
        SharedPreferences.Editor editor = getSharedPreferences("Calendar_auth", 0).edit();
        editor.putInt("main_button_mode", 0);
        editor.apply();
    }

    public void buttonSelectVoice(View view) {
        ((CheckBox) findViewById(R.id.checkManuallButton)).setChecked(false);
        ((CheckBox) findViewById(R.id.checkVoiceButton)).setChecked(true);
        SharedPreferences.Editor editor = getSharedPreferences("Calendar_auth", 0).edit();
        editor.putInt("main_button_mode", 2);
        editor.apply();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    public void onReady(View view) {
        finish();
    }

    public void onYoutube(View view) {

        // If no app can open the link, the exception is ignored, so finish still runs.
        try {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse( getResources().getString(R.string.y_video)));
            startActivity(intent);
        } catch (Exception exc) {
        }

        finish();

    }

}
