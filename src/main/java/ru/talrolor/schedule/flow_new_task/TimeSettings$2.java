/*
 * A Runnable bound to a TimeSettings screen that scrolls its scroll view so the time picker sits
 * near the top, then sets hintShown.
 */
package ru.talrolor.schedule.flow_new_task;

import android.os.Build;

final class TimeSettings$2 implements Runnable {
	final TimeSettings settings;

		TimeSettings$2(TimeSettings timeSettings) {
			settings = timeSettings;
		}

		@Override
		public final void run()
        {
            if(Build.VERSION.SDK_INT<15) return;
            try
            {
                // Target = picker top + container top − one seventh of the picker height, e.g. 40
                // + 600 − 350/7 = 590.
                int i = settings.timePickerLayout.getTop() + settings.dateTimeLayout.getTop() - settings.timePickerLayout.getHeight() / 7;
				settings.scrollView.smoothScrollTo(0, i);
            }
            catch(Exception ex) { }
            // Set after the try, so it is set even if scrolling throws; on API below 15 the early
            // return leaves it unset.
            settings.hintShown = true;
        }
}
