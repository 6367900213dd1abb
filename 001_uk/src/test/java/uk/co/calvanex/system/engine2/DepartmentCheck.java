package uk.co.calvanex.system.engine2;

import com.cytelin.testing.BaseTest;

import uk.co.calvanex.system.codegen2.test.db.IDepartmentLookup;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.LanguageManagerFactory;
import uk.co.calvanex.system.iface.ILangInfo;

/**
 * Unit test of a till script (&lt;unitTest&gt;): fetches a department from the store server through
 * the till's DepartmentLookup and checks its max value as the till shows it (currency.properties).
 */
public class DepartmentCheck extends BaseTest {
	private int number;
	private String maxValue;

	public int getNumber() {
		return number;
	}

	public void setNumber(int value) {
		number = value;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String value) {
		maxValue = value;
	}

	public void runTest() {
		try {
			IDepartmentLookup lookup = (IDepartmentLookup) getServiceManager().getService("DepartmentLookup", null);
			ILangInfo langInfo = LanguageManagerFactory.findLanguageManager(getInstanceComponent()).getLangInfo(null);
			String actual = lookup.fetchEqual(number).getMaxValue().stringValue(langInfo, true);
			assertTrue(maxValue.equals(actual), "department " + number + " max value is " + actual + ", not " + maxValue);
		} catch (VException e) {
			assertTrue(false, "fetching department " + number, e);
		}
	}
}
