package uk.co.calvanex.system.codegen2.rmi.test;

import java.util.List;
import java.util.Vector;

/**
 * Records the totals it hears (also the local class of the generated CounterListenerServer).
 */
public class CounterListener implements ICounterListener {
	public final List<Integer> totals = new Vector<Integer>();

	public void totalChanged(int total) {
		totals.add(total);
	}
}
