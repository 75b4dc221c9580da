/*
 * Finishes hiding MainActivity's tab bar once its own hide animation ends, and keeps
 * MainActivity.tabHidePending true only while that animation runs. At the end the tab container is
 * made invisible. Then, unless the list on tab 1 is scrolled to its end with its first row out of
 * view, the list container slides up by the bar's height and the bar is set GONE when the slide
 * ends. Otherwise the bar is set GONE at once. With no list container there is nothing to slide,
 * so the bar simply goes GONE.
 */
package ru.talrolor.schedule.flow_main_view;

import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class TabHideListener implements android.view.animation.Animation.AnimationListener
{

	final MainActivity activity;

	TabHideListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public final void onAnimationEnd(Animation animation)
	{
		MainActivity.tabHidePending = false;
		// An already invisible bar means this end was handled before; only the case without a list
		// container is finished here.
		if (activity.tabContainer.getVisibility() == View.INVISIBLE)
		{
		    if (activity.listContainer == null)
            {
                activity.tabContainer.setVisibility(View.GONE);
            }
            return;
        }
        else
        {
            activity.tabContainer.setVisibility(View.INVISIBLE);
            activity.tabContainer.clearAnimation();
            if (activity.listContainer != null)
            {
                activity.listContainer.clearAnimation();
            }
            else
            {
                activity.tabContainer.clearAnimation();
                activity.tabContainer.setVisibility(View.GONE);
                return;
            }
        }
    {
	// 1 slides the list up over the freed space; 0 removes the bar with no slide.
	int scroll_to_end = 1;
	if (activity.tabHost.getCurrentTab() == 1)
	{
	    RecyclerView rv;
		if (MainActivity.noTimeSelected)
		{
			rv = activity.noTimeList;
		}
		else
		{
			rv = activity.dayList;
		}
	    final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
	    // The last and first visible positions are compared here.
	    int lastVisible = layoutManager.findLastVisibleItemPosition();
	    // The last index; an empty list gives -1, the same as NO_POSITION from
	    // findLastVisibleItemPosition, so the branch is taken, and with no child the offset is 0
	    // and the slide stays on.
	    int totalItems = rv.getAdapter().getItemCount() - 1;
	
	    if (totalItems == lastVisible)
	    {
	    	if (layoutManager.findFirstVisibleItemPosition() > 0)
	    	{
	    		scroll_to_end = 0;
	    	}
	    	else
	    	{
		        // может не существовать, если список пуст
		        View firstItem = rv.getChildAt(0);
		        int topOffset = (firstItem == null) ? 0 : firstItem.getTop();
		        // A first row pushed more than 3 px above the top counts as scrolled.
		        if (topOffset < -3) scroll_to_end = 0;
	    	}
	    }
	}
    // Built once and reused, so the bar height read at the first hide serves every later slide.
    if (activity.listSlideAnimation == null)
    {
        float startY = (float)activity.tabContainer.getHeight();
        // A height under 5 px means the bar is not measured yet.
        if (startY < 5.0f) // fall back to 42dp
        {
            startY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42.0f, activity.getResources().getDisplayMetrics());
        }

        activity.listSlideAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -startY);
        activity.listSlideAnimation.setDuration(150);
        // Without fill-after the list returns to its laid-out place, which moves up when the end
        // listener sets the bar GONE.
        activity.listSlideAnimation.setFillAfter(false);
        activity.listSlideAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            public final void onAnimationEnd(Animation animation)
            {
                activity.tabContainer.setVisibility(View.GONE);
                activity.tabContainer.clearAnimation();
                if (activity.listContainer != null)
                {
                    activity.listContainer.clearAnimation();
                }
            }

            public final void onAnimationRepeat(Animation animation)
            {
            }

            public final void onAnimationStart(Animation animation)
            {
            }
        });
    }
    if (activity.listSlideAnimation != null)
    {
        if (scroll_to_end != 0)
        {
            if (activity.listContainer != null)
            {
                activity.listContainer.startAnimation(activity.listSlideAnimation);
            }
        }
        else
        {
            activity.tabContainer.setVisibility(View.GONE);
            activity.tabContainer.clearAnimation();
            if (activity.listContainer != null)
            {
                activity.listContainer.clearAnimation();
            }
        }
    }
    }
	}

    @Override
	public final void onAnimationRepeat(Animation animation)
	{
	}

    @Override
	public final void onAnimationStart(Animation animation)
	{
		MainActivity.tabHidePending = true;
	}
}
