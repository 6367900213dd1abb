package uk.co.calvanex.system.viewer.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Needs a display (Xvfb): the viewer and the beans it places are AWT components.
 */
public class ViewerFileTest {
	/** The bean the test pages place. */
	public static class Bean extends Applet {
	}

	/** A loader's stub whose parameter filename names the page, as ViewerMain's stub does with the file argument. */
	public static AppletStub stub(AppletContext context, String page) throws Exception {
		Hashtable parameters = new Hashtable();
		parameters.put("filename", page);
		return new Loader.Stub(context, parameters, page);
	}

	@Test
	public void pageTakesWhatItLeavesOpenFromItsTemplate() throws Exception {
		ViewerApplet viewer = new ViewerApplet();
		viewer.setSize(400, 300);
		viewer.setStub(stub(null, "uk/co/calvanex/system/viewer/browser/till.phtm"));
		viewer.init();

		Hashtable applets = new Hashtable();
		for (Enumeration e = viewer.getTopFrame().getApplets(); e.hasMoreElements();) {
			Applet a = (Applet) e.nextElement();
			applets.put(a.getParameter("name"), a);
		}
		assertEquals(3, applets.size());

		// Named in both: the page's width and parameter win, the rest comes from the template.
		Applet total = (Applet) applets.get("total");
		assertEquals(new Rectangle(10, 20, 150, 30), total.getBounds());
		assertEquals("Sum", total.getParameter("caption"));
		assertEquals("red", total.getParameter("colour"));
		// Only in the template, or only in the page.
		assertEquals(new Rectangle(300, 0, 100, 20), ((Applet) applets.get("clock")).getBounds());
		assertEquals(new Rectangle(0, 100, 50, 60), ((Applet) applets.get("keypad")).getBounds());

		assertEquals(Color.blue, viewer.getTopFrame().getComponent(0).getBackground());
	}

	@Test
	public void anAppletIsFoundByTheNameThePageGivesIt() throws Exception {
		ViewerApplet viewer = new ViewerApplet();
		viewer.setSize(400, 300);
		viewer.setStub(stub(null, "uk/co/calvanex/system/viewer/browser/till.phtm"));
		viewer.init();

		Applet total = viewer.getTopFrame().getApplet("total");
		assertNotNull(total);
		assertEquals("Sum", total.getParameter("caption"));
	}

	@Test
	public void framesTakeTheColumnsOfTheirTemplate() throws Exception {
		ViewerApplet viewer = new ViewerApplet();
		viewer.setSize(400, 300);
		viewer.setStub(stub(null, "uk/co/calvanex/system/viewer/browser/frames.phtm"));
		viewer.init();

		assertEquals(new Point(100, 0), viewer.getTopFrame().findFrame("right").getLocation());
	}
}
