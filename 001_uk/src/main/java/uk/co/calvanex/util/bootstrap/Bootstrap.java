/*
 * Command-line launcher that loads a named class through a URLClassLoader and calls its static
 * main with the remaining arguments. The -cp or -classpath option replaces the single localhost
 * URL with a semicolon-separated list. The -nolocal option makes the Dummy parent refuse
 * non-system classes, so those classes come from the URLs. Any Throwable, including one from the
 * target main, is printed rather than rethrown.
 */
package uk.co.calvanex.util.bootstrap;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;

public class Bootstrap
{
	public static void
	main(String[] args)
	{
		try {
			URL[] theURLs = new URL[]{new URL("http://localhost/")};
			boolean nolocal = false;
			int i = 0;
			while (i < args.length && args[i].startsWith("-")) {
				if (args[i].equals("-cp") || args[i].equals("-classpath")) {
					// Consumes the next argument as the list; if -cp comes last, the index runs
					// past the array and the outer catch prints the error.
					StringTokenizer tok = new StringTokenizer(args[++i], ";");
					theURLs = new URL[tok.countTokens()];
					int n = 0;
					while (tok.hasMoreTokens())
						theURLs[n++] = new URL(tok.nextToken());
				}
				else if (args[i].equals("-nolocal"))
					nolocal = true;
				else {
					System.err.println("Unknown argument " + args[i]);
					return;
				}
				++i;
			}
			if (i >= args.length) {
				System.err.println("Syntax: java Bootstrap [-options] class [args...]");
				System.err.println();
				System.err.println("where options include");
				System.err.println("    -cp -classpath <URLs for directories and zip/jar files separated by ;>");
				System.err.println("    -nolocal (suppresses loading classes from the local classpath)");
				return;
			}
			String className = args[i++];
			String[] theArgs = new String[args.length-i];
			System.arraycopy(args, i, theArgs, 0, args.length-i);
			URLClassLoader cl = new URLClassLoader(theURLs, new Dummy(nolocal));
			Class cls = cl.loadClass(className);
			Method m = cls.getMethod("main", new Class[] {theArgs.getClass()});
			m.invoke(null, new Object[] {theArgs});
		}
		catch (Throwable x) {
			x.printStackTrace();
		}
	}

	/* Parent loader; with nolocal set it only delegates classes from system packages. */
	public static class Dummy extends ClassLoader
	{
		private static final String[] systemPackages = {
			"com.sun.",
			"java.",
			"javax.",
			"jpos.",
			"oracle.",
			"org.",
			"sun."
		};

		private boolean nolocal;

		public Dummy(boolean nolocal) { this.nolocal = nolocal; }

		protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException
		{
			if (nolocal) {
				boolean system = false;
				// A name with a listed prefix, such as java.util.List, still goes to the default
				// parent. Any other name fails here, so the URLClassLoader looks in its own URLs.
				for (int i = 0; !system && i < systemPackages.length; ++i)
					if (name.startsWith(systemPackages[i]))
						system = true;
				if (!system)
					throw new ClassNotFoundException();
			}
			return super.loadClass(name, resolve);
		}
	}
}
