package ru.talrolor.schedule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import app.events.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the application class from the manifest, then the launcher
 * activity, and prints the texts of the screen's visible views. It is a launcher, not a test
 * (README: "Start the app"). With -Dstart.db=FILE it first puts that database file (a backup, or one sent
 * from the settings screen) in the app's place, as the settings screen's restore does.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        int failed = 0;
        for (Failure f : JUnitCore.runClasses(Start.class).getFailures()) {
            System.err.println(f.getTrace());
            failed++;
        }
        System.exit(failed);
    }

    @Test
    public void run() throws Exception {
        String db = System.getProperty("start.db");
        if (db != null) {
            if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
            Files.copy(Paths.get(db), Paths.get(DatabaseHelper.dbPath + DatabaseHelper.dbFileName), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("screen: " + launcher.getName());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
