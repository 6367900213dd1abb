package uk.co.calvanex.system.till.engine;

import java.util.Date;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.ITransactionLog;
import uk.co.calvanex.system.till.iface.IDataInput;

/**
 * An input from the server to the Mail Support asking the till to resend
 * its recent transaction logs.
 */
public class ResendInput extends Input implements IDataInput {

    private static final long serialVersionUID = 5722782177800388647L;

    private int resendRequest;
    private long ack;

    /**
     * Create an instance of the input.
     * @param r The date to send from, in days.
     * @param a The acknowledge number.
     */
    public ResendInput(int r, long a) {
	super("Mail.UpdateClient", new Long(a), true, false);
	resendRequest=r;
	ack=a;
    }

    public void updateTill(IPosEngine engine) throws PosException {
	ITransactionLog data=(ITransactionLog)engine.getSupportObject(
	  "TransactionLog");
	// resendRequest counts days since the epoch, at 86400000 ms per day, so 3 gives 259200000 ms.
	// The cast to long comes before the multiply because an int overflows past about 24 days.
	data.sendRecentLogsToServer(new Date(((long)resendRequest)*86400000));
	engine.sendMail(new AckInput(engine.getSystemData().getHostName(), ack));
    }

    public int getUpdateID() {
	// A resend is not tied to any update, so it reports 0.
	return 0;
    }
}
