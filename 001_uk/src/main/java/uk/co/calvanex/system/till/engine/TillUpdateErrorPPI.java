package uk.co.calvanex.system.till.engine;

import uk.co.calvanex.system.base.BasicPPI;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IFatalErrorHandler;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.ITransaction;

/*!
 * TillUpdateErrorPPI class.
 */
public class TillUpdateErrorPPI extends BasicPPI
                                implements IInitialize, IFatalErrorHandler
{
   // Own methods
   public TillUpdateErrorPPI()
   {
      super();
   }

   // IInitialize methods
   /**
     * Override method in IInitialize.
     */
   @Override
   public void initialize(IPosEngine engine)
   {
      // Set as the default fatal error handler.
      engine.setFatalErrorHandler(this);
   }

   // IInteraction methods
   /**
     * Perform the interaction; nothing to do here.
     */
   @Override
   public int doInteraction(IInput theInput,
                            ITransaction transaction)
   {
      // Always 0. This PPI only acts through fatalError.
      return 0;
   }

   // IFatalErrorHandler methods
   /**
     * Implement method from IFatalErrorHandler.
     * @param exception The exception to be handled.
     * @param handler The base default handler.
     *
     * Logs the exception instead of passing it to the default handler.
     */
   @Override
   public void fatalError(Throwable exception, IFatalErrorHandler handler)
   {
      // Every exception is logged at level 4. The handler argument is never called, so default
      // handling never runs.
      debug(DEBUG_EXCEPTION, "Debug", exception.toString());

      // Maps PosException and FatalError to 1 and everything else to 0.
      switch (exception instanceof PosException
               || exception instanceof FatalError  ?  1 : 0)
      {
         default:
         // Falls through into case 1 on purpose. The break there ends both cases after the stack
         // trace is printed.
         case 0:
            // Print the stack trace for non-'trappable' exceptions.
            exception.printStackTrace(configInfo.getDebugWriter());

         case 1:
            // No stack trace for 'trappable' exceptions.
            break;
      }
   }
}
