package uk.co.calvanex.system.management.config;

/**
 * Implements an IPropertyTest that checks that the simple attribute value is not equal to the
 * test string.
 */
public class DifferTest extends BasicTest
{
	protected boolean checkImpl(String parse, String value)
	{
		// Plain string comparison, case-sensitive.
		return !parse.equals(value);
	}
}
