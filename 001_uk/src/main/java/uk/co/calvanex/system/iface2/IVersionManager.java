package uk.co.calvanex.system.iface2;

/**
 * Interface describing the methods required to support
 * versioning information for the product
 */
public interface IVersionManager extends IInstanceComponent 
{
  /**
   * Set the version information for a particular
   * module or product
   * @param pModuleName the name of the module
   * @param pVersionInfo the version information
   */
  public void setVersion(String pModuleName, String pVersionInfo);
  
  /**
   * Get the version information for all modules / products
   * currently registered
   */
  public java.util.Hashtable getVersionInfo();
  
  /**
   * Write the version information for the modules registered as XML
   * @param pWriter A writer object to use for output.
   */
  public void toXml(java.io.PrintWriter pWriter);
}
