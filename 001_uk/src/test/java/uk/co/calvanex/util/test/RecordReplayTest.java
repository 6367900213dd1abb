package uk.co.calvanex.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Records a session of TypedNote (a click in its field, "abc", a click on OK) into a JUnit
 * source, compiles it and replays it: the replayed program writes the same note. Needs a display.
 */
public class RecordReplayTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void recordedSessionReplaysTheSameInput() throws Exception {
		File centres = new File(dir.getRoot(), "centres.txt");
		Process recording = java("", "-Dreplay=NoteReplay", "-Dnote=recorded.txt",
				"-Dcentres=" + centres, Record.class.getName(), TypedNote.class.getName());
		try {
			for (int i = 0; i < 300 && centres.length() == 0; i++)
				Thread.sleep(100);
			String[] xy = new String(Files.readAllBytes(centres.toPath()), "UTF-8").trim().split("\\s+");
			Robot robot = new Robot();
			robot.setAutoDelay(50);
			click(robot, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			robot.delay(500);
			for (int key : new int[] {KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_C}) {
				robot.keyPress(key);
				robot.keyRelease(key);
			}
			robot.delay(500);
			click(robot, Integer.parseInt(xy[2]), Integer.parseInt(xy[3]));
			assertTrue("the recorded program did not end", recording.waitFor(30, TimeUnit.SECONDS));
		} finally {
			recording.destroyForcibly();
		}
		assertEquals("abc", read("recorded.txt"));
		String script = read("NoteReplay.java");
		assertTrue(script, script.contains("keyType(\"abc\");") && script.trim().endsWith("}"));

		File classes = dir.newFolder("classes");
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		int status = ToolProvider.getSystemJavaCompiler().run(null, errors, errors, "-d", classes.getPath(),
				"-cp", System.getProperty("java.class.path"), new File(dir.getRoot(), "NoteReplay.java").getPath());
		assertEquals(errors.toString(), 0, status);

		Process replay = java(classes.getPath() + File.pathSeparator, "-Dnote=replayed.txt",
				"-Dcentres=" + centres, "NoteReplay");
		try {
			// Replay's Robot waits after each event for an idle event queue (up to 10 s each on
			// Xvfb): the replay takes from 30 s to over 90 s here.
			assertTrue("the replay did not end", replay.waitFor(240, TimeUnit.SECONDS));
		} finally {
			replay.destroyForcibly();
		}
		assertEquals("abc", read("replayed.txt"));
	}

	/** Starts a JVM in the temporary folder, with this test's classpath after classpathStart. */
	private Process java(String classpathStart, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(classpathStart + System.getProperty("java.class.path"));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).directory(dir.getRoot()).redirectErrorStream(true)
				.redirectOutput(new File(dir.getRoot(), "run" + System.nanoTime() + ".log")).start();
	}

	private static void click(Robot robot, int x, int y) {
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	private String read(String name) throws Exception {
		File file = new File(dir.getRoot(), name);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}
}
