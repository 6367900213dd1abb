/*
 * Declares a component that opens JavaPOS device controls by control class and logical name, using
 * a settable remote server name.
 */
package uk.co.calvanex.system.iface2;

import jpos.BaseControl;
import jpos.JposException;

public interface IJposControlManager extends IInstanceComponent {
    String getRemoteServerName();
    void setRemoteServerName(String serverName);
    /**
     * A failure to open surfaces as JposException.
     */
    BaseControl openControl(String controlClass, String logicalName) throws JposException;
}
