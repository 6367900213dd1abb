/*
 * Wraps a JDBC connection in a dynamic proxy that tracks every Statement returned through it, each
 * wrapped in a nested handler that shares one list. Closing the connection proxy first notifies
 * the callback with the proxy and the wrapped connection, then closes each tracked statement
 * proxy, which removes itself from the shared list, and finally forwards close. Callers must use
 * the object from proxy(), since calls made directly on the wrapped connection skip this tracking.
 */
package uk.co.calvanex.system.engine.server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Handle connection close option.
 *
 * Closing the connection closes all statements created through it and
 * notifies the callback.
 */
public class ProxyJdbcCloseConnection implements InvocationHandler
{
    protected Object helper;
    private Object  proxy;
    private Vector  statements;
    private ICallback callback;
	private boolean closed;

    public ProxyJdbcCloseConnection(Connection conn, ICallback callback)
    {
        this.callback = callback;
        statements    = new Vector ();
        initialize(conn,Connection.class);
    }

    /**
     * Builds the nested handler for a statement, which has no callback and shares the parent's
     * list so that its close can remove it.
     */
    private ProxyJdbcCloseConnection(Vector statements)
    {
        this.statements = statements;
    }

    public Connection proxy()
    {
        return (Connection) proxy;
    }

    /**
     * The proxy implements only the given interface and uses the wrapped object's class loader.
     */
    private Object  initialize(Object helper, Class theInterface)
    {
        this.helper    = helper;
        this.proxy     = Proxy.newProxyInstance(helper.getClass().getClassLoader(),
            new Class[]{theInterface},
            this );

        return proxy;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
    	// Once closed, isClosed reports true, a second close does nothing, equals/hashCode/toString
    	// still work and every other call throws. Each statement proxy tracks its own state.
    	if (closed)
    	{
    		String name = method.getName();
    		if (name.equals("isClosed"))
    			return Boolean.TRUE;
    		if (name.equals("close"))
    			return null;
    		if (!name.equals("equals") && !name.equals("hashCode") && !name.equals("toString"))
    			throw new SQLException("Connection Closed");
    	}
    	
        try
        {
            // closed is set before the call is forwarded, so the proxy reports closed even if the
            // underlying close then throws.
            if (method.getName().equals("close"))
            {
                if (helper instanceof Connection)
                {
                    if (callback != null)
                        callback.connectionClosed((Connection) proxy, (Connection) helper);

                    // closing a statement removes it from the list, so iterate over a copy
                    for (Enumeration openStatements = new Vector(statements).elements();
                        openStatements.hasMoreElements();)
                    {
                        try
                        {
                            ((Statement)openStatements.nextElement()).close();
                        }
                        catch (SQLException e)
                        {
                            // keep going so the remaining statements and the connection still close
                        }
                    }
                }
                else if (helper instanceof Statement)
                    removeFrom(statements,proxy);

            	closed = true;
            }

            Object retcode = method.invoke( helper, args );

            if (retcode instanceof Statement)
            {
                ProxyJdbcCloseConnection nextLevel = new ProxyJdbcCloseConnection(statements);
                // The proxy implements the declared return type, for example PreparedStatement for
                // prepareStatement, so callers can still cast to it.
                retcode = nextLevel.initialize(retcode,method.getReturnType());
                statements.addElement(retcode);
            }

            return retcode;

        }
        catch( Throwable e )
        {
            // Rethrowing the cause lets the caller see the driver's own SQLException; throwing the
            // reflection wrapper would surface as an UndeclaredThrowableException.
            Throwable t= e;
            if( e instanceof InvocationTargetException ) {
               t = ((InvocationTargetException)e).getTargetException();
            }

            throw t;
        }
    }

    /**
     * Compares by identity, because equals on a proxy element would be routed through invoke to
     * the wrapped statement.
     */
    private static void removeFrom(Vector v,Object o)
    {
        for (int i=0; i < v.size(); i++)
            if (v.elementAt(i) == o)
            {
                v.removeElementAt(i);
                return;
            }
    }

    public static interface ICallback
    {
        void connectionClosed(Connection connection,Connection wrapped);
    }

}
