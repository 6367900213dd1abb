package uk.co.calvanex.system.base;

import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IPosEngine;

/** This base class is the starting point for any applet that requires
 *  access to an IPosEngine object.
 */
public abstract class PosApplet extends BasicApplet implements IInitialize {

    /** The engine object that will process the call. Objects of this
     *  class need to be bound to an engine in order to process calls.
     */
    protected IPosEngine posEngine;

    /** Initializes this agent process using an IPosEngine reference.
     *  @param posEngine the engine object that implements the processing.
     *  @exception Exception on initialization errors.
     */
    public void initialize(IPosEngine posEngine) throws Exception {
        // Subclasses that override this must call super so that this field is set.
        this.posEngine = posEngine;
    }
}
