/*
 * Subclasses BaseBeanInfo with an empty body, inheriting all of its behavior.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

public class DeviceIndicatorBeanInfo extends BaseBeanInfo
{
	 
}
