package uk.co.calvanex.system.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import uk.co.calvanex.system.engine.Input;

public class InspectorTest {
	/** A bean with a fractional property. */
	public static class Rate {
		private double rate;

		public double getRate() {
			return rate;
		}

		public void setRate(double rate) {
			this.rate = rate;
		}
	}

	@Test
	public void anInputKeepsItsFractionInADoubleProperty() {
		Rate bean = new Rate();
		new Inspector(bean).setValue("rate", new Input("rate", new Double(2.5), true, true));

		assertEquals(2.5, bean.getRate(), 0);
	}
}
