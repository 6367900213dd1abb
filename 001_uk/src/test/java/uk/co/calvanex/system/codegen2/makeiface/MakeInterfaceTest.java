/*
 * Loads the shipped schema into an on-disk HSQLDB database with LoadData, shuts it, and copies
 * codegen2.properties into the working folder. It then runs MakeInterface in a child JVM whose
 * beanstore database options point at that file. The sources written under uk are compiled into
 * out and loaded through GeneratorRun.loader, so reflection sees the generated types rather than
 * built classes of the same name.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.codegen2.GeneratorRun;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.util.LoadData;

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
		LoadData.main(new String[] { "-filename", new File(getClass().getResource("/schema/beanstore.sql").toURI()).getPath(),
				"-target", "odbc", "-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb", "-dbname", db,
				"-user", "sa", "-password", "" });
		// Shutting the database writes it to disk and frees the files for the child JVM.
		DriverManager.getConnection("jdbc:hsqldb:" + db, "sa", "").createStatement().execute("SHUTDOWN");
		// The child runs with dir as its working directory, so this copy sits where it starts.
		Files.copy(getClass().getResourceAsStream("/codegen2/codegen2.properties"), new File(dir, "codegen2.properties").toPath());

		GeneratorRun.run(dir, Arrays.asList("-Dbeanstore.Beanstore.protocol=hsqldb", "-Dbeanstore.Beanstore.dbname=" + db),
				MakeInterface.class.getName(), "-makeinterfaces", "-d", "classes", "codegen2/codegen2.cfg");
		File out = new File(dir, "out");
		// Only the uk tree is compiled, which is where the generated packages are written.
		GeneratorRun.compile(new File(dir, "uk"), out);

		ClassLoader loader = GeneratorRun.loader(out);
		Class<?> department = loader.loadClass("uk.co.calvanex.system.codegen2.test.IDepartment");
		Class<?> lookup = loader.loadClass("uk.co.calvanex.system.codegen2.test.db.IDepartmentLookup");
		assertEquals(int.class, department.getMethod("getNumber").getReturnType());
		assertEquals(String.class, department.getMethod("getName").getReturnType());
		// The names are compared rather than the Class objects: the generated loader's parent is
		// the platform loader, so its ICurrency is a different Class object from the test's own.
		assertEquals(ICurrency.class.getName(), department.getMethod("getMaxValue").getReturnType().getName());
		assertEquals(department, lookup.getMethod("fetchEqual", int.class).getReturnType());
		assertEquals(department, lookup.getMethod("fetchEmpty").getReturnType());
		// fetchAll returns an array, so its component type is checked.
		assertEquals(department, lookup.getMethod("fetchAll").getReturnType().getComponentType());
		// getMethod throws NoSuchMethodException when post(IDepartment) is missing, and that
		// failure is the check.
		lookup.getMethod("post", department);
		loader.loadClass("uk.co.calvanex.system.codegen2.test.server.Beanstore.DepartmentServer");
	}
}
