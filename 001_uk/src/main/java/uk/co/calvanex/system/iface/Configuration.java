package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.engine.PosEngine;
import uk.co.calvanex.system.engine.PosThread;
import uk.co.calvanex.system.error.FatalError;

//**************************************************************************
//************************************************************************** 
public class Configuration {

	//============================================================================
	// no instances
	//============================================================================
	private Configuration() {
	} // Configuration

	/**
	 * Used only while multiplePosEngines is false. Holds the engine for threads that have none of
	 * their own.
	 */
	private static IPosEngine sharedPosEngine;

	private static boolean multiplePosEngines = false;

	private static boolean started;

	//============================================================================
	// return configuration information.
	//============================================================================
	public static synchronized IConfigInfo getConfigInfo() {

		// from pos thread determine the 'current' pos engine
		IPosEngine tempPosEngine = PosThread.currentPosEngine();

		// Only the first call can create and register an engine for its own thread. Later threads
		// without one fall through to the shared engine or the error below.
		if (!started) {

			// if no current pos engine then create and register one
			if (tempPosEngine == null) {

				tempPosEngine = new PosEngine(false);
				PosThread.registerPosEngine(tempPosEngine);
			} // endif

			started = true;
		} // endif

		// multithreading NOT turned ON ?
		if (!multiplePosEngines) {

			// if we have NO current pos engine
			if (tempPosEngine == null) {

				// Created here if no shared engine exists yet, for example when multiple engines
				// were on during the first call.
				if (sharedPosEngine == null) {
					sharedPosEngine = new PosEngine(false);
				} // endif

				tempPosEngine = sharedPosEngine;

			} // endif

			// The shared engine follows the last caller. A thread with its own registered engine
			// replaces it, and threads without one then use that engine.
			sharedPosEngine = tempPosEngine; // re-save to identify current sharing

		} // endif

		// else a pos engine must be registered for this thread
		else if (tempPosEngine == null) {

			// With multiple engines on, every thread except one served by the first call must
			// register its own engine before calling.
			throw new FatalError(new NullPointerException(
					"No POS Engine registered for this thread"));

		} // endif

		return tempPosEngine;

	} // getConfigInfo

	//============================================================================
	// return configuration information.
	//============================================================================
	public static IDisplayInterface getDisplayInterface() {

		// Returns the same engine as getConfigInfo, since IConfigInfo extends IDisplayInterface.
		return getConfigInfo();

	} // getDisplayInterface

	//============================================================================
	// return multiple pos engines state.
	//============================================================================
	public static boolean getMultiplePosEngines() {

		return multiplePosEngines;

	} // getMultiplePosEngines

	//============================================================================
	// set multiple pos engines state.
	//============================================================================
	public static void setMultiplePosEngines(boolean _multiplePosEngines) {

		multiplePosEngines = _multiplePosEngines;

	} // setMultiplePosEngines

} // Configuration
