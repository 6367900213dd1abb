package uk.co.calvanex.system.iface2;

/** 
 *<p>An instance component can access its container instance. <p>
 */  
public interface IInstanceComponent {
    IInstance getInstance();
    /**
     * setInstance provides the back link that IInstance itself never offers.
     */
    void setInstance(IInstance instance);
    void initialize();
    void terminate();
    String getDebugName();
}
