/*
 * Builds one list row per launcher app from the given ResolveInfo list. Each row's label is loaded
 * and kept in its AppItem on first display, while the icon is loaded again on every bind.
 */
package dialogs;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the launcher-app picker: the app icon and its label, in the order the package manager
 * gave them.
 */
public final class AppListAdapter extends BaseAdapter {
    /**
     * Pairs an app with its label, which stays null until getView first shows the row.
     */
    public static final class AppItem {
        public final ResolveInfo resolveInfo;
        public CharSequence label;

        public AppItem(ResolveInfo resolveInfo) {
            this.resolveInfo = resolveInfo;
        }
    }

    public final Activity activity;
    public final AppItem[] items;

    public AppListAdapter(Activity activity, List<ResolveInfo> apps) {
        this.activity = activity;
        // A null list gives an empty picker instead of failing.
        items = new AppItem[apps == null ? 0 : apps.size()];
        for (int i = 0; i < items.length; i++) items[i] = new AppItem(apps.get(i));
    }

    @Override
    public final int getCount() {
        return items.length;
    }

    @Override
    public final Object getItem(int position) {
        return items[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text and icon until both are set below.
        TextView row = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
        AppItem item = items[position];
        PackageManager pm = activity.getPackageManager();
        // Labels are loaded once, when the row is first shown.
        if (item.label == null) item.label = item.resolveInfo.loadLabel(pm);
        row.setText(item.label);
        // Icons are not kept, so each bind asks the package manager again.
        Drawable icon = item.resolveInfo.loadIcon(pm);
        if (icon != null) {
            // The icon is 36 dp square: at density 2 that is 72 px, with 24 px between icon and
            // text. setCompoundDrawables draws nothing without bounds, so they are set here.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, activity.getResources().getDisplayMetrics());
            icon.setBounds(0, 0, size, size);
            row.setCompoundDrawablePadding(size / 3);
        }
        // Passing a null icon clears any icon left on a recycled row.
        row.setCompoundDrawables(icon, null, null, null);
        return row;
    }
}
