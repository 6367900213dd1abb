package uk.co.calvanex.system.codegen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

/**
 * Runs a code generator's main in its own JVM (each ends with System.exit) in a working directory,
 * and compiles and loads what it wrote there.
 */
public class GeneratorRun {

	/**
	 * Runs CLASS with args in dir, with this test's classpath, its messages printed through
	 * codegen2/log4j.properties, no JMX servlet and the JMX HTML adaptor on a free port; returns
	 * its output, after checking it ended with 0.
	 */
	public static String run(File dir, List<String> jvmOptions, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("-Dlog4j.configuration=codegen2/log4j.properties");
		command.add("-Dbeanstore.client.jmxXmlPort=0");
		command.add("-Djmx.port=0");
		command.addAll(jvmOptions);
		command.addAll(Arrays.asList(args));
		File log = new File(dir, "run.log");
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(log).start();
		int status = process.waitFor();
		String output = new String(Files.readAllBytes(log.toPath()), "ISO-8859-1");
		assertEquals(output, 0, status);
		return output;
	}

	/**
	 * Compiles every .java file under dir into out with javax.tools, against this test's classpath.
	 */
	public static void compile(File dir, File out) throws IOException {
		List<String> args = new ArrayList<String>(Arrays.asList("-nowarn", "-proc:none", "-d", out.getPath(),
				"-cp", System.getProperty("java.class.path")));
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			args.addAll(files.map(Path::toString).filter(f -> f.endsWith(".java")).collect(Collectors.toList()));
		}
		out.mkdirs();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		int status = ToolProvider.getSystemJavaCompiler().run(null, errors, errors, args.toArray(new String[0]));
		assertTrue(errors.toString(), status == 0);
	}

	/**
	 * A loader that takes classes from out before the classpath, so the generated classes are
	 * loaded rather than the built ones of the same name.
	 */
	public static ClassLoader loader(File out) throws IOException {
		List<URL> urls = new ArrayList<URL>();
		urls.add(out.toURI().toURL());
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(path).toURI().toURL());
		return new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
	}
}
