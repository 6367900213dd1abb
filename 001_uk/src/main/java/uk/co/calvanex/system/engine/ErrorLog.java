package uk.co.calvanex.system.engine;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Vector;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;
import uk.co.calvanex.util.Suicide;

/**
 * A simple control to display the characters written to its error window. The
 * window displays a simple scrollable list of strings; new lines are \n terminated, 
 * and carriage return \r characters are ignored.
 */

public class ErrorLog extends BeansApplet
{

	/**
	 * The constructor shows the window and starts its reader thread; write queues text, and the
	 * reader thread splits it into lines.
	 */
	public static class ErrorWindow extends Frame implements AdjustmentListener, Runnable
	{
		// The maximum number of lines displayed.
	    private final static int MAX_LINES	= 400;
		// The width of the error window.
	    private final static int WIDTH		= 500;
	    // The height of the error window.
	    private final static int HEIGHT		= 300;
	    // Allow room for a toolbar
	    private final static int TOOLBAR	= 28;

	    /**************************************************
		 * Actual text display itself.
		 **************************************************/
		Canvas canvas;

	    /**************************************************
	     * A fifo to hold the captured character arrays.
	     **************************************************/
	    private Fifo fifo = new Fifo();

	    /**************************************************
	     * We use a thread to process input.
	     **************************************************/
    	private Thread thread;

	    /**************************************************
	     * The current line buffer.
	     **************************************************/
		private StringBuffer currentLine = new StringBuffer(128);

	    /**************************************************
	     * The contents of the displayed list.
	     **************************************************/
		private String contents = new String();

	    /**************************************************
	     * The position of the scroll bar.
	     **************************************************/
		int scrollbarValue = 0;

	    /**************************************************
	     * The number of visible lines.
	     **************************************************/
		int scrollbarVisible = 1;

	    /**************************************************
	     * The total number of lines held in the vector.
	     **************************************************/
		int scrollbarMaximum = 1;

	    /**************************************************
	     * The scroll bar itself.
	     **************************************************/
		Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL, scrollbarValue, scrollbarVisible, 0, scrollbarMaximum);

	    /**************************************************
	     * A vector to hold the current list of strings.
	     **************************************************/
		Vector vector = new Vector();

	    /**************************************************
	     * The number current visible lines.
	     **************************************************/
		int visibleLines = 0;

	    /**************************************************
	     * The scroll bar to shift the horizontal display.
	     **************************************************/
		Scrollbar hscroll = new Scrollbar(Scrollbar.HORIZONTAL, 0, 100, 0, 100);

	    /**************************************************
	     * By what percentage of the width to shift the horizontal display.
	     **************************************************/
		int hoffset = 0;

		/**
		 * Total content width as a percentage of the canvas width, rounded up; at least 100 after
		 * a paint, since maxWidth is never below the canvas width.
		 */
		int widthMultiplier = 100;

	    /**************************************************
	     * The maximum width of any string so far encountered.
	     **************************************************/
		int maxWidth = 0;
		
		/**************************************************
		 * Constructor.
		 **************************************************/

		public ErrorWindow()
		{
			super("Error log");

			// We define an anonymous subclass of canvas whose
			// repaint(long) method skips painting if the last
			// repaint was less than the given number of
			// milliseconds before
			
			canvas = new Canvas()
			{
				// Time of the last unthrottled repaint, in milliseconds.
				long last = 0;
				
				public void repaint()
				{
					last = System.currentTimeMillis();
					super.repaint();
				}
				
				public void repaint(long tm)
				{
					// Throttle: repaint(250) within 250 ms of a full repaint is left to the
					// platform's delayed repaint, which coalesces pending requests, so a burst of
					// lines does not repaint for every line.
					if (System.currentTimeMillis() - last > tm)
						repaint();
					else
						super.repaint(tm);
				}
				
				public void paint(Graphics g)
				{
					// Same lock the reader thread holds while adding and trimming lines.
					synchronized(vector)
					{
						Dimension size = getSize();
						int rows = vector.size();

						FontMetrics fm = g.getFontMetrics();
						int h = fm.getHeight();
						int y = fm.getAscent() + fm.getLeading();
						// Horizontal shift in pixels; a 500-pixel canvas with hoffset 40 draws the
						// text 200 pixels to the left.
						int x = size.width * hoffset / 100;

						if (maxWidth < size.width)
							maxWidth = size.width;

						String s;
						
						for (int i = scrollbarValue; i < rows && y < size.height; i++)
						{
							s = (String)vector.elementAt(i);
							int w = fm.stringWidth(s);

							if (maxWidth < w)
								maxWidth = w;

							g.drawString(s, -x, y);
							y += h;
						}

						// visibleLines is only known after a paint; before the first paint
						// updateDisplay sees 0 and leaves the scroll bar alone.
						visibleLines = size.height / h;
						// Ceiling division: maxWidth 1201 on a 500-pixel canvas gives (120100 +
						// 499) / 500 = 241.
						widthMultiplier = size.width == 0 ? 100: (maxWidth * 100 + (size.width - 1)) / size.width;
					}
				}
			};

		   	scrollbar.addAdjustmentListener(this);
    		hscroll.addAdjustmentListener(this);
			add("Center", canvas);
			add("East", scrollbar);
			Panel p = new Panel(new BorderLayout());
			p.add("Center", hscroll);
			// A blank, disabled button fills the corner beside the horizontal scrollbar, sized to
			// the vertical scrollbar's width.
			p.add("East", new Button()
			{
				public Dimension getPreferredSize()
				{
					setEnabled(false);
					return new Dimension(scrollbar.getPreferredSize().width, hscroll.getPreferredSize().height);
				}
			});
			add("South", p);
			setSize(WIDTH, HEIGHT);

			Dimension screenSize = getToolkit().getScreenSize();
			// Bottom right of the screen, TOOLBAR pixels above the bottom edge.
			setLocation(screenSize.width - WIDTH, screenSize.height - HEIGHT - TOOLBAR);

			show();

			thread = new DebugThread(this, "Errorlog.Window");
			// Daemon, so an open log window does not keep the process alive.
			thread.setDaemon(true);
			thread.start();
		}

		/**
		 * Overridden.
		 */

		public void dispose()
		{
			Suicide.stop(thread);
			super.dispose();
		}

		/**
		 * Write method called when new characters is available.
		 */

		public synchronized void write(char[] cbuf, int off, int len)
		{
			// The characters are copied, so the caller may reuse cbuf as soon as write returns.
			char[] c = new char[len];

			System.arraycopy(cbuf, off, c, 0, len);

			fifo.push(c);
			// Wakes the reader thread if it is waiting on this window.
			notify();
		}

		/**
		 * Background thread run to accumulate the characters. We give the display a chance
		 * to redraw every few strings.
		 */

		public void run()
		{
			int count = 0;
			char c;
			char[] chars;

			while (true)
			{
				try
				{
					synchronized (this)
					{
						// With nothing queued the thread waits up to 4.5 seconds; if the fifo is
						// still empty, pop throws EmptyFifoException and the display is brought up
						// to date.
						if (fifo.empty())
							wait(4500);
					}

					chars = (char[])fifo.pop();

					for (int i = 0; i < chars.length; i++)
					{
						c = chars[i];
						if (c == '\n')
						{
							synchronized (vector)
							{
								// Keeps the list bounded near MAX_LINES by dropping the oldest
								// line first.
								if (vector.size() > MAX_LINES)
									vector.removeElementAt(0);

								vector.addElement(currentLine.toString());
							}

							// Update the display every 10 iterations or whenever we have nothing to do
						
							if (++count == 10)
							{
								updateDisplay();
								count = 0;
							}

							canvas.repaint(250);
							currentLine = new StringBuffer(128);
						}
	
						else if (c != '\r')
							currentLine.append(c);
					}
				}
				catch (EmptyFifoException e)
				{
					updateDisplay();
				}
				catch (ThreadDeath t)
				{
					// ThreadDeath is rethrown so that stopping the thread ends the loop; every
					// other error is ignored to keep the log running.
					throw t;
				}
				catch (Throwable t)
				{
				}
			}
		}

		/**
		 * Scrollbar notification.
		 */

		public void adjustmentValueChanged(AdjustmentEvent e)
		{
			scrollbarValue = scrollbar.getValue();
			hoffset		   = hscroll.getValue();
			// A direct repaint, not throttled, so scrolling responds at once.
			canvas.repaint();
		}

		/**
		 * Overridden.
		 */

		public void finalize() throws Throwable
		{
			super.finalize();
		}

		/**
		 * Updated the display if characters have been scrolled off the top.
		 */

		private void updateDisplay()
		{
			if (visibleLines > 0 && vector.size() > visibleLines)
			{
				int newMaximum = vector.size();
				// Scales the bottom of the view to the new line count and backs off one screen,
				// which keeps the view at the end. Example: value 10, visible 20, maximum 30, now
				// 31 lines: 30 * 31 / 30 - 20 = 11.
				int newValue = (scrollbarValue + scrollbarVisible) * newMaximum / scrollbarMaximum - visibleLines;
				if (scrollbarVisible != visibleLines || scrollbarMaximum != newMaximum || scrollbarValue != newValue)
				{
					scrollbar.setValues(newValue, visibleLines, 0, newMaximum);
	
					scrollbarVisible = visibleLines;
					scrollbarMaximum = newMaximum;
					scrollbarValue	 = newValue;
							
					canvas.repaint(250);
				}
			}

			// The horizontal thumb covers 100 of widthMultiplier units, one canvas width out of
			// the whole width.
			hscroll.setValues(hoffset, 100, 0, widthMultiplier);
		}
		
	}

}
