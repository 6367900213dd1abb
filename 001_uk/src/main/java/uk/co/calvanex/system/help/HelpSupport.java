package uk.co.calvanex.system.help;

import java.applet.AppletContext;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.iface.IState;
import uk.co.calvanex.system.iface.ISupport;

/**
 * HelpSupport is an ISupport object that provides access to a help engine object.
 * The help engine is typically a HelpViewer applet and access to it is provided through
 * the IHelpViewer interface.
 */
public class HelpSupport extends BasicApplet
                         implements IHelpSupport, ISupport
{
	/**
	 * The helpViewer that provides help services.
	 */
	IHelpViewer helpViewer;

	/**
	 * The helpDirectory string specifies the location of the help files.
	 */
	String helpDirectory;

	/**
	 * Status of help capability.
	 *
     * helpActive controls whether help can be displayed. When it is true calls to activateHelp() will
     * be acted upon, otherwise they will be ignored.
	 */
	boolean helpActive = true;

	/**
	 * The subDirectoryHelp flag specifies if help can reside in a sub directory.
	 */
	boolean subDirectoryHelp = false;

	/**
	 * The interactiveHelpViewer handles interactive help.
	 */
	IHelpViewer interactiveHelpViewer;

	/**
	 * Get hold of the AppletContext and get hold of the helpViewer.
	 */
	private IHelpViewer getHelpViewer()
    {
        // The viewer is looked up once and cached. While the lookup keeps failing, it is repeated
        // on every call.
        if ( helpViewer == null )
		{
			AppletContext context = getAppletContext();
			try
			{
				// Any failure leaves the field null instead of propagating. That includes an
				// applet named "HelpViewer" that is not an IHelpViewer, where the cast fails.
				helpViewer = (IHelpViewer)context.getApplet( "HelpViewer" );
			}
			catch( java.lang.Throwable t )
			{
				helpViewer = null;
			}
		}
		return helpViewer;
	}

	/**
	 * Specify the string identifying the directory where helpfiles are located.
	 */
	public void setHelpDirectory( String helpDirectory )
    {
        this.helpDirectory = helpDirectory;
	}

	/**
	 * Return the directory string where the helpfile is located.
	 */
	public String getHelpDirectory()
    {
        return this.helpDirectory;
	}

	/**
	 * Specify if helpfiles will be located in the states local directory.
	 */
	public void setSubDirectoryHelp( boolean subDirectoryHelp )
    {
        this.subDirectoryHelp = subDirectoryHelp;
	}

	/**
	 * Returns true if helpfiles are located in the states local directory.
	 */
	public boolean getSubDirectoryHelp()
    {
        return this.subDirectoryHelp;
	}

	/**
	 * Set the state value of the helpActive flag.
	 *
     * When true help messages are displayed, otherwise no help messages are displayed.
     *
     * @param helpState The new value for the helpState flag.
	 */
	public void setHelpState( boolean helpState )
    {
        helpActive = helpState;
    }

    /**
     * Get the state value of the helpActive flag.
     *
     * When true help messages are displayed.
     */
    public boolean getHelpState()
    {
        return helpActive;
	}

	/**
	 * Register a HelpViewer to handle interactive help.
	 */
	public void activateInteractiveHelpViewer( IHelpViewer interactiveHelpViewer )
    {
		this.interactiveHelpViewer = interactiveHelpViewer;
	}

	/**
	 * Deregister a HelpViewer used to handle interactive help.
     *
     * Helpsupport no longer refers to the given viewer if it is the current one.
	 */
	public void deactivateInteractiveHelpViewer( IHelpViewer interactiveHelpViewer )
    {
		// Viewers are compared by identity, so a late deactivate from an older viewer cannot clear
		// a newer registration.
		if ( this.interactiveHelpViewer == interactiveHelpViewer )
		{
			// Only deactivate if it is the current IntractivelHelpViewer
			this.interactiveHelpViewer = null;
		}
	}

	/**
	 * Request any attached HelpViewer to handle activate help for the specified
     * state and control context.
     *
	 * @param helpContext The state, control context and interactive flag for the help request.
	 */
	public void activateHelp( IHelpContext helpContext )
    {
        //
        // Instruct the helpViewer to display Help.
        //
		if ( helpActive == false )
        {
            // Help is not active so just return.
            return;
        }
        //-- Locate helpViewer if not already known
        if ( helpViewer == null )
        {
          getHelpViewer();
		}
        //-- If you can't find a helpViewer then just return.
        if ( helpViewer == null )
        {
            // Interactive requests also need the main viewer found here; without it nothing is
            // shown.
            return;
		}
        //----------------------
        String fs;
        IState state;
        String controlContext;
        String helpString;
        String stateRef;
        helpString     = "";
        boolean interactiveHelp;
        //----------------------
        fs             = System.getProperty( "file.separator" );
        state          = helpContext.getState();
        controlContext = helpContext.getComponentContext();
        stateRef       = null;
        interactiveHelp= helpContext.isInteractiveHelp();
        //-- Locate state help
        //
        if ( state != null )
        { stateRef = state.getHelpRef();
        }
        //-- If helpDirectory specified then prefix helpString with it
        if ( helpDirectory != null )
        {  helpString = helpString + helpDirectory + fs;
        }
            // Example: directory "help", separator "/", help ref "Sale" and control "Qty" give
            // "help/Sale/Qty.html" when subDirectoryHelp is set, otherwise "help/Sale#Qty".
            // Without a directory the string starts with the help ref.
            if ( stateRef != null )
            {   helpString = helpString + stateRef;
            }
        // helpfile name can be suffixed with a local anchor value
        // if the document contains tagged sections.
        if ( controlContext != null )
        {
            // In subdirectory mode each control has its own page under the state's directory.
            // Otherwise there is one page per state, and the control names an anchor in it.
            if ( subDirectoryHelp == true )
            {
                helpString = helpString + fs + controlContext + ".html";
            }
            else
            {   helpString = helpString + "#" + controlContext;
            }
        }
        if ( interactiveHelp == true )
        {
            // An interactive request with no registered interactive viewer is dropped; it never
            // falls back to the main viewer.
            if ( interactiveHelpViewer != null )
            {
                interactiveHelpViewer.setDocumentString( helpString );
            }
        }
        else
        {
            helpViewer.setDocumentString( helpString );
        }
	}
}
