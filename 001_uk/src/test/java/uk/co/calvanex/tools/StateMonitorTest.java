/*
 * Drives a StateMonitor directly with one state change, two PPI calls and termination, using the
 * default threshold and flush period. It then reads the log file back to check that both calls
 * were written.
 */
package uk.co.calvanex.tools;

import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.event.PPICalledEvent;
import uk.co.calvanex.system.iface.IState;

/**
 * The state log that StateManagerLogger writes through a StateMonitor.
 */
public class StateMonitorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A state named start; every other getter returns null, because the monitor only receives it
	 * as the new state value.
	 */
	static class State implements IState {
		public String getName() { return "start"; }
		public String getHelpRef() { return null; }
		public String getPrompt() { return null; }
		public Vector getInputQueues() { return null; }
		public String getPicture() { return null; }
	}

	@Test
	public void theCallsStillBufferedAreWrittenWhenTheEngineTerminates() throws Exception {
		File log = new File(folder.getRoot(), "stateWatcher.log");
		StateMonitor monitor = new StateMonitor();
		// The settings StateManagerLogger gives it by default.
		monitor.setFilename(log.getPath());
		monitor.setFileThreshold(200);
		monitor.setToFileFlushFrequency(5000);
		monitor.propertyChange(new PropertyChangeEvent(this, "state", null, new State()));
		monitor.ppiCalled(new PPICalledEvent(this, "Keyboard.F1", null, null, 0));
		monitor.ppiCalled(new PPICalledEvent(this, "Keyboard.F2", null, null, 0));
		// With a threshold of 200 and a flush frequency of 5000, the two calls are still buffered
		// at this point, so terminated has to write them out.
		monitor.terminated();
		String text = new String(Files.readAllBytes(log.toPath()));
		// Each call is logged after a bar and ends in CRLF.
		assertTrue(text, text.contains("|Keyboard.F1\r\n"));
		assertTrue(text, text.contains("|Keyboard.F2\r\n"));
	}
}
