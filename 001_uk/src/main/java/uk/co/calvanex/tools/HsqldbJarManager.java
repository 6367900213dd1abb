/*
 * Starts HSQL from a script packaged on the task's classpath rather than from converted schema
 * files, so validation needs only the path and user, and createSchema copies that script resource
 * to a local file before writing the connection properties.
 */
package uk.co.calvanex.tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Task class for controlling ant to start and stop HSQL.
 */

public class HsqldbJarManager extends HsqldbManager {

  protected void validate() throws BuildException {
    if (path == null)
      throw new BuildException(
        "Missing <path>. Should reference a classpath ref");

    if (user == null)
      throw new BuildException(
        "Missing param of <user>. Name of Database (Corporate or Beanstore)");

    if (dir == null) dir = ".";
  }

  protected void createSchema() throws BuildException {
    try {
      // For user Corporate this looks up corporate.script, the same name written locally below.
      String script = user.toLowerCase() + ".script";
      log("Script=" + script, Project.MSG_VERBOSE);
      // loader must already exist; startDatabase calls createClassLoader after validate and before
      // createSchema.
      URL jar = loader.findResource(script);
      if (jar == null)
        throw new BuildException("failed to find " + script + " in the classpath");
      InputStream sc = jar.openConnection().getInputStream();
      BufferedReader in = new BufferedReader(new InputStreamReader(sc));
      String line = "";
      StringBuffer buffer = new StringBuffer();
      try {
        while (line != null) {
          line = in.readLine();
          if (line == null)
            break;
          buffer.append(line + "\n");
        }
      } finally {
        in.close();
      }
      write (buffer.toString(), user.toLowerCase() + ".script", false);
      writeProperties();
    } catch(Exception ie) {
      ie.printStackTrace(System.out);
      // Any failure, including the missing-resource error above, is rewrapped with this generic
      // message.
      throw new BuildException("Failed to create Schema", ie);
    }
  }

}
