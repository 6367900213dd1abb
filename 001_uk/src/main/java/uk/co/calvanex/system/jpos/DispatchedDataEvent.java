/*
 * Data event with a preDispatch hook that BasicService calls just before firing it.
 */
package uk.co.calvanex.system.jpos;

import jpos.events.DataEvent;

public class DispatchedDataEvent extends DataEvent
{
	public DispatchedDataEvent(Object source, int status)
	{
		super(source, status);
	}

	protected void preDispatch(){}
}
