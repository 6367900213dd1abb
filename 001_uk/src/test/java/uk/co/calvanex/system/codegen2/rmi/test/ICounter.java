package uk.co.calvanex.system.codegen2.rmi.test;

/**
 * An interface with a listener, for MakeRemoteTest: add raises the total and tells each listener.
 */
public interface ICounter {
	void add(int amount);

	void addCounterListener(ICounterListener listener);

	void removeCounterListener(ICounterListener listener);
}
