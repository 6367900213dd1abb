/*
 * Turns configured keys, POS keyboard events or screen touches into scale zero and test commands.
 * If both zeroMouseArea and testMouseArea parse, clicks inside those screen rectangles drive the
 * scale. Otherwise key codes (default Z and T) are used, read through the POS keyboard wrapper
 * when one is given or through the global KeyboardHook. In key mode start() shows a full-screen
 * prompt and blocks until the first zero press, which doZero() turns into a wake-up instead of a
 * zeroScale call.
 */
package uk.co.calvanex.system.jpos.herbert;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import jpos.JposException;
import jpos.config.JposEntry;

import uk.co.calvanex.system.jpos.KeyboardHook;

public class KeyboardHandler implements KeyListener, MouseListener, IKeyboardHandler
{
	private Rectangle zeroMouseArea;
	private Rectangle testMouseArea;
	private int zeroKeyCode;
	private int testKeyCode;
	private boolean enableTouchForZero;
	private ScaleWrapper scale;
	private POSKeyboardWrapper posKeyboard;
	/**
	 * Volatile because doZero reads it from event threads outside the monitor.
	 */
	private volatile boolean waitingForZeroPressed;
	/**
	 * Lets keyTyped swallow the typed character of a scale key between its press and release.
	 */
	private boolean scaleKeyDown;
	
	public KeyboardHandler(ScaleWrapper scale, POSKeyboardWrapper posKeyboard, JposEntry configEntry)
		{
		this.scale = scale;
		this.posKeyboard = posKeyboard;

		// Any failure here, whether a missing property (null toString) or bad text, drops to key
		// mode. The failure also resets a zero area that did parse when the test area did not. In
		// mouse mode the key codes stay 0 and touch-for-zero stays off.
		Object obj = configEntry.getPropertyValue("zeroMouseArea");
		try	{
			zeroMouseArea = parseMouseArea(obj.toString());
			obj = configEntry.getPropertyValue("testMouseArea");
			testMouseArea = parseMouseArea(obj.toString());
			} catch (Exception e) {
				zeroMouseArea = null;
				obj = configEntry.getPropertyValue("zeroKeyCode");
				// A non-numeric value throws NumberFormatException out of the constructor.
				zeroKeyCode = obj == null ? KeyEvent.VK_Z : Integer.parseInt(obj.toString());
	
				obj = configEntry.getPropertyValue("testKeyCode");
				testKeyCode = obj == null ? KeyEvent.VK_T : Integer.parseInt(obj.toString());
	
				obj = configEntry.getPropertyValue("enableTouchForZero");
				// Presence alone enables touch-to-zero; the value is ignored.
				enableTouchForZero = obj != null;
				}
		}

	/**
	 * Synchronized because wait() below needs this object's monitor.
	 */
	public synchronized void start() throws JposException
		{
		if (zeroMouseArea != null)	// Using touch screen to simulate scale key presses
			{
			KeyboardHook.addMouseListener(this);
			}
		else						// Using keyboard for scale key presses
			{
			if (posKeyboard != null)
				posKeyboard.connect(this);
			else
				KeyboardHook.addKeyListener(this);

			Frame f = new Frame();
			f.setFont(new Font("Dialog", Font.BOLD, 32));
			f.setLayout(new GridLayout(0, 1));
			f.add(new Label("PRESS THE SCALE ZERO BUTTON", Label.CENTER));

			if (enableTouchForZero)
				f.add(new Label("OR TOUCH SCREEN TO ZERO", Label.CENTER));

			f.pack();
			f.setSize(f.getToolkit().getScreenSize());
			f.setLocation(0, 0);
			f.show();
	
			if (enableTouchForZero)
				KeyboardHook.addMouseListener(this);
			
			// Listeners are already attached, so a zero press arriving before this line zeroes the
			// scale instead of ending the wait.
			waitingForZeroPressed = true;
			// Looping on the flag covers spurious wake-ups and interrupts; only doZero clears it.
			while (waitingForZeroPressed)
				try {
					wait();
					} catch (InterruptedException e) {
						// do nothing - just spin again
						}

			if (enableTouchForZero)
				KeyboardHook.removeMouseListener(this);

			f.dispose();
			}
		}
	
	public void stop() throws JposException
		{
		if (zeroMouseArea != null)	// Using touch screen to simulate scale key presses
			{
			KeyboardHook.removeMouseListener(this);
			}
		else						// Using keyboard for scale key presses
			{
			if (posKeyboard != null)
				posKeyboard.disconnect(this);
			else
				KeyboardHook.removeKeyListener(this);
			}
		}
	
	public void keyPressed(KeyEvent e)
		{
		int keyCode = e.getKeyCode();
		if (keyCode == zeroKeyCode || keyCode == testKeyCode)
			{
			e.consume();
			scaleKeyDown = true;
			}
		}
	
	public void keyTyped(KeyEvent e)
		{
		if (scaleKeyDown)
			e.consume();
		}
	
	/**
	 * Scale actions fire on release, not press.
	 */
	public void keyReleased(KeyEvent e)
		{
		int keyCode = e.getKeyCode();
		if (keyCode == zeroKeyCode || keyCode == testKeyCode)
			scaleKeyDown = false;
		if (keyCode == zeroKeyCode)
			{
			e.consume();
			doZero();
			}
		else if (keyCode == testKeyCode)
			{
			e.consume();
			doTest();
			}
		}
	
	public void mouseEntered(MouseEvent e)
		{
		}
	
	public void mouseExited(MouseEvent e)
		{
		}
	
	public void mousePressed(MouseEvent e)
		{
		if (enableTouchForZero)
			e.consume();
		else
			if (mouseInArea(e, zeroMouseArea) || mouseInArea(e, testMouseArea))
				e.consume();
		}
	
	public void mouseReleased(MouseEvent e)
		{
		if (enableTouchForZero)
			e.consume();
		else
			if (mouseInArea(e, zeroMouseArea) || mouseInArea(e, testMouseArea))
				e.consume();
		}
	
	/**
	 * While touch-to-zero is on, which is only during start's wait, any click anywhere counts as
	 * zero.
	 */
	public void mouseClicked(MouseEvent e)
		{
		if (enableTouchForZero)
			{
			e.consume();
			doZero();
			}
		else if (mouseInArea(e, zeroMouseArea))
			{
			e.consume();
			doZero();
			}
		else if (mouseInArea(e, testMouseArea))
			{
			e.consume();
			doTest();
			}
		}

	/**
	 * Returns true for both down and up of a scale key so the keyboard wrapper treats the event as
	 * claimed, but only type 1 acts.
	 */
	public boolean processPOSKeyEvent(int data, int type)
		{
		if (data == zeroKeyCode)
			{
			if (type == 1)	// key down
				doZero();
			return true;
			}
		else if (data == testKeyCode)
			{
			if (type == 1)	// key down
				doTest();
			return true;
			}
		else
			{
			return false;
			}
		}

	public boolean mouseInArea(MouseEvent e, Rectangle r)
		{
		// Event coordinates are relative to the component; adding its screen position gives screen
		// coordinates to match the configured areas.
		Point p = e.getComponent().getLocationOnScreen();
		p.translate(e.getX(), e.getY());
		return r.contains(p);
		}
	
	/**
	 * Expects "x,y,width,height", e.g. "10,20,100,50" gives a 100x50 rectangle at (10,20). Too few
	 * tokens throw NoSuchElementException, too many NumberFormatException.
	 */
	public Rectangle parseMouseArea(String s)
		{
		StringTokenizer t = new StringTokenizer(s, ",");
		int x = Integer.parseInt(t.nextToken());
		int y = Integer.parseInt(t.nextToken());
		int w = Integer.parseInt(t.nextToken());
		int h = Integer.parseInt(t.nextToken());
		if (t.hasMoreTokens())
			throw new NumberFormatException();

		return new Rectangle(x, y, w, h);
		}
	
	public void doZero()
		{
		if (waitingForZeroPressed)	// start() is waiting for the zero button
			{
			// notify runs only while start() is in wait(), because start holds the monitor at
			// every other point.
			synchronized (this)
				{
				waitingForZeroPressed = false;
				notify();
				}
			}
		else
			{
			try {
				scale.zeroScale();
				} catch (JposException ex) {
					// Ignore zero errors.
					}
			}
		}

	public void doTest()
		{
		try	{
			scale.testScale();
			} catch (JposException ex) {
				// Ignore test errors.
				}
		}
}
