package uk.co.calvanex.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This program will rewrite imports. The new imports are obtained from the
 * classes imported by the file and from identifiers that resolve to classes
 * in the imported packages. If two imports share the same short name then
 * the later ones are supressed.
 */
public class FixImports extends Rewrite {

  /**
   * Set once the sorted import block has been emitted for the current file, so later import lines
   * produce no output.
   */
  private boolean written = false;

  /**
   * If true then iterate through file to find new imports
   */
  private boolean searchMode = false;

  /**
   * Imports will be added to this vector.
   */
  private Vector newImports = new Vector();

  /**
   * Current imports
   */
  private Vector currentImports = new Vector();

  /**
   * All known classes
   */
  private TreeSet knownClasses = new TreeSet();

  /**
   * All classes that don't exist
   */
  private TreeSet notClasses = new TreeSet();

  protected String rewriteCode(String line, int offset) {
    if (searchMode)
      return rewriteCodeSearch(line, offset);
    else
      return rewriteCodeRewrite(line, offset);
  }

  /**
   * First pass. Records explicit imports and the package of every import, then tries each
   * identifier on other lines against those packages.
   */
  protected String rewriteCodeSearch(String line, int offset) {
    String trimmedLine = line.trim();
    int trimIndex;

    if (trimmedLine.startsWith("import ")) {
      trimIndex = trimmedLine.indexOf(";");
      // Seven is the length of "import ", and the semicolon must be on the same line. For example,
      // "import java.util.*;" gives longForm "java.util.*" and package "java.util".
      String longForm = trimmedLine.substring(7, trimIndex);
      int dotIndex = longForm.lastIndexOf(".");
      String shortForm = longForm.substring(dotIndex + 1);

      if (!shortForm.equals("*"))
        newImports.add(longForm);

      // Single-type imports also contribute their package, so other classes in that package can be
      // discovered.
      currentImports.addElement(longForm.substring(0, dotIndex));
      // Text after the semicolon is scanned for identifiers like any other line.
      rewriteCode(trimmedLine.substring(trimIndex), offset);
    }
    else {
      String[] identifers = findIdentifiers(line);

      // iterate through identifiers and then possible packages
      for (int index = 0; index < identifers.length; index++) {
        Enumeration packages = currentImports.elements();

        while (packages.hasMoreElements()) {
          String pack = (String)packages.nextElement();
          String fqcn = pack + "." + identifers[index];

          // The contains check skips the class lookup for names already found.
          if (!newImports.contains(fqcn))
            if (isClass(fqcn))
              newImports.add(fqcn);
        }
      }
    }

    return null;
  }

  protected String rewriteCodeRewrite(String line, int offset) {
    if (line.trim().startsWith("import ")) {
      if (!written) {
        written = true;
        // Filtering runs in discovery order, so explicit imports win over names found later.
        // Sorting comes only afterwards.
        filterAmbiguous(newImports);

        StringBuffer sb = new StringBuffer();
        // The TreeSet sorts alphabetically and drops exact duplicates.
        Iterator sorted = new TreeSet(newImports).iterator();

        while (sorted.hasNext()) {
          // Each import is indented by offset spaces. For example, offset 4 gives "    import
          // java.util.List;".
          for (int index = 0; index < offset; index++)
            sb.append(" ");

          sb.append("import ");
          sb.append((String)sorted.next());
          sb.append(";" + lineSeparator);
        }

        return sb.toString();
      }
    }
    else {
      return line;
    }

    return null;
  }

  /**
   * Initialises the newImports vector and then scans the file. After that is
   * calls the super method which uses the callback to rewrite the file.
   */
  protected void rewriteFile(File javaFile) throws IOException {
    System.err.println(javaFile);
    // Search mode routes rewriteLine into the discovery pass. Import state is reset per file,
    // while the class caches persist across files.
    searchMode = true;
    newImports = new Vector();
    currentImports = new Vector();

    BufferedReader rd = null;

    try {
      rd = new BufferedReader(new FileReader(javaFile));
      Hashtable newProps = new Hashtable();

      for (String line = rd.readLine(); line != null; line = rd.readLine())
        rewriteLine(line, 0);

      // If we get to here line is null
    }
    finally {
      if (rd != null)
        rd.close();
    }

    // Both flags are cleared before the second pass so the block is written once for this file.
    searchMode = false;
    written = false;
    super.rewriteFile(javaFile);
  }

  /**
   * Splits on any character that cannot be part of a Java identifier. For example,
   * "java.util.List<Map>" gives java, util, List and Map. Tokens made only of digits are kept too.
   */
  private String[] findIdentifiers(String line) {
    Vector ids = new Vector();
    StringBuffer sb = new StringBuffer();

    for (int index = 0; index < line.length(); index++) {
      if (Character.isJavaIdentifierPart(line.charAt(index))) {
        sb.append(line.charAt(index));
      }
      else {
        if (sb.length() > 0) {
          ids.addElement(sb.toString());
          sb = new StringBuffer();
        }
      }
    }

    if (sb.length() > 0) {
      ids.addElement(sb.toString());
      sb = new StringBuffer();
    }

    String[] idsArray = new String[ids.size()];
    ids.copyInto(idsArray);

    return idsArray;
  }

  private boolean isClass(String className) {
    if (notClasses.contains(className))
      return false;

    if (knownClasses.contains(className))
      return true;

    try {
      // Loaded without initialisation, so no static initialiser runs. Any Throwable, including
      // linkage errors, counts as not a class and is cached.
      Class.forName(className, false, getClass().getClassLoader());
      knownClasses.add(className);
      return true;
    }
    catch (Throwable t) {
      notClasses.add(className);
      return false;
    }
  }

  /**
   * Keeps the first class for each short name and removes later ones in place.
   */
  private void filterAmbiguous(Vector v) {
    Vector usedNames = new Vector();

    for (int index = 0; index < v.size(); index++) {
      String className = (String)v.elementAt(index);
      int dotIndex = className.lastIndexOf(".");
      String shortName = className.substring(dotIndex+1);

      if (usedNames.contains(shortName)) {
        v.removeElementAt(index);
        // the next element has moved into this slot
        index--;
      }
      else {
        usedNames.addElement(shortName);
      }
    }
  }
}
