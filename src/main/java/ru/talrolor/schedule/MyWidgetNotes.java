/*
 * Builds the notes widget: a list of rows from WidgetService, a button that opens a new note and
 * an empty-list text that opens the notes tab. updateNotesWidget binds the list with a service
 * intent carrying a customInfo extra of 1, attaches the PendingIntents, applies only the stored
 * background colour and pushes the views. onUpdate and updateAllNotesWidgets feed widget ids into
 * it, while onReceive and requestNotesUpdate go through Receiver.updateNotesWidget. onDeleted
 * clears the same per-widget preference keys that the full widget uses.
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
import android.widget.RemoteViews;

public class MyWidgetNotes extends AppWidgetProvider {

    final String logTag = "myLogs";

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
            updateNotesWidget(context, appWidgetManager, appWidgetIds[i]);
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
            // The key set matches the full widget's onDeleted, including keys this widget never
            // reads, because both share the same preference file.
            editor.remove("widget_warning" + appWidgetIds[i]);
            editor.remove("widget_time_" + appWidgetIds[i]);
            editor.remove("widget_style_" + appWidgetIds[i]);
            editor.remove("widget_days_" + appWidgetIds[i]);
        }
        editor.apply();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    // Картинка обновляется здесь
    private static void updateNotesWidget(Context context, AppWidgetManager appWidgetManager,
                                          int widgetId) {

        RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                R.layout.widget_notes);

        Intent svcIntent = new Intent(context, WidgetService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The full widget's service intent lacks this extra, so it is what separates this list's
        // request from that one.
        svcIntent.putExtra("customInfo", 1);
        // Putting the intent's URI into its data keeps each widget's adapter intent distinct,
        // since filterEquals ignores extras.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        widgetView.setRemoteAdapter(R.id.widgetListNotes, svcIntent);
        widgetView.setEmptyView(R.id.widgetListNotes, R.id.widgetTextNotes);
        // Instruct the widget manager to update the widget
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widgetListNotes);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("open_todo");
        // Request codes 1216 to 1218 continue after the full widget's 1210 to 1215, so none of the
        // PendingIntents collide.
        PendingIntent pend = PendingIntent.getActivity(context, 1216, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapped rows merge their fill-in intent into this "open_todo" template.
        widgetView.setPendingIntentTemplate(R.id.widgetListNotes, pend);

        intent = new Intent(context, MainActivity.class);
        intent.setAction("from_widget_note");
        intent.putExtra("open_type", "note");
        pend = PendingIntent.getActivity(context, 1217,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.widgetButtonNotes, pend);

        intent = new Intent(context, MainActivity.class);
        intent.setAction("open_todo_w");
        // Asks MainActivity to open tab 1 with the notes flag set, so tapping the empty text leads
        // to the notes list.
        intent.putExtra("tabnum", 1);
        intent.putExtra("notes", 1);
        pend = PendingIntent.getActivity(context, 1218,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.widgetTextNotes, pend);

        // Only the background colour is read here. The default is 1, and values outside 0 to 3
        // keep the layout background.
        SharedPreferences sp = context.getSharedPreferences("widget_pref_table", Context.MODE_PRIVATE);
        // Цвет
        int color = sp.getInt("widget_color_" + widgetId, 1);
        if (color == 0) widgetView.setInt(R.id.widgetBack, "setBackgroundColor", 0);
        if (color == 1) widgetView.setInt(R.id.widgetBack, "setBackgroundResource", R.drawable.widget_rounded_full);
        if (color == 2) widgetView.setInt(R.id.widgetBack, "setBackgroundResource", R.drawable.widget_rounded_full_dark);
        if (color == 3) widgetView.setInt(R.id.widgetBack, "setBackgroundResource", R.drawable.widget_rounded_full_black);

        appWidgetManager.updateAppWidget(widgetId, widgetView);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();

        // Only option changes trigger an extra refresh; super.onReceive has already routed the
        // standard widget broadcasts.
        if (action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE_OPTIONS)) {
            Receiver.updateNotesWidget(context);
        }

    }

    // Просто вызов метода обновления виджетов
    public static void requestNotesUpdate(Context context) {
        Receiver.updateNotesWidget(context);
    }


    /**
     * The context must be non-null, since it goes straight into ComponentName. An exception while
     * listing ids is swallowed and ends the call, as does an empty list.
     */
    public static void updateAllNotesWidgets(Context context) {
        ComponentName thisWidget = new ComponentName(context, MyWidgetNotes.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) return;

        int[] allWidgetIds = null;
        try {
            allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        } catch (Exception er) {

        }
        if (allWidgetIds == null || allWidgetIds.length <= 0)
            return;

        // обновляем все экземпляры
        final int N = allWidgetIds.length;
        for (int i = 0; i < N; i++) {
            updateNotesWidget(context, appWidgetManager, allWidgetIds[i]);
        }
    }

}
