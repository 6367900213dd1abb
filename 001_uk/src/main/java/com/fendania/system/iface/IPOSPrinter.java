/*
 * Adds slip-printing settings to the base printer interface: lines fed at the start, the maximum
 * number of slip lines and an advance flag.
 */
package com.fendania.system.iface;

public interface IPOSPrinter extends uk.co.calvanex.system.iface.IPOSPrinter
{
	int getInitialLinesToFeed();
	void setInitialLinesToFeed(int aInitialLinesToFeed);

	int getSlipMaxLines();
	void setSlipMaxLines(int aLines);

  boolean getShouldAdvanceNextSlipPrint();
  void setShouldAdvanceNextSlipPrint(boolean aValue);
}
