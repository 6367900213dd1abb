/*
 * Declares lookup of ISupport services by name or by class in two families. The getService and
 * getServiceByClass methods take an AppletContext. The ServiceObject methods do not, and they also
 * add, remove and check loaded objects.
 */
package uk.co.calvanex.system.iface2;

import java.applet.AppletContext;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ISupport;

public interface IServiceManager extends IInstanceComponent {
    void initializeServices(AppletContext context);
    ISupport getService(String name, AppletContext context) throws VException;
    /**
     * By-class lookups return arrays and declare no VException, unlike the by-name lookups.
     */
    ISupport[] getServiceByClass(Class serviceClass, AppletContext context);
    ISupport getServiceObject(String name) throws VException;
    boolean isServiceObjectLoaded(String name);
    ISupport[] getServiceObjectByClass(Class serviceClass);
    void addServiceObject(ISupport service);
    void removeServiceObject(ISupport service);
}
