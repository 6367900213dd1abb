/*
 * Prints the value of a formula, either as formatted text or, when the value is rich text, by
 * replaying that text's own output instructions. fillInData or setListener must run first to set
 * filledIn; until then toString is empty and painting, sizing and execute use the superclass
 * behaviour. The value is cached in dataValue, refreshed by engine callbacks through the inner
 * listener, or evaluated lazily with null data.
 */
package uk.co.calvanex.system.engine.output;

import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputInstruction;
import uk.co.calvanex.system.iface.IText;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * <code>TextInstruction</code> which prints the value of a formula to the
 * report stream.
 */
public class DataInstruction extends TextInstruction implements Cloneable {

    protected String name;
    private String pictureString;
    private boolean currencySymbol;
    private Picture picture;

    // notified when the data value changes
    private PropertyChangeListener listener;
    /**
     * Registered with the data manager for this instance; it forwards engine events to
     * propertyChange, which updates dataValue and then notifies listener.
     */
    private PropertyChangeListener dataListener =
			new PropertyChangeListenerImpl();
    private Object dataValue;
    /**
     * Set by fillInData and setListener; until then the value counts as absent.
     */
    private boolean filledIn;

    public DataInstruction(ParseHTMLItem i, ILangInfo info) {
	super(i);
	this.langInfo = info;
	// The value attribute takes precedence over name, and with neither the formula is empty.
	name = getStringAttrib(i, "value", getStringAttrib(i, "name", ""));
	currencySymbol = getBooleanAttrib(i, "currencySymbol");
	pictureString = getStringAttrib(i, "picture", "");
	// A picture string that fails to parse is ignored, leaving picture null so plain formatting is
	// used.
	if (!pictureString.equals("")) {
	    try {
		picture = new Picture(pictureString);
	    } catch (PosException e) { }
	}
    }

    public DataInstruction(String formula, ILangInfo info) {
	super(formula);
	this.name = formula;
	this.langInfo = info;
    }

    protected void common(Graphics g, IOutputContext c, boolean p ) {
	if (filledIn) {
	    Object value = getValue();
	    // Rich text is drawn by passing paint or size, as p selects, to each of its instructions
	    // in order, instead of drawing this instruction's string.
	    if (value instanceof IText) {
		Enumeration e =
		    ((IText) value).outputJobValue(langInfo).instructions();
		while (e.hasMoreElements()) {
		    if (p) {
			((IOutputInstruction) e.nextElement()).paint(g, c);
		    } else {
			((IOutputInstruction) e.nextElement()).setSize(g, c);
		    }
		}
		return;
	    }
	}
	super.common(g, c, p);
    }

    public void execute(IOutputDevice device) throws PrinterException {
	if (filledIn) {
	    Object value = getValue();
	    if (value instanceof IText) {
		Enumeration e =
		    ((IText) value).outputJobValue(langInfo).instructions();
		while (e.hasMoreElements()) {
		    ((IOutputInstruction) e.nextElement()).execute(device);
		}
		return;
	    }
	}
	super.execute(device);
    }

    public String toString() {
	if (!filledIn) {
	    return ("");
	} else {
	    Object value = getValue();
	    if (value == null) {
		return ("");
	    } else if (value instanceof ICurrency) {
		if (picture == null) {
		    return (((ICurrency) value).stringValue(langInfo,
				currencySymbol));
		} else {
		    int outputDecimals = picture.getOutputDecimals();
		    if (outputDecimals == -1) {
			return (((ICurrency) value).stringValue(langInfo,
				currencySymbol));
		    } else {
			return (((ICurrency) value).stringValue(langInfo,
				currencySymbol, outputDecimals));
		    }
		}
	    } else if (langInfo == null) {
		return (value.toString());
	    } else if (picture == null) {
		return (langInfo.format(value));
	    } else {
		return (picture.format(value, langInfo));
	    }
	}
    }

    public void fillInData(IData data) {
	dataValue = getFormulaValue(name, data);
	filledIn = true;
    }

    /**
     * A null listener unregisters from the data manager and a non-null one registers. Either way
     * filledIn is set, so later reads go through getValue.
     */
    public void setListener(PropertyChangeListener p) {
	if (p == null) {
	    removeFormulaListener(name, dataListener);
	    listener = p;
	} else {
	    listener = p;
	    addFormulaListener(name, dataListener);
        }
	filledIn = true;
    }

    public boolean equals(Object obj) {
	if ((obj instanceof DataInstruction) == false) return (false);
	if (super.equals(obj) == false) return (false);
	if (langInfo == null) {
	    if (((DataInstruction) obj).langInfo != null) return (false);
	} else if (!langInfo.equals(((DataInstruction) obj).langInfo))
	    return (false);
	if (!name.equals( ((DataInstruction) obj).name )) return (false);
	if (!pictureString.equals( ((DataInstruction) obj).pictureString ) )
	    return (false);
	if (currencySymbol != ((DataInstruction) obj).currencySymbol)
	    return (false);
	return (true);
    }

    public IOutputInstruction another() {
	try {
	    DataInstruction i = (DataInstruction)
			super.clone();
	    // Without this, the clone would share the original's inner listener, whose owner is the
	    // original, so engine events would update the wrong instance.
	    i.dataListener = i.new PropertyChangeListenerImpl();
	    return (i);
	} catch (CloneNotSupportedException e) {
	    throw new FatalError(e);
	}
    }

    protected int defaultAlignment() {
	// Text aligns left before data is filled in. Afterwards currency and numbers align right, and
	// anything else aligns left.
	if (!filledIn) return (IOutputDevice.LEFT);
	Object value = getValue();
	if (value instanceof ICurrency) return (IOutputDevice.RIGHT);
	if (value instanceof Number) return (IOutputDevice.RIGHT);
	return (IOutputDevice.LEFT);
    }

    // called back from formula engine
    public void propertyChange(PropertyChangeEvent p) {
	dataValue = p.getNewValue();
	if (listener != null) listener.propertyChange(p);
    }

    private Object getValue() {
	// A null cached value triggers an evaluation with no data, so a formula that keeps yielding
	// null is evaluated again on every call.
	if (dataValue == null) dataValue = getFormulaValue(name, null);
	return (dataValue);
    }

    private class PropertyChangeListenerImpl implements PropertyChangeListener {

	public PropertyChangeListenerImpl() {
	}

	public void propertyChange(PropertyChangeEvent p) {
	    owner().propertyChange(p);
	}

	public boolean equals(Object obj) {
	    if ((obj instanceof PropertyChangeListenerImpl) == false)
		return (false);
	    if (!owner().equals(
		((PropertyChangeListenerImpl) obj).owner() ))
		return (false);
	    if (this.owner().listener == null) {
		if (((PropertyChangeListenerImpl) obj).owner().listener != null)
		    return (false);
	    } else if (!this.owner().listener
		.equals(((PropertyChangeListenerImpl) obj).owner().listener))
		return (false);
	    return (true);
	}

	private DataInstruction owner() {
	    return DataInstruction.this;
	}
    }
}
