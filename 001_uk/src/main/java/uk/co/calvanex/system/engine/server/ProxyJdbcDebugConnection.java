/*
 * Wraps a JDBC connection in a dynamic proxy that prints each call to standard output, once on
 * entry with its arguments and once on return with its result or exception. Any Connection,
 * Statement or ResultSet that a call returns is wrapped the same way one level deeper. Each
 * printed line shows the current thread and then the ids of up to three levels. Without verbose,
 * calls whose names start with get, set, is or was are not printed.
 */
package uk.co.calvanex.system.engine.server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Diagnostic wrapper for jdbc connections.
 */
public class ProxyJdbcDebugConnection
 implements InvocationHandler
{

  private Object helper;
  private Object  proxy;
  private Object [] levels = new Object [3];
  private boolean verbose;
  private String diagnosticString;

  public ProxyJdbcDebugConnection(Connection conn,boolean verbose)
  {
      this.verbose = verbose;
      levels[0]    = this;
      initialize(conn,Connection.class);
      diagnosticString = makeDiagnosticString();
  }
  /**
   * Copies the parent's levels up to the first empty slot and puts itself there, so a statement
   * under a connection sits at index 1; when all three slots are full, the child keeps its
   * parent's ids.
   */
  private ProxyJdbcDebugConnection(Object [] parentLevels,boolean verbose)
  {
      this.verbose = verbose;
      for (int i=0; i < levels.length;i++)
      {
          if (parentLevels[i] == null)
          {
              levels[i] = this;
              break;
          }
          levels[i] = parentLevels[i];
      }
      diagnosticString = makeDiagnosticString();
  }
  
  public Connection proxy()
  {
        return (Connection) proxy;
  }
  
  private Object  initialize(Object helper, Class theInterface)
  {
      this.helper = helper;
      this.proxy  = Proxy.newProxyInstance(helper.getClass().getClassLoader(), 
                  new Class[]{theInterface},
                  this );
      return proxy;
  }
  
  public Object invoke(Object proxy, Method method, Object[] args)
     throws Throwable 
  {
  	try
    {
        diagnostics(true,method,args);
        Object retcode = method.invoke( helper, args );
        if (retcode instanceof Connection || retcode instanceof Statement || retcode instanceof ResultSet)
        {
            ProxyJdbcDebugConnection nextLevel = new ProxyJdbcDebugConnection(levels,verbose);
            Class type = method.getReturnType();
            // A return type that is not an interface, such as Object, cannot be proxied, so the
            // interface is chosen from the returned object instead.
            if (! type.isInterface())
                type = (retcode instanceof Connection) ? Connection.class
                     : (retcode instanceof Statement) ? Statement.class : ResultSet.class;
            retcode = nextLevel.initialize( retcode, type );
            // Logs the new handler, whose toString is its id, so the return line names the level
            // just created.
            diagnostics(false,method,nextLevel);
        }
        else
        {
            diagnostics(false,method,retcode);
        }
        return retcode;
    }
    catch( Throwable e )
    {
       Throwable t= e;
       if( e instanceof InvocationTargetException ) {
          t = ((InvocationTargetException)e).getTargetException();
       }
       diagnostics(false,method,t);
       throw t;
     
     }
  }

  public String toString()
  {
  		return diagnosticString;
  }
  
  /**
   * Pads the hash to eight hex digits, so 1a2b becomes 00001a2b and the level columns line up.
   */
  private String makeDiagnosticString()
  {
	  String hex = Integer.toHexString(hashCode());
	  while (hex.length() < 8)
	  	hex = "0" + hex;
	  return hex;
  }
  
  private void diagnostics(boolean incoming,Method m,Object param)
  {
      String n = m.getName();
      // These are skipped to keep Object calls on the proxies out of the log.
      if (n.equals("equals") || n.equals("hashCode") || n.equals("toString"))
          return;
      if (! verbose && (n.startsWith("get") || n.startsWith("set") || n.startsWith("is") || n.startsWith("was")))
          return;
      
      StringBuffer b = new StringBuffer ();
      b.append(Thread.currentThread());
      for (int i=0; i < levels.length; i++)
      {
          // An empty level prints as nine spaces, the width of a separator and an id, so the
          // columns stay aligned.
          if (levels[i] == null)
              b.append( "         ");
          else
              b.append(' ').append(levels[i]);
      }
      b.append( ' ').append( (incoming)? '+' : '-').append( n);

      if (incoming)
      {
      		b.append('(');

		    // Methods with no arguments arrive with a null array and print as empty parentheses.
		    if (param instanceof Object [])
		    {
                Object [] params = (Object [])param;
		        for (int i=0; i < params.length; i++)
		        {
		            if (i > 0)
		                b.append(',');
	                b.append(params[i]);
		        }
		    }
		    else if (param != null)
		        b.append( param);

      		b.append(')');
      }
      else if (param != null)
          b.append(' ').append( param);

      System.out.println(b);
      
  }
}
