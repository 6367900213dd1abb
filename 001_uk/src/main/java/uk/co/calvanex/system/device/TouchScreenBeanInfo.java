/*
 * Bean info for TouchScreen, adding nothing to BaseBeanInfo.
 */
package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

public class TouchScreenBeanInfo extends BaseBeanInfo 
{

}
