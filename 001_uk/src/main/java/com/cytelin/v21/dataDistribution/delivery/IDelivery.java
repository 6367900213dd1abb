/*
 * Delivery handle that exposes its id, type, integer status and result, and notifies registered
 * listeners when it changes. The constants are the distinct codes that getStatus can return.
 * getTouched reports a Date, and abort asks that the delivery be stopped.
 */
package com.cytelin.v21.dataDistribution.delivery;

import java.io.Serializable;
import java.util.Date;

public interface IDelivery {
	public static final int UNKNOWN        =10;
	public static final int WAITING        =20;
	public static final int SENDING        =30;
	public static final int SENT           =40;
	public static final int RECEIVED       =50;
	public static final int SUCCESS        =61;
	public static final int REFUSED        =71;
	public static final int UNREACHABLE    =81;
	public static final int FAILED         =91;
	public static final int ABORTED        =101;
	public static final int INCOMPLETE     =111;
	public static final int NO_REPLY        =121;
	public static final int NO_LETTER_BOX   =131;
	public static final int COMPLETE       =1;
	
	public String getDeliveryId();
	public String getType();
	public int    getStatus();
	public Serializable getResult();
	public void   addDeliveryListener(IDeliveryListener listener);
	public void   removeDeliveryListener(IDeliveryListener listener);
	public void   abort();
	public Date   getTouched();
	
}
