package uk.co.calvanex.system.device;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import jpos.ScaleConst;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import uk.co.calvanex.system.iface.IInput;

/**
 * The scale's serial port is a loopback socket, through the javax.comm stand-in, on which the
 * test answers the scale's side of the protocol.
 */
public class ScaleTest {
	private static final String PORT = "javax.comm.port.SCALETEST";
	private static final String SERVICE = "uk.co.calvanex.system.jpos.AveryScale";

	private EngineInputFixture engine;
	private ServerSocket scale;

	@Test(timeout = 60000)
	public void weightReadFromTheScaleReachesTheEngineAsScaleInput() throws Exception {
		Assume.assumeFalse("device beans are applets", GraphicsEnvironment.isHeadless());
		scale = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty(PORT, "127.0.0.1:" + scale.getLocalPort());
		System.setProperty(SERVICE + ".port", "SCALETEST");
		Thread weigher = new Thread() {
			public void run() {
				try {
					weigh(scale.accept(), "01234");
				} catch (IOException e) {
				}
			}
		};
		weigher.setDaemon(true);
		weigher.start();
		engine = new EngineInputFixture();
		engine.start(new Scale(), SERVICE);

		IInput input = engine.getInput();
		assertEquals("Scale", input.sourceName());
		Scale.Data weight = (Scale.Data) input;
		assertEquals(1234, weight.getWeight());
		assertEquals(ScaleConst.SCAL_WU_KILOGRAM, weight.getWeightUnit());
	}

	/**
	 * Answers the enquiry, sends the weight frame when asked, and accepts its echo. The frame is
	 * a status byte (scale type 1), five digits and a byte that makes the frame's XOR zero.
	 */
	private static void weigh(Socket line, String digits) throws IOException {
		byte[] frame = ("A" + digits + " ").getBytes("ASCII");
		frame[6] = 0;
		for (int i = 0; i < 6; i++)
			frame[6] ^= frame[i];
		InputStream in = line.getInputStream();
		OutputStream out = line.getOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			if (b == 0x05) {
				out.write(0x06);
			} else if (b == 0x11) {
				out.write(0x02);
				out.write(frame);
				out.write(0x03);
			} else if (b == 0x02) {
				for (int i = 0; i <= frame.length; i++)
					in.read();
				out.write('\r');
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		if (engine != null)
			engine.close();
		if (scale != null)
			scale.close();
		System.clearProperty(PORT);
		System.clearProperty(SERVICE + ".port");
	}
}
