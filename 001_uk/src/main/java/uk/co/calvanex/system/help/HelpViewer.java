package uk.co.calvanex.system.help;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.Reader;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.util.ConfigFile;

/**
 * HelpViewer is the applet HelpSupport finds by the name "HelpViewer". It shows the HTML document
 * named by the document string in a scrolling pane. The file is found as the program's other files
 * are (ConfigFile); a "#" suffix names an anchor of the document to scroll to.
 */
public class HelpViewer extends BasicApplet
                        implements IHelpViewer
{
	/**
	 * The pane that shows the current document.
	 */
	private JEditorPane htmlPane;

	/**
	 * The document string last set, returned as it was given.
	 */
	private String documentString;

	public HelpViewer()
	{
		htmlPane = new JEditorPane();
		htmlPane.setContentType( "text/html" );
		htmlPane.setEditable( false );
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( new JScrollPane( htmlPane ), BorderLayout.CENTER );
	}

	/**
	 * Read the named document into the pane. A document that cannot be read is logged and leaves
	 * the pane empty.
	 *
	 * @param openUrl The file name of the document, optionally followed by "#" and an anchor.
	 */
	public void setDocumentString( String openUrl )
	{
		documentString = openUrl;

		String fileName = openUrl;
		String anchor = null;
		int hash = openUrl.indexOf( '#' );
		if ( hash >= 0 )
		{
			fileName = openUrl.substring( 0, hash );
			anchor = openUrl.substring( hash + 1 );
		}

		try
		{
			Reader reader = new ConfigFile( fileName ).getBufferedReader();
			try
			{
				htmlPane.read( reader, fileName );
			}
			finally
			{
				reader.close();
			}
		}
		catch ( IOException e )
		{
			log.logError( "help document " + openUrl + " not read", e );
			htmlPane.setText( "" );
			return;
		}

		if ( anchor != null )
		{
			// The new document is laid out on the event thread before it can be scrolled.
			final String reference = anchor;
			SwingUtilities.invokeLater( new Runnable() {
				public void run()
				{
					htmlPane.scrollToReference( reference );
				}
			} );
		}
	}

	/**
	 * Return the document string last set, or null before the first.
	 */
	public String getDocumentString()
	{
		return documentString;
	}
}
