package uk.co.calvanex.util;

import java.io.PrintStream;
import java.lang.reflect.Method;

import sun.tools.javac.Main;

/**
 * Implements utility methods to compile java source files. The compiler
 * com.sun.tools.javac.Main is used through its compile() method when it is available,
 * otherwise sun.tools.javac.Main is used.
 *
 *
 */
public class JavaCompiler {
	private static Class newCompiler;

	private static Method compile;

	private static String target;

	static {
		// Found by reflection so this class still loads when com.sun.tools.javac.Main is not on
		// the classpath. Any failure falls back to sun.tools.javac.Main.
		try{
			newCompiler = Class.forName("com.sun.tools.javac.Main");
			compile = newCompiler.getMethod("compile", new Class[]{String[].class});
		}catch(Throwable t){
			newCompiler = null;
		}
	}

	/**
	 * Returns the target directory that all javac and rmic operations
	 * are targetted at.
	 */
	public static String getTargetDirectory(){
		return(target);
	}

	/**
	 * Permit a target directory to be set so that all javac and rmic operations
	 * are targetted at it.
	 */
	public static void setTargetDirectory(String name){
		target = name;
	}

	public static boolean javac(String[] args, PrintStream out){
		args = fixTargetDirectory(args);
		if(newCompiler != null){
			// That compiler reports to System.err, so err is redirected to out. The finally block
			// restores it even when the call throws.
			PrintStream save = System.err;
			System.setErr(out);
			try{
				// An exit code of 0 means the compile succeeded.
				return(((Integer) compile.invoke(newCompiler.newInstance(), new Object[]{args})).intValue() == 0);
			}catch(Exception e){
				e.printStackTrace(out);
				return(false);
			}finally{
				System.setErr(save);
			}
		}

		Main main = new Main(out, "javac");
		return(main.compile(args));
	}

	public static boolean rmic(String[] args, PrintStream out){
		// rmic output goes to System.out, not to the out argument.
		sun.rmi.rmic.Main main = new sun.rmi.rmic.Main(System.out, "rmic");
		return(main.compile(fixTargetDirectory(args)));
	}


	/**
	 * If "-d" is present, its value is replaced in the caller's array. Otherwise "-d target" is
	 * prepended; for example, {"A.java"} becomes {"-d", target, "A.java"}. A "-d" given as the
	 * last argument is not seen by the loop.
	 */
	private static String[] fixTargetDirectory(String[] args){
		if(target == null){
			return(args);
		}else{
			int i = 0;

			for(i = 0; i < args.length - 1; i++){
				if(args[i].equals("-d")){
					args[i + 1] = target;
					return(args);
				}
			}
			String[] newArgs = new String[args.length + 2];
			newArgs[0] = "-d";
			newArgs[1] = target;

			System.arraycopy(args, 0, newArgs, 2, args.length);

			return(newArgs);
		}
	}
}
