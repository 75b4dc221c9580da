/*
 * Pulls changed events from the selected Google calendar into the local EventStore, then
 * reschedules checks and reloads the main screen. It reuses the credential and calendar service
 * held in GoogleCalendarSync and runs syncCalendar(false) first. It then lists events, either
 * incrementally with the stored sync token or in full over a fixed past window, and pages until no
 * next page token is left. Each event is converted to an Alarm, matched to a local row, and then
 * either closed or stored as active by its status. At the end the new sync token is saved, or
 * dropped after a server error, and that decides which mode the next run uses.
 */
package app.sync;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

import java.util.List;

import app.alarm.Alarm;
import app.events.EventStore;
import ru.talrolor.schedule.flow_main_view.MainActivity;
import ru.talrolor.schedule.flow_services.Receiver;

public final class CalendarSyncTask implements Runnable
{
    public final SyncCallback callback = null;


    @Override
    public void run() {
        if (GoogleCalendarSync.credential == null) //такссли это первый вызов
            GoogleCalendarSync.credential = GoogleCalendarSync.getCredential();

        if (GoogleCalendarSync.credential == null)
            return;

        GoogleCalendarSync.initCalendarService();
        if (GoogleCalendarSync.calendarService == null)
            return;


        GoogleCalendarSync.appendLog("Calendar Sync started normally...");

        GoogleCalendarSync.syncCalendar(false);


        {

                // Set when a local row is closed or an event is inserted; at the end it decides
                // whether checks are rescheduled and the main screen is reloaded.
                boolean needUpdate = false;
                EventStore.initDatabase();
                // accountName holds the sync token here: it gets the first value from
                // getBonus2(1), and a null or empty value selects the full re-sync branch below.
                GoogleCalendarSync.accountName = EventStore.instance.getBonus2(1)[0];

                try {
                    Calendar.Events.List events = GoogleCalendarSync.calendarService.events().list(GoogleCalendarSync.calendarId);

                    if (GoogleCalendarSync.accountName != null && GoogleCalendarSync.accountName.length() > 0)
                        events.setSyncToken(GoogleCalendarSync.accountName).setMaxResults(300);

                    else { //полная ресинхронизация за последний 41 день
                        events.setMaxResults(300).setTimeMin(new DateTime(System.currentTimeMillis() - 3542400000L));
                        GoogleCalendarSync.appendLog("Calendar complete re-sync started");
                    }
                    // The field mask limits each response to the listed event fields plus
                    // nextPageToken and nextSyncToken, which the paging loop and the saved state
                    // depend on.
                    events.setFields("items(created,end,extendedProperties,id,recurrence,reminders,start,status,summary,description),nextSyncToken,nextPageToken");

                    GoogleCalendarSync.checkedOnce = false; //сбрасываем флаг ошибки запроса к серверу
                    Events eventList = null; int limit = 0; int retry = 0; int rejected = 0; String pageToken = null;
                    // Reads pages of 300 events each; past 10 pages it only goes on while a next
                    // page is still pending, so the sync token comes from the last page.
                    while (++limit <= 10 || pageToken != null)
                    {
                        // The first pass sends a null page token, so it asks for the first page.
                        events.setPageToken(pageToken);
                        // retry is set to 1 only on a pass whose sync token was rejected, so the
                        // loop goes on instead of breaking.
                        retry = 0;
                        try
                        { eventList = events.execute();
                            GoogleCalendarSync.authFailed = false;
                        }
                        catch (GoogleJsonResponseException e) {
                            GoogleCalendarSync.logError(14, e);

                            GoogleCalendarSync.checkedOnce = true;
                            eventList = null;

                            // HTTP 410 means the server no longer accepts the sync token, so the
                            // token is cleared in memory and in the store, and the request is
                            // switched to a full fetch below.
                            if (e.getStatusCode() == 410)
                            {
                                // rejected counts the 410 answers in this run; the fourth one
                                // makes run return at once, which skips the reload and the
                                // callback at the end.
                                retry = 1; if (++rejected > 3) return;
                                System.out.println("Invalid sync token, clearing event store and re-syncing.");
                                GoogleCalendarSync.accountName = "";
                                EventStore.initDatabase();
                                EventStore.instance.saveExtras(1, GoogleCalendarSync.accountName, null);
                                events.setSyncToken(null);
                            }
                        }

                        // A null list with retry 0 comes from any other JSON error response and
                        // ends paging. With retry 1 the request is rebuilt as a full fetch over
                        // the same window as the initial full re-sync, and the page token is reset
                        // to the first page.
                        if (eventList == null) {
                            if (retry == 0 ) {
                                GoogleCalendarSync.appendLog("Events null was fetched (NO BACKGROUND ACTIVITY ALLOWED?)");
                                break;
                            }
                            else { events.setSyncToken(null).setPageToken(null).setMaxResults(300).setTimeMin(new DateTime(System.currentTimeMillis() - 3542400000L));
                                GoogleCalendarSync.appendLog("Calendar complete re-sync started after ERROR");
                                pageToken = null; }
                        }
                        else {
                            List<Event> items = eventList.getItems();
                            if (items.size() != 0) {
                                GoogleCalendarSync.appendLog("Calendar changed items: "+items.size());
                                EventStore.initDatabase();

                                for (Event event : items) {
                                    if (event == null) {GoogleCalendarSync.appendLog("Null event"); continue;}

                                    Alarm item = GoogleCalendarSync.toReminderItem(event);
                                    if (item != null) {
                                        // findEventId gives the local row matching the converted
                                        // item; the branches below treat a value above 0 as an
                                        // existing row.
                                        item.dbId = EventStore.instance.findEventId(item);

                                        // если это уже существующее событие и не повторное - надо взять время отложки из базы
                                        if (item.onDemand == 0 && item.soundCount == 0 && item.dbId > 0) {
                                            item.snoozeUntil = EventStore.instance.getFirstEvent(item.dbId).snoozeUntil;
                                        }
                                        // An event is closed when its status contains cancel, or
                                        // when it has onDemand 2, a start time below the fixed
                                        // limit and a title ending in (ok). For example, the title
                                        // Call (ok) loses its last four characters and is trimmed
                                        // to Call. An active item becomes done; any other item is
                                        // dismissed.
                                        if (event.getStatus().toLowerCase().contains("cancel")
                                                || (item.onDemand == 2 && item.startTime < 7944566400000L && item.title.endsWith("(ok)")))
                                        {
                                            if (item.isActive == 1) item.isDone = 1;
                                            if (item.title != null && item.title.endsWith("(ok)"))
                                                item.title = item.title.substring(0, item.title.length() - 4).trim();
                                            item.visited = 1;
                                            if (!item.googleAddr.startsWith("Contacts::")) item.googleAddr = "";
                                            item.label = "";
                                            item.doneTime = System.currentTimeMillis();
                                            // Only rows already in the store are closed; a
                                            // cancelled event without a local row changes nothing
                                            // except its tags.
                                            if (item.dbId > 0) { //изменение соответствующего события из расширенной базы
                                                needUpdate = true;
                                                {
                                                    if (item.isDone == 1)
                                                        EventStore.instance.markEventDone(item.dbId);
                                                    else
                                                        EventStore.instance.dismissEvent(item.dbId);
                                                }
                                                needUpdate = true;
                                            }
                                        } else if (event.getStatus().equalsIgnoreCase("confirmed")) {
                                            item.visited = 1;
                                            // сюда ещё попадают закрытые с ok, это не значит отмена поэтому зелёный жив
                                            item.isActive = 1;
                                            item.isDone = 0;
                                            if (item.title != null && item.title.endsWith("(ok)"))
                                                item.title = item.title.substring(0, item.title.length() - 4).trim();
                                            item.googleAddr = "Calendar::" + GoogleCalendarSync.calendarId;
                                            item.label = event.getId();
                                            item.dbId = EventStore.instance.insertEvent(item, item.geoPoints.lats, item.geoPoints.lngs, item.geoPoints.radii, item.geoPoints.externals);
                                            needUpdate = true;
                                        }
                                        EventStore.instance.syncEventTags(item);
                                    } else {
                                        GoogleCalendarSync.appendLog("No event. TFR was not created from " + event.getId());
                                    }
                                }
                            }

                            pageToken = eventList.getNextPageToken();
                        }
                        // No next page token means the last page has been read; after a rejected
                        // token the loop goes on with the full re-sync set up above.
                        if (pageToken == null && retry == 0) break;
                    }

                    // eventList is null here when the last request failed. If a JSON error
                    // response was seen, the token is emptied in memory and saved with nulls, so a
                    // later run that reads it back empty does a full re-sync.
                    if (eventList == null) {
                        if (GoogleCalendarSync.checkedOnce) {
                            GoogleCalendarSync.accountName = "";
                            EventStore.instance.saveExtras(1, null, null);
                            GoogleCalendarSync.appendLog("Calendar sync key rejected");
                        }
                    } else {
                        // On success the token from the last page is stored with the status ok,
                        // ready for the next incremental run.
                        GoogleCalendarSync.accountName = eventList.getNextSyncToken();

                        EventStore.initDatabase();
                        EventStore.instance.saveExtras(1, GoogleCalendarSync.accountName, "ok");
                    }
                } catch (Exception e) {
                    // Other errors, such as network I/O failures, land here and stop the pull, but
                    // the needUpdate changes already made are still acted on below.
                    GoogleCalendarSync.logError(15, e);
                }


            // When any local row was touched, pending checks are rescheduled and the main screen
            // is reloaded on its UI thread.
            if (needUpdate)
            {
                Receiver.retryPending = true;
                Receiver.scheduleCheck();
                try {
                    MainActivity activity = MainActivity.instance;
                    if (activity != null)
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override 
                            public void run()
                            {
                            try {
                                // The instance is read again inside the posted runnable because
                                // the activity may have closed between posting and running.
                                MainActivity current = MainActivity.instance;
                                if (current != null)
                                    current.reloadData();
                                }
                            catch (Exception e)
                            {GoogleCalendarSync.logError(16,e);
                            }
                            }
                        });
                }
                catch (Exception e) {GoogleCalendarSync.logError(17,e);
                }
            }
        }

        if (callback != null)
        {
            callback.run();
        }
    }

}
