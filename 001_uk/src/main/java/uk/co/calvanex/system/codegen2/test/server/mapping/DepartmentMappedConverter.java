/*
 * Turns a DepartmentData into a Department XML element in two layouts, reads one back from a table
 * of element texts, and writes CSV lines. A field that is null, or Integer.MIN_VALUE for the
 * numbers, gives no XML element. versionManager and the toString, parse and toCSVString helpers
 * come from BasicMappedConverter.
 */
package uk.co.calvanex.system.codegen2.test.server.mapping;

import java.io.PrintWriter;
import java.util.Hashtable;

import uk.co.calvanex.system.base.server.BasicMappedConverter;
import uk.co.calvanex.system.common.OpaqueData;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.system.codegen2.test.server.DepartmentData;

/**
 * Mapped converter for DepartmentData: its XML and CSV forms.
 */
public class DepartmentMappedConverter extends BasicMappedConverter implements IMappedConverter
{
    /**
     * Sends the old values along with the current ones.
     */
    public void convertToXmlEx(Object serverData, PrintWriter out)
    {
        convertToXmlEx(serverData, out, true);
    }

    /**
     * Writes the opening tag with the class name and action, then the version data, the opaque
     * data if there is any, and then each field followed by its old value. For example, name
     * "Food" and old_name "Grocery" with transmitOld false give only a <name>Food</name> line.
     */
    public void convertToXmlEx(Object serverData, PrintWriter out, boolean transmitOld)
    {
        DepartmentData data = (DepartmentData)serverData;
        out.println("<Department class=\"" + DepartmentData.class.getName() + "\" action=\"" + data._action + "\">");
        versionManager.toXml(out);
        // A non-null opaque object must be an OpaqueData, or the cast throws ClassCastException.
        if (data._opaqueData != null)
            ((OpaqueData)data._opaqueData).toXml(out);
        if (data.maxValue != null)
            out.println("  <maxValue>" + toString(data.maxValue) + "</maxValue>");
        if (transmitOld && data.old_maxValue != null)
            out.println("  <old_maxValue>" + toString(data.old_maxValue) + "</old_maxValue>");
        if (data.name != null)
            out.println("  <name>" + toString(data.name) + "</name>");
        if (transmitOld && data.old_name != null)
            out.println("  <old_name>" + toString(data.old_name) + "</old_name>");
        if (data.number != Integer.MIN_VALUE)
            out.println("  <number>" + toString(data.number) + "</number>");
        if (transmitOld && data.old_number != Integer.MIN_VALUE)
            out.println("  <old_number>" + toString(data.old_number) + "</old_number>");
        out.println("</Department>");
    }

    public void convertToXml3(Object serverData, PrintWriter out, boolean transmitOld)
    {
    }

    /**
     * Puts each old value under its current name and writes no opaque data, so a reader sees the
     * record as it was first read.
     */
    public void convertToXmlOld(Object serverData, PrintWriter out)
    {
        DepartmentData data = (DepartmentData)serverData;
        out.println("<Department class=\"" + DepartmentData.class.getName() + "\" action=\"" + data._action + "\">");
        versionManager.toXml(out);
        if (data.old_maxValue != null)
            out.println("  <maxValue>" + toString(data.old_maxValue) + "</maxValue>");
        if (data.old_name != null)
            out.println("  <name>" + toString(data.old_name) + "</name>");
        if (data.old_number != Integer.MIN_VALUE)
            out.println("  <number>" + toString(data.old_number) + "</number>");
        out.println("</Department>");
    }

    /**
     * The keys are the element names that convertToXmlEx writes; the opaque data and the version
     * data are not read here.
     */
    public void convertFromXmlEx(Object serverData, Hashtable values, int action)
    {
        DepartmentData data = (DepartmentData)serverData;
        data.maxValue = parseScaledNumber((String)values.get("maxValue"));
        data.old_maxValue = parseScaledNumber((String)values.get("old_maxValue"));
        data.name = parseString((String)values.get("name"));
        data.old_name = parseString((String)values.get("old_name"));
        data.number = parseInteger((String)values.get("number"));
        data.old_number = parseInteger((String)values.get("old_number"));
        data._action = action;
    }

    public void toCSVHeader(PrintWriter out)
    {
        out.println("DEPARTMENT,MAX_VALUE,NAME,\"NUMBER\"");
    }

    /**
     * Writes only the current values, in the order maxValue, name, number; the old values and the
     * action are left out.
     */
    public void toCSV(Object serverData, PrintWriter out)
    {
        DepartmentData data = (DepartmentData)serverData;
        out.println(toCSVString(data.maxValue) + "," + toCSVString(data.name) + "," + toCSVString(data.number));
    }
}
