package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.iface.IPosInputEx;

/**
 * The engine interface used by systems.
 * 
 */

public interface IPosInput extends IPosInputEx
{
}
