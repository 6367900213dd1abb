package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * Bean class info for the {@link HardTotals} class.
 */
public class HardTotalsBeanInfo extends BaseBeanInfo {
}
