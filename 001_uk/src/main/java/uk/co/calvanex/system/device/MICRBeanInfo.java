package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * BeanInfo for {@link MICR}.
 */
public class MICRBeanInfo extends BaseBeanInfo {
} // BeanInfo
