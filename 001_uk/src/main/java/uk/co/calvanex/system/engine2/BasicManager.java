package uk.co.calvanex.system.engine2;

import uk.co.calvanex.system.iface2.IInstance;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * A class that provides common functionality to IInstanceComponent implementations. 
 */
public abstract class BasicManager implements IInstanceComponent {

  private IInstance instance;
  private String debugName; // managername(instancename)
  private String managerName; // and easy to access manager name

  protected BasicManager() {
    // add manager name to debugName when instance available, providing
    // IDs unique, and easier to read, in log files etc.
    // Also, remove standard package name prefix.
    String managerName = getClass().getName();
    // Keeps only the simple name, e.g. "uk.co.x.AuditManager" gives "AuditManager". With no
    // package, lastIndexOf gives -1, so the whole name is kept.
    this.managerName = managerName.substring(managerName.lastIndexOf('.')+1);
  }

  public IInstance getInstance() { return instance; }

  public void setInstance(IInstance instance) { 
    // The instance can be bound only once, and a second call throws.
    if ( this.instance != null ) throw new RuntimeException();
    this.instance = instance;
    // instance specified - set unique debug name
    this.debugName = getManagerName() + "(" + instance.getDebugName() + ")";
  }

  public void initialize() {}
  public void terminate() {}
  
  /**
   * Returns null until setInstance runs, so toString does too.
   */
  public String getDebugName() {
    return debugName;
  }  

  protected String getManagerName() { return managerName; } 

  public String toString() { return getDebugName(); }
}
