package uk.co.calvanex.system.iface;

// +++++++++++++++++++++++++++++++
//
// Methods common to all Cashdrawers

public interface ICashDrawer extends IDevice
{
    void openDrawer();

    boolean isOpen();
    
    /**
     * There is no general close call; only the simulated drawer can be closed from code.
     */
    void closeSimulatedDrawer();

}
