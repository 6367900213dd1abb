package uk.co.calvanex.system.engine;

import java.util.Locale;

import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.util.ScaledNumber;

/** An implementation of the {@link ICurrency} interface. This class allows
 * the value of a currency type to be encapsulated such that its
 * precision information cannot be changed. Additionally, variables declared as 
 * of class Currency constrain numeric operatiosn in a specified way.
 */
public class Currency implements ICurrency, Cloneable {
  
  public static final long serialVersionUID = 271253394338765738L;

  private ICurrencyInfo currencyInfo;

  private long value;
  /**
   * Holds the unscaled amount while no currency info is known. In that state the value field is
   * not yet meaningful.
   */
  private ScaledNumber temp;

  private static boolean alwaysRoundUp = true;
  
  static {
    
    // This is read once at class load. setAlwaysRoundUp can replace it later for every instance.
    alwaysRoundUp = NetworkConfig.getBoolean("beanstore.roundMethod.alwaysRoundUp");
  }

  /** Constructor to allow a class instance to be initialised from a long 
   * integer value and CurrencyInfo class. 
   * @param currencyInfo an instance of {@link CurrencyInfo} to provide
   * this value of this object.
   * @param value the long integer value of the Currency object being contructed
   */
  public Currency(ICurrencyInfo currencyInfo, long value) {

      // The long is taken as already scaled. With a scale factor of 100, 1234 means 12.34.
      this.currencyInfo = currencyInfo;
      this.value = value;
  }

  /** Constructor to allow a class instance to be initialised from a double floating
   * point value and CurrencyInfo class. 
   * @param currencyInfo an instance of {@link CurrencyInfo} to provide
   * this value of this object.
   * @param value the double value of the Currency object being contructed
   */
  public Currency(ICurrencyInfo currencyInfo, double value) {

      this(currencyInfo, new ScaledNumber(value));
  }

  /** Constructor to allow a class instance to be initialised from a scaled
   * number value and CurrencyInfo class. 
   * @param currencyInfo an instance of {@link CurrencyInfo} to provide
   * this value of this object.
   * @param value the double value of the Currency object being contructed
   */
  public Currency(ICurrencyInfo currencyInfo, ScaledNumber value) {

      this.currencyInfo = currencyInfo;
      if (currencyInfo == null) {
          // With no currency info the amount waits in temp. It is scaled by fixForNullInfo or
          // setCurrencyInfo on first use.
          temp = value;
      } else {
          // For example, 12.34 with a scale factor of 100 is stored as 1234.
          this.value = value.multiply(new ScaledNumber(currencyInfo.getScaleFactor(), 0)).longValue();
      }
   }

  /** Returns the long integer representation of the currency value. */
  public long longValue() {

      fixForNullInfo();
      
      return value;
  }

  /** Returns the double floating point representation of tthe currency value. */
  public double doubleValue() {

      return scaledNumberValue().doubleValue();
  }

  /** Returns the ScaledNumber representation of the currency value. */
  public ScaledNumber scaledNumberValue() {

      // This does not call fixForNullInfo, so doubleValue on a pending object returns the unscaled
      // temp.
      if (currencyInfo == null) {
          return temp;
      }
      
      // This counts decimal places from a power-of-ten factor: 100 gives 2, 1000 gives 3 and 1
      // gives 0.
      int scale = currencyInfo.getScaleFactor();
      int decimals = 0;
      while (scale > 1) {
          scale /= 10;
          decimals++;
      }
      
      // For example, value 1234 with 2 decimals is 12.34.
      return new ScaledNumber(value, decimals);
  }

  /** Returns a reference to the Currency type of thisCurrency object. */
  public ICurrencyInfo getCurrencyInfo() {

      fixForNullInfo();
  
      return currencyInfo;
  }

  /** Sets the CurrencyInfo object used, this has the effect of rescaling the
   * Currency object to fit the scale of the new instance. */
  public void setCurrencyInfo(ICurrencyInfo info) {
    
      if (currencyInfo == null && temp != null) {
          // Rescaling happens only for a pending object. When an info is already set, the stored
          // long is kept unchanged and only the type is replaced.
          value = temp.multiply(new ScaledNumber(info.getScaleFactor(), 0)).longValue();
          temp = null;
      }
      
      currencyInfo = info;
  }

  /** Compares this object with the specified object for equality. */
  public boolean equals(Object obj) {

      // Both sides are resolved before their fields are compared.
      fixForNullInfo();
      if (obj instanceof Currency) {
          ((Currency)obj).fixForNullInfo();
      }
      
      return obj instanceof Currency &&
              currencyInfo.equals(((Currency)obj).currencyInfo) &&
              value == ((Currency)obj).value;
  }
  
  /** Returns a hash code for this object. */
  public int hashCode() {

      fixForNullInfo();
      
      // The hash depends only on the scaled value, so objects that are equal under equals always
      // hash alike.
      return ((int)(value ^ (value >> 32)));
  }

  /** Returns true if this Currency object equals the supplied value.
   * @param value The right-hand argument of the equality
   * @see ICurrencyInfo
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class
   */
  public boolean isEqualTo(ICurrency value) throws ArithmeticException {

      fixForNullInfo();
      // Both operands must share a currency info. The scaled longs are then compared directly.
      if (!currencyInfo.equals(value.getCurrencyInfo()))
          throw new ArithmeticException("Comparing currency values "+
              "of different type");
      
      return this.value == value.longValue();
  }

  /** Returns true if this Currency object equals or greater than the supplied value.
   * @param value The right-hand argument of the equality
   * @see ICurrencyInfo
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class
   */
  public boolean isGreaterThanOrEqualTo(ICurrency value) throws ArithmeticException {

      fixForNullInfo();
    
      if (!currencyInfo.equals(value.getCurrencyInfo()))
          throw new ArithmeticException("Comparing currency values "+
              "of different type");
      
      return this.value >= value.longValue();
  }

  /** Returns true if this Currency object is greater than the supplied value.
   * @param value The right-hand argument of the equality
   * @see ICurrencyInfo
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class
   */
  public boolean isGreaterThan(ICurrency value) throws ArithmeticException {

      fixForNullInfo();
    
      if (!currencyInfo.equals(value.getCurrencyInfo()))
          throw new ArithmeticException("Comparing currency values "+
              "of different type");
      
      return this.value > value.longValue();
  }

  /** Returns true if this Currency object is zero. */
  public boolean isEqualToZero() {

      fixForNullInfo();
      
      return this.value == 0;
  }

  /** Returns true if this Currency object is greater than or equal to zero. */
  public boolean isGreaterThanOrEqualToZero() {

      fixForNullInfo();
      
      return this.value >= 0;
  }

  /** Returns true if this Currency object is greater than zero. */
  public boolean isGreaterThanZero() {

      fixForNullInfo();
      
      return this.value > 0;
  }

  /** Returns the sum of this Currency object and the given value.
   * @param value The value to be added
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class
   */
  public ICurrency add(ICurrency value) throws ArithmeticException {

      fixForNullInfo();
      if (!currencyInfo.equals(value.getCurrencyInfo())) {
          throw new ArithmeticException("Adding currency values of different type");
      }
      // The result is a shallow clone, so this object is unchanged and the currency info reference
      // is shared. Long overflow wraps silently.
      Currency retcode = (Currency) clone();
      retcode.value += value.longValue();
      return retcode;
  }

  /** Returns the difference between this Currency object and the given value.
   * @param value The value to be subtracted
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class
   */
  public ICurrency subtract(ICurrency value) throws ArithmeticException {

      fixForNullInfo();
      if (!currencyInfo.equals(value.getCurrencyInfo()))
          throw new ArithmeticException("Subtracting currency values of "+
              "different type, this: " + this.toString() + ", value: " + value.toString());
      Currency retcode = (Currency)clone();
      retcode.value -= value.longValue();
      return retcode;
  }

  /** Returns the Currency object multiplied by a constant value.
   * @param value The value to be multiplied by
   */
  public ICurrency multiplyBy(double value) {

    fixForNullInfo();
    
    Currency retcode = (Currency)clone();
    // The cast truncates toward zero. 1235 * 0.5 gives 617, and -1235 * 0.5 gives -617.
    retcode.value = (long)(retcode.value * value);
    return retcode;
  }

  /** Returns the Currency object divided by a constant value.
   * @param value The value to be divided by
   */
  public ICurrency divideBy(double value) throws ArithmeticException {

      fixForNullInfo();
      if (value == 0.0)
          throw new ArithmeticException("Dividing currency value by zero");
      
      Currency retcode = (Currency)clone();
      // The quotient is truncated toward zero, so 1000 / 3 gives 333.
      retcode.value = (long)(retcode.value / value);
      return retcode;
  }

  /** Returns the negative value of this Currency object. */
  public ICurrency negative() {

      fixForNullInfo();
      Currency retcode = (Currency)clone();
      retcode.value = -retcode.value;
      return retcode;
  }

  /** Returns the positive value of this Currency object. */
  public ICurrency positive() {

      // Negative amounts become positive here, the same as abs.
      return abs();
  }

  /** Returns the absolute value of this Currency object. */
  public ICurrency abs() {

      fixForNullInfo();
      
      Currency retcode = (Currency)clone();
      // Math.abs(Long.MIN_VALUE) is still negative.
      retcode.value = Math.abs(retcode.value);
      return retcode;
  }

  /** Truncates this Currency down to a multiple of the supplied value.
   * @param value The value to truncate this Currency to
   * @see ICurrencyInfo
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class or if value is zero
   */
  public ICurrency truncate(ICurrency value) throws ArithmeticException {

      fixForNullInfo();
      
      long divisor = value.longValue();
      if (!currencyInfo.equals(value.getCurrencyInfo()))
          throw new ArithmeticException("Subtracting currency values of "+
              "different type");
      if (divisor == 0)
          throw new ArithmeticException(
              "Truncating currency value to multiple of zero");

      Currency retcode = (Currency) clone();
      // Java's remainder takes the sign of the dividend, so truncation is toward zero. With a
      // divisor of 5, 1234 gives 1230 and -1234 gives -1230.
      retcode.value -= this.value % divisor;
      return retcode;
  }

  /** Returns the truncation error of this Currency object in multiples of 
   * the supplied value.
   * @param value The value to truncate this Currency to
   * @see ICurrencyInfo
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class or if value is zero
   */
  public ICurrency truncationError(ICurrency value) throws ArithmeticException {

      // The error is what truncation removed. 1234 truncated to multiples of 5 leaves 4.
      return subtract(truncate(value));
  }

  /** Rounds this ICurrency to a multiple of this ICurrency according
   * the rounding in 'beanstore.roundMethod.alwaysRoundUp' 
   *
   * @param value The value to round this Currency to
   * @see ICurrencyInfo
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class or if value is zero
   */
  public ICurrency round(ICurrency value) throws ArithmeticException {

      // The static flag is checked on every call, so changing it affects later calls at once.
      if (alwaysRoundUp)
        return roundUp(value);
      else
        return roundHalfUp(value);
  }
  
  /** Rounds this ICurrency to a multiple of this ICurrency to the
   * nearest minimum increment
   *
   * @param value The value to round this Currency to
   * @see ICurrencyInfo
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class or if value is zero
   */
  public ICurrency roundHalfUp(ICurrency value) throws ArithmeticException {

      fixForNullInfo();
      
      long divisor = value.longValue();
      if (!currencyInfo.equals(value.getCurrencyInfo()))
          throw new ArithmeticException("Subtracting currency values of "+
              "different type");
      if (divisor == 0)
          throw new ArithmeticException(
              "Rounding currency value to multiple of zero");
         
      Currency retcode = (Currency) clone();

      // Here we construct the 'round to nearest' algorithm manually
      // because if this = -201 and divisor = 100 the java
      // representation of -201% 100 = -1 and we do not want this.
      // E.g. -1 * ((-1 * (-201)) + (100 / 2) - ((-1 * (-201)) + (100 / 2)) % 100)
      //   => -1 * (201 + 50 - (201 + 50) % 100)
      //   => -1 * (251 - 251 % 100)
      //   => -1 * (251 - 51)
      //   => -1 * (200)
      //   => -200
      // For this I need a fresh copy of value rather than let
      // it be processed as a Currency class instance within this
      // one so I will use 'long divisor' from the parameter list
      if (this.value < 0)
          retcode.value = -1 * (((-1 * this.value) + (divisor / 2)) -
                          (((-1 * this.value) + (divisor / 2)) % divisor));
      else
          retcode.value = (this.value + (divisor / 2)) -
                          ((this.value + (divisor / 2)) % divisor);

      return retcode;
  }
  
  /** Returns the truncation error of this Currency object in multiples of 
   * the supplied value depending on the setting of 'beanstore.roundMethod.alwaysRoundUp'
   * @param value The value to truncate this Currency to
   * @see ICurrencyInfo
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class or if value is zero
   */
  public ICurrency roundingError(ICurrency value) throws ArithmeticException {

      if (alwaysRoundUp)
        return roundUpError(value);
      else
        return roundHalfUpError(value);
  }
  
  /** Returns the truncation error of this Currency object in multiples of 
   * the supplied value using the 'Round Half Up' mechanism.
   * @param value The value to truncate this Currency to
   * @see ICurrencyInfo
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class or if value is zero
   */
  public ICurrency roundHalfUpError(ICurrency value) throws ArithmeticException {

      // The error is this minus the rounded value. 1249 to multiples of 100 gives 49.
      return subtract(roundHalfUp(value));
  }
  
   /**
    * Returns this Currency object rounded up to the next multiple of
    * the value supplied (without rounding).
    * @param value The value to round this Currency to
    * @see ICurrencyInfo
    * @exception ArithmeticException Thrown if this value has a type 
    * different to this class or if value is zero
   */
  public ICurrency roundUp(ICurrency value) throws ArithmeticException {

      fixForNullInfo();
      
      long divisor = value.longValue();
      if (!currencyInfo.equals(value.getCurrencyInfo()))
          throw new ArithmeticException("Subtracting currency values of "+
              "different type");
      if (divisor == 0)
          throw new ArithmeticException(
              "Rounding currency value to multiple of zero");
         
      Currency retcode = (Currency) clone();

      // The remainder has the sign of this value, so each branch moves toward positive infinity.
      long remainder = this.value % divisor;

      // With a divisor of 100, 1201 gives 1300 and -1201 gives -1200. Exact multiples stay
      // unchanged.
      if (remainder > 0)
          retcode.value += divisor - remainder;
      else if (remainder < 0)
          retcode.value -= remainder;

      return retcode;
  }

    /**
     * Returns the truncation error of this Currency object in multiples of 
     * the supplied value using the 'Round Up' mechanism.
     * @param value The value to truncate this Currency to
     * @see ICurrencyInfo
     * @exception ArithmeticException Thrown if this value has a type 
     * different to this class or if value is zero
     */
  public ICurrency roundUpError(ICurrency value) throws ArithmeticException {

      // For positive amounts this error is zero or negative. 1201 to multiples of 100 gives -99.
      return subtract(roundUp(value));
  }

  /** 
   * Returns the minimum value that the this ICurrency class can display
   * 
   *  @return Currency value of the smallest displayable value
   */
  public ICurrency minimumDisplayableValue() {

      fixForNullInfo();
      
      Currency retcode = (Currency) clone();
      // The result keeps this type, but its raw value is the pence scale factor, whatever this
      // amount was.
      retcode.value = currencyInfo.getPenceScaleFactor();
      return retcode;
  }

  /** Returns true if this monetory value is an exact multiple of the value
   * supplied.
   * @param value The base value to test the multiple of
   * @see ICurrencyInfo
   * @exception ArithmeticException Thrown if this value has a type 
   * different to this class or if value is zero
   */
  public boolean isMultipleOf(ICurrency value) throws ArithmeticException {

      fixForNullInfo();
      
      long divisor = value.longValue();
      if (!currencyInfo.equals(value.getCurrencyInfo())) {
          throw new ArithmeticException("Subtracting currency values of "+
              "different type");
      }
      
      if (divisor == 0)
          throw new ArithmeticException(
              "Testing currency value for multiple of zero");
      
      // Only a zero remainder counts, so the sign of either operand does not matter.
      return this.value % divisor == 0;
  }

  /** Returns a new Currency object that converts the current Currency object
   * into the type supplied using the currency converstion value
   * supplied in a Currency class instance.
   * @param type The type of the new Currency class instance
   * @param rate The currency conversion factor (the rate to convert one
   * Currency to another
   * @see ICurrencyInfo
   * @exception ArithmeticException Thrown if 'rate' has a type 
   * different to this class
   */
  public ICurrency convert(ICurrencyInfo type, 
                               ICurrency rate) throws ArithmeticException {

      fixForNullInfo();
      
      long value = 0;

      Currency retcode = (Currency) clone();

      // The conversion rate can be in either currency type
      ICurrencyInfo rateType = rate.getCurrencyInfo();

      // We need to handle either rate type
      long a;
      long b;

      // Both branches compute value * a / b. For a rate in this type, b is the rate: 1000 at a
      // rate of 80 with a target factor of 100 gives 1250. For a rate in the target type, a is the
      // rate: 1000 at 125 with this factor of 100 gives 1250.
      if (rateType.equals(currencyInfo)) {
          // Its the first kind of rate
          a = type.getScaleFactor();
          b = rate.longValue();
      } else if (rateType.equals(type)) {
          // Its the second kind of rate
          a = rate.longValue();
          b = currencyInfo.getScaleFactor();
      } else {
          throw new ArithmeticException("Currency conversion rate is wrong type");
      }

      // This is the new currency value allowing for pence
      value = retcode.value;

      // This algorithm is essentially to avoid rounding errors
      // Practically converting between a small range of nice currencies
      // applying the formula value = (this.value * a) / b does
      // work because invariably at least one of a or b is a power
      // of ten so dividing by b as the last operator keeps the error down
      // but this method divides a and b numbers as they are encountered
      // to ensure that they are as small as possible

      // Reduce a and b by as large a common power of 10 as possible
      // without overflow as they will be multiplied in the calculation below.

      while ((value % 10 == 0) && (b % 10 == 0)) {
          // Both numbers are divided by 10 only while both are multiples of 10. A value of 1000
          // with b of 100 becomes 10 and 1.
          value /= 10;
          b /= 10;
      }

      while ((a % 10 == 0) && (b % 10 == 0)) {
          a /= 10;
          b /= 10;
      }

      // Fall back to floating point where the product would overflow
      if (Math.abs(value) > Long.MAX_VALUE / a) {
          value = (long) ((double) value * a / b);
      } else {
          value *= a;
          // Multiplying first keeps precision. The final division truncates toward zero.
          value /= b;
      }

      retcode.value = value;

      // The clone is retagged with the target type after its value is replaced.
      retcode.currencyInfo = type;

      return retcode;
  }

  /**
   * Indicates whether the ICurrency object's type matches the system's 
   * base/default currency type.
   *
   * @return value True if the ICurrency object has the same type as the system's
   * base/default currency type
   */
  public boolean isDefaultType() {

      fixForNullInfo();
      
      // The default type is the info looked up with a null key, the same lookup that
      // fixForNullInfo uses.
      return currencyInfo.equals(CurrencyInfo.getCurrencyInfo(null));
  }
  
  /** Returns the String value for the Currency amount using the given
   * language information for formatting.
   * @param langInfo A class instance of an object implenting {@link ILangInfo} to
   * obtain the current language information associated with this field such
   * as whether minus appears at the start or end of the value.
   */
  public String stringValue(ILangInfo langInfo,
                                 boolean currencyIndicator) {

      fixForNullInfo();
      return currencyInfo.stringValue(value, langInfo, currencyIndicator);
  }

  /** Returns the String value for the Currency amount using the given
   * language information for formatting.
   * @param langInfo A class instance of an object implenting {@link ILangInfo} to
   * obtain the current language information associated with this field such
   * as whether minus appears at the start or end of the value.
   */
  public String stringValue(ILangInfo langInfo,
                                 boolean currencyIndicator, int decimals) {

      fixForNullInfo();
      return currencyInfo.stringValue(value, langInfo, currencyIndicator, decimals);
  }
  
  /** Returns the String value for the Currency amount using the given
   * locale for formatting.
   * @param locale Locale of the currency's country
   */
  public String stringValue(Locale locale,
                                 boolean currencyIndicator) {

      fixForNullInfo();
      return currencyInfo.stringValue(value, locale, currencyIndicator);
  }
  
  /** Returns the String value for the Currency amount using the default
   * language and no currency
   * symbol. This value should really only be used in private memory dumps
   * of the information, e.g. debug information.
   */
  public String toString() {

      fixForNullInfo();
      ILangInfo langInfo = null;
      // This can crash because of the nulls, so check first
      if (currencyInfo == null) {
          return "UNK$ " + (temp != null ? temp.toString() : String.valueOf(value));
      }
      else {
          return currencyInfo.stringValue(value, langInfo, false);
      }
  }
  
  public Object clone() {

      try {
          // The clone is shallow, so currencyInfo and temp are shared with the original.
          return super.clone();
      } catch (CloneNotSupportedException e) {
          // Should never have happened!
          throw new FatalError(e);
      }
  }

  // Resolves a missing currency info to the default one and
  // rescales the pending value to it
  private void fixForNullInfo() {
      // If the default lookup returns null, the object stays pending and temp is kept for a later
      // attempt.
      if (currencyInfo == null) {
          currencyInfo = CurrencyInfo.getCurrencyInfo(null);
          if (currencyInfo != null && temp != null) {
              value = temp.multiply(new ScaledNumber(currencyInfo.getScaleFactor(), 0)).longValue();
              temp = null;
          }
      }
  }

  /**
   * Sets the decision on how to perform the Rounding behaviour
   * @param flag true = always round up; false = standard rounding to nearest value
   */
  public static void setAlwaysRoundUp(boolean flag) {
      // This is static, so it changes the rounding of every Currency in the JVM and overrides the
      // configured value.
      alwaysRoundUp = flag;
  }
  
  /**
   * Retrieves the decision on how to perform the Rounding behaviour
   * @return true = always round up; false = standard rounding to nearest value
   */
  public static boolean getAlwaysRoundUp() {
      return alwaysRoundUp;
  }
}
