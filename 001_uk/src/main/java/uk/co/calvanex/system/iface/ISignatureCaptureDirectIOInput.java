/*
 * Exposes a signature-capture direct IO input as an event number, integer data and an untyped
 * object.
 */
package uk.co.calvanex.system.iface;

public interface ISignatureCaptureDirectIOInput extends IInputEx {
	public int getEventNumber();
	public int getData();
	public Object getObject();
}
