/*
 * Last step of the chain started by TimeSettings$3: asks the input method manager to show the soft
 * keyboard for the screen's title field.
 */
package ru.talrolor.schedule.flow_new_task;

import android.view.inputmethod.InputMethodManager;

final class TimeSettings$3$1$1 implements Runnable
{
 final TimeSettings$3$1 parent;

    @Override
    public final void run()
    {
        try
        {
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE; any failure here is
            // swallowed.
            InputMethodManager inputmethodmanager = (InputMethodManager)parent.outer.timeSettings.getSystemService("input_method");
            inputmethodmanager.showSoftInput(parent.outer.timeSettings.titleEdit, 0);
        }
        catch(Exception exception) { }
    }

   TimeSettings$3$1$1(TimeSettings$3$1 timesettings3) {
     parent = timesettings3;
   }
}
