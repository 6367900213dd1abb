/*
 * Reads properties where any "include" entry names another properties file whose entries are
 * merged into this one. During load, the inherited parsing calls put for each entry, and put
 * diverts "include" values into a pending list instead of storing them. After parsing, each listed
 * file is fetched through the config file manager of the current thread's instance and loaded into
 * a fresh instance, so its own includes resolve first. Its entries are then copied in through put.
 * With the immutable flag set, a key that already has a value keeps it and a warning is logged.
 */
package uk.co.calvanex.system.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigFileManager;
import uk.co.calvanex.system.iface2.ILogHandler;

public class IncludingProperties extends Properties {
    /**
     * Include names waiting to be loaded, kept in first-seen order with no repeats; put fills it
     * and load empties it.
     */
    private Vector includes = new Vector ();

    public final static ILogHandler log = IDebug.debug.getLogHandler (IncludingProperties.class.getName ());

    private boolean immutable = false;

    public IncludingProperties() {
    }

    /**
     * The "include" key is never stored as a property and returns null; any other key is stored
     * unless the immutable rule keeps the existing value.
     */
    public Object put(Object key, Object value) {
        if (key.equals ("include")) {
            if (!includes.contains (value)) {
                includes.addElement (value);
            }
            return null;
        } else {
            Object val = super.get (key);
            // Immutable only protects keys that already hold a value. For example, with a=1 set,
            // put(a, 2) logs a warning and returns 1, while a new key b is still added.
            if (val != null && immutable) {
                log.logWarn ("Not overring immutable property: " +
                        "(" + key + "->" + val + ") with '" + value + "'");
                return val;
            } else {
                return super.put (key, value);
            }
        }
    }

    public void immutable(boolean immutable) {
        this.immutable = immutable;
    }

    public void load(InputStream inp) throws IOException {
        super.load (inp);
        // Resolved on each load, so the files come from the config file manager of whatever
        // instance the calling thread belongs to.
        IConfigFileManager configFileManager = ConfigFileManagerFactory.findConfigFileManager (InstanceThread.currentInstance ());

        for (Enumeration e = includes.elements (); e.hasMoreElements ();) {
            // Two attempts at getting the file:
            // 1. Try to open it as a file name passed directly
            // 2. Try to open it as a resource attached to a class on the classpath.
            IncludingProperties inc = null;
            String inlcPropFil = (String) e.nextElement ();
            try {
                InputStream inp2 = configFileManager.getBufferedInputStream (inlcPropFil);
                inc = new IncludingProperties ();
                try {
                    // Loading into a new instance handles that file's own includes before anything
                    // is merged here.
                    inc.load (inp2);
                } finally {
                    inp2.close ();
                }
            } catch (FileNotFoundException fnfe) {
                // Only a file that cannot be found is logged and skipped; any other IOException
                // leaves load.
                log.logError ("Unable to load properties file: "
                        + inlcPropFil + ", file not found either "
                        + "directly or on classpath");
                continue;
            }
            for (Enumeration e2 = inc.keys (); e2.hasMoreElements ();) {
                Object key = e2.nextElement ();
                // Merging through put means later files override earlier values, unless immutable
                // is set.
                put (key, inc.get (key));
            }
        }

        // Emptied so that a later load does not re-read includes from this one.
        includes.removeAllElements ();
    }
}
