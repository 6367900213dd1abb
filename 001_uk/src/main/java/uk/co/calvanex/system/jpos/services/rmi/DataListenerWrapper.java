/*
 * Adapts a remote IDataListenerEx to the local jpos DataListener interface, so that each data
 * event this listener receives is forwarded over RMI.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;

import jpos.events.DataEvent;
import jpos.events.DataListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

public class DataListenerWrapper extends BasicRmiClient implements DataListener {
	private IDataListenerEx helper;

	public DataListenerWrapper(IDataListenerEx helper) {
		this.helper = helper;
	}

	@Override
	public void dataOccurred(DataEvent e) {
		try {
			helper.dataOccurred(e);
		} catch (RemoteException ex) {
			// DataListener cannot throw checked exceptions, so the nested detail cause is rethrown
			// as FatalError, or the RemoteException itself when detail is null.
			throw new FatalError(ex.detail == null ? ex : ex.detail);
		}
	}
}
