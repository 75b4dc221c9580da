/*
 * Builds and refreshes a home-screen widget made of a list, which WidgetService fills, and a row
 * of shortcut buttons. Every instance is rebuilt by updateFullWidget: it binds the list adapter,
 * attaches a PendingIntent to each button and to the empty-list text, applies per-widget settings
 * from the "widget_pref_table" preferences and pushes the finished RemoteViews. onUpdate and
 * updateAllFullWidgets both loop over widget ids into that method, while onReceive and
 * requestFullUpdate hand the refresh to Receiver.updateWidgets. onDeleted removes the same
 * per-widget keys, so a widget's settings do not outlive it.
 */
package ru.talrolor.schedule;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

public class MyWidgetFull extends AppWidgetProvider {

    final String logTag = "myLogs";
    /**
     * Static and shared by every full widget: it is OR'd with AppState.tomorrow to decide whether
     * the tomorrow label shows. It only counts when the widget's stored days flag is 0.
     */
    public static boolean showTomorrow = false;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // обновляем все экземпляры
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            updateFullWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences sp = context.getSharedPreferences("widget_pref_table", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            editor.remove("widget_text_" + appWidgetIds[i]);
            editor.remove("widget_color_" + appWidgetIds[i]);
            editor.remove("widget_warning" + appWidgetIds[i]);
            editor.remove("widget_time_" + appWidgetIds[i]);
            editor.remove("widget_style_" + appWidgetIds[i]);
            editor.remove("widget_days_" + appWidgetIds[i]);
        }
        // All removals for all deleted ids go into one editor, and apply writes them
        // asynchronously.
        editor.apply();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    // Картинка обновляется здесь
    private static void updateFullWidget(Context context, AppWidgetManager appWidgetManager,
                                         int widgetId) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                R.layout.widget_full);

        Intent svcIntent = new Intent(context, WidgetService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intent.filterEquals ignores extras, so putting the intent's own URI in its data makes
        // each widget's service intent distinct. Without it, several widgets could share one list
        // adapter.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        widgetView.setRemoteAdapter(R.id.widgetList, svcIntent);
        widgetView.setEmptyView(R.id.widgetList, R.id.widgetText);
        // Instruct the widget manager to update the widget
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widgetList);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("open_todo");
        // Each PendingIntent gets its own request code (1210 to 1215), so the entries stay
        // separate. FLAG_UPDATE_CURRENT refreshes the extras of an existing matching entry.
        PendingIntent pend = PendingIntent.getActivity(context, 1210,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // List rows cannot carry their own PendingIntents; each row's fill-in intent is merged
        // into this template when the row is tapped.
        widgetView.setPendingIntentTemplate(R.id.widgetList, pend);

        intent = new Intent(context, ShortTimer.class);
        pend = PendingIntent.getActivity(context, 1211,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.widgetButton4, pend);

        intent = new Intent(context, MainActivity.class);
        intent.setAction("from_widget_cal");
        intent.putExtra("open_type", "date"); // calendar
        pend = PendingIntent.getActivity(context, 1212,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.widgetButton1, pend);

        intent = new Intent(context, MicrophoneActivity.class);
        intent.setAction("from_widget_day");
        pend = PendingIntent.getActivity(context, 1213,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.widgetButton3, pend);

        intent = new Intent(context, MainActivity.class);
        intent.setAction("from_widget_time");
        intent.putExtra("open_type", "time");
        pend = PendingIntent.getActivity(context, 1214,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.widgetButton2, pend);

        intent = new Intent(context, MainActivity.class);
        pend = PendingIntent.getActivity(context, 1215,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.widgetText, pend);

        SharedPreferences sp = context.getSharedPreferences("widget_pref_table", Context.MODE_PRIVATE);
        // Comma-separated flags by button position, where "1" means visible. With the default,
        // index 0 "0" hides widgetButton3 and indices 1 to 3 "1" show widgetButton4, widgetButton2
        // and widgetButton1. The last two entries map to no button.
        String buttonVisibility = sp.getString("widget_text_" + widgetId, "0,1,1,1,0,0");
        String[] buttons = buttonVisibility.split(",");
        int showDays = sp.getInt("widget_days_" + widgetId, 0);
        // The stored value is inverted. A stored 0, which is also the default, becomes 1 and
        // allows the tomorrow label. Any nonzero stored value becomes 0 and hides it.
        if (showDays == 0) showDays = 1; else showDays = 0;
        // Цвет
        int color = sp.getInt("widget_color_" + widgetId, 1);
        if (color == 0) widgetView.setInt(R.id.widgetBack, "setBackgroundColor", 0);
        if (color == 1) widgetView.setInt(R.id.widgetBack, "setBackgroundResource", R.drawable.widget_rounded_full);
        if (color == 2) widgetView.setInt(R.id.widgetBack, "setBackgroundResource", R.drawable.widget_rounded_full_dark);
        if (color == 3) widgetView.setInt(R.id.widgetBack, "setBackgroundResource", R.drawable.widget_rounded_full_black);

        // Each position's value decides its button. A shorter string leaves the remaining buttons
        // at their layout visibility.
        for (int b = 0; b < buttons.length; b++) {
            if (buttons[b].equals("1"))
                setButtonVisibility(widgetView, View.VISIBLE, b);
            else setButtonVisibility(widgetView, View.GONE, b);
        }

        // AppState is reloaded before AppState.tomorrow is read. Either that flag or the static
        // showTomorrow turns the label on.
        if (showDays != 0) {

            AppState.load();
            if (MyWidgetFull.showTomorrow || AppState.tomorrow) {
                widgetView.setViewVisibility(R.id.idTomorrowText, View.VISIBLE);
            } else {
                widgetView.setViewVisibility(R.id.idTomorrowText, View.GONE);
            }
        } else {
            widgetView.setViewVisibility(R.id.idTomorrowText, View.GONE);
        }

        // Every change above goes out in this single call, which replaces the widget's whole view.
        appWidgetManager.updateAppWidget(widgetId, widgetView);
    }

    /**
     * Maps a position in the visibility string to a button, in the order 0→widgetButton3,
     * 1→widgetButton4, 2→widgetButton2, 3→widgetButton1. Any other position leaves buttonID at -1
     * and returns without effect.
     */
    private static void setButtonVisibility(RemoteViews widgetView, int visibility, int buttonNum) {
        int buttonID = -1;
        if (buttonNum == 0) buttonID = R.id.widgetButton3;
        if (buttonNum == 1) buttonID = R.id.widgetButton4;
        if (buttonNum == 2) buttonID = R.id.widgetButton2;
        if (buttonNum == 3) buttonID = R.id.widgetButton1;
        if (buttonID < 0) return;
        widgetView.setViewVisibility(buttonID, visibility);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive already dispatches the standard update, delete, enable and disable
        // broadcasts to the callbacks above. Here only an options change adds a refresh.
        super.onReceive(context, intent);

        String action = intent.getAction();

        if (action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE_OPTIONS)) {
            Receiver.updateWidgets(context);
        }

    }

    // Просто вызов метода обновления виджетов
    public static void requestFullUpdate(Context context) {
        Receiver.updateWidgets(context);
    }

    /**
     * Returns without doing anything on a null context, a missing manager, an exception while
     * listing ids, or no placed widgets.
     */
    public static void updateAllFullWidgets(Context context) {
        if (context == null) return;
        ComponentName thisWidget = new ComponentName(context, MyWidgetFull.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) return;

        int[] allWidgetIds = null;
        // Any exception is swallowed and treated as if no widgets were placed.
        try {
            allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        } catch (Exception er) {

        }
        if (allWidgetIds == null || allWidgetIds.length <= 0)
            return;

        // обновляем все экземпляры
        final int N = allWidgetIds.length;
        for (int i = 0; i < N; i++) {
            updateFullWidget(context, appWidgetManager, allWidgetIds[i]);
        }
    }

}
