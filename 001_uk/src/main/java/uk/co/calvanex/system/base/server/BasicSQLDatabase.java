/*
 * Wraps JDBC access for a data module and keeps up to two SQLFixConn wrappers per instance: slot 0
 * for reads and slot 1 for updates. Both slots can be one object when the driver keeps cursors
 * open across commits. The constructor probes the database once to decide on that sharing, record
 * schema versions and detect an old ODBC bridge, then closes its probe connection. findConnection
 * fills the slots on demand from a single spare or a new connection, while commit, free and
 * terminate release them by closing, parking as spare or destroying. Settings come from
 * configuration bound once per class, and setting both remotePost and remoteRead removes the need
 * for any JDBC connection.
 */
package uk.co.calvanex.system.base.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.engine.server.SQLFix;
import uk.co.calvanex.system.engine.server.SQLFixConn;
import uk.co.calvanex.system.engine.server.SQLFixConnTiming;
import uk.co.calvanex.system.error.DuplicateInsertException;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.VersionManagerFactory;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixConn;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.DatabaseManager;
import uk.co.calvanex.system.util.ModeStopwatch;
import uk.co.calvanex.util.ICloneable;
import uk.co.calvanex.util.Suicide;

public abstract class BasicSQLDatabase implements IDatabaseConnection,
  ICloneable
{
  public BasicSQLDatabase(String url, String user, String password)
      throws SQLException
  {
    this(null,url,user,password,null);
  }

  /**
   * A non-null name registers the driver for url and selects a per-name date conversion setting; a
   * null name uses the default setting.
   */
  public BasicSQLDatabase(String name, String url, String user,
      String password, String driver) throws SQLException
  {
    this.url=url;
    this.user=user;
    this.password=password;

    if (log.isLogTraceEnabled())
      log.logTrace("BasicSQLDatabase: opening "+url+" as user "+user+".");

    if (name!=null)
      DatabaseManager.setDriver(name,url,driver);

    // When reads and posts are both remote no JDBC connection is opened, so shareConnection stays
    // false, no version is loaded and dtConv stays null, which newConnection treats as no
    // conversion.
    if (remoteRead.value && remotePost.value) {
      //not needed at all!
      if (log.isLogTraceEnabled())
	log.logTrace("BasicSQLDatabase: no SQL connection required.");

      return;
    }

    Connection connection=DatabaseManager.getConnection(url,user,password);

    DatabaseMetaData meta;
    try {
    meta=connection.getMetaData();

    //if the driver cannot report this, assume the connection can be shared
    try {
      // Sharing one connection between reads and updates only works when a commit on the update
      // side leaves the read side's open cursors usable.
      shareConnection=meta.supportsOpenCursorsAcrossCommit();
    }
    catch(Exception e){
      shareConnection=true;
    }

    // load up the database version, if available
    if (config.getDynamicBoolean("beanstore.forceCache").value)
    	setCacheVersion(connection);
    else
        setCDBVersion(connection);

    if (log.isLogTraceEnabled())
    {
      log.logTrace("BasicSQLDatabase: Database "+
		   meta.getDatabaseProductName()+" version "+
		   meta.getDatabaseProductVersion()+".");
      log.logTrace("BasicSQLDatabase: Driver "+
		   meta.getDriverName()+" version "+
		   meta.getDriverVersion()+" ("+
		   meta.getDriverMajorVersion()+"."+
		   meta.getDriverMinorVersion()+").");
      log.logTrace("BasicSQLDatabase: shareConnection="+
		   Boolean.toString(shareConnection));
    }

    // Configuration overrides what the driver reports, and cursorsClosedByCommit wins when both
    // flags are set.
    if (forceShareFalse.value)
      shareConnection=false;
    else if (forceShareTrue.value)
      shareConnection=true;

    }
    finally {
      // The probe connection is closed on every path, so a failed metadata or version query still
      // releases it before the exception leaves the constructor.
      connection.close();
    }

    // Only drivers reporting a major version below 2 and a minor version below 2000 on an ODBC URL
    // are checked. The native call confirms its library loads, and success enables memory
    // reporting in commit traces.
    if (url.startsWith("jdbc:odbc:") && meta.getDriverMajorVersion()<2 &&
	meta.getDriverMinorVersion()<2000)
    {
      try {
	getMemoryAllocation();
	usingOdbc=true;
      }
      catch(UnsatisfiedLinkError e){
	log.logError("BasicSQLDatabase: "+
		     "Incorrect version of JdbcOdbc.dll.",e);
	Suicide.die(0);
      }
    }

    // For name X the key is beanstore.server.convertDateTimeToString.X, which falls back to the
    // default key's value.
    dtConv=name==null ? defaultDtConv :
      config.getDynamicString("beanstore.server.convertDateTimeToString."+
		       name,defaultDtConv.value);
  }

  /** Force datamodule to only use local database connections
   * regardless of any initialisation parameters or configuration settings.
   */
  public void forceLocal()
  {
    // These config objects are static, so this turns off remote mode for every instance of the
    // class, not just this one.
    remotePost.value=false;
    remoteRead.value=false;
  }

  public String getDatabaseType()
  {
    String databaseType="oracle";

    String url=getURL();
    int start=url.indexOf(":");
    if (start>=0)
    {
      start++;
      int end=url.indexOf(":",start);
      if (end>=0)
	databaseType=url.substring(start,end);
    }

    if (databaseType.equals("jndi"))
      databaseType=jndiDatabaseType.value;

    return databaseType;
  }

  public void validate() throws SQLException
  {
    // Opens a connection up front and parks it as the spare, so a failure to connect shows up here
    // rather than on first use. If a spare already exists, newConnection hands that one back and
    // it is parked again.
    spareConnection=newConnection();
  }

  public synchronized ISQLFix getStatement(String sql,boolean update)
    throws SQLException
  {
    return findConnection(update).getPreparedStatement(sql);
  }

  /**
   * serverIndex is ignored, and the call goes to the single database behind this instance.
   */
  public ISQLFix getStatement(String sql,int serverIndex,boolean update)
      throws SQLException
  {
    return getStatement(sql,update);
  }

  public synchronized ISQLFix getStatement(String sql,String tablename,boolean update)
      throws SQLException
  {
    return findConnection(update).getPreparedStatement(sql,tablename);
  }

  public ISQLFix getStatement(String sql,String tablename,int serverIndex,boolean update)
      throws SQLException
  {
    return getStatement(sql,tablename,update);
  }

  /**
   * Sequences go through the update slot, which is opened if it is empty.
   */
  public synchronized BigDecimal getNextSequence(String sequenceName)
      throws SQLException
  {
    return findConnection(true).getNextSequence(sequenceName);
  }

  public synchronized BigDecimal getSequenceInterval(String sequenceName)
      throws SQLException
  {
    return findConnection(true).getSequenceInterval(sequenceName);
  }

  /**
   * Commits only the update slot, then may close connections according to the forceNewConnection
   * and renew settings. SQL errors become DuplicateInsertException or ServerException.
   */
  public synchronized void commit() throws VException
  {
    try {
      if(connection[1]!=null){
        connection[1].commit();
        // forceNewConnection closes the update connection after each commit. If the read slot
        // holds the same object it is cleared too, so a closed connection is never handed out.
        if(forceNewConnection.value){
        	connection[1].closeConnection();
        	if(connection[0]==connection[1])
        	  connection[0]=null;
        	connection[1]=null;
        	if(log.isLogValuesEnabled()){
      		String traceString="commit[BasicSQLDatabase"+
      			"#"+
      			Integer.toHexString(System.identityHashCode(this))+
      			"]:connection[1] closed";
        		log.logValues(traceString);
        	}
        }
      }
      // The renew flags also close the read connection, but only when sharing is off; a shared
      // connection is left to the update-slot handling above.
      if((renewConnection1.value||renewConnection2.value)&&!shareConnection){
        if(connection[0]!=null){
          connection[0].closeConnection();
          connection[0]=null;
          if(log.isLogValuesEnabled()){
	    String traceString="commit[BasicSQLDatabase"+
	      "#"+
	      Integer.toHexString(System.identityHashCode(this))+
	      "]:connection[0] closed";
	    log.logValues(traceString);
          }
        }
      }
    }
    catch(SQLException e){
      String s=e.getSQLState();
      // SQLSTATE 23000 is the standard integrity constraint violation class, and it is reported as
      // a duplicate insert.
      if(s!=null&&s.equals("23000"))
	throw new DuplicateInsertException(e);
      throw new ServerException(e);
    }
    if(log.isLogTraceEnabled()){
      String traceString="commit[BasicSQLDatabase"+
	"#"+
	Integer.toHexString(System.identityHashCode(this))+
	"]:spareConnection="+
	(spareConnection==null ? "null" :
	 Integer.toHexString(System.identityHashCode(spareConnection)))+
	";connection[0]="+
	(connection[0]==null ? "null" :
	 Integer.toHexString(System.identityHashCode(connection[0])))+
	";connection[1]="+
	(connection[1]==null ? "null" :
	 Integer.toHexString(System.identityHashCode(connection[1])));
      log.logValues(traceString);

      String s="Open connections: "+
	       SQLFixConn.getOpenConnectionCount()+
	       " Open statements: "+
	       SQLFix.getOpenStatementCount();
      // usingOdbc becomes true only after the native call succeeded in the constructor, so it can
      // be called again here.
      if(usingOdbc)
	s+=" Memory usage: "+getMemoryAllocation();
      log.logTrace("BasicSQLDatabase: "+s+".");
    }
  }

  /**
   * Only the update slot is rolled back, and the read slot is left as it is.
   */
  public synchronized void rollback() throws VException
  {
    try {
      if(connection[1]!=null)
	connection[1].rollback();
    }
    catch(SQLException e){
      throw new ServerException(e);
    }
  }

  /**
   * Parks one open connection as the spare instead of closing it, preferring the read slot, so the
   * next findConnection can reuse it. Nothing happens if a spare already exists, and when the
   * slots are separate only the read slot is moved.
   */
  public void free()
  {
    if(log.isLogValuesEnabled()){
      String traceString="free[BasicSQLDatabase"+
	"#"+
	Integer.toHexString(System.identityHashCode(this))+
	"]:spareConnection="+
	(spareConnection==null ? "null" :
	 Integer.toHexString(System.identityHashCode(spareConnection)))+
	";connection[0]="+
	(connection[0]==null ? "null" :
	 Integer.toHexString(System.identityHashCode(connection[0])))+
	";connection[1]="+
	(connection[1]==null ? "null" :
	 Integer.toHexString(System.identityHashCode(connection[1])));
      log.logValues(traceString);
    }
    if(spareConnection==null){
      if(connection[0]!=null){
        spareConnection=connection[0];
        connection[0]=null;
	if(log.isLogValuesEnabled()){
	  String traceString="free[BasicSQLDatabase"+
	    "#"+
	    Integer.toHexString(System.identityHashCode(this))+
	    "]:connection[0] closed";
	  log.logValues(traceString);
	}
        // With sharing, a filled update slot holds the same object now parked as the spare, so it
        // is cleared as well.
        if(shareConnection){
	  connection[1]=null;
	  if(log.isLogValuesEnabled()){
	    String traceString="free[BasicSQLDatabase"+
	      "#"+
	      Integer.toHexString(System.identityHashCode(this))+
	      "]:connection[1] closed";
	    log.logValues(traceString);
	  }
        }
      }else if(connection[1]!=null){
        spareConnection=connection[1];
	connection[1]=null;
	if(log.isLogValuesEnabled()){
	  String traceString="free[BasicSQLDatabase"+
	    "#"+
	    Integer.toHexString(System.identityHashCode(this))+
	    "]:connection[1] closed";
	  log.logValues(traceString);
	}
      }
    }
  }

  /**
   * Destroys every connection this instance holds, the spare included; unlike free, nothing is
   * kept for reuse.
   */
  public void terminate()
  {
    if(log.isLogValuesEnabled()){
      String traceString="terminate[BasicSQLDatabase"+
	"#"+
	Integer.toHexString(System.identityHashCode(this))+
	"]:spareConnection="+
	(spareConnection==null ? "null" :
	 Integer.toHexString(System.identityHashCode(spareConnection)))+
	";connection[0]="+
	(connection[0]==null ? "null" :
	 Integer.toHexString(System.identityHashCode(connection[0])))+
	";connection[1]="+
	(connection[1]==null ? "null" :
	 Integer.toHexString(System.identityHashCode(connection[1])));
      log.logValues(traceString);
    }
    if(connection[0]!=null){
      connection[0].destroyConnection();
      connection[0]=null;
      if(log.isLogValuesEnabled()){
	String traceString="terminate[BasicSQLDatabase"+
	  "#"+
	  Integer.toHexString(System.identityHashCode(this))+
	  "]:connection[0] closed";
	log.logValues(traceString);
      }
      // With sharing, the update slot holds the object just destroyed, so it is cleared without
      // being destroyed a second time.
      if(shareConnection){
	connection[1]=null;
	if(log.isLogValuesEnabled()){
	  String traceString="terminate[BasicSQLDatabase"+
	    "#"+
	    Integer.toHexString(System.identityHashCode(this))+
	    "]:connection[1] closed";
	  log.logValues(traceString);
	}
      }
    }
    if(connection[1]!=null){
      connection[1].destroyConnection();
      connection[1]=null;
      if(log.isLogValuesEnabled()){
	String traceString="terminate[BasicSQLDatabase"+
	  "#"+
	  Integer.toHexString(System.identityHashCode(this))+
	  "]:connection[1] closed";
	log.logValues(traceString);
      }
    }
    if(spareConnection!=null){
      spareConnection.destroyConnection();
      spareConnection=null;
      if(log.isLogValuesEnabled()){
	String traceString="terminate[BasicSQLDatabase"+
	  "#"+
	  Integer.toHexString(System.identityHashCode(this))+
	  "]:spareConnection closed";
	log.logValues(traceString);
      }
    }
  }

  public Connection getSelectedConnection(int index)
  {
    // Index 0 is the read slot and 1 the update slot, and any other index throws
    // ArrayIndexOutOfBoundsException. An empty slot gives null and is not opened.
    return connection[index]==null ? null : connection[index].getRawConnection();
  }

  public String getURL(){
    return url;
  }

  //--------------------------------------------------
  //ICloneable interface
  //--------------------------------------------------
  @Override
  public Object clone()
  {
    try {
      BasicSQLDatabase another=(BasicSQLDatabase)super.clone();
      // Copies get empty slots, so they never share open slot connections. The spare is not
      // copied.
      another.connection=new ISQLFixConn[2];
      another.spareConnection=null;
      return another;
    }
    catch(CloneNotSupportedException e){
      throw new FatalError(e);
    }
  }

  protected static String getConfigString(String name,String val)
  {
    return config.getDynamicString(name,val).value;
  }

  /**
   * Example with sharing on: a read first puts a new connection in slot 0, and a later update
   * finds slot 1 empty and takes slot 0's object, so both slots hold one connection.
   */
  public ISQLFixConn findConnection(boolean update)
      throws SQLException
  {
    sw.modeStart("BasicSQLDatabase.findConnection");

    if(log.isLogValuesEnabled()){
      String traceString="findConnection[BasicSQLDatabase"+
	"#"+
	Integer.toHexString(System.identityHashCode(this))+
	"]:spareConnection="+
	(spareConnection==null ? "null" :
	 Integer.toHexString(System.identityHashCode(spareConnection)))+
	";connection[0]="+
	(connection[0]==null ? "null" :
	 Integer.toHexString(System.identityHashCode(connection[0])))+
	";connection[1]="+
	(connection[1]==null ? "null" :
	 Integer.toHexString(System.identityHashCode(connection[1])));
      log.logValues(traceString);
    }

    //If sharing is allowed and a SQLFixConn already exists for the
    //other purpose then use it. Otherwise, create separate SQLFixConns,
    //one for updating and one for viewing.
    if(!update){
      if(connection[0]==null)
	connection[0]=(shareConnection&&connection[1]!=null) ?
	  connection[1] : newConnection();
    }else{
      if(connection[1]==null)
	connection[1]=(shareConnection&&connection[0]!=null) ?
	  connection[0] : newConnection();
    }

    sw.modeStop("BasicSQLDatabase.findConnection");

    return connection[update ? 1 : 0];
  }

  /**
   * Return the free SQLFixConn if present.
   */
  private ISQLFixConn newConnection() throws SQLException
  {
    sw.modeStart("BasicSQLDatabase.newConnection");
    // A spare left by validate or free is handed out first, so each instance keeps at most one
    // idle connection.
    if(spareConnection!=null){
      ISQLFixConn c=spareConnection;
      spareConnection=null;
      if(log.isLogValuesEnabled())
	log.logValues("The SQLFixConn#"+
	  Integer.toHexString(System.identityHashCode(c))+" has been reused.");
      sw.modeStop("BasicSQLDatabase.newConnection",0);
      return c;
    }

    //If no free SQLFixConn is available
    //then create a new one wrapped around a new connection.

    ISQLFixConn c=null;
    String conv=dtConv==null ? null : dtConv.value;

    // In fully remote mode the wrapper is built with no JDBC connection; otherwise a fresh one is
    // opened with the stored URL and credentials.
    if(remotePost.value&&remoteRead.value)
      c=new SQLFixConn(null,usingOdbc,conv,remotePost.value,remoteRead.value);
    else
      c=new SQLFixConn(
	DatabaseManager.getConnection(url,user,password),
	usingOdbc,conv,remotePost.value,remoteRead.value);
    if(log.isLogValuesEnabled())
      log.logValues(
        "A new SQLFixConn#"+Integer.toHexString(System.identityHashCode(c))+
	" has been created.");
    sw.modeStop("BasicSQLDatabase.newConnection",1);
    // With performanceStats on, a new wrapper is wrapped again in a timing wrapper, while a reused
    // spare is returned as it was stored.
    return performanceStats.value ? new SQLFixConnTiming(c) : c;
  }


  /**
	 * @param connection A database connection
	 * @throws SQLException if the version query fails
	 */
	private void setCacheVersion(Connection connection) throws SQLException
	{
	    // Only the newest BLS row is read, by descending creation date.
	    final String sql="SELECT VERC_NUMBER,VERC_FIX_PACK,VERC_DDL_CREATED "+
	                     "FROM VERSION_CONTROL WHERE VERC_APP_CODE='BLS' "+
	                     "ORDER BY VERC_DDL_CREATED DESC";
	    String ver=null;
	    String fpk=null;

	    PreparedStatement stmt=connection.prepareStatement(sql);
	    ResultSet res=stmt.executeQuery();

	    if(res.next()){
	      ver=res.getString(1);
	      fpk=res.getString(2);
	    }

	    res.close();
	    stmt.close();

	    if(ver!=null){
	      // Example: number 5.2 with fix pack 3 becomes 5.2 fp3, and a null or empty fix pack
	      // leaves 5.2.
	      if(fpk!=null&&!fpk.equals(""))
	        ver+=" fp"+fpk;

	      VersionManagerFactory.findVersionManager(config).setVersion(
			  "database",ver);
	    }
	  }

	  /**
	   * Rows come oldest first into a table keyed by app code, so a later row replaces an earlier
	   * one and each code ends with its newest version.
	   */
	  private void setCDBVersion(Connection connection) throws SQLException
	  {
	    final String sql="SELECT VERC_NUMBER,VERC_FIX_PACK,VERC_APP_CODE "+
	                     "FROM VERSION_CONTROL ORDER BY VERC_DDL_CREATED ASC";
	    String ver=null;
	    String fpk=null;
	    String appCode=null;

	    Hashtable versions=new Hashtable();

	    PreparedStatement stmt=connection.prepareStatement(sql);
	    ResultSet res=stmt.executeQuery();

	    while(res.next()){
	      ver=res.getString(1);
	      fpk=res.getString(2);
	      appCode=res.getString(3);

	      //Database version is based on POS and every app code other
	      //than FXPK is recorded.
	      if(fpk!=null&&!fpk.equals(""))
	        ver+=" fp"+fpk;
	      // FXPK rows are skipped, but their fix pack suffix handling above is still done.
	      if(!appCode.equals("FXPK"))
	      {
	        versions.put(appCode,ver);
	      }
	    }
	    res.close();
	    stmt.close();

	    // The POS version, if present, is also recorded under the name database, alongside every
	    // code's own entry.
	    String posVersion = (String)versions.get("POS");

	    if(posVersion!=null)
	    {
	      VersionManagerFactory.findVersionManager(config).setVersion(
	        "database",posVersion);
	    }
	    Enumeration keys = versions.keys();
	    while(keys.hasMoreElements())
	    {
	      String key = (String)keys.nextElement();
	      VersionManagerFactory.findVersionManager(config).
	    		  setVersion(key,(String)versions.get(key));
	    }
	  }

  /**
   * This native call is used in the constructor as a check that the ODBC native library is
   * present, and in commit traces to report memory use.
   */
  private native int getMemoryAllocation();

  private String url;
  private String user,password;
  /**
   * True when the read and update slots may share one connection; it is decided once in the
   * constructor.
   */
  private boolean shareConnection=false;
  private boolean usingOdbc;

  //instance logger
  private ILogHandler log=IDebug.debug.getLogHandler(getClass().getName());
  private ModeStopwatch sw=ModeStopwatch.getInstance();

  /**
   * Slot 0 serves reads and slot 1 updates; with sharing both can point to one object.
   */
  private ISQLFixConn connection[]=new ISQLFixConn[2];

  //a spare SQLFixConn, set by validate and free, which newConnection
  //hands out before creating a new one.
  private ISQLFixConn spareConnection;

  /**
   * The per-name date conversion setting, which is null when the constructor returned early.
   */
  private IConfigManager.StringConfig dtConv;

  private static IConfigManager config;
  private static IConfigManager.StringConfig defaultDtConv;
  private static IConfigManager.BooleanConfig renewConnection1,renewConnection2,
    forceShareTrue,forceShareFalse,performanceStats,
    remotePost,remoteRead,forceNewConnection;
  private static IConfigManager.StringConfig jndiDatabaseType;

  /**
   * Runs once at class load, so every instance uses the configuration manager of the instance
   * current on the loading thread.
   */
  static
  {
    config=ConfigManagerFactory.findConfigManager(
      InstanceThread.currentInstance());

   // JDBC driver logging is sent to standard error when this flag is set at class load.
   if(config.getBoolean("beanstore.server.jdbcDriverDiagnostics"))
      DriverManager.setLogStream(System.err);

    defaultDtConv=config.getDynamicString(
      "beanstore.server.convertDateTimeToString",null);
    renewConnection1=config.getDynamicBoolean(
      "beanstore.server.accessOdbcBug");
    renewConnection2=config.getDynamicBoolean(
      "beanstore.server.renewConnectionOnCommit");
    forceShareFalse=config.getDynamicBoolean(
      "beanstore.server.cursorsClosedByCommit");
    forceShareTrue=config.getDynamicBoolean(
      "beanstore.server.cursorsUnaffectedByCommit");
    performanceStats=config.getDynamicBoolean(
      "beanstore.server.performanceStats");
    remotePost=config.getDynamicBoolean(
      "beanstore.server.remotePost");
    remoteRead=config.getDynamicBoolean(
      "beanstore.server.remoteRead");
    forceNewConnection=config.getDynamicBoolean(
      "beanstore.server.forceNewConnection");
    jndiDatabaseType=config.getDynamicString(
      "beanstore.server.jndiDatabaseType","oracle");
  }
}
