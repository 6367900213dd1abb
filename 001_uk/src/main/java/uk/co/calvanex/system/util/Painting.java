/*
 * Holds back component repaints while painting is switched off and replays them when it is
 * switched back on. Components ask isPaintingOff(comp) before painting; while off, they are queued
 * in pending, which is null, a single Component or a Vector of distinct components. Switching off
 * works only while painting control is enabled and happens on a timer thread. Switching on, or
 * disabling control, repaints everything queued.
 */
package uk.co.calvanex.system.util;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Painting
{
	private static boolean paintingControl;
	private static boolean paintingOff;
	private static Object pending;
	private static long lastPaint;
	private static Timer timer;

	static class OurTimerTask extends TimerTask
	{
		public void run()
		{
			synchronized (Painting.class)
			{
				// A task cancelled after it started must not turn painting back off.
				if (timer != null)
					setPaintingOffImpl(true);
			}
		}
	}

	public static synchronized void setPaintingControl(boolean value)
	{
		paintingControl = value;
		if (!value)
			setPaintingOffImpl(false);
	}

	public static synchronized boolean getPaintingControl()
	{
		return paintingControl;
	}

	public static synchronized void setPaintingOff(boolean value)
	{
		if (!paintingControl)
			return;
		if (value)
		{
			if (timer != null)
				return;
			timer = new Timer(true);
			// Zero delay: the task runs almost at once, on the timer's daemon thread.
			timer.schedule(new OurTimerTask(), 0);
		}
		else
		{
			if (timer != null)
			{
				timer.cancel();
				// Clearing timer tells a task already running that it was cancelled and lets a
				// later setPaintingOff(true) schedule again.
				timer= null;
			}
			setPaintingOffImpl(false);
		}
	}

	private static synchronized void setPaintingOffImpl(boolean value)
	{
		paintingOff = value;
		if (!value && pending != null)
		{
			if (pending instanceof Vector)
			{
				for (Enumeration e = ((Vector)pending).elements(); e.hasMoreElements();)
				{
					Component comp = (Component)e.nextElement();
			        comp.repaint();
				}
			}
			else
		        ((Component)pending).repaint();
			pending = null;
		}
	}

	public static synchronized boolean isPaintingOff()
	{
		return paintingOff;
	}

	public static synchronized boolean isPaintingOff(Component comp)
	{
		if (!paintingOff)
		{
			lastPaint = System.currentTimeMillis();
			return false;
		}
		if (pending == null)
			pending = comp;
		else if (pending instanceof Vector)
		{
			if (!((Vector)pending).contains(comp))
				((Vector)pending).addElement(comp);
		}
		else if (pending != comp)
		{
			Vector v = new Vector();
			v.addElement(pending);
			v.addElement(comp);
			pending = v;
		}
		return true;
	}
}
