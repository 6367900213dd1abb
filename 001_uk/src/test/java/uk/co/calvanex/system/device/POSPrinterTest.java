package uk.co.calvanex.system.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import jpos.POSPrinterControl12;

import uk.co.calvanex.system.engine.PosEngine;
import uk.co.calvanex.system.engine.PosThread;
import uk.co.calvanex.system.engine.output.OutputJob;

public class POSPrinterTest {
	private boolean statistics;
	private POSPrinter printer;

	@Before
	public void startEngine() {
		Assume.assumeFalse("the printer bean is an applet", GraphicsEnvironment.isHeadless());
		statistics = new File("devices.xml").exists();
		// Starting a bean starts the JMX manager, whose adaptors take these ports.
		System.setProperty("jmx.port", "0");
		System.setProperty("beanstore.client.jmxXmlPort", "0");
		PosThread.registerPosEngine(new PosEngine(false));
		printer = new POSPrinter();
	}

	@After
	public void stopPrinter() {
		if (printer == null)
		return;
		printer.destroy();
		PosThread.unregisterPosEngine();
		if (!statistics)
		new File("devices.xml").delete();
	}

	/**
	 * The till's printer bean on its default driver, the simulated printer. A cut waits for the
	 * printer's lines-to-cut (3) before the knife.
	 */
	@Test
	public void receiptJobAndItsCutReachTheSimulatedPrinter() throws Exception {
		printer.start();
		printer.printJobOnReceipt(new OutputJob(new StringReader("<printform><line>Total 1.00</line>"
				+ "<command name=\"cut\"><line></line><line></line><line></line></printform>"),
				null, "Receipt", null, "test.format"));
		printer.waitForOutstandingPrinting();
		assertEquals("Total 1.00\n \n \n \n------------------------------------------\n",
				printer.getReceiptData());
	}

	/**
	 * With shared printing suppressed, a job for journal and receipt is printed once on each.
	 */
	@Test(timeout = 60000)
	public void sharedJobWithSharedPrintingSuppressedPrintsOncePerStation() throws Exception {
		printer.setSuppressSharedPrinting(true);
		printer.start();
		synchronized (printer) {
			printer.printFifo.push(printer.new Context(jpos.POSPrinterConst.PTR_S_JOURNAL_RECEIPT));
			printer.printFifo.push(new OutputJob(new StringReader("<printform><line>Total 1.00</line></printform>"),
					null, "Receipt", null, "test.format"));
			printer.notifyAll();
		}
		printer.waitForOutstandingPrinting();
		assertEquals("Total 1.00\n", printer.getReceiptData());
		assertEquals("Total 1.00\n", printer.getJournalData());
	}

	/**
	 * A request that gave up while its print still ran (here interrupted, as after the timeout)
	 * leaves its thread behind; that thread finishing must not end the next request's wait.
	 */
	@Test(timeout = 60000)
	public void printLeftRunningByAnEarlierRequestDoesNotEndTheNextRequest() throws Exception {
		final CountDownLatch[] release = {new CountDownLatch(1), new CountDownLatch(1)};
		final AtomicInteger calls = new AtomicInteger();
		final Semaphore started = new Semaphore(0);
		final POSPrinterControl12 driver = (POSPrinterControl12) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {POSPrinterControl12.class}, (proxy, method, args) -> {
					CountDownLatch mine = release[calls.getAndIncrement()];
					started.release();
					mine.await();
					return null;
				});
		final POSPrinterPrintRequestor requestor = new POSPrinterPrintRequestor();
		Thread first = new Thread(() -> {
			try { requestor.requestPrintNormal(driver, 2, "first"); } catch (Exception e) {}
		});
		first.start();
		started.acquire();
		first.interrupt();
		first.join();
		Thread second = new Thread(() -> {
			try { requestor.requestPrintNormal(driver, 2, "second"); } catch (Exception e) {}
		});
		second.start();
		started.acquire();
		release[0].countDown();
		second.join(1000);
		assertTrue("the second request returned while its print was running", second.isAlive());
		release[1].countDown();
		second.join();
	}
}
