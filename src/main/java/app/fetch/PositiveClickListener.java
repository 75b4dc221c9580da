/*
 * Handles a dialog button press by passing the stored selection callback to
 * SyncManager.collectSelection with true; the dialog and the button index are ignored.
 */
package app.fetch;

import android.content.DialogInterface;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final SyncManager.SelectionCallback selection;

    public PositiveClickListener(SyncManager.SelectionCallback selectionCallback) {
        this.selection = selectionCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SyncManager.collectSelection(this.selection, true);
    }
}
