package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * BeanInfo class for the TestInput application.
 * 
 */
public class TestInputBeanInfo extends BaseBeanInfo {
}
