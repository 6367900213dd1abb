package uk.co.calvanex.system.common;

/** An empty subclass of <code>OpaqueData</code>.
 *
 *  @see OpaqueData
 *
 */

public class EJBOpaqueData extends OpaqueData
{
   
}
