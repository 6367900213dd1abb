/*
 * Opens JavaPOS device controls and services, locally or through a remote device server. It also
 * repairs logical names that the JavaPOS registry does not hold. openControl and openService lead
 * into openControlImpl and openServiceImpl, and each of these first passes the name through
 * fixLogicalName. That step may swap the name for the one registry entry whose service fits the
 * device type, or register the name as a class name. Services are reached by connecting a
 * JposServiceConnection and invoking its getService method, which is looked up once by reflection.
 * All state is static and shared between callers.
 */
package uk.co.calvanex.system.device;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.engine.server.BasicServerFactory;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.util.IsAssignable;

public class ServiceFactory extends BasicServerFactory {
    /**
     * One shared no-op control; dummyEventSource returns this same instance on every call.
     */
    private static BaseControl 	dummy 			= new Dummy();
    /**
     * Every connection made by loadService is appended here; it is a raw Vector shared by all
     * callers.
     */
    private static Vector 	    connections 	= new Vector();
    /**
     * Created from the server name on the first remote openControl call, then reused by every
     * later remote call whatever server name that call passes.
     */
    private static IRemoteDevice 
                                remoteDevice	= null;
    private static IDebug       debug           = IDebug.debug;
    private static Method       getService;
    
    static {
        try {
            // Resolved once by reflection so the loader's getService is invoked at run time;
            // loadService and fixLogicalName both depend on it.
            getService = JposServiceConnection.class.getMethod("getService");
        } catch (Throwable t) {
            // left null if the loader has no getService method
        }
    }
    
    /**
     * Local open, the same as the three-argument form with a null server name.
     */
    public static BaseControl openControl(String logicalName, String deviceType)
					throws JposException {
        return openControlImpl(logicalName, deviceType);
    }

    public static BaseControl openControl(String logicalName, String deviceType, String serverName)
					throws JposException {
        if (serverName != null) { // use remote device?
            JposException  exception = null;
            if (remoteDevice == null) {
                remoteDevice = (IRemoteDevice) new ServiceFactory().newServer(serverName);
            }
            // Only failures whose original exception is a NetworkException are retried; any other
            // JposException is rethrown at once. Each network failure, the sixth included, waits 5
            // seconds, so a server that never answers costs about 30 seconds before the last
            // exception is thrown.
            for (int i = 0; i < 6; i++) { // try 6 times
                try {
                    return remoteDevice.openControlImpl(logicalName, deviceType);
                } catch (JposException e) {
                    if (!(e.getOrigException() instanceof NetworkException)) {
                        throw e;
                    }
                    exception = e;
                    try {
                        Thread.sleep(5000); // sleep 5 seconds before retry
                    } catch (InterruptedException ie) {
                        // continue
                    }
                }
            }
            // Reached only after six network failures, so this holds the last of them.
            throw exception;
        } else {
            return openControlImpl(logicalName, deviceType);
        }
    }
    
    public static BaseService openService(String logicalName,
						String deviceType,
						EventCallbacks callback)
					throws JposException {
        return openServiceImpl(logicalName, deviceType, callback);
    }

    /**
     * Looks up the service under the name, repaired without a device type, then connects and
     * records the connection before returning the service instance. Reflection failures while
     * fetching the service surface as JPOS_E_NOSERVICE carrying the logical name.
     */
    public static BaseService loadService(String logicalName)
                    throws JposException {
        JposServiceConnection conn =
                JposServiceLoader.findService(fixLogicalName(logicalName, null));
        conn.connect();
        connections.addElement(conn);
        try {
            return (BaseService)getService
                            .invoke(conn);
        } catch (IllegalAccessException ex) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE,
                                    logicalName);
        } catch (InvocationTargetException ex) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE,
                                    logicalName);
        }
    }

    public static BaseControl dummyEventSource() {
        return dummy;
    }

    /**
     * Picks the control class from the device type, first in the standard jpos package and then in
     * the local services package; for example "SignatureCapture" tries jpos.SignatureCapture
     * first. The control is built with its no-argument constructor and opened with the repaired
     * name. Class loading and instantiation failures become JPOS_E_FAILURE wrapping the cause.
     */
    protected static BaseControl openControlImpl(String logicalName, String deviceType)
					throws JposException {
        logicalName = fixLogicalName(logicalName, deviceType);
        try {
            Class        controlClass;
            try {
                controlClass = Class.forName("jpos." + deviceType); // try standard jpos controls first
            } catch (ClassNotFoundException e) {
                controlClass = Class.forName("uk.co.calvanex.system.jpos.services." + deviceType);
            }
            BaseControl control = (BaseControl)controlClass.newInstance();
            control.open(logicalName);
            return control;
        } catch (ClassNotFoundException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
        } catch (IllegalAccessException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
        } catch (InstantiationException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
        }
    }

    protected static BaseService openServiceImpl(String logicalName,
						String deviceType,
						EventCallbacks callback)
					throws JposException {
        // The name is repaired here with the device type; loadService then passes the result
        // through fixLogicalName again with no device type, so that second pass never searches the
        // registry by type.
        logicalName = fixLogicalName(logicalName, deviceType);
        BaseService service = loadService(logicalName);
        service.open(logicalName, callback);
        return service;
    }

    /**
     * Returns a name for the loader in one of three ways. A name already in the registry comes
     * back as is, and a name with no dot is matched by device type. A name with a dot is taken as
     * a factory class name and added to the registry. When no single match is found, the name
     * comes back unchanged.
     */
    private static String fixLogicalName(String logicalName, String deviceType) throws JposException {
        JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
        if (registry.getJposEntry(logicalName) != null) {
            return logicalName;
        } else if (logicalName.indexOf('.') < 0) {
            // Without a device type there is nothing to match entries against, so the unknown name
            // is only logged.
            if (deviceType == null) {
                debug.debug(IDebug.DEBUG_NORMAL, "JPOSLoader", "Logical name " + logicalName + " not found in registry");
                return logicalName;
            }
            String  driverName = null;
            boolean duplicateFound = false;
            Class   serviceClass;
            try {
                // A bare type becomes its service interface, for example "POSPrinter" gives
                // jpos.services.POSPrinterService12; a dotted type is used as a full class name.
                if (deviceType.indexOf('.') < 0) {
                    deviceType = "jpos.services." + deviceType + "Service12"; // class exists for every device in jpos
                }
                serviceClass = Class.forName(deviceType);
            } catch (ClassNotFoundException e) {
                throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
            }
            Enumeration entries = registry.getEntries();
            while (entries.hasMoreElements()) {
                JposEntry   entry = (JposEntry)entries.nextElement();
                String      logicalDriverName = (String)entry.getPropertyValue("logicalName");
                boolean     isInstance = false;
                try {
                    // First the entry's factory class is checked against the service type through
                    // IsAssignable; an entry whose factory class cannot be loaded falls through to
                    // the check below.
                    if (IsAssignable.from(serviceClass, Class.forName((String)entry.getPropertyValue("serviceInstanceFactoryClass")))) {
                        isInstance = true;
                    }
                } catch (ClassNotFoundException e) {
                    // Skip
                }
                if (!isInstance) {
                    // Otherwise the entry's service is connected, instantiated, tested directly
                    // and disconnected; any failure here just leaves the entry unmatched.
                    try {
                        JposServiceConnection   conn = JposServiceLoader.findService(logicalDriverName);
                        conn.connect(); // instantiate the service
                        Object  service = getService
                                            .invoke(conn);
                        isInstance = serviceClass.isInstance(service);
                        conn.disconnect();
                    } catch (JposException e) { // can't check if instance
                        // Skip
                    } catch (IllegalAccessException e) {
                        // Skip
                    } catch (InvocationTargetException e) {
                        // Skip
                    }
                }
                // The first match is kept; any further match only flags a duplicate, which cancels
                // the substitution.
                if (isInstance) {
                    if (driverName == null) {
                        driverName = logicalDriverName;
                    } else {
                        duplicateFound = true;
                    }
                }
            }
            // Example: if entries A and B both fit the type, the name is kept and the duplicate is
            // logged; if only A fits, A replaces the name.
            if (driverName == null || duplicateFound) {
                if (driverName == null) {
                    debug.debug(IDebug.DEBUG_NORMAL, "JPOSLoader", "Logical name " + logicalName + " not found: no suitable drivers found in registry");
                } else {
                    debug.debug(IDebug.DEBUG_NORMAL, "JPOSLoader", "Logical name " + logicalName + " not found: more than one suitable driver found in registry");
                }
            } else {
                debug.debug(IDebug.DEBUG_NORMAL, "JPOSLoader", "Logical name " + logicalName + " not found: only candidate driver is " + driverName + " so loading that instead");
                logicalName = driverName;
            }
        } else { // logicalName is a class name, so add to registry on the fly
            debug.debug(IDebug.DEBUG_NORMAL, "JPOSLoader", "Logical name " + logicalName + " not found: assumed to be a class name and added to registry");
            // The new entry uses the name both as its key and as its factory class, so the entry
            // points at that class.
            SimpleEntry entry = new SimpleEntry();
            entry.addProperty("logicalName", logicalName);
            entry.addProperty("serviceInstanceFactoryClass", logicalName);
            registry.addJposEntry(logicalName, entry);
            return logicalName; // don't drop through
        }
        return logicalName;
    }

    /**
     * No-op BaseControl: every setter and action does nothing, and every getter returns null,
     * false or 0 without throwing.
     */
    public static class Dummy implements BaseControl {
        public String getCheckHealthText() {
            return null;
        }
        
        public boolean getClaimed() {
            return false;
        }
        
        public String getDeviceControlDescription() {
            return null;
        }
        
        public int getDeviceControlVersion() {
            return 0;
        }
        
        public boolean getDeviceEnabled() {
            return false;
        }
        
        public void setDeviceEnabled(boolean deviceEnabled) {
        }
        
        public String getDeviceServiceDescription() {
            return null;
        }
        
        public int getDeviceServiceVersion() {
            return 0;
        }
        
        public boolean getFreezeEvents() {
            return false;
        }
        
        public void setFreezeEvents(boolean freezeEvents) {
        }
        
        public String getPhysicalDeviceDescription() {
            return null;
        }
        
        public String getPhysicalDeviceName() {
            return null;
        }
        
        public int getState() {
            return 0;
        }
        
        public void claim(int timeout) {
        }
        
        public void close() {
        }
        
        public void checkHealth(int level) {
        }
        
        public void directIO(int command, int[] data,
                             Object object) {
        }
        
        public void open(String logicalDeviceName) {
        }
        
        public void release() {
        }
    }
}
