/*
 * Declares a remote service that exposes server properties and date values in three types:
 * LocalDate, LocalTimestamp and java.util.Date.
 */
package uk.co.calvanex.system.common;

import java.util.Date;
import java.util.Properties;

import uk.co.calvanex.system.iface.IRemoteSupportServices;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTimestamp;

public interface IServerPropertiesSupport extends IRemoteSupportServices
{

    public abstract Properties getServerProperties();

    public abstract LocalDate getLocalDate();

    public abstract LocalTimestamp getLocalTimestamp();

    public abstract Date getDate();
}
