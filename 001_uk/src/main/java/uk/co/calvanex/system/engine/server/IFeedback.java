package uk.co.calvanex.system.engine.server;

import java.util.Vector;

import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IUpdateListener;

/**
 * Interface to listen to the server, to feedback to the client any messages
 * sent from the server.
 */
public abstract interface IFeedback
{
    /** LogIn to listen to updates */
    public abstract void logon(String dataId, IUpdateListener dataUpdate);
    /** Remove listener */
    public abstract void logoff(String dataId);
    /** Posting updated properties */
    public abstract void postData(String dataId, Vector e, IRootData root);
    /** Sending information via the server */
    public abstract void sendMail(IInput in);
}
