package uk.co.calvanex.system.base;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JApplet;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.ColorName;
import uk.co.calvanex.system.util.FontName;
import uk.co.calvanex.system.util.PropertyInfo;
import uk.co.calvanex.util.IsAssignable;
import uk.co.calvanex.util.Lru;
import uk.co.calvanex.util.ScaledNumber;
import uk.co.calvanex.util.Sprint;

/** This class implements an applet that is a JavaBean. The data relating to this
 *  class can be saved and restored to a binary file by writing to an OutputStream
 *  using the <i>writeExternal()</i> and <i>readExternal()</i> methods.
 */
public abstract class BeansApplet extends JApplet implements Externalizable {

    private static final long serialVersionUID = -2472317512391430848L;
    /** Constant for always logging message. */
    public static final int DEBUG_ALWAYS = 1;
    /** Constant for logging during normal operation. */
    public static final int DEBUG_NORMAL = 2;
    /** Constant for logging during exceptional operation. */
    public static final int DEBUG_EXCEPTION = 4;
    /** Constant for logging during verbose operation. */
    public static final int DEBUG_VERBOSE = 8;
    /** Constant for logging timing. */
    public static final int DEBUG_PERFORMANCE = 16;

    /** The object that handles logging messages. */
    public ILogHandler log;

    /** The current version of the serial file format for an applet. */
    private static final int SERIAL_VERSION = 1;

    /** A cache of property lists used by applyParameters to avoid repetitive
     * resolution of methods with certain superclasses (such as Component and
     *  Applet).
     */
    private static Lru propertiesCache = new Lru();

    /** This flag is true if the applet start method has been called. */
    private boolean started;

    /** If turned on causes debugging messages to be sent to the log handler.
     */
    protected boolean debug = true;

    /** This is the prefix used to create the system property names that
     *  override applet parameters. The prefix has the form
     *  {classname}.{appletname}. The parameterPrefix value is used to cache
     *  this prefix between calls to the getParameter method.
     */
    private String parameterPrefix = null;

    /** Creates the applet, obtains its log handler and names it after
     *  its class name without the package.
     */
    public BeansApplet() {
        // The log handler is looked up by the fully qualified class name, before it is shortened.
        String name = getClass().getName();
        log = IDebug.debug.getLogHandler(name);
        // Keeps only the simple class name, e.g. "a.b.Till" becomes "Till". With no package,
        // lastIndexOf gives -1 and the whole name is kept.
        name = name.substring(name.lastIndexOf('.')+1);
        setName(name);
    }

    /** Returns the name of the component within the container.
     *  @return The name of this component
     */
    public String getName() {
        return super.getName();
    }

    /** Sets the name of this component within the container.
     *  @param value the name for this component
     */
    public void setName(String value) {
        super.setName(value);
    }
    /** Start the applet running. Once this method has been called
     *  once then future calls do nothing to avoid reentrant behaviour. */
 	public void start() {
 		// The superclass start runs on every call. Only the logging below is limited to the first
 		// call.
 		super.start();
 		if (started) { return; }
 		started = true;
 		log.logInfo(getAppletInfo(), null);
 		if (log.isLogValuesEnabled()) {
 			// This walks the bean properties by reflection, so it only happens when value logging
 			// is on.
 			String[][] params = getParameterInfo();
 			for (int i = 0; i < params.length; i++) {
 				String name = params[i][0];
 				String value = getParameter(name);
 				if (value != null) {
 					log.logValues("  " + name + "=" + value, null);
 				}
 			}
 		}
 	}

 	/** Gets information about the applet using the source revision and
 	 *  name and not the applet parameters that can change the applet behaviour.
 	 *  @return A string of the source revision and name of this applet.
 	 */
 	public String getAppletInfo() {
 	    return getClass().getName() + " (Revision " + getRevision() + ")" +
 	    ": name=" + getName();
 	}

    /** Gets information about the applet parameters that can be set
     *  within the Html file. This method creates a String array of String arrays
     *  from the applet fields that correspond to bean properties and documents
     *  each applet parameter name, type and description. This method
     *  recursively explores the bean properties in all applet component objects.
     *  @return An array of [param name][Type][Description] as described above.
     */
    public String[][] getParameterInfo() {
        Vector<String[]> vector = new Vector<String[]>();

        // The top-level properties get an empty prefix, so their parameter names are the bare
        // property names.
        addParameterInfo("", this, vector);

        String[][] pinfo = new String[vector.size()][];
        for (int i = 0; i < vector.size(); i++) {
            pinfo[i] = vector.elementAt(i);
        }
        return pinfo;
    }

    /** This method combines two sets of parameter information when the
     *  user has an applet base class that provides older parameter information
     *  which is to be extended in the derived applet class. The output
     *  information will have properties described by more recently defined
     *  information taking priority over older definitions. The order
     *  of properties is not preserved.
     *  @param superclassParameterInfo The parent class parameter info.
     *  @param subclassParameterInfo Extends the parent class so takes precedence.
     *  @return A revised parameter info containing a combination of both.
     */
    protected String[][] getParameterInfo(String[][] superclassParameterInfo, String[][] subclassParameterInfo) {
        if (superclassParameterInfo == null) {
            return subclassParameterInfo;
        }
        if (subclassParameterInfo == null) {
            return superclassParameterInfo;
        }
        // The table is keyed by parameter name. Subclass entries are put second, so they replace
        // superclass entries with the same name. Within one array, a repeated name keeps its last
        // entry.
        Hashtable<String,String[]> hash = new Hashtable<String,String[]>();
        for (int i = 0; i < superclassParameterInfo.length; i++) {
            hash.put(superclassParameterInfo[i][0], superclassParameterInfo[i]);
        }
        for (int i = 0; i < subclassParameterInfo.length; i++) {
            hash.put(subclassParameterInfo[i][0], subclassParameterInfo[i]);
        }
        // Entries come back in hash order, not in the order given.
        String[][] pinfo = new String[hash.size()][];
        Enumeration<String[]> elements = hash.elements();
        for (int i = 0; i < pinfo.length; i++) {
            pinfo[i] = elements.nextElement();
        }
        return pinfo;
    }

    /** Gets the named applet parameter, set within the applet HTML,
     *  and returns it as a boolean. If the parameter is not defined
     *  then false is returned.
     *  @param name The name of the HTML parameter.
     *  @return The value of the parameter as a boolean.
     */
    protected boolean getBooleanParameter(String name) {
        String s = getParameter(name);
        // Only "true", in any letter case, gives true. Values such as "yes" or "1" give false.
        return (s != null && s.equalsIgnoreCase("true"));
    }

    /** Gets the named applet parameter, set within the applet HTML,
     *  and returns it as a Font object. If the parameter is not defined
     *  then null is returned.
     *  @param name The name of the HTML parameter.
     *  @return The value of the parameter as a Font object
     */
    protected Font getFontParameter(String name) {
        String s = getParameter(name);
        return (s == null ? null : FontName.getFont(s));
    }

    /** Gets the named applet parameter, set within the applet HTML,
     *  and returns it as a Color object. If the parameter is not defined
     *  then null is returned.
     *  @param name The name of the HTML parameter.
     *  @return The value of the parameter as a Color object.
     */
    protected Color getColorParameter(String name) {
        String s = getParameter(name);
        return (s == null ? null : ColorName.getColor(s));
    }

    /** Gets the named applet parameter, set within the applet HTML,
     *  and returns it as an integer. The parameter is permitted to be in
     *  hexadecimal, octal or decimal format. If the parameter is not defined
     *  or the string specified cannot be converted to an integer then the
     *  defaultValue parameter passed to this method is returned.
     *  @param name The name of the HTML parameter.
     *  @param defaultValue Default value to use if parameter not found.
     *  @return The value of the parameter as an integer.
     */
    protected int getIntParameter(String name, int defaultValue) {
        try {
            String s = getParameter(name);
            // Integer.decode accepts "0x1F", "#1F" and a leading-zero octal such as "017" (15).
            // "08" is invalid octal, and an out-of-range value also fails. Both fall back to
            // defaultValue.
            return (s == null ? defaultValue : Integer.decode(s).intValue());
        } catch (NumberFormatException ne) {
            return defaultValue;
        }
    }

    /** Gets the named applet parameter, set within the applet HTML,
     *  and returns it as a long integer. The parameter is not permitted to be
     *  in hexadecimal, octal or scientific notation. If the parameter is not
     *  defined or the string specified cannot be converted to a long integer
     *  then the defaultValue parameter passed to this method is returned.
     *  @param name The name of the HTML parameter.
     *  @param defaultValue Default value to use if parameter not found.
     *  @return The value of the parameter as a long integer.
     */
    protected long getLongParameter(String name, long defaultValue) {
        try {
            String s = getParameter(name);
            // Decimal only: "0x10" or "1e3" fall back to defaultValue.
            return (s == null ? defaultValue : Long.parseLong(s));
        } catch (NumberFormatException ne) {
            return defaultValue;
        }
    }

    /** Gets the named applet parameter, set within the applet HTML,
     *  and returns it as a double precision float. The parameter is not
     *  permitted to be in hexadecimal or octal. It is permitted to be in
     *  scientific notation. If the parameter is not defined or the string
     *  specified cannot be converted to a number then the defaultValue
     *  parameter passed to this method is returned.
     *  @param name The name of the HTML parameter.
     *  @param defaultValue Default value to use if parameter not found.
     *  @return The value of the parameter as a double.
     */
    protected double getDoubleParameter(String name, double defaultValue) {
        try {
            String s = getParameter(name);
            // Scientific notation is accepted: "1e3" gives 1000.0.
            return (s == null ? defaultValue : Double.valueOf(s).doubleValue());
        } catch (NumberFormatException ne) {
            return defaultValue;
        }
    }

    /** Gets the named applet parameter, set within the applet HTML,
     *  and returns it as a ScaledNumber. If the parameter is not defined
     *  or the string specified cannot be converted to a number then the
     *  defaultValue parameter passed to this method is returned.
     *  @param name The name of the HTML parameter.
     *  @param defaultValue Default value to use if parameter not found.
     *  @return The value of the parameter as a ScaledNumber.
     */
    protected ScaledNumber getScaledNumberParameter(String name, ScaledNumber defaultValue) {
        try {
            String s = getParameter(name);
            // Only a NumberFormatException from the constructor is turned into defaultValue.
            return (s == null ? defaultValue : new ScaledNumber(s));
        } catch (NumberFormatException ne) {
            return defaultValue;
        }
    }

    /** Gets the named applet parameter, set within the applet HTML,
     *  and returns a String from the Java process associated with
     *  the applet. If the parameter is not set in the HTML then the
     *  defaultValue is returned instead.
     *  @param name The name of the HTML parameter.
     *  @param defaultValue Default value to use if parameter not found.
     *  @return The value of the parameter as a String.
     */
    protected String getStringParameter(String name, String defaultValue) {
        String s = getParameter(name);
        return (s == null ? defaultValue : s);
    }

    /** Initiate the applet and apply any parameters to the applet fields. */
    public void init () {
        // Sets this applet's own properties. The recursion in applyParameters reaches IData
        // sub-objects only when their ".*" parameter is given.
        applyParameters(this);
    }

    /** This is part of the implementation of the Externalizable interface
     *  and saves to the OutputStream the readable and writable bean
     *  properties so they can be restored using the readExternal() method.
     *  @param out The OutputStream to write data out to.
     *  @exception IOException when write errors occur.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // Keys are setter method names such as "setDebug", which is what readExternal matches
        // against.
        Hashtable<Object,Object> hash = new Hashtable<Object,Object>();
        try {
            PropertyDescriptor[] propDesc = null;
            try {
                // If introspection fails, the early return still runs the finally block, so an
                // empty table is written after the version.
                propDesc = PropertyInfo.getPropertyDescriptors(getClass(), Applet.class);
            } catch (Exception e) {
                log.logError(e.toString(),e);
                return;
            }
            for (int i = 0; i < propDesc.length; i++) {
                Method readMethod = propDesc[i].getReadMethod();
                Method writeMethod = propDesc[i].getWriteMethod();
                // Only properties with both a getter and a setter are saved, and the appletContext
                // property is never saved.
                if (readMethod != null
                    && writeMethod != null
                    && !propDesc[i].getName().equals("appletContext")) {
                    try {
                        Object value = readMethod.invoke(this);
                        // Hashtable rejects null values, so a null property is stored as a
                        // NullMarker. If writeExternalReplace returns null, the put fails and the
                        // property is logged and skipped.
                        hash.put(writeMethod.getName(), value == null ? new NullMarker() : writeExternalReplace(value));
                    } catch (Exception e) {
                        log.logError("reading " + propDesc[i].getName() + ": " + e.toString(),e);
                    }
                }
            }
        } finally {
            // The version must precede the table, because readExternal reads them in this order.
            out.writeInt(SERIAL_VERSION);	// serial file version
            out.writeObject(hash);
        }
    }

    /** This is part of the implementation of the Externalizable interface
     *  and restores the bean properties from the ObjectInput input
     *  stream as written by the writeExternal method. Each stored value is
     *  passed to the matching setter method of this object.
     *  @param in All the data of this class as written by the
     *         writeExternal method.
     *  @exception IOException Error within the extended transport protocol or
     *  a serial file of the wrong version.
     *  @exception ClassNotFoundException A stored class could not be found.
     */
    public void readExternal(ObjectInput in)
       throws IOException, ClassNotFoundException {
        Object parameter[] = new Object[1];
        int version = in.readInt();
        // Only format version 1 is accepted. Any other value stops the restore before any setter
        // is called.
        if (version != SERIAL_VERSION) {
        	throw new InvalidObjectException("Serial file contains wrong " +
        		"version of " + getName());
        }
        Hashtable hash = (Hashtable)in.readObject();
        // getMethods includes inherited public methods. Every public one-argument void method
        // whose name is a key is tried. Overloads of one setter name all get the same value, and
        // those with a mismatched argument type are skipped silently.
        Method[] methods = this.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            String methodName = method.getName();
            if (methodName.startsWith("set")) {
                parameter[0] = hash.get(methodName);
                if (parameter[0] != null
                    && method.getReturnType() == Void.TYPE
                    && method.getParameterTypes().length == 1) {
                    try {
                        // The marker is turned back into null before the call. Null values are
                        // never passed to readExternalReplace.
                        if (parameter[0] instanceof NullMarker) {
                            parameter[0] = null;
                        } else {
                            parameter[0] = readExternalReplace(parameter[0]);
                        }
                        method.invoke(this, parameter);
                    } catch (IllegalArgumentException ia) {
                    } catch (InvocationTargetException it) {
                        // Logs the exception thrown inside the setter as well as the wrapper.
                        log.logError("setting " + Introspector.decapitalize(methodName.substring(3)) +
                            ": " + it.toString() + ": " + it.getTargetException(),it);
                    } catch (Exception e) {
                        log.logError("setting " + Introspector.decapitalize(methodName.substring(3)) +
                            ": " + e.toString(),e);
                    }
                }
            }
        }
    }

    /** Used by derived classes to adjust objects when savings their properties in
     *  an external file. All parameters going out are given to this method as
     *  the method writeExternal is saving properties.
     *  @param obj The object to be written externally.
     *  @return The modified object to store.
     */
    protected Object writeExternalReplace(Object obj) {
        return obj;
    }

    /** Used by derived classes to adjust objects when restoring their properties from
     *  an external file. All parameters being read in are passed to this method
     *  before setting an object property to the read-in value. The default
     *  method does nothing.
     *  @param obj The object read in from the external file.
     *  @return The modified object to be used in place of the original.
     */
    protected Object readExternalReplace(Object obj) {
        return obj;
    }

    /** Turns the debugging messages of this applet on or off.
     *  @param debug true if debugging is required.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Gets debugging setting.
     *  @return true if debugging is turned on.
     */
    public boolean getDebug() {
        return this.debug;
    }

    /** Writes a debugging message to the log handler at the log level
     *  matching the given debug level. The operation of this method is
     *  controlled through the setDebug method.
     *  @param level The level to show for this debug message.
     *  @param s The string that is to be written out to the log.
     */
    protected void debug(int level, String s) {
    	// Debugging is on by default (see the field), so messages are written until
    	// setDebug(false) is called.
    	if (debug) {
    		switch(level) {
    		case DEBUG_ALWAYS:
    			log.logWarn(s, null);
    			break;
    		case DEBUG_EXCEPTION:
    			log.logError(s, null);
    			break;
    		case DEBUG_VERBOSE:
    			log.logTrace(s, null);
    			break;
    		case DEBUG_PERFORMANCE:
    			log.logPerf(s, null);
    			break;
    		// Any level not listed, including DEBUG_NORMAL or a combined value such as 3, is
    		// logged as info.
    		default: /* DEBUG_NORMAL */
    			log.logInfo(s, null);
    		}
    	}
    }

    /** Writes a debugging message formatted using the Sprint call when the
     *  level is enabled in the global debug level. The operation of this
     *  method is also controlled through the setDebug method.
     *  @param level The level to show for this debug message.
     *  @param format The format string describing the message.
     *  @param a The object that is used to create the message string.
     */
    protected void debug(int level, String format, Object a) {
    	debug(level, format, a, null, null, null);
    }

    /** Writes a debugging message formatted using the Sprint call when the
     *  level is enabled in the global debug level. The operation of this
     *  method is also controlled through the setDebug method.
     *  @param level The level to show for this debug message.
     *  @param format The format string describing the message.
     *  @param a The object that is used to create the message string.
     *  @param b The object that is used to create the message.
     */
    protected void debug(int level, String format, Object a, Object b) {
    	debug(level, format, a, b, null, null);
    }

    /** Writes a debugging message formatted using the Sprint call when the
     *  level is enabled in the global debug level. The operation of this
     *  method is also controlled through the setDebug method.
     *  @param level The level to show for this debug message.
     *  @param format The format string describing the message.
     *  @param a The object that is used to create the message.
     *  @param b The object that is used to create the message.
     *  @param c The object that is used to create the message.
     */
    protected void debug(int level, String format, Object a, Object b, Object c) {
    	debug(level, format, a, b, c, null);
    }

    /** Writes a debugging message formatted using the Sprint call when the
     *  level is enabled in the global debug level. The operation of this
     *  method is also controlled through the setDebug method.
     *  @param level The level to show for this debug message.
     *  @param format The format string describing the message.
     *  @param a The object that is used to create the message.
     *  @param b The object that is used to create the message.
     *  @param c The object that is used to create the message.
     *  @param d The object that is used to create the message.
     */
    protected void debug(int level, String format, Object a, Object b, Object c, Object d) {
    	// The level is tested as a bit against the global mask. For example, a global level of 6
    	// enables DEBUG_NORMAL and DEBUG_EXCEPTION. The message is only formatted when enabled.
    	// The two-argument debug method skips this global check.
    	if ((level & IDebug.debug.getDebugLevel()) != 0) {
    		debug(level, Sprint.f(format,a,b,c,d));
    	}
    }

    /** Returns the name used while debugging. This is the same as the getName
     *  value provided by the java.awt.Component base class. This method can be
     *  over-ridden by derived classes to provide alternative names.
     *  @return The name used in debugging messages.
     */
    protected String debugName() {
        return getName();
    }

    /** Calculates a revision number from a String containing substrings
     *  made up of digits separated by non-numeric characters. The part of the
     *  string before the first colon is skipped. Each number found is
     *  added to the previous value multiplied by 1,000.
     *  @param revision The revision string to be analysed.
     *  @return The revision information contained in the String in the form of
     *      a long value, or 0 if the string contains no colon.
     */
    protected long determineRevision(String revision) {
        // A null revision throws NullPointerException.
        int length = revision.length();
        long value = 0;
        // Scanning starts at the colon itself, which is not a digit, so it is skipped by the loop
        // below.
        int i = revision.indexOf(":");               // skip past initial phrase
        if (i == -1) {
            return value;                           // can not find template
        }
        while (i < revision.length()) {
            while (i < length && !Character.isDigit(revision.charAt(i))) {
                ++i;
            }
            int j = i;
            while (j < length && Character.isDigit(revision.charAt(j))) {
                ++j;
            }
            if (j > i) {
                // Worked example: "$Revision: 1.23 $" gives 1 and then 1*1000+23 = 1023, and
                // "2.1.5" gives 2001005. A digit run too long for a long makes parseLong throw.
                // Many groups overflow the multiplication without error.
                value = value * 1000 + Long.parseLong(revision.substring(i,j));
            }
            i = j;
        }
        return value;
    }

    /** Retrieves the revision information for this class from a common
     *  method. Derived classes usually have their own version of this
     *  to return their own revision information.
     *  @return The revision information within a long data type.
     */
    public long getRevision() {
        // This string has no colon, so the base class reports 0. Subclasses override this to
        // report their own value.
        return determineRevision("$Revision$");
    }

    /** Sets the writable bean properties of the object from the applet
     *  parameters of the same name.
     *  @param obj The object whose properties are set.
     */
    protected void applyParameters(Object obj) {
        applyParameters("", obj);
    }

    /** Sets the bean properties of obj from parameters named with the given
     *  prefix, recursing into IData properties when a "prefix.property.*"
     *  parameter exists. When the "*" parameter is "false" only the name is set.
     */
    private void applyParameters(String applStr, Object obj) {
        Method writeMethod;
        Class objClass = obj.getClass();

        // This is checked through the prefixed getParameter, so a system property can also switch
        // it off. When it is off, recursion never starts, because this returns at the top level.
        if ("false".equals(getParameter("*"))) {
            // The "name" parameter bypasses the system property override (see getParameter).
            Object value = getParameter("name");
            if (value != null) {
                try {
                    // Objects without a public setName(String), or whose setter fails, are left
                    // unchanged without any log entry.
                    writeMethod = objClass.getMethod("setName", new Class[] {String.class});
                    writeMethod.invoke(obj,new Object[]{value});
                } catch (Exception ign) {}
            }
            return;
        }
        // The cache is static and keyed by class, so all applets share the descriptors of a class.
        PropertyDescriptor[] propDesc = (PropertyDescriptor[])propertiesCache.get(objClass);
        if (propDesc == null) {
            try {
                propDesc = PropertyInfo.getPropertyDescriptors(objClass, Applet.class);
                propertiesCache.put(objClass, propDesc);
            } catch (Exception e) {
                // On introspection failure nothing is set on obj.
                log.logError(e.toString(),e);
                return;
            }
        }
        for (int i = 0; i < propDesc.length; i++) {
            Method readMethod = propDesc[i].getReadMethod();
            String propName = applStr + propDesc[i].getName();
            if (readMethod != null) {
                Class propClass = propDesc[i].getPropertyType();
                if (IsAssignable.from(IData.class, propClass)) {
                    // An IData property is never set directly. Its own properties are applied only
                    // when a "prop.*" parameter exists, with any value. For example, "printer.*"
                    // enables "printer.width" on the object returned by the getter.
                    if (getParameter(propName + ".*") != null) {
                        try {
                            Object prop = readMethod.invoke(obj,new Object[0]);
                            if (prop != null) {
                                applyParameters(propName + ".", prop);
                            }
                        } catch (Exception e) {
                            // Getter failures are ignored. A FatalError thrown inside the getter
                            // is rethrown unwrapped so it escapes init.
                            if (e instanceof InvocationTargetException
                                    && ((InvocationTargetException)e).getTargetException() instanceof FatalError) {
                                throw (FatalError)((InvocationTargetException)e).getTargetException();
                            }
                        }
                    }
                } else {
                    writeMethod = propDesc[i].getWriteMethod();
                    // A setter is only called when its parameter is present. The 0 and 0.0
                    // defaults below therefore apply only to malformed values, e.g. an int
                    // property given "abc" is set to 0.
                    if (writeMethod != null && getParameter(propName) != null) {
                        Object param = null;
                        // The first matching type wins. This order and the type list must match
                        // addParameterInfo. Unlisted types leave param null and are skipped.
                        if (IsAssignable.from(Color.class, propClass)) {
                            param = getColorParameter(propName);
                        } else if (IsAssignable.from(Font.class, propClass)) {
                            param = getFontParameter(propName);
                        } else if (IsAssignable.from(String.class, propClass)) {
                            param = getStringParameter(propName, null);
                        } else if (IsAssignable.from(ScaledNumber.class, propClass)) {
                            param = getScaledNumberParameter(propName, null);
                        } else if (IsAssignable.from(int.class, propClass)) {
                            param = new Integer(getIntParameter(propName, 0));
                        } else if (IsAssignable.from(long.class, propClass)) {
                            param = new Long(getLongParameter(propName, 0));
                        } else if (IsAssignable.from(double.class, propClass)) {
                            param = new Double(getDoubleParameter(propName, 0.0D));
                        } else if (IsAssignable.from(boolean.class, propClass)) {
                            // Any present value other than "true" sets the property to false.
                            param = new Boolean(getBooleanParameter(propName));
                        }
                        if (param != null) {
                            try {
                                writeMethod.invoke(obj,new Object[]{param});
                            } catch (Exception e) {
                                // Setter failures are logged and the remaining properties are
                                // still applied. Only a FatalError from the setter stops the walk.
                                log.logError("setting " + propName + " to " + param + ": " + e.toString(),e);
                                if (e instanceof InvocationTargetException
                                    && ((InvocationTargetException)e).getTargetException() instanceof FatalError) {
                                    throw (FatalError)((InvocationTargetException)e).getTargetException();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This produces the [name, type, description] rows for getParameterInfo. Unlike
     * applyParameters, it recurses into every non-null IData property without needing a ".*"
     * parameter. It does not use the descriptor cache. Any exception ends the walk silently,
     * keeping the rows already added.
     */
    private void addParameterInfo(String prefix, Object obj, Vector vector) {
        try {
            PropertyDescriptor[] propDesc = PropertyInfo.getPropertyDescriptors(obj.getClass(), Applet.class);
            for (int i = 0; i < propDesc.length; i++) {
                Method readMethod = propDesc[i].getReadMethod();
                if (readMethod != null) {
                    Class propClass = propDesc[i].getPropertyType();
                    if (IsAssignable.from(IData.class, propClass)) {
                        Object prop = readMethod.invoke(obj,new Object[0]);
                        if (prop != null) {
                            addParameterInfo(prefix + propDesc[i].getName() + ".", prop, vector);
                        }
                    } else {
                        Method writeMethod = propDesc[i].getWriteMethod();
                        if (writeMethod != null) {
                            String[] property = new String[3];
                            property[0] = prefix + propDesc[i].getName();
                            property[2] = propDesc[i].getDisplayName();
                            if (IsAssignable.from(Color.class, propClass)) {
                                property[1] = "Color";
                            } else if (IsAssignable.from(Font.class, propClass)) {
                                property[1] = "Font";
                            } else if (IsAssignable.from(String.class, propClass)) {
                                property[1] = "String";
                            } else if (IsAssignable.from(ScaledNumber.class, propClass)) {
                                property[1] = "ScaledNumber";
                            } else if (IsAssignable.from(int.class, propClass)) {
                                property[1] = "int";
                            } else if (IsAssignable.from(long.class, propClass)) {
                                property[1] = "long";
                            } else if (IsAssignable.from(double.class, propClass)) {
                                property[1] = "double";
                            } else if (IsAssignable.from(boolean.class, propClass)) {
                                property[1] = "boolean";
                            } else {
                                // Properties of types that applyParameters cannot convert are left
                                // out of the list.
                                continue;
                            }
                            vector.addElement(property);
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Every parameter except "name" can be overridden by a system property named
     * {classname}.{appletname}.{param}. For example, with class "a.b.Till" and name parameter
     * "main", "a.b.Till.main.width" overrides "width".
     */
    public String getParameter(String param) {
        if (param.equals("name")) {
            // "name" is read straight from the applet, because it forms the prefix and must not
            // depend on itself.
            return super.getParameter(param);
        }
        // The prefix is built once. A later setName does not change it.
        if (parameterPrefix == null) {
            parameterPrefix = super.getParameter("name");
            if (parameterPrefix == null) {
                // Without a name parameter, the default component name gives e.g.
                // "a.b.Till.Till.width".
                parameterPrefix = getName();				// defaults to the component name
            }
            // a system property with this prefix overrides the applet parameter
            parameterPrefix = getClass().getName() + "." + parameterPrefix;
        }
        // The applet's own value is looked up even when the system property is set, and is used
        // only as the fallback.
        return System.getProperty(parameterPrefix + "." + param,
                                  super.getParameter(param));
    }

    /** Only creates the peer when the applet already has components
     *  or a non-zero size.
     */
    public void addNotify() {
        // only add if something already exists or it has a size
        if (getComponentCount() > 0 ||
            getBounds().width > 0 || getBounds().height > 0) {
            // Otherwise no peer is created by this call. A later addNotify with components or a
            // size creates it.
            super.addNotify();
        }
    }

    /**
     * Stands for a null property value in the saved table, which cannot hold null. It is
     * recognised by type, not identity, because each read creates a new instance.
     */
    public static class NullMarker implements Serializable {
        private static final long serialVersionUID = -6359865668784193662L;
    }
}
