/*
 * Maps a till-to-update link record (till host name plus update ID) to and from several formats: a
 * positional string array, XML, CSV, and key or fetch-by parameter arrays. Every method casts its
 * Object argument to ScratchTillUpdateData, so any other type fails with ClassCastException.
 * String fields that are null and int fields holding Integer.MIN_VALUE count as unset and are left
 * out of XML. Current values and their old_ counterparts travel together, and the transmitOld flag
 * decides whether the old ones are written.
 */
package uk.co.calvanex.system.till.server.mapping;

import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicMappedConverter;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.system.till.server.ScratchTillUpdateData;

/**
 * Mapped converter for ScratchTillUpdateData
 */
public class ScratchTillUpdateMappedConverter extends BasicMappedConverter implements IMappedConverter
{

  /**
   * Method used to convert a specific data class into an array of String for transferring to a client
   * 
   * @param serverData Server Specific data
   * @return String[] Converted data
   */
  public String[] convertFromServerData(Object serverData)
  {
    // The output is positional: index 0 is the host name and index 1 is the update ID.
    ScratchTillUpdateData serverData1 = (ScratchTillUpdateData)serverData;
    Vector v = new Vector();
    v.addElement(toString(serverData1.tillHostName));
    v.addElement(toString(serverData1.updateUpdateID));
    String[] s = new String[v.size()];
    v.copyInto(s);
    return s;
  }

  /**
   * Method used to convert a set of String read from the socket with a specific data class
   *
   * @param data Converted data
   * @param action Transferred from the string
   * @return Object Server Specific data
   */
  public Object convertToServerData(String[] data,int action)
  {
    ScratchTillUpdateData serverData = new ScratchTillUpdateData();
    int i=0;
    // Input is read with the update ID at index 0 and the host name at index 1, the same order the
    // key methods below use; data needs at least two elements.
    serverData.updateUpdateID = parseInteger(data[i++]);
    serverData.tillHostName = parseString(data[i++]);
    serverData._action = action;
  
    return serverData;
  }

  public void convertToXmlEx(Object serverData,java.io.PrintWriter out)
  {
    // Passes true, so this form also writes the old_ elements whenever they are set.
    convertToXmlEx(serverData,out,true);
  }

  /** Object to XML (version 3 compatible) */
  public void convertToXml3(Object serverData, java.io.PrintWriter out, boolean transmitOld)
  {
  }

  /** Object to XML */
  public void convertToXmlEx(Object serverData,java.io.PrintWriter out, boolean transmitOld)
  {
    ScratchTillUpdateData serverData1 = (ScratchTillUpdateData)serverData;
    // The action goes into an attribute, and the version block is written before any field
    // element.
    out.println("<ScratchTillUpdate class=\"uk.co.calvanex.system.till.server.ScratchTillUpdateData\" action=\""+serverData1._action+"\">");
    versionManager.toXml(out);
    uk.co.calvanex.system.common.OpaqueData opaqueData = (uk.co.calvanex.system.common.OpaqueData)serverData1._opaqueData;

    // Opaque data is optional and, when present, comes right after the version block.
    if(opaqueData != null)
        opaqueData.toXml(out);

    if(serverData1.tillHostName!=null)
      out.println("  <tillHostName>"+toString(serverData1.tillHostName)+"</tillHostName>");

    if(transmitOld&&serverData1.old_tillHostName!=null)
      out.println("  <old_tillHostName>"+toString(serverData1.old_tillHostName)+"</old_tillHostName>");

    // Integer.MIN_VALUE marks an unset ID, so such an ID produces no element at all rather than a
    // number.
    if(serverData1.updateUpdateID!=Integer.MIN_VALUE)
      out.println("  <updateUpdateID>"+toString(serverData1.updateUpdateID)+"</updateUpdateID>");

    if(transmitOld&&serverData1.old_updateUpdateID!=Integer.MIN_VALUE)
      out.println("  <old_updateUpdateID>"+toString(serverData1.old_updateUpdateID)+"</old_updateUpdateID>");

    out.println("</ScratchTillUpdate>");
  }

  /** Object to XML */
  public void convertToXmlOld(Object serverData, java.io.PrintWriter out)
  {
    ScratchTillUpdateData serverData1 = (ScratchTillUpdateData)serverData;
    // Writes the previous state under the ordinary tag names, so a reader sees old_tillHostName as
    // tillHostName; unlike convertToXmlEx, no opaque data is written.
    out.println("<ScratchTillUpdate class=\"uk.co.calvanex.system.till.server.ScratchTillUpdateData\" action=\""+serverData1._action+"\">");
    versionManager.toXml(out);
    if(serverData1.old_tillHostName!=null)
      out.println("  <tillHostName>"+toString(serverData1.old_tillHostName)+"</tillHostName>");

    if(serverData1.old_updateUpdateID!=Integer.MIN_VALUE)
      out.println("  <updateUpdateID>"+toString(serverData1.old_updateUpdateID)+"</updateUpdateID>");

    out.println("</ScratchTillUpdate>");
  }

  /**
   * GenericXMLConverter Interface
   */
  public void convertFromXmlEx(Object serverData,Hashtable values,int action)
  {
    ScratchTillUpdateData serverData1 = (ScratchTillUpdateData)serverData;
    // Fills both the current and the old_ fields from the same table of element values, so one
    // parse restores both states written by convertToXmlEx.
    serverData1.tillHostName = parseString((String)values.get("tillHostName"));
    serverData1.old_tillHostName = parseString((String)values.get("old_tillHostName"));
    serverData1.updateUpdateID = parseInteger((String)values.get("updateUpdateID"));
    serverData1.old_updateUpdateID = parseInteger((String)values.get("old_updateUpdateID"));
    serverData1._action = action;
  }

  /**
   * CSV Converter Interface
   */
  public void toCSVHeader(java.io.PrintWriter out)
  {
    out.println("SCRATCHTILLUPDATE,HOSTNAME,UPDATEID");
  }

 
  public void toCSV(Object serverData,java.io.PrintWriter out)
  {
    ScratchTillUpdateData serverData1 = (ScratchTillUpdateData)serverData;
    out.println(toCSVString(serverData1.tillHostName)+","+
                    toCSVString(serverData1.updateUpdateID));
  }

  public Object[] convertKeyParameters(String[] key)
  {
    Object[] o = new Object[key.length];
    int i = 0;
    // Needs at least two keys; any further slots stay null. For example, {"7","till01"} gives
    // [Integer 7, "till01"].
    o[i] = parseIntegerObject(key[i]); i++;
    o[i] = parseString(key[i]); i++;
    return o;
  }

  public Object[] convertKeyParameters(String[] key, int numParams)
  {
    Object[] o = new Object[key.length];
    int i = 0;
    o[i] = parseIntegerObject(key[i]);
    // Each parameter is checked only after it is parsed, so numParams 1 gives [Integer, null] and
    // even 0 still parses the first key.
    if(++i >= numParams) return o;
    o[i] = parseString(key[i]);
    if(++i >= numParams) return o;
    return o;
  }

  public Object convertToServerDataFromKeys(String[] data,int action)
  {
    ScratchTillUpdateData serverData = new ScratchTillUpdateData();
    int i=0;
    serverData.updateUpdateID = parseInteger(data[i++]);
    serverData.tillHostName = parseString(data[i++]);
    serverData._action = action;
    return serverData;
  }

  public Object convertFetchByParameters(String[] data, String fetchBy)
  {
    // Uses fetchBy as the receiver of equals, so a null value throws. A known value returns an
    // array the size of data with only index 0 filled, and an unknown one returns null.
    if(fetchBy.equals("update"))
    {
      Object[] o = new Object[data.length];
      int i=0;
      o[i] = parseIntegerObject(data[i++]);

      return o;
    }
    else if(fetchBy.equals("till"))
    {
      Object[] o = new Object[data.length];
      int i=0;
      o[i] = parseString(data[i++]);

      return o;
    }
    return null;
  }

}
