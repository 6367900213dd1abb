package uk.co.calvanex.system.engine.output;

import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.factory2.FormatManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputInstruction;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface2.IFormatManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * A text instruction that, once filled in, generates a secondary format and draws or executes that
 * format's instructions in its place.
 */
public class IncludeInstruction extends TextInstruction implements Cloneable {

  private PropertyChangeListener listener;
  private PropertyChangeListener dataListener = new PropertyChangeListenerImpl();
  private IOutputJob             oj;
  private boolean                filledIn;
  private String                 name;
  private String                 device;

  public IncludeInstruction(ParseHTMLItem item, ILangInfo langInfo) {

    super(item);

    this.langInfo = langInfo;

    name = getStringAttrib(item, "name", "");
    device = getStringAttrib(item, "device", "Prompt");
  }

  protected void common(Graphics graphics, IOutputContext context, boolean paint) {
    // The secondary format has been generated,
    // so draw the instructions in this format
    if (filledIn && oj != null) {
      // Each branch calls nextElement() once, so every loop step consumes exactly one instruction.
      Enumeration instructions = oj.instructions();
      while (instructions.hasMoreElements())
        if (paint)
          ((IOutputInstruction) instructions.nextElement()).paint(graphics, context);
        else
          ((IOutputInstruction) instructions.nextElement()).setSize(graphics, context);

      return;
    }
    // Cannot draw this yet, just display
    // this as a text instruction
    super.common(graphics, context, paint);
  }

  public void execute(IOutputDevice device) throws PrinterException {
    // The secondary format has been generated,
    // so execute the instructions in this format
    if (filledIn && oj != null) {
      oj.execute(device);
      return;
    }

    // Display this as a text instruction
    super.execute(device);
  }

  public String toString() {

    // Without a generated format this contributes no text.
    if (!filledIn)
      return "";

    if (oj == null)
      return "";

    return oj.toString();
  }

  public void fillInData(IData data) {
    String s;
    Object d;

    // Generate the secondary format as specified
    // in this instruction and its attributes
    // - formulas are evaluated in the currently
    // assigned data object
    Object o = getFormulaValue(name, data);
    // When the name formula gives null, any previously generated format is kept.
    if (o != null) {
      s = o.toString();
      d = getFormulaValue(device, data);
      // The device formula falls back to the raw attribute text, which defaults to "Prompt".
      d = d != null ? d.toString() : device;
      oj = currentFormatManager().getOutputJob((String) d, s, null, langInfo, true, false);
      if (oj != null)
        oj.fillInData(data); // generate the secondary format
    }

    // Mark the instruction as filled in
    filledIn = true;
  }

  private IFormatManager currentFormatManager() {
    // Get the currently executing instance
    IInstanceComponent i = InstanceThread.currentInstance();
    // Threads with no current instance load formats through the shared instance.
    if (i == null)
      i = SharedInstance.sharedInstance;

    // Extract the cached interface for
    // loading formats
    return FormatManagerFactory.findFormatManager(i);
  }

  /**
   * A non-null listener attaches dataListener to the name and device formulas. Null detaches it in
   * reverse order. Both paths mark the instruction as filled in even when no format has been
   * generated.
   */
  public void setListener(PropertyChangeListener l) {
    // Listen for a property change event
    // on any of the formulas used by this
    // instruction
    if (l != null) {
      listener = l;
      addFormulaListener(name, dataListener);
      addFormulaListener(device, dataListener);
    } else {
      removeFormulaListener(device, dataListener);
      removeFormulaListener(name, dataListener);
      listener = l;
    }

    // Mark the instruction as filled in
    filledIn = true;
  }

  public boolean equals(Object obj) {

    if (!(obj instanceof IncludeInstruction))
      return false;

    if (!super.equals(obj))
      return false;

    // langInfo may be null on either side; two nulls compare equal.
    if (langInfo == null) {
      if (((IncludeInstruction) obj).langInfo != null)
        return false;
    } else if (!langInfo.equals(((IncludeInstruction) obj).langInfo))
      return false;

    if (name.equals(((IncludeInstruction) obj).name) &&
        device.equals(((IncludeInstruction) obj).device))
      return true;

    return false;
  }

  public IOutputInstruction another() {

    try {
      // Clone this instruction
      IncludeInstruction di = (IncludeInstruction) super.clone();

      // Create a new listener for the
      // newly cloned instruction
      di.dataListener = di.new PropertyChangeListenerImpl();

      // Return the newly cloned instruction
      return di;
    } catch (CloneNotSupportedException e) {
      throw new FatalError(e);
    }
  }

  protected int defaultAlignment() {
    return IOutputDevice.LEFT;
  }

  /**
   * Formulas are re-evaluated with no data object here.
   */
  public void propertyChange(PropertyChangeEvent event) {
    // The format included in this instruction
    // has become invalid, so re-generate it
    // from the current formula values
    fillInData(null);

    // Propagate the event to the listener for this
    // instruction
    if (listener != null)
      listener.propertyChange(event);
  }

  private class PropertyChangeListenerImpl implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent event) {
      IncludeInstruction.this.propertyChange(event);
    }

    /**
     * Two inner listeners are equal when their owning instructions are equal and hold equal, or
     * both null, outer listeners.
     */
    public boolean equals(Object other) {
      if (!(other instanceof PropertyChangeListenerImpl))
        return false;

      if (!owner().equals(((PropertyChangeListenerImpl) other).owner()))
        return false;

      if (owner().listener == null)
        return ((PropertyChangeListenerImpl) other).owner().listener == null;
      else
        return owner().listener.equals(((PropertyChangeListenerImpl) other).owner().listener);
    }

    private IncludeInstruction owner() {
      return IncludeInstruction.this;
    }
  }
}
