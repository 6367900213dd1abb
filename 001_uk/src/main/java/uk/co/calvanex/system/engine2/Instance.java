/*
 * Keeps one instance's components in a table keyed by class name. createNewInstance makes the
 * instance its own owner before initialising it, and terminate passes on to every stored component
 * just once.
 */
package uk.co.calvanex.system.engine2;

import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.iface2.IInstance;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
POS instance holding its named components.
*/
public class Instance extends BasicManager implements IInstance,IInstanceComponent {
	private Hashtable hash = new Hashtable();
	private static int counter = 0;

	/**
	 * Each construction takes the counter's current value and then increments it, so the first
	 * instance's name ends in 0 and the second's in 1.
	 */
	private String debugName = getManagerName()+" "+(counter++);
	private boolean terminated;
	
	private Instance() {}
	
	public static IInstanceComponent createNewInstance() {
		Instance instance = new Instance();
		instance.setInstance(instance);
		instance.initialize();
		return instance;
	}
	
	public IInstanceComponent getComponent(String className) {
		return (IInstanceComponent)hash.get(className);
	}
	
	public void addComponent(String className, IInstanceComponent component) {
		// A second add under the same className replaces the earlier component.
		hash.put(className,component);
	}

	/**
	Terminate all components once
	*/
	public void terminate() {
		// Because of this flag, repeat calls do nothing, so no component is terminated twice.
		if (!terminated) {
			terminated = true;
			Enumeration elements = hash.elements();
			while(elements.hasMoreElements()) {
				((IInstanceComponent)elements.nextElement()).terminate();
			}
		}
	}

	public String getDebugName() {
		return debugName;
	}

}
