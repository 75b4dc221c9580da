/*
 * Handles a tap on one tag row, keeping at most one tag selected in the shared static list. It
 * first keeps only the first flagged tag, clears the rest and syncs selectedTagId. It then toggles
 * the tapped tag, redraws the changed rows and forwards the tap to the adapter's own listener.
 */
package ru.talrolor.schedule.flow_main_view;

import android.view.View;

public final class TagClickListener
        implements View.OnClickListener {
    public final int position;
    public final TagAdapter adapter;

    public TagClickListener(TagAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Also covers a null list, since getItemCount is then 0, so the later tags.get calls
        // always have a list.
        if (position >= adapter.getItemCount()) {
            return;
        }
        // keep only the first selected tag and remember its position and id
        int selectedPositionOld = -1;
        if (TagAdapter.tags != null) {
            for (int i = 0; i < TagAdapter.tags.size(); i++) {
                TagAdapter.Tag tag = TagAdapter.tags.get(i);
                if (selectedPositionOld >= 0) {
                    tag.selected = false;
                } else if (tag.selected) {
                    TagAdapter.selectedTagId = TagAdapter.tags.get(i).tagId;
                    selectedPositionOld = i;
                }
            }
            if (selectedPositionOld < 0)
                TagAdapter.selectedTagId = -1;
        }
        // Example: A is selected and B is tapped, so B becomes selected, the id becomes B's, both
        // rows are redrawn and A is cleared; tapping A instead deselects it, sets the id to -1 and
        // redraws only that row.
        TagAdapter.tags.get(position).selected = !TagAdapter.tags.get(position).selected;
        if (TagAdapter.tags.get(position).selected)
            TagAdapter.selectedTagId = TagAdapter.tags.get(position).tagId;
        else {
            TagAdapter.selectedTagId = -1;
        }
        adapter.notifyItemChanged(position);
        if ((selectedPositionOld >= 0) && (selectedPositionOld != position)) {
            adapter.notifyItemChanged(selectedPositionOld);
            TagAdapter.tags.get(selectedPositionOld).selected = false;
        }
        View.OnClickListener callback = adapter.clickListener;
        if (callback != null) {
            callback.onClick(view);
        }
    }
}
