package uk.co.calvanex.system.base;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.util.Sprint;

/**
 * Implementation of the <em>ICurrencyInfo</em> interface.
 */

public class BasicCurrencyInfo
    implements ICurrencyInfo
{
    private static final long serialVersionUID = -7162971340669004643L;

    protected String name;
    protected int scaleFactor, decimals;
    protected String symbol;

    /**
     * Construct an empty currency info object.
    */
    protected BasicCurrencyInfo()
    {
    }

    /**
     * Construct a new currency info object.
     *
     * @param name a unique identifier for that currency.
     * @param scaleFactor multiplication factor to handle object monetary value
     *        as an integer (eg. 100).
     * @param decimals number of decimal places for this currency.
     * @param symbol assigned currency symbol.
     */
    public BasicCurrencyInfo(
        String name,
        int    scaleFactor,
        int    decimals,
        String symbol)
    {
        this.name        = name;
        this.scaleFactor = scaleFactor;
        this.decimals    = decimals;
        this.symbol      = symbol;
    }

    /**
     * Return reference to the name associated with this currency.
     *
     * @return name assigned to this currency.
     */
    public String getName() { return name; }

    /**
     * Return reference to the scale factor for this currency.
     *
     * @return scale factor assigned to this currency.
     */
    public int getScaleFactor() { return scaleFactor; }

    /**
     * Return the pence scale factor for this currency.
     *
     * @return pence scale factor assigned to this currency.
     */
    public final int getPenceScaleFactor()
    {
        return getPenceScaleFactor(getDecimals());
    }

    /**
     * Divides the scale factor by 10 once per decimal place. Example: scaleFactor 10000 with 2
     * decimals gives 100. Integer division means that when the scale factor has fewer powers of
     * ten than there are decimals, the result is 0.
     */
    private int getPenceScaleFactor(int decimals)
    {
        int scale = getScaleFactor();

        for ( int i=decimals; i>0; i-- ) { scale /= 10; }

        return scale;
    }

    /**
     * Return the number of decimal places associated with this currency.
     *
     * @return number of decimal places.
     */
    public int getDecimals() { return decimals; }

    /**
     * Return this currency value formatted as string in local format.
     *
     * @param value   integer value to convert to string.
     * @param langInfo language associated with this transaction.
     * @param withSymbol prepend currency symbol if true.
     * @return currency value as string.
     */
    public String stringValue(
        long value,
        ILangInfo langInfo,
        boolean withSymbol)
    {
        return stringValue(
            value,
            langInfo,
            withSymbol,
            getDecimals(),
            getPenceScaleFactor());
    }

    /**
     * Return this currency value formatted as string in local format.
     *
     * @param value   integer value to convert to string.
     * @param langInfo language associated with this transaction.
     * @param withSymbol prepend currency symbol if true.
     * @param decimals override currency definition.
     * @return currency value as string.
     */
    public String stringValue(
        long value,
        ILangInfo langInfo,
        boolean withSymbol,
        int decimals)
    {
        return stringValue(
            value,
            langInfo,
            withSymbol,
            decimals,
            getPenceScaleFactor(decimals));
    }

    /**
     * Example: scaleFactor 10000, decimals 2, penceScaleFactor 100, value 123456789. rounded =
     * round(1234567.89) = 1234568, and scale becomes 100. The whole part is 12345 and the fraction
     * is 68, giving "12,345.68" with a comma separator.
     */
    protected String stringValue(
        long value,
        ILangInfo langInfo,
        boolean withSymbol,
        int decimals,
        int penceScaleFactor)
    {
        int scale = getScaleFactor();
        String grouping = langInfo == null
                        ? null : langInfo.getGroupingSymbol();

        boolean negative = ( value<0 );

        // Rounding and grouping work on the magnitude. The minus sign is added last, so it comes
        // before the currency symbol.
        if ( negative ) { value = -value; };

        // value is non-negative here, so Math.round sends halves away from zero.
        long rounded = Math.round((value*1.0)/penceScaleFactor);

        // The remaining divisor splits rounded into whole units and the displayed fraction.
        scale /= penceScaleFactor;

        StringBuffer format = new StringBuffer(Long.toString(rounded/scale));

        // No grouping is applied when langInfo is null or supplies no grouping symbol.
        if ( grouping != null )
        {
            // Inserting from the right toward the left keeps earlier positions valid. i > 0 stops
            // a separator appearing at the front. Example: "1234567" becomes "1,234,567".
            for ( int i=format.length()-3; i>0; i-=3 )
            {
                format.insert(i, grouping);
            }
        }

        // decimals only sets the fraction's padded width. The split into whole and fraction still
        // comes from the scale factors.
        if ( decimals != 0 )
        {
            String decPt = langInfo == null ? "." : langInfo.getDecimalPoint();
            // Builds a pattern such as "%02ld" for two decimals, so 5 prints as "05".
            format.append(decPt).append(
                Sprint.f("%0"+decimals+"ld", new Long(rounded%scale)));
        }

        if ( withSymbol ) { format.insert(0, getSymbol()); }

        if ( negative ) { format.insert(0, '-'); }

        return format.toString();
    }

    /**
     * Return this currency value formatted as string.
     *
     * @param value   integer value to convert to string.
     * @param locale  locale associated with this transaction.
     * @param withSymbol prepend currency symbol if true.
     * @return currency value as string.
     */
    public String stringValue(
        long value,
        Locale locale,
        boolean withSymbol)
    {
        // This version truncates instead of rounding. With scaleFactor 10000, decimals 2 and value
        // 123456789, it gives "12,345.67", where the ILangInfo version gives "12,345.68".
        int scale = getScaleFactor();
        int decimals = getDecimals();

        // With no locale, UK separators are used.
        if ( locale == null ) { locale = Locale.UK; }

        DecimalFormatSymbols decimalFormatSymbols =
                 new DecimalFormatSymbols(locale);

        char grouping = decimalFormatSymbols.getGroupingSeparator();

        boolean negative = ( value<0 );

        if ( negative ) { value = -value; };

        StringBuffer format = new StringBuffer(Long.toString(value/scale));

        // Grouping is always applied here, using the locale's separator.
        for ( int i=format.length()-3; i>0; i-=3 )
        {
            format.insert(i, grouping);
        }

        if ( decimals != 0 )
        {
            char decPt = decimalFormatSymbols.getDecimalSeparator();
            format.append(decPt).append(Sprint.f(
                "%0"+decimals+"ld", new Long((value%scale)/getPenceScaleFactor())));
        }

        if ( withSymbol ) { format.insert(0, getSymbol()); }

        if ( negative ) { format.insert(0, '-'); }

        return format.toString();
    }

    /**
     * Return the integer value of decimal places used to display transaction value.
     *
     * @param value   integer value to convert to string.
     * @param langInfo language associated with this transaction.
     * @param withSymbol prepend currency symbol if true.
     * @param includePoint include '.' symbol if true.
     * @return returns the number of decimal places used.
     */
    public int decimalPlaces(
        long value,
        ILangInfo langInfo,
        boolean withSymbol,
        boolean includePoint)
    {
        int i = getDecimals();

        // Adds one for the decimal point character. The result depends only on the currency's
        // decimals.
        return includePoint ? ++i : i;
    }

    /**
     * Return reference to the currency symbol.
     *
     * @return symbol assigned to this currency.
     */
    public String getSymbol() { return symbol; }

    /**
     * Equality covers name, scale factor and decimals but not the symbol, and it accepts any
     * ICurrencyInfo. A null name throws NullPointerException.
     */
    public boolean equals(Object obj)
    {
        if ( !( obj instanceof ICurrencyInfo ) ) { return false; }

        ICurrencyInfo other = (ICurrencyInfo)obj;

        return getName().equals(other.getName())
            && getScaleFactor() == other.getScaleFactor()
            && getDecimals() == other.getDecimals();
    }

    /**
     * Equal objects share a name, so hashing by name alone is consistent with equals.
     */
    public int hashCode()
    {
        return getName().hashCode();
    }
}
