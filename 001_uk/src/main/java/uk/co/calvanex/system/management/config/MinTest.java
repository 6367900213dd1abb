package uk.co.calvanex.system.management.config;

/**
 * Implements an IPropertyTest that checks that the simple attribute value is not less than the
 * test string, where integer values are compared.
 */
public class MinTest extends BasicTest
{
	protected boolean checkImpl(String parse, String value)
	{
		try
		{
			// Equal values pass, e.g. a limit of "0" accepts "0". A non-integer on either side
			// fails.
			return Integer.parseInt(value) >= Integer.parseInt(parse);
		}
		catch(NumberFormatException e)
		{
			return false;
		}
	}
}
