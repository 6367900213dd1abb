package uk.co.calvanex.system.jpos.herbert;

import uk.co.calvanex.system.devsim.LineDisplay;

/*
 * Simulated line display used in live weigh mode, reporting four rows.
 */
public class DummyLiveWeighLineDisplay extends LineDisplay {

	/**
	 * Fixed at four rows for live weigh mode.
	 */
	@Override
	public int getDeviceRows() {
		return 4;
	}
}
