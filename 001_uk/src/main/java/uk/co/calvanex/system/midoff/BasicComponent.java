/*
 * Adds a focus-default flag to the engine base component and sends focus requests for this applet
 * to its inner component through FocusStack.
 */
package uk.co.calvanex.system.midoff;

import uk.co.calvanex.system.util.FocusStack;

public abstract class BasicComponent extends
    uk.co.calvanex.system.engine.BasicComponent {
  protected boolean focusDefault;

  public boolean isFocusDefault() {
    return focusDefault;
  }

  public void setFocusDefault(boolean value) {
    focusDefault = value;
  }

  public void requestFocus() {
    FocusStack.requestFocus(component);
  }

}
