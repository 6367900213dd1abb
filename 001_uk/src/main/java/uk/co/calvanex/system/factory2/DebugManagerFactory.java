package uk.co.calvanex.system.factory2;

import java.io.PrintStream;

import uk.co.calvanex.system.engine2.DebugManager;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the debug manager factory.
 */
public class DebugManagerFactory extends BasicManagerFactory {

	/**
	 * originalOut keeps System.out as it was when this class was loaded, so a later System.setOut
	 * leaves it unchanged.
	 */
	private static DebugManagerFactory f = new DebugManagerFactory();

	/** 
	 * A copy of the original System.out
	 */
	
	public static PrintStream originalOut = System.out; 
	
	/**
	 * Finds and returns a reference to the debug manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the debug manager active in the instance
	 */
	public static IDebugManager findDebugManager (IInstanceComponent ic) {
		return (IDebugManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new DebugManager();
	}

	/**
	 * One debug manager serves every instance and is held in the shared instance.
	 */
	@Override
	protected boolean shared () {
		return true;
	}
	
}
