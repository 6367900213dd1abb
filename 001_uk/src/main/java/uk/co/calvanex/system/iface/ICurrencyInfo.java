/*
 * Serializable description of a currency: its name, symbol, scale factors and decimals, plus
 * formatting of a raw long amount as text by language info or Locale, with or without the symbol.
 */
package uk.co.calvanex.system.iface;

import java.io.Serializable;
import java.util.Locale;

public interface ICurrencyInfo extends Serializable
{
    public String getName();

    public int getScaleFactor();

    public int getPenceScaleFactor();

    public int getDecimals();

    public String stringValue( long value, ILangInfo langInfo, boolean withSymbol );

    public String stringValue( long value, ILangInfo langInfo, boolean withSymbol, int decimalPlaces );

    public String stringValue( long value, Locale locale, boolean withSymbol );

    public int decimalPlaces( long value, ILangInfo langInfo, boolean withSymbol, boolean fullPrecision );

    public String getSymbol();
}
