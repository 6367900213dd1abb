package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * Bean class info for the {@link IBM4690POSKeyboard} class.
 */
public class IBM4690POSKeyboardBeanInfo extends BaseBeanInfo {
}
