/*
 * A serializable unit of output that paints onto a Graphics through an output context, sizes
 * itself and executes against an output device. It fills itself in from a job and a data record,
 * accepts a property-change listener, answers shortcut keys and produces another instance through
 * another().
 */
package uk.co.calvanex.system.iface;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import uk.co.calvanex.system.error.PrinterException;

public interface IOutputInstruction extends Serializable {
    public void paint(Graphics g, IOutputContext position);
    /**
     * The execute flag is explicit here; the two-argument paint leaves it unspecified.
     */
    public void paint(Graphics g, IOutputContext position, boolean execute);
    public void setSize(Graphics g, IOutputContext position);
    public void execute(IOutputDevice printer)
	throws PrinterException;
    public String toString();
    public void fillInData(IOutputJob job, IData data);
    public void setListener(PropertyChangeListener listener);
    public boolean shortcutKey(KeyEvent e);
    public boolean equals(Object obj);
    public int hashCode();
    /**
     * Returns an IOutputInstruction, so callers get a new value of the same interface type.
     */
    public IOutputInstruction another();
}
