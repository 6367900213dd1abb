/*
 * Applet bean that installs a Swing look and feel when init runs. The class name is configurable,
 * defaults to Metal, and the installed look and feel is printed to standard output.
 */
package uk.co.calvanex.system.common;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import uk.co.calvanex.system.base.BeansApplet;

public class LookAndFeel extends BeansApplet
{
    public LookAndFeel()
    {
    }

    public String getLookAndFeel()
    {
        return lookAndFeel;
    }

    public void setLookAndFeel(String lookAndFeel)
    {
        this.lookAndFeel = lookAndFeel;
    }

    /**
     * setLookAndFeel must be called before init for a different class to apply. Any of the four
     * exceptions is only printed, and init then returns normally.
     */
    public void init()
    {
        super.init();
        try
        {
            UIManager.setLookAndFeel(lookAndFeel);
            System.out.println((new StringBuffer()).append("LookandFeel.init ").append(UIManager.getLookAndFeel()).toString());
        }
        catch (ClassNotFoundException cnfe)
        {
            cnfe.printStackTrace(System.out);
        }
        catch (InstantiationException ie)
        {
            ie.printStackTrace(System.out);
        }
        catch (IllegalAccessException iae)
        {
            iae.printStackTrace(System.out);
        }
        catch (UnsupportedLookAndFeelException uslafe)
        {
            uslafe.printStackTrace(System.out);
        }
    }

    /**
     * Fully qualified class name passed to UIManager; subclasses can assign another one.
     */
    protected String lookAndFeel = "javax.swing.plaf.metal.MetalLookAndFeel";

}
