package uk.co.calvanex.system.till.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.till.base.BasicTillGroupInfo;
import uk.co.calvanex.system.till.base.MemoryTillData;
import uk.co.calvanex.system.till.iface.ITillData;

/**
 * The tills of one group share the build of the group's complete refresh (getAllData). Apart
 * from TillUpdateSupportTest: a TillUpdateSupport made here reads the configuration before that
 * test's store server sets it up.
 */
public class TillUpdateSupportBuildTest {
	/**
	 * A group's complete-refresh build fails (a database error): the till waiting on it gets the
	 * same error, and the next till of the group builds it again.
	 */
	@Test(timeout = 30000)
	public void failedCompleteRefreshIsHandedOnAndBuiltAgain() throws Exception {
		final CountDownLatch building = new CountDownLatch(1);
		final CountDownLatch fail = new CountDownLatch(1);
		final ITillData data = new MemoryTillData(new Vector());
		final TillUpdateSupport support = new TillUpdateSupport();
		final BasicTillGroupInfo group = new BasicTillGroupInfo("G1") {
			private int builds;

			public ITillData getAllData(IPosEngine engine) throws PosException {
				if (builds++ > 0)
					return data;
				building.countDown();
				try {
					fail.await();
				} catch (InterruptedException e) {
				}
				throw new PosException("Database error");
			}
		};
		FutureTask<ITillData> first = new FutureTask<ITillData>(() -> support.getAllData(group));
		new Thread(first).start();
		building.await();
		FutureTask<ITillData> second = new FutureTask<ITillData>(() -> support.getAllData(group));
		Thread waiter = new Thread(second);
		waiter.start();
		while (waiter.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		fail.countDown();

		assertEquals("Database error", failure(first).getMessage());
		assertEquals("Database error", failure(second).getMessage());
		assertSame(data, support.getAllData(group));
	}

	private static Throwable failure(FutureTask<ITillData> task) throws InterruptedException {
		try {
			task.get();
			throw new AssertionError("no failure");
		} catch (ExecutionException e) {
			return e.getCause();
		}
	}
}
