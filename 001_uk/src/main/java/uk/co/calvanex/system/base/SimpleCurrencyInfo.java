package uk.co.calvanex.system.base;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.util.ConfigFile;

/** This class defines the applet that sets the currency according to the
 *  currency properties.
 */
public class SimpleCurrencyInfo extends BasicApplet {

	private Properties properties = new Properties();

/** Create object reading properties from "currency.properties" file.
 */
	public SimpleCurrencyInfo() {

		try {
			// Default-locale rendering of a sample amount. A currency whose symbol occurs in it
			// becomes the fallback default.
			String format = NumberFormat.getCurrencyInstance().format(1234L);
			ICurrencyInfo def = null;

			InputStream inp = (new ConfigFile("currency.properties")).getBufferedInputStream();
			try { properties.load(inp); } finally { inp.close(); }
			Enumeration names = properties.propertyNames();
			while (names.hasMoreElements()) {
				// Only two-part keys whose second part is "symbol" define a currency, as in
				// "X.symbol". The first part is the name used to look up that currency's other
				// keys.
				StringTokenizer tok = new StringTokenizer((String)names.nextElement(),".");
				if (tok.countTokens() == 2) {
					name = tok.nextToken();
					if (tok.nextToken().equals("symbol")) {
						BasicCurrencyInfo info = factory(name,properties);
						// When several symbols match, the last one enumerated wins, and Properties
						// gives no fixed enumeration order.
						if (format.indexOf(info.getSymbol()) != -1)
							def = info;
						configInfo.addCurrencyInfo(info,properties.getProperty(name + ".default","false").equals("true"));
					}
				}
			}
			// The locale match is added as default only if a lookup with null still finds nothing
			// after every currency has been added.
			if (configInfo.getCurrencyInfo(null) == null && def != null)
				configInfo.addCurrencyInfo(def,true);
		}
		catch (IOException _e) {
			// Without the file, a single "(unknown)" currency is added as default. It uses the
			// built-in values unless the properties hold "(unknown)." keys.
			debug(DEBUG_ALWAYS,"currency.properties file not found");
			configInfo.addCurrencyInfo(
					factory("(unknown)",properties),true);
		}
	}

/** Factory method that creates the currency info object.
 *  Can be overidden to create a different class.
 *  @param name     currency name.
 *  @param properties properties object being used to create info.
 *  @return         BasicCurrencyInfo object created.
 */
	protected BasicCurrencyInfo factory(String name,Properties properties) {
		return new Info(name,properties);
	}

/** This class holds the information about a currency.
 */
public static class Info extends BasicCurrencyInfo implements ICurrencyInfo {

	protected String name, symbol;
	protected int scaleFactor, decimals;

/** Constructor used to read the info from the properties.
 *  @param name    currency name.
 *  @param properties properties containing the info.
 */
	public Info(String name, Properties properties) {

		this.name = name;
		try {
			// A missing or non-numeric value falls back to the same default, so both numbers are
			// always set.
			scaleFactor = Integer.parseInt(properties.getProperty(name + ".scaleFactor","1000000"));
		}
		catch (NumberFormatException _e) { scaleFactor = 1000000; }
		try {
			decimals = Integer.parseInt(properties.getProperty(name + ".decimals","2"));
		}
		catch (NumberFormatException _e) { decimals = 2; }
		symbol = properties.getProperty(name + ".symbol","$");
	}

	public String getName() { return name; }
	public int getScaleFactor() { return scaleFactor; }
	public int getDecimals() { return decimals; }
	public String getSymbol() { return symbol; }
}

}
