/*
 * Applet that opens a FormatWatcherFrame minimized and forwards its output path and data-cached
 * setting to the frame.
 */
package uk.co.calvanex.tools.format;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import uk.co.calvanex.system.base.BasicApplet;

public class FormatWatcher extends BasicApplet {

	/**
	 * Field initializers run before the constructor body, so the frame starts with the working
	 * directory as its output path.
	 */
	public String outputpath = System.getProperty("user.dir");
	public Boolean dataCached = Boolean.TRUE;
	private FormatWatcherFrame frame = null;

	public FormatWatcher() {
		frame = new FormatWatcherFrame();
		frame.setConfigInfo(configInfo);
		frame.setOutputPath(outputpath);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Places an 800x500 window at the right edge, 30 pixels above the bottom: on a 1920x1080
		// screen it lands at x 1120, y 550.
		frame.setBounds(dim.width - 800, dim.height - 530, 800, 500);
		frame.setTitle("FormatManager Cache Watcher");
		frame.setState(Frame.ICONIFIED);
		frame.setVisible(true);
	}

	public String getOutputpath() {
		return outputpath;
	}
	public void setOutputpath(String string) {
		this.outputpath = string;
		frame.setOutputPath(string);
	}

	public Boolean getDataCached() {
		return dataCached;
	}
	/**
	 * The constructor passes only the output path, so the frame receives the cached flag only
	 * through this setter.
	 */
	public void setDataCached(Boolean dataCached) {
		this.dataCached = dataCached;
		frame.setDataCached(dataCached);
	}
}
