package uk.co.calvanex.system.iface;

/**
 * Subtype of the message box contract that adds no members of its own.
 */
public interface IErrorBox extends IMessageBox {
}
