/*
 * Middle step of the chain: focuses the title field, then posts the keyboard request on that field
 * 200 ms later.
 */
package ru.talrolor.schedule.flow_new_task;

final class TimeSettings$3$1 implements Runnable {
  final TimeSettings$3 outer;

    @Override
    public final void run()
    {
        outer.timeSettings.titleEdit.requestFocus();
        outer.timeSettings.titleEdit.postDelayed(new TimeSettings$3$1$1(this), 200L);
    }

    TimeSettings$3$1(TimeSettings$3 timesettings3) {
        outer = timesettings3;
    }
}
