/*
 * Factory that creates PosEngine instances and finds the engine tied to an instance component
 * through the BasicManagerFactory lookup; NAME is the identifier of a throwaway factory.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.factory2.BasicManagerFactory;
import uk.co.calvanex.system.iface2.IInstanceComponent;

public class PosEngineFactory extends BasicManagerFactory
{  
    public static final String NAME = new PosEngineFactory().identifier();

    public static IPosEngineEx findPosEngine(IInstanceComponent component)
    {
        return (IPosEngineEx)(new PosEngineFactory()).findManager(component);
    }

    protected IInstanceComponent createManager()
    {
        return new PosEngine();
    }
}
