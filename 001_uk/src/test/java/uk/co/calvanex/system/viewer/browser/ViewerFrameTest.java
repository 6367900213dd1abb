package uk.co.calvanex.system.viewer.browser;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Test;

/**
 * Needs a display (Xvfb): the frame and its pages are AWT components.
 */
public class ViewerFrameTest {
	/** A page that counts how often it is stopped and destroyed. */
	static class Page extends ViewerPanel {
		int stops;
		int destroys;

		Page(ViewerFrame frame) {
			super(frame, null, 0, true);
		}

		public void stop() {
			stops++;
			super.stop();
		}

		public void destroy() {
			destroys++;
			super.destroy();
		}
	}

	@Test
	public void anImpureFrameStopsAndDestroysTheOldPageOnce() throws Exception {
		ViewerApplet owner = new ViewerApplet();
		ViewerFrame frame = new ViewerFrame(null, owner);
		URL first = new URL("file:/first.phtm");
		URL second = new URL("file:/second.phtm");
		Page old = new Page(frame);
		owner.putURLCache(first, old);
		frame.showDocument(first);

		frame.makeImpure();
		owner.putURLCache(second, new Page(frame));
		frame.showDocument(second);

		assertEquals(1, old.stops);
		assertEquals(1, old.destroys);
	}
}
