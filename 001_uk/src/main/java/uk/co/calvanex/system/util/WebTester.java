/*
 * Drives a web application from a script file, running one or more independent sessions. main
 * starts one thread per requested count, and each thread gets its own WebTester with its own
 * reader on the named file. run first fetches the URL once to pick up a session cookie. It then
 * loops: it requests the URL with a query built from the previous response's "state" header and
 * the next scripted input, and stops when readInputFile returns null. readInputFile returns only
 * lines prefixed "INPUT:", repeats <loop> blocks by mark/reset on the reader, and parses each
 * entry as comma-separated source, value, changed and visible.
 */
package uk.co.calvanex.system.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.iface.IInput;

public class WebTester implements Runnable {
	
	// ----------------------------------------------------------
	// 		Statics
	// ----------------------------------------------------------

	private static final String prefix = "INPUT:";
	
	// ----------------------------------------------------------
	// 		Vars
	// ----------------------------------------------------------

	private String input;
	private String spec;
	private BufferedReader reader;
	
	private boolean loopInfinite;
	private int loopCount;
	
	// ----------------------------------------------------------
	// 		Constructors
	// ----------------------------------------------------------

	public static void main(String[] args) {
		// Defaults to one thread. A third argument overrides it: with 3, the pre-decrement test
		// sees 2, 1 and 0 as true and -1 as false, so exactly three threads start.
		int count = 1;
		
		if ((args.length >= 2) && (args.length <= 3)) {
			if (args.length == 3) {
				count = Integer.parseInt(args[2]);
			}

			try {
				while (--count >= 0) {
					// If a later constructor throws, the loop stops but threads already started
					// keep running.
					new Thread(new WebTester(args[0], args[1])).start();
				}
			} catch (FileNotFoundException e) {
				System.out.println(e);
			}
		} else {
			System.out.println("Syntax: WebTester url filename [threads]");
		}
	}
	
	public WebTester(String spec, String input) throws FileNotFoundException {
		this.spec = spec;
		
		// The reader opened here is closed by the finally block in run.
		reader = new ConfigFile(input).getBufferedReader();
	}

	// ----------------------------------------------------------
	// 		Public methods
	// ----------------------------------------------------------
	
	public void run() {
		URLConnection conn;

		IInput inp;
		
		String extra;
		String instruction;
		String cookie;
		
		int i;

		try {
			conn = (new URL(spec)).openConnection();

			// Reading the response makes the connection, so the Set-Cookie header can be read
			// afterwards.
			getResponse(conn);
			
			cookie = conn.getHeaderField("Set-Cookie");

			if (cookie != null) {
				// Keeps only the name=value pair before the first ';', for example "ID=abc;
				// Path=/" becomes "ID=abc".
				i = cookie.indexOf(';');
				
				if (i >= 0) {
					cookie = cookie.substring(0, i);
				}
			}
			
			extra = "state=true&webTester=true";

			// The request is sent before the next input is read, so the response to the last
			// scripted input is still fetched before the loop ends.
			while (true) {
				conn = (new URL(spec+"?"+extra)).openConnection();
				
				if (cookie != null) {
					conn.setRequestProperty("Cookie", cookie);
				}

				getResponse(conn);

				if ((inp = readInputFile()) == null) {
					break;
				}

				// The state header is echoed at the start of the next query. A missing header
				// makes the query begin with "&source=".
				instruction = conn.getHeaderField("state");
				
				if (instruction == null) {
					instruction = "";
				}

				// Only the value is URL-encoded; the state header and source name are inserted as
				// they are.
				extra = instruction+"&source="+inp.sourceName()+"&value="+URLEncoder.encode(inp.stringValue(), "UTF-8")+"&state=true&webTester=true";
			}
		} catch (MalformedURLException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				System.out.println(e);
			}
		}
	}

	// ----------------------------------------------------------
	// 		Private methods
	// ----------------------------------------------------------
	
	private IInput readInputFile() throws IOException {
		String line;
		boolean changed;
		boolean visible;
		String value;
		String source;
		String s;
		
		StringTokenizer t;
		
		int i;
		int j;
		
		// Lines without the prefix after trimming, and tags other than the loop tags, are skipped
		// until an entry is found or the file ends.
		while (true) {
			if ((line = reader.readLine()) == null) {
				return null;
			}
			
			line = line.trim();

			if (line.startsWith(prefix) == false) {
				continue;
			}

			line = line.substring(prefix.length()).trim();

			if (line.startsWith("<") == true) {
				if (line.startsWith("<loop")) {
					// The mark lets </loop> reset to the line after this tag, within a read-ahead
					// limit of 8192 characters.
					reader.mark(8192);
					loopInfinite = true;
					// Any numeric token sets the count. For <loop count="3"> the tokens are loop,
					// count and 3, giving loopCount 3. With no number the loop repeats forever.
					t = new StringTokenizer(line, " \t\"'=<>");
					
					while (t.hasMoreTokens()) {
						try {
							loopCount = Integer.parseInt(t.nextToken());
							loopInfinite = false;
						} catch (NumberFormatException e) {
							// ignore
						}
					}

					continue;
				}
				if (line.equals("</loop>")) {
					// With a count of 3, the first two </loop> tags decrement to 2 and 1 and
					// reset, and the third reaches 0 and falls through, so the body runs three
					// times.
					if ((loopInfinite == true) || (--loopCount > 0)) {
						reader.reset();
					}

					continue;
				}

				// any other tag is skipped
				continue;
			}
			
			source = null;
			value = "";
			changed = true;
			visible = true;

			// Missing fields keep their defaults. "INPUT: name, Bob" gives source "name", value
			// "Bob", and changed and visible true. Text after a fourth comma is dropped.
			for (i = 0; (line != null) && (i < 4); ++i) {
				j = line.indexOf(',');

				if (j >= 0) {
					s = line.substring(0, j).trim();
					line = line.substring(j + 1);
				} else {
					s = line.trim();
					line = null;
				}

				switch (i) {
				case 0:
					source = s;
					break;
				case 1:
					value = s;
					break;
				case 2:
					changed = Boolean.valueOf(s);
					break;
				case 3:
					visible = Boolean.valueOf(s);
					break;
				}
			}

			// Entries whose source begins with "Error" are skipped and reading continues.
			if ((source == null) || (source.startsWith("Error") == true)) {
				continue;
			}

			return new Input(source, value, changed, visible);
		}
	}

	private void getResponse(URLConnection conn) throws IOException {
		BufferedReader r;
		String s;

		r = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		
		// The body is read to the end and discarded; only the headers are used by run.
		do {
			s = r.readLine();
		} while (s != null);
		
		r.close();
	}
}
