/*
 * Shows a screen where two checkboxes act as a single choice between manual and voice modes. Each
 * tap saves that choice as an int under "main_button_mode" in the private "Calendar_auth"
 * preferences. The initial checks come from a static field in MainActivity rather than from those
 * preferences. The screen can also open a video link taken from resources.
 */
package ru.talrolor.schedule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import h.a.a.o1;

public class StartupOnceActivity extends o1  {

    public void buttonSelectManual ( View view) {
        ( (CheckBox) findViewById ( R.id.checkManuallButton)).setChecked ( true);
        ( (CheckBox) findViewById ( R.id.checkVoiceButton)).setChecked ( false);
        // Both handlers write the same key, so the last tap wins; apply saves in the background
        // without blocking the UI thread.
        SharedPreferences.Editor ed = getSharedPreferences("Calendar_auth", MODE_PRIVATE).edit();
        ed.putInt ( "main_button_mode", 0);
        ed.apply();
    }

    public void buttonSelectVoice ( View view) {
        ( (CheckBox) findViewById ( R.id.checkManuallButton) ).setChecked ( false);
        ( (CheckBox) findViewById ( R.id.checkVoiceButton) ).setChecked ( true);
        SharedPreferences.Editor ed = getSharedPreferences("Calendar_auth", MODE_PRIVATE).edit();
        // Voice is stored as 2 and manual as 0.
        ed.putInt ( "main_button_mode", 2);
        ed.apply();
    }

    public void onYoutube ( View view)
    {
        // If no app can handle the URI, startActivity throws and the empty catch ignores it.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString( R.string.y_video)));
            startActivity(intent);
        }
        catch (Exception e) {}

        // Runs whether or not the video opened.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_once);

        TextView menuTitleLink = findViewById ( R.id.menuTitleLink);
        // Only zero checks manual; any other value checks voice.
        if ( MainActivity.I1 == 0)
        {
            ( (CheckBox) findViewById ( R.id.checkManuallButton)).setChecked ( true);
            ( (CheckBox) findViewById ( R.id.checkVoiceButton)).setChecked ( false);
        }
        else
        {
            ( (CheckBox) findViewById ( R.id.checkManuallButton)).setChecked ( false);
            ( (CheckBox) findViewById ( R.id.checkVoiceButton)).setChecked ( true);
        }
    }

    public void onReady(View view) {
        // Nothing is saved here, since each selection was already saved when it was tapped.
        finish();
    }
}
