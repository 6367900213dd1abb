package uk.co.calvanex.system.midoff;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * ControlButton BeanInfo
 */
public class ControlButtonBeanInfo extends BaseBeanInfo {}
