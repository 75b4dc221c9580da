/*
 * Called once the sets of linked device ids have been collected; it shows a progress dialog and
 * posts the three id lists to the remove_linked_devices endpoint with the sync token in the query.
 * Each list goes into the JSON body as a comma-joined string, and the request runs on an
 * HttpFetchThread paired with a SyncManager.
 */
package ru.talrolor.schedule.flow_settings;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import app.fetch.HttpFetchThread;
import app.fetch.SyncManager;
import app.theme.BaseScheduleActivity;

public final class RemoveDevicesTask extends SyncManager.SelectionCallback {
    @Override
    public final void onCollected(ArrayList<Integer> i_out, ArrayList<Integer> i_in, ArrayList<Integer> i_your, boolean unsubscribe) {

        // The progress dialog appears before the token check, so a missing token closes it again.
        BaseScheduleActivity.showProgressDialog(SettingsActivity.instance);

        String token = SyncManager.token;
        // A token shorter than 10 characters counts as missing.
        if ((token == null) || (token.length() < 10)) {
            BaseScheduleActivity.dismissProgressDialog();
            return;
        }

        String url = SyncManager.baseUrl + "remove_linked_devices.py?credentials=" + SyncManager.token;
        JSONObject postData = new JSONObject();
        try {
            // Example: [3, 7] becomes "3,7" and an empty list becomes ""; if a put fails, the body
            // is sent with the keys already added.
            postData.put("out", TextUtils.join(",", i_out));
            postData.put("in", TextUtils.join(",", i_in));
            postData.put("your", TextUtils.join(",", i_your));
        } catch (Exception exc) { }

        SyncManager manager = new SyncManager(9, true);

        new HttpFetchThread(
                url, manager, 10, 9, postData.toString())
                .schedule();
    }
}
