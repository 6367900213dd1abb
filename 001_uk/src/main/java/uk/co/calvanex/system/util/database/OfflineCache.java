/*
 * Turns on offline caching for chosen lookups: each name in the comma-separated tableNames is
 * trimmed, lowercased and given a lookup suffix. Every BasicLookupEx support object whose
 * lowercased name matches one of them has initializeOfflineCache called.
 */
package uk.co.calvanex.system.util.database;

import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.base.server.BasicLookupEx;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.ISupport;

public class OfflineCache extends BasicApplet implements IInitialize
{
	private String tableNames;

	public String getTableNames()
	{
		return tableNames;
	}

	public void setTableNames(String s)
	{
		tableNames = s;
	}

	public void initialize(IPosEngine posEngine) throws Exception
	{
		StringTokenizer st = new StringTokenizer(tableNames, ",");

		Vector v = new Vector();

		while (st.hasMoreTokens())
			v.addElement(st.nextToken().trim().toLowerCase() + "lookup");

		ISupport[] support = posEngine.getSupportObjectByClass(BasicLookupEx.class);
		for (int i = 0; i < support.length; i++)
		{
			BasicLookupEx lookup = (BasicLookupEx) support[i];
			if (v.contains(lookup.getName().toLowerCase()))
				lookup.initializeOfflineCache();
		}
	}
}
