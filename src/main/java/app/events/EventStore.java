/*
 * Keeps scheduled items (alarms, dated and undated tasks, location-triggered events) in SQLite
 * together with their geofences, tags, cached addresses, movement history and key/value extras. It
 * also manages a file-level backup of the database and the data used to sync with a server. One
 * shared store lives in the static instance field: the constructor and openDatabase set it,
 * releaseDatabase clears it, and the static backup helpers reach the database through it. Reads
 * turn cursor rows into Alarm objects or parallel lists in EventExtras. Writes mostly build SQL
 * strings, stamp wwwid, lastupdatetime and needsendtowww for sync, and raise the static
 * Receiver.callPending flag. importEvents feeds server rows through findEventId, insertEvent and
 * updateEvent, then records the server's version with markSynced or setSyncState.
 */
package app.events;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

import app.alarm.Alarm;
import app.alarm.EventExtras;
import app.text.ScheduleText;
import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.flow_main_view.TagAdapter;
import ru.talrolor.schedule.flow_services.Receiver;

/**
 * Database interface class.
 * Таблицы: events, geo (гео-фенсы событий), tags/eventtags, history (точки перемещения),
 * bonus/bonus2 (служебные данные). Поддерживает резервную копию файла БД.
 *
 * Экземпляр хранится в instance, соединение открывается через openDatabase().
 */
public final class EventStore extends DatabaseHelper {

            ////////////// ===== Events Store requires singleton access and for Receiver ==================
    public static EventStore instance = null;
    /**
     * Open handle. It is null until openDatabase succeeds and null again after releaseDatabase.
     * findEventId, findChangedGuids, getSyncInfo, replaceGeoFences and getLastEventId read it
     * without calling openDatabase first, so they depend on an earlier successful open.
     */
    public SQLiteDatabase db = null;
    /**
     * True once openDatabase has obtained a handle. When it is true but db is null or closed,
     * openDatabase reopens rather than trusting the flag.
     */
    public boolean open = false;
    
    // search term applied in queryEvents; empty means no search
    public String searchText = "";
    // when >0, queryEvents will filter by tag id
    public int tagFilter = -1;           // -1: no filter
    /**
     * Cached result of getAllTags. findOrCreateTag and clearEventTags set it to null so the next
     * getAllTags reads the tags table again. The cached list object itself is handed to callers,
     * so changing the returned list changes the cache.
     */
    public ArrayList<TagAdapter.Tag> cachedTags = null; // Cached tags list
    /**
     * The 36 digits and lowercase letters that randomString draws from. The toLowerCase call
     * leaves this value unchanged.
     */
    public static final String alphabet = "0123456789abcdefghijklmnopqrstuvwxyz".toLowerCase();
    /**
     * Shared generator for randomString. Random numbers produced inside SQL statements come from
     * SQLite RANDOM() instead.
     */
    public static final SecureRandom random = new SecureRandom();

    public static int lastRowCount = 0;  // сумма числа тегов в последнем запросе режима 11
    public static boolean queryFailed = false;  // флаг ошибки запроса
    public static String lastError = null;    // текст последней ошибки

                ///////////////////////////////////////////////////////
                public static String randomString(int length) {
                    // Each of the length positions gets one symbol picked uniformly from the
                    // 36-symbol alphabet, so length 4 can give "k3z0". A length of 0 yields an
                    // empty string.
                    StringBuilder sb = new StringBuilder(length);
                    for (int i = 0; i < length; i++) {
                        sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
                    }
                    return sb.toString().toLowerCase();
                }

                // читаем index_db файл в виде строк 0,1,2
                public static String[] readIndexFile(File receivedFile) throws IOException {
                    // Reads the marker file that createBackup writes as a single
                    // guid||time||lastid line.
                    final FileInputStream fis = new FileInputStream(receivedFile);
                    final BufferedReader indReader = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder builder = new StringBuilder();
                    String line = "";
                    // Keeps only the first line of at least 5 characters. Shorter lines are
                    // skipped, and reading stops after the first accepted line.
                    while ((line = indReader.readLine()) != null) {
                        if(line.length() < 5) continue;
                        builder.append(line);
                        break;
                    }
                    indReader.close();
                    // Any character other than a digit, '|' or '-' becomes a space, and all spaces
                    // are removed below. A guid made of digits and '-', as createBackup generates,
                    // therefore survives: " 1700-42 || 1690000000000 || 57" gives ["1700-42",
                    // "1690000000000", "57"].
                    for (int i = 0; i < builder.length(); ++i) {
                        final char c = builder.charAt(i);
                        boolean isFine = (
                                c == '0' || c == '1' || c == '2' || c == '3' || c == '4'
                                        || c == '5' || c == '6' || c == '7' || c == '8' || c == '9'
                                        || c == '|' || c == '-'
                        );
                        if (!isFine) builder.setCharAt(i, ' ');
                    }
                    // The split is limited to 3 parts, so any further "||" stays inside the third
                    // element. With no accepted line the result is one empty string, which callers
                    // reject by requiring three parts.
                    return builder.toString().trim().replace(" ", "").split("\\|\\|", 3);
                }


                // ========================================================================
                /**
                 * Восстанавливает БД из резервной копии, если текущая БД выглядит старше копии.
                 * @return false, если копия недоступна или восстановление не удалось
                 */
                public static boolean restoreFromBackup() {
                    // Non-forced restore that reconnects afterwards, so the store can be used
                    // again as soon as this returns.
                    return restoreBackup(false, true);
                }

                /**
                 * With force false, the live database is compared with the marker and replaced
                 * only if it looks older; with force true, both the readiness checks and the
                 * comparison are skipped. With reconnect true, a new instance is opened after the
                 * copy and the backup marker is recorded in it. Returns false when a file is
                 * missing, the marker is unreadable, the database is unreachable, the backup
                 * belongs to another database, or the copy fails. Returns true in every other
                 * case, including when no restore was needed.
                 */
                public static boolean restoreBackup(boolean force, boolean reconnect){
                    // Without force, the method needs the app context, a live instance and
                    // DatabaseHelper's path settings before it touches any file.
                    if(!force){
                        if (MyApplication.appContext == null) return false;
                        if (instance == null) return false;           

                        // проверка готовности настроек БД
                        if (dbPath == null || dbPath.length() <= 0) return false;
                        if (dbFileName == null || dbFileName.length() <= 0) return false;
                    }

                    // Becomes true when the file replacement below must run.
                    boolean rstRequired = false;
                    File backupFile, indexFile;
                    // Both backup_db and index_db sit in the app's internal files directory. The
                    // trailing-slash test avoids a doubled separator.
                    String bkName = MyApplication.appContext.getFilesDir().getAbsolutePath();
                    if (bkName.endsWith("/")) {
                        backupFile = new File(bkName + "backup_db");
                        indexFile = new File(bkName + "index_db");
                    } else {
                        backupFile = new File(bkName + "/backup_db");
                        indexFile = new File(bkName + "/index_db");
                    }
                    // проверка наличия и чтение старых маркеров бекапа
                    if (!backupFile.exists()) return false;
                    if (!indexFile.exists()) return false;
                    String[] indexRows = null;
                    try { indexRows = readIndexFile(indexFile); }catch (Exception ee){}
                    if(indexRows == null) return false;
                    // The marker must supply guid, backup time and last id.
                    if(indexRows.length < 3) return false;

                    // из маркера бекапа - guid, время бекапа (мс UTC), lastid
                    final String oldGuid = indexRows[0];
                    // Time of the backup in UTC milliseconds. It stays 0 when its part is empty or
                    // does not parse.
                    long oldWhenMs = 0; // время бекапа (мс UTC)
                    int oldLastId = 0; // last id of the backup
                    // The id part is parsed first: an empty part gives -1, and an unparsable one
                    // leaves 0. Because both parses share one try, a bad id also leaves the time
                    // at 0.
                    try {
                        if (indexRows[2].length() > 0) oldLastId = Integer.parseInt(indexRows[2].trim());
                        else oldLastId = -1;
                        if (indexRows[1].length() > 0) oldWhenMs = Long.parseLong(indexRows[1].trim());
                        else oldWhenMs = 0;
                    } catch (Exception ee) { }

                    // проверка необходимости восстановления
                    if (!force) {
                        // Non-forced path. It compares the database's own record of its last
                        // backup, kept in bonus2 under key 4, with the marker.
                        String newGuid = ""; // guid текущей БД
                        long newWhenMs = 0; // время последнего бекапа по данным БД

                        // из БД - дата создания последнего бекапа
                        String[] dbExtras = null;
                        try {
                            // getBonus2 opens the database and gives ["", ""] when key 4 has no
                            // row, so null only follows an exception.
                            dbExtras = instance.getBonus2(4);
                        }
                        catch (Exception ee) {}
                        if (dbExtras == null) return false;

                        try {   // из БД - guid, время бекапа (мс UTC)
                            newGuid = dbExtras[0]; // уникальный код БД
                            // An empty or unparsable stored time leaves newWhenMs at 0, and 0
                            // disables the time-based restore rule below.
                            if (dbExtras[1].length() > 0) newWhenMs = Long.parseLong(dbExtras[1].trim());
                            else newWhenMs = 0;
                        } catch (Exception ee) {}

                        // получение данных о последней записи в БД
                        final int newLastId = instance.getLastEventId();
                        // getLastEventId returns -1 only when there is no handle.
                        if (newLastId < 0) { // БД почему-то не доступна
                            return false;
                        }

                        // check backup signature?
                        if(!newGuid.equalsIgnoreCase(oldGuid) && newLastId > 0 && newGuid.length() > 3) {
                            // бекап от другой БД
                            return false;
                        }

                       // The guid test just above refuses a backup whose guid differs from the
                       // database's, unless the database is still empty (last id 0) or holds no
                       // guid of more than 3 characters. A restore is then needed when the
                       // database has issued fewer ids than the backup, or the same last id but a
                       // backup stamp more than one minute and less than 14 days older than the
                       // marker's. Example: equal ids, marker time 1 000 000 000 000 and database
                       // stamp 999 000 000 000 (1000 s older) leads to a restore. A stamp of 0
                       // never triggers the time rule.
                       if( newLastId < oldLastId ||
                        (newLastId == oldLastId && newWhenMs > 0 && newWhenMs < oldWhenMs - 60000 && newWhenMs > oldWhenMs - 1209600000)
                      ){
                          // БД старше бекапа - восстановить
                          rstRequired = true;
                      }

                    }else rstRequired = true;

                    if(rstRequired) {
                        // Database file path built from DatabaseHelper's dbPath and dbFileName
                        // settings.
                        final File dbFile = new File(dbPath + "/" + dbFileName);
                        try {   // освобождение текущего соединения и замена файла БД копией
                            // releaseDatabase closes the shared connection and clears instance
                            // before the file is overwritten.
                            if (instance != null) instance.releaseDatabase();        // отсоединение
                            copyFile(backupFile, dbFile);                // замена БД
                            if(reconnect) {                              // переподключение и запись отметки бекапа
                                // Because instance is now null, initialize(false) builds a new
                                // store. Passing false keeps it from starting another backup
                                // check.
                                initialize(false);
                                // Writes the marker's guid and time into the restored database, so
                                // later calls to createBackup and restoreBackup see matching
                                // stamps.
                                instance.saveExtras(4, oldGuid, Long.toString(oldWhenMs)); // bonus2_id = 4 - последний бекап
                            }
                        } catch (Exception e) {
                            // If the copy throws, instance stays null because releaseDatabase
                            // already ran and reconnect was not reached.
                            return false;
                        }
                    }return true;
                }

                /**
                 * Создаёт резервную копию БД и файл index_db (guid||время||lastid),
                 * если свежей копии нет. Если текущая БД выглядит старше копии - восстанавливает её.
                 * @return true, если копия создана
                 */
                public static boolean createBackup() {
                    // Same readiness checks as the non-forced restore path.
                    if (MyApplication.appContext == null || instance == null) return false;
                    if (dbPath == null || dbPath.length() <= 0) return false;
                    if (dbFileName == null || dbFileName.length() <= 0) return false;

                    String[] dbExtras = null;
                    // The database's guid and last-backup time live in bonus2 under key 4.
                    try { dbExtras = instance.getBonus2(4); } catch (Exception ee) {}
                    if (dbExtras == null) return false;

                    String guid = "";
                    long lastBackupMs;
                    try {
                        // Keeps a stored guid longer than 3 characters. Otherwise it makes one
                        // from the current milliseconds, a '-', and a random number up to 2E8,
                        // such as "1700000000000-123456789". That shape passes readIndexFile's
                        // character filter unchanged.
                        if (dbExtras[0].length() > 3) guid = dbExtras[0];
                        else guid = System.currentTimeMillis() + "-" + Math.round(Math.random() * 2E08);
                        // An empty or unparsable stored time counts as 0, meaning no earlier
                        // backup is recorded.
                        if (dbExtras[1].length() > 0) lastBackupMs = Long.parseLong(dbExtras[1].trim());
                        else lastBackupMs = 0;
                    } catch (Exception ee) {
                        lastBackupMs = 0;
                    }

                    // -1 means there is no handle, so nothing is copied.
                    final int lastId = instance.getLastEventId();
                    if (lastId < 0) return false;

                    // The current time becomes the new marker time, and the freshness window below
                    // is measured against it.
                    final long nowMs = System.currentTimeMillis();
                    File backupFile, indexFile;
                    String bkName = MyApplication.appContext.getFilesDir().getAbsolutePath();
                    if (bkName.endsWith("/")) {
                        backupFile = new File(bkName + "backup_db");
                        indexFile = new File(bkName + "index_db");
                    } else {
                        backupFile = new File(bkName + "/backup_db");
                        indexFile = new File(bkName + "/index_db");
                    }

                    // An existing marker decides whether to skip the copy, restore instead, or
                    // overwrite it.
                    if (indexFile.exists()) {
                        final String[] indexRows;
                        try { indexRows = readIndexFile(indexFile); } catch (Exception ee) { return false; }
                        if (indexRows.length > 2) {
                            final String oldGuid = indexRows[0];
                            // The marker counts as coming from this database when the guids match,
                            // ignoring case, or when the marker's guid is too short to compare.
                            final boolean sameDb = guid.equalsIgnoreCase(oldGuid) || oldGuid.length() <= 3;
                            long oldWhenMs = 0;
                            int oldLastId;
                            // The time part is parsed first. If either number fails to parse,
                            // oldLastId becomes 0 and oldWhenMs keeps whatever was parsed before
                            // the failure.
                            try {
                                if (indexRows[1].length() > 0) oldWhenMs = Long.parseLong(indexRows[1].trim());
                                else oldWhenMs = 0;
                                if (indexRows[2].length() > 0) oldLastId = Integer.parseInt(indexRows[2].trim());
                                else oldLastId = -1;
                            } catch (Exception ee) {
                                oldLastId = 0;
                            }
                            // A marker that is at most about 101.7 hours (366 000 000 ms) old and
                            // at most 65 minutes (3 900 000 ms) in the future counts as fresh, and
                            // no copy is made. A marker from 10 hours ago returns false at this
                            // point.
                            try {
                                // свежая копия уже есть
                                if (oldWhenMs > 0 && oldWhenMs < nowMs + 3900000L && oldWhenMs > nowMs - 366000000L) return false;
                                // БД старше копии - восстановить вместо копирования
                                if (lastId < oldLastId && sameDb) {
                                    restoreFromBackup();
                                    return false;
                                }
                                // Same time rule as in restoreBackup: equal ids, and the
                                // database's own backup stamp lies between 14 days and one minute
                                // before the marker's time.
                                if (lastId == oldLastId && sameDb && lastBackupMs > 0 && lastBackupMs > oldWhenMs - 1209600000L
                                        && lastBackupMs < oldWhenMs - 60000L) {
                                    restoreFromBackup();
                                    return false;
                                }
                            } catch (Exception ee) {
                                return false;
                            }
                        }
                    }

                    // Copies the database file to backup_db first, then writes the marker, then
                    // saves the same guid and time in bonus2 key 4. If the copy fails, no marker
                    // is written. If the marker write fails, backup_db has already been replaced.
                    final File dbFile = new File(dbPath + "/" + dbFileName);
                    try {
                        copyFile(dbFile, backupFile);
                        final FileOutputStream outStream = new FileOutputStream(indexFile);
                        final OutputStreamWriter writer = new OutputStreamWriter(outStream);
                        // The marker format read back by readIndexFile is guid||nowMs||lastId, for
                        // example "1700000000000-123456789||1700000500000||57".
                        writer.write(guid + "||" + nowMs + "||" + lastId);
                        writer.flush();
                        writer.close();
                        instance.saveExtras(4, guid, Long.toString(nowMs)); // bonus2_id = 4 - последний бекап
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }

                /**
                 * Copies the whole of src over dst through FileChannel.transferTo.
                 * FileOutputStream creates dst or truncates it to empty first.
                 */
                public static void copyFile(File src, File dst) throws IOException {
                    FileInputStream inStream;
                    try {
                        inStream = new FileInputStream(src);
                    }catch (Exception e){
                        // If src cannot be opened as a plain file, the method tries the context's
                        // private-file API with the same absolute path.
                        inStream = MyApplication.appContext.openFileInput(src.getAbsolutePath());
                    }
                    if(inStream == null) throw new IOException("source file not found");
                    final FileOutputStream outStream = new FileOutputStream(dst);
                    final FileChannel inChannel = inStream.getChannel();
                    final FileChannel outChannel = outStream.getChannel();
                    // The whole copy is done by this one transferTo call over the full size of the
                    // source channel.
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                    inStream.close();
                    outStream.close();
                }

                /**
                 * Создание экземпляра хранилища (если его нет) и открытие соединения с БД.
                 * @param checkBackup  Если true и экземпляр создан заново,
                 *                     выполняется проверка резервной копии БД.
                 * @return             false, если нет контекста приложения
                 *                     или экземпляр не удалось создать.
                 */
                public static boolean initialize(boolean checkBackup){
                    // Without the application context no store can be built.
                    final Context ctx = MyApplication.appContext; // точка инициализации контейнера
                    if(ctx == null) return false;
                    // Creates a store only when none exists. The constructor itself writes the new
                    // object into instance, and a failed construction is swallowed and then caught
                    // by the null check.
                    boolean shouldCreateFactory = true;
                    try { if(EventStore.instance != null) shouldCreateFactory = false; } catch (Exception e) { shouldCreateFactory = false; }
                    if(shouldCreateFactory) { try { EventStore.instance = new EventStore(ctx); } catch (Exception e) {}}
                    if(EventStore.instance == null) return false;                     //Если инициализация не удалась - возвращаем false
                    // The result of openDatabase is not checked, so the method returns true even
                    // if opening failed.
                    EventStore.instance.openDatabase();            // открытие соединения с БД
                    // Only a newly created store runs the backup check, so repeated calls do not
                    // keep restoring.
                    if(checkBackup &&  shouldCreateFactory) restoreFromBackup(); // проверка на наличие бекапа БД
                    return true;
                }

                public static boolean initDatabase() {  // initialize EventStore instance
                    // Initializes with the backup check turned on.
                    return initialize(true);
                }

        // Конструктор запоминает созданный экземпляр
        public EventStore(Context context) {
            // DatabaseHelper sets up the connection details from the context.
            super(context);
            // The most recently constructed store becomes the shared one used by the static
            // helpers.
            instance = this;
        }


        // запись об ошибке последнего запроса
        public static Alarm errorResult() {
            // Builds a placeholder record that stands in for a failed query. queryEvents returns
            // it as the only element, and the write methods skip its id of -1000.
            Alarm er = new Alarm();
            // With no message recorded, the text falls back to "SQL error".
            if(lastError == null)lastError = "SQL error";
            // A message longer than 50 characters is cut to its first 49, so 60 characters become
            // 49. A message of exactly 50 characters is kept.
            if(lastError.length() > 50)lastError = lastError.substring(0,49);
            er.title = lastError;
            // The description shows the database path when one is configured.
            if(dbPath != null)er.desc = dbPath;
            er.onDemand = 0;
            er.dbId = -1000;         // признак ошибочной записи
            return er;
        }

            ///////////////////////////////////////////////////////////////////
            // Проверка трека на точку остановки
            // Возвращает центр точки остановки и её длительность,
            // если точка остановки отсутствует - возвращает null
        public final GeoPoint findStayPoint(final ArrayList<GeoPoint> pointsTrack) {
            // Needs at least 7 fixes. The first and last points of the track are left out of every
            // step below.
            if(pointsTrack.size() < 7) return null;
        
            final long sTime = pointsTrack.get(1).time;
            final long eTime = pointsTrack.get(pointsTrack.size()-2).time;
            // The span from the second point to the second-to-last must be at least 15 minutes
            // (900 000 ms), or there is no stay.
            final long shiftTime = eTime - sTime;
        
            if(shiftTime < 900000) return null; // меньше 15 минут
        
            // Этап 1 - среднее по всем точкам
            double lastLat = 0;
            double lastLng = 0;
            int cnt = 0;
        
            for(int i = 1; i < pointsTrack.size()-1; i++){
        
                GeoPoint gp = pointsTrack.get(i);
                // A fix with latitude or longitude at or below 0.01 counts as missing and is
                // skipped in every pass.
                if(gp.lat > 0.01 && gp.lng > 0.01){
                    lastLat += gp.lat;
                    lastLng += gp.lng;
                    cnt++;
                }
            }
            // At least 5 usable fixes must remain for the average to mean anything.
            if(cnt < 5)return null;
        
            // The first center is the plain mean of the usable fixes. Its time field holds the
            // initial span until it is replaced below.
            GeoPoint stayPoint = new GeoPoint(lastLat / (cnt * 1.0), lastLng / (cnt * 1.0), shiftTime);
        
            Location firstPoint = new Location("center_test");
            firstPoint.setLatitude(stayPoint.lat);
            firstPoint.setLongitude(stayPoint.lng);
        
            Location testPoint = new Location("checker");
            int curUpdates = 0;
            for(int i = 1; i < pointsTrack.size()-1; i++){
        
                GeoPoint gp = pointsTrack.get(i);
                if(gp.lat > 0.01 && gp.lng > 0.01){
        
                    testPoint.setLatitude(gp.lat);
                    testPoint.setLongitude(gp.lng);
        
                    // Fixes more than 121 m from the first center are replaced by null in the
                    // caller's own list, so the track passed in is changed.
                    if(firstPoint.distanceTo(testPoint) > 121){
                        pointsTrack.set(i,null);
                    }else{
                        curUpdates++;
                    }
                }
            }
            // Fewer than 5 fixes within 121 m means there is no stay.
            if(curUpdates < 5)return null; // если после проверки расстояния - точек меньше 5 - завершить
        
        
            double totalLat = 0, totalLng = 0;
            cnt = 0;
            long pTime = 0;         // время первой оставшейся точки
            long sTimeNew = 0;      // время последней оставшейся точки
            // Second pass over the remaining fixes. It recomputes the center and records the times
            // of the first and last surviving fixes.
            for(int i = 1; i < pointsTrack.size()-1; i++){
        
                GeoPoint gp = pointsTrack.get(i);
                if(gp == null) continue;
        
                if(gp.lat > 0.01 && gp.lng > 0.01){
                    totalLat += gp.lat;
                    totalLng += gp.lng;
                    cnt++;
        
                    if(pTime == 0){
                        pTime = gp.time;
                    }
                    sTimeNew = gp.time;
                }
            }
            if(cnt < 5)return null;
        
            // пересчет центра по точкам, оставшимся после первой проверки
            totalLat /= cnt;
            totalLng /= cnt;
        
            stayPoint.lat = totalLat;
            stayPoint.lng = totalLng;
        
        
            // The duration of the stay is now measured between the surviving fixes. A run from
            // 8:00 to 8:20 (1 200 000 ms) passes; 8:00 to 8:14 returns null.
            stayPoint.time = sTimeNew - pTime;
            if(stayPoint.time < 900000) return null; // меньше 15 минут
        
            firstPoint.setLatitude(totalLat);
            firstPoint.setLongitude(totalLng);
        
            // Up to cnt/20+1 surviving fixes may lie more than 110 m from the new center. With cnt
            // 40, 3 are allowed and the fourth returns null. With cnt 5 to 19, only one is
            // allowed.
            int removeTol = cnt / 20 + 1;
            for(int i = 1; i < pointsTrack.size()-1; i++){
        
                GeoPoint gp = pointsTrack.get(i);
                if(gp == null) continue;
        
                if(gp.lat > 0.01 && gp.lng > 0.01){
        
                    testPoint.setLatitude(gp.lat);
                    testPoint.setLongitude(gp.lng);
        
                    if(firstPoint.distanceTo(testPoint) > 110){
                        removeTol--;
                        if(removeTol < 0) return null;
                    }
                }
            }
            // The result carries the refined center and the stay duration in milliseconds in time.
            return stayPoint;
        }
        
            /**
             * Точки траектории за последние сутки
             * @return ArrayList точек, null если точек нет
             */

            public final ArrayList<LatLng> getHistoryPoints(){
                // With no database the result is an empty list, but a query that finds no rows
                // returns null.
                final ArrayList<LatLng> res = new ArrayList<>();
                if(!openDatabase()) return res;
                // Covers only the last 24 hours (86 400 000 ms), in time order, capped at 5000
                // rows.
                long timeShift = System.currentTimeMillis() - 86400000L;
                Cursor cursor = db.rawQuery("select id,lat,lng,timer,dist from history where timer>"+timeShift+" order by timer limit 5000",null);
                if (cursor == null) return null;
                if(cursor.getCount() == 0) { cursor.close(); return null;}
                if(!cursor.moveToFirst()) { cursor.close(); return null;}
                while (!cursor.isAfterLast()) {
                final float dst = cursor.getFloat(4);
                // Rows whose dist column is above 120 or negative are skipped, so they do not
                // reach the map.
                if(dst > 120 || dst < 0.f){
                    cursor.moveToNext();
                    continue;
                }
                    // Only latitude and longitude reach the result. The id and timer columns are
                    // selected but not read.
                    LatLng pnt = new LatLng(cursor.getDouble(1),cursor.getDouble(2));
                        res.add(pnt);
                        cursor.moveToNext();
                }
                cursor.close();
                return res;
            }


            /**
             * Загрузка событий по режиму выборки.
             *
             * @param mode        режим выборки (условие запроса выбирается по нему)
             * @param param       id события для режима 3; для режимов 12 и 19: 1 - с завтрашнего дня, 7 - на неделю
             * @param stringParam заголовок для режима 13
             * @param timeParam   начало периода для режимов 17 и 18
             * @return список событий; при ошибке запроса - одна запись с dbId = -1000;
             *         для режима 13 без заголовка - null
             */
            public final ArrayList<Alarm> queryEvents(final int mode, final int param, final String stringParam, final long timeParam){
                // On success the list holds one Alarm per row, with rows removed by the text
                // filter left out.
                final ArrayList<Alarm> res = new ArrayList<Alarm>();

                // Asking for the error record's own id of -1000 in mode 3 returns a fresh error
                // record without running a query.
                if((param == -1000) && (mode == 3) ) {
                    res.add(errorResult());
                    return res;
                }

                // Clears the failure state so that errorResult reports only this call's error.
                queryFailed = false; // сброс флага ошибки
                lastError = null;    // сброс последней ошибки

                // With no database the result is an empty list, not an error record.
                if(!openDatabase()) return res;

                long startTimeStamp = System.currentTimeMillis();
                // In modes 12 and 19, param 1 moves the reference point one day ahead.
                if ((mode == 12 || mode == 19) && param == 1) startTimeStamp += 86400000;  // на завтра             

                // The window runs 28 hours (100 800 000 ms) before and after the reference point.
                final long timeBack = startTimeStamp - 100800000L;
                final long timeForward = startTimeStamp + 100800000L;
                // In modes 12 and 19, param 7 stretches the forward edge by another 6 days. With
                // reference T the window becomes T-28h to T+28h+6d.
                final long timeStampEx1 = (mode==12 || mode==19) && param == 7 ?   timeForward + 518400000L  : timeForward;

                String whereClause = "";
                // Each case supplies the text after "where", which may include its own order by
                // and limit.
                switch (mode) {
                    case 0:  // вернуть не выполненные разовые и периодические
                        // Pending alarms, ordered by the later of their target time and the int_1
                        // value.
                        whereClause = " e.isdone=0 and e.ondemand=0 and e.isactive=1 order by CASE WHEN e.timetarget>e.int_1 THEN e.timetarget ELSE e.int_1 END";
                        break;
                    case 1:  // около текущего времени
                        // Alarms whose target falls in the ±28 h window, plus every alarm with
                        // int_1 above 1000, whatever its target.
                        whereClause = " ((e.timetarget>" + timeBack + " and e.timetarget<" + timeForward + ")"
                                    + "or(e.int_1>1000)) and e.ondemand=0 and e.isdone=0 and e.isactive=1";
                        break;
                    case 3: // по id события
                        // Single event by id. The error-id case was handled at the top of the
                        // method.
                        whereClause = " e.id=" + param + "";
                        break;
                    case 4:     // not done On demand
                        // Start times below 7944566400000 mark dated tasks (ondemand 2), so this
                        // lists pending dated tasks by start.
                        whereClause = " e.isdone=0 and e.ondemand=2 and e.isactive=1 and e.timestart<7944566400000 order by e.timestart";
                        break;
                    case 5:     // не выполненные, ondemand=1
                        whereClause = " e.isdone=0 and e.ondemand=1 and e.isactive=1 order by e.lastdist";
                        break;
                    case 6: // выполненные или неактивные
                        // Finished or disabled rows, oldest completion first.
                        whereClause = " e.isdone=1 or e.isactive=0 order by e.timedone";
                        break;
                    case 7: // просроченные
                        // Pending alarms whose target is already before the reference point.
                        whereClause = " e.isdone=0 and e.isactive=1 and e.ondemand=0 and e.timetarget<" + startTimeStamp +"";
                        break;
                    case 8: //  Вернуть исполненные разовые и периодические
                        whereClause = " e.isdone=1 or e.isactive=0 order by e.timedone desc,e.timestart";
                        break;
                    case 9:  // ondemand=2 с началом до конца периода
                        // Pending ondemand-2 rows starting before the forward edge, which is
                        // stretched when param is 7.
                        whereClause = " (e.timestart<"+timeStampEx1 + ") and e.ondemand=2 and e.isdone=0 and e.isactive=1";
                        break;
                    case 10:// события, сохранённые в другом часовом поясе
                        // Pending alarms and dated tasks stored under a time-zone offset other
                        // than the current one, excluding rows flagged isUTC=1. rescheduleAlarms
                        // works on this list.
                        final int offset = Alarm.currentZoneOffset(); // текущая зона
                        whereClause = " e.isdone=0 and e.isactive=1 and (e.ondemand=0 or (e.ondemand=2 and e.timestart<7944566400000)"
                            +") and timezone<>"+offset+" and isUTC<>1";
                        break;
                    case 11: // задачи без даты, с фильтром по тегу
                        // Undated tasks, with start above 7944566400000. When tagFilter is
                        // positive they are narrowed to events linked to that tag.
                        whereClause = (tagFilter > 0 ? " e.id in (select eventid from eventtags where tagid="+tagFilter+") and" : "")
                            +" e.isdone=0 and e.ondemand=2 and e.isactive=1 and e.timestart>7944566400000 order by e.lastdist desc,e.timetarget desc";
                        break;
                    case 12: // ближайшие события
                        // Upcoming items in three groups: alarms in the window; ondemand-1 items
                        // with lastdist between 10 and 700 that have already started; and
                        // ondemand-2 items starting before the forward edge. Results are ordered
                        // by ondemand ascending and capped at 1000.
                        whereClause = " e.isdone=0 and e.isactive=1 and ((e.ondemand=0 and ((e.timetarget>"+timeBack+" and e.timetarget<" +   timeStampEx1
                                + ")  or (e.int_1>" + timeBack + " and e.int_1<"+    timeStampEx1 +")   )) or (e.ondemand=1 "
                            + "and e.lastdist>10 and e.lastdist<700 and e.timestart<"+startTimeStamp
                            +") or (e.ondemand==2 and e.timestart<" + timeStampEx1 + ")) order by e.ondemand, CASE WHEN e.timetarget>e.int_1 THEN e.timetarget ELSE e.int_1 END, e.timestart limit 1000";
                        break;
                    case 19: // ближайшие события, обратный порядок ondemand
                        // Same selection as mode 12, but with ondemand sorted descending.
                        // getEventsForDay reads this mode.
                        whereClause = " e.isdone=0 and e.isactive=1 and ((e.ondemand=0 and ((e.timetarget>"+timeBack+" and e.timetarget<" +   timeStampEx1
                                + ")  or (e.int_1>" + timeBack + " and e.int_1<"+    timeStampEx1 +")   )) or (e.ondemand=1 "
                            + "and e.lastdist>10 and e.lastdist<700 and e.timestart<"+startTimeStamp
                            +") or (e.ondemand==2 and e.timestart<" + timeStampEx1 + ")) order by e.ondemand desc, CASE WHEN e.timetarget>e.int_1 THEN e.timetarget ELSE e.int_1 END, e.timestart limit 1000";
                        break;
                    case 13:  // активное событие ondemand=1 по заголовку
                        // This is the only path that returns null. The title is stripped of HTML
                        // and its double quotes doubled so it fits inside the "..." literal.
                        if(stringParam == null) return null;
                        whereClause = " e.isdone=0 and e.isactive=1 and e.ondemand=1 and e.title=\""
                            + sqlQuote(ScheduleText.stripHtml(stringParam)) + "\" limit 1";
                        break;
                    case 14: // непосещённые события, 35 случайных
                        // 35 unvisited items in random order, skipping alarms flagged fastremove.
                        whereClause = " ((e.ondemand=0 and fastremove=0) or (e.ondemand=1) or (e.ondemand=2 and e.timestart<7944566400000)) and e.visited=0 ORDER BY RANDOM() limit 35";
                        break;
                    case 15: // непосещённые задачи без даты и события ondemand=1
                        // Up to 25 unvisited undated tasks and ondemand-1 items, in no stated
                        // order.
                        whereClause = " ((e.ondemand=2 and e.timestart>7944566400000) or (e.ondemand=1)) and e.visited=0 limit 25";
                        break;
                    case 16: // посещённые выполненные задачи с servicename
                        // Visited, finished undated tasks whose servicename is not empty, capped
                        // at 255.
                        whereClause = " (e.isdone=1 or e.isactive=0) and (e.ondemand=2 and e.timestart>7944566400000 and e.servicename<>\""+"\") and e.visited=1 limit 255";
                        break;
                    case 17: // на 42 дня от timeParam
                        // Range of 42 days (3 628 800 000 ms) starting at timeParam, inclusive at
                        // the start and exclusive at the end.
                        final long futureTime = timeParam + 3628800000L;
                        whereClause = " (e.isdone=0 and e.isactive=1) and ((e.ondemand=0 and ((e.timetarget>="+ timeParam +" " +
                                "and e.timetarget<" + futureTime + ") " +
                                "or (e.int_1>="+ timeParam +" and e.int_1<" + futureTime + "))  ) " +
                                "or(e.ondemand==2 and (e.timestart<"+futureTime+" " +
                                "and e.timestart>="+ timeParam +") ) ) order by e.timetarget, e.timestart limit 1000";
                        break;
                    case 18: // на сутки от timeParam
                        // Range of one day starting at timeParam, ordered by ondemand first.
                        final long timeFuture = timeParam + 86400000L;
                        whereClause = " e.isdone=0 and e.isactive=1 and ((e.ondemand=0 and ((e.timetarget>="+ timeParam +" " +
                            "and e.timetarget<" + timeFuture + ")  " +
                            "or (e.int_1>="+ timeParam +" and e.int_1<" + timeFuture + ")   )) " +
                            "or (e.ondemand==2 and e.timestart<"+timeFuture+" " +
                            "and e.timestart>="+ timeParam +")) order by e.ondemand, e.timetarget, e.timestart limit 1000";
                        break;
                    // An unknown mode leaves the clause empty, so the statement ends with a bare
                    // "where". The resulting exception is caught below and turned into the error
                    // record.
                    default: // неизвестный режим - пустое условие
                        break;
                }
                        
                // SQLite specific select. Event + geo-fence counter + tags counter + address
                String qry = "select e.id, e.title, e.`desc`, e.phone, e.email, e.servicename, e.timestart, e.timedone, e.timetarget, " +
						"e.h_time, e.m_time, e.number_month, e.day_month, e.week_days, e.repeattype, e.ondemand, e.isactive, e.isdone, " +
						"e.isUTC, e.timezone, e.userid, e.groupid, e.wwwid, e.inwork, e.alarmed, g.cnt, e.lastdist, e.sound_count, " +
						"e.sounduri, e.fastremove, e.visited, e.int_1, e.text_1, e.text_2, pp.picture, gtags.tagscount "+
						"from events e left join (select eventid,count(*) as cnt from geo group by eventid) as g on e.id=g.eventid "+
						"left join (select count(*) as tagscount,eventid as evntd from eventtags group by eventid) as gtags on e.id=gtags.evntd "+
						"left join (select int_2 as target,int_1 as picindex,text_1 as picture from bonus group by int_1) as pp on (e.id=pp.picindex and pp.target=0)"+
						"where "+whereClause;

                // The column order of qry fixes every getX index below. g.cnt counts the event's
                // geofences, gtags.tagscount its tag links, and pp.picture is the bonus text_1
                // stored with int_2=0 for the event, which is the address written by insertEvent
                // and updateEvent. Adding or moving a column means shifting all the indices.
                Cursor cursor = null;
                queryFailed = false;
                lastError = null;
                try {
                    cursor = db.rawQuery(qry,null);
                    // A query with no rows gives an empty list rather than the error record.
                    if (cursor.getCount() == 0) {
                        cursor.close();
                        return res; // пустой список
                    }
                    cursor.moveToFirst();
                } catch (Exception ee) {
                    queryFailed = true;
                    lastError = ee.getLocalizedMessage();
                }
                if(queryFailed) {
                    res.add(errorResult());
                    return res;
                }
                if(cursor == null) {
                    res.add(errorResult());
                    return res;
                }

                // Running total of tag links across the rows read so far.
                int tagCount = 0;
                while (!cursor.isAfterLast()){
                    Alarm alarmItem = new Alarm();
                    alarmItem.dbId = cursor.getInt(0);
                    alarmItem.title = cursor.getString(1);
                    alarmItem.desc = cursor.getString(2);
                    alarmItem.phone = cursor.getString(3);
                    alarmItem.email = cursor.getString(4);
                    alarmItem.label = cursor.getString(5);
                    alarmItem.startTime = cursor.getLong(6);
                    alarmItem.doneTime = cursor.getLong(7);
                    alarmItem.timestamp = cursor.getLong(8);
                    alarmItem.hour = cursor.getInt(9);
                    alarmItem.minute = cursor.getInt(10);
                    alarmItem.month = cursor.getInt(11);
                    alarmItem.day = cursor.getInt(12);
                    // The week_days bit mask goes through setDaysOfWeekMask rather than direct
                    // assignment.
                    alarmItem.setDaysOfWeekMask(cursor.getInt(13)); // week_days
                    
                    // Column names differ from field names here: repeattype goes to dataType and
                    // isUTC to fixedFlag.
                    alarmItem.dataType = cursor.getInt(14);
                    alarmItem.onDemand = cursor.getInt(15);
                    alarmItem.isActive = cursor.getInt(16);
                    alarmItem.isDone = cursor.getInt(17);
                    alarmItem.fixedFlag = cursor.getInt(18);
                    alarmItem.timezone = cursor.getInt(19);
                    alarmItem.userId = cursor.getInt(20);
                    alarmItem.groupId = cursor.getInt(21);
                    alarmItem.wwwId = cursor.getInt(22);
                    alarmItem.inWork = cursor.getInt(23);
                    alarmItem.alarmed = cursor.getInt(24);

                    // mapPoints receives the geofence count from the geo subquery, not
                    // coordinates.
                    alarmItem.mapPoints = cursor.getInt(25);
                    alarmItem.lastDist = cursor.getInt(26);
                    alarmItem.soundCount = cursor.getInt(27);
                    alarmItem.soundUri = cursor.getString(28);
                    // A missing sound URI, or one shorter than 4 characters, becomes "Default".
                    if(alarmItem.soundUri == null) alarmItem.soundUri = "Default";
                    if(alarmItem.soundUri.length()<4) alarmItem.soundUri = "Default";
                    alarmItem.fastRemove = cursor.getInt(29);
                    alarmItem.visited = cursor.getInt(30);
                    alarmItem.snoozeUntil = cursor.getLong(31);  // int_1
                    alarmItem.googleAddr = cursor.getString(32);  // text_1
                    alarmItem.uniqId = cursor.getString(33);  // txt_2

                    alarmItem.addressCache = cursor.getString(34);
                    // lastRung receives this event's tag count, and the same value is added to the
                    // running total.
                    tagCount += (alarmItem.lastRung = cursor.getInt(35));  // tags count

                    // In mode 11, lastRowCount ends as the total tag links of every row read,
                    // including rows the text filter drops below.
                    if(mode == 11 ) lastRowCount = tagCount;

                    // An empty cached address is treated the same as no address.
                    if(alarmItem.addressCache != null) if(alarmItem.addressCache.length() == 0)alarmItem.addressCache = null; // равносильно null

                    // A snooze more than 49 hours (176 400 000 ms) past the reference point is
                    // pulled back to 10 minutes after it. With reference T, a stored T+3 days
                    // becomes T+600 000.
                    if(alarmItem.snoozeUntil > startTimeStamp + 176400000L){
                        alarmItem.snoozeUntil = startTimeStamp + 600000L;
                    }

                    if(mode == 5){
                        if(alarmItem.startTime > startTimeStamp) alarmItem.lastDist = 10000000; // отложенные - в конец
                    }

                    // Undated tasks are always shown at 9:05 whatever their stored hour and
                    // minute.
                    if(alarmItem.onDemand == 2 &&  alarmItem.startTime > 7944566400000L){
                        alarmItem.hour = 9;
                        alarmItem.minute = 5;
                    }

                    // Only modes 0, 4, 5, 8 and 11 apply the text filter. searchText is lowercase
                    // already (see setSearchFilter), the title is checked before the description,
                    // and "milk" matches a title of "Buy Milk".
                    if(mode == 0 || mode == 4 || mode == 5 || mode == 8 || mode == 11){ // режимы с текстовым фильтром
                        if(searchText != null && searchText.length() > 0){  // apply text filter
                            final boolean fitTitle = alarmItem.title != null
                                && alarmItem.title.toLowerCase().contains(searchText);
                            if(fitTitle) res.add(alarmItem);
                            else{
                                final boolean fitDescription = alarmItem.desc != null
                                    && alarmItem.desc.toLowerCase().contains(searchText);
                                if(fitDescription) res.add(alarmItem);
                            }
                        }else res.add(alarmItem);
                    }else res.add(alarmItem);

                    cursor.moveToNext();
                } //обрабатываем все
                // The cursor is closed only after every row has been read.
                cursor.close(); //закрываем курсор

                return res;
            }

            public final ArrayList<Alarm> queryEventsByMode(final int mode, final int param) {
                // Shorthand for the modes that need no text or time argument.
                return queryEvents(mode, param, null, 0L);
            }

            // текст для вставки в строковый литерал в двойных кавычках
            private static String sqlQuote(final String s) {
                // Doubles each double quote so the text can sit inside a "..." SQL literal: say
                // "hi" becomes say ""hi"". A null argument becomes the text "null".
                return String.valueOf(s).replace("\"", "\"\"");
            }


            ////////////// ================ Public methods ===============================

            public final ArrayList<String> listGuidsExcept(String exceptGuids) {
                // The result lists the guids (text_2) of active, pending, non-fastremove events
                // that are not in the comma-separated list passed in.
                final ArrayList<String> result = new ArrayList<>();

                // A list shorter than 5 characters is replaced by "0", so the IN list below is
                // never empty.
                if(exceptGuids.length() < 5) exceptGuids = "0"; // not null to use

                if(!openDatabase()) return result;
                // Each comma-separated guid is wrapped in single quotes with inner quotes doubled:
                // "ab'c,xyz" becomes 'ab''c','xyz'.
                final String safeExcept = "'" + TextUtils.join("','", exceptGuids.replace("'", "''").split(",")) + "'";
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("select text_2 from events where isdone=0 and isactive=1 and text_2 not in ("+safeExcept+") and fastremove=0;",null);
                    if(cursor != null) {
                        if(cursor.getCount() > 0){
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                result.add(cursor.getString(0));
                                cursor.moveToNext();
                            }
                        }
                    }
                } catch (Exception e) {
                } finally { if(cursor != null) cursor.close(); }

                // The same set of rows is then flagged for sending. This update runs even when the
                // select above failed.
                db.execSQL("update events set needsendtowww=1 where isdone=0 and isactive=1 and text_2 not in ("+safeExcept+") and fastremove=0;");
                return result;
            }

            /**
             * Returns the number of marked events.
             */
            public final int markSentGuids(final String guids) {
                // A list shorter than 5 characters counts as empty, and nothing is changed.
                if (guids.length() < 5) return 0;
                if(!openDatabase()) return 0;
                // Quoting is the same as in listGuidsExcept.
                final String safeGuids = "'" + TextUtils.join("','", guids.replace("'", "''").split(",")) + "'";
                db.execSQL("update events set needsendtowww=0 where text_2 in ("+safeGuids+");");
                Cursor cursor = null;
                int result = 0;
                try {
                    // changes() reports how many rows the update just run on this connection
                    // changed, which becomes the result.
                    cursor = db.rawQuery("SELECT changes()", null);
                    if(cursor != null) if(cursor.getCount() > 0 && cursor.moveToFirst()) result = cursor.getInt(0);

                }finally { if(cursor != null) cursor.close(); }
                return result;
            }

            // Отключение события
            public final void dismissEvent(int dbId) {
                // Id 0 is an unsaved event and -1000 the error record. Neither names a row.
                if (dbId == 0 || dbId == -1000) return;
                if (!openDatabase()) return;
                final long stamp = System.currentTimeMillis();              
                // A new random wwwid from 1 to 50000 and a fresh lastupdatetime give the row a new
                // sync version, and needsendtowww queues it. The address and service fields and
                // int_1 are cleared, visited is set, and the event becomes inactive.
                String uqr = "update events set wwwid=(1+ABS(RANDOM() % 50000)), lastupdatetime=" + stamp
                    + ",needsendtowww=1,text_1=\"\", servicename=\"\", visited=1,isactive=0,timedone=" + stamp + ",int_1=0 where id=" + dbId + ";";
                db.execSQL(uqr);
                // Raises the receiver's pending flag after the row changes.
                Receiver.callPending = true;
            }
            // Отключение события со сбросом посещения
            public final void clearVisitEvent(int dbId) {
                // Same invalid-id guard as dismissEvent.
                if (dbId == 0 || dbId == -1000) return;
                if (!openDatabase()) return;
                final long stamp = System.currentTimeMillis();              
                // Same as dismissEvent, except visited is reset to 0 and text_1 and servicename
                // are kept.
                String uqr = "update events set wwwid=(1+ABS(RANDOM() % 50000)), lastupdatetime=" + stamp
                    + ",needsendtowww=1,visited=0,isactive=0,timedone=" + stamp + ",int_1=0 where id=" + dbId + ";";
                db.execSQL(uqr);
                Receiver.callPending = true;
            }


                // Отключение событий с указанными гуидами и замена их гуидов на новые
            public final ArrayList<Integer> retireGuids(final String guids) {
                // Returns the ids of the rows whose guid was retired. A null or empty list gives
                // an empty result.
                final ArrayList<Integer> result = new ArrayList<>();
                if(guids == null || guids.length() < 1) return result;
                if(!openDatabase()) return result;
                // Prefix for the replacement guids: 5 random characters, "r", and the last six
                // digits of the current milliseconds, such as "k3z0ar123456".
                final String unique = randomString(5) + "r" + (System.currentTimeMillis() % 1000000);
                // Each guid is wrapped as ('x'), so "a,b" becomes ('a'),('b') inside the IN list.
                final String safeGuids = "('" + TextUtils.join("'),('", guids.replace("'", "''").split(",")) + "')";
                Cursor cursor = null;
                // получить список идентификаторов событий
                try {   
                    // Ids are read before the update below rewrites text_2, because afterwards the
                    // old guids no longer match. The update then gives each row the prefix plus
                    // its own random number, turns it inactive and unvisited, and clears
                    // needsendtowww.
                    cursor = db.rawQuery("select id from events where text_2 in (" + safeGuids + ");", null);
                    if (cursor != null) if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            result.add(cursor.getInt(0));
                            cursor.moveToNext();
                        }
                    }
                }   finally { if (cursor != null) cursor.close(); }

                // сброс флага отправки
                db.execSQL("update events set text_2=('" + unique + "'||(1+ABS(RANDOM() % 95000000))), wwwid=(1+ABS(RANDOM() % 50000))," 
                    + "needsendtowww=0, visited=0, isactive=0,lastupdatetime=" + System.currentTimeMillis()
                    + ",timedone='" + System.currentTimeMillis() + "' where text_2 in (" + safeGuids + ");");
                // The returned ids belong to rows that now carry the new guids.
                return result;
            }

            // Добавление события в хранилище (для существующего - обновление)
            public final int insertEvent(Alarm event, ArrayList<Double> gLats, ArrayList<Double> gLngs, ArrayList<Integer> gRads, ArrayList<Boolean> gInts) {


                // A null event is treated as a blank Alarm.
                if(event == null) event = new Alarm();
                // The error record is never stored.
                if(event.dbId == -1000) return 0;


                // A non-zero id means the row exists: its geofences are replaced and updateEvent
                // runs with changeUid true, which gives it a new version and queues it for
                // sending.
                if(event.dbId != 0) {
                    replaceGeoFences(event.dbId, gLats, gLngs, gRads, gInts);
                    return updateEvent(event, true);  // существующее событие - обновление
                }
                // From here on a new row is inserted.
                if(!openDatabase()) return 0;
                final long stamp = System.currentTimeMillis();

                // С даты следующего запуска
                final long nextTrgr = event.calcNextTrigger(false);
                // If the next trigger is already past, the in-memory event is marked inactive.
                if(nextTrgr < stamp) event.isActive = 0;

                // очистка текстовых полей
                event.title = ScheduleText.stripHtml(event.title);
                // Descriptions keep their line breaks, while title, phone and email are stripped
                // of HTML entirely.
                event.desc = ScheduleText.stripHtmlKeepNewlines(event.desc);
                event.phone = ScheduleText.stripHtml(event.phone);
                event.email = ScheduleText.stripHtml(event.email);
                
                // A guid shorter than 4 characters is regenerated from: milliseconds minus
                // 1592000000000, a random number from 0 to 100, four random characters, and
                // onDemand. One such value is "1234567890" + "42" + "k3z0" + "2".
                if(event.uniqId.length() < 4){
                    final long goVr = stamp - 1592000000000L;
                    event.uniqId = Long.toString(goVr)+Math.round(Math.random()*100)+(randomString(4))+(event.onDemand);
                }

                // The initial wwwid for the row, a random number from 1 to 50000.
                final int rk = (int)(Math.random()*50000) + 1; // случайное значение номера

                // Alarms default their startTime to now, and other kinds default their timestamp
                // to now, when the value is below 1000.
                if(event.onDemand == 0){
                    if(event.startTime < 1000) event.startTime = System.currentTimeMillis();
                }else if(event.timestamp < 1000) event.timestamp = System.currentTimeMillis();

                    // New rows are always written with isactive=1, isdone=0, timedone=0, alarmed=0
                    // and needsendtowww=1. The eight ? placeholders are bound in order: title,
                    // desc, phone, email, label (servicename), soundUri, googleAddr (text_1) and
                    // uniqId (text_2).
                    String uqr = "insert into events (title,`desc`,phone,email,servicename,timestart,timedone,timetarget,"
                        +"h_time,m_time,number_month,day_month,week_days,repeattype,ondemand,isactive,isdone,isUTC,timezone,"
                        +"userid,groupid,inwork,alarmed,lastdist,sound_count,sounduri,fastremove,visited,int_1,text_1,text_2,"
                        +"lastupdatetime,wwwid,needsendtowww)  values(?,?,?,?,?," + event.startTime +",0," + event.timestamp+","
                        +event.hour +"," + event.minute +"," + event.month +"," + event.day +"," + event.weekDays +","+event.dataType+","
                        + event.onDemand +",1,0," + event.fixedFlag +"," + event.timezone +"," + event.userId+","
                            + event.groupId+"," + event.inWork+",0," + event.lastDist +"," + event.soundCount+",?,"
                            + event.fastRemove +"," + event.visited +"," + event.snoozeUntil+",?,?,"
                            + stamp +"," + rk +",1);";

                // String.valueOf turns a null field into the text "null" before binding.
                db.execSQL(uqr, new Object[]{ String.valueOf(event.title), String.valueOf(event.desc), String.valueOf(event.phone),
                        String.valueOf(event.email), String.valueOf(event.label), String.valueOf(event.soundUri),
                        String.valueOf(event.googleAddr), String.valueOf(event.uniqId) });
                // last_insert_rowid gives the id of the row just inserted on this connection.
                final Cursor cursor = db.rawQuery("select last_insert_rowid()",null);
                if(cursor.getCount() == 0){
                    cursor.close();
                    return 0;
                }
                cursor.moveToFirst();
                final int dbId = cursor.getInt(0);  // Возвращаемый идентификатор события
                cursor.close();

                event.dbId = dbId;
                // An id of 0 returns early, before any geofence or address is written.
                if(dbId == 0) return dbId;

                // Geofences are written only after the insert, because they need the new row's id.
                replaceGeoFences(dbId, gLats, gLngs, gRads, gInts); // Добавить гео-фенсы

                // An empty address counts as no address.
                if(event.addressCache != null) if(event.addressCache.length() == 0) event.addressCache = null;

                if(event.addressCache != null) {
                    // Double quotes are removed because the address is placed inside a "..."
                    // literal below. int_2=0 marks the bonus row as the address that queryEvents
                    // joins back in.
                    event.addressCache = event.addressCache.replace("\"", ""); // удаление кавычек
                    if(event.addressCache.length()==0) event.addressCache = null;
                    if(event.addressCache != null){
                        final String ad = "insert into bonus (int_1,int_2,text_1) values ("+dbId+",0,\"" + event.addressCache + "\");";
                        db.execSQL(ad);
                    }
                }            

                // notify about added alarm or dated task
                if(event.onDemand == 0 || (event.onDemand == 2 && event.startTime < 7944566400000L)) Receiver.callPending = true;
            
                // The pending flag is raised, above, only for alarms and dated tasks.
                return dbId;  // Возвращаемый идентификатор события 
            }


            /** update visited state */  
            public final void updateVisitState(int dbId, int visited, String servicename, String addr, final boolean newUniqId) {
                // Ignores unsaved and error ids.
                if(dbId == 0 || dbId == -1000) return;
                if(!openDatabase()) return;
                final long stamp = System.currentTimeMillis();

                // With newUniqId, text_2 is set to a fresh guid that ends with the event id.
                String uId = "";
                if(newUniqId){
                    final long goVr = stamp - 1592000000000L;
                    uId = " , text_2=\"" + Long.toString(goVr)+Math.round(Math.random()*100)+(randomString(4))+dbId + "\" ";
                }

                // visited below 0 means "leave it", and a null servicename means "leave service
                // and address". The three branches update both, visited only, or service and
                // address only; if both are left, nothing runs. A null addr is stored as the text
                // "null".
                if(visited >= 0 && servicename != null)
                    db.execSQL("update events set visited="+visited+",servicename=\""+sqlQuote(servicename)+"\",text_1=\""+sqlQuote(addr)+"\""+uId+" where id="+dbId+";");
                else if(visited >= 0)
                    db.execSQL("update events set visited="+visited+uId+" where id="+dbId+";");
                else if(servicename != null)
                    db.execSQL("update events set servicename=\""+sqlQuote(servicename)+"\",text_1=\""+sqlQuote(addr)+"\""+uId+" where id="+dbId+";");
            
            }

            // After change device time offset push adjustAlarms
            public final void rescheduleAlarms() {
            
                // Mode 10 gives pending alarms and dated tasks saved under another time-zone
                // offset.
                final ArrayList<Alarm> alarms = queryEventsByMode(10,0);
                // Threshold: 80 minutes (4 800 000 ms) from now.
                final long timeStamp = System.currentTimeMillis() + 4800000L;
                for(int i = 0; i < alarms.size(); i++){
                    final Alarm event = alarms.get(i);
                    // The timestamp is recomputed first, and offsetChanged then decides whether
                    // the row must be rewritten.
                    event.updateTimestamp();
                    if(event.offsetChanged()) {
                        // A rewritten event is marked unvisited and saved with a new sync version.
                        event.visited = 0;
                        event.addressCache = "";
                        updateEvent(event,true);
                        try {
                            // The pending system alarm and notification are cancelled for alarms
                            // whose new target is more than 80 minutes ahead. Errors from the
                            // cancel are ignored.
                            if(event.onDemand == 0 && event.timestamp > timeStamp)
                                Receiver.cancelAlarmAndNotification(MyApplication.appContext, event.dbId);
                        } catch (Exception e) {}
                    }
                }
            
            }

            // Поиск события по TEXT_2 (или по servicename)
            public final int findEventId(final Alarm refEvent) {
                final String criteria;
                final String criteriaValue;
                // Looks up by guid when one is set, otherwise by a label longer than 3 characters.
                // With neither the result is 0.
                if(refEvent.uniqId != null && refEvent.uniqId.length() > 0) { criteria = "text_2=?"; criteriaValue = refEvent.uniqId; }
                else if(refEvent.label != null && refEvent.label.length() > 3) { criteria = "servicename=?"; criteriaValue = refEvent.label; }
                else return 0;
                int dbId = 0;

                if(criteria.length() == 0) return dbId;
                // Uses db without opening it and binds the value as a parameter. If several rows
                // match, the first one wins.
                final Cursor cursor = db.rawQuery("select id,text_2,wwwid,servicename,sounduri,timedone,text_1 from events where "+criteria,new String[]{ criteriaValue });   
                if(cursor != null){
                    if(cursor.getCount() > 0){
                        cursor.moveToFirst();
                        // The stored id, guid, servicename, sound URI and text_1 are copied back
                        // into refEvent, so the caller's object now mirrors the row.
                        dbId = refEvent.dbId = cursor.getInt(0);
                        refEvent.uniqId = cursor.getString(1);
                        refEvent.label = cursor.getString(3); // servicename
                        refEvent.soundUri = cursor.getString(4); // sound_uri
                        refEvent.googleAddr = cursor.getString(6);

                        final long newDt = cursor.getLong(5);
                        // doneTime keeps the later of the incoming and stored values, unless the
                        // incoming one is 0.
                        if(refEvent.doneTime == 0 || newDt > refEvent.doneTime) refEvent.doneTime = newDt;
                    }
                    cursor.close();
                }return dbId;
            }

            // Поиск идентификатора тэга, а если не найден - то его создание с возвратом его идентификатора.
            public final int findOrCreateTag(String fullTagString){
                // Returns the tag's id, or 0 for a missing name or a failure.
                if(!openDatabase()) return 0;
                if(fullTagString == null) return 0;
                if(fullTagString.length() == 0) return 0;

                // Any tag lookup may add a tag, so the cached list is dropped.
                cachedTags = null; // сброс кэша

                // имя тега без кавычек, @ и запятых, в нижнем регистре
                String tagName = ScheduleText.stripHtml(fullTagString).replace("\"","").replace("@","").replace(",","").toLowerCase();
                // The name is stripped of HTML, quotes, '@' and commas, then lowercased and
                // trimmed, so "@Work,Home" becomes "workhome". A name that ends up empty returns
                // 0.
                tagName = tagName.trim();
                if(tagName.length() == 0)return 0;

                final Cursor cursor = db.rawQuery("select id from tags where name=\""+tagName+"\" limit 1;",null);
                if(cursor == null) return 0;

                int count = 0;
                try { count = cursor.getCount(); } catch(Exception e){}
                // A missing tag is inserted with its creation time in milliseconds, and the new id
                // is read back.
                if(count == 0){ // Если тега нет - создаем и в случае успеха - возвращаем идентификатор
                    cachedTags = null;
                    cursor.close();
                    db.execSQL("insert into tags(name,created) values (\""+tagName+"\",\"" + System.currentTimeMillis() + "\");");
                    final Cursor insertCursor = db.rawQuery("select last_insert_rowid()",null);
                    if(insertCursor.getCount() == 0){
                        insertCursor.close();
                        return 0; // вставка не удалась
                    }
                    insertCursor.moveToFirst();                    
                    final int retVal = insertCursor.getInt(0);  // Возвращаемый идентификатор
                    insertCursor.close();
                    return retVal;
                }

                //Tag exists - возвращаем полученный
                if(!cursor.moveToFirst()){ // не удалось прочитать идентификатор => возвращаем 0
                    cursor.close();
                    return 0;
                }
                // An existing tag returns its stored id.
                final int dbId = cursor.getInt(0);
                cursor.close();
                return dbId;
            }



            // Обновление описания события с отметкой для отправки
            public final void updateDescription(final String desc, final int dbId){
                // Ignores unsaved and error ids.
                if(dbId == 0 || dbId == -1000) return;
                if(!openDatabase()) return;

                // HTML is stripped but line breaks are kept.
                final String newDesc = ScheduleText.stripHtmlKeepNewlines(desc);            
                final long stamp = System.currentTimeMillis();
                // Sets a new version (wwwid and lastupdatetime), queues the row for sending, and
                // resets visited.
                final String uqStr = "update events set wwwid=(1+ABS(RANDOM() % 50000))," 
                    + " lastupdatetime=" + stamp + ", needsendtowww=1,visited=0"
                    + ",desc=\"" + sqlQuote(newDesc) + "\" where id="+dbId+";";
                db.execSQL(uqStr);
            }

            // Обновление описания без отметки для отправки
            public final void updateDescriptionOnly(final String desc, final int dbId){
                // Ignores unsaved and error ids.
                if(dbId == 0 || dbId == -1000) return;
                if(!openDatabase()) return;
                final String newDesc = ScheduleText.stripHtmlKeepNewlines(desc);            

                final long stamp = System.currentTimeMillis();
                // Changes wwwid and lastupdatetime but leaves needsendtowww and visited as they
                // were.
                final String uqStr = "update events set wwwid=(1+ABS(RANDOM() % 50000))," 
                    + " lastupdatetime=" + stamp + ",desc=\"" + sqlQuote(newDesc) + "\" where id="+dbId+";";

                db.execSQL(uqStr);
            }


            // Обновление события.
            // Если changeUid == false - wwwid, время обновления и флаг отправки не меняются
            // С возвратом ид события
            public final int updateEvent(final Alarm event,final boolean changeUid) {
                // The error record is never written back.
                if(event.dbId == -1000) return 0;
                if(!openDatabase()) return 0;
                // Id 0 has no row to update.
                if(event.dbId == 0 || event.dbId == -1000) return 0;

                // очистка текстовых полей
                event.title = ScheduleText.stripHtml(event.title);
                // Cleans the text fields the same way insertEvent does.
                event.desc = ScheduleText.stripHtmlKeepNewlines(event.desc);
                event.phone = ScheduleText.stripHtml(event.phone);
                event.email = ScheduleText.stripHtml(event.email);

                // A missing or one-character guid is regenerated in the same shape as in
                // insertEvent, with the event id appended.
                if(event.uniqId == null || event.uniqId.length()<2) 
                    event.uniqId = Long.toString(System.currentTimeMillis()-1592000000000L)+Math.round(Math.random()*100)+(randomString(4))+""+event.onDemand+""+event.dbId;

                final long stamp = System.currentTimeMillis();
                final int rk1 = (int)(Math.random()*50000) + 1; // случайное значение

                // Every column is written from the event. changeUid adds lastupdatetime, a new
                // random wwwid and needsendtowww=1. The ? placeholders are bound in the same order
                // as in insertEvent.
                final String uqStr = "update events set title=?,desc=?,phone=?,email=?"
                    +",servicename=?,timestart=" + event.startTime +",timedone=" + event.doneTime +",timetarget=" + event.timestamp
                    +",h_time=" + event.hour +",m_time=" + event.minute +",number_month=" + event.month +",day_month=" + event.day + ",week_days=" + event.weekDays 
                    +",repeattype=" + event.dataType +",ondemand=" + event.onDemand +",isUTC=" + event.fixedFlag +",isdone=" + event.isDone+",isactive=" + event.isActive
                    +",timezone=" + event.timezone + ",userid=" + event.userId+",groupid=" + event.groupId+", alarmed=" + event.alarmed + ", lastdist=" + event.lastDist
                    +",sound_count=" + event.soundCount +",sounduri=?,fastremove=" + event.fastRemove +",visited=" + event.visited
                        +",inwork="+event.inWork+",int_1=" + event.snoozeUntil+",text_1=?,text_2=?"
                        + (changeUid ? ",lastupdatetime=" + stamp+",wwwid=" + rk1+",needsendtowww=1  " : " ")+
                        " where id="+event.dbId+";";
            
                db.execSQL(uqStr, new Object[]{ String.valueOf(event.title), String.valueOf(event.desc), String.valueOf(event.phone),
                        String.valueOf(event.email), String.valueOf(event.label), String.valueOf(event.soundUri),
                        String.valueOf(event.googleAddr), String.valueOf(event.uniqId) });
                // A null address deletes the event's address row. A non-empty one replaces it. One
                // that is empty after quote removal leaves the stored row untouched.
                if(event.addressCache != null) {
                    event.addressCache = event.addressCache.replace("\"", ""); // удаление кавычек
                    if(event.addressCache.length() != 0){
                        db.execSQL("delete from bonus where int_1="+event.dbId+" and int_2=0;");
                        String ad1 = "insert into bonus (int_1,int_2,text_1) values ("+event.dbId+",0,\"" + event.addressCache + "\");";
                        db.execSQL(ad1);
                    }
                }else db.execSQL("delete from bonus where int_1="+event.dbId+" and int_2=0;");

                // The pending flag is raised on every successful update.
                Receiver.callPending = true;
                return event.dbId;  // Возвращаемый идентификатор события - тот же что и на входе
            }

            public final void releaseDatabase() {
                // Closes the connection shared through DatabaseHelper.dbConnection and clears
                // instance. Static helpers then see no store until openDatabase or initialize sets
                // one again.
                try{DatabaseHelper.dbConnection.close(); } catch (Exception e){e.printStackTrace(); }
                DatabaseHelper.dbConnection = null;
                open = false;
                instance = null;
                db = null;
            }

        

            // Синхронизация тегов события: создаёт недостающие теги и связи, удаляет лишние связи
            public final void syncEventTags(final Alarm event) {
                // Only saved events with a tags array are synced.
                if (event.dbId <= 0) return;    // событие без БД идентификатора
                if (event.tags == null) return; // тегов нет
                if (!openDatabase()) return;

                final ArrayList<Integer> validTags = new ArrayList<>();

                // The 0 entry keeps the NOT IN list below non-empty even when no tag survives. No
                // real tag has id 0.
                validTags.add(0);
                for (int i = 0; i < event.tags.length; i++) {
                    if (event.tags[i] == null) continue;// тег не определен
                    // Trimmed names are written back into event.tags.
                    event.tags[i] = event.tags[i].trim();
                    if (event.tags[i].length() == 0) continue;// пустые теги пропускаются
                    // findOrCreateTag also drops the tag cache.
                    final int thisTagId = findOrCreateTag(event.tags[i]);    // найти тег в базе данных или создать
                    if (thisTagId <= 0) continue;
                    validTags.add(thisTagId);
                    linkTag(event.dbId, thisTagId);// ссылка событие-тег, если её ещё нет
                }

                final String safevalidTags = TextUtils.join(",", validTags);// сформируем строку тегов
                // Links not in the list are deleted. For tags "work", " " and "home" with ids 3
                // and 7, the statement keeps only tagid in (0,3,7).
                db.execSQL("delete from eventtags where eventid=" + event.dbId + " and tagid not in (" + safevalidTags + ");");// удалим лишние связи тега с данным событием
            }

            public final void updateTitleAndDesc(String title, String desc, int dbId) {
                // Ignores unsaved and error ids.
                if(dbId== 0 || dbId== -1000)return;
                if(!openDatabase())return;
                final String newTitle = ScheduleText.stripHtml(title);
                // Both title and description go through stripHtml.
                final String newDesc = ScheduleText.stripHtml(desc);    
                final long stamp = System.currentTimeMillis();
                // Same version bump, send flag and visited reset as updateDescription, but title
                // and description are replaced together.
                final String uqStr = "update events set wwwid=(1+ABS(RANDOM() % 50000))," 
                    + " lastupdatetime=" + stamp + ", needsendtowww=1,visited=0"
                    + ",title=\"" + sqlQuote(newTitle) + "\",desc=\"" + sqlQuote(newDesc) + "\" where id="+dbId+";";
                db.execSQL(uqStr);
            }

            // Adds to the guids to fetch those of the server's list that no local event holds yet.
            public final ArrayList<String> expandGuidsWithSelfReferences(final String serverGuids, final ArrayList<String> guids) {
                // Works on a copy, so the caller's list is not changed.
                final ArrayList<String> result = new ArrayList<>(guids);
                // A server list shorter than 5 characters, or no database, returns the copy
                // unchanged.
                if (serverGuids == null || serverGuids.length() < 5 || !openDatabase()) return result;
                for (String guid : serverGuids.split(",")) {
                    // Empty entries and guids already in the list are skipped.
                    if (guid.length() == 0 || result.contains(guid)) continue;
                    Cursor cursor = null;
                    try {
                        cursor = db.rawQuery("select id from events where text_2=?;", new String[]{guid});
                        // A guid is added only when no local event holds it. A failed query leaves
                        // that guid out.
                        if (cursor.getCount() == 0) result.add(guid);
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                }
                return result;
            }

            // Пакетный поиск изменённых гуидов.
            // Параметры - гуиды, wwwid и времена обновления через запятую.
            public final ArrayList<String> findChangedGuids(final String guidsSource, final String wwwIdsSource, final String stampsSource) {
                final ArrayList<String> outdated = new ArrayList<>();
                // A list shorter than 5 characters counts as empty.
                if (guidsSource.length() < 5) return outdated;

                final String[] cuidz = guidsSource.split(",");
                if (cuidz.length == 0) return outdated;

                final String[] wwwIds = wwwIdsSource.split(",");
                final String[] stamps = stampsSource.split(",");
                // The three lists must have the same length, so position i in each describes one
                // event.
                if (cuidz.length != wwwIds.length || wwwIds.length != stamps.length) return outdated;

                // Quoting is the same as in listGuidsExcept.
                final String safeGuids = "'" + TextUtils.join("','", guidsSource.replace("'", "''").split(",")) + "'";
                final List<String> cuidsList = Arrays.asList(cuidz);
                boolean mapTransaction = true;

                final ArrayList<Integer> clientIds = new ArrayList<>();
                final ArrayList<Long> clientStamps = new ArrayList<>();
                // If any wwwid or stamp fails to parse, no comparison runs and the result is
                // empty.
                try {
                    for (int i = 0; i < cuidz.length; i++) {
                        clientIds.add(Integer.parseInt(wwwIds[i]));
                        clientStamps.add(Long.parseLong(stamps[i]));
                    }
                } catch (Exception e) {
                    mapTransaction = false;
                }
                final ArrayList<String> wwwOutdated = new ArrayList<>();
                if (mapTransaction) {
                    Cursor cursor = null;
                    try {
                        // Uses db without opening it.
                        cursor = db.rawQuery("select text_2,wwwid,lastupdatetime from events where text_2 in (" + safeGuids + ");", null);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    final String guid = cursor.getString(0);
                                    // A guid listed twice matches its first position.
                                    final int index = cuidsList.indexOf(guid);
                                    if (index < 0) {
                                        cursor.moveToNext();
                                        continue;
                                    }
                                    final int wwwId = cursor.getInt(1);
                                    final long stamp = cursor.getLong(2);

                                    final int clntId = clientIds.get(index);
                                    final long clntStp = clientStamps.get(index);
                                    // Decision per local row. If only one of wwwid and stamp
                                    // differs, the guid is reported as outdated and to be fetched.
                                    // If both differ, the newer stamp wins. Local 12/400 vs client
                                    // 12/500 gives outdated. Both differing with client 600 vs
                                    // local 450 gives outdated; with client 300 vs local 450, the
                                    // row is queued for sending.
                                    final boolean idsOk = clntId == wwwId;
                                    final boolean upsOk = clntStp == stamp;
                                    final boolean healthy = idsOk && upsOk;
                                    if (!healthy) {
                                        if (!idsOk && upsOk) outdated.add(guid);
                                        if (idsOk && !upsOk) outdated.add(guid);
                                        if (!idsOk && !upsOk) {
                                            if (clntStp > stamp) outdated.add(guid); // переданное время новее локального
                                            else wwwOutdated.add(guid);// локальное новее - пометить для отправки
                                        }
                                    }
                                    cursor.moveToNext();
                                }
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                            if (cursor != null) cursor.close();
                    }

                    // Local rows that are newer are flagged needsendtowww=1. Errors here are
                    // ignored.
                    if (wwwOutdated.size() > 0) {
                        final String safeWwwOutdated = "'" + TextUtils.join("','", wwwOutdated) + "'";
                        try {
                            db.execSQL("update events set needsendtowww=1 where text_2 in (" + safeWwwOutdated + ");");
                        } catch (Exception e) {}
                    }
                }
                return outdated;
            }

            // Сбор событий в JSON для отправки на сервер
            public final JSONArray buildSyncJson(final boolean onlydone) {
                final JSONArray res = new JSONArray();
                    if(!openDatabase()) return res;

                String tagsSelect = "";
                // Tag names per event come through the eventtags and tags joins. The group by e.id
                // below collapses those rows and comma-joins the names.
                tagsSelect = ",  group_concat(tgs.name,',') as task_tags ";
                tagsSelect += " from events as e ";
                // Each event's geofences become one string of lat&lng&radius&isexternal entries
                // joined by ";;", such as "55.7&37.6&100&0;;55.8&37.5&200&1".
                tagsSelect += " left join (select eventid, group_concat(lat||'&'||lng||'&'||radius||'&'||isexternal,';;') as ginfo from geo group by eventid) as g on g.eventid=e.id";
                                    tagsSelect += "  left join eventtags as et on et.eventid=e.id ";
                                    tagsSelect += " left join tags as tgs on et.tagid=tgs.id ";

                String qry = "select "
                + " e.text_2, " // unique string
                + " e.title, e.`desc`, e.ondemand, e.sound_count, e.isactive, e.isdone, e.lastdist, e.timestart, e.timedone, e.timetarget, e.lastupdatetime, "
                + "e.repeattype, e.week_days, e.int_1, e.number_month, e.day_month, e.h_time, e.m_time, e.timezone, e.isUTC, e.email, e.phone, e.wwwid, g.ginfo as geo"
                 + tagsSelect;
                // onlydone picks finished or disabled rows; otherwise only rows flagged
                // needsendtowww are sent. fastremove rows are never sent.
                qry += " where " + (onlydone?" (e.isdone!=0 or e.isactive=0) ":" e.needsendtowww>0 ") +" and e.fastremove=0 ";
                qry += " group by e.id ";
                // Same order as buildEventsChecksum.
                qry += " order by e.lastupdatetime,e.wwwid";
                // Column indices: 0 text_2, 1 title, 2 desc, 3 ondemand, 4 sound_count, 5
                // isactive, 6 isdone, 7 lastdist, 8 timestart, 9 timedone, 10 timetarget, 11
                // lastupdatetime, 12 repeattype, 13 week_days, 14 int_1, 15 number_month, 16
                // day_month, 17 h_time, 18 m_time, 19 timezone, 20 isUTC, 21 email, 22 phone, 23
                // wwwid, 24 geo, 25 task_tags.
                Cursor cursor = db.rawQuery(qry,null);
                final Calendar calendar = Calendar.getInstance();
                if (cursor.getCount()>0)
                {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast())
                    {
                        final JSONObject jobj = new JSONObject();
                        try {
                            // Row identifier (*):
                            long lst_updt = 0;
                            // A null update time or wwwid is sent as 0.
                            if(!cursor.isNull(11)) lst_updt = cursor.getLong(11);
                            int ctid = 0;
                            if(!cursor.isNull(23)) ctid = cursor.getInt(23);
                            jobj.put("globalid", cursor.getString(0));
                            // Text attributes (*):
                            jobj.put("title", cursor.getString(1));
                            jobj.put("desc", cursor.getString(2));
                            jobj.put("update_time", lst_updt);
                            jobj.put("email", cursor.getString(21));
                            jobj.put("phone", cursor.getString(22));
                            jobj.put("serial", ctid);

                            if(!cursor.isNull(25))
                                jobj.put("tags", cursor.getString(25));

                            // isdone set gives state 30 with done_time. Otherwise active gives 20,
                            // and inactive gives 40 with done_time. importEvents reads the same
                            // codes.
                            if(cursor.getInt(6) != 0) {
                                jobj.put("state", 30);
                                jobj.put("done_time", cursor.getLong(9));
                            }else{
                                if(cursor.getInt(5) == 1){
                                    jobj.put("state", 20);
                                } else {
                                    jobj.put("state", 40);
                                    jobj.put("done_time", cursor.getLong(9));
                                }
                            }
                            
                            if(!cursor.isNull(24)){
                                String geoSource = cursor.getString(24);
                                String[] geofences;
                                // A single geofence has no ";;" separator, so it is wrapped as a
                                // one-element array.
                                if(geoSource.contains(";;")){
                                    geofences = geoSource.split(";;");
                                }else{
                                    geofences = new String[]{ geoSource };
                                }
                                final JSONArray locs = new JSONArray();
                                for(int flgs = 0; flgs < geofences.length; flgs++){
                                    final String[] geoParts = geofences[flgs].split("&");
                                    // Only entries with exactly four parts are sent, and their
                                    // values remain strings.
                                    if(geoParts.length == 4){
                                        final JSONObject loc = new JSONObject();
                                        try{
                                            loc.put("lat", geoParts[0]);
                                            loc.put("lng", geoParts[1]);
                                            loc.put("rad", geoParts[2]);
                                            loc.put("ext", geoParts[3]);
                                            locs.put(loc);
                                        }catch (Exception e) {}
                                    }
                                }
                                // The locations are sent as a JSON string, not a nested array.
                                jobj.put("locations", locs.toString());
                            }
                        }catch (Exception e) {
                            // An error in the common fields skips the whole row.
                            cursor.moveToNext();
                            continue;
                        }
                        try {
                            // Type and type-specific fields
                            final long evnTimeStamp = cursor.getLong(8);
                            // ondemand 1 gives type 3. ondemand 2 gives type 2 when the start is
                            // above 7944566400000 and type 1 otherwise. Every other ondemand value
                            // gives type 0.
                            int evntMod = cursor.getInt(3);

                            int typ = 0;
                            if(evntMod == 1) typ = 3;
                            if(evntMod == 2){
                                if(evnTimeStamp > 7944566400000L) typ = 2;
                                else typ = 1;
                            }
                            jobj.put("type", typ);

                            switch (typ){
                            
                                case 0: {   // Alarm
                                    int rtw = cursor.getInt(12);
                                    int rtm = cursor.getInt(13);
                                    // repeattype 2 or 3 is sent as it is. A valid repeattype rtw
                                    // becomes repeat_type 7 with value rtw-5, so 8 becomes 7/3. An
                                    // invalid one keeps its type and sends value 0. importEvents
                                    // reverses this mapping.
                                    if(rtw == 2 || rtw == 3){
                                        // уже есть.
                                    }else{
                                        if(Alarm.isValidRepeatType(evntMod, rtw)){
                                            rtm = rtw - 7 + 2;
                                            rtw = 7;
                                        }else {     // иначе это недействительный тип повторения
                                            rtm = 0;
                                        }
                                    }
                                
                                    // For alarms, created comes from timestart and start_time from
                                    // timetarget.
                                    jobj.put("created", cursor.getLong(8));
                                    jobj.put("alarm_type", cursor.getInt(4));
                                    jobj.put("start_time", cursor.getLong(10));
                                    jobj.put("repeat_type", rtw);   // repeattype
                                    jobj.put("repeat_value", rtm);
                                    jobj.put("defered_interval", cursor.getLong(14));
                                    // The year is computed in the device's default time zone.
                                    calendar.setTimeInMillis(cursor.getLong(10));
                                    jobj.put("year", calendar.get(Calendar.YEAR));
                                    // Months are stored 0-based and sent 1-based.
                                    final int monthVal = cursor.getInt(15) + 1;
                                    jobj.put("month", monthVal);
                                    jobj.put("day", cursor.getInt(16));
                                    jobj.put("hour", cursor.getInt(17));
                                    jobj.put("minute", cursor.getInt(18));
                                    // The stored offset in milliseconds is sent in minutes, so 10
                                    // 800 000 becomes 180.
                                    jobj.put("timezone", (int)((cursor.getLong(19))/60000));    // minutes from UTC
                                    jobj.put("utc_flag", cursor.getInt(20));
                                } break;
                                case 1: {   // Dated task
                                    int rtw = cursor.getInt(12);
                                    int rtm = cursor.getInt(13);
                                    if(rtw == 2 || rtw == 3){}
                                    else {
                                        if(Alarm.isValidRepeatType(evntMod, rtw)){
                                            rtm = rtw - 7 + 2;
                                            rtw = 7;
                                        }else {     // иначе это недействительный тип повторения
                                            rtm = 0;
                                        }
                                    }
                                    // For dated tasks the two times are swapped: created comes
                                    // from timetarget and start_time from timestart.
                                    jobj.put("created", cursor.getLong(10));
                                    jobj.put("start_time", cursor.getLong(8));
                                    jobj.put("repeat_type", rtw);   // repeattype
                                    jobj.put("repeat_value", rtm);
                                    calendar.setTimeInMillis(cursor.getLong(8));
                                    jobj.put("year", calendar.get(Calendar.YEAR));
                                    final int monthVal = cursor.getInt(15);
                                    jobj.put("month", monthVal + 1);
                                    jobj.put("day", cursor.getInt(16));
                                    jobj.put("hour", 9);
                                    jobj.put("minute", 5);
                                    jobj.put("timezone", (int)((cursor.getLong(19))/60000));    // minutes from UTC
                                } break;
                                case 2: {   // Accept
                                    // Undated tasks send lastdist as their priority.
                                    jobj.put("priority", cursor.getInt(7));
                                    jobj.put("created", cursor.getLong(10));
                                    jobj.put("hour", 9);
                                    jobj.put("minute", 5);
                                } break;
                                case 3: {   // Fast event
                                    jobj.put("start_time", cursor.getLong(8));
                                    jobj.put("created", cursor.getLong(10));
                                    jobj.put("repeat_type", cursor.getInt(12));
                                    jobj.put("repeat_value", cursor.getInt(13));
                                    jobj.put("hour", 9);
                                    jobj.put("minute", 5);
                                } break;
                            }
                          
                            // An error anywhere in this block also drops the row.
                            res.put(jobj);
                        }catch (Exception e) {
                        }
                        cursor.moveToNext();
                    }
                }cursor.close();

                // An event appears in the array only if both blocks completed.
                return res;
            }

            /** последний выданный id таблицы events, -1 без соединения */
            public final int getLastEventId() {
                // -1 means there is no handle. restoreBackup and createBackup stop on it.
                if (db == null) return -1;
                Cursor curs = null;
                int table_seq = 0;
                // SQLITE_SEQUENCE keeps the highest id ever issued for an AUTOINCREMENT table, so
                // deleted rows still count. If it has no row for events, the result is 0.
                try { curs = db.rawQuery("select seq from SQLITE_SEQUENCE where name='events'", null); }
                catch (Exception e) { curs = null; }

                if (curs != null) {
                    try {
                        if (curs.getCount() > 0)
                        {
                            curs.moveToFirst();
                            table_seq = curs.getInt(0);
                        }
                    }finally { curs.close(); }
                }else {
                    // max(id) is used only when the sequence query itself threw.
                    try { curs = db.rawQuery("select max(id) as max_id from events", null); }
                    catch (Exception e) { curs = null; }
                    if (curs == null) return table_seq;

                    try {
                        if (curs.getCount() > 0) {
                            curs.moveToFirst();
                            table_seq = curs.getInt(0);
                        }
                    }finally { curs.close(); }
                }

                // The result is 0 for an empty table.
                return table_seq;
            }

            /**
             * Builds checksum of active events
             *   crc32 - checksum of the guid list
             *   time - maximum update timestamp
             *   serial - wwwId summary
             *   count - items count
             *   On error returns the values gathered so far
             */
            public final JSONObject buildEventsChecksum() {
                final JSONObject result = new JSONObject();
                try {
                    // Zero values are filled in first, so an early return or error still gives all
                    // four keys.
                    result.put("crc32", 0);
                    result.put("time", 0L);
                    result.put("serial", 0);
                    result.put("count", 0);

                    if (!openDatabase()) return result;

                    final StringBuilder checksumString = new StringBuilder();
                    long timeSum = 0, serialSum = 0;
                    int numSum = 0;

                    // Checksums only active, pending, non-fastremove events, in the same order
                    // buildSyncJson uses.
                    final String qry = "select "
                            + " text_2, " // guid
                            + " lastupdatetime, " // utc ms
                            + " wwwid " // ordering id
                            + " from events "
                            + " where isactive=1 and isdone=0 and fastremove=0 "
                            + " order by lastupdatetime,wwwid";
                    final Cursor cursor = db.rawQuery(qry, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // Null guids are left out of the string, but their rows still count.
                            if (!cursor.isNull(0))
                                checksumString.append(cursor.getString(0)).append(',');
                            if (!cursor.isNull(1)) {
                                final long updateTime = cursor.getLong(1);
                                // "time" is the largest update time, not a sum.
                                if (updateTime > timeSum) timeSum = updateTime;
                            }
                            if (!cursor.isNull(2))
                                serialSum += cursor.getInt(2);
                            ++numSum;
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                    // Drops the trailing comma, so "a,b," becomes "a,b".
                    if (checksumString.length() > 0 && checksumString.charAt(checksumString.length() - 1) == ',')
                        checksumString.deleteCharAt(checksumString.length() - 1);

                    final CRC32 crc32 = new CRC32();
                    final String tmp = checksumString.toString();
                    // CRC32 of the UTF-8 bytes. With no events the string is empty and the CRC is
                    // 0.
                    crc32.update(tmp.getBytes(ScheduleText.utf8Charset));
                    result.put("crc32", crc32.getValue());
                    result.put("time", timeSum);
                    result.put("serial", serialSum);
                    result.put("count", numSum);
                    return result;
                } catch (Exception e) {}
                return result;
            }



            // -----------------------------------------------------------------
            public final void markEventDone(int dbId) {
                // Ignores unsaved and error ids.
                if (dbId==0 || dbId == -1000) return;
                if (!openDatabase()) return;
                final long stamp = System.currentTimeMillis();   
                // Queues the row for sending without changing wwwid or lastupdatetime, and clears
                // address, service and int_1.
                final String uqr = "update events set text_1=\"\", servicename=\"\",needsendtowww=1, visited=1,isdone=1,timedone=" + stamp + ",int_1=0 where id=" + dbId + ";";
                db.execSQL(uqr);
                Receiver.callPending = true;
            }

        
            public final Alarm getFirstEvent(int dbId) {
                // Mode 3 by id. A failed query yields the error record (dbId -1000), so callers
                // must check the id.
                ArrayList<Alarm> results = queryEventsByMode(3,dbId);
                if (results == null) return null;           
                            if (results.size() == 0) return null;
                return results.get(0);
            }

            public final EventExtras loadGeoForEvent(int dbId) {
                EventExtras extras = new EventExtras();
                // With no database the extras come back empty.
                if(!openDatabase()) return extras;
                // Geofences joined with their event, capped at 200. EventExtras gets parallel
                // lists, so index i in each list describes the same geofence.
                Cursor cursor = db.rawQuery("select g.id,g.lat,g.lng,g.radius,g.isexternal,g.wasinside,g.eventid,"+
                        "e.ondemand,e.timetarget,e.alarmed from geo g,events e where g.eventid=e.id and e.id="+dbId+" limit 200",null);
                if(cursor.getCount() == 0){
                    cursor.close();
                    return extras;
                }
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    extras.ids.add(cursor.getInt(0));
                    extras.lats.add(cursor.getDouble(1));
                    extras.lngs.add(cursor.getDouble(2));
                    extras.radii.add(cursor.getInt(3));
                    // isexternal is stored as an integer, and only 1 counts as true.
                    extras.externals.add(cursor.getInt(4) == 1);
                    extras.wasInside.add(cursor.getInt(5));
                    extras.eventIds.add(cursor.getInt(6));
                    extras.onDemands.add(cursor.getInt(7));
                    extras.timeTargets.add(cursor.getLong(8));
                    extras.alarmTimes.add(cursor.getLong(9));
                    cursor.moveToNext();
                }                               
                cursor.close();
                return extras;
            }

            // гео-фенсы активных событий; mode == 100 - все активные, с заголовками
            public final EventExtras loadActiveGeo(final int mode) {    
                EventExtras extras = new EventExtras();

                if(!openDatabase()) return extras;
                Cursor cursor = null;
                // Mode 100 takes geofences of every active, pending, started event, and fills a
                // titles list alongside the others.
                if(mode == 100){
                    extras.titles = new ArrayList<>();
                    cursor = db.rawQuery("select g.id,g.lat,g.lng,g.radius,g.isexternal,g.wasinside,g.eventid,"+
                            "e.ondemand,e.timetarget,e.alarmed,e.title from geo g,events e where g.eventid=e.id and e.isactive=1 "+
                            "and e.isdone=0 and e.timestart<"+ System.currentTimeMillis() +" limit 1500",null);
                }else{
                    // Other modes keep only ondemand-1 items and alarms in work that have not yet
                    // fired. Both queries cap at 1500 rows.
                    cursor = db.rawQuery("select g.id,g.lat,g.lng,g.radius,g.isexternal,g.wasinside,g.eventid,"+
                            "e.ondemand,e.timetarget,e.alarmed from geo g,events e where g.eventid=e.id and e.isactive=1 "+
                            "and e.isdone=0 and (e.ondemand=1 or (e.ondemand=0 and e.inwork=1 and e.alarmed=0)) "+
                            "and e.timestart<"+ System.currentTimeMillis() +" limit 1500",null);
                }                       
            
                // A failure while counting returns empty extras. The cursor is not closed on that
                // path.
                try{
                    if(cursor.getCount() == 0){
                        cursor.close();
                        return extras;
                    }
                    cursor.moveToFirst();
                }catch (Exception e) { return extras; }
            
                while (!cursor.isAfterLast()){
                    extras.ids.add(cursor.getInt(0));
                    extras.lats.add(cursor.getDouble(1));
                    extras.lngs.add(cursor.getDouble(2));
                    extras.radii.add(cursor.getInt(3));
                    extras.externals.add(cursor.getInt(4) == 1);
                    extras.wasInside.add(cursor.getInt(5));
                    extras.eventIds.add(cursor.getInt(6));
                    extras.onDemands.add(cursor.getInt(7));
                    extras.timeTargets.add(cursor.getLong(8));
                    extras.alarmTimes.add(cursor.getLong(9));
                    if(mode == 100)
                        extras.titles.add(cursor.getString(10));
                    cursor.moveToNext();
                }                               
                cursor.close();
                return extras;
            }

            /**
             * Returns events for a period starting today
             * @param days 1 = tomorrow, 7 = week, otherwise today
             */
            public final ArrayList getEventsForDay(final int days){
                // Mode 19 pre-filters with a window wide enough for the requested period.
                final ArrayList<Alarm> source = queryEventsByMode(19, days);
                final ArrayList<Alarm> dayEvents = new ArrayList<>();

                final Calendar clnd = Calendar.getInstance();
                // Start of the day is local midnight plus one second.
                clnd.set(Calendar.HOUR_OF_DAY, 0);
                clnd.set(Calendar.MINUTE, 0);
                clnd.set(Calendar.SECOND, 1);
                clnd.set(Calendar.MILLISECOND, 0);

                long checkStart = clnd.getTimeInMillis();
                long checkEnd = checkStart + 86400000L;
                // days 1 moves the window to tomorrow. days 7 stretches it to seven days, since
                // 518 400 000 ms adds six more. Any other value keeps today only.
                if (days == 1) {
                    checkStart = checkEnd;
                    checkEnd = checkStart + 86400000L;
                } else if (days == 7) {
                    checkEnd += 518400000L;
                }

                for(int i = 0; i < source.size(); i++){
                    final Alarm ev = source.get(i);
                    // An event is kept when its trigger, taking snooze into account, falls before
                    // the window end, or when it is an ondemand-1 item.
                    if(ev.getTriggerWithSnooze(checkStart, checkEnd) < checkEnd || ev.onDemand == 1) {
                        dayEvents.add(ev);
                    }
                }
                return dayEvents;
            }

            public final void setGeoWasInside(final int id, final int wasInState) {
                if (id == 0 || id == -1000) return;
                if (!openDatabase()) return;
                // Sets the stored inside/outside state of one geofence. replaceGeoFences starts
                // new rows at 2.
                db.execSQL("update geo set wasinside=" + wasInState + " where id=" + id + ";");
            }

            public final void clearEventTags(final int dbId) {
                if (!openDatabase()) return;
                cachedTags = null; // сброс кэша
                // The event id is not checked, and the links are removed without touching the tags
                // themselves.
                db.execSQL("delete from eventtags where eventid=" + dbId + ";");
            }

            // Сброс отметок посещения для событий и задач с датой
            public final void resetVisitFlags() {
                if (!openDatabase()) return;
                // Active dated items (alarms, and tasks below the undated threshold) become
                // unvisited. Finished or disabled ones become visited. Both statements clear
                // service and address.
                db.execSQL("update events set visited=0,servicename=\"\",text_1=\"\" where isdone=0 and isactive=1 and ((ondemand=0) or (ondemand=2 and timestart<7944566400000));");
                db.execSQL("update events set visited=1,servicename=\"\",text_1=\"\" where (isdone=1 or isactive=0) and ((ondemand=0) or (ondemand=2 and timestart<7944566400000));");
            }

            // Сброс отметок посещения для задач без даты
            public final void resetOpenTaskVisitFlags() {
                if (!openDatabase()) return;
                // Same as resetVisitFlags, but for undated tasks only.
                db.execSQL("update events set visited=0,servicename=\"\",text_1=\"\" where isdone=0 and isactive=1 and (ondemand=2 and timestart>7944566400000);");
                db.execSQL("update events set visited=1,servicename=\"\",text_1=\"\" where (isdone=1 or isactive=0) and (ondemand=2 and timestart>7944566400000);");
            }

            public final void deleteEvent(int dbId) {
                // Ignores unsaved and error ids.
                if (dbId == 0 || dbId == -1000) return;
                if (!openDatabase()) return;

                // Four separate statements, with no transaction: the event, its geofences, its
                // address row and its tag links. cleanupOldRecords removes geofences and links
                // whose event is gone.
                db.execSQL("delete from events where id=" + dbId + ";");
                db.execSQL("delete from geo where eventid=" + dbId + ";");
                db.execSQL("delete from bonus where int_1=" + dbId + " and int_2=0;");
                db.execSQL("delete from eventtags where eventid=" + dbId + ";");
            
            }

            public final ArrayList<TagAdapter.Tag> getAllTags(){
                // A cached list is returned directly, without touching the database.
                if(cachedTags != null)return cachedTags;

                ArrayList<TagAdapter.Tag> result = new ArrayList<>();
                if(!openDatabase()) return result;
            
                // Tags sorted by name. The SQL limit is 500, but the loop below stops at 400.
                final Cursor cursor = db.rawQuery("select id,name from tags order by name limit 500;",null);
                if(cursor == null) return result;
                int count = 0;
                try { count = cursor.getCount();
                }catch(Exception e){}
                if(count == 0){
                    cursor.close();
                    return result;
                }
                cursor.moveToFirst(); // курсор встает на позицию первой записи
            
                int secure = 0;
                while (!cursor.isAfterLast()){
                    // The pre-increment test breaks on the 401st row, so at most 400 tags are
                    // read.
                    if(++secure > 400)break;
                    final int dbId = cursor.getInt(0);
                    final String tagName = cursor.getString(1);
                    result.add(new TagAdapter.Tag(tagName,false,dbId));
                    cursor.moveToNext();
                }
                cursor.close();
                // Only a successful read is cached. A database that cannot be opened, or an empty
                // table, leaves the cache null.
                cachedTags = result;
                return result;
            }

            public final ArrayList<TagAdapter.Tag> getTagsForEvent(final int evDbId){
                final ArrayList<TagAdapter.Tag> result = new ArrayList<>();
                // Unsaved ids have no links.
                if(evDbId <= 0) return result;
                if(!openDatabase()) return result;
            
                // Tags linked to the event, sorted by name, with the same 400-row cap.
                final Cursor cursor = db.rawQuery("select t.id,t.name from tags t,eventtags et where t.id=et.tagid AND et.eventid="+evDbId+" order by t.name limit 500;",null);
                if(cursor == null) return result;
                int count = 0;
                try { count = cursor.getCount();
                }catch(Exception e){}
                if(count == 0){
                    cursor.close();
                    return result;
                }
                cursor.moveToFirst(); // курсор встает на позицию первой записи
            
                int secure = 0;
                while (!cursor.isAfterLast()){
                    if(++secure > 400)break;
                    final int dbId = cursor.getInt(0);
                    final String tagName = cursor.getString(1);
                    // Tags with a null or empty name are skipped. The rest are marked selected.
                    final boolean selected = tagName != null && tagName.length() > 0;
                    if(selected)result.add(new TagAdapter.Tag(tagName,true,dbId));
                    cursor.moveToNext();
                }
                cursor.close();
                return result;
            }

            /**
             * Returns tag ids linked to the given event id.
             */
            public final ArrayList<Integer> getTagIds(final int evDbId) {
                final ArrayList<Integer> result = new ArrayList<>();
                // Same query and 400-row cap as getTagsForEvent, but only the ids are returned.
                if (evDbId <= 0) return result;
                if (!openDatabase()) return result;
                final Cursor cursor = db.rawQuery("select t.id from tags t,eventtags et where t.id=et.tagid AND et.eventid=" + evDbId + " order by t.name limit 500;", null);
                if (cursor == null) return result;
                int count = 0;
                try { count = cursor.getCount(); } catch (Exception e) {}
                if (count == 0) { cursor.close(); return result; }
                cursor.moveToFirst();
                int secure = 0;
                while (!cursor.isAfterLast()) {
                    if (++secure > 400) break;
                    result.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
                cursor.close();
                return result;
            }

            // Пара строк из bonus2 по ключу int_1
            // 4 - guid БД и время последнего backup
            public final String[] getBonus2(final int ixd) {
                // Two empty strings are the result whenever nothing can be read, so callers never
                // receive null from here.
                final String[] result = new String[]{"", ""};
                if(!openDatabase()) return result;
                // Only the first row for the key is read. saveExtras keeps one row per key.
                final Cursor cursor = db.rawQuery("select text_1,text_2 from bonus2 where int_1=" + ixd + " limit 1;",null);
                if(cursor == null) return result;
                int count = 0;
                try { count = cursor.getCount();
                }catch(Exception e){}
                if(count == 0){
                    cursor.close();
                    return result;
                }
                if(!cursor.moveToFirst()) { cursor.close(); return result; }
                result[0] = cursor.getString(0);
                result[1] = cursor.getString(1);
                // Null columns become empty strings.
                if(result[0] == null) result[0] = "";
                if(result[1] == null) result[1] = "";
                cursor.close();
                return result;
            }

            public final long[] getSyncInfo(final int dbId) {
                // -1 in either slot means the row was not found. importEvents checks both slots
                // before comparing.
                final long[] result = new long[]{ -1, -1 };
                Cursor cursor = null;
                try {
                    final String qry = "select wwwid,lastupdatetime from events where id=" + dbId + ";";
                    // Uses db without opening it.
                    cursor = db.rawQuery(qry, null);
                    if(cursor != null)
                        if(cursor.getCount() > 0 && cursor.moveToFirst()) {
                            result[0] = cursor.getInt(0);
                            result[1] = cursor.getLong(1);
                        }
                }finally { if(cursor != null)cursor.close(); }
                return result;
            }

            public final void cleanupOldRecords(){
                // All steps share one try, so an error skips the remaining deletions.
                try {
                    if (!openDatabase()) return;
                    // удаление истории старее шести суток
                    final long historyLimit = System.currentTimeMillis() - 86400000 * 6;
                    // History older than six days is removed. 86 400 000 × 6 = 518 400 000 still
                    // fits in an int.
                    db.execSQL("delete from history where timer<" + historyLimit + ";");

                    // удалить быстро удаляемые завершённые события старее 14 часов
                    final long periodAgo = System.currentTimeMillis() - 14 * 3600000; // minus 14 hours
                    // Finished fastremove events whose target is more than 14 hours old are
                    // removed. The next statement removes every finished event completed more than
                    // 14 hours plus 114 days ago. The last two drop tag links and geofences whose
                    // event no longer exists.
                    db.execSQL("delete from events where (isactive=0 or isdone=1) and fastremove=1 and timetarget<" + periodAgo + ";");
                    // удаление завершённых более 114 суток назад
                    db.execSQL("delete from events where (isactive=0 or isdone=1) and timedone<" + (periodAgo - 9849600000L) + ";");
                    // удаление меток, не отвечающих событиям
                    db.execSQL("delete from eventtags where eventid not in (select id from events);");
                    // удаление геопозиций, не отвечающих событиям
                    db.execSQL("delete from geo where eventid not in (select id from events);");

                } catch (Exception e) {

                }
            }

            /**
             * Sets search term to filter events by title/description contents.
             * A positive tag id replaces the text filter.
             */
            public final void setSearchFilter(String term, int tagId) {
                // A positive tag id clears the text filter, so the two filters never apply
                // together.
                if (tagId > 0) term = "";
                // Lowercased here, because queryEvents compares it against lowercased titles and
                // descriptions. null becomes "".
                searchText = (term != null ? term : "").toLowerCase();
                // A value of 0 or below turns the tag filter off in mode 11.
                tagFilter = tagId;
            }

            /**
             * Imports events received from the server.
             * Returns ids of imported events that are done or inactive.
             */
            public final ArrayList<Integer> importEvents(JSONArray remoteArray) {
                // Returns the ids of imported events that the server reports as done or disabled.
                final ArrayList<Integer> affectedIds = new ArrayList<>();
                final long now = System.currentTimeMillis();
                // An empty array returns before the database is opened.
                if (remoteArray.length() == 0) return affectedIds;
                if (!openDatabase()) return affectedIds;
                for (int i = 0; i < remoteArray.length(); i++) {
                    JSONObject remoteEvt;
                    // Entries that are not objects are skipped.
                    try { remoteEvt = remoteArray.getJSONObject(i); } catch (Exception e) { continue; }
                    Alarm evt = new Alarm();
                    int type;              
                    try {
                        evt.uniqId = remoteEvt.getString("globalid");
                        final int remoteSequence = remoteEvt.getInt("serial");
                        final long remoteTimestamp = remoteEvt.getLong("update_time");
                        // findEventId looks up the server guid and, on a match, fills evt with the
                        // stored id and fields.
                        final int localId = findEventId(evt);
                        if(localId > 0){
                            // An existing event is reloaded in full, so fields the server omits
                            // keep their local values. The non-zero dbId makes insertEvent update
                            // instead of insert.
                            evt = getFirstEvent(localId);
                            final long[] syncInfo = getSyncInfo(localId); // 0 wwwid 1 lastupdatetime
                            if(syncInfo[0] != -1 && syncInfo[1] != -1){
                                final int wwwIdNow = (int)syncInfo[0];
                                final long lastWwwContact = syncInfo[1];

                                // Same version on both sides: the stored stamps are rewritten with
                                // needsendtowww=0, and the entry is skipped.
                                if(wwwIdNow == remoteSequence && lastWwwContact == remoteTimestamp) {
                                    setSyncState(localId, 0, remoteSequence, remoteTimestamp);
                                    continue; // обновление не требуется
                                }
                                // A newer local row is flagged for sending with its own stamps and
                                // is not overwritten.
                                if(lastWwwContact > remoteTimestamp) { // local event is newer, than event received
                                    setSyncState(localId, 1, wwwIdNow, lastWwwContact);
                                    continue; // обновление не требуется
                                }
                            }
                            // иначе - выполняем обновление
                        }

                        // Type 0 is an alarm (ondemand 0), 1 a dated task, and 3 an ondemand-1
                        // item. Any other type becomes an undated task, type 2.
                        type = remoteEvt.getInt("type");
                        if(type == 0){
                            evt.onDemand = 0;
                        }else if(type == 1){
                            evt.onDemand = 2;
                            evt.hour = 9;
                            evt.minute = 5;
                        }else if(type == 3){
                            evt.onDemand = 1;
                        }else{
                            evt.onDemand = 2;
                            // Undated tasks get a start above the 7944566400000 threshold, which
                            // the queries use to tell them from dated tasks.
                            evt.startTime = 7952342400000L;
                            evt.hour = 9;
                            evt.minute = 5;
                            type = 2;
                        }
                        evt.title = remoteEvt.getString("title");
                        evt.desc = remoteEvt.getString("desc");
                        evt.email = remoteEvt.getString("email");
                        evt.phone = remoteEvt.getString("phone");
                    
                        // State codes match buildSyncJson: 20 active, 30 done, 40 disabled. Any
                        // other code means done and disabled.
                        final int state = remoteEvt.getInt("state");
                        switch(state){
                            case 20:{   // active, not done
                                evt.isDone = 0;
                                evt.isActive = 1;
                            } break;
                            case 30: {  // done
                                evt.isDone = 1;
                                evt.isActive = 1;
                            } break;
                            case 40: {  // disabled
                                evt.isDone = 0;
                                evt.isActive = 0;
                            } break;
                            default: {
                                evt.isDone = 1;
                                evt.isActive = 0;
                            }
                        }
                        // The server's state is saved before the dead-alarm rule below can change
                        // isDone.
                        final int remoteDone = evt.isDone, remoteActive = evt.isActive;

                        if(remoteEvt.has("tags")){
                            final String tagsWholeString = remoteEvt.getString("tags");
                            if(tagsWholeString != null && tagsWholeString.length() > 0){
                                // Server tags arrive comma-joined. lastRung holds their count, as
                                // queryEvents does with the stored count.
                                evt.tags = tagsWholeString.split(",");
                                evt.lastRung = evt.tags.length;
                            }
                        }

                        String locVal = "";
                        final ArrayList<Double> latLst = new ArrayList<>();
                        final ArrayList<Double> lngLst = new ArrayList<>();
                        final ArrayList<Integer> rdLst = new ArrayList<>();
                        final ArrayList<Boolean> extLst = new ArrayList<>();
                        if(remoteEvt.has("locations"))
                            locVal = remoteEvt.getString("locations");

                        // A locations string of 5 characters or fewer is ignored.
                        if(locVal != null)
                        if(locVal.length() > 5){
                            // попытки разобрать массив, в том числе обрезанный
                            JSONArray locations = null;
                            // Parsing is retried with "]", "}]" or "\"}]" appended, so a cut-off
                            // string can still parse.
                            // '[{"lat":"55.7","lng":"37.6","rad":"100","ext":"0"' parses once "}]"
                            // is added.
                            try { locations = new JSONArray(locVal); } catch (Exception e) {}
                            if(locations == null) try { locations = new JSONArray(locVal + "]"); } catch (Exception e) {}
                            if(locations == null) try { locations = new JSONArray(locVal + "}]"); } catch (Exception e) {}
                            if(locations == null) try { locations = new JSONArray(locVal + "\"}]"); } catch (Exception e) {}
                        
                            if(locations != null){
                                for(int ll = 0; ll < locations.length(); ll++){
                                    try{
                                        final JSONObject loc = locations.getJSONObject(ll);
                                        // Values arrive as strings, as buildSyncJson sends them.
                                        // An entry with a bad number is skipped, and the others
                                        // are kept.
                                        final double latValue = Double.parseDouble(loc.getString("lat"));
                                        final double lngValue = Double.parseDouble(loc.getString("lng"));
                                        final int rad = Integer.parseInt(loc.getString("rad"));
                                        final int ext = Integer.parseInt(loc.getString("ext"));
                                        latLst.add(latValue);
                                        lngLst.add(lngValue);
                                        rdLst.add(rad);
                                        extLst.add(ext == 1);
                                    }catch (Exception e){}
                                }
                            }
                        }

                        boolean dead = false;
                        switch (type){
                            case 0: {
                                evt.hour = remoteEvt.getInt("hour");
                                evt.minute = remoteEvt.getInt("minute");
                                // Minutes from UTC are stored in milliseconds, so 180 becomes 10
                                // 800 000.
                                evt.timezone = remoteEvt.getInt("timezone") * 60 * 1000;   // минуты в миллисекунды
                                // Months are sent 1-based and stored 0-based.
                                evt.month = remoteEvt.getInt("month") - 1;
                                evt.day = remoteEvt.getInt("day");
                            
                                int typ = remoteEvt.getInt("repeat_type");
                                int val = remoteEvt.getInt("repeat_value");
                                // Reverse of the export mapping. repeat_type 7 with value 3 gives
                                // dataType 8. Value 1 gives dataType 1, and a value of 0 or less
                                // gives 0. Types 2 and 3 keep their value, and any other type
                                // keeps its number with a day mask of 0.
                                if (typ == 2 || typ == 3) {     // год или месяц
                                    
                                } else {
                                    if (typ == 7) {    // повтор по неделе
                                        typ = 1;
                                        if (val == 1) {
                                            val = 0;
                                        } else {
                                            if (val < 1) {
                                                val = 0;
                                                typ = 0;
                                            } else {
                                                val += 7;
                                                typ = val - 2;
                                                val = 0;
                                            }
                                        }
                                    } else val = 0;
                                    
                                }
                                evt.dataType = typ;
                                evt.setDaysOfWeekMask(val);

                                // For alarms, start_time goes to timestamp and created to
                                // startTime, mirroring the export.
                                evt.timestamp = remoteEvt.getLong("start_time");
                                evt.startTime = remoteEvt.getLong("created");
                                evt.soundCount = remoteEvt.getInt("alarm_type");
                                evt.snoozeUntil = remoteEvt.getLong("defered_interval");
                                evt.fixedFlag = remoteEvt.getInt("utc_flag");

                                // разовый будильник, сработавший более двух суток назад
                                dead = evt.dataType == 0 && evt.soundCount > 0 && evt.timestamp < now - 172800000L;

                                // A one-time alarm (dataType 0) with a sound count above 0 and a
                                // target more than two days (172 800 000 ms) past is marked done
                                // now.
                                if(dead){
                                    evt.isDone = 1;
                                    evt.doneTime = now;
                                }                          
                            } break;
                            case 1: {   // задача с датой
                                evt.hour = 9;
                                evt.minute = 5;
                                evt.timezone = remoteEvt.getInt("timezone") * 60 * 1000;   // минуты в миллисекунды
                                evt.month = remoteEvt.getInt("month") - 1;
                                evt.day = remoteEvt.getInt("day");
                                int typ = remoteEvt.getInt("repeat_type");
                                int val =   remoteEvt.getInt("repeat_value");
                                if (typ == 2 || typ == 3) {     // год или месяц
                                
                                } else {
                                    if (typ == 7) {    // повтор по неделе
                                        typ = 1;

                                        if (val == 1) {
                                            val = 0;
                                        } else {
                                            if (val < 1) {
                                                val = 0;
                                                typ = 0;
                                            } else {
                                                val += 7;
                                                typ = val - 2;
                                                val = 0;
                                            }
                                        }
                                    }else val = 0;
                            
                                }
                                evt.dataType = typ;
                                evt.setDaysOfWeekMask(val);

                                // For dated tasks the times are swapped, as in the export.
                                evt.startTime = remoteEvt.getLong("start_time");
                                evt.timestamp = remoteEvt.getLong("created");

                            } break;
                            case 3: {   // fast event
                                evt.hour = 9;
                                evt.minute = 5;
                                // Fast events take repeat type and mask as sent.
                                evt.dataType = remoteEvt.getInt("repeat_type");
                                evt.setDaysOfWeekMask(remoteEvt.getInt("repeat_value"));
                                evt.startTime = remoteEvt.getLong("start_time");
                                evt.timestamp = remoteEvt.getLong("created");

                            } break;
                            default: {  // задача без даты
                                // Undated tasks keep their priority in lastDist.
                                evt.lastDist = remoteEvt.getInt("priority");
                                evt.timestamp = remoteEvt.getLong("created");
                                evt.onDemand = 2;
                                evt.startTime = 7952342400000L;
                                evt.hour = 9;
                                evt.minute = 5;
                            }
                        }

                        // The trigger time is recomputed from the imported fields before saving.
                        evt.updateTimestamp();
                        // Inserts a new row, or updates the existing one when evt came from
                        // getFirstEvent.
                        final int res = insertEvent(evt, latLst, lngLst, rdLst, extLst);
                        evt.dbId = res;
                        if(res > 0){
                            // The server's done or disabled state, saved before the dead-alarm
                            // rule, decides whether the id is reported.
                            if(remoteDone != 0 || remoteActive == 0)
                                affectedIds.add(res);
                            // A dead alarm is saved again with a new version, so its done state is
                            // queued for sending.
                            if(dead) updateEvent(evt,true);
                            else {
                                // insertEvent stores a new row active and not done: keep the server's state
                                db.execSQL("update events set isdone=?,isactive=? where id=?", new Object[]{remoteDone, remoteActive, res});
                                // Otherwise the server's done and active values are written,
                                // because insertEvent always stores new rows as active and
                                // pending. markSynced then takes the server's wwwid and stamp and
                                // clears needsendtowww and visited, so the row is not sent back.
                                markSynced(res,remoteSequence,remoteTimestamp);    // remoteEvt wwwid, lastupdatetime
                            }
                            // Tags are linked after the row exists. syncEventTags returns at once
                            // when evt has no tags.
                            syncEventTags(evt); // синхронизировать теги
                        }
                    } catch (Exception e) { }
                }
                return affectedIds;
            }

            // Обновление состояния посещения события без смены гуида.
            public final void markVisited(int dbId,int visited,String service, String addr) {
                // Same as updateVisitState, keeping the event's guid.
                updateVisitState(dbId,visited,service,addr,false);
            }
            
            // Есть ли запись bonus, text_1 которой оканчивается строкой без первого символа
            public final boolean hasBonusSuffix(final String addrsrvc) {
                boolean result = false;
                try{
                    // Any error, including a failed query, gives false.
                    if(!openDatabase()) return result;
                    if(addrsrvc == null) return false;
                    if(addrsrvc.length() < 2) return false;
                    final String str = addrsrvc.replace("\"","").trim();
                    if(str.length() < 2) return false;
                    // The first character is dropped, and the rest must end some address: "xabc"
                    // becomes like "%abc". SQLite LIKE ignores ASCII case, and any '%' or '_' left
                    // in the text acts as a wildcard.
                    final String s = str.substring(1);
                    int rows = -1;
                    final String qry = "select int_1 from bonus where text_1 like \"%" + s + "\" limit 1";
                    final Cursor cursor = db.rawQuery(qry, null);
                    if(cursor != null) try{ rows = cursor.getCount();cursor.close(); } catch(Exception e){}
                    // rows stays -1 when the count fails, which also gives false.
                    result = rows > 0;
                } catch(Exception e){}
                return result;
            }
                                                    
            public final void setSyncState(int dbId,int required, int wwwId, long time) {
                if(!openDatabase()) return;
                // Anything other than 0 or 1 becomes 0, so 5 is stored as 0.
                required = required < 0 || required > 1 ? 0 : required;
                // Writes the flag and the given version stamps exactly as passed.
                db.execSQL("update events set needsendtowww="+required+",wwwid="+wwwId+",lastupdatetime="+time+" where id="+dbId+";");
            }
                                                    
            // Есть ли событие, sounduri которого оканчивается строкой без первого символа
            public final boolean hasSoundUri(final String writeUr) {
                boolean result = false;
                try{
                    if(!openDatabase()) return result;
                    // A null argument throws here, the catch turns it into false, and the same
                    // suffix match as hasBonusSuffix runs against sounduri.
                    if(writeUr.length() < 2) return false;
                    final String str = writeUr.replace("\"","").trim();
                    if(str.length() < 2) return false;
                    final String s = str.substring(1);
                    int rows = -1;
                    final String qry = "select id from events where sounduri like \"%" + s + "\" limit 1";
                    final Cursor cursor = db.rawQuery(qry, null);
                    if(cursor != null) try{ rows = cursor.getCount();cursor.close(); } catch(Exception e){}
                    result = rows > 0;
                } catch(Exception e){}
                return result;
            }

            public final void markSynced(int dbId, int wwwId, long lastChange) {
                if(!openDatabase()) return;
                // Stores the server's version, clears the send flag, and resets visited.
                db.execSQL("update events set needsendtowww=0,visited=0,wwwid="+wwwId+",lastupdatetime="+lastChange+" where id="+dbId+";");
            }

            public final boolean openDatabase() {
                // The store that opens last becomes the shared instance, even if instance was
                // cleared by releaseDatabase.
                instance = this;
                // When already marked open, it reopens only if the handle is missing or closed,
                // and clears the flag if reopening fails.
                if(open){
                    if(db == null){
                        db = openDb();
                        if(db == null) open = false;
                    } else {
                        if(!db.isOpen()){
                            db = openDb();
                            if(db == null) open = false;
                        }
                    }
                    return open;
                }
                    
                // First open: success is recorded in open and returned.
                open = (db = openDb()) != null;
                return open;
            }

    // Сброс кэша адреса и сохранение события
    public final void clearDescriptionAndUpdate(Alarm alarm) {
        // Empties the cached address field and saves the event with a new sync version.
        if(alarm == null) return;
        alarm.addressCache = "";
        updateEvent(alarm,true);
    }

            public final void replaceGeoFences(int eventId, ArrayList<Double> lats, ArrayList<Double> lngs, ArrayList<Integer> rads, ArrayList<Boolean> inexts) {
                // The error id is ignored. Other ids, including 0, still run the delete.
                if(eventId == -1000) return;
                final boolean hasOther = lats != null;
                // Old geofences are always deleted first. null lats leaves the event with none.
                db.execSQL("delete from geo where eventid=" +  eventId + ";");
                if(!hasOther) return;// ничего сделать нельзя
                try{
                    // The lists are parallel: index i of lats, lngs, rads and inexts describes one
                    // geofence. New rows start with wasinside=2.
                    for(int i = 0; i < lats.size(); i++){
                        final int isExtVal = inexts.get(i)?1:0;
                        final String geoSql = "insert into geo (lat,lng,radius,isexternal,wasinside,eventid)  values ("+String.valueOf(lats.get(i))+","+String.valueOf(lngs.get(i))
                            +","+String.valueOf(rads.get(i))+","+isExtVal+","+2+","+ eventId+");";
                        db.execSQL(geoSql);
                    }
                }catch (Exception e){
                    // On failure the remaining inserts are skipped, the rows already inserted
                    // stay, and at most one toast per minute is shown, tracked through
                    // lastToastTime.
                    if(System.currentTimeMillis() - lastToastTime > 60000) {
                        lastToastTime = System.currentTimeMillis();
                        Toast.makeText(MyApplication.appContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Связь событие-тег: возвращает id существующей или созданной связи
            public final int linkTag(final int evId, final int tagId) {
                // Both ids must be positive, so 0 means no link.
                if(evId <= 0 || tagId <= 0) return 0;
                if(!openDatabase()) return 0;
            
                // An existing link is reused, so calling this twice never creates a duplicate.
                final Cursor cursor = db.rawQuery("select id from eventtags where tagid="+tagId+" and eventid="+evId+" limit 1;",null);
                if(cursor == null) return 0;            
                int count = 0;
                try { count = cursor.getCount();
                }catch(Exception e){}
                if(count == 0){ // Если ссылки нет - создаем и в случае успеха - возвращаем идентификатор
                    cursor.close();
                    // A new link is inserted and its id read back through last_insert_rowid.
                    db.execSQL("insert into eventtags(tagid,eventid) values (\""+tagId+"\",\""+evId+"\");");
                    final Cursor insertCursor = db.rawQuery("select last_insert_rowid()",null);
                    if(insertCursor.getCount() == 0){
                        insertCursor.close();
                        return 0; // вставка не удалась
                    }
                    insertCursor.moveToFirst();                    
                    final int retVal = insertCursor.getInt(0);  // Возвращаемый идентификатор
                    insertCursor.close();
                    return retVal;
                }
            
                //Существует - возвращаем идентификатор ссылки
                cursor.moveToFirst();
                final int dbId = cursor.getInt(0);
                cursor.close();
                return dbId;
            }
                        
            // Возвращает массив имен тегов для данного события и задает его в evt.tags
            public final String[] loadTagNames(final Alarm evt) {
                // Uses getTagsForEvent, so empty names are skipped and at most 400 tags are read.
                // An unsaved event gets an empty array.
                final ArrayList<TagAdapter.Tag> dbTags = getTagsForEvent(evt.dbId);         // Получим все теги
                final String[] tagStrings = new String[dbTags.size()];
                for(int i = 0; i < dbTags.size(); i++){
                    tagStrings[i] = dbTags.get(i).text;
                }
                // The event's tags field is replaced as well as returned.
                evt.tags = tagStrings;
                return tagStrings;
            }

            // Запись пары строк в bonus2 по ключу
            public final void saveExtras(int iXd, String pr1, String pr2) {
                if(!openDatabase()) return;
                // null values are stored as empty strings.
                if(pr1 == null) pr1 = "";
                if(pr2 == null) pr2 = "";
                // The old row for the key is deleted first, so each key holds one row and
                // getBonus2 reads it back.
                db.execSQL("delete from bonus2 where int_1="+iXd+";");

                final String saveStr = "insert into bonus2(int_1,text_1,text_2) values ("+iXd+",\"" + pr1 + "\",\"" + pr2 + "\");";
                db.execSQL(saveStr);
            }
}
