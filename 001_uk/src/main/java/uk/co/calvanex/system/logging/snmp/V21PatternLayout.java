package uk.co.calvanex.system.logging.snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * PatternLayout that prefixes each formatted event with the short local host name.
 * 
 */

public class V21PatternLayout extends PatternLayout {

    /**
     * Constructor for V21PatternLayout.
     */
    public V21PatternLayout() {
        super();
    }

    /**
     * Add the node name before the log data.  We normally want to be able to see this when
     * viewing logs.
     * 
     * @see org.apache.log4j.Layout#format(LoggingEvent)
     */
    public String format(LoggingEvent event) {
        String hostName = null;
        try {
            // The host name is looked up on every call. Only the part before the first dot is
            // kept, e.g. "node1.site.local" becomes "node1".
            hostName = InetAddress.getLocalHost().getHostName();
            int dotIndex = hostName.indexOf(".");
            if (hostName != null && dotIndex != -1) {
                hostName = hostName.substring(0, dotIndex);
            }
        } catch (UnknownHostException e) {
            hostName = "UnknownHost";
        }
        // No separator is added, so the conversion pattern must supply one at its start.
        return hostName + super.format(event);
    }

}
