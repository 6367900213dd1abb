package uk.co.calvanex.system.iface2;

/**
 * Marker interface for navigation panel wrappers.
 */
public interface NavigationPanelWrapperInterface 
{
}
