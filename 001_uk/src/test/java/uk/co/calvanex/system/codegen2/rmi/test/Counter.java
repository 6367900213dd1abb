/*
 * Keeps a running total and passes the new total to each registered listener after every add.
 * Vector synchronizes each call, and removal matches by equals, so the listener removed must equal
 * the one added.
 */
package uk.co.calvanex.system.codegen2.rmi.test;

import java.util.Vector;

/**
 * The local ICounter that the generated CounterServer serves.
 */
public class Counter implements ICounter {
	private final Vector<ICounterListener> listeners = new Vector<ICounterListener>();
	private int total;

	public void add(int amount) {
		total += amount;
		for (ICounterListener listener : listeners)
			listener.totalChanged(total);
	}

	public void addCounterListener(ICounterListener listener) {
		listeners.add(listener);
	}

	public void removeCounterListener(ICounterListener listener) {
		listeners.remove(listener);
	}
}
