package uk.co.calvanex.system.device;

import java.util.Vector;

import jpos.BaseControl;
import jpos.JposException;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/** 
Opens JavaPOS controls and services through the ServiceFactory and 
notifies the registered listeners when a control is loaded.
*/
public class RemoteDevice
implements IRemoteDevice {

	private static Vector listeners = new Vector();

	public RemoteDevice() {
		super();
	}

    /// IRemoteDevice ///////////////////////////////////////////////////////////
    
	/* 
	 * @see uk.co.calvanex.system.device.IRemoteDevice#openControlImpl(java.lang.String, java.lang.String)
	 */
	public BaseControl openControlImpl(String className, String version) 
     throws JposException {
		BaseControl c = ServiceFactory.openControlImpl(className, version);
		for ( int i = 0; i < listeners.size(); i++ )
			((IControlLoadListener) listeners.elementAt(i)).controlLoaded(c);
		return c;
	}

	/* 
	 * @see uk.co.calvanex.system.device.IRemoteDevice#openServiceImpl(java.lang.String, java.lang.String, jpos.services.EventCallbacks)
	 */
	public BaseService openServiceImpl(
        String className, String version, EventCallbacks callbacks)
		throws JposException {
		return ServiceFactory.openServiceImpl(className, version, callbacks);
	}

	/* 
	 * Adds a listener that is notified when a control is loaded.
	 */
	public static void addControlLoadListener(IControlLoadListener l) {
		listeners.addElement(l);
	}
	
	/* 
	 * Removes a control load listener.
	 */
	public static void removeControlLoadListener(IControlLoadListener l) {
		listeners.removeElement(l);
	}
}
