package uk.co.calvanex.system.viewer.browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * This class loads the applets declared in .class, .ser and .phtm files and
 * acts as their applet context.
 */
public class Loader implements AppletContext {

    private static Hashtable files = new Hashtable();

    /** The vector of applet objects. */
    private Vector applets = new Vector();

    /** The hashtable of applets by names. */
    private Hashtable<String, Applet> appletNames = new Hashtable<String, Applet>();

    /** The time this class was loaded. */
    private static long startTime = 0;

    static {
        startTime = System.currentTimeMillis();
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void main(String args[]) {
        try {
            String filename = "loader.phtm";
            // Process parameters
            for (int i = 0; i < args.length; i++) {
                if (args[i].startsWith("-")) {
                    if (args[i].equalsIgnoreCase("-debug")) {
                        IDebug.debug.setDebugLevel(IDebug.debug.getDebugLevel() | IDebug.DEBUG_NORMAL | IDebug.DEBUG_VERBOSE);
                    }
                } else {
                    filename = args[i];
                }
            }
            // Load phtm file
            Loader loader = new Loader(filename);
            loader.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Loads the applets or phtm files from <code>filename</code>.
     *
     * @param filename
     *            A <code>.class</code>, <code>.ser</code> or
     *            <code>.phtm</code> file.
     * @throws IOException
     *             when input output error.
     * @throws ParseHTMLException
     *             when parsing error.
     * @throws InstantiationException
     *             when applet could not be instantiated.
     */
    public Loader(String filename) throws IOException, ParseHTMLException,
            ClassNotFoundException, IllegalAccessException,
            InstantiationException {
        Vector applets = (Vector) files.get(filename);
        if (applets == null) {
            applets = parse(filename);
            files.put(filename, applets);
        }
        instantiate(applets);
    }

    public void start() {
        for (Enumeration iter = applets.elements(); iter.hasMoreElements();) {
            Applet applet = (Applet) iter.nextElement();
            applet.start();
        }
    }

    /**
     * Returns the applet associated with the given <code>name</code>, or null
     * if a matching applet could not be found.
     *
     * @param name
     *            The name of the desired applet
     * @return An applet or null if one cannot be found
     */
    public Applet getApplet(String name) {
        return appletNames.get(name);
    }

    public Enumeration getApplets() {
        return applets.elements();
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public void showDocument(URL documentBase) {
    }

    public void showDocument(URL documentBase, String robotFrame) {
    }

    public void showStatus(String status) {
    }

    public void destroy() {
        Enumeration enumeration = this.applets.elements();
        while(enumeration.hasMoreElements()) {
            ((Applet)enumeration.nextElement()).stop();
        }
        enumeration = this.applets.elements();
        while(enumeration.hasMoreElements()) {
            ((Applet)enumeration.nextElement()).destroy();
        }
    }

    public InputStream getStream(String key) {
        return null;
    }

    public void setStream(String key, InputStream stream) {
    }

    public Iterator getStreamKeys() {
        return null;
    }

    /**
     * Parses the <code>filename</code>. If the file extension is ".class" or
     * ".ser" then the descriptor of a single instance is returned. Otherwise
     * the file is parsed and a vector of descriptors for all included applets
     * is returned.
     *
     * @param filename
     *            The name of a the file to parse.
     * @return The vector of applet descriptors.
     * @throws IOException
     *             when input output error.
     * @throws ParseHTMLException
     *             when parsing error.
     */
    private Vector parse(String filename) throws IOException, ParseHTMLException {
        Vector applets = new Vector();
        parse(filename, applets);
        return applets;
    }

    private void parse(String filename, Vector list) throws IOException, ParseHTMLException {

        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Viewer", "parsing file \""
                + filename + "\"");

        // Remove any "/../" literals from "filename"
        filename = filename.replace('\\', '/');
        int i = 0;
        while ((i = filename.indexOf("/../")) >= 0) {
            int j = filename.substring(0, i).lastIndexOf('/');
            filename = filename.substring(0, j + 1) + filename.substring(i + 4);
        }

        if (filename.endsWith(".class")) {
            // Instantiate a class file
            IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Viewer", "parsed applet \""
                    + filename + "\"");
            Descriptor applet = new Descriptor(filename.replace('/', '.')
                    .replace('\\', '.').substring(0, filename.length() - 6),
                    false, filename, null);
            list.addElement(applet);
        } else if (filename.endsWith(".ser")) {
            // Instantiate a serialized file
            IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Viewer", "parsed applet \""
                    + filename + "\"");
            Descriptor applet = new Descriptor(filename, true, filename, null);
            list.addElement(applet);
        } else {

            // Parse for "applet" and "frame" tags
            Enumeration enumeration = XMLParser.parse(filename);
            while (enumeration.hasMoreElements()) {
                ParseHTMLItem item = (ParseHTMLItem) enumeration.nextElement();
                if (!item.isTag()) {
                    // Ignore
                } else if (item.name().equals("frame")) {
                    // Parse the contents of the frame
                    String src = item.attrib("src");
                    String dir = new File(filename).getParent();
                    parse(new File(dir, src).getPath(), list);
                } else if (item.name().equals("applet")) {
                    // Extract applet class
                    String code = item.attrib("code");
                    Hashtable parameters = new Hashtable();
                    boolean serialized = false;
                    if (code != null) {
                        code = code.replace('/', '.').replace('\\', '.');
                        if (code.endsWith(".class")) {
                            code = code.substring(0, code.length() - 6);
                        }
                        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Viewer",
                                "parsed applet \"" + code + "\"");
                    } else {
                        code = item.attrib("object");
                        serialized = true;
                        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Viewer",
                                "parsed object \"" + code + "\"");
                    }
                    String name = item.attrib("name");
                    if (name == null) {
                        // "com/x/Foo.ser" is named "Foo", like the class "com.x.Foo"
                        String base = code;
                        if (serialized) {
                            base = base.substring(Math.max(base.lastIndexOf('/'), base.lastIndexOf('\\')) + 1);
                            if (base.lastIndexOf('.') > 0) {
                                base = base.substring(0, base.lastIndexOf('.'));
                            }
                        }
                        name = base.substring(base.lastIndexOf('.') + 1);
                    }
                    parameters.put("name", name);
                    // Extract applet parameters
                    while (enumeration.hasMoreElements()) {
                        item = (ParseHTMLItem) enumeration.nextElement();
                        if (!item.isTag()) {
                            // Ignore
                        } else if (item.name().equals("/applet")) {
                            break;
                        } else if (item.name().equals("param") && item.attrib("name") != null) {
                            String paramName = item.attrib("name");
                            String value = item.attrib("value");
                            parameters.put(paramName, value);
                        }
                    }
                    Descriptor applet = new Descriptor(code, serialized,
                            filename, parameters);
                    list.addElement(applet);
                }
            }

        }
    }

    /**
     * Instantiates a vector of applets. Descriptors in the vector hold the
     * name of a class to instantiate or a serialized file to deserialize.
     *
     * @param applets
     *            The vector of Descriptors.
     * @throws IOException
     *             when input output error.
     * @throws InstantiationException
     *             when applet could not be instantiated.
     */
    private void instantiate(Vector applets) throws IOException, ClassNotFoundException,
            IllegalAccessException, InstantiationException {
        for (Enumeration iter = applets.elements(); iter.hasMoreElements();) {
            Descriptor desc = (Descriptor) iter.nextElement();
            Applet applet = desc.instantiate(this);
            if (applet != null) {
                this.applets.addElement(applet);
                String name = desc.name();
                if (name != null) {
                    appletNames.put(name, applet);
                }
            }
        }
    }

    /**
     * This descriptor holds the details of an applet read from a file. The
     * applet is either serialized or instantiated from its class. This object
     * holds a list of parameter names and values used to initialize the
     * applet. A parameter with the name "name" holds the applet name.
     */
    public static class Descriptor {

        // The classname or serialized file needed to instantiate the applet
        private String className;

        // This flag is set if the applet is to be deserialized
        private boolean serialized;

        // The file the applet was declared in
        private String filename;

        // The parameters used to initialize the applet
        private Hashtable parameters;

        public Descriptor(String className, boolean serialized,
                String filename, Hashtable parameters) {
            this.className = className;
            this.serialized = serialized;
            this.filename = filename;
            this.parameters = parameters;
        }

        Applet instantiate(AppletContext context) {
            try {
                Applet applet;
                if (serialized) {
                    InputStream in = new ConfigFile(className).getBufferedInputStream();
                    try {
                        applet = (Applet) new ObjectInputStream(in).readObject();
                    } finally {
                        in.close();
                    }
                } else {
                    applet = (Applet) Class.forName(className).newInstance();
                }
                AppletStub stub = new Stub(context, parameters, filename);
                applet.setStub(stub);
                if (!serialized) {
                    applet.init();
                }
                ((Stub) stub).setActive(true);
                return applet;
            } catch (Exception e) {
                IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Viewer", "applet \""
                        + className + "\" not found");
                e.printStackTrace(IDebug.debug.getDebugWriter());
            }
            return null;
        }

        String name() {
            return (parameters == null ? null : (String) parameters.get("name"));
        }
    }

    /**
     * This stub holds the details of applets loaded by this loader. The
     * parameters hold the applet initialization parameters. <code>
     * documentBase</code> and <code>codeBase</code> are set from the given file.
     */
    public static class Stub implements AppletStub {

        private boolean active = false;

        private AppletContext context;

        private Hashtable parameters;

        private URL documentBase;

        private URL codeBase;

        public Stub(AppletContext context, Hashtable parameters,
                String filename) throws MalformedURLException {
            this.context = context;
            this.parameters = parameters;
            this.documentBase = new URL("file", "", System.getProperty(
                    "user.dir").replace(File.separatorChar, '/')
                    + "/" + filename);
            int i = Math.max(filename.lastIndexOf('/'), filename
                    .lastIndexOf(File.separatorChar));
            this.codeBase = new URL("file", "", System
                    .getProperty("user.dir")
                    .replace(File.separatorChar, '/')
                    + "/" + (i >= 0 ? filename.substring(0, i + 1) : ""));
        }

        public void appletResize(int width, int height) {
        }

        public AppletContext getAppletContext() {
            return context;
        }

        public URL getCodeBase() {
            return codeBase;
        }

        public URL getDocumentBase() {
            return documentBase;
        }

        public String getParameter(String name) {
            return parameters == null ? null : (String) parameters.get(name);
        }

        public boolean isActive() {
            return active;
        }

        void setActive(boolean active) {
            this.active = active;
        }
    }

}
