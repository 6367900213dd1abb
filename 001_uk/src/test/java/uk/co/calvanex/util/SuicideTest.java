/*
 * Suicide.stop must accept null and a finished thread, and must leave a thread that ignores
 * interrupts dead by the time it returns.
 */
package uk.co.calvanex.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SuicideTest {
	@Test
	public void stopAcceptsNullAndDeadThreadsAndEndsALoopThatIgnoresInterrupts() throws Exception {
		Suicide.stop(null);
		Thread done = new Thread();
		done.start();
		done.join();
		Suicide.stop(done);
		Thread loop = new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(100000);
					} catch (ThreadDeath t) {
						// The loop ends only through ThreadDeath; every other throwable,
						// InterruptedException included, is swallowed and the sleep starts again.
						throw t;
					} catch (Throwable t) {
					}
				}
			}
		};
		// As a daemon, the thread cannot keep the JVM alive if stopping it fails.
		loop.setDaemon(true);
		loop.start();
		Suicide.stop(loop);
		assertFalse(loop.isAlive());
	}
}
