/*
 * Checks that a shared BasicManagerFactory hands a second thread its manager only after the first
 * thread's initialize has returned. The first thread's SlowManager signals entry through one latch
 * and blocks on another. Meanwhile, the second thread asks for the manager and records whether the
 * manager it got was initialized.
 */
package uk.co.calvanex.system.factory2;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import uk.co.calvanex.system.engine2.BasicManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

public class BasicManagerFactoryTest {
	/** A manager whose initialize() waits until the test lets it go on. */
	static class SlowManager extends BasicManager {
		/**
		 * The latches are static and can count down only once, so they serve a single run per
		 * class load.
		 */
		static final CountDownLatch entered = new CountDownLatch(1);
		static final CountDownLatch release = new CountDownLatch(1);
		/**
		 * volatile, so the second thread sees the write made by the initializing thread.
		 */
		volatile boolean initialized;

		public void initialize() {
			entered.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			initialized = true;
		}
	}

	static class SlowManagerFactory extends BasicManagerFactory {
		protected IInstanceComponent createManager() {
			return new SlowManager();
		}

		/**
		 * A shared factory gives both threads one manager, which is what makes the race
		 * observable.
		 */
		protected boolean shared() {
			return true;
		}
	}

	@Test
	public void anotherThreadGetsTheManagerOnlyOnceItIsInitialized() throws Exception {
		final SlowManagerFactory factory = new SlowManagerFactory();
		new Thread(() -> factory.findManager(null)).start();
		SlowManager.entered.await();

		final boolean[] initialized = new boolean[1];
		Thread second = new Thread(() -> initialized[0] = ((SlowManager) factory.findManager(null)).initialized);
		second.start();
		// The first thread is held in initialize() until the second has its manager or waits for it.
		while (second.isAlive() && second.getState() != Thread.State.BLOCKED)
			Thread.sleep(10);
		// Releasing the first thread lets initialize finish, after which a blocked second thread
		// may go on.
		SlowManager.release.countDown();
		second.join();
		assertTrue(initialized[0]);
	}
}
