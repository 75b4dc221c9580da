/*
 * First step of the chain: on API 15 and above, scrolls the screen to the top and, 500 ms later
 * through uiHandler, starts focusing the title field; then sets clickHandled.
 */
package ru.talrolor.schedule.flow_new_task;

import android.os.Build;

final class TimeSettings$3 implements Runnable {
		final TimeSettings timeSettings;

		TimeSettings$3(TimeSettings timesettings) {
			timeSettings = timesettings;
		}

		@Override
		public final void run()
        {
            if(Build.VERSION.SDK_INT < 15) return;
            try
            {
                timeSettings.scrollView.smoothScrollTo(0, 0);
                timeSettings.uiHandler.postDelayed(new TimeSettings$3$1(this), 500L);
            }
            catch(Exception ex) { }
            // Set even when the scroll or post throws, but skipped on API below 15.
            timeSettings.clickHandled = true;
        }
}
