/*
 * Supplies the RemoteViews factory for a collection widget. An intent whose customInfo extra is 1
 * gets a CustomWidgetViewsFactory; any other value, or no extra, gets a DefaultWidgetViewsFactory.
 * Both receive the application context and the intent.
 */
package ru.talrolor.schedule;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		int customMode = intent.getIntExtra("customInfo", 0);
			if(customMode == 1)
				return new CustomWidgetViewsFactory(getApplicationContext(), intent);
		else
			return new DefaultWidgetViewsFactory(getApplicationContext(), intent);
	}

}
