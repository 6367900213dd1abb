package uk.co.calvanex.system.common.remote.http;

import uk.co.calvanex.system.common.remote.IServerFileSystemEx;

public class ServerFileSystemFactory {
    /**
     * The HTTP stub sends every call through GeneralRequestor to the configured servletURL, so
     * the host name is not used.
     */
    public static IServerFileSystemEx newServerFileSystem(String hostname) {
        return new ServerFileSystemStub();
    }
}
