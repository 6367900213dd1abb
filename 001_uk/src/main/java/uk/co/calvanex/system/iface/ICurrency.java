package uk.co.calvanex.system.iface;

import java.io.Serializable;
import java.util.Locale;

import uk.co.calvanex.util.ScaledNumber;

/**
 * Rounding methods take a unit and return a multiple of it, and the rounding error methods return
 * this minus the rounded value. Example with 1.37 and unit 0.05: truncate gives 1.35, roundUp
 * gives 1.40 with error -0.03, and roundHalfUp gives 1.35 with error 0.02.
 */
public interface ICurrency extends Serializable
{
    public long longValue();

    public double doubleValue();

    public ScaledNumber scaledNumberValue();

    public ICurrencyInfo getCurrencyInfo();
    
    public void setCurrencyInfo( ICurrencyInfo currencyInfo );

    /**
     * equals and hashCode are declared together, so implementations must keep equal currencies
     * hashing alike for use as hash keys.
     */
    public boolean equals( Object currencyObject );

    public int hashCode();

    /**
     * Unlike equals, the comparison methods may throw ArithmeticException instead of returning
     * false.
     */
    public boolean isEqualTo( ICurrency currencyObject )
    throws ArithmeticException;

    public boolean isGreaterThanOrEqualTo( ICurrency currencyObject )
    throws ArithmeticException;

    public boolean isGreaterThan( ICurrency currencyObject )
    throws ArithmeticException;

    public boolean isEqualToZero();

    public boolean isGreaterThanOrEqualToZero();

    public boolean isGreaterThanZero();

    /**
     * add may throw ArithmeticException, as subtract does when precision is lost.
     */
    public ICurrency add( ICurrency currencyObject )
    throws ArithmeticException;
    
    /**
     * Subtract a CurrencyObject from this CurrencyObject
     * @param currencyObject The CurrencyObject to be subtracted.
     * @return Returns the CurrencyObject subtraction.
     * @exception ArithmeticException Precision was lost.
     */
    public ICurrency subtract( ICurrency currencyObject )
    throws ArithmeticException;

    /**
     * Multiply this CurrencyObject by a numerical factor.
     * @param factor The numerical factor.
     * @return Returns the result of the multiplication.
     */
    public ICurrency multiplyBy( double factor );

    /**
     * Divide this CurrencyObject by a numerical factor.
     * @param factor The numerical factor.
     * @return Returns the result of the division
     * @exception ArithmeticException Precision was lost.
     */
    public ICurrency divideBy( double factor )
    throws ArithmeticException;

    /**
     * Return the value as a negative currency.
     * @return Returns the result of the negative operation.
     */
    public ICurrency negative();

    /**
     * Return the value as a positive currency.
     * @return Returns the result of the positive operation.
     */
    public ICurrency positive();

    /**
     * Return the value as a positive currency.
     * @return Returns the result of the abs operation.
     */
    public ICurrency abs();

    /**
     * Return the value as a multiple of the currency unit supplied.
     * @return Returns the result of the truncate operation.
     */
    public ICurrency truncate( ICurrency currencyUnit )
    throws ArithmeticException;

    /**
     * Return the error of truncating the value to a multiple of the currency unit supplied.
     * @param currencyUnit The currency unit to truncate to.
     * @return Returns the truncation error.
     */
    public ICurrency truncationError( ICurrency currencyUnit )
    throws ArithmeticException;

    /**
     * Return the value as a multiple of the currency unit supplied.
     * @return Returns the result of the round operation.
     */
    public ICurrency round( ICurrency currencyUnit )
    throws ArithmeticException;

    /**
     * Return the error of rounding the value to a multiple of the currency unit supplied.
     * @param currencyUnit The currency unit to round to.
     * @return Returns the round error (ie, this - roundedValue)
     */
    public ICurrency roundingError( ICurrency currencyUnit )
    throws ArithmeticException;

    /**
     * Return this currency rounded to the nearest multiple of the supplied unit.
     * If the unit is not exactly divided into the currency then round half up
     * @return Returns the result of the round operation.
     */
    public ICurrency roundHalfUp( ICurrency currencyUnit )
    throws ArithmeticException;

    /**
     * Return this currency rounded up to the nearest multiple of the supplied unit.
     * @param currencyUnit The currency unit to round to.
     * @return Returns the result of the round operation.
     */
    public ICurrency roundUp( ICurrency currencyUnit )
    throws ArithmeticException;

    /**
     * Return the error of rounding the value up to a multiple of the currency unit supplied.
     * @param currencyUnit The currency unit to round to.
     * @return Returns the round error (ie, this - roundedValue)
     */
    public ICurrency roundUpError( ICurrency currencyUnit )
    throws ArithmeticException;

    /**
     * Return the error of rounding this currency half up to the nearest multiple of the supplied unit.
     * @param currencyUnit The currency unit to round to.
     * @return Returns the round error (ie, this - roundedValue)
     */
    public ICurrency roundHalfUpError( ICurrency currencyUnit )
    throws ArithmeticException;

    public ICurrency minimumDisplayableValue();

    public boolean isMultipleOf( ICurrency currencyUnit )
    throws ArithmeticException;

    /**
     * Convert this CurrencyObject to the specified currency.
     *
     * @param newCurrencyInfo The currency into which this object will be converted.
     * @param rate The rate at which to convert this currency.
     * @return A currency converted at the specified rate.
     * @exception ArithmeticException Precision was lost.
     */
    public ICurrency convert( ICurrencyInfo newCurrencyInfo, ICurrency rate )
    throws ArithmeticException;

    public boolean isDefaultType();

    public String stringValue( ILangInfo langInfo, boolean withSymbol );

    /**
     * The extra argument fixes how many decimals are shown.
     */
    public String stringValue( ILangInfo langInfo, boolean withSymbol, int decimalPlaces );

    public String stringValue( Locale locale, boolean withSymbol );

    public String toString();
}
