/*
 * Value object implementing IHelpContext for IHelpSupport.activateHelp. The constructor stores the
 * state, the component context, the component and the interactive flag, and each getter returns
 * its field as stored.
 */
package uk.co.calvanex.system.help;

import java.awt.Component;

import uk.co.calvanex.system.iface.IState;

public class HelpContext implements IHelpContext {

	/**
	 * These fields are set only by the constructor here, but they are package-private and not
	 * final.
	 */
	IState state;
	String componentContext;
	Component component;
	boolean isInteractiveHelp;

	public HelpContext(IState state, String componentContext,
			Component component, boolean isInteractiveHelp) {

		this.state = state;
		this.componentContext = componentContext;
		this.component = component;
		this.isInteractiveHelp = isInteractiveHelp;

	} // HelpContext

	public IState getState() {

		return state;

	} // getState

	public String getComponentContext() {

		return componentContext;

	} // getComponentContext

	public Component getComponent() {

		return component;

	} // getComponent

	public boolean isInteractiveHelp() {

		return isInteractiveHelp;

	} // isInteractiveHelp	

} // HelpContext
