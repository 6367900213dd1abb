package uk.co.calvanex.system.midoff;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * EditCheckbox BeanInfo
 */
public class EditCheckboxBeanInfo extends BaseBeanInfo {}
