/*
 * Interaction that asks the engine's help support to show help for the current state. initialize
 * must run first: it stores the engine and looks up the support object named "HelpViewer", which
 * doInteraction relies on.
 */
package uk.co.calvanex.system.help;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.IPrimaryPosInteraction;
import uk.co.calvanex.system.iface.IState;
import uk.co.calvanex.system.iface.ITransaction;

public class PosHelpPPI extends BaseHelp
                        implements IPrimaryPosInteraction
{
	private IPosEngine posEngine;

	private String helpSupportName = "HelpViewer";

	private IHelpSupport helpSupport;

	//++++++++++++++++++++++++++++++++++++++++++++++++++
	
	public PosHelpPPI() {}

	//++++++++++++++++++++++++++++++++++++++++++++++++++
	
	public void initialize( IPosEngine posEngine )
		throws Exception
	{
		this.posEngine = posEngine;
		// Locate a HelpEngine
		helpSupport = (IHelpSupport) posEngine
			.getSupportObject( helpSupportName );
	}

	//++++++++++++++++++++++++++++++++++++++++++++++++++
	
	public int doInteraction( IInput data, ITransaction transaction )
		throws PosException
	{
		IState state = posEngine.getCurrentState();

		String helpRef = null;
		if ( state != null )
			helpRef = state.getHelpRef();

		// Passes false as the interactive flag, so the request is handled as non-interactive help;
		// controlContext and currentControl are inherited fields.
		HelpContext hc 
			= new HelpContext( state, controlContext, currentControl, false );

		helpSupport.activateHelp( hc );

		// Returns 1 whatever the help support did with the request.
		return 1;
    }

	// end of PosHelpPPI{}
}
