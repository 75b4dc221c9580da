/*
 * Creates a new Google Tasks list titled with the given text and hands its id and title to a
 * SyncCallback, marked TASKLIST_NEW. It reuses the static credential and tasks service of
 * GoogleCalendarSync and returns early, without calling back, if either one is missing.
 */
package app.sync;

import com.google.api.services.tasks.model.TaskList;

public final class TaskListCreateTask implements Runnable
{
    public final String title;
    public final SyncCallback callback;   //вызываем при возвращении результатов

    @Override
    public void run()
    {
        if (GoogleCalendarSync.credential == null) //такссли это первый вызов
            GoogleCalendarSync.credential = GoogleCalendarSync.getCredential();

        if (GoogleCalendarSync.credential == null)
            return;

        GoogleCalendarSync.initTasksService();
        if (GoogleCalendarSync.tasksService == null)
            return;

        {
            TaskList taskListEntry = new TaskList();
            taskListEntry.setTitle(title);

            TaskList returnedEntry = null;
            try {
                returnedEntry = GoogleCalendarSync.tasksService.tasklists().insert(taskListEntry).execute();
                // A successful insert clears the shared authFailed flag; a failure is only logged,
                // so returnedEntry stays null.
                GoogleCalendarSync.authFailed = false;
            } catch (Exception e) {GoogleCalendarSync.logError(12,e);
            }

            // The callback still runs after a failure, with kind, id and name left unset.
            if (callback != null)
            {
                if (returnedEntry != null)
                {
                    callback.kind = SyncCallback.TASKLIST_NEW;
                    callback.id = returnedEntry.getId();
                    callback.name = returnedEntry.getTitle();
                }
                callback.run();
            }
        }
    }


    public TaskListCreateTask (String text, SyncCallback callback) {
        this.title = text;
        this.callback = callback;
    }
}
