/*
 * Home-screen widget showing a list filled by WidgetService, up to four shortcut buttons and an
 * optional tomorrow notice. Redraws go through updateWidget, reached from onUpdate, from update
 * (all placed instances, also called by the settings screen) and from onReceive on options
 * changes, which also redraws the calendar widgets. Per-widget settings come from
 * widget_pref_table keys suffixed with the widget id and are removed in onDeleted. While drawing,
 * updateWidget may query EventStore and write the static tomorrow flags here and in WidgetState.
 */
package ru.talrolor.schedule.widgets.week;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import app.alarm.Alarm;
import app.events.EventStore;
import app.text.FileHelper;

import java.util.ArrayList;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_microphone.MicrophoneActivity;
import ru.talrolor.schedule.flow_short_timer.ShortTimer;
import ru.talrolor.schedule.widgets.WidgetService;
import ru.talrolor.schedule.widgets.WidgetState;
import ru.talrolor.schedule.widgets.calendar.MyWidgetCalendar;

public class MyWidgetFull extends AppWidgetProvider {

    /**
     * Set during updateWidget to true only when today has no events and tomorrow has some; it is
     * static, so every widget instance shares the last value written.
     */
    public static boolean isTomorrow = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // An options or size change redraws both the week widgets and the calendar widgets; other
        // actions reach onUpdate and onDeleted through super.onReceive.
        if (intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
            update(context);
            MyWidgetCalendar.update(context);
        }
    }

    /**
     * Maps a slot index from the saved button string to a view: 0 the microphone button
     * (widgetButton3), 1 the short timer (widgetButton4), 2 the time button (widgetButton2), 3 the
     * calendar button (widgetButton1). Any other index leaves id at -1 and nothing changes.
     */
    static public void setButtonVisibility(RemoteViews views, int visibility, int Nclick){
        int id=-1;

        if(Nclick==0){
            id = R.id.widgetButton3;
        }

        if(Nclick==1){
            id = R.id.widgetButton4;
        }

        if(Nclick==2){
            id = R.id.widgetButton2;
        }

        if(Nclick==3){
            id = R.id.widgetButton1;
        }

        if(id<0)return;
        views.setViewVisibility(id, visibility);
    }

    public static void update(Context context){

        // A null context returns at once, since the component name and the manager both need one.
        if(context==null)return;

        ComponentName thisWidget = new ComponentName(context, MyWidgetFull.class);
        // Получаем экземпляр AppWidgetManager
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if(appWidgetManager!=null){
            int[] appWidgetIds = null;
            // A failed id lookup is swallowed and counted as no widgets.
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
                R.layout.widget_full);

        if (bindAdapter) {
            // вызываем setAdapter и передаем Intent с нужными данными
            Intent adapter = new Intent(context, WidgetService.class);
            adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
            // Storing the intent as its own data URI makes each widget id's adapter intent
            // distinct, so the system binds a separate list factory per widget.
            adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
            widgetView.setRemoteAdapter(R.id.widgetList, adapter);

            // указываем аналогично, что нужно отобразить при отсутствии данных
            widgetView.setEmptyView(R.id.widgetList, R.id.widgetText);
        }
        // Runs whether or not the adapter was rebound, so the list data is reloaded on each
        // redraw.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetID, R.id.widgetList);

        Intent clickIntent = new Intent(context, MainActivity.class);
        clickIntent.setAction("open_todo");

        // Request codes 1210 to 1215 keep each shortcut's PendingIntent separate from the others
        // and from the notes widget's 1216 to 1218; the codes do not include the widget id, so all
        // week widgets share the same PendingIntents.
        PendingIntent clickPI = PendingIntent.getActivity(context,
                1210, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setPendingIntentTemplate(R.id.widgetList, clickPI);

        Intent clickButtonIntent = new Intent(context, ShortTimer.class);
        PendingIntent clickButtonPI = PendingIntent.getActivity(context,
                1211, clickButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setOnClickPendingIntent(R.id.widgetButton4, clickButtonPI);

        //Календарь
        Intent clickButtonIntentCalendar = new Intent(context, MainActivity.class);
        clickButtonIntentCalendar.setAction("from_widget_cal");
        clickButtonIntentCalendar.putExtra("open_type", "date");

        PendingIntent clickButtonPICalendar = PendingIntent.getActivity(context,
                1212, clickButtonIntentCalendar, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setOnClickPendingIntent(R.id.widgetButton1, clickButtonPICalendar);

        //Микрофон
        Intent clickButtonIntentM = new Intent(context, MicrophoneActivity.class);
        clickButtonIntentM.setAction("from_widget_day");

        PendingIntent clickButtonPIM = PendingIntent.getActivity(context,
                1213, clickButtonIntentM, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setOnClickPendingIntent(R.id.widgetButton3, clickButtonPIM);

        //Часы
        Intent clickButtonIntentT = new Intent(context, MainActivity.class);
        clickButtonIntentT.setAction("from_widget_time");
        clickButtonIntentT.putExtra("open_type", "time");

        PendingIntent clickButtonPIT = PendingIntent.getActivity(context,
                1214, clickButtonIntentT, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setOnClickPendingIntent(R.id.widgetButton2, clickButtonPIT);

        //Текущий заголовок
        Intent clickButtonIntentToday = new Intent(context, MainActivity.class);
        PendingIntent clickButtonPIToday = PendingIntent.getActivity(context,
                1215, clickButtonIntentToday, PendingIntent.FLAG_UPDATE_CURRENT | FileHelper.getMutableFlag());
        widgetView.setOnClickPendingIntent(R.id.widgetText, clickButtonPIToday);

        SharedPreferences sharedPreferences = context.getSharedPreferences("widget_pref_table", 0);

        // Comma-separated flags, one per slot of setButtonVisibility. Default 0,1,1,1,0,0: slot 0
        // hides the microphone, slots 1 to 3 show timer, time and calendar, and slots 4 and 5 map
        // to no view.
        String buttons = sharedPreferences.getString("widget_text_" + widgetID, "0,1,1,1,0,0");
        String[] buttonGroup = buttons.split(",");

        // This local shadows the static field. A missing or 0 days setting becomes 1, enabling the
        // fallback to tomorrow below; any non-zero setting becomes 0 and the tomorrow notice is
        // hidden.
        int isTomorrow = sharedPreferences.getInt("widget_days_" + widgetID, 0);
        isTomorrow = (isTomorrow == 0) ? 1 : 0;

        // Same codes as the notes widget: 0 transparent, 1 (default) rounded full, 2 dark, 3
        // black; other values keep the layout's background.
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

        for(int i=0; i<buttonGroup.length; i++){
            if(buttonGroup[i].equals("1")){
                MyWidgetFull.setButtonVisibility(widgetView, View.VISIBLE, i);
            }
            else{
                MyWidgetFull.setButtonVisibility(widgetView, View.GONE, i);
            }
        }

        //Отображение
        if(isTomorrow==1){

            // Read from the application context instead of the passed context and kept in
            // WidgetState.
            WidgetState.is24Hour = android.text.format.DateFormat.is24HourFormat(MyApplication.appContext);

            // A database setup failure is ignored; the instance check below then decides whether
            // the flags are recomputed.
            try {
                EventStore.initDatabase();
            } catch (Exception e) {
            }

            // If no instance exists, neither flag is reset, so the notice follows whatever an
            // earlier redraw left in them.
            if( EventStore.instance!= null){
                WidgetState.isTomorrow = false;
                MyWidgetFull.isTomorrow = false;
                ArrayList<Alarm> dbItems = new ArrayList<Alarm>();

                // сначала записи на сегодня, при их отсутствии — на завтра
                if (dbItems.size() == 0) {
                    dbItems = EventStore.instance.getEventsForDay(0);
                    if (dbItems.size() > 0) {
                        MyWidgetFull.isTomorrow = false;
                        WidgetState.isTomorrow = false;

                    }

                }

                if (dbItems.size() == 0) {

                    dbItems = EventStore.instance.getEventsForDay(1);
                    if (dbItems.size() > 0) {
                        MyWidgetFull.isTomorrow = true;
                        WidgetState.isTomorrow = true;
                    }
                }
            }

            if(MyWidgetFull.isTomorrow || WidgetState.isTomorrow){
                widgetView.setViewVisibility(R.id.idTomorrowText, View.VISIBLE);
            }
            else{
                widgetView.setViewVisibility(R.id.idTomorrowText, View.GONE);
            }
        }
        else{
            widgetView.setViewVisibility(R.id.idTomorrowText, View.GONE);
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
        // Clears each per-widget key of the deleted ids in one edit, committed asynchronously by
        // apply.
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
