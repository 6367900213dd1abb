package uk.co.calvanex.system.iface;

/**
* Tell poslet master to go down
 */
public interface IVMEndOfBatch extends IChangeRequest {}
