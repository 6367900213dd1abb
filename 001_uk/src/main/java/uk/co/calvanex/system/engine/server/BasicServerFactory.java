/*
 * Reflectively binds to a transport-specific factory class, found by naming rules from the runtime
 * subclass name. It keeps two of that class's methods, one that creates servers and one that
 * reports host liveness. The later calls go through these two methods. The weblogic and ejb flags
 * are read once at class load and pick which factory class is loaded. ejb takes precedence over
 * weblogic.
 */
package uk.co.calvanex.system.engine.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import uk.co.calvanex.system.error.FatalError;

abstract public class BasicServerFactory {
    private final static boolean weblogic;
    private final static boolean ejb;
    /**
     * This is the fully qualified subclass name without its "Factory" suffix. It is passed with
     * every liveness query.
     */
    private String electionName;
    private Method newServerMethod;
    private Method hostAliveIndicatorExMethod;

    static {
    	weblogic = NetworkConfig.getBoolean("beanstore.server.weblogic");
    	ejb = NetworkConfig.getBoolean("beanstore.server.ejb");
    }

    protected BasicServerFactory() {
    	try {
            // Locate the transport-specific factory class matching this factory's name
            String className = getClass().getName();
            if (className.endsWith("Factory"))
            	className = className.substring(0, className.length() - 7);
        	// For example, a.b.FooFactory sets electionName to "a.b.Foo" and leaves className as
        	// "Foo".
        	electionName = className;
            int i = className.lastIndexOf('.');
            String packageName = className.substring(0, i + 1);
            className = className.substring(i + 1);
        	Class factoryClass;
            // With ejb set, the example resolves a.b.rmi.FooBeanFactory. Otherwise it resolves
            // a.b.weblogic.FooFactory or a.b.rmi.FooFactory.
            if (ejb)
            	factoryClass = Class.forName(packageName + "rmi." + className + "BeanFactory");
            else
            	factoryClass = Class.forName(packageName + (weblogic ? "weblogic." : "rmi.") + className + "Factory");
            // The example needs newFoo(String) and hostAliveIndicatorEx(String, String). If either
            // is missing, the constructor fails with FatalError.
            newServerMethod = factoryClass.getMethod("new" + className, new Class[] { String.class });
            hostAliveIndicatorExMethod = factoryClass.getMethod("hostAliveIndicatorEx", new Class[] { String.class, String.class });
    	}
    	catch (ClassNotFoundException e) {
    		throw new FatalError(e);
    	}
    	catch (NoSuchMethodException e) {
    		throw new FatalError(e);
    	}
    }

    protected boolean isHostAlive(String dbserver) {
		// Any indicator of zero or above counts as alive. Only negative values mean not alive.
		return hostAliveIndicator(dbserver) >= 0;
    }

    protected int hostAliveIndicator(String dbserver) {
    	try {
    		// The method is invoked with a null target, so it must be static. Its result must be
    		// an Integer. Exceptions it throws arrive wrapped and are rethrown as FatalError.
    		return ((Integer) hostAliveIndicatorExMethod.invoke(null, new String[] { dbserver, electionName })).intValue();
    	}
    	catch (InvocationTargetException e) {
    		throw new FatalError(e);
    	}
    	catch (IllegalAccessException e) {
			throw new FatalError(e);
		}
    }

    protected Object newServer(String dbserver) {
    	try {
    		// This is also a static call with a null target. The caller gets whatever object the
    		// factory returns, untyped.
    		return newServerMethod.invoke(null, new String[] { dbserver });
    	}
    	catch (InvocationTargetException e) {
    		throw new FatalError(e);
    	}
    	catch (IllegalAccessException e) {
			throw new FatalError(e);
		}
    }
}
