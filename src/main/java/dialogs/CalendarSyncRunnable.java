package dialogs;

import android.content.DialogInterface;

import ru.talrolor.schedule.flow_new_task.PictureActivity;

/**
 * Click handler of the attachment chooser (SourceChooserAdapter rows): 0 gallery, 1 file, 2 app,
 * 3 remove; the dialog is closed afterwards.
 */
public final class CalendarSyncRunnable implements DialogInterface.OnClickListener {
    public final PictureActivity activity;

    public CalendarSyncRunnable(PictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.onImageSelect(null);
        } else if (which == 1) {
            activity.onFileStart(null);
        } else if (which == 2) {
            activity.onAppStart(null);
        } else if (which == 3) {
            activity.onRemove(null);
        }
        dialog.dismiss();
    }
}
