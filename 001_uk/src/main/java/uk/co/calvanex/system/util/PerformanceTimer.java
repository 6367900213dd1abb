/*
 * Measures wall-clock time between a startTiming call and a printTime call that share a label,
 * keeping start times in a static table, and logs the result in milliseconds when performance
 * logging is on.
 */
package uk.co.calvanex.system.util;

import java.util.Hashtable;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class PerformanceTimer {
    private static ILogHandler log = IDebug.debug.getLogHandler(PerformanceTimer.class.getName());
    private static Hashtable startTimes = new Hashtable();

    public static void startTiming(String txt) {
        startTimes.put(txt, new Long(System.currentTimeMillis()));
    }

    public static void printTime(String txt) {
        // Removing the entry makes a second printTime for the same label report it as not
        // recorded; starting a label again overwrites its earlier time.
        Long before = (Long) startTimes.remove(txt);
        if (before != null) {
            long time = System.currentTimeMillis() - before.longValue();
            if (log.isLogPerfEnabled()) {
                log.logPerf("Time for: " + txt + ": " + time + " ms.");
            }
        } else {
            if (log.isLogPerfEnabled()) {
                log.logPerf("Start time for: " + txt + " not recorded.");
            }
        }
    }
}
