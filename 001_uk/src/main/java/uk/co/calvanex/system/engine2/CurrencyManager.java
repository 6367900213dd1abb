package uk.co.calvanex.system.engine2;

import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.engine.Currency;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface2.ICurrencyManager;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Holds currency descriptions by name and builds Currency objects from them. Only currencies added
 * through addCurrencyInfo() can be found by name.
 */
public class CurrencyManager extends BasicManager implements ICurrencyManager{
    private Hashtable currencyInfoPool = new Hashtable();
    private ICurrencyInfo defaultCurrencyInfo;

    /**
     * Returns a new Currency object.
     * @param type  A currency type object.
     * @param value    The amount.
    */
    public ICurrency newCurrencyByType(ICurrencyInfo type, ScaledNumber value) {
        return new Currency(type, value);
    }

    /**
     * Returns a new Currency object.
     * @param type  A currency type object.
     * @param value    The amount.
    */
    public ICurrency newCurrencyByType(ICurrencyInfo type, double value) {
        return new Currency(type, value);
    }

    /**
     * Returns a new Currency object.
     * @param name  A currency type name, or null for the default currency.
     * @param value    The amount.
    */
    public ICurrency newCurrency(String name, ScaledNumber value) {
        return new Currency(getCurrencyInfo(name), value);
    }

    /**
     * Returns a new Currency object.
     * @param name  A currency type name, or null for the default currency.
     * @param value    The amount.
    */
    public ICurrency newCurrency(String name, double value) {
        return new Currency(getCurrencyInfo(name), value);
    }

    /**
     * Updates the cache with a new CurrencyInfo. The CurrencyManager can only deal with
     * currencies that it knows about
    */
    public void addCurrencyInfo(ICurrencyInfo currencyInfo, boolean isDefault) {
        // A second currency with the same name replaces the first. A later call with isDefault
        // true replaces the default.
        this.currencyInfoPool.put(currencyInfo.getName(), currencyInfo);
        if (isDefault) {
            this.defaultCurrencyInfo = currencyInfo;
        }
    }

    /**
     * Retrieve the CurrencyInfo instance with the given name, or null
     * if no such currency is known.
     * @param name name of the currency to return or null to return the default currency
    */
    public ICurrencyInfo getCurrencyInfo(String name) {
        // With no default set, a null name yields null, and so does an unknown name. newCurrency()
        // passes that null straight to the Currency constructor.
        return name == null ? defaultCurrencyInfo : (ICurrencyInfo)currencyInfoPool.get(name);
    }

    /**
     * A convenience method to return all known currencies. The default is always the
     * first element in the returned array.
     * @return an array of CurrencyInfo instances
     */
    public ICurrencyInfo[] getAllCurrencyInfo() {
        // The array holds every pooled object, plus the default if it is no longer pooled. With
        // three currencies, the default goes in slot 0 and the other two fill slots 1 and 2. With
        // no default, the pooled objects start at slot 0; with no currencies the array is empty.
        boolean defaultPooled = this.defaultCurrencyInfo == null
                || this.currencyInfoPool.get(this.defaultCurrencyInfo.getName()) == this.defaultCurrencyInfo;
        ICurrencyInfo[] array = new ICurrencyInfo[this.currencyInfoPool.size() + (defaultPooled ? 0 : 1)];
        int i = 0;
        if (this.defaultCurrencyInfo != null)
            array[i++] = this.defaultCurrencyInfo;
        Enumeration infos = this.currencyInfoPool.elements();
        while (infos.hasMoreElements()) {
            ICurrencyInfo info = (ICurrencyInfo)infos.nextElement();
            // Compared by identity, so the default is skipped here and listed only once. The
            // others follow Hashtable order, not the order they were added.
            if (info != this.defaultCurrencyInfo)
                array[i++] = info;                
        }
        return array;
    }
}
