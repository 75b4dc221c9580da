/*
 * Reserves room above each row that starts a section and paints a header into that gap.
 * getItemOffsets pushes a section's first row down by the header's height, and onDraw then draws
 * the header in the space left above that row. Both steps use one header holder, created on first
 * use and rebound for every section. Each time, it is measured at the list's width and the height
 * it asks for.
 */
package ru.talrolor.schedule.flow_main_view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows fall into sections: getPriority gives a row's section key, and a header
 * is drawn above the first row of each section by the Headers decoration.
 */
public interface SectionedAdapter<VH extends RecyclerView.ViewHolder> {
    /**
     * Only neighbouring rows are compared, so equal values count as one section only while they
     * are adjacent.
     */
    long getPriority(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    /** Draws the section headers of a RecyclerView whose adapter is a SectionedAdapter. */
    final class Headers<VH extends RecyclerView.ViewHolder> extends RecyclerView.ItemDecoration {
        private final SectionedAdapter<VH> adapter;
        /**
         * Created lazily and reused for every header, so each bind overwrites the previous
         * section's content.
         */
        private VH header = null;

        public Headers(SectionedAdapter<VH> adapter) {
            this.adapter = adapter;
        }

        private boolean startsSection(int position) {
            // Position 0 always starts a section; with keys 5, 5, 7 at positions 0 to 2, positions
            // 0 and 2 start sections.
            return position == 0 || adapter.getPriority(position) != adapter.getPriority(position - 1);
        }

        private View bindHeader(RecyclerView parent, int position) {
            if (header == null) header = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(header, position);
            View view = header.itemView;
            // The width is forced to the list's width, and the height is left unspecified so the
            // header takes whatever height its content needs.
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Laid out at the origin because onDraw places it by translating the canvas.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            return view;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION && startsSection(position)) {
                // The top offset is only set on rows that start a section, so the others keep
                // their default offset.
                outRect.top = bindHeader(parent, position).getMeasuredHeight();
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                // NO_POSITION children have no adapter row to look up, so they are skipped.
                if (position == RecyclerView.NO_POSITION || !startsSection(position)) continue;
                View view = bindHeader(parent, position);
                c.save();
                // This draws the header in the gap reserved above the child; a child top of 200
                // and a header height of 48 draw it from 152. The save and restore around it keep
                // this shift from carrying into the next header.
                c.translate(0, child.getTop() - view.getMeasuredHeight());
                view.draw(c);
                c.restore();
            }
        }
    }
}
