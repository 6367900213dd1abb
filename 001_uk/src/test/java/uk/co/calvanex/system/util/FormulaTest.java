/*
 * Evaluates left(name, 2) over a data source where every field is empty and expects a null result
 * instead of an exception.
 */
package uk.co.calvanex.system.util;

import static org.junit.Assert.assertNull;

import java.beans.PropertyChangeListener;

import org.junit.Test;

import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInput;

public class FormulaTest {
	/**
	 * Every getValue returns null and every setter or listener call is ignored, so the field name
	 * has no value when the formula is filled in.
	 */
	private static final IData EMPTY = new IData() {
		public Object getValue(String name) { return null; }
		public void setValue(String name, Object value) {}
		public void setValue(String name, IInput input) {}
		public void addPropertyChangeListener(PropertyChangeListener listener) {}
		public void removePropertyChangeListener(PropertyChangeListener listener) {}
		public IData getCustomExtension() { return null; }
		public void setCustomExtension(IData customExtension) {}
	};

	@Test
	public void leftOfFieldWithNoValueGivesNull() {
		Formula formula = new Formula("left(name, 2)", EMPTY);
		formula.fillInData(null);
		assertNull(formula.getValue());
	}
}
