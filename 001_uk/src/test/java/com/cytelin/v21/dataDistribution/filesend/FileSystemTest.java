/*
 * Checks that FileSystem.add throws IOException when the existing target under the base directory
 * cannot be removed.
 */
package com.cytelin.v21.dataDistribution.filesend;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytelin.v21.dataDistribution.delivery.LetterFactory;

public class FileSystemTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A target that cannot be removed (a non-empty directory) fails the add instead of passing as replaced. */
	@Test
	public void addFailsWhenTheOldTargetCannotBeRemoved() throws Exception {
		File base = folder.newFolder("base");
		File source = folder.newFile("source.txt");
		FileWriter w = new FileWriter(source);
		w.write("new");
		w.close();
		File target = new File(base, "x");
		target.mkdir();
		// The child file makes x a non-empty directory, so deleting x fails.
		new File(target, "child").createNewFile();
		try {
			// fail is reached only if add returns normally; the expected IOException ends the
			// test.
			new FileSystem(base).add("x", LetterFactory.getFileLetter(source));
			fail("add returned although x was not replaced");
		} catch (IOException expected) {
		}
	}
}
