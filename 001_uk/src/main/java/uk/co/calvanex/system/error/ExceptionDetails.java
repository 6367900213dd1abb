package uk.co.calvanex.system.error;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.WriteAbortedException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.server.ServerCloneException;

import jpos.JposException;

public class ExceptionDetails
{
	/**
	 * Returns the nested throwable for each known wrapper type, and null for any other type. The
	 * null return ends the walks below.
	 */
	public static Throwable getDetail(Throwable t)
	{
		if ( t instanceof PosException )
		{
			return ((PosException)t).getDetail();
		}
		else if ( t instanceof FatalError )
		{
			return ((FatalError)t).getDetail();
		}
		else if ( t instanceof ExceptionInInitializerError )
		{
			return ((ExceptionInInitializerError)t).getException();
		}
		else if ( t instanceof InvocationTargetException )
		{
			return ((InvocationTargetException)t).getTargetException();
		}
		else if ( t instanceof WriteAbortedException )
		{
			return ((WriteAbortedException)t).detail;
		}
		else if ( t instanceof RemoteException )
		{
			return ((RemoteException)t).detail;
		}
		else if ( t instanceof ServerCloneException )
		{
			return ((ServerCloneException)t).detail;
		}
		else if ( t instanceof JposException )
		{
			return ((JposException)t).getOrigException();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Return the descriptive information for the specified throwable, and
	 * any nested throwables which it may have.
	 */
	public static String toString(Throwable t)
	{
		// t must be non-null; otherwise b stays null and b.toString() throws. Each level is
		// separated by a single space.
		StringBuffer b = null;

		while ( t != null )
		{
			if (b == null)
				b = new StringBuffer();
			else
				b.append(" ");
			b.append(t.toString());

			t = getDetail(t);
		}
		return b.toString();
	}

	/**
	 * Write stack traces for the specified throwable, and any
	 * nested throwables which it may have, to the specified
	 * PrintStream.
	 */
	public static void printStackTrace(Throwable t, PrintStream s)
	{
		// Each level prints its own trace. Levels that print their nested trace themselves make it
		// appear again here.
		while ( t != null )
		{
			t.printStackTrace(s);
			t = getDetail(t);
		}
	}

	/**
	 * Write stack traces for the specified throwable, and any
	 * nested throwables which it may have, to the specified
	 * PrintWriter.
	 */
	public static void printStackTrace(Throwable t, PrintWriter s)
	{
		while ( t != null )
		{
			t.printStackTrace(s);
			t = getDetail(t);
		}
	}
}
