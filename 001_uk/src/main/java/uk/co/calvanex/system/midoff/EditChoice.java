/*
 * Choice field whose entries are loaded by reflection on start. A lookup class and applet named
 * after tableName supply all rows, and a key getter named after keyName gives each row's display
 * text. Rows are kept in data at the same index as their text in the Choice, sorted by text, so a
 * selection maps straight to its row object. Values not found when shown later are inserted at
 * their sorted place.
 */
package uk.co.calvanex.system.midoff;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import uk.co.calvanex.system.iface.IDebug;

public class EditChoice extends BasicEditComponent implements IEditField,
    ItemListener {
  private String packageRoot = "uk.co.calvanex.beanstore";
  private String tableName;
  private String keyName;
  /**
   * Runs parallel to the Choice items: data index i holds the object behind item i.
   */
  private Vector data = new Vector();

  public EditChoice() {
    component = new Choice();
    setLayout(new BorderLayout());
    add("Center", component);
    ((Choice) component).addItemListener(this);
  }

  public void start() {
    try {
      // With tableName "Tax" and the default root, this loads
      // uk.co.calvanex.beanstore.db.TaxLookup, and fetchAll is then called on the applet named
      // TaxLookup.
      Class lookupClass = Class.forName(packageRoot + ".db." + tableName
          + "Lookup");
      Method fetchMethod = lookupClass.getMethod("fetchAll", (Class[]) null);
      Object supportObject = getAppletContext().getApplet(tableName + "Lookup");
      Class dataClass = Class.forName(packageRoot + ".db." + tableName
          + "Data");
      // A keyName of "code" gives the getter keyCode on the Data class.
      Method getMethod = dataClass.getMethod("key"
          + keyName.substring(0, 1).toUpperCase() + keyName.substring(1),
          (Class[]) null);
      Vector v = new Vector();
      Object[] dataArray;
      dataArray = (Object[]) fetchMethod.invoke(supportObject, (Object[]) null);
      // insert each key in sorted order, keeping data aligned with the keys
      int i;
      data.removeAllElements();
      ((Choice) component).removeAll();
      for (i = 0; i < dataArray.length; i++) {
        String s = getMethod.invoke(dataArray[i], (Object[]) null).toString();
        int j;
        // Moves past equal keys, so ties keep fetch order: keys B, A, B give A, B, B, with the
        // rows moved the same way.
        for (j = 0; j < v.size() && s.compareTo((String) v.elementAt(j)) >= 0; j++) {
          ;
        }
        v.insertElementAt(s, j);
        data.insertElementAt(dataArray[i], j);
      }
      for (i = 0; i < v.size(); i++) {
        ((Choice) component).addItem((String) v.elementAt(i));
      }
    } catch (InvocationTargetException e) {
      // Reflection and fetch failures are logged to the debug writer and not rethrown; the
      // InvocationTargetException is unwrapped so the exception actually thrown is logged.
      Throwable t = e.getTargetException();
      debug(DEBUG_EXCEPTION, t.toString());
      t.printStackTrace(IDebug.debug.getDebugWriter());
    } catch (Exception e) {
      debug(DEBUG_EXCEPTION, e.toString());
      e.printStackTrace(IDebug.debug.getDebugWriter());
    }
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String value) {
    tableName = value;
  }

  public String getKeyName() {
    return keyName;
  }

  public void setKeyName(String value) {
    keyName = value;
  }

  public String getPackageRoot() {
    return packageRoot;
  }

  public void setPackageRoot(String value) {
    packageRoot = value;
  }

  public Object getCurrentObject() {
    // With nothing selected, the index is -1 and elementAt throws ArrayIndexOutOfBoundsException.
    return data.elementAt(((Choice) component).getSelectedIndex());
  }

  public void setDisplayedObject(Object value) {
    Choice choice = (Choice) component;
    int i;
    // Selects the first row equal to the value, treating two nulls as equal.
    for (i = 0; i < choice.getItemCount(); i++) {
      Object obj = data.elementAt(i);
      if ((obj == null && value == null) || (obj != null && obj.equals(value))) {
        choice.select(i);
        return;
      }
    }
    String s = value == null ? "" : value.toString();
    // When no row matches, the text (empty for null) goes before the first larger item. For
    // example, C goes into A, B, D at index 2, and null lands before any non-empty item.
    for (i = 0; i < choice.getItemCount()
        && s.compareTo(choice.getItem(i)) >= 0; i++) {
      ;
    }
    data.insertElementAt(value, i);
    choice.insert(s, i);
    choice.select(i);
  }

  public void itemStateChanged(ItemEvent event) {
    // send ACTION_PERFORMED event to listeners
    actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
  }

}
