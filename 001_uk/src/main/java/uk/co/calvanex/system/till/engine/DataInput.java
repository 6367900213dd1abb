package uk.co.calvanex.system.till.engine;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.till.iface.IDataInput;
import uk.co.calvanex.system.till.iface.ITillData;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.DebugThread;

/**
 * An input from the server to the Mail Support to signal data to be
 * processed by the till.
 */
public class DataInput extends Input implements IDataInput {

    private static final long serialVersionUID = -6611007696862944628L;

    private ITillData data;
    private long ack;
    private int updateID;

    /**
     * Create an instance of the input.
     * @param d The object to process.
     * @param a The acknowledge number.
     * @param id The update ID for the data
     */
    public DataInput(ITillData d, long a, int id) {
	// Routed to Mail.UpdateClient, with the ack number boxed as the input's value.
	super("Mail.UpdateClient", new Long(a), true, false);
	data=d;
	ack=a;
	updateID=id;
    }

    public void updateTill(IPosEngine engine) throws PosException {
	// When the data asks for it, the update runs on its own thread and this call returns at once.
	if (data.requestAsyncUpdate()) {
	    new DebugThread(new Background(engine)).start();
	}
	else {
	    updateTillImpl(engine);
	}
    }

    public int getUpdateID() {
	return updateID;
    }

    private void updateTillImpl(IPosEngine engine) throws PosException {
	data.updateTill(engine);
	// The ack is sent only after updateTill completes. If it throws, no ack goes back.
	engine.sendMail(new AckInput(engine.getSystemData().getHostName(), ack));
    }

    public class Background implements Runnable {

	private IPosEngine engine;

	public Background(IPosEngine engine) {
	    this.engine=engine;
	}

	public void run() {
	    try {
		updateTillImpl(engine);
	    }
	    catch(PosException ex) {
		// A background failure cannot reach the caller, so it is queued as an error instead.
		InputQueue.queueError(ex, false);
	    }
	}
    }
}
