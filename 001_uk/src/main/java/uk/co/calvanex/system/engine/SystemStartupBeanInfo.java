package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * The BeanInfo for the system startup class.
 */
public class SystemStartupBeanInfo extends BaseBeanInfo
{
}
