/*
 * Splits, formats and schedules timestamps for an automatic vault cleanup job, and builds its log
 * file path. An instance keeps the timestamp, locale and time zone given to the constructor.
 * getDateAsArray breaks that timestamp into five strings placed at the *_FIELD_INDX positions. The
 * two scheduling methods find the next occurrence of a given hour and minute, either today or
 * tomorrow. The static helpers give the default zone's short label, format epoch milliseconds, and
 * build a path under wt.logs.dir that is shortened, or rejected, when InterSvrComHelper finds it
 * too long.
 */
package wt.fv;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import wt.intersvrcom.InterSvrComHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;

public class AutoVaultCleanupDateHelper {
  /**
   * May be null, and getDateAsArray then returns an array of nulls. The instance
   * getNextScheduleRunAsString reads it without a check, so that method needs it to be non-null.
   */
  private Timestamp tsToProcess = null;
  private Locale dateLocale = null;
  private TimeZone dateTZ = null;

  /**
   * Positions in the array that getDateAsArray returns.
   */
  public static final int DATE_FIELD_INDX = 0;
  public static final int HOURS_FIELD_INDX = 1;
  public static final int MINS_FIELD_INDX = 2;
  public static final int SECS_FIELD_INDX = 3;
  public static final int TZ_FIELD_INDX = 4;

  public AutoVaultCleanupDateHelper(Timestamp tsToProcess, Locale dateLocale, TimeZone dateTZ) {
    this.tsToProcess = tsToProcess;
    this.dateLocale = dateLocale;
    this.dateTZ = dateTZ;
  }

  // five fields of date time: date, hours, minutes, seconds and time zone
  public String[] getDateAsArray() throws Exception {
    // Every slot stays null when there is no timestamp.
    String[] retArr = new String[5];
    if (tsToProcess != null) {
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", dateLocale);
      dateFormat.setTimeZone(dateTZ);

      String tsString = dateFormat.format(new Date(tsToProcess.getTime()));
      // The pattern gives three space-separated parts: the date, the time and the zone label.
      // Indices 0, 1 and 2 below depend on that layout.
      String[] retArrAllDate = tsString.split(" ");

      retArr[DATE_FIELD_INDX] = retArrAllDate[0];
      retArr[TZ_FIELD_INDX] = retArrAllDate[2];
      StringTokenizer tokenizer = new StringTokenizer(retArrAllDate[1], ":");

      // Each time part is parsed and then padded again, so "07" parses to 7 and formatTimeFields
      // turns it back into "07".
      retArr[HOURS_FIELD_INDX] = formatTimeFields(Integer.parseInt(tokenizer.nextToken()));
      retArr[MINS_FIELD_INDX] = formatTimeFields(Integer.parseInt(tokenizer.nextToken()));
      retArr[SECS_FIELD_INDX] = formatTimeFields(Integer.parseInt(tokenizer.nextToken()));
    }
    return retArr;
  }

  private static String formatTimeFields(int fieldVal) throws Exception {
    // Adds a leading zero to single digits: 5 gives "05", and 12 stays "12".
    return (fieldVal < 10) ? "0" + fieldVal : fieldVal + "";
  }
  
  /**
   * return the time zone label of the default time zone
   */
  public static String getTimeZoneLabel(Locale suppliedLocale) throws Exception {
    // Picks the daylight or standard short name by whether daylight time is in effect now, not at
    // any stored timestamp.
    return TimeZone.getDefault().getDisplayName(
        TimeZone.getDefault().inDaylightTime(new Date(System.currentTimeMillis())),
        TimeZone.SHORT,
        suppliedLocale);
  }

  public String getNextScheduleRunAsString(String jHour, String jMin) throws Exception {
    int hour = Integer.parseInt(jHour);
    int min = Integer.parseInt(jMin);

    // The calendar starts at the current moment in dateTZ. Only today's year, month and day are
    // kept, combined with the requested hour and minute.
    Calendar calendar = Calendar.getInstance(dateTZ, dateLocale);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int date = calendar.get(Calendar.DATE);
    // Seconds become zero, but set does not clear milliseconds, so they keep the value from the
    // current time.
    calendar.set(year, month, date, hour, min, 0);

    Calendar todayCal = Calendar.getInstance(dateTZ, dateLocale);
    todayCal.setTimeInMillis(tsToProcess.getTime());

    // The comparison is against tsToProcess, not the clock. With tsToProcess at 14:30 and jHour
    // "14", jMin "00", 14:30 is after 14:00, so the run moves to tomorrow. The lenient calendar
    // carries date + 1 into the next month when needed.
    if (todayCal.after(calendar)) { // if the scheduled time has already passed, move it to the next day
      calendar.set(year, month, date + 1, hour, min, 0);
    }

    // Formatting goes to the static overload with this instance's zone and locale.
    return getNextScheduleRunAsString(calendar.getTimeInMillis(), dateTZ, dateLocale);
  }

  /**
   * Get time zone corrected String for supplied milliseconds since 1970 (epoch)
   * @param epochMillis milliseconds since 1970 (epoch)
   * @return String for the next schedule run date
   */
  public static String getNextScheduleRunAsString(
      long epochMillis, TimeZone suppliedTimeZone, Locale suppliedLocale)
      throws Exception {

    // Minutes precision with a zone label, so output has the shape "yyyy-MM-dd HH:mm z".
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm z", suppliedLocale);
    dateFormat.setTimeZone(suppliedTimeZone);
    return dateFormat.format(epochMillis);
  }

  /**
   * Unlike getNextScheduleRunAsString, this compares against the current time, not tsToProcess.
   * For example, hour 2 and min 0 asked at 10:00 give tomorrow at 02:00.
   */
  public Timestamp getScheduleStartDate(int hour, int min) throws Exception {
    Calendar calendar = Calendar.getInstance(dateTZ, dateLocale);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int date = calendar.get(Calendar.DATE);

    calendar.set(year, month, date + 1, 0, 0, 0); // start with midnight tomorrow
    calendar.set(year, month, date, hour, min, 0);
    // if the time has already passed today, schedule it for tomorrow
    if (calendar.before(Calendar.getInstance(dateTZ, dateLocale))) {
      calendar.set(year, month, date + 1, hour, min, 0);
    }
    return new Timestamp(calendar.getTimeInMillis());
  }

  /**
   * @param currTS - timestamp used in the log file name
   * @param queueName - makes the generated log file name unique for each queue
   */
  public static String buildLogFileNameFromTimestamp(Timestamp currTS, String queueName)
      throws Exception {
    // When wt.logs.dir is unset, the directory falls back to the logs folder under wt.home.
    WTProperties serverProps = WTProperties.getServerProperties();
    String wtLogsDir = serverProps.getProperty("wt.logs.dir");

    if (wtLogsDir == null) {
      String wtHomeDir = serverProps.getProperty("wt.home");
      wtLogsDir = wtHomeDir + File.separator + "logs";
    }

    // "HH" is hour 0-23, so 00:05 formats as "0005". Locale and zone come from the current
    // WTContext, not from an instance.
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmm", WTContext.getContext().getLocale());
    dateFormat.setTimeZone(WTContext.getContext().getTimeZone());
    // The queue name is made file-name safe before it goes into the path, and it also keeps names
    // unique per queue.
    String adjQueueName = InterSvrComHelper.convertToValidFileName(queueName);
    String modelLogFilePath =
        wtLogsDir
            + File.separator
            + "ReplicaVaultCleanup_"
            + adjQueueName
            + "_"
            + dateFormat.format(currTS.getTime())
            + ".log";

    // First fallback: if the directory alone passes the length check, the name drops the
    // "ReplicaVaultCleanup_" prefix and may trim the queue name. Otherwise the directory itself is
    // rejected.
    if (!InterSvrComHelper.isFilePathLengthValid(modelLogFilePath)) {
      if (InterSvrComHelper.isFilePathLengthValid(wtLogsDir)) { // try using smaller log file name
        // A name of 31 or more characters is cut to its first 29. A name of exactly 30 is kept.
        if (adjQueueName.length() > 30) {
          adjQueueName = adjQueueName.substring(0, 29);
        }
        modelLogFilePath =
            wtLogsDir + File.separator + adjQueueName + "_" + dateFormat.format(currTS.getTime()) + ".log";

        if (!InterSvrComHelper.isFilePathLengthValid(modelLogFilePath)) {
          throw new WTException(
              "The logs file path '"
                  + modelLogFilePath
                  + "' length exceeds 180 characters. Please change the value for property wt.logs.dir to a shorter path.");
        }
      } else {
        throw new WTException(
            "The logs dir path '"
                + wtLogsDir
                + "' length exceeds 180 characters. Please change the value for property wt.logs.dir to a shorter path.");
      }
    }

    return modelLogFilePath;
  }
}
