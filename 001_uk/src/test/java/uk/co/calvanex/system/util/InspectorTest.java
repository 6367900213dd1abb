/*
 * Sets bean properties by name through Inspector and checks that a fractional value keeps its
 * fraction. The value arrives either as an Input wrapping a Double or as decimal text, and the
 * target is either a primitive double or a Double wrapper property.
 */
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

	/** A bean with a fractional wrapper property. */
	public static class Price {
		private Double price;

		public Double getPrice() {
			return price;
		}

		public void setPrice(Double price) {
			this.price = price;
		}
	}

	@Test
	public void anInputKeepsItsFractionInADoubleProperty() {
		Rate bean = new Rate();
		// The Input carries 2.5 as a Double, and all of 2.5 must reach the double field.
		new Inspector(bean).setValue("rate", new Input("rate", new Double(2.5), true, true));

		assertEquals(2.5, bean.getRate(), 0);
	}

	@Test
	public void decimalTextKeepsItsFractionInADoubleAndADoubleWrapperProperty() {
		Rate rate = new Rate();
		new Inspector(rate).setValue("rate", "2.5");
		Price price = new Price();
		new Inspector(price).setValue("price", "2.5");

		assertEquals(2.5, rate.getRate(), 0);
		assertEquals(new Double(2.5), price.getPrice());
	}
}
