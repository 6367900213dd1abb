/*
 * Checks that a Picture with the %q format and a GBP currency info with empty properties reads the
 * keyed text 2.01 as a currency of 2010000 units.
 */
package uk.co.calvanex.system.engine;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

import uk.co.calvanex.system.base.SimpleCurrencyInfo;
import uk.co.calvanex.system.iface.ICurrency;

public class PictureTest {
	@Test
	public void aKeyedAmountIsTheCurrencyValueNotOneUnitLess() throws Exception {
		// GBP as shipped: no scaleFactor entry, so 1000000 units a pound.
		Picture picture = new Picture("%q", null, new SimpleCurrencyInfo.Info("GBP", new Properties()));
		// At 1000000 units a pound, 2.01 pounds is 2010000 units. A result of 2009999 would be the
		// one-unit shortfall that the test name rules out.
		assertEquals(2010000L, ((ICurrency) picture.getValue("2.01")).longValue());
	}
}
