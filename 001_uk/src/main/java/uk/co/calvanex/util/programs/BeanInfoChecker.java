/*
 * Checks the BeanInfo class for each class name given on the command line, finding it by appending
 * BeanInfo to the name. It prints a line for each problem found and exits with status 0 at the
 * end. check loads and instantiates that class by reflection. check(BeanInfo) then tests the bean
 * descriptor, that the descriptor arrays are non-null, that the default indexes fall inside their
 * arrays, each additional BeanInfo in turn, and each of the four icon kinds. Additional BeanInfo
 * objects are checked recursively by a new checker named after their own bean class, and one
 * shared Frame is handed to Bitmap for every icon check.
 */
package uk.co.calvanex.util.programs;

import java.awt.Frame;
import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Customizer;

import uk.co.calvanex.util.IsAssignable;
import uk.co.calvanex.util.config.Bitmap;

public class BeanInfoChecker
{
    /**
     * Shared by every checker, including those made for additional BeanInfo, and passed to each
     * Bitmap built in checkImage.
     */
    private static Frame frame = new Frame();

    private String className;
    private BeanInfo info;

    public static void main(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            new BeanInfoChecker(args[i]).check();
        }
        // Exits once all names are checked, with status 0 whatever was reported.
        System.exit(0);
    }

    private BeanInfoChecker(String className)
    {
        this.className = className;
    }

    private void check()
    {
        BeanInfo info;

        try
        {
            // The BeanInfo class must be named after the bean plus the BeanInfo suffix and have an
            // accessible no-argument constructor. A class that does not implement BeanInfo fails
            // the cast and is reported.
            info = (BeanInfo)Class.forName(className + "BeanInfo").newInstance();
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("No BeanInfo class found for " + className);
            return;
        }
        catch (IllegalAccessException e)
        {
            System.out.println("Unable to access BeanInfo class found for " + className);
            return;
        }
        catch (InstantiationException e)
        {
            System.out.println("Unable to instantiate BeanInfo class found for " + className);
            return;
        }
        catch (ClassCastException e)
        {
            System.out.println("BeanInfo class for " + className + " does not implement the correct interface");
            return;
        }
        // Only a BeanInfo that was created successfully reaches the detailed checks; each failure
        // above prints one line and stops.
        check(info);
    }

    private void check(BeanInfo info)
    {
        checkBeanDescriptor(info.getBeanDescriptor());

        if (info.getEventSetDescriptors() == null)
        {
            System.out.println("EventSetDescriptors for " + className + " returns null");
        }
        if (info.getPropertyDescriptors() == null)
        {
            System.out.println("PropertyDescriptors for " + className + " returns null");
        }
        if (info.getMethodDescriptors() == null)
        {
            System.out.println("MethodDescriptors for " + className + " returns null");
        }

        // The arrays checked for null above are passed again, so checkIndex can report a default
        // index that points into a null array.
        checkIndex(info.getDefaultPropertyIndex(), info.getPropertyDescriptors(), "DefaultPropertyIndex");
        checkIndex(info.getDefaultEventIndex(), info.getEventSetDescriptors(), "DefaultEventIndex");

        checkAdditionalBeanInfo(info.getAdditionalBeanInfo());

        checkImage(info, BeanInfo.ICON_COLOR_16x16);
        checkImage(info, BeanInfo.ICON_COLOR_32x32);
        checkImage(info, BeanInfo.ICON_MONO_16x16);
        checkImage(info, BeanInfo.ICON_MONO_32x32);
    }

    private void checkBeanDescriptor(BeanDescriptor desc)
    {
        if (desc == null)
        {
            System.out.println("BeanDescriptor for " + className + " is null");
            return;
        }

        // The descriptor must name exactly the class being checked. For an additional BeanInfo,
        // the checker's name comes from that same descriptor's bean class.
        if (!desc.getBeanClass().getName().equals(className))
        {
            System.out.println("BeanDescriptor for " + className + " describes the wrong class " + desc.getBeanClass().getName());
        }

        Class customizer = desc.getCustomizerClass();
        // A customizer is optional, but when one is given, IsAssignable.from(Customizer.class,
        // customizer) must hold.
        if (customizer != null && !IsAssignable.from(Customizer.class, customizer))
        {
            System.out.println("BeanDescriptor for " + className + " specifies customizer class " + customizer.getName() + " that does not implement the Customizer interface");
        }
    }

    private void checkIndex(int index, Object[] array, String name)
    {
        // -1 means no default and is accepted whatever the array holds. Any other value needs a
        // non-null array and must run from 0 to length - 1, so index 3 with three descriptors is
        // reported.
        if (index == -1) return;

        if (array == null)
        {
            System.out.println(name + " for " + className + " is not -1 but the array of descriptors in null");
        }
        else
        if (index < 0 || index >= array.length)
        {
            System.out.println(name + " for " + className + "" + index + " which is out of the range of the array of " + array.length + " descriptors");
        }
    }

    private void checkAdditionalBeanInfo(BeanInfo[] additional)
    {
        if (additional == null)
        {
            System.out.println("AdditionalBeanInfo for " + className + " returns null");
            return;
        }

        for (int i = 0; i < additional.length; i++)
        {
            BeanDescriptor addDescriptor = additional[i].getBeanDescriptor();
            if (addDescriptor == null)
            {
                System.out.println("AdditionalBeanInfo for " + className + " contains BeanInfo with null BeanDescriptor");
            }
            else
            {
                Class addClass = addDescriptor.getBeanClass();
                if (addClass == null)
                {
                    System.out.println("AdditionalBeanInfo for " + className + " contains BeanInfo with BeanDescriptor with null BeanClass");
                }
                else
                {
                    // Each additional BeanInfo gets the full check, including its own additional
                    // BeanInfo, under a checker named after its bean class so that messages name
                    // that class.
                    new BeanInfoChecker(addClass.getName()).check(additional[i]);
                }
            }
        }
    }

    private void checkImage(BeanInfo info, int iconKind)
    {
        String name;
        int size;
        // Maps the icon kind to a label and an expected edge length; an unknown kind is treated as
        // colour 32x32.
        switch (iconKind)
        {
        case BeanInfo.ICON_COLOR_16x16:
            name = "colour 16x16";
            size = 16;
            break;
        case BeanInfo.ICON_MONO_16x16:
            name = "mono 16x16";
            size = 16;
            break;
        case BeanInfo.ICON_MONO_32x32:
            name = "mono 32x32";
            size = 32;
            break;
        case BeanInfo.ICON_COLOR_32x32:
        default:
            name = "colour 32x32";
            size = 32;
            break;
        }

        // A null icon is reported and ends the check for that kind, since there is no image to
        // load.
        Image image = info.getIcon(iconKind);

        if (image == null)
        {
            System.out.println("Icon " + name + " for " + className + " is null");
            return;
        }

        // The icon is wrapped in a Bitmap built with the shared frame; its size is checked only
        // when isError() reports false.
        Bitmap bitmap = new Bitmap(image, frame);

        if (bitmap.isError())
        {
            System.out.println("Icon " + name + " for " + className + " cannot be loaded");
        }
        else
        if ((bitmap.getWidth() != size) || (bitmap.getHeight() != size))
        {
            // Icons must be square at exactly the expected size, so a 16x32 image in a 16x16 slot
            // is reported.
            System.out.println("Icon " + name + " for " + className + " is wrong size " + bitmap.getWidth() + ""  + bitmap.getHeight());
        }
    }
}
