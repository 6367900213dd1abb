/*
 * Numbered device indicators, each read or set to OFF (0), BLINK (1) or ON (2).
 */
package uk.co.calvanex.system.iface;

public interface IDeviceIndicators extends ISupport {

	public static final int OFF = 0;
	public static final int BLINK = 1;
	public static final int ON = 2;

	public int getIndicatorCount();

	public int getIndicator(int indicatorNumber);

	public void setIndicator(int indicatorNumber, int indicatorState);

} // IDeviceIndicators
