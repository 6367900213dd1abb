package uk.co.calvanex.system.base;

import uk.co.calvanex.system.error.DeviceException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.iface.ITransaction;

/** This class standard error handler to handle transaction level errors.
 */
public class SimpleErrorHandler extends BasicPPI {

/** Show the message in a message box.
 *  @param data data received.
 *  @param transaction current transaction object.
 *  @return 0.
 *  @exception PosException The module caused a problem.
 */
	@Override
	public int doInteraction(IInput data,ITransaction transaction) throws PosException {

		// Only PosException input shows a message. Any other input is ignored, and 0 is returned
		// either way.
		if (data instanceof PosException) {
			PosException ex = (PosException)data;
			IMessageBox messageBox = (IMessageBox)configInfo.getSupport("MessageBox",this.getAppletContext());
			// Device errors show their own text and the others show the source name. The title key
			// is the source name plus ".Title".
			messageBox.showMessage(
				ex instanceof DeviceException ? ex.stringValue() : ex.sourceName(),
				ex,ex.sourceName() + ".Title",IMessageBox.OK);
		}
		return 0;
	}
}
