package uk.co.calvanex.system.midoff;

import java.awt.event.ActionListener;

/**
 * This is the interface which implemented by control buttons.
 */
  public interface
IControlButton
{
/**
 * Return the command code.
 *
 * @return The action code of this button.
 */
  public int getAction();
/**
 * Set the action to be performed.
 *
 * @param list An action listener for this button.
 */
  public void addActionListener(ActionListener list);
  /**
   * Enable or disable this control. It has the same signature as java.awt.Component.setEnabled, so
   * an AWT subclass satisfies it by inheritance.
   */
  public void setEnabled(boolean value);
/**
 * Return a flag indicating whether or not this control has the
 * logical focus of the form.
 *
 * @return True if this control has the logical focus.
 */
  public boolean isFocusDefault();
/**
 * Request focus for this control.
 */
  public void requestFocus();
/**
 * Return the name of the validator which will be used whenever
 * data is added or changed.
 *
 * @return Validator name, or null if no validation is required.
 */
  public String getValidator();
}
