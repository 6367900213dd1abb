/*
 * Sends a named command with parameter values to devices that support the extended interface, and
 * only the plain named command to any other device. The parsed item itself serves as a table from
 * parameter name to formula. fillInData evaluates each formula against the data and stores the
 * non-null results in paramValues, which execute then hands to the device.
 */
package uk.co.calvanex.system.engine.output;

import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputDeviceEx;
import uk.co.calvanex.system.iface.IOutputInstruction;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * <code>BasicInstruction</code> which performs an extended command to
 * change output device settings.
 */
public class CommandExInstruction extends CommandInstruction
		implements Cloneable {

    private String name;
    private Hashtable paramNames;
    private Hashtable paramValues = new Hashtable();

    public CommandExInstruction(ParseHTMLItem i) {
	super(i.name());
	name = i.name();
	// The item is kept as a Hashtable whose keys are parameter names and whose values are formula
	// strings, which is how fillInData reads it.
	paramNames = i;
    }

    public void execute(IOutputDevice device) throws PrinterException {
	if (device instanceof IOutputDeviceEx) {
	    ((IOutputDeviceEx) device).commandEx(name, paramValues);
	} else {
	    super.execute(device);
	}
    }

    public boolean equals(Object obj) {
	// an instance is only equal to itself
	return (obj == ((Object) this));
    }

    public IOutputInstruction another() {
	try {
	    CommandExInstruction i = (CommandExInstruction)
			super.clone();
	    // Clones share name and paramNames but get an empty paramValues, so values filled into one
	    // copy do not show up in another.
	    i.paramValues = new Hashtable();
	    return (i);
	} catch (CloneNotSupportedException e) {
	    throw new FatalError(e);
	}
    }

    protected void fillInData(IData data) {
	Enumeration e = paramNames.keys();
	while (e.hasMoreElements())  {
	    String n = (String) e.nextElement();
	    Object v = getFormulaValue((String) paramNames.get(n), data);
	    // A formula that yields null leaves the parameter unset, since a Hashtable cannot hold
	    // null values.
	    if (v != null)
		paramValues.put(n, v);
	}
    }

    protected void fillInValue(String name, String formula, IData data) {
	// a value already filled in is kept
	if (!paramValues.containsKey(name)) {
	    Object v = getFormulaValue(formula, data);
	    if (v != null)
		paramValues.put(name, v);
	}
    }
}
