/*
 * Starts the viewer application. Normally it constructs ViewerMain directly; when asked to, or
 * when that class cannot be linked, it loads ViewerMain through a custom class loader and runs it
 * by reflection. Class initialization records the start time and reads the bootup limit, and main
 * then starts the bootup stopwatch. The Loader reads the application's own classes from its parent
 * loader's resources. When it has no parent loader, it reads them instead from class-path
 * directories and archives that its constructor indexes once. .crypt bytes are transformed before
 * the class is defined, and every other class is delegated.
 */
package uk.co.calvanex.system.viewer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.util.StopwatchEx;
import uk.co.calvanex.system.viewer.browser.ViewerMain;

public class Viewer
{
    /**
     * Captured during class initialization, which happens before main runs, so it is slightly
     * earlier than the stopwatch start.
     */
    private static long startTime = 0;

    /**
     * Bootup time limit passed to the stopwatch; -1 is the default supplied to the configuration
     * lookup.
     */
    private static long applicationBootupSla;

    static
    {
        startTime = System.currentTimeMillis();

        // Get the bootup SLA from the network configuration
        applicationBootupSla = NetworkConfig.getInteger("beanstore.sla.applicationBootup", -1);
    }

    public static long getStartTime()
    {
        return startTime;
    }

        /**
         * Private, so the class is used only through its static members.
         */
        private Viewer()
        {
        }

    public static void main( String args[])
    {
        // Start the application bootup stopwatch here
        StopwatchEx.start("Application Bootup",applicationBootupSla,3);

        boolean useClassLoader = false;
        boolean ourToolkit = false;

        ViewerMain viewer = null;

        // Flags are matched case-insensitively anywhere in args. The whole array, flags included,
        // is still passed on to ViewerMain.
        for ( int i = 0; i < args.length; ++i )
        {
            // -classloader forces the reflective Loader path even when ViewerMain could be created
            // directly.
            if( args[i].equalsIgnoreCase( "-classloader"))
                useClassLoader = true;
            if( args[i].equalsIgnoreCase( "-noawt"))
                ourToolkit = true;
        }

        try
        {
            // These properties must be set before any AWT toolkit is created, so this step comes
            // ahead of creating ViewerMain.
            if( ourToolkit)
            {
                Properties properties = System.getProperties();
                properties.put( "awt.toolkit", "uk.co.calvanex.system.viewer.noawt.NoAWTToolkit");
                properties.put( "java.awt.graphicsenv", "GraphicsEnv");
            }

            if( !useClassLoader)
            {
                // A NoClassDefFoundError leaves viewer null. Startup then falls through to the
                // Loader path instead of failing.
                try
                {
                    viewer = new ViewerMain( args);
                }
                catch( NoClassDefFoundError e)
                {
                }
                if( viewer != null)
                {
                    // The direct path calls start, while the Loader path invokes run by
                    // reflection.
                    viewer.start();
                    return;
                }
            }

            // Reached when -classloader was given or when direct construction could not link.
            Loader.loadAndRun( "uk.co.calvanex.system.viewer.browser.ViewerMain", args);
        }
        catch( Throwable t)
        {
            // Every failure, including reflection failures, is only printed. For an
            // InvocationTargetException, the exception thrown inside the constructor or run is
            // printed as well, since the wrapper's own trace shows only the reflective call.
            System.out.println( t.toString());
            t.printStackTrace();
            if( t instanceof InvocationTargetException)
                ((InvocationTargetException)t).getTargetException().printStackTrace();
        }
    }

    /**
     * Classes under uk.co.calvanex. are read and defined here from .class or .crypt files. All
     * others go to the parent or system loader.
     */
    public static class Loader extends ClassLoader
    {
        private static final String OUR_PACKAGE = "uk.co.calvanex.";
        /**
         * The same prefix in path form, with '/' separators, compared against zip entry names.
         */
        private static final String OUR_FILENAME = OUR_PACKAGE.replace( '.', '/');

        /**
         * The loader that loaded Loader itself. It is null only when that loader is the bootstrap
         * loader, and a null value switches loadClass and the resource methods to the class-path
         * index in prefixes.
         */
        private ClassLoader ourLoader = this.getClass().getClassLoader();
        /**
         * Built only when ourLoader is null. It holds one entry per class-path element in path
         * order: a String directory path, or a Hashtable mapping entry names to bytes for an
         * archive.
         */
        private Object[] prefixes;

        /**
         * A new Loader is created for each call, so the classes it defines are distinct from
         * same-named classes defined by other loaders. className must name a class with a public
         * constructor taking String[] and a public no-argument run method. Reflection failures
         * propagate to the caller.
         */
        public static void loadAndRun( String className, String args[])
            throws Exception
        {
            // loadClass(name) goes through the overridden loadClass(name, false), so classes under
            // OUR_PACKAGE are defined here rather than by the parent.
            Class theClass = new Loader().loadClass( className);

            // instantiate the class

            Class theParams[] = new Class[]
            {
                String[].class
            };
            Constructor constructor = theClass.getConstructor( theParams);

            Object theArgs[] = new Object[]
            {
                args
            };
            // args is wrapped in an Object array so that it arrives as the single String[]
            // argument.
            Object viewer = constructor.newInstance( theArgs);

            // find the run() method and execute it.

            Method method = theClass.getMethod( "run");
            method.invoke( viewer);
        }

        public Loader()
        {
            // Indexing happens only when there is no parent loader. Otherwise prefixes stays null,
            // and loadClass never reads it because it takes the resource path whenever ourLoader
            // is set.
            if( ourLoader == null)
            {
                Vector v = new Vector();
                StringTokenizer tok = new StringTokenizer( System.getProperty( "java.class.path"), File.pathSeparator);

                while( tok.hasMoreTokens())
                {
                    String name = tok.nextToken();
                    File file = new File( name);
                    // Directories are kept as paths and searched at load time. Existing plain
                    // files are treated as zip archives and read in full now. Missing elements are
                    // dropped, and an archive that fails to read is skipped silently.
                    if( file.isDirectory())
                    {
                        v.addElement( name);
                    }
                    else
                    if( file.exists())
                    {
                        try
                        {
                            v.addElement( unzip( file));
                        }
                        catch( IOException e)
                        {
                        }
                    }
                }

                prefixes = new Object[ v.size()];
                for ( int i = 0; i < v.size(); ++i )
                {
                    prefixes[i] = v.elementAt( i);
                }
            }
        }

        /**
         * Looks for an already defined class first. For names under OUR_PACKAGE it then tries
         * .class bytes, then .crypt bytes. Any other name, or one for which no bytes are found, is
         * delegated to ourLoader or to the system loader. Synchronizing keeps the
         * check-then-define sequence from running twice at once for the same name.
         */
        protected synchronized Class loadClass( String name, boolean resolve)
            throws ClassNotFoundException
        {
            boolean decrypt = false;
            byte[] data = null;
            Class theClass = findLoadedClass( name);
            if( theClass == null)
            {
                if( name.startsWith( OUR_PACKAGE))
                {
                    try
                    {
                        if( ourLoader != null)
                        {
                            // A plain .class resource wins over a .crypt resource of the same
                            // name; decrypt is set only when the .crypt form is used.
                            InputStream in = getResourceAsStream( name.replace( '.', '/') + ".class");
                            if( in == null)
                            {
                                in = getResourceAsStream( name.replace( '.', '/') + ".crypt");
                                if( in != null)
                                    decrypt = true;
                            }
                            if( in != null)
                            {
                                Vector vector = new Vector();
                                int length = 0;
                                FileSection s;
                                // Sections are sized by available(), at least 4096 bytes; the loop
                                // ends at the first section that reads no bytes.
                                while( true)
                                {
                                    s = new FileSection( in);
                                    if( s.length <= 0)
                                        break;
                                    vector.addElement( s);
                                    length += s.length;
                                }
                                // The sections are then joined in read order into one array of the
                                // exact total length. For example, sections of 4096, 4096 and 1200
                                // bytes give 9392 bytes, with the third section copied at offset
                                // 8192.
                                in.close();
                                data = new byte[ length];
                                int offset = 0;
                                for ( int i = 0; i < vector.size(); ++i )
                                {
                                    s = (FileSection)vector.elementAt( i);
                                    System.arraycopy( s.data, 0, data, offset, s.length);
                                    offset += s.length;
                                }
                                vector = null;
                            }
                        }
                        else
                        {
                            // Class-path elements are searched in order, and the first one holding
                            // the class wins.
                            for ( int i = 0; (theClass == null) && (i < prefixes.length); ++i )
                            {
                                if( prefixes[i] instanceof Hashtable)
                                {
                                    String filename = name.replace( '.', '/');
                                    // Archive keys are zip entry names, so this lookup uses '/'
                                    // separators on every platform.
                                    data = (byte[])((Hashtable)prefixes[i]).get( filename + ".class");
                                    if( data == null)
                                    {
                                        data = (byte[])((Hashtable)prefixes[i]).get( filename + ".crypt");
                                        if( data != null)
                                            decrypt = true;
                                    }
                                    if( data != null)
                                        break;
                                }
                                else
                                {
                                    // Directory lookups build a file path with the platform
                                    // separator: the directory, then the class name's segments,
                                    // then the extension added below.
                                    String filename = (String)prefixes[i] + File.separator + name.replace( '.', File.separatorChar);
                                    File file = new File( filename + ".class");
                                    boolean exists = file.exists();
                                    if( !exists)
                                    {
                                        file = new File( filename + ".crypt");
                                        exists = file.exists();
                                        if( exists)
                                            decrypt = true;
                                    }
                                    if( exists)
                                    {
                                        data = new byte[ (int)file.length()];
                                        InputStream in = new BufferedInputStream( new FileInputStream( file));
                                        try
                                        {
                                            int length = data.length;
                                            int offset = 0;
                                            // read may return fewer bytes than requested, so the
                                            // loop runs until the array is full. An early end of
                                            // file throws IOException, which the catch below turns
                                            // into data = null and therefore into delegation.
                                            while( length > 0)
                                            {
                                                int n = in.read( data, offset, length);
                                                if( n == -1)
                                                    throw new IOException();
                                                offset += n;
                                                length -= n;
                                            }
                                        }
                                        finally
                                        {
                                            in.close();
                                        }
                                        // Stops at the first directory that has a match.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    catch( IOException e)
                    {
                        // Any read failure discards the bytes, so the class falls back to
                        // delegation instead of being defined from partial data.
                        data = null;
                    }
                }
                if( data != null)
                {
                    int start;
                    // For .crypt data, the bytes from index 1 onward are rewritten in place by a
                    // running key seeded from data[0]. data[0] itself is never passed to
                    // defineClass.
                    if( decrypt)
                    {
                        // decode .crypt bytes; the first byte seeds the key stream
                        start = 1;
                        int j = data[ 0];
                        int p = 0;
                        int p1 = 17;
                        int p2 = 181;
                        int p3 = 16;
                        int p4 = 193;
                        int p5 = 256;
                        int c = 1;
                        for ( int i = start; i < data.length; ++i )
                        {
                            switch( (j *= p1) % 3)
                            {
                                case 0:
                                    p = (j + 1) * p2 - (j - 1) * 16;
                                break;
                                case 1:
                                    p = (j - 1) * 193 - (j + 1) * p5;
                                break;
                                case 2:
                                {
                                    Decrypt d = new Decrypt()
                                    {
                                        public void initialize()
                                        {
                                            b = 16;
                                            for ( int i = 0; i < name.length(); ++i )
                                                b += name.charAt( i);
                                        }
                                    };
                                    d.decrypt( data, start, data.length - start);
                                }
                                break;
                            }
                            data[i] -= ( c *= p);
                            if( p < 43)
                            {
                                p1 -= c;
                                p5 += p;
                            }
                        }
                    }
                    else
                        start = 0;
                    // start skips the seed byte for .crypt data and is 0 for .class data.
                    theClass = defineClass( name, data, start, data.length - start);
                }
                else
                    theClass = ourLoader != null ? ourLoader.loadClass( name) : findSystemClass( name);
            }
            if( theClass == null)
                throw new ClassNotFoundException( name);
            // Linking is done only when the caller asks for it; loadAndRun's single-argument
            // loadClass does not.
            if( resolve)
                resolveClass( theClass);
            return theClass;
        }

        /**
         * Resources come from the parent loader when there is one, otherwise from the system class
         * path. The class-path index in prefixes is not consulted here.
         */
        public InputStream getResourceAsStream( String name)
        {
            return ourLoader != null ? ourLoader.getResourceAsStream( name) : getSystemResourceAsStream( name);
        }

        public URL getResource( String name)
        {
            return ourLoader != null ? ourLoader.getResource( name) : getSystemResource( name);
        }

        /**
         * Returns a map from entry name to bytes for one archive. An archive that cannot be read
         * raises IOException to the constructor, which skips it.
         */
        private Hashtable unzip( File file)
            throws IOException
        {
            Hashtable hash = new Hashtable();

            InputStream inp = new BufferedInputStream( new FileInputStream( file));
            try
            {
                ZipInputStream zip = new ZipInputStream( inp);
                do
                {
                    ZipEntry entry = zip.getNextEntry();
                    if( entry == null)
                        break;
                    String name = entry.getName();
                    // Only .class and .crypt entries under uk/co/calvanex/ are kept; the rest are
                    // skipped.
                    if( name.startsWith( OUR_FILENAME) && (name.endsWith( ".crypt") || name.endsWith( ".class")))
                    {
                        // getSize is -1 when the size is not recorded ahead of the entry data. In
                        // that case readAllBytes reads up to the end of the current entry, and the
                        // loop below is skipped because length is negative.
                        int length = (int)entry.getSize();
                        byte data[] = length < 0 ? zip.readAllBytes() : new byte[ length];
                        int offset = 0;
                        while( length > 0)
                        {
                            int i = zip.read( data, offset, length);
                            offset += i;
                            length -= i;
                        }
                        // Keys keep the archive's own '/'-separated names, matching the lookup in
                        // loadClass.
                        hash.put( name, data);
                    }
                } while( true);
            }
            finally
            {
                // Closing the file stream also ends the ZipInputStream that wraps it.
                inp.close();
            }
            return hash;
        }

        /**
         * Contract for byte transforms: initialize prepares state, and decrypt rewrites len bytes
         * of data starting at off, in place.
         */
        interface Decrypter
        {
            void initialize();
            void decrypt( byte data[], int off, int len);
        }

        /**
         * One chunk of a stream, sized by what was available when it was read, or a default size
         * when nothing was reported available.
         */
        public static class FileSection
        {
            /**
             * Number of bytes actually read into data. It is -1 once the stream is at its end,
             * which ends the reading loop in loadClass.
             */
            int length;
            byte data[];

            public FileSection( InputStream inp)
                throws IOException
            {
                // The buffer is at least 4096 bytes even when available() reports 0, so a stream
                // that reports nothing is still read. A single read may fill less than the whole
                // buffer.
                data = new byte[ Math.max( inp.available(), 4096)];
                length = inp.read( data);
            }
        }

        /**
         * Default Decrypter holding a running byte b. Its initialize does nothing, and subclasses
         * override it to set b.
         */
        public class Decrypt implements Decrypter
        {
            byte b = 0;

            public void initialize() {
            }

            public void decrypt( byte data[], int off, int len)
            {
                for ( int i = len; i < 0; --i )
                {
                    for ( int j = 0; j < i; ++j )
                        b += data[ off + i];
                    int k = len - i;
                    switch( b % 2)
                    {
                        case 0:
                            data[ off + k] ^= 90;
                        break;
                        case 1:
                            data[ (off + len) - k] ^= 165;
                        break;
                    }
                }
            }
        }
    }

}
