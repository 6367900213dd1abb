package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * BeanInfo class for the TransparentDisplay layout component.
 * 
 */
public class TransparentDisplayBeanInfo extends BaseBeanInfo {
}
