/*
 * Starts two threads blocked in waitForClear on one DeviceException and waits until both are in
 * the WAITING state. It then clears the error and checks that both threads end within five seconds
 * each.
 */
package uk.co.calvanex.system.error;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DeviceExceptionTest {
	/** Clearing the error releases every thread waiting for it, not just one. */
	@Test(timeout = 30000)
	public void clearErrorReleasesEveryWaiter() throws Exception {
		final DeviceException error = new DeviceException("Printer", "paper jam", null);
		Thread[] waiters = new Thread[2];
		for (int i = 0; i < waiters.length; i++) {
			waiters[i] = new Thread(new Runnable() {
				public void run() {
					error.waitForClear();
				}
			});
			waiters[i].start();
		}
		// Each thread is polled until WAITING, so that clearError happens only after both are
		// blocked.
		for (Thread waiter : waiters)
			while (waiter.getState() != Thread.State.WAITING)
				Thread.sleep(10);
		// A single clear must wake both waiters; releasing just one would leave the other alive
		// and fail the assertion below.
		error.clearError();
		for (Thread waiter : waiters) {
			waiter.join(5000);
			assertFalse("a waiter is still blocked", waiter.isAlive());
		}
	}
}
