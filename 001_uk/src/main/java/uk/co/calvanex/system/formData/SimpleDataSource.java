package uk.co.calvanex.system.formData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IFetchRecord;

/**
 * 
 * SimpleDatasource is an implementation of an IDatasource that searches a data
 * class and uses a select type method to fetch rows of data.
 * It also works with other datasources by setting the child parent relationship
 * and will cause the related data to be synchronised. The basic functionality
 * of the record uses the fetchRecord method and takes three parameters, the first
 * int should be one of the search keywords, the second Object is the data
 * class object that refers to the last fetched result and the third is the
 * datasource depth. This technique allows
 * the methods to retrieve multiple records from a result set (as is the case
 * with a select jdbc method).
 * 
 */

public class SimpleDataSource extends BaseDataSource implements IDataSource {

   private Object data;

   private Object record;

   private Method fetchMethod;

   private Method fetchEmpty;

   /**
    * Shared argument arrays: setArgs is refilled on every set call, so calls through this
    * datasource must not overlap.
    */
   private Object getArgs[] = new Object[0];

   private Object setArgs[] = new Object[1];

   private Hashtable setBindTable = new Hashtable();

   private Hashtable getBindTable = new Hashtable();

   private int depth;

   private Method recordMethods[];

   private Vector xchList;

   private IDataSource connectDataSource;

   /**
    * Constructor for a simple datasource which takes the base data object.
    * This data object should provide the fetchRecord and fetchEmpty methods.
    * 
    * @param <code>o</code> is the data connection that the datasource is
    *     based upon.
    */
   public SimpleDataSource(Object o) {
      // Matches by name only; if the data class has several public methods of either name, the one
      // listed last by getMethods is kept. A missing method leaves its field null.
      data = o;
      Class c = o.getClass();
      Method methods[] = c.getMethods();
      for (int i = 0; i < methods.length; i++) {
         Method m = methods[i];
         String name = m.getName();
         if (name.equals("fetchRecord")) {
            fetchMethod = m;
         } else if (name.equals("fetchEmpty")) {
            fetchEmpty = m;
         }
      }
   }

   /**
    * Method returns current record
    * 
    * @return Object that points to last fetched record
    */
   public Object getRecord() {
      initRecord();
      return record;
   }

   /**
    * This method prepares the classes internal data structures so the access 
    * method can be quickly changed.
    * 
    * @param <code>name</code> is the name of the field in the data that is 
    *      being binded to and will form the basis of the accessor.
    * @throw Exception on any failure to prepare
    */
   @Override
   public void prepareBind(String name) throws Exception {

      // An empty record from fetchEmpty is enough here, since only its class's methods are read.
      if (record == null) {
         Object[] args = new Object[0];
         record = fetchEmpty.invoke(data, args);
      }
      // Methods are read once from the first record's class, so every later record must expose the
      // same accessors.
      if (recordMethods == null) {
         Class c = record.getClass();
         recordMethods = c.getMethods();
      }
      // Names are matched case-sensitively: name "Price" needs getPrice or isPrice, and setPrice.
      String getName = "get" + name;
      String getName1 = "is" + name;
      String setName = "set" + name;
      int i = 0;
      boolean sFound = false;
      boolean gFound = false;
      for (; i < recordMethods.length; i++) {
         if (sFound && gFound) break;
         Method m = recordMethods[i];
         String methodName = m.getName();
         if (methodName.equals(getName) || methodName.equals(getName1)) {
            gFound = true;
            getBindTable.put(name, m);
         } else if (methodName.equals(setName)) {
            sFound = true;
            setBindTable.put(name, m);
         }
      }
      // Both accessors are required; a missing setter is reported before a missing getter.
      if (!sFound) throw new BindingException(name
            + ": Unable to prepare data setting binding");
      if (!gFound) throw new BindingException(name
            + ": Unable to prepare data getting binding");
   }

   /**
    * This method fetches the current bound data for the record. It matches the 
    * field on the record with the parameter of the ds binding function. No data
    * access is done, only data transfer so this method shouldn't actually do
    * anything and if it does it will be capable of throwing a referred exception.
    * 
    * @param <code>name</code> is the name of the bind method.
    * @return data representation.
    */
   public Object getBindData(String name) throws Exception {
      // Exceptions thrown by the getter are rethrown unwrapped; other throwables, such as Errors,
      // give null.
      try {
         Method m = (Method) getBindTable.get(name);
         return m.invoke(record, getArgs);
      } catch (java.lang.reflect.InvocationTargetException t) {
         Throwable readT = t.getTargetException();
         if (readT instanceof Exception)
            throw (Exception) readT;
         else
            return null;
      }
   }

   /**
    * This method sets the current bound data for the record. It matches the 
    * field on the record with the parameter of the ds binding function. No data
    * access is done, only data transfer so this method shouldn't actually do
    * anything other than set a property.
    * 
    * @param <code>name</code> is the name of the bind method.
    * @param <code>o</code> is the new data value to be set into datasource
    */
   public void setBindData(String name, Object o) throws Exception {
      try {
         Method m = (Method) setBindTable.get(name);
         setArgs[0] = o;
         // Exceptions thrown by the setter are rethrown unwrapped; other throwables are dropped.
         m.invoke(record, setArgs);
      } catch (java.lang.reflect.InvocationTargetException t) {
         Throwable readT = t.getTargetException();
         if (readT instanceof Exception) throw (Exception) readT;
      }
   }

   /**
    * This method returns type of data that will be produced at client request.
    * 
    * @param <code>name</code> is the name of the bind method.
    * @return method return type -> identical to binding field return type
    */
   public Class bindDataType(String name) {
      Method m = (Method) getBindTable.get(name);
      // Needs prepareBind for this name first, since only prepareBind fills the getter table.
      return m.getReturnType();
   }

   /**
    * This method will set the recursive depth which for children datasources will
    * correspond to the hierachy level below.
    * 
    * @param <code>i</code> is an integer value
    */
   public void setDepth(int i) {
      depth = i;
   }

   /**
    * This method returns the current datasource depth.
    * 
    * @return integer information regarding the data access depth
    */
   public int getDepth() {
      return depth;
   }

   /**
    * This method sets this datasource as a parent and sets the passed parameter
    * as the child datasource. Once one datasource connects then its child will
    * also connect so they refer to the same record.
    */
   public void connect(IDataSource ds) {
      connectDataSource = ds;
   }

   /**
    * Copies every property readable on the other datasource's record into the
    * matching writable property of this record.
    */
   protected void moveConnectData(IDataSource ds) throws Exception {
      // Only SimpleDataSource parents are copied from; any other source leaves this record
      // unchanged.
      if (ds instanceof SimpleDataSource) {
         Object otherRecord = ((SimpleDataSource) ds).getRecord();
         if (record == null) {
            record = fetchEmpty.invoke(data, new Object[0]);
         }
         // The pairing is built once from the first record classes seen and reused, so later
         // parents must have the same record classes.
         if (xchList == null) {
            xchList = new Vector();
            Class c1 = otherRecord.getClass();
            Class c2 = record.getClass();
            Method m1[] = c1.getMethods();
            Method m2[] = c2.getMethods();
            for (int i = 0; i < m1.length; i++) {
               Method m = m1[i];
               String name = m.getName();
               // A public no-argument getX on the other record pairs with the first public
               // one-argument setX on this record, e.g. getCustomerId with setCustomerId.
               if (!name.startsWith("get")) continue;
               Class parameters[] = m.getParameterTypes();
               if (parameters == null || parameters.length == 0) {
                  String key = name.substring(3, name.length());
                  for (int j = 0; j < m2.length; j++) {
                     Method m3 = m2[j];
                     String name2 = m3.getName();
                     if (!name2.startsWith("set")) continue;
                     String merge = name2.substring(3, name2.length());
                     if (!merge.equals(key)) continue;
                     Class parameter2[] = m3.getParameterTypes();
                     if (parameter2 == null || parameter2.length != 1) {
                        continue;
                     }
                     XChngeData xdata = new XChngeData();
                     xdata.fromData = m;
                     xdata.toData = m3;
                     xchList.addElement(xdata);
                     break;
                  }
               }
            }
         }
         if (xchList != null) {
            for (int i = 0; i < xchList.size(); i++) {
               XChngeData xdata = (XChngeData) xchList.elementAt(i);
               // Each value is read from the parent record and written as is into this record; no
               // conversion is done.
               Object o = xdata.fromData.invoke(otherRecord,
                     getArgs);
               setArgs[0] = o;
               xdata.toData.invoke(record, setArgs);
            }
         }
      }
   }

   /**
    * This method is called by another datasource to synchronise it to any new
    * record just fetched by that parent datasource.
    * 
    * @throw Exception on failure of data access
    */
   public void onConnectData(IDataSource ds, int actionType) throws Exception {
      // The parent's values are copied in first so moveFirst fetches rows matching the parent; if
      // none is found, listeners get the failure notice.
      moveConnectData(ds);
      if (!moveFirst()) connectFailure();
   }

   /**
    * When the connection of the dataSource fails then all the datasource
    * listeners to this object will be informed of this failure. This method 
    * needs to overridden to perform any actual termination of the child record 
    * set.
    */
   protected void connectFailure() {
      activateListeners(DataSourceListener.CONNECT_FAILURE);
   }

   /**
    * Passes the action code, the current record and the depth to the data object's fetchRecord.
    * Exceptions are rethrown; any other failure gives null, which callers treat as no record
    * found.
    */
   private Object fetchRecord(int action) throws Exception {
      try {
         Object args[] = new Object[3];
         args[0] = new Integer(action);
         args[1] = record;
         args[2] = new Integer(depth);
         return fetchMethod.invoke(data, args);
      } catch (java.lang.reflect.InvocationTargetException t) {
         Throwable readT = t.getTargetException();
         if (readT instanceof Exception) throw (Exception) readT;
      } catch (Throwable t) {
         t.printStackTrace(Configuration.getConfigInfo().getDebugWriter());
      }
      return null;
   }

   /**
    * Runs only while no record exists: starts from an empty record, then keeps the first fetched
    * row if one is found. Failures are logged and can leave record null.
    */
   private void initRecord() {
      try {
         if (record == null) {
            Object[] args = new Object[0];
            record = fetchEmpty.invoke(data, args);
            Object r = fetchRecord(IFetchRecord.FIRST);
            if (r != null) record = r;
         }
      } catch (Throwable t) {
         t.printStackTrace(Configuration.getConfigInfo().getDebugWriter());
      }
   }

   /**
    * Method moves the datasource to the first record if supported.
    * 
    * @return true if record was found.
    * @throw an Exception if an error occurred with the data access
    */
   @Override
   public boolean moveFirst() throws Exception {
      // On a fresh datasource initRecord has already fetched once, so this fetch runs with that
      // row as the current record.
      initRecord();
      Object r = fetchRecord(IFetchRecord.FIRST);
      if (r != null) {
         // Order matters: the record is set, then the connected child is synchronised, then
         // listeners are told, so they see the child already moved. When nothing is found the
         // record is kept, listeners are not told and false is returned.
         record = r;
         if (connectDataSource != null)
            connectDataSource.onConnectData(this, 0);
         activateListeners(DataSourceListener.CHANGE_TYPE_RECORDMOVE);
      }
      return (r != null);
   }

   /**
    * Method moves the datasource to the next record if supported.
    * 
    * @return true if record was found.
    * @throw an Exception if an error occurred with the data access
    */
   @Override
   public boolean moveNext() throws Exception {
      initRecord();
      Object r = fetchRecord(IFetchRecord.NEXT);
      if (r != null) {
         record = r;
         if (connectDataSource != null)
            connectDataSource.onConnectData(this, 0);
         activateListeners(DataSourceListener.CHANGE_TYPE_RECORDMOVE);
      }
      return (r != null);
   }

   /**
    * Method moves the datasource to the previous record if supported.
    * 
    * @return true if record was found.
    * @throw an Exception if an error occurred with the data access
    */
   @Override
   public boolean movePrev() throws Exception {
      initRecord();
      Object r = fetchRecord(IFetchRecord.PREV);
      if (r != null) {
         record = r;
         if (connectDataSource != null)
            connectDataSource.onConnectData(this, 0);
         activateListeners(DataSourceListener.CHANGE_TYPE_RECORDMOVE);
      }
      return (r != null);
   }

   /**
    * Method moves the datasource to the last record if supported.
    * 
    * @return true if record was found.
    * @throw an Exception if an error occurred with the data access
    */
   @Override
   public boolean moveLast() throws Exception {
      initRecord();
      Object r = fetchRecord(IFetchRecord.LAST);
      if (r != null) {
         record = r;
         if (connectDataSource != null)
            connectDataSource.onConnectData(this, 0);
         activateListeners(DataSourceListener.CHANGE_TYPE_RECORDMOVE);
      }
      return (r != null);
   }

   /**
    * 
    * This method will fetch a new record based on the current active record.
    * Normally the record will be identical and will be a method of updating all
    * the binding data. Returns true if record was found else further access
    * required.
    * 
    * @return true if record was found.
    * @throw an Exception if an error occurred with the data access
    */
   @Override
   public boolean fetch() throws Exception {
      initRecord();
      Object r = fetchRecord(IFetchRecord.EQUAL);
      if (r != null) {
         record = r;
         if (connectDataSource != null)
            connectDataSource.onConnectData(this, 1);
         activateListeners(DataSourceListener.CHANGE_TYPE_RECORDFETCH);
      }
      return (r != null);
   }

   /**
    * 
    * This method prepares a new record through initNewRecord and informs
    * the datasource listeners.
    * 
    * @throw an Exception if an error occurred with the data access
    */
   @Override
   public void moveNew() throws Exception {
      initRecord();
      // The current record is left as is unless initNewRecord is overridden.
      initNewRecord();
      activateListeners(DataSourceListener.CHANGE_TYPE_NEWRECORD);
   }

   /**
    * Initialises a new record; does nothing unless overridden.
    */
   protected void initNewRecord() {
   }

   /**
    * This method will delete the current record.
    * 
    * @throw an Exception if an error occurred with the data access
    */
   @Override
   public void delete() throws Exception {
      Class c = data.getClass();
      Method methods[] = c.getMethods();
      // Uses the first public method named delete on the data object; if there is none, nothing
      // happens. Commit runs only after the call returns, and an exception from the call arrives
      // wrapped in InvocationTargetException.
      for (int i = 0; i < methods.length; i++) {
         Method m = methods[i];
         String name = m.getName();
         if (!name.equals("delete")) continue;
         Object[] args = new Object[1];
         args[0] = record;
         m.invoke(data, args);
         Configuration.getConfigInfo().commit();
         break;
      }
   }

   /**
    * This method will post the current record.
    * 
    * @throw an Exception if an error occurred with the data access
    */
   public void post() throws Exception {
      Class c = data.getClass();
      Method methods[] = c.getMethods();
      // Same rules as delete, for a method named post.
      for (int i = 0; i < methods.length; i++) {
         Method m = methods[i];
         String name = m.getName();
         if (!name.equals("post")) continue;
         Object[] args = new Object[1];
         args[0] = record;
         m.invoke(data, args);
         Configuration.getConfigInfo().commit();
         break;
      }
   }

   /**
    * Pairs a getter on the parent record with the matching setter on this record; built by
    * moveConnectData.
    */
   public class XChngeData {

      Method fromData;

      Method toData;
   }

}
