package uk.co.calvanex.system.help;

/**
 * HelpSupport sends a built document string to a viewer applet. DummyHelpSupport shows the request
 * in a message box or in debug output. Interactive viewers are registered and released through the
 * activate and deactivate methods. setHelpState(false) makes activateHelp do nothing.
 */
public interface IHelpSupport {

	//============================================================================
	// request that actual help applet for viewing document link be activated
	//
	// activateHelp:
	//    helpContext: the state, component context and component for which
	//    help is requested, and whether the help is interactive.
	//
	// return:  none
	//============================================================================
	public void activateHelp(IHelpContext helpContext);

	//============================================================================
	// set the activation state for the help
	//
	// return:  none
	//============================================================================
	public void setHelpState(boolean helpState);

	//============================================================================
	// return the help directory
	//
	// return:  the help directory if set otherwise null
	//============================================================================
	public String getHelpDirectory();

	//----------------------------------------------------------------------------
	// an interactive help viewer is in use
	//
	// return:  none
	//----------------------------------------------------------------------------
	public void activateInteractiveHelpViewer(IHelpViewer interactiveHelpViewer);

	//----------------------------------------------------------------------------
	// interactive help viewer has closed
	//
	// return:  none
	//----------------------------------------------------------------------------
	public void deactivateInteractiveHelpViewer(IHelpViewer interactiveHelpViewer);

} // IHelpSupport
