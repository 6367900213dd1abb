package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * This is the beaninfo class for the TrafficCounter class.
 */

public class TrafficCounterBeanInfo
  extends BaseBeanInfo {

} //endclass
