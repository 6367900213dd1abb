/*
 * Handles till keyboard input: a refresh input asks for a rebuild, and an update input creates a
 * department named by the input text, posts it, commits, and notifies listeners with a Data object
 * wrapping the posted record's server form. The department lookup is fetched on the first update,
 * when the number counter is also seeded past the highest existing department number. Data logs
 * each stage before deferring to MemoryTillData.
 */
package uk.co.calvanex.system.till.test;

import java.util.Vector;

import uk.co.calvanex.system.base.server.ILookupDataEx;
import uk.co.calvanex.system.codegen2.test.IDepartment;
import uk.co.calvanex.system.codegen2.test.db.IDepartmentLookup;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPlugAndPlayInteraction;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.IPostable;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.till.base.MemoryTillData;
import uk.co.calvanex.system.till.base.SimpleTillInfoSupport;

/**
 * Extended till info support routines.
 */
public class TillInfoSupport
	extends SimpleTillInfoSupport
	implements IPlugAndPlayInteraction
{
	/**
	 * Next department number to hand out; zero until the first update seeds it.
	 */
	private int nextNumber;
	private IDepartmentLookup departmentLookup;

	public int doInteraction(IInput input, ITransaction trans) throws PosException
	{
		if (input.sourceName().equals("Keyboard.Refresh"))
		{
			this.notifyRebuild();
		}

		else if (input.sourceName().equals("Keyboard.Update"))
		{
			// A null lookup means no seeding yet, so the scan of existing departments runs once
			// per instance.
			if (departmentLookup == null)
			{
				this.departmentLookup = (IDepartmentLookup)configInfo.getSupport("DepartmentLookup", this.getAppletContext());

				IDepartment[] res = departmentLookup.fetchAll();

				// For existing numbers 3, 7 and 5, nextNumber ends at 8.
				for (int i = 0; i < res.length; i++)
					if (nextNumber <= res[i].getNumber())
						nextNumber = res[i].getNumber() + 1;
			}

			IDepartment d = departmentLookup.fetchEmpty();

			// The counter advances here, so a failing post or commit below still uses up the
			// number.
			d.setNumber(nextNumber++);
			d.setName(input.stringValue());

			departmentLookup.post(d);
			configInfo.commit();

			Vector vec = new Vector();
			vec.addElement(((ILookupDataEx)d).toServerData(IPostable.POST));

			this.notifyUpdate(new Data(vec, input.stringValue()));
		}

		// Every input, handled or not, returns 0.
		return 0;
	}

	public static class Data extends MemoryTillData
	{
		private String data;

		public Data(Vector updateData, String data)
		{
			super(updateData);

			this.data = data;

			System.out.println("TEST: NOTIFY " + data);
		}

		public void resolveData(IPosEngine engine)
		{
			System.out.println("TEST: RESOLVE " + data);

			super.resolveData(engine);
		}

		public void updateTill(IPosEngine engine) throws PosException
		{
			System.out.println("TEST: UPDATE " + data);

			super.updateTill(engine);
		}

		public void removeData()
		{
			System.out.println("TEST: REMOVE " + data);

			super.removeData();
		}

		public String toString()
		{
			return "data(" + data + ")";
		}
	}
}
