package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.iface.IErrorBox;

/**
 * A modal dialog box that pops up on input interfaces to show error
 * messages.
 */
public class ErrorBox extends MessageBox implements IErrorBox {
}
