package uk.co.calvanex.system.jpos.services.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

import jpos.JposException;
import jpos.KeylockControl12;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.co.calvanex.system.device.ServiceFactory;
import uk.co.calvanex.system.devsim.NullKeylock;

public class KeylockControl12WrapperExTest {

	/** A keylock whose directIO answers in data[0] and in the first byte of object. */
	public static class AnsweringKeylock extends NullKeylock {
		public void directIO(int command, int[] data, Object object) throws JposException {
			data[0] = command + 1;
			((byte[]) object)[0] = 'A';
		}
	}

	private KeylockControl12 keylock;
	private KeylockControl12WrapperEx server;

	@Before
	public void exportKeylock() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		keylock = (KeylockControl12) ServiceFactory.openControl(AnsweringKeylock.class.getName(), "Keylock");
		server = new KeylockControl12WrapperEx(keylock);
	}

	@After
	public void unexportKeylock() throws Exception {
		UnicastRemoteObject.unexportObject(server, true);
		keylock.close();
	}

	/**
	 * The calls go over loopback RMI through the generated stub, which names each method by its
	 * hash; a stale hash is refused by the server.
	 */
	@Test
	public void remoteClientRegistersAListenerThroughTheStub() throws Exception {
		StatusUpdateListenerWrapperEx listener = new StatusUpdateListenerWrapperEx(new StatusUpdateListener() {
			public void statusUpdateOccurred(StatusUpdateEvent e) {
			}
		});
		try {
			IKeylockControl12Ex remote = (IKeylockControl12Ex) RemoteObject.toStub(server);
			assertTrue(remote instanceof KeylockControl12WrapperEx_Stub);
			remote.addStatusUpdateListener(listener);
			remote.removeStatusUpdateListener(listener);
			assertEquals(2, remote.getKeyPosition());
		} finally {
			UnicastRemoteObject.unexportObject(listener, true);
		}
	}

	private static class BothListeners implements DirectIOListener, StatusUpdateListener {
		public void directIOOccurred(DirectIOEvent e) {
		}

		public void statusUpdateOccurred(StatusUpdateEvent e) {
		}
	}

	/**
	 * One object added as direct IO and as status update listener, as the Keylock test tool does,
	 * is removed as both kinds through the client wrapper.
	 */
	@Test
	public void oneObjectAddedAsBothListenerKindsIsRemovedAsBoth() throws Exception {
		KeylockControl12Wrapper client = new KeylockControl12Wrapper(
				(IKeylockControl12Ex) RemoteObject.toStub(server));
		BothListeners both = new BothListeners();
		client.addDirectIOListener(both);
		client.addStatusUpdateListener(both);
		client.removeDirectIOListener(both);
		client.removeStatusUpdateListener(both);
	}

	/**
	 * The caller's arrays cross RMI as copies through the stub; what the service writes into them
	 * reaches the caller through the client wrapper.
	 */
	@Test
	public void directIOOverRmiFillsTheCallersArrays() throws Exception {
		KeylockControl12Wrapper client = new KeylockControl12Wrapper(
				(IKeylockControl12Ex) RemoteObject.toStub(server));
		int[] data = new int[1];
		byte[] object = new byte[1];
		client.directIO(7, data, object);
		assertEquals(8, data[0]);
		assertEquals('A', object[0]);
	}
}
