/*
 * Checks that DecoratedString holds text back until a line ends, then turns its escape sequences
 * into lines six characters wide.
 */
package uk.co.calvanex.system.devsim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DecoratedStringTest {

	@Test
	public void escapeSequencesAreWorkedOutWhenTheLineEnds() {
		DecoratedString s = new DecoratedString();
		s.append("\u001b|rAab\u001b|bC");
		// Nothing has ended in a new line yet, so no line is taken.
		assertEquals(0, s.takeLines(6).length);
		s.append("c\n\u001b|2lF\u001b|100P\nbefore\u001b|3Bafter\n");
		assertArrayEquals(new String[] { "   abc", "", "", "------", "before", "[bitmap 3]", "after" },
				s.takeLines(6));
	}
}
