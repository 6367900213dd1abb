/*
 * Writes each document to a temporary file, runs XMLValidate with stdout and stderr captured into
 * one buffer, and looks for the verdict in that text.
 */
package uk.co.calvanex.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XMLValidate checks a file against an XSD it finds on the class path.
 */
public class XMLValidateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aFileIsReportedValidOnlyWhenItsValuesFitTheSchema() throws Exception {
		assertTrue(validate("<Department><name>Food</name><number>7</number></Department>")
			.contains("validates against xmlvalidate-department.xsd"));
		// validates against is not part of cannot be validated against, so the two checks cannot
		// both pass on one message.
		assertTrue(validate("<Department><name>Food</name><number>seven</number></Department>")
			.contains("cannot be validated against xmlvalidate-department.xsd"));
	}

	private String validate(String xml) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream saveOut = System.out;
		PrintStream saveErr = System.err;
		System.setOut(new PrintStream(out, true));
		// Both streams go to the same buffer, so the verdict is found whichever stream it is
		// printed on.
		System.setErr(new PrintStream(out, true));
		try {
			XMLValidate.main(new String[] { "-input", file.getPath(), "-schema", "xmlvalidate-department.xsd" });
		} finally {
			System.setOut(saveOut);
			System.setErr(saveErr);
		}
		return out.toString();
	}
}
