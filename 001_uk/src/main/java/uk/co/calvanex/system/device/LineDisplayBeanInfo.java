package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * Bean class info for the {@link LineDisplay} class.
 */
public class LineDisplayBeanInfo extends BaseBeanInfo {
}
