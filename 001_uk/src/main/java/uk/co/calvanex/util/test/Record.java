/*
 * Starts a recording session: it opens a Java source file named by the replay system property,
 * writes the header of a JUnit test class extending the given replay class, installs RecordHook
 * and then runs the target program's main with the remaining arguments. Recorded steps arrive
 * through println and printlnImpl as indented lines inside testReplay. FileOutputStreamFix writes
 * the closing braces and closes the file once the shutdown hook interrupts it.
 */
package uk.co.calvanex.util.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import uk.co.calvanex.util.DebugThread;

public class Record
{
   private static PrintStream out;

   public static void main(String[] args)
   {
      initialize(args, "uk.co.calvanex.util.test.Replay");
   }

   public static void initialize(String[] args, String replay)
   {
      // With -Dreplay=tests.MyTest this writes tests/MyTest.java with package tests and class
      // MyTest; the default Test has no parent directory, so no package line is written.
      String filename = System.getProperty("replay", "Test");
      if (filename.endsWith(".java"))
         filename = filename.substring(0, filename.length() - 5);

      File file = new File(filename.replace('.', File.separatorChar).replace('/', File.separatorChar) + ".java");
      String parentname = file.getParent();
      String classname = file.getName();
      classname = classname.substring(0, classname.length() - 5);

      // args[0] names the program's main class and the rest go to its main; with no arguments the
      // array size is -1 and this throws before the try.
      String[] nargs = new String[args.length - 1];
      System.arraycopy(args, 1, nargs, 0, nargs.length);

      try
      {
         if (parentname != null)
            (new File(parentname)).mkdirs();
         out = new PrintStream(new FileOutputStream(file), true);

         if (parentname != null)
         {
            out.println("package " + parentname.replace(File.separatorChar, '.') + ";");
            out.println();
         }

         out.println("import java.awt.event.*;");
         out.println("import junit.framework.*;");
         out.println("import junit.textui.*;");

         out.println();

         out.println("public class " + classname + " extends " + replay);
         out.println("{");

         out.println("  private static String[] args =");
         out.println("  {");
         for (int i = 0; i < args.length; i++)
            out.println("    \"" + args[i].replace("\\", "\\\\").replace("\"", "\\\"") + "\"" + (i == args.length - 1 ? "" : ","));
         out.println("  };");
         out.println();

         out.println("  public static void main(String[] args)");
         out.println("  {");
         out.println("    if (args.length > 0)");
         out.println("      " + classname + ".args = args;");
         out.println("    TestRunner.run(" + classname + ".class);");
         out.println("  }");
         out.println();

         out.println("  public " + classname + "(String name)");
         out.println("  {");
         out.println("    super(name);");
         out.println("  }");
         out.println();

         out.println("  public void testReplay()");
         out.println("  {");

         out.println("    load(args);");

         final DebugThread t = new DebugThread(new FileOutputStreamFix(), "__RecordHook");
         t.setDaemon(true);
         t.start();
         // The JVM does not stop running threads at exit, so this interrupts the sleeper, which
         // then writes the closing lines before the process ends.
         Runtime.getRuntime().addShutdownHook(new Thread()
         {
            public void run()
            {
               t.interrupt();
               try
               {
                  t.join(5000);
               }
               catch (InterruptedException e)
               {
               }
            }
         });
         RecordHook.install(args);

         // nargs is wrapped in an Object array so invoke passes it as the single String[] argument
         // rather than spreading its elements.
         Class.forName(args[0]).getMethod("main", nargs.getClass()).invoke(null, new Object[] {nargs});
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Synchronized so lines written from different threads do not interleave.
    */
   public static synchronized void printlnImpl(String s)
   {
      out.println("    " + s);
   }

   public static void println(String s)
   {
      // Flushes the hook's pending action first so this line lands after it in the script.
      RecordHook.flush();
      printlnImpl(s);
   }

   public static void synchronize()
   {
      RecordHook.synchronize();
   }

   public static class FileOutputStreamFix implements Runnable
   {
      public void run()
      {
         try
         {
            // The loop has no exit of its own; the thread ends only through the catch, which also
            // runs for any other Throwable.
            while (true)
               Thread.sleep(60 * 60 * 1000);
         }
         catch (Throwable t)
         {
            RecordHook.flush();

            out.println("  }");
            out.println("}");
            out.close();
         }
      }
   }
}
