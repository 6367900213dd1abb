/*
 * Configures one project appender at a time through log4j's DOMConfigurator, logs through the
 * project's loggers, and checks where each event ends up. The appenders covered are a rolling
 * file, a backup file, an audit filter, an error window, a UDP monitor and an HTTP monitor; the
 * nanosecond layout is also checked on its own. configure puts the appender under test on the root
 * logger, with the project's logger factory. The teardown resets log4j, drops the registered
 * instance, disposes frames and stops leftover notification threads, so each test starts fresh.
 */
package uk.co.calvanex.system.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.xml.DOMConfigurator;
import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import uk.co.calvanex.system.engine.ErrorLog;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IAuditSupport;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.util.Suicide;

/**
 * Each appender is configured as log4j.xml configures one, and is sent an event through the
 * project's loggers.
 */
public class LogAppendersTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void noFixedPorts() {
		// Port 0 lets the system pick a free port, so components loaded by the logging layer don't
		// clash with fixed ports on the test machine.
		System.setProperty("jmx.port", "0");
		System.setProperty("beanstore.client.jmxXmlPort", "0");
	}

	@After
	public void reset() {
		// This removes the appender that configure added, so the next test's events reach only its
		// own appender.
		LogManager.resetConfiguration();
		InstanceThread.unregisterInstance();
		for (Frame frame : Frame.getFrames())
			frame.dispose();
		// Notification appender threads can outlive resetConfiguration, so they are stopped by
		// name.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("NotificationAppender"))
				Suicide.stop(thread);
	}

	@Test
	public void startupRollingFileAppenderRollsTheLastRunsLogAndTimesEventsToTheNanosecond() throws Exception {
		File log = new File(dir.getRoot(), "errlog.out");
		// This stands for the log that the previous run left behind.
		Files.write(log.toPath(), "last run\n".getBytes());
		configure("<appender name='a' class='uk.co.calvanex.system.logging.StartupRollingFileAppender'>"
			+ "<param name='File' value='" + log + "'/>"
			+ "<layout class='uk.co.calvanex.system.logging.NanosecPatternLayout'>"
			+ "<param name='ConversionPattern' value='%d %p %m%n'/></layout></appender>");

		logger("till").logInfo("this run");

		assertEquals("last run\n", read(new File(dir.getRoot(), "errlog.out.1")));
		// The nanosecond layout prints nine fraction digits after the comma, where log4j's own
		// layout prints three.
		assertTrue(read(log), read(log).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{9} INFO this run\n"));
	}

	@Test
	public void nanosecPatternLayoutPrintsTheFractionOfTheWallClockSecond() throws Exception {
		// Both fields are static and shared with every other layout, so they are saved here and
		// restored in the finally block.
		long startTime = NanosecPatternLayout.startTime;
		long adjustNanoTime = NanosecPatternLayout.adjustNanoTime;
		try {
			// Started at 12:00:00.700, half a second ago: the time is now 12:00:01.2.
			NanosecPatternLayout.startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2024-03-01 12:00:00.700").getTime();
			// The elapsed time is System.nanoTime() minus adjustNanoTime, which is 0.5 s. Added to
			// the 12:00:00.700 start, that gives 12:00:01.200, so the tenths digit has to be 2.
			NanosecPatternLayout.adjustNanoTime = System.nanoTime() - 500000000L;

			// Passing null works because this converter takes the time from the clock fields, not
			// from the event.
			String time = new NanosecPatternLayout.MyConverter().convert(null);

			assertTrue(time, time.startsWith("2024-03-01 12:00:01,2"));
		} finally {
			NanosecPatternLayout.startTime = startTime;
			NanosecPatternLayout.adjustNanoTime = adjustNanoTime;
		}
	}

	@Test
	public void nanosecPatternLayoutReadsADateOptionInsteadOfPrintingIt() {
		NanosecPatternLayout layout = new NanosecPatternLayout();
		// The ISO8601 option is consumed as part of the date pattern, so the output still has the
		// nine-digit fraction and no leftover option text.
		layout.setConversionPattern("%d{ISO8601} %m");

		String line = layout.format(new LoggingEvent("till", Logger.getLogger("till"), Level.INFO, "this run", null));

		assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{9} this run"));
	}

	@Test
	public void backupFileAppenderKeepsTheLastRunsLogAsBakAndPrefixesTheHostName() throws Exception {
		File log = new File(dir.getRoot(), "till.log");
		Files.write(log.toPath(), "last run\n".getBytes());
		configure("<appender name='a' class='uk.co.calvanex.system.logging.BackupFileAppender'>"
			+ "<param name='File' value='" + log + "'/>"
			+ "<layout class='uk.co.calvanex.system.logging.snmp.V21PatternLayout'>"
			+ "<param name='ConversionPattern' value=' %p %m%n'/></layout></appender>");

		logger("till").logWarn("this run");

		// The old log is kept under the same base name with the extension changed to .bak.
		assertEquals("last run\n", read(new File(dir.getRoot(), "till.bak")));
		// Only the first label of the host name is expected, so "till1.shop.local" would give
		// "till1".
		String host = InetAddress.getLocalHost().getHostName().split("\\.")[0];
		// The conversion pattern starts with a space, and the layout puts the short host name
		// before it.
		assertEquals(host + " WARN this run\n", read(log));
	}

	@Test
	public void auditingAppenderPassesOnlyAuditEventsToTheAuditSupport() throws Exception {
		// The service manager is looked up per instance, so the thread needs a registered instance
		// before the audit service can be added.
		InstanceThread.registerInstance(Instance.createNewInstance());
		final List<String> audited = new ArrayList<String>();
		ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).addServiceObject(new AuditTrail(audited));
		configure("<appender name='a' class='uk.co.calvanex.system.logging.AuditingAppender'>"
			+ "<layout class='org.apache.log4j.PatternLayout'><param name='ConversionPattern' value='%p %m'/></layout>"
			+ "</appender>");

		ILogHandler log = logger("till");
		log.logError("not audited");
		log.logAudit("drawer opened");

		// Only the audit-level event arrives, formatted by "%p %m" as its level and then its
		// message.
		assertEquals(List.of("AUDIT drawer opened"), audited);
	}

	@Test
	public void errorWindowAppenderShowsEventsInTheErrorLogWindow() throws Exception {
		Assume.assumeFalse("the error window is a frame", GraphicsEnvironment.isHeadless());
		configure("<appender name='a' class='uk.co.calvanex.system.logging.ErrorWindowAppender'>"
			+ "<layout class='org.apache.log4j.PatternLayout'><param name='ConversionPattern' value='%p %m%n'/></layout>"
			+ "</appender>");

		// Ten events before the window's first paint: the tenth brings the scroll bar up to date.
		for (int i = 0; i < 10; i++)
			logger("till").logError("printer offline");

		ErrorLog.ErrorWindow window = null;
		for (Frame frame : Frame.getFrames())
			if (frame instanceof ErrorLog.ErrorWindow)
				window = (ErrorLog.ErrorWindow) frame;
		// The window is expected to be open already. If no ErrorWindow frame was found, window is
		// still null and this line throws.
		assertTrue(window.isShowing());
		Field field = ErrorLog.ErrorWindow.class.getDeclaredField("vector");
		field.setAccessible(true);
		Vector lines = (Vector) field.get(window);
		// The window fills its list in the background, so this waits up to five seconds (50 polls
		// of 100 ms) for all ten lines.
		for (int i = 0; i < 50 && lines.size() < 10; i++)
			Thread.sleep(100);
		// The stored line has no trailing newline, even though the pattern ends in %n.
		assertEquals("ERROR printer offline", lines.firstElement());
		field = ErrorLog.ErrorWindow.class.getDeclaredField("scrollbarValue");
		field.setAccessible(true);
		assertEquals("the view starts at the first line", 0, field.getInt(window));
	}

	/** Configures a NotificationAppender for the named monitor and returns the monitor's socket. */
	private static DatagramSocket notificationAppenderTo(String monitorName) throws Exception {
		DatagramSocket monitor = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// With a timeout, a missing packet fails the receive after ten seconds instead of hanging
		// the test.
		monitor.setSoTimeout(10000);
		configure("<appender name='a' class='uk.co.calvanex.system.logging.NotificationAppender'>"
			+ "<param name='Monitor' value='" + monitorName + "'/><param name='DEFAULT_PORT' value='" + monitor.getLocalPort() + "'/>"
			+ "</appender>");
		return monitor;
	}

	/** The next event that a NotificationAppender sent to the monitor; closes the monitor. */
	private static LoggingEventContext receive(DatagramSocket monitor) throws Exception {
		// 65536 bytes holds any UDP datagram, so a serialized event cannot be cut short.
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		monitor.receive(packet);
		monitor.close();
		// The appender sends the event context as one Java-serialized object per datagram.
		return (LoggingEventContext) new ObjectInputStream(
			new ByteArrayInputStream(packet.getData(), 0, packet.getLength())).readObject();
	}

	@Test
	public void notificationAppenderSendsTheEventTypeAndCodeOfTheMessage() throws Exception {
		DatagramSocket monitor = notificationAppenderTo("127.0.0.1");

		logger("till").logAlert("2#2045:queue reader back stop");

		LoggingEventContext event = receive(monitor);
		// The event type and error code are both expected to come from the text of the alert
		// message.
		assertEquals(2, event.getEventType());
		assertEquals(IAlert.QUEUE_READER_BACK_STOP, event.getErrorCode());
		assertEquals(VLogLevel.ALERT, event.getLoggingEvent().getLevel());
		assertFalse(event.getHostName().isEmpty());
	}

	@Test
	public void notificationAppenderSendsOnceTheMonitorsNameResolvesAgain() throws Exception {
		// The .invalid top-level domain is reserved and never resolves, so the appender starts
		// with a monitor it cannot reach.
		DatagramSocket monitor = notificationAppenderTo("monitor.invalid");
		// The monitor's name does not resolve for a while, with nothing to send, and then does.
		Thread.sleep(1000);
		((NotificationAppender) LogManager.getRootLogger().getAppender("a")).setMonitor("127.0.0.1");

		logger("till").logAlert("2#2045:queue reader back stop");

		LoggingEventContext event = receive(monitor);
		assertEquals(IAlert.QUEUE_READER_BACK_STOP, event.getErrorCode());
	}

	@Test
	public void servletNotificationAppenderSendsPastAnEmptyBackupFile() throws Exception {
		// A crash while the backup was written leaves it empty.
		File backup = dir.newFile("notification.ser");
		final BlockingQueue<byte[]> posts = new LinkedBlockingQueue<byte[]>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every request body is queued for the test. Length -1 tells HttpServer the 200 reply has
		// no body.
		server.createContext("/", exchange -> {
			posts.add(exchange.getRequestBody().readAllBytes());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			configure("<appender name='a' class='uk.co.calvanex.system.logging.ServletNotificationAppender'>"
				+ "<param name='Url' value='http://127.0.0.1:" + server.getAddress().getPort() + "/logging/EventMonitor'/>"
				+ "<param name='BackupFilename' value='" + backup + "'/></appender>");

			logger("till").logAlert("2#2045:queue reader back stop");

			// The post may come from a background thread, so the test waits up to fifteen seconds
			// for it.
			byte[] post = posts.poll(15, TimeUnit.SECONDS);
			assertTrue("the event is posted", post != null);
			LoggingEventContext event = (LoggingEventContext) new ObjectInputStream(new ByteArrayInputStream(post)).readObject();
			assertEquals(IAlert.QUEUE_READER_BACK_STOP, event.getErrorCode());
		} finally {
			server.stop(0);
		}
	}

	/** The appender under test on the root logger, everything else as in log4j.xml. */
	private static void configure(String appender) {
		// The root logger takes every level, and the project's logger factory builds the loggers,
		// so logger() gets loggers that implement ILogHandler.
		new DOMConfigurator().doConfigure(new StringReader(
			"<!DOCTYPE log4j:configuration SYSTEM 'log4j.dtd'><log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>" + appender
			+ "<root><priority value='all'/><appender-ref ref='a'/></root>"
			+ "<categoryFactory class='uk.co.calvanex.system.logging.VLoggerFactory'/>"
			+ "</log4j:configuration>"), LogManager.getLoggerRepository());
	}

	private static ILogHandler logger(String name) {
		return (ILogHandler) VLoggerFactory.getLogger(name);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** The audit service, as a page would place one: it keeps what it is given. */
	private static class AuditTrail implements IAuditSupport {
		private final List<String> audited;

		AuditTrail(List<String> audited) {
			this.audited = audited;
		}

		public String getName() {
			return "AuditSupport";
		}

		public void audit(String txt) {
			audited.add(txt);
		}

		public void auditPromptState(String stateName, String dataName) {}
		public void auditPromptApplication(String promptText) {}
		public void auditInputEvent(String stateName, IInput input) {}
		public void auditInputApplication(String cntrlName, IInput input) {}
		public void auditMessageAction(String msg, int retCode) {}
		public void auditLookup(String tableName, IData data) {}
		public void auditOther(String className, int state) {}
		public void auditOther(String className, int state, String detail) {}
		public void enable() {}
		public void disable() {}
	}
}
