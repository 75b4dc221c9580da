/*
 * Home-screen widget showing a list filled by WidgetService and a background chosen in the
 * widget_pref_table preferences. Every redraw goes through updateWidget, reached from onUpdate for
 * the ids the system passes and from updateAllFromReceiver, which looks up all placed instances
 * after an options change or when the settings screen asks. updateWidget builds a fresh
 * RemoteViews each time and hands the whole of it to updateAppWidget, so each redraw sets the
 * click targets and background again. onDeleted removes the per-widget preference keys.
 */
package ru.talrolor.schedule.widgets.notes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import app.text.FileHelper;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.widgets.WidgetService;

public class MyWidgetNotes extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Only an options or size change is handled here; other actions are left to
        // super.onReceive, which dispatches them to onUpdate and onDeleted.
        if (intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
            MyWidgetNotes.updateAllFromReceiver(context);
        }
    }

    public static void updateAllFromReceiver(Context context){
        ComponentName thisWidget = new ComponentName(context, MyWidgetNotes.class);
        // Получаем экземпляр AppWidgetManager
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if(appWidgetManager!=null){
            int[] appWidgetIds = null;
            // A failure while asking for ids is swallowed and treated like having no widgets, so
            // the method then returns without redrawing.
            try {
                appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            }catch (Exception e){
            }

            if(appWidgetIds==null || appWidgetIds.length<1)return;

            for (int i = 0; i < appWidgetIds.length; i++) {
                updateWidget(context, appWidgetManager, appWidgetIds[i], true);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int widgetID, boolean bindAdapter) {


        RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                R.layout.widget_notes);

        if (bindAdapter) {
            // вызываем setAdapter и передаем Intent с нужными данными
            Intent adapter = new Intent(context, WidgetService.class);
            adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
            // The extra customInfo 1 travels to WidgetService with the widget id; the week
            // widget's adapter intent carries no such extra.
            adapter.putExtra("customInfo", 1);
            // Copying the intent into its own data URI makes intents for different widget ids
            // compare as different, so the system does not hand every widget the same list
            // factory.
            adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
            widgetView.setRemoteAdapter(R.id.widgetListNotes, adapter);

            // указываем аналогично, что нужно отобразить при отсутствии данных
            widgetView.setEmptyView(R.id.widgetListNotes, R.id.widgetTextNotes);
        }
        // Called even when the adapter is not rebound, so the list reloads its data on every
        // redraw.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetID, R.id.widgetListNotes);

        Intent clickIntent = new Intent(context, MainActivity.class);
        clickIntent.setAction("open_todo");
        // Request codes 1216 to 1218 differ from the week widget's 1210 to 1215, so PendingIntents
        // that target MainActivity with equal intents, such as open_todo, are kept apart instead
        // of overwriting each other under FLAG_UPDATE_CURRENT.
        PendingIntent clickPI = PendingIntent.getActivity(context,
                1216, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        // List rows use this as a template; a row's fill-in intent is merged into it when the row
        // is tapped.
        widgetView.setPendingIntentTemplate(R.id.widgetListNotes, clickPI);

        //Заметка
        Intent clickButtonIntentCalendar = new Intent(context, MainActivity.class);
        clickButtonIntentCalendar.setAction("from_widget_note");
        clickButtonIntentCalendar.putExtra("open_type", "note");

        PendingIntent clickButtonPICalendar = PendingIntent.getActivity(context,
                1217, clickButtonIntentCalendar, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setOnClickPendingIntent(R.id.widgetButtonNotes, clickButtonPICalendar);

        //Текущий заголовок
        Intent clickButtonIntentToday = new Intent(context, MainActivity.class);
        // Tapping the empty-state text opens the main screen on the undated tasks (tabnum 1).
        clickButtonIntentToday.setAction("open_todo_w");
        clickButtonIntentToday.putExtra("tabnum", 1);
        PendingIntent clickButtonPIToday = PendingIntent.getActivity(context,
                1218, clickButtonIntentToday, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setOnClickPendingIntent(R.id.widgetTextNotes, clickButtonPIToday);

        SharedPreferences sharedPreferences = context.getSharedPreferences("widget_pref_table", 0);

        // A missing key defaults to 1, the rounded full background; 0 makes it transparent, 2 and
        // 3 pick the dark and black drawables, and any other value leaves the layout's own
        // background.
        int colorBack = sharedPreferences.getInt("widget_color_" + widgetID, 1);
        if(colorBack==0){
            widgetView.setInt(R.id.widgetBack, "setBackgroundColor", 0x00000000);
        }
        if(colorBack==1){
            widgetView.setInt(R.id.widgetBack, "setBackgroundResource", R.drawable.widget_rounded_full);
        }
        if(colorBack==2){
            widgetView.setInt(R.id.widgetBack, "setBackgroundResource", R.drawable.widget_rounded_full_dark);
        }
        if(colorBack==3){
            widgetView.setInt(R.id.widgetBack, "setBackgroundResource", R.drawable.widget_rounded_full_black);
        }

        // Обновляем виджет
        appWidgetManager.updateAppWidget(widgetID, widgetView);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Перебираем все виджеты данного провайдера
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i], true);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Удаляем Preferences
        SharedPreferences.Editor editor = context.getSharedPreferences("widget_pref_table", 0).edit();
        for (int widgetID : appWidgetIds) {
            editor.remove("widget_text_" + widgetID);
            editor.remove("widget_color_" + widgetID);
            editor.remove("widget_warning" + widgetID);
            editor.remove("widget_time_" + widgetID);
            editor.remove("widget_style_" + widgetID);
            editor.remove("widget_days_" + widgetID);
        }
        editor.apply();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }
}
