/*
 * Builds and shows the multi-choice dialog of linked devices from a server reply; SyncManager runs
 * it on the UI thread after a type 8 request. It first closes any dialog still held in
 * SyncManager.dialog. It then fills a string array of rows and, index for index, the shared
 * SyncManager.selectedIds list, where each group header gets a negative marker and each device
 * gets its numeric id. DeviceChoiceListener and SyncManager.collectSelection later read the stored
 * dialog and ids, so both must stay aligned with the rows shown.
 */
package app.fetch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.theme.BaseScheduleActivity;
import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;

public final class DeviceListDialog implements Runnable {
    public final SyncManager owner;
    public final JSONObject response;

    public DeviceListDialog(SyncManager owner, JSONObject response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        Activity activity = owner.activity;
        String title = owner.title;
        SyncManager.SelectionCallback callback = owner.callback;
        boolean manually = owner.manually;
        // Only one device dialog is kept, and a failure while dismissing the old one is ignored so
        // the new one can still replace it.
        if (SyncManager.dialog != null) {
            try {
                SyncManager.dialog.dismiss();
            } catch (Exception ignored) {
            }
            SyncManager.dialog = null;
        }
        ArrayList<Integer> selectedIds = SyncManager.selectedIds;
        selectedIds.clear();
        selectedIds.clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        JSONArray own;
        JSONArray in;
        JSONArray out;
        // The first pass only counts rows: each non-empty group adds its devices plus one header.
        // With 2 outgoing, 0 incoming and 1 own device, idx ends at 3 + 0 + 2 = 5.
        int idx = 0;
        String[] items = new String[1];
        try {
            own = response.getJSONObject("data").getJSONArray("own");
            in = response.getJSONObject("data").getJSONArray("in");
            out = response.getJSONObject("data").getJSONArray("out");
            if (out.length() > 0)
                idx += out.length() + 1;
            if (in.length() > 0)
                idx += in.length() + 1;
            if (own.length() > 0)
                idx += own.length() + 1;

            items = new String[idx];
            idx = 0;
            if (out.length() > 0) {
                items[idx] = MyApplication.appContext.getString(R.string.devices_ot);
                // Header markers -1, -2 and -3 tag the outgoing, incoming and own groups, and
                // collectSelection uses their absolute value to pick the target list.
                selectedIds.add(idx, -1);
                idx++;
                for (int i = 0; i < out.length(); i++) {
                    JSONObject device = out.getJSONObject(i);
                    items[idx] = " ▪ " + device.getString("user") + " - " + device.getString("device");
                    selectedIds.add(idx, device.getInt("id"));
                    idx++;
                }
            }
            if (in.length() > 0) {
                items[idx] = MyApplication.appContext.getString(R.string.devices_in);
                selectedIds.add(idx, -2);
                idx++;

                for (int i = 0; i < in.length(); i++) {
                    JSONObject device = in.getJSONObject(i);
                    items[idx] = " ▪ " + device.getString("user") + " - " + device.getString("device");
                    selectedIds.add(idx, device.getInt("id"));
                    idx++;
                }
            }
            if (own.length() > 0) {
                items[idx] = MyApplication.appContext.getString(R.string.devices_yr);
                selectedIds.add(idx, -3);
                idx++;
                for (int i = 0; i < own.length(); i++) {
                    JSONObject device = own.getJSONObject(i);
                    // Own devices show only the device name, while the other two groups also show
                    // the user.
                    items[idx] = " ▪ " + device.getString("device");
                    selectedIds.add(idx, device.getInt("id"));
                    idx++;
                }
            }
        } catch (Exception ignored) {
        }
        builder.setMultiChoiceItems(items, null, new DeviceChoiceListener());

        String btn1 = "[   ";
        String btn2;
        DialogInterface.OnClickListener l2;
        // The manually flag comes from the update argument of showLinkedDevices. It chooses
        // between share and duplicate buttons or a single OK button, and every listener gets the
        // same callback.
        if (manually) {
            builder.setNegativeButton(btn1 + MyApplication.appContext.getString(R.string.device_share) + "   ]",
                    new NegativeClickListener(callback));
            btn2 = "[   " + MyApplication.appContext.getString(R.string.device_dublicate) + "   ]";
            l2 = new PositiveClickListener(callback);
        } else {
            btn2 = btn1 + MyApplication.appContext.getString(android.R.string.ok) + "   ]";
            l2 = new ConfirmListener(callback);
        }

        builder.setPositiveButton(btn2, l2);
        builder.setCancelable(true);
        SyncManager.dialog = builder.create();

        ListView listView = SyncManager.dialog.getListView();
        Drawable divider = new ColorDrawable(-3355444);
        listView.setDivider(divider);
        listView.setDividerHeight(1);

        SyncManager.dialog.show();

        // The progress dialog is closed only after the list dialog is on screen.
        BaseScheduleActivity.dismissProgressDialog();
    }
}
