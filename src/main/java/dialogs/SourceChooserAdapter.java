/*
 * Lists the chooser actions from one fixed string table. The row count hides the last entry when
 * nothing is selected, so a row's position equals the action index the click handler dispatches
 * on.
 */
package dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_new_task.PictureActivity;

/**
 * Rows of the attachment chooser: gallery, file, app and, when an attachment is already chosen,
 * remove. The row positions are the ones CalendarSyncRunnable acts on.
 */
public final class SourceChooserAdapter extends BaseAdapter {
    /**
     * Remove must stay last, because getCount drops the last row to hide it.
     */
    public static final int[] ROWS = {R.string.pick_gallery, R.string.pick_file, R.string.pick_app, R.string.pick_remove};

    public final PictureActivity activity;
    public final boolean hasSelection;

    public SourceChooserAdapter(PictureActivity activity, boolean hasSelection) {
        this.activity = activity;
        this.hasSelection = hasSelection;
    }

    @Override
    public final int getCount() {
        // With no selection this gives 3 rows, so positions 0 to 2 never reach the remove entry.
        return hasSelection ? ROWS.length : ROWS.length - 1;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the label text, while getView uses the resource id directly.
        return activity.getString(ROWS[position]);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(ROWS[position]);
        return row;
    }
}
