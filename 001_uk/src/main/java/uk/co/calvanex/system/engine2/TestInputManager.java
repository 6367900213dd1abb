/*
 * Replays scripted input from XML test files into the engine, checks the engine's state with
 * asserts, and can instead record live input as a new test file. Callers ask readInputFile,
 * readRetcode, readIndex, readIndexes or readWeight for the next input. These all go through
 * readInputLine, which walks the XML stream and handles control elements such as include, if,
 * loop, sql and assert in place. It returns only at an input or weight element, and readInputFile
 * then turns the comma-separated line into an IInput. The manual flag decides which mode is live:
 * while it is true the readers return null or throw IOException, so input comes from real devices,
 * and with recording on the write methods append elements to input.out. Included files are kept on
 * parallel stacks, results go to summary and CSV files, and a failed assert normally takes a
 * screenshot, logs the include chain and calls Suicide.die.
 */
package uk.co.calvanex.system.engine2;

import com.cytelin.testing.BaseTest;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

import ognl.Ognl;
import ognl.OgnlException;

import uk.co.calvanex.system.common.GeneralRequestor;
import uk.co.calvanex.system.device.LineDisplay;
import uk.co.calvanex.system.devsim.PriceCalcScale;
import uk.co.calvanex.system.devsim.Scale;
import uk.co.calvanex.system.engine.BasicEJ;
import uk.co.calvanex.system.engine.IInpDevice;
import uk.co.calvanex.system.engine.ITaggedInput;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.engine.PosEngineFactory;
import uk.co.calvanex.system.engine.ProductSelectionInput;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.InvalidDateException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.FormatManagerFactory;
import uk.co.calvanex.system.factory2.InputManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.LanguageManagerFactory;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.ICacheChangedListener;
import uk.co.calvanex.system.iface.ICashDrawer;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IGenericLookup;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.iface.IMSRInput;
import uk.co.calvanex.system.iface.IPOSPrinter;
import uk.co.calvanex.system.iface.IProductSelectionInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.ISystemData;
import uk.co.calvanex.system.iface.IText;
import uk.co.calvanex.system.iface.IXMLInputFactory;
import uk.co.calvanex.system.iface.IXMLStreamReader;
import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.iface2.IAssertSupport;
import uk.co.calvanex.system.iface2.IDataManager;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IFormatManager;
import uk.co.calvanex.system.iface2.ILanguageManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.iface2.IServiceManager;
import uk.co.calvanex.system.iface2.ITestInputManager;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.util.ColorName;
import uk.co.calvanex.system.util.FontName;
import uk.co.calvanex.system.util.PropertyInfo;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.IsAssignable;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.ScaledNumber;
import uk.co.calvanex.util.Suicide;

/**
 * Deprecation warnings are silenced for the whole class, which calls deprecated APIs such as the
 * boxing constructors (new Integer, new Boolean, new Short) and BigDecimal.ROUND_HALF_UP.
 */
@SuppressWarnings("deprecation")
public class TestInputManager extends BasicManager implements ITestInputManager {

	/**
	 * Group an element falls into when it has no group attribute; initialize replaces both
	 * defaults from configuration. getToBeProcessedGroupTest also adds the default to an element's
	 * own groups, so listing the default group in the configured groups selects every element that
	 * is not excluded.
	 */
	private String defaultIncludeGroup = "all";
	private String defaultAssertGroup = "all";

	/**
	 * Configured include filter split by groups(): names without '!' go into the first array,
	 * names with a leading '!' go into the exclude array. An empty include array turns group
	 * filtering off entirely, excludes included.
	 */
	private String[] includeGroups;
	private String[] includeExcludeGroups;

	/**
	 * Same split for assert, clear and unitTest elements, taken from the assert-groups setting.
	 */
	private String[] assertGroups;
	private String[] assertExcludeGroups;

	ILogHandler log = IDebug.debug.getLogHandler(this.getClass().getName());
	/**
	 * Path of the script file being read now; it changes on every include and is restored from the
	 * filenames stack when that include ends.
	 */
	protected String filename;
	protected String group;
	/**
	 * Path shown on the progress screen; it is set to an included path only while includeCount is
	 * at most one, so it names the main script or a file that script includes directly.
	 */
	protected String mainFilename;
	/**
	 * Attributes of the current testfile element; they travel with filename through the include
	 * stacks and appear in summary lines.
	 */
	protected String revision;
	protected String scriptVersion;

	protected String title;
	protected String description;
	/**
	 * Stream under inputFile. inputFile stays null until readInputLine opens filename on first
	 * use, and playbackModeEnd and the exit element set it back to null when playback is over.
	 */
	protected FileInputStream fileInputStream;
	protected IXMLStreamReader inputFile;
	/**
	 * Reasons printed by saveMessage after the final message.
	 */
	private final List<WarningItem> warnings = new ArrayList<WarningItem>();

	/**
	 * These stacks, together with inputFiles, fileInputStreams, filenames and groups, save the
	 * including file's state: the include branch of readInputLine pushes all eight and the
	 * end-of-file branch pops all eight, so each stack holds one entry per open include level.
	 */
	private final Stack<String> revisions = new Stack<String>();
	private final Stack<String> scriptVersions = new Stack<String>();

	private final Stack<String> titles = new Stack<String>();
	private final Stack<String> descriptions = new Stack<String>();
	/**
	 * True between a loop start element and the end of a counted loop; while it is set, top-level
	 * includes bypass the processed-tests check and the group filter, so a looped include runs on
	 * each pass.
	 */
	protected boolean looping = false;

	private final Stack inputFiles = new Stack();

	private final Stack fileInputStreams = new Stack();

	protected Stack filenames = new Stack();

	protected Stack groups = new Stack();

	/**
	 * Millisecond time of the first named stat bucket switch, set once in readInputFile.
	 */
	private long startTime;
	/**
	 * A line read from the script but not yet consumed. readInputFile stores each freshly read
	 * line here and clears it once a caller accepts it, so a line whose source did not match the
	 * requested sources can be handed out on a later call instead of being read past.
	 */
	private String reuse;
	/**
	 * True while input comes from real devices; the readers then return null or throw IOException.
	 * openFile, play and replay clear it; readInputLine sets it at the end of the script, on open
	 * errors, while recording or at a manual element.
	 */
	private boolean manual = true;
	/**
	 * Sentinel loopCount for a loop element without a value attribute; readInputLine never
	 * decrements it, so such a loop replays until something else ends the run.
	 */
	private final static long LOOP_FOREVER = -2L;

	private long loopCount = LOOP_FOREVER;

	/**
	 * Timing buckets by name, each a Stat; currentStat is the one being timed, and it is switched
	 * when an input line carries a bucket name in its eighth field.
	 */
	private final Hashtable stats = new Hashtable();
	private Stat currentStat = null;
	private String statBucket = "unknown";

	private IDebugManager debugManager;
	private IRootData rootData;

	/**
	 * Static counter, shared by all instances, that numbers Stat objects in creation order; it is
	 * a short, so it wraps after 32767 buckets.
	 */
	static short bucketCount = 0;

	protected static final boolean CAN_BE_BLANK = true;
	protected static final boolean CANNOT_BE_BLANK = false;

	private IFormatManager formatManager = null;
	private ILanguageManager languageManager = null;
	private IDataManager dataManager = null;

	/**
	 * Hook into the running application for queries, screen inspection and simulated devices, set
	 * by setAssertSupport; most assert and recording paths call it.
	 */
	protected IAssertSupport assertSupport = null;

	/**
	 * numberOfAssertsPassed counts passes across all files of the run and is quoted in each pass
	 * or fail line; numberOfAssertsWarned numbers the warning screenshots.
	 */
	protected int numberOfAssertsPassed = 0;
	protected int numberOfAssertsWarned = 0;

	/**
	 * Recording settings read in initialize: whether live input is written to input.out, and the
	 * directory the control window saves test files to and plays them from.
	 */
	protected boolean recordInput = false;
	protected String recordInputDir = "tests";
	/**
	 * Base URL that processSubmit posts files to, followed by "/" and the servlet attribute.
	 */
	String serverURL = "http://localhost:8080/BeanstoreServer";
	protected FileOutputStream recordInputStream = null;

	protected PrintWriter recordInputWriter = null;
	/**
	 * replayingInput is set while input.out is replayed through replay.test, playingInput while a
	 * saved test is played from the control window, and stepping while playback pauses after each
	 * step.
	 */
	protected boolean replayingInput = false;
	protected boolean playingInput = false;
	protected boolean stepping = false;

	/**
	 * Report writers, each opened on first use in append mode in the fixed testing directory and
	 * flushed after every line.
	 */
	protected FileOutputStream summaryOutputStream = null;
	protected PrintWriter summaryPrintWriter = null;
	protected FileOutputStream failuresCsvOutputStream = null;
	protected PrintWriter failuresCsvPrintWriter = null;
	protected FileOutputStream summaryCsvOutputStream = null;
	protected PrintWriter summaryCsvPrintWriter = null;
	protected FileOutputStream retestOutputStream = null;
	protected PrintWriter retestPrintWriter = null;
	/**
	 * Current prompt text set by setPrompt; getPromptData renders it for recording and for prompt
	 * checks.
	 */
	protected IText prompt = null;
	/**
	 * XML reader factory from setXMLInputReaderStub; readInputLine falls back to manual input when
	 * it is null.
	 */
	protected IXMLInputFactory xmlif = null;
	/**
	 * Source name whose real input playback waits for. While it is set, readInputFile returns
	 * null; realInput clears it when an input with exactly this source name arrives.
	 */
	String waitingForRealInput = null;
	/**
	 * Modifiers of the element being processed: invertAssert flips an assert's expectation,
	 * warningAssert turns a failure without a throwable into a warning, and expectedAssert, set by
	 * a non-empty known attribute held in defectId, makes a passing check fail instead.
	 */
	protected boolean invertAssert;

	protected boolean warningAssert;
	protected boolean expectedAssert;

	protected String defectId;
	/**
	 * warningUnitAssert is copied from pendingWarningUnitAssert when a unit test starts, so the
	 * warning attribute of its unitTest element covers every failure raised while the test runs.
	 */
	protected boolean warningUnitAssert;
	protected boolean pendingWarningUnitAssert;
	/**
	 * Service objects looked up on first use by their getters and kept for the rest of the run.
	 */
	BasicEJ ej = null;
	BasicEJ transInfoEj = null;
	BasicEJ externalOrderEj = null;
	BasicEJ slej = null;

	/**
	 * Watchdog thread from assertStillRunning; iceBreakerStop asks it to end at its next wake-up,
	 * and assertStillRunning set to false through setAssertStillRunning stops readInputLine from
	 * resetting it.
	 */
	IceBreakerThread iceBreaker = null;
	boolean iceBreakerStop = false;
	boolean assertStillRunning = true;
	String device = null;
	String today = null;

	/**
	 * Paths of top-level includes already started, loaded at initialize from the processed-tests
	 * file and appended to as includes start; a non-empty set also makes setAssertSupport skip its
	 * header lines and the database reset.
	 */
	Properties previouslyProcessed = new Properties();
	String previouslyProcessedFilename = "processedtests.properties";
	/**
	 * Control window, created by openFile when recording is on.
	 */
	RecordingControlScreen recordingControlScreen = null;
	/**
	 * Line of the control window's text that the next element maps to; play resets it and
	 * readInputLine advances it.
	 */
	int elementIndex = 0;
	/**
	 * Format directory and name from setMessage, rendered as the prompt of lookup dialogs when
	 * recording and when checking them.
	 */
	private String formatDirectory;
	private String message;
	private final static BigDecimal ONE_THOUSAND = new BigDecimal("1000");
	private boolean checkweighSetOff = false;
	/**
	 * Timestamp format for summary and CSV lines.
	 */
	protected DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * When set by configuration, readInputLine opens a progress window on its first read of a
	 * script.
	 */
	private boolean testingProgressScreenRequired = false;

	private TestingProgressScreen testingProgressScreen = null;

	/**
	 * Count of beep calls, reset by a clear element named beeps and read by the beeps assert.
	 */
	private int numberOfBeeps = 0;

	ISystemData systemData = null;

	/**
	 * True while readInputLine passes over the body of an if element whose condition failed.
	 */
	private boolean skipping = false;

	/**
	 * Depth of includes: incremented at an include start element and decremented at its end
	 * element, which is read in the including file after the included one has run out.
	 */
	private int includeCount = 0;
	/**
	 * Variables for OGNL expressions, filled by store elements and passed as the context to
	 * Ognl.getValue with rootData as the root.
	 */
	private final Map ognlContext = new HashMap();
	/**
	 * Auto-quote rule for a store value: text made only of an optional minus sign, digits, dots
	 * and commas, such as "-1,234.50", is quoted and kept as a string; anything else is evaluated
	 * as an expression.
	 */
	private final static String REGEX_NUMBER = "^-?[\\d\\.,]+$";
	private int currentLineNumber = 0;

	/**
	 * debugMode makes a failure log a warning instead of ending the process; inputDelay is the
	 * minimum gap in milliseconds between inputs handed out, cast to short from the configured
	 * integer.
	 */
	private boolean debugMode;
	private short inputDelay;

	/**
	 * Thread started after each input is read, sleeping inputDelay; the next read waits until it
	 * has finished.
	 */
	private Thread inputTimerThread;
	/**
	 * unitTestClassName names the class of the unitTest element; skippingUnitTest, set when that
	 * element is filtered out by group, makes its param and end elements be ignored.
	 */
	String unitTestClassName = null;
	boolean skippingUnitTest = false;

	/**
	 * inUnitTest is true while a unit test thread runs, and readInputFile returns null during that
	 * time; currentUnitTest is the instance being configured or run.
	 */
	private boolean inUnitTest = false;
	private BaseTest currentUnitTest = null;

	/**
	 * Defaults for checking the prompt and title attributes of input elements: "true" fails on a
	 * mismatch, "warn" only warns and "false" skips the check. The record flags make recorded
	 * inputs carry assertPrompt or assertTitle attributes.
	 */
	private String assertInputPromptDefaultValue;
	private String assertInputTitleDefaultValue;
	private boolean recordAssertPromptInputAttribute;
	private boolean recordAssertTitleInputAttribute;
	/**
	 * When true, the control window shows included files inline and stepping pauses inside them;
	 * when false an include counts as a single step.
	 */
	private boolean expandIncludes;

	/**
	 * Finds the collaborating managers, reads every testing setting and loads the processed-tests
	 * list; the other methods use these managers and settings, so this runs first.
	 */
	public void initialize() {
		formatManager = FormatManagerFactory.findFormatManager(this);
		languageManager = LanguageManagerFactory.findLanguageManager(this);
		debugManager = DebugManagerFactory.findDebugManager(this);
		dataManager = DataManagerFactory.findDataManager(this);
		systemData = dataManager.getRootData().getSystemData();
		recordInput = NetworkConfig.getBoolean("beanstore.record.input", false);
		recordInputDir = NetworkConfig.getString("beanstore.record.input.dir", "tests");
		serverURL = NetworkConfig.getString("servletURL", "http://localhost:8080/BeanstoreServer");
		testingProgressScreenRequired = NetworkConfig.getBoolean("testing.progress.screen.required", false);

		// The same setting is parsed twice: "smoke, !slow" gives include groups {"smoke"} and
		// exclude groups {"slow"}.
		final String includeGroupsString = NetworkConfig.getString("testing.include.groups", "");
		includeGroups = groups(includeGroupsString, false);
		includeExcludeGroups = groups(includeGroupsString, true);

		final String assertGroupsString = NetworkConfig.getString("testing.assert.groups", "");
		assertGroups = groups(assertGroupsString, false);
		assertExcludeGroups = groups(assertGroupsString, true);

		defaultIncludeGroup = NetworkConfig.getString("testing.default.include.group", "all");
		defaultAssertGroup = NetworkConfig.getString("testing.default.assert.group", "all");

		debugMode = NetworkConfig.getBoolean("testing.debug.mode", false);
		inputDelay = (short) NetworkConfig.getInteger("testing.inputDelay", 0);

		// An invalid default is logged and replaced with "true".
		assertInputPromptDefaultValue = NetworkConfig.getString("testing.assert.inputPrompt.default", "true");
		if (!isInputTextAssertSettingValid(assertInputPromptDefaultValue)) {
			log.logError("testing.assert.inputPrompt.default must be true,false or warn not "
					+ assertInputPromptDefaultValue + " setting to true");
			assertInputPromptDefaultValue = "true";
		}

		assertInputTitleDefaultValue = NetworkConfig.getString("testing.assert.inputTitle.default", "true");
		if (!isInputTextAssertSettingValid(assertInputTitleDefaultValue)) {
			log.logError("testing.assert.inputTitle.default must be true,false or warn not "
					+ assertInputTitleDefaultValue + " setting to true");
			assertInputTitleDefaultValue = "true";
		}

		recordAssertPromptInputAttribute = NetworkConfig.getBoolean("testing.assert.inputPrompt.record", false);
		recordAssertTitleInputAttribute = NetworkConfig.getBoolean("testing.assert.inputTitle.record", false);
		expandIncludes = NetworkConfig.getBoolean("testing.expandIncludes", true);

		if (log.isLogTraceEnabled()) {
			log.logTrace("includeGroups=" + includeGroupsString);
			log.logTrace("assertGroups=" + assertGroupsString);
			log.logTrace("defaultIncludeGroup=" + defaultIncludeGroup);
			log.logTrace("defaultAssertGroup=" + defaultAssertGroup);
			log.logTrace("inputDelay=" + inputDelay);
			log.logTrace("assertInputPromptDefaultValue=" + assertInputPromptDefaultValue);
			log.logTrace("assertInputTitleDefaultValue=" + assertInputTitleDefaultValue);
			log.logTrace("recordAssertPromptInputAttribute=" + recordAssertPromptInputAttribute);
			log.logTrace("recordAssertTitleInputAttribute=" + recordAssertTitleInputAttribute);
		}

		rootData = dataManager.getRootData();
		// A missing processed-tests file is ignored, which leaves the set empty and marks the run
		// as a fresh start; any other read error fails the run.
		try {
			final InputStream inp = ConfigFileManagerFactory.findConfigFileManager(this).getBufferedInputStream(
					previouslyProcessedFilename);
			previouslyProcessed.load(inp);
			inp.close();
		} catch (final FileNotFoundException fnfe) {
		} catch (final IOException e) {
			assertFailed("", e);
		}
	}

	/**
	 * Splits a comma-separated group list and trims each name. With exclude false it keeps names
	 * without a '!' prefix; with exclude true it keeps the names that had one, minus the '!'. Null
	 * or exactly "all" gives an empty array, which turns filtering off, and so does an empty
	 * string, which yields no tokens.
	 */
	private String[] groups(final String string, final boolean exclude) {
		if (string == null || "all".equals(string)) {
			return new String[0];
		}
		final StringTokenizer st = new StringTokenizer(string, ",");
		final Vector groups = new Vector();
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if (token.startsWith("!")) {
				if (exclude) {
					groups.add(token.substring(1));
				}
				continue;
			}

			if (!exclude) {
				groups.add(token);
			}
		}
		return (String[]) groups.toArray(new String[0]);
	}

	/**
	 * Testing counts as active during playback or while recording.
	 */
	public boolean isTesting() {
		return !manual || recordInput;
	}

	/**
	 * Records one live input as an input element of input.out when recording is on; PosException
	 * inputs are never recorded. The element carries what readInputFile and processInput need to
	 * rebuild the input later: source, escaped value and class, plus optional checks against
	 * prompt, title and balance.
	 */
	public void writeOutputFile(final IInput inp) {
		if (inp instanceof PosException) {
			return;
		}
		final String sourceName = inp.sourceName();
		String s = sourceName;

		// An input from this source switches the manager into playback mode, even when recording
		// is off.
		if (s.equalsIgnoreCase("Keyboard.inputFile")) {
			manual = false;
		}
		if (recordInput) {
			// The first recorded input turns checkweigh off once for the rest of the run, as
			// readInputLine and play also do.
			if (!checkweighSetOff) {
				checkweighSetOff = true;
				if (assertSupport == null) {
					assertFailed("AssertSupport is null! (do not secure during recording)", new Exception());
				}
				assertSupport.setCheckweigh(false);
			}
			s = "  <input source=\"" + s;
			// A class other than plain Input is written as "source(class)", the form that case 0
			// of readInputFile splits back into source and class name.
			if (!inp.getClass().equals(Input.class)) {
				s += "(" + inp.getClass().getName() + ")";
			}
			s += "\" value=\"" + toXml(inp.stringValue(), true, true) + "\"";
			if (inp instanceof IProductSelectionInput) {
				final IProductSelectionInput productSelectionInput = (IProductSelectionInput) inp;
				s += " panelName=\"" + productSelectionInput.getPanelName() + "\"";
				s += " row=\"" + productSelectionInput.getRow() + "\"";
				s += " column=\"" + productSelectionInput.getColumn() + "\"";
			}
			if (sourceName.equals("Keyboard.total")) {
				final Object object = rootData.getValue("transaction.balance");
				if (object != null) {
					s += " balance=\"" + object.toString() + "\"";
				}
			}
			// changed and visible are written only when one of them is false, because processInput
			// supplies "true" for each one that is missing.
			if (!inp.isChanged() || !inp.isVisible()) {
				s += " changed=\"" + inp.isChanged() + "\" visible=\"" + inp.isVisible() + "\"";
			}
			// These sources are recorded with waitForRealInput, so playback pauses until the real
			// input with the same source arrives.
			if (sourceName.startsWith("CardAuthorization") || sourceName.startsWith("ExternalOrder")) {
				s += " waitForRealInput=\"true\"";
			}

			// The prompt shown at the time of the input is stored so playback can compare it
			// through checkPrompt.
			final String promptData = getPromptData();
			if (!promptData.equals("")) {
				s += " prompt=\"" + toXml(promptData, true, true) + "\"";
				if (recordAssertPromptInputAttribute) {
					s += " assertPrompt=\"true\"";
				}
			}

			// A form load also records the form's title, rendered through the TitleLabel format,
			// for checkTitle.
			if (sourceName.endsWith("Form.Loaded")) {
				if (assertSupport == null) {
					assertFailed("AssertSupport is null! (do not secure during recording)", new Exception());
				}
				final String title = assertSupport.getFormTitle();
				if (title != null && !title.equals("")) {
					s += " title=\"" + toXml(getFormatData("TitleLabel", title), true, true) + "\"";
					if (recordAssertTitleInputAttribute) {
						s += " assertTitle=\"true\"";
					}
				}
			}

			recordInput(s + "/>");
		}
	}

	/**
	 * Records a scale reading: weight is an integer in thousandths, written with three decimals,
	 * plus a unit name.
	 */
	public void writeWeight(final int weight, final int weightUnit) {
		if (recordInput) {
			recordInput("  <weight weight=\"" + weightString(weight) + "\" unit=\"" + weightUnit(weightUnit) + "\"/>");
		}
	}

	public void writeWeightError(final int errorCode, final int errorCodeExtended) {
		if (recordInput) {
			recordInput("  <weight errorCode=\"" + errorCode + "\" errorCodeExtended=\"" + errorCodeExtended + "\"/>");
		}
	}

	/**
	 * Divides by 1000 keeping three decimals: 1250 becomes 1250.000, then "1.250"; -5 gives
	 * "-0.005".
	 */
	private String weightString(final int weight) {
		BigDecimal bd = new BigDecimal("" + weight);
		bd = bd.setScale(3);
		bd = bd.divide(ONE_THOUSAND, 3, BigDecimal.ROUND_HALF_UP);
		return "" + bd;
	}

	/**
	 * Maps unit codes 1 to 4 to g, kg, oz and lb. Any other code is logged and written as its
	 * number, which processWeight rejects on playback.
	 */
	private String weightUnit(final int weightUnit) {
		switch (weightUnit) {
		case 1:
			return "g";
		case 2:
			return "kg";
		case 3:
			return "oz";
		case 4:
			return "lb";
		}
		log.logError("Unknown weight unit " + weightUnit);
		return "" + weightUnit;
	}

	/**
	 * Escapes text for an attribute written by hand: angle brackets, double quotes and, when
	 * asked, ampersands and the euro sign become references, while newline and tab become the
	 * two-character sequences backslash-n and backslash-t so a recorded value stays on one line.
	 * Every call in this class passes true for both flags.
	 */
	protected String toXml(final String text, final boolean convertEuro, final boolean convertAmpersand) {
		if (text == null) {
			return "";
		}
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;

			case '>':
				sb.append("&gt;");
				break;

			case '"':
				sb.append("&quot;");
				break;

			case '\n':
				sb.append("\\n");
				break;

			case '\t':
				sb.append("\\t");
				break;

			case '&':
				if (convertAmpersand) {
					sb.append("&amp;");
					break;
				}

			// The euro sign, char 8364, is written as a numeric character reference.
			case 8364:
				if (convertEuro) {
					sb.append("&#8364;");
					break;
				}

			default:
				sb.append(c);
				break;
			}
		}

		return sb.toString();
	}

	/**
	 * Undoes toXml on an attribute value: the backslash-n and backslash-t sequences turn back into
	 * newline and tab, then the quote and angle-bracket references are decoded. The euro reference
	 * is not decoded here, and null gives an empty string.
	 */
	protected String fromXml(final String xml) {
		if (xml == null) {
			return "";
		}
		String text = xml;
		text = replace(text, "\\n", "\n");
		text = replace(text, "\\t", "\t");
		text = replace(text, "&quot;", "\"");
		text = replace(text, "&lt;", "<");
		text = replace(text, "&gt;", ">");
		// &amp; is decoded last, so recorded "&amp;lt;" comes back as "&lt;" rather than "<".
		text = replace(text, "&amp;", "&");
		return text;
	}

	/**
	 * Replaces every occurrence of from, scanning left to right without rescanning text already
	 * produced, so replace("a&amp;lt;", "&amp;", "&") yields "a&lt;". Null text stays null.
	 */
	protected String replace(final String text, final String from, final String to) {
		if (text == null) {
			return null;
		}
		final StringBuffer newText = new StringBuffer();
		String t = text;
		int index = -1;
		final int fromLength = from.length();
		while ((index = t.indexOf(from)) != -1 && index < text.length()) {
			newText.append(t.substring(0, index)).append(to);
			t = t.substring(index + fromLength);
		}
		newText.append(t);
		return newText.toString();
	}

	/**
	 * Records a message box answer by its return code name. For lookup dialogs the prompt is the
	 * format message from setMessage and no title is taken; for other sources the prompt and title
	 * come from the message box through assertSupport.
	 */
	public void writeRetcode(final String name, final int retcode, final String formatName) {
		if (recordInput) {
			String s = "  <input source=\"" + name + "\" value=\"" + retCode(retcode) + "\"";
			String messageData = null;
			String titleData = "";
			if (name.indexOf("LookupDialog") >= 0) {
				messageData = getFormatData(formatDirectory, message);
			} else {
				messageData = getMessageData();
				titleData = getMessageTitleData();
			}
			if (messageData == null) {
				assertFailed("messageData should not be null here", new Exception());
			}
			if (!messageData.equals("")) {
				s += " prompt=\"" + toXml(messageData, true, true) + "\"";
				if (recordAssertPromptInputAttribute) {
					s += " assertPrompt=\"true\"";
				}
			}
			if (titleData == null) {
				assertFailed("messageTitleData should not be null here", new Exception());
			}
			if (!titleData.equals("")) {
				s += " title=\"" + toXml(titleData, true, true) + "\"";
				if (recordAssertTitleInputAttribute) {
					s += " assertTitle=\"true\"";
				}
			}
			recordInput(s + "/>");
		}
	}

	public void writePanelCardChange(final String panel, final String card) {
		if (recordInput) {
			recordInput("  <panel panel=\"" + panel + "\" card=\"" + card + "\"/>");
		}
	}

	/**
	 * Names the message box return codes; getRetcode reads these names back and accepts "OK" as
	 * well as "OKAY". Any other code is written as its number.
	 */
	protected String retCode(final int retcode) {
		switch (retcode) {
		case IMessageBox.ABORT:
			return "ABORT";

		case IMessageBox.RETRY:
			return "RETRY";

		case IMessageBox.IGNORE:
			return "IGNORE";

		case IMessageBox.YES:
			return "YES";

		case IMessageBox.NO:
			return "NO";

		case IMessageBox.OK:
			return "OKAY";

		case IMessageBox.CANCEL:
			return "CANCEL";

		case IMessageBox.BACK:
			return "BACK";
		}
		return "" + retcode;
	}

	/**
	 * Records a selected index along with the lookup prompt from setMessage.
	 */
	public void writeIndex(final String name, final int index) {
		if (recordInput) {
			String str = "  <input source=\"" + name + "\" value=\"" + index + "\"";
			final String messageData = getFormatData(formatDirectory, message);
			if (!messageData.equals("")) {
				str += " prompt=\"" + toXml(messageData, true, true) + "\"";
				if (recordAssertPromptInputAttribute) {
					str += " assertPrompt=\"true\"";
				}
			}
			str += "/>";
			recordInput(str);
		}
	}

	/**
	 * Records selected indexes as a comma-separated list such as "2,5"; a null array is written as
	 * "null", which readIndexes turns back into null.
	 */
	public void writeIndexes(final String name, final int[] indexes) {
		if (recordInput) {
			String s;
			if (indexes == null) {
				s = "null";
			} else {
				s = new String();
				for (int i = 0; i < indexes.length; i++) {
					if (i != 0) {
						s += ",";
					}
					s += indexes[i];
				}

			}
			recordInput("  <input source=\"" + name + "\" value=\"" + s + "\"/>");
		}
	}

	/**
	 * Appends one line to input.out. The first call opens the file in the fixed testing directory,
	 * overwriting it, and writes the XML header with placeholder attribute values; summaryCsv
	 * leaves out a title or description equal to these placeholders. No closing tag is written
	 * here, because save and replay add it. If opening fails, the line is dropped and the next
	 * call tries again.
	 */
	protected void recordInput(final String string) {
		if (recordInputStream == null) {
			try {
				recordInputStream = new FileOutputStream(new File("/beanstore/testing", "input.out"), false);
				recordInputWriter = new PrintWriter(recordInputStream);
				recordInputWriter.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
				recordInputWriter.println("<testfile name=\"filename\"");
				recordInputWriter.println("  title=\"title\"");
				recordInputWriter.println("  description=\"description\"");
				recordInputWriter.println("  version=\"1.0\"");
				recordInputWriter.println("  revision=\"$Revision$\"");
				recordInputWriter.println("  scriptVersion=\"scriptVersion\"");
				recordInputWriter.println("  xmlns=\"http://schemas.example/XML/testing\"");
				recordInputWriter.println("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
			} catch (final IOException e) {
				log.logError("Cannot open input.out", e);
			}
		}

		if (recordInputWriter != null) {
			recordInputWriter.println(string);
			recordInputWriter.flush();
		}
	}

	/**
	 * Returns null while a unit test runs or in manual mode, so the caller falls back to real
	 * devices. Otherwise it waits for the previous delay thread, reads one line for the given
	 * sources with keep false and starts a new delay thread, so inputs are spaced at least
	 * inputDelay milliseconds apart.
	 */
	public IInput readInputFile(final Vector sources, final Picture picture) {
		if (inUnitTest) {
			return null;
		}
		// Waits in one-millisecond sleeps until the delay started after the previous input has run
		// out.
		while (inputTimerThread != null && inputTimerThread.isAlive()) {
			try {
				Thread.sleep(1);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (manual) {
			return null;
		}
		final String[] s = new String[sources.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = ((IInpDevice) sources.elementAt(i)).sourceName();
		}

		final IInput input = readInputFile(s, picture, false);
		inputTimerThread = new DebugThread(new TimerThread(), "TestInputTimerThread");
		inputTimerThread.start();
		return input;
	}

	/**
	 * Returns the scripted answer to the message box named name, or throws IOException in manual
	 * mode so the caller shows the real dialog. With wait, the read keeps a non-matching line for
	 * later and a missing answer fails the test; without wait nothing is read and -1 is returned.
	 */
	public int readRetcode(final String name, final boolean wait) throws IOException {
		if (log.isLogTraceEnabled()) {
			log.logTrace("name=" + name);
		}
		if (manual) {
			throw new IOException();
		}
		if (wait) {
			final String[] s = new String[] { name };
			final IInput inp = readInputFile(s, null, true);
			// The read can itself switch to manual mode, for example at the end of the script, so
			// manual is checked again.
			if (manual) {
				throw new IOException();
			}
			if (log.isLogTraceEnabled()) {
				log.logTrace("inp=" + (inp == null ? "null" : inp.sourceName()));
			}
			if (inp != null && inp.sourceName().equals(name)) {
				return getRetcode(inp.stringValue());
			}
			assertFailed("Expected message box input not found - \"" + getFormatData(formatDirectory, message) + "\"",
					new Exception());
			throw new IOException();
		}
		log.logTrace("not waiting for input, returning -1", new Exception());
		return -1;
	}

	/**
	 * Expects the next script element to be a weight element; readInputLine has already passed its
	 * values to the simulated scales by the time it returns "weight".
	 */
	public void readWeight() throws IOException {
		if (manual) {
			throw new IOException();
		}
		final String line = readInputLine();
		if (!line.equals("weight")) {
			assertFailed("Expected weight input not found", new Exception());
		}
	}

	/**
	 * Parses a recorded answer, either as a code name (case-insensitive) or as a decimal number.
	 * Either way the result must be one of the eight message box codes, and anything else fails
	 * the test.
	 */
	protected int getRetcode(final String text) {
		int retcode = 0;
		if ("ABORT".equalsIgnoreCase(text)) {
			retcode = IMessageBox.ABORT;
		} else if ("RETRY".equalsIgnoreCase(text)) {
			retcode = IMessageBox.RETRY;
		} else if ("IGNORE".equalsIgnoreCase(text)) {
			retcode = IMessageBox.IGNORE;
		} else if ("YES".equalsIgnoreCase(text)) {
			retcode = IMessageBox.YES;
		} else if ("NO".equalsIgnoreCase(text)) {
			retcode = IMessageBox.NO;
		} else if ("OKAY".equalsIgnoreCase(text) || "OK".equalsIgnoreCase(text)) {
			retcode = IMessageBox.OK;
		} else if ("CANCEL".equalsIgnoreCase(text)) {
			retcode = IMessageBox.CANCEL;
		} else if ("BACK".equalsIgnoreCase(text)) {
			retcode = IMessageBox.BACK;
		} else {
			try {
				retcode = Integer.parseInt(text);
			} catch (final NumberFormatException e) {
				assertFailed("Invalid value for message box " + text, e);
			}
		}
		switch (retcode) {
		case IMessageBox.ABORT:
		case IMessageBox.RETRY:
		case IMessageBox.IGNORE:
		case IMessageBox.YES:
		case IMessageBox.NO:
		case IMessageBox.OK:
		case IMessageBox.CANCEL:
		case IMessageBox.BACK:
			break;

		default:
			assertFailed("Invalid value for message box " + text);
			break;
		}

		return retcode;
	}

	/**
	 * Returns the scripted index for name as an int; throws IOException in manual mode or when no
	 * matching input is found.
	 */
	public int readIndex(final String name) throws IOException {
		if (manual) {
			throw new IOException();
		}
		final String[] s = new String[] { name };
		final IInput inp = readInputFile(s, null, true);
		if (inp == null) {
			throw new IOException();
		}
		return Integer.parseInt(inp.stringValue());
	}

	/**
	 * Like readIndex, but parses a comma-separated list; the value "null" yields null.
	 */
	public int[] readIndexes(final String name) throws IOException {
		if (manual) {
			throw new IOException();
		}
		final String[] s = new String[] { name };
		final IInput inp = readInputFile(s, null, true);
		if (inp == null) {
			throw new IOException();
		}
		final String value = inp.stringValue();
		if (value.equals("null")) {
			return null;
		}
		final StringTokenizer tok = new StringTokenizer(value, ",");
		final int[] indexes = new int[tok.countTokens()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = Integer.parseInt(tok.nextToken());
		}

		return indexes;
	}

	/**
	 * Reads one line from readInputLine, or the kept reuse line, splits it into fields, checks the
	 * source against the requested sources and builds the matching IInput. EJ and ExternalOrderEJ
	 * lines select an entry and product selection lines fire a navigation event; these return
	 * null. keep decides whether a non-matching line is kept for a later call.
	 */
	private IInput readInputFile(final String[] sources, final Picture picture, final boolean keep) {
		String classname = null;
		String panelName = null;
		Integer row = null;
		Integer column = null;
		boolean reusing = false;
		// Script processing time is kept out of the current stat bucket; the timer is restarted
		// when a line is not accepted.
		if (currentStat != null) {
			currentStat.pauseTimer();
		}

		if (waitingForRealInput != null) {
			return null;
		}

		if (manual) {
			return null;
		}
		String line;
		// A kept line is used before a new one is read. A new line goes into reuse at once so it
		// survives if the sources do not match below; it is cleared only when consumed.
		if (reuse != null) {
			line = reuse;
			reuse = null;
			reusing = true;
		} else {
			line = readInputLine();
			// readInputLine returns "weight" for a weight element, which only readWeight should
			// meet.
			if (line != null && line.equals("weight")) {
				assertFailed("Unexpected weight input found", new Exception());
			}
			reuse = line;
			reusing = false;
		}
		if (line == null) {
			if (currentStat != null) {
				currentStat.stopTimer();
			}

			return null;
		}
		Object value = "";
		String source = null;
		Class theClass = null;
		boolean changed = true;
		boolean visible = true;
		boolean newStat = false;
		int i;
		// Splits the line at commas into trimmed fields: 0 source with an optional "(class)", 1
		// value, 2 changed, 3 visible, 4 panel name, 5 row, 6 column, 7 stat bucket; anything
		// after the eighth field is ignored. For "Keyboard.enter,12,true,false" the source is
		// Keyboard.enter, the value 12, changed true and visible false.
		for (i = 0; line != null && i < 9; i++) {
			final int j = line.indexOf(',');
			String s;
			if (j >= 0) {
				s = line.substring(0, j).trim();
				line = line.substring(j + 1);
			} else {
				s = line.trim();
				line = null;
			}
			switch (i) {
			case 0:
				// The class suffix is recognised only when ')' is the last character. MSR sources
				// keep the class name but skip loading it, since they get their own input type
				// below; an unknown class is logged and the input falls back to a plain Input.
				final int openIndex = s.indexOf('(');
				final int closeIndex = s.indexOf(')');
				if (openIndex < 0 || closeIndex != s.length() - 1) {
					source = s;
				} else {
					source = s.substring(0, openIndex);
					classname = s.substring(openIndex + 1, closeIndex);
					if ("MSR".equals(source)) {
						break;
					}
					try {
						theClass = Class.forName(classname);
					} catch (final ClassNotFoundException e) {
						log.logError("classname=" + classname, e);
					}
				}
				break;

			case 1:
				// A Picture with a type other than -1 converts the raw value, except for EJ,
				// ExternalOrderEJ and scanner sources and for empty values. A date the picture
				// rejects makes the whole read return null. The @today@ placeholder is replaced
				// when the source ends with valid and the class name with VInput.
				if (picture != null && picture.getType() != -1 && s.length() != 0 && !source.equals("EJ")
						&& !source.equals("ExternalOrderEJ") && !source.startsWith("Scanner")) {
					try {
						value = picture.getValue(s);
					} catch (final InvalidDateException e) {
						return null;
					}
					if (source.endsWith("valid") && classname.endsWith("VInput") && "@today@".equals(value)) {
						value = today;
					}
				} else {
					value = s;
				}
				break;

			case 2:
				// Boolean.valueOf gives false for anything except "true" in any case.
				changed = Boolean.valueOf(s).booleanValue();
				break;

			case 3:
				visible = Boolean.valueOf(s).booleanValue();
				break;

			case 4:
				if (s.length() != 0) {
					panelName = s;
				}
				break;

			case 5:
				if (s.length() != 0) {
					row = new Integer(s);
				}
				break;

			case 6:
				if (s.length() != 0) {
					column = new Integer(s);
				}
				break;

			case 7:
				if (s.length() != 0) {
					statBucket = s;
					newStat = true;
				}
				break;

			default:
				break;
			}
		}

		// A missing source, or one starting with Error, yields no input.
		if (source == null || source.startsWith("Error")) {
			return null;
		}

		// processInput has just set waitingForRealInput for this element, so the placeholder line
		// is dropped and playback pauses until realInput reports the real input.
		if (!reusing && waitingForRealInput != null) {
			if (log.isLogTraceEnabled()) {
				log.logTrace("waitingForRealInput=" + waitingForRealInput);
			}
			reuse = null;
			return null;
		}

		// Inputs whose class implements ITaggedInput are accepted whatever sources were requested;
		// otherwise the source must start with one of them, and a source equal to ExternalOrder is
		// always accepted.
		boolean ok = theClass != null && ITaggedInput.class.isAssignableFrom(theClass);
		for (i = 0; !ok && i < sources.length; i++) {
			if (source.startsWith(sources[i]) || source.equals("ExternalOrder")) {
				ok = true;
			}
		}

		// Not wanted now. Without keep, the line is thrown away unless its source starts with
		// Message, so a message box answer is still there for readRetcode.
		if (!ok) {
			if (!keep && !source.startsWith("Message")) {
				reuse = null;
			}
			if (currentStat != null) {
				currentStat.restartTimer();
			}

			return null;
		}

		// A named bucket closes the current stat at the same instant it starts the next one,
		// creating the bucket the first time its name appears.
		if (newStat) {
			final long now = System.currentTimeMillis();
			if (startTime == 0L) {
				startTime = now;
			}
			if (currentStat != null) {
				currentStat.stopTimer(now);
			}

			currentStat = (Stat) stats.get(statBucket);
			if (currentStat == null) {
				currentStat = new Stat(statBucket);
				stats.put(statBucket, currentStat);
			}
			currentStat.startTimer(now);
		}

		// The line is consumed from here on.
		reuse = null;

		if (source != null && source.equals("EJ")) {
			selectLine(value);
			return null;
		}

		if (source != null && source.equals("ExternalOrderEJ")) {
			try {
				final int lineNumber = Integer.parseInt((String) value);
				getExternalOrderEJ().selectLine(lineNumber);
			} catch (final NumberFormatException nfe) {
				log.logError("ExternalOrderEJ event value should be numeric. value=\"" + value + "\"", nfe);
			}
			return null;
		}

		if ("MSR".equals(source)) {
			return new TestInputManagerMSRInput(source, value, changed, visible);
		}

		// isAssignableFrom is true when the recorded class is ProductSelectionInput or one of its
		// supertypes. That input is not returned: the navigation cell event is fired instead, and
		// playback waits for the input the event produces, which realInput reports.
		if (theClass != null) {
			if (theClass.isAssignableFrom(ProductSelectionInput.class)) {
				processProductSelectionInput(panelName, row, column);
				waitingForRealInput = source;
				reuse = null;
				return null;
			}
			// The input class needs a (String, Object, boolean, boolean) constructor; if
			// construction fails, a plain Input is returned below.
			try {
				return (IInput) theClass.getConstructor(
						new Class[] { String.class, Object.class, Boolean.TYPE, Boolean.TYPE }).newInstance(
						new Object[] { source, value, new Boolean(changed), new Boolean(visible) });
			} catch (final Exception e) {
			}
		}

		// Playing back a cash drawer value of 0 also closes the simulated drawer.
		if (source.endsWith("CashDrawer") && "0".equals(value)) {
			markCashDrawerClosed();
		}

		return new Input(source, value, changed, visible);
	}

	/**
	 * Selects an EJ entry. An all-digit value is an entry index. Otherwise the value is "text" or
	 * "text:n", and the entries are searched from the highest index down for the n-th one
	 * containing text, n defaulting to 1: "Total:2" selects the second entry from the end that
	 * contains "Total". No match fails the test.
	 */
	private void selectLine(final Object value) {
		final String matchValue = value.toString();

		if (matchValue.matches("^\\d+$")) {
			try {
				final int lineNumber = Integer.parseInt((String) value);
				selectLine(lineNumber);
				return;
			} catch (final NumberFormatException nfe) {
				log.logError("EJ event value should be numeric. value=\"" + value + "\"", nfe);
			}
		} else {
			// The reluctant first group lets a trailing ":digits" fall into group 3 while earlier
			// colons stay in the text: "a:b:3" gives text "a:b" and count 3.
			final Pattern pattern = Pattern.compile("(.*?)(:(\\d+))?");
			final Matcher matcher = pattern.matcher(matchValue);
			int matchCount = 0;

			if (matcher.matches()) {
				final String matchString = matcher.group(1);
				final int matchTarget = parseMatchCount(matcher);
				final String[] strings = getEJ().getEntry();

				for (int i = strings.length - 1; i >= 0; i--) {
					final String entry = strings[i];

					if (entry != null && entry.contains(matchString)) {
						matchCount++;
					}

					if (matchCount >= matchTarget) {
						selectLine(i);
						return;
					}
				}
			}
		}

		assertFailed("Unable to select line on EJ: " + matchValue);
	}

	/**
	 * Group 3 holds the digits after the colon; when it is absent, the first match is wanted.
	 */
	private int parseMatchCount(final MatchResult matcher) {
		return matcher.group(3) == null ? 1 : Integer.parseInt(matcher.group(3));
	}

	private void selectLine(final int lineNumber) {
		getEJ().selectLine(lineNumber);
	}

	/**
	 * Starts the watchdog if it is not running; otherwise it interrupts the watchdog, which then
	 * starts a fresh five-minute sleep. readInputLine calls this before each read, so the watchdog
	 * fires only when no read happens for five minutes.
	 */
	private void assertStillRunning() {
		if (iceBreaker == null || !iceBreaker.isAlive()) {
			iceBreakerStop = false;
			iceBreaker = new IceBreakerThread();
			iceBreaker.start();
		} else {
			iceBreaker.interrupt();
			Thread.yield();
		}
	}

	private String today() {
		final LocalDate today = new LocalDate(new Date(new java.util.Date().getTime()));
		String day = "" + today.getDay();
		String month = "" + (today.getMonth() + 1);
		final String year = "" + (today.getYear() + 1900);
		day = day.length() == 1 ? "0" + day : day;
		month = month.length() == 1 ? "0" + month : month;
		final String string = day + month + year;
		if (log.isLogTraceEnabled()) {
			log.logTrace("@today@=" + string);
		}
		return string;
	}

	/**
	 * Called with each real input; clears the wait set by a waitForRealInput element when the
	 * source names match exactly.
	 */
	public void realInput(final IInput input) {
		if (waitingForRealInput != null) {
			if (log.isLogTraceEnabled()) {
				log.logTrace("waitingForRealInput=" + waitingForRealInput + " input=" + input.sourceName());
			}
			if (waitingForRealInput.equals(input.sourceName())) {
				waitingForRealInput = null;
			}
		}
	}

	/**
	 * Reports whether the information was taken, which happens only when trace logging is on.
	 */
	public boolean auditInformation(final String information) {
		if (log.isLogTraceEnabled()) {
			log.logTrace("information=" + information);
			return true;
		}
		return false;
	}

	/**
	 * Arms playback of filename without opening it, since readInputLine opens it on the first
	 * read. The System Startup bucket times everything until the first named bucket.
	 */
	public void openFile(final String filename) {
		this.filename = filename;
		mainFilename = filename;

		currentStat = new Stat("System Startup");

		stats.put("System Startup", currentStat);

		currentStat.startTimer();

		if (recordInput && recordingControlScreen == null) {
			recordingControlScreen = new RecordingControlScreen();
		}
		manual = false;
	}

	/**
	 * Closes the current script and its stream, ignoring errors.
	 */
	public void closeFile() {
		try {
			if (inputFile != null) {
				inputFile.close();
				fileInputStream.close();
			}
		} catch (final Exception e) {
		}
	}

	public boolean isFileOpen() {
		return inputFile != null && !manual;
	}

	/**
	 * Reads script events until it reaches something for the caller, handling every control
	 * element in place. Returns the line built by processInput for an input element, "weight" for
	 * a weight element, "if" or "skipping" while an if body is skipped, and null when input turns
	 * manual, the script ends, a unit test starts running or an error is reported.
	 */
	private String readInputLine() {
		// With no file, or while recording, input is manual; otherwise the first call opens the
		// script and turns input manual if that fails.
		if (filename == null || recordInput) {
			manual = true;
		} else {
			if (!checkweighSetOff) {
				checkweighSetOff = true;
				assertSupport.setCheckweigh(false);
			}
			if (testingProgressScreenRequired && testingProgressScreen == null) {
				testingProgressScreen = new TestingProgressScreen();
				assertSupport.setToFrontEnabled(false);
			}
			if (inputFile == null) {
				log.logInfo("JavaVersion=" + System.getProperty("java.version"));
				if (xmlif == null) {
					log.logError("XMLInputFactoryStub not found, continuing with manual input");
					manual = true;
				} else {
					try {
						fileInputStream = new FileInputStream(filename);
						summary("Loading: " + filename);
						inputFile = xmlif.createXMLStreamReader(fileInputStream);
						if (inputFile == null) {
							log.logInfo("input file \"" + filename + "\" not found (inputFile=null)");
							log.logInfo("xmlif=" + xmlif);
							manual = true;
						}
						if (log.isLogTraceEnabled()) {
							log.logTrace("filename=" + filename);
						}
					} catch (final Exception e) {
						log.logInfo("input file \"" + filename + "\" not found", e);
						manual = true;
					}
				}
			}
		}
		if (manual) {
			if (recordInput) {
				recordingControlScreen.setEnabled(true);
			}
			return null;
		}
		// Each read resets the watchdog, except while recording and while stepping with no include
		// open.
		if (assertStillRunning && !recordInput && (!stepping || includeCount > 0)) {
			assertStillRunning();
		}
		try {
			// Tells the engine that input is needed before the script is read further.
			PosEngineFactory.findPosEngine(InstanceThread.currentInstance()).fireStateInputRequiredEvent();
			do {
				while (true) {
					if (inputFile.hasNext()) {
						break;
					}
					// The current file is exhausted. The code writes its pass line, closes it,
					// then resumes the including file from the stacks. All eight stacks are popped
					// together, so they must always be pushed together.
					final StringBuffer summaryText = new StringBuffer(filename + " (" + revision + ")");
					if (scriptVersion != null) {
						summaryText.append(" (").append(scriptVersion).append(") ");
					}
					summaryText.append(" passed after ").append(numberOfAssertsPassed).append(" asserts");
					summary(summaryText.toString());
					// A row goes into summary.csv only for the main file and the files it includes
					// directly: includeCount is still 1 when a direct include runs out, because
					// the include end element in the parent has not been read yet.
					if (includeCount <= 1) {
						summaryCsv(group, filename, title, description, true, null);
					}
					inputFile.close();
					fileInputStream.close();
					// The main script is finished. After a replay, replay.test is deleted and
					// recording resumes, appending to input.out; after play from the control
					// window, playbackModeEnd returns to recording.
					if (inputFiles.isEmpty()) {
						if (replayingInput) {
							final File file = new File("replay.test");
							if (file.exists()) {
								file.delete();
							}
							manual = true;
							replayingInput = false;
							recordInput = true;
							recordInputStream = new FileOutputStream(new File("/beanstore/testing", "input.out"), true);
							recordInputWriter = new PrintWriter(recordInputStream);
							inputFile = null;
							recordingControlScreen.setMessageText("Complete");
							recordingControlScreen.setEnabled(true);
							if (iceBreaker != null) {
								iceBreakerStop = true;
								iceBreaker.interrupt();
							}
							return null;
						}
						if (playingInput) {
							playbackModeEnd();
						}
						return null;
					}
					inputFile = (IXMLStreamReader) inputFiles.pop();
					fileInputStream = (FileInputStream) fileInputStreams.pop();
					filename = (String) filenames.pop();
					group = (String) groups.pop();
					revision = revisions.pop();
					scriptVersion = scriptVersions.pop();
					title = titles.pop();
					description = descriptions.pop();
					if (log.isLogTraceEnabled()) {
						log.logTrace("pop filename=" + filename);
					}
				}
				inputFile.next();
				currentLineNumber = inputFile.getLineNumber();
				// The control window shows one line for each start element and for each if end
				// element, as getTestFileText writes them, so these events move the highlight.
				// With expanded includes an include element's own line is replaced by the included
				// file's lines, so it does not advance the index; without expansion everything
				// inside an include stays on the include's line.
				if (recordingControlScreen != null
						&& (inputFile.isStartElement() || inputFile.isEndElement()
								&& inputFile.getLocalName().equals("if"))) {
					if (expandIncludes) {
						recordingControlScreen.select(elementIndex);
						if (!inputFile.getLocalName().equals("include")) {
							elementIndex++;
						}
					} else if (includeCount <= 0) {
						recordingControlScreen.select(elementIndex++);
					} else {
						recordingControlScreen.select(elementIndex - 1);
					}
				}

				// In step mode, playback blocks here after highlighting a step; the control
				// window's Play or Step button calls notify on this object to continue.
				if (!skipping && stepping && isStepComplete()) {
					recordingControlScreen.setMessageText("Paused");
					recordingControlScreen.setEnabled(true);
					synchronized (this) {
						wait();
					}
				}

				if (!inputFile.isStartElement()) {
					if (inputFile.isEndElement()) {
						final String element = inputFile.getLocalName();
						// While skipping, an end element reports "if" when it closes an if, which
						// lets the if branch below stop skipping, and "skipping" otherwise.
						if (skipping) {
							if (element.equals("if")) {
								return "if";
							}
							if (log.isLogTraceEnabled()) {
								log.logTrace("Skipping");
							}
							return "skipping";
						}
						if (element.equals("loop")) {
							if (log.isLogTraceEnabled()) {
								log.logTrace("loopCount=" + loopCount);
							}
							// A counted loop runs its body count times: with value 3, the first
							// two end elements replay the recorded events and the third deletes
							// them and ends the loop. A loop without a value always replays.
							if (loopCount != LOOP_FOREVER && --loopCount <= 0L) {
								looping = false;
								inputFile.deleteLoop();
								continue;
							}
							inputFile.replayLoop();
							continue;
						}
						if (element.equals("testfile")) {
							if (log.isLogTraceEnabled()) {
								log.logTrace("end of file " + filename);
							}
							continue;
						}
						// The end of a unitTest element starts the test thread and returns null,
						// so no scripted input is handed out while the test runs.
						if (element.equals("unitTest")) {
							if (!skippingUnitTest) {
								if (processUnitTestEndElement()) {
									return null;
								}
							}
						} else if (element.equals("include")) {
							// When the depth falls back to one or zero, the file just returned to
							// becomes the progress screen's main file.
							includeCount--;
							if (includeCount <= 1) {
								mainFilename = filename;
							}
						}
					}
					continue;
				}
				if (log.isLogTraceEnabled()) {
					log.logTrace(element());
				}
				final String element = inputFile.getLocalName();
				// For an if whose condition attribute is false, the body is read by recursive
				// calls that return "skipping" for each element until the closing if comes back as
				// "if", which restores the previous skipping state. A true condition just
				// continues into the body.
				if (element.equals("if")) {
					final boolean oldSkipping = skipping;
					if (skipping || !getToBeProcessedConditionTest()) {
						if (!skipping) {
							if (log.isLogTraceEnabled()) {
								log.logTrace("Starting to skip");
							}
							skipping = true;
						}
						while (skipping) {
							final String line = readInputLine();
							if (line != null && line.equals("if")) {
								skipping = oldSkipping;
							}
						}
						if (!skipping && log.isLogTraceEnabled()) {
							log.logTrace("Stopped skipping");
						}
					}
					continue;
				}
				if (skipping) {
					if (log.isLogTraceEnabled()) {
						log.logTrace("Skipping");
					}
					return "skipping";
				}
				// Returns the built line. processWeight also runs, so weight or errorCode
				// attributes on an input element set the simulated scales first.
				if (element.equals("input")) {
					if (!getToBeProcessedConditionTest()) {
						if (log.isLogTraceEnabled()) {
							log.logTrace("skipping input");
						}
						continue;
					}
					final String input = processInput();
					if (log.isLogTraceEnabled()) {
						log.logTrace("input=" + input + " state=" + rootData.getValue("stateData.name") + " in "
								+ rootData.getValue("stateData.filename"));
					}
					processWeight();
					return input;
				}
				if (element.equals("weight")) {
					processWeight();
					return "weight";
				}
				if (element.equals("panel")) {
					processPanel();
					continue;
				}
				// Control elements are kept out of the current stat bucket.
				if (currentStat != null) {
					currentStat.pauseTimer();
				}
				if (element.equals("printstacktrace")) {
					log.logInfo("<printstacktrace>", new Exception());
				} else if (element.equals("exit")) {
					int exitCode = 0;
					final String exitCodeString = getAttributeValue("value");
					if (exitCodeString != null && exitCodeString.length() > 0) {
						exitCode = Integer.parseInt(exitCodeString);
					}
					summary(filename + " passed after " + numberOfAssertsPassed + " asserts");
					inputFile.close();
					while (!inputFiles.isEmpty()) {
						inputFile = (IXMLStreamReader) inputFiles.pop();
					}
					inputFile = null;
					dumpStats();
					if (log.isLogTraceEnabled()) {
						log.logTrace("<exit> " + numberOfAssertsPassed + " asserts passed");
					}
					if (debugMode) {
						playbackModeEnd();
					} else {
						Suicide.die(exitCode);
					}
				} else if (element.equals("dumpstats")) {
					dumpStats();
				} else if (element.equals("loop")) {
					// Starts recording loop events for replay; value="3" gives three passes.
					loopCount = LOOP_FOREVER;
					final String countAttribute = getAttributeValue("value");
					if (countAttribute != null) {
						loopCount = Integer.parseInt(countAttribute);
					}
					inputFile.recordLoop();
					looping = true;
				} else if (element.equals("delay")) {
					// The value is in seconds, so "2" sleeps 2000 ms.
					int delay = 0;
					final String delayCountString = getAttributeValue("value");
					if (delayCountString != null && delayCountString.length() > 0) {
						try {
							delay = Integer.parseInt(delayCountString) * 1000;
							Thread.sleep(delay);
						} catch (final NumberFormatException e) {
							assertFailed("Invalid delay " + delayCountString, e);
						} catch (final InterruptedException e) {
						}
					}
				} else {
					// A manual element hands input over to real devices for the rest of the run.
					if (element.equals("manual")) {
						manual = true;
						return null;
					}
					// The value statement runs against the main store and the cache statement only
					// when caching is forced; each is skipped when its attribute is missing (see
					// processSql).
					if (element.equals("sql")) {
						if (getToBeProcessedConditionTest()) {
							String sql = getAttributeValue("value");
							processSql(sql, false);
							String sqlCache = getAttributeValue("cache");
							processSql(sqlCache, true);
						} else if (log.isLogTraceEnabled()) {
							log.logTrace("skipping sql");
						}
					} else if (element.equals("assert")) {
						processAssert();
					} else if (element.equals("pause")) {
						// A pause element switches to step mode, but only during play from the
						// control window.
						if (playingInput) {
							stepping = true;
						}
					} else if (element.equals("comment")) {
						processComment();
					} else if (element.equals("unitTest")) {
						processUnitTestStartElement();
					} else if (element.equals("param")) {
						if (!skippingUnitTest) {
							if (currentUnitTest == null) {
								assertFailed("param element only valid inside unit test");
							}
							processUnitTestParamElement();
						}
					} else if (element.equals("submit")) {
						processSubmit();
					} else if (element.equals("clear")) {
						processClear();
					} else if (element.startsWith("delete")) {
						processDelete();
					} else if (element.startsWith("setProperty")) {
						processSetProperty(element);
					} else if (element.equals("store")) {
						processStore();
					} else if (element.equals("screenshot")) {
						writeScreenShot(getAttributeValue("name"));
					} else if (element.equals("execute")) {
						executeCommand(getAttributeValue("command"), "true".equals(getAttributeValue("wait")));
					} else if (element.equals("testfile")) {
						revision = getAttributeValue("revision");
						scriptVersion = getAttributeValue("scriptVersion");
						title = getAttributeValue("title");
						description = getAttributeValue("description");
						if (revision == null) {
							assertFailed("No revision attribute in testfile element");
						}
						if (filenames.isEmpty() && previouslyProcessed.isEmpty()) {
							summary(null);
							final StringBuffer summaryLine = new StringBuffer(filename).append(" (")
									.append(getMetaInfo()).append(")");
							if (scriptVersion != null) {
								summaryLine.append(" (").append(scriptVersion).append(")");
							}
							summary(summaryLine.toString());
						}
					} else if (element.equals("checkweigh")) {
						processCheckweigh();
					} else if (element.startsWith("include")) {
						includeCount++;
						final String include = getAttributeValue("path");
						final String optional = getAttributeValue("optional");
						boolean exists = true;

						if ("true".equalsIgnoreCase(optional)) {
							try {
								final FileInputStream test = new FileInputStream(include);
								test.close();
							} catch (final FileNotFoundException e) {
								exists = false;
							}
							log.logInfo("Optional include " + include + " " + (exists ? "exists" : "does not exist"));
						}

						if (exists) {
							boolean process = true;
							final String groupAttribute = getAttributeValue("group");
							// Includes made by the main file are tracked in the processed-tests
							// file. Unless looping, or the include is in the data group, a path
							// already listed is skipped, and a new path is appended before the
							// group filter runs. Includes from nested files are filtered only by
							// their condition attribute.
							if (inputFiles.isEmpty()) {
								boolean dataInclude = false;
								final String[] groups = groups(groupAttribute, false);
								for (final String group : groups) {
									log.logTrace("group=" + group);
									if ("data".equalsIgnoreCase(group)) {
										dataInclude = true;
									}
								}
								if (!looping && !dataInclude) {
									process = !previouslyProcessed.containsKey(include);
									if (process) {
										FileOutputStream s = new FileOutputStream(new File("/beanstore/testing",
												previouslyProcessedFilename), true);
										PrintWriter w = new PrintWriter(s);
										w.println(include + "=" + include);
										w.close();
										s.close();
										process = getToBeProcessed(includeGroups, includeExcludeGroups, defaultIncludeGroup);
										if (!process) {
											String groupInfo = getAttributeValue("group");
											if (groupInfo == null) {
												groupInfo = "";
											} else {
												groupInfo = " (" + groupInfo + ")";
											}
											summary("Skipping include " + include + groupInfo);
											s = new FileOutputStream(new File("/beanstore/testing",
													previouslyProcessedFilename), true);
											w = new PrintWriter(s);
											w.println(include + "=" + include);
											w.close();
											s.close();
										}
									}
								}
							} else {
								process = getToBeProcessedConditionTest();
							}

							// The including file's state goes onto the eight stacks, which are
							// popped together when the included file runs out.
							if (process) {
								inputFiles.push(inputFile);
								fileInputStreams.push(fileInputStream);
								filenames.push(filename);
								groups.push(group);

								revisions.push(revision);
								scriptVersions.push(scriptVersion);

								titles.push(title);
								descriptions.push(description);
								inputFile = processInclude(include, groupAttribute);
							} else {
								log.logInfo("Skipping include " + include);
							}
							progress();
						}
					} else if (!extendedProcessing(element)) {
						assertFailed("Command not recognised: " + element);
					}
				}
				if (currentStat != null) {
					currentStat.restartTimer();
				}
			} while (true);
		} catch (final Exception e) {
			// Any exception while reading, including a bad number in an attribute, is logged and
			// fails the test.
			log.logFatal("", e);
			assertFailed("", e);
			return null;
		}
	}

	/**
	 * Runs the command through Runtime.exec, without a shell; its exit code is awaited and logged
	 * only with wait, and failures are only logged.
	 */
	protected void executeCommand(final String command, final boolean wait) {
		log.logInfo("Executing command: " + command);
		Process p;
		try {
			p = Runtime.getRuntime().exec(command);

			if (wait) {
				final int returnVal = p.waitFor();
				log.logInfo(command + ": returned with code:" + returnVal);
			}
		} catch (final Exception e) {
			log.logError("Failed to execute command: " + command, e);
		}
	}

	/**
	 * Line number of the current element, or -1 when no stream is open.
	 */
	private int getMetaInfo() {
		return inputFile == null ? -1 : inputFile.getLineNumber();
	}

	@SuppressWarnings("unused")
	private void saveMessage(final String finalMessage, final List<WarningItem> warnings) throws IOException {
		if (log.isLogInfoEnabled()) {
			log.logInfo("Saving summary info");
		}
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(new File("testing", "summary.txt"), false));
			out.println("The autotest has completed with the enclosed results:");
			out.println(finalMessage);
			for (final WarningItem warning : warnings) {
				out.println(warning.getReason());
			}
		} finally {
			if (out != null) {
				out.close();
			}
		}
		if (log.isLogInfoEnabled()) {
			log.logInfo("Saved summary info");
		}
	}

	/**
	 * A step ends at a start element. With expanded includes that is every start element except
	 * include itself; without expansion, only elements of the main file count.
	 */
	private boolean isStepComplete() {
		if (inputFile.isStartElement()) {
			if (!expandIncludes) {
				return includeCount <= 0;
			}
			if (!"include".equals(inputFile.getLocalName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hook for subclasses, which return true when they have handled the element.
	 */
	protected boolean extendedProcessing(final String element) {
		return false;
	}

	/**
	 * An element is processed only when it passes both the group filter and its condition
	 * attribute.
	 */
	protected boolean getToBeProcessed(final String[] processGroups, final String[] processExcludeGroups,
			final String defaultGroup) {
		if (!getToBeProcessedGroupTest(processGroups, processExcludeGroups, defaultGroup)) {
			return false;
		}
		if (!getToBeProcessedConditionTest()) {
			return false;
		}
		return true;
	}

	/**
	 * With configured groups, an element's groups are its group attribute plus the default group,
	 * or only the default group. The data group always passes; after that, any exclude match
	 * rejects and any include match accepts, ignoring case. With include {"smoke"}, exclude
	 * {"slow"} and default "all", group="smoke" passes, group="slow,smoke" is rejected and an
	 * element without a group is rejected.
	 */
	protected boolean getToBeProcessedGroupTest(final String[] processGroups, final String[] processExcludeGroups,
			final String defaultGroup) {
		if (processGroups.length == 0) {
			return true;
		}
		String groupAttribute = getAttributeValue("group");

		String[] groups;
		if (groupAttribute == null) {
			groups = new String[] { defaultGroup };
		} else {
			groupAttribute = groupAttribute.trim();
			groups = groups(groupAttribute + "," + defaultGroup, false);
		}
		for (final String group : groups) {
			log.logTrace("group=" + group);
			if ("data".equalsIgnoreCase(group)) {
				return true;
			}
		}
		for (int i = 0; i < processExcludeGroups.length; i++) {
			final String excludeGroup = processExcludeGroups[i];
			for (int j = 0; j < groups.length; j++) {
				if (excludeGroup.equalsIgnoreCase(groups[j])) {
					return false;
				}
			}
		}
		for (int i = 0; i < processGroups.length; i++) {
			final String processGroup = processGroups[i];
			for (int j = 0; j < groups.length; j++) {
				if (processGroup.equalsIgnoreCase(groups[j])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The condition attribute names a value looked up as beansProperty.<condition>; it must render
	 * as "true" or "false", and anything else, including null, fails the test. A missing attribute
	 * passes.
	 */
	protected boolean getToBeProcessedConditionTest() {
		final String condition = getAttributeValue("condition");
		if (condition == null) {
			return true;
		}
		final Object value = dataManager.getDataValue("beansProperty." + condition);
		if (value != null) {
			if (value.toString().equals("true")) {
				return true;
			}
			if (value.toString().equals("false")) {
				return false;
			}
			assertFailed("Condition must be \"true\" or \"false\" not \"" + value.toString() + "\"");
		} else {
			assertFailed("Condition must be \"true\" or \"false\" not \"null\"");
		}
		return false;
	}

	/**
	 * Renders the current element for trace logs as "[line]<name attr="value"/>", or "</name>" for
	 * an end element.
	 */
	protected String element() {
		if (inputFile == null) {
			return "";
		}
		if (inputFile.isStartElement()) {
			final StringBuffer sb = new StringBuffer();
			sb.append("[");
			sb.append(inputFile.getLineNumber());
			sb.append("]");
			sb.append("<").append(inputFile.getLocalName());
			final int count = inputFile.getAttributeCount();
			for (int i = 0; i < count; i++) {
				sb.append(" ").append(inputFile.getAttributeLocalName(i));
				sb.append("=\"").append(inputFile.getAttributeValue(i)).append("\"");
			}
			sb.append("/>");
			final String element = sb.toString();
			return element;
		}
		if (inputFile.isEndElement()) {
			return "</" + inputFile.getLocalName() + ">";
		}
		return "";
	}

	protected String getAttributeValue(final String name) {
		return substituteAttribute(inputFile.getAttributeValue(null, name));
	}

	/**
	 * The device value comes from appData.till.hwIdentifier in the root data.
	 */
	public String substituteAttribute(String string) {
		if (device == null) {
			device = getAssertData("appData.till.hwIdentifier");
		}
		string = replace(string, "@device@", device);
		if (today == null) {
			today = today();
		}
		string = replace(string, "@today@", today);

		return string;
	}

	/**
	 * Builds the line parsed by readInputFile. Missing changed or visible become "true". The
	 * value must not contain a comma.
	 */
	protected String processInput() throws OgnlException {
		// The warning attribute applies only to the prompt, title and balance checks of this
		// element, and it is reset before returning.
		String warning = getAttributeValue("warning");
		if (warning != null) {
			warning = warning.toLowerCase();
			if (!("true".equals(warning) || "false".equals(warning))) {
				assertFailed("warning must be true or false not " + warning);
			}
		}
		warningAssert = "true".equals(warning);

		final String source = getAttributeValue("source");
		if (source == null) {
			assertFailed("source not specified");
		}

		String value;
		// A value not starting with '#' is quoted, so it comes back as written; a value such as
		// "#price" is evaluated by OGNL against the store variables and the root data.
		value = extractAndEval("value", "^[^#].*");
		if (value == null) {
			value = "";
		}

		final String changed = getAttributeValue("changed");
		if (changed != null && !changed.equals("true") && !changed.equals("false")) {
			assertFailed("changed must be \"true\" or \"false\"");
		}
		final String visible = getAttributeValue("visible");
		if (visible != null && !visible.equals("true") && !visible.equals("false")) {
			assertFailed("visible must be \"true\" or \"false\"");
		}
		final String panelName = getAttributeValue("panelName");
		final String row = getAttributeValue("row");
		final String column = getAttributeValue("column");

		// The class suffix is stripped, since realInput compares against the plain source name of
		// the real input.
		final String waitForRealInput = getAttributeValue("waitForRealInput");
		if (waitForRealInput != null) {
			if (!(waitForRealInput.equals("true") || waitForRealInput.equals("false"))) {
				assertFailed("waitForRealInput must be \"true\" or \"false\"");
			}
			if ("true".equals(waitForRealInput)) {
				String strippedSource = source;
				final int index = source.indexOf('(');
				if (index != -1) {
					strippedSource = source.substring(0, index);
				}
				waitingForRealInput = strippedSource;
				if (log.isLogTraceEnabled()) {
					log.logTrace("waitingForRealInput=" + waitingForRealInput);
				}
			}
		}

		checkInputText();

		// An optional balance attribute checks transaction.balance before the total key is played;
		// it is evaluated when it starts with '#'.
		if (source.equals("Keyboard.total")) {
			String expectedBalance = getAttributeValue("balance");
			if (expectedBalance != null) {
				if (expectedBalance.startsWith("#")) {
					expectedBalance = extractAndEval("balance", "^[^#].*");
				}
				final Object actualBalanceObject = rootData.getValue("transaction.balance");
				String actualBalance = null;
				if (actualBalanceObject != null) {
					actualBalance = actualBalanceObject.toString();
				}
				if (actualBalance == null || !actualBalance.equals(expectedBalance)) {
					assertFailed("\"transaction.balance\" equals \"" + actualBalance + "\" not \"" + expectedBalance
							+ "\"");
				}
			}
		}
		// Missing changed and visible attributes default to "true"; panelName, row and column are
		// appended in that order, each only when present.
		String input = source + "," + value;
		if (changed != null) {
			input += "," + changed;
		} else {
			input += ",true";
		}
		if (visible != null) {
			input += "," + visible;
		} else {
			input += ",true";
		}
		if (panelName != null) {
			input += "," + panelName;
		}
		if (row != null) {
			input += "," + row;
		}
		if (column != null) {
			input += "," + column;
		}

		warningAssert = false;
		return input;
	}

	/**
	 * The prompt is checked before the title, and either check can fail the test.
	 */
	private void checkInputText() throws OgnlException {
		checkPrompt();
		checkTitle();
	}

	/**
	 * The assertPrompt attribute overrides the configured default. The actual text is the message
	 * box text for MessageBox sources, the format message from setMessage for menu lookups and
	 * lookup dialogs, and the prompt otherwise. Carriage returns and newlines are removed from
	 * both sides before comparing, so line breaks never cause a mismatch.
	 */
	private void checkPrompt() throws OgnlException {
		String source = getAttributeValue("source");
		String expectedPrompt = getAttributeValue("prompt");

		if (expectedPrompt != null) {
			String localAssertPrompt = assertInputPromptDefaultValue;
			final String assertPromptString = getAttributeValue("assertPrompt");
			if (assertPromptString != null) {
				if (!isInputTextAssertSettingValid(assertPromptString)) {
					assertFailed("assertPrompt must be true,false or warn not " + assertPromptString);
				} else {
					localAssertPrompt = assertPromptString;
				}
			}
			if (isInputTextToBeChecked(localAssertPrompt)) {
				if (expectedPrompt != null && expectedPrompt.startsWith("#")) {
					expectedPrompt = extractAndEval("prompt", "^[^#].*");
				} else {
					expectedPrompt = fromXml(expectedPrompt);
				}

				String actualPrompt = null;
				if (source.indexOf("MessageBox") != -1) {
					actualPrompt = getMessageData();
				} else if (source.equals("MenuLookup") || source.indexOf("LookupDialog") >= 0) {
					actualPrompt = getFormatData(formatDirectory, message);
				} else {
					actualPrompt = getPromptData();
				}
				actualPrompt = replace(actualPrompt, "\r", "").replace("\n", "");
				expectedPrompt = replace(expectedPrompt, "\r", "").replace("\n", "");

				if (!expectedPrompt.equals(actualPrompt)) {
					final String message = "Expected prompt not found. Expected \"" + expectedPrompt + "\" found \""
							+ actualPrompt + "\"";
					if (failOnInputTextInvalid(localAssertPrompt)) {
						assertFailed(message);
					} else {
						assertWarning(message, null);
					}
				}
			}
		}
	}

	/**
	 * Only MessageBox sources and sources containing "Form.Loaded(" have an actual title; for any
	 * other source, a title attribute is compared against null and reported as a mismatch. The
	 * expected title is decoded but never evaluated as an expression.
	 */
	private void checkTitle() {
		String source = getAttributeValue("source");
		String expectedTitle = getAttributeValue("title");

		if (expectedTitle != null) {
			String localAssertTitle = assertInputTitleDefaultValue;
			final String assertTitleString = getAttributeValue("assertTitle");
			if (assertTitleString != null) {
				if (!isInputTextAssertSettingValid(assertTitleString)) {
					assertFailed("assertTitle must be true,false or warn not " + assertTitleString);
				} else {
					localAssertTitle = assertTitleString;
				}
			}
			if (isInputTextToBeChecked(localAssertTitle)) {
				expectedTitle = fromXml(expectedTitle);

				String actualTitle = null;
				String failedMessage = null;
				if (source.indexOf("MessageBox") != -1) {
					actualTitle = getMessageTitleData();
				} else if (source.indexOf("Form.Loaded(") != -1) {
					if (assertSupport == null) {
						assertFailed("AssertSupport is null! (do not secure during recording)");
					}
					actualTitle = assertSupport.getFormTitle();
				} else {
					failedMessage = "Unexpected title found";
				}
				if (!expectedTitle.equals(actualTitle)) {
					failedMessage = "Expected title not found. Expected \"" + expectedTitle + "\" found \""
							+ actualTitle + "\"";
				}
				if (failedMessage != null) {
					if (failOnInputTextInvalid(localAssertTitle)) {
						assertFailed(failedMessage);
					} else {
						assertWarning(failedMessage, null);
					}
				}
			}
		}
	}

	/**
	 * The accepted settings, ignoring case, are true, false and warn.
	 */
	private boolean isInputTextAssertSettingValid(final String setting) {
		return "true".equalsIgnoreCase(setting) || "false".equalsIgnoreCase(setting) || "warn".equalsIgnoreCase(setting);
	}

	/**
	 * Anything other than false is checked.
	 */
	private boolean isInputTextToBeChecked(final String setting) {
		return !"false".equalsIgnoreCase(setting);
	}

	/**
	 * Only true fails; warn reports a warning.
	 */
	private boolean failOnInputTextInvalid(final String setting) {
		return "true".equalsIgnoreCase(setting);
	}

	/**
	 * Stops the current bucket and prints each bucket and the summed time to the debug writer;
	 * currentStat ends up on the last bucket printed.
	 */
	public void dumpStats() {
		long total = 0L;
		if (currentStat != null) {
			currentStat.stopTimer();
		}

		final Enumeration e = stats.keys();
		while (e.hasMoreElements()) {
			final String key = (String) e.nextElement();
			currentStat = (Stat) stats.get(key);
			debugManager.getDebugWriter().println(currentStat);
			total += currentStat.sigmaX;
		}

		debugManager.getDebugWriter().println("PosInput: total time " + total);
	}

	/**
	 * Dumps the stats when the object is finalized.
	 */
	public void finalize() {
		dumpStats();
	}

	/**
	 * With summary="true", the comment text is copied into the summary file.
	 */
	protected void processComment() {
		final String comment = getAttributeValue("comment");
		final String summary = getAttributeValue("summary");
		if ("true".equals(summary)) {
			summary("Comment=" + comment);
		}
	}

	/**
	 * Stores a named variable for later '#' expressions, taken from one of three places: text
	 * pulled from the assert data named by source, a non-blank literal, or the value attribute,
	 * which is evaluated unless it looks like a number.
	 */
	protected void processStore() throws OgnlException {
		log.logInfo("Would like to store a value");
		final String name = getAttributeValue("name");
		final String source = getAttributeValue("source");
		final String literal = getAttributeValue("literal");

		if (source != null) {
			final String data = getAssertData(source);
			final String variable = getAttributeValue("variable");
			final String number = getAttributeValue("number");
			final String valueResult = parseForVariableData(data, variable, number);
			if (valueResult != null) {
				ognlContext.put(name, valueResult);
			}
		} else if (literal != null && literal.trim().length() > 0) {
			ognlContext.put(name, literal);
		} else {
			ognlContext.put(name, extractAndEval("value", REGEX_NUMBER));
		}
	}

	/**
	 * Returns the trimmed content of the number-th <variable>...</variable> pair in data, or of
	 * the first pair when number is missing. For data "<x>1</x><x> 2 </x>", variable x and number
	 * 2, the result is "2". Null data or variable gives null with a warning.
	 */
	protected String parseForVariableData(final String data, final String variable, final String number) {
		if (data != null && variable != null) {
			int loop = 1;
			if (number != null) {
				loop = Integer.parseInt(number);
			}

			int begin = 0;
			int end = 0;
			final String[] results = new String[loop];
			for (int i = 0; i < loop; i++) {
				final String codeWord = "<" + variable + ">";
				begin = data.indexOf(codeWord, begin);
				if (begin != -1) {
					final int modBegin = begin + codeWord.length();
					end = data.indexOf("</" + variable + ">", modBegin);
					if (end != -1) {
						results[i] = data.substring(modBegin, end);
						begin = end;
					}
				}
			}
			if (results[loop - 1] != null) {
				return results[loop - 1].trim();
			}
		} else {
			log.logWarn("Could not parse for null data.");
		}
		return null;
	}

	/**
	 * Handles an assert element when its group and condition allow. The name attribute picks the
	 * check: sql, file and xml checks, printer row counts, containment for printer and EJ outputs,
	 * and equality for everything else. Each check calls assertFailed on a mismatch, after which
	 * the pass count goes up.
	 */
	protected void processAssert() throws OgnlException {
		if (!getToBeProcessed(assertGroups, assertExcludeGroups, defaultAssertGroup)) {
			if (log.isLogTraceEnabled()) {
				log.logTrace("skipping assert");
			}
			return;
		}
		// A non-empty known attribute records a known defect id and reverses the outcome, so the
		// assert fails when its check would pass.
		defectId = getAttributeValue("known");
		expectedAssert = defectId != null && defectId.length() > 0;
		String warning = getAttributeValue("warning");
		if (warning != null) {
			warning = warning.toLowerCase();
			if (!("true".equals(warning) || "false".equals(warning))) {
				assertFailed("warning must be true or false not " + warning);
			}
		}
		warningAssert = "true".equals(warning);
		String invert = getAttributeValue("invert");
		if (invert != null) {
			invert = invert.toLowerCase();
			if (!"true".equals(invert) && !"false".equals(invert)) {
				assertFailed("invert must be true or false not " + invert);
			}
		}

		invertAssert = "true".equals(invert);
		if (log.isLogTraceEnabled() && invertAssert) {
			log.logTrace("invertAssert=" + invertAssert);
		}
		final String name = getAttributeValue("name");
		if (name.equals("sql")) {
			assertSql();
		} else if (name.equals("file")) {
			assertFile();
		} else if (name.equals("file.local")) {
			assertFileLocal();
		} else if (name.equals("xml")) {
			assertXml();
		} else if (name.equals("xml.local")) {
			assertXmlLocal();
		} else if (name.startsWith("rows.printer")) {
			// "rows.printer.receipt" becomes "printer.receipt".
			assertPrinterRows(name.substring(5));
		} else if (name.startsWith("printer") || name.startsWith("ej") || name.equals("transinfo.ej")
				|| name.equals("externalOrder.ej")) {
			assertContains(name);
		} else {
			assertEquals(name);
		}
		numberOfAssertsPassed++;
		progress();

		warningAssert = false;
	}

	/**
	 * Counts a pass or reports the failure; outside warning mode a missing throwable is replaced
	 * by a new Exception, so the stack is logged.
	 */
	public void assertTrue(final boolean test, final String description, final Throwable exception) {
		if (test) {
			numberOfAssertsPassed++;
			progress();
		} else {
			assertFailed(description, exception == null && !warningAssert ? new Exception() : exception);
		}
	}

	/**
	 * Runs assertTrue in warning mode, so a failure without a throwable only writes a warning.
	 */
	public void assertTrueWarning(final boolean test, final String description, final Throwable exception) {
		warningAssert = true;

		assertTrue(test, description, exception);

		warningAssert = false;
	}

	/**
	 * Posts the file at path to the servlet under serverURL; missing attributes and send errors
	 * fail the test.
	 */
	protected void processSubmit() {
		final String servlet = getAttributeValue("servlet");
		if (servlet == null) {
			assertFailed("servlet attribute not specified");
		}
		final String path = getAttributeValue("path");
		if (path == null) {
			assertFailed("path attribute not specified");
		}
		final String url = serverURL + "/" + servlet;
		try {
			sendFile(path, url);
		} catch (final FileNotFoundException fnfe) {
			assertFailed("File not found " + path, fnfe);
		} catch (final IOException ioe) {
			assertFailed("IOException path=" + path + " url=" + url, ioe);
		}
	}

	/**
	 * A unit test filtered out by group is skipped, together with its params and end element.
	 * Otherwise the class is created through its no-argument constructor and given this manager.
	 */
	protected void processUnitTestStartElement() {
		if (!getToBeProcessed(assertGroups, assertExcludeGroups, defaultAssertGroup)) {
			if (log.isLogTraceEnabled()) {
				log.logTrace("skipping unit test");
			}
			skippingUnitTest = true;
			return;
		}
		skippingUnitTest = false;
		unitTestClassName = getAttributeValue("class");
		if (unitTestClassName == null) {
			assertFailed("Class attribute not specified for unit test");
		}
		String warning = getAttributeValue("warning");
		if (warning != null) {
			warning = warning.toLowerCase();
			if (!("true".equals(warning) || "false".equals(warning))) {
				assertFailed("warning must be true or false not " + warning);
			}
		}
		pendingWarningUnitAssert = "true".equals(warning);
		try {
			currentUnitTest = (BaseTest) Class.forName(unitTestClassName).newInstance();
			currentUnitTest.setTestInputManager(this);
		} catch (final Exception e) {
			assertFailed("Error occured creating unit test instance: " + unitTestClassName, e);
		}
	}

	/**
	 * Sets the unit test bean property named by the name attribute, converting the value string by
	 * property type: Color and Font by name, String as it is, ScaledNumber, int through
	 * Integer.decode so "0x10" gives 16, long, double, and boolean, which is true only for "true"
	 * in any case. The first matching property with a supported type is set; a property of any
	 * other type is left alone without an error.
	 */
	protected void processUnitTestParamElement() {
		final String paramName = getAttributeValue("name");
		final String paramValue = getAttributeValue("value");
		if (paramName == null || paramName.equals("")) {
			assertFailed("name not specified");
		} else if (paramValue == null || paramValue.equals("")) {
			assertFailed("value not specified");
		} else {
			try {
				final PropertyDescriptor[] propDescs = PropertyInfo.getPropertyDescriptors(currentUnitTest.getClass(),
						BaseTest.class);
				for (final PropertyDescriptor propDesc : propDescs) {
					final Method writeMethod = propDesc.getWriteMethod();
					Class propClass = propDesc.getPropertyType();
					final String propertyName = propDesc.getName();

					if (propertyName.equals(paramName)) {
						if (writeMethod != null) {
							Object parameter = null;

							if (IsAssignable.from(Color.class, propClass)) {
								parameter = paramValue == null ? null : ColorName.getColor(paramValue);
							} else if (IsAssignable.from(Font.class, propClass)) {
								parameter = paramValue == null ? null : FontName.getFont(paramValue);
							} else if (IsAssignable.from(String.class, propClass)) {
								parameter = paramValue;
							} else if (IsAssignable.from(ScaledNumber.class, propClass)) {
								parameter = paramValue == null ? null : new ScaledNumber(paramValue);
							} else if (IsAssignable.from(int.class, propClass)) {
								parameter = paramValue == null ? new Integer(0).intValue() : Integer.decode(paramValue)
										.intValue();
							} else if (IsAssignable.from(long.class, propClass)) {
								parameter = paramValue == null ? new Long(0).longValue() : Long.parseLong(paramValue);
							} else if (IsAssignable.from(double.class, propClass)) {
								parameter = paramValue == null ? new Double(0.0).doubleValue() : Double.valueOf(paramValue)
										.doubleValue();
							} else if (IsAssignable.from(boolean.class, propClass)) {
								parameter = new Boolean(paramValue == null ? false : paramValue.equalsIgnoreCase("true"));
							}

							if (parameter != null) {
								writeMethod.invoke(currentUnitTest, new Object[] { parameter });
								return;
							}
						}
					}
				}
			} catch (final Exception e) {
				assertFailed("setting " + paramName + " to " + paramValue, e);
			}
		}
	}

	/**
	 * Starts the unit test on its own thread and returns true, which makes readInputLine return
	 * null; inUnitTest keeps readInputFile returning null until the thread finishes.
	 */
	protected boolean processUnitTestEndElement() {
		try {
			warningUnitAssert = pendingWarningUnitAssert;
			inUnitTest = true;
			final UnitTestThread thread = new UnitTestThread(currentUnitTest);
			thread.start();
			return true;
		} catch (final Exception e) {
			assertFailed("Error occured creating unit test instance: " + unitTestClassName, e);
			return false;
		}
	}

	/**
	 * Counts newline characters in the printer output, so text after the last newline is not a
	 * row: "A\nB\nC" has 2 rows.
	 */
	protected void assertPrinterRows(final String name) {
		final String rowString = getAttributeValue("value");
		if (rowString == null) {
			assertFailed("Number of rows (attribute \"value\") not specified");
		}
		int rows = 0;
		try {
			rows = Integer.parseInt(rowString);
		} catch (final NumberFormatException e) {
			assertFailed("Invalid row specification", e);
		}
		String printData = null;
		if (name.equals("printer.receipt")) {
			final IPOSPrinter printer = getPrinter();
			printData = printer.getReceiptData();
		} else if (name.equals("printer.slip")) {
			final IPOSPrinter printer = getPrinter();
			printData = printer.getSlipData();
		} else if (name.equals("printer.journal")) {
			final IPOSPrinter printer = getPrinter();
			printData = printer.getJournalData();
		} else {
			assertFailed("Unknown printer name in \"rows." + name + "\"");
		}

		int count = 0;
		int index = 0;
		while (index < printData.length()) {
			final int index2 = printData.indexOf("\n", index);
			if (index2 == -1) {
				index = printData.length();
			} else {
				count++;
				index = index2 + 1;
			}
		}
		if (rows != count) {
			assertFailed("Expected " + rows + " rows, found " + count + " rows in: " + printData);
		}
	}

	/**
	 * Passes when the query returns at least one row, or, with invert, when it returns none.
	 */
	protected void assertSql() throws OgnlException {
		String sql = getAttributeValue("value");
		if (sql.startsWith("#")) {
			sql = extractAndEval("value", "^[^#].*");
		}
		if (assertSupport == null) {
			assertFailed("AssertSupport is null! sql=" + sql, new Exception());
		}

		final QQuery query = new QQuery(IAssertSupport.QUERY_ASSERT_SQL, sql);
		try {
			final int rows = assertSupport.fetchQuery(query, false);

			if (invertAssert) {
				if (rows != 0) {
					assertFailed("rows=" + rows + "+ sql=" + sql);
				}
			} else if (rows == 0) {
				assertFailed("sql=" + sql);
			}
		} catch (final VException ve) {
			assertFailed("sql=" + sql, ve);
		}
	}

	public void processSql(final String sql, final boolean cache) {
		processSql(sql, cache, null);
	}

	/**
	 * Runs one SQL statement through assertSupport. Cache statements run only when caching is
	 * forced; other statements are skipped in standalone testing. Afterwards the
	 * CacheChangedNotifier service is told about a change with dataName as the only entry, which
	 * is null from the two-argument form.
	 */
	public void processSql(final String sql, final boolean cache, final String dataName) {
		if (sql == null) {
			return;
		}
		if (cache) {
			if (!NetworkConfig.getBoolean("beanstore.forceCache")) {
				return;
			}
		} else if (NetworkConfig.getBoolean("testing.standalone")) {
			return;
		}
		if (assertSupport == null) {
			assertFailed("AssertSupport is null! sql=" + sql, new Exception());
		}

		final QQuery query = new QQuery(IAssertSupport.QUERY_ASSERT_SQL, sql);
		try {
			final int rows = assertSupport.fetchQuery(query, cache);

			log.logInfo("Sql=" + sql + " rows=" + rows);
			final IServiceManager serviceManager = ServiceManagerFactory
					.findServiceManager(InstanceThread.currentInstance());
			final ILoadCache cacheChangedNotifier = (ILoadCache) serviceManager.getServiceObject("CacheChangedNotifier");

			final Vector dataNames = new Vector();
			dataNames.add(dataName);
			cacheChangedNotifier.installNewFile(null, dataNames);
		} catch (final VException ve) {
			assertFailed("Sql failed sql=" + sql, ve);
		}
	}

	/**
	 * On a fresh run, when no processed-tests entries were loaded, writes the Java version
	 * headers, records resetDatabase in the processed-tests file and resets the database; a run
	 * that already has entries leaves the database as it is.
	 */
	public void setAssertSupport(final IAssertSupport assertSupport) {
		this.assertSupport = assertSupport;
		if (previouslyProcessed.isEmpty()) {
			summary(null);
			summary("JavaVersion " + System.getProperty("java.version"));
			failuresCsv("\nJavaVersion", System.getProperty("java.version"));
			summaryCsv("\n");
			try {
				FileOutputStream s = new FileOutputStream(new File("/beanstore/testing", previouslyProcessedFilename),
						true);
				PrintWriter w = new PrintWriter(s);
				w.println("resetDatabase=resetDatabase");
				w.close();
				s.close();
			} catch (final IOException ioe) {
				log.logError("resetDatabase", ioe);
			}

			resetDatabase();
		}
	}

	/**
	 * Runs the setup script, then the reset script, and the cache versions of both when caching is
	 * forced; a script setting that is not configured is skipped.
	 */
	protected void resetDatabase() {
		final String setupDatabaseSql = NetworkConfig.getString("setupDatabaseSql", null);
		if (log.isLogTraceEnabled()) {
			log.logTrace("setupDatabaseSql=" + setupDatabaseSql);
		}
		resetDatabase(setupDatabaseSql, false);

		final String resetDatabaseSql = NetworkConfig.getString("resetDatabaseSql", null);
		if (log.isLogTraceEnabled()) {
			log.logTrace("resetDatabaseSql=" + resetDatabaseSql);
		}
		resetDatabase(resetDatabaseSql, false);

		if (NetworkConfig.getBoolean("beanstore.forceCache", false)) {
			final String setupCacheDatabaseSql = NetworkConfig.getString("setupCacheDatabaseSql", null);
			if (log.isLogTraceEnabled()) {
				log.logTrace("setupCacheDatabaseSql=" + setupCacheDatabaseSql);
			}
			resetDatabase(setupCacheDatabaseSql, true);

			final String resetCacheDatabaseSql = NetworkConfig.getString("resetCacheDatabaseSql", null);
			if (log.isLogTraceEnabled()) {
				log.logTrace("resetCacheDatabaseSql=" + resetCacheDatabaseSql);
			}
			resetDatabase(resetCacheDatabaseSql, true);
		}
	}

	/**
	 * Reads the SQL script from the fixed testing directory, drops lines that start with "--"
	 * after trimming, joins the rest with spaces and runs each ';'-separated statement: the lines
	 * "a;", "-- note" and "b;" run "a" and then "b".
	 */
	protected void resetDatabase(final String fileName, final boolean cache) {
		if (fileName != null) {
			try {
				final StringBuffer stringBuffer = new StringBuffer();
				final FileInputStream fileInputStream = new FileInputStream(new File("/beanstore/testing", fileName));
				final InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
				final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String line = bufferedReader.readLine();
				while (line != null) {
					line = line.trim();
					if (!line.startsWith("--")) {
						stringBuffer.append(line).append(" ");
					}
					line = bufferedReader.readLine();
				}
				bufferedReader.close();
				inputStreamReader.close();
				fileInputStream.close();
				final StringTokenizer tokens = new StringTokenizer(stringBuffer.toString(), ";");
				while (tokens.hasMoreTokens()) {
					final String token = tokens.nextToken().trim();
					if (token.length() > 0) {
						GeneralRequestor.setTimeoutOnce(0);
						processSql(token, cache);
					}
				}
			} catch (final IOException e) {
				assertFailed("", e);
			}
		}
	}

	public void setXMLInputReaderStub(final IXMLInputFactory xmlif) {
		this.xmlif = xmlif;
	}

	/**
	 * Asks assertSupport to search the file, passing the value, its line count and invert; one row
	 * back means found.
	 */
	protected void assertFile() {
		final String filename = getAttributeValue("path");
		final String value = fromXml(getAttributeValue("value"));
		final int lines = countLines(value);
		final Object[] parameters = new Object[] { filename, value, new Integer(lines), new Boolean(invertAssert) };
		final QQuery query = new QQuery(IAssertSupport.QUERY_ASSERT_FILE, parameters);
		try {
			GeneralRequestor.setTimeoutOnce(0);
			final int rows = assertSupport.fetchQuery(query, false);
			final boolean found = rows == 1;
			if (invertAssert) {
				if (found) {
					assertFailed("file \"" + filename + "\" does contain \"" + value + "\"");
				}
			} else if (!found) {
				assertFailed("file \"" + filename + "\" does not contain \"" + value + "\"");
			}
		} catch (final VException e) {
			assertFailed("", e);
		}
	}

	/**
	 * Searches a file read through the config file manager, retrying after 1, 2, 4, 8, 16 and 32
	 * seconds (up to 63 seconds of waiting in all) until the text appears. An inverted check
	 * searches once.
	 */
	protected void assertFileLocal() {
		final String filename = getAttributeValue("path");
		final String value = fromXml(getAttributeValue("value"));
		final int lines = countLines(value);

		try {
			boolean found = false;
			final int[] delays = new int[] { 0, 1000, 2000, 4000, 8000, 16000, 32000 };
			for (int index = 0; !found && index < delays.length; index++) {
				final int delay = delays[index];
				if (delay > 0) {
					try {
						if (log.isLogTraceEnabled()) {
							log.logTrace("delay=" + delay);
						}
						Thread.sleep(delay);
					} catch (final InterruptedException ie) {
					}
				}
				found = assertFileSearch(filename, value, lines);
				if (invertAssert) {
					index = delays.length;
				}
			}
			if (invertAssert) {
				if (found) {
					assertFailed("file \"" + filename + "\" does contain \"" + value + "\"");
				}
			} else if (!found) {
				assertFailed("file \"" + filename + "\" does not contain \"" + value + "\"");
			}
		} catch (final IOException e) {
			assertFailed("file \"" + filename + "\" to test for \"" + value + "\"", e);
		}
	}

	/**
	 * Slides a window of lines consecutive lines over the file, joining them with "\n", and looks
	 * for value in each window; "A\nB" is found where a line ending in A is followed by a line
	 * starting with B. A file shorter than the window is not searched.
	 */
	protected boolean assertFileSearch(final String filename, final String value, final int lines) throws IOException {
		BufferedReader file = null;
		try {
			file = ConfigFileManagerFactory.findConfigFileManager(this).getBufferedReader(filename);
		} catch (final FileNotFoundException e) {
			assertFailed("file \"" + filename + "\" not found to test for \"" + value + "\"");
		}
		final String[] records = new String[lines];
		String record = file.readLine();
		int i = 0;
		while (record != null && i < lines - 1) {
			records[i++] = record;
			record = file.readLine();
		}
		boolean found = false;
		if (record != null) {
			do {
				records[i] = record;
				final StringBuffer buffer = new StringBuffer(300);
				for (int j = 0; j < lines; j++) {
					if (j > 0) {
						buffer.append("\n");
					}
					buffer.append(records[j]);
				}

				record = buffer.toString();
				final int index = record.indexOf(value);
				found = index != -1;
				if (!found) {
					for (int k = 0; k < i; k++) {
						records[k] = records[k + 1];
					}

					record = file.readLine();
				}
			} while (!found && record != null);
		}
		file.close();
		return found;
	}

	/**
	 * Remote XML check through assertSupport; one row back means found.
	 */
	protected void assertXml() {
		final String filename = getAttributeValue("path");
		final String value = fromXml(getAttributeValue("value"));
		final Object[] parameters = new Object[] { filename, value, new Boolean(invertAssert) };
		final QQuery query = new QQuery(IAssertSupport.QUERY_ASSERT_XML, parameters);
		try {
			GeneralRequestor.setTimeoutOnce(0);
			final int rows = assertSupport.fetchQuery(query, false);
			final boolean found = rows == 1;
			if (invertAssert) {
				if (found) {
					assertFailed("file \"" + filename + "\" does contain \"" + value + "\"");
				}
			} else if (!found) {
				assertFailed("file \"" + filename + "\" does not contain \"" + value + "\"");
			}
		} catch (final VException e) {
			log.logError("Unexpected assertXML exception", e);
			assertFailed("Unexpected assertXML exception", e);
		}
	}

	/**
	 * Local XML check with the same retry delays as assertFileLocal.
	 */
	protected void assertXmlLocal() {
		final String filename = getAttributeValue("path");
		final String value = fromXml(getAttributeValue("value"));

		try {
			boolean found = false;
			final int[] delays = new int[] { 0, 1000, 2000, 4000, 8000, 16000, 32000 };
			for (int index = 0; !found && index < delays.length; index++) {
				final int delay = delays[index];
				if (delay > 0) {
					try {
						if (log.isLogTraceEnabled()) {
							log.logTrace("delay=" + delay);
						}
						Thread.sleep(delay);
					} catch (final InterruptedException ie) {
					}
				}
				found = assertXmlSearch(filename, value);
				if (invertAssert) {
					index = delays.length;
				}
			}
			if (invertAssert) {
				if (found) {
					assertFailed("file \"" + filename + "\" does contain \"" + value + "\"");
				}
			} else if (!found) {
				assertFailed("file \"" + filename + "\" does not contain \"" + value + "\"");
			}
		} catch (final Exception e) {
			assertFailed("file \"" + filename + "\" to test for \"" + value + "\"", e);
		}
	}

	/**
	 * Wraps the file's lines in a root element after an XML declaration and lets xmlif decide
	 * whether value matches; any error fails the test.
	 */
	protected boolean assertXmlSearch(final String filename, final String value) {
		boolean found = false;
		BufferedReader file = null;

		try {
			file = ConfigFileManagerFactory.findConfigFileManager(this).getBufferedReader(filename);
			final StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			sb.append("<root>\n");
			String record = file.readLine();
			while (record != null) {
				sb.append(record);
				sb.append("\n");
				record = file.readLine();
			}
			sb.append("</root>\n");
			found = xmlif.assertXmlSearch(sb.toString(), value);
			file.close();
		} catch (final Exception e) {
			assertFailed("file \"" + filename + "\" not found to test for \"" + value + "\"", e);
		}
		return found;
	}

	/**
	 * Counts lines as newlines plus one, so "" gives 1 and "a\n" gives 2.
	 */
	protected int countLines(final String value) {
		int lines = 1;
		int index = 0;
		while (index < value.length()) {
			final int newIndex = value.indexOf("\n", index);
			if (newIndex == -1) {
				index = value.length();
			} else {
				lines++;
				index = newIndex + 1;
			}
		}
		return lines;
	}

	/**
	 * Passes when value occurs in the named output; for EJ names the failure message includes a
	 * dump of the EJ.
	 */
	protected void assertContains(final String name) throws OgnlException {
		final String value = fromXml(getAttributeValue("value"));
		final String data = getAssertData(name);
		String contents;
		if (name.startsWith("ej")) {
			contents = "\"data\"=\"" + data + "\"\n\"" + name + "\"=\"" + getEjData(true) + "\"";
		} else if (name.equals("transinfo.ej")) {
			contents = "\"data\"=\"" + data + "\"\n\"" + name + "\"=\"" + getTransInfoEjData(true) + "\"";
		} else if (name.equals("externalOrder.ej")) {
			contents = "\"data\"=\"" + data + "\"\n\"" + name + "\"=\"" + getExternalOrderEjData(true) + "\"";
		} else {
			contents = "\"" + name + "\"=\"" + data + "\"";
		}
		if (invertAssert) {
			if (data == null || data.indexOf(value) != -1) {
				assertFailed("\"" + value + "\" is contained in " + contents);
			} else if (expectedAssert) {
				assertFailed("\"" + value + "\" is not contained in " + contents + ", but should have been ");
			}
		} else {
			if (data == null || data.indexOf(value) == -1) {
				assertFailed("\"" + value + "\" is not contained in " + contents);
			} else if (expectedAssert) {
				assertFailed("\"" + value + "\" is contained in " + contents + ", but shouldn't have been ");
			}
		}
	}

	/**
	 * Exact string comparison of the expected value, evaluated when it starts with '#', against
	 * getAssertData.
	 */
	protected void assertEquals(final String name) throws OgnlException {
		String value = fromXml(getAttributeValue("value"));
		if (value.startsWith("#")) {
			value = extractAndEval("value", "^[^#].*");
		}
		final String data = getAssertData(name);
		if (invertAssert) {
			if (data.equals(value)) {
				assertFailed("\"" + name + "\" should not equal \"" + value + "\"");
			} else if (expectedAssert) {
				assertFailed("\"" + name + "\" equals \"" + data + "\" not \"" + value + "\", but shouldn't have ");
			}
		} else {
			if (!data.equals(value)) {
				assertFailed("\"" + name + "\" equals \"" + data + "\" not \"" + value + "\"");
			} else if (expectedAssert) {
				assertFailed("\"" + name + "\" should not equal \"" + value + "\", but does ");
			}
		}
	}

	/**
	 * Evaluates an attribute after fromXml. autoQuoteRegex decides whether the text is quoted as a
	 * literal, and an auto-quote attribute of "true" or "false" overrides it. A missing attribute
	 * becomes "" and evaluates to "".
	 */
	private String extractAndEval(final String field, final String autoQuoteRegex) throws OgnlException {
		final String expression = fromXml(getAttributeValue(field));
		final String quoteOverride = fromXml(getAttributeValue("auto-quote"));
		boolean autoQuote = expression.matches(autoQuoteRegex);

		if (quoteOverride != null && quoteOverride.length() > 0) {
			autoQuote = Boolean.parseBoolean(quoteOverride);
		}

		return evaluate(expression, autoQuote);
	}

	/**
	 * "ej" is answered with the EJ text instead of being evaluated. Quoting wraps the text in
	 * double quotes, so OGNL returns it as a string.
	 */
	private String evaluate(final String expression, final boolean autoQuote) throws OgnlException {
		if (expression != null && expression.length() > 0) {
			if ("ej".equals(expression)) {
				return getAssertData(expression);
			}

			try {
				final Object ognlExpression = Ognl.parseExpression(autoQuote ? String.format("\"%s\"", expression)
						: expression);
				final Object value = Ognl.getValue(ognlExpression, ognlContext, rootData);
				return value.toString();
			} catch (final OgnlException e) {
				log.logError("Error evaluating expression: " + expression, e);
				throw e;
			}
		}
		return "";
	}

	/**
	 * Maps an assert name to its text. Exact names and prefixes are tried first. A name containing
	 * "Form." is a form field, so "PaymentForm.amount" gives panel "PaymentForm" and field
	 * "amount". Anything else is a root data path, with booleans rendered as "true" or "false" and
	 * null as "".
	 */
	protected String getAssertData(String name) {
		if (name.equals("prompt")) {
			return getPromptData();
		}
		if (name.equals("slej")) {
			return getSlejData();
		}
		if (name.equals("ej")) {
			final String rowString = getAttributeValue("row");
			if (rowString == null) {
				return getEJ().toString(false);
			}
			try {
				final int row = Integer.parseInt(rowString);
				return getEjData(row);
			} catch (final NumberFormatException e) {
				assertFailed("Invalid row specification", e);
			}
		}
		if (name.equals("transinfo.ej")) {
			final String rowString = getAttributeValue("row");
			if (rowString == null) {
				return getTransInfoEJ().toString(false);
			}
			try {
				final int row = Integer.parseInt(rowString);
				return getTransInfoEjData(row);
			} catch (final NumberFormatException e) {
				assertFailed("Invalid row specification", e);
			}
		}
		if (name.equals("externalOrder.ej")) {
			final String rowString = getAttributeValue("row");
			if (rowString == null) {
				return getExternalOrderEJ().toString(false);
			}
			try {
				final int row = Integer.parseInt(rowString);
				return getExternalOrderEjData(row);
			} catch (final NumberFormatException e) {
				assertFailed("Invalid row specification", e);
			}
		}
		if (name.equals("externalOrder.ej.current")) {
			return getExternalOrderEjDataCurrent();
		}
		if (name.equals("ej.current")) {
			return getEjDataCurrent();
		}
		if (name.equals("cashdrawer.open")) {
			return getCashDrawerOpen();
		}
		if (name.equals("lineDisplay")) {
			return getLineDisplayData();
		}
		if (name.startsWith("button.")) {
			return getButtonWrapperData(name);
		}
		if (name.startsWith("keypad.")) {
			return getKeypadData(name);
		}
		if (name.equals("button")) {
			return getButtonData(name);
		}
		if (name.startsWith("grid.")) {
			return getGridData(name);
		}
		if (name.equals("input")) {
			return getInputData();
		}
		if (name.equals("message")) {
			return getMessageData();
		}
		if (name.equals("printer.receipt")) {
			final IPOSPrinter printer = getPrinter();
			return printer.getReceiptData();
		}
		if (name.equals("printer.slip")) {
			final IPOSPrinter printer = getPrinter();
			return printer.getSlipData();
		}
		if (name.equals("printer.journal")) {
			final IPOSPrinter printer = getPrinter();
			return printer.getJournalData();
		}
		if (name.equals("beeps")) {
			return "" + getNumberOfBeeps();
		}
		final int index = name.indexOf("Form.");
		if (index != -1) {
			return getFormData(name.substring(0, index + 4), name.substring(index + 5));
		}
		final Object object = rootData.getValue(name);
		if (object instanceof Boolean) {
			final boolean value = ((Boolean) object).booleanValue();
			return value ? "true" : "false";
		} else {
			return object == null ? "" : object.toString();
		}
	}

	/**
	 * "button.name" gives the wrapped button's text after checking an optional enabled attribute;
	 * a missing button gives "".
	 */
	private String getButtonWrapperData(String name) {
		name = name.substring(7);

		final String data = assertSupport.getButtonText(name);

		if (data == null) {
			return "";
		}

		final String enabled = getAttributeValue("enabled");
		if (enabled != null) {
			if (!(enabled.equals("true") || enabled.equals("false"))) {
				assertFailed("enabled=\"" + enabled + "\" is invalid");
			}
			final boolean buttonEnabled = assertSupport.getButtonEnabled(name);
			final boolean assertEnabled = new Boolean(enabled).booleanValue();
			if (buttonEnabled != assertEnabled) {
				assertFailed("Button " + data + " is actually" + (buttonEnabled ? "" : " not") + " enabled");
			}
		}

		return data;
	}

	/**
	 * Only checks the optional enabled attribute of the keypad named after "keypad."; the text is
	 * always "".
	 */
	private String getKeypadData(String name) {
		name = name.substring(7);

		final String enabled = getAttributeValue("enabled");
		if (enabled != null) {
			if (!(enabled.equals("true") || enabled.equals("false"))) {
				assertFailed("enabled=\"" + enabled + "\" is invalid");
			}
			final boolean appletEnabled = assertSupport.getAppletEnabled(name);
			final boolean assertEnabled = new Boolean(enabled).booleanValue();
			if (appletEnabled != assertEnabled) {
				assertFailed("Keypad " + name + " is actually" + (appletEnabled ? "" : " not") + " enabled");
			}
		}

		return "";
	}

	/**
	 * "grid.rowCount" gives the row count; "grid.field" with a 1-based row attribute gives that
	 * field of the row, or "" for a missing row or value.
	 */
	private String getGridData(String name) {
		if ("grid.rowCount".equals(name)) {
			return "" + assertSupport.getGridRowCount();
		}

		final String row = getAttributeValue("row");
		int rowNumber = 0;
		try {
			rowNumber = Integer.parseInt(row);
		} catch (final NumberFormatException nfe) {
			assertFailed("Invalid row number in " + row, nfe);
		}
		if (rowNumber == 0) {
			assertFailed("row numbers start at 1  not 0");
		}
		rowNumber--;

		final IData data = assertSupport.getGridData(rowNumber);

		if (data == null) {
			return "";
		}

		name = name.substring(5);
		final Object object = data.getValue(name);
		return object == null ? "" : object.toString();
	}

	/**
	 * The prompt rendered in the current language, or "" when none is set.
	 */
	private String getPromptData() {
		if (languageManager == null) {
			languageManager = LanguageManagerFactory.findLanguageManager(InstanceThread.currentInstance());
		}
		return prompt == null ? "" : prompt.outputJobValue(languageManager.getLangInfo(null)).toString();
	}

	/**
	 * Renders a format in the current language, looking in "Prompt" when no directory is given.
	 */
	private String getFormatData(String directory, final String formatName) {
		if (formatManager == null) {
			formatManager = FormatManagerFactory.findFormatManager(InstanceThread.currentInstance());
		}
		if (languageManager == null) {
			languageManager = LanguageManagerFactory.findLanguageManager(InstanceThread.currentInstance());
		}
		if (log.isLogTraceEnabled()) {
			log.logTrace("directory=" + directory);
			log.logTrace("formatName=" + formatName);
		}
		if (directory == null) {
			directory = "Prompt";
		}
		return formatManager.getOutputJob(directory, formatName, languageManager.getLangInfo(null)).toString();
	}

	/**
	 * First entry of the SLEJ service object.
	 */
	private String getSlejData() {
		if (slej == null) {
			try {
				slej = (BasicEJ) ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance())
						.getServiceObject("SLEJ");
			} catch (final VException e) {
				assertFailed("Cannot get SLEJ", e);
			}
			if (slej == null) {
				assertFailed("Cannot get SLEJ");
			}
		}
		return slej.getEntry()[0];
	}

	/**
	 * During playback the prompt is also passed to the system data.
	 */
	public void setPrompt(final IText prompt) {
		this.prompt = prompt;
		if (!manual) {
			systemData.setPrompt(prompt);
		}
	}

	public void setMessage(final String formatDirectory, final String message) {
		this.formatDirectory = formatDirectory;
		this.message = message;
	}

	/**
	 * Group-filtered form of the clear element.
	 */
	protected void processClear() {
		if (!getToBeProcessed(assertGroups, assertExcludeGroups, defaultAssertGroup)) {
			if (log.isLogTraceEnabled()) {
				log.logTrace("skipping clear");
			}
			return;
		}
		final String name = getAttributeValue("name");
		processClear(name);
	}

	/**
	 * Resets the named target. Besides files, printer stations and the beep count, any loaded
	 * service object can be named: cache-change listeners get cacheChanged, generic lookups clear
	 * their buffer, and anything else fails the test.
	 */
	public void processClear(final String name) {
		if (name.equals("file")) {
			clearFile();
		} else if (name.equals("file.local")) {
			clearFileLocal();
		} else if (name.equals("printer.receipt")) {
			final IPOSPrinter printer = getPrinter();
			printer.clearReceipt();
			log.logInfo("printer.receipt cleared");
		} else if (name.equals("printer.slip")) {
			final IPOSPrinter printer = getPrinter();
			printer.clearSlip();
			log.logInfo("printer.slip cleared");
		} else if (name.equals("printer.journal")) {
			final IPOSPrinter printer = getPrinter();
			printer.clearJournal();
			log.logInfo("printer.journal cleared");
		} else if (name.equals("beeps")) {
			numberOfBeeps = 0;
		} else if (name.equals("unknown.item")) {
			assertSupport.removeAllUnkmownItems();
		} else {
			final IServiceManager serviceManager = ServiceManagerFactory
					.findServiceManager(InstanceThread.currentInstance());
			if (serviceManager.isServiceObjectLoaded(name)) {
				try {
					final ISupport support = serviceManager.getServiceObject(name);
					if (support instanceof ICacheChangedListener) {
						((ICacheChangedListener) support).cacheChanged("", null);
						return;
					}

					if (support instanceof IGenericLookup) {
						((IGenericLookup) support).clearCacheBuffer();
						return;
					}
				} catch (final VException e) {
					assertFailed("Error fetching target to clear \"" + name + "\"", e);
				}
			}
			assertFailed("unknown target to clear \"" + name + "\"");
		}
	}

	/**
	 * Looks up the Printer service on each call; a failed lookup fails the test.
	 */
	public IPOSPrinter getPrinter() {
		IPOSPrinter printer = null;
		try {
			printer = (IPOSPrinter) ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance())
					.getServiceObject("Printer");
		} catch (final VException e) {
			assertFailed("Cannot get POSPrinter", e);
		}

		if (printer == null) {
			assertFailed("Cannot get POSPrinter");
		}

		return printer;
	}

	/**
	 * Cached after the first lookup.
	 */
	protected BasicEJ getEJ() {
		if (ej == null) {
			try {
				ej = (BasicEJ) ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getServiceObject(
						"EJ");
			} catch (final VException e) {
				assertFailed("Cannot get EJ", e);
			}

			if (ej == null) {
				assertFailed("Cannot get EJ");
			}
		}

		return ej;
	}

	/**
	 * Joins the entries from the highest index down to 0. With debug, the current index comes
	 * first, each entry is prefixed with its index and missing newlines are added.
	 */
	protected String getEjData(final boolean debug) {
		final String[] lines = getEJ().getEntry();
		final StringBuffer sb = new StringBuffer();
		if (debug) {
			sb.append("current line=").append(getEJ().getCurrent()).append("\n");
		}
		for (int i = lines.length - 1; i >= 0; i--) {
			if (debug) {
				sb.append("line ").append(i).append("=");
			}
			sb.append(lines[i]);
			if (debug && !lines[i].endsWith("\n")) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	protected BasicEJ getTransInfoEJ() {
		if (transInfoEj == null) {
			try {
				transInfoEj = (BasicEJ) ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance())
						.getServiceObject("TransInfoEJ");
			} catch (final VException e) {
				assertFailed("Cannot get TransInfoEJ", e);
			}

			if (transInfoEj == null) {
				assertFailed("Cannot get TransInfoEJ");
			}
		}

		return transInfoEj;
	}

	protected BasicEJ getExternalOrderEJ() {
		if (externalOrderEj == null) {
			try {
				externalOrderEj = (BasicEJ) ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance())
						.getServiceObject("ExternalOrderEJ");
			} catch (final VException e) {
				assertFailed("Cannot get ExternalOrderEJ", e);
			}

			if (externalOrderEj == null) {
				assertFailed("Cannot get ExternalOrderEJ");
			}
		}

		return externalOrderEj;
	}

	/**
	 * Same as getEjData, but without added newlines.
	 */
	protected String getTransInfoEjData(final boolean debug) {
		final String[] lines = getTransInfoEJ().getEntry();
		final StringBuffer sb = new StringBuffer();
		if (debug) {
			sb.append("current line=").append(getTransInfoEJ().getCurrent()).append("\n");
		}
		for (int i = lines.length - 1; i >= 0; i--) {
			if (debug) {
				sb.append("line ").append(i).append("=");
			}
			sb.append(lines[i]);
		}

		return sb.toString();
	}

	protected String getExternalOrderEjData(final boolean debug) {
		final String[] lines = getExternalOrderEJ().getEntry();
		final StringBuffer sb = new StringBuffer();
		if (debug) {
			sb.append("current line=").append(getExternalOrderEJ().getCurrent()).append("\n");
		}
		for (int i = lines.length - 1; i >= 0; i--) {
			if (debug) {
				sb.append("line ").append(i).append("=");
			}
			sb.append(lines[i]);
		}

		return sb.toString();
	}

	protected String getEjDataCurrent() {
		final int current = getEJ().getCurrent();
		return getEJ().getEntry(current);
	}

	protected String getExternalOrderEjDataCurrent() {
		final int current = getExternalOrderEJ().getCurrent();
		return getExternalOrderEJ().getEntry(current);
	}

	/**
	 * A missing entry gives "".
	 */
	protected String getEjData(final int row) {
		final String data = getEJ().getEntry(row);
		return data == null ? "" : data;
	}

	protected String getTransInfoEjData(final int row) {
		return getTransInfoEJ().getEntry(row);
	}

	protected String getExternalOrderEjData(final int row) {
		return getExternalOrderEJ().getEntry(row);
	}

	protected String getCashDrawerOpen() {
		ICashDrawer cashDrawer = null;
		try {
			cashDrawer = (ICashDrawer) ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance())
					.getServiceObject("CashDrawer");
		} catch (final VException e) {
			assertFailed("Cannot get CashDrawer", e);
		}

		if (cashDrawer == null) {
			assertFailed("Cannot get CashDrawer");
		}

		return cashDrawer.isOpen() ? "true" : "false";
	}

	/**
	 * The 1-based row and col attributes pick a button. For the MessageBox panel the row picks the
	 * message box button; otherwise the panel must exist, and an optional enabled attribute is
	 * checked.
	 */
	protected String getButtonData(final String name) {
		final String panel = getAttributeValue("panel");
		if (panel == null) {
			assertFailed("panel= not found");
		}
		final String row = getAttributeValue("row");
		final String col = getAttributeValue("col");
		int rowNumber = 0;
		try {
			rowNumber = Integer.parseInt(row);
		} catch (final NumberFormatException nfe) {
			assertFailed("Invalid row number in " + row, nfe);
		}
		if (rowNumber == 0) {
			assertFailed("row numbers start at 1  not 0");
		}
		rowNumber--;
		int colNumber = 0;
		try {
			colNumber = Integer.parseInt(col);
		} catch (final NumberFormatException nfe) {
			assertFailed("Invalid col number in " + col, nfe);
		}
		if (colNumber == 0) {
			assertFailed("column numbers starts at 1 not 0");
		}
		colNumber--;
		if (assertSupport == null) {
			assertFailed("AssertSupport is null! name=" + name, new Exception());
		}

		if ("MessageBox".equals(panel)) {
			final String messageBoxButtonText = assertSupport.getMessageBoxButtonText(rowNumber);
			if (messageBoxButtonText == null) {
				return "";
			}
			return messageBoxButtonText;
		}

		if (!assertSupport.getPanelExists(panel)) {
			final String[] panelNames = assertSupport.getPanelNames();
			final StringBuffer names = new StringBuffer();
			for (int i = 0; i < panelNames.length; i++) {
				if (i > 0) {
					names.append(",");
				}
				names.append(panelNames[i]);
			}

			assertFailed("Panel \"" + panel + "\" does not exist. Current panels are:" + names.toString());
		}
		final String data = assertSupport.getButtonText(panel, rowNumber, colNumber);

		if (data == null) {
			return "";
		}

		final String enabled = getAttributeValue("enabled");
		if (enabled != null) {
			if (!(enabled.equals("true") || enabled.equals("false"))) {
				assertFailed("enabled=\"" + enabled + "\" is invalid");
			}
			final boolean buttonEnabled = assertSupport.getButtonEnabled(panel, rowNumber, colNumber);
			final boolean assertEnabled = new Boolean(enabled).booleanValue();
			if (buttonEnabled != assertEnabled) {
				assertFailed("Button " + data + " is actually" + (buttonEnabled ? "" : " not") + " enabled");
			}
		}

		return data;
	}

	/**
	 * The 1-based row attribute picks a line of the CD service object.
	 */
	protected String getLineDisplayData() {
		final String number = getAttributeValue("row");
		int lineNumber = 0;
		try {
			lineNumber = Integer.parseInt(number);
		} catch (final NumberFormatException nfe) {
			assertFailed("Invalid line number in " + number, nfe);
		}
		if (lineNumber == 0) {
			assertFailed("rows start at 1 not 0");
		}

		LineDisplay lineDisplay = null;
		try {
			lineDisplay = (LineDisplay) ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance())
					.getServiceObject("CD");
		} catch (final VException e) {
			assertFailed("Cannot get Line Display", e);
		}
		if (lineDisplay == null) {
			assertFailed("Cannot get Line Display");
		}
		lineNumber--;
		final String data = lineDisplay.getLineDisplayData(lineNumber);
		if (data == null) {
			assertFailed("Invalid line number in " + number);
		}

		return data;
	}

	protected String getInputData() {
		String inputData = InputManagerFactory.findInputManager(this).getCurrentInputValue();

		if (inputData == null) {
			inputData = "";
		}

		return inputData;
	}

	protected String getMessageData() {
		if (assertSupport == null) {
			assertFailed("AssertSupport is null!", new Exception());
		}
		return assertSupport.getMessage();
	}

	protected String getMessageTitleData() {
		if (assertSupport == null) {
			assertFailed("AssertSupport is null!", new Exception());
		}
		return assertSupport.getMessageTitle();
	}

	/**
	 * Closes the simulated drawer through the CashDrawer service.
	 */
	protected void markCashDrawerClosed() {
		ICashDrawer cashDrawer = null;
		try {
			cashDrawer = (ICashDrawer) ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance())
					.getServiceObject("CashDrawer");
		} catch (final VException e) {
			assertFailed("Cannot get cash drawer", e);
		}
		if (cashDrawer == null) {
			assertFailed("Cannot get cash drawer");
		}

		cashDrawer.closeSimulatedDrawer();
	}

	/**
	 * Asks assertSupport to delete the file; anything other than one row back fails.
	 */
	protected void clearFile() {
		final String filename = getAttributeValue("path");
		final QQuery query = new QQuery(IAssertSupport.QUERY_CLEAR_FILE, filename);
		try {
			GeneralRequestor.setTimeoutOnce(0);
			final int rows = assertSupport.fetchQuery(query, false);
			final boolean deleted = rows == 1;
			if (!deleted) {
				assertFailed("delete path \"" + filename + "\" failed");
			}
		} catch (final VException e) {
			assertFailed("", e);
		}
	}

	/**
	 * Truncates the file to zero length by opening it for writing.
	 */
	protected void clearFileLocal() {
		final String filename = getAttributeValue("path");
		try {
			final FileWriter writer = new FileWriter(filename);
			writer.close();
		} catch (final IOException e) {
			assertFailed("Cannot open file \"" + filename + "\" to clear", e);
		}
		log.logInfo("File \"" + filename + "\" cleared");
	}

	/**
	 * Deletes the file at path; a false result fails the test.
	 */
	protected void processDelete() {
		final String filename = getAttributeValue("path");
		try {
			final File file = new File(filename);
			if (!file.delete()) {
				assertFailed("Cannot delete file \"" + filename);
			}
		} catch (final Exception e) {
			assertFailed("Cannot delete file \"" + filename, e);
		}
		log.logInfo("File \"" + filename + "\" deleted");
	}

	/**
	 * Sets a boolean property on an engine support object: the first public method whose name
	 * equals "set" plus propertyName, ignoring case, is called with the value, so propertyName
	 * "visible" calls setVisible with a Boolean. Values other than true or false fail.
	 */
	protected void processSetProperty(final String element) {
		final String appletName = getAttributeValue("appletName");
		final String propertyName = getAttributeValue("propertyName");
		final String value = getAttributeValue("value");
		boolean realValue = false;
		if (value.equals("true")) {
			realValue = true;
		} else if (value.equals("false")) {
			realValue = false;
		} else {
			assertFailed("Cannot process property - value is not boolean" + appletName, new Exception());
		}
		Object o = null;
		try {
			o = PosEngineFactory.findPosEngine(InstanceThread.currentInstance()).getSupportObject(appletName);
		} catch (final PosException e) {
			assertFailed("Cannot process property - unable to obtain applet name= \"" + appletName, e);
		}
		if (o == null) {
			assertFailed("Cannot process property - unable to obtain applet name= \"" + appletName, new Exception());
		}
		final Method[] methods = o.getClass().getMethods();
		Method theMethod = null;
		for (final Method method : methods) {
			final String s1 = method.getName().toUpperCase();
			final String s2 = propertyName.toUpperCase();
			if (s1.equals("SET" + s2)) {
				theMethod = method;
				break;
			}
		}

		if (theMethod != null) {
			try {
				theMethod.invoke(o, new Object[] { new Boolean(realValue) });
			} catch (final Exception e) {
				assertFailed("Cannot process property - unable to set property", e);
			}
		} else {
			assertFailed("Cannot process property - unable to obtain property name= \"" + propertyName, new Exception());
		}
		log.logInfo("Property \"" + appletName + "." + propertyName + " set to " + value);
	}

	/**
	 * Turns checkweigh on or off; the value is trimmed and lower-cased first.
	 */
	protected void processCheckweigh() {
		String onOff = getAttributeValue("value");
		if (onOff == null) {
			onOff = "";
		}
		onOff = onOff.trim().toLowerCase();

		if (!(onOff.equals("on") || onOff.equals("off"))) {
			assertFailed("Check weigh value must be on or off not \"" + onOff);
		}

		assertSupport.setCheckweigh(onOff.equals("on") ? true : false);
		log.logInfo("Checkweigh turned \"" + onOff + "\"");
	}

	/**
	 * A weight attribute must parse as a number and unit must be g, kg, oz or lb; both simulated
	 * scales then get the reading. Without weight, an errorCode sets a scale error instead, with
	 * errorCodeExtended defaulting to 0. An element with neither changes nothing.
	 */
	protected void processWeight() {
		final String weight = getAttributeValue("weight");
		if (weight != null) {
			try {
				Float.parseFloat(weight);
			} catch (final NumberFormatException nfe) {
				assertFailed("Invalid weight value \"" + weight + "\"", nfe);
			}

			final String weightUnit = getAttributeValue("unit");
			if (!"g".equals(weightUnit) && !"kg".equals(weightUnit) && !"oz".equals(weightUnit)
					&& !"lb".equals(weightUnit)) {
				assertFailed("Invalid weight unit \"" + weightUnit + "\"");
			}

			processWeight(weight, weightUnit);
		} else {
			final String errorCodeString = getAttributeValue("errorCode");
			if (errorCodeString != null) {
				int errorCode = 0;
				try {
					errorCode = Integer.parseInt(errorCodeString);
				} catch (final NumberFormatException e) {
					assertFailed("Invalid weight error code", e);
				}

				final String errorCodeExtendedString = getAttributeValue("errorCodeExtended");
				int errorCodeExtended = 0;
				if (errorCodeExtendedString != null) {
					try {
						errorCodeExtended = Integer.parseInt(errorCodeExtendedString);
					} catch (final NumberFormatException e) {
						assertFailed("Invalid weight extended error code", e);
					}
				}

				PriceCalcScale.setWeightError(errorCode, errorCodeExtended);
				Scale.setWeightError(errorCode, errorCodeExtended);

				if (log.isLogTraceEnabled()) {
					log.logTrace("errorCode=" + errorCode);
					log.logTrace("errorCodeExtended=" + errorCodeExtended);
				}
			}
		}
	}

	/**
	 * Both scale simulations get the same reading.
	 */
	public void processWeight(final String weight, final String weightUnit) {
		PriceCalcScale.setWeight(weight, weightUnit);
		Scale.setWeight(weight, weightUnit);
		if (log.isLogTraceEnabled()) {
			log.logTrace("weight=" + weight);
			log.logTrace("weightUnit=" + weightUnit);
		}
	}

	/**
	 * Shows a card of a panel; nothing happens if either attribute is missing.
	 */
	protected void processPanel() {
		final String panelName = getAttributeValue("panel");
		final String cardName = getAttributeValue("card");
		if (panelName == null || cardName == null) {
			return;
		}
		try {
			assertSupport.displayPanel(panelName, cardName);
		} catch (final PosException pe) {
			assertFailed("Unexpected exception when setting panel", pe);
		}
	}

	/**
	 * All three values are needed to fire the navigation cell event.
	 */
	protected void processProductSelectionInput(final String panelName, final Integer row, final Integer column) {
		if (panelName == null) {
			assertFailed("Panel name not set in processProductSelectionInput");
		}

		if (row == null) {
			assertFailed("Row not set in processProductSelectionInput");
		}

		if (column == null) {
			assertFailed("Column not set in processProductSelectionInput");
		}

		try {
			assertSupport.fireNavigationCellEvent(panelName, row, column);
		} catch (final PosException pe) {
			assertFailed("Unexpected exception when firing cell event", pe);
		}
	}

	/**
	 * Opens an included file and makes it current; the caller has already pushed the previous
	 * state. A file that cannot be opened fails the test.
	 */
	protected IXMLStreamReader processInclude(final String filename, final String group) {
		try {
			if (includeCount <= 1) {
				mainFilename = filename;
			}
			fileInputStream = new FileInputStream(filename);
			this.filename = filename;
			this.group = group;
			summary("Loading: " + filename);
			return xmlif.createXMLStreamReader(fileInputStream);
		} catch (final Exception e) {
			assertFailed("input file \"" + filename + "\" not found", e);
			return null;
		}
	}

	protected void assertFailed(final String reason) {
		assertFailed(reason, null);
	}

	/**
	 * Three outcomes. A warning, when warningAssert is set without a throwable or a warning unit
	 * test runs, writes a numbered screenshot such as "auto-test-warning-001_tests_a.test" and
	 * carries on. In debug mode the failure is reported as a warning, and with a throwable
	 * playback stops and recording resumes. Otherwise the failure goes to the screenshot, summary,
	 * CSV, failure and retest files, the include chain is logged and Suicide.die(0) is called.
	 */
	protected void assertFailed(String reason, final Throwable t) {
		if (warningAssert && t == null || warningUnitAssert) {
			final String screenShotName = String.format(
					"auto-test-warning-%03d_" + filename.replace('\\', '_').replace('/', '_'),
					++numberOfAssertsWarned);

			assertWarning("Assert warning" + getRow() + " " + reason, t);
			writeScreenShot(screenShotName);
		} else {
			if (debugMode) {
				assertWarning("Assert warning" + getRow() + " " + reason, t);
				if (t != null) {
					playbackModeEnd();
				}
			} else {
				writeScreenShot("auto-test-error_" + filename.replace('\\', '_').replace('/', '_'));

				reason = "Assert failed" + getRow() + " " + reason;
				String name = filename;
				if (currentUnitTest != null) {
					name += " (" + currentUnitTest.getClass().getName() + ")";
				}
				summary(name + " (" + revision + ") after " + numberOfAssertsPassed + " asserts. " + reason);
				summaryCsv(group, name, title, description, false, reason);
				failuresCsv(name, reason);
				retest("<include group=\"failures\" path=\"" + filename + "\"/>");

				log.logFatal(reason, t);
				if (reason == null || reason.equals("")) {
					log.logFatal("Unknown reason", new Exception());
				}
				log.logFatal("Current file is " + filename, null);
				if (!warningAssert || t != null) {
					// Popping filenames logs each including file, innermost first.
					while (!filenames.isEmpty()) {
						log.logFatal("Called from " + filenames.pop(), null);
					}
					log.logFatal("Failed after " + numberOfAssertsPassed + " asserts", null);

					if (currentUnitTest != null) {
						currentUnitTest.tearDown();
					}
					Suicide.die(0);
				}
			}
		}
	}

	/**
	 * Saves a full-screen PNG in the fixed testing directory; capture and write errors are only
	 * logged.
	 */
	private void writeScreenShot(final String imageName) {
		try {
			final Robot robot = new Robot();
			final BufferedImage screenShot = robot.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit()
					.getScreenSize()));
			ImageIO.write(screenShot, "PNG", new File("/beanstore/testing/", String.format("%s.png", imageName)));
		} catch (final AWTException e) {
			log.logError("Unable to capture screenshot: " + e.getMessage(), e);
		} catch (final IOException e) {
			log.logError("Unable to write screenshot: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns from playback to recording with the control window enabled. The writer is dropped,
	 * so the next recorded input starts a new input.out, and the watchdog is told to stop.
	 */
	private void playbackModeEnd() {
		manual = true;
		playingInput = false;
		stepping = false;
		recordInput = true;
		recordInputStream = null;
		recordInputWriter = null;
		inputFile = null;
		recordingControlScreen.setMessageText("Complete");
		recordingControlScreen.setEnabled(true);
		if (iceBreaker != null) {
			iceBreakerStop = true;
			iceBreaker.interrupt();
		}
	}

	/**
	 * Gives " [line]" for messages, or "" without an open file.
	 */
	private String getRow() {
		String rowCol = "";
		if (inputFile != null) {
			rowCol = " [" + (inputFile.getLineNumber()) + "]";
		}
		return rowCol;
	}

	/**
	 * Writes the warning to the summary and logs it at info level.
	 */
	protected void assertWarning(final String reason, final Throwable t) {
		String name = filename;
		if (currentUnitTest != null) {
			name += " (" + currentUnitTest.getClass().getName() + ")";
		}
		summary(name + " (" + revision + ") " + reason);

		log.logInfo(reason, t);
		if (reason == null || reason.equals("")) {
			log.logInfo("Unknown reason", new Exception());
		}
		log.logInfo("Current file is " + filename, null);
	}

	/**
	 * Appends to summary.out, opened on first use; null writes a blank line, and other text gets a
	 * timestamp prefix.
	 */
	public void summary(final String text) {
		if (summaryOutputStream == null) {
			try {
				summaryOutputStream = new FileOutputStream(new File("/beanstore/testing", "summary.out"), true);
			} catch (final FileNotFoundException e) {
				log.logError("Cannot open summary.out", e);
			}
			summaryPrintWriter = new PrintWriter(summaryOutputStream);
		}

		if (text == null) {
			summaryPrintWriter.println();
		} else {
			summaryPrintWriter.println(dateTime() + " " + text);
		}
		summaryPrintWriter.flush();
	}

	/**
	 * Appends a quoted row of time, file and reason to failures.csv.
	 */
	protected void failuresCsv(final String filename, final String text) {
		if (failuresCsvOutputStream == null) {
			try {
				failuresCsvOutputStream = new FileOutputStream(new File("/beanstore/testing", "failures.csv"), true);
			} catch (final FileNotFoundException e) {
				log.logError("Cannot open failures.csv", e);
			}
			failuresCsvPrintWriter = new PrintWriter(failuresCsvOutputStream);
		}

		if (text == null) {
			failuresCsvPrintWriter.println();
		} else {
			failuresCsvPrintWriter.println("\"" + dateTime() + "\",\"" + filename + "\",\"" + doubleQuote(text) + "\"");
		}
		failuresCsvPrintWriter.flush();
	}

	protected void checkSummaryWriter() {
		if (summaryCsvOutputStream == null) {
			try {
				summaryCsvOutputStream = new FileOutputStream(new File("/beanstore/testing", "summary.csv"), true);
			} catch (final FileNotFoundException e) {
				log.logError("Cannot open summary.csv", e);
			}
			summaryCsvPrintWriter = new PrintWriter(summaryCsvOutputStream);
		}
	}

	/**
	 * Appends a quoted cell to the current line, then ends the line.
	 */
	protected void summaryCsv(final String text) {
		checkSummaryWriter();

		if (text != null) {
			summaryCsvPrintWriter.print(",\"" + doubleQuote(text) + "\"");
		}
		summaryCsvPrintWriter.println();
		summaryCsvPrintWriter.flush();
	}

	/**
	 * Writes one summary.csv row: time, group, file, title, description, Passed or FAILED, and the
	 * reason. Null fields stay empty, as do a title and description still equal to the recorded
	 * placeholders.
	 */
	protected void summaryCsv(final String groupname, final String filename, final String title,
			final String description, final boolean passed, final String text) {
		checkSummaryWriter();

		summaryCsvPrintWriter.print("\"" + dateTime() + "\"");
		summaryCsvPrintWriter.print(",");
		if (groupname != null) {
			summaryCsvPrintWriter.print("\"" + groupname + "\"");
		}
		summaryCsvPrintWriter.print(",");
		if (filename != null) {
			summaryCsvPrintWriter.print("\"" + filename + "\"");
		}
		summaryCsvPrintWriter.print(",");
		if (title != null && !title.equals("title")) {
			summaryCsvPrintWriter.print("\"" + title + "\"");
		}
		summaryCsvPrintWriter.print(",");
		if (description != null && !description.equals("description")) {
			summaryCsvPrintWriter.print("\"" + description + "\"");
		}
		summaryCsvPrintWriter.print(",");
		if (passed) {
			summaryCsvPrintWriter.print("\"Passed\"");
		} else {
			summaryCsvPrintWriter.print("\"FAILED\"");
		}
		summaryCsvPrintWriter.print(",");
		if (text != null) {
			summaryCsvPrintWriter.print("\"" + doubleQuote(text) + "\"");
		}
		summaryCsvPrintWriter.println();
		summaryCsvPrintWriter.flush();
	}

	/**
	 * Adds an include line to retest.test for each failure.
	 */
	protected void retest(final String text) {
		if (retestOutputStream == null) {
			try {
				retestOutputStream = new FileOutputStream(new File("/beanstore/testing", "retest.test"), true);
			} catch (final FileNotFoundException e) {
				log.logError("Cannot open retest.test", e);
			}
			retestPrintWriter = new PrintWriter(retestOutputStream);
		}

		if (text == null) {
			retestPrintWriter.println();
		} else {
			retestPrintWriter.println("  " + text);
		}
		retestPrintWriter.flush();
	}

	/**
	 * CSV quoting doubles each '"', so say "hi" becomes say ""hi"".
	 */
	protected String doubleQuote(final String string) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			final char ch = string.charAt(i);
			if (ch == '"') {
				sb.append('"');
			}
			sb.append(ch);
		}

		return sb.toString();
	}

	/**
	 * Updates the progress window, if it is shown, with the main file and the pass count.
	 */
	protected void progress() {
		if (testingProgressScreen != null) {
			testingProgressScreen.setFilename(mainFilename != null ? mainFilename : filename);
			testingProgressScreen.setMessageText(numberOfAssertsPassed + " asserts passed" + getRow());
		}
	}

	protected String dateTime() {
		final String dateTime = dateFormat.format(new java.util.Date());
		return dateTime;
	}

	public int getNumberOfBeeps() {
		return numberOfBeeps;
	}

	/**
	 * Counted for the beeps assert.
	 */
	public void beep() {
		numberOfBeeps++;
	}

	/**
	 * Checks a form field and returns its text. row and col are optional and 1-based, left at
	 * Integer.MIN_VALUE when absent, and "0" fails. The current form must be the one named
	 * panelName and the field must exist; an optional enabled attribute is checked too.
	 */
	protected String getFormData(final String panelName, final String fieldName) {
		final String row = getAttributeValue("row");
		int rowNumber = Integer.MIN_VALUE;
		if (row != null) {
			try {
				rowNumber = Integer.parseInt(row);
				rowNumber--;
			} catch (final NumberFormatException nfe) {
				assertFailed("Invalid row number in " + row, nfe);
			}
			if (rowNumber == -1) {
				assertFailed("row numbers start at 1  not 0");
			}
		}
		final String col = getAttributeValue("col");
		int colNumber = Integer.MIN_VALUE;
		if (col != null) {
			try {
				colNumber = Integer.parseInt(col);
				colNumber--;
			} catch (final NumberFormatException nfe) {
				assertFailed("Invalid col number in " + col, nfe);
			}
			if (colNumber == -1) {
				assertFailed("column numbers starts at 1 not 0");
			}
		}
		// assertSupport returns, in order, the panel name, whether the field exists, its text,
		// whether it is enabled and the list of field names.
		final Object[] data = assertSupport.getFormData(fieldName, rowNumber, colNumber);

		if (data == null) {
			assertFailed("formData not supported.");
		}
		final String currentPanelName = (String) data[0];
		final boolean fieldExists = (Boolean) data[1];
		final String fieldText = (String) data[2];
		final boolean fieldEnabled = (Boolean) data[3];
		final String fieldNames = (String) data[4];

		if (currentPanelName == null) {
			assertFailed("No form currently displayed (not " + panelName + ")");
		}
		if (!panelName.equals(currentPanelName)) {
			assertFailed("Current form is named " + currentPanelName + " not " + panelName);
		}
		if (!fieldExists) {
			assertFailed("There is no field named " + fieldName + " on " + panelName + ". The only fields are "
					+ fieldNames);
		}

		final String enabled = getAttributeValue("enabled");
		if (enabled != null) {
			if (!(enabled.equals("true") || enabled.equals("false"))) {
				assertFailed("enabled=\"" + enabled + "\" is invalid");
			}
			final boolean assertEnabled = new Boolean(enabled).booleanValue();
			if (fieldEnabled != assertEnabled) {
				assertFailed("Field is actually" + (fieldEnabled ? "" : " not") + " enabled");
			}
		}

		return fieldText == null ? "" : fieldText;
	}

	/**
	 * Reads the file, joining lines without separators, and posts it; any status other than 200
	 * fails the test.
	 */
	public void sendFile(final String fileName, final String servletURL) throws IOException {
		final BufferedReader in = new BufferedReader(new FileReader(fileName));
		final StringBuffer buffer = new StringBuffer();
		String line = "";
		while (line != null) {
			line = in.readLine();
			if (line != null) {
				buffer.append(line);
			}
		}

		in.close();

		final String data = buffer.toString();
		if (log.isLogTraceEnabled()) {
			log.logTrace("sending data=" + data + " to " + servletURL);
		}

		final URL url = new URL(servletURL);
		final HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setDoInput(true);
		final OutputStream os = con.getOutputStream();
		final PrintWriter out = new PrintWriter(os);
		out.println(data);
		out.flush();
		out.close();

		final int responseCode = con.getResponseCode();
		final String responseMessage = con.getResponseMessage();

		if (responseCode != HttpURLConnection.HTTP_OK) {
			assertFailed("Error sending " + fileName + " to " + servletURL + " " + responseCode + " " + responseMessage);
		}
	}

	/**
	 * Interrupting the watchdog restarts its five-minute wait.
	 */
	public void setAssertStillRunning(final boolean assertStillRunning) {
		this.assertStillRunning = assertStillRunning;
		if (iceBreaker != null) {
			iceBreaker.interrupt();
			Thread.yield();
		}
	}

	// Fails the test when no input has been read for five minutes.
	private class IceBreakerThread extends Thread {

		/**
		 * Each interrupt breaks the sleep and the loop starts a new one, unless iceBreakerStop is
		 * set, in which case the flag is cleared and the thread ends. After five full minutes
		 * without a reset, the failure is raised from this thread.
		 */
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(300000);
					if (iceBreakerStop) {
						iceBreakerStop = false;
						return;
					}
					assertFailed("System frozen, no input read for 5 minutes.");
				} catch (final InterruptedException ie) {
					if (iceBreakerStop) {
						iceBreakerStop = false;
						return;
					}
				}
			}
		}

	}

	/**
	 * Window for recording and playing tests; its buttons drive playback through the outer
	 * manager's fields.
	 */
	private class RecordingControlScreen implements ActionListener {

		Frame frame = new Frame("Test recording control screen");
		private final TextField filename = new TextField("");
		private final Checkbox overwrite = new Checkbox("Overwrite");
		private final Label message = new Label("");
		JScrollPane jScrollPane = new JScrollPane();
		JTextArea jTextArea = new JTextArea();
		Button replay = new Button("Replay");
		Button play = new Button("Play");
		Button pause = new Button("Pause");
		Button step = new Button("Step");
		Button stop = new Button("Stop");
		Button save = new Button("Save");

		/**
		 * The window sits at the left edge, 28 pixels above the bottom of the screen; all buttons
		 * start disabled, and readInputLine enables them when input turns manual.
		 */
		public RecordingControlScreen() {
			save.addActionListener(this);
			overwrite.setState(false);
			replay.addActionListener(this);
			play.addActionListener(this);
			pause.addActionListener(this);
			step.addActionListener(this);
			stop.addActionListener(this);
			final int width = 500;
			final int height = 200;
			frame.setSize(width, height);
			frame.setLayout(new BorderLayout());
			frame.setResizable(true);

			final Panel north = new Panel(new BorderLayout());
			north.add(new Label(recordInputDir + "/"), "West");
			north.add(filename, "Center");
			final Panel northEast = new Panel();
			northEast.add(new Label(".test"));
			northEast.add(save);
			northEast.add(overwrite);
			northEast.add(stop);
			north.add(northEast, "East");

			final Panel west = new Panel();
			west.add(play);
			west.add(pause);
			west.add(step);

			final Panel east = new Panel();
			east.add(replay);
			final Panel south = new Panel(new BorderLayout());
			south.add(west, "West");
			south.add(message, "Center");
			south.add(east, "East");
			jScrollPane.getViewport().add(jTextArea, null);
			jTextArea.setEditable(false);
			frame.add(north, "North");
			frame.add(jScrollPane, "Center");
			frame.add(south, "South");
			frame.setState(Frame.NORMAL);
			final Rectangle bounds = frame.getBounds();
			final Dimension screen = frame.getToolkit().getScreenSize();
			bounds.x = 0;
			bounds.y = screen.height - height - 28;
			frame.setBounds(bounds);
			frame.setVisible(true);

			setEnabled(false);
		}

		/**
		 * Pause is always disabled here; Play enables it once playback runs.
		 */
		public void setEnabled(final boolean enable) {
			play.setEnabled(enable);
			step.setEnabled(enable);
			save.setEnabled(enable);
			replay.setEnabled(enable);
			pause.setEnabled(false);
		}

		/**
		 * Every action disables the buttons first. Play resumes a paused run by notifying the
		 * thread waiting in readInputLine, or starts a test; Pause only sets stepping, so the run
		 * stops after its next step; Stop ends the process.
		 */
		public void actionPerformed(final ActionEvent e) {
			setEnabled(false);
			final String command = e.getActionCommand();
			if (command.equals("Save")) {
				save();
				setEnabled(true);
			} else if (command.equals("Play")) {
				if (stepping) {
					stepping = false;
					synchronized (TestInputManager.this) {
						TestInputManager.this.notify();
					}
					message.setText("Playing");
				} else {
					play();
				}
				pause.setEnabled(true);
			} else if (command.equals("Pause")) {
				stepping = true;
			} else if (command.equals("Step")) {
				step();
			} else if (command.equals("Replay")) {
				replay();
			} else if (command.equals("Stop")) {
				log.logInfo("Stop pressed in testing control screen");
				Suicide.die(0);
			} else {
				message.setText("Unknown action" + command);
			}
		}

		/**
		 * Shows the test file, stops recording, closes input.out and points the manager at
		 * recordInputDir/name.test; clearing manual makes the next readInputLine open it.
		 */
		private void play() {
			clearTextArea();
			if (!checkweighSetOff) {
				checkweighSetOff = true;
				assertSupport.setCheckweigh(false);
			}
			if (filename.getText().equals("")) {
				message.setText("Test file not specified");
				setEnabled(true);
				return;
			}

			try {
				final String testFileName = recordInputDir + "/" + filename.getText() + ".test";
				final File file = new File(testFileName);
				if (!file.exists()) {
					message.setText("Test file not found");
					setEnabled(true);
					return;
				}
				elementIndex = 0;
				try {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(getTestFileText("", testFileName));
					jTextArea.setText(stringBuffer.toString());
				} catch (Exception ex) {
					log.logError("Load failed", ex);
					message.setText("Failed (see log file)");
					return;
				}
				recordInput = false;
				recordInputWriter = null;
				if (recordInputStream != null) {
					recordInputStream.close();
					recordInputStream = null;
				}
				message.setText("Playing");
				playingInput = true;
				TestInputManager.this.filename = testFileName;
				manual = false;
			} catch (final IOException ioe) {
				log.logError("Error attempting to replay recorded test", ioe);
				message.setText("Error: see errlog.out");
			}
		}

		/**
		 * Lists the file as the lines readInputLine highlights: "[line]<name attr="value"/>" for
		 * each start element and "<\if>" for each if end. Included files that exist are listed
		 * inline, indented by two more spaces, when expandIncludes is on.
		 */
		private String getTestFileText(String indent, String testFileName) throws Exception {
			StringBuffer stringBuffer = new StringBuffer();
			FileInputStream testFileStream = new FileInputStream(testFileName);
			IXMLStreamReader inputFile = xmlif.createXMLStreamReader(testFileStream);
			while (inputFile.hasNext()) {
				inputFile.next();
				if (inputFile.isStartElement()) {
					boolean includeProcessed = false;
					if (expandIncludes && "include".equals(inputFile.getLocalName())) {
						String include = inputFile.getAttributeValue(null, "path");
						File file = new File(include);
						if (file.exists()) {
							stringBuffer.append(getTestFileText(indent + "  ", include));
							includeProcessed = true;
						}
					}
					if (!includeProcessed) {
						stringBuffer.append(indent);
						stringBuffer.append("[");
						stringBuffer.append(inputFile.getLineNumber());
						stringBuffer.append("]");
						stringBuffer.append("<");
						stringBuffer.append(inputFile.getLocalName());
						int attributeCount = inputFile.getAttributeCount();
						for (int i = 0; i < attributeCount; i++) {
							String attributeLocalName = inputFile.getAttributeLocalName(i);
							String attributeValue = inputFile.getAttributeValue(i);
							stringBuffer.append(" ");
							stringBuffer.append(attributeLocalName);
							stringBuffer.append("=\"");
							stringBuffer.append(attributeValue);
							stringBuffer.append("\"");
						}
						stringBuffer.append("/>\n");
					}
				} else if (inputFile.isEndElement()) {
					if (inputFile.getLocalName().equals("if")) {
						stringBuffer.append("<\\if>\n");
					}
				}
			}
			inputFile.close();
			testFileStream.close();
			return stringBuffer.toString();
		}

		/**
		 * Stops the watchdog and sets step mode; a running playback is woken for one step,
		 * otherwise play starts.
		 */
		private void step() {
			if (iceBreaker != null) {
				TestInputManager.this.iceBreakerStop = true;
				TestInputManager.this.iceBreaker.interrupt();
			}
			message.setText("Stepping");
			stepping = true;
			if (playingInput) {
				synchronized (TestInputManager.this) {
					TestInputManager.this.notify();
				}
			} else {
				play();
			}
		}

		/**
		 * Plays back what was recorded since the last save: input.out is copied to replay.test
		 * with a closing testfile tag, and playback starts from it. When it finishes,
		 * readInputLine deletes replay.test and recording continues in input.out.
		 */
		private void replay() {
			try {
				if (recordInputStream == null) {
					message.setText("No input recorded since last save");
					return;
				}
				recordInput = false;
				recordInputWriter = null;
				recordInputStream.close();
				recordInputStream = null;
				final FileInputStream fileInputStream = new FileInputStream(new File("/beanstore/testing", "input.out"));
				final InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
				final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				final FileOutputStream replayStream = new FileOutputStream(new File("/beanstore/testing", "replay.test"),
						false);
				final PrintWriter replayWriter = new PrintWriter(replayStream);
				String line = bufferedReader.readLine();
				while (line != null) {
					replayWriter.println(line);
					line = bufferedReader.readLine();
				}
				replayWriter.println("</testfile>");
				replayWriter.close();
				replayStream.close();
				bufferedReader.close();
				inputStreamReader.close();
				fileInputStream.close();
				replayingInput = true;
				TestInputManager.this.filename = "testing/replay.test";
				manual = false;
				message.setText("Replaying");
			} catch (final IOException ioe) {
				log.logError("Error attempting to replay recorded test", ioe);
				message.setText("Error: see errlog.out");
			}
		}

		/**
		 * Finishes input.out with the closing tag and renames it to recordInputDir/name.test. An
		 * existing file is replaced only when Overwrite is ticked, and the tick is cleared after
		 * use.
		 */
		private void save() {
			final File recordInputFile = new File("/beanstore/testing", "input.out");
			if (!recordInputFile.exists()) {
				message.setText("input.out does not exist");
				return;
			}

			if (filename.getText().equals("")) {
				message.setText("Filename not specified");
				return;
			}

			final File testFile = new File(recordInputDir + "/" + filename.getText() + ".test");
			if (testFile.exists()) {
				if (!overwrite.getState()) {
					message.setText("File already exists");
					return;
				}
				overwrite.setState(false);

				if (!testFile.delete()) {
					message.setText("Failed to delete existing file");
					return;
				}
			}
			recordInputWriter.println("</testfile>");
			recordInputWriter.close();
			recordInputWriter = null;
			try {
				recordInputStream.close();
			} catch (final IOException e1) {
				log.logError("cannot close recordInputStream", e1);
				message.setText("Can not close recordInputStream");
				return;
			}
			recordInputStream = null;

			if (recordInputFile.renameTo(testFile)) {
				message.setText("Rename successful");
			} else {
				message.setText("Rename failed");
			}
		}

		public void setMessageText(final String text) {
			message.setText(text);
		}

		/**
		 * Shows a failure, disables the buttons and sets step mode.
		 */
		public void assertFailed() {
			setMessageText("Assert failed, see error log");
			setEnabled(false);
			stepping = true;
		}

		/**
		 * Finds the character range of the row-th line, brings the window forward and selects the
		 * range 50 ms later on a one-shot Swing timer.
		 */
		public void select(int row) {
			// Highlights the currently selected line of the test file.
			if (frame.getState() == Frame.NORMAL) {
				String text = jTextArea.getText();
				int start = 0;
				int end = text.indexOf("\n");
				for (int i = row; i > 0; i--) {
					start = end + 1;
					end = text.indexOf("\n", start);
				}

				frame.toFront();
				jTextArea.requestFocus();

				class DeferredProcessing implements ActionListener {
					int row = 0;
					int previous = 0;
					int start = 0;
					int end = 0;

					public DeferredProcessing(int row, int start, int end) {
						this.row = row;
						this.start = start;
						this.end = end;
					}

					public void actionPerformed(ActionEvent a) {
						jTextArea.select(start, end);
						jScrollPane.getHorizontalScrollBar().setValue(0);
						JScrollBar verticalScrollBar = jScrollPane.getVerticalScrollBar();
						BoundedRangeModel verticalModel = verticalScrollBar.getModel();
						// Rows are taken as 16 pixels high, so row 10 is at 160. The bar moves
						// only when the row is outside the view: with value 0 and extent 100 it
						// moves to 76, putting the row's bottom edge at the bottom of the view.
						int rowValue = (row << 4);
						int value = verticalModel.getValue();
						int extent = verticalModel.getExtent();
						if (rowValue < value) {
							verticalScrollBar.setValue(rowValue);
						} else if (rowValue + 16 > value + extent) {
							verticalScrollBar.setValue(rowValue + 16 - extent);
						}
					}
				}

				Timer t = new Timer(50, new DeferredProcessing(row, start, end));
				t.setRepeats(false);
				t.start();
			}
		}

		public void clearTextArea() {
			jTextArea.setText("");
		}
	}

	/**
	 * Small window at the top right of the screen showing the file and the pass count; when the
	 * window is iconified, the text moves into the frame title.
	 */
	private class TestingProgressScreen implements WindowListener {

		private final Frame frame = new Frame();
		private final Label filename = new Label("Starting up");
		private final Label message = new Label("Please wait");

		public TestingProgressScreen() {
			final int width = 250;
			final int height = 80;
			frame.setSize(width, height);
			frame.setLayout(new BorderLayout());
			frame.setResizable(false);

			final Panel north = new Panel(new BorderLayout());
			north.add(filename, "Center");

			final Panel center = new Panel(new BorderLayout());
			center.add(message, "Center");

			frame.add(north, "North");
			frame.add(center, "Center");
			frame.setState(Frame.NORMAL);

			final Rectangle bounds = frame.getBounds();
			final Dimension screen = frame.getToolkit().getScreenSize();
			bounds.x = screen.width - width;
			bounds.y = 0;
			frame.setBounds(bounds);
			frame.addWindowListener(this);
			frame.setVisible(true);
			updateTitle();
		}

		/**
		 * Drops everything up to the first '/', so "tests/a.test" shows as "a.test".
		 */
		public void setFilename(String filename) {
			final int index = filename.indexOf("/");
			if (index != -1) {
				filename = filename.substring(index + 1);
			}

			this.filename.setText(filename);
			updateTitle();
		}

		public void setMessageText(final String text) {
			message.setText(text);
			updateTitle();
		}

		public void updateTitle() {
			updateTitle(frame.getState());
		}

		public void updateTitle(final int state) {
			if (state == Frame.NORMAL) {
				frame.setTitle("Testing progress screen");
			} else {
				frame.setTitle(filename.getText() + " " + message.getText());
			}
		}

		public void windowOpened(final WindowEvent e) {
		}

		public void windowClosing(final WindowEvent e) {
		}

		public void windowClosed(final WindowEvent e) {
		}

		public void windowIconified(final WindowEvent e) {
			updateTitle(Frame.ICONIFIED);
		}

		public void windowDeiconified(final WindowEvent e) {
			updateTitle(Frame.NORMAL);
		}

		public void windowActivated(final WindowEvent e) {
		}

		public void windowDeactivated(final WindowEvent e) {
		}
	}

	/**
	 * Running statistics of one bucket, in milliseconds: n timed intervals, their sum sigmaX and
	 * their sum of squares sigmaX2.
	 */
	public class Stat {

		long n;
		long sigmaX;
		long sigmaX2;
		long timer;
		long timer2;
		String name;
		Short bucketNo = null;
		boolean started;
		boolean paused;

		public Stat() {
			this("Unknown");
		}

		/**
		 * Each bucket gets the next number from the shared bucketCount.
		 */
		public Stat(final String key) {
			name = key;
			bucketCount++;
			bucketNo = new Short(bucketCount);
		}

		void startTimer() {
			startTimer(System.currentTimeMillis());
		}

		/**
		 * While the timer runs, timer holds minus the start time, so adding the current time gives
		 * the elapsed time; timer2 collects the time from before pauses.
		 */
		void startTimer(final long time) {
			timer = -time;
			timer2 = 0L;
			started = true;
			paused = false;
		}

		void stopTimer() {
			stopTimer(System.currentTimeMillis());
		}

		/**
		 * Adds the elapsed time, excluding pauses. Start at 1000, pause at 1300, restart at 2000
		 * and stop at 2100: timer2 is 300 and timer is -2000, so 2100 - 2000 + 300 = 400. When
		 * stopped while paused, timer is 0 and only timer2 counts. A zero interval adds to n but
		 * not to the sums.
		 */
		void stopTimer(final long time) {
			if (started) {
				n++;
				timer += (timer < 0L ? time : 0L) + timer2;
				if (timer != 0L) {
					sigmaX += timer;
					sigmaX2 += timer * timer;
				}
				dumpRaw();
				started = paused = false;
			}
		}

		void pauseTimer() {
			pauseTimer(System.currentTimeMillis());
		}

		/**
		 * Banks the time since the last start or restart in timer2.
		 */
		void pauseTimer(final long time) {
			if (started && !paused) {
				timer2 += timer + time;
				timer = 0L;
				paused = true;
			}
		}

		void restartTimer() {
			restartTimer(System.currentTimeMillis());
		}

		/**
		 * Resumes timing after a pause; started is left as it is.
		 */
		void restartTimer(final long time) {
			timer = -time;
			paused = false;
		}

		/**
		 * Prints bucket number, name, n, the sums, the mean and the population standard deviation,
		 * using long arithmetic before the square root: times 100 and 300 give mean 200 and
		 * deviation 100.
		 */
		public String toString() {
			if (n > 0L) {
				return "" + bucketNo + ", " + name + ", " + n + ", " + sigmaX + ", " + sigmaX2 + ", " + sigmaX / n
						+ ", " + Math.sqrt((sigmaX2 - sigmaX * sigmaX / n) / n);
			}
			return "" + bucketNo + ", " + name + ", " + n + ",,,,,, WARNING: ZERO!";
		}

		/**
		 * Writes one raw line per interval to the debug writer, with the current time, the bucket
		 * and the interval length.
		 */
		public void dumpRaw() {
			debugManager.getDebugWriter().println(
					"RAWSTATS:, " + System.currentTimeMillis() + ", " + bucketNo + ", " + name + ", " + n + ", " + timer);
		}
	}

	/**
	 * Holds the gap between inputs; readInputFile waits for this to finish.
	 */
	public class TimerThread implements Runnable {

		public void run() {
			try {
				Thread.sleep(inputDelay);
			} catch (final InterruptedException ie) {
			} catch (final ThreadDeath t) {
				// ThreadDeath is passed on, so the thread can be stopped.
				throw t;
			}
		}
	}

	/**
	 * MSR input built from a scripted value. The value is split on ';' into track 1, 2 and 3,
	 * account number, expiration date and service code. StringTokenizer skips empty tokens, so an
	 * empty field must be written as "null" to keep later fields in place: "T1;null;T3" leaves
	 * track 2 null. Missing trailing fields are logged as warnings.
	 */
	public class TestInputManagerMSRInput extends Input implements IMSRInput, Cloneable {

		protected String track1Data = null;
		protected String track2Data = null;
		protected String track3Data = null;
		protected String accountNumber = null;
		protected String expirationDate = null;
		protected String serviceCode = null;

		public TestInputManagerMSRInput(final String source, final Object value, final boolean changed, final boolean visible) {
			super(source, value, changed, visible);
			if (value instanceof String) {
				final String inputValue = (String) value;
				final StringTokenizer tokenizer = new StringTokenizer(inputValue, ";");

				String track1Data = null;
				try {
					track1Data = tokenizer.nextToken();
				} catch (final NoSuchElementException nsee) {
					TestInputManager.this.log.logWarn("Element track1Data not found.");
				}
				if (!(track1Data == null || track1Data.equals("") || track1Data.equals("null"))) {
					this.track1Data = track1Data;
				}

				String track2Data = null;
				try {
					track2Data = tokenizer.nextToken();
				} catch (final NoSuchElementException nsee) {
					TestInputManager.this.log.logWarn("Element track2Data not found.");
				}
				if (!(track2Data == null || track2Data.equals("") || track2Data.equals("null"))) {
					this.track2Data = track2Data;
				}

				String track3Data = null;
				try {
					track3Data = tokenizer.nextToken();
				} catch (final NoSuchElementException nsee) {
					TestInputManager.this.log.logWarn("Element track3Data not found.");
				}
				if (!(track3Data == null || track3Data.equals("") || track3Data.equals("null"))) {
					this.track3Data = track3Data;
				}

				String accountNumber = null;
				try {
					accountNumber = tokenizer.nextToken();
				} catch (final NoSuchElementException nsee) {
					TestInputManager.this.log.logWarn("Element accountNumber not found.");
				}
				if (!(accountNumber == null || accountNumber.equals("") || accountNumber.equals("null"))) {
					this.accountNumber = accountNumber;
				}

				String expirationDate = null;
				try {
					expirationDate = tokenizer.nextToken();
				} catch (final NoSuchElementException nsee) {
					TestInputManager.this.log.logWarn("Element expirationDate not found.");
				}
				if (!(expirationDate == null || expirationDate.equals("") || expirationDate.equals("null"))) {
					this.expirationDate = expirationDate;
				}

				String serviceCode = null;
				try {
					serviceCode = tokenizer.nextToken();
				} catch (final NoSuchElementException nsee) {
					TestInputManager.this.log.logWarn("Element serviceCode not found.");
				}
				if (!(serviceCode == null || serviceCode.equals("") || serviceCode.equals("null"))) {
					this.serviceCode = serviceCode;
				}
			}
		}

		public String getAccountNumber() {
			return accountNumber;
		}

		public String getExpirationDate() {
			return expirationDate;
		}

		/**
		 * Fields the script cannot supply return null.
		 */
		public String getFirstName() {
			return null;
		}

		/**
		 * Returns the whole scripted value.
		 */
		public String getHashedPAN() {
			return stringValue();
		}

		public String getInternalEncryptedPAN() {
			return null;
		}

		public String getExternalEncryptedPan() {
			return null;
		}

		public String getMiddleInitial() {
			return null;
		}

		public String getServiceCode() {
			return serviceCode;
		}

		public String getSuffix() {
			return null;
		}

		public String getSurname() {
			return null;
		}

		public String getTitle() {
			return null;
		}

		public String getTrack1Data() {
			return track1Data;
		}

		public String getTrack1DiscretionaryData() {
			return null;
		}

		public String getTrack2Data() {
			return track2Data;
		}

		public String getTrack2DiscretionaryData() {
			return null;
		}

		public String getTrack3Data() {
			return track3Data;
		}

		public String getIssueNumber() {
			return null;
		}

		public String getStartDate() {
			return null;
		}

		public IData getCardRange() {
			return null;
		}
	}

	/**
	 * Runs a unit test on its own thread, with this manager registered as the thread's instance; a
	 * pass is written to the summary, and any other throwable fails the test. ThreadDeath ends it
	 * silently. The finally block clears the unit test state, so readInputFile resumes.
	 */
	private class UnitTestThread extends Thread {

		private final BaseTest unitTest;

		private UnitTestThread(final BaseTest unitTest) {
			this.unitTest = unitTest;
		}

		public void run() {
			try {
				InstanceThread.registerInstance(TestInputManager.this);
				unitTest.setup();
				unitTest.runTest();
				unitTest.tearDown();
				String logging = unitTest.getClass().getName() + " passed after " + numberOfAssertsPassed + " asserts";
				summary(logging);
				log.logInfo(logging);
			} catch (final ThreadDeath t) {
			} catch (final Throwable t) {
				assertFailed("", t);
			} finally {
				currentUnitTest = null;
				inUnitTest = false;
				warningUnitAssert = false;
				InstanceThread.unregisterInstance();
			}
		}
	}

	/**
	 * A reason with an optional known defect id; toString adds the defect note when an id is set.
	 */
	private class WarningItem {
		private final String reason;
		private final String defect;

		private WarningItem(final String reason) {
			this.reason = reason;
			defect = null;
		}

		private WarningItem(final String reason, final String defect) {
			this.reason = reason;
			this.defect = defect;
		}

		public String getReason() {
			return reason;
		}

		public String getDefect() {
			return defect;
		}

		public boolean isKnownIssue() {
			return defect != null;
		}

		public String toString() {
			return String.format("%s %s", getReason(), isKnownIssue() ? "(Failure expected, to be resolved in "
					+ getDefect() + ")" : "");
		}
	}
}
