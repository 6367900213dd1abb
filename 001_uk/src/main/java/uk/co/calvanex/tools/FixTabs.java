/*
 * Replaces each tab in a code line with two spaces, searching again from the start until no tab
 * remains.
 */
package uk.co.calvanex.tools;

/**
 * This program will rewrite tabs with spaces
 */
public class FixTabs extends Rewrite {

  protected String rewriteCode(String line, int offset) {
    for (int tabIndex = line.indexOf("\t");
      tabIndex != -1;
      tabIndex = line.indexOf("\t"))
      line =
        line.substring(0, tabIndex) + "  " + line.substring(tabIndex + 1);

    return line;
  }
}
