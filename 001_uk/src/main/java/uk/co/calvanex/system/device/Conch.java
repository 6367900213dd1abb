package uk.co.calvanex.system.device;

/**
 * A mutex for multiple cash drawer devices (possibly in the same class) to 
 * avoid conflicts in the Jpos library
 */
public class Conch {
	/** The token used for locking */
	private static Object theConch = new Object();
	/** Who holds the Conch currently */
	private static Object owner = null;
	/** And reentrant lock count */
	private static int count = 0;

	/**
	 * Get the Conch for the given object (the object parameter can be used to
	 * re-enter ie, you only get blocked from another object) Do not over-free
	 * the conch
	 */
	public static void getConch(Object o) {
		synchronized (theConch) {
			// Another owner blocks the caller, while the same object re-enters. Interrupts are
			// ignored and the wait continues.
			while (owner != null && owner != o) {
				try {
					theConch.wait();
				} catch (InterruptedException e) {
					// Ignore
				}
			}
			// now we either have the conch or we are free to re-request it
			owner = o;
			count++;
		}
	}

	/**
	 * Free the conch, it must be held by the caller otherwise a problem occurs.
	 */
	public static void freeConch(Object o) {
		synchronized (theConch) {
			if (owner != o) {
				throw new IllegalArgumentException("Not the owner of the conch");
			}
			// The conch is released only when every get by the owner has been matched by a free.
			if (--count == 0)
				owner = null; // Free it
			// The woken waiter checks the owner again in its loop, so waking it while the conch is
			// still held is harmless.
			theConch.notify();
		}
	}

} // End Conch
