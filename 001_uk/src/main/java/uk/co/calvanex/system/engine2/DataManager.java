/*
 * Resolves dotted data names such as "transaction.total" against one RootData tree, through
 * Formula objects, and lets callers read values, set values, and listen for changes. Plain lookups
 * reuse a FormulaInfo per name, held in an Lru cache. Names with listeners also keep their
 * FormulaInfo in a table, which forwards change events to each listener. The manager is also a JMX
 * dynamic MBean: a console walks the tree by invoking operations named after IData-typed bean
 * properties, which extend a dotted path, with UP and RESET to go back. initialize must run before
 * terminate, because terminate unregisters the handle that initialize stored.
 */
package uk.co.calvanex.system.engine2;

import java.applet.Applet;
import java.applet.AppletContext;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import uk.co.calvanex.system.engine.MappingData;
import uk.co.calvanex.system.engine.SystemData;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.JMXManagerFactory;
import uk.co.calvanex.system.factory2.StateManagerFactory;
import uk.co.calvanex.system.iface.IAppData;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IMappingData;
import uk.co.calvanex.system.iface.IMappingLogonListener;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.IStateData;
import uk.co.calvanex.system.iface.ISystemData;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IDataManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.Formula;
import uk.co.calvanex.util.Lru;

/**
 * Data Manager
 */
public class DataManager extends BasicManager implements IDataManager, DynamicMBean {

  /**
   * Cache of FormulaInfo keyed by data name, filled by getDataValue(name). addDataValueListener
   * also writes here, so a plain lookup of a listened-to name reuses the listening formula.
   */
  private Lru dataLru = new Lru();
  /**
   * FormulaInfo objects that currently have listeners, keyed by data name. An entry is removed
   * once its last listener is removed.
   */
  private Hashtable dataListeners = new Hashtable();
  /**
   * The root is linked to this manager as its instance component, so its lazy lookups of system
   * data, the state manager and the config manager are resolved through this manager.
   */
  private RootData rootData = new RootData(this);
  /**
   * Dotted path of the data the JMX console is browsing; the empty string means the root itself.
   */
  private String currentJMXDataName = "";
  /**
   * Handle returned by JMX registration, kept only so terminate can pass it back to unregister.
   */
  private Object jmxHandle;

  /**
   * Initialize
   */
  public void initialize() {
    // Registers this manager as an MBean and stores the handle that terminate needs.
    jmxHandle = JMXManagerFactory.findJMXManager(this).register(this);
  }

  public void setInitialContext(AppletContext context) {
    // Writes a static field, so the context is shared by every DataManager; BeansPropertyData uses
    // it to find applets.
    initialAppletContext = context;
  }

  /**
   * Gets the root data object.
   * @return the root of the tree of Data objects
   */
  public IRootData getRootData() {
    return rootData;
  }

  /**
   * Get data value by name.
   * @param name name of data
   */
  public Object getDataValue(String name) {
    // On the first request for a name, builds a FormulaInfo bound to the root and caches it; later
    // calls reuse that formula.
    FormulaInfo info = (FormulaInfo)dataLru.get(name);
    if (info == null) {
      info = new FormulaInfo(name, rootData);
      dataLru.put(name, info);
    }
    return info.getDataValue();
  }

  /**
   * Get data value by name, calculated with respect to the supplied data object
   * as current data.
   * @param name the name of the data value
   * @param data the supplied data object
   */
  public Object getDataValue(String name, IData data) {
    // A null data object falls back to the cached lookup. Otherwise a new Formula is built on
    // every call and is not cached, because its result depends on the supplied data.
    if (data == null) return getDataValue(name);
    Formula formula = new Formula(name, rootData);
    formula.fillInData(data);
    return formula.getValue();
  }

  /**
   * Get data value by name, calculated with respect to the supplied data object
   * and language information.
   * @param name the name of the data value
   * @param data the supplied data object
   * @param langInfo the supplied language information
   */
  public Object getDataValue(String name, IData data, ILangInfo langInfo) {
    // A null langInfo delegates to the two-argument form, which in turn delegates to the cached
    // lookup if data is also null.
    if (langInfo == null) return getDataValue(name, data);
    Formula formula = new Formula(name, rootData, langInfo);
    formula.fillInData(data);
    return formula.getValue();
  }

  /**
   * Set data value by name.
   * @param name name of data
   * @param value data value
   */
  public void setDataValue(String name, Object value) {
    // The root acts only on dotted names. For example, "setData.x" stores into SetData under "x",
    // while an undotted name changes nothing.
    rootData.setValue(name, value);
  }

  /**
   * Add data value listener.
   * @param name name of data
   * @param l listener
   */
  public void addDataValueListener(String name, PropertyChangeListener l) {
    // One FormulaInfo is shared by every listener of the same name, and its formula is registered
    // for changes when the first listener arrives.
    FormulaInfo info = (FormulaInfo)dataListeners.get(name);
    if (info == null) {
      info = new FormulaInfo(name, rootData);
      dataListeners.put(name, info);
    }
    info.addPropertyChangeListener(l);
    // Also caching the info in the Lru makes getDataValue(name) return this listening formula's
    // value.
    dataLru.put(name, info);
  }

  /**
   * Remove data value listener.
   * @param name name of data
   * @param l listener
   */
  public void removeDataValueListener(String name, PropertyChangeListener l) {
    // An unknown name or an unregistered listener is ignored.
    FormulaInfo info = (FormulaInfo)dataListeners.get(name);
    if (info != null) {
      info.removePropertyChangeListener(l);
      if (info.noListeners()) dataListeners.remove(name);
    }
  }

  /**
   * Add a data object to the context of the root data object
   */
  public void addDataObject(String name, IData value) {
    // Stores the object in the root's added-context table under this name, so formulas can reach
    // it as "context.<name>", and fires a "context" change on the root.
    rootData.addDataObject(name, value);
  }

  /**
   * Remove a data object from the context of the root data object
   */
  public void removeDataObject(String name, IData value) {
    // Removes the entry by name only and fires a "context" change on the root.
    rootData.removeDataObject(name, value);
  }

  /**
   * Terminate
   */
  public void terminate() {
    // Disposes system data if it was ever created, then unregisters from JMX using the stored
    // handle.
    rootData.dispose();
    JMXManagerFactory.findJMXManager(this).unregister(jmxHandle);
  }

  /**
   * Get mbean info for display in JMX console.
   */
  public MBeanInfo getMBeanInfo() {
    // Rebuilds the MBean description on every call, from the object at the current path. The DATA
    // attribute and the RESET operation are always present; UP appears only below the root.
    Vector vattribs = new Vector();
    Vector vopers = new Vector();
    vattribs.addElement(
      new MBeanAttributeInfo("DATA", "java.lang.String", null, true, false,
      false));
    vopers.addElement(
      new MBeanOperationInfo("RESET", null, new MBeanParameterInfo[]{},
      "void", MBeanOperationInfo.ACTION));
    if (currentJMXDataName.length() > 0) {
      vopers.addElement(
        new MBeanOperationInfo("UP", null, new MBeanParameterInfo[]{},
        "void", MBeanOperationInfo.ACTION));
    }
    // The browsed object is the root when the path is empty, or else the cached formula value of
    // the path.
    Object data = (currentJMXDataName.length() == 0 ? (Object)getRootData() :
      getDataValue(currentJMXDataName));
    if (data != null) {
      try {
        PropertyDescriptor[] props = Introspector.getBeanInfo(data.getClass()).
          getPropertyDescriptors();
        for (int i = 0; i < props.length; i++) {
          // Properties whose type is an IData become no-argument operations, and invoking one
          // moves the path down into that property. All other properties become read-only
          // attributes named after the property.
          if (IData.class.isAssignableFrom(props[i].getPropertyType())) {
            vopers.addElement(
              new MBeanOperationInfo(props[i].getName(), null,
              new MBeanParameterInfo[]{}, "void", MBeanOperationInfo.ACTION));
          }
          else {
            vattribs.addElement(
              new MBeanAttributeInfo(props[i].getName(),
              props[i].getPropertyType().getName(), null, true, false,
              false));
          }
        }
      }
      catch (Exception e) {
        //ignore
      }
    }
    MBeanAttributeInfo[] attribs = new MBeanAttributeInfo[vattribs.size()];
    vattribs.copyInto(attribs);
    MBeanOperationInfo[] opers = new MBeanOperationInfo[vopers.size()];
    vopers.copyInto(opers);
    return new MBeanInfo(this.getClass().getName(), null,
      attribs, new MBeanConstructorInfo[]{}, opers,
      new MBeanNotificationInfo[]{});
  }

  /**
   * Returns the current path for DATA. Other names are read relative to the path: with path
   * "transaction", the name "total" reads root "transaction.total".
   */
  public Object getAttribute(String attributeName) {
    if (attributeName == null) {
      return null;
    }
    if (attributeName.equals("DATA")) {
      return currentJMXDataName;
    }
    return getRootData().getValue(currentJMXDataName.length() == 0 ? attributeName :
      currentJMXDataName+"."+attributeName);
  }

  /**
   * Each name is resolved on its own through getAttribute. A null array gives an empty list.
   */
  public AttributeList getAttributes(String[] attributeNames) {
    AttributeList resultList = new AttributeList();
    if (attributeNames == null) {
      return resultList;
    }
    for (int i = 0; i < attributeNames.length; i++) {
      resultList.add(new Attribute(attributeNames[i],
		getAttribute(attributeNames[i])));
    }
    return resultList;
  }

  /**
   * The attributes are declared non-writable in getMBeanInfo, and this method changes nothing.
   */
  public void setAttribute(Attribute attribute) {
  }

  public  AttributeList setAttributes(AttributeList attributes) {
    return null;
  }

  /**
   * Moves the browsing path and always returns null; params and signature are not read. Trace:
   * from "" invoking "a" gives "a", then "b" gives "a.b", then UP gives "a", and UP again gives
   * "".
   */
  public  Object invoke(String actionName, Object[] params, String[] signature) {
    if (actionName == null) {
      return null;
    }
    if (actionName.equals("RESET")) {
      currentJMXDataName = "";
    }
    else if (actionName.equals("UP")) {
      int i = currentJMXDataName.lastIndexOf('.');
      if (i >= 0) {
        currentJMXDataName = currentJMXDataName.substring(0, i);
      }
      else {
        currentJMXDataName = "";
      }
    }
    else {
      if (currentJMXDataName.length()==0) {
        currentJMXDataName = actionName;
      }
      else {
        currentJMXDataName = currentJMXDataName+"."+ actionName;
      }
    }
    return null;
  }

  /**
   * Root data object, a repository for all data that may be referenced using
   * the formula parser.
   */
  public static class RootData implements IRootData, Externalizable {
    /** this may be serialised but do not write SystemData */
    private transient IInstanceComponent instance;
    /**
     * RootData is Externalizable, so reading it runs the public no-arg constructor, and these
     * initialized transient fields are rebuilt fresh. The instance field, however, stays null on a
     * deserialized root.
     */
    private transient PropertyChangeSupport propertyChangeSupport =
      new PropertyChangeSupport(this);
    /**
     * Replaced when reading only if the stream is at version 2; for version 1 streams this
     * constructor-made object is kept.
     */
    private IMappingData mappingData = new MappingData(this);
    private IAppData appData;
    private ITransaction transaction;
    private ITransLine transLine;
    private transient int callId;
    private transient String callerId;
    private transient SystemData systemData;
    private transient IStateData stateData;
    private transient IConfigManager configManager;
    /**
     * Each of the three child data objects is an inner class, so it reads this root's fields, such
     * as appletContext, addedContextData and configManager.
     */
    private transient IData context = new ContextData();
    private transient IData setData = new SetData();
    private transient IData beansPropertyData = new BeansPropertyData();
    /**
     * One-shot logon listener, consumed by notifyMappingListener.
     */
    private transient IMappingLogonListener listener;
    /**
     * Set by setContext and used by ContextData for applet lookups. It is separate from the
     * context field, which getContext returns.
     */
    transient AppletContext appletContext;
    /**
     * Data objects added by name through the manager; ContextData checks these after applets.
     */
    transient Hashtable addedContextData = new Hashtable();

    /**
     * Default constructor for use in deserialization.
     */
    public RootData() {
    }

    /**
     * Constructor for specified instance that this data object is linked to.
     */
    public RootData(IInstanceComponent instance) {
      this.instance = instance;
    }

    public IData getCustomExtension() { return null; }
    public void setCustomExtension(IData obj) {

    }

    /**
     * Gets the system data.
     * @return SystemData
     */
    public ISystemData getSystemData() {
      // System data is created on first request and then kept. The change event fires from null,
      // so listeners learn of the creation.
      if (systemData == null) {
        systemData = new SystemData(instance);
        propertyChangeSupport.firePropertyChange("systemData", null, systemData);
      }
      return systemData;
    }

    /**
     * Get the object implementing the IStateData interface.
     * @return the state data instance
     */
    public IStateData getStateData() {
      if (stateData == null) {
        // On first request, the state data is fetched from the state manager found through the
        // instance and cached until setStateData replaces it.
        stateData = StateManagerFactory.findStateManager(instance).getStateData();
        propertyChangeSupport.firePropertyChange("stateData", null, stateData);
      }
      return stateData;
    }

    /**
     * Set the object implementing the IStateData interface.
     * @param value the state data instance
     */
    protected void setStateData(IStateData value) {
      IStateData oldValue = stateData;
      stateData = value;
      // Like the other setters, this fires with the old and new values, so PropertyChangeSupport
      // skips the event when both are equal and non-null.
      propertyChangeSupport.firePropertyChange("stateData", oldValue, value);
    }

    /**
     * Gets the application data.
     * @return IAppData
     */
    public IAppData getAppData() { return appData; }

    /**
     * Set the application data.
     * @param value IAppData
     */
    public void setAppData(IAppData value) {
      IAppData oldValue = appData;
      appData = value;
      propertyChangeSupport.firePropertyChange("appData", oldValue, value);
    }

    /**
     * Gets the current transaction.
     * @return ITransaction
     */
    public ITransaction getTransaction() { return transaction; }

    /**
     * Set the current transaction.
     * @param value ITransaction
     */
    public void setTransaction(ITransaction value) {
      ITransaction oldValue = transaction;
      transaction = value;
      propertyChangeSupport.firePropertyChange("transaction", oldValue, value);
    }

    /**
     * Gets the current transLine.
     * @return ITransLine
     */
    public ITransLine getTransLine() { return transLine; }

    /**
     * Set the current transLine.
     * @param value ITransLine
     */
    public void setTransLine(ITransLine value) {
      ITransLine oldValue = transLine;
      transLine = value;
      propertyChangeSupport.firePropertyChange("transLine", oldValue, value);
    }

    /**
     * Get the mapping data object.
     * @return mapping data object
     */
    public IMappingData getMappingData() {
      return mappingData;
    }

    /**
     * Set the current mappingData.
     * @param value IMappingData
     */
    public void setMappingData(IMappingData value) {
      IMappingData oldValue = mappingData;
      mappingData = value;
      propertyChangeSupport.firePropertyChange("mappingData", oldValue, value);
    }

    /**
     * Gets the context.
     * @return IData
     */
    public IData getContext() { return context; }

    /**
     * Gets the set values data.
     * @return IData
     */
    public IData getSetData() { return setData; }

    /**
     * Gets the beans property data.
     * @return IData
     */
    public IData getBeansPropertyData() { return beansPropertyData; }

    /**
     * Clear the set values data.
     */
    public void clearSetData() { ((SetData)setData).clear(); }

    /**
     * Set the context.
     * @param context AppletContext
     */
    public void setContext(AppletContext context) {
      // The old value is always passed as null, so the event is delivered even when the same
      // context is set again.
      appletContext = context;
      propertyChangeSupport.firePropertyChange("context", null, context);
    }

    /**
     * Get call id.
     * @return call id
     */
    public int getCallId() { return callId; }

    /**
     * Set call id.
     * @param value call id
     */
    public void setCallId(int value) {
      // Call id and caller id are plain per-call values; setting them fires no change event.
      callId = value;
    }

    /**
     * Get caller id.
     * @return caller id
     */
    public String getCallerId() { return callerId; }

    /**
     * Set caller id.
     * @param value caller id
     */
    public void setCallerId(String value) {
      callerId = value;
    }

    /**
     * Set mapping listener.
     */
    public void setMappingLogonListener(IMappingLogonListener l) {
      listener = l;
    }

    /**
     * Notify any mapping listener.
     */
    public void notifyMappingListener() throws ServerException {
      // The listener is cleared before the call, so a reentrant call during logonNotify finds
      // none. It is restored only if logonNotify throws, so a failed logon can be notified again;
      // after a success it is notified at most once.
      if (listener != null) {
        IMappingLogonListener l = listener;
        listener = null;
        boolean ok = false;
        try {
          l.logonNotify();
          ok = true;
        }
        finally {
          if (!ok) {
            listener = l;
          }
        }
      }
    }

    /**
     * Get value.
     * @param name String
     * @return Object
     */
    public Object getValue(String name) {
      // Exact top-level names are matched first, and "beansProperty" maps to the beans property
      // data. Any other name is split at its first dot: the head is resolved recursively and the
      // rest is passed to it. For example, "transaction.total" asks the transaction for "total" if
      // the transaction is an IData; otherwise the result is null.
      if (name.equals("systemData")) return getSystemData();
      else if (name.equals("stateData")) return getStateData();
      else if (name.equals("appData")) return getAppData();
      else if (name.equals("transaction")) return getTransaction();
      else if (name.equals("transLine")) return getTransLine();
      else if (name.equals("mappingData")) return getMappingData();
      else if (name.equals("context")) return getContext();
      else if (name.equals("setData")) return getSetData();
      else if (name.equals("beansProperty")) return getBeansPropertyData();
      int i = name.indexOf('.');
      if (i >= 0) {
        Object obj = getValue(name.substring(0, i));
        if (obj instanceof IData) {
          return ((IData) obj).getValue(name.substring(i + 1));
        }
      }
      return null;
    }

    /**
     * Set value.
     * @param name String
     * @param value Object
     */
    public void setValue(String name, Object value) {
      // Only dotted names are handled here. Top-level objects are replaced through their own
      // setters.
      int i = name.indexOf('.');
      if (i >= 0) {
        Object obj = getValue(name.substring(0, i));
        if (obj instanceof IData) {
          ( (IData) obj).setValue(name.substring(i + 1), value);
        }
      }
    }

    /**
     * Set value as input.
     * @param name String
     * @param value IInput
     */
    public void setValue(String name, IInput value) {
      // Same routing as the Object form. Because value is typed IInput, the child receives its
      // IInput overload.
      int i = name.indexOf('.');
      if (i >= 0) {
        Object obj = getValue(name.substring(0, i));
        if (obj instanceof IData) {
          ( (IData) obj).setValue(name.substring(i + 1), value);
        }
      }
    }

    /**
     * Version 2 streams carry mapping data and version 1 streams do not.
     */
    private static final int SERIAL_VERSION = 2;
    private static final int SERIAL_VERSION_NO_MAPPING_DATA = 1;

    public void writeExternal(ObjectOutput out) throws IOException {
      // Only the four non-transient objects are written; everything else is rebuilt lazily after
      // reading.
      out.writeInt(SERIAL_VERSION);
      out.writeObject(appData);
      out.writeObject(transaction);
      out.writeObject(transLine);
      out.writeObject(mappingData);
    }
    public void readExternal(ObjectInput in)
      throws IOException, ClassNotFoundException {
      int version = in.readInt();
      // Any version other than 1 or 2 is rejected before anything is read.
      if (version != SERIAL_VERSION && version != SERIAL_VERSION_NO_MAPPING_DATA) {
        throw new InvalidObjectException(
             "Serial file contains wrong version of PosEngine");
      }
      appData = (IAppData)in.readObject();
      transaction = (ITransaction)in.readObject();
      transLine = (ITransLine)in.readObject();
      if (version > SERIAL_VERSION_NO_MAPPING_DATA) {
        mappingData = (IMappingData)in.readObject();
      }
    }

    /**
     * Add a property change listener to this root data object. This is a
     * bean-type property listener and will fire events for any change in the
     * value of the set of 'top-level' data objects that this class supports.
     * @param l PropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
      propertyChangeSupport.addPropertyChangeListener(l);
    }

    /**
     * Remove a property change listener from this root data object.
     * @param l PropertyChangeListener
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
      propertyChangeSupport.removePropertyChangeListener(l);
    }

    void addDataObject(String name, IData value) {
      // Hashtable rejects a null name or value with NullPointerException. The event's new value is
      // the same ContextData object, with null as the old value, so listeners re-evaluate names
      // under "context".
      addedContextData.put(name, value);
      propertyChangeSupport.firePropertyChange("context", null, context);
    }

    void removeDataObject(String name, IData value) {
      addedContextData.remove(name);
      propertyChangeSupport.firePropertyChange("context", null, context);
    }

    void dispose(){
      // Only system data is disposed here.
      if (systemData != null) systemData.dispose();
    }

    /**
     * Resolves names to applets in the applet context, or else to added data objects. With
     * "pos.total", the head "pos" becomes the applet named pos if it is an IData, otherwise the
     * added object "pos", which is then asked for "total".
     */
    public class ContextData implements IData {
      public Object getValue(String name) {
        int i = name.indexOf('.');
        if (i >= 0) {
          Object obj = getValue(name.substring(0, i));
          return (obj instanceof IData ?
            ((IData) obj).getValue(name.substring(i + 1)) : null);
        }
        if (appletContext != null) {
          Applet applet = appletContext.getApplet(name);
          if (applet instanceof IData) return (IData)applet;
        }
        // Returns null when the name is neither an IData applet nor an added object.
        return (IData)addedContextData.get(name);
      }
      /**
       * Undotted names are ignored, because context entries change only through addDataObject and
       * removeDataObject.
       */
      public void setValue(String name, Object value) {
        int i = name.indexOf('.');
        if (i >= 0) {
          Object obj = getValue(name.substring(0, i));
          if (obj instanceof IData) {
            ( (IData) obj).setValue(name.substring(i + 1), value);
          }
        }
      }
      public void setValue(String name, IInput value) {
        int i = name.indexOf('.');
        if (i >= 0) {
          Object obj = getValue(name.substring(0, i));
          if (obj instanceof IData) {
            ( (IData) obj).setValue(name.substring(i + 1), value);
          }
        }
      }
      /**
       * ContextData keeps no listeners and fires no change events.
       */
      public void addPropertyChangeListener(PropertyChangeListener l) {

      }
      public void removePropertyChangeListener(PropertyChangeListener l) {

      }
      public IData getCustomExtension() { return null; }
      public void setCustomExtension(IData obj) {

      }
    }

    /**
     * A flat table of values set by name, emptied by clearSetData; dotted names are forwarded to a
     * nested IData value.
     */
    public class SetData implements IData {
      Hashtable setData = new Hashtable();
      public Object getValue(String name) {
        ILogHandler log = IDebug.debug.getLogHandler(this.getClass().getName());
        if (log.isLogTraceEnabled()) log.logTrace("SetData.getValue name="+name);
        int i = name.indexOf('.');
        if (i >= 0) {
          Object obj = getValue(name.substring(0, i));
          return (obj instanceof IData ?
            ((IData) obj).getValue(name.substring(i + 1)) : null);
        }
        Object result = setData.get(name);
        // A name never set reads as the empty string, not null.
        result = (result == null ? "" : result);
        return result;
      }
      public void setValue(String name, Object value) {
        ILogHandler log = IDebug.debug.getLogHandler(this.getClass().getName());
        if (log.isLogTraceEnabled()) log.logTrace("SetData.setValue name="+name+" value="+value);
        int i = name.indexOf('.');
        if (i >= 0) {
          Object obj = getValue(name.substring(0, i));
          if (obj instanceof IData) {
            ( (IData) obj).setValue(name.substring(i + 1), value);
          }
        }
        else if(value != null){
          setData.put(name, value);
        }
      }
      public void setValue(String name, IInput value) {
        int i = name.indexOf('.');
        if (i >= 0) {
          Object obj = getValue(name.substring(0, i));
          if (obj instanceof IData) {
            ( (IData) obj).setValue(name.substring(i + 1), value);
          }
        }
        else if(value != null){
          setData.put(name, value);
        }
      }
      public void addPropertyChangeListener(PropertyChangeListener l) {

      }
      public void removePropertyChangeListener(PropertyChangeListener l) {

      }
      public void clear(){
        setData.clear();
      }
      public IData getCustomExtension() { return null; }
      public void setCustomExtension(IData obj) {

      }
    }

    /**
     * Read-only values: a config string for the full name is tried first, then a getter on an
     * applet. Trace for "a.b.Shop.till.total": parameter "Total", applet name "till", class name
     * "a.b.Shop", so getTotal() is called on applet "till" if its class name is exactly
     * "a.b.Shop".
     */
    public class BeansPropertyData implements IData {
      public Object getValue(String name) {
        // The config manager is looked up once through the instance and kept in the root's field.
        if (configManager == null) configManager = ConfigManagerFactory.
          findConfigManager(instance);
        Object value = configManager.getString(name, null);
        if (value == null) {
          try {
            int parameterIndex = name.lastIndexOf(".");
            // A name with no dot stops here and returns null. A name with a single dot makes the
            // class-name substring throw, which the catch logs before returning null.
            if (parameterIndex >= 0) {
              String parameter = name.substring(parameterIndex+1);
              parameter = parameter.substring(0,1).toUpperCase().concat(parameter.substring(1));
              int appletNameIndex = name.substring(0, parameterIndex).
                lastIndexOf(".");
              String appletName = name.substring(appletNameIndex+1, parameterIndex);
              String className = name.substring(0, appletNameIndex);
              // Uses the static context from setInitialContext, not this root's appletContext. If
              // that context is null, the call throws into the catch below.
              Object applet = initialAppletContext.getApplet(appletName);
              if (applet != null &&
                applet.getClass().getName().equals(className)) {
                Class[] parameters = new Class[0];
                // getMethod throws NoSuchMethodException rather than returning null, and that also
                // ends in the catch.
                Method getMethod = applet.getClass().getMethod("get" + parameter, parameters);
                if (getMethod!=null) {
                  value = getMethod.invoke(applet, parameters);
                  // The getter result is turned into a String, matching the type of config values.
                  if (value != null) value = value.toString();
                }
              }
            }
          }
          catch (Exception e) {
            ILogHandler log = IDebug.debug.getLogHandler(this.getClass().
              getName());
            log.logError("Error fetching value "+name, e);
          }
        }
        return value;
      }
      public void addPropertyChangeListener(PropertyChangeListener l) {

      }
      public void removePropertyChangeListener(PropertyChangeListener l) {

      }
      public void setValue(String name, IInput value) {

      }
      public void setValue(String name, Object value) {

      }
      public IData getCustomExtension() { return null; }
      public void setCustomExtension(IData obj) {

      }
    }
  }

  /**
   * Information on a formula
   */
  public static class FormulaInfo implements PropertyChangeListener {

    /**
     * Used as the property name of every forwarded event.
     */
    private String name;
    private Formula formula;
    private Vector listeners = new Vector();
    /**
     * Last value forwarded to listeners; reset to null when the first listener is added.
     */
    private Object oldValue;

    public FormulaInfo(String name, IData root) {
      this.name = name;
      formula = new Formula(name, root);
    }

    /**
     * With no listeners, fillInData is called with null before each evaluation; while listened to,
     * the formula is evaluated without that call.
     */
    Object getDataValue() {
      if (listeners.isEmpty()) formula.fillInData((IData)null);
      return formula.getValue();
    }

    /**
     * The first listener makes this object the formula's listener. A listener added twice is kept
     * once.
     */
    void addPropertyChangeListener(PropertyChangeListener l) {
      if (listeners.isEmpty()) {
        oldValue = null;
        formula.setListener(this);
      }
      if (!listeners.contains(l)) listeners.addElement(l);
    }

    void removePropertyChangeListener(PropertyChangeListener l) {
      listeners.removeElement(l);
      // When the last listener leaves, the formula's listener is cleared.
      if (listeners.isEmpty()) formula.setListener(null);
    }
    boolean noListeners(){
      return listeners.isEmpty();
    }

    /**
     * Re-evaluates the formula and sends each listener an event carrying this name and the
     * previous forwarded value; the first event after listening starts has a null old value.
     * Delivery iterates a clone, so listeners may add or remove listeners during the loop.
     */
    public void propertyChange(PropertyChangeEvent e) {
      Object newValue = getDataValue();
      PropertyChangeEvent event = new PropertyChangeEvent(e.getSource(),
        name, oldValue, newValue);
      Enumeration listenerList = ( (Vector) listeners.clone()).elements();
      while (listenerList.hasMoreElements()) {
        PropertyChangeListener listener = (PropertyChangeListener)
          listenerList.nextElement();
        listener.propertyChange(event);
      }
      oldValue = newValue;
    }
  }

  /**
   * Static, so it is shared by all managers; written by setInitialContext and read by
   * BeansPropertyData.
   */
  private static AppletContext initialAppletContext;
}
