package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.factory2.CurrencyManagerFactory;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface2.ICurrencyManager;
import uk.co.calvanex.util.ScaledNumber;

/**
 * The CurrencyInfo class is an interface to the tool box currency manager and is used to manage various currencies.
 */
public class CurrencyInfo
{
	/**
	 * Looked up once, at class initialisation, from the shared instance. Every method below only
	 * delegates to it.
	 */
	private static ICurrencyManager currencyManager = CurrencyManagerFactory.findCurrencyManager(SharedInstance.sharedInstance);

    /**
     * Returns a new instance of a currency value of type <code>type</code>
     * initialized with the supplied <code>value</code>.
     * 
     * @param   type   the currency type 
     * @param	value	the value of the currency.
     * 
     * @return  the new instance of the currency class.
     */
    public static ICurrency newCurrencyByType(ICurrencyInfo type, ScaledNumber value)
    {
		// The manager chooses the concrete currency class; this facade adds nothing.
		return currencyManager.newCurrencyByType(type, value);
	}

    /**
     * Returns a new instance of a currency value of type <code>type</code>
     * initialized with the supplied <code>value</code>.
     * 
     * @param   type   the currency type
     * @param	value	the value of the currency.
     * 
     * @return  the new instance of the currency class.
     */
    public static ICurrency newCurrencyByType(ICurrencyInfo type, double value)
    {
		return currencyManager.newCurrencyByType(type, value);
	}

    /**
	 * Instantiates an instance of Currency object according to the currency
	 * type specified by <code>typeName</code> and initializes it to the
	 * supplied <code>value</code>.
	 * 
	 * @param typeName
	 *            the name of the currency type
	 * @param value
	 *            the value of the currency object.
	 * 
	 * @return the new instance of the currency class.
	 */
	public static ICurrency newCurrency(String typeName, ScaledNumber value)
	{
		// The type is found by name; the behaviour for an unknown name is the manager's.
		return currencyManager.newCurrency(typeName, value);
	}

    /**
     * Instantiates an instance of Currency object according to the currency type specified by <code>typeName</code>
     * and initializes it to the supplied <code>value</code>.
     * 
     * @param typeName
     *            the name of the currency type.
     * @param value
     *            the value of the currency object.
     * 
     * @return the new instance of the currency class.
     */
    public static ICurrency newCurrency(String typeName, double value)
    {
		return currencyManager.newCurrency(typeName, value);
	}

    /**
     * Adds the currency information for the currency class represented by <code>currencyInfo</code>.
     * <code>currencyInfo</code> represents the class which contains the ICurrencyInfo interfaces for
     * the supported currency type.
     * 
     * @param	currencyInfo
     * 			instance of the currency Info class
     * 
     * @param isDefault
     *            if true then this currency is set to the default currency.
     */
    public static void addCurrencyInfo(ICurrencyInfo currencyInfo, boolean isDefault)
    {
		// Registration goes to the shared manager, so it is visible to every caller of this class.
		currencyManager.addCurrencyInfo(currencyInfo, isDefault);
	}

    /**
     * Returns the ICurrencyInfo interface belonging to the currency type specified by <code>typeName</code>.
     * This interface can be used to request information related to the currency type. If null is supplied as
     * <code>typeName</code> then the default currency type is returned.
     * 
     * @param	typeName
     * 			the name of the currency type
     * 
     * @return	the currency type's ICurrencyInfo object
     * 
     * @see uk.co.calvanex.system.iface.ICurrencyInfo
     */
    public static ICurrencyInfo getCurrencyInfo(String typeName)
    {
		// Currency relies on the null-name default here when resolving an amount built without a
		// type.
		return currencyManager.getCurrencyInfo(typeName);
	}

    /**
     * Returns all the currency info objects of which the currency manager has knowledge.
     * This can assist in the generation of any currency bound GUI feature.
     * 
     * @return the current set of currency info objects
     */
    public static ICurrencyInfo[] getAllCurrencyInfo()
    {
    	// The array comes straight from the manager.
    	return currencyManager.getAllCurrencyInfo();
    }
}
