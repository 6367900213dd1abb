/*
 * Receives the counter's new running total after each add.
 */
package uk.co.calvanex.system.codegen2.rmi.test;

public interface ICounterListener {
	void totalChanged(int total);
}
