/*
 * Arranges children left to right in rows that wrap when the next child would pass the right edge.
 * onMeasure estimates the size: the width is at least the offered width plus padding, and the
 * height is the tallest child times the counted rows. onLayout measures the children again within
 * the inner size and places them, moving each new row down by the tallest height seen. GONE
 * children are skipped when rows are counted and children placed.
 */
package ru.talrolor.schedule.flow_main_view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class TagsLayout extends LinearLayout {
	
    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
    }
    
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {

        final int count          = this.getChildCount();

        // height_cnt is the top of the current row, line_h the tallest child seen in it and
        // child_cnt how many children it holds; the first row starts below the top padding.
        int height_cnt  = this.getPaddingTop();
        int line_h      = 0;
        int child_cnt   = 0;
        int max_width =
            this.getMeasuredWidth() - this.getPaddingRight() - this.getPaddingLeft();
        int max_height =
            this.getMeasuredHeight() - this.getPaddingBottom()- this.getPaddingTop();

        int max_line_w = this.getMeasuredWidth();   // widest single child, at least the own width
        // Children are measured again, at most the inner width and height, and margins count only
        // toward the widest-child width.
        for (int i=0; i<count; i++) {
            final View child = this.getChildAt(i);
            child.measure(
                MeasureSpec.makeMeasureSpec(max_width,  MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(max_height, MeasureSpec.AT_MOST));

            LayoutParams p =
                (LayoutParams)child.getLayoutParams();

            max_line_w = Math.max(max_line_w, child.getMeasuredWidth() + p.leftMargin + p.rightMargin);
        }
		int paddEnd = getPaddingRight();
		// The measured width already includes the padding, so rows wrap at the right padding.
		max_line_w = Math.max(max_line_w, getSuggestedMinimumWidth()) - paddEnd;
		// Example: a measured width of 300 with 10 padding on each side gives a wrap edge of 290,
		// so a 150-wide child at left 10 ends at 160, and the next one would end at 310 and wraps.
		int leftCur = this.getPaddingLeft();

        for (int i=0; i<count; i++) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            final int child_w = child.getMeasuredWidth();
            final int child_h = child.getMeasuredHeight();

            if (line_h<child_h) line_h     = child_h;
            // The first child in a row never wraps, so a child wider than the edge sits alone in
            // its row.
            if ((leftCur + child_w) > max_line_w && child_cnt != 0) {
                // start on the first column of a new row
                height_cnt +=  line_h ;
                leftCur = this.getPaddingLeft();
                line_h      = child_h;
                child_cnt   = 1;
            } else {
                child_cnt++;
            }
            // Margins are not added to positions, so neighbouring children touch edge to edge.
            child.layout(leftCur, height_cnt,
                         leftCur + child_w,
                         height_cnt + child_h);
            leftCur += child_w;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int count = this.getChildCount();
        int maxLineW = MeasureSpec.getSize(widthMeasureSpec);

        for (int i=0; i<count; i++) {
            final View child = this.getChildAt(i);

            this.measureChildWithMargins(child,
                widthMeasureSpec, 0,
                heightMeasureSpec, 0);

            LayoutParams p =
                (LayoutParams)child.getLayoutParams();

            maxLineW = Math.max(maxLineW, child.getMeasuredWidth() + p.leftMargin + p.rightMargin);
        }

		int paddStart = getPaddingLeft();
		int paddEnd = getPaddingRight();
		// Padding is added on both sides, so the wrap width here is larger than the one onLayout
		// uses.
		maxLineW = paddStart + maxLineW + paddEnd;

		maxLineW = Math.max(maxLineW, getSuggestedMinimumWidth());
		int rowMax = 0;
		int width = 0;
		int height = 0;
		int rows = 0;
		int childState = 0;
		int r = 0;
		
		for (int i=0; i<count; i++) {
			final View child = this.getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			width = Math.max(width, child.getMeasuredWidth());
			r += child.getMeasuredWidth();
			rowMax = Math.max(rowMax, child.getMeasuredHeight());
			// The child that overflows starts the new count at its own width.
			if (r > maxLineW) {
				rows ++;
                r = child.getMeasuredWidth();
			}
			childState = combineMeasuredStates(childState, child.getMeasuredState());
		}
		// The last, partial row is counted here; for example, with a wrap width of 320, three
		// children 200 wide give three rows, and a tallest child of 40 gives a height of 120.
		rows ++;
		// Every row is treated as tall as the tallest child, and no vertical padding is added.
		height = Math.max(rowMax * rows, getSuggestedMinimumHeight());
		// The height state is shifted so its too-small bit lands where resolveSizeAndState expects
		// it for the height.
		setMeasuredDimension(
			resolveSizeAndState(Math.max(width, maxLineW), widthMeasureSpec, childState),
			resolveSizeAndState(height, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
	}
}
