/*
 * Times named sections for performance logging: start records a microsecond clock reading under a
 * key in a shared table, and stop removes it and logs the elapsed seconds with the host name and
 * current time. Keys are independent, so timings can overlap.
 */
package uk.co.calvanex.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.ISystemData;
import uk.co.calvanex.system.iface2.ILogHandler;

public class Stopwatch {

  private static Hashtable hash = new Hashtable(3);

  private static String till = null;
  private static ISystemData systemData = null; 
  private static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
  private static ILogHandler log = IDebug.debug.getLogHandler("Stopwatch");

  /**
   * Invoked to start timing.
   */
  public static void start(String key) {
    hash.put(key,new Long(Debug.currentTimeMicros()));
  }
  
  /**
   * Invoked to end timing.
   */
  public static double stop(String key) {
    long currentTime;
    Long starttime = (Long)hash.get(key);
    double elapsed;
    if(starttime!=null){
      currentTime = Debug.currentTimeMicros();
      // Microseconds become seconds, floored at 0.001: 250,000 µs gives 0.25, while 200 µs gives
      // 0.001.
      elapsed = Math.max((currentTime-starttime.longValue())/1000000.0,.001);
      // The host name is looked up once, on the first successful stop.
      if(till == null) {
        systemData = Configuration.getConfigInfo().getSystemData();
        till = systemData.getHostName();
      }
      log.logPerf(till + " | " + dateFormat.format(new Date()) + " | " + elapsed + " | "
          + key);
      hash.remove(key);
      return elapsed;
    } else
      return 0.0;
  }

}
