package uk.co.calvanex.system.event;

import java.util.EventObject;
import java.util.Hashtable;
import java.util.StringTokenizer;

import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFormatName;

/**
 * The event sent out when a printable is output
 */

public class PrinterEvent extends EventObject {

	private static final long serialVersionUID = 1102194535078728934L;
	/**
	 * Null means no device list was given, so every device is used. Otherwise the keys are the
	 * listed device names, and only the keys are read here.
	 */
	private Hashtable deviceNames = null;
	private String name;
	private IData data;
	private String alias;
	private boolean immediate;

	/**
	 * Instantiates a new printer event.
	 *
	 * @param source the source of the event
	 * @param name the logical name
	 */
	public PrinterEvent (Object source, String name) {
		// With no data, name must be non-null, because the fallback name is taken from the data's
		// class.
		this(source, name, null, false, null, false);
	}

	/**
	 * Instantiates a new printer event.
	 *
	 * @param source the source of the event
	 * @param name the logical name
	 * @param d the data being printed
	 * @param bottom the start indicator
	 */
	public PrinterEvent (Object source, String name, IData d, boolean bottom) {
		this(source, name, d, bottom, null, false);
	}

	/**
	 * Instantiates a new printer event.
	 *
	 * @param source the source of the event
	 * @param name the logical name
	 * @param d the printable
	 * @param bottom the start indicator
	 * @param devices the devices to use
	 */
	public PrinterEvent (Object source, String name, IData d, boolean bottom, String devices) {
		this(source, name, d, bottom, devices, null);
	}

	/**
	 * Instantiates a new printer event.
	 *
	 * @param source the source of the event
	 * @param name the logical name
	 * @param d the printable
	 * @param bottom the start indicator
	 * @param devices the devices to use
	 * @param im the immediate switch
	 */
	public PrinterEvent (Object source, String name, IData d, boolean bottom, String devices, boolean im) {
		// The immediate form always has a null alias.
		this(source, name, d, bottom, devices, null);
		immediate = im;
	}

	/**
	 * Instantiates a new printer event.
	 *
	 * @param source the source of the event
	 * @param name the logical name
	 * @param d the printable
	 * @param bottom the start indicator
	 * @param devices the devices to use
	 * @param a the alias
	 */
	public PrinterEvent (Object source, String name, IData d, boolean bottom, String devices, String a) {
		super(source);
		// The name is resolved in this order: the given name, then the data's own format name,
		// then the data's simple class name.
		if (name == null && d instanceof IFormatName)
			name = ((IFormatName)d).formatName(bottom);
		if (name == null) {
			// For example, data of class a.b.Receipt with bottom set is named StartOfReceipt.
			name = d.getClass().getName();
			name = name.substring(name.lastIndexOf('.')+1);
			if (bottom)
				name = "StartOf"+name;
		}
		this.name = name;
		data = d;
		if (devices != null) {
			deviceNames = new Hashtable();
			// The list is comma separated, so "A,B" gives devices A and B. Empty tokens are
			// skipped and duplicates collapse. An empty string gives an empty table, so no device
			// is used.
			StringTokenizer st = new StringTokenizer(devices, ",");
			while (st.hasMoreTokens())
				deviceNames.put(st.nextToken(), name);
		}
		alias = a;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName () {
		return name;
	}

	/**
	 * Gets the alias.
	 *
	 * @return the alias
	 */
	public String getAlias () {
		return alias;
	}

	/**
	 * Gets the data.
	 *
	 * @return the data
	 */
	public IData getData () {
		return data;
	}

	/**
	 * Use device.
	 *
	 * @param name the name
	 * @return true if the device is to be used, false otherwise
	 */
	public boolean useDevice (String name) {
		return (deviceNames == null || deviceNames.containsKey(name));
	}

	/**
	 * Checks if is the immediate indicator is set.
	 *
	 * @return true, if is set
	 */
	public boolean isImmediate () {
		return immediate;
	}

}
