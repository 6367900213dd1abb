/*
 * Marker type: an IInput that adds no members of its own.
 */
package uk.co.calvanex.system.iface;

public interface IDeviceInput extends IInput {

} // IDeviceInput
