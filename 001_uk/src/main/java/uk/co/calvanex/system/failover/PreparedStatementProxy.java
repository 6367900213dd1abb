/*
 * Forwards PreparedStatement calls to a real statement and records the parameter setters. After a
 * failover, the SQL is prepared again on the reconnected connection, the recorded values are
 * reapplied, and the failed call is repeated once. Result sets it returns are wrapped in
 * ResultSetProxy with a link back to this proxy.
 */
package uk.co.calvanex.system.failover;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PreparedStatementProxy extends JdbcProxy {
   private FailoverDriver driver;
   private ConnectionProxy conn;
   PreparedStatement stmt;
   String sql;

   /**
    * One recorded setter call. reapply runs it against whatever stmt the outer proxy holds at that
    * moment, so it reaches the newly prepared statement.
    */
   class Parameter {
      private Method method;
      private Object[] args;

      Parameter(Method method, Object[] args) {
         this.method = method;
         this.args = args;
      }

      void reapply()
         throws SQLException
      {
         // Reflection and non-SQL failures are rewrapped so callers only ever see SQLException.
         try {
            method.invoke(stmt, args);
         } catch (IllegalAccessException e) {
            throw new SQLException(e.toString());
         } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof SQLException)
               throw (SQLException) t;
            throw new SQLException(t.toString());
         }
      }
   }

   /**
    * Slot n-1 holds the latest setter for parameter n. nrParameters is the highest index set since
    * the last clearParameters.
    */
   private Parameter[] parameters = new Parameter[8];
   private int nrParameters;

   public PreparedStatementProxy(
      FailoverDriver driver, ConnectionProxy conn,
      PreparedStatement stmt, String sql)
      throws SQLException
   {
      super(driver);
      this.driver = driver;
      this.conn = conn;
      this.stmt = stmt;
      this.sql = sql;
   }

   /**
    * Prepares the statement again through the connection proxy, which reconnects first, then
    * replays the parameters and runs the query. The result set is returned unwrapped.
    */
   ResultSet reExecuteQuery() throws SQLException {
      stmt = conn.rePrepareStatement(sql);
      reapplyParameters();
      return stmt.executeQuery();
   }

   public Object invoke(Object proxy, Method method, Object[] args)
      throws Throwable
   {
      Object ret;
      try {
         ret = method.invoke(stmt, args);
      } catch (Throwable e) {
         Throwable t = e;
         if (t instanceof InvocationTargetException) {
            t = ((InvocationTargetException) t).getTargetException();
         }
         if (!isFailover(t)) {
            throw t;
         }
         stmt = conn.rePrepareStatement(sql);
         reapplyParameters();
         try {
            ret = method.invoke(stmt, args);
         } catch (InvocationTargetException e2) {
            throw e2.getTargetException();
         }
      }

      // Recording happens only after the call succeeded. It covers only set methods with exactly
      // two arguments whose first is an Integer; others, such as three-argument setters, are not
      // replayed.
      String name = method.getName();
      if (name.startsWith("set")) {
         if (args != null && args.length==2 && args[0] instanceof Integer) {
            int n = ((Integer) args[0]).intValue();
            if (nrParameters<n)
               nrParameters = n;
            // Grows the array to twice the index: setting parameter 10 when there are 8 slots
            // gives 20 slots.
            if (parameters.length<n) {
               Parameter[] p = new Parameter[n*2];
               System.arraycopy(parameters, 0, p, 0, parameters.length);
               parameters = p;
            }
            parameters[n-1] = new Parameter(method, args);
         }
      } else if (name.equals("clearParameters")) {
         for (int i=0; i<nrParameters; i++) {
            parameters[i] = null;
         }
         nrParameters = 0;
      }

      if (ret instanceof ResultSet) {
         ret = (ResultSet) Proxy.newProxyInstance(
                      getClass().getClassLoader(),
                      new Class[] {ResultSet.class},
                      new ResultSetProxy(driver, this, (ResultSet) ret));
      }

      return ret;
   }

   private void reapplyParameters() throws SQLException {
      for (int i=0; i<nrParameters; i++) {
         if (parameters[i]!=null)
            parameters[i].reapply();
      }
   }
}
