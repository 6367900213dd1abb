/*
 * Every constructor forwards its arguments unchanged to the matching PosException constructor and
 * adds no state. Callers pass a message with up to four parameter objects, a detail throwable, or
 * an IData. The full source, message, detail and data form is protected, so only subclasses and
 * this package can set a source.
 */
package uk.co.calvanex.system.error;

import uk.co.calvanex.system.iface.IData;

/**
 * The standard superclass for exceptions, which for the most
 * part convey something that the cashier should know about.
 */
public class VException extends PosException
{
	private static final long serialVersionUID = 2116308372963781246L;

	protected VException(String source, String message, Throwable detail, IData data)
	{
		super(source, message, detail, data);
	}

	public VException(String message)
	{
		super(message);
	}
	
	public VException(String message, Throwable detail)
	{
		super(message,detail);
	}
	
	public VException(String message, Object param1)
	{
		super(message,param1);
	}

	public VException(String message, Object param1, Object param2)
	{
		super(message,param1,param2);
	}

	public VException(String message, Object param1, Object param2, Object param3)
	{
		super(message,param1,param2,param3);
	}

	public VException(String message, Object param1, Object param2, Object param3, Object param4)
	{
		super(message,param1,param2,param3,param4);
	}

	public VException(String message, IData data)
	{
		super(message,data);
	}
}
