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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.co.calvanex.system.device.ServiceFactory;

/**
 * The reader's serial port is a loopback socket, through the javax.comm stand-in, that the test
 * writes the reader's bytes into.
 */
public class WelchAllynMICRTest {

	private ServerSocket reader;
	private MICRControl12 micr;
	private final CountDownLatch data = new CountDownLatch(1);

	@Before
	public void openReader() throws Exception {
		reader = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("javax.comm.port.WELCHALLYN", "127.0.0.1:" + reader.getLocalPort());
		System.setProperty("uk.co.calvanex.system.jpos.lens.SharedPort.port", "WELCHALLYN");
		micr = (MICRControl12) ServiceFactory.openControl(WelchAllynMICR.class.getName(), "MICR");
		micr.addDataListener(new DataListener() {
			public void dataOccurred(DataEvent e) {
				data.countDown();
			}
		});
	}

	@After
	public void closeReader() throws Exception {
		micr.close();
		reader.close();
	}

	/** Claims and enables the reader, begins insertion and returns the reader's side of the port. */
	private Socket insert() throws Exception {
		micr.claim(1000);
		micr.setDeviceEnabled(true);
		micr.setDataEventEnabled(true);
		micr.beginInsertion(0);
		return reader.accept();
	}

	@Test
	public void chequeLineFromTheSharedPortBecomesMICRData() throws Exception {
		insert().getOutputStream().write("123456789t55512a100100\r".getBytes("ASCII"));
		assertTrue(data.await(5, TimeUnit.SECONDS));
		assertEquals("123456789", micr.getTransitNumber());
		assertEquals("55512", micr.getAccountNumber());
		assertEquals("1001", micr.getSerialNumber());
		assertEquals(MICRConst.MICR_CT_PERSONAL, micr.getCheckType());
	}

	@Test
	public void misreadLineWithAccountMarkBeforeSuffixLeavesTheReaderReading() throws Exception {
		// A misread line whose 'a' starts the two-character suffix, then a good cheque.
		insert().getOutputStream().write("123456789t55512a0\r123456789t55512a100100\r".getBytes("ASCII"));
		assertTrue(data.await(5, TimeUnit.SECONDS));
		assertEquals("1001", micr.getSerialNumber());
	}

	@Test
	public void misreadLineWithShortTransitFieldLeavesTheReaderReading() throws Exception {
		// A misread line with five characters before the 't', then a good cheque.
		insert().getOutputStream().write("12345t55512a100100\r123456789t55512a100100\r".getBytes("ASCII"));
		assertTrue(data.await(5, TimeUnit.SECONDS));
		assertEquals("1001", micr.getSerialNumber());
	}
}
