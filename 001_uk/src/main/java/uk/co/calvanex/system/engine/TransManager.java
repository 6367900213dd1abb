package uk.co.calvanex.system.engine;

import java.io.Serializable;
import java.util.Vector;

import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.ITransHelper;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface2.IConfigManager;

/**
 * Transaction management.<P>
 */
public class TransManager extends RootData {

	private static final long serialVersionUID = 227756465480111783L;
	/**
	 * Read through .value on every getConch/freeConch call, so the setting takes effect per call.
	 */
	private static final IConfigManager.BooleanConfig lockedTransactions;
	
	static {
		IConfigManager config = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
		lockedTransactions = config.getDynamicBoolean("beanstore.client.lockedTransactions");
	}

	static private Object theConch = new Object();
	static private Thread owner = null;

	/**
	 * Obtain single thread transaction management lock.<p>
	 * 
	 * If the beanstore.client.lockedTransactions setting is off,
	 * no lock is obtained.
	 */
	public static void getConch() {
		// With the setting off there is no locking at all, and freeConch is also a no-op.
		if (!lockedTransactions.value)
			return;
		Thread thisThread = Thread.currentThread();
		// wait in a loop until first in line grabs the Conch
		synchronized (theConch) {
			// The owning thread passes straight through, but there is no hold count, so a single
			// freeConch releases it. Interrupts are swallowed and the thread keeps waiting.
			while (owner != null && owner != thisThread) {
				try {
					theConch.wait();
				} catch (InterruptedException e) {}
			}
			owner = thisThread;
		}
	}

	/**
	 * Release single thread transaction management lock.
	 * 
	 * If the beanstore.client.lockedTransactions setting is off,
	 * nothing is done.
	 */
	public static void freeConch() {
		if (! lockedTransactions.value)
			return;
		synchronized (theConch) {
			// Only the owner clears ownership, but notify is sent either way. The one woken waiter
			// re-checks owner in its loop.
			if (owner == Thread.currentThread()) {
				owner = null;
			}
			theConch.notify();
		}
	}

	/**
	 * Holds the lines of a transaction.
	 */
	public static class Helper implements ITransHelper, Serializable {
		private static final long serialVersionUID = 4867884233888063416L;

		/**
		 * Lines keep insertion order. getTransLine(int) throws ArrayIndexOutOfBoundsException for
		 * an index outside 0..count-1.
		 */
		private Vector lines = new Vector();
		private boolean posted = false;
		private int autoincCount = 0;

		/**
		 * add a transaction line
		 */
		public void addLine(ITransLine line) {
			lines.addElement(line);
		}

		/**
		 * return array of lines.
		 */
		public ITransLine[] getTransLine() {
			ITransLine[] array = new ITransLine[lines.size()];
			lines.copyInto(array);
			return array;
		}

		/**
		 * return a single line by index.
		 */
		public ITransLine getTransLine(int index) {
			return (ITransLine)lines.elementAt(index);
		}

		/**
		 * return number of lines stored.
		 */
		public int getTransLineCount() {
			return lines.size();
		}

		/**
		 * get and set posted property.
		 */
		public boolean isPosted() {
			return posted;
		}
		public void setPosted(boolean value) {
			posted = value;
		}

		/**
		 * increment and get the autoincrement counter
		 */
		public int getAutoincCount() {
			// Pre-increment, so the first call returns 1, the second 2.
			return ++autoincCount;
		}

	} // end of class Helper
} // end of class TransManager
