/*
 * Drives an MSR bean through EngineInputFixture on the serialPOMSR service, whose port the system
 * properties map to a loopback server socket. The test accepts the bean's connection and waits out
 * the quiet period. It then writes one swipe of two tracks ended by a carriage return and checks
 * the input the engine hands back. tearDown closes the engine and the socket and clears both
 * properties, so other tests see neither.
 */
package uk.co.calvanex.system.device;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import uk.co.calvanex.system.iface.IInput;

/**
 * The reader's serial port is a loopback socket, through the javax.comm stand-in, that the test
 * writes the reader's bytes into.
 */
public class MSRTest {
	private static final String PORT = "javax.comm.port.MSRTEST";
	private static final String SERVICE = "uk.co.calvanex.system.jpos.serialPOMSR";

	private EngineInputFixture engine;
	private ServerSocket reader;

	@Test(timeout = 60000)
	public void swipedCardReachesTheEngineAsMSRInputWithItsTracks() throws Exception {
		Assume.assumeFalse("device beans are applets", GraphicsEnvironment.isHeadless());
		// Port 0 and a backlog of 1 on the loopback address give a free port for the single
		// connection the reader makes.
		reader = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty(PORT, "127.0.0.1:" + reader.getLocalPort());
		// The service's ".port" property names the port whose address the line above sets.
		System.setProperty(SERVICE + ".port", "MSRTEST");
		engine = new EngineInputFixture();
		engine.start(new MSR(), SERVICE);
		engine.select();
		// accept blocks until the selected reader opens its line; the 60-second test timeout
		// bounds the wait.
		Socket line = reader.accept();
		// Enabling the reader discards its input until the line has been quiet for two reads.
		Thread.sleep(1500);
		line.getOutputStream().write(
				"%B4111111111111111^SMITH/JOHN^2512101000?;4111111111111111=25121010000?\r".getBytes("ASCII"));

		IInput input = engine.getInput();
		assertEquals("MSR", input.sourceName());
		assertEquals("4111111111111111", input.stringValue());
		MSR.Data card = (MSR.Data) input;
		// Track 1 keeps its leading B but loses the '%' and '?' around it, and track 2 loses ';'
		// and '?'. The surname is the part of track 1 before '/', and the expiry is the first four
		// digits after the second '^', here 2512.
		assertEquals("B4111111111111111^SMITH/JOHN^2512101000", card.getTrack1Data());
		assertEquals("4111111111111111=25121010000", card.getTrack2Data());
		assertEquals("SMITH", card.getSurname());
		assertEquals("2512", card.getExpirationDate());
	}

	@After
	public void tearDown() throws Exception {
		if (engine != null)
			engine.close();
		if (reader != null)
			reader.close();
		System.clearProperty(PORT);
		System.clearProperty(SERVICE + ".port");
	}
}
