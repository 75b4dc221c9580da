/*
 * Holds one reminder's settings, converts it to and from a flat JSON object whose values are all
 * strings, and works out when it should next fire. The static fields todayNoonMillis, todayWeekKey
 * and currentDate are set by refreshToday and read by currentZoneOffset and the day comparisons,
 * so refreshToday has to run before isDoneToday, wasDoneYesterday or isDueTomorrow give useful
 * answers. updateTimestamp rebuilds the saved wall-clock time in the device zone from the offset
 * recorded in timezone. calcNextTrigger picks a recurrence rule from onDemand and dataType, moves
 * startTime or timestamp past the reference time, and writes day and month back. onDemand 2 keeps
 * its time in startTime and onDemand 0 in timestamp.
 */
package app.alarm;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

import app.text.ScheduleText;

public final class Alarm
{
  /**
   * Today at 12:12:12.012 in the default zone, set by refreshToday and -1 before that; the day
   * tests compare against it with a one-second tolerance.
   */
  public static long todayNoonMillis = -1;
  /**
   * Week key of today in the form year*100+week, produced by weekKey.
   */
  public static int todayWeekKey = -1;
  /**
   * Instant that currentZoneOffset uses to decide whether daylight time applies, so offsets follow
   * the last refreshToday call rather than the clock.
   */
  public static Date currentDate = new Date();

  /**
   * Free-text fields copied to and from JSON; soundUri starts as "default" when no JSON value
   * replaces it.
   */
  public int dbId=0;public String uniqId="";public String title="";public String desc="";public String phone="";public
  String email="";public String label="";public String soundUri="default";public String googleAddr="";
  /**
   * dataType selects the branch of calcNextTrigger, or for onDemand 1 the offset added to
   * doneTime. dayOfWeek is compared with Calendar.DAY_OF_WEEK values, and weekDays is the bit mask
   * passed to setDaysOfWeekMask.
   */
  public int dataType=0;public int dayOfWeek=0;public int weekDays=0;
  /**
   * hour and minute are the wall-clock time of the trigger. day and month are day-of-month and
   * zero-based Calendar.MONTH, and calcNextTrigger rewrites them after moving the trigger.
   */
  public int hour=0;public int minute=0;public int day=0;public int month=0;public int mapPoints=0;
  /**
   * timezone is the UTC offset in milliseconds that the stored instant was saved under. fixedFlag
   * 1 skips rebuilding the time in the device zone. onDemand chooses between startTime (1 and 2)
   * and timestamp (0).
   */
  public int timezone=0;public int fixedFlag=0;public int onDemand=0;
  public int isActive=1;public int isDone=0;
  public int userId=0;public int groupId=0;public int wwwId=0;public int inWork=0;
  public int alarmed=0;public int soundCount=0;public int fastRemove=0;public int visited=0;
  /**
   * snoozeUntil replaces a passed trigger only inside getTriggerWithSnooze.
   */
  public long timestamp=0;public long doneTime=0;public long startTime=0;public long snoozeUntil=0;
  /**
   * Written to JSON only for onDemand 2; every other mode serializes "-1".
   */
  public int lastDist=-1;
  /**
   * Indexed by Calendar.DAY_OF_WEEK in calcNextTrigger case 3 (1 is Sunday, 7 is Saturday), and by
   * bit position in setDaysOfWeekMask. fromJson may replace it with an array of another length.
   */
  public boolean[] daysOfWeek = {false,false,false,false,false,false,false,false,false};

  public EventExtras geoPoints = null;

  /**
   * tags is split from and joined into one string with "@@" as separator; null means no tags.
   */
  public String addressCache=null;public String[]tags=null;
  public boolean changed=false;public boolean muted=false;
  public int lastRung=0;
  /**
   * Day-normalized values cached by alarmDayNoon and doneDayNoon; any positive value is returned
   * as is, so a caller must reset them to -1 to force recomputation.
   */
  public long cachedDayNoon=-1;public int cachedDayWeek=-1;
  public long cachedDoneNoon=-1;public int cachedDoneWeek=-1;
  /**
   * Sentinel chosen so the first offsetChanged call reports a change for any real offset.
   */
  public int lastZoneOffset=-1000000000;

  /* ---- static helpers ---- */
  public static TimeZone timeZoneForOffset(int offsetMs)
  {
    // Builds an id like "GMT+5:30". Example: 19800000 ms is 330 minutes, which gives hours 5 and
    // minutes "30"; -12600000 gives "GMT-3:30".
    int absMs = Math.abs(offsetMs);
    int totalMin = absMs / 60000;
    int hours = totalMin / 60;
    int mins = totalMin % 60;
    String hStr = Integer.toString(hours);
    String mStr = Integer.toString(mins);
    // Pads minutes to two digits, so 60 minutes of offset becomes "1:00" and not "1:0".
    if (mStr.length() < 2) mStr = "0" + mStr;
    String sign = offsetMs >= 0 ? "GMT+" : "GMT-";
    String tzId = sign + hStr + ":" + mStr + "";
    try
    {
      return TimeZone.getTimeZone(tzId);
    }
    catch (Exception e)
    {
      String[] ids = TimeZone.getAvailableIDs(offsetMs);
      if (ids != null && ids.length > 0)
      {
        try { return TimeZone.getTimeZone(tzId); }
        catch (Exception ignored) {}
      }
    }
    // Reached only when the lookups above throw; the device's default zone is used then.
    return TimeZone.getDefault();
  }

  /* ---- JSON deserialization ---- */
  public final String fromJson(String jsonStr)
  {
    // Returns the raw geopoints string on success. It returns "" for null, for input shorter than
    // two characters after trimming, and for any parse failure. Fields assigned before a failure
    // keep their new values, and keys absent from the object leave the current values untouched.
    if (jsonStr == null)
    {
      return "";
    }
    jsonStr = jsonStr.trim();
    if (jsonStr.length() < 2)
    {
      return "";
    }
    jsonStr = jsonStr.trim();
    if (jsonStr.length() < 2)
    {
      return "";
    }

    try
    {
      JSONObject obj = new JSONObject(jsonStr);
      if (obj.has("title")) title = obj.getString("title");
      if (obj.has("desc")) desc = obj.getString("desc");
      if (obj.has("phone")) phone = obj.getString("phone");
      if (obj.has("email")) email = obj.getString("email");
      if (obj.has("sounduri")) soundUri = obj.getString("sounduri");
      if (obj.has("days_of_week"))
      {
        String dow = obj.getString("days_of_week");
        boolean[] arr;
        if (dow == null || dow.length() < 2)
        {
          arr = new boolean[0];
        }
        else
        {
          // Tokens are separated by ",,", and anything other than "0" counts as set. Example:
          // "0,,1,,1" gives {false, true, true}.
          String[] parts = dow.split(",,");
          arr = new boolean[parts.length];
          for (int i = 0; i < parts.length; i++) {arr[i] = !parts[i].equals("0");}
        }
        daysOfWeek = arr;
      }
      if (obj.has("data_type")) dataType = Integer.parseInt(obj.getString("data_type"));
      if (obj.has("day_week")) dayOfWeek = Integer.parseInt(obj.getString("day_week"));
      if (obj.has("week_days")) weekDays = Integer.parseInt(obj.getString("week_days"));
      if (obj.has("timestamp")) timestamp = Long.parseLong(obj.getString("timestamp"));
      if (obj.has("donetime")) doneTime = Long.parseLong(obj.getString("donetime"));
      if (obj.has("starttime")) startTime = Long.parseLong(obj.getString("starttime"));
      if (obj.has("hour")) hour = Integer.parseInt(obj.getString("hour"));
      if (obj.has("minute")) minute = Integer.parseInt(obj.getString("minute"));
      if (obj.has("day")) day = Integer.parseInt(obj.getString("day"));
      if (obj.has("month")) month = Integer.parseInt(obj.getString("month"));
      if (obj.has("timezone")) timezone = Integer.parseInt(obj.getString("timezone"));
      if (obj.has("ondemand")) onDemand = Integer.parseInt(obj.getString("ondemand"));
      if (obj.has("isactive")) isActive = Integer.parseInt(obj.getString("isactive"));
      if (obj.has("isdone")) isDone = Integer.parseInt(obj.getString("isdone"));
      if (obj.has("userid")) userId = Integer.parseInt(obj.getString("userid"));
      if (obj.has("groupid")) groupId = Integer.parseInt(obj.getString("groupid"));
      if (obj.has("wwwid")) wwwId = Integer.parseInt(obj.getString("wwwid"));
      if (obj.has("inWork")) inWork = Integer.parseInt(obj.getString("inWork"));
      if (obj.has("alarmed")) alarmed = Integer.parseInt(obj.getString("alarmed"));
      if (obj.has("mappoints")) mapPoints = Integer.parseInt(obj.getString("mappoints"));
      if (obj.has("lastdist")) lastDist = Integer.parseInt(obj.getString("lastdist"));
      if (obj.has("sound_count")) soundCount = Integer.parseInt(obj.getString("sound_count"));
      if (obj.has("fastremove")) fastRemove = Integer.parseInt(obj.getString("fastremove"));
      if (obj.has("visited")) visited = Integer.parseInt(obj.getString("visited"));
      if (obj.has("db_id")) dbId = Integer.parseInt(obj.getString("db_id"));
      if (obj.has("google_addr")) googleAddr = obj.getString("google_addr");
      if (obj.has("uniq_id")) uniqId = obj.getString("uniq_id");
      if (obj.has("tags_name"))
      {
        String tn = obj.getString("tags_name");
        tags = null;
        // An empty or missing tag string leaves tags null; "a@@b" gives {"a", "b"}.
        if (tn != null && tn.length() != 0) tags = tn.split("@@");
      }

      String geopoints = "";
      if (obj.has("geopoints")) geopoints = obj.getString("geopoints");

      // The cached address is cleared on every successful load.
      addressCache = "";
      // onDemand 2 alarms with startTime beyond this fixed threshold are pinned to 09:05;
      // offsetChanged and toJson apply the same rule.
      if (onDemand == 2 && startTime > 7944566400000L)
      {
        hour = 9;
        minute = 5;
      }
      return geopoints;
    }
    catch (Exception e)
    {
      return "";
    }
  }

  public final String joinTags()
  {
    // Skips null and empty entries, builds "@@a@@b", then drops the first two characters. Example:
    // {"a", "", "b"} gives "a@@b".
    if (tags == null) return "";
    String res = "";
    for (int i = 0; i < tags.length; i++)
    {
      if (tags[i] != null && tags[i].length() != 0)
      {
        res = res + "@@" + tags[i];
      }
    }
    // A non-empty result is always at least three characters here, so the leading separator is the
    // only part removed.
    if (res.length() > 1) res = res.substring(2);
    return res;
  }

  public final String toJson(EventExtras points)
  {
    // Writes every number as a decimal string so fromJson's parseInt/parseLong calls can read it
    // back. inWork, alarmed and visited are always written as "0", so they never round-trip. Any
    // exception is swallowed, and the keys already put are still returned.
    JSONObject obj = new JSONObject();

    try
    {
      // Applies the 09:05 rule to the live fields before they are written.
      if (onDemand == 2 && startTime > 7944566400000L)
      {
        hour = 9;
        minute = 5;
      }

      obj.put("title", ScheduleText.stripHtml(title));
      obj.put("desc", ScheduleText.stripHtmlKeepNewlines(desc));
      obj.put("phone", ScheduleText.stripHtml(phone));
      obj.put("email", ScheduleText.stripHtml(email));
      obj.put("data_type", "" + dataType);
      String dowStr = "";
      for (int i = 0; i < daysOfWeek.length; ++i)
      {
        dowStr = dowStr + ",," + (daysOfWeek[i] ? 1 : 0);
      }
      // Removes the leading ",," from the joined flags; nine false flags give
      // "0,,0,,0,,0,,0,,0,,0,,0,,0", and an empty array gives "".
      obj.put("days_of_week", dowStr.length() > 1 ? dowStr.substring(2) : String.valueOf(dowStr));
      obj.put("day_week", "" + dayOfWeek);
      obj.put("week_days", "" + weekDays);
      obj.put("timestamp", "" + timestamp);
      obj.put("hour", "" + hour);
      obj.put("minute", "" + minute);
      obj.put("day", "" + day);
      obj.put("month", "" + month);
      obj.put("timezone", "" + timezone);
      obj.put("ondemand", "" + onDemand);
      obj.put("isactive", "" + isActive);
      obj.put("isdone", "" + isDone);
      obj.put("userid", "" + userId);
      obj.put("groupid", "" + groupId);
      obj.put("wwwid", "" + wwwId);
      obj.put("inWork", "0");
      obj.put("donetime", "" + doneTime);
      obj.put("starttime", "" + startTime);
      obj.put("alarmed", "0");
      obj.put("mappoints", "" + mapPoints);
      obj.put("lastdist", onDemand == 2 ? ("" + lastDist) : "-1");
      obj.put("sounduri", "" + soundUri);
      obj.put("sound_count", "" + soundCount);
      obj.put("fastremove", "" + fastRemove);
      obj.put("visited", "0");
      obj.put("db_id", "" + dbId);
      obj.put("google_addr", "" + googleAddr);
      obj.put("uniq_id", "" + uniqId);
      obj.put("tags_name", joinTags());
      // With no points the key is still written as "", which fromJson reads back as an empty
      // geopoints string.
      if (points == null)
      {
        obj.put("geopoints", "");
      }
      else
      {
        obj.put("geopoints", points.serialize());
      }
    }
    catch (Exception e)
    {
    }

    return obj.toString();
  }

  public Alarm()
  {
    // A new alarm starts out saved under the device's current offset, so updateTimestamp initially
    // rebuilds its time without shifting it.
    timezone = currentZoneOffset();
  }

  /* ---- static day helpers ---- */
  public static boolean isValidRepeatType(int onDemand, int dataType)
  {
    // True only for onDemand 0 or 2 with dataType 7 through 76; these are the types that
    // calcNextTrigger's default branch steps by repeatPeriodDays.
    return (onDemand == 0 || onDemand == 2) && dataType >= 7 && dataType < 77;
  }

  public static TimeZone currentTimeZone()
  {
    // Builds a GMT-offset zone from the current total offset rather than returning the default
    // zone with its rules.
    return timeZoneForOffset(currentZoneOffset());
  }

  public static int currentZoneOffset()
  {
    // Adds DST savings when currentDate falls in daylight time. Example: raw 3600000 plus savings
    // 3600000 gives 7200000.
    TimeZone tz = TimeZone.getDefault();
    int baseOffset = tz.getRawOffset();
    boolean inDst = tz.inDaylightTime(currentDate);
    int dstOffset = tz.getDSTSavings();
    return inDst ? (baseOffset + dstOffset) : baseOffset;
  }

  public static void refreshToday()
  {
    // Setting every day value to the same 12:12:12.012 lets the day tests treat two instants as
    // the same date when they differ by at most one second.
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 12);
    cal.set(Calendar.MINUTE, 12);
    cal.set(Calendar.SECOND, 12);
    cal.set(Calendar.MILLISECOND, 12);
    todayNoonMillis = cal.getTimeInMillis();
    todayWeekKey = weekKey(cal);
    currentDate = new Date();
  }

  /**
   * Combines year and week number so weeks compare as one integer; week 7 of year Y gives Y*100+7.
   */
  private static int weekKey(Calendar cal)
  {
    int week = cal.get(Calendar.WEEK_OF_YEAR);
    int year = cal.get(Calendar.YEAR);
    // A late December day in week 1 belongs to the first week of the next year.
    if (week == 1 && cal.get(Calendar.MONTH) == Calendar.DECEMBER) year++;
    return year * 100 + week;
  }

  /* ---- instance helpers ---- */
  public final boolean offsetChanged()
  {
    // Records the current offset each time, so only the first call after timezone changes returns
    // true. It also enforces the 09:05 rule as a side effect.
    boolean changed = lastZoneOffset != timezone;
    lastZoneOffset = timezone;
    if (onDemand == 2 && startTime > 7944566400000L)
    {
      hour = 9;
      minute = 5;
    }
    return changed;
  }

  public final String displayName()
  {
    // Falls back through title, desc, phone and email, and returns "..." when all are null or
    // empty.
    if (title != null && title.length() > 0) return title;
    if (desc != null && desc.length() > 0) return desc;
    if (phone != null && phone.length() > 0) return phone;
    if (email != null && email.length() > 0) return email;
    return "...";
  }

  public final long alarmDayNoon()
  {
    // Calls updateTimestamp on a cache miss, which can rewrite timestamp, startTime, day, month
    // and timezone.
    if (cachedDayNoon > 0) return cachedDayNoon;
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(updateTimestamp());
    cal.set(Calendar.HOUR_OF_DAY, 12);
    cal.set(Calendar.MINUTE, 12);
    cal.set(Calendar.SECOND, 12);
    cal.set(Calendar.MILLISECOND, 12);
    cachedDayNoon = cal.getTimeInMillis();
    cachedDayWeek = weekKey(cal);
    return cachedDayNoon;
  }

  /**
   * Same normalization as alarmDayNoon, but taken from doneTime and without touching the stored
   * trigger.
   */
  public final long doneDayNoon()
  {
    if (cachedDoneNoon > 0) return cachedDoneNoon;
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(doneTime);
    cal.set(Calendar.HOUR_OF_DAY, 12);
    cal.set(Calendar.MINUTE, 12);
    cal.set(Calendar.SECOND, 12);
    cal.set(Calendar.MILLISECOND, 12);
    cachedDoneNoon = cal.getTimeInMillis();
    cachedDoneWeek = weekKey(cal);
    return cachedDoneNoon;
  }

  /* ---- core methods ---- */
  public final long updateTimestamp()
  {
    long result;
    // Runs offsetChanged first so the 09:05 rule and lastZoneOffset are current before the stored
    // value is read.
    offsetChanged();

    // onDemand 1 keeps an absolute startTime and is never reinterpreted across zones.
    if (onDemand == 1)
    {
      result = startTime;
    }
    else
    {
      // fixedFlag 1 returns the stored instant unchanged, with no zone rebuild.
      if (fixedFlag == 1)
      {
        if (onDemand == 2)
        {
          result = startTime;
        }
        else
        {
          result = timestamp;
        }
      }
      else
      {
        // Reads the stored instant as calendar fields in a zone whose raw offset is the saved one,
        // so the fields are the wall-clock time at which the alarm was set.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.ZONE_OFFSET, 0);
        TimeZone tz = timeZoneForOffset(timezone);
        tz.setRawOffset(timezone);
        cal.setTimeZone(tz);
        cal.set(Calendar.ZONE_OFFSET, 0);
        if (onDemand == 2)
        {
          cal.setTimeInMillis(startTime);
        }
        else
        {
          cal.setTimeInMillis(timestamp);
        }
        cal.set(Calendar.MILLISECOND, 0);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 0;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hr = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        // onDemand 2 always lands at 09:05. If the stored hour is after 19:00 the date moves
        // forward one day, and the lenient deviceCal.set below rolls a day past month end into the
        // next month.
        if (onDemand == 2)
        {
          if (min != 5) { minute = min = 5; }
          if (hr != 9)
          {
            if (hr > 19)
            {
              day++;
              this.day++;
            }
            this.hour = hr = 9;
            min = 5;
          }
        }
        else if (onDemand == 0)
        {
          // onDemand 0 takes its time of day from the hour and minute fields, not from the stored
          // instant.
          hr = hour;
          min = minute;
        }

        int sec = cal.get(Calendar.SECOND);
        // Rebuilds the same date and wall-clock time in the device's default zone. Example: 08:00
        // saved at +2h, rebuilt on a device now at +0h, stays 08:00 local.
        TimeZone deviceTz = TimeZone.getDefault();
        Calendar deviceCal = Calendar.getInstance();
        deviceCal.setTimeZone(deviceTz);
        this.month = month;
        this.day = day;
        deviceCal.set(year, month, day, hr, min, sec);
        deviceCal.set(Calendar.MILLISECOND, 0);

        // The new instant is now expressed in the current offset, so the next call reads it back
        // without a shift.
        timezone = currentZoneOffset();

        if (onDemand == 2)
        {
          startTime = deviceCal.getTimeInMillis();
          result = startTime;
        }
        else
        {
          timestamp = deviceCal.getTimeInMillis();
          result = timestamp;
        }
      }
    }
    return result;
  }

  public final long getTriggerWithSnooze(long minTime, long maxTime)
  {
    // The snooze applies only to onDemand 0 alarms whose rebuilt time is already past. snoozeUntil
    // must be after both minTime and now and before maxTime, all strictly; otherwise the passed
    // time is returned.
    long ts = updateTimestamp();
    long now = System.currentTimeMillis();
    if (onDemand == 0 && ts < now)
    {
      long snoozeTs = snoozeUntil;
      if (snoozeTs > minTime && snoozeTs > now && snoozeTs < maxTime)
      {
        ts = snoozeTs;
      }
    }
    return ts;
  }

  public final long getNextTrigger() { return calcNextTrigger(false); }

  /**
   * Returns the next trigger and stores it in startTime or timestamp. afterToday true measures
   * from the current trigger plus 40 s, so the result is later than the current trigger. Otherwise
   * onDemand 2 measures from today's 09:04:59, so today's 09:05 still counts as upcoming, and
   * other modes measure from the system clock.
   */
  public final long calcNextTrigger(boolean afterToday)
  {
    offsetChanged();
    long now;
    if (afterToday)
    {
      now = (onDemand == 0) ? timestamp : startTime;
      now += 40000;
    }
    else if (onDemand == 2)
    {
      Calendar tmp = Calendar.getInstance();
      tmp.set(Calendar.HOUR_OF_DAY, 9);
      tmp.set(Calendar.MINUTE, 4);
      tmp.set(Calendar.SECOND, 59);
      now = tmp.getTimeInMillis();
    }
    else
    {
      now = System.currentTimeMillis();
    }

    // onDemand 1 returns startTime unless it has passed and doneTime is set. In that case it
    // counts from doneTime: type 1 adds 5 minutes, 2 adds 14 hours, 3 adds 7 days less 10 hours, 4
    // adds 14 days less 10 hours and 5 adds 30 days less 10 hours. Any other type leaves startTime
    // as it is.
    if (onDemand == 1)
    {
      if (doneTime < 10000)
      {
        if (startTime > now)
        {
          return startTime;
        }
      }
      if (startTime < now)
      {
        if (doneTime < 1000)
        {
          return startTime;
        }
        switch (dataType)
        {
        case 0:
          break;
        case 1:
          startTime = doneTime + 300000;
          break;
        case 2:
          startTime = doneTime + 50400000;
          break;
        case 3:
          // Example: done at instant D with type 3 gives D plus 6 days 14 hours.
          startTime = doneTime + 604800000;
          startTime -= 36000000;
          break;
        case 4:
          startTime = doneTime + 1209600000;
          startTime -= 36000000;
          break;
        case 5:
          startTime = doneTime + 2592000000L;
          startTime -= 36000000;
          break;
        }
        return startTime;
      }
      return startTime;
    }

    // A fixed one-time alarm is returned as stored, without recalculation.
    if (fixedFlag == 1)
    {
      if (dataType == 0)
      {
        return (onDemand == 2) ? startTime : timestamp;
      }
    }

    boolean nextTimeFund = false;
    // This calendar uses the saved raw offset. Branches that replace it with the default zone
    // (when fixedFlag is not 1) compute in device time instead.
    Calendar cal = Calendar.getInstance();
    TimeZone tz = currentTimeZone();
    tz.setRawOffset(timezone);
    cal.set(Calendar.ZONE_OFFSET, 0);
    cal.setTimeZone(tz);
    cal.set(Calendar.ZONE_OFFSET, 0);

    // Start point for types 4 and up. It is used only when it is not in the past; otherwise the
    // calendar stays at the current moment.
    long startMillis = (onDemand == 2) ? startTime : timestamp;

    switch (dataType)
    {
    case 0:
    {
      if (fixedFlag == 1)
      {
        return (onDemand == 2) ? startTime : timestamp;
      }
      tz.setRawOffset(timezone);
      cal.setTimeZone(tz);
      cal.set(Calendar.ZONE_OFFSET, 0);
      cal.setTimeInMillis((onDemand == 2) ? startTime : timestamp);
      tz.setRawOffset(timezone);
      cal.set(Calendar.ZONE_OFFSET, 0);
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.ZONE_OFFSET, 0);
      int year = cal.get(Calendar.YEAR);
      int month = cal.get(Calendar.MONTH) - 0;
      int day = cal.get(Calendar.DAY_OF_MONTH);
      int hr = cal.get(Calendar.HOUR_OF_DAY);
      int min = cal.get(Calendar.MINUTE);
      int sec = cal.get(Calendar.SECOND);

      // Same 09:05 and after-19:00 next-day rule as updateTimestamp, but the day is rolled through
      // the calendar so the month and year follow it.
      if (onDemand == 2)
      {
        if (hr > 19)
        {
          day++;
          cal.set(Calendar.DAY_OF_MONTH, day);
          hr = 9;
          cal.set(Calendar.HOUR_OF_DAY, hr);
          year = cal.get(Calendar.YEAR);
          month = cal.get(Calendar.MONTH) - 0;
          day = cal.get(Calendar.DAY_OF_MONTH);
          hr = cal.get(Calendar.HOUR_OF_DAY);
          min = cal.get(Calendar.MINUTE);
          sec = cal.get(Calendar.SECOND);
        }
        hr = 9;
        min = 5;
      }
      else
      {
        hr = hour;
        min = minute;
      }

      // Rebuilds the wall-clock fields in the default zone, as updateTimestamp does. This branch
      // never sets nextTimeFund, so day and month are not rewritten.
      cal = Calendar.getInstance();
      cal.setTimeZone(TimeZone.getDefault());
      cal.set(year, month, day, hr, min, sec);

      timezone = currentZoneOffset();

      if (onDemand == 2)
      {
        startTime = cal.getTimeInMillis();
      }
      else
      {
        timestamp = cal.getTimeInMillis();
      }
      break;
    }
    case 1:
    {
      if (fixedFlag != 1)
      {
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
      }
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.HOUR_OF_DAY, hour);
      cal.set(Calendar.MINUTE, minute);
      long calMillis = cal.getTimeInMillis();
      timezone = currentZoneOffset();

      // Daily: today at hour:minute. If that has passed, whole elapsed days are added, then up to
      // two single days. Example: 10:00 now with an 08:00 alarm adds 0 whole days, then 1 day,
      // giving tomorrow 08:00.
      if (now > calMillis)
      {
        cal.add(Calendar.DAY_OF_MONTH, (int) ((now - calMillis) / 86400000L));
        if (now > cal.getTimeInMillis()) cal.add(Calendar.DAY_OF_MONTH, 1);
        if (now > cal.getTimeInMillis()) cal.add(Calendar.DAY_OF_MONTH, 1);
        calMillis = cal.getTimeInMillis();
        nextTimeFund = true;
      }

      if (onDemand == 2)
      {
        startTime = calMillis;
      }
      else
      {
        timestamp = calMillis;
      }
      break;
    }
    case 2:
    {
      if (fixedFlag != 1)
      {
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
      }
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.HOUR_OF_DAY, hour);
      cal.set(Calendar.MINUTE, minute);
      long calMillis = cal.getTimeInMillis();
      timezone = currentZoneOffset();

      int curDow = cal.get(Calendar.DAY_OF_WEEK);
      // Weekly: steps one day at a time until the weekday equals dayOfWeek and the time is after
      // now. If no day matches within 50 steps, the last day reached is kept.
      if (curDow != dayOfWeek || now >= calMillis)
      {
        for (int i = 0; i < 50; i++)
        {
          cal.add(Calendar.DAY_OF_MONTH, 1);
          calMillis = cal.getTimeInMillis();
          curDow = cal.get(Calendar.DAY_OF_WEEK);
          if (curDow == dayOfWeek && now < calMillis) break;
        }
        nextTimeFund = true;
      }
      else
      {
        calMillis += 1 - 1;
      }

      if (onDemand == 2)
      {
        startTime = calMillis;
      }
      else
      {
        timestamp = calMillis;
      }
      break;
    }
    case 3:
    {
      if (fixedFlag != 1)
      {
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
      }
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.HOUR_OF_DAY, hour);
      cal.set(Calendar.MINUTE, minute);
      long calMillis = cal.getTimeInMillis();
      timezone = currentZoneOffset();

      int curDow = cal.get(Calendar.DAY_OF_WEEK);
      // Same search as the weekly case, but any weekday whose flag is set qualifies, with up to
      // 100 steps.
      if (!daysOfWeek[curDow] || now >= calMillis)
      {
        for (int i = 0; i < 100; i++)
        {
          cal.add(Calendar.DAY_OF_MONTH, 1);
          calMillis = cal.getTimeInMillis();
          curDow = cal.get(Calendar.DAY_OF_WEEK);
          if (daysOfWeek[curDow] && now < calMillis) break;
        }
        nextTimeFund = true;
      }
      else
      {
        calMillis += 1 - 1;
      }

      if (onDemand == 2)
      {
        startTime = calMillis;
      }
      else
      {
        timestamp = calMillis;
      }
      break;
    }
    case 4:
    {
      if (startMillis >= System.currentTimeMillis())
      {
        cal.setTimeInMillis(startMillis);
      }
      // The month of the trigger stepped from, read before the day is set, to detect a
      // day-of-month overflow.
      int startMonth = cal.get(Calendar.MONTH) - 0;
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.HOUR_OF_DAY, hour);
      cal.set(Calendar.MINUTE, minute);
      cal.set(Calendar.DAY_OF_MONTH, day);
      int curMonth = cal.get(Calendar.MONTH) - 0;
      long calMillis = cal.getTimeInMillis();

      // A day above 27 that overflowed into the next month is walked back at most four days to the
      // last day of the intended month. Example: day 31 in April becomes May 1, and one step back
      // gives April 30. If four steps do not reach it, the overflowed date is kept.
      if (day > 27 && curMonth != startMonth)
      {
        boolean found = false;
        for (int i = 1; i < 5; i++)
        {
          cal.setTimeInMillis(cal.getTimeInMillis() - 86400000L);
          curMonth = cal.get(Calendar.MONTH) + 0;
          if (startMonth == curMonth)
          {
            found = true;
            break;
          }
        }
        if (!found)
        {
          cal.setTimeInMillis(calMillis);
        }
      }

      long lastTs = cal.getTimeInMillis();
      int year = cal.get(Calendar.YEAR);
      int month = cal.get(Calendar.MONTH) + 0;
      int dom = cal.get(Calendar.DAY_OF_MONTH);
      int hr = cal.get(Calendar.HOUR_OF_DAY);
      int min = cal.get(Calendar.MINUTE);
      int sec = cal.get(Calendar.SECOND);

      if (fixedFlag != 1)
      {
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
      }
      timezone = currentZoneOffset();
      cal.set(year, month, dom, hr, min, sec);
      lastTs = cal.getTimeInMillis();

      // A passed trigger advances 14 days at a time until the month changes. The target day is
      // then set again in the new month with the same clamp, and the loop continues while it is
      // still past. Example: from January 31, +14 gives February 14, day 31 rolls to March 3, and
      // stepping back ends on February's last day.
      if (now > lastTs)
      {
        for (int i = 0; i < 15; i++)
        {
          lastTs += 1209600000L;
          cal.setTimeInMillis(lastTs);
          int curMon = cal.get(Calendar.MONTH) + 0;
          if (curMonth != curMon)
          {
            int newMonth = cal.get(Calendar.MONTH) - 0;
            cal.set(Calendar.DAY_OF_MONTH, day);
            curMonth = cal.get(Calendar.MONTH) - 0;
            long bf = cal.getTimeInMillis();
            if (day > 27 && curMonth != newMonth)
            {
              boolean f2 = false;
              for (int j = 1; j < 5; j++)
              {
                cal.setTimeInMillis(cal.getTimeInMillis() - 86400000L);
                curMonth = cal.get(Calendar.MONTH) - 0;
                if (newMonth == curMonth)
                {
                  f2 = true;
                  break;
                }
              }
              if (!f2)
              {
                cal.setTimeInMillis(bf);
              }
            }
            lastTs = cal.getTimeInMillis();
            // A still-past date keeps the loop going from the clamped date; the loop gives up
            // after 15 steps.
            if (now > lastTs) continue;
            break;
          }
        }
        nextTimeFund = true;
      }

      if (onDemand == 2)
      {
        startTime = lastTs;
      }
      else
      {
        timestamp = lastTs;
      }
      break;
    }
    case 5:
    {
      if (startMillis >= System.currentTimeMillis())
      {
        cal.setTimeInMillis(startMillis);
      }
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.HOUR_OF_DAY, hour);
      cal.set(Calendar.MINUTE, minute);
      cal.set(Calendar.DAY_OF_MONTH, day);
      cal.set(Calendar.MONTH, month + 0);
      int curMonth = cal.get(Calendar.MONTH) - 0;
      long lastTs = cal.getTimeInMillis();

      int year = cal.get(Calendar.YEAR);
      int moMonth = cal.get(Calendar.MONTH) + 0;
      int dayMonth = cal.get(Calendar.DAY_OF_MONTH);
      int hr = cal.get(Calendar.HOUR_OF_DAY);
      int min = cal.get(Calendar.MINUTE);
      int sec = cal.get(Calendar.SECOND);

      if (fixedFlag != 1)
      {
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
      }
      timezone = currentZoneOffset();
      cal.set(year, moMonth, dayMonth, hr, min, sec);
      lastTs = cal.getTimeInMillis();

      // Advances 20 days at a time and counts month changes; each change sets the target day in
      // the new month. The third change is accepted, with month updated to it, when it is after
      // now; otherwise the count restarts. The loop runs at most 24 steps.
      if (now > lastTs)
      {
        int cnt = 0;
        for (int i = 0; i < 24; i++)
        {
          lastTs += 1728000000L;
          cal.setTimeInMillis(lastTs);
          int curMon = cal.get(Calendar.MONTH) - 0;
          if (curMonth == curMon) continue;
          cnt++;
          curMonth = cal.get(Calendar.MONTH) - 0;
          cal.set(Calendar.DAY_OF_MONTH, day);
          lastTs = cal.getTimeInMillis();
          if (cnt > 2)
          {
            month = curMonth;
            if (now > lastTs)
            {
              cnt = 0;
              continue;
            }
            break;
          }
        }
        nextTimeFund = true;
      }

      if (onDemand == 2)
      {
        startTime = lastTs;
      }
      else
      {
        timestamp = lastTs;
      }
      break;
    }
    case 6:
    {
      if (startMillis >= System.currentTimeMillis())
      {
        cal.setTimeInMillis(startMillis);
      }
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.HOUR_OF_DAY, hour);
      cal.set(Calendar.MINUTE, minute);
      cal.set(Calendar.DAY_OF_MONTH, day);
      cal.set(Calendar.MONTH, month + 0);
      long lastTs = cal.getTimeInMillis();

      int year = cal.get(Calendar.YEAR);
      int moMonth = cal.get(Calendar.MONTH) + 0;
      int dayMonth = cal.get(Calendar.DAY_OF_MONTH);
      int hr = cal.get(Calendar.HOUR_OF_DAY);
      int min = cal.get(Calendar.MINUTE);
      int sec = cal.get(Calendar.SECOND);

      if (fixedFlag != 1)
      {
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
      }
      timezone = currentZoneOffset();
      cal.set(year, moMonth, dayMonth, hr, min, sec);
      lastTs = cal.getTimeInMillis();

      // Yearly: a passed date moves forward one year at a time, at most three times.
      if (now > lastTs)
      {
        year = cal.get(Calendar.YEAR);
        year++;
        cal.set(Calendar.YEAR, year);
        lastTs = cal.getTimeInMillis();
        if (now > lastTs)
        {
          year++;
          cal.set(Calendar.YEAR, year);
          lastTs = cal.getTimeInMillis();
          if (now > lastTs)
          {
            year++;
            cal.set(Calendar.YEAR, year);
            lastTs = cal.getTimeInMillis();
          }
        }
        nextTimeFund = true;
      }

      if (onDemand == 2)
      {
        startTime = lastTs;
      }
      else
      {
        timestamp = lastTs;
      }
      break;
    }
    default:
    // REPEAT types (>= 7)
    {
      if (isValidRepeatType(onDemand, dataType))
      {
        if (startMillis >= System.currentTimeMillis())
        {
          cal.setTimeInMillis(startMillis);
        }
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month + 0);
        long lastTs = cal.getTimeInMillis();

        int year = cal.get(Calendar.YEAR);
        int moMonth = cal.get(Calendar.MONTH) + 0;
        int dayMonth = cal.get(Calendar.DAY_OF_MONTH);
        int hr = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        if (fixedFlag != 1)
        {
          cal = Calendar.getInstance();
          cal.setTimeZone(TimeZone.getDefault());
        }
        timezone = currentZoneOffset();
        cal.set(year, moMonth, dayMonth, hr, min, sec);
        lastTs = cal.getTimeInMillis();

        // periodDays is dataType minus 5, so type 7 repeats every 2 days.
        int periodDays = repeatPeriodDays();
        long periodMs = (long) periodDays * 86400000L;
        if (now > lastTs)
        {
          // Jumps by whole periods, then up to two more. Example: last trigger 5 days ago with a
          // 2-day period moves forward 2 periods to 1 day ago, then 1 more to 1 day ahead.
          lastTs = (now - lastTs) / periodMs * periodMs + lastTs;
          if (now > lastTs) lastTs += periodMs;
          if (now > lastTs) lastTs += periodMs;
          nextTimeFund = true;
        }

        if (onDemand == 2)
        {
          startTime = lastTs;
        }
        else
        {
          timestamp = lastTs;
        }
      }
      else
      {
        // Unsupported type and mode pairs return the stored time unchanged.
        if (onDemand == 2) return startTime;
        return timestamp;
      }
    }
    }

    // After any move forward, day and month are read from the new trigger's date at midnight plus
    // 10 hours in the current zone, so later month and day-of-month cases start from it.
    if (nextTimeFund)
    {
      long baseTs = (onDemand == 2) ? startTime : timestamp;
      cal.setTimeZone(currentTimeZone());
      cal.set(Calendar.ZONE_OFFSET, 0);
      cal.setTimeInMillis(baseTs);
      cal.set(Calendar.MILLISECOND, 1);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.setTimeInMillis(cal.getTimeInMillis() + 36000000L);
      day = cal.get(Calendar.DAY_OF_MONTH);
      month = cal.get(Calendar.MONTH);
    }

    if (onDemand == 2) return startTime;
    return timestamp;
  }

  /* Repeat period in days for data types 7 and up */
  public final int repeatPeriodDays()
  {
    // Maps type 7 to 2 days, 8 to 3 and so on; it is meaningful only for types where
    // isValidRepeatType holds.
    return dataType - 7 + 2;
  }

  public final boolean isDoneToday()
  {
    // Both values are normalized to 12:12:12.012, so a match within one second means the same
    // date; todayNoonMillis must already be set by refreshToday.
    long d0 = doneDayNoon();
    long t0 = todayNoonMillis;
    return t0 + 1000 >= d0 && t0 - 1000 <= d0;
  }

  public final boolean wasDoneYesterday()
  {
    long d0 = doneDayNoon();
    long t0 = todayNoonMillis;
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(t0);
    cal.add(Calendar.DAY_OF_MONTH, -1);
    // Uses a calendar day back from today rather than subtracting 24 hours, so the check still
    // lands on yesterday's 12:12 across a DST change. d0 must fall within one second of that
    // point.
    long d1 = cal.getTimeInMillis() + 1000;
    long d2 = cal.getTimeInMillis() - 1000;
    return d1 >= d0 && d2 < d0;
  }

  public final boolean hasRepeat()
  {
    return isValidRepeatType(onDemand, dataType);
  }

  public final boolean isDueTomorrow()
  {
    // True when the alarm's normalized day is after today and no later than tomorrow. It depends
    // on refreshToday and may rebuild the trigger through alarmDayNoon.
    long ad = alarmDayNoon();
    long t0 = todayNoonMillis;
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(t0);
    cal.add(Calendar.DAY_OF_MONTH, 1);
    long d1 = cal.getTimeInMillis() + 1000;
    long d2 = t0 + 1000;
    return d1 >= ad && d2 < ad;
  }

  /**
   * Bit i of the mask sets daysOfWeek[i], and dayOfWeek becomes the lowest set index. Example:
   * mask 20 (bits 2 and 4) sets indexes 2 and 4 and makes dayOfWeek 2. A zero mask clears all
   * flags and leaves dayOfWeek unchanged. Bits beyond the array length are ignored.
   */
  public final void setDaysOfWeekMask(int dowMask)
  {
    weekDays = dowMask;
    boolean firstSet = false;
    for (int i = 0; i < daysOfWeek.length; i++)
    {
      if ((weekDays & (1 << i)) > 0)
      {
        daysOfWeek[i] = true;
        if (!firstSet)
        {
          dayOfWeek = i;
          firstSet = true;
        }
      }
      else
      {
        daysOfWeek[i] = false;
      }
    }
  }
}
