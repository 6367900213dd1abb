package uk.co.calvanex.system.management.config;

/**
 * Implements an IPropertyTest that checks that the simple attribute value is not greater than the
 * test string, where integer values are compared.
 */
public class MaxTest extends BasicTest
{
	protected boolean checkImpl(String parse, String value)
	{
		try
		{
			// Equal values pass, e.g. a limit of "10" accepts "10". A non-integer on either side
			// fails.
			return Integer.parseInt(value) <= Integer.parseInt(parse);
		}
		catch(NumberFormatException e)
		{
			return false;
		}
	}
}
