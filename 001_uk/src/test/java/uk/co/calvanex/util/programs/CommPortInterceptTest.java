/*
 * Listens on a loopback socket that plays the device and points the intercepted port at it through
 * system properties. It then installs CommPortIntercept and opens its port. The test writes bytes
 * that must reach the socket and reads a byte the socket sends. Only then does it redirect
 * System.out and turn buffering off; it expects the log of both directions to reach the redirected
 * output.
 */
package uk.co.calvanex.util.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;

import org.junit.Test;

/**
 * The port that CommPortIntercept registers passes bytes both ways to the real port (here the
 * javax.comm stand-in's port mapped to a socket that this test plays) and logs each of them.
 */
public class CommPortInterceptTest {
	@Test
	public void bytesPassBothWaysAndAreLogged() throws Exception {
		// Port 0 picks a free port; a backlog of one is enough for the single connection.
		ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("javax.comm.port.INTERCEPTED", "127.0.0.1:" + device.getLocalPort());
		System.setProperty("CommPortIntercept", "INTERCEPTED");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		CommPort port = null;
		try {
			CommPortIntercept.install();
			port = CommPortIdentifier.getPortIdentifier("CommPortIntercept").open("test", 1000);
			// The connection to the device socket must exist once open returns.
			Socket peer = device.accept();

			OutputStream toDevice = port.getOutputStream();
			toDevice.write("hi".getBytes("ISO-8859-1"));
			toDevice.flush();
			byte[] received = new byte[2];
			new DataInputStream(peer.getInputStream()).readFully(received);
			assertEquals("hi", new String(received, "ISO-8859-1"));

			peer.getOutputStream().write(0x06);
			assertEquals(0x06, port.getInputStream().read());
			peer.close();

			System.setOut(new PrintStream(log, true));
			// The log lines held so far must reach the redirected stream here.
			CommPortIntercept.setBuffered(false);
		} finally {
			// System.out is restored before the port closes, even if the test failed.
			System.setOut(out);
			if (port != null)
				port.close();
			device.close();
		}
		String text = log.toString().replace("\r", "");
		// Bytes are logged in hex: 'h' is 68, 'i' is 69 and the reply is 06.
		assertTrue(text, text.contains("COMM WRITE 68\nCOMM WRITE 69\nCOMM READ  06\n"));
	}
}
