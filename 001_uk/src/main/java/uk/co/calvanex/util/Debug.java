package uk.co.calvanex.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.PrintStream;

/** This class exists to provide microsecond level time reporting functionality. Not all
 * platforms support high resolution timers and as such this falls back to the standard
 * {@link System#currentTimeMillis()} if the native library JavaTime cannot be loaded.
 *
 * This class also allows you to print the caller's stack frame by calling the
 * {@link #trace()} method.
 */
public class Debug extends OutputStream
{
    private int mode = 0;
    private StringBuffer test = new StringBuffer();
    private StringBuffer out = new StringBuffer();
    /**
     * Stays true unless the native library loads and the frequency lookup finds a nonzero rate.
     * currentTimeMicros then uses milliseconds times 1000.
     */
    private static boolean useSystem = true;
    private static long freq;

    static {
        try {
            Runtime.getRuntime().loadLibrary("JavaTime");
            // On Linux the tick rate comes from the "cpu MHz" line, converted to Hz: 2400.000
            // gives 2400000000. With several CPUs, the last matching line wins.
            if (System.getProperty("os.name").equals("Linux")) {
                BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"));
                for (;;) {
                    String s = r.readLine();
                    if (s == null) {
                        r.close();
                        break;
                    }
                    int i = s.indexOf(':');
                    if (i > 0 && s.substring(0, i - 1).trim().equals("cpu MHz"))
                        freq = (long)(Double.valueOf(s.substring(i + 1).trim()) * 1000000);
                }
            }
            else
                freq = tickFrequency();
            // Reached only if every step succeeded. Any Throwable above keeps the system clock.
            useSystem = freq <= 0;
        }
        catch (Throwable t) {
        }
    }

    native static private long tickCount();

    native static private long tickFrequency();

    private Debug()
    {}

 public static void trace() {
     // The stack trace is written through this stream's write method, which keeps only the
     // caller's frame. A new Debug per call resets mode.
     new Exception().printStackTrace(new PrintStream(new Debug()));
 }

 /**
  * Mode 0 drops lines until the one naming Debug.trace. Mode 1 captures the next line, the
  * caller's frame, and prints it. Mode 2 ignores the rest.
  */
 public void write(int b) {
    switch (mode) {
    case 0:
      test.append((char)b);
      if (b == '\n') {
         if (test.toString().indexOf("Debug.trace") >= 0)
            mode = 1;
         else
            test.setLength(0);
      }
      break;
    case 1:
        out.append((char)b);
      if (b == '\n') {
         System.out.print("Trace:"+out);
         mode = 2;
      }
      break;
    }
 }

    /** Returns the current time in microseconds.
     *
     * @return current time (in microseconds)
     */
    static public long currentTimeMicros()
    {
        // For example, 4800000000 ticks at 2400000000 Hz gives 2000000 microseconds.
        if (useSystem)
            return System.currentTimeMillis() * 1000;
        long t = tickCount();
        return t / freq * 1000000 + t % freq * 1000000 / freq;
    }

    /**
     * for windows debug of Native Threads
     */
    static public void setWindowsThreadName() {
    }
}
