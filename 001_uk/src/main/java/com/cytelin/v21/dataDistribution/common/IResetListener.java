/*
 * Callback that receives a reset notification tagged with a type string.
 */
package com.cytelin.v21.dataDistribution.common;

public interface IResetListener {
	public void resetEvent(String type);
}
