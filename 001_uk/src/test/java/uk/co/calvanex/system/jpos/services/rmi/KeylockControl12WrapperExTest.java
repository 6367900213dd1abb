package uk.co.calvanex.system.jpos.services.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

import jpos.KeylockControl12;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.junit.Test;

import uk.co.calvanex.system.device.ServiceFactory;
import uk.co.calvanex.system.devsim.NullKeylock;

public class KeylockControl12WrapperExTest {

	/**
	 * The calls go over loopback RMI through the generated stub, which names each method by its
	 * hash; a stale hash is refused by the server.
	 */
	@Test
	public void remoteClientRegistersAListenerThroughTheStub() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		KeylockControl12 keylock = (KeylockControl12) ServiceFactory.openControl(
				NullKeylock.class.getName(), "Keylock");
		KeylockControl12WrapperEx server = new KeylockControl12WrapperEx(keylock);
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
			UnicastRemoteObject.unexportObject(server, true);
			keylock.close();
		}
	}
}
