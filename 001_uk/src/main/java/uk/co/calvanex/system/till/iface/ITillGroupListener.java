package uk.co.calvanex.system.till.iface;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.till.event.TillGroupEvent;
import uk.co.calvanex.system.till.event.TillGroupResendEvent;

/**
 * Callbacks for till group changes. Each may throw PosException back to whoever fires the event.
 */
public interface ITillGroupListener {

	//Till - new till group list available
	public void tillGroupListChanged(TillGroupEvent se) throws PosException;
	
	//Till - new data packet
	public void dataUpdateAvailable(TillGroupEvent se) throws PosException;
	
	//Till - need recache
	public void rebuildCacheNow(TillGroupEvent se) throws PosException;

	//Till - resend request
	public void requestResend(TillGroupResendEvent se) throws PosException;
	
}
