package uk.co.calvanex.system.codegen2.makeiface;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.codegen2.GeneratorRun;
import uk.co.calvanex.system.iface.ICurrency;

public class MakeInterfaceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * MakeInterface with the shipped codegen2.cfg and codegen2.properties, on the store server's
	 * schema, writes the codegen2.test sample that the till's callers use, and it compiles.
	 */
	@Test
	public void writesTheDepartmentSampleFromTheStoreServersSchema() throws Exception {
		File dir = folder.getRoot();
		String db = "file:" + new File(dir, "db/beanstore").getPath();
		Class.forName("org.hsqldb.jdbcDriver");
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:" + db, "sa", "");
				Statement s = c.createStatement();
				Scanner schema = new Scanner(resource("schema/beanstore.sql"), "ISO-8859-1")) {
			schema.useDelimiter(";");
			while (schema.hasNext()) {
				String sql = schema.next().replaceAll("(?m)^\\s*--.*$", "").trim();
				if (sql.length() > 0)
					s.execute(sql);
			}
			s.execute("SHUTDOWN");
		}
		Files.copy(resource("codegen2/codegen2.properties"), new File(dir, "codegen2.properties").toPath());

		GeneratorRun.run(dir, Arrays.asList("-Dbeanstore.Beanstore.protocol=hsqldb", "-Dbeanstore.Beanstore.dbname=" + db),
				MakeInterface.class.getName(), "-makeinterfaces", "-d", "classes", "codegen2/codegen2.cfg");
		File out = new File(dir, "out");
		GeneratorRun.compile(new File(dir, "uk"), out);

		ClassLoader loader = GeneratorRun.loader(out);
		Class<?> department = loader.loadClass("uk.co.calvanex.system.codegen2.test.IDepartment");
		Class<?> lookup = loader.loadClass("uk.co.calvanex.system.codegen2.test.db.IDepartmentLookup");
		assertEquals(int.class, department.getMethod("getNumber").getReturnType());
		assertEquals(String.class, department.getMethod("getName").getReturnType());
		assertEquals(ICurrency.class.getName(), department.getMethod("getMaxValue").getReturnType().getName());
		assertEquals(department, lookup.getMethod("fetchEqual", int.class).getReturnType());
		assertEquals(department, lookup.getMethod("fetchEmpty").getReturnType());
		assertEquals(department, lookup.getMethod("fetchAll").getReturnType().getComponentType());
		lookup.getMethod("post", department);
		loader.loadClass("uk.co.calvanex.system.codegen2.test.server.Beanstore.DepartmentServer");
	}

	private static InputStream resource(String name) {
		return MakeInterfaceTest.class.getClassLoader().getResourceAsStream(name);
	}
}
