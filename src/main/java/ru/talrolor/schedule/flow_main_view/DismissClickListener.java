/*
 * Handles a dialog button click by dismissing the dialog it was clicked in.
 */
package ru.talrolor.schedule.flow_main_view;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
