/*
 * Callback told to shut down the container identified by name; it returns nothing.
 */
package uk.co.calvanex.system.iface;

public interface IContainerShutdownListener {

    //============================================================================
    // shutdown a container
    //
    // return: none
    //============================================================================
    public void shutdown(String containerName);

}
