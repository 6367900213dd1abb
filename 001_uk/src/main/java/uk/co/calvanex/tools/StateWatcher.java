package uk.co.calvanex.tools;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import uk.co.calvanex.system.base.BasicApplet;

/**
* This class displays the states that are called during the session in a <code>StateWatcherFrame</code>
* placed at the bottom of the screen.
*/
public class StateWatcher 
extends BasicApplet 
{
	/* 
	* The frame that displays the state information
	*/
	StateWatcherFrame frame = new StateWatcherFrame();
	
	/**
	 * Height in pixels kept free at the bottom of the screen.
	 */
	private static final int TOOLBAR = 28;
	
	public StateWatcher ()
	{
		// get the default screen size
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// The frame is 700x150 at the left edge and sits TOOLBAR pixels above the screen bottom,
		// so on a 1080-pixel-high screen its top is at y=902.
		frame.setBounds(0, dim.height-150-TOOLBAR, 700, 150);
		frame.setTitle ("State Watcher");
		// The frame is made visible but starts minimized until the user restores it.
		frame.setState(Frame.ICONIFIED);
		frame.setVisible(true);

		configInfo.addStateListener(frame);
	}
	
	/**
	* Invokes the equivalent method in the frame.
	* @see StateWatcherFrame
	*/
	public void setTrackRight (boolean trackRight) 
	{
		frame.setTrackRight(trackRight);
	}
	
	/**
	* Invokes the equivalent method in the frame.
	* @see StateWatcherFrame
	*/
	public boolean getTrackRight()
	{
		return frame.getTrackRight();
	}
	
}
