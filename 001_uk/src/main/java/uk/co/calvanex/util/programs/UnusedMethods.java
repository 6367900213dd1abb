/*
 * Reads a profile listing of called methods, records for each class which method descriptors were
 * called, then scans the class path and prints two sorted reports: classes on the class path never
 * seen in the profile, and declared methods of seen classes whose descriptor never appeared.
 * classHash is filled by the profile pass and must be complete before either report runs.
 * allClasses is filled by the class path scan, directly for archives and through searchDirectory
 * for directories. Class names stay slash-separated throughout, as in "a/b/C", so keys from both
 * sources match.
 */
package uk.co.calvanex.util.programs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import uk.co.calvanex.util.Compare;
import uk.co.calvanex.util.Sort;

/**
 * This analyses the profile of an application run.  It uses the profile
 * to work out which classes have not been used and which methods have
 * not been used.
 */
public class UnusedMethods implements Compare {

  public static void main(String arg[]) {
    try {
      // With no argument the profile is read from "java.prof" in the working directory.
      new UnusedMethods(arg.length == 0 ? "java.prof" : arg[0]).process();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    System.exit(0);
  }

  /**
   * Maps a class name to a table of its called method descriptors, each stored as both key and
   * value; an empty table marks a class that is only a superclass of a called one.
   */
  private Hashtable classHash=new Hashtable();

  private String filename;

  private UnusedMethods(String filename) {
    this.filename=filename;
  }

  /**
   * Every class name found on the class path, stored as both key and value.
   */
  private Hashtable allClasses=new Hashtable();

  private void process() throws IOException {
    PrintStream out=System.out;
    // Read the profile file
    BufferedReader reader=new BufferedReader(new FileReader(filename));
    String s=reader.readLine();
    if ((s==null) || !s.equals("count callee caller time"))
      throw new IOException("Bad profile file");
    while ((s=reader.readLine())!=null) {
      StringTokenizer tok=new StringTokenizer(s," ");
      // Abort when there are no further methods
      if (tok.countTokens()<2)
        break;
      // The first token must be the call count; a non-number ends the listing, as does a line with
      // fewer than two tokens.
      try {
        Integer.parseInt(tok.nextToken());
      } catch (NumberFormatException e) {
        break;
      }
      String method=tok.nextToken();
      // Only count methods that have classes
      int i=method.indexOf('.');
      if (i<0)
        continue;
      String name=method.substring(0,i);
      // Don't count system classes
      if (name.startsWith("java/") || name.startsWith("sun/"))
        continue;
      // Save the method
      method=method.substring(i+1);
      // Drops the return type, so "run(I)V" becomes "run(I)", the same form the report builds.
      method=method.substring(0,method.lastIndexOf(')')+1);
      Hashtable hash=(Hashtable)classHash.get(name);
      if (hash==null) {
        hash=new Hashtable();
        classHash.put(name,hash);
      }
      hash.put(method,method);
      // Populate the class hash with the superclasses
      try {
        // Each non-system superclass is added with an empty table, so its declared methods are
        // reported too; a class that can't be loaded only skips this walk.
        Class cls=Class.forName(name.replace('/','.'));
        while (cls!=null) {
          name=cls.getName().replace('.','/');
          if (name.startsWith("java/") || name.startsWith("sun/"))
            break;
          if (classHash.get(name)==null)
            classHash.put(name,new Hashtable());
          cls=cls.getSuperclass();
        }
      } catch (ClassNotFoundException | LinkageError e) {
        continue;
      }
    }
    reader.close();
    // Find all classes in class path
    Enumeration dirs;
    for (StringTokenizer paths=new StringTokenizer(System.getProperty("java.class.path"),File.pathSeparator);paths.hasMoreTokens();) {
      String cp=paths.nextToken();
      int cpLen=cp.length();
      // Counts the separator so the prefix is cut whole: for "/a/b", cpLen is 5 and
      // "/a/b/x/Y.class" gives "x/Y".
      if (!cp.endsWith(File.separator))
        cpLen++;
      File dir=new File(cp);
      if (dir.isDirectory())
        searchDirectory(cpLen,dir);
      else if (!dir.getName().equals("classes.zip"))
        try {
          // Any entry that is not a directory is opened as an archive; one that fails to open is
          // skipped by the empty catch.
          ZipFile zip=new ZipFile(dir);
          for (Enumeration entries=zip.entries();entries.hasMoreElements();) {
            ZipEntry entry=(ZipEntry)entries.nextElement();
            if (entry.isDirectory())
              continue;
            String name=entry.getName();
            if (!name.endsWith(".class"))
              continue;
            // Strips ".class", leaving the slash-separated class name.
            name=name.substring(0,name.length()-6);
            if (allClasses.get(name)==null)
              allClasses.put(name,name);
          }
          zip.close();
        } catch (IOException e) {}
    }
    // Describe the set of classes found in the class path but not used
    int i;
    String[] keys=new String[allClasses.size()];
    for (dirs=allClasses.keys(),i=0;i<keys.length;i++)
      keys[i]=(String)dirs.nextElement();
    Sort.sort(keys,this);
    out.println("CLASSES FOUND IN CLASSPATH BUT NOT USED");
    out.println("=======================================");
    out.println();
    for (i=0;i<keys.length;i++)
      if (!classHash.containsKey(keys[i]))
        try {
          Class cls=Class.forName(keys[i].replace('/','.'));
          // Interfaces are left out of the unused-class list.
          if (!cls.isInterface())
            out.println("  "+keys[i]);
        } catch (ClassNotFoundException | LinkageError e) {
          out.println("  "+keys[i]+": Error loading class: "+e);
        }
    out.println();
    // Describe the set of methods not called
    keys=new String[classHash.size()];
    for (dirs=classHash.keys(),i=0;i<keys.length;i++)
      keys[i]=(String)dirs.nextElement();
    Sort.sort(keys,this);
    out.println("METHODS NOT CALLED IN CLASSES THAT WERE LOADED");
    out.println("==============================================");
    out.println();
    for (i=0;i<keys.length;i++) {
      Hashtable hash=(Hashtable)classHash.get(keys[i]);
      try {
        Class cls=Class.forName(keys[i].replace('/','.'));
        Method[] methods=cls.getDeclaredMethods();
        for (int j=0;j<methods.length;j++) {
          String name=methods[j].getName();
          // full is the descriptor form, matching the profile keys; sig is the readable form that
          // is printed.
          StringBuffer full=new StringBuffer(name).append("(");
          StringBuffer sig=new StringBuffer(name).append("(");
          Class[] parms=methods[j].getParameterTypes();
          for (int k=0;k<parms.length;k++) {
            int arrayCount=0;
            while (parms[k].isArray()) {
              arrayCount++;
              full.append("[");
              // One "[" per dimension, so int[][] gives "[[I" in full and "int[][]" in sig.
              parms[k]=parms[k].getComponentType();
            }
            if (k>0)
              sig.append(",");
            String sigName=parms[k].getName();
            // Only direct java.lang members are shortened: java.lang.String becomes String, but
            // java.lang.reflect.Method keeps its full name because its last dot is at index 17.
            if (sigName.startsWith("java.lang.") && (sigName.lastIndexOf('.')==9))
              sigName=sigName.substring(10);
            sig.append(sigName);
            while (arrayCount-->0)
              sig.append("[]");
            if (parms[k].isPrimitive()) {
              sigName=parms[k].getName();
              if (sigName.equals("boolean"))
                full.append("Z");
              else if (sigName.equals("byte"))
                full.append("B");
              else if (sigName.equals("char"))
                full.append("C");
              else if (sigName.equals("double"))
                full.append("D");
              else if (sigName.equals("float"))
                full.append("F");
              else if (sigName.equals("int"))
                full.append("I");
              else if (sigName.equals("long"))
                full.append("J");
              else if (sigName.equals("short"))
                full.append("S");
              else
                full.append(sigName);
            } else
              full.append("L").append(parms[k].getName().replace('.','/')).append(";");
          }
          full.append(")");
          sig.append(")");
          // Classes recorded only as superclasses have empty tables, so every method they declare
          // is printed.
          if (hash.get(full.toString())==null)
            out.println("  "+keys[i]+"."+sig.toString());
        }
      } catch (ClassNotFoundException | LinkageError e) {
        out.println("  "+keys[i]+": Error loading class: "+e);
      }
    }
  }

  private void searchDirectory(int len,File dir) {
    String[] list=dir.list();
    // list returns null for a directory that can't be read.
    if (list==null)
      return;
    for (int i=0;i<list.length;i++) {
      File d=new File(dir,list[i]);
      if (d.isDirectory()) {
        searchDirectory(len,d);
        continue;
      }
      if (!d.getName().endsWith(".class"))
        continue;
      String p=d.getPath();
      p=p.substring(len,p.length()-6).replace(File.separatorChar,'/');
      if (allClasses.get(p)==null)
        allClasses.put(p,p);
    }
  }

  /**
   * Plain string ordering, used to sort both reports.
   */
  public int compare(Object a,Object b) {
    return ((String)a).compareTo((String)b);
  }

}
