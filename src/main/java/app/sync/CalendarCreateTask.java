/*
 * Creates a new calendar on the Google account through the Calendar API, giving it the same text
 * as summary and description, and reports the result to an optional SyncCallback. It relies on the
 * credential and calendar service kept in static fields of GoogleCalendarSync, fetches the
 * credential only while it is still null, and returns without calling back when either one cannot
 * be obtained.
 */
package app.sync;

import com.google.api.services.calendar.model.Calendar;

// этот класс создаёт новый календарь на гугл-аккаунте
public final class CalendarCreateTask implements Runnable
{
    public final String summary;
    public final SyncCallback callback;   //вызываем при возвращении результатов


    @Override
    public void run()
    {
        if (GoogleCalendarSync.credential == null) //такссли это первый вызов
            GoogleCalendarSync.credential = GoogleCalendarSync.getCredential();

        if (GoogleCalendarSync.credential == null)
            return;

        GoogleCalendarSync.initCalendarService();
        if (GoogleCalendarSync.calendarService == null)
            return;

        {
            Calendar calendarEntry = new Calendar();
            calendarEntry.setSummary(summary);
            calendarEntry.setDescription(summary);

            Calendar returnedEntry = null;
            try{
                returnedEntry = GoogleCalendarSync.calendarService.calendars().insert(calendarEntry).execute();
                // A successful insert clears the shared authFailed flag; any failure is only
                // logged, which leaves returnedEntry null.
                GoogleCalendarSync.authFailed = false;
            } catch (Exception e)
            {GoogleCalendarSync.logError(10,e);
            }

            // The callback runs on failure too, but then its kind, id and name are left as they
            // were.
            if (callback != null)
            {
                if (returnedEntry != null)
                {
                    callback.kind = SyncCallback.CALENDAR_NEW;
                    callback.id = returnedEntry.getId();
                    callback.name = returnedEntry.getSummary();
                }
                callback.run();
            }
        }
    }

    public CalendarCreateTask (String text, SyncCallback callback)
    {
        this.summary = text;
        this.callback = callback;
    }
}
