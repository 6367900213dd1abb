package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * BeanInfo class for the TransparentEJ layout component.
 * 
 */
public class TransparentEJBeanInfo extends BaseBeanInfo {
}
