package uk.co.calvanex.system.jpos.lens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jpos.MICRConst;
import jpos.MICRControl12;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import org.junit.Test;

import uk.co.calvanex.system.device.ServiceFactory;

/**
 * The reader's serial port is a loopback socket, through the javax.comm stand-in, that the test
 * writes the reader's bytes into.
 */
public class WelchAllynMICRTest {

	@Test
	public void chequeLineFromTheSharedPortBecomesMICRData() throws Exception {
		ServerSocket reader = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("javax.comm.port.WELCHALLYN", "127.0.0.1:" + reader.getLocalPort());
		System.setProperty("uk.co.calvanex.system.jpos.lens.SharedPort.port", "WELCHALLYN");
		MICRControl12 micr = (MICRControl12) ServiceFactory.openControl(
				WelchAllynMICR.class.getName(), "MICR");
		final CountDownLatch data = new CountDownLatch(1);
		micr.addDataListener(new DataListener() {
			public void dataOccurred(DataEvent e) {
				data.countDown();
			}
		});
		try {
			micr.claim(1000);
			micr.setDeviceEnabled(true);
			micr.setDataEventEnabled(true);
			micr.beginInsertion(0);
			Socket line = reader.accept();
			line.getOutputStream().write("123456789t55512a100100\r".getBytes("ASCII"));
			assertTrue(data.await(5, TimeUnit.SECONDS));
			assertEquals("123456789", micr.getTransitNumber());
			assertEquals("55512", micr.getAccountNumber());
			assertEquals("1001", micr.getSerialNumber());
			assertEquals(MICRConst.MICR_CT_PERSONAL, micr.getCheckType());
		} finally {
			micr.close();
			reader.close();
		}
	}

	@Test
	public void misreadLineWithAccountMarkBeforeSuffixLeavesTheReaderReading() throws Exception {
		ServerSocket reader = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("javax.comm.port.WELCHALLYN", "127.0.0.1:" + reader.getLocalPort());
		System.setProperty("uk.co.calvanex.system.jpos.lens.SharedPort.port", "WELCHALLYN");
		MICRControl12 micr = (MICRControl12) ServiceFactory.openControl(
				WelchAllynMICR.class.getName(), "MICR");
		final CountDownLatch data = new CountDownLatch(1);
		micr.addDataListener(new DataListener() {
			public void dataOccurred(DataEvent e) {
				data.countDown();
			}
		});
		try {
			micr.claim(1000);
			micr.setDeviceEnabled(true);
			micr.setDataEventEnabled(true);
			micr.beginInsertion(0);
			Socket line = reader.accept();
			// A misread line whose 'a' starts the two-character suffix, then a good cheque.
			line.getOutputStream().write("123456789t55512a0\r123456789t55512a100100\r".getBytes("ASCII"));
			assertTrue(data.await(5, TimeUnit.SECONDS));
			assertEquals("1001", micr.getSerialNumber());
		} finally {
			micr.close();
			reader.close();
		}
	}
}
