/*
 * Error event that starts with input locus and a clear response. setErrorLocus lets BasicService
 * change the locus and resets the default response to match it.
 */
package uk.co.calvanex.system.jpos;

import jpos.JposConst;
import jpos.events.ErrorEvent;

public class DispatchedErrorEvent extends ErrorEvent implements JposConst
{
	public DispatchedErrorEvent(Object source, int errorCode, int errorCodeExtended)
	{
		super(source, errorCode, errorCodeExtended, JPOS_EL_INPUT, JPOS_ER_CLEAR);
	}

	/**
	 * Any locus not listed keeps the previous response.
	 */
	protected void setErrorLocus(int errorLocus)
	{
		this.errorLocus = errorLocus;
		switch(errorLocus)
		{
		case JPOS_EL_OUTPUT:
			errorResponse = JPOS_ER_RETRY;
			break;
		case JPOS_EL_INPUT:
			errorResponse = JPOS_ER_CLEAR;
			break;
		case JPOS_EL_INPUT_DATA:
			errorResponse = JPOS_ER_CONTINUEINPUT;
			break;
		}
	}
}
