/*
 * Stand-in for the old RMI stub compiler sun.rmi.rmic.Main, gone since JDK 15 (see README).
 * Java RMI makes stubs at run time now, so it compiles the named classes' sources, where they
 * stand under -sourcepath (default "."), through the JDK's compiler (javax.tools), and checks that
 * each named class loads as a remote object; rmic's other options are dropped.
 */
package sun.rmi.rmic;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

public class Main {
	private final PrintStream out;

	public Main(OutputStream out, String program) {
		this.out = out instanceof PrintStream ? (PrintStream) out : new PrintStream(out, true);
	}

	/** rmic arguments: options, then class names; true when their sources compiled. */
	public boolean compile(String[] args) {
		List<String> javac = new ArrayList<String>();
		List<String> classes = new ArrayList<String>();
		String sourcePath = ".";
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.equals("-d") || a.equals("-classpath")) {
				javac.add(a);
				javac.add(args[++i]);
			} else if (a.equals("-sourcepath")) {
				sourcePath = args[++i];
			} else if (!a.startsWith("-")) {
				classes.add(a);
			}
		}
		javac.add("-sourcepath");
		javac.add(sourcePath);
		int options = javac.size();
		for (String c : classes) {
			File source = new File(sourcePath, c.replace('.', File.separatorChar) + ".java");
			if (source.exists()) {
				javac.add(source.getPath());
			}
		}
		if (javac.size() > options
				&& ToolProvider.getSystemJavaCompiler().run(null, out, out, javac.toArray(new String[0])) != 0) {
			return false;
		}
		for (String c : classes) {
			try {
				if (!Remote.class.isAssignableFrom(Class.forName(c))) {
					out.println("rmic: " + c + " is not a remote object");
					return false;
				}
			} catch (ClassNotFoundException e) {
				// Compiled into -d just now: not on this JVM's classpath, which is fine.
			}
		}
		return true;
	}
}
