/*
 * Finds or creates the server object that backs this applet and keeps a reference to it in
 * theServer. The server class name comes from the runtime subclass name and the transport flag
 * read at class load. A static table holds one instance per server class name, and all applets
 * that map to that name share it.
 */
package uk.co.calvanex.system.engine.server;

import java.util.Hashtable;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.error.FatalError;

abstract public class BasicServerApplet extends BasicApplet {
    private final static boolean weblogic;
    private static Hashtable servers;
    private static Object lock;
    private Object theServer;

    static {
    	weblogic = NetworkConfig.getBoolean("beanstore.server.weblogic");
    	servers = new Hashtable(1);
    	lock = new Object();
    }

    public BasicServerApplet() {
        // Derive the server class name from this class: <package>.(weblogic|rmi).<Name>Server
        String className = this.getClass().getName();
        int i = className.lastIndexOf('.');
        String packageName = className.substring(0, i + 1);
        className = className.substring(i + 1);
        if (className.endsWith("Applet"))
            className = className.substring(0, className.length() - 6);
    	// For example, subclass a.b.FooApplet gives "a.b.rmi.FooServer", or
    	// "a.b.weblogic.FooServer" when the weblogic flag is set.
    	String serverName = packageName + (weblogic ? "weblogic." : "rmi.") + className + "Server";
    	// One shared server instance per server class
    	synchronized (lock) {
    		theServer = servers.get(serverName);
    		if (theServer == null) {
		    	try {
		    		// A missing class, an inaccessible class or a failed no-argument construction
		    		// each ends as a FatalError, so the applet is never built without a server.
		    		theServer = Class.forName(serverName).newInstance();
		    		servers.put(serverName, theServer);
		    	}
		    	catch (ClassNotFoundException e) {
		    		throw new FatalError(e);
		    	}
		    	catch (IllegalAccessException e) {
					throw new FatalError(e);
				}
				catch (InstantiationException e) {
					throw new FatalError(e);
				}
    		}
    	}
    }
}
