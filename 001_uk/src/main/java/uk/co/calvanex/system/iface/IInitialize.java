/*
 * Setup hook that receives the POS engine and may throw any Exception.
 */
package uk.co.calvanex.system.iface;

public interface IInitialize {
    public void initialize(IPosEngine posEngine) throws Exception;
}
