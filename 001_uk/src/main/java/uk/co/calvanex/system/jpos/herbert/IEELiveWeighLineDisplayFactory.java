/*
 * Builds an IEELiveWeighLineDisplay for the real display named by the realLogicalName property,
 * using its toString value. Without that property it fails with JPOS_E_NOSERVICE, naming the
 * requested logical name.
 */
package uk.co.calvanex.system.jpos.herbert;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class IEELiveWeighLineDisplayFactory implements
  JposServiceInstanceFactory
{
  public JposServiceInstance createInstance(String logicalName,
    JposEntry entry) throws JposException
  {
    Object obj = entry.getPropertyValue("realLogicalName");
    if (obj == null)
    {
      throw new JposException(JposConst.JPOS_E_NOSERVICE,"realLogicalName not configured for " +
        logicalName);
    }
    return new IEELiveWeighLineDisplay(obj.toString());
  }
}
