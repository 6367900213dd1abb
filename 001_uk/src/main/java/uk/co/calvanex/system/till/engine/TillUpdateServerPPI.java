package uk.co.calvanex.system.till.engine;

import uk.co.calvanex.system.base.BasicPPI;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.till.iface.IAckInput;

/**
 * Engine PPI which accepts acknowledgements of till updates or requests for
 * update refresh and passes control to the lower-level support object.
 */

public class TillUpdateServerPPI extends BasicPPI
{
/**
 * Field data.
 */

    private ITillUpdateSupport tillUpdateSupport ;

/**
 * Initialization method.
 *
 * @param posEngine The engine.
 *
 * @exception PosException Thrown by transaction methods.
 */

    @Override
    public void initialize (IPosEngine posEngine) throws PosException
    {
       tillUpdateSupport = (ITillUpdateSupport) posEngine.getSupportObject ("TillUpdateSupport") ;
    }

/**
 * Interaction procedure.
 *
 * @param data Input data.
 * @param transaction Transaction object.
 *
 * @return Always zero
 *
 * @exception PosException Thrown by transaction methods.
 */

    @Override
    public int doInteraction (IInput data, ITransaction transaction) throws PosException
    {
       // This takes the same conch as TillUpdateLogonPPI, so acknowledgements and refresh requests
       // never interleave with update building or sending.
       tillUpdateSupport.getConch (this) ;
       try
       {
          if (data instanceof IAckInput)
             tillUpdateSupport.acknowledged ((IAckInput) data) ;
          else
          {
          // any other input carries the host name of the till requesting a refresh
             String hostName = data.stringValue () ;
             // Input without a host name is ignored, and zero is still returned.
             if (hostName != null)
                tillUpdateSupport.requestRefresh (hostName) ;
          }
          return 0 ;
       }
       finally
       {
          tillUpdateSupport.freeConch (this) ;
       }
    }

/**
 * Returns the name of this PPI.
 *
 * @return Name of this PPI.
 */

    @Override
    protected String debugName ()
    {
       return "TillUpdate" ;
    }

}
