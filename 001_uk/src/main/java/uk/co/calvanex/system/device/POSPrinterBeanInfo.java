package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * BeanInfo for {@link POSPrinter}.
 */
public class POSPrinterBeanInfo extends BaseBeanInfo {
} // BeanInfo
