/*
 * A UserProperty for a listener interface found from an add/remove method pair, recording whether
 * both methods declared VException.
 */
package uk.co.calvanex.system.codegen2.rmi;

import uk.co.calvanex.system.codegen2.UserProperty;

public class RemoteListener extends UserProperty {
    private boolean vException;

    public RemoteListener( Class theClass, String theiface, boolean vException) {
        super( theClass, theiface);
        this.vException = vException;
    }
    
    public boolean getVException() { return vException; }
}
