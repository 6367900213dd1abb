package com.cytelin.v21.dataDistribution.delivery;

import com.cytelin.v21.dataDistribution.common.ILocalInetAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.Properties;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IAppData;
import uk.co.calvanex.system.iface.IInitializeEx;
import uk.co.calvanex.system.iface2.IDataManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IServiceManager;
import uk.co.calvanex.system.util.ModeStopwatch;
import uk.co.calvanex.util.LocalTimestamp;

public abstract class BaseDeliveryInterface extends BasicApplet
										    implements IInitializeEx {

	public static final String LETTER_BOX_TYPE = "DataDistribution";
	public static final String EXTRACTING      = "Extracting";

	protected IInstanceComponent instance;
	protected IServiceManager 			serviceManager;
	protected ILocalInetAddress 		localInetAddress;
	private IAppData         appData       = null;
	private IDataManager dataManager   = null;
	protected ModeStopwatch  sw            = ModeStopwatch.getInstance();
	
	private class LetterBox implements ILetterBox {
		public Serializable delivery(InetAddress sender, String deliveryId, String type, ILetter[] letters) throws VException {
			sw.mainSplit("TillDeliveryInterface.LB before delivery");
			sw.modeStart("TillDeliveryInterface.LB.delivery");

			IInstanceComponent oldInstance = InstanceThread.currentInstance();
			InstanceThread.registerInstance(instance);
			InputStream input = null;
			try {
				// The first letter holds the delivery properties; the rest carry the data
				input = letters[0].getInputStream();
				ObjectInputStream ois = new ObjectInputStream(input) {
					protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if (!name.equals(Properties.class.getName())
								&& !name.equals(java.util.Hashtable.class.getName())
								&& !name.equals(String.class.getName())) {
							throw new InvalidClassException(name, "Unexpected class in delivery properties");
						}
						return super.resolveClass(desc);
					}
				};
				Properties props = (Properties)ois.readObject();

				String currentVersionString = props.getProperty("currentVersion");
				BigDecimal currentVersion = null;	
				if (currentVersionString != null) {
					currentVersion = new BigDecimal(currentVersionString);
				}

				String newVersionString = props.getProperty("newVersion");
				BigDecimal newVersion   = new BigDecimal(newVersionString);

				String isCacheString = props.getProperty("cache");
				boolean isCache    = new Boolean(isCacheString).booleanValue();

				String dtString        = props.getProperty("timestamp");
				LocalTimestamp dt      = LocalTimestamp.valueOf(dtString);

				ILetter[] extraLetters = new ILetter[letters.length - 1];
				for (int i = 0; i < extraLetters.length; i++) {
					extraLetters[i] = letters[i + 1];
				}
				int status = process(sender, deliveryId, currentVersion, newVersion, isCache, dt, extraLetters);
				return new Integer(status);
			} catch (ClassNotFoundException e) {
				throw new VException("", e);
			}
			catch (IOException e) {
				log.logError("Error in Processing",e);
				int status = 2;
				return new Integer(status);
			}
			finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						log.logWarn("Could not close stream",e);
					}
				}
				if (oldInstance != null) {
					InstanceThread.registerInstance(oldInstance);
				}
				else {
					InstanceThread.unregisterInstance();
				}
				sw.modeStop("TillDeliveryInterface.LB.delivery");
				sw.mainSplit("TillDeliveryInterface.LB after delivery");
			}

		}
	}
	
	public final void initialize(IInstanceComponent ic) {
		try {
			initialize();
		}
		catch(Exception e) {
			log.logError("Could not initialize",e);
			throw new RuntimeException("Could not initialize");
		}
		
	}
	
	protected void initialize() throws Exception {
		instance   = Instance.createNewInstance();
		InstanceThread.registerInstance(instance);
		serviceManager = ServiceManagerFactory.findServiceManager(instance);
		serviceManager.initializeServices(getAppletContext());
		localInetAddress = (ILocalInetAddress)serviceManager.getServiceObject("LocalInetAddress");
		dataManager = DataManagerFactory.findDataManager(instance);
		appData     = dataManager.getRootData().getAppData();	
		PostOfficeFactory.getInstance().addLetterBox(LETTER_BOX_TYPE, new LetterBox());
	}
	/**
	 * Called when a delivery is made to this letter box.
	 * @param sender 		Return address of the delivery origin
	 * @param deliveryId		Unique identifier of the delivery (for use in reporting status in case of failure)
	 * @param currentVersion	Version of the local cache that this update is for, or null if none was given
	 * @param newVersion		Target version, once applied
	 * @param cache			true if this is a cache download; false if it is a delta update
	 * @param dt                    The timestamp sent with the delivery
	 * @param letter		either a cache or a set of changes
	 * @return status code to return to the sender
	 * 
	 * @throws IOException  On any IO error 
	 * @throws VException   On any v error
	 */
	protected abstract int  process(InetAddress sender, String deliveryId, BigDecimal currentVersion, BigDecimal newVersion, boolean cache, LocalTimestamp dt, ILetter[] letter) throws IOException, VException;
	
	protected int  processImpl(InetAddress sender, String deliveryId, BigDecimal currentVersion, BigDecimal newVersion, boolean cache, LocalTimestamp dt, ILetter[] data) throws IOException, VException {
		 File[] files     = new File[data.length];
		 String[] filePaths = new String[files.length];
		 for(int i=0;i<data.length;i++) {
		 	files[i]     = createFile(data[i]);
		 	filePaths[i] = files[i].getAbsolutePath();
		 }

		 if (cache) {
		 	if (data.length != 1) {
		 		throw new IOException("Expected one cache file (got "+data.length+")");
		 	}
		 	return processCache(sender, deliveryId, filePaths, currentVersion, newVersion, dt);
		 }
		 else {
		 	return processDeltaSet(sender, deliveryId, filePaths, currentVersion, newVersion, dt);
		 }
		
	}
	
	/**
	 * Called for a cache delivery.
	 * @param sender 		Return address of the delivery origin
	 * @param deliveryId		Unique identifier of the delivery (for use in reporting status in case of failure)
	 * @param filePaths		Local files holding the delivered cache
	 * @param currentVersion	Version of the local cache that this update is for, or null if none was given
	 * @param newVersion		Target version, once applied
	 * @param dt                    The timestamp sent with the delivery
	 * @return status code to return to the sender
	 * 
	 * @throws IOException  On any IO error 
	 * @throws VException   On any v error
	 */

	protected abstract int processCache (InetAddress sender, String deliveryId, String[] filePaths, BigDecimal currentVersion, BigDecimal newVersion, LocalTimestamp dt) throws IOException, VException;

	/**
	 * Called for a delta update delivery.
	 * @param sender 		Return address of the delivery origin
	 * @param deliveryId		Unique identifier of the delivery (for use in reporting status in case of failure)
	 * @param filePaths		Local files holding the delivered changes
	 * @param currentVersion	Version of the local cache that this update is for, or null if none was given
	 * @param newVersion		Target version, once applied
	 * @param dt                    The timestamp sent with the delivery
	 * @return status code to return to the sender
	 * 
	 * @throws IOException  On any IO error 
	 */
	protected abstract int  processDeltaSet(InetAddress sender, String deliveryId, String[] filePaths, BigDecimal currentVersion, BigDecimal newVersion, LocalTimestamp dt) throws IOException;
	
	private File createFile(ILetter letter) throws IOException {
		sw.modeStart("BaseDeliveryInterface.createFile");
		try {
		File    tempFile = File.createTempFile("DEL","DEL");
		appData.setValue(EXTRACTING,Boolean.TRUE);
		tempFile.deleteOnExit();
		
		InputStream input = letter.getInputStream();
		try {
		    OutputStream output = new FileOutputStream(tempFile);
		    try {
		        LetterFactory.copyStreams(input, output);
		    }
		    finally {
		        output.close();
		    }
		}
		finally {
			input.close();
		}
		appData.setValue(EXTRACTING,Boolean.FALSE);
		return tempFile;
		}
		finally {
			sw.modeStop("BaseDeliveryInterface.createFile");
		}
			
	}
	
	
	
	
	
}
