/*
 * Loads help.phtm into a ViewerApplet with a stub host context and finds the HelpSupport and
 * HelpViewer applets placed on its top frame. It asks HelpSupport for help on a state named start.
 * The HelpViewer must then hold help/start.html, and its editor pane text must contain the
 * expected sentence.
 */
package uk.co.calvanex.system.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.junit.Test;

import uk.co.calvanex.system.iface.IState;
import uk.co.calvanex.system.viewer.browser.ViewerApplet;
import uk.co.calvanex.system.viewer.browser.ViewerFileTest;

/**
 * Needs a display (Xvfb): the viewer and the beans it places are AWT components.
 */
public class HelpViewerTest {
	/** The state whose help is asked for, as controls.state names its help file. */
	static class State implements IState {
		public String getName() { return "start"; }
		/**
		 * start.html is the help reference, and the viewer is expected to show it under help/, as
		 * asserted below.
		 */
		public String getHelpRef() { return "start.html"; }
		public String getPrompt() { return null; }
		public Vector getInputQueues() { return null; }
		public String getPicture() { return null; }
	}

	@Test
	public void theSupportsRequestIsShownByTheViewerOfThePage() throws Exception {
		System.setProperty("jmx.port", "0");
		System.setProperty("beanstore.client.jmxXmlPort", "0");
		ViewerApplet viewer = new ViewerApplet();
		viewer.setSize(400, 200);
		// The viewer's host context, like ViewerMain's, knows no applet of the page.
		AppletContext host = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { AppletContext.class }, (proxy, method, args) -> null);
		viewer.setStub(ViewerFileTest.stub(host, "uk/co/calvanex/system/help/help.phtm"));
		viewer.init();

		HelpSupport support = null;
		HelpViewer helpViewer = null;
		// If either applet is missing, its variable stays null and the calls below throw
		// NullPointerException.
		for (Enumeration e = viewer.getTopFrame().getApplets(); e.hasMoreElements();) {
			Applet a = (Applet) e.nextElement();
			if (a instanceof HelpSupport) support = (HelpSupport) a;
			if (a instanceof HelpViewer) helpViewer = (HelpViewer) a;
		}
		support.activateHelp(new HelpContext(new State(), null, null, false));

		assertEquals("help/start.html", helpViewer.getDocumentString());
		// The pane is the viewport view of the scroll pane that is the first component of the
		// HelpViewer's content pane.
		JEditorPane pane = (JEditorPane) ((JScrollPane) helpViewer.getContentPane().getComponent(0))
			.getViewport().getView();
		String text = pane.getDocument().getText(0, pane.getDocument().getLength());
		assertTrue(text, text.contains("Touch Sale to start a sale."));
	}
}
