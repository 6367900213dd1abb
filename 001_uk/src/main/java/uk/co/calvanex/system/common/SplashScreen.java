package uk.co.calvanex.system.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * A splash screen that displays an image.
 */
public class SplashScreen extends JWindow {
	protected static final Cursor waitCursor =
		Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

	/** Splash screen object */
	public static SplashScreen splash;

	protected JLabel lblMessage;

	/** Empty Constructor. */
	public SplashScreen() {
		super();
		init();
	}

	/**
	 * Constructor.
	 *
	 * @param  parent  the splash screens parent frame
	 * @see SplashScreen()
	 */
	public SplashScreen(JFrame parent) {
		super(parent);
		init();
	}

	/**
	 * Initialise the splash screen
	 */
	private void init() {
		JLabel     imageLabel;
		String     imgFileName;
		JComponent pane;
		URL        imgURL;
		ImageIcon  imageIcon;


		imageLabel  = new JLabel("");
		imgFileName = "/uk/co/calvanex/system/common/icons/Splash.gif";
		pane        = (JComponent)getContentPane();
		imgURL      = getClass().getResource(imgFileName);
		lblMessage  = new JLabel("");

		pane.setLayout(new BorderLayout());
		pane.setBorder(new LineBorder(Color.black, 2));
		pane.add(imageLabel);
		pane.add(lblMessage, BorderLayout.SOUTH);

		if (imgURL != null) {
			imageIcon = new ImageIcon(imgURL);
			imageLabel.setIcon(imageIcon);
			imageLabel.setVerticalAlignment(SwingConstants.TOP);

			// Pad the splash screen to accomodate for the message.
			setSize(new Dimension(
			  imageIcon.getIconWidth(),
				imageIcon.getIconHeight() + 20));
		}
		else {
			setSize(new Dimension(250, 150));
		}

		// Center the window on the screen.
		centreComponentOnScreen(this);
		setVisible(true);
		waitCursor(this);
		splash = this;
	}

	/**
	 * Centre the component on the screen
	 *
	 * @param component The component to centre
	 */
	public static void centreComponentOnScreen(Component component) {
		Rectangle bounds;
		Dimension screen;

		bounds = component.getBounds();
		screen = component.getToolkit().getScreenSize();

		bounds.x = (screen.width - bounds.width) / 2;
		bounds.y = (screen.height - bounds.height) / 2;

		component.setBounds(bounds);
		}

	public static void waitCursor(Component c) {
		if (c != null) {
			c.setCursor(waitCursor);
		}
	}

	/**
	 * Updates the message displayed on the splash
	 *
	 * @param  msg  The message to display
	 */
	public void setUpdateMessage(String msg) {
		lblMessage.setText(msg);
		SwingUtilities.invokeLater(new UpdateMessage());
	}/*setUpdateMessage*/

	/**
	 * Closes the splash screen
	 */
	public void closeSplash() {
		SwingUtilities.invokeLater(new CloseSplash());
	}/*closeSplash*/

	private class UpdateMessage extends Thread {

		public void run() {
			lblMessage.repaint();
		}/*run*/

	}/*UpdateMessage*/


	private class CloseSplash extends Thread {

		public void run() {
			if (splash != null) {
				splash.setVisible(false);
				splash = null;
			}
		}

	}/*CloseSplash*/

}/*SplashScreen*/
