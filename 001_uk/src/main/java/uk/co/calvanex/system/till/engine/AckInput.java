package uk.co.calvanex.system.till.engine;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.till.iface.IAckInput;

/**
 * An input from the till remote client to the Mail Support to signal
 * that data has been sent or received.
 */
public class AckInput extends Input implements IAckInput {

    private static final long serialVersionUID = 6324491471533607934L;

    private long ack;

    /**
     * Create an instance of the input.
     */
    public AckInput(String hostName, long ackNumber) {
	// The host name is passed as the input's value, and getHostName reads it back from there.
	super("Server.UpdateClient", hostName, true, false);
	ack=ackNumber;
    }

    public String getHostName() {
	return stringValue();
    }

    public long getAck() {
	return ack;
    }
}
