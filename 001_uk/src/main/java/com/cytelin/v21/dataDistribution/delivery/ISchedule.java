/*
 * Serializable delivery schedule: a priority, using the LOW, NORMAL and HIGH constants, plus the
 * earliest time a delivery may start.
 */
package com.cytelin.v21.dataDistribution.delivery;

import java.io.Serializable;
import java.util.Date;

public interface ISchedule extends Serializable {
	public static final int LOW    = 10;
	public static final int NORMAL = 20;
	public static final int HIGH   = 30;
	
	public abstract int getPriority();
	public abstract Date getDeliveryTime(); //Delivery can not start before this time
}
