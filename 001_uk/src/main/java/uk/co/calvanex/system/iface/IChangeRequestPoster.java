/*
 * Sends IChangeRequest objects to a queue named by factory and queue names plus a naming factory
 * and naming URL, with commit, rollback and a terminate call for tidying up.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.VException;

public interface IChangeRequestPoster {

	public String getFactoryName();

	public void setFactoryName(String value);

	public String getQueueName();

	public void setQueueName(String value);

	public String getNamingFactory();

	public void setNamingFactory(String value);

	public String getNamingURL();

	public void setNamingURL(String value);

	public void post(IChangeRequest request) throws VException;

	public void commit() throws VException;

	public void rollback() throws VException;

	// tidy up when finished
	public void terminate();

} // IChangeRequestPoster
