package uk.co.calvanex.system.engine.server;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.server.IServerAliveInfo;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IDataManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.HttpSendReceive;
import uk.co.calvanex.util.DebugThread;

/**
 * Send HttpKeepalive to a server and present the results as an IServerAliveInfo
 * Will periodically...
 * - check the http ping result
 * - if the ping fails while the cache is active then the server is forced offline
 *
 * The following configurator file entries are used:
 * - beanstore.server.clientTimeout - timeout in seconds on ping (default: 4)
 * - beanstore.server.clientInterval - interval between pings
 * - beanstore.server.noCacheSetHttpTimeout - If false (default) then clear cached response
 * - beanstore.server.keepAliveUri - address of page to fetch (default: "keepalive.html")
 * - beanstore.server.keepAliveClientImpl - implementation class name of this client
 *
 */
public class HttpKeepaliveClient extends RemoteSupport
        implements IServerAliveInfo, Runnable {

    // timeout and interval etc come from the IConfigManager
    private static IConfigManager.IntegerConfig timeout;
    private static IConfigManager.IntegerConfig interval;
    /**
     * Shared by all factory calls; holds one client per resolved keepalive URL, so each address
     * gets a single polling thread.
     */
    private static Hashtable hash = new Hashtable();
    // settings
	private URL url;
    private volatile boolean alive = false;
    private boolean initialized = false;
    private volatile boolean forcedOffline = false;
    /**
     * Static and rewritten by every factory call, so the last configuration read applies to all
     * clients.
     */
    private static boolean forcedCheck = false;
    //logger
    private static ILogHandler log = IDebug.debug.getLogHandler(HttpKeepaliveClient.class.getName());
    //needs IDataManager for checking the CacheActive property
    private IDataManager dataManager = null;
    //seconds elapsed since the last ping result
    private volatile int timeSinceLastResult = 0;
    private static String defaultUri = "keepalive.html";
    private static boolean noCacheHttpTimeOut = false;


    // flag to simulate server disconnection
    protected static boolean simulatedOffLine = false;
    
	/**
	 * Set flag to simulate server disconnection.
	 * @param state True will mean the server is offline, False will mean 
	 * the client will report the status found by the keepalive checks.
	 */
	public static void setSimulatedOffLine(boolean state) {
		simulatedOffLine = state;
	}  

	/**
	 * Loads the configured class by name through a public constructor taking a URL. Any failure,
	 * or an instance that is not an HttpKeepaliveClient, falls back to this class.
	 */
	private static HttpKeepaliveClient getInstance(String keepAliveClientImpl, URL url) {
    	HttpKeepaliveClient k = null;
    	if (keepAliveClientImpl != null) {
    		try {
    			Class cls = Class.forName(keepAliveClientImpl);
    			Class[] paramTypes = { URL.class };
    			Constructor constructor = cls.getConstructor(paramTypes);
    			Object[] params = { url };
    			Object instance = constructor.newInstance(params);
    			if (instance instanceof HttpKeepaliveClient) {
    				k = (HttpKeepaliveClient) instance;
    			}
    		}
    		catch (Exception e) {
    			System.err.println(e);
    		}
    	}
    	if (k == null) {
    		k = new HttpKeepaliveClient(url);
    	}
    	return k;
    }
    
     /**
      * Each call re-reads the configuration into static fields shared by every client. A cached
      * client is returned for a URL already seen, even if the configured implementation has since
      * changed.
      */
     public static HttpKeepaliveClient factory(URL url) {
    	 IConfigManager config = ConfigManagerFactory
    	 	.findConfigManager(InstanceThread.currentInstance());
    	 
    	 //timeouts etc
         timeout = config.getDynamicInteger(
            "beanstore.server.clientTimeout", 4);
        // Defaults to the timeout value read just above, so with no entries both are 4 seconds.
        interval = config.getDynamicInteger(
            "beanstore.server.clientInterval", timeout.value);
        noCacheHttpTimeOut = config.getBoolean("beanstore.server.noCacheSetHttpTimeout");
        //log some debugging
        log.logInfo("HTTPKeepalive timeout set to:"+timeout.value);
        log.logInfo("HTTPKeepalive interval set to:"+interval.value);
        if (noCacheHttpTimeOut) {
        	log.logInfo("HTTPKeepalive - alive not set to false before calling server");
        }
        
        //defaults
        String keepAliveUri = config.getString("beanstore.server.keepAliveUri", defaultUri); 
        String keepAliveClientImpl = config.getString("beanstore.server.keepAliveClientImpl", null);
        // Boolean.valueOf(null) is false, so a missing entry turns forced checking off.
        forcedCheck = Boolean.valueOf(config.getString("beanstore.server.keepAliveForceCheck", null)).booleanValue();
        
		try {
			// Resolves the keepalive page against the server URL. If it is malformed, the server
			// URL itself is polled.
			url = new URL(url, keepAliveUri);
		}
		catch (MalformedURLException e) {
			// ignore
		}
		HttpKeepaliveClient k;
		synchronized (hash) {
			k = (HttpKeepaliveClient) hash.get(url);
			if (k == null) {
				k = HttpKeepaliveClient.getInstance(keepAliveClientImpl, url);
				hash.put(url, k);
			}
		}
        return k;
	}
 
	/**
	 * Blocks until the first ping has finished, whether or not it succeeded, so isServerAlive
	 * holds a real result once the factory returns. Interrupts are swallowed while waiting.
	 */
	private HttpKeepaliveClient(URL url) {
		super();
		this.url = url;
		Thread thread = new DebugThread(this);

 		// Daemon, so the endless polling loop never keeps the JVM alive.
 		thread.setDaemon(true);
		
		// Assigned before the thread starts because a non-200 reply in run reads it.
		this.dataManager = DataManagerFactory.findDataManager(InstanceThread.currentInstance());
		synchronized (this) {
			thread.start();
			while (!initialized) {
				try {
					wait(); // wait for the first check to complete
				}
				catch (InterruptedException e) {
					// no action
				}
			}
		}
	}

	public String getServerName() {
		return url.getHost();
	}
    
    /**
     * The simulation flag wins, then the forced-offline flag, then the last ping result.
     */
    public boolean isServerAlive() {
    	if (HttpKeepaliveClient.simulatedOffLine){
    		return false;
    	} else if (this.forcedOffline) {
    		//should store real alive flag seperate to this value
    		return false;
    	} else {
    		return this.alive;
    	}
    }
    
    /**
     * Without forced checking, this pushes the next ping a full interval away. With it, the
     * pending ping keeps its schedule.
     */
    public synchronized void setServerAlive(boolean value){
    	if (!forcedCheck){
    		//reset the counter so the delay is the full client interval
    		timeSinceLastResult=0;
    	}
    	this.alive = value;
    }
    
    /*
     * Return alive status as an indicator.
     * 
     * @return int Server alive indicator.
     */
    public int serverAliveIndicator(){
    	// always off line with the flag set to true.
    	if (HttpKeepaliveClient.simulatedOffLine){
    		return -1;
    	} else {
        	// Never 0. Unlike isServerAlive, forcedOffline is not consulted here.
        	return this.alive ? 1 : -1;
    	}
    }
    
	public void run() {
		HttpSendReceive sr = null;
		do {
			try {
				if (sr == null) {
					sr = new HttpSendReceive(this.url.toString());
					// Config is in seconds, so 4 becomes 4000 ms. This default is applied only
					// once, when the connection object is first created.
					sr.setDefaultTimeout(timeout.value * 1000);
				}
				if (!noCacheHttpTimeOut){
					// Callers see the server as offline for the whole ping until a 200 arrives.
					this.alive = false; // now provide a null response until we get a response
				}
				try {
					sr.send(timeout.value * 1000);
				}
				finally {
					try {
						// Receive and close run even when send throws; the exception then reaches
						// the outer catch.
						sr.receive();
					}
					finally {
						sr.close();
					}
				}
				// Only a 200 clears forcedOffline. A non-200 sets it only when appData.CacheActive
				// is Boolean true.
				if (sr.getStatus() == HttpURLConnection.HTTP_OK) {
					this.alive = true;
					this.forcedOffline = false;
				}else {
					//if CacheActive property is active then set forcedOffline
					Object value = this.dataManager.getRootData().getValue("appData.CacheActive");
					if (value instanceof Boolean ){
						if (((Boolean)value).booleanValue()){
							this.forcedOffline = true;

						}
					}
				}
			}
			catch (Exception e) {
				// IO Exception from openConnection
				log.logInfo("Got an io exception from openConnection"+e.getMessage());
				// Applies even when noCacheSetHttpTimeout is set. forcedOffline is left unchanged.
				this.alive = false;
			}
			finally {
				// Set in finally so the waiting constructor is released even when the first ping
				// throws.
				if (!initialized) {
					synchronized (this) {
						initialized = true;
						notify(); // notify the initialization is complete
					}
				}
			}
			//sleep interval.value seconds
			timeSinceLastResult=0;
			// Counts in one-second steps so setServerAlive can reset the count and interval
			// changes take effect mid-wait. At least one second always passes, even with an
			// interval of 0.
			do {
				try {
					Thread.sleep(1000L);
				}
				catch (InterruptedException e) {
					//ignore
				}
				synchronized (this) {
					++timeSinceLastResult;
				}
			}
			while (timeSinceLastResult<interval.value);
		}
		while (true);
	}

}
