/*
 * A TypeName built from an interface name that also carries a lookup string and a noHTML flag,
 * both fixed at construction.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import uk.co.calvanex.system.codegen2.TypeName;

public class ExtendedTypeName extends TypeName
{
	private String lookup;
	private boolean noHTML;

	public ExtendedTypeName (String iface, String lookup, boolean noHTML)
	{
		super (iface);
		this.lookup = lookup;
		this.noHTML = noHTML;
	}

	public boolean getNoHTML()
	{
		return noHTML;
	}

	public String getLookup()
	{
		return lookup;
	}
}
