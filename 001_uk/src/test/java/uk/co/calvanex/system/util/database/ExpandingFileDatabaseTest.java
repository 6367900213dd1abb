/*
 * Exercises ExpandingFileDatabase on two cases: fetchNext after a deleted key that ended a leaf,
 * and records inserted after empty() still being found once the file is closed and reopened. Each
 * test builds its own store named Department in the rule's temporary folder.
 */
package uk.co.calvanex.system.util.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Enumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.codegen2.test.db.DepartmentKey;

/**
 * The default cache engine of a cached lookup: a B+ tree in one file.
 */
public class ExpandingFileDatabaseTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ExpandingFileDatabase create() throws Exception {
		ExpandingFileDatabase database = new ExpandingFileDatabase();
		database.create(new File(folder.getRoot(), "Department").getPath(), Boolean.TRUE);
		return database;
	}

	@Test
	public void fetchNextGoesOnToTheNextLeafWhenTheKeyWasItsLast() throws Exception {
		ExpandingFileDatabase database = create();
		for (int i = 1; i <= 5; i++)
			database.insert(new DepartmentKey(i), "department " + i);
		// Keys 1 to 3 are the first leaf and 4, 5 the next; 3 stays the separator once deleted.
		database.delete(new DepartmentKey(3), null);

		// Key 3 is gone, so the entry after it must come from the following leaf, which holds
		// department 4.
		Enumeration next = database.fetchNext(new DepartmentKey(3));
		assertTrue(next.hasMoreElements());
		assertEquals("department 4", ((FetchResult) next.nextElement()).data);
		database.close();
	}

	@Test
	public void recordsPostedAfterEmptyAreThereOnReopening() throws Exception {
		ExpandingFileDatabase database = create();
		for (int i = 1; i <= 300; i++)
			database.insert(new DepartmentKey(i), "department " + i);
		database.empty();
		for (int i = 1; i <= 300; i++)
			database.insert(new DepartmentKey(i), "renamed department " + i);
		database.close();

		// A fresh instance opened on the same path sees only what close left on disk, so each of
		// the 300 keys must hold its renamed value.
		database = new ExpandingFileDatabase();
		database.open(new File(folder.getRoot(), "Department").getPath());
		for (int i = 1; i <= 300; i++)
			assertEquals("renamed department " + i, database.fetchEqual(new DepartmentKey(i)));
		database.close();
	}
}
