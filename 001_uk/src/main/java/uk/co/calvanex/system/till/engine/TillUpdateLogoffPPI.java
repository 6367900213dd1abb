package uk.co.calvanex.system.till.engine;

import uk.co.calvanex.system.base.BasicPPI;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.ITransaction;

/*!
 * TillUpdateLogoffPPI class.
 */
public class TillUpdateLogoffPPI extends BasicPPI
{
   // Instance data
   private ITillUpdateSupport tillUpdateSupport;

   // Own methods
   public TillUpdateLogoffPPI()
   {
      super();
   }

   /**
     * Obtain the till update support object.
     */
   @Override
   public void initialize(IPosEngine engine) throws PosException
   {
      // Must run before doInteraction, or tillUpdateSupport is null there. The cast fails if the
      // support object is not an ITillUpdateSupport.
      tillUpdateSupport = (ITillUpdateSupport)engine.getSupportObject("TillUpdateSupport");
   }

   // IInteraction methods
   /**
     * Report the till log-off to the till update support.
     */
   @Override
   public int doInteraction(IInput theInput,
                            ITransaction transaction) throws PosException
   {
      // Ensure that tillUpdate is not in progress.
      tillUpdateSupport.getConch(this);
      // The try starts after getConch, so freeConch runs only once the conch is held. The finally
      // releases it even if tillLoggedOff throws.
      try
      {
         tillUpdateSupport.tillLoggedOff(theInput);
         return 0;
      }
      finally
      {
         tillUpdateSupport.freeConch(this);
      }
   }

   /**
     * Name used in debug output.
     */
   @Override
   protected String debugName()
   {
      return "TillUpdate";
   }
}
