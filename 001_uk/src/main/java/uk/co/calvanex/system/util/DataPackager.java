/*
 * Packs up to four objects into a read-only IData, readable by the names "param1" to "param4"; the
 * shorter constructors set the unused slots to null. The setters, listener methods and
 * custom-extension methods do nothing, so the values stay as constructed.
 */
package uk.co.calvanex.system.util;

import java.beans.PropertyChangeListener;

import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInput;

public class DataPackager implements IData {
		
	private static final long serialVersionUID = 3597879214511407897L; // to stop compiler warning
	private Object param1;
	private Object param2;
	private Object param3;
	private Object param4;
	
	public DataPackager(Object obj1) {
		this(obj1, null, null, null);
	}
	
	public DataPackager(Object obj1, Object obj2) {
		this(obj1, obj2, null, null);
	}
	
	public DataPackager(Object obj1, Object obj2, Object obj3) {
		this(obj1, obj2, obj3, null);
	}

	public DataPackager(Object obj1, Object obj2, Object obj3, Object obj4) {
		param1 = obj1;
		param2 = obj2;
		param3 = obj3;
		param4 = obj4;
	}

	/**
	 * Splits at the first dot and recurses: "param2.x.y" fetches param2 and, if it is IData, asks
	 * it for "x.y". If the value is not IData, or the name is unknown, the result is null.
	 */
	public Object getValue(String name)  {
		int i = name.indexOf('.');
		if (i >= 0) {
			Object obj = getValue(name.substring(0, i));
			if (obj instanceof IData)
				return ((IData) obj).getValue(name.substring(i + 1));
		} else {
			if (name.equals("param1"))
				return param1;
			else if (name.equals("param2"))
				return param2;
			else if (name.equals("param3"))
				return param3;
			else if (name.equals("param4"))
				return param4;
		}
		return null;
	}
	
	public void setValue(String name, Object value)  {
		// NOP
	}
	
	public void setValue(String name, IInput value)  {
		// NOP
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Nop
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Nop
	}
	
	/**
	 * Joins the non-null values with spaces, for example "a b" when only param1 and param2 are
	 * set. param1 is used without a null check.
	 */
	public String toString() {
		String s = param1.toString();
		if (param2 != null)
			s += " " + param2.toString();
		if (param3 != null)
			s += " " + param3.toString();
		if (param4 != null)
			s += " " + param4.toString();
		return s;
	}
	
	public IData getCustomExtension() {
		return null;
	}
	
	public void setCustomExtension(IData obj) {
		// NOP
	}
}
