package uk.co.calvanex.system.base;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.PropertyInfo;
import uk.co.calvanex.util.config.Bitmap;

/** This class contains the default BeanInfo overridden to provide other,
 *  more specific descriptions of the bean features.
 */
public abstract class BeansAppletBeanInfo extends SimpleBeanInfo {

    /** The class of that is the JavaBean. */
    private Class beanClass;

    /** Icons in four sizes for the bean, indexed as the default
     *  icons. See getIcon method.
     */
    private Image[] image = new Image[4];

    /** A component used when loading the bean icons.*/
    private static Component comp = new Canvas();

    /** The default icons in four sizes to show when no icon is
     *  provided to indicate that this JavaBean probably has no
     *  icon of its own. See getIcon method for more detail.
     */
    private static Image[] defaultImage = new Image[4];

    /** Static initialization used to load the default icons for all Beans.
     */
    static {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Loaded once for all bean infos. The array order is mono 16, colour 16, mono 32, colour
        // 32, which is the index order used by getIcon.
        defaultImage[0] = (new ConfigFile("uk/co/calvanex/system/base/" + "Mono16x16.gif")).getImage(toolkit);
        defaultImage[1] = (new ConfigFile("uk/co/calvanex/system/base/" + "Colour16x16.gif")).getImage(toolkit);
        defaultImage[2] = (new ConfigFile("uk/co/calvanex/system/base/" + "Mono32x32.gif")).getImage(toolkit);
        defaultImage[3] = (new ConfigFile("uk/co/calvanex/system/base/" + "Colour32x32.gif")).getImage(toolkit);
    }

    /** Derives the class value using the class name with BeanInfo removed. */
    public BeansAppletBeanInfo() {
        try {
            String s = getClass().getName();
            if (s.endsWith("BeanInfo")) {
                // Strips the 8-character "BeanInfo" suffix: "a.b.TillBeanInfo" becomes "a.b.Till".
                // If the name lacks the suffix or the class is not found, beanClass stays null.
                beanClass = Class.forName(s.substring(0, s.length()-8));
            }
        } catch (ClassNotFoundException e) {
        }
    }

    /** Constructor that uses beanClass to locate the icon image.
     */
    public BeansAppletBeanInfo(Class beanClass) {
        this.beanClass = beanClass;
    }

    /** Returns a BeanDescriptor for the bean class.
     *  @return The bean descriptor of the bean class.
     */
    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(beanClass);
    }

    /** Returns the property descriptors of the bean class below BeansApplet
     *  for the bean editing process.
     *  @return The property descriptor array, empty if introspection fails.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Only properties below BeansApplet are offered for editing. On failure the array is
            // empty, so no properties are shown.
            return PropertyInfo.getPropertyDescriptors(beanClass, BeansApplet.class);
        } catch (IntrospectionException e) {
            return new PropertyDescriptor[0];
        }
    }

    /** Returns the BeanInfo for the parent of this object if it is
     *  also a BeansAppletBeanInfo, otherwise an empty array.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            // The superclass's info is added only when it is also a BeansAppletBeanInfo. Otherwise
            // nothing is inherited.
            BeanInfo bi = Introspector.getBeanInfo(beanClass.getSuperclass());
            return (bi instanceof BeansAppletBeanInfo ? new BeanInfo[] { bi } : new BeanInfo[0]);
        } catch (IntrospectionException e) {
            return new BeanInfo[0];
        }
    }

    public MethodDescriptor[] getMethodDescriptors() {
        // An empty array exposes no methods to builder tools.
        return new MethodDescriptor[0];
    }

    /**
     * An empty array exposes no events to builder tools.
     */
    public EventSetDescriptor[] getEventSetDescriptors() {
        return new EventSetDescriptor[0];
    }

    /** Retrieves the image to show when a bean is iconified.
     *  @param iconKind One of the BeanInfo icon kind constants. Indicates
     *         the kind of icon that is to be returned.
     *  @return icon of the requested size.
     */
    public synchronized Image getIcon(int iconKind) {
        // Synchronized because the image cache is filled lazily.
        int index;
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16: index = 1; break;
        case BeanInfo.ICON_MONO_32x32: index = 2; break;
        case BeanInfo.ICON_MONO_16x16: index = 0; break;
        // ICON_COLOR_32x32 and any unknown kind both use the colour 32x32 slot.
        default: index = 3; break;
        }
        if (image[index] == null) {
            image[index] = getIconImage(index);
        }
        return image[index];
    }

    public Class getBeanClass() {
        return beanClass;
    }

    protected Image getIconImage(int index) {
        // Looks for a gif named by the bean class path, e.g. "a/b/Till.gif". The same picture is
        // scaled for both mono and colour kinds.
        Bitmap bitmap = new Bitmap((new ConfigFile(beanClass.getName().replace('.','/') + ".gif")).getImage(Toolkit.getDefaultToolkit()), comp);
        if (!bitmap.isError()) {
            // Indexes 0 and 1 are 16 pixels, and 2 and 3 are 32 pixels.
            int size = index >= 2 ? 32 : 16;
            return bitmap.getImage().getScaledInstance(size,size, Image.SCALE_FAST);
        } else {
            // The default icon is used when the bean's own gif cannot be loaded.
            return defaultImage[index];
        }
    }
}
