/*
 * Shows department names in an AWT list that a background thread, started by start(), refreshes
 * once a second from the department lookup. The list is rebuilt only when the number of
 * departments differs from the last count shown, and any exception in a poll is swallowed so
 * polling continues.
 */
package uk.co.calvanex.system.till.test;

import java.awt.BorderLayout;
import java.awt.List;

import uk.co.calvanex.system.codegen2.test.IDepartment;
import uk.co.calvanex.system.codegen2.test.db.IDepartmentLookup;
import uk.co.calvanex.system.engine.BasicComponent;

/**
 * Test class that displays the department names.
 */
public class Display
	extends BasicComponent
	implements Runnable
{
	public Display()
	{
		this.setLayout(new BorderLayout());
		this.component = new List();
		this.add(component);
	}

	public void start()
	{
		new Thread(this).start();
	}

	public void run()
	{
		int i = 0;

		// Continuously update the list whenever the number of departments changes.
		//

		while (true)
		{
			try
			{
				Thread.sleep(1000);

				IDepartment[] results = ((IDepartmentLookup)displayInterface.getSupport("DepartmentLookup", this.getAppletContext())).fetchAll();

				// Only the count is compared, so a rename with no change in count stays unseen
				// until departments are added or removed.
				if (results.length == i)
					continue;

				((List)component).removeAll();

				for (int j = 0; j < results.length; j++)
					((List)component).add(results[j].getName());

				((List)component).makeVisible(results.length - 1);

				// Updated only after the list is rebuilt, so if any step above throws, the old
				// count stays and the next poll tries again.
				i = results.length;
			}

			catch (Exception e)
			{
				// Ignore all exceptions.
			}
		}
	}
}
