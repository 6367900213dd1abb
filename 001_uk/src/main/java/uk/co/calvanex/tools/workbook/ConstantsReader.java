package uk.co.calvanex.tools.workbook;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Reads the constants of a class, so that templates can refer to them by name.
 */
public class ConstantsReader {

  /**
   * Returns the public static final fields of the named class (including those it inherits),
   * name to value.
   */
  public static Hashtable read(String classname) throws ClassNotFoundException, IllegalAccessException {

    Hashtable hash = new Hashtable();
    Field[] fields = Class.forName(classname).getFields();
    for (int i = 0; i < fields.length; ++i) {
      int modifiers = fields[i].getModifiers();
      if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
        Object value = fields[i].get(null);
        if (value != null)
          hash.put(fields[i].getName(), value);
      }
    }
    return hash;
  }
}
