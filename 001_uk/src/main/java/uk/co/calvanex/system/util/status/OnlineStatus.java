/*
 * Keeps a process-wide, in-memory record of which services and stores are online, and exposes part
 * of it over JMX. Checks write service entries keyed either by name or by an index, which is
 * turned into Corporate plus the number. Readers ask for single entries, or combine a service and
 * a store in checkStatus. Both readers treat an unrecorded name as online; only an explicit false
 * counts as down. startup must run before shutdown, since shutdown unregisters the handle that
 * startup obtained.
 */
package uk.co.calvanex.system.util.status;

import java.util.Hashtable;

import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.JMXManagerFactory;
import uk.co.calvanex.system.iface2.IJMXManager;

/**
 * Holds the online status of services and stores
 */
public class OnlineStatus
{
    private static IJMXManager jmxManager;
    private static Object jmxHandle;
    /**
     * Hashtable synchronizes each get and put; entries are written while probe requests run and
     * read by other requests.
     */
    private static Hashtable serviceStatus = new Hashtable();
    private static Hashtable storeStatus = new Hashtable();
    
    public static void startup()
    {
        jmxManager = JMXManagerFactory
           .findJMXManager( InstanceThread.currentInstance() );
        
        jmxHandle = jmxManager.register( new OnlineStatusManager() );
    } /* end startup() */
    
    public static void shutdown() {
        jmxManager.unregister( jmxHandle );
    } /* end shutdown() */
    
    public static void setServiceStatus( String serviceName, boolean value ) {
        serviceStatus.put( serviceName, value ? Boolean.TRUE : Boolean.FALSE );
    } /* end setServiceStatus() */
    
    /**
     * Index 2 is stored as Corporate2; the name always carries the number, so index 0 becomes
     * Corporate0.
     */
    public static void setServiceStatus( int index, boolean value ) {
        setServiceStatus( "Corporate" + index, value );       
    } /* end setServiceStatus() */
    
    public static boolean getServiceStatus( String serviceName )
    {
        // A null result, meaning the name was never recorded, falls through to true.
        Boolean b = (Boolean)serviceStatus.get( serviceName );
        
        if( Boolean.FALSE.equals( b ))
            return false;
        
        return true;
    } /* end getServiceStatus() */
    
    public static boolean getServiceStatus( int index ) {
        return getServiceStatus( "Corporate" + index );
    } /* end getServiceStatus() */
    
    public static boolean existsService( String serviceName )
    {
        return serviceStatus.containsKey( serviceName );
    } /* end existsService() */
    
    /**
     * Lets callers tell a recorded entry apart from the default true returned by getServiceStatus.
     */
    public static boolean existsService( int index )
    {
        return existsService( "Corporate" + index );             
    } /* end existsService() */
    
    public static void setStoreStatus( String storeName, boolean value ) {
        storeStatus.put( storeName, value ? Boolean.TRUE : Boolean.FALSE );
    } /* end setStoreStatus() */
    
    public static boolean getStoreStatus( String storeName )
    {
        // A null store name counts as online, so checkStatus can be called without a store.
        if( storeName == null )
            return true;
        
        Boolean b = (Boolean)storeStatus.get( storeName );
        
        if( Boolean.FALSE.equals( b ))
            return false;
        
        return true;
    } /* end getStoreStatus() */
      
    /**
     * Returns false if either the service or the store is explicitly marked down.
     */
    public static boolean checkStatus( String serviceName, String storeName )
    {
        if( !getServiceStatus( serviceName ))
            return false;
        
        if( !getStoreStatus( storeName ))
            return false;       
        
        return true;        
    } /* end checkStatus() */
    
    public static boolean checkStatus( int index, String storeName )
    {
        return checkStatus( "Corporate" + index, storeName );
    } /* end checkStatus() */
    
    /**
     * JMX view that delegates to the static state; service status can be read but not set through
     * it, while store status can be read and set.
     */
    public static class OnlineStatusManager
        implements OnlineStatusManagerMBean
    {
        public boolean getServiceStatus( String serviceName ) {
            return OnlineStatus.getServiceStatus( serviceName );
        } /* getServiceStatus() */
        
        public boolean getStoreStatus( String storeName ) {
            return OnlineStatus.getStoreStatus( storeName );
        } /* getStoreStatus() */
        
        public void setStoreStatus( String storeName, boolean value ) {
            OnlineStatus.setStoreStatus( storeName, value );
        } /* setStoreStatus() */  
    } /* end class */
    
    /**
     * The interface name is the class name plus MBean, the naming JMX uses for standard MBeans.
     */
    public static interface OnlineStatusManagerMBean 
    {
        public boolean getServiceStatus( String serviceName );
        
        public boolean getStoreStatus( String storeName );
        
        public void setStoreStatus( String storeName, boolean value );          
    } /* end interface */
}
