/*
 * Reports that a descriptor names a member its owning type lacks: either an attribute missing from
 * a bean type or a bean domain missing from a component type. The message is built from the two
 * descriptors.
 */
package uk.co.calvanex.system.management.error;

import uk.co.calvanex.system.management.iface.IAttributeDescriptor;
import uk.co.calvanex.system.management.iface.IBeanDescriptor;
import uk.co.calvanex.system.management.iface.IComponentDescriptor;

public class SanityCheckException extends SyntaxException {
  public SanityCheckException(IBeanDescriptor bdesc, IAttributeDescriptor adesc) {
    super(
        "Bean type "
            + bdesc.getDomain()
            + " does not have attribute with name "
            + adesc.getName());
  }

  public SanityCheckException(IComponentDescriptor cdesc, IBeanDescriptor bdesc) {
    super(
        "Component type "
            + cdesc.getType()
            + " does not have bean with domain "
            + bdesc.getDomain());
  }
}
