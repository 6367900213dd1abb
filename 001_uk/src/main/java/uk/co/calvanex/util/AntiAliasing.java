/*
 * Turns on text antialiasing for a Graphics through reflection, so this class loads even where
 * Graphics2D and RenderingHints are absent. The static block finds Graphics2D.addRenderingHints
 * and builds a one-entry hint map. setAntiAliasing applies that map only when asked to by a system
 * property.
 */
package uk.co.calvanex.util;

import java.awt.Graphics;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class AntiAliasing {
    private static Hashtable hashtable = new Hashtable();
    private static Class graphics2D;
    private static Method addRenderingHints;

    static {
        try {
            graphics2D = Class.forName("java.awt.Graphics2D");
            addRenderingHints = graphics2D.getMethod("addRenderingHints",new Class[]{Class.forName("java.util.Map")});
            hashtable.put(
                Class.forName("java.awt.RenderingHints").getField("KEY_TEXT_ANTIALIASING").get(null),
                Class.forName("java.awt.RenderingHints").getField("VALUE_TEXT_ANTIALIAS_ON").get(null));
        }
        catch(Exception e) {
            // Both are cleared together, so a partial lookup leaves graphics2D null and
            // setAntiAliasing skips the call.
            graphics2D=null;
            addRenderingHints=null;
        }
    }

    public static void setAntiAliasing(Graphics graphics) {
        // Boolean.getBoolean is true only when the named system property equals "true", ignoring
        // case.
        if(Boolean.getBoolean("beanstore.antiAliasing") || Boolean.getBoolean("com.cytelin.system.antiAliasing")) {
            try {
                if(graphics2D != null && graphics2D.isInstance(graphics)) {
                    addRenderingHints.invoke(graphics,new Object[] {hashtable});
                }
            }
            catch(Exception e) {
            }
        }
    }
}
