/*
 * Test harness for one table on the server returned by IServerFactory, run as an applet in a frame
 * or headless. The -d flag writes the whole table to "<table>.data" as comma separated values, -l
 * posts that file back in batches, and with neither flag run checks fetchEqual and fetchOpen,
 * forward, reversed and from a key, against the order fetchAll returned. Subclasses supply the
 * table name, keys, record comparison, printing and building a record from a line. Loading needs
 * parseHeader before each parse, because parse(String) fills currentLine and the parseX helpers
 * look up columns by name through fieldOrder.
 */
package uk.co.calvanex.system.base.server;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface.server.IServerFactory;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalDateTime;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;
import uk.co.calvanex.util.Suicide;

public abstract class BasicServerTest
extends Applet implements Runnable {
    // Components
    private Label    label      = new Label();

    // Other data
    private Thread  thread;
    /**
     * run tests dumpData before loadData, so with both flags set only the dump happens.
     */
    private boolean loadData = false;
    private boolean dumpData = false;
    /**
     * Maps each header field name to its column index; stays null until parseHeader runs.
     */
    private Hashtable fieldOrder;
    /**
     * Unquoted values of the line last given to parse(String), read by parseValue through
     * fieldOrder.
     */
    private Vector currentLine;

    /**
     * Run the test program with the given command line flags.
     */
    public static void main(String[] args, BasicServerTest test) {
        // Load flags from command line
        boolean useFrame = true;
        // Flags match by prefix, so "-dump" counts as -d and "-load" as -l; unknown arguments are
        // ignored and no flag clears another.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-d")) {
                test.setDumpData(true);
            }
            else if (args[i].startsWith("-l")) {
                test.setLoadData(true);
            }
            else if (args[i].startsWith("-n")) {
                useFrame = false;
            }
        }

        // Run application in or out of frame
        if (!useFrame) {
            // Headless mode runs the test on the calling thread, then hands off to Suicide.die(0).
            test.run();
            Suicide.die(0);
        }
        else {
            Frame frame = new Frame();
            // Closing the window also ends through Suicide.die(0), whether or not the test has
            // finished.
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {Suicide.die(0);}
            });
            frame.add("Center", test);
            frame.pack();
            frame.show();

            // start runs the test on a new thread and stop joins it, so main blocks here until run
            // returns and only then calls destroy.
            test.start();
            test.stop();
            test.destroy();
        }
    }

    public BasicServerTest() {
        setLayout(new GridLayout(2,1));
        // getTableName is abstract and is called from this constructor before any subclass
        // constructor body runs, so it must not rely on subclass instance fields.
        add(new Label("SERVER TEST PROGRAM: table name " +
                      getTableName()));
        add(label);
    }

    public boolean getDumpData() {
        return dumpData;
    }

    public void setDumpData(boolean dumpData) {
        this.dumpData = dumpData;
    }

    public boolean getLoadData() {
        return loadData;
    }

    public void setLoadData(boolean loadData) {
        this.loadData = loadData;
    }

    /**
     * Start the application.
     */
    public void start() {
        // Each call makes a fresh thread; stop joins whatever thread the last start created, so
        // start has to run first.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Stop the application.
     */
    public void stop() {
        try {
            thread.join();
        }
        catch (InterruptedException e) {
            // If the wait is interrupted, the running test thread is passed to Suicide.stop.
            Suicide.stop(thread);
        }
    }

    /**
     * Run the application.
     */
    public void run() {
        try {
            IServer server = IServerFactory.factory.getServer();
            if (dumpData) {
                // Dump data to 'file'
                label.setText("Dumping data");
                // The server is always given the table name with a leading "."; false asks for
                // forward order, the same value the sequential test below uses for forward.
                IHandle iter = server.fetchOpen("." + getTableName(), false);
                PrintWriter out = new PrintWriter(
                                  new BufferedWriter(
                                  new FileWriter(getTableName() + ".data")));
                // The finally block closes the file, then the handle, even when printing a record
                // throws.
                try {
                    printHeader(out);
                    for (;;) {
                        Object data = iter.fetchNext();
                        if (data == null) {
                            break;
                        }
                        print(data, out);
                    }
                }
                finally {
                    out.close();
                    iter.fetchClose();
                }
                label.setText("Finished");
            }
            else if (loadData) {
                // Load data from 'file'
                label.setText("Loading data");
                BufferedReader inp = new BufferedReader(
                                     new FileReader(getTableName() + ".data"));
                try {
                    // The first line must be the header so fieldOrder exists before any parse
                    // call; an empty file gives a null header, which StringTokenizer rejects,
                    // ending the run in the catch below.
                    parseHeader(inp.readLine());
                    Vector vec = new Vector();
                    for (;;) {
                        String line = inp.readLine();
                        if (line == null) {
                            break;
                        }
                        vec.addElement(parse(line));
                        // Posts once more than 50 records are held, so batches hold 51 records;
                        // 120 data lines post as 51, 51 and then 18 at the end.
                        if (vec.size() > 50) {
                            server.postData(vec);
                            vec.removeAllElements();
                        }
                    }
                    if (vec.size() > 0) {
                        server.postData(vec);
                    }
                }
                finally {
                    inp.close();
                }
                label.setText("Finished");
            }
            else {
                // Read all records in the table
                label.setText("Test fetchAll");
                // This list is the reference order that every later fetch is compared against.
                Vector fetchAllData = server.fetchAll("." + getTableName());

                // Test fetches by key
                for (int i = 0; i < fetchAllData.size(); i++) {
                    label.setText("Test fetchEqual: " +
                                       i + " of " + fetchAllData.size());
                    Object data = fetchAllData.elementAt(i);
                    // All key fields are used for the exact lookup, while the restart test below
                    // uses only the primary key from getKey.
                    Object[] key = getKeys(data);
                    data = server.fetchEqual("." + getTableName(), key);
                    if (data == null) {
                        throw new Exception("fetchEqual failed to return record");
                    }
                    if (!compare(data, fetchAllData.elementAt(i))) {
                        throw new Exception("fetchEqual returned wrong record");
                    }
                }

                // Test fetch sequential
                for (int n = 0; n < 2; n++) {
                    // Pass 0 reads forward and pass 1 reversed; in reverse the i-th record read is
                    // checked against element size-(i+1), so with 5 records the first one read
                    // must match index 4.
                    boolean direction = n != 0; // reversed
                    IHandle iter =
                        server.fetchOpen("." + getTableName(), direction);
                    for (int i = 0;; i++) {
                        label.setText("Test fetchOpen " +
                                           (direction?"reverse":"forward") +
                                           ": " +
                                           i + " of " + fetchAllData.size());
                        Object data = iter.fetchNext();
                        if (data == null) {
                            // End of data before all fetchAll records have been seen means the
                            // handle returned too few.
                            if (i < fetchAllData.size()) {
                                throw new Exception("fetchOpen returned too few records");
                            }
                            break;
                        }
                        else if (i >= fetchAllData.size()) {
                            throw new Exception("fetchOpen returned too many records");
                        }
                        else if (!compare(data,
                                          fetchAllData.elementAt(
                                          (direction?
                                           fetchAllData.size() - (i + 1):
                                           i)))) {
                            throw new Exception("fetchOpen returned record out of sequence");
                        }
                    }
                    iter.fetchClose();
                }

                // Test pick up sequentially from a key
                for (int n = 0; n < fetchAllData.size(); n++) {
                    label.setText("Test fetchOpen with key: " + n + " of " +
                                       fetchAllData.size());
                    Object data = fetchAllData.elementAt(n);
                    Object key2 = getKey(data);
                    IHandle iter =
                        server.fetchOpen("." + getTableName(), key2, false);
                    data = iter.fetchNext();
                    // The first record after positioning on a key must carry that same primary
                    // key.
                    if (data == null || !getKey(data).equals(key2)) {
                        throw new Exception("failed to restart fetchOpen correctly");
                    }
                    int i;
                    // Searches back from n for the record actually returned, since records before
                    // n can share its primary key; if record 3 is requested but the record at
                    // index 2 comes back, checking resumes at index 3.
                    for (i = n; i >= 0; --i) {
                        if (compare(data, fetchAllData.elementAt(i))) {
                            break;
                        }
                    }
                    if (i < 0) {
                        throw new Exception("restarted fetchOpen returned wrong record");
                    }
                    // From the located position onward, every later record must follow fetchAll
                    // order exactly to the end of the table.
                    for (i += 1;; i++) {
                        data = iter.fetchNext();
                        if (data == null) {
                            if (i < fetchAllData.size()) {
                                throw new Exception("fetchOpen returned too few records");
                            }
                            break;
                        }
                        if (i >= fetchAllData.size()) {
                            throw new Exception("fetchOpen returned too many records");
                        }
                        if (!compare(data, fetchAllData.elementAt(i))) {
                            throw new Exception("fetchOpen returned record out of sequence");
                        }
                    }
                    iter.fetchClose();
                }
                label.setText("All tests complete");
            }
        } catch (Throwable t) {
            // Any failure, including exceptions from subclass methods, is shown in the label and
            // printed; run returns normally in every case.
            label.setText(t.toString());
            t.printStackTrace();
        }
    }

    /**
     * Return the table name.
     */
    abstract protected String getTableName();

    /**
     * Return all the key fields in a key array.
     */
    abstract protected Object[] getKeys(Object data);

    /**
     * Return the primary key.
     */
    abstract protected Object getKey(Object data);

    /**
     * Compare an 'expected' object with an 'actual' object.
     */
    abstract protected boolean compare(Object expected, Object actual);

    /**
     * Print all the field names as comma separated values
     * to an output stream.
     */
    abstract protected void printHeader(PrintWriter out);

    /**
     * Print all the field values as comma separated values
     * to an output stream.
     */
    abstract protected void print(Object data, PrintWriter out);

    /**
     * This method receives the field names in comma separated
     * values.  A hashtable is built up recording the order of
     * the fields.
     */
    protected void parseHeader(String header) {
        // Each call replaces the whole map; a repeated name keeps its last index. StringTokenizer
        // skips empty tokens, so "a,,b" gives b index 1, not 2, while parse keeps the empty middle
        // field.
        fieldOrder = new Hashtable();
        int count = 0;
        for (StringTokenizer tok = new StringTokenizer(header, ",");
             tok.hasMoreTokens();) {
            fieldOrder.put(tok.nextToken(), new Integer(count++));
        }
    }

    /**
     * This method receives data in comma separated values,
     * splits it into the current line and instantiates a
     * data object from it.
     */
    protected Object parse(String str) {
        // Splits str on commas into currentLine, where a field starting with a quote runs to the
        // next quote and a doubled quote inside yields one quote, then builds the record with
        // parse().
        currentLine = new Vector();
        char[] c = str.toCharArray();
        int i = 0;
        while (i < c.length) {
            StringBuffer b = new StringBuffer();
            do {
                // A field is quoted only when its first character, or the character after a
                // closing quote, is a quote.
                boolean debe = c[i] == '"';
                int j = (debe)? i+1: i;
                // Scans to the closing quote for a quoted field, otherwise to the next comma or
                // the end of the line.
                while (j < c.length && c[j] != ((debe)? '"': ',')) {
                    ++j;
                }
                if (debe) {
                    // Copies the text between the quotes and steps j past the closing quote.
                    b.append(c, i+1, j-(i+1));
                    ++j;
                }
                else {
                    b.append(c, i, j-i);
                }
                // Stopping short of a comma means text follows a closing quote. For "a""b",c the
                // first pass copies a, finds the second quote, appends one quote, and the next
                // pass copies b, giving the field a"b and then c.
                if (j < c.length && c[j] != ',') {
                    i = j;
                    if (debe && c[i] == '"') {
                        b.append('"');
                    }
                    continue;
                }
                // Skips the comma; a comma at the very end leaves i at the line length, so "a,"
                // yields one field, while "a,,b" keeps an empty middle field.
                i = j+1;
                break;
            } while (true);
            currentLine.addElement(b.toString());
        }
        // The subclass builds the record from the fields just stored in currentLine.
        return parse();
    }

    /**
     * This should instantiate a data object from the current
     * line.  It should use the order index built up during
     * 'parseHeader'.  The most elegant way to do this is using
     * the parse methods.
     */
    abstract protected Object parse();

    protected static boolean compareFields(Object expected, Object actual) {
        // Two nulls count as equal; a null against a non-null value never does.
        return (expected == null)?
               actual == null:
               expected.equals(actual);
    }

    protected static String formatCurrency(ScaledNumber currency) {
        if (currency == null) {
            return "";
        }
        // Rounds to whole cents first, so 12.3 gives n=1230 and "$12.30"; -12.345 rounds to
        // n=-1234 and prints as "$-12.34".
        long n = Math.round(currency.doubleValue() * 100.0);
        String s = "$";
        if (n < 0) {
            n = -n;
            s += "-";
        }
        // Prints whole units, then tens and units digits of the cents, so a value of 5.07 gives
        // n=507 and "$5.07".
        return s + (n / 100) + "." + (n / 10 % 10) + (n % 10);
    }

    protected static String formatData(java.sql.Date data) {
        return (data == null)? "": new LocalDate(data).toString();
    }

    protected static String formatData(java.sql.Time data) {
        return (data == null)? "": new LocalTime(data).toString();
    }

    protected static String formatData(java.sql.Timestamp data) {
        return (data == null)? "": new LocalTimestamp(data).toString();
    }

    protected static String formatData(LocalDateTime data) {
        return (data == null)? "": data.toString();
    }

    protected static String formatData(String data) {
        if (data == null) {
            return "";
        }
        // Doubles each quote and wraps the result in quotes, matching what parse undoes; say "hi"
        // is written as "say ""hi""" with the outer quotes. Null gives an empty field, and an
        // empty string gives "", both of which parseString reads back as null.
        int i = data.indexOf('"');
        String str;
        if (i < 0) {
            str = data;
        }
        else {
            str = "";
            int j = 0;
            while (i >= 0) {
                str += data.substring(j, i) + "\"\"";
                j = i+1;
                i = data.indexOf('"', j);
            }
            str += data.substring(j);
        }
        return "\"" + str + "\"";
    }

    /**
     * Returns its argument unchanged; with the overloads below, any field type can go through
     * formatData, and only String, date and time values are converted.
     */
    protected static boolean formatData(boolean data) {
        return data;
    }

    protected static Boolean formatData(Boolean data) {
        return data;
    }

    protected static byte formatData(byte data) {
        return data;
    }

    protected static Byte formatData(Byte data) {
        return data;
    }

    protected static short formatData(short data) {
        return data;
    }

    protected static Short formatData(Short data) {
        return data;
    }

    protected static int formatData(int data) {
        return data;
    }

    protected static Integer formatData(Integer data) {
        return data;
    }

    protected static long formatData(long data) {
        return data;
    }

    protected static Long formatData(Long data) {
        return data;
    }

    protected static float formatData(float data) {
        return data;
    }

    protected static Float formatData(Float data) {
        return data;
    }

    protected static double formatData(double data) {
        return data;
    }

    protected static Double formatData(Double data) {
        return data;
    }

    protected static ScaledNumber formatData(ScaledNumber data) {
        return data;
    }

    protected static Object formatData(Object data) {
        return data;
    }

    private String parseValue(String name) {
        // Returns "" when the name is missing from the header or its column is past the end of the
        // line; with header "id,name,amount" and line "7,Bob", amount reads as "". Needs
        // parseHeader and parse(String) to have run.
        Integer i = (Integer)fieldOrder.get(name);
        i = (i == null)? Integer.valueOf(-1): i;
        return (0 <= i && i < currentLine.size())?
               (String)currentLine.elementAt(i):
               "";
    }

    protected ScaledNumber parseCurrency(String name) {
        String str = parseValue(name);
        // Leading non-digits other than a minus sign, such as the "$" written by formatCurrency,
        // are dropped before parsing. For example, "$12.34" becomes "12.34".
        while (str.length() > 0 && !Character.isDigit(str.charAt(0))
               && str.charAt(0) != '-') {
            str = str.substring(1);
        }
        try {
            // If ScaledNumber rejects the remaining text with NumberFormatException, the result is
            // null rather than zero, unlike parseScaledNumber.
            return new ScaledNumber(str);
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    protected java.sql.Date parseDate(String name) {
        LocalDate data = parseLocalDate(name);
        return (data == null)? null: data.getSqlDate();
    }

    protected java.sql.Time parseTime(String name) {
        LocalTime data = parseLocalTime(name);
        return (data == null)? null: data.getSqlTime();
    }

    protected java.sql.Timestamp parseTimestamp(String name) {
        LocalTimestamp data = parseLocalTimestamp(name);
        return (data == null)? null: data.getSqlTimestamp();
    }

    protected LocalDate parseLocalDate(String name) {
        String str = parseValue(name);
        // An empty field gives null; any other text goes to LocalDate.valueOf, the same pattern as
        // the time and timestamp readers below.
        return (str.length() == 0)? null: LocalDate.valueOf(str);
    }

    protected LocalTime parseLocalTime(String name) {
        String str = parseValue(name);
        return (str.length() == 0)? null: LocalTime.valueOf(str);
    }

    protected LocalTimestamp parseLocalTimestamp(String name) {
        String str = parseValue(name);
        return (str.length() == 0)? null: LocalTimestamp.valueOf(str);
    }

    protected String parseString(String name) {
        String str = parseValue(name);
        // Empty text gives null, so a field written from null and one written from an empty string
        // both load as null.
        return (str.length() == 0)? null: str;
    }

    protected boolean parseBoolean(String name) {
        Boolean b = parseBooleanObject(name);
        // Boolean.valueOf yields true only for "true" in any letter case; an empty or other value
        // gives false.
        return b.booleanValue();
    }

    protected Boolean parseBooleanObject(String name) {
        return Boolean.valueOf(parseValue(name));
    }

    protected byte parseByte(String name) {
        try {
            // Empty, malformed or out-of-range text gives 0; "300" does not fit a byte, so it
            // reads as 0. The short, int and long readers follow the same rule.
            return Byte.parseByte(parseValue(name));
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    protected Byte parseByteObject(String name) {
        // The boxed readers never return null; a missing value becomes 0, unlike the string and
        // date readers.
        return new Byte(parseByte(name));
    }

    protected short parseShort(String name) {
        try {
            return Short.parseShort(parseValue(name));
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    protected Short parseShortObject(String name) {
        return new Short(parseShort(name));
    }

    protected int parseInteger(String name) {
        try {
            return Integer.parseInt(parseValue(name));
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    protected Integer parseIntegerObject(String name) {
        return new Integer(parseInteger(name));
    }

    protected long parseLong(String name) {
        try {
            return Long.parseLong(parseValue(name));
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    protected Long parseLongObject(String name) {
        return new Long(parseLong(name));
    }

    protected float parseFloat(String name) {
        Float f = parseFloatObject(name);
        return f.floatValue();
    }

    protected Float parseFloatObject(String name) {
        try {
            // An empty or malformed field reads as 0.0f, and parseFloat unboxes this result.
            return Float.valueOf(parseValue(name));
        }
        catch (NumberFormatException e) {
            return new Float(0.0f);
        }
    }

    protected double parseDouble(String name) {
        Double d = parseDoubleObject(name);
        return d.doubleValue();
    }

    protected Double parseDoubleObject(String name) {
        try {
            return Double.valueOf(parseValue(name));
        }
        catch (NumberFormatException e) {
            return new Double(0.0);
        }
    }

    protected BigDecimal parseBigDecimal(String name) {
        try {
            // Empty or malformed text gives zero.
            return new BigDecimal(parseValue(name));
        }
        catch (NumberFormatException e) {
            return new BigDecimal(0.0);
        }
    }

    protected ScaledNumber parseScaledNumber(String name) {
        try {
            // Falls back to ScaledNumber.ZERO, while parseCurrency returns null for the same
            // input.
            return new ScaledNumber(parseValue(name));
        }
        catch (NumberFormatException e) {
            return ScaledNumber.ZERO;
        }
    }

    protected Object parseBinary(String name) {
        // Binary fields are not read from the text file; every call returns null.
        return null;
    }
}
