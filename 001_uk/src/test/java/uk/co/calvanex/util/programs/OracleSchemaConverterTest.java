/*
 * Feeds OracleSchemaConverter a one-table DDL file ending in "/", once with -oracle and once
 * without. The Oracle output is compared as text. The other output is an HSQLDB script whose third
 * line is run in an in-memory HSQLDB database, where binary values are stored and read back.
 */
package uk.co.calvanex.util.programs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
		// The multi-line CREATE TABLE comes out as one line ending in a semicolon, with 'N' still
		// quoted.
		assertEquals(Arrays.asList("CREATE TABLE T(FLAG CHAR(1) DEFAULT 'N' NOT NULL);"), Files.readAllLines(out.toPath()));
	}

	@Test
	public void hsqldbScriptStoresRawAndLongRawColumnsAsBinary() throws Exception {
		File in = folder.newFile("in.sql");
		Files.write(in.toPath(), Arrays.asList("CREATE TABLE T(", "KEYS RAW(4),", "IMAGE LONG RAW", ")", "/"));
		File out = new File(folder.getRoot(), "out.script");
		new OracleSchemaConverter(new String[] { "-file", out.getPath(), in.getPath() }).process();
		Class.forName("org.hsqldb.jdbcDriver");
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:raw", "sa", "")) {
			// Only the script's third line is run; the test takes it to be the CREATE TABLE.
			conn.createStatement().execute(Files.readAllLines(out.toPath()).get(2));
			PreparedStatement insert = conn.prepareStatement("INSERT INTO T VALUES(?,?)");
			// Four bytes fill RAW(4) exactly; the two bytes for LONG RAW must come back unchanged
			// as well.
			insert.setBytes(1, new byte[] { 1, 2, 3, 4 });
			insert.setBytes(2, new byte[] { 5, 6 });
			insert.execute();
			ResultSet rs = conn.createStatement().executeQuery("SELECT KEYS, IMAGE FROM T");
			rs.next();
			assertEquals(Arrays.toString(new byte[] { 1, 2, 3, 4 }), Arrays.toString(rs.getBytes(1)));
			assertEquals(Arrays.toString(new byte[] { 5, 6 }), Arrays.toString(rs.getBytes(2)));
		}
	}
}
