/*
 * Parses the text form of a scanner input with InputWrapper and checks that the scan data type and
 * source name came through. It then expects exactly the same text back when the input is turned
 * into a string again.
 */
package uk.co.calvanex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IScannerInput;

public class InputWrapperTest {
	@Test
	public void scannerInputSurvivesItsTextForm() {
		String text = "ScannerInput=\"5012345678900\"{changed=true,scanData=5012345678900,scanDataLabel=5012345678900,"
				+ "scanDataType=104,sourceName=Scanner,stringValue=5012345678900,visible=true}";
		IInput input = InputWrapper.createInputFromString(text);
		assertTrue(input instanceof IScannerInput);
		assertEquals(104, ((IScannerInput) input).getScanDataType());
		assertEquals("Scanner", input.sourceName());
		assertEquals(text, InputWrapper.getStringRepresentation(input));
	}
}
