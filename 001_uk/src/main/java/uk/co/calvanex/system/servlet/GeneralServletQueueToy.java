/*
 * Binds a queue connection factory and a queue from JMSQueueFactory into the naming context under
 * the given names, only on the first call across all instances, guarded by a static flag.
 */
package uk.co.calvanex.system.servlet;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import uk.co.calvanex.util.tcpip.jms.JMSQueueFactory;

public class GeneralServletQueueToy extends GeneralServletQueue
{
	private static boolean started = false;
	
	protected void setupQueues(ServletConfig config, Context context, String queueName, String factoryName) throws ServletException
	{
		if (! started)
		{
			// Set before binding, so a failed rebind is not attempted again by later calls.
			started = true;
			
			try
			{
				context.rebind(factoryName, JMSQueueFactory.createQueueConnectionFactory());
				context.rebind(queueName, JMSQueueFactory.createQueue());
			}
			catch (NamingException e)
			{
				throw new ServletException(e);
			}
		}
	}
}
