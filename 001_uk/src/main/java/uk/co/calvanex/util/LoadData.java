/*
 * Loads a text file of SQL statements into a database over JDBC. main reads the options into the
 * static settings and opens a connection with auto-commit off. It then reads the file one
 * character at a time through nextChar, building each statement in command and passing it to
 * executeCommand at every unquoted semicolon. executeCommand reports a failed statement and goes
 * on, and it commits after each statement with -autocommit, or otherwise after every 100.
 */
package uk.co.calvanex.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class LoadData {
	private static String filename = null;
	private static String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
	private static String protocol = "odbc";
	private static String dbname = "Beanstore";
	private static String user = "bean";
	private static String password = "bean";
	private static String encoding = "Cp1252";
	private static BufferedReader infile;

	/**
	 * The line being read and the position of its next character; a null currentLine makes
	 * nextChar read a new line.
	 */
	private static String currentLine;
	private static int currentIndex;

	private static Connection connection;

	private static StringBuffer command;
	/**
	 * Set by -autocommit to commit after every statement; count holds the statements tried since
	 * the last commit.
	 */
	private static boolean commitAll;
	private static int count;

	public static void main(String[] args) {
		boolean target = false;
		try {
			// parse arguments
			for (int i = 0; i < args.length; i++) {
				if (args[i].startsWith("-")) {
					if (args[i].equals("-target")) {
						target = true;
						// Each -target choice sets driver, sub-protocol and sub-name together;
						// -driver, -protocol and -dbname set the same fields, so whichever comes
						// later in the arguments wins.
						if (args[i+1].equals("access") || args[i+1].equals("odbc")) {
							driver = "sun.jdbc.odbc.JdbcOdbcDriver";
							protocol = "odbc";
							dbname = "Beanstore";
						} else if (args[i+1].equals("oracle")) {
							driver = "oracle.jdbc.driver.OracleDriver";
							protocol = "oracle:oci7";
							dbname = "@";
						} else if (args[i+1].equals("simple")) {
							driver = "jdbc.SimpleText.SimpleTextDriver";
							protocol = "SimpleText";
							dbname = "Beanstore";
						} else if (args[i+1].equals("db2")) {
							driver = "COM.ibm.db2.jdbc.net.DB2Driver";
							protocol = "db2";
							dbname = "Beanstore";
						} else if (args[i+1].equals("mysql")) {
							driver = "com.mysql.jdbc.Driver";
							protocol = "mysql";
							dbname = "Beanstore";
						} else if (args[i+1].equals("postgres")) {
							driver = "org.postgresql.Driver";
							protocol = "postgresql";
							dbname = "Beanstore";
						} else {
							System.err.println("Unknown database type " + args[i+1]);
							return;
						}
					} else if (args[i].equals("-filename")) {
						filename = args[i+1];
					} else if (args[i].equals("-user")) {
						user = args[i+1];
					} else if (args[i].equals("-password")) {
						password = args[i+1];
					} else if (args[i].equals("-driver")) {
						driver = args[i+1];
					} else if (args[i].equals("-protocol")) {
						protocol = args[i+1];
					} else if (args[i].equals("-dbname")) {
						dbname = args[i+1];
					} else if (args[i].equals("-encoding")) {
						encoding = args[i+1];
					} else if (args[i].equals("-autocommit")) {
						commitAll = true;
					} else {
						System.out.println("Unknown option " + args[i]);
						return;
					}
				}
			}
			// -filename and -target are both required; every other setting has a default.
			if (filename == null || target == false) {
				System.err.println("Syntax: java util.LoadData -filename filename -target dbtype [options]");
				System.err.println("  dbtype is: 'access' or 'oracle' or 'db2' or 'simple'");
				System.err.println("  options are:");
				System.err.println("    -user user");
				System.err.println("    -password password");
				System.err.println("    -driver classname");
				System.err.println("    -protocol sub-protocol-name");
				System.err.println("    -dbname sub-name");
				System.err.println("    -encoding file-encoding");
				System.err.println("    -autocommit");
				return;
			}
			Class.forName(driver);

			// The URL is jdbc:protocol:dbname, so the default settings give jdbc:odbc:Beanstore.
			connection = DriverManager.getConnection("jdbc:"+protocol+":"+dbname, user, password);
			// Auto-commit is off, so statements are committed in batches by executeCommand and
			// once more at the end of main.
			connection.setAutoCommit(false);

			infile = new BufferedReader(new InputStreamReader(new FileInputStream(filename), encoding));
			command = new StringBuffer();
			// whitespace is true at the start of a statement and after a written space, so leading
			// blanks are dropped and runs of blanks collapse to one; inQuote flips at each single
			// quote.
			boolean whitespace = true;
			boolean inQuote = false;

			while (true) {
				int ic = nextChar();
				if (ic < 0)
					break;
				char c = (char) ic;
				switch (c) {
					case '\n':
						// Inside a quoted string a line end is kept as "\r\n": this appends the
						// '\r', and the '\n' is appended after the break below.
						if (inQuote) // add extra CR if newlines in string
							command.append('\r');
						//falls through
					case '\t':
					case ' ':
						if (!inQuote) {
							if (!whitespace) {
								command.append(' ');
								whitespace = true;
							}
							continue;
						}
						break;
					// An unquoted semicolon ends the statement and is not sent; a "go" line also
					// arrives here as ';'.
					case ';':
						if (inQuote)
							break;
						executeCommand();
						command.setLength(0);
						whitespace = true;
						continue;
					case '\'':
						// A doubled quote inside a string flips inQuote twice, so it stays in the
						// string.
						inQuote = !inQuote;
						break;
				}
				command.append(c);
				whitespace = false;
			}

			// Commits whatever has run since the last batch commit.
			connection.commit();
			connection.close();
			infile.close();

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Runs the buffered statement. A failing statement is printed with its SQL state and error
	 * code and then skipped, so loading continues.
	 */
	private static void executeCommand() throws SQLException {
		try {
			Statement statement = connection.createStatement();
			statement.executeUpdate(command.toString());
			statement.close();
		} catch (SQLException sqe) {
			System.out.println(command.toString());
			System.out.println(sqe);
			System.out.println("SQLState "+sqe.getSQLState()+" errorCode "+sqe.getErrorCode());
		}
		// count also counts failed statements. A commit therefore follows every 100 statements
		// tried, and the connection is closed and reopened each time.
		if (commitAll || ++count >= 100) {
			connection.commit();
			connection.close();
			connection = DriverManager.getConnection("jdbc:"+protocol+":"+dbname, user, password);
			connection.setAutoCommit(false);
			count = 0;
		}
	}

	private static int nextChar() throws IOException {
		// check are we at end of current line
		while (currentLine == null || currentIndex > currentLine.length()) {
			currentIndex = 0;
			currentLine = infile.readLine();
			if (currentLine == null)
				return -1;
			// A line starting with "--" is dropped whole, including its line end.
			if (currentLine.startsWith("--")) {
				currentLine = null;
			}
		}
		// Each line ends with one '\n'; setting currentLine to null makes the next call read a
		// fresh line.
		if (currentIndex == currentLine.length()) {
			currentLine = null;
			return '\n';
		}
		// A line that is exactly "go", in any case, yields a single ';' in place of its text and
		// line end.
		if (currentLine.equalsIgnoreCase("go")) {
			currentLine = null;
			return ';';
		}
		return currentLine.charAt(currentIndex++);
	}			
}
