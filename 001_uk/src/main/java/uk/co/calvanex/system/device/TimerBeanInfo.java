/*
 * Bean info for Timer, adding nothing to BaseBeanInfo.
 */
package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

public class TimerBeanInfo extends BaseBeanInfo 
{ 

}
