package uk.co.calvanex.tools.workbook;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * This class preprocesses files whose names end with '.in'.
 * For each such name, dropping the '.in' from the filename
 * results in the name of an output file.
 *
 * Firstly, all parameters in a properties file are loaded.
 * Then, the constants specified in a class are loaded.
 * Then each '.in' file is processed with the Velocity Templating engine.
 * Then, the output is compared with the current output file.
 * If and only if they are different, the output is written
 * to the output file.
 */

public class VelocityPreprocessor {

  private VelocityContext context;

  public static void main(String[] args) {

    try {
      VelocityPreprocessor preproc = new VelocityPreprocessor();
      preproc.readConfig("workbook.properties");
      preproc.readConstants("com.cytelin.v21.iface.ISchemaConstants");
      for (int i = 0; i < args.length; ++i)
        preproc.process(new File(args[i]));
      System.exit(0);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(255);
    }
  }

  public VelocityPreprocessor() throws Exception {

    Velocity.init();
    context = new VelocityContext();
  }

  public void readConfig(String filename) throws IOException {

    Hashtable hash = ConfigReader.initialize(filename);
    Enumeration keys = hash.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      Object value = hash.get(key);
      context.put(key, value);
    }
  }

  public void readConstants(String classname) throws Exception {

    Hashtable hash = ConstantsReader.read(classname);
    context.put(classname.substring(classname.lastIndexOf('.') + 1), hash);
  }

  private void process(File file) throws Exception {

    if (file.isDirectory()) {

      File[] list = file.listFiles();
      for (int i = 0; i < list.length; ++i)
        process(list[i]);

    } else if (file.isFile()) {

      String s = file.getPath();
      if (s.endsWith(".in"))
        process(s, s.substring(0, s.length() - 3));

    } else {

      System.err.println("File not found " + file);
    }
  }

  /**
   * Processes an input file by Velocity and outputs the result file.
   *
   * @param infile the input file name.
   * @param outfile the output file name.
   */
  public void process(String infile, String outfile) throws Exception {

    MyFile template = new MyFile(infile);
    MyFile output = new MyFile();
    Velocity.evaluate(context, output.getWriter(), "foo", template.getReader());

    // Re-evaluate the output until it no longer changes, so that
    // substituted values which contain references are expanded too.
    boolean unchanged = false;
    do {
      MyFile output2 = new MyFile();
      Velocity.evaluate(context, output2.getWriter(), "foo", output.getReader());
      unchanged = output2.equals(output);
      output = output2;
    } while (!unchanged);

    MyFile original = new MyFile(outfile);
    if (!output.equals(original)) {
      Writer out = new BufferedWriter(new FileWriter(outfile));
      out.write(output.toString());
      out.close();
    }
  }

  static class MyFile {

    private String data = "";
    private StringWriter writer;

    MyFile() {
    }

    MyFile(String filename) throws IOException {

      try {
        BufferedReader br = new BufferedReader(new FileReader(filename));
        StringBuffer sb = new StringBuffer();
        for (;;) {
          String s = br.readLine();
          if (s == null) break;
          sb.append(s).append("\n");
        }
        br.close();
        data = sb.toString();
      } catch (FileNotFoundException e) {
        data = null;
      }
    }

    Reader getReader() {

      return new StringReader(toString());
    }

    Writer getWriter() {

      if (writer == null)
        writer = new StringWriter();
      return writer;
    }

    @Override
    public boolean equals(Object other) {

      if (!(other instanceof MyFile))
        return false;

      if (data == null)
        return false;

      return toString().equals(((MyFile)other).toString());
    }

    @Override
    public int hashCode() {

      return toString().hashCode();
    }

    @Override
    public String toString() {

      if (writer != null)
        data = writer.toString();
      return data;
    }
  }
}
