/*
 * Delivers JavaPOS status updates to a client-side listener by forwarding each event to an
 * IStatusUpdateListenerEx remote reference. A RemoteException becomes a FatalError carrying the
 * exception's nested detail when it has one, and otherwise carrying the RemoteException itself.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;

import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

public class StatusUpdateListenerWrapper extends BasicRmiClient
                                         implements StatusUpdateListener {

    private IStatusUpdateListenerEx helper;

    public StatusUpdateListenerWrapper(IStatusUpdateListenerEx helper) {
        this.helper = helper;
    }

    public void statusUpdateOccurred(StatusUpdateEvent statusUpdateEvent) {
        try {
            helper.statusUpdateOccurred(statusUpdateEvent);
        } catch(RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }
}
