package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.common.BasicLocalInetAddress;
import com.cytelin.v21.dataDistribution.common.ILocalInetAddress;
import com.cytelin.v21.dataDistribution.common.IResetListener;
import com.cytelin.v21.dataDistribution.delivery.IAddress;
import com.cytelin.v21.dataDistribution.delivery.IDelivery;
import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.ILetterBox;
import com.cytelin.v21.dataDistribution.delivery.IPostOffice;
import com.cytelin.v21.dataDistribution.delivery.IWritableLetter;
import com.cytelin.v21.dataDistribution.delivery.InvalidLetterBoxException;
import com.cytelin.v21.dataDistribution.delivery.LetterFactory;
import com.cytelin.v21.dataDistribution.delivery.impl.data.FileCache;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystemFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Random;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

import uk.co.calvanex.system.engine2.ContextListener;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.JMXManagerFactory;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IContainerShutdownListener;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IJMXManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.iface2.IServiceManager;
import uk.co.calvanex.system.util.ModeStopwatch;

/**
 * Handles the sending & receiving of messages.
 */
public class PostOffice implements IPostOffice, IContainerShutdownListener {

	private static final ILogHandler log = IDebug.debug
			.getLogHandler(PostOffice.class.getName());

	public static final String LETTER_STORE_DIR = "letters/";

	/**
	 * Object that can provide the local address
	 */
	private ILocalInetAddress localInetAddress;

	/**
	 * Used internally to refer to the local letter box
	 */
	private LocalAddress localAddress;

	/**
	 * Hash table of known remote addresses
	 */
	private Hashtable<Object, Object> remoteAddresses = //
			new Hashtable<Object, Object>();

	/**
	 * File system used to store deliveries and their statuses
	 */
	private TFileSystem deliveryFileSystem;

	/**
	 * Object to access the archived delivery records
	 */
	private DeliveryManager deliveryManager;

	/**
	 * Generate a new thread manager
	 */
	IThreadManager threadManager = new ThreadManager();

	/**
	 * Constructs a factory for generating instances of {@link TFileSystem}
	 */
	TFileSystemFactory fileSystemFactory;

	/**
	 * Used to send files
	 */
	Router router;

	/**
	 * Used to get access to configuration options
	 */
	IConfigManager configManager;

	/**
	 * Used to get access to service objects
	 */
	IServiceManager serviceManager;

	/**
	 * This unique ID of this class
	 */
	private String uid;

	/**
	 * Passed into constructor
	 */
	IInstanceComponent ic;

	/**
	 * Log how long each task takes.
	 */
	private ModeStopwatch sw = ModeStopwatch.getInstance();

	/**
	 * Create a new post office
	 * 
	 * @param ic
	 *            component object is needed to find configuration information
	 * @throws IOException
	 *             if something goes wrong
	 * @throws InterruptedException
	 * 
	 */
	public static IPostOffice newInstance(IInstanceComponent ic)
			throws IOException, InterruptedException {
		// Construction loads configuration, the file system factory, the JMX bean and the unique
		// ID. Everything else is set up in initialize, which must run before the post office is
		// used.
		PostOffice po = new PostOffice(ic);
		return initialize(po);
	}

	/**
	 * Common initialization for the post office
	 */
	protected static IPostOffice initialize(PostOffice po) throws IOException,
			InterruptedException {

		// The shared delivery file system is committed once the delivery manager has been made
		// over it. Whatever that step writes is therefore persisted before the router is created.
		po.deliveryFileSystem = po.fileSystemFactory.newFileSystem();
		po.deliveryManager = DeliveryManager
				.makeDeliveryManager(po.deliveryFileSystem);
		po.deliveryFileSystem.commit();

		// createRouter runs only after deliveryFileSystem and deliveryManager are set, so an
		// override may rely on them. The listener hands every received letter to localAddress.
		po.router = po.createRouter();
		po.router.addRouterListener(po.new RouterListener());

		// Get local address.
		try {
			// If either the service manager or the LocalInetAddress lookup throws VException, a
			// basic address is used instead. Its configured address is null when the key is
			// absent.
			po.serviceManager = ServiceManagerFactory.findServiceManager(po.ic);
			po.localInetAddress = (ILocalInetAddress) po.serviceManager
					.getServiceObject("LocalInetAddress");
		} catch (VException e) {
			// No ILocalInetAddress service - use basic.
			po.localInetAddress = new BasicLocalInetAddress();
			// Look for optional config.
			String configAddress = po.configManager.getString(
					"com.cytelin.v21.datadistribution.delivery.address", null);
			((BasicLocalInetAddress) po.localInetAddress)
					.setAddress(configAddress);
		}

		// This is passed on as the dynamic config object rather than as a number, so later
		// configuration changes reach the letter collector. The default is 691200.
		IConfigManager.IntegerConfig gcTimeout = po.configManager
				.getDynamicInteger(
						"com.cytelin.v21.datadistribution.delivery.lettergctimeout",
						691200);
		// Start letter garbage collect.
		LetterIndex.LetterManager.start(LETTER_STORE_DIR, po.fileSystemFactory,
				gcTimeout, po.threadManager);
		// localAddress stays null until here, so letter box, queue length and JMX queries need
		// initialize to have got this far. Housekeeping starts only after it exists.
		po.localAddress = LocalAddress.newInstance(po);
		DeliveryManager.HouseKeepingThread.start(po);
		// Register shutdown listener with container.
		ContextListener.addShutdownListener(po);
		return po;
	}

	/**
	 * Create a new post office
	 * 
	 * @param paramIc
	 *            component object is needed to find configuration information
	 * @throws IOException
	 *             if something goes wrong
	 * @throws InterruptedException
	 * 
	 */
	public PostOffice(IInstanceComponent paramIc) throws IOException,
			InterruptedException {
		// Load the configuration manager for this instance.
		this.ic = paramIc;
		// This must be set first, because every later step in construction reads configuration
		// through it.
		this.configManager = ConfigManagerFactory.findConfigManager(this.ic);

		// Build the file system factory
		String dirName = configManager.getString(
				"com.cytelin.v21.dataDistribution.delivery.deliverydir",
				"delivery");
		// Check name is wrong (i.e. one with datadistribution in)
		dirName = configManager.getString(
				"com.cytelin.v21.datadistribution.delivery.deliverydir",
				dirName);

		// The lowercase key, if set, overrides the mixed-case one; the mixed-case value, or
		// "delivery", is only the default. A relative name is resolved against the working
		// directory once, at construction.
		File dir = new File(dirName);
		dir = new File(dir.getAbsolutePath());
		fileSystemFactory = new TFileSystemFactory(dir, configManager,
				threadManager);

		// Register ourselves for JMX interface
		IJMXManager jmxManager = JMXManagerFactory.findJMXManager(ic);
		// The bean reads localAddress and router, which are only set in initialize.
		Object mBean = new DeliverySystem();
		jmxManager.register(mBean);

		// Check if a unique ID for this instance of the class has been saved in
		// the file system before, otherwise get a random ID and save for future
		// reference
		TFileSystem tfs = fileSystemFactory.newFileSystem();
		// The ID is stored in the delivery file system so it stays the same across restarts. The
		// random long may be negative, so the ID can start with '-'.
		TFile uniqueId = tfs.findFile("uniqueId");
		if (uniqueId == null) {
			uid = Long.toString(new Random().nextLong());
			// Store the unique ID in the file system for future reference
			uniqueId = tfs.newFile("uniqueId");
			// The ID is written and read with the platform default charset. Only this path
			// commits; the read path rolls back because nothing changed.
			Writer wt = new OutputStreamWriter(uniqueId.overwrite());
			wt.write(uid);
			wt.close();
			tfs.commit();
		} else {
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					uniqueId.read()));
			// Only the first line is used, and an empty file gives a null ID.
			uid = rd.readLine();
			rd.close();
			tfs.rollback();
		}

		log.logInfo("Unique delivery ID=" + uid);
	}

	@Override
	public IAddress findAddress(InetAddress inet) {
		return findAddress("RoutePtp", inet.getHostAddress());
	}

	/**
	 * Synchronized so concurrent callers get the same cached RemoteAddress for a key. Entries are
	 * never removed, so the table grows with each distinct routing table and target pair.
	 */
	@Override
	public synchronized IAddress findAddress(String routingTable, String target) {
		final String key = routingTable + "/" + target;
		IAddress address = (IAddress) remoteAddresses.get(key);
		if (address == null) {
			address = new RemoteAddress(this, routingTable, target);
			remoteAddresses.put(key, address);
		}
		return address;
	}

	@Override
	public IAddress findLocalAddress() {
		return localAddress;
	}

	@Override
	public void addLetterBox(String type, ILetterBox letterBox)
			throws InvalidLetterBoxException {
		localAddress.addLetterBox(type, letterBox);
	}

	@Override
	public void removeLetterBox(String type) {
		localAddress.removeLetterBox(type);
	}

	@Override
	public void addResetListener(IResetListener listener) {
		fileSystemFactory.addResetListener(listener);
	}

	@Override
	public boolean wasResetOnStartup() {
		return fileSystemFactory.wasResetOnStartup();
	}

	@Override
	public IDelivery getDelivery(String deliveryId) throws IOException {
		// This is a read-only lookup on the shared delivery file system. The rollback in finally
		// discards pending changes even when get throws.
		try {
			return deliveryManager.get(deliveryId);
		} finally {
			deliveryFileSystem.rollback();
		}
	}

	@Override
	public ILetter createLetter(String id, InputStream is) throws IOException,
			InterruptedException {
		// Each call works in its own file system, committed only after the letter body has been
		// fully written. If copying throws, the stream is still closed but nothing is committed.
		final TFileSystem tfs = fileSystemFactory.newFileSystem();
		ILetterIndex letterIndex = LetterIndex.makeIndex(LETTER_STORE_DIR, tfs);
		ILetter wl = letterIndex.createLetter(id);
		// A null result means a letter with this ID already exists. That letter is returned
		// instead, and the input stream is not read.
		if (wl != null) {
			final OutputStream os = ((IWritableLetter) wl).getOutputStream();
			boolean copied = false;
			try {
				try {
					LetterFactory.copyStreams(is, os);
				} finally {
					os.close();
				}
				copied = true;
			} finally {
				if (!copied) {
					tfs.rollback();
				}
			}
		} else {
			wl = letterIndex.find(id);
		}
		tfs.commit();
		return wl;
	}

	@Override
	public TFileSystemFactory getTFileSystemFactory() {
		return fileSystemFactory;
	}

	@Override
	public IThreadManager getThreadManager() {
		return threadManager;
	}

	/**
	 * Return the unique ID of this object
	 * 
	 * @return the unique ID
	 */
	public String getUniqueId() {
		return uid;
	}

	@Override
	public int getIncomingQueueLength() {
		return localAddress.getQueueLength();
	}

	@Override
	public void start() {
		// The local address is started before the router that feeds it received letters. Any
		// failure is logged and rethrown as an unchecked exception without the cause attached.
		try {
			localAddress.start();
			router.start();
		} catch (Exception e) {
			log.logError("", e);
			throw new RuntimeException();
		}
	}

	@Override
	public void shutdown(String name) {
		try {
			// This is the container shutdown path; the JMX stop operation calls stop() without the
			// flag.
			threadManager.stop(true);
		} catch (InterruptedException ie) {
			log.logWarn("", ie);
		}
	}

	/**
	 * Create a router, to be used within the post office. If required, this
	 * method may be overridden to supply a custom implementation.
	 * 
	 * @return the new router
	 * @throws InterruptedException
	 * @throws IOException
	 */
	protected Router createRouter() throws InterruptedException, IOException {
		return Router.newInstance(this);
	}

	@Override
	public InetAddress getLocalAddress() throws IOException {
		try {
			// VException becomes an IOException carrying only its message, while the full error
			// goes to the log.
			return localInetAddress.getLocalAddress();
		} catch (VException e) {
			log.logError("", e);
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Listener for connection requests for the router
	 */
	private class RouterListener implements IRouterListener {

		/**
		 * Called by the router for each received letter. On interrupt, the thread's interrupt flag
		 * is set again so the caller still sees it, and nothing is rethrown.
		 */
		@Override
		public void delivery(TFileSystem fileSystem, ILetter letter,
				boolean control) throws IOException {
			sw.modeStart("PostOffice.RL.delivery");
			try {
				log.logInfo("Received file: control=" + control + " letter="
						+ letter.getId(), null);
				localAddress.delivery(fileSystem, letter, control);
			} catch (InterruptedException e) {
				log.logInfo(
						"Thread exited: " + Thread.currentThread().getName(), e);
				Thread.currentThread().interrupt();
			}
			sw.modeStop("PostOffice.RL.delivery", 1);
		}
	}

	/**
	 * Class representing the Delivery System entry in JMX.
	 */
	private class DeliverySystem implements DynamicMBean,
			IJMXManager.NamedObject {

		/* JMX ops and attrs */
		// Resend deliveries that have failed.
		private static final String RESEND = "resend";
		// Get list of addresses that failed last time delivery was attempted.
		private static final String FAILED_ADDRESSES = "failedAddresses";
		// Get list of deliveries currently in progress.
		private static final String IN_PROGRESS_DELIVERIES = "inProgressDeliveries";
		// Get list of addresses currently in use.
		private static final String IN_PROGRESS_ADDRESSES = "inProgressAddresses";
		// Stop the message delivery system
		private static final String STOP_DS = "stopDeliverySystem";
		// Start the message delivery system
		private static final String START_DS = "startDeliverySystem";
		// List running threads
		private static final String RUNNING_THREADS = "runningThreads";
		// Test whether sending of messages is currently paused
		private static final String SENDING_PAUSED = "sendingPaused";
		// Pause the sending of messages
		private static final String PAUSE_SENDING = "pauseSending";
		// Unpause the sending of messages
		private static final String UNPAUSE_SENDING = "unpauseSending";
		// Get number of open file handles
		private static final String NR_FILE_HANDLES = "nrFileHandles";
		/**
		 * Meta-data about the attributes and operations available from this
		 * object.
		 */
		private MBeanInfo mBeanInfo;

		/**
		 * JMX view of the delivery system. All attributes are read-only and all operations take no
		 * arguments; no constructors or notifications are described.
		 */
		public DeliverySystem() {
			// Construct description of attributes and operations.
			final MBeanAttributeInfo[] attrInfo = {
					new MBeanAttributeInfo("incomingQueueLength",//
							"java.lang.Integer",//
							"Length of the queue of unprocessed deliveries and statuses",//
							true, false, false),//
					new MBeanAttributeInfo("outgoingQueueLength",//
							"java.lang.Integer",//
							"Length of the queue of unsent data",//
							true, false, false),//
					new MBeanAttributeInfo("localInetAddress",//
							"java.lang.String",// 
							"Address of the local computer",//
							true, false, false),//
					new MBeanAttributeInfo("uniqueId",//
							"java.lang.String",//
							"Unique ID of delivery node",//
							true, false, false),//
					new MBeanAttributeInfo(RUNNING_THREADS,//
							"java.lang.String",//
							"Delivery-system threads currently running",//
							true, false, false),//
					new MBeanAttributeInfo(NR_FILE_HANDLES,//
							"java.lang.Integer",//
							"Number of open file handles.",//
							true, false, false),//
					new MBeanAttributeInfo(SENDING_PAUSED,//
							"java.lang.Boolean",//
							"Is sending paused.",//
							true, false, false) };//
			final MBeanOperationInfo[] operations = //
			{
					new MBeanOperationInfo(
							FAILED_ADDRESSES,//
							"Addresses that failed being sent to last attempt",//
							new MBeanParameterInfo[0],//
							"java.util.List", //
							MBeanOperationInfo.INFO),//
					///
					new MBeanOperationInfo(
							RESEND, //
							"Trigger resend to addresses that failed",//
							new MBeanParameterInfo[0], //
							"java.lang.String", //
							MBeanOperationInfo.ACTION)//
					, //
					///
					new MBeanOperationInfo(
							IN_PROGRESS_DELIVERIES, //
							"Deliveries currently being sent/recevied",//
							new MBeanParameterInfo[0], //
							"java.util.List", //
							MBeanOperationInfo.INFO)//
					, //
					new MBeanOperationInfo(
							IN_PROGRESS_ADDRESSES, //
							"Addesses currently being sent to/recevied from",//
							new MBeanParameterInfo[0], //
							"java.util.List", //
							MBeanOperationInfo.INFO)//
					, //
					new MBeanOperationInfo(
							STOP_DS, //
							"Stop delivery system",//
							new MBeanParameterInfo[0], //
							null, //
							MBeanOperationInfo.ACTION)//
					, //
					new MBeanOperationInfo(
							START_DS, //
							"Start delivery system",//
							new MBeanParameterInfo[0], //
							"java.lang.String", //
							MBeanOperationInfo.ACTION)//
					, //
					new MBeanOperationInfo(
							PAUSE_SENDING, //
							"Pause sending deliveries",//
							new MBeanParameterInfo[0], //
							null,//
							MBeanOperationInfo.ACTION)//
					, //
					new MBeanOperationInfo(
							UNPAUSE_SENDING, //
							"Unpause sending deliveries",//
							new MBeanParameterInfo[0], //
							null,//
							MBeanOperationInfo.ACTION)//
			};

			mBeanInfo = new MBeanInfo(
					PostOffice.class.getName(),//
					"Information about data in the delivery system.",//
					attrInfo,//
					null, // 
					operations,//
					null); // 
		}

		@Override
		public String getName() {
			return "Delivery";
		}

		/**
		 * Unknown names return the text "Unknown attribute" instead of throwing. Lookup failures
		 * come back as the value: null for outgoingQueueLength, and error text for nrFileHandles
		 * and localInetAddress.
		 */
		@Override
		public Object getAttribute(String attName) {
			// Is this about the number of results in the queue?
			if (attName.equals("incomingQueueLength")) {
				return new Integer(localAddress.getQueueLength());
			} else // Get the unique ID of this node
			if (attName.equals("uniqueId")) {
				return getUniqueId();
			}
			// Get the running threads
			else if (attName.equals(RUNNING_THREADS)) {
				return threadManager.getStillRunning();
			} else if (attName.equals(SENDING_PAUSED)) {
				return router.isSendingPaused() ? Boolean.TRUE : Boolean.FALSE;
			} else // Is this about the number of unsent items in the queue?
			if (attName.equals("outgoingQueueLength")) {
				try {
					return new Integer(router.getQueueLength());
				} catch (IOException e) {
					return null;
				}
			} else if (attName.equals(NR_FILE_HANDLES)) {
				try {
					return new Integer(FileCache.getInstance()
							.getNrFileHandles());
				} catch (IOException ioe) {
					return "IOException: " + ioe.getMessage();
				}
			} else // Get the address of the local computer
			if (attName.equals("localInetAddress")) {
				try {
					return localInetAddress.getLocalAddress().toString();
				} catch (VException e) {
					return "VException: " + e.getMessage();
				}
			} else {
				return "Unknown attribute";
			}
		}

		@Override
		public AttributeList getAttributes(String[] attNames) {
			// Make a list of the arrtibutes asked for.
			final AttributeList al = new AttributeList();
			// Adds one entry per requested name, in order, including unknown names.
			for (int i = 0; i < attNames.length; i++) {
				al.add(new Attribute(attNames[i], getAttribute(attNames[i])));
			}
			return al;
		}

		@Override
		public MBeanInfo getMBeanInfo() {
			return mBeanInfo;
		}

		/**
		 * Resend, pause and unpause failures are logged, not thrown. Those operations return null,
		 * as does an unknown operation name.
		 */
		@Override
		public Object invoke(String operationName, Object[] arguments,
				String[] argumentTypes) throws MBeanException,
				ReflectionException {
			if (operationName.equals(FAILED_ADDRESSES)) {
				return router.getFailingAddresses();
			} else if (operationName.equals(IN_PROGRESS_DELIVERIES)) {
				return router.getProgressMonitors();
			} else if (operationName.equals(IN_PROGRESS_ADDRESSES)) {
				return router.getInProgressAddresses();
			} else if (operationName.equals(RESEND)) {
				try {
					router.resend();
				} catch (Throwable t) {
					log.logInfo("Resend JMX failed", t);
				}
			} else if (operationName.equals(PAUSE_SENDING)) {
				try {
					router.pauseSending();
				} catch (Throwable t) {
					log.logInfo("Pause JMX failed", t);
				}
			} else if (operationName.equals(UNPAUSE_SENDING)) {
				try {
					router.unpauseSending();
				} catch (Throwable t) {
					log.logInfo("Unpause JMX failed", t);
				}
			} else if (operationName.equals(STOP_DS)) {
				// Returns at once while the threads wind down. A start during that wind-down is
				// reported as text through AlreadyRunningException.
				threadManager.stop();
				return "Shutdown started (this may take up to 5mins)";
			} else if (operationName.equals(START_DS)) {
				try {
					threadManager.restart();
				} catch (AlreadyRunningException e) {
					return "Already running or shutdown still in progress "
							+ "(running threads: " + e.getMessage()
							+ "). Wait 2-5mins and "
							+ "try again";
				}
			}
			return null;
		}

		/**
		 * Attributes are read-only, so writes are ignored.
		 */
		@Override
		public void setAttribute(Attribute attribute)
				throws AttributeNotFoundException,
				InvalidAttributeValueException, MBeanException,
				ReflectionException {
		}

		@Override
		public AttributeList setAttributes(AttributeList attributes) {
			return null;
		}
	}
}
