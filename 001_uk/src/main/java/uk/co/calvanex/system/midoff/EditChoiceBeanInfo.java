package uk.co.calvanex.system.midoff;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * EditChoice BeanInfo
 */
public class EditChoiceBeanInfo extends BaseBeanInfo {}
