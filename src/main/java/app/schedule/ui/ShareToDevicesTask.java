/*
 * Builds and sends a share_to_devices request once a device selection is collected. onCollected
 * does nothing without MainActivity.selectedIds. Otherwise it shows a progress dialog on
 * SettingsActivity and gathers task uniqIds from EventStore: the one event for a non-zero
 * MainActivity.shareCount, or one per selected id. When SyncManager.token is long enough, it posts
 * a JSON body of comma-joined id lists through HttpFetchThread using a new SyncManager.
 */
package app.schedule.ui;

import android.content.Context;
import android.text.TextUtils;

import app.alarm.Alarm;
import app.events.EventStore;
import app.fetch.HttpFetchThread;
import app.fetch.SyncManager;
import app.theme.BaseScheduleActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_settings.SettingsActivity;

public final class ShareToDevicesTask extends SyncManager.SelectionCallback {

    @Override
    public final void onCollected(ArrayList<Integer> outIds, ArrayList<Integer> otherIds, ArrayList<Integer> yourIds, boolean duplicate) {
        if (MainActivity.selectedIds == null) {
            return;
        }
        ArrayList taskIds = new ArrayList();
        BaseScheduleActivity.showProgressDialog(SettingsActivity.instance);
        Context appContext = MyApplication.appContext;
        // The database is initialised before EventStore.instance is queried below.
        EventStore.initDatabase();
        if (MainActivity.shareCount != 0) {
            Alarm alarm = EventStore.instance.getFirstEvent(MainActivity.shareCount);
            int dbId = alarm.dbId;
            // The single shared event is skipped when its dbId is 0 or -1000, which leaves tasks
            // empty.
            if (dbId != 0 && dbId != -1000) {
                taskIds.add(alarm.uniqId);
            }
        } else {
            for (int i = 0; i < MainActivity.selectedIds.size(); ++i) {
                taskIds.add(EventStore.instance.getFirstEvent(MainActivity.selectedIds.get(i).intValue()).uniqId);
            }
        }
        String token = SyncManager.token;
        // Tokens that are null or shorter than 10 characters skip the request and close the
        // progress dialog again.
        if (token != null && token.length() >= 10) {
            String url = SyncManager.baseUrl + "share_to_devices.py?credentials=" + SyncManager.token;
            // For example, duplicate true appends &duplicate=1 after the credentials, and false
            // appends &duplicate=0.
            StringBuilder stringBuilder = duplicate ? new StringBuilder(url).append("&duplicate=1") : new StringBuilder(url).append("&duplicate=0");
            url = stringBuilder.toString();
            JSONObject body = new JSONObject();
            try {
                // Each list is joined with commas, so outIds [3, 5] becomes "3,5". A JSON failure
                // is swallowed, so the body may be only partly filled.
                body.put("out", TextUtils.join(",", outIds));
                body.put("your", TextUtils.join(",", yourIds));
                body.put("tasks", TextUtils.join(",", taskIds));
            }
            catch (Exception exception) {
            }
            SyncManager syncManager = new SyncManager(10, true);
            new HttpFetchThread(url, syncManager, 10, 10, body.toString()).schedule();
        } else BaseScheduleActivity.dismissProgressDialog();
    }

}
