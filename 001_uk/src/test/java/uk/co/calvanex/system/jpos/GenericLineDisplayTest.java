package uk.co.calvanex.system.jpos;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import jpos.LineDisplayConst;
import jpos.LineDisplayControl12;

import org.junit.Test;

import uk.co.calvanex.system.device.ServiceFactory;

public class GenericLineDisplayTest {

	/**
	 * "SerialLineDisplay" is the shipped jpos.xml entry: the 2 x 20 display on the serial port
	 * LINEDISPLAY, which the javax.comm stand-in connects to this test's socket.
	 */
	@Test
	public void twoLinesOfTextGoOutAsCursorMovesAndCharacters() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		Thread device = new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					InputStream in = socket.getInputStream();
					for (int b; (b = in.read()) >= 0;)
						received.write(b);
					socket.close();
				} catch (Exception e) {
				}
			}
		};
		device.start();
		System.setProperty("javax.comm.port.LINEDISPLAY", "127.0.0.1:" + server.getLocalPort());
		try {
			LineDisplayControl12 display = (LineDisplayControl12) ServiceFactory.openControl("SerialLineDisplay", "LineDisplay");
			display.claim(1000);
			display.setDeviceEnabled(true);
			display.displayText("Total 1.00\nThank you", LineDisplayConst.DISP_DT_NORMAL);
			display.close();
			device.join(5000);
		} finally {
			server.close();
		}
		String blanks = "                    ";
		// Opening clears the display cell by cell; ESC [ row ; column H moves the cursor, 1-based.
		assertEquals("\u001b[\u0001;\u0001H" + blanks + "\u001b[\u0002;\u0001H" + blanks
				+ "\u001b[\u0001;\u0001HTotal 1.00" + "\u001b[\u0002;\u0001HThank you",
				received.toString("ISO-8859-1"));
	}
}
