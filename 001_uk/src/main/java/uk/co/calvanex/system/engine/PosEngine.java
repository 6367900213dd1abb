/*
 * Builds an engine configuration tied to an instance, which registers itself there under the
 * factory name and then initializes.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.iface2.IInstance;
import uk.co.calvanex.system.iface2.IInstanceComponent;

public class PosEngine extends ConfigInfo
{
	private static final long serialVersionUID = 4586676156780852408L;
	private static boolean firstEver = true;
	
	public PosEngine(boolean dummy)
	{
		// Only the first engine built with this constructor takes the shared instance, and every
		// later one gets a newly created instance.
		IInstanceComponent newInstance = firstEver ? SharedInstance.sharedInstance : Instance.createNewInstance();
		IInstance instance = newInstance.getInstance();
		if(firstEver) firstEver = false;
		setInstance(instance);
		instance.addComponent(PosEngineFactory.NAME,this);
		initialize();
	}
	
	public PosEngine() {
        
	}
}
