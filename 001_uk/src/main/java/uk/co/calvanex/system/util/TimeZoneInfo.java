package uk.co.calvanex.system.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import uk.co.calvanex.system.iface.IDebug;

/**
 * Determines the default time zone from timezone.properties, a native library
 * or, failing those, the JVM default.
 */
public class TimeZoneInfo
{
  /**
   * Milliseconds per minute and per hour, the units the TimeZone constructors expect.
   */
  static final int M = 1000 * 60;     // 1 minute
  static final int H = 1000 * 60 * 60;    // 1  hour
  /** 
   * The default time zone info
   */
  private static TimeZone defaultTimeZone = null;

  /**
   * Runs once at class load. The first source that yields a zone wins: the properties file, then
   * the native library, then the JVM default.
   */
  static
  {
    // Look for default info in properties files
    try 
    {
      Properties properties = new Properties();
      InputStream inp = new ConfigFile("timezone.properties").getBufferedInputStream();
      properties.load(inp);
      inp.close();

      // The file names a zone under "default", and that zone's own keys are prefixed by this name.
      String name = properties.getProperty("default");
      if (name != null)
      {
        String s = properties.getProperty(name + ".bias");
        // bias is in hours and may be fractional: 5.5 gives 19,800,000 ms. A missing bias means 0.
        double bias = s == null ? 0d : Double.valueOf(s).doubleValue();
        String[] start = {properties.getProperty(name + ".summerStart"), properties.getProperty(name + ".winterStart")};
        if (start[0] != null && start[1] != null)
        {
          StringTokenizer[] tok = {new StringTokenizer(start[0], ","), new StringTokenizer(start[1], ",")};
          // Three values per rule (month,day,hour) give exact dates each year. Four values
          // (month,day,dayOfWeek,hour) form a SimpleTimeZone rule. Months are 1-based in the file
          // and shifted to 0-based.
          if (tok[0].countTokens() == 3 && tok[1].countTokens() == 3)
          {
            int[][] n = new int[2][3];
            for (int i = 0; i < 2; i++)
            {
              for (int j = 0; j < 3; j++)
              {
                n[i][j] = Integer.parseInt(tok[i].nextToken());
              }
            }
            defaultTimeZone = new ExactTimeZone((int)(bias*H), name,
                n[0][0]-1, n[0][1], n[0][2]*H,
                n[1][0]-1, n[1][1], n[1][2]*H);
          }
          else if (tok[0].countTokens() == 4 && tok[1].countTokens() == 4)
          {
            int[][] n = new int[2][4];
            for (int i = 0; i < 2; i++)
            {
              for (int j = 0; j < 4; j++)
              {
                n[i][j] = Integer.parseInt(tok[i].nextToken());
              }
            }
            defaultTimeZone = new SimpleTimeZone((int)(bias*H), name,
                n[0][0]-1, n[0][1], n[0][2], n[0][3]*H,
                n[1][0]-1, n[1][1], n[1][2], n[1][3]*H);
          }
          else
          {
            // Both rules must use the same form. Anything else is treated like a bad number and
            // leaves the zone unset.
            throw new NumberFormatException();
          }
        }
        else
        {
          // With no rules the zone has a fixed offset and no daylight time.
          defaultTimeZone = new SimpleTimeZone((int)(bias*H), name);
        }
      }
    } 
    catch (NumberFormatException e)
    { 
      IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Timezone", "invalid start or end format in timezone.properties");
    } 
    catch (IOException e)
    { 
    }

    // A missing or unreadable file is not logged; the native library is tried next.
    if (defaultTimeZone == null) 
    {
      // Get default time zone info from native APIs
      try
      {
         // UnsatisfiedLinkError, caught below, falls through to the JVM default.
         Runtime.getRuntime().loadLibrary("JavaTime"); // throws error if unavailable
         StringTokenizer tok = new StringTokenizer(readNativeTimeZone(), ",");
         int[] n = new int[12];
         int i;
         for (i = 0; i < n.length; i++)
         {
            try
            {
               // Non-numeric fields count as 0.
               n[i] = Integer.parseInt(tok.nextToken());
            } 
            catch (NumberFormatException e)
            {
               n[i] = 0;
            }
         }
         String s = tok.nextToken();
         // For example, "GMT Standard Time" becomes "GMT".
         if ((i = s.indexOf(" Standard Time")) >= 0)
         {
           s = s.substring(0, i);
         }
         if (n[1] == 0)
         {
           // The native offset is subtracted from UTC, hence the sign change: 300 gives
           // -18,000,000 ms. A zero second value means no daylight time.
           defaultTimeZone = new SimpleTimeZone(-n[0] * M, s);
         }
         else if (n[2] != 0)
         {
           // New API library calculated yearly start dates
           defaultTimeZone = new ExactTimeZone(-n[0] * M, s, n[3],n[5], n[6]*H, n[8],n[10],n[11]*H); 
         }
         else
         {
           // Native month values are used as given, without the 1-based shift applied to the
           // properties file.
           defaultTimeZone = new SimpleTimeZone(-n[0] * M, s, n[3],n[4],n[5], n[6]*H, n[8],n[9],n[10], n[11]*H); 
         }
      }
      catch (UnsatisfiedLinkError e)
      {
      }
    }

    if (defaultTimeZone == null)
    {
      defaultTimeZone = TimeZone.getDefault();
    }
  }

  /**
   * Get the default time zone.
   */
  public static TimeZone getDefault()
  {
    return defaultTimeZone;
  }

  /**
   * Set the JVM default time zone to the default determined by this class.
   */
  public static void setSqlDefault()
  {
    // Changes the default time zone for the whole JVM.
    TimeZone.setDefault(getDefault());
  }

  /**
   * Read the time zone settings from the native library.
   * @return a comma separated string of twelve numbers followed by the time zone name:
   *   the offset in minutes (subtracted from UTC to get local time), the daylight adjustment
   *   (zero if none), a non-zero value if exact transition dates are given, the summer start
   *   rule (indexes 3 to 6, the last being the hour) and the winter start rule (indexes 8 to 11,
   *   the last being the hour)
   */
  private static native String readNativeTimeZone();

  /**
   * A time zone whose daylight saving time starts and ends at fixed dates and hours.
   */
  static public class ExactTimeZone extends TimeZone 
  {
    /**
     * Daylight saving is always one hour. Day fields are days of the month, with no day-of-week
     * rule.
     */
    private int rawOffset;
    private int startMonth; // see SimpleTimeZone for start/end details next 6 lines
    private int startDay;
    private int startTime;
    private int endMonth;
    private int endDay;
    private int endTime;

    public ExactTimeZone(int rawOffset, String ID,
        int startMonth, int startDay, int startTime, int endMonth, int endDay, int endTime)
    {
      setRawOffset(rawOffset);
      setID(ID);
      this.startMonth = startMonth;
      this.startDay   = startDay;
      this.startTime  = startTime;
      this.endMonth   = endMonth;
      this.endDay     = endDay;
      this.endTime    = endTime;
    }

    /**
     * Only month, day and milliseconds are used; era, year and dayOfWeek are ignored, so the same
     * dates apply every year.
     */
    public int getOffset(int era,int year,int month,int day,int dayOfWeek,int milliseconds)
    {
      // Check for a Southern hempisphere DST date pattern (e.g. beginning at the end of the year).
      boolean southern = (this.startMonth > this.endMonth);

      int startCompare = compare(month, day, milliseconds, this.startMonth, this.startDay, this.startTime);
      // TimeZone passes standard local time, so adding an hour compares the end hour against the
      // daylight wall clock.
      int endCompare = compare(month, day, milliseconds+H, this.endMonth, this.endDay, this.endTime);
      // Start is inclusive and end exclusive. When the start month is later than the end month,
      // daylight time wraps over the new year.
      return ((!southern && startCompare >= 0 && endCompare < 0) ||
              ( southern && (startCompare >= 0 || endCompare < 0)))
        ? this.rawOffset + H
        : this.rawOffset;
    }

    public void setRawOffset(int offsetMillis)
    {
      this.rawOffset = offsetMillis;
    }

    public int getRawOffset()
    {
      return this.rawOffset;
    }

    public boolean useDaylightTime()
    {
      return true;
    }

    public boolean inDaylightTime(Date date)
    {
      GregorianCalendar gc = new GregorianCalendar(this);
      gc.setTime(date);
      // getOffset expects the milliseconds within the day
      int millisOfDay = ((gc.get(Calendar.HOUR_OF_DAY) * 60 + gc.get(Calendar.MINUTE)) * 60
          + gc.get(Calendar.SECOND)) * 1000 + gc.get(Calendar.MILLISECOND);
      return this.getOffset(gc.get(Calendar.ERA),gc.get(Calendar.YEAR),gc.get(Calendar.MONTH),
          gc.get(Calendar.DAY_OF_MONTH),gc.get(Calendar.DAY_OF_WEEK),millisOfDay)
        != this.rawOffset;
     }

     /**
      * Orders two month/day/time triples, returning negative, zero or positive like compareTo.
      */
     private static int compare(final int month, final int day, final int time, final int ruleMonth, final int ruleDay, final int ruleTime)
     {
       if (month != ruleMonth)
       {
         return month - ruleMonth;
       }
       else if (day != ruleDay)
       {
         return day - ruleDay;
       }
       else
       {
         return time - ruleTime;
       }
     }
  }
}
