package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
	Cash Drawer bean information
 */
public class CashDrawerBeanInfo extends BaseBeanInfo {
}
