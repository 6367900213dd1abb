package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * BeanInfo class for the TransparentGridPopupList dialog component.
 * 
 */
public class TransparentGridPopupListBeanInfo extends BaseBeanInfo {
}
