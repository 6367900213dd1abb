package uk.co.calvanex.system.engine2;

import java.applet.Applet;
import java.applet.AppletContext;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.engine.ILoadOnDemandManager;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.iface.IAppData;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface2.IServiceManager;
import uk.co.calvanex.util.IsAssignable;
import uk.co.calvanex.util.Sort;
import uk.co.calvanex.util.Sortable;
import uk.co.calvanex.system.iface.IDebug;

/**
 * Lookup by name goes in this order: the context applet with that name, then manually added
 * supports, then the on-demand loaders.
 */
public class ServiceManager extends BasicManager implements IServiceManager {
   /**
    * Client supports (ISupport) manually added.
    */
   private Hashtable addedSupports;
   private Vector loaders;

   public ServiceManager() {
      addedSupports = new Hashtable();
      loaders = new Vector();
   }

   /**
    * Initialise the client supports. Every applet in the context that is an ISupport
    * is added as a service object, and every applet that is an IAppData has a clone of
    * it set as the app data of the root data.
    */
   public void initializeServices(AppletContext context) {
      for (Enumeration e = context.getApplets(); e.hasMoreElements();) {
         Object o = e.nextElement();
         if (o instanceof ISupport) {
            addServiceObject((ISupport) o);
         }

         if (o instanceof IAppData) {
            // Each IAppData applet replaces the root data's app data with its clone, so when there
            // are several, the last one enumerated wins.
            DataManagerFactory.findDataManager(this).getRootData().setAppData(
               (IAppData) ((IAppData) o).clone());
         }
      }
   }

   /**
    * Find a service object with the specified name without throwing an exception.
    */
   private ISupport getServiceNoException(String name, AppletContext context) {
      ISupport service = getServiceImpl(name, context);
      if (service != null) {
         return service;
      } else {
         // Loaders are asked in the order they were added, and the first non-null result wins.
         // That result is not stored in addedSupports.
         for (int i = 0; i < loaders.size(); i++) {
            service = (ISupport) ((ILoadOnDemandManager) loaders.elementAt(i)).load(name, ISupport.class);
            if (service != null) {
               return service;
            }
         }
         return null;
      }
   }

   /**
    * @param name name of the request service object.
    * @return a handle to the caller which accesses the required service. If the data
    * access object is not found, we throw a VException.
    */
   public ISupport getService(String name, AppletContext context) throws VException {
      ISupport service = getServiceNoException(name, context);
      if (service != null) {
         return service;
      } else {
         throw new VException("ConfigInfoMissingSupport", name);
      }
   }

   /**
    * Find the ISupports implementing the given interface (Class theInterface).
    * Applets from the context and manually added supports are both searched; if the
    * interface is Sortable, the result is sorted.
    */
   public ISupport[] getServiceByClass(Class theInterface, AppletContext context) {
      Vector sups = new Vector();
      if (context != null) {
         for (Enumeration e = context.getApplets(); e.hasMoreElements();) {
            Object support = e.nextElement();
            // An applet must also be an ISupport to be returned. Added supports need no check
            // because they are ISupport by type.
            if ((support instanceof ISupport) && theInterface.isInstance(support)) {
               sups.addElement(support);
            }
         }
      }
      // On-demand loaders are kept only in loaders, so they are never returned by a class search.
      for (Enumeration e = addedSupports.elements(); e.hasMoreElements();) {
         Object support = e.nextElement();
         if (theInterface.isInstance(support)) {
            sups.addElement(support);
         }
      }

      // The result is sorted only when the requested interface is assignable to Sortable.
      // Otherwise context applets come first, then added supports in table order.
      if (IsAssignable.from(Sortable.class, theInterface)) {
         sups = Sort.sort(sups);
      }
      ISupport[] realSups = new ISupport[sups.size()];
      sups.copyInto(realSups);
      return realSups;
   }

   /**
    * Get a ServiceObject without an applet context.
    *
    * @param name Name of ServiceObject
    * @return ServiceObject
    */
   public ISupport getServiceObject(String name) throws VException {
      return getService(name, null);
   }

   /**
    * Check if a ServiceObject is loaded
    *
    * @param name The name of the ServiceObject you are looking for
    * @return Boolean value stating whether the ServiceObject has been found or not
    */
   public boolean isServiceObjectLoaded(String name) {
      // With no context, only added supports and loaders are checked, so this call may make a
      // loader load the object.
      if (getServiceNoException(name, null) != null) {
         return true;
      } else {
         return false;
      }
   }

   public ISupport[] getServiceObjectByClass(Class theInterface) {
      return getServiceByClass(theInterface, null);
   }

   /**
    * Add a ServiceObject
    *
    * @param support The ServiceObject that needs to be added.
    * @see ISupport
    */
   public void addServiceObject(ISupport support) {
      // Loaders are not keyed by name, so adding the same loader twice makes it consulted twice.
      if (support instanceof ILoadOnDemandManager) {
         loaders.addElement(support);
      } else {
         String name = support.getName();
         // The first support registered under a name wins. Re-adding the same instance is ignored,
         // and a different instance with that name is logged and dropped.
         Object prev = addedSupports.get(name);
         if (prev == null) {
            addedSupports.put(name, support);
         } else if (prev != support) {
            DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_EXCEPTION, getDebugName(),
               "attempting to add duplicate support " + name);
         }
      }
   }

   /**
    * Remove the specified object from the service Object list.
    */
   public void removeServiceObject(ISupport support) {
      // Removes whatever is registered under this name, even if it is a different instance.
      // Loaders are never removed.
      addedSupports.remove(support.getName());
   }

   /**
    * @param name name of the request service object.
    * @return a handle to the caller which accesses the required service. If the data
    * access object is not found, we return null.
    */
   protected synchronized ISupport getServiceImpl(String name, AppletContext context) {
      if (context != null) {
         Applet applet = context.getApplet(name);
         // A context applet that is not an ISupport falls through to the added supports of the
         // same name.
         if (applet != null && applet instanceof ISupport) {
            return (ISupport) applet;
         }
      }

      ISupport service = (ISupport) addedSupports.get(name);
      if (service != null) {
         return service;
      } else {
         return null;
      }
   }
}
