/*
 * Boolean edit field on an AWT Checkbox. The state is read as a Boolean and set from loosely typed
 * values. Each change made by mouse or by the Enter key becomes an action event for the listeners.
 */
package uk.co.calvanex.system.midoff;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class EditCheckbox extends BasicEditComponent implements IEditField,
    ItemListener {

  public EditCheckbox() {
    component = new Checkbox();
    setLayout(new BorderLayout());
    add("Center", component);
    ((Checkbox) component).addItemListener(this);
    component.addKeyListener(new Adapter());
  }

  public String getLabel() {
    return ((Checkbox) component).getLabel();
  }

  public void setLabel(String value) {
    ((Checkbox) component).setLabel(value);
  }

  public Object getCurrentObject() {
    return new Boolean(((Checkbox) component).getState());
  }

  /**
   * A null value gives false. A Number is true when it is non-zero, so 0.5 gives true.
   * Any other value is true only if its text reads "true", ignoring case.
   */
  public void setDisplayedObject(Object value) {
    boolean b;
    // be flexible
    if (value == null) {
      b = false;
    } else if (value instanceof Boolean) {
      b = ((Boolean) value).booleanValue();
    } else if (value instanceof Number) {
      b = ((Number) value).doubleValue() != 0;
    } else {
      // For example, "TRUE" gives true, while the strings "yes" and "1" give false.
      b = Boolean.valueOf(value.toString()).booleanValue();
    }
    ((Checkbox) component).setState(b);
  }

  /**
   * AWT raises item events only for user changes, not for setState, so setDisplayedObject causes
   * no action event while a click does.
   */
  public void itemStateChanged(ItemEvent e) {
    actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
  }

  //----------
  // EditCheckbox.Adapter
  //----------

  public class Adapter extends KeyAdapter {
    public void keyPressed(KeyEvent e) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_ENTER:
          Checkbox source = (Checkbox) e.getSource();
          // Enter toggles the state itself and reports it, because setState raises no item event.
          source.setState(!source.getState());
          actionPerformed(new ActionEvent(EditCheckbox.this,
              ActionEvent.ACTION_PERFORMED, null));
          break;
      }
    }
  }
}
