package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * BeanInfo class for the ThirdPartyDisplay layout component.
 * 
 */
public class ThirdPartyDisplayBeanInfo extends BaseBeanInfo {
}
