package uk.co.calvanex.system.common.remote.http;

import uk.co.calvanex.system.common.remote.IServerPropertiesSupportEx;

public class ServerPropertiesSupportFactory {
    /**
     * The HTTP stub sends every call through GeneralRequestor to the configured servletURL, so
     * the host name is not used.
     */
    public static IServerPropertiesSupportEx newServerPropertiesSupport(String hostname) {
        return new ServerPropertiesSupportStub();
    }
}
