/*
 * A LinearLayout that lays its children out left to right and wraps them onto new rows, like tags.
 * onMeasure estimates the row count from the children's measured widths and reports the tallest
 * child times the number of rows as its height. onLayout re-measures each child against the
 * content area and places the rows, moving each new row down by the tallest height seen. Margins
 * enter only the width estimate, never row placement.
 */
package ru.talrolor.schedule;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class TagsLayout extends LinearLayout {

	public TagsLayout(Context context) {
		super(context);
		readDisplaySize(context);
	}

	public TagsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readDisplaySize(context);
	}

	public TagsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readDisplaySize(context);
	}
	
	private static void readDisplaySize(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	    int count = getChildCount();
	    // The starting width is the spec size, widened to the widest child plus its margins;
	    // padding is added after the loop.
	    int maxWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec), 0);
	    
	    for (int i = 0; i < count; i++) {
	        View child = getChildAt(i);
	        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
	        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
	        maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin);

	    }
	    // Check against our minimum width
	    maxWidth = Math.max(maxWidth + this.getPaddingLeft() + this.getPaddingRight(), getSuggestedMinimumWidth());


	    // Calculates the total height and max width of this layout based
	    // on its children
	    int maxHeight = 0;
	    int childState = 0, maxChildWidth = 0;
	    int widthSoFar = 0, wraps = 0;
	    // Example: width 300 and visible children 120, 120, 120. The sum reaches 360 > 300 on the
	    // third child, so wraps becomes 1 and the row restarts at 120; the final increment counts
	    // the last row, giving 2 rows.
	    for (int i = 0; i < count; i++) {
	        View child = getChildAt(i);
	        if (child.getVisibility() != View.GONE) {
	        	maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
	            widthSoFar += child.getMeasuredWidth();
	            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
	            // Counts the rows by summing child widths. The overflowing child is carried
	            // into the next row.
	            if (widthSoFar > maxWidth) {
	                wraps++;
	                widthSoFar = child.getMeasuredWidth();
	            }
	            childState = ViewCompat.combineMeasuredStates(childState, ViewCompat.getMeasuredState(child));
	        }
	    }
	    wraps++;

	    // Check against our minimum height
	    maxHeight*=wraps;
	    maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

	    // childState << 16 moves the children's height state bits to the position
	    // resolveSizeAndState expects for heights.
	    setMeasuredDimension(ViewCompat.resolveSizeAndState(Math.max(maxChildWidth, maxWidth), widthMeasureSpec, childState),
	                        ViewCompat.resolveSizeAndState(maxHeight, heightMeasureSpec, childState << 16));

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	    final int childCount = getChildCount();
	    final int parentLeft = getPaddingLeft();
	    final int parentRight = getMeasuredWidth() - getPaddingRight();
	    final int parentTop = getPaddingTop();
	    final int parentBottom = getMeasuredHeight() - getPaddingBottom();
	    int childLeft = parentLeft;
	    int childTop = parentTop;

	    int maxHeight = 0;
	    int lineViewCount = 0;
	    
	    
	    
	    int maxWidth = getMeasuredWidth();
	    
	    for (int i = 0; i < childCount; i++) {
	        View child = getChildAt(i);
	        // Each child is re-measured with AT_MOST the content width and height before
	        // placement.
	        child.measure(MeasureSpec.makeMeasureSpec(parentRight - parentLeft, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentBottom - parentTop, MeasureSpec.AT_MOST));
	        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
	        maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin);

	    }
	    // Check against our minimum width
	    maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth()) - this.getPaddingRight();
	    
	    for (int i = 0; i < childCount; i++) {
	        final View child = getChildAt(i);
	        if (child.getVisibility() == GONE) {
	            continue;
	        }

	        
	        int childWidth = child.getMeasuredWidth();
	        int childHeight = child.getMeasuredHeight();

	        if (maxHeight < childHeight) maxHeight = childHeight;

	        // wrap to a new line when the child does not fit, unless it is the first one in the line
	        if ((childLeft + childWidth > maxWidth) && (lineViewCount != 0)) {
	            childLeft = parentLeft;
	            // The row moves down by maxHeight, then maxHeight restarts from the child that
	            // opened the new row.
	            childTop+=maxHeight;
	            
	            maxHeight = childHeight;
	            
	            lineViewCount = 1;
	        }
	        else lineViewCount++;

	        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
	        

	        childLeft+=childWidth;
	    }
	    
	    
	}
}
