package uk.co.calvanex.system.iface.info;

/**
 * Describes one property of a record type. getType returns a raw Class, so callers compare or cast
 * it themselves.
 */
public interface IPropertyInfo
{
    /***************************************
     * Get the property name.
     * 
     * @return The property name.
     */
    String getName();



    /***************************************
     * Get the property type.
     * 
     * @return The property type.
     */
    Class getType();



    /***************************************
     * Check if the property is non-null.
     * 
     * @return TRUE if the property is non-null
     */
    boolean isNonNull();
}
