/*
 * Exposes captured signature input as an array of AWT points plus one separate lift point.
 */
package uk.co.calvanex.system.iface;

import java.awt.Point;

public interface ISignatureCaptureInput extends IInputEx {
	public Point[] getPointArray();
	public Point getLiftPoint();
}
