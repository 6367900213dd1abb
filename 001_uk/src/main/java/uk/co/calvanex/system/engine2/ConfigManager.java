package uk.co.calvanex.system.engine2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;

import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.JMXManagerFactory;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigFileManager;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.IncludingProperties;

/**
 * Loads the configuration property files into the system properties at
 * initialization time and exposes the dynamic configuration items as a
 * DynamicMBean.  It has a simple name mapping: property names prefixed with
 * "beanstore." are also stored under the cooked prefix during initialization,
 * so we don't have to look for both versions of the name.
 */
public class ConfigManager extends BasicManager implements IConfigManager, DynamicMBean {
    /**
     * Storage for Boolean properties (which are later used to build MBean attributes)
     */
    private Hashtable booleanPool = new Hashtable();

    /**
     * Storage for Integer properties (which are later used to build MBean attributes)
     */
    private Hashtable integerPool = new Hashtable();

    /**
     * Storage for String properties (which are later used to build MBean attributes)
     */
    private Hashtable stringPool = new Hashtable();

    /**
     * References to helper objects
     */
    IConfigFileManager configFileManager;

    /**
     * Static reference to the <code>ILogHandler</code> object created by the Debug service
     */    
    static final ILogHandler log;

    /**
     * Create a reference to the debug instance
     */
    static {
        // Obtained once at class load, so the logger exists before any instance is initialized.
        log = IDebug.debug.getLogHandler("ConfigManager");
    }

    /**
     * Our special version of the ManagerBean initialize() method.
     */
    @Override
    public void initialize() {
        // Every failure below is logged and not rethrown, including an unreadable file, so initialize() still
        // reaches the JMX registration at the end with whatever properties were set before the
        // failure.
        try {
            // Connect to manager services that we need
            IDebugManager debugManager = DebugManagerFactory.findDebugManager(this);
            this.configFileManager = ConfigFileManagerFactory.findConfigFileManager(this);
            
            IncludingProperties properties = new IncludingProperties();
            // Both the file name and its immutable flag can be set as system properties. Without
            // them the main file is beanstore.properties and the immutable flag is false.
            String mainPropertiesFile = System.getProperty("propertyFile", "beanstore.properties");
            log.logWarn("Main properties file = " + mainPropertiesFile);
            String mainPropertiesImmutable = System.getProperty("propertyFileImmutable", "false");
            log.logWarn("Main properties file immutable = " + mainPropertiesImmutable);
            properties.immutable(Boolean.valueOf(mainPropertiesImmutable));
            try {
                // A missing main file is skipped quietly, and pcms.properties is still read into
                // the same properties object.
                InputStream inp = configFileManager.getBufferedInputStream(mainPropertiesFile);
                try {
                    properties.load(inp);
                }
                finally {
                    inp.close();
                }
            }
            catch(FileNotFoundException e) {
            }

            try {
                InputStream inp = configFileManager.getBufferedInputStream("pcms.properties");
                try {
                    properties.load(inp);
                }
                finally {
                    inp.close();
                }
            }
            catch(FileNotFoundException e) {
            }
            Properties system = System.getProperties();
            Enumeration names = properties.propertyNames();
            while(names.hasMoreElements()) {
                String name = (String)names.nextElement();
                // A property already present in the system properties, for example one set with
                // -D, keeps its value; file values only fill gaps. The debug line below therefore
                // shows the value in effect, which may differ from the file's.
                if (system.getProperty(name) == null) {
                    String value = properties.getProperty(name);
                    system.put(name, value);
                }
                if (name.endsWith(".password"))
                    debugManager.debug(IDebug.DEBUG_ALWAYS, getDebugName(), name + "=******");
                else
                    debugManager.debug(IDebug.DEBUG_ALWAYS, getDebugName(), name + "=" + system.getProperty(name));

                // For each property of the form ABC.XYZ we create a property ABC.*=true.
                int i = name.lastIndexOf('.');
                // Only the last segment is dropped: "a.b.c" yields "a.b.*"=true, and a name with
                // no dot yields no marker. Markers go into the system properties, not into the set
                // being enumerated, so they never produce markers of their own.
                if (i >= 0) {
                    name = name.substring(0, i);
                    system.put(name + ".*", "true");
                }
            }

            IncludingProperties testingProperties = new IncludingProperties();
            try {
                InputStream inp = configFileManager.getBufferedInputStream("testing.properties");
                log.logTrace("Loading testing.properties");
                try {
                    testingProperties.load(inp);
                }
                finally {
                    inp.close();
                }
            }
            catch(FileNotFoundException e) {
            }
            Enumeration testNames = testingProperties.propertyNames();
            while(testNames.hasMoreElements()) {
                String name = (String)testNames.nextElement();
                // Unlike the main files, testing values always overwrite existing system
                // properties, including -D settings.
                system.put(name, testingProperties.getProperty(name));
                if (name.endsWith(".password"))
                    debugManager.debug(IDebug.DEBUG_ALWAYS, getDebugName(), name + "=******");
                else
                    debugManager.debug(IDebug.DEBUG_ALWAYS, getDebugName(), name + "=" + system.getProperty(name));

                // For each property of the form ABC.XYZ we create a property ABC.*=true.
                int i = name.lastIndexOf('.');
                if (i >= 0) {
                    name = name.substring(0, i);
                    system.put(name + ".*", "true");
                }
            }

            // Store every system property under its cooked name as well, so a
            // "beanstore.xxx=yyy" property can also be read with the cooked prefix.
            Properties p = new Properties();
            // Cooked names are collected in a separate Properties first, so the system properties
            // are not modified while they are being enumerated. Names without the "beanstore."
            // prefix map to themselves and are rewritten with the same value.
            names = system.propertyNames();
            while(names.hasMoreElements()) {
                String name = (String)names.nextElement();
                p.put(cook(name), system.getProperty(name));
            }

            names = p.propertyNames();
            while(names.hasMoreElements()) {
                String name = (String)names.nextElement();
                system.put(name, p.getProperty(name));
            }
        }
        catch (IOException e) {
            log.logWarn("Failed to load configuration: " + e);
        }
        catch (SecurityException e) {
            log.logWarn("Failed to load configuration: " + e);
        }
        catch (Throwable t) {
            // log is still null when the debug service's start creates a manager while this
            // class is loading
            if (log != null) log.logWarn("Failed to load configuration: " + t);
        }
        // Runs even when loading failed, so the MBean is always registered.
        JMXManagerFactory.findJMXManager(this).register(this);

    }

    /**
     * Retrieve a boolean system property.
     * @param name      Name of the property to retrieve
     * @return          true if a system property with the specified name exists
     *                  and its value is "true"; false otherwise
     */
    public boolean getBoolean(String name) {
        // True only when the cooked property exists and equals "true", ignoring case.
        return Boolean.getBoolean(cook(name));
    }

    public int getInteger(String name, int val) {
        // Falls back to val when the property is absent or cannot be decoded as an int.
        // Integer.getInteger also accepts hex and octal forms such as "0x1F".
        return Integer.getInteger(cook(name), val).intValue();
    }

    public String getString(String name, String val) {
        return System.getProperty(cook(name), val);
    }

    public Properties getProperties() {
        return System.getProperties();
    }

    /**
     * Retrieve a <code>BooleanConfig</code> object from the configuration pool.
     * @param   name      Name of the attribute to retrieve
     * @return            A reference to the <code>BooleanConfig</code> object
     */
    public BooleanConfig getDynamicBoolean(String name) {
        // The pool is keyed by the cooked name, so both spellings share one object, and its value
        // is read from the system properties only on the first request. getBoolean() cooks again,
        // which leaves an already cooked name unchanged.
        name = this.cook(name);
        BooleanConfig b = (BooleanConfig)booleanPool.get(name);
        if (b == null) {
            b = new BooleanConfig(this.getBoolean(name));
            booleanPool.put(name, b);
        }
        return b;
    }

    /**
     * Retrieve an <code>IntegerConfig</code> object from the configuration pool.
     * @param   name      Name of the attribute to retrieve
     * @param   val       Default value of the attribute
     * @return            A reference to the <code>IntegerConfig</code> object
     */
    public IntegerConfig getDynamicInteger(String name, int val) {
        // The default val only counts on the first request for a name. Later calls return the
        // existing object, whatever val they pass.
        name = this.cook(name);
        IntegerConfig i = (IntegerConfig)integerPool.get(name);
        if (i == null) {
            i = new IntegerConfig(this.getInteger(name, val));
            integerPool.put(name, i);
        }
        return i;
    }

    /**
     * Retrieve a <code>StringConfig</code> object from the configuration pool.
     * @param   name      Name of the attribute to retrieve
     * @param   val       Default value of the attribute
     * @return            A reference to the <code>StringConfig</code> object
     */
    public StringConfig getDynamicString(String name, String val) {
        name = this.cook(name);
        StringConfig s = (StringConfig)stringPool.get(name);
        if (s == null) {
            s = new StringConfig(this.getString(name, val));
            stringPool.put(name, s);
        }
        return s;
    }

    /**
     * Cook the property name if necessary: a "beanstore." prefix is replaced
     * by the cooked prefix.
     */
    private String cook(String name) {
        // 10 is the length of "beanstore.", so "beanstore.db.url" becomes "com.cytelin.db.url".
        // Cooked names never start with "beanstore.", so cooking twice changes nothing.
        return name.startsWith("beanstore.") ? "com.cytelin." + name.substring(10) : name;
    }

    /**
     * Return a <code>MBeanInfo</code> object
     * @return  <code>MBeanInfo</code> description of the management interface
     *          exposed by this <code>DynamicMBean</code>
     */
    public MBeanInfo getMBeanInfo() {
        // Local vector for recording the management attributes
        Vector v = new Vector();

        // Add this bean's Boolean configuration items
        Enumeration keys = booleanPool.keys();
        while (keys.hasMoreElements()) {
            // Only names already requested through the getDynamic methods appear, and the list is
            // rebuilt from the pools on every call. Each attribute is readable and writable.
            v.addElement(new MBeanAttributeInfo((String)keys.nextElement(), "java.lang.Boolean", null, true, true, false));
        }

        // Add this bean's Integer configuration items
        keys = integerPool.keys();
        while (keys.hasMoreElements()) {
            v.addElement(new MBeanAttributeInfo((String)keys.nextElement(), "java.lang.Integer", null, true, true, false));
        }

        // Add this bean's String configuration items
        keys = stringPool.keys();
        while (keys.hasMoreElements()) {
            v.addElement(new MBeanAttributeInfo((String)keys.nextElement(), "java.lang.String", null, true, true, false));
        }

        // Create the MBeanAttributeInfo array
        MBeanAttributeInfo[] attribs = new MBeanAttributeInfo[v.size()];
        v.copyInto(attribs);

        // No constructors, operations or notifications are exposed, which matches invoke()
        // returning null.
        return new MBeanInfo(this.getClass().getName(), null, attribs, new MBeanConstructorInfo[0], new MBeanOperationInfo[0], new MBeanNotificationInfo[0]);
    }


    /**
     * Retrieve the value of a specific attribute of this DynamicMBean
     * @param attributeName The name of the attribute to be retrieved
     * @return The value of the attribute retrieved
     */
    public Object getAttribute(String attributeName) {
        // Check attributeName is not null to avoid NullPointerException later on
        if (attributeName == null) {
            return null;
        }
        // Pools are searched boolean, then integer, then string, so a name in several pools
        // resolves to the first. An unknown name yields null rather than an exception.
        Object value = null;

        //Try Boolean configuration
        BooleanConfig b = (BooleanConfig)booleanPool.get(attributeName);
        if (b != null) {
            value = new Boolean(b.value);
        }
        else {
            // Try Integer configuration
            IntegerConfig i = (IntegerConfig)integerPool.get(attributeName);
            if (i != null) {
                value = new Integer(i.value);
            }
            else {
                // Try String configuration
                StringConfig s = (StringConfig)stringPool.get(attributeName);
                if (s != null)
                    value = s.value;
            }
        }
        return value;
    }


    /**
     * Retrieve the values of several specific attributes of this DynamicMBean
     * @param attributeNames A list of the attribute names to be retrieved
     * @return The list of attributes retrieved
     */

    public AttributeList getAttributes(String[] attributeNames) {
        AttributeList resultList = new AttributeList();
        if (attributeNames != null) {
            for (int i = 0 ; i < attributeNames.length ; i++) {
                // Unknown names appear in the result with a null value.
                resultList.add(new Attribute(attributeNames[i], getAttribute(attributeNames[i])));
            }
        }
        return resultList;
    }


    /**
     * Set the value of a specific attribute of this DynamicMBean
     * @param attribute The identification of the attribute to be set and the value it is to be set to
     */
    public void setAttribute(Attribute attribute) {
        // A null attribute throws NullPointerException here.
        String name = attribute.getName();
        Object value = attribute.getValue();

        // Try to set the attribute of a BooleanConfig object
        BooleanConfig b = (BooleanConfig)booleanPool.get(name);
        // Only the pooled object changes; the system property keeps its loaded value, so
        // getBoolean() still returns it. A null value gives false. A number gives true when it
        // is nonzero. Any other object gives true only for the text "true", ignoring
        // case.
        if (b != null) {
            if (value == null) b.value = false;
            else if (value instanceof Boolean) b.value = ((Boolean)value).booleanValue();
            else if (value instanceof Number) b.value = (((Number)value).doubleValue() != 0);
            else b.value = Boolean.valueOf(value.toString()).booleanValue();
            return;
        }

        // Try to set the attribute of an IntegerConfig object
        IntegerConfig i = (IntegerConfig)integerPool.get(name);
        // A null value gives 0. Numbers are truncated by intValue(), so 2.9 becomes 2. Other
        // values go through Integer.parseInt, which throws NumberFormatException for text like
        // "abc".
        if (i != null) {
            if (value == null) i.value = 0;
            else if (value instanceof Number) i.value = ((Number)value).intValue();
            else i.value = Integer.parseInt(value.toString());
            return;
        }

        // Try to set the attribute of a StringConfig object
        StringConfig s = (StringConfig)stringPool.get(name);
        // A name found in no pool is ignored without error.
        if (s != null) {
            s.value = (value == null ? null : value.toString());
        }
    }


    /**
     * Set the values of several specific attributes of this DynamicMBean
     * @param attributes A list of attributes: The identification of the attributes to be set and  the values they are to be set to
     * @return The list of attributes that were set, with their new values
     */
    public AttributeList setAttributes(AttributeList attributes) {
        AttributeList resultList = new AttributeList();
        if (attributes != null) {
            Iterator it = attributes.iterator();
            while (it.hasNext()) {
                Attribute attr = (Attribute)it.next();
                this.setAttribute(attr);
                String name = attr.getName();
                // The value is read back after the set, so it shows the converted value, or null
                // for an unknown name.
                resultList.add(new Attribute(name, getAttribute(name)));
            }
        }
        return resultList;
    }

    public Object invoke(String actionName, Object[] params, String[] signature) {
        return null;
    }
}
