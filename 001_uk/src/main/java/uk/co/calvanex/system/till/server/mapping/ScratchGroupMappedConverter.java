package uk.co.calvanex.system.till.server.mapping;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicMappedConverter;
import uk.co.calvanex.system.common.OpaqueData;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.system.till.server.ScratchGroupData;

/**
 *	This IMappedConverter implementation converts ScratchGroupData objects
 *	to and from a String array.
 */
public class ScratchGroupMappedConverter
extends BasicMappedConverter
implements IMappedConverter
{
	/* Converts a ScratchGroupData object to a String array	*/
	public String[] convertFromServerData(Object serverData)
	{
		// Values are added in the same order as the toCSV columns: update ID, group name, count.
		// This is not the key-first order that convertToServerData reads.
		ScratchGroupData d = (ScratchGroupData) serverData;
		Vector v = new Vector();

		v.addElement(toString(d.completeUpdateUpdateID));
		v.addElement(toString(d.groupName));
		v.addElement(toString(d.outOfDateCount));

		String[] s = new String[v.size()];
		v.copyInto(s);
		return s;
	}

	/* Converts a String array (key field first) to a ScratchGroupData object	*/
	public Object convertToServerData(String[] data, int action)
	{
		ScratchGroupData d = new ScratchGroupData();
		int i = 0;

		// groupName is the key and must be at index 0, followed by update ID and count. An array
		// with fewer than three entries throws ArrayIndexOutOfBoundsException.
		d.groupName = parseString(data[i++]);
		d.completeUpdateUpdateID = parseInteger(data[i++]);
		d.outOfDateCount = parseInteger(data[i++]);

		// set handler state
		d._action = action;

		return d;
	}

	/* Converts a ScratchGroupData object to xml with old values	*/
	public void convertToXmlEx(Object serverData, PrintWriter out)
	{
		// The two-argument form always includes the old_ values.
		convertToXmlEx(serverData, out, true);
	}

	public void convertToXml3(Object serverData, PrintWriter out, boolean old)
	{
	}
	
	/* Converts a ScratchGroupData object to xml with old values
	   (if old == true)	*/
	public void convertToXmlEx(Object serverData, PrintWriter out, boolean old)
	{
		ScratchGroupData d = (ScratchGroupData) serverData;

		// The action attribute carries d._action, the value set by convertFromXmlEx or
		// convertToServerData.
		out.println("<ScratchGroup class=\"uk.co.calvanex.system.till.server.ScratchGroupData\" action=\"" + d._action + "\">");

		// Version manager
		versionManager.toXml(out);

		// opaque data
		OpaqueData opaque = (OpaqueData) d._opaqueData;
		if (opaque != null) opaque.toXml(out);

		// Integer.MIN_VALUE marks an unset integer, so that field is left out. A null string is
		// left out in the same way.
		if (d.completeUpdateUpdateID != Integer.MIN_VALUE)	out.println("  <completeUpdateUpdateID>" + toString(d.completeUpdateUpdateID) + "</completeUpdateUpdateID>");
		if (old && d.old_completeUpdateUpdateID != Integer.MIN_VALUE)	out.println("  <old_completeUpdateUpdateID>" + toString(d.old_completeUpdateUpdateID) + "</old_completeUpdateUpdateID>");
		if (d.groupName != null)	out.println("  <groupName>" + toString(d.groupName) + "</groupName>");
		if (old && d.old_groupName != null)	out.println("  <old_groupName>" + toString(d.old_groupName) + "</old_groupName>");
		if (d.outOfDateCount != Integer.MIN_VALUE)	out.println("  <outOfDateCount>" + toString(d.outOfDateCount) + "</outOfDateCount>");
		if (old && d.old_outOfDateCount != Integer.MIN_VALUE)	out.println("  <old_outOfDateCount>" + toString(d.old_outOfDateCount) + "</old_outOfDateCount>");

		out.println("</ScratchGroup>");
	}

	/* Converts a ScratchGroupData object to old xml	*/
	public void convertToXmlOld(Object serverData, PrintWriter out)
	{
		ScratchGroupData d = (ScratchGroupData) serverData;

		// Opaque data is not written in this form.
		out.println("<ScratchGroup class=\"uk.co.calvanex.system.till.server.ScratchGroupData\" action=\"" + d._action + "\">");

		// Version manager
		versionManager.toXml(out);

		// Old values are written under the current element names, so a reader sees the previous
		// state as the record itself.
		if (d.old_completeUpdateUpdateID != Integer.MIN_VALUE)	out.println("  <completeUpdateUpdateID>" + toString(d.old_completeUpdateUpdateID) + "</completeUpdateUpdateID>");
		if (d.old_groupName != null)	out.println("  <groupName>" + toString(d.old_groupName) + "</groupName>");
		if (d.old_outOfDateCount != Integer.MIN_VALUE)	out.println("  <outOfDateCount>" + toString(d.old_outOfDateCount) + "</outOfDateCount>");

		out.println("</ScratchGroup>");
	}

	/* Converts xml to ScratchGroupData object	*/
	public void convertFromXmlEx(Object serverData, Hashtable values, int action)
	{
		ScratchGroupData d = (ScratchGroupData) serverData;

		d.completeUpdateUpdateID = parseInteger((String) values.get("completeUpdateUpdateID"));
		d.old_completeUpdateUpdateID = parseInteger((String) values.get("old_completeUpdateUpdateID"));
		d.groupName = parseString((String) values.get("groupName"));
		d.old_groupName = parseString((String) values.get("old_groupName"));
		d.outOfDateCount = parseInteger((String) values.get("outOfDateCount"));
		d.old_outOfDateCount = parseInteger((String) values.get("old_outOfDateCount"));

		// set handler state
		d._action = action;
	}

	/* Write CSV header to stream	*/
	@Override
	public void toCSVHeader(PrintWriter out)
	{
		// After the leading SCRATCHGROUP column, the names follow toCSV's order. SCGP_UPDATE_COUNT
		// holds outOfDateCount.
		out.println("SCRATCHGROUP,SCUP_UPDATE_ID,GROUPNAME,SCGP_UPDATE_COUNT");
	}
	
	/* Save record to CSV stream	*/
	public void toCSV(Object serverData, PrintWriter out)
	{
		ScratchGroupData d = (ScratchGroupData) serverData;
		out.println(toCSVString(d.completeUpdateUpdateID) + "," + toCSVString(d.groupName) + "," + toCSVString(d.outOfDateCount));
	}

	/* Converts String inputs to an object array	*/
	public Object[] convertKeyParameters(String[] keys)
	{
		// The array is sized to keys.length, but only slot 0 is filled and any extra slots stay
		// null. An empty keys array throws.
		Object[] obj = new Object[keys.length];
		int i = 0;

		obj[i] = parseString(keys[i]);
		i++;

		return obj;
	}

	/* Converts String inputs to an object array	*/
	public Object[] convertKeyParameters(String[] keys, int max)
	{
		Object[] obj = new Object[keys.length];
		int i = 0;

		obj[i] = parseString(keys[i]);
		// With a single key field, max only matters for slot 0, which is parsed even when max is
		// 0. Both returns give the same array.
		if (++i >= max) return obj;
		return obj;
	}

	/* Converts String keys to a ScratchGroupData object	*/
	public Object convertToServerDataFromKeys(String[] data, int action)
	{
		ScratchGroupData d = new ScratchGroupData();
		int i = 0;
		
		// Only the key field is set. All other fields keep whatever the ScratchGroupData
		// constructor gives them.
		d.groupName = parseString(data[i++]);

		// set handler state
		d._action = action;

		return d;
	}

	/* Converts String fetchBy keys to a parameter object	*/
	public Object convertFetchByParameters(String[] keys, String keyName)
	{
		// Only keys[0] is read. An unknown keyName returns null, and a null keyName throws
		// NullPointerException.
		if (keyName.equals("groupName"))
		{
			return parseString(keys[0]);
		}
		return null;
	}

}
