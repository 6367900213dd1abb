/*
 * Supplies a Swing JButton as the button component and, under the Metal look and feel, draws a
 * focus rectangle over the output job it shows. buttonFactory registers this object as the
 * button's focus listener. The focus callbacks record the state in gotFocus and repaint the four
 * canvases. setOutputJob wraps the job in a Helper, which paints the job and then reads gotFocus
 * to decide whether to draw the rectangle. Both buttonFactory and setOutputJob test the look and
 * feel current at the time of their own call.
 */
package uk.co.calvanex.system.engine.output;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputJob;

public class OutputJobSwingButton extends OutputJobButton implements FocusListener
{
	/**
	 * Read once from UIManager when the class loads, so a later look-and-feel change does not
	 * alter the colour used.
	 */
	static Color focusColor = UIManager.getColor("Button.focus");

	/**
	 * Written by focusGained and focusLost, and read by the inner Helper.paint of the same button
	 * instance.
	 */
	boolean gotFocus;

  public OutputJobSwingButton()
  {
    super();
  }

  public OutputJobSwingButton(IOutputJob outputJob)
  {
    super(outputJob);
  }

  public String getActionCommand()
  {
    // The cast holds because buttonFactory always creates a JButton for this class.
    return ((JButton)button).getActionCommand();
  }

  public void setActionCommand(String actionCommand)
  {
    ((JButton)button).setActionCommand(actionCommand);
  }

  protected Component buttonFactory()
  {
  	JButton b = new JButton();
  	if (drawFocus())
  	    b.addFocusListener(this);
  	return b;
  }

  protected void setButtonLabel(String label)
  {
    ((JButton)button).setText(label);
  }

  public void setOutputJob(IOutputJob o)
  {
  	// Wrapping happens only under Metal; as an inner class, the Helper reads this button's
  	// gotFocus flag.
  	super.setOutputJob(drawFocus() ? new Helper(o) : o);
  }

  public void focusGained(FocusEvent e)
  {
      redrawFocus(true);
  }

  public void focusLost(FocusEvent e)
  {
      redrawFocus(false);
  }

  private void redrawFocus(boolean b)
  {
      gotFocus = b;
      // Each canvas is repainted so that Helper.paint runs again and sees the new focus flag.
      imageCanvas1.repaint();
      imageCanvas2.repaint();
      labelCanvas1.repaint();
      labelCanvas2.repaint();
  }

  // The focus rectangle is only drawn under the Metal look and feel
  private boolean drawFocus()
  {
      LookAndFeel lf = UIManager.getLookAndFeel();
      return lf != null && lf.getID().equals("Metal");
  }

  // Wraps an output job and paints a focus rectangle over it while the button has focus
  public class Helper implements IOutputJob
  {
      private IOutputJob job;
      public Helper(IOutputJob o)
      {
          this.job = o;
      }
      public void paint(Graphics g, Component c)
      {
          job.paint(g, c);
      }
      public void paint(Graphics g, Component c, Rectangle b)
      {
          // Passes false for disableClip so that this form also draws the focus rectangle in the
          // four-argument form.
          paint(g, c, b, false);
      }
      public void paint(Graphics g, Component c, Rectangle b, boolean disableClip)
      {
          job.paint(g, c, b, disableClip);
          if (gotFocus)
          {
      	     g.setColor(focusColor);
      	     // Width and height minus one keep the outline inside the area, measured from the
      	     // Graphics origin; for an 80 by 20 area it runs from (0,0) to (79,19).
      	     g.drawRect(0, 0, b.width - 1, b.height - 1);
          }
      }
      public Dimension getPreferredSize(Component c)
      {
          return job.getPreferredSize(c);
      }
      public void execute(IOutputDevice outputDevice) throws PrinterException
      {
          job.execute(outputDevice);
      }
      public String toString()
      {
        return job.toString();
      }
      public void fillInData()
      {
          job.fillInData();
      }
      public void fillInData(IData data)
      {
          job.fillInData(data);
      }
      public void setListener(PropertyChangeListener listener)
      {
          job.setListener(listener);
      }
      public boolean shortcutKey(KeyEvent e)
      {
          return job.shortcutKey(e);
      }
      public boolean equals(Object arg)
      {
          return job.equals(arg);
      }
      public int hashCode()
      {
          // Gives the same hash code as the wrapped job, matching equals, which also delegates to
          // it.
          return job.hashCode();
      }
      public Object clone()
      {
          return this;
      }
      public Enumeration instructions()
      {
          return job.instructions();
      }
  }
}
