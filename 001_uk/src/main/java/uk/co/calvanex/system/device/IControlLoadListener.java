/*
 * Callback contract that receives a JavaPOS BaseControl through its single controlLoaded method.
 */
package uk.co.calvanex.system.device;

import jpos.BaseControl;

public interface IControlLoadListener {
	void controlLoaded( BaseControl control );
}
