package uk.co.calvanex.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

/**
 * Task class for controlling ant to start and stop HSQL.
 */

public class HsqldbManager extends Task {
  protected final static String PROPERTIES = "codegen2.properties";

  protected boolean start = false;
  protected int running = 0;
  protected String path = null;
  protected String user = null;
  protected String src = null;
  protected String dir = null;
  protected String schemas = null;
  protected String port = null;

  /**
   * Static, so it is shared by all task instances in the build JVM. Maps each lower-cased user to
   * its port string; a new database takes the lowest port from 9000 that is not in it.
   */
  protected static Hashtable dbs = new Hashtable();

  protected URLClassLoader loader = null;

  /**
   * Entry method
   */
  public void execute() throws BuildException {
    // Both checks read the same flag, so exactly one branch runs.
    if (start)
      startDatabase();
    if (!start)
      stopDatabase();
  }

  /**
   * Sets the name of the classpath reference used to load HSQL.
   *
   * @param path
   *                  id of a classpath reference in the project.
   */
  public void setPath(String path) {
    this.path = path;
  }

  /**
   * Sets the mode of the invocation. If true then start the database
   *
   * @param start
   *                  true activates settings of the database.
   */
  public void setStart(boolean start) {
    this.start = start;
  }

  /**
   * Sets the user of the invocation.
   *
   * @param user
   *                  user name, code will connect to database using this.
   */
  public void setUser(String user) {
    this.user = user;
  }

  /**
   * Schema files
   */
  public void setSrc(String src) {
    this.src = src;
  }

  /**
   * Location
   */
  public void setDir(String dir) {
    this.dir = dir;
  }

  /**
   * Schemas
   */
  public void setSchemas(String schemas) {
    this.schemas = schemas;
  }

  /**
   * Process to start database.
   */
  private void startDatabase() throws BuildException {
    // Order matters. createSchema needs the loader in the jar variant, and writeProperties reads
    // this user's port from dbs, so the put must come before createSchema.
    validate();
    createClassLoader();
    // The port is the lowest one from 9000 upward that no registered database is using.
    int n = 0;
    while (dbs.containsValue(String.valueOf(9000 + n)))
      n++;
    port = String.valueOf(9000 + n);
    System.out.println("Starting database " + user.toLowerCase() + " on port "
        + port);
    dbs.put(user.toLowerCase(), port);
    createSchema();

    HSqlRunner hsqlRunner = new HSqlRunner();
    // The server runs on its own thread. The ten-second sleep gives it time to open before the
    // build continues, and an interrupted sleep is ignored.
    Thread dbRunner = new Thread(hsqlRunner);

    dbRunner.start();

    try {
      Thread.currentThread().sleep(10000);
    } catch (Exception e) {}
  }

  /**
   * Process to stop database.
   */
  private void stopDatabase() throws BuildException {
    if (path == null)
      throw new BuildException(
          "Missing <path>. Should reference a classpath ref");
    if (user == null)
      throw new BuildException("Missing param of <user>");
    createClassLoader();

    String[] args = new String[2];
    // Removing the entry frees its port for the next start.
    String port = (String) dbs.remove(user.toLowerCase());
    args[0] =  "-url";
    args[1] = "jdbc:hsqldb:hsql://localhost:" + port + "/" + user.toLowerCase();
    System.out.println("Stopping database " + args[1]);
    try {
      // Loaded reflectively through the classpath reference, so HSQL need not be on the task's own
      // classpath. Failures are printed and do not fail the build.
      Class cl = loader.loadClass("org.hsqldb.util.ShutdownServer");
      Method main = cl.getMethod("main", args.getClass());
      main.invoke(null, new Object[] { args });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Check those parameters that do not have default settings. An error is
   * thrown if any of these parameters are missing.
   */
  protected void validate() throws BuildException {
    if (path == null)
      throw new BuildException(
          "Missing <path>. Should reference a classpath ref");

    if (src == null)
      throw new BuildException("Missing param of <src>. Should be set to location of oracle Schema files");

    if (schemas == null)
      throw new BuildException("Missing param of <schemas>. Should contain comma separated list of schema prefixes");

    if (user == null)
      throw new BuildException(
        "Missing param of <user>. Name of Database (Corporate or Beanstore)");

    // dir is the only setting here with a default.
    if (dir == null)
      dir = ".";
  }

  /**
   * Build a class loader from the referenced classpath.
   */
  protected void createClassLoader() throws BuildException {
    try {
      // path names a project reference, not a filesystem path. Each entry becomes a file URL, and
      // a fresh loader is built on every call.
      Hashtable hash = getProject().getReferences();
      Path cp = (Path) hash.get(path);
      if (cp == null)
        throw new BuildException("No reference named " + path + " found");
      String[] paths = cp.list();
      URL urls[] = new URL[paths.length];
      for (int x = 0; x < paths.length; x++) {
        urls[x] = new File(paths[x]).toURL();
        log(urls[x].toString(), Project.MSG_VERBOSE);
      }
      loader = new URLClassLoader(urls);
    } catch (Exception e) {
      e.printStackTrace();
      throw new BuildException("Failed to create ClassLoader " + e, e);
    }
  }

  /**
   * Delete the generated database and properties files.
   */
  private void deleteFiles() throws BuildException {
    File f = new File(user.toLowerCase() + ".script");
    f.delete();
    f = new File(user.toLowerCase() + ".data");
    f.delete();
    f = new File(user.toLowerCase() + ".properties");
    f.delete();
    f = new File(dir + "/" + PROPERTIES);
    f.delete();
  }

  /**
   * Create the database schema from the individual SQL files.
   */
  protected void createSchema() throws BuildException {
    File f = new File(src);

    if (!f.exists())
      throw new BuildException("Can't find " + src + " directory");

    String[] files = f.list();
    if (files.length == 0)
      throw new BuildException("no schema files found in " + src
          + " directory");

    // Prefixes are converted in list order and concatenated into one script, which is followed by
    // the SA user.
    StringTokenizer st = new StringTokenizer(schemas, ",");
    String data = "";

    try {
      while (st.hasMoreTokens())
        data += createSchema(st.nextToken());
      data = addUser(data);
      write(data, user.toLowerCase() + ".script", false);
      write(getProps(), user.toLowerCase() + ".properties", false);
      writeProperties();
    } catch (IOException ie) {
      ie.printStackTrace(System.out);
      throw new BuildException("Failed to create Schema");
    }
  }

  private String addUser(String st) {
    StringBuffer buffer = new StringBuffer();

    buffer.append(st);
    buffer.append('\n');
    // The generated properties connect as sa, matching this admin user.
    buffer.append("CREATE USER SA PASSWORD \"\" ADMIN\n");
    return(buffer.toString());
  }

  /**
   * Create the codegen2.properties file.
   */
  protected void writeProperties() throws IOException {
    StringBuffer buffer = new StringBuffer();
    // The leading newline keeps an appended block on its own line.
    buffer.append('\n');
    buffer.append("beanstore." + user + ".user=sa\n");
    buffer.append("beanstore." + user + ".protocol=hsqldb\n");
    buffer.append("beanstore." + user + ".dbname=hsql://localhost:"
        + ((String) dbs.get(user.toLowerCase())) + "/" + user.toLowerCase()
        + "\n");
    buffer.append("beanstore." + user + ".driver=org.hsqldb.jdbcDriver\n");
    buffer.append("beanstore." + user + ".password=\n");
    buffer.append("beanstore." + user + ".useschema=false\n");
    // The first database registered overwrites the file, and later ones append their block.
    write(buffer.toString(), PROPERTIES, dbs.size() > 1);
  }

  /**
   * Contents of the hsql database properties file.
   */
  protected String getProps() {
    // Written as <user>.properties beside <user>.script, the pair of files HSQLDB opens for the
    // database named by the server's -database.0 path.
    String props = "#HSQL database\n"
        + "hsqldb.cache_file_scale=1\n"
        + "runtime.gc_interval=0\n"
        + "hsqldb.first_identity=0\n"
        + "version=1.7.2\n"
        + "modified=yes\n"
        + "hsqldb.script_format=0\n"
        + "sql.enforce_size=false\n"
        + "hsqldb.cache_size_scale=10\n"
        + "hsqldb.cache_scale=14\n"
        + "hsqldb.version=1.7.2\n"
        + "hsqldb.log_size=200\n"
        + "sql.enforce_strict_size=false\n"
        + "readonly=false\n"
        + "hsqldb.compatible_version=1.7.2\n"
        + "hsqldb.original_version=1.7.2\n"
        + "sql.compare_in_locale=false\n"
        + "hsqldb.nio_data_file=true\n"
        + "hsqldb.cache_version=1.7.0";

    return props;
  }

  /**
   * Creates a schema file from the Oracle file. This involves removing lines
   * that place prompts on the screen or create comment lines. Data types are
   * replaced variable lenth strings are converted to HSQL and numbers and long
   * columns are converted to BIGINT.
   *
   *
   * @param file
   *           Oracle file.
   *
   * @return a string containing the converted file.
   *
   * @throws IOException
   */
  protected String createSchema(String file) throws IOException {
    String newFile = null;
    boolean print = false;
    StringWriter buffer = new StringWriter();
    File f = new File(src);
    String[] files = f.list();

    // The first listed name starting with the prefix is used. File.list gives no order, so
    // overlapping prefixes such as "AB" and "ABC" can pick either file.
    for (int x = 0; x < files.length; x++) {
      if (files[x].startsWith(file)) {
        newFile = src + "/" + files[x];
        break;
      }
    }

    if (newFile == null)
      throw new IOException("No schema file starting with " + file + " found in " + src);

    BufferedReader in = new BufferedReader(new FileReader(newFile));
    PrintWriter out = new PrintWriter(buffer);
    String line = "";

    while (line != null) {
      line = in.readLine();
      if (line == null)
        break;
      line = line.trim();

      if (line.length() == 0)
        continue;

      // Each test blanks the whole line when the marker appears anywhere in it.
      line = delete(line, "PROMPT");
      line = delete(line, "COMMENT");
      line = delete(line, "--");
      // Only the first match on a line is changed. The leading space means a type at the very
      // start of a trimmed line is not matched. The NUMBER replacement drops the size in brackets,
      // so "COST NUMBER(10,2)" becomes "COST BIGINT".
      line = change(line, " VARCHAR2", " VARCHAR", true);
      line = change(line, " NUMBER", " BIGINT", false);
      line = change(line, " LONG RAW", " VARBINARY", true);

      // Once a CREATE statement starts, its lines are joined with spaces. A line with "/" ends it,
      // and the single space printed then finishes the joined line.
      if (line.indexOf("CREATE ") > -1)
        print = true;

      if (line.indexOf("/") > -1) {
        line = " ";
        print = false;
      }

      // Lines blanked above are dropped instead of being printed as empty lines.
      if (line.equals(""))
        continue;

      if (print)
        out.print(line + " ");
      else
        out.println(line);
    }

    out.close();
    in.close();

    return buffer.toString();
  }

  /**
   * Write a file.
   */
  protected void write(String buffer, String file, boolean append) throws IOException {
    // The path is getBaseDir() plus the file name. With append false the file is replaced.
    PrintWriter out = new PrintWriter(new FileWriter(getBaseDir() + file, append));
    out.print(buffer);
    out.flush();
    out.close();
    System.out.println("Created " + file);
  }

  /**
   * Get the name of the current directory.
   */
  private String getBaseDir() {
    File baseDir = getProject().getBaseDir();
    String currentDir = System.getProperty("user.dir");

    // check to see if the base directory and current directory are the
    // same.
    if (currentDir.endsWith(baseDir.getName()))
      baseDir = new File(".");
    // Returns a relative path. It is "./<dir>/" when the working directory name ends with the base
    // directory's name. Otherwise it is "<base dir name>/<dir>/", which only resolves when the
    // working directory is the base directory's parent.
    return baseDir.getName() + File.separator + dir + File.separator;
  }

  /**
   * Blank a line that contains a particular string.
   */
  private String delete(String line, String marker) {
    if (line.indexOf(marker) > -1)
      return "";
    return line;
  }

  /**
   * Check to see if a string needs to be changed.
   */
  private String change(String line, String key, String newKey, boolean exact) {
    // With exact false a bracketed size directly after the key is also dropped. With exact true
    // only the key is replaced.
    int p = line.indexOf(key);
    if (p == -1)
      return line;
    if (!exact) {
      String rest = line.substring(p + key.length());
      if (rest.startsWith("(") && rest.indexOf(')') > -1)
        rest = rest.substring(rest.indexOf(')') + 1);
      return line.substring(0, p) + newKey + rest;
    }
    String start = line.substring(0, p);
    String end = line.substring(p + key.length());
    return start + newKey + end;
  }

  protected class HSqlRunner implements Runnable {

    public void run() {
      // -no_system_exit keeps the server's main from ending the build JVM. The port is read when
      // the thread runs, after startDatabase has set it.
      String[] args =
        {"-database.0", getBaseDir() + user.toLowerCase(), "-dbname.0",
         user.toLowerCase(), "-no_system_exit", "true",
         "-port", port};

      try {
        Class cl = loader.loadClass("org.hsqldb.Server");
        Method main = cl.getMethod("main", args.getClass());
        main.invoke(null, new Object[] { args });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
