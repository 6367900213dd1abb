package uk.co.calvanex.system.jpos.herbert;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import jpos.JposException;

/**
 * Handler chosen with keyboardHandler="null": the scale is left without zero and test keys, so
 * start returns at once and no key or touch is ever claimed.
 */
public class NullKeyboardHandler implements IKeyboardHandler
{
	public void start() throws JposException
		{
		}

	public void stop() throws JposException
		{
		}

	public boolean processPOSKeyEvent(int keyCode, int keyState)
		{
		return false;
		}

	public boolean mouseInArea(MouseEvent me, Rectangle rect)
		{
		return false;
		}

	/**
	 * No areas are used, so none is parsed.
	 */
	public Rectangle parseMouseArea(String recStr)
		{
		return null;
		}

	public void doZero()
		{
		}

	public void doTest()
		{
		}
}
