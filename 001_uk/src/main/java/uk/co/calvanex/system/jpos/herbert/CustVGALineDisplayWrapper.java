/*
 * Acts as a line display with no device behind it. Connecting and disconnecting do nothing, and it
 * reports fixed geometry and graphics capability. Live-weight text goes to a single static
 * listener shared by all instances, and clearing the text sends it an empty string. Graphics
 * output is ignored.
 */
package uk.co.calvanex.system.jpos.herbert;

import jpos.JposException;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Line display wrapper that passes live weight text on to a registered
 * on-screen listener.
 */
public class CustVGALineDisplayWrapper extends LineDisplayWrapper {

	static final ILogHandler log = IDebug.debug
			.getLogHandler("LineDisplayPlusCustDisplayWrapper");
	
	/**
	 * Static, so the last setListener call applies to every instance. While it is null, weight
	 * text is dropped.
	 */
	static ICustVGALiveWeighListener listener;

	public CustVGALineDisplayWrapper(String name) {
		super(name);
	}

    /*
     * No connection is needed.
     */
    @Override
    public synchronized void connect() throws JposException {
    }

    
    /*
     * Always reports graphics capability.
     */
    @Override
    public synchronized boolean getCapGraphics() throws JposException {
    	return true;
    }

    
    @Override
    public synchronized int getPixelsPerRow() {
    	return 120;
    }
    
    
    @Override
    public synchronized int getDeviceColumns() {
    	return 20;
    }
    
    
    @Override
    public synchronized int getPixelsPerColumn() {
    	return 12;
    }
    
    
    /*
     * No connection to close.
     */
    @Override
    public synchronized void disconnect() throws JposException {
    }
    

    @Override
    public synchronized void clearText() throws JposException {
    	// Clear the listener's weight text.
		if (listener != null)
			listener.weightChanged("");
    }
    
    
    @Override
    public synchronized void displayLiveWeight(int row, int column, String data)
    throws JposException {
    	// Passes the text unchanged and ignores row and column.
    	if (listener != null)
    		listener.weightChanged(data);
    }
    
    
    @Override
    public synchronized void displayLiveGraphics(
    		int								row,
    		int								column,
    		boolean							pixels[][])
    throws JposException {
    }
    
    
	public static ICustVGALiveWeighListener getListener() {
		return listener;
	}

	/**
	 * Logs the new listener and replaces the previous one; passing null stops forwarding.
	 */
	public static void setListener(ICustVGALiveWeighListener listener) {
		log.logTrace("CustVGALiveWeigh screen component registered with display wrapper: "
				+ listener);
		CustVGALineDisplayWrapper.listener = listener;
	}
	
}
