/*
 * Dialog button handler that records the rating choice, opens the app rating, then dismisses the
 * dialog and finishes the MainActivity.
 */
package app.schedule.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import ru.talrolor.schedule.flow_main_view.MainActivity;

public final class RateDialogClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public RateDialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // rate2 is saved as true in the premium_helper preferences before rating opens; apply
        // writes the change asynchronously.
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("premium_helper", 0).edit();
        editor.putBoolean("rate2", true);
        editor.apply();
        MainActivity.openRateApp();
        dialogInterface.dismiss();
        this.activity.finish();
    }

}
