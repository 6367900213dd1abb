/*
 * Starts the client application from files served over HTTP, after main optionally sends output to
 * a log file named by the first argument and checks for the pcms.HttpServerURL property.
 * getProperties downloads startup.properties from that server and fills the static fields.
 * copyLibraries then downloads this operating system's native libraries into the user's home
 * directory, and boot loads the classpath entries from the server and runs or instantiates the
 * startup class. The steps must run in that order, because the later two read tokenizers that
 * getProperties creates. Every fatal problem goes through abend, which shows a dialog and exits
 * the JVM.
 */
package uk.co.calvanex.util.bootstrap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class V21Bootstrap
{
    private static final int BOOTSTRAP_VERSION = 1;
    private static final String SPLASH_SCREEN_CLASS = "uk.co.calvanex.system.common.SplashScreen";

    private static String bootClass;
    private static String bootPath = "";

    private static String httpServer = null;
    private static boolean showSplash = false;

    private static Properties startup = new Properties();
    /**
     * A tokenizer keeps its position, so each list can be walked only once per run.
     */
    private static StringTokenizer classpath = null;
    private static StringTokenizer libraries = null;
    private static StringTokenizer mappings = null;

    public static void main (String[] args)
    {
        //send standard output and error to specified file
        if (args.length > 0)
        {
            String logfilename = args[0];
            if (logfilename!=null && !logfilename.equals(""))
            {
                // If the file cannot be opened the exception is ignored and output stays on the
                // console; autoflush makes each println reach the file at once.
                try
                {
                    //open log file
                    FileOutputStream fos = new FileOutputStream(logfilename);
                    PrintStream ps = new PrintStream(fos, true);
                    System.setOut(ps);
                }
                catch (Exception ex){}
            }
        }
        System.setErr(System.out);

        int ignore = 0;
        System.out.println("PCMS V21Bootstrap Version " + getVersion());
        String httpServerURL = System.getProperty("pcms.HttpServerURL");
        if (httpServerURL == null)
            abend("-Dpcms.HttpServerURL not specified on java command line");

        httpServer = httpServerURL + bootPath;
        getProperties();
        copyLibraries();
        boot();
    }

    private static void abend(String err)
    {
        // A failure to set the native look and feel is ignored, and the dialog still shows.
        try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception ex) {};
        JOptionPane.showMessageDialog(null,
                                      "Contact your support desk\n\nThe following error occurred attempting to start Vision:\n\n" +
                                      err + "\n",
                                      "Fatal error", JOptionPane.ERROR_MESSAGE);
        // Never returns, which is why callers carry on after calling it as if their check had
        // passed.
        System.exit(1);
    }

    private static void getProperties()
    {
        URL startupUrl = null;
        URLConnection urlc = null;
        InputStream in = null;
        try
        { startupUrl = new URL(httpServer + "/startup.properties");
            urlc = startupUrl.openConnection();
            in = urlc.getInputStream();
        }
        catch (MalformedURLException mue)
        { mue.printStackTrace();
            abend("Invalid URL specified: " + httpServer);
        }
        catch (IOException ioe)
        { ioe.printStackTrace();
            abend("Connect: " + ioe.toString());

        }

        try
        { startup.load(in);
        }
        catch (IOException ioe)
        { ioe.printStackTrace();
            abend("Load: " + ioe.toString());
        }

        String prop = startup.getProperty("vision.splash");
        if (prop != null && prop.equals("true"))
            showSplash = true;

        prop = startup.getProperty("vision.native.libraries");
        // Libraries without a mapping list are fatal, so copyLibraries can rely on mappings being
        // set whenever libraries is.
        if (prop != null)
        { libraries = new StringTokenizer(prop,";");
            prop = startup.getProperty("vision.native.mapping");
            if (prop == null)
                abend("Missing entry vision.native.mapping in properties file");
            else
                mappings = new StringTokenizer(prop,";");
       }

        prop = startup.getProperty("vision.classpath");
        if (prop == null)
            abend("Missing entry vision.classpath in properties file");
        else
            classpath = new StringTokenizer(prop,";");
        bootClass = startup.getProperty("vision.startup.class");
        if (bootClass == null)
            abend("Missing entry startup.class in properties file");

        String systemProperties = startup.getProperty("system.properties", "");
        System.out.println("system.properties=" + systemProperties);

        // Entries are name=value pairs split on semicolons, as in a=1;b=2. The split is at the
        // first '=', so a value may contain '='. An entry with no '=' makes substring throw, and
        // that exception leaves main uncaught.
        StringTokenizer tok = new StringTokenizer(systemProperties,";");
        int j = 0;
        while (tok.hasMoreTokens())
        {
        	String s = tok.nextToken();
            System.out.println(s);
            int i = s.indexOf("=");
            String property = s.substring(0,i);
            String value = s.substring(i+1);
            System.out.println("V21Bootstrap setting system property property=" + property + " value=" + value);
            System.setProperty(property,value);
            j++;
        }
}

    private static void copyLibraries()
    { if (libraries == null)
           return;

        String platform = System.getProperty("os.name");
        String os=null;
        String ext=null;
        StringTokenizer ver=null;
        boolean osFound = false;
        // Each mapping is ext:os, and the first one whose os text occurs in os.name wins;
        // dll:Windows matches any name containing Windows and gives the dll extension. A mapping
        // without a colon makes nextToken throw.
        while (mappings.hasMoreTokens())
        { ver = new StringTokenizer(mappings.nextToken(),":");
            ext = ver.nextToken();
            os = ver.nextToken();
            if (platform.indexOf(os) >=0)
            { osFound = true;
                break;
            }
        }

        if (!osFound)
            abend("Unable to load Library for OS " + platform);

        while (libraries.hasMoreTokens())
            copyFile(libraries.nextToken() + "." + ext);
    }

    //Copy native libraries from HTTP server to local disk
    private static void copyFile(String filename)
    {
        byte[] b=new byte[1];
        FileOutputStream out=null;
        InputStream in = null;
        URL url=null;
        // Only the part after the last '/' names the local file, so lib/native.dll is fetched from
        // httpServer/lib/native.dll and saved as native.dll in user.home.
        int ptr = filename.lastIndexOf("/");
        String fName = filename.substring(ptr+1);
        int ignore = 0;
        System.out.println("Saving " + filename);
        ignore = 0;
        System.out.println("    to " + System.getProperty("user.home") + File.separatorChar + fName);

        try
        { url = new URL(httpServer + "/" + filename);
        }
        catch (MalformedURLException mfu)
        { mfu.printStackTrace();
            abend("Unable to retrieve " + httpServer + "/" + filename);
        }

        try
        { out = new FileOutputStream(System.getProperty("user.home") + File.separatorChar + fName);
        }
        catch (FileNotFoundException fnfe)
        { return;
        }

        //Create local library and flush buffer
        try
        { in = url.openStream();
            // Copies one byte per read until the end of the stream; any read or write error is
            // fatal.
            while (in.read(b) != -1)
                out.write(b);
            out.close();
            in.close();

        }
        catch (Exception e)
        { e.printStackTrace();
            abend("Unable to write " + filename + " to disk :" + e.toString());
        }
    }

    //Classloader boot
    private static void boot()
    { URL[] classes = new URL[classpath.countTokens()];
        int count=0;
        while (classpath.hasMoreTokens())
        {
            String newUrl="";
            try
            { newUrl = classpath.nextToken();
                classes[count] = new URL(httpServer + "/" + newUrl);
            }
            catch (MalformedURLException mue)
            { mue.printStackTrace();
                abend("Invalid URL " + newUrl + " found in startup.properties");
            }
            count++;
        }
       // No parent is given, so the system class loader is the parent; the context loader setting
       // lets code that asks the thread for its loader see these classes.
       URLClassLoader ucl = new URLClassLoader(classes);
        Thread.currentThread().setContextClassLoader(ucl);
        try
        {
            Class splashClass = null;
            Object splashObject = null;
            // The splash is created before the startup class is loaded, through its no-argument
            // constructor, and its reference is not kept past this method.
            if (showSplash)
            { splashClass = ucl.loadClass(SPLASH_SCREEN_CLASS);
                if (splashClass!=null)
                    splashObject = splashClass.newInstance();
            }
            Class cls = ucl.loadClass(bootClass);
            //run the public static main method if present; otherwise just instantiate the class
            try
            { Method main = cls.getMethod("main",new Class[]{String[].class});
                System.out.println("executing main method in " + bootClass + " with following args:");
                String argsString = startup.getProperty("vision.startup.args", "");
                // The arguments are split on spaces, so no argument can contain a space; a missing
                // entry passes an empty array.
                StringTokenizer tok = new StringTokenizer(argsString," ");
                String[] theArgs = new String[tok.countTokens()];
                int j = 0;
                while (tok.hasMoreTokens())
                {
					theArgs[j] = tok.nextToken();
                    System.out.println(theArgs[j]);
					j++;
                }
                main.invoke(null,new Object[]{theArgs});
            }
            catch (NoSuchMethodException ignore)
            {
                System.out.println("instantiating class " + bootClass);
                cls.newInstance();
            }
        }
        catch (InvocationTargetException ite)
        { ite.printStackTrace();
            abend(ite.toString());
        }
        catch (InstantiationException ie)
        { ie.printStackTrace();
            abend(ie.toString());
        }
        catch (IllegalAccessException iae)
        { iae.printStackTrace();
            abend(iae.toString());
         }
        catch (ClassNotFoundException cnfe)
        { cnfe.printStackTrace();
            abend(cnfe.toString());
        }
    }

//Return version of bootstrap
public static int getVersion()
{
    return BOOTSTRAP_VERSION;
}
}
