/*
 * Callback that receives a throwable together with another handler of the same type, passed as a
 * key.
 */
package uk.co.calvanex.system.iface;

public interface IFatalErrorHandler {
    public void fatalError(Throwable t, IFatalErrorHandler errorKey);
}
