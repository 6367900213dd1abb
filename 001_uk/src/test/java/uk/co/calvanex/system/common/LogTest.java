/*
 * Sets the default zone to New York, writes one line through Log and checks two things. The
 * default zone must be unchanged afterwards. The line's stamp must fall between UK times taken
 * before and after, formatted with BSumTime, which shows that Log stamps lines in UK time.
 */
package uk.co.calvanex.system.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void loggingLeavesTheDefaultTimeZoneAsItWas() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			File file = new File(dir.getRoot(), "test.log");
			// The fixed-width pattern puts the largest unit first, so string order matches time
			// order in the comparisons below.
			SimpleDateFormat uk = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			uk.setTimeZone(new BSumTime());
			String before = uk.format(new Date());
			Log log = new Log(file.getPath());
			log.log("served");
			log.close();
			String after = uk.format(new Date());

			assertEquals("America/New_York", TimeZone.getDefault().getID());
			String line = new String(Files.readAllBytes(file.toPath()));
			// Stamped in UK time: between the UK times read before and after.
			assertTrue(line, line.compareTo(before) >= 0 && line.compareTo(after + " served") <= 0 && line.endsWith(" served" + System.lineSeparator()));
		} finally {
			// Restores the default zone in finally, so it is put back even when an assertion
			// fails.
			TimeZone.setDefault(saved);
		}
	}
}
