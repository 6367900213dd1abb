package uk.co.calvanex.system.iface.info;

/**
 * A string property that also carries a length limit, held as an int.
 */
public interface IStringPropertyInfo extends IPropertyInfo
{
    /***************************************
     * Get the maximum length of a string property.
     *
     * @return The maximum length for this property
     */
    int getMaxLength();
}
