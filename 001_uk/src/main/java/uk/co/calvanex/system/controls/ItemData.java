/*
 * Carries only a source name and an event name as an input; every value accessor returns null,
 * zero or false, so callers can use it only to identify where an event came from.
 */
package uk.co.calvanex.system.controls;

import java.util.Date;

import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.util.LocalDateTime;

public class ItemData implements IInput
{
	private String eventName = null;
	private String sourceName = null;

	public ItemData( String sourceName, String eventName )
	{
		this.eventName = eventName;
		this.sourceName = sourceName;
	}

	public ItemData( String eventName )
	{
		this.eventName = eventName;
	}

	public String stringValue() { return null; }
	public long longValue() { return 0L; }
	public ICurrency currencyValue() { return null; }
	public Date dateValue() { return null; }
	public LocalDateTime localDateValue() { return null; }
	public boolean isChanged() { return false; }
	public boolean isVisible() { return false; }
	public boolean keepPreviousInput() { return false; }
	
	/**
	 * With the one-argument constructor sourceName stays null, so string concatenation gives
	 * "null.<eventName>".
	 */
	public String sourceName()
	{
		return sourceName+'.'+eventName;
	}
}
