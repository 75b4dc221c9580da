package dialogs;

import android.content.DialogInterface;

/**
 * Cancel listener of the attachment chooser: cancelling leaves the screen as it is.
 */
public final class TagItemHolder implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
