/*
 * Connects to a database over JDBC when constructed and reads the driver's metadata: whether
 * quoted identifiers are case-sensitive, the identifier quote string, extra keywords, and the list
 * of table names, taken either from the metadata or from a caller-supplied query. findTable and
 * getTables turn those names into DatabaseTable objects on demand through createTable, which reads
 * columns and key columns and keeps each built table in a shared cache. cookName decides whether
 * an SQL name must be quoted, using the built-in keyword list, the driver's keywords and the case
 * rules read at construction. javaName needs setConversion to have been called first, and after
 * zapTables the cache is gone, so findTable and getTables dereference a null cache.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.codegen2.TemplateBean;

public class Database extends TemplateBean {

	/**
	 * JDBC column positions in the getColumns result set: position 7 holds COLUMN_SIZE and
	 * position 9 holds DECIMAL_DIGITS, read by index rather than by label.
	 */
	private static final int COLUMN_SIZE = 7;
	private static final int DECIMAL_DIGITS = 9;

	/**
	 * Reserved words that force quoting in cookName; matching is on the whole name, ignoring case,
	 * by a linear scan over every entry.
	 */
	private static final String[] sql92Keywords = { "@@CONNECTIONS", "@@CPU_BUSY",
			"@@CURSOR_ROWS", "@@DATEFIRST", "@@DBTS", "@@ERROR",
			"@@FETCH_STATUS", "@@IDENTITY", "@@IDLE", "@@IO_BUSY",
			"@@LANGID", "@@LANGUAGE", "@@MAX_CONNECTIONS", "@@MAX_PRECISION", "@@MICROSOFTVERSION", "@@NESTLEVEL",
			"@@PACK_RECEIVED", "@@PACK_SENT", "@@PACKET_ERRORS", "@@PROCID", "@@REMSERVER",
			"@@ROWCOUNT", "@@SERVERNAME", "@@SERVICENAME", "@@SPID", "@@SQLSTATUS",
			"@@TEXTSIZE", "@@TIMETICKS", "@@TOTAL_ERRORS", "@@TOTAL_READ", "@@TOTAL_WRITE",
			"@@TRANCOUNT", "@@VERSION", "ABORT", "ABS", "ACCEPT", "ACCESS", "ACOS",
			"ADD", "ADMIN", "AFTER", "AFTER-BOLD", "AFTER-PAGE", "ALL", "ALLOCATE",
			"ALTER", "ALTER-LOCALE", "ALTER-PRINTER", "ANALYZE", "AND", "ANY", "ARCHIVE",
			"ARCHIVELOG", "ARRAY", "ARRAY-ADD", "ARRAY-DIVIDE", "ARRAY-MULTIPLY", "ARRAY-SUBTRACT",
			"ARRAYLEN", "AS", "ASC", "ASCII", "ASIN", "ASK", "ASSERT",
			"ASSIGN", "AT", "AT-END", "ATAN", "ATN2", "AUDIT",
			"AUTHORIZATION", "AVG", "BACKUP", "BASE_TABLE", "BATCH-MODE", "BECOME",
			"BEFORE", "BEFORE-BOLD", "BEFORE-PAGE", "BEFORE-REPORT", "BEGIN", "BEGIN-DOCUMENT",
			"BEGIN-FOOTING", "BEGIN-HEADING", "BEGIN-MAIN", "BEGIN-PROCEDURE", "BEGIN-PROGRAM", "BEGIN-SELECT",
			"BEGIN-SQL", "BETWEEN", "BINARY", "BINARY_INTEGER", "BIT", "BLINK",
			"BLOCK", "BODY", "BOLD", "BOOLEAN", "BOTTOM-MARGIN", "BREAK",
			"BREAKS", "BY", "CACHE", "CALL", "CANCEL", "CASCADE",
			"CASE", "CEILING", "CHANGE", "CHAR", "CHAR_BASE", "CHAR_LENGTH",
			"CHARACTER", "CHARINDEX", "CHECK", "CHECKPOINT", "CLEAR", "CLOSE",
			"CLUSTER", "CLUSTERED", "CLUSTERS", "COBOL", "CODE-PRINTER", "COL_LENGTH",
			"COL_NAME", "COLAUTH", "COLUMN", "COLUMNS", "COMMENT", "COMMIT",
			"COMPILE", "COMPRESS", "CONCAT", "CONNECT", "CONSTANT", "CONSTRAINT",
			"CONSTRAINTS", "CONTENTS", "CONTINUE", "CONTROLFILE", "CONVERT", "COS",
			"COT", "COUNT", "CRASH", "CREATE", "CREATE-ARRAY", "CURRENT",
			"CURRVAL", "CURSOR", "CURUNRESERVEDPGS", "CYCLE", "DATA-ARRAY", "DATA-ARRAY-COLUMN-COUNT",
			"DATA-ARRAY-ROW-COUNT", "DATA_BASE", "DATA_PGS", "DATABASE", "DATAFILE", "DATALENGTH",
			"DATE", "DATE-EDIT-MASK", "DATE-SEPARATOR", "DATE-TIME", "DATEADD", "DATEDIFF", "DATENAME",
			"DATEPART", "DATETIME", "DATETIMN", "DAY", "DAY-OF-WEEK-CASE",
			"DAY-OF-WEEK-FULL", "DAY-OF-WEEK-SHORT", "DAYOFYEAR", "DB_ID", "DB_NAME",
			"DBA", "DEBUGOFF", "DEBUGON", "DEC", "DECIMAL", "DECIMALN",
			"DECLARE", "DECLARE-CHART", "DECLARE-IMAGE", "DECLARE-LAYOUT", "DECLARE-PRINTER",
			"DECLARE-PROCEDURE", "DECLARE-REPORT", "DECLARE-VARIABLE", "DECODE", "DEFAULT",
			"DEFAULT-NUMERIC", "DEFINITION", "DEGREES", "DELAY", "DELETE",
			"DELTA", "DESC", "DIFFERENCE", "DIGITS", "DISABLE",
			"DISMOUNT", "DISPLAY", "DISPOSE", "DISTINCT", "DO",
			"DOCUMENT", "DOUBLE", "DROP", "DUMP", "EACH",
			"EDIT", "EDIT-OPTION-AD", "EDIT-OPTION-AM", "EDIT-OPTION-BC", "EDIT-OPTION-NA",
			"ELSE", "ELSIF", "ENABLE", "ENCODE", "END",
			"END-DOCUMENT", "END-EVALUATE", "END-FOOTING", "END-HEADING", "END-IF",
			"END-PROCEDURE", "END-PROGRAM", "END-SELECT", "END-SETUP", "ENTRY",
			"ESCAPE", "EVALUATE", "EVENTS", "EXCEPT", "EXCEPTION",
			"EXCEPTION_INIT", "EXCEPTIONS", "EXCLUSIVE", "EXEC", "EXECUTE",
			"EXISTS", "EXIT", "EXIT-SELECT", "EXP", "EXPLAIN",
			"EXTENT", "EXTERNALLY", "EXTRACT", "FALSE", "FETCH",
			"FILE", "FILL", "FILLFACTOR", "FIXED", "FLOAT",
			"FLOATN", "FLOOR", "FLUSH", "FONT", "FOR",
			"FOR-APPEND", "FOR-READING", "FOR-REPORTS", "FOR-WRITING", "FORCE",
			"FOREIGN", "FORM", "FORMAT", "FORTRAN", "FOUND",
			"FREELIST", "FREELISTS", "FROM", "FUNCTION", "GENERIC",
			"GETDATE", "GO", "GOTO", "GOTO-TOP", "GRANT",
			"GRAPHIC", "GROUP", "GROUPS", "HAVING", "HEADING",
			"HEXTOINT", "HORZ-LINE", "HOST_ID", "HOST_NAME", "HOUR",
			"IDENTIFIED", "IDENTITY", "IF", "IFDEF", "IMAGE",
			"IMMEDIATE", "IN", "INCEREMENT", "INCLUDING", "INCREMENT",
			"INDEX", "INDEX_COL", "INDEXES", "INDICATOR", "INITIAL",
			"INITRANS", "INPUT", "INPUT-DATE-EDIT-MASK", "INSERT", "INSTANCE",
			"INT", "INTEGER", "INTERFACE", "INTERSECT", "INTN",
			"INTO", "IS", "ISNULL", "KEEP", "KEY",
			"LANGUAGE", "LAST-PAGE", "LAYER", "LCT_ADMIN", "LEFT",
			"LEFT-MARGIN", "LET", "LEVEL", "LIKE", "LIMITED",
			"LINE-HEIGHT", "LINE-INCH", "LINE-SIZE", "LINE-WIDTH", "LINES",
			"LINK", "LISTS", "LOAD-LOOKUP", "LOCK", "LOG",
			"LOG10", "LOGFILE", "LONG", "LOOKUP", "LOOP",
			"LOOPS", "LOWER", "LOWERCASE", "LTRIM", "MAIN",
			"MANAGE", "MANUAL", "MAX", "MAX-COLUMNS", "MAX-LINES",
			"MAXDATAFILES", "MAXEXTENTS", "MAXINSTANCES", "MAXLOGFILES", "MAXLOGHISTORY",
			"MAXLOGMEMBERS", "MAXTRANS", "MAXVALUE", "MILLISECOND", "MIN",
			"MINEXTENTS", "MINUS", "MINUTE", "MINVALUE", "MLSLABEL",
			"MOD", "MODE", "MODIFY", "MODULE", "MONEY",
			"MONEYN", "MONTH", "MOUNT", "MOVE", "NATURAL",
			"NATURALN", "NCHAR", "NEED", "NEW", "NEW-REPORT",
			"NEXT", "NEXT-COLUMN", "NEXT-LISTING", "NEXTVAL", "NO-ADVANCE",
			"NO-FORMFEED", "NOARCHIVELOG", "NOAUDIT", "NOCACHE", "NOCOMPRESS",
			"NOCYCLE", "NOLINE", "NOLIS", "NOMAXVALUE", "NOMINVALUE",
			"NONCLUSTERED", "NONE", "NOORDER", "NOP", "NORESETLOGS",
			"NORMAL", "NOSORT", "NOT", "NOWAIT", "NULL",
			"NUMBER", "NUMBER-EDIT-MASK", "NUMBER_BASE", "NUMERIC", "NUMERICN",
			"NVARCHAR", "NVL", "OBJECT_ID", "OBJECT_NAME", "OF",
			"OFF", "OFFLINE", "OLD", "ON", "ON-BREAK",
			"ON-ERROR", "ONLINE", "ONLY", "OPEN", "OPTIMAL",
			"OPTION", "OR", "ORDER", "ORIENTATION", "OTHERS",
			"OUT", "OUTPUT", "OWN", "PACKAGE", "PAGE-DEPTH",
			"PAGE-NUMBER", "PAGES", "PAPER-SIZE", "PARALLEL", "PARTITION",
			"PASCAL", "PATINDEX", "PCTFREE", "PCTINCREASE", "PCTUSED",
			"PI", "PLAN", "PLI", "PLS_INTEGER", "POINT-SIZE",
			"POSITION", "POSITIVE", "POSITIVEN", "POWER", "PRAGMA",
			"PRECISION", "PRIMARY", "PRINT", "PRINT-CHART", "PRINT-DIRECT",
			"PRINTER-DEINIT", "PRINTER-TYPE", "PRIOR", "PRIVATE", "PRIVELEGES",
			"PRIVILEGES", "PROC_ROLE", "PROCEDURE", "PROFILE", "PROGRAM",
			"PUBLIC", "QUARTER", "QUOTA", "RADIANS", "RAISE",
			"RAISERROR", "RAND", "RANGE", "RAW", "READ",
			"REAL", "RECORD", "RECOVER", "REF", "REFERENCES",
			"REFERENCING", "RELEASE", "REM", "REMR", "RENAME",
			"REPLACE", "REPLICATE", "RESERVED_PGS", "RESET-STRING", "RESETLOGS",
			"RESOURCE", "RESTRICTED", "RETURN", "RETURN-VALUE", "REUSE",
			"REVERSE", "REVOKE", "RIGHT", "RIGHT-MARGIN", "ROLE",
			"ROLES", "ROLLBACK", "ROUND", "ROW", "ROWCNT",
			"ROWID", "ROWLABEL", "ROWNUM", "ROWS", "ROWTYPE",
			"RTRIM", "RUN", "SAVEPOINT", "SCHEMA", "SCN",
			"SECOND", "SECTION", "SEG", "SEGMENT", "SELECT",
			"SEPARATE", "SEPERATE", "SEQUENCE", "SERVEROUTPUT", "SESSION",
			"SET", "SHADE", "SHARE", "SHARED", "SHOW_ROLE",
			"SIGN", "SIN", "SIZE", "SKIP_LINES", "SKIPLINES",
			"SMALLDATETIME", "SMALLINT", "SMALLMONEY", "SNAPSHOT", "SOME",
			"SORT", "SOUNDEX", "SOURCE", "SP_ADDALIAS", "SP_ADDAUDITRECORD",
			"SP_ADDGROUP", "SP_ADDLANGUAGE", "SP_ADDLOGIN", "SP_ADDMESSAGE", "SP_ADDREMOTELOGIN",
			"SP_ADDSEGMENT", "SP_ADDSERVER", "SP_ADDTHRESHOLD", "SP_ADDTYPE", "SP_ADDUMPDEVICE",
			"SP_ADDUSER", "SP_AUDITDATABASE", "SP_AUDITLOGIN", "SP_AUDITOBJECT", "SP_AUDITOPTION",
			"SP_AUDITSPROC", "SP_BINDEFAULT", "SP_BINDMSG", "SP_BINDRULE", "SP_CHANGEDBOWNER",
			"SP_CHANGEGROUP", "SP_CHECKRESWORDS", "SP_CLEARSTATS", "SP_COMMONKEY", "SP_CONFIGURE",
			"SP_CONFIGURELOGIN", "SP_CURSORINFO", "SP_DBOPTION", "SP_DBREMAP", "SP_DEPENDS",
			"SP_DISKDEFAULT", "SP_DISPLAYLOGIN", "SP_DROPALIAS", "SP_DROPDEVICE", "SP_DROPGROUP",
			"SP_DROPKEY", "SP_DROPLANGUAGE", "SP_DROPLOGIN", "SP_DROPMESSAGE", "SP_DROPREMOTELOGIN",
			"SP_DROPSEGMENT", "SP_DROPSERVER", "SP_DROPTHRESHOLD", "SP_DROPTYPE", "SP_DROPUSER",
			"SP_ESTSPACE", "SP_EXTENDSEGMENT", "SP_FOREIGNKEY", "SP_GETMESSAGE", "SP_HELP",
			"SP_HELPCONSTRAINT", "SP_HELPDB", "SP_HELPDEVICE", "SP_HELPGROUP", "SP_HELPINDEX",
			"SP_HELPJOINS", "SP_HELPKEY", "SP_HELPLANGUAGE", "SP_HELPLOG", "SP_HELPREMOTELOGIN",
			"SP_HELPROTECT", "SP_HELPSEGMENT", "SP_HELPSERVER", "SP_HELPSORT", "SP_HELPTEXT",
			"SP_HELPTHRESHOLD", "SP_HELPUSER", "SP_INDSUSPECT", "SP_LOCK", "SP_LOCKLOGIN",
			"SP_LOGDEVICE", "SP_MODIFYLOGIN", "SP_MODIFYTHRESHOLD", "SP_MONITOR", "SP_PASSWORD",
			"SP_PLACEOBJECT", "SP_PRIMARYKEY", "SP_PROCXMODE", "SP_RECOMPILE", "SP_REMAP",
			"SP_REMOTEOPTION", "SP_RENAME", "SP_RENAMEDB", "SP_REPORTSTATS", "SP_ROLE",
			"SP_SERVEROPTION", "SP_SETLANGALIAS", "SP_SPACEUSED", "SP_SYNTAX", "SP_THRESHOLDACTION",
			"SP_TRUSTLOGIN", "SP_UNBINDEFAULT", "SP_UNBINDMSG", "SP_UNBINDRULE", "SP_VOLCHANGED",
			"SP_WHO", "SPACE", "SPOOL", "SQL", "SQLCODE",
			"SQLERRM", "SQLERROR", "SQRT", "START", "STARTUP-FILE",
			"STATEMENT", "STATEMENT_ID", "STATIC", "STATISTICS", "STATUS",
			"STDDEV", "STOP", "STORAGE", "STR", "STRING",
			"STRIP", "STRTODATE", "STUFF", "SUB-TITLE", "SUBSTR",
			"SUBSTRING", "SUBTRACT", "SUBTYPE", "SUCCESSFUL", "SUM",
			"SUSER_ID", "SUSER_NAME", "SWITCH", "SYMBOL-SET", "SYNONYM",
			"SYSDATE", "SYSNAME", "SYSTEM", "TABAUTH", "TABLE",
			"TABLES", "TABLESPACE", "TAN", "TASK", "TEMPORARY",
			"TERMINATE", "TERMOUT", "TEXT", "THEN", "THREAD",
			"TIME", "TIMESTAMP", "TIMING", "TINTOHEX", "TINYINT",
			"TO", "TO_CHAR", "TO_DATE", "TO_NUMBER", "TOP-MARGIN",
			"TRACING", "TRANSACTION", "TRIGGER", "TRIGGERS", "TRUE",
			"TRUNCATE", "TSEQUAL", "TYPE", "UID", "UNDER",
			"UNION", "UNIQUE", "UNLIMITED", "UNTIL", "UPDATE",
			"UPPER", "USE", "USE-COLUMN", "USE-PRINTER-TYPE", "USE-PROCEDURE",
			"USE-REPORT", "USED_PGS", "USER", "USER_ID", "USER_NAME",
			"USING", "VALID_NAME", "VALIDATE", "VALUES", "VARBINARY",
			"VARCHAR", "VARCHAR2", "VARIANCE", "VARY", "VERIFY",
			"VERT-LINE", "VIEW", "VIEWS", "WAIT", "WAITFOR",
			"WEEK", "WEEKDAY", "WHEN", "WHENEVER", "WHERE",
			"WHILE", "WITH", "WORD", "WORK", "WRAP",
			"WRITE", "XOR", "YEAR" };

	private String driver;
	private String protocol;
	private String dsn;
	private String user;
	private String password;
	private String name;
	/**
	 * True when the driver reports storing quoted identifiers neither upper- nor lower-case, so
	 * quoting preserves the exact spelling.
	 */
	private boolean caseSensitive;
	/**
	 * Already escaped for use inside a Java string literal, so a double quote is held as backslash
	 * plus quote.
	 */
	private String identifierQuote;
	/**
	 * Stays null when the driver cannot list its keywords; cookName skips the check in that case.
	 */
	private String[] otherKeywords;
	/**
	 * Every table name found at construction, including duplicates, in result-set order; entries
	 * are never removed.
	 */
	private Vector tableNames = new Vector();
	/**
	 * Cache of built tables in build order; findTable searches it before building anything.
	 */
	private Vector tables = new Vector();
	/**
	 * Set only after one getTables pass finishes without an exception, after which getTables
	 * returns the cache without building.
	 */
	private boolean allTables;
	private DatabaseMetaData meta;
	private Connection conn;
	/**
	 * Passed unchanged to every metadata call; under JDBC rules a null schema does not narrow the
	 * search.
	 */
	private String schema;

	/** Conversion between SQL names and Java names */
	private NameConversion conversion;

	public Database(String name, String driver, String protocol, String dsn,
			String user, String password, String schema, String extraTableSQL)
			throws ClassNotFoundException, SQLException {
		// Only the name is checked; a null driver or URL part fails later in Class.forName or the
		// connection.
		if (name == null)
			throw new IllegalArgumentException("Database name cannot be null");
		this.name = name;
		this.driver = driver;
		this.protocol = protocol;
		this.dsn = dsn;
		this.user = user;
		this.password = password;
		this.schema = schema;
		// Loading the driver class lets it register with DriverManager. The URL is built as
		// jdbc:protocol:dsn, so protocol "odbc" and dsn "sales" give "jdbc:odbc:sales".
		Class.forName(this.driver);
		conn = DriverManager.getConnection("jdbc:" + this.protocol + ":"
				+ this.dsn, this.user, this.password);
		meta = conn.getMetaData();
		// For example, a driver that stores quoted identifiers in upper case gives false here, so
		// cookName will upper-case plain names rather than quote them.
		caseSensitive = !meta.storesLowerCaseQuotedIdentifiers()
				&& !meta.storesUpperCaseQuotedIdentifiers();

		identifierQuote = meta.getIdentifierQuoteString();
		// A backtick becomes a double quote, which the next step then escapes. A driver without
		// quoting support returns a space, which passes through unchanged.
		if (identifierQuote.equals("`"))
			identifierQuote = "\"";
		// A double quote, given or substituted, becomes backslash plus quote, so cookName's result
		// can be pasted into generated Java source.
		if (identifierQuote.startsWith("\""))
			identifierQuote = "\\" + identifierQuote;
		// The driver's keyword list is comma-separated; tokens are stored as they come, without
		// trimming.
		try {
			StringTokenizer tok = new StringTokenizer(meta.getSQLKeywords(),
					",");
			otherKeywords = new String[tok.countTokens()];
			for (int i = 0; i < otherKeywords.length; i++)
				otherKeywords[i] = tok.nextToken();
		} catch (SQLException ex) {
			// Extra keywords are optional
		}

		// Create full list of table names
		String[] types = { "TABLE", "VIEW", "SYNONYM" };

		// When extraTableSQL is given, its result replaces the metadata listing entirely and must
		// expose a TABLE_NAME column; the statement exists only in that case.
		Statement extraStmt = extraTableSQL != null ? conn.createStatement() : null;
		try {
			ResultSet tableNamesRs = extraTableSQL != null ? extraStmt
					.executeQuery(extraTableSQL) : meta
					.getTables(null, schema, null, types);
			try {
				while (tableNamesRs.next()) {
					tableNames.addElement(tableNamesRs.getString("TABLE_NAME"));
				}
			} finally {
				// The nested finally blocks close the result set before the statement, even when
				// reading a row throws.
				tableNamesRs.close();
			}
		} finally {
			if (extraStmt != null)
				extraStmt.close();
		}
	}

	/**
	 * Builds one table and adds it to the cache before its columns are read, so it is visible to
	 * the cache at once, and takes it out again when a metadata call fails.
	 */
	private DatabaseTable createTable(String tableName) throws SQLException {

		DatabaseTable table = new DatabaseTable(this, tableName, conn, meta,
				schema);
		tables.addElement(table);

		try {
			ResultSet columnsRs = meta.getColumns(null, schema, tableName, null);
			while (columnsRs.next()) {
				// getColumns treats the table name as a pattern, so underscore or percent in a
				// name can match other tables; rows for any other table are skipped.
				if (!tableName.equals(columnsRs.getString("TABLE_NAME")))
					continue;
				String fieldName = columnsRs.getString("COLUMN_NAME");
				// The last argument is true only when NULLABLE equals columnNoNulls;
				// columnNullableUnknown counts as false.
				table.addField(new DatabaseField(this, fieldName, columnsRs
						.getShort("DATA_TYPE"), columnsRs.getInt(COLUMN_SIZE),
						columnsRs.getInt(DECIMAL_DIGITS), DatabaseMetaData.columnNoNulls == columnsRs.getInt("NULLABLE")));
			}
			columnsRs.close();
		} catch (SQLException e) {
			// The half-built table is removed so the cache never holds a table without its
			// columns, and the SQLException is rethrown.
			tables.removeElement(table);
			throw e;
		}

		ResultSet keysRs;
		// First see if there is a primary key on this table
		Vector keyNames = new Vector();
		boolean byRowId;
		// Falls back to the best row identifier only when getPrimaryKeys throws; an empty
		// primary-key result gives a table with no keys and no fallback.
		try {
			keysRs = meta.getPrimaryKeys(null, schema, tableName);
			byRowId = false;
		} catch (SQLException e) {
			// Try to find an identifier
			try {
				keysRs = meta.getBestRowIdentifier(null, schema, tableName, DatabaseMetaData.bestRowTemporary,
						true);
				byRowId = true;
			} catch (SQLException ex) {
				// When both lookups throw, the table is dropped from the cache and
				// IllegalArgumentException is raised, which aborts getTables as well.
				System.out.println("Ignoring table '" + tableName
						+ "'. Unable to find any identifier.");
				tables.removeElement(table);
				table = null;
				throw new IllegalArgumentException("Table " + tableName
						+ " not found in database");
			}
		}
		// Repeated column names are skipped. Row-identifier columns are inserted at the front, so
		// rows A then B give keys [B, A], while primary-key columns keep result-set order.
		while (keysRs.next()) {
			String keyName = keysRs.getString("COLUMN_NAME");
			if (!keyNames.contains(keyName))
				if (byRowId)
					keyNames.insertElementAt(keyName, 0);
				else
					keyNames.addElement(keyName);
		}
		keysRs.close();
		// Keys are resolved against the fields just read, in keyNames order, so the key order of
		// the table follows the ordering rule above.
		for (int i = 0; i < keyNames.size(); i++) {
			DatabaseField field = table.findField(
					(String) keyNames.elementAt(i));
			table.addKey(field);
		}

		return table;
	}

	public String getName() {
		return name;
	}

	public String getDriver() {
		return driver;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getDsn() {
		return dsn;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Builds every table not yet cached, on the first call only, then returns the live cache
	 * itself, so a table that a caller removes from it stays out. One table with no identifier
	 * aborts the whole call with IllegalArgumentException.
	 */
	public Vector getTables() throws SQLException {
		// Add any tables that haven't been added
		for (int index = 0; !allTables && index < tableNames.size(); index++) {
			String tableName = (String) tableNames.elementAt(index);
			// findTable returns a cached table without rebuilding, so only tables not yet cached
			// are built. If it throws, allTables stays false and the next call tries again.
			findTable(tableName);
		}
		allTables = true;
		return tables;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * Searches in four stages and the first match wins: cached tables by exact name, then ignoring
	 * case, then known names exactly, then ignoring case. For example, with "Orders" cached, a
	 * request for "ORDERS" returns it without a rebuild. A name found nowhere raises
	 * IllegalArgumentException.
	 */
	public DatabaseTable findTable(String tableName) throws SQLException {
		// First be picky about finding the table
		for (int i = 0; i < tables.size(); i++) {
			DatabaseTable table = (DatabaseTable) tables.elementAt(i);
			if (table.getName().equals(tableName))
				return table;
		}

		// Then look ignoring case
		for (int i = 0; i < tables.size(); i++) {
			DatabaseTable table = (DatabaseTable) tables.elementAt(i);
			if (table.getName().equalsIgnoreCase(tableName))
				return table;
		}

		// Search the known names, exact match first, then ignoring case
		if (tableNames.contains(tableName)) {
			return createTable(tableName);
		}

		Enumeration names = tableNames.elements();
		while (names.hasMoreElements()) {
			String tName = (String) names.nextElement();
			if (tName.equalsIgnoreCase(tableName)) {
				// Builds with the spelling stored from the metadata rather than the caller's, so
				// the metadata calls in createTable receive the database's exact name.
				return createTable(tName);
			}
		}
		throw new IllegalArgumentException("Table " + tableName
				+ " not found in database");
	}

	/**
	 * Drops the cache itself rather than emptying it, so any later findTable or getTables call
	 * meets a null cache.
	 */
	public void zapTables() {
		tables = null;
	}

	public String cookName(String name) {
		// A length of 0 turns off shortening.
		return cookName(name, caseSensitive, identifierQuote, otherKeywords, 0);
	}

	public String cookName(String name, int length) {
		return cookName(name, caseSensitive, identifierQuote, otherKeywords,
				length);
	}

	public void setConversion(NameConversion conversion) {
		this.conversion = conversion;
	}

	public String javaName(String name) {
		// Delegates to the conversion given to setConversion, which must have been called first.
		return conversion.sqlNameToJavaName(name);
	}

	/**
	 * Applies the rules with no connection: names count as case-sensitive, the quote is an escaped
	 * double quote, and only the built-in keywords apply. So "ORDER_ID" stays bare, while
	 * "orderId" and "order" come back wrapped in backslash-quote pairs.
	 */
	public static String defaultSQLName(String name, int length) {
		return cookName(name, true, "\\\"", null, length);
	}

	/** Quote SQL names if necessary */
	private static String cookName(String name, boolean caseSensitive,
			String identifierQuote, String[] otherKeywords, int length) {
		// All three flags are computed on the original name, before any shortening below.
		boolean keyword = false;
		boolean upperCase = true;
		boolean badChar = false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// A name counts as upper-case when it contains only A to Z, underscores, and digits
			// after the first character. A leading digit clears this flag and also sets badChar.
			if (!(c >= 'A' && c <= 'Z')
					&& !(i != 0 && c >= '0' && c <= '9')
					&& c != '_') {
				upperCase = false;
			}

			// Any character other than a letter, an underscore or a non-leading digit forces
			// quoting; spaces and hyphens are examples.
			if (!(c >= 'A' && c <= 'Z')
					&& !(c >= 'a' && c <= 'z')
					&& !(i != 0 && c >= '0' && c <= '9')
					&& c != '_') {
				badChar = true;
			}
		}
		for (int i = 0; !keyword && i < sql92Keywords.length; i++)
			if (name.equalsIgnoreCase(sql92Keywords[i]))
				keyword = true;
		if (otherKeywords != null)
			for (int i = 0; !keyword && i < otherKeywords.length; i++)
				if (name.equalsIgnoreCase(otherKeywords[i]))
					keyword = true;

		// Shorten by dropping underscores from the end first
		while (length > 0 && name.length() > length
				&& name.lastIndexOf('_') >= 0) {
			int i = name.lastIndexOf('_');
			name = name.substring(0, i) + name.substring(i + 1);
		}
		if (length > 0 && name.length() > length)
			name = name.substring(0, length);
		// A database that is not case-sensitive folds bare names anyway, so a plain name is
		// returned upper-cased without quotes; for example, "orderId" becomes "ORDERID".
		if (!caseSensitive && !badChar && !keyword)
			return name.toUpperCase();
		// In a case-sensitive database, an already upper-case plain name is returned bare because
		// folding leaves it unchanged.
		if (upperCase && !badChar && !keyword)
			return name;
		// Every other case is wrapped, with the quote string used verbatim on both sides.
		return identifierQuote + name + identifierQuote;
	}
}
