package uk.co.calvanex.system.iface2;

/**
 *<p>An instance cannot access its container instance. <p>
 */
public interface IInstance {
    /**
     * Components are stored and fetched by name, so getComponent and addComponent must use the
     * same name.
     */
    IInstanceComponent getComponent(String name);
    void addComponent(String name, IInstanceComponent component);
    void terminate();
    String getDebugName();
 }
