/*
 * Stand-in for the old JDK compiler entry point sun.tools.javac.Main, gone from modern JDKs
 * (see README). It hands on to the JDK's own compiler through javax.tools.
 */
package sun.tools.javac;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.tools.ToolProvider;

public class Main {
	private final OutputStream out;

	public Main(OutputStream out, String program) {
		this.out = out;
	}

	/** Compiles with the given javac arguments; true when the compile succeeded. */
	public boolean compile(String[] args) {
		PrintStream err = out instanceof PrintStream ? (PrintStream) out : new PrintStream(out, true);
		return ToolProvider.getSystemJavaCompiler().run(null, err, err, args) == 0;
	}
}
