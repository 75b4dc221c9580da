/*
 * Runs when a language is picked in a spinner. It takes the first three characters of the item
 * text, trims and lowercases them, and maps "uk" to "ru". The code is stored under "app_language"
 * in the "Calendar_auth" preferences and then applied to the application context.
 */
package ru.talrolor.schedule.flow_settings;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import app.theme.BaseScheduleActivity;

import ru.talrolor.schedule.MyApplication;

public final class LanguageSelectedListener
        implements AdapterView.OnItemSelectedListener {
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("Calendar_auth", 0);

        // Example: "en - English" gives "en " and then "en"; an item shorter than three characters
        // throws here.
        BaseScheduleActivity.language = adapterView.getItemAtPosition(i).toString().substring(0, 3).trim().toLowerCase();
        if (BaseScheduleActivity.language.equalsIgnoreCase("uk")) {
            BaseScheduleActivity.language = "ru";
        }

        prefs.edit().putString("app_language", BaseScheduleActivity.language).apply();
        BaseScheduleActivity.applyLanguage(MyApplication.appContext);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
