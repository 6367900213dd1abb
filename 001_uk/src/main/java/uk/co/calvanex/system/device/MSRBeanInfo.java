package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * BeanInfo for {@link uk.co.calvanex.system.device.MSR}.
 */
public class MSRBeanInfo extends BaseBeanInfo {
} // BeanInfo
