/*
 * Supplies the display texts for the FFS.HardTotals service as key and value pairs, which the
 * parent strings class looks up through getContents.
 */
package uk.co.calvanex.system.util.ffs;

public class Strings extends uk.co.calvanex.system.jpos.Strings {

	public Object [][] getContents () { return contents; }

	static private final Object [][] contents = {
		{ "FFS.HardTotals.Service.Description",		"Flash File System Hard Totals driver (c) 2000 Example Software Co"	},
		{ "FFS.HardTotals.Physical.Description",	"Flash File System"											},
		{ "FFS.HardTotals.Physical.Name",			"Flash File System"											},
	};

}
