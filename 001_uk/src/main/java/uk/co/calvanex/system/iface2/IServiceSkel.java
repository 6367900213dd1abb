/*
 * Declares a handler that turns one GeneralRequest into a GeneralResponse and may throw any
 * Throwable.
 */
package uk.co.calvanex.system.iface2;

import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.GeneralResponse;

public interface IServiceSkel {
    public GeneralResponse process(GeneralRequest request) throws Throwable;
}
