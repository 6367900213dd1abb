/*
 * A checked exception that also serves as an IException data object, so it can be read like other
 * program data. Every constructor ends in the four-argument one, which logs the exception and
 * prints its trace to the debug writer as soon as it is built. getValue answers from two reserved
 * names or from an optional IData payload. It formats itself through FormatController, rejects
 * every numeric, currency and date conversion with NumberFormatException, and ignores every setter
 * and listener call.
 */
package uk.co.calvanex.system.error;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface.IText;
import uk.co.calvanex.system.util.DataPackager;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.util.LocalDateTime;
import uk.co.calvanex.util.ScaledNumber;

public class PosException extends Exception implements IException {

	private static final long serialVersionUID = -2294014493156573856L;
	private static final String UNKNOWN = "Unknown";

    private String source;
    private Throwable detail;
	private IData data;
    
	public PosException(String message) {
		this(UNKNOWN,message, (Throwable)null, (IData)null);
	}

	/**
	 * Overload choice follows the static type. A Throwable second argument picks this detail form,
	 * and an IData one picks the data form. Any other object is wrapped in a DataPackager.
	 */
	public PosException(String message, Throwable detail) {
		this(UNKNOWN,message, detail, (IData)null);
	}

	public PosException(String message, Object param1) {
		this(message, new DataPackager(param1));
	}

	public PosException(String message, Object param1, Object param2) {
		this(message, new DataPackager(param1, param2));
	}

	public PosException(String message, Object param1, Object param2, Object param3) {
		this(message, new DataPackager(param1, param2, param3));
	}

	public PosException(String message, Object param1, Object param2, Object param3, Object param4) {
		this(message, new DataPackager(param1, param2, param3, param4));
	}

     public PosException(String message, IData data) {
		this(UNKNOWN,message, (Throwable)null, data);
	}

	    
	public PosException(String source, String message, Throwable detail, IData data) {
		super(message);
		// The source always gains an "Error." prefix, so the shorter constructors give
		// "Error.Unknown", and sourceName returns this prefixed form.
		this.source = "Error."+source;
		this.detail = detail;
		this.data = data;
		// Runs after the fields are set, so the logged toString already includes the detail and
		// data.
		IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, sourceName(), this.toString());
		printStackTrace(IDebug.debug.getDebugWriter());
	}
    
	@Override
	public IText getErrorMessage() {
        return this;
	}

    /**
     * Get the detail exception
     * @return the detail exception
     */
    public Throwable getDetail() {
        return detail;
    }

	@Override
	public String sourceName() {
		return source;
	}

	@Override
	public String stringValue() {
		return this.getMessage();
	}

	@Override
	public long longValue() {
		throw new NumberFormatException();
	}

	@Override
	public ICurrency currencyValue() {
		throw new NumberFormatException();
	}
	
	@Override
	public Date dateValue() {
		throw new NumberFormatException();
	}

	@Override
	public LocalDateTime localDateValue() {
		throw new NumberFormatException();
	}

	@Override
	public ScaledNumber scaledNumberValue() throws NumberFormatException {
		throw new NumberFormatException();
	}

	@Override
	public boolean isChanged() {
		return true;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public boolean keepPreviousInput() {
		return false;
	}

	@Override
	public String stringValue(ILangInfo langInfo) {
		return outputJobValue(langInfo).toString();
	}

	@Override
	public IOutputJob outputJobValue(ILangInfo langInfo) {
		return FormatController.getOutputJob(source, this.getMessage(), this, langInfo);
	}
	
	@Override
	public Object getValue(String name) {
		// The names "errorMessage" and "detail" hide any entry of the same name in the data. Any
		// other name goes to the data, or yields null when there is none. A null name throws
		// NullPointerException.
		if ( name.equals("errorMessage") )
			return getErrorMessage();
		else if ( name.equals("detail") )
			return getDetail();
		return this.data == null ? null : this.data.getValue(name);
	}

    public void setValue(String fieldName, Object fieldValue) {
        // Do nothing
    }
    
    public void setValue(String fieldName, IInput fieldInput) {
        // Do nothing
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Do nothing
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // Do nothing
    }

    /**
     * Return a description of this exception including cause and detail
     * @return Description
     */
	public String toString() {
		// Appends the detail, as rendered by ExceptionDetails, and then the data, each after a
		// space and only when present.
		String s = super.toString();
		if ( detail != null )
			s += " " + ExceptionDetails.toString(detail);
		if ( data != null )
			s += " " + data.toString();
		return s;
	}
    /**
     * Deserializes using the default mechanism.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	in.defaultReadObject();
    }

	@Override
	public IData getCustomExtension() {
		return null;
	}

	@Override
	public void setCustomExtension(IData obj) {
		// Do nothing
	}
}
