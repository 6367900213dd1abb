/*
 * Feeds small strings through ParseHTML and walks the enumeration it returns. A tag that follows a
 * comment ended by "--->", or follows a bare ampersand, must still come out with its name and
 * attributes.
 */
package uk.co.calvanex.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.StringReader;
import java.util.Enumeration;

import org.junit.Test;

public class ParseHTMLTest {
	@Test
	public void aCommentClosedByThreeDashesEndsThere() throws Exception {
		// Neither the comment nor the newline after it may yield an element: the tag comes first
		// and is the last.
		Enumeration e = new ParseHTML(new StringReader("<!-- tills --->\n<till id=\"1\">")).elements();
		ParseHTMLItem item = (ParseHTMLItem) e.nextElement();
		assertEquals("till", item.name());
		assertEquals("1", item.attrib("id"));
		assertFalse(e.hasMoreElements());
	}

	@Test
	public void aBareAmpersandIgnoredLeavesTheTagsAfterIt() throws Exception {
		Enumeration e = new ParseHTML(new StringReader("Fish & chips<till id=\"1\">"), false, false, true).elements();
		// The element before the tag is skipped without checking it.
		e.nextElement();
		ParseHTMLItem item = (ParseHTMLItem) e.nextElement();
		assertEquals("till", item.name());
		assertEquals("1", item.attrib("id"));
	}
}
