package uk.co.calvanex.system.engine.output;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputInstruction;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface2.IDataManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * Basic <code>IOutputInstruction</code> which CalvaNex uses to create
 * job streams for output devices.
 */
public abstract class BasicInstruction implements IOutputInstruction {

    private IDataManager dataManager;

    // ILangInfo

    protected ILangInfo langInfo;

    /**
     * There are several ways to output an <code>IOutputInstruction</code>.
     * In this case print the work instruction onto the Graphics Object.
     *
     * @param  g Graphics Object.
     * @param  c Context information.
     */

    public void paint(Graphics g, IOutputContext c) {
	// paint and setSize share one routine; the flag chooses between drawing and only measuring.
	common(g, c, true);
    }

    /**
     * There are several ways to output an <code>IOutputInstruction</code>.
     * In this case print the work instruction onto the Graphics Object.
     *
     * @param  g Graphics Object.
     * @param  c Context information.
     */

    public void paint(Graphics g, IOutputContext c,boolean first) {
	// The first flag is ignored here; subclasses such as ColorInstruction override this to act on
	// it.
	paint(g, c);
    }

    /**
     * There are several ways to output an <code>IOutputInstruction</code>.
     * In this case work out the size of the work instruction shall be once it
     * is printed onto the Graphics Object.
     *
     * @param  g Graphics Object.
     * @param  c Context information.
     */

    public void setSize(Graphics g, IOutputContext c) {
	common(g, c, false);
    }

    /**
     * Set the locale information for this work instruction.
     *
     * @param  info Locale information.
     */

    public void setLangInfo(ILangInfo info) {
	this.langInfo = info;
    }

    /**
     * Get the locale information for this work instruction.
     *
     * @return <code>ILangInfo</code> Locale information.
     */

    public ILangInfo getLangInfo() {
	return (langInfo);
    }

    /**
     * Common routine for painting or sizing an
     * <code>IOutputInstruction</code>.
     *
     * @param  g Graphics Object.
     * @param  c Context information.
     * @param  p <code>true</code> = paint, <code>false</code> = size.
     */

    protected void common(Graphics g, IOutputContext c, boolean p) {
    }

    /**
     * There are several ways to output an <code>IOutputInstruction</code>.
     * In this case output the work instruction to an
     * <code>IOutputDevice</code>.
     *
     * @param  device the <code>IOutputDevice</code> to use.
     */

    public abstract void execute(IOutputDevice device) throws PrinterException;

    /**
     * Output the work instruction
     *
     * @return the String of text for this work instruction.
     */

    public String toString() {
	// Instructions without text yield an empty string rather than the Object identity string.
	return ("");
    }

    /**
     * The job is ignored; subclasses override the one-argument form instead.
     */
    public void fillInData(IOutputJob j, IData data) {
	fillInData(data);
    }

    public void setListener(PropertyChangeListener p) {
    }

    /**
     * Is this <code>KeyEvent</code> a shortcut key recognised by this
     * <code>IOutputInstruction</code> ?
     *
     * @param  e AWT <code>KeyEvent</code>.
     *
     * @return <code>true</code> if this is a recognised shortcut key for
     *         this <code>IOutputInstruction</code>, <code>false</code>
     *         otherwise.
     */

    public boolean shortcutKey(KeyEvent e) {
	return (false);
    }

    /**
     * Compare this <code>IOutputInstruction</code> with another
     * <code>Object</code> to see if they are "equal".
     *
     * @param  obj Another <code>Object</code>.
     *
     * @return <code>true</code> if the two objects are equal,
     *         <code>false</code> otherwise.
     */

    public abstract boolean equals(Object obj);

    /**
     * A constant hash agrees with every subclass equals, but all instances share one hash bucket.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Returns the same object; subclasses that hold per-use state override this to return a copy.
     */
    public IOutputInstruction another() {
	return (this);
    }

    // overridden by instructions that take values from the data
    protected void fillInData(IData data) {
    }

    protected Object getFormulaValue(String formula, IData data) {
	// Formulas resolve through the data manager of the current thread's instance, see
	// currentDataManager.
	return (currentDataManager().getDataValue(formula, data, langInfo));
    }

    protected void addFormulaListener(String formula,
		    PropertyChangeListener listener) {
	// The manager is remembered so removal goes to the same one, even if the thread's instance
	// differs later. Only one is kept, so a second add replaces it.
	dataManager = currentDataManager();
	dataManager.addDataValueListener(formula, listener);
    }

    protected void removeFormulaListener(String formula,
		    PropertyChangeListener listener) {
	// Removal does nothing if no listener was added, and clearing the field makes a repeated call
	// a no-op.
	if (dataManager != null) {
	    dataManager.removeDataValueListener(formula, listener);
	    dataManager = null;
	}
    }

    private IDataManager currentDataManager() {
	IInstanceComponent m = InstanceThread.currentInstance();
	// With no instance bound to this thread, the shared instance is used.
	if (m == null) m = SharedInstance.sharedInstance;
	return (DataManagerFactory.findDataManager(m));
    }

    protected static String getStringAttrib(ParseHTMLItem i, String name,
		    String dflt) {
	String ret = i.attrib(name);
	if (ret == null) ret = dflt;
	return (ret);
    }

    protected static int getIntAttrib(ParseHTMLItem i, String name, int dflt) {
	String s = i.attrib(name);
	// Absent gives dflt; present but non-numeric, or empty, throws NumberFormatException.
	if (s == null) return (dflt);
	return (Integer.parseInt(s));
    }

    protected static boolean getBooleanAttrib(ParseHTMLItem i, String name) {
	// Only "true", in any case, counts; an absent attribute or any other text is false.
	String s = getStringAttrib(i, name, "false");
	return (s.equalsIgnoreCase("true"));
    }

    /**
     * Alignment codes: left 1, centre (either spelling) 2, right 3, case-insensitive; absent or
     * unknown gives 0.
     */
    protected static int getAlignAttrib(ParseHTMLItem i) {
	String s = getStringAttrib(i, "align", "");
	if (s.equalsIgnoreCase("left")) return (IOutputDevice.LEFT);
	if (s.equalsIgnoreCase("right")) return (IOutputDevice.RIGHT);
	if (s.equalsIgnoreCase("center") || s.equalsIgnoreCase("centre"))
	    return (IOutputDevice.CENTER);
	return (IOutputDevice.DEFAULT);
    }
}
