/*
 * Input carrying a biometric record (BIR) and a Boolean result.
 */
package uk.co.calvanex.system.iface;

import com.gs.bioapi.BIR;

public interface IBiometricsInput extends IInputEx
{
		   public BIR     getBIR();

		   public Boolean getResult();
}
