/*
 * A serializable, cloneable job that enumerates its output instructions through instructions(). It
 * offers job-level paint, execute, fillInData, listener and shortcut operations that parallel
 * those of a single instruction. Painting takes a parent component and, in some forms, an area and
 * an execute flag, and getPreferredSize reports a Dimension for a parent.
 */
package uk.co.calvanex.system.iface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Enumeration;

import uk.co.calvanex.system.error.PrinterException;

public interface IOutputJob extends Serializable, Cloneable {
    public void paint(Graphics g, Component parent);
    public void paint(Graphics g, Component parent, Rectangle area);
    public void paint(Graphics g, Component parent, Rectangle area,
		      boolean execute);
    public Dimension getPreferredSize(Component parent);
    public void execute(IOutputDevice printer)
	throws PrinterException;
    public String toString();
    /**
     * Unlike an instruction's fillInData, which also needs the job, this form takes no arguments;
     * the next overload supplies a data record.
     */
    public void fillInData();
    public void fillInData(IData data);
    public void setListener(PropertyChangeListener listener);
    public boolean shortcutKey(KeyEvent e);
    public boolean equals(Object obj);
    public int hashCode();
    /**
     * Made public here because Cloneable alone does not expose Object.clone().
     */
    public Object clone();
    public Enumeration instructions();
}
