/*
 * Gives callers the JVM system properties and two kinds of time: the configured system date and
 * timestamp from the shared configuration's system data, and the machine clock.
 */
package uk.co.calvanex.system.common;

import java.util.Date;
import java.util.Properties;

import uk.co.calvanex.system.base.BasicRemoteSupport;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTimestamp;

/**
 * Access to server properties
 */
public class ServerPropertiesSupport extends BasicRemoteSupport implements
        IServerPropertiesSupport {

    public Properties getServerProperties() {
       return System.getProperties();
    }    
    
    public LocalDate getLocalDate() {
        return Configuration.getConfigInfo().getSystemData().getLocalDate();
    }
    
    public LocalTimestamp getLocalTimestamp() {
        return Configuration.getConfigInfo().getSystemData().getLocalDateTime();
    }
    
    public Date getDate() {
        // Reads the machine clock at call time, so it can differ from the configured date and
        // timestamp above.
        return new Date();
    }
    
}
