/*
 * Entry point that switches on EJB environment mode and then starts a Loader on
 * "pcms/server.phtm", printing each step with a timestamp. Any exception is printed and main then
 * returns.
 */
package uk.co.calvanex.system.common;

import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import uk.co.calvanex.system.engine2.EJBEnvironment;
import uk.co.calvanex.system.viewer.browser.Loader;

/**
 * Startup class to kick off the Server/Admin
 */
public class Startup {
  /**
   * main method
   */
  public static void main(String[] args) {
    System.out.println(dateTime() + "Startup");

    try {
      System.out.println(dateTime() + "Setting EJBEnvironment true");
      EJBEnvironment.setEJBEnvironment(true);
      System.out.println(dateTime() + "Calling Loader with pcms/server (switches to errlog.out)");
      new Loader("pcms/server.phtm").start();
      System.out.println(dateTime() + "Startup done");
    } catch (Exception ex) {
      System.out.println(dateTime() + "Startup failed " + ex);
      ex.printStackTrace();
    }
  }

  protected static String dateTime() {
    return "" + getDate() + " ";
  }

  /**
   * Each call sets the JVM-wide default time zone to BSumTime, which changes how every later
   * Timestamp and Date in the process prints, including this one.
   */
  public static Timestamp getDate() {
    GregorianCalendar cal = new GregorianCalendar();
    BSumTime bst = new BSumTime();
    TimeZone.setDefault(bst);
    Date currentDate = new Date();
    return new Timestamp(currentDate.getTime());
  }

}
