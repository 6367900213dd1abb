package uk.co.calvanex.system.engine.output;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * <code>OutputInstruction</code> which prints barcodes.
 */
public class BarcodeInstruction extends DataInstruction {

    private int width;
    private int height;
    private String symbology;

    /**
     * Create a <code>BarcodeInstruction</code> from a <code>ParseHTMLItem</code>
     *
     * @param  item the <code>ParseHTMLItem</code> to use.
     * @param  langInfo locale settings.
     */

    public BarcodeInstruction(ParseHTMLItem item, ILangInfo langInfo) {
	super(item, langInfo);
	// Absent width or height defaults to 0. A present value that is not an integer, including an
	// empty one, throws NumberFormatException.
	width = getIntAttrib(item, "width", 0);
	height = getIntAttrib(item, "height", 0);
	// Null when the attribute is absent, so equals compares it null-safely.
	symbology = getStringAttrib(item, "symbology", null);
    }

    /**
     * Execute the barcode work instruction.
     *
     * @param  device the <code>IOutputDevice</code> to use.
     */

    public void execute(IOutputDevice device) throws PrinterException {
	// The text printed is the formatted data value from DataInstruction.toString, which is empty
	// until the data is filled in.
	device.barcode(toString(), width, height, getAlignment(), symbology);
    }

    /**
     * Compare this <CODE>BarcodeInstruction</CODE> with another <CODE>
     * Object</CODE> to see if they are "equal".
     *
     * @param  obj Another <CODE>Object</CODE>.
     *
     * @return <CODE>true</CODE> if the two objects are equal,
     *         <CODE>false</CODE> otherwise.
     */

    public boolean equals(Object obj) {
	if ((obj instanceof BarcodeInstruction) == false) return (false);
	if (super.equals(obj) == false) return (false);
	if (width != ((BarcodeInstruction) obj).width) return (false);
	if (height != ((BarcodeInstruction) obj).height) return (false);
	if (symbology == null) {
	    if (((BarcodeInstruction) obj).symbology != null) return (false);
	} else if (!symbology.equals(((BarcodeInstruction) obj).symbology))
	    return (false);
	return (true);
    }

    /**
     * Always 0, unlike the parent, which picks 1 or 3 from the value's type.
     */
    protected int defaultAlignment() {
	return (IOutputDevice.DEFAULT);
    }
}
