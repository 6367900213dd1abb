package uk.co.calvanex.system.iface;

/**
* Interface for text objects.
 */
public interface IText {
   /**
    * @param li language information
    * @return String value
	*/
	public String stringValue(ILangInfo li);
   /**
    * @param li language information
    * @return IOutputJob value
	*/
	public IOutputJob outputJobValue(ILangInfo li);
  /**
   * Convert Text to String
   */
  public String toString();
}
