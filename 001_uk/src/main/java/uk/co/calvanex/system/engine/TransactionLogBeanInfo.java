package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * BeanInfo class for the TransactionLog component.
 * 
 */
public class TransactionLogBeanInfo extends BaseBeanInfo {
}
