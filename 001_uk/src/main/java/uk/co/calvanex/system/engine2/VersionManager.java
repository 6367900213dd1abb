/*
 * Keeps a table of named version strings, seeded by initialize with a build number fetched by
 * reflection, and refuses any later attempt to give a name a different version. initialize must
 * run before setVersion, because it sets the debug manager that setVersion logs through.
 * getVersionInfo hands out the live table, and toXml writes two of its entries as a small XML
 * fragment.
 */
package uk.co.calvanex.system.engine2;

import java.io.PrintWriter;
import java.util.Hashtable;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IVersionManager;

public class VersionManager extends BasicManager implements IVersionManager {

    private Hashtable   hash = new Hashtable();
    private IDebugManager debugManager;
    
    public VersionManager() {
    }

    public void initialize() {
        debugManager = DebugManagerFactory.findDebugManager(this);

        String ver;
        try {
            Class buildClass = Class.forName("uk.co.calvanex.beanstore.posbase.BuildNumber");
            // Any failure here, from a missing class to a failing method call, falls through to
            // the catch, and the build version becomes "unknown".
            ver = (String)buildClass.getMethod("getBuildNumber",new Class[]{}).invoke(buildClass.newInstance());
        }
        catch (Exception ex) {
            ver = "unknown";
        }

        hash.clear();
        setVersion("build",ver);
    }

    public void setVersion(String name, String version) {
        debugManager.debug(IDebugManager.DEBUG_VERBOSE, getDebugName(), name+" version "+version); 
        // Setting a name again to an equal string passes silently, and a different string throws
        // FatalError. A null name or version makes Hashtable.put throw NullPointerException.
        String prev = (String) hash.put(name, version);
        if (prev != null && !prev.equals(version)) {
            debugManager.debug(IDebugManager.DEBUG_EXCEPTION, getDebugName(), "Version of "+name+" was "+prev+ " and we are trying to set it to "+version);
            throw new FatalError(new Exception("Conflicting local versions of "+name));
        }
    }
    public Hashtable getVersionInfo() {
        return hash;
    }

    public void toXml(PrintWriter writer) {
        writer.println("<version>");
        String key;
        key = "database";
        // A key with no entry prints as the text "null" inside its tags.
        writer.println("  <"+key+">"+hash.get(key)+"</"+key+">");
        key = "build";
        writer.println("  <"+key+">"+hash.get(key)+"</"+key+">");
        writer.println("</version>");
    }
}
