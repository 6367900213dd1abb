package uk.co.calvanex.system.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;

/** This class is a collection of utilities needed to do
 *  processing time as oppose to real time measurements,
 *  where measurements can happen in nested contexts. 
 *  It is a singleton used in software metric gathering.
 *  Measuring works with these commands:
 *  
 *  - mainStart(mode): This starts counting real time and the current thread's timer in the given mode.
 *  - mainSplit(label): This splits the times for each active thread, keeping the modes on the stack.
 *    Another thing this command does outputs the gathered statistics to the file given at startup
 *    (without clearing the statistics).
 *  - mainRestart(label): This splits the times for each active thread, keeping the modes on the stack,
 *    reports the gathered statistics and then clears them.
 *  - mainStop(label): This interrupts counting for each active thread, keeping the modes on the stack.
 *    This also outputs the gathered statistics to the file.
 *  - modeStart: Pushes the named mode on the stack, so this mode's time is the mode's time 
 *    and the previous mode.
 *  - modeStop: Pops the named mode from the stack, so this mode gets its statistics updated,
 *    but statistics won't be outputted.
 *  - report: Writes the statistics to the file given at startup (without clearing the statistics).
 *  - writeMilestone: Write a milestone in the output (e.g. point when the application starts).
 */
public class ModeStopwatch {

   // Constants
   public final static String DEFAULT_MODE = "no_mode"; // default mode
   private final static String REAL_TIME = "real_time"; // the mode for real_time
   private final static String DEFAULT_FILE_NAME = "modestopwatch.out"; // default file name
   private final static String LINE_BREAK = System.getProperty("line.separator"); // Line break for platform
   /**
    * Every time field compared with this means "not started". System.currentTimeMillis never
    * returns this value.
    */
   private final static long NOT_COUNTING_TIME = Long.MIN_VALUE; // special value that say that counting is not done
   /**
    * Times are kept in milliseconds and printed in seconds. For example, 1500 ms is printed as
    * 1.500.
    */
   private final static double TIME_MULTIPLIER = 1000.0; // how many times time is raised when output to the file
   private final static int FRACTION_DIGITS = 3; // how many fraction digits are printed
   private final static int NO_COUNT_SPECIFIED = 0; // value used to tell that modeCount is not needed

   // Singleton instance
   private static ModeStopwatch instance = null;
   public static synchronized ModeStopwatch getInstance() {
      if (instance == null) {
          instance = new ModeStopwatch();
      }
      return instance;
   }

   // Instance variables
   private ILogHandler log = IDebug.debug.getLogHandler(ModeStopwatch.class.getName());
   private String outFileName = null; // The name of the file to output data
   private PrintStream outStream = null;
   /**
    * The first get() in each thread creates that thread's Timer and registers it in allTimers, so
    * main commands can reach every thread's timer. Timers are only created through
    * getCurrentTimer, which only does so while turned on.
    */
   private ThreadLocal<Timer> timers = new ThreadLocal<Timer>() {

      @Override
      protected Timer initialValue() {
         Timer newTimer = new Timer();
         addTimer(newTimer);
         return newTimer;
      }
   };

   // All timers used
   private final List<Timer> allTimers = new ArrayList<Timer>(50);

   // Data
   private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS"); // timestamp format
   private boolean turnedOn; // Is the timer turned on at all
   private long realLastStartTime; // Last time when mainStart or mainRrestart was last called
   private TimerRecord realTime; // Gathers real time
   private long firstStartTime; // Time when this Timer started from the last reset
   private final Set<String> milestones = new HashSet<String>(); // All milestones recorded
   private long reportInterval; // milliseconds between reports, reset starts this once over
   private long lastReport; // last time reporting happened

   // Constructor
   /** This does the real initialization. The timer is not running after construction. */
   private ModeStopwatch() {
      turnedOn = false;
      realTime = new TimerRecord(REAL_TIME, true);
      realLastStartTime = NOT_COUNTING_TIME;
      firstStartTime = NOT_COUNTING_TIME;
      reportInterval = 300000; // Report every 5 minutes (default)
      lastReport = NOT_COUNTING_TIME;
      // Initialize file and turned on
      try {
         IConfigManager myConfig = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
         IConfigManager.BooleanConfig turnedOnParameter = myConfig.getDynamicBoolean("beanstore.server.modestopwatch.turnedon");
         if (log.isLogTraceEnabled()) {
            log.logTrace("turnedOn=" + (turnedOnParameter == null ? "null" : Boolean.toString(turnedOnParameter.value)));
         }
         // A non-empty file name alone turns the stopwatch on. The boolean flag is only consulted
         // when no file name is given, and then the default file name is used.
         outFileName = myConfig.getString("beanstore.server.modestopwatch.filename",null);
         if (outFileName == null || outFileName.length() <= 0) {
            if (turnedOnParameter != null && turnedOnParameter.value) {
               turnedOn = true;
            }
            outFileName = DEFAULT_FILE_NAME;
         } else {
            turnedOn = true;
         }
         if (log.isLogTraceEnabled()) {
            log.logTrace("turnedOn=" + Boolean.toString(turnedOn) + ";outFileName=" + outFileName);
         }
      } catch (Exception e) {
         // Nothing done, just keep turnedOn=false
         if (log.isLogTraceEnabled()) {
            log.logTrace("Could not get property beanstore.server.modestopwatch.turnedon from IConfigManager.", e);
         }
      }
      // Ready
      if (!turnedOn) {
         if (log.isLogTraceEnabled()) {
            log.logTrace("ModeStopwatch is turned off and won't do anything.");
         }
      } else {
         if (log.isLogTraceEnabled()) {
            log.logTrace("New ModeStopwatch created.");
         }
         // firstStartTime is not set yet, so this entry's elapsed time shows as dashes.
         outputTimeEntry("ModeStopwatch created.");
      }
   }

   // Status or change the status of the ModeStopwatch instance.
   /** Is the ModeStopwatch turned on or off? */
   public boolean isTurnedOn() {
      return turnedOn;
   }

   /** Let's set the ModeStopwatch on or off, If off, also reset. */
   public void setTurnedOn(boolean newTurnedOn) {
      turnedOn = newTurnedOn;
      if (turnedOn) {
         log.logInfo("Turned on ModeStopwatch.");
         outputTimeEntry("ModeStopwatch turned on.");
      } else {
         // Turning off also clears all records and milestones. Turning on does not start counting.
         reset();
         log.logInfo("Turned off ModeStopwatch.");
      }
   }

   /** Set report interval in milliseconds. */
   public void setReportInterval(long interval) {
      reportInterval = interval;
   }

   // Other general commands
   /** This resets al timers and keeps things running. */
   public void reset() {
      // Reset all timers
      Iterator<Timer> timerIterator = allTimers.iterator();
      while (timerIterator.hasNext()) {
         timerIterator.next().resetRecords();
      }
      // Reset own stuff
      realTime = new TimerRecord(REAL_TIME, true);
      realLastStartTime = NOT_COUNTING_TIME;
      firstStartTime = NOT_COUNTING_TIME;
      milestones.clear();
      lastReport = NOT_COUNTING_TIME;
      // Report
      if (isTurnedOn()) {
         if (log.isLogTraceEnabled()) {
            log.logTrace("Reset ModeStopwatch.");
         }
         outputTimeEntry("ModeStopwatch reset.");
      }
   }

   // Get timer

   /** Adds a timer to be reseted when cleaned */
   private synchronized void addTimer(Timer newTimer) {
      allTimers.add(newTimer);
   }

   /** Gets the timer for current thread (may create a new one if needed). */
   public Timer getCurrentTimer() {
      // This returns null when turned off, so callers check isTurnedOn first.
      if (isTurnedOn()) {
         return timers.get();
      } else {
         return null;
      }
   }

   /** Tells is ModeStopwatch is running */
   public boolean isRunning() {
      return turnedOn && realLastStartTime != NOT_COUNTING_TIME;
   }

   // Commands to control counting.

   /** Starts all timers using DEFAULT_MODE, records real time */
   public void mainStart() {
      mainStart(DEFAULT_MODE);
   }

   /** Starts all timers using given mode, records real time */
   public void mainStart(String mode) {
      if (isTurnedOn()) {
         // Main commands serialize on this instance. Mode commands take no lock and change only
         // the calling thread's Timer.
         synchronized(this) {
            if (realLastStartTime != NOT_COUNTING_TIME && log.isLogTraceEnabled()) {
               log.logTrace("ModeStopwatch was already running when mainStart() was called.");
            }
            mainEnsureStart(mode,false);
         }
      }
   }
   
   /**
    * The first start of a period also sets firstStartTime and writes a "started" entry. If real
    * time is not running, one real call is counted and only the current thread's timer is
    * main-started. Otherwise emptyStack true resets every timer's stack to DEFAULT_MODE plus the
    * mode. False only pushes the mode on the current thread's timer.
    */
   public void mainEnsureStart(String mode, boolean emptyStack) {
      if (isTurnedOn()) {
         try {
            synchronized(this) {
               Timer currentTimer = getCurrentTimer();
               long currentTime = currentTime();
               if (firstStartTime == NOT_COUNTING_TIME) {
                  firstStartTime = currentTime;
                  outputTimeEntry("ModeStopwatch started.");
               }
               if (realLastStartTime == NOT_COUNTING_TIME) {
                  realLastStartTime = currentTime;
                  realTime.calls += 1;
                  currentTimer.mainStart(mode);
               } else {
                  if (emptyStack) {
                     Iterator<Timer> timerIterator = allTimers.iterator();
                     while (timerIterator.hasNext()) {
                        timerIterator.next().flushStack(mode);
                     }                  
                  } else {
                     currentTimer.modeStart(mode);
                  }
               }
               if (log.isLogTraceEnabled()) {
                  log.logTrace("Started in mode '" + mode + "'.");
               }
            }
         } catch (ThreadDeath td) {
            throw td;
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
         }
      }      
   }

   /** Takes split times for all timers and reports the statistics with a label. */
   public void mainSplit(String label) {
      if (isTurnedOn()) {
         try {
            synchronized(this) {
               long currentTime = currentTime();
               if (realLastStartTime != NOT_COUNTING_TIME) {
                  long difference = currentTime - realLastStartTime;
                  realTime.timeModeOnly += difference;
                  realTime.count += 1;
               } else {
                  if (log.isLogTraceEnabled()) {
                     log.logTrace("ModeStopwatch wasn't running when mainSplit() was called.");
                  }
                  // A split while stopped starts counting first. The split is still counted, but
                  // no real time is added.
                  mainEnsureStart(DEFAULT_MODE,false);
                  realTime.count += 1;
               }
               realLastStartTime = currentTime;
               // Ensures the current thread has a timer
               getCurrentTimer();
               Iterator<Timer> timerIterator = allTimers.iterator();
               while (timerIterator.hasNext()) {
                  timerIterator.next().mainSplit();
               }
               if (log.isLogTraceEnabled()) {
                  log.logTrace("Split time taken: " + label);
               }
               report(label, true);
            }
         } catch (ThreadDeath td) {
            throw td;
         } catch (ConcurrentModificationException e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's
            // counting call because of concurrent access.
            outputTimeEntry(label + ": No split time report could be generated because of concurrent access.");
            if (log.isLogTraceEnabled()) {
               log.logTrace("Could not generate the report at '" + label + "':", e);
            }            
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
         }
      }
   }

   /** Restarts counting from this point. */
   public void mainRestart(String label) {
      if (isTurnedOn()) {
         try {
            synchronized(this) {
               long currentTime = currentTime();
               if (realLastStartTime != NOT_COUNTING_TIME) {
                  long difference = currentTime - realLastStartTime;
                  realTime.timeModeOnly += difference;
                  realTime.count += 1;
               } else {
                  if (log.isLogTraceEnabled()) {
                     log.logTrace("ModeStopwatch wasn't running when mainSplit() was called.");
                  }
                  mainEnsureStart(DEFAULT_MODE,false);
                  realTime.count += 1;
               }
               realLastStartTime = currentTime;
               // Ensures the current thread has a timer
               getCurrentTimer();
               Iterator<Timer> timerIterator = allTimers.iterator();
               while (timerIterator.hasNext()) {
                  timerIterator.next().mainRestart();
               }
               if (log.isLogTraceEnabled()) {
                  log.logTrace("Restarted.");
               }
               // The saved records are reported because Timer.mainRestart has just moved the
               // finished period there. realTime still holds the finished period at this point, so
               // the report must run before realTime is replaced below.
               report(label + " [restart]", false);
               // The new period starts now, so timestamps count from zero again and real time
               // restarts with one call.
               firstStartTime = currentTime;
               realLastStartTime = currentTime;
               realTime = new TimerRecord(REAL_TIME, true);
               realTime.calls += 1;
            }
         } catch (ThreadDeath td) {
            throw td;
         } catch (ConcurrentModificationException e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's
            // counting call because of concurrent access.
            outputTimeEntry(label + ": Restart could not be done because of concurrent access.");
            if (log.isLogTraceEnabled()) {
               log.logTrace("Could not generate the report at '" + label + "':", e);
            }            
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
         }
      }
   }

   /** Stops counting for all timers and reports the statistics with a label. */
   public void mainStop(String label) {
      if (isTurnedOn()) {
         try {
            synchronized(this) {
               long currentTime = currentTime();
               if (realLastStartTime != NOT_COUNTING_TIME) {
                  long difference = currentTime - realLastStartTime;
                  realTime.timeModeOnly += difference;
                  realTime.count += 1;
                  // After this, isRunning is false, while the modes stay on every timer's stack.
                  realLastStartTime = NOT_COUNTING_TIME;
               } else {
                  if (log.isLogTraceEnabled()) {
                     log.logTrace("ModeStopwatch wasn't running when mainStop() was called.");
                  }
               }
               // Ensures the current thread has a timer
               getCurrentTimer();
               Iterator<Timer> timerIterator = allTimers.iterator();
               while (timerIterator.hasNext()) {
                  timerIterator.next().mainStop();
               }
               if (log.isLogTraceEnabled()) {
                  log.logTrace("Stopped.");
               }
               report(label, true);
            }
         } catch (ThreadDeath td) {
            throw td;
         } catch (ConcurrentModificationException e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's
            // counting call because of concurrent access.
            outputTimeEntry(label + ": ModeStopwatch could not be stopped because of concurrent access.");
            if (log.isLogTraceEnabled()) {
               log.logTrace("Could not generate the report at '" + label + "':", e);
            }            
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
         }
      }
   }

   // Mode commands to record multiple modes in a stack.

   /** Records mode entry to current timer. */
   public int modeStart(String mode) {
      if (isTurnedOn()) {
         try {
            // This starts the real and elapsed clocks if they are not started. Unlike
            // mainEnsureStart, it counts no real call and writes no "started" entry.
            touchTime();
            // The returned code is the stack depth after the push. Pass it to modeStop(int) to pop
            // back to this level.
            return getCurrentTimer().modeStart(mode);
         } catch (ThreadDeath td) {
            throw td;
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
            // 0 is returned when turned off or on failure.
            return 0;
         }
      } else {
         return 0;
      }
   }

   /**
    * This pops the named mode and adds count to its record. Modes entered after it and not yet
    * stopped are popped first.
    */
   public void modeStop(String mode, int count) {
      if (isTurnedOn()) {
         try {
            getCurrentTimer().modeStop(mode, count);
         } catch (ThreadDeath td) {
            throw td;
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
         }
      }
   }

   public void modeStop(String mode) {
      modeStop(mode, NO_COUNT_SPECIFIED);
   }

   /**
    * The code is the value returned by modeStart.
    */
   public void modeStop(int code, int count) {
      if (isTurnedOn()) {
         try {
            getCurrentTimer().modeStop(code, count);
         } catch (ThreadDeath td) {
            throw td;
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
         }
      }
   }

   public void modeStop(int code) {
      modeStop(code, NO_COUNT_SPECIFIED);
   }

   // Other counting commands

   /** Writes a milestone record to the output file. */
   public void writeMilestone(String label) {
      if (isTurnedOn()) {
         try {
            // The label is remembered so that writeFirstMilestone skips it later.
            milestones.add(label);
            outputTimeEntry(label);
            if (log.isLogTraceEnabled()) {
               log.logTrace("Milestone: " + label);
            }
         } catch (ThreadDeath td) {
            throw td;
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
         }
      }
   }

   /** Writes a milestone record only if one with same label has not been written before. */
   public void writeFirstMilestone(String label) {
      if (isTurnedOn()) {
         try {
            if (!milestones.contains(label)) {
               milestones.add(label);
               outputTimeEntry(label);
               if (log.isLogTraceEnabled()) {
                  log.logTrace("Milestone: " + label);
               }
            }
         } catch (ThreadDeath td) {
            throw td;
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
         }
      }
   }

   /** Forgets a milestone, so writeFirstMilestone writes it again. */
   public void resetMilestone(String label) {
      if (isTurnedOn()) {
         try {
            if (milestones.contains(label)) {
               milestones.remove(label);
            }
         } catch (ThreadDeath td) {
            throw td;
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
         }
      }
   }

   /** Checks if report time has come. */
   public void generateReportIfNeeded(String label) {
      if (isTurnedOn()) {
         try {
            long difference = 0;
            // The first call only records the time and forces a report. For example, with an
            // interval of 300000 the difference becomes 300001.
            if (lastReport == NOT_COUNTING_TIME) {
               lastReport = currentTime();
               difference = reportInterval + 1;
            } else {
               difference = currentTime() - lastReport;
            }
            if (difference > reportInterval) {
               lastReport = currentTime();
               // A running stopwatch is split, which also reports. A stopped one is only reported,
               // so it is not started by this call.
               if (isRunning()) {
                  mainSplit(label);
               } else {
                  report(label, true);
               }
            }
         } catch (ThreadDeath td) {
            throw td;
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
         }
      }
   }

   /** This creates a report from the timers to the output file with a label. */
   public void report(String label) {
      report(label, true);
   }

   /** This creates a report from the timers to the output file with a label, current or saved records. */
   private void report(String label, boolean current) {
      if (isTurnedOn()) {
         try {
            // Every report updates lastReport, so generateReportIfNeeded measures its interval
            // from the last report of any kind.
            long currentTime = lastReport = currentTime();
            StringBuilder out = new StringBuilder();
            out.append(getTimeStamp(currentTime) + label + LINE_BREAK);
            try {
               int numberOfTimers = allTimers.size();
               // Without real time running or accumulated, or without timers, only the label line
               // is written.
               if ((realLastStartTime != NOT_COUNTING_TIME || realTime.timeModeOnly > 0) &&
                   numberOfTimers > 0) {
                  Map<String, TimerRecord> reporting = new HashMap<String, TimerRecord>();
                  Iterator<Timer> timerIterator = allTimers.iterator();
                  while (timerIterator.hasNext()) {
                     Timer currentTimer = timerIterator.next();
                     Map<String, TimerRecord> map = null;
                     if (current) {
                        map = currentTimer.getModeRecords();
                     } else {
                        map = currentTimer.getSavedModeRecords();
                     }
                     Set<String> allModes = map.keySet();
                     Iterator<String> modeIterator = allModes.iterator();
                     while (modeIterator.hasNext()) {
                        String currentMode = modeIterator.next();
                        TimerRecord currentRecord = map.get(currentMode);
                        TimerRecord reportingRecord = reporting.get(currentMode);
                        if (reportingRecord == null) {
                           // This is the per-mode sum across threads. threads starts at 0 and each
                           // per-thread record adds 1, so THR is the number of timers that have
                           // the mode.
                           reportingRecord = new TimerRecord(currentMode, false);
                           reportingRecord.threads = 0;
                           reporting.put(currentMode, reportingRecord);
                        }
                        reportingRecord.addRecord(currentRecord);
                     }
                  }
                  // TOTAL sums all modes. It is statisticsOnly, so dashes are printed in its
                  // START-STOP column.
                  TimerRecord totaller = new TimerRecord("TOTAL", true);
                  Iterator<TimerRecord> reportingIterator = reporting.values().iterator();
                  while (reportingIterator.hasNext()) {
                     TimerRecord currentRecord = reportingIterator.next();
                     totaller.addRecord(currentRecord);
                  }
                  // This overrides the summed thread count with the number of registered timers.
                  totaller.threads = allTimers.size();
                  // Row order is the sorted named modes, then DEFAULT_MODE, TOTAL and real_time
                  // last.
                  List<String> modeNames = new ArrayList<String>(reporting.keySet());
                  modeNames.remove(DEFAULT_MODE);
                  Collections.sort(modeNames);
                  modeNames.add(DEFAULT_MODE);
                  modeNames.add(totaller.mode);
                  reporting.put(totaller.mode, totaller);
                  modeNames.add(realTime.mode);
                  reporting.put(realTime.mode, realTime);
                  out.append(
                     formatString("MODE", 42, false) + " : "
                     + formatString("MODE_ONLY", 15, true) + " "
                     + formatString("START-STOP", 15, true) + " "
                     + formatString("CALLS", 12, true) + " "
                     + formatString("COUNT", 10, true) + " "
                     + formatString("THR", 4, true)
                     + LINE_BREAK
                  );
                  Iterator<String> modeIterator = modeNames.iterator();
                  while (modeIterator.hasNext()) {
                     TimerRecord currentRecord = reporting.get(modeIterator.next());
                     double timeModeOnly = 0d;
                     // Only positive times are converted. Zero or negative totals print as 0.000.
                     if (currentRecord.timeModeOnly > 0) {
                        timeModeOnly = (double) currentRecord.timeModeOnly / TIME_MULTIPLIER;
                     }
                     double timeStartStop = 0d;
                     if (currentRecord.timeStartStop > 0) {
                        timeStartStop = (double) currentRecord.timeStartStop / TIME_MULTIPLIER;
                     }

                     out.append(
                        formatString(currentRecord.mode, 42, false) + " : "
                        + formatDouble(timeModeOnly, 14, true) + "s "
                        + (currentRecord.statisticsOnly
                        ? formatString("------ " , 16, true) 
                        : formatDouble(timeStartStop, 14, true) + "s ")
                        + formatLong(currentRecord.calls, 12, true) + " "
                        + (currentRecord.count == 0 ? formatString("---" , 10, true)
                        : formatLong(currentRecord.count, 10, true)) + " "
                        + formatLong(currentRecord.threads, 4, true) + LINE_BREAK
                     );
                  }
               }
            } catch (ConcurrentModificationException e) {
               // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's
               // counting call because of concurrent access.
               out.append("No report could be generated because of concurrent access.");
               if (log.isLogTraceEnabled()) {
                  log.logTrace("Could not generate the report at '" + label + "':", e);
               }               
            }
            // Remove last LINE_BREAK
            out.delete(out.length() - LINE_BREAK.length(), out.length());
            // Output to file
            output(out.toString());
         } catch (ThreadDeath td) {
            throw td;
         } catch (Throwable e) {
            // Silently eat up this problem. ModeStopwatch will work even if it gets an error in some of it's counting call.
            if (log.isLogTraceEnabled()) {
               log.logTrace("Throwable:",e);
            }
         }
      }
   }

   // Utils

   /** This outputs time entry into the output stream. */
   private void outputTimeEntry(String label) {
      output(getTimeStamp(currentTime()) + label);
   }

   /** This returns the elapsed time since the first start as a bracketed prefix. */
   private String getTimeStamp(long currentTime) {
      // Before the first start this shows dashes. After it, it shows the seconds since
      // firstStartTime. For example, 2500 ms prints as 2.500s padded to 15 characters.
      String timePoint = formatString("-----", 15, true) + " ";
      if (firstStartTime != NOT_COUNTING_TIME) {
         double time = ((double) (currentTime - firstStartTime)) / TIME_MULTIPLIER;
         timePoint = formatDouble(time, 15, true) + "s";
      }
      return "[" + timePoint + "]: ";
   }

   /** This outputs string pus time using a time stamp to the stopwatch file. */
   private void output(String outputString) {
      // The file is opened lazily, in append mode and without autoflush. If it cannot be found or
      // created, output goes to System.err. Any other error turns the stopwatch off and the line
      // is not written.
      if (outStream == null) {
            try {
            outStream = new PrintStream(new FileOutputStream(outFileName, true), false);
         } catch (FileNotFoundException e) {
            log.logError("Could not create stopwatch file: ", e);
            outStream = System.err;
         } catch (ThreadDeath td) {
            throw td;
         } catch (Throwable e) {
            // This is unexpected error. Let's shut down the stopwatch and report the error.
            log.logError("Stopwatch file cannot be created, ModeStopwatch will be turned off:", e);
            turnedOn = false;
         }
      }
      if (outStream != null) {
         // Each line starts with the wall-clock date and time, in addition to the elapsed-time
         // stamp.
         String formattedTime;
         synchronized (dateFormat) {
            formattedTime = dateFormat.format(Calendar.getInstance().getTime());
         }
         outStream.println(formattedTime + " " + outputString);
      }
   }

   /** This formats an object to a certain length. */
   private String formatString(String output, int length, boolean rightAligned) {
      int currentLength = output.length();
      if (currentLength < length) {
         int fillUp = length - currentLength;
         StringBuffer buffer = new StringBuffer();
         for (int i = 0; i < fillUp; i ++) {
            buffer.append(" ");
         }
         if (rightAligned) {
            return buffer.toString() + output;
         } else {
            return output + buffer.toString();
         }
      } else if (currentLength > length){
         return output.substring(0,length-3) + "...";
      } else {
         return output;
      }
   }

   /** This formats double to a certain length. */
   private String formatDouble(double number, int length, boolean rightAligned) {
      NumberFormat format = NumberFormat.getNumberInstance();
      format.setMinimumFractionDigits(FRACTION_DIGITS);
      format.setMaximumFractionDigits(FRACTION_DIGITS);
      String formated = format.format(number);
      int formatedLength = formated.length();
      if (formatedLength < length) {
         return formatString(formated, length, rightAligned);
      } else if (formatedLength == length){
         return formated;
      } else {
         if (formatedLength <= length + 3 + 1) { // If length difference below 3, or one over + locale affects
            int newDigits = FRACTION_DIGITS - (formatedLength - length);
            if (newDigits < 0) {
               newDigits = 0;
            }
            format.setMinimumFractionDigits(newDigits);
            format.setMaximumFractionDigits(newDigits);
            formated = format.format(number);
            return formated;
         } else {
            return formated;
         }
      }
   }

   /** This formats long to a certain length. */
   private String formatLong(long number, int length, boolean rightAligned) {
      // This never truncates, so a wider value widens its column.
      String formated = Long.toString(number);
      int formatedLength = formated.length();
      if (formatedLength < length) {
         return formatString(formated, length, rightAligned);
      } else {
         return formated;
      }
   }

   // Common utilities

   /** Returns the counting engine currentTime. */
   private long currentTime() {
      return System.currentTimeMillis();
   }

   /** Runs touch time for the time measured by this to started the time measurements. */
   private void touchTime() {
      if (isTurnedOn()) {
         long currentTime = currentTime();
         if (realLastStartTime == NOT_COUNTING_TIME) {
            realLastStartTime = currentTime;
         }
         if (firstStartTime == NOT_COUNTING_TIME) {
            firstStartTime = currentTime;
         }
      }
   }

   // Timer class: gathers information about a specific thread
   public class Timer {

      private ILogHandler log = IDebug.debug.getLogHandler(Timer.class.getName());

      // Data
      private Map<String, TimerRecord> modeRecords;
      private Map<String, TimerRecord> savedModeRecords;
      private final LinkedList<StackItem> stack;
      private long lastStartTime; // The last time a mode start or mode stop was issued, so it is not counted yet.

      // Constructor
      /** Creates a completely reseted new Timer for using of only the current thread. */
      public Timer() {
         modeRecords = new HashMap<String, TimerRecord>();
         savedModeRecords = new HashMap<String, TimerRecord>();
         stack = new LinkedList<StackItem>();
         // A new Timer is not running until its first start.
         resetRecords();
      }

      // Get record or status

      /** Returns a record (if needed a new one created) of a certain mode to this Timer. */
      public TimerRecord getRecord(String mode) {
         TimerRecord record = modeRecords.get(mode);
         if (record == null) {
            record = new TimerRecord(mode);
            modeRecords.put(mode, record);
         }
         return record;
      }

      /** Clears all records and the stack of this Timer and stops its counting. */
      public void resetRecords() {
         modeRecords.clear();
         savedModeRecords.clear();
         stack.clear();
         lastStartTime = NOT_COUNTING_TIME;
      }

      // Stack commands

      /** This returns the mode on top of the stack. */
      private String getCurrentMode() {
         // On an empty stack this throws NoSuchElementException.
         return stack.getLast().mode;
      }

      /** Push mode to stack. */
      private void pushOnStack(long currentTime, String mode) {
         // The time since lastStartTime is credited to the mode that was on top until now, so each
         // millisecond goes to exactly one mode's timeModeOnly. For example, pushing A at 100 and
         // then B at 130 gives A 30 ms of mode-only time.
         ensureCounting(currentTime);
         if (stack.size() > 0) { // Update statistics for the previous mode given time executed
            TimerRecord oldRecord = getRecord(stack.getLast().mode);
            long modeOnlyDifference = currentTime - lastStartTime; // Count as a following to start/stop the last mode
            oldRecord.timeModeOnly += modeOnlyDifference;
         }
         TimerRecord newRecord = getRecord(mode);
         newRecord.calls += 1;
         StackItem newItem = new StackItem(mode, currentTime);
         stack.add(newItem);
         lastStartTime = currentTime;
      }

      /** Pops mode from stack. */
      private void popFromStack(long currentTime) {
         // The top mode gets mode-only time since lastStartTime and start-stop time since its own
         // push. For example, B pushed at 130 and popped at 200 with nothing above it gets 70 and
         // 70. The mode below then accumulates from 200. On an empty stack nothing is recorded,
         // but ensureCounting has already restarted a stopped timer.
         ensureCounting(currentTime);
         if (stack.size() > 0) { // Update statistics for the last mode given time executed
            StackItem oldItem = stack.getLast();
            TimerRecord oldRecord = getRecord(oldItem.mode);
            long modeOnlyDifference = currentTime - lastStartTime;
            oldRecord.timeModeOnly += modeOnlyDifference;
            long startStopDifference = currentTime - oldItem.startedTime; 
            oldRecord.timeStartStop += startStopDifference;
            stack.removeLast();
            lastStartTime = currentTime;
         }
      }

      /** This returns the stack depth, used as the code of the current mode. */
      public int getCurrentCode() {
         return stack.size();
      }

      /** Checks if mode is in stack. */
      public boolean isInStack(String mode) {
         Iterator<StackItem> stackIterator = stack.listIterator();
         while (stackIterator.hasNext()) {
            if (stackIterator.next().mode.equals(mode)) {
               return true;
            }
         }
         return false;
      }

      /** Checks if code is in stack. */
      public boolean isInStack(int code) {
         return stack.size() >= code && code >= 0;
      }

      /** Checks if mode is on the current stack top. */
      private boolean isTopOfStack(String mode) {
         return stack.getLast().equals(mode);
      }

      /** Checks if code is on the current stack top. */
      private boolean isTopOfStack(int code) {
         return stack.size() == code;
      }

      /** This pops from stack until the mode is on top, but no further.
       *  If mode is not found, nothing happens.
       */
      private void downsizeStackTo(long currentTime, String mode) {
         // Each mode popped here was left without a matching stop, hence the trace.
         if (isInStack(mode)) {
            while (!getCurrentMode().equals(mode)) {
               if (log.isLogTraceEnabled()) {
                  log.logTrace("Downsizing stack should not happen. Removed " + getCurrentMode());
               }
               popFromStack(currentTime);
            }
         }
      }

      /** This pops from stack to code, but no further. */
      private void downsizeStackTo(long currentTime, int code) {
         // This pops until the depth equals code. For example, depth 5 with code 3 pops 2 modes.
         for (int i = stack.size(); i > code && i > 0; i -= 1) {
            popFromStack(currentTime);
         }
      }

      // Time-record modifications, lastStartTime and startStopTime operations

      /** Changes the top of stack records to have no startStopTime counting going on.
       *  This is used in stopping counting for this timer.
       */
      private void interruptCounting(long currentTime) {
         // Every stacked mode gets its start-stop time up to now, and its startedTime is marked as
         // not counting. Only the top mode gets mode-only time. The stack is kept so that
         // reStartCounting can resume the same modes later.
         if (lastStartTime != NOT_COUNTING_TIME) {
            Iterator<StackItem> itemIterator = stack.iterator();
            while (itemIterator.hasNext()) {
               StackItem currentItem = itemIterator.next();
               TimerRecord currentRecord = getRecord(currentItem.mode);
               long startStopDifference = currentTime - currentItem.startedTime; 
               currentRecord.timeStartStop += startStopDifference;
               currentItem.startedTime = NOT_COUNTING_TIME;
            }
            if (stack.size() > 0) {
               StackItem lastItem = stack.getLast();
               TimerRecord lastRecord = getRecord(lastItem.mode);
               long modeOnlyDifference = currentTime - lastStartTime;
               lastRecord.timeModeOnly += modeOnlyDifference;
            }
            lastStartTime = NOT_COUNTING_TIME;
         }
      }

      /** Changes the top of stack records to continue startStopTime counting starting at the current time.
       *  This is used in starting real stopped counting for this timer.
       *  Because of this procedure also modeOnlyTimes should be excluded from main method counts
       *  in modes running before the stoppage.
       *  However this is not done because then there wouldn't be real information of the time
       *  usage, only the time sum would be valid. This can be achieved by reporting modeCount times.
       */
      private void reStartCounting(long currentTime) {
         if (lastStartTime == NOT_COUNTING_TIME) {
            lastStartTime = currentTime;
            Iterator<StackItem> itemIterator = stack.iterator();
            while (itemIterator.hasNext()) {
               StackItem currentItem = itemIterator.next();
               currentItem.startedTime = currentTime;
            }         
         }
      }

      /** Ensures if stoppage is happening at the moment (lastStartTime != NOT_COUNTING_TIME), thread is started again. */
      private void ensureCounting(long currentTime) {
         if (lastStartTime == NOT_COUNTING_TIME) {
            reStartCounting(currentTime);
         }
      }

      /** This does a split for the times at the current time, so a clear break can be made between
       *  the current mode t myStartTime, and the new mode from
       *  current timetamp onwards. In addition also the direct counts are updated.
       */
      private void splitTime(long currentTime) {
         // This works like interruptCounting but keeps counting, so records hold the time up to
         // now and every stacked mode continues from now. Calls are not incremented.
         if (lastStartTime != NOT_COUNTING_TIME) {
            Iterator<StackItem> itemIterator = stack.iterator();
            while (itemIterator.hasNext()) {
               StackItem currentItem = itemIterator.next();
               TimerRecord currentRecord = getRecord(currentItem.mode);
               long startStopDifference = currentTime - currentItem.startedTime; 
               currentRecord.timeStartStop += startStopDifference;
               currentItem.startedTime = currentTime;
            }
            if (stack.size() > 0) {
               StackItem lastItem = stack.getLast();
               TimerRecord lastRecord = getRecord(lastItem.mode);
               long modeOnlyDifference = currentTime - lastStartTime;
               lastRecord.timeModeOnly += modeOnlyDifference;
            }
            lastStartTime = currentTime;
         }
      }

      // Utils

      /** Returns the counting engine currentTime. */
      private long currentTime() {
         return System.currentTimeMillis();
      }

      // Commands to control counting.

      /** True if the timer is running false otherwise. */
      public boolean isRunning() {
         return lastStartTime != NOT_COUNTING_TIME;
      }

      /** Starts count time for this timer using the default mode. */
      public void mainStart() {
         mainStart(DEFAULT_MODE);
      }

      /** Starts count times for this timer. */
      public int mainStart(String mode) {
         long currentTime = currentTime();
         // DEFAULT_MODE is pushed only when starting with an empty stack, so it is always the
         // single bottom entry.
         if (isRunning()) {
            log.logTrace("mainStart: Timer is already running.");
            if (!DEFAULT_MODE.equals(mode)) {
               pushOnStack(currentTime, mode);
            }
         } else {
            if (stack.isEmpty()) {
               pushOnStack(currentTime, DEFAULT_MODE);
            } else {
               ensureCounting(currentTime);
            }
            if (!DEFAULT_MODE.equals(mode)) {
              pushOnStack(currentTime, mode);
            }
         }
         return getCurrentCode();
      }

      /** Stops and again starts count times for this Timer. */
      public void mainSplit() {
         if (!isRunning()) {
            log.logTrace("mainSplit: Timer is not running");
            // A split of a stopped timer starts it in DEFAULT_MODE instead.
            mainStart();
         } else {
            long currentTime = currentTime();
            splitTime(currentTime);
         }
      }

      /** Stops count time for this Timer. */
      public void mainStop() {
         if (!isRunning()) {
            log.logTrace("mainStop: Timer is not running");
         } else {
            long currentTime = currentTime();
            interruptCounting(currentTime);
         }
      }

      /** Splits the times, saves the current records and starts new ones for the modes on the stack. */
      public void mainRestart() {
         if (!isRunning()) {
            log.logTrace("mainRestart: Timer is not running");
            mainStart();
         } else {
            long currentTime = currentTime();
            splitTime(currentTime);
            // Current records become the saved ones that report(label, false) prints. The new map
            // starts with one call for each mode still on the stack, so open modes show in the new
            // period. A mode stacked twice gets two calls.
            savedModeRecords = modeRecords;
            modeRecords = new HashMap<String, TimerRecord>();
            Iterator<StackItem> itemIterator = stack.iterator();
            while (itemIterator.hasNext()) {
               StackItem currentItem = itemIterator.next();
               TimerRecord currentRecord = getRecord(currentItem.mode);
               currentRecord.calls += 1;
            }          
         }
      }
      
      // Mode commands to record multiple modes in a stack.

      /** Enter a mode for the Timer. */
      public int modeStart(String mode) {
         if (!isRunning()) {
            // A stopped timer starts with DEFAULT_MODE at the bottom and the mode on top.
            mainStart(mode);
         } else {
            long currentTime = currentTime();
            pushOnStack(currentTime, mode);
         }
         return getCurrentCode();
      }

      /** Exit a mode for the Timer. If mode that is exited is not the last entered
       *  modes which haven't exited are automatically exited.
       *  This is bound to cause some data loss, but something out of the ordinary
       *  has happened in any case.
       */
      public void modeStop(String mode, int count) {
         if (isRunning() && isInStack(mode)) {
            long currentTime = currentTime();
            if (!isTopOfStack(mode)) {
               downsizeStackTo(currentTime, mode);
            }
            // The count goes to the stopped mode's record before it is popped.
            getRecord(mode).count += count;
            popFromStack(currentTime);
         } else {
            log.logTrace("Tryed to stop a mode not running: " + mode);
         }
      }

      public void modeStop(int code, int count) {
         if (isRunning() && code >= 0 && isInStack(code)) {
            long currentTime = currentTime();
            if (!isTopOfStack(code)) {
               downsizeStackTo(currentTime, code);
            }
            // After downsizing, the top is the mode at depth code.
            getRecord(getCurrentMode()).count += count;
            popFromStack(currentTime);
         } else {
            log.logTrace("Tryed to stop a mode not running: " + code);
         }
      }

      /** Removes all records from the stack and puts in current default mode. */
      public void flushStack(String mode) {
         // Every mode is popped with its times recorded. Then DEFAULT_MODE and the mode are pushed
         // again. pushOnStack restarts a stopped timer.
         long currentTime = currentTime();
         while (!stack.isEmpty()) {
            popFromStack(currentTime);
         }
         pushOnStack(currentTime, DEFAULT_MODE);
         if (!DEFAULT_MODE.equals(mode)) {
           pushOnStack(currentTime, mode);
         }
      }

      // Non-control commands

      /** This returns all record modes for this timer. */
      public Set<String> getAllModes() {
         return modeRecords.keySet();
      }

      /** This returns a map of all record modes for this timer. */
      public Map<String, TimerRecord> getModeRecords() {
         // This is the live map, not a copy. report() iterates it, which can throw
         // ConcurrentModificationException if the owning thread changes it meanwhile.
         return modeRecords;
      }

      /** This returns a map of the records saved at the last restart. */
      public Map<String, TimerRecord> getSavedModeRecords() {
         return savedModeRecords;
      }
   }

   /** A stack item in the ModeStopwatch stack. */
   public class StackItem {

      // Data
      public final String mode; 
      /**
       * This is reset at each split and restart, and it is NOT_COUNTING_TIME while counting is
       * interrupted.
       */
      public long startedTime;

      // Constructor
      public StackItem(String mode, long startedTime) {
         this.mode = mode;
         this.startedTime = startedTime;
      }
   }

   /** A timer records inside a Timer. */
   public class TimerRecord {

      // Data
      public final String mode;
      public long timeModeOnly; // Timer includes only times for this mode as a last mode on the stack
      public long timeStartStop; // Timer includes time for times for this mode between any start stops (easier management)
      public long calls; // Timer includes the times this mode has been called on this timer.
      public long count; // This can be beanstore operations or other things done before mode stopped
      public int threads; // In summary this counts the times the mode has been used one. in single TimerRecod threads=1
      /**
       * For these records the report prints dashes instead of start-stop time.
       */
      public boolean statisticsOnly;

      // Constructor
      private TimerRecord(String mode) {
         this.mode = mode;
         timeModeOnly = 0;
         timeStartStop = 0;
         calls = 0;
         count = 0;
         threads = 1;
         statisticsOnly = false;
      }

      private TimerRecord(String mode, boolean statisticsOnly) {
         this.mode = mode;
         timeModeOnly = 0;
         timeStartStop = 0;
         calls = 0;
         count = 0;
         threads = 1;
         this.statisticsOnly = statisticsOnly;
      }

      /** This creates a new record containing a copy of data of given TimerRecord. */
      private TimerRecord(TimerRecord copy) {
         mode = copy.mode;
         timeModeOnly = copy.timeModeOnly;
         timeStartStop = copy.timeStartStop;
         calls = copy.calls;
         count = copy.count;
         threads = copy.threads;
         statisticsOnly = copy.statisticsOnly;
      }

      // Utils
      /** This adds the values of the second TimerRecord to this.TimerRecord. */
      private void addRecord(TimerRecord second) {
         // mode and statisticsOnly keep this record's values. threads is summed like the other
         // counters.
         timeModeOnly += second.timeModeOnly;
         timeStartStop += second.timeStartStop;
         calls += second.calls;
         count += second.count;
         threads += second.threads;
      }

      // Object
      /** This returns string from data presentation. */
      @Override
      public String toString() {
         return "[" +
           "TimerRecord" + ":" +
           "mode=" + mode +  ";" +
           "timeModeOnly=" + timeModeOnly + ";" +
           "timeStartStop=" + timeStartStop + ";" +
           "calls=" + calls + ";" +
           "count=" + count + ";" +
           "threads=" + threads +
           "]";
      }
   }
}
