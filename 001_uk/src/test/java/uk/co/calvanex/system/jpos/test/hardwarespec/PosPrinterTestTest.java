package uk.co.calvanex.system.jpos.test.hardwarespec;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;

import org.junit.Assume;
import org.junit.Test;

/**
 * A printer control that was never opened answers every call with an error that is not a timeout,
 * as an unclaimed printer does.
 */
public class PosPrinterTestTest {

	@Test(timeout = 10000)
	public void slipTestEndsWhenInsertionFailsWithAnErrorOtherThanTimeout() throws Exception {
		Assume.assumeFalse("the hardware tests are frames", GraphicsEnvironment.isHeadless());
		PosPrinterTest tool = new PosPrinterTest();
		tool.posPrinterDriver = new jpos.POSPrinter();
		Method slipPrinting = PosPrinterTest.class.getDeclaredMethod("testSlipPrinting");
		slipPrinting.setAccessible(true);
		slipPrinting.invoke(tool);
	}
}
