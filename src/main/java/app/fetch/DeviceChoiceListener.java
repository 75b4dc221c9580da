/*
 * Handles taps in the device selection dialog. When the tapped row is a group header, marked by a
 * negative id in SyncManager.selectedIds, every row after it up to the next header or the end of
 * the list takes the header's new checked state. For ids [-1, 5, 7, -2, 9], checking row 0 checks
 * rows 1 and 2.
 */
package app.fetch;

import android.content.DialogInterface;
import android.widget.AbsListView;

import java.util.ArrayList;

public final class DeviceChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        ArrayList<Integer> selectedIds = SyncManager.selectedIds;
        if (selectedIds.get(which) < 0) {
            // a group header toggles every item up to the next header
            AbsListView listView = SyncManager.dialog.getListView();
            for (
                    int i = which + 1;
                    (i < selectedIds.size()) && (selectedIds.get(i) >= 0);
                    i++)
                listView.setItemChecked(i, isChecked);
        }
    }
}
