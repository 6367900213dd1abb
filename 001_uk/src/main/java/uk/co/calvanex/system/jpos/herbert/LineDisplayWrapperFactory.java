/*
 * Acts as the JavaPOS loader's factory for this service and returns whatever
 * Interconnection.findLineDisplayWrapper yields for the logical name and configuration entry.
 */
package uk.co.calvanex.system.jpos.herbert;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class LineDisplayWrapperFactory implements JposServiceInstanceFactory
{
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException
    {
        return Interconnection.findLineDisplayWrapper(logicalName, entry);
    }
}
