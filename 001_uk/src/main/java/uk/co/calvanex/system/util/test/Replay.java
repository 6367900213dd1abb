/*
 * Base for scripted replay tests that feed device inputs into the system. The static block selects
 * ReplayDeviceManager as the device manager. That manager's requestInput publishes itself and the
 * source names it is waiting on through the static requestInput here, and clears them when the
 * request ends. Each deviceInput* method builds an input object, and queueInput blocks on the
 * shared lock until an open request lists that input's source, then hands the input to the waiting
 * manager. synchronize waits for such a request and pushes a dummy tagged input through it, and
 * dumpBeanstore prints the shared data tree to standard error.
 */
package uk.co.calvanex.system.util.test;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Vector;

import uk.co.calvanex.system.engine.ITaggedInput;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDeviceInput;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IMICRInput;
import uk.co.calvanex.system.iface.IMSRInput;
import uk.co.calvanex.system.iface.IScaleInput;
import uk.co.calvanex.system.iface.IScannerInput;
import uk.co.calvanex.system.iface.ITrafficCounterInput;
import uk.co.calvanex.system.iface2.IDeviceManager;
import uk.co.calvanex.util.test.Monitor;

/**
 * Extension to the recorder component that allows scripted tests to take place
 * that inherit system device managers.
 * 
 */

public abstract class Replay extends uk.co.calvanex.util.test.Replay {

	static {
		// Runs once when the class is initialised, so loading any script subclass switches the
		// DeviceManager.implementation property to the replay manager.
		System.getProperties().put("DeviceManager.implementation", "uk.co.calvanex.system.util.test.ReplayDeviceManager");
	}

	/**
	 * Together with sourceNames, this describes the input request currently open. Both are set by
	 * requestInput, and both are null when no request is open. They are read and written only
	 * while holding lock.
	 */
	private static IDeviceManager manager;
	private static Vector sourceNames;
	/**
	 * Monitor for the wait/notify handshake between requestInput, which opens and closes requests,
	 * and queueInput and synchronize, which wait for them.
	 */
	private static Object lock = new Object();

	public Replay(String name) {
		super(name);
	}

	/**
	 * The parameter order matches the call text written by RecordDeviceManager, so a recorded MICR
	 * line calls this method directly.
	 */
	public void deviceInputMICR(String sourceName, Object value, boolean changed, boolean visible, String rawData, String accountNumber, String amount,
			String bankNumber, int checkType, int countryCode, String EPC, String serialNumber, String transitNumber) {
		queueInput(new MICRInput(sourceName, value, changed, visible, rawData, accountNumber, amount, bankNumber, checkType, countryCode, EPC, serialNumber,
				transitNumber));
	}

	public void deviceInputMSR(String sourceName, Object value, boolean changed, boolean visible, String track1Data, String track2Data, String track3Data,
			String accountNumber, String expirationDate, String title, String firstName, String middleInitial, String surname, String suffix, String serviceCode,
			String track1DiscretionaryData, String track2DiscretionaryData) {
		queueInput(new MSRInput(sourceName, value, changed, visible, track1Data, track2Data, track3Data, accountNumber, expirationDate, title, firstName,
				middleInitial, surname, suffix, serviceCode, track1DiscretionaryData, track2DiscretionaryData));
	}

	public void deviceInputScale(String sourceName, Object value, boolean changed, boolean visible, int weightUnit, int weight) {
		queueInput(new ScaleInput(sourceName, value, changed, visible, weightUnit, weight));
	}

	public void deviceInputScanner(String sourceName, Object value, boolean changed, boolean visible, String scanData, String scanDataLabel, int scanDataType) {
		queueInput(new ScannerInput(sourceName, value, changed, visible, scanData, scanDataLabel, scanDataType));
	}

	/**
	 * count is expected to hold one entry per door, and the array is stored as given.
	 */
	public void deviceInputTrafficCounter(String sourceName, Object value, boolean changed, boolean visible, int doors, int[] count, int total) {
		queueInput(new TrafficCounterInput(sourceName, value, changed, visible, doors, count, total));
	}

	public void deviceInput(String sourceName, Object value, boolean changed, boolean visible) {
		queueInput(new DeviceInput(sourceName, value, changed, visible));
	}

	@Override
	public void synchronize(int timeout) {
		// The start time is taken before super.synchronize, so time spent there counts toward both
		// the 30000 ms assertion and the timeout limit.
		long now = System.currentTimeMillis();
		super.synchronize(timeout);
		Monitor.setWaitingFor("Beanstore input idle");
		IDeviceManager toQueueInput = null;
		synchronized (lock) {
			while (true) {
				try {
					// With a request already open, the loop waits up to one second. If the request
					// is still open afterwards, its manager is taken to receive the dummy input.
					if (sourceNames != null) {
						lock.wait(1000);
						if (sourceNames != null) {
							toQueueInput = manager;
							break; // clear to submit beanstore request
						} else {
							// The request closed during the wait, so the loop checks again until
							// 30 seconds have passed. For example, at 5000 ms since the start it
							// loops; at 31000 ms the assertion fails with "Timeout".
							assertTrue("Timeout", System.currentTimeMillis() - now < 30000);
							continue; // try again
						}
					} else {
						// A till waiting on something else (a message box's button after an
						// error) publishes no request: after the timeout the replay goes on.
						lock.wait(1000);
						// With no request open, the loop keeps waiting one second at a time until
						// the timeout elapses. For example, with a timeout of 5000 and no request
						// ever published, about five waits pass and the method returns without
						// queueing anything. A notify can end a wait early.
						if (System.currentTimeMillis() - now < timeout)
							continue; // wait for an input request
						Monitor.clearWaitingFor();
						return;
					}
				} catch (InterruptedException ex) {
				}
			}
		}
		Monitor.setWaitingFor("Response from dummy input");
		// The dummy input is queued directly on the captured manager, outside the lock. This skips
		// queueInput, so the "Dummy" source name does not need to be in the request's source list.
		toQueueInput.queueInput(new TaggedInput("Dummy", "", true, false)); // Force
                                                                            // response
		Monitor.clearWaitingFor();
	}

	/**
	 * Called by ReplayDeviceManager with itself and its source names when a request opens, and
	 * with null, null when the request ends. notify wakes a single waiting thread.
	 */
	protected static void requestInput(IDeviceManager manager, Vector sourceNames) {
		synchronized (lock) {
			Replay.manager = manager;
			Replay.sourceNames = sourceNames;
			lock.notify();
		}
	}

	/**
	 * Blocks until the open request lists this input's source name. For example, an input from
	 * "Scanner" keeps waiting through requests that list only "Keyboard". The condition is
	 * rechecked after every wakeup, and interruptions are ignored. Queueing happens while the lock
	 * is held, so the request cannot be cleared between the check and the hand-off.
	 */
	private void queueInput(IInput inp) {
		String sourceName = inp.sourceName();
		synchronized (lock) { // Wait for matching input request
			while (sourceNames == null || !sourceNames.contains(sourceName)) {
				try {
					lock.wait();
				} catch (InterruptedException ex) {
				}
			}
			manager.queueInput(inp);
		}
	}

	/**
	 * Starts the dump at the root data of the shared instance's data manager, with no indent and
	 * an empty visited list.
	 */
	public void dumpBeanstore() {
		dump(DataManagerFactory.findDataManager(SharedInstance.sharedInstance).getRootData(), "", new Vector());
	}

	/**
	 * done records every object already visited, using equals through Vector.contains, so shared
	 * or cyclic references are printed once. Objects that are not IData are recorded but print
	 * nothing. Any property that throws, including one with no read method, is skipped silently.
	 */
	public void dump(Object obj, String indent, Vector done) {

		if (done.contains(obj))
			return;
		done.addElement(obj);

		if (obj instanceof IData) {
			try {
				BeanInfo info = Introspector.getBeanInfo(obj.getClass());
				PropertyDescriptor[] props = info.getPropertyDescriptors();
				for (int i = 0; i < props.length; i++) {
					try {
						String name = props[i].getName();
						Method meth = props[i].getReadMethod();
						Object value = meth.invoke(obj);
						// For example, an IData-typed property "customer" prints "customer",
						// followed by its own properties indented two more spaces. A property
						// "total" of another type prints as "total = 12".
						if (IData.class.isAssignableFrom(props[i].getPropertyType())) {
							System.err.println(indent + name);
							dump(value, indent + "  ", done);
						} else {
							System.err.println(indent + name + " = " + value);
						}
					} catch (Exception ex) {
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Holds the MICR fields given at construction and returns them unchanged. The common fields go
	 * to Input.
	 */
	public static class MICRInput extends Input implements IMICRInput {
		private String rawData;
		private String accountNumber;
		private String amount;
		private String bankNumber;
		private int checkType;
		private int countryCode;
		private String EPC;
		private String serialNumber;
		private String transitNumber;

		public MICRInput(String sourceName, Object value, boolean changed, boolean visible, String rawData, String accountNumber, String amount, String bankNumber,
				int checkType, int countryCode, String EPC, String serialNumber, String transitNumber) {
			super(sourceName, value, changed, visible);
			this.rawData = rawData;
			this.accountNumber = accountNumber;
			this.amount = amount;
			this.bankNumber = bankNumber;
			this.checkType = checkType;
			this.countryCode = countryCode;
			this.EPC = EPC;
			this.serialNumber = serialNumber;
			this.transitNumber = transitNumber;
		}

		@Override
		public String getRawData() {
			return rawData;
		}

		@Override
		public String getAccountNumber() {
			return accountNumber;
		}

		@Override
		public String getAmount() {
			return amount;
		}

		@Override
		public String getBankNumber() {
			return bankNumber;
		}

		@Override
		public int getCheckType() {
			return checkType;
		}

		@Override
		public int getCountryCode() {
			return countryCode;
		}

		@Override
		public String getEPC() {
			return EPC;
		}

		@Override
		public String getSerialNumber() {
			return serialNumber;
		}

		@Override
		public String getTransitNumber() {
			return transitNumber;
		}
	}

	/**
	 * Holds the card fields given at construction. Those fields are returned unchanged by the
	 * getters.
	 */
	public static class MSRInput extends Input implements IMSRInput {
		private String track1Data;
		private String track2Data;
		private String track3Data;
		private String accountNumber;
		private String expirationDate;
		private String title;
		private String firstName;
		private String middleInitial;
		private String surname;
		private String suffix;
		private String serviceCode;
		private String track1DiscretionaryData;
		private String track2DiscretionaryData;
		private String startDate;
		private String issueNumber;
		private IData cardRange;

		public MSRInput(String sourceName, Object value, boolean changed, boolean visible, String track1Data, String track2Data, String track3Data,
				String accountNumber, String expirationDate, String title, String firstName, String middleInitial, String surname, String suffix, String serviceCode,
				String track1DiscretionaryData, String track2DiscretionaryData) {
			super(sourceName, value, changed, visible);
			this.track1Data = track1Data;
			this.track2Data = track2Data;
			this.track3Data = track3Data;
			this.accountNumber = accountNumber;
			this.expirationDate = expirationDate;
			this.title = title;
			this.firstName = firstName;
			this.middleInitial = middleInitial;
			this.surname = surname;
			this.suffix = suffix;
			this.serviceCode = serviceCode;
			this.track1DiscretionaryData = track1DiscretionaryData;
			this.track2DiscretionaryData = track2DiscretionaryData;
		}

		@Override
		public String getTrack1Data() {
			return track1Data;
		}

		@Override
		public String getTrack2Data() {
			return track2Data;
		}

		@Override
		public String getTrack3Data() {
			return track3Data;
		}

		@Override
		public String getAccountNumber() {
			return accountNumber;
		}

		@Override
		public String getExpirationDate() {
			return expirationDate;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public String getFirstName() {
			return firstName;
		}

		@Override
		public String getMiddleInitial() {
			return middleInitial;
		}

		@Override
		public String getSurname() {
			return surname;
		}

		@Override
		public String getSuffix() {
			return suffix;
		}

		@Override
		public String getServiceCode() {
			return serviceCode;
		}

		@Override
		public String getTrack1DiscretionaryData() {
			return track1DiscretionaryData;
		}

		@Override
		public String getTrack2DiscretionaryData() {
			return track2DiscretionaryData;
		}

		@Override
		public String getHashedPAN() {
			return null;
		}

		@Override
		public String getInternalEncryptedPAN() {
			return null;
		}

		@Override
		public String getExternalEncryptedPan() {
			return null;
		}

		public String getIssueNumber() {
			return issueNumber;
		}

		public String getStartDate() {
			return startDate;
		}

		/**
		 * cardRange starts as null and changes only through setCardRange.
		 */
		@Override
		public IData getCardRange() {
			return cardRange;
		}

		public void setCardRange(IData cardRange) {
			this.cardRange = cardRange;
		}
	}

	/**
	 * Holds a weight and its unit as given, with no conversion.
	 */
	public static class ScaleInput extends Input implements IScaleInput {
		private int weightUnit;
		private int weight;

		public ScaleInput(String sourceName, Object value, boolean changed, boolean visible, int weightUnit, int weight) {
			super(sourceName, value, changed, visible);
			this.weightUnit = weightUnit;
			this.weight = weight;
		}

		@Override
		public int getWeightUnit() {
			return weightUnit;
		}

		@Override
		public int getWeight() {
			return weight;
		}
	}

	public static class ScannerInput extends Input implements IScannerInput {
		private String scanData;
		private String scanDataLabel;
		private int scanDataType;

		public ScannerInput(String sourceName, Object value, boolean changed, boolean visible, String scanData, String scanDataLabel, int scanDataType) {
			super(sourceName, value, changed, visible);
			this.scanData = scanData;
			this.scanDataLabel = scanDataLabel;
			this.scanDataType = scanDataType;
		}

		@Override
		public String getScanData() {
			return scanData;
		}

		@Override
		public String getScanDataLabel() {
			return scanDataLabel;
		}

		@Override
		public int getScanDataType() {
			return scanDataType;
		}
	}

	/**
	 * getCount(door) indexes the stored array directly, so door must lie between 0 and the array
	 * length minus 1, or the array access throws.
	 */
	public static class TrafficCounterInput extends Input implements ITrafficCounterInput {
		private int doors;
		private int[] count;
		private int total;

		public TrafficCounterInput(String sourceName, Object value, boolean changed, boolean visible, int doors, int[] count, int total) {
			super(sourceName, value, changed, visible);
			this.doors = doors;
			this.count = count;
			this.total = total;
		}

		@Override
		public int getDoors() {
			return doors;
		}

		@Override
		public int getCount(int door) {
			return count[door];
		}

		@Override
		public int[] getCount() {
			return count;
		}

		@Override
		public int getTotal() {
			return total;
		}
	}

	/**
	 * Carries only the source name, value and the changed and visible flags, for inputs that match
	 * no specific device type.
	 */
	public static class DeviceInput extends Input implements IDeviceInput {
		public DeviceInput(String sourceName, Object value, boolean changed, boolean visible) {
			super(sourceName, value, changed, visible);
		}
	}

	/**
	 * Dummy input queued during synchronization to force a response from the
	 * device manager.
	 */

	public static class TaggedInput extends Input implements ITaggedInput {
		public TaggedInput(String sourceName, Object value, boolean changed, boolean visible) {
			super(sourceName, value, changed, visible);
		}
	}
}
