/*
 * A display that hosts an outside component, placed in the centre of a BorderLayout. The component
 * is either created from a class name or deserialized from a config file. Text reaches it through
 * the write method of one bean property, "text" by default, found by introspection. When the
 * component is an Applet, this display acts as its AppletStub and passes start, stop and destroy
 * on to it.
 */
package uk.co.calvanex.system.engine;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;

import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.PropertyInfo;

public class ThirdPartyDisplay extends BasicDisplay implements AppletStub {

    private String className = null;       
    private String objectName = null;       
    private String propertyName = "text";
    /**
     * Set by either setClassName or setObjectName; setPropertyName uses it to resolve theMethod.
     */
    private Class theClass;
    /**
     * The write method of the chosen property; setText calls it, and does nothing while it is
     * null.
     */
    private Method theMethod;
    private boolean isApplet;

    /* Get ClassName Property */
    public String getClassName() {
        return className;
    }
    /* Set ClassName Property */
    public void setClassName(String value) {
        this.className = value;
        try {
            String name;
            if (className.endsWith(".class")) {
                // A file-style name loses its six-character ".class" suffix and has its separators
                // turned into dots, so "a/b/Foo.class" becomes "a.b.Foo".
                name = className.substring(0, className.length()-6).replace('/','.').replace(File.separatorChar,'.');
            } else {
                name = this.className;
            }
            theClass = Class.forName(name);
            // newInstance needs an accessible no-argument constructor; a class that is not a
            // Component fails the cast, and the catch below logs it.
            super.component = (Component)theClass.newInstance();
            add("Center",super.component);
            isApplet = super.component instanceof Applet;
            // A created applet gets this stub and is initialized at once; any other component is
            // set up through applyParameters instead.
            if (isApplet) {
                ((Applet)super.component).setStub(this);
                ((Applet)super.component).init();
            } else {
                /* Public fields - applet parameters */
                applyParameters(super.component);
            }
        } catch (Exception e) {
            // Loading failures are only logged; the property lookup below still runs with whatever
            // class was set.
            debug(DEBUG_EXCEPTION,"loading class: " +className+ ": " + e.toString());
        }            
        // Calling the setter again resolves the write method against the class just loaded.
        setPropertyName(propertyName);
    }

    /* Get ObjectName Property */
    public String getObjectName() {
        return objectName;
    }
    /* Set ObjectName Property */
    public void setObjectName(String value) {
        this.objectName = value;
        try {
            // theClass is taken from the loaded object, so the setter lookup below uses its class.
            ObjectInputStream stream = new ObjectInputStream(new ConfigFile(this.objectName).getBufferedInputStream());
            try {
                // The object is read from the buffered stream of the named config file, and the
                // finally block closes the stream even when reading fails.
                super.component = (Component)stream.readObject();
            } finally {
                stream.close();
            }
            theClass = super.component.getClass();
            add("Center",super.component);
            isApplet = super.component instanceof Applet;
            // A deserialized applet gets this stub, but init() is not called here, unlike the path
            // in setClassName.
            if (isApplet) {
                ((Applet)super.component).setStub(this);
            }
        } catch (Exception e) {
            debug(DEBUG_EXCEPTION,"loading object: " +objectName+ ": " + e.toString());
        }            
        setPropertyName(propertyName);
    }

    /* Get PropertyName Property */
    public String getPropertyName() {
        return propertyName;
    }
    /* Set PropertyName Property */
    public void setPropertyName(String value) {
        this.propertyName = value;
        // With no class loaded yet only the name is stored; loading a class later calls this again
        // to resolve the method.
        if (theClass != null) {
            try {
                PropertyDescriptor[] propDesc = PropertyInfo.getPropertyDescriptors(theClass);
                for (int i=0; i<propDesc.length; i++) {
                    if (propDesc[i].getName().equals(propertyName)) {
                        // The write method is null for a read-only property, in which case setText
                        // does nothing.
                        theMethod = propDesc[i].getWriteMethod();
                    }
                }
            } catch (Exception e) {
                debug(DEBUG_EXCEPTION,"introspecting property: " +propertyName+ ": " + e.toString());
            }
        }
    }

    public ThirdPartyDisplay() {
        super();
        setLayout(new BorderLayout());
    }

    public void start() {
        super.start();
        if (isApplet) ((Applet)super.component).start();
    }

    public void stop() {
        super.stop();
        if (isApplet) ((Applet)super.component).stop();
    }

    public void destroy() {
        super.destroy();
        if (isApplet) ((Applet)super.component).destroy();
    }

    /* AppletStub implementation */
    public void appletResize(int width, int height) {
        // A resize requested by the hosted applet resizes this display.
        resize(width,height);
    }

    protected void setText(String text, int alignment) {
        // The alignment is not used. The text is the single argument to the setter, so a property
        // whose type is not String fails the call, and that failure is logged.
        if (theMethod != null) {
            try {
                Object[] args = new Object[1];
                args[0] = (Object)text;
                theMethod.invoke(super.component,args);
            } catch (Exception e) {
                debug(DEBUG_EXCEPTION,"setting value: "+e.toString());
            }
        }
    }

}
