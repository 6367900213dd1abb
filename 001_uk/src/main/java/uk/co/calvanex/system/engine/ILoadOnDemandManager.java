/*
 * Support interface that reports a filename and loads named objects of a requested class.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.iface.ISupport;

public interface ILoadOnDemandManager extends ISupport
{
	String getFilename();

	Object load(String name, Class classType);
}
