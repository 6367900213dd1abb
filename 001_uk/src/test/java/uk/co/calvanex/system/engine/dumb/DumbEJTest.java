/*
 * Checks that a DumbEJ, after leaving single-line mode, draws its full height again. A capturing
 * terminal driver records the row of every text write, and the second job must write exactly one
 * row per line of the three-line height.
 */
package uk.co.calvanex.system.engine.dumb;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import uk.co.calvanex.system.engine.output.OutputJob;

public class DumbEJTest {
	@Test
	public void journalDrawsItsHeightAgainAfterSingleLineIsTurnedOff() {
		final List<Integer> rows = new ArrayList<Integer>();
		// The fake driver reports a 25 by 80 screen and keeps only the row of each textAt call, so
		// the assertion counts writes.
		DumbTerm.registerDriver(new IDumbTerm() {
			public int getRows() { return 25; }
			public int getColumns() { return 80; }
			public void textAt(int row, int column, String text) { rows.add(row); }
			public void setCursor(int row, int column) {}
		});
		DumbEJ ej = new DumbEJ() {
			{
				// sharedData is set in the instance initializer, before any method runs, so
				// displayJob has a SharedData to work with.
				sharedData = new SharedData();
			}
		};
		ej.setWidth(20);
		ej.setHeight(3);
		try {
			ej.setSingleLine(true);
			ej.displayJob(new OutputJob("Sale 1.00", false), null);
			ej.setSingleLine(false);
			// Rows written in single-line mode are discarded, so only the second job's writes are
			// counted.
			rows.clear();

			ej.displayJob(new OutputJob("Sale 2.00", false), null);
		} finally {
			// The Console driver is registered again even when a call throws, so later tests do
			// not write through the capturing fake.
			DumbTerm.registerDriver(new Console());
		}

		// A height of 3 means three rows are written, whereas a count of one would mean the
		// journal still draws a single line.
		assertEquals(3, rows.size());
	}
}
