/*
 * Builds the home-screen widget's views. Four groups of click targets open the microphone, main
 * and short-timer screens, and view visibility and background come from stored preferences and the
 * widget's width. onUpdate, onAppWidgetOptionsChanged and the static update method all lead into
 * updateWidget. That method rebuilds the full view set for one widget id and pushes it through
 * AppWidgetManager. Per-widget settings live in the "widget_pref_table" preferences under keys
 * ending in the widget id, and onDeleted removes those keys. update(context) refreshes every
 * placed instance without needing a widget broadcast.
 */
package ru.talrolor.schedule.widgets.mic;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import app.text.FileHelper;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_microphone.MicrophoneActivity;
import ru.talrolor.schedule.flow_short_timer.ShortTimer;

public class MyWidget extends AppWidgetProvider
{

	public MyWidget()
	{
		super();
	}

    final String logTag = "myLogs";

    @Override
    public void onEnabled(Context context)
    {
        // Enter relevant functionality for when the first widget is created
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each id is handled on its own; a failure reading one widget's options only affects that
        // widget's width.
        final int N = appWidgetIds.length;

        // Выполнить метод для каждого виджета
        for (int i = 0; i < N; i++)
        {
            int appWidgetId = appWidgetIds[i];

            Bundle options  = null;
            try {
                options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            } catch ( Exception ex) {
            }

            // Stays 0 when the options are missing, and a width of 0 hides the optional views
            // below. update() passes -1 instead.
            int mw = 0;
            if (null != options) {
                // The value read is the widget's maximum width in dp.
                mw = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            }

            updateWidget(context, appWidgetManager, appWidgetId, mw);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        int count = appWidgetIds.length;
        // The same preferences table that updateWidget reads.
        SharedPreferences mSettings = context.getSharedPreferences("widget_pref_table", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();

        for (int i=0; i<count; i++) {
            int widgetId = appWidgetIds[i];

            // Removes the keys for each id; for widget 42 that includes "widget_text_42" and
            // "widget_color_42".
            editor.remove("widget_text_" + widgetId);
            editor.remove("widget_color_" + widgetId);
            editor.remove("widget_warning" + widgetId);
            editor.remove("widget_time_" + widgetId);
            editor.remove("widget_style_" + widgetId);
            editor.remove("widget_days_" + widgetId);
        }
        // A single apply after the loop writes all removals in one asynchronous commit.
        editor.apply();
    }

    @Override
    public void onDisabled(Context context)
    {
        // Enter relevant functionality for when the last widget is disabled
        super.onDisabled(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
    	 AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
   	{
      // The variable holds the maximum width from the new options, as in onUpdate.
      int minWidth = newOptions.
    		getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);

      updateWidget(context, appWidgetManager, appWidgetId, minWidth);
   	};

    /**
     * The whole RemoteViews is rebuilt on every call because updateAppWidget replaces the widget's
     * views. Every click target and visibility therefore has to be set again each time.
     */
    private static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                               int appWidgetId, int width) {
        // Prepare a temp view
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        {
            Intent intent = new Intent(context, MicrophoneActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The two microphone intents share request code 127 but have different actions, so
            // they remain separate PendingIntents.
            intent.setAction("onSmallWidget");
            PendingIntent pIntent = PendingIntent.getActivity(context, 127, intent, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
            updateViews.setOnClickPendingIntent(R.id.startSheduleShort, pIntent);
        }

        {
            Intent intent = new Intent(context, MicrophoneActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction("onSmallWidgetFast");
            PendingIntent pIntent = PendingIntent.getActivity(context, 127, intent, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
            updateViews.setOnClickPendingIntent(R.id.startSheduleShortFast, pIntent);
        }

        {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // One PendingIntent is shared by three views, so startApp, startWarning and
            // textShortInfo all open the main screen.
            PendingIntent pIntent = PendingIntent.getActivity(context, 128, intent, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
            {
                updateViews.setOnClickPendingIntent(R.id.startApp, pIntent);
                updateViews.setOnClickPendingIntent(R.id.startWarning, pIntent);
                updateViews.setOnClickPendingIntent(R.id.textShortInfo, pIntent);
            }
        }
        {
            Intent intent = new Intent(context, ShortTimer.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(context, 129, intent, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
            updateViews.setOnClickPendingIntent(R.id.startSeconds, pIntent);
        }

        SharedPreferences mSettings = context.getSharedPreferences("widget_pref_table", Context.MODE_PRIVATE);

            {
                // The warning flag and text are read from keys without a widget id, so every
                // widget shows the same warning.
                int warning = mSettings.getInt("widget_warning", 0);
                String warningText = mSettings.getString("widget_warningstr", "");
                // A negative width (options unreadable in update) leaves these views as
                // the layout sets them.
                if (width >= 0) {
                    // At a width of 200 with warning 0, only startApp and startSeconds stay
                    // visible among these views; at a width of 100, all four are hidden.
                    if (width >= 135) {
                        if (warning == 0) {
                            updateViews.setViewVisibility(R.id.startApp, View.VISIBLE);
                            updateViews.setViewVisibility(R.id.startWarning, View.GONE);
                            updateViews.setViewVisibility(R.id.textShortInfo, View.GONE);
                        } else {
                            updateViews.setViewVisibility(R.id.startApp, View.GONE);
                            updateViews.setViewVisibility(R.id.startWarning, View.VISIBLE);
                            // The warning text view is shown only when the stored text is
                            // non-empty.
                            if (warningText != null && warningText.length() > 0) {
                                updateViews.setViewVisibility(R.id.textShortInfo, View.VISIBLE);
                                updateViews.setTextViewText(R.id.textShortInfo, warningText);
                            } else {
                                updateViews.setViewVisibility(R.id.textShortInfo, View.GONE);
                            }
                        }
                        updateViews.setViewVisibility(R.id.startSeconds, View.VISIBLE);
                    } else {
                        updateViews.setViewVisibility(R.id.textShortInfo, View.GONE);
                        updateViews.setViewVisibility(R.id.startApp, View.GONE);
                        updateViews.setViewVisibility(R.id.startSeconds, View.GONE);
                        updateViews.setViewVisibility(R.id.startWarning, View.GONE);
                    }
                }

                // The default of 1 gives the widget_rounded_full background and 0 makes it fully
                // transparent. Values outside 0 to 3 leave the layout's background unchanged.
                int color = mSettings.getInt("widget_color_" + appWidgetId, 1);

                if (color == 0) {
                    updateViews.setInt(R.id.widgetBackMic, "setBackgroundColor", 0x00000000);
                }
                if (color == 1) {
                    updateViews.setInt(R.id.widgetBackMic, "setBackgroundResource", R.drawable.widget_rounded_full);
                }
                if (color == 2) {
                    updateViews.setInt(R.id.widgetBackMic, "setBackgroundResource", R.drawable.widget_rounded);
                }
                if (color == 3) {
                    updateViews.setInt(R.id.widgetBackMic, "setBackgroundResource", R.drawable.widget_rounded_full_red);
                }

                // Only entry 4 of the comma list is read here. "1,0,0,0,1,0" shows the fast
                // button, while the default or a list with fewer than five entries shows the
                // normal one.
                String valueList = mSettings.getString("widget_text_" + appWidgetId, "1,0,0,0,0,0");
                String[] savedItems = valueList.split(",");

                if (savedItems.length > 4 && savedItems[4].equals("1")) {
                    updateViews.setViewVisibility(R.id.startSheduleShort, View.GONE);
                    updateViews.setViewVisibility(R.id.startSheduleShortFast, View.VISIBLE);
                } else {
                    updateViews.setViewVisibility(R.id.startSheduleShort, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.startSheduleShortFast, View.GONE);
                }

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        // Options-changed broadcasts first refresh every widget through update(). The base
        // onReceive then also dispatches to onAppWidgetOptionsChanged for the changed widget.
        if (action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
            update(context);
        }

        super.onReceive(context, intent);
    }

    // ---------------------------------------------------------------------
    public static void update(Context context)
    {
        // Refreshes every placed instance of this provider.
        ComponentName thisWidget = new ComponentName(context, MyWidget.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) return;
        int[] allWidgetIds = null;
        try {
            allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        } catch (Exception ignored)
        {
        }
        // With no placed widgets there is nothing to update.
        if (allWidgetIds == null || allWidgetIds.length <= 0) return;

        final int N = allWidgetIds.length;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int i = 0; i < N; i++)
        {
            int appWidgetId = allWidgetIds[i];
            Bundle options = null;
            if (manager != null) {
                try {
                    options = manager.getAppWidgetOptions(appWidgetId);
                } catch (Exception ex) {
                }
            }

            // Stays -1 when options are unreadable, which leaves the width-dependent views as the
            // layout sets them.
            int minWidth = -1;
            if (options != null) {
                minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            }

            updateWidget(context, appWidgetManager, appWidgetId, minWidth);
        }
    }
}
