/*
 * Handles one input event per call as a test interaction. It resolves the instance bound to the
 * current thread and finds that instance's service, transaction and currency managers. It then
 * gets the DepartmentLookup service using the applet context. Keys F1 and F2 add one penny to the
 * maximum value of department 1 or 2 and post the record. F3 commits and F4 rolls back through the
 * transaction manager.
 */
package uk.co.calvanex.system.engine2.test;

import uk.co.calvanex.system.base.BasicPPI;
import uk.co.calvanex.system.codegen2.test.IDepartment;
import uk.co.calvanex.system.codegen2.test.db.IDepartmentLookup;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.CurrencyManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.factory2.TransactionManagerFactory;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface2.ICurrencyManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IServiceManager;
import uk.co.calvanex.system.iface2.ITransactionManager;

public class TestPPI extends BasicPPI
{
	private String testParam;

	public String getTestParam() { return testParam; }

	public void setTestParam(String value)
	{
		testParam = value;
		// Echoes each value set to standard output, so the call shows up when it runs.
		System.out.println("TestPPI.setTestParam(\""+value+"\")");
	}

	public int doInteraction(IInput input, ITransaction trans) throws VException
	{
		IInstanceComponent instance = InstanceThread.currentInstance();
		IServiceManager serviceManager = ServiceManagerFactory.findServiceManager(instance);
		ITransactionManager transactionManager = TransactionManagerFactory.findTransactionManager(instance);
		ICurrencyManager currencyManager = CurrencyManagerFactory.findCurrencyManager(instance);
		IDepartmentLookup lookup = (IDepartmentLookup) serviceManager.getService("DepartmentLookup", getAppletContext());
		// Built on every call, even for keys that never use it.
		ICurrency penny = currencyManager.newCurrency(null, 0.01D);
		
		if ( input.sourceName().equals("Keyboard.F1"))
		{
			IDepartment dept = lookup.fetchEqual(1);
			// For example, a maximum of 5.00 becomes 5.01.
			dept.setMaxValue(dept.getMaxValue().add(penny));
			lookup.post(dept);
		}
		else if ( input.sourceName().equals("Keyboard.F2"))
		{
			IDepartment dept = lookup.fetchEqual(2);
			dept.setMaxValue(dept.getMaxValue().add(penny));
			lookup.post(dept);
		}
		else if ( input.sourceName().equals("Keyboard.F3"))
		{
			transactionManager.commit();
		}
		else if ( input.sourceName().equals("Keyboard.F4"))
		{
			transactionManager.rollback();
		}

		// Returns 1 for every source, including sources that match no key.
		return 1;
	}
}
