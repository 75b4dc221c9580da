/*
 * Shows a shared static list of tags as RecyclerView items, each with its text on a framed
 * background whose drawable and text color depend on whether the tag is selected. The constructor
 * picks both looks, either from fixed resources or from the current theme's attributes. The tag
 * list and the selected tag id are static, so TagClickListener reads and changes them directly,
 * then asks this adapter to redraw. Because the constructor sets the static list to null, assign
 * TagAdapter.tags only after the adapter is created; clearSelection resets the id and every flag.
 */
package ru.talrolor.schedule.flow_main_view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.theme.ThemeAttrs;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;

public final class TagAdapter
extends RecyclerView.Adapter {
    /**
     * Called after every tag tap, once TagClickListener has updated the selection; null means
     * nothing is called.
     */
    public View.OnClickListener clickListener = null;
    /**
     * Id of the selected tag, kept across adapter instances; -1 means none, and binding never
     * matches it because tags with id 0 or below are hidden.
     */
    public static int selectedTagId = -1;

    public TagAdapter(View.OnClickListener clickListener, boolean useTp) {
        this.clickListener = clickListener;

        if (useTp) {
            selectedIconRes = R.drawable.tp_clock_numbers_sel;
            selectedTextColor = ContextCompat.getColor(MyApplication.appContext, R.color.color_main_background_trans);
            unselectedIconRes = R.drawable.tp_clock_numbers_notsel;
            unselectedTextColor = ContextCompat.getColor(MyApplication.appContext, R.color.tp_color_secondary_text);
        } else {
            selectedIconRes = ThemeAttrs.resolveAttr(R.attr.clock_numbers_sel);
            selectedTextColor = ContextCompat.getColor(MyApplication.appContext, R.color.color_main_background_trans);
            unselectedIconRes = ThemeAttrs.resolveAttr(R.attr.clock_numbers_notsel);
            unselectedTextColor = ContextCompat.getColor(MyApplication.appContext, ThemeAttrs.resolveAttr(R.attr.color_secondary_text));
        }
        // Clears the shared static list, so creating a new adapter drops any list set before it.
        tags = null;
    }

    /**
     * Java runs these initializers before the constructor body, whatever their position in the
     * class, so the values set in the constructor are not overwritten.
     */
    public int selectedIconRes = 0;
    public int selectedTextColor = 0;
    public int unselectedIconRes = 0;
    public int unselectedTextColor = 0;

    @Override
    public final int getItemCount() {
        List<Tag> list = tags;
        return list == null ? 0 : list.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        TagViewHolder holder = (TagViewHolder) viewHolder;
        // When the list is null, getItemCount is 0, so the first test is true and short-circuits
        // before tags.get; rows with id 0 or below are hidden and get no click listener.
        if ((i >= getItemCount()) || (tags.get(i).tagId <= 0)) {
            holder.rootView.setVisibility(View.GONE);
            return;
        }

        holder.rootView.setVisibility(View.VISIBLE);

        holder.tagFrame.setVisibility(View.VISIBLE);
        holder.textView.setText(tags.get(i).text);
        // A match only ever sets the flag; a tag that is already flagged stays selected even when
        // the id differs.
        if (selectedTagId == tags.get(i).tagId) {
            tags.get(i).selected = true;
        }

        if (tags.get(i).selected) {
            holder.tagFrame.setBackgroundResource(selectedIconRes);
            holder.textView.setTextColor(selectedTextColor);
        } else {
            holder.tagFrame.setBackgroundResource(unselectedIconRes);
            holder.textView.setTextColor(unselectedTextColor);
        }

        // A new listener is made on each bind and holds the position at bind time, which
        // TagClickListener checks against the current count.
        holder.rootView.setOnClickListener(new TagClickListener(this, i));

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tags_text_view, viewGroup, false);
        return new TagViewHolder(v);
    }

    public static List<Tag> tags = null;

    /**
     * Clears the static id and every flag, then redraws all rows, because any row may have been
     * showing as selected.
     */
    public final void clearSelection() {

        selectedTagId = -1;

        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                tags.get(i).selected = false;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * lowerCaseText is computed once from text at construction, so changing text later does not
     * update it; a null text throws here.
     */
    public static final class Tag {
        public boolean selected = false;
        public String text = "";
        public String lowerCaseText = "";
        public int tagId = 0;

        public Tag(String text, boolean selected, int tagId) {
            this.text = text;
            this.selected = selected;
            this.tagId = tagId;
            this.lowerCaseText = text.toLowerCase();
        }
    }

    /**
     * Looks up the frame and text view once per inflated item so binding does not search the view
     * tree again.
     */
    public static final class TagViewHolder
    extends RecyclerView.ViewHolder
    {
        public FrameLayout tagFrame = null;
        public TextView textView = null;
        public View rootView = null;

        public TagViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            textView = itemView.findViewById(R.id.textViewTag);
            tagFrame = itemView.findViewById(R.id.tag_frame);
        }
    }
}
