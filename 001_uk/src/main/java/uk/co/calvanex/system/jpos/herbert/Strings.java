/*
 * Supplies the text table for this scale, namely service description, physical description and
 * physical name, returned through getContents for the parent Strings class to look up by key.
 */
package uk.co.calvanex.system.jpos.herbert;

public class Strings extends uk.co.calvanex.system.jpos.Strings
{
	public Object[][] getContents()
	{
		return contents;
	}

	static private final Object[][] contents =
	{
		{"Herbert.Scale.Service.Description", "Herbert Live-weigh Scale driver (c) 2002 Sample Systems Co."},
		{"Herbert.Scale.Physical.Description", "Herbert Live-weigh Scale"},
		{"Herbert.Scale.Physical.Name", "Herbert Live-weigh Scale"}
	};
}
