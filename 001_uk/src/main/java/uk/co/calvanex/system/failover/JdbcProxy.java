/*
 * Base invocation handler for JDBC proxies; subclasses implement invoke and use isFailover to ask
 * the driver whether a caught error calls for failover.
 */
package uk.co.calvanex.system.failover;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

abstract class JdbcProxy implements InvocationHandler
{
	private FailoverDriver driver;

	JdbcProxy(FailoverDriver driver)
	{
		this.driver = driver;
	}

	boolean isFailover(Throwable t)
	{
		// Reflective calls wrap the real error, so one level is unwrapped; a non-SQLException
		// never counts as failover.
		if (t instanceof InvocationTargetException)
		{
			t = ((InvocationTargetException)t).getTargetException();
		}
		if (!(t instanceof SQLException)) return false;

		return driver.isFailover((SQLException)t);
	}

    public abstract Object invoke(Object proxy, Method method, Object[] args)
	throws Throwable;

}
