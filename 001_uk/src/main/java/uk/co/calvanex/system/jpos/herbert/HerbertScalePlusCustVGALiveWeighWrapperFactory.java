/*
 * Builds a ScaleWrapper service for a logical name. The scale to drive comes from the entry's
 * realLogicalName property and is paired with a new CustVGALineDisplayWrapper, with each step
 * traced to the log handler.
 */
package uk.co.calvanex.system.jpos.herbert;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Creates a Scale wrapper around the configured real scale, combined with a
 * customer VGA line display wrapper.
 */

public class HerbertScalePlusCustVGALiveWeighWrapperFactory implements JposServiceInstanceFactory{
    
    ILogHandler log = IDebug.debug.getLogHandler("LineDisplayPlusCustDisplayWrapper");
    
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) 
        throws JposException {
        
        log.logTrace("HerbertScalePlusCustVGALiveWeighWrapperFactory - going to look for: " + logicalName);
        Object obj = entry.getPropertyValue("realLogicalName");
        log.logTrace("HerbertScalePlusCustVGALiveWeighWrapperFactory - going to look for realLogicalName: " + (String)obj);

        // A missing property ends creation with JPOS_E_NOSERVICE; any non-null value is accepted
        // through its toString.
        if (obj == null)
        {
          throw new JposException(JposConst.JPOS_E_NOSERVICE,"realLogicalName not configured for " +
            logicalName);
        }
        String scaleName = obj.toString();
        log.logTrace("HerbertScalePlusCustVGALiveWeighWrapperFactory - scaleName: " + scaleName);
            
        // Each call creates a new display wrapper, and the configuration entry is passed on to the
        // scale wrapper as given.
        LineDisplayWrapper lineDisplay = new CustVGALineDisplayWrapper("");
        return new ScaleWrapper(scaleName, lineDisplay, null, entry);
    }
  
}
