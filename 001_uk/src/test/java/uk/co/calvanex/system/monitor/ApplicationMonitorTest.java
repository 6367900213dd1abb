/*
 * Starts one of the two monitor windows on a free UDP port and sends it a single error
 * notification, either as a raw datagram or through a log4j NotificationAppender. The test then
 * polls for the window's table and checks how the message was split into columns. closeMonitors
 * undoes every test: it closes the windows and stops the named reader threads, so the next test's
 * polling cannot land on an earlier monitor.
 */
package uk.co.calvanex.system.monitor;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.logging.NotificationAppender;
import uk.co.calvanex.util.Suicide;

/**
 * The two monitors list the error notifications that reach their UDP port (the setting
 * beanstore.management.errorNotificationSocket). They are windows, so these tests need a display.
 */
public class ApplicationMonitorTest {
	/**
	 * Runs once, before either monitor's main, so both monitors read 0 for these two settings.
	 */
	@BeforeClass
	public static void noFixedPorts() {
		System.setProperty("jmx.port", "0");
		System.setProperty("beanstore.client.jmxXmlPort", "0");
	}

	@After
	public void closeMonitors() {
		// A disposed frame no longer reports isShowing, so waitForRow skips the windows left by an
		// earlier test.
		for (Frame frame : Frame.getFrames())
			frame.dispose();
		// The test holds no reference to these threads, so they are found by name among all live
		// threads.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("AppEventMessageReader") || thread.getName().equals("NotificationAppender"))
				Suicide.stop(thread);
	}

	@Test
	public void textNotificationIsSplitIntoColumns() throws Exception {
		// The port must be set before main so that the monitor listens where the datagram goes.
		int port = monitorPort();
		ApplicationMonitor.main(new String[0]);
		// The assertions expect the quoted timestamp to be split at its space into date and time,
		// storeCode and address as the next two columns, and the text after "ERROR:" as the fifth.
		byte[] message = "timeStamp=\"2026-12-17 14:05:09\" storeCode=0042?address=till7?ERROR:Error.Network lost"
				.getBytes("ISO-8859-1");
		DatagramSocket socket = new DatagramSocket();
		socket.send(new DatagramPacket(message, message.length, InetAddress.getLoopbackAddress(), port));
		socket.close();

		// If no row arrives within the wait, table is null and the first getValueAt fails the
		// test.
		JTable table = waitForRow();
		assertEquals("2026-12-17", table.getValueAt(0, 0));
		assertEquals("14:05:09", table.getValueAt(0, 1));
		assertEquals("0042", table.getValueAt(0, 2));
		assertEquals("till7", table.getValueAt(0, 3));
		assertEquals("Error.Network lost", table.getValueAt(0, 4));
	}

	@Test
	public void errorLoggedThroughTheNotificationAppenderIsListed() throws Exception {
		int port = monitorPort();
		ApplicationMonitor2.main(new String[0]);
		NotificationAppender appender = new NotificationAppender();
		// Points the appender at the same loopback port that the monitor listens on.
		appender.setMonitor("127.0.0.1");
		appender.setDEFAULT_PORT(port);
		Logger logger = Logger.getLogger("monitor.test");
		logger.addAppender(appender);
		logger.error("2#2045:printer offline");

		JTable table = waitForRow();
		assertEquals("ERROR", table.getValueAt(0, 0));
		assertEquals("2#2045:printer offline", table.getValueAt(0, 4));
		assertEquals("monitor.test", table.getValueAt(0, 5));
		logger.removeAppender(appender);
	}

	/**
	 * A free port, made the monitors' setting. The configuration copies beanstore.* settings to
	 * com.cytelin.* when it starts and reads them from there, so that copy is set too.
	 */
	private static int monitorPort() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket leaves it free for the
		// monitor to bind.
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		String port = Integer.toString(socket.getLocalPort());
		socket.close();
		System.setProperty("beanstore.management.errorNotificationSocket", port);
		System.setProperty("com.cytelin.management.errorNotificationSocket", port);
		return Integer.parseInt(port);
	}

	/** The monitor's table, once it lists a message (or after 10 s). */
	private static JTable waitForRow() throws InterruptedException {
		JTable table = null;
		// The frames are searched again on every pass, because the window may show up some time
		// after main returns.
		for (int i = 0; i < 100 && (table == null || table.getRowCount() == 0); i++) {
			Thread.sleep(100);
			for (Frame frame : Frame.getFrames())
				if (frame.isShowing() && "Application Monitor".equals(frame.getTitle()))
					table = findTable(frame);
		}
		return table;
	}

	/**
	 * Depth-first in component order, so a table nested in a scroll pane's viewport is found; the
	 * first table met wins.
	 */
	private static JTable findTable(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTable)
				return (JTable) c;
			if (c instanceof Container) {
				JTable table = findTable((Container) c);
				if (table != null)
					return table;
			}
		}
		return null;
	}
}
