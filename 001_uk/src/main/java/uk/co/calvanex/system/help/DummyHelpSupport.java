/*
 * Stands in for a help engine without opening any help document. activateHelp builds a line of
 * text from the current state's help reference and the control context, then either shows it in an
 * OK message box or writes it to the debug log. The active flag set by setHelpState gates every
 * request. The viewer registration methods do nothing, and getHelpDirectory reports no directory.
 */
package uk.co.calvanex.system.help;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.iface.IState;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.util.Message;

//+++++++++++++++++++++++++++++++++++++++++++++++++++++
// Dummy support object for the help engine

public class DummyHelpSupport extends BasicApplet
                              implements IHelpSupport, ISupport
{
        /**
         * Starts true, so help requests are handled until setHelpState(false) is called.
         */
        private boolean active = true;

//_____________________________________________________________________________
//
// Methods

        public void activateHelp( IHelpContext helpContext )
        {
                // When help is switched off, the request is dropped before the context is read.
                if ( active == false )
                {
                        return;
                }
                //----------------------
                IState            state;
                String    controlContext;
                String         stateRef;
                boolean interactiveHelp;
                //----------------------
                state          = helpContext.getState();
                controlContext = helpContext.getComponentContext();
                // Stays null when the context has no state, so the message then reads "state:
                // null".
                stateRef       = null;
                interactiveHelp= helpContext.isInteractiveHelp();
                //-- Locate state help
                //
                if ( state != null )
                { stateRef = state.getHelpRef();
                }
                //----------------------

                String messageText = "Dummy HELP  state: " + stateRef
                                                +  " control: " + controlContext;

                // A non-interactive request shows a message box; an interactive one only goes to
                // the debug log, so no dialog appears.
                if ( interactiveHelp == false )
                {
                        // Only if FALSE!
                        Message.Box(  null
                                    , messageText
                                    , "Hello From Help"
                                    , IMessageBox.OK );
                }
                else
                        debug( DEBUG_ALWAYS, messageText );
        }

        public String getHelpDirectory()
        {
                return null;
        }

        public void activateInteractiveHelpViewer( IHelpViewer interactiveHelpViewer )
        {
        }

        public void deactivateInteractiveHelpViewer( IHelpViewer interactiveHelpViewer )
        {
        }

        public void setHelpState( boolean active )
        {
                this.active = active;
        }
}
