/*
 * Wraps a text-field control obtained from ControlFactory and forwards text and echo-character
 * calls to it, casting the held component to ITextField each time.
 */
package uk.co.calvanex.system.controls;

import java.awt.Component;

public class BSTextField extends BaseControl implements ITextField {

  public BSTextField() {
    component = (Component) ControlFactory.createTextFieldControl(null);
    transparent = true;
  }

  /**
   * Creates no component, so a subclass must assign one before any accessor runs.
   */
  protected BSTextField(boolean protect){
  }

  public void setText(String text) {
    ((ITextField) component).setText(text);
  }

  public String getText() {
    return ((ITextField) component).getText();
  }

  public void setEchoCharacter(char c) {
    ((ITextField) component).setEchoCharacter(c);
  }

  public char getEchoChar() {
    return ((ITextField) component).getEchoChar();
  }
}
