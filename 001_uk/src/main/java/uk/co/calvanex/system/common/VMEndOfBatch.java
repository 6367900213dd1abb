package uk.co.calvanex.system.common;

import uk.co.calvanex.system.iface.IVMEndOfBatch;

/**
 * Marker to flag end of transaction batch
 */
public class VMEndOfBatch extends ChangeRequest implements IVMEndOfBatch {

}
