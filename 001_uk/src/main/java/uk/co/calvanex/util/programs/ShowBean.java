/*
 * Opens a window and, for each class name given on the command line, appends the events, methods
 * and properties the JavaBeans Introspector finds, plus the parameter info of applet classes.
 * Design-time mode is switched on before any class is examined. Output for every class goes into
 * one text area in argument order, each block starting at its EVENTS heading.
 */
package uk.co.calvanex.util.programs;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

import uk.co.calvanex.util.IsAssignable;

/**
 * Display information about a bean.
 *
 * <pre>
 * <b>Syntax:</b> java uk.co.calvanex.util.programs.ShowBean
 * </pre>
 */
public class ShowBean
{
    public static void main(String[] args)
    {
        try
        {
            // Turns on design-time mode for Beans before any class below is introspected or
            // instantiated.
            Beans.setDesignTime(true);
            final Frame frame = new Frame("Bean Info");
            frame.setLayout(new BorderLayout());
            TextArea textArea = new TextArea();
            textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
            frame.add(textArea);
            // Closing the window disposes of it and exits the JVM.
            frame.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    frame.dispose();
                    System.exit(0);
                }
            });
            frame.pack();
            frame.show();

            for (int i = 0; i < args.length; i++)
            {
                // A name that can't be loaded throws, which ends the loop so that later arguments
                // are not shown; the error goes to standard error.
                Class theClass = Class.forName(args[i]);
                BeanInfo beanInfo = Introspector.getBeanInfo(theClass);
                textArea.append("EVENTS\n");
                EventSetDescriptor[] eventDesc = 
                                beanInfo.getEventSetDescriptors();
                for (int j = 0; j < eventDesc.length; j++)
                {
                    textArea.append("  " + 
                                eventDesc[j].getListenerType().getName() + "\n");
                }
                textArea.append("METHODS\n");
                MethodDescriptor[] methodDesc = beanInfo.getMethodDescriptors();
                for (int j = 0; j < methodDesc.length; j++)
                {
                    textArea.append("  " + methodDesc[j].getMethod().getName() + "\n");
                }
                textArea.append("PROPERTIES\n");
                PropertyDescriptor[] propertyDesc = 
                                beanInfo.getPropertyDescriptors();
                for (int j = 0; j < propertyDesc.length; j++)
                {
                    textArea.append("  " + propertyDesc[j].getName());
                    // The read method is checked first, so a property with no read method is
                    // marked write-only whether or not it has a write method.
                    if (propertyDesc[j].getReadMethod() == null)
                    {
                        textArea.append(" (w/o)\n");
                    }
                    else if (propertyDesc[j].getWriteMethod() == null)
                    {
                        textArea.append(" (r/o)\n");
                    }
                    else
                    {
                        textArea.append(" (r/w)\n");
                    }
                }
                // Applet parameters need an instance, so the class is created with its no-argument
                // constructor and cast to Applet, but only when IsAssignable.from(Applet.class,
                // theClass) holds.
                if (IsAssignable.from(Applet.class, theClass))
                {
                    String[][] pinfo = 
                           ((Applet)theClass.newInstance()).getParameterInfo();
                    textArea.append("PARAMETERS\n");
                    // getParameterInfo may return null, which prints the heading with no rows;
                    // each row prints its first three entries, the parameter name, type and
                    // description.
                    for (int j = 0; pinfo != null && j < pinfo.length; j++)
                    {
                        textArea.append(
                                "  \"" + pinfo[j][0] +
                                "\" \"" + pinfo[j][1] +
                                "\" \"" + pinfo[j][2] + "\"\n");
                    }
                }
            }
        }
        catch (Throwable t)
        {
            System.err.println(t.toString());
            t.printStackTrace();
        }
    }
}
