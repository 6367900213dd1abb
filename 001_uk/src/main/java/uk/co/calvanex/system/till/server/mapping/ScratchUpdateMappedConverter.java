/*
 * Converts a stored update (an update ID plus a binary ITillData payload) to and from a positional
 * string array, XML, CSV, and key or fetch-by parameters. Every method casts its Object argument
 * to ScratchUpdateData. The update ID is the only key. Null payloads and IDs equal to
 * Integer.MIN_VALUE count as unset and are left out of XML. Old values travel alongside current
 * ones, and transmitOld decides whether they are written.
 */
package uk.co.calvanex.system.till.server.mapping;

import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicMappedConverter;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.system.till.iface.ITillData;
import uk.co.calvanex.system.till.server.ScratchUpdateData;

/**
 * Mapped converter for ScratchUpdateData
 */
public class ScratchUpdateMappedConverter extends BasicMappedConverter implements IMappedConverter
{

  /**
   * Method used to convert a specific data class into an array of String for transferring to a client
   * 
   * @param serverData Server Specific data
   * @return String[] Converted data
   */
  public String[] convertFromServerData(Object serverData)
  {
    // The output is positional: index 0 is the payload text and index 1 is the update ID.
    ScratchUpdateData serverData1 = (ScratchUpdateData)serverData;
    Vector v = new Vector();
    v.addElement(toString(serverData1.updateData));
    v.addElement(toString(serverData1.updateID));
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
    ScratchUpdateData serverData = new ScratchUpdateData();
    int i=0;
    // Input is read with the ID at index 0 and the binary payload at index 1; a parsed object that
    // is not an ITillData fails the cast with ClassCastException.
    serverData.updateID = parseInteger(data[i++]);
    serverData.updateData = (ITillData)parseBinary(data[i++]);
    serverData._action = action;
  
    return serverData;
  }

  public void convertToXmlEx(Object serverData,java.io.PrintWriter out)
  {
    // Passes true, so the old_ elements are written whenever they are set.
    convertToXmlEx(serverData,out,true);
  }

  /** Object to XML (version 3 compatible) */
  public void convertToXml3(Object serverData, java.io.PrintWriter out, boolean transmitOld)
  {
  }

  /** Object to XML */
  public void convertToXmlEx(Object serverData,java.io.PrintWriter out, boolean transmitOld)
  {
    ScratchUpdateData serverData1 = (ScratchUpdateData)serverData;
    out.println("<ScratchUpdate class=\"uk.co.calvanex.system.till.server.ScratchUpdateData\" action=\""+serverData1._action+"\">");
    versionManager.toXml(out);
    uk.co.calvanex.system.common.OpaqueData opaqueData = (uk.co.calvanex.system.common.OpaqueData)serverData1._opaqueData;

    if(opaqueData != null)
        opaqueData.toXml(out);

    // A null payload produces no element; the same rule, with the Integer.MIN_VALUE sentinel,
    // applies to the ID below.
    if(serverData1.updateData!=null)
      out.println("  <updateData>"+toString(serverData1.updateData)+"</updateData>");

    if(transmitOld&&serverData1.old_updateData!=null)
      out.println("  <old_updateData>"+toString(serverData1.old_updateData)+"</old_updateData>");

    if(serverData1.updateID!=Integer.MIN_VALUE)
      out.println("  <updateID>"+toString(serverData1.updateID)+"</updateID>");

    if(transmitOld&&serverData1.old_updateID!=Integer.MIN_VALUE)
      out.println("  <old_updateID>"+toString(serverData1.old_updateID)+"</old_updateID>");

    out.println("</ScratchUpdate>");
  }

  /** Object to XML */
  public void convertToXmlOld(Object serverData, java.io.PrintWriter out)
  {
    ScratchUpdateData serverData1 = (ScratchUpdateData)serverData;
    // Writes the old_ values under the current tag names, so the output looks like a normal record
    // of the previous state; no opaque data is written.
    out.println("<ScratchUpdate class=\"uk.co.calvanex.system.till.server.ScratchUpdateData\" action=\""+serverData1._action+"\">");
    versionManager.toXml(out);
    if(serverData1.old_updateData!=null)
      out.println("  <updateData>"+toString(serverData1.old_updateData)+"</updateData>");

    if(serverData1.old_updateID!=Integer.MIN_VALUE)
      out.println("  <updateID>"+toString(serverData1.old_updateID)+"</updateID>");

    out.println("</ScratchUpdate>");
  }

  /**
   * GenericXMLConverter Interface
   */
  public void convertFromXmlEx(Object serverData,Hashtable values,int action)
  {
    ScratchUpdateData serverData1 = (ScratchUpdateData)serverData;
    // Both payloads go through parseBinary and the same ITillData cast, so either one can throw
    // ClassCastException.
    serverData1.updateData = (ITillData) parseBinary((String)values.get("updateData"));
    serverData1.old_updateData = (ITillData) parseBinary((String)values.get("old_updateData"));
    serverData1.updateID = parseInteger((String)values.get("updateID"));
    serverData1.old_updateID = parseInteger((String)values.get("old_updateID"));
    serverData1._action = action;
  }

  /**
   * CSV Converter Interface
   */
  public void toCSVHeader(java.io.PrintWriter out)
  {
    out.println("SCRATCHUPDATE,UPDATEDATA,UPDATEID");
  }

 
  public void toCSV(Object serverData,java.io.PrintWriter out)
  {
    ScratchUpdateData serverData1 = (ScratchUpdateData)serverData;
    out.println(toCSVString(serverData1.updateData)+","+
                    toCSVString(serverData1.updateID));
  }

  public Object[] convertKeyParameters(String[] key)
  {
    Object[] o = new Object[key.length];
    int i = 0;
    // Only index 0 is filled, and the rest of the array stays null.
    o[i] = parseIntegerObject(key[i]); i++;
    return o;
  }

  public Object[] convertKeyParameters(String[] key, int numParams)
  {
    Object[] o = new Object[key.length];
    int i = 0;
    // With a single key field, this gives the same result as the one-argument form for any
    // numParams.
    o[i] = parseIntegerObject(key[i]); if(++i >= numParams) return o;
    return o;
  }

  public Object convertToServerDataFromKeys(String[] data,int action)
  {
    ScratchUpdateData serverData = new ScratchUpdateData();
    int i=0;
    // Only the ID is set from the keys, so the payload keeps the value the constructor gives it.
    serverData.updateID = parseInteger(data[i++]);
    serverData._action = action;
    return serverData;
  }

  public Object convertFetchByParameters(String[] data, String fetchBy)
  {
    // Unlike the till-update converter, this returns a bare Integer rather than an array; any
    // fetchBy other than updateID returns null, and a null fetchBy throws.
    if(fetchBy.equals("updateID"))
    {
      return parseIntegerObject(data[0]);
    }
    return null;
  }

}
