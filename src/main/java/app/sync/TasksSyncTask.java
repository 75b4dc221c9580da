/*
 * Pulls tasks from the selected Google Tasks list into the local EventStore, sends back deletions
 * for some tasks, and tidies leftover local rows. Once the shared credential and tasks service are
 * ready and syncTasks has run, it loads a deferred cache of local items and picks an incremental
 * or full listing from a stored day count. It then reads up to 15 pages of 100 tasks. Each task
 * becomes an Alarm stored as done, inactive or active by its status. Afterwards the day count is
 * saved and the queued remote deletes run. Then completed tasks are either cleared on the server
 * or the unmatched cached items are marked visited.
 */
package app.sync;

import com.google.api.services.tasks.model.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.alarm.Alarm;
import app.events.EventStore;
import app.text.ScheduleText;

public final class TasksSyncTask implements Runnable
{
    public final SyncCallback next = null;


    @Override
    public void run() {
        if (GoogleCalendarSync.credential == null) //такссли это первый вызов
            GoogleCalendarSync.credential = GoogleCalendarSync.getCredential();

        if (GoogleCalendarSync.credential == null)
            return;

        GoogleCalendarSync.initTasksService();
        if (GoogleCalendarSync.tasksService == null)
            return;

        // firstSyncPending starts true. It is cleared by any completed or deleted task done within
        // the last 42 hours, or by any open task whose converted item has no label yet. If it is
        // still set at the end, the clear step runs.
        GoogleCalendarSync.firstSyncPending = true;
        GoogleCalendarSync.appendLog("Tasks Sync started normally...");

        GoogleCalendarSync.syncTasks();

        final long expires = System.currentTimeMillis() - 151200000L; // 42 часа назад

        EventStore.initDatabase();
        EventStore es = EventStore.instance;
        // With no store, next still runs before returning.
        if (es == null) {
            if (next != null) next.run();
            return;
        }

        // deferredCache holds local items from queryEventsByMode(16, 0); entries are set to null
        // as listed tasks account for them, and after a complete full listing the ones left over
        // are marked visited.
        ArrayList<Alarm> fullCache = es.queryEventsByMode(16, 0);
        ArrayList<Alarm> deferredCache = (fullCache == null) ? new ArrayList<Alarm>() : fullCache;

        List<Task> taskFeed = null;
        ArrayList<String> removeCache = new ArrayList<>();


            com.google.api.services.tasks.Tasks.TasksOperations.List tasks = null;
            try {
                tasks = GoogleCalendarSync.tasksService.tasks().list(GoogleCalendarSync.taskListId);
            } catch (Exception e) {
                GoogleCalendarSync.logError(31, e);
                return;
            }
            if (tasks == null)
                return;
            final int MAX_RESULTS = 100;
            tasks.setMaxResults(MAX_RESULTS);


            String msg = "Tasks full re-sync started";
            // age defaults to 100, which is not above 1000, so a missing or unparsable value gives
            // a full listing without updatedMin. The value saved at the end is today's day count
            // since the epoch, well above 1000.
            int age = MAX_RESULTS;
            String[] bonus = EventStore.instance.getBonus2(5);
            boolean ageParsed = false;
            // A digit string too long for an int, such as 99999999999, passes the digit check but
            // makes parseInt throw, so the default stays and the logged message ends with with
            // error number.
            if (ScheduleText.isAllDigits(bonus[0])) try {
                msg += " with error number";
                age = Integer.parseInt(bonus[0]);
                ageParsed = true;
            } catch (Exception e) {
                // число не разобрано - остаётся значение по умолчанию
            }
            if (!ageParsed) GoogleCalendarSync.appendLog(msg);

            // With age taken as a day count since the epoch, the lower bound is the start of the
            // day three days earlier; for example, age 20000 gives 19997 times 86400000 ms.
            String taskFullVerifyDate = GoogleCalendarSync.dateFormat.format(new Date((age - 3) * 86400000L));

            if (age > MAX_RESULTS*10) { // синхронизация изменений начиная с дня прошлой синхронизации минус 3 дня
                tasks.setUpdatedMin(taskFullVerifyDate);
                //всё подряд - даже завершённые и удалённые
                tasks.setShowHidden(true);
                tasks.setShowCompleted(true);
                tasks.setShowDeleted(true);
            }
            tasks.setFields("items(due,links,status,id,title,notes,completed,deleted),nextPageToken");

            String nextPageToken = null;
            int limit = 0;
            boolean fine = false; com.google.api.services.tasks.model.Tasks taskList = null; boolean needUpdate = false; boolean pageError = false;
            do {
                // At most 15 pages are read. Stopping here leaves nextPageToken non-null, which
                // later rules out the deferred-cache marking.
                if (++limit > 15) break;
                    try { tasks.setPageToken(nextPageToken);
                        try { taskList = tasks.execute();
                        }
                        catch (Exception e) {
                            taskList = null;
                            GoogleCalendarSync.logError(32, e);
                        }

                        // A failed fetch leaves taskList null and ends paging, so the day count is
                        // not saved and the deferred-cache marking is skipped.
                        if (taskList == null) {
                            GoogleCalendarSync.appendLog("Tasks null was fetched (for tasks its may be ok)");
                            break;
                        }
                        taskFeed = taskList.getItems();
                        if (taskFeed == null)
                            break;
                        if (taskFeed.size() > 0) {
                            EventStore.initDatabase();
                            GoogleCalendarSync.appendLog("Tasks fetched cache "+taskFeed.size());

                            Iterator<Task> it = taskFeed.iterator();
                            Task task;
                            while (it.hasNext()) {
                                task = it.next();
                                if (task == null)
                                    GoogleCalendarSync.appendLog("Task is null");

                                Alarm item = GoogleCalendarSync.taskToReminderItem(task);
                                if (item != null) {
                                    fine = true; // задача получена, даже если её обработка ниже прервётся ошибкой
                                    item.dbId = EventStore.instance.findEventId(item);

                                    int i;
                                    String statusTask = task.getStatus();

                                    // найденные задачи и привязанные к контактам убираем из отложенного кэша
                                    if (item.dbId > 0) for (i = 0; i < deferredCache.size(); i++) {
                                        Alarm cached = deferredCache.get(i);
                                        if (cached != null && cached.googleAddr != null && cached.googleAddr.startsWith("Contacts::")) {
                                            deferredCache.set(i, null);
                                        }
                                        else if (cached != null && cached.dbId == item.dbId) {
                                            deferredCache.set(i, null);
                                        }

                                    }

                                    boolean deleted = false; if (task.getDeleted() != null) deleted = task.getDeleted();
                                    // Completed or deleted tasks set needUpdate. A deleted task
                                    // deactivates an item that is not done yet, a completed task
                                    // marks an active item done, and doneTime defaults to now.
                                    if (statusTask.equalsIgnoreCase("completed") || deleted)
                                    { needUpdate = true;
                                        if (deleted) {if (item.isDone == 0) item.isActive=0;} else if (item.isActive == 1) item.isDone = 1;
                                        if (item.doneTime == 0) item.doneTime = System.currentTimeMillis();
                                        if (item.doneTime > expires) GoogleCalendarSync.firstSyncPending = false;

                                        item.visited = 1;
                                        item.googleAddr = "Tasks::" + GoogleCalendarSync.taskListId;
                                        item.label = task.getId();
                                        // Finished tasks with onDemand 2 and a start time below
                                        // the fixed limit are queued for remote deletion by task
                                        // id and unlinked locally; the row is rewritten only if it
                                        // already exists.
                                        if (item.onDemand == 2 && item.startTime < 7944566400000L)
                                        { item.visited = 1;
                                            removeCache.add(item.label);
                                            item.label = ""; if (!item.googleAddr.startsWith("Contacts::")) item.googleAddr = "";
                                        }
                                        if (item.dbId > 0)
                                            EventStore.instance.insertEvent(item, item.geoPoints.lats, item.geoPoints.lngs, item.geoPoints.radii, item.geoPoints.externals);
                                    }
                                    else if (statusTask.equalsIgnoreCase("needsAction"))
                                    {
                                        // Open tasks are stored as active and linked to this list
                                        // by task id. Those with onDemand 2 and a start time below
                                        // the limit are instead set unvisited, unlinked and queued
                                        // for remote deletion.
                                        item.visited = 1;
                                        item.isActive = 1;
                                        if (item.label == null || item.label.length() == 0)
                                            GoogleCalendarSync.firstSyncPending = false;
                                        item.isDone = 0;
                                        item.googleAddr = "Tasks::" + GoogleCalendarSync.taskListId;
                                        item.label = task.getId();
                                        if (item.onDemand == 2 && item.startTime < 7944566400000L)
                                        { item.visited = 0;
                                            removeCache.add(item.label);
                                            item.label = ""; if (!item.googleAddr.startsWith("Contacts::")) item.googleAddr = "";
                                        }
                                        item.dbId = EventStore.instance.insertEvent(item, item.geoPoints.lats, item.geoPoints.lngs, item.geoPoints.radii, item.geoPoints.externals);
                                    } else {
                                        GoogleCalendarSync.appendLog("undefined task status "+statusTask);
                                    }
                                    EventStore.instance.syncEventTags(item);

                                } else {
                                    GoogleCalendarSync.appendLog("Task NULL was not converted to TFR");
                                }
                            }
                        }
                    }
                    catch (Exception e) {GoogleCalendarSync.logError(43, e); pageError = true;}
                    // This runs even after a caught page error, which only sets pageError, so
                    // paging goes on as long as the last list returned a next page token.
                    nextPageToken = (taskList != null) ? taskList.getNextPageToken() : null;
            }
            while (nextPageToken != null);


            // When the shared tasks service is null, the method returns here without running next.
            if (GoogleCalendarSync.tasksService == null) return;

            // Today's day count is saved in slot 5, the slot age is read from, but only if the
            // last page arrived and at least one task was converted.
            if (taskList != null && fine)
            { String todayt = Long.toString(System.currentTimeMillis() / 86400000L);
              EventStore.instance.saveExtras(5, todayt, "ok"); }

            // Each queued task id is deleted with its own request, so a failed delete is logged
            // and the rest still run.
            for (int i = 0; i < removeCache.size(); i++) {
                try {
                    GoogleCalendarSync.tasksService.tasks().delete(GoogleCalendarSync.taskListId, removeCache.get(i)).execute();
                }
                catch (Exception e) {GoogleCalendarSync.logError(33, e); }
            }
            if (GoogleCalendarSync.tasksService == null) return;


        try {
            // If firstSyncPending is still set and a finished task was seen, the list's completed
            // tasks are cleared on the server, and finished local rows with ondemand 2 and a start
            // above the limit lose their servicename and text_1 values.
            if (GoogleCalendarSync.firstSyncPending && needUpdate)
            {
                GoogleCalendarSync.tasksService.tasks().clear(GoogleCalendarSync.taskListId).execute();

                EventStore.initDatabase();
                EventStore store = EventStore.instance;
                if (store.openDatabase()) {

                    store.db.execSQL("update events set servicename=\"\",text_1=\"\" where (isdone=1 or isactive=0) and (ondemand=2 and timestart>" + 7944566400000L + ");");
                }
            }
            else if (age <= MAX_RESULTS*10 && taskList != null && nextPageToken == null && !pageError)
            {
                EventStore.initDatabase();
                Alarm cachedItem;
                for (int i= 0;i<deferredCache.size(); i++) {
                    cachedItem = deferredCache.get(i);
                    if (cachedItem != null) {  //оставшиеся в кэше события отмечаем
                        if (cachedItem.dbId > 0) EventStore.instance.markVisited(cachedItem.dbId, 1, "", "");
                    }
                }
            }

        } catch (Exception e) {
            GoogleCalendarSync.logError(34, e);
        }


        //----------------------------
        if (next != null)
            next.run();
    }
}
