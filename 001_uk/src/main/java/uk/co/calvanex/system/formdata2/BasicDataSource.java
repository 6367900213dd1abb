/*
 * Holds one current record for a named data source and passes the record's property changes on to
 * this source's own listeners, with this source as the event source. It listens to the record only
 * while it has at least one listener, and it moves that subscription whenever the record is
 * replaced. Subclasses supply emptyRecord, which setValue uses when no record is held.
 */
package uk.co.calvanex.system.formdata2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInput;

public abstract class BasicDataSource implements IDataSource, PropertyChangeListener
{
  private Vector listeners = new Vector();
  private String name;
  private IData record;

  public BasicDataSource(String name)
  {
    this.name = name;
  }
  
  public String getName()
  {
    return name;
  }
  
  public Object getValue(String name)
  {
    // Returns null for every name while no record is held.
    return (this.record == null) ? null : this.record.getValue(name);
  }
  
  public void setValue(String name, Object input)
  {
    if (this.record == null) setRecord(emptyRecord());
    this.record.setValue(name, input);
  }
  
  public void setValue(String name, IInput input)
  {
    if (this.record == null) setRecord(emptyRecord());
    this.record.setValue(name, input);
  }
  
  public synchronized void addPropertyChangeListener(PropertyChangeListener l)
  {
    // Subscribes to the record once, when the first listener arrives.
    if (listeners.size() == 0 && record != null) record.addPropertyChangeListener(this);
    listeners.addElement(l);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener l)
  {
    listeners.removeElement(l);
    if (listeners.size() == 0 && record != null) record.removePropertyChangeListener(this);
  }

  public Object record()
  {
    return record;
  }

  public boolean recordExists()
  {
    return (record != null);
  }
  
  public void moveNull()
  {
    setRecord(null);
  }
  
  protected IData getRecord()
  {
    return record;
  }
  
  protected synchronized void setRecord(IData value)
  {
    // Unsubscribes from the old record first so that its later changes are not forwarded.
    if (listeners.size() != 0 && record != null) record.removePropertyChangeListener(this);
    record = value;
    if (listeners.size() != 0)
    {
      if (record != null) record.addPropertyChangeListener(this);
      // An event with a null name and null values tells listeners the whole record changed,
      // including a change to no record.
      propertyChange(new PropertyChangeEvent(this, null, null, null));
    }
  }
  
  protected abstract IData emptyRecord();

  public synchronized void propertyChange(PropertyChangeEvent e) 
  {
    Object source = e.getSource();
    // Rewraps the record's events so listeners see this source; events made in setRecord already
    // have it.
    if (source == record) e = new PropertyChangeEvent(this, e.getPropertyName(), e.getOldValue(), e.getNewValue());
    
    // Dispatches over a copy so that a listener may add or remove listeners during the loop.
    PropertyChangeListener[] list = new PropertyChangeListener[listeners.size()];
    listeners.copyInto(list);
    for (int i = 0; i < list.length; i++) list[i].propertyChange(e);
  }

  public IData getCustomExtension() 
  {
    return null;
  }

  public void setCustomExtension(IData obj) 
  {
  } 
}
