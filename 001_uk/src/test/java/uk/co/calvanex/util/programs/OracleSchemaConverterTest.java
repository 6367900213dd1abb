package uk.co.calvanex.util.programs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OracleSchemaConverter on a DDL file made here.
 */
public class OracleSchemaConverterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void oracleScriptKeepsTheQuotesOfAQuotedDefault() throws Exception {
		File in = folder.newFile("in.sql");
		Files.write(in.toPath(), Arrays.asList("CREATE TABLE T(", "FLAG CHAR(1) DEFAULT 'N' NOT NULL", ")", "/"));
		File out = new File(folder.getRoot(), "out.sql");
		new OracleSchemaConverter(new String[] { "-oracle", "-file", out.getPath(), in.getPath() }).process();
		assertEquals(Arrays.asList("CREATE TABLE T(FLAG CHAR(1) DEFAULT 'N' NOT NULL);"), Files.readAllLines(out.toPath()));
	}
}
