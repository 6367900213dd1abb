package uk.co.calvanex.system.midoff;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * Bean information class for TableScanner.
 */
public class TableScannerBeanInfo extends BaseBeanInfo
{
}
