/*
 * Declares a serializable abstract base type for server records that takes on the flattened, XML
 * writer and opaque interfaces and adds no members but its serialization identifier.
 */
package uk.co.calvanex.system.base.server;

import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IOpaque;
import uk.co.calvanex.system.iface.IXmlWriter;
import uk.co.calvanex.system.iface.IXmlWriterEx;

public abstract class BasicServerData
implements IFlattened, IXmlWriter, IXmlWriterEx, IOpaque {
private static final long serialVersionUID = -3318135749616404721L;

}
