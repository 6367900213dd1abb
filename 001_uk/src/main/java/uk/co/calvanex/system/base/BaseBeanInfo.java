/*
 * Filters and extends the bean property descriptors inherited from the superclass.
 * getPropertyDescriptors drops any property that lacks either a getter or a setter. It also drops
 * any property whose name appears in the list from getExceptions, which subclasses may override.
 * When the beanstore.appBuilder system property is on, it attaches a property editor class, loaded
 * by name, to certain properties. The descriptors it edits are the objects taken from the
 * superclass array, and the result keeps the superclass order.
 */
package uk.co.calvanex.system.base;

import java.beans.PropertyDescriptor;
import java.util.Vector;

public class BaseBeanInfo extends BeansAppletBeanInfo
{
    /**
     * Read once, when the class loads; it is true only if the system property's value equals
     * "true", ignoring case.
     */
    private static boolean appBuilderActive =
        Boolean.getBoolean("beanstore.appBuilder");

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        PropertyDescriptor[] prop = super.getPropertyDescriptors();

        Vector v = new Vector(prop.length);
        String[] removeList = getExceptions();

        for ( int i=0; i<prop.length; i++ )
        {
            PropertyDescriptor pd = prop[i];
            String name = prop[i].getName();

            // Read-only and write-only properties are never offered, whatever the remove list
            // says.
            if ( prop[i].getReadMethod() == null
              || prop[i].getWriteMethod() == null )
            {
                continue; // no get/set
            }

            try
            {
                // The editor is chosen by a name suffix first and then by exact name, so a name
                // ending in SupportName never reaches the later checks.
                if ( appBuilderActive )
                {
                    if ( name.endsWith("SupportName") )
                    {
                        prop[i].setPropertyEditorClass(Class.forName(
                            "uk.co.calvanex.builder.propertyEditors.BaseSupportNameEditor"));
                    }
                    else if ( name.equals("fieldName") )
                    {
                        prop[i].setPropertyEditorClass(Class.forName(
                            "uk.co.calvanex.dfbwt.propertyEditors.DataValuesPropertyEditor"));
                    }
                    else if ( name.equals("langID") )
                    {
                        prop[i].setPropertyEditorClass(Class.forName(
                            "uk.co.calvanex.builder.propertyEditors.LangIdPropertyEditor"));
                    }
                    else if ( name.equals("justification") )
                    {
                        prop[i].setPropertyEditorClass(Class.forName(
                            "uk.co.calvanex.builder.propertyEditors.JustificationPropertyEditor"));
                    }
                    else if ( name.equals("alignment") )
                    {
                        prop[i].setPropertyEditorClass(Class.forName(
                            "uk.co.calvanex.builder.propertyEditors.AlignmentPropertyEditor"));
                    }
                }
            }
            catch (ClassNotFoundException e) {}

            // The remove list matches whole names exactly and is case-sensitive; a null list
            // removes nothing.
            boolean skip = false;
            if ( removeList != null )
            {
                for ( int j=0; j<removeList.length; j++ )
                {
                    if ( name.equals(removeList[j]) )
                    {
                        skip = true;
                        break;
                    }
                }
            }

            if ( !skip ) { v.addElement(prop[i]); }
        }

        // The filtered descriptors are copied into an array of exactly the kept size.
        prop = new PropertyDescriptor[v.size()];
        v.copyInto(prop);
        return prop;
    }

    /**
     * Returns the names to remove, chosen from the bean class's simple name; for example
     * uk.x.TransparentPanel gives TransparentPanel and so removes bgColor, and any other class
     * gets null.
     */
    protected String[] getExceptions()
    {
        // The name of the current bean determines removals

        String s = getBeanClass().getName();
        // If the name has no dot, lastIndexOf gives -1, so the whole name is kept.
        s = s.substring( s.lastIndexOf('.')+1 );

        if ( s.startsWith("Transparent") )
        {
            String[] array = { "bgColor" };

            return array;
        }

        return null;
    }
}
