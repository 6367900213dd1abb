package uk.co.calvanex.system.failover;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetProxy extends JdbcProxy
{
	private PreparedStatementProxy stmt;
	private ResultSet res;
	/**
	 * Counts the next() calls that returned normally, including one that returned false.
	 */
	private int count;

	public ResultSetProxy(FailoverDriver driver, PreparedStatementProxy stmt, ResultSet res)
	throws SQLException
	{
		super(driver);
		this.stmt = stmt;
		this.res = res;
	}


	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	throws Throwable
	{
		boolean isNext = method.getName().equals("next");
		Object ret;
		try
		{
			ret = method.invoke(res, args);
		}
		catch (Throwable ex)
		{
			Throwable t = ex;
			if (t instanceof InvocationTargetException)
			{
				t = ((InvocationTargetException)t).getTargetException();
			}
			if (!isFailover(t)) throw t;

			res = stmt.reExecuteQuery();
			// Skip the rows already read before the failover.
			// Example: after 3 rows were read, a failing 4th next() skips 3 rows on the new
			// result and then retries.
			for (int i = 0; i < count; i++)
			{
				res.next();
			}
			try
			{
				ret = method.invoke(res, args);
			}
			catch (InvocationTargetException ite)
			{
				throw ite.getTargetException();
			}
		}
		if (isNext)
		{
			count++;
		}
		return ret;
	}
}
