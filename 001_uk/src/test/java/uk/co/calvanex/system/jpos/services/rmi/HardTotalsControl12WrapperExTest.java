package uk.co.calvanex.system.jpos.services.rmi;

import static org.junit.Assert.assertEquals;

import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

import jpos.HardTotalsControl12;
import jpos.JposException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.co.calvanex.system.device.ServiceFactory;
import uk.co.calvanex.system.devsim.NullHardTotals;

public class HardTotalsControl12WrapperExTest {

	/** A totals service whose directIO answers in data[0] and in the first byte of object. */
	public static class AnsweringHardTotals extends NullHardTotals {
		public void directIO(int command, int[] data, Object object) throws JposException {
			data[0] = command + 1;
			((byte[]) object)[0] = 'A';
		}
	}

	private HardTotalsControl12 hardTotals;
	private HardTotalsControl12WrapperEx server;

	@Before
	public void exportHardTotals() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		hardTotals = (HardTotalsControl12) ServiceFactory.openControl(AnsweringHardTotals.class.getName(), "HardTotals");
		server = new HardTotalsControl12WrapperEx(hardTotals);
	}

	@After
	public void unexportHardTotals() throws Exception {
		UnicastRemoteObject.unexportObject(server, true);
		hardTotals.close();
	}

	/**
	 * The caller's arrays cross RMI as copies; what the service writes into them reaches the
	 * caller through the client wrapper.
	 */
	@Test
	public void directIOOverRmiFillsTheCallersArrays() throws Exception {
		HardTotalsControl12Wrapper client = new HardTotalsControl12Wrapper(
				(IHardTotalsControl12Ex) RemoteObject.toStub(server));
		int[] data = new int[1];
		byte[] object = new byte[1];
		client.directIO(7, data, object);
		assertEquals(8, data[0]);
		assertEquals('A', object[0]);
	}
}
