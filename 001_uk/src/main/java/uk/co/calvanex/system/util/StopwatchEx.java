/*
 * Times named sections of work in microseconds, keeping start times in a shared static table keyed
 * by name. When stopped inside an instance thread, it writes a pipe-separated line with caller id,
 * call id, timestamp, key and elapsed seconds to a lazily opened stopwatch.out. Only one timer can
 * be the current one, started with an SLA; the no-argument stop ends that timer and raises an
 * alert when the SLA is exceeded. Each start(key) needs a matching stop(key), which removes the
 * entry.
 */
package uk.co.calvanex.system.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.util.Debug;

/**
** An extended stopwatch that logs times to a file when running within an instance
*/

public class StopwatchEx {
    
    /**
    ** Date format
    */
    private static DateFormat dateFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss:SSS" );
    
    /**
    ** Log file
    */
    private static PrintStream log = null;
    
    /**
    ** Warning log
    */
    private static ILogHandler logHandler = IDebug.debug.getLogHandler( "StopwatchEx" );
    
    /**
    ** Start times by key
    */
    private static Hashtable hash = new Hashtable( 3 );
    
    /**
    ** The current timer
    */
    private static String currentKey = null;
    
    /**
    ** The current code included in SLA alerts
    */
    private static int currentExtCode;
    
    /**
    ** The current SLA
    */
    private static long currentSla = -1;
    
    /**
    ** Current time in microseconds
    */

    public static long start() {
        return Debug.currentTimeMicros();
    }
    

    public static void start( String key ) {
        // Starting a key that is already running overwrites its earlier start time, so only the
        // latest start is measured.
        hash.put( key, new Long( StopwatchEx.start() ) ); 
    }
    

    public static void start( String key, long sla, int extCode ) {
        
        StopwatchEx.start( key );
        // A timer that is already current is only reported, then replaced; its start time stays in
        // the table, but stop() no longer checks its SLA.
        if ( StopwatchEx.currentKey != null ) logHandler.logError( "Stating timer on " + key + ", but timer already started on " + StopwatchEx.currentKey );
        StopwatchEx.currentKey = key;
        StopwatchEx.currentSla = sla;
        StopwatchEx.currentExtCode = extCode;
    }
    

    public static void start( String key, long sla ) {
        
        StopwatchEx.start( key );
        if ( StopwatchEx.currentKey != null ) logHandler.logError( "Stating timer on " + key + ", but timer already started on " + StopwatchEx.currentKey );
        StopwatchEx.currentKey = key;
        StopwatchEx.currentSla = sla;
    }
    

    public static void stop( long start, String key ) {
        StopwatchEx.stopImpl( start, key );
    }
    

    public static long stopImpl( long start, String key ) {

        long elapsedMicros = Debug.currentTimeMicros() - start;
        // Elapsed seconds with a floor of 0.001, so very short or negative intervals print as one
        // millisecond; for example, 2500 microseconds gives 0.0025.
        double elapsed = Math.max( elapsedMicros / 1000000.0d, 0.001 );
        IInstanceComponent instance = InstanceThread.currentInstance();
        
        // Outside an instance thread nothing is written, but the elapsed microseconds are still
        // returned.
        if ( instance != null ) {
            
            IRootData root = DataManagerFactory.findDataManager( instance ).getRootData();
            int callId = root.getCallId();
            String callerId = root.getCallerId();
            if ( callerId == null ) callerId = root.getSystemData().getHostName();
            
            // The class lock makes the lazy open happen once and keeps lines from concurrent
            // threads apart.
            synchronized ( StopwatchEx.class ) {
            if ( StopwatchEx.log == null ) {
                try {
                    // Truncates any existing file on the first write in this JVM, without
                    // auto-flush; if it cannot be created, lines go to standard error instead.
                    StopwatchEx.log = new PrintStream( new FileOutputStream( "stopwatch.out", false ), false );
                } catch ( FileNotFoundException exc ) {
                    StopwatchEx.log = System.err;
                }
            }
            
            StopwatchEx.log.println( callerId + " | #" + callId + " | " + StopwatchEx.dateFormat.format( new Date() ) + " | " + key + " | "  + elapsed );
            }
            
        }
        
        return elapsedMicros;
    }

    public static long stop( String key ) {
        
        Long starttime = (Long) StopwatchEx.hash.remove( key );

        // An unknown or already stopped key returns 0 and writes nothing.
        if ( starttime != null ) return StopwatchEx.stopImpl( starttime.longValue(), key );
        return 0;
    }

    public static void stop() {

        if ( StopwatchEx.currentKey != null ) {
        
            long elapsedMicros = StopwatchEx.stop( StopwatchEx.currentKey );
            
            // The SLA is compared in microseconds, and a value of zero or below turns the check
            // off; with an SLA of 2000000, an elapsed time of 2500000 raises an alert saying 2.5
            // seconds.
            if ( StopwatchEx.currentSla > 0 && elapsedMicros > StopwatchEx.currentSla ) {

                double elapsed = Math.max( elapsedMicros / 1000000.0d, 0.001 );
                // A zero code is left out of the alert text.
                if ( StopwatchEx.currentExtCode != 0 ) {
                    logHandler.logAlert( "4005#" + StopwatchEx.currentExtCode + "#" + StopwatchEx.currentKey + " took " + elapsed + " seconds" );
                } else {
                    logHandler.logAlert( "4005#" + StopwatchEx.currentKey + " took " + elapsed + " seconds" );
                }
            }
            
            // Clearing the current key lets the next SLA start run without the already-started
            // error.
            StopwatchEx.currentKey = null;
            StopwatchEx.currentSla = -1;
        }
    }
}
