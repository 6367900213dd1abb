/*
 * Flattens an output job into plain text: each instruction's string form is appended in order, and
 * newline instructions become '\n' characters.
 */
package uk.co.calvanex.system.controls;

import java.util.Enumeration;

import uk.co.calvanex.system.engine.output.NewLineInstruction;
import uk.co.calvanex.system.iface.IOutputInstruction;
import uk.co.calvanex.system.iface.IOutputJob;

public class FormatHelper {
	public String extractString(IOutputJob job) {
		Enumeration instructions = job.instructions();
		StringBuffer buffer = new StringBuffer();
		while (instructions.hasMoreElements()) {
			IOutputInstruction instruction = (IOutputInstruction)instructions.nextElement();
			if (instruction instanceof NewLineInstruction)
				buffer.append('\n');
			else
				buffer.append(instruction.toString());
		}
		// Trailing newlines are trimmed, so "ab" followed by two newline instructions gives
		// "ab\n\n" and then "ab".
		String s = buffer.toString();
		// Strip trailing newlines
		while (s.length() > 0 && s.lastIndexOf('\n') == s.length()-1)
			s = s.substring(0,s.length()-1);
		return s;
	}
}
