/*
 * Describes one bean property for code generation, mapping its Java class to an SQL type code,
 * wrapper, SQL wrapper and serializer names, and Java source snippets for the default, minimum,
 * maximum and test values. The type-based constructor does all of the mapping. The introspection
 * constructor delegates to it, then sets a unique name qualified by the owner class, recomputes
 * the abstract flag from the owner's accessors and calls the inherited listProperties. Equality
 * and hashing rest on the unique name alone.
 */
package uk.co.calvanex.system.codegen2;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Types;

import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.util.IsAssignable;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalDateTime;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

public class UserProperty extends TemplateBeanProperties implements Cloneable {

  protected String name;

  private String         type;
  private String         wrapper;
  private String         sqlWrapper;
  private String         serializer;
  private boolean        currency;
  private boolean        localTimestamp;
  private boolean        localDate;
  private boolean        localTime;
  private boolean        localDateTime;
  private boolean        numeric;
  private boolean        primitive;
  private boolean        isabstract;
  private boolean        unknownType;
  private boolean        transaction;
  private boolean        transLine;
  private boolean        arrayOfTransaction;
  private boolean        arrayOfTransLine;
  private String         defaultValue;
  private String         cast;
  private String         minValue;
  private String         maxValue;
  private int            sqlType;
  private String         uniqueName;
  private TypeName       typeName;
  private String         testValue;

  public UserProperty(PropertyDescriptor propDesc, Class owner) throws IntrospectionException {
    this(propDesc.getPropertyType(), propDesc.getName());
    // Qualifies the name with the owner, e.g. owner com.x.ICustomer and property total give
    // customer followed by Template.capitalize("total"), so equal property names on different
    // owners stay unequal.
    uniqueName = cookClassName(owner.getName()) + Template.capitalize(name);

    try {
      Method method = propDesc.getReadMethod();

      if (method != null) {
        // Looks the accessor up again on owner itself, so the modifiers checked are those of the
        // method owner exposes; getMethod finds only public methods, and a miss is rethrown below
        // as IntrospectionException.
        method = owner.getMethod(method.getName(), method.getParameterTypes());
        // The delegated constructor set isabstract to true, so it stays true only if every
        // accessor that exists is abstract on owner; one concrete getter or setter clears it.
        if (!Modifier.isAbstract(method.getModifiers()))
          isabstract = false;
      }

      method = propDesc.getWriteMethod();

      if (method != null) {
        method = owner.getMethod(method.getName(), method.getParameterTypes());
        if (!Modifier.isAbstract(method.getModifiers()))
          isabstract = false;
      }
    }
    catch (NoSuchMethodException e) {
      throw new IntrospectionException(e.toString());
    }

    listProperties(propDesc.getPropertyType());
  }

  /**
   * With a bare class and name, uniqueName is just the name and the property counts as abstract
   * unless the introspection constructor clears the flag.
   */
  public UserProperty(Class theClass, String name) {
    this.name = name;
    uniqueName = name;
    isabstract = true;

    transaction = IsAssignable.from(ITransaction.class, theClass);
    transLine = IsAssignable.from(ITransLine.class, theClass);


    // These flags test an array's component type, one level down, before the loop below strips all
    // brackets.
    arrayOfTransaction = theClass.isArray() && IsAssignable.from(ITransaction.class, theClass.getComponentType());
    arrayOfTransLine = theClass.isArray() && IsAssignable.from(ITransLine.class, theClass.getComponentType());

    int brackets = 0;
    // Counts and removes every array level so the mapping sees the element class, e.g. long[][]
    // leaves long with brackets 2; since brackets is then not 0, the property is not primitive.
    for (; theClass.isArray(); ++brackets)
      theClass = theClass.getComponentType();

    type = theClass.getName();
    primitive = brackets == 0 && theClass.isPrimitive();
    // These flags are tested on the element class, so arrays of these types set them too.
    currency = IsAssignable.from(ICurrency.class, theClass);
    localDateTime = IsAssignable.from(LocalDateTime.class, theClass);
    localTimestamp = IsAssignable.from(LocalTimestamp.class, theClass);
    localDate = IsAssignable.from(LocalDate.class, theClass);
    localTime = IsAssignable.from(LocalTime.class, theClass);
    numeric = primitive || IsAssignable.from(Number.class, theClass);

    // Dropping java.lang. makes java.lang.String read String, the form setDefaultValue compares
    // against; other packages keep their full names.
    if (type.startsWith("java.lang.")) type = type.substring("java.lang.".length());

    if (primitive) {
      if (type.equals("boolean")) {
        sqlType = Types.BIT;
        defaultValue = "false";
        minValue = "false";
        maxValue = "true";
        numeric = false;
        testValue = "Boolean.TRUE";
      }
      else if (type.equals("byte")) {
        sqlType = Types.TINYINT;
        testValue = "(byte)1";
      }
      else if (type.equals("char")) {
        sqlType = Types.TINYINT;
        wrapper = "Character";
        sqlWrapper = "Char";
        testValue = "'T'";
      }
      else if (type.equals("short")) {
        sqlType = Types.SMALLINT;
        testValue = "(short)1";
      }
      else if (type.equals("int")) {
        sqlType = Types.INTEGER;
        wrapper = "Integer";
        sqlWrapper = "Int";
        testValue = "1";
      }
      else if (type.equals("long")) {
        sqlType = Types.BIGINT;
        testValue = "(long)1";
      }
      else if (type.equals("float")) {
        sqlType = Types.FLOAT;
        testValue = "(float)1";
      }
      else if (type.equals("double")) {
        sqlType = Types.DOUBLE;
        testValue = "(double)1";
      }
      else {
        sqlType = Types.INTEGER;
        testValue = "1";
      }
    }
    else if ( IsAssignable.from(Boolean.class, theClass)) {
      sqlType = Types.BIT;
      minValue = "new Boolean(false)";
      wrapper = "BooleanObject";
      testValue = "Boolean.TRUE";
    }
    else if ( IsAssignable.from(Byte.class, theClass)) {
      sqlType = Types.TINYINT;
      minValue = "new Byte(Byte.MIN_VALUE)";
      wrapper = "ByteObject";
      testValue = "new Byte((byte)1)";
    }
    else if ( IsAssignable.from(Character.class, theClass)) {
      sqlType = Types.TINYINT;
      minValue = "new Character(Character.MIN_VALUE)";
      wrapper = "CharacterObject";
      testValue = "new Character('T')";
    }
    else if ( IsAssignable.from(Short.class, theClass)) {
      sqlType = Types.SMALLINT;
      minValue = "new Short(Short.MIN_VALUE)";
      wrapper = "ShortObject";
      testValue = "new Short((short)1)";
    }
    else if ( IsAssignable.from(Integer.class, theClass)) {
      sqlType = Types.INTEGER;
      minValue = "new Integer(Integer.MIN_VALUE)";
      wrapper = "IntegerObject";
      testValue = "new Integer(1)";
    }
    else if ( IsAssignable.from(Long.class, theClass)) {
      sqlType = Types.BIGINT;
      minValue = "new Long(Long.MIN_VALUE)";
      wrapper = "LongObject";
      testValue = "new Long(1)";
    }
    else if ( IsAssignable.from(Float.class, theClass)) {
      sqlType = Types.FLOAT;
      minValue = "new Float(Float.MIN_VALUE)";
      wrapper = "FloatObject";
      testValue = "new Float(1)";
    }
    else if ( IsAssignable.from(Double.class, theClass)) {
      sqlType = Types.DOUBLE;
      minValue = "new Double(Double.MIN_VALUE)";
      wrapper = "DoubleObject";
      testValue = "new Double(1)";
    }
    else if ( IsAssignable.from(String.class, theClass)) {
      sqlType = Types.VARCHAR;
      serializer = "UTF";
      minValue = "\"\"";
      testValue = "\"Test\"";
    }
    else if ( IsAssignable.from(BigDecimal.class, theClass)) {
      sqlType = Types.NUMERIC;
      minValue = "new BigDecimal(0.0)";
      testValue = "new java.math.BigDecimal(\"1\")";
    }
    else if ( IsAssignable.from(ScaledNumber.class, theClass)) {
      sqlType = Types.NUMERIC;
      minValue = "ScaledNumber.MIN_VALUE";
      testValue = "new  uk.co.calvanex.util.ScaledNumber(\"1\")";
    }
    else if ( IsAssignable.from(java.sql.Timestamp.class, theClass) || IsAssignable.from(LocalTimestamp.class, theClass)) {
      sqlType = Types.TIMESTAMP;
      testValue = IsAssignable.from(java.sql.Timestamp.class, theClass) ? "new java.sql.Timestamp(System.currentTimeMillis())" :
          "new uk.co.calvanex.util.LocalTimestamp(new java.sql.Timestamp(System.currentTimeMillis()))";
    }
    else if ( IsAssignable.from(java.sql.Time.class, theClass) || IsAssignable.from(LocalTime.class, theClass)) {
      sqlType = Types.TIME;
      testValue = IsAssignable.from(java.sql.Time.class, theClass) ? "new java.sql.Time(System.currentTimeMillis())" :
          "new uk.co.calvanex.util.LocalTime(new java.sql.Time(System.currentTimeMillis()))";
    }
    else if ( IsAssignable.from(java.sql.Date.class, theClass) || IsAssignable.from(LocalDate.class, theClass)) {
      sqlType = Types.DATE;
      testValue = IsAssignable.from(java.sql.Date.class, theClass) ? "new java.sql.Date(System.currentTimeMillis())" :
          "new uk.co.calvanex.util.LocalDate(new java.sql.Date(System.currentTimeMillis()))";
    }
    else {
      // Any class not matched above, currency types included, is stored as BINARY with the Binary
      // wrapper; only non-currency ones count as unknown.
      sqlType = Types.BINARY;
      wrapper = "Binary";
      testValue = "\"Test\"";
      unknownType = !currency;
    }


    // Restores the stripped suffix, e.g. element ScaledNumber with brackets 1 gives
    // uk.co.calvanex.util.ScaledNumber[].
    while (brackets-- > 0)
      type += "[]";

    // Fills wrapper only where no branch did: primitives capitalize the type name and other
    // classes take the text after the last dot, e.g. java.sql.Timestamp gives Timestamp.
    if (wrapper == null) {
      if (primitive) {
        wrapper = Template.capitalize(type);
      } else {
        wrapper = type.substring(type.lastIndexOf('.') + 1);
      }
    }

    // Only char and int set their own SQL wrapper; every other type reuses the wrapper.
    if (sqlWrapper == null) sqlWrapper = wrapper;

    if (serializer == null) {
      if (primitive) {
        serializer = Template.capitalize(type);
      } else {
        serializer = "Object";
      }
    }

    if (defaultValue == null) {
      defaultValue = primitive ? "(" + type + ")0" : "null";
    }

    // Depends on wrapper being set above, e.g. int gives Integer.MIN_VALUE; boolean skips this
    // because its branch set both bounds.
    if (minValue == null) {
      minValue = primitive ? getWrapper() + ".MIN_VALUE" : "null";
    }

    if (maxValue == null) {
      maxValue = primitive ? getWrapper() + ".MAX_VALUE" : "null";
    }
  }

  public String getName() {
    return name;
  }

  public String getUniqueName() {
    return uniqueName;
  }

  /**
   * Builds the TypeName once from the final type string, array suffix included, and reuses it
   * afterwards.
   */
  public TypeName getType() {
    if (typeName == null)
      typeName = new TypeName(type);
    return typeName;
  }

  public int getSQLType() {
    return sqlType;
  }

  public String getWrapper() {
    return wrapper;
  }

  public String getSqlWrapper() {
    return sqlWrapper;
  }

  public String getSerializer() {
    return serializer;
  }

  public String getMinValue() {
    return minValue;
  }

  public String getMaxValue() {
    return maxValue;
  }

  public boolean isCurrency() {
    return currency;
  }
  
  public boolean isLocalDateTime() {
    return localDateTime;
  }
  
  public boolean isLocalTimestamp() {
    return localTimestamp;
  }
  
  public boolean isLocalDate() {
    return localDate;
  }
  
  public boolean isLocalTime() {
    return localTime;
  }
  
  public boolean isNumeric() {
    return numeric;
  }

  public boolean isBoolean() {
    return type.equals("boolean");
  }

  public boolean isPrimitive() {
    return primitive;
  }

  public boolean isAbstract() {
    return isabstract;
  }

  public boolean isTransaction() {
    return transaction;
  }

  public boolean isTransLine() {
    return transLine;
  }

  public boolean isArrayOfTransaction() {
    return arrayOfTransaction;
  }

  public boolean isArrayOfTransLine() {
    return arrayOfTransLine;
  }

  /**
   * Matches only the exact name java.util.Vector, which keeps its package because only java.lang.
   * is stripped.
   */
  public boolean isVector() {
    return type.equals("java.util.Vector");
  }

  public boolean isUnknownType() {
    return unknownType;
  }

  public java.util.Vector getProperties() {
    return properties;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public String getTestValue() {
    return testValue;
  }

  /**
   * Turns a raw value into a Java expression for the type: int 5 gives (int)5, boolean true stays
   * true, "null" passes through for objects, String abc gives "abc" in quotes, text starting with
   * new is kept, and Integer 5 gives new Integer(5).
   */
  public void setDefaultValue(String value) {
    if (primitive) {
      defaultValue = type.equals("boolean") ? value : "(" + type + ")" + value;
    }
    else if (value.equals("null")) {
      defaultValue = value;
    }
    else if (type.equals("String")) {
      defaultValue = "\"" + value + "\"";
    }
    else if (value.startsWith("new ")) {
      defaultValue = value;
    }
    else {
      defaultValue = "new " + type + "(" + value + ")";
    }
  }

  public String getCast() {
    return cast;
  }

  public void setCast(String value) {
    cast = value;
  }

  /**
   * Wraps the checked CloneNotSupportedException in an InternalError so callers need no handler;
   * the class declares Cloneable.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
  
  /**
   * Two properties with the same unique name are equal whatever their types, and hashCode uses the
   * same field so the two agree.
   */
  public boolean equals(Object obj) {
    return (obj instanceof UserProperty) && (uniqueName.equals(((UserProperty)obj).uniqueName));
  }
  
  public int hashCode() {
    return uniqueName.hashCode();
  }

  // Drops the package and a leading interface "I" prefix, then lower-cases the first letter
  private String cookClassName(String name) {
    name = name.substring(name.lastIndexOf('.') + 1);

    if (name.length() >= 2 && name.charAt(0) == 'I' && Character.isUpperCase(name.charAt(1)))
      name = name.substring(1);

    return name.substring(0, 1).toLowerCase() + name.substring(1);
  }

}
