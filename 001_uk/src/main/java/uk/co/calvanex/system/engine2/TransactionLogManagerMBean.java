/*
 * Declares an empty interface whose only contract comes from ITransactionLogManagerMBean.
 */
package uk.co.calvanex.system.engine2;

import uk.co.calvanex.system.iface2.ITransactionLogManagerMBean;

public interface TransactionLogManagerMBean extends ITransactionLogManagerMBean
{

}
