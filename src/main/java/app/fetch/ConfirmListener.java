package app.fetch;

import android.content.DialogInterface;

/**
 * OK button of the device list dialog; hands the checked devices to the callback.
 */
public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final SyncManager.SelectionCallback selection;

    public ConfirmListener(SyncManager.SelectionCallback selectionCallback) {
        this.selection = selectionCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SyncManager.collectSelection(this.selection, false);
    }
}
