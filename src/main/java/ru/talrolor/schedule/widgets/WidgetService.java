/*
 * Android remote-views service that builds the item factory for a widget's collection, choosing
 * the factory class from an integer extra on the binding intent.
 */
package ru.talrolor.schedule.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {

        // Номер виджета передаётся в factory через intent

        int WidgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        // A missing extra reads as 0, so only an explicit value of 1 selects the custom-info
        // factory, and any other value gets the default one.
        int customType = intent.getIntExtra("customInfo", 0);

        if ( customType == 1) {
            return (new CustomInfoWidgetFactory(getApplicationContext(), intent));
        } else {
            return (new DefaultWidgetFactory(getApplicationContext(), intent));
        }
    }
}
