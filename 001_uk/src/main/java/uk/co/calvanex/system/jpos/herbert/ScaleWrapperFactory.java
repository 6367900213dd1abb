/*
 * Lets the JavaPOS loader obtain a scale service by returning whatever
 * Interconnection.findScaleWrapper gives for this name and entry.
 */
package uk.co.calvanex.system.jpos.herbert;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class ScaleWrapperFactory implements JposServiceInstanceFactory
{
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException
	{
		return Interconnection.findScaleWrapper(logicalName, entry);
	}
}
