/*
 * Read-only view of a help request: the state, component context, component and interactive flag.
 */
package uk.co.calvanex.system.help;

import java.awt.Component;

import uk.co.calvanex.system.iface.IState;

public interface IHelpContext {

	public IState getState();

	public String getComponentContext();

	public Component getComponent();

	public boolean isInteractiveHelp();

} // IHelpContext
