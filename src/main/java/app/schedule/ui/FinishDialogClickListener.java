/*
 * Dialog button handler that dismisses the dialog and then finishes the MainActivity it was
 * constructed with.
 */
package app.schedule.ui;

import android.content.DialogInterface;

import ru.talrolor.schedule.flow_main_view.MainActivity;

public final class FinishDialogClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public FinishDialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        this.activity.finish();
    }

}
