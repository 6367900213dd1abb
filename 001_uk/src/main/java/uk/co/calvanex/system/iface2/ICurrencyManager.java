/*
 * Declares a registry of currency descriptions plus factories for currency amounts, chosen either
 * by an ICurrencyInfo or by a currency code.
 */
package uk.co.calvanex.system.iface2;

import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

public interface ICurrencyManager extends IInstanceComponent {
    /**
     * Each factory takes the amount as a ScaledNumber or as a double.
     */
    ICurrency newCurrencyByType(ICurrencyInfo info, ScaledNumber amount);
    ICurrency newCurrencyByType(ICurrencyInfo info, double amount);
    ICurrency newCurrency(String currencyCode, ScaledNumber amount);
    ICurrency newCurrency(String currencyCode, double amount);
    void addCurrencyInfo(ICurrencyInfo info, boolean isDefault);
    ICurrencyInfo getCurrencyInfo(String currencyCode);
    ICurrencyInfo[] getAllCurrencyInfo();
}
