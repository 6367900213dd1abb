/*
 * Subclasses TransManager unchanged, adding only a serialVersionUID for serialization
 * compatibility.
 */
package uk.co.calvanex.system.engine;

public class ConfigInfo extends TransManager
{
	private static final long serialVersionUID = 4295777440774779399L;
}
