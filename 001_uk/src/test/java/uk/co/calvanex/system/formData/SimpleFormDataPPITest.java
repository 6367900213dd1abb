/*
 * Checks that SimpleFormDataPPI and MultiFormDataPPI return false from doCommand both when the
 * data source's post throws and when the command is not recognised. Forms and data sources are
 * dynamic proxies whose post throws and whose other methods do nothing.
 */
package uk.co.calvanex.system.formData;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * A form's buttons on one data source, and on named sources.
 */
public class SimpleFormDataPPITest {
	/** A form, or a data source whose post fails; every other call does nothing. */
	static Object stub(Class type) {
		// One handler serves both interfaces, and any method named post throws, whichever type
		// declares it.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				if (method.getName().equals("post"))
					throw new Exception("record locked");
				// Methods returning boolean get false, because a primitive return cannot be null;
				// all others get null.
				return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	@Test
	public void aFailedPostAndAnUnknownCommandAreNotReportedAsDone() {
		SimpleFormDataPPI ppi = new SimpleFormDataPPI() {
		};
		ppi.load((IFormDataInput) stub(IFormDataInput.class));
		ppi.setDataSource((IDataSource) stub(IDataSource.class));

		// post fails on the data source, and print is no command the PPI handles, so neither may
		// report success.
		assertFalse(ppi.doCommand("post"));
		assertFalse(ppi.doCommand("print"));
	}

	@Test
	public void aFailedPostOnANamedSourceAndAnUnknownActionAreNotReportedAsDone() {
		MultiFormDataPPI ppi = new MultiFormDataPPI() {
			{
				load((IFormDataInput) stub(IFormDataInput.class));
				addDataSource("orders", (IDataSource) stub(IDataSource.class));
			}
		};

		// On a named source a command is the source name, a dot and the action.
		assertFalse(ppi.doCommand("orders.post"));
		assertFalse(ppi.doCommand("orders.print"));
	}
}
