/*
 * Closes the current ShortTimerEditTime screen if one exists and swallows any exception from
 * finish.
 */
package ru.talrolor.schedule.flow_short_timer;

public final class FinishTask implements Runnable {

    @Override
    public final void run() {
        if (ShortTimerEditTime.instance != null) try {
            ShortTimerEditTime.instance.finish();
        } catch (Exception e) { }
    }
}
