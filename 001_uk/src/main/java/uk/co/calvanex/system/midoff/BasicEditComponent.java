/*
 * Abstract base for edit fields that own an inner AWT component. Subclasses wire that component's
 * events to actionPerformed, which relays them to the listeners added here. Values pass through
 * getCurrentObject and setDisplayedObject, and isValueValid accepts everything unless a subclass
 * overrides it.
 */
package uk.co.calvanex.system.midoff;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.Enumeration;
import java.util.Vector;

public abstract class BasicEditComponent extends BasicComponent implements
    IEditField, ActionListener {
  protected Vector actionListeners = new Vector();
  protected boolean keyfield;
  protected String validator;
  /**
   * Static, so all edit components share it and each new instance replaces it.
   */
  protected static Applet validatorApplet;

  public BasicEditComponent() {
    // remember the most recently created edit component
    validatorApplet = this;
  }

  public String getFieldName() {
    return getName();
  }

  public boolean isKeyfield() {
    return keyfield;
  }

  public void setKeyfield(boolean value) {
    keyfield = value;
  }

  public abstract Object getCurrentObject();

  public abstract void setDisplayedObject(Object value);

  public void setEnabled(boolean value) {
    component.setEnabled(value);
  }

  public void focusGained(FocusEvent e) {
  }

  public boolean isValueValid() {
    return true;
  }

  public String getValidator() {
    return validator;
  }

  public void setValidator(String value) {
    validator = value;
  }

  public void addActionListener(ActionListener l) {
    actionListeners.addElement(l);
  }

  /**
   * Rebuilds the event with this component as its source, keeping the ID, command and modifiers,
   * then calls the listeners in the order they were added. A listener added twice is called twice.
   */
  public void actionPerformed(ActionEvent e) {
    debug(DEBUG_VERBOSE, "action performed");
    ActionEvent event = new ActionEvent(this, e.getID(), e.getActionCommand(),
        e.getModifiers());
    Enumeration enumeration = actionListeners.elements();
    while (enumeration.hasMoreElements()) {
      ActionListener l = (ActionListener) (enumeration.nextElement());
      l.actionPerformed(event);
    }
  }
}
