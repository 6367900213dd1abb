package uk.co.calvanex.system.jpos.lens;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import jpos.POSPrinterConst;

import org.junit.Test;

/**
 * The printer's port /dev/lp0 is a loopback socket, through the javax.comm stand-in; the test
 * answers each status request (DLE EOT n) with a clear status byte and keeps every other byte.
 */
public class EpsonPOSPrinterTest {

	@Test
	public void barcodeWithoutTextPrintsLeftAlignedWithNoText() throws Exception {
		final ServerSocket lp0 = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("javax.comm.port./dev/lp0", "127.0.0.1:" + lp0.getLocalPort());
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Thread printer = new Thread() {
			public void run() {
				try (Socket s = lp0.accept()) {
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					for (int b; (b = in.read()) >= 0; ) {
						int c = b == 0x10 ? in.read() : -1;
						if (c == 0x04) {
							in.read();
							out.write(0);
						} else {
							printed.write(b);
							if (c >= 0)
								printed.write(c);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		printer.start();
		EpsonPOSPrinter service = new EpsonPOSPrinter();
		service.open("EpsonPOSPrinter", null);
		try {
			service.printBarCode(POSPrinterConst.PTR_S_RECEIPT, "400638133393", POSPrinterConst.PTR_BCS_EAN13,
					162, 3, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_NONE);
		} finally {
			service.close();
			printer.join(5000);
			lp0.close();
		}
		// ESC a 0 (left), then height, width and GS H 0 (no human-readable text).
		assertTrue(new String(printed.toByteArray(), "ISO-8859-1")
				.contains("\u001ba\u0000\u001dh\u00a2\u001dw\u0003\u001dH\u0000"));
	}
}
