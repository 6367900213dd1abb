package uk.co.calvanex.system.iface;

/**
* Extended interface to an internal PosInput
*/
public interface IPosInputEx {
	
	/**
	* Tells if this PosInput is an "unused" one, that is one
	* that is supplied by the IDevice's but unused, so the system
	* fallback for PPI is not called.
	*/
	void unused();

	/**
	* Retrieves the IPosInputComponent for this PosInput
	*
	* @return The IPosInputComponent (if any), or null in the case of input fields
	*/
	IPosInputComponent getComponent();
	
	/**
	* Provides length information when available
	*/
	void setLength(int len);
	
	/**
	* Provides access to language info if available
	*/
	ILangInfo getLangInfo();
}
