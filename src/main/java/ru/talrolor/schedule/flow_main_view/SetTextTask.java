/*
 * Runnable that holds a view and a string and sets that text on the view when it runs, so the
 * update can be posted and applied later.
 */
package ru.talrolor.schedule.flow_main_view;

import android.widget.TextView;

public final class SetTextTask implements Runnable
{
    public final TextView view;
    public final String text;

    public SetTextTask(TextView view, String text)
    {
        this.view = view;
        this.text = text;
    }

    @Override
    public final void run()
    {
        view.setText(text);
    }
}
