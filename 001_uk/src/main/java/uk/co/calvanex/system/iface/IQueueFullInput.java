package uk.co.calvanex.system.iface;

/**
 * Transaction that use JMS to pass data.  
 * This makes heavy use of IProcessModule to manipulate the data 
 * and pass it to the correct message queue...
 */
public interface IQueueFullInput extends IInputTransaction {
}
