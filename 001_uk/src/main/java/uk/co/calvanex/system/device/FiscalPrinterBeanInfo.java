package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
	Fiscal printer bean information
 */
public class FiscalPrinterBeanInfo extends BaseBeanInfo {
}
