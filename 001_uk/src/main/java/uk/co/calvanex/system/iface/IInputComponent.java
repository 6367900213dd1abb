/*
 * An input that also gets and sets an AWT component for on-screen display.
 */
package uk.co.calvanex.system.iface;

import java.awt.Component;

public interface IInputComponent extends IInput {
    public Component getScreenComponent();
    public void setScreenComponent(Component component);
}
