package uk.co.calvanex.system.base;

import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.ISupport;

/** This class is used to implement common support functionality. It provides
 *  a common implementation for methods shared by ISupport implementations;
 *  the user of this base class provides the remaining ISupport methods.
 */
public abstract class PosSupportBase extends PosApplet implements ISupport {

    /** The engine object that will process the calls. Objects of this
     *  class need to be bound to an engine in order to process calls.
     */
    protected IPosEngine posEngine;

    /** Initialize this object to reference an engine.
     *  @param posEngine An engine that is used to process this interface.
     *  @exception Exception The method may throw a startup exception for an error
     *  such as loading resources or creating objects.
     */
    public void initialize(IPosEngine posEngine) throws Exception {
        // This class declares its own posEngine, which hides the one in PosApplet. Both are
        // assigned so code in either class sees the engine.
        super.initialize(posEngine);
        this.posEngine = posEngine;
    }
}
