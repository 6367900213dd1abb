package uk.co.calvanex.beanstore.tp;

/**
 * The transaction processor of <code>common.PublishQueueReader</code>: posts what is published to
 * its queue as {@link TransactionProcessor} does, through the table servers of the page that the
 * host loads.
 */
public class EnterpriseTransactionProcessor extends TransactionProcessor {
}
