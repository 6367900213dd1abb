package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * BeanInfo for {@link POSKeyboard}.
 */
public class POSKeyboardBeanInfo extends BaseBeanInfo {
} // BeanInfo
