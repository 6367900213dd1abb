package uk.co.calvanex.system.common;

import uk.co.calvanex.system.iface.server.IMappingDetails;

/**
 * Class containing details for mapping.
 */


public class MappingDetails implements IMappingDetails {

  /**
   * A no-arg instance starts with a null store code, empty names, zero codes and no reverse.
   */
  private String storeCode = null;
  private String className = "";
  private String keyName = "";
  private int method = 0;
  private int match = 0;
  private int exceed = 0;
  private boolean reverse = false;



	/**
 	* Creates a new MappingDetails
 	*/
	public MappingDetails() {

	}

	/**
 	* Creates a new MappingDetails with the xml string
	* @param xml
 	*/
	public MappingDetails(String xml) {
  	// When a tag is missing, strings become null, integers -1 and reverse false, so a parsed
  	// className may be null where the no-arg default is "".
  	this.storeCode = getString(xml, "storecode");
  	this.method = getInt(xml, "method");
  	this.className = getString(xml, "classname");
  	this.keyName = getString(xml, "keyname");
  	this.match = getInt(xml, "match");
  	this.exceed = getInt(xml, "exceed");
  	this.reverse = getBoolean(xml, "reverse");


	}


	/**
 	* creates a String of xml representing the contents of this object
 	* @return String the xml document 
	*/
	public String createXML() {
		StringBuffer xml = new StringBuffer();

		xml.append("<mapping>");
		// A null field is written as "null", and getString reads that back as null. Empty strings
		// are written as empty elements, which also read back as null.
		xml.append("<storecode>" + this.storeCode + "</storecode>");	
		xml.append("<method>" + this.method + "</method>");
		xml.append("<classname>" + this.className + "</classname>");
		xml.append("<keyname>" + this.keyName + "</keyname>");
		xml.append("<match>" + this.match + "</match>");
		xml.append("<exceed>" + this.exceed + "</exceed>");
		xml.append("<reverse>" + (this.reverse ? "true" : "false") + "</reverse>");
		xml.append("</mapping>");

		return xml.toString();
	}


	/**
   * Store code
   */
  public String getStoreCode() {
    return this.storeCode;
  }

  public void setStoreCode(String storeCode) {
    this.storeCode = storeCode;
  }

	/**
   *	Class name
   */
  public String getClassName() {
    return this.className;
  }

  public void setClassName(String name) {
    this.className = name;
  }

	/**
   *	Key Name
   */
  public String getKeyName() {
    return this.keyName;
  }

  public void setKeyName(String keyName) {
    this.keyName = keyName;
  }

 	/**
   * Method code
   */
  public int getMethod() {
    return this.method;
  }

  public void setMethod(int method) {
    this.method = method;
  }


 	/**
   * Match mode for fetch
   */
  public int getMatch() {
    return this.match;
  }

  public void setMatch(int match) {
    this.match = match;
  }


 	/**
   * Exceed mode for fetch
   */
  public int getExceed() {
    return this.exceed;
  }

  public void setExceed(int exceed) {
    this.exceed = exceed;
  }

 	/**
   * Reverse mode for fetch
   */
  public boolean getReverse() {
    return this.reverse;
  }

  public void setReverse(boolean reverse) {
    this.reverse = reverse;
  }


	// Returns -1 when the tag is missing or not a number
	private int getInt(String xml, String tag) {
		int ret = -1;
		String val = getString(xml, tag);
		if (val == null) { return ret; }

		try {
			ret = Integer.parseInt(val);
		} catch (NumberFormatException nfe) {
    }
		return ret;
	}


	private boolean getBoolean(String xml, String tag) {

		String val = getString(xml, tag);
		// The result is true only for "true" in any letter case. A missing tag gives null, which
		// yields false.
		Boolean ret = new Boolean(val);

		return ret.booleanValue();
	}


	// Extracts the text between the opening and closing occurrences of the tag; null if absent, empty or "null"
	private String getString(String xml, String tag) {
		int startofvalue = 0;
		int endofvalue = 0;
    String val = null;

		// The start offset steps over the whole opening tag and the end offset is where the closing
		// tag begins. For "<method>8</method>": start = 0+6+2 = 8, end = 9, and the value is "8".
		startofvalue = xml.indexOf("<" + tag + ">") + tag.length() + 2;
		endofvalue = xml.indexOf("</" + tag + ">", startofvalue);

		// A missing tag gives an end offset below the start, so the result is null.
		if ((endofvalue > startofvalue) && (startofvalue >= 0)) {
			val = xml.substring(startofvalue, endofvalue);
		} else {
			val = null;
		}

		if ((val == null) || (val.equals("null")) || (val.equals(""))) {
			val = null;
		}

		return val;
	}


/**
	* @param args - arguments
  */
  public static void main(String[] args) {

  	// Round-trip demo. keyName is "" here and comes back as null from the second parse.
  	MappingDetails md = new MappingDetails();

   	md.storeCode = "0001";
  	md.className = "ZZZZZ";
  	md.method = 8;
 		
    System.out.println("MappingDetails=" + md.createXML());


    MappingDetails nmd = new MappingDetails(md.createXML());

      System.out.println("MappingDetails2=" + nmd.createXML());

  }

}
