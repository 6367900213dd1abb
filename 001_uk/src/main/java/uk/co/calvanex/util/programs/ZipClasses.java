package uk.co.calvanex.util.programs;

import java.io.InputStream;

/**
 * This zips up all the files that are passed to it after it has added
 * a wildcard to match the class/crypt argument.  This is useful for zipping
 * up all the class files for a class and all its inner classes.
 */
public class ZipClasses {

  public static void main(String[] args) {
    byte[] b=new byte[512];
    try {
      // Add in the modified arguments
      String[] list=new String[args.length+1];
      int i;
      for (i=0;i<args.length;i++) {
        String c=args[i];
        // "Foo.class" becomes "Foo*.class", which also matches inner classes such as
        // "Foo$Bar.class".
        if (c.endsWith(".class"))
          c=c.substring(0,c.length()-6)+"*.class";
        if (c.endsWith(".crypt"))
          c=c.substring(0,c.length()-6)+"*.crypt";
        // Slot 0 is kept free for the command name.
        list[i+1]=c;
      }
      // Run zip
      list[0]="zip";
      // The array form runs zip directly, with no shell in between.
      Process p=Runtime.getRuntime().exec(list);
      // Redirect the output
      InputStream in=p.getInputStream();
      // All of zip's standard output is copied before its error output.
      while ((i=in.read(b))!=-1)
        System.out.write(b,0,i);
      in.close();
      in=p.getErrorStream();
      while ((i=in.read(b))!=-1)
        System.out.write(b,0,i);
      in.close();
      // Wait for zip to exit and propagate the return code
      try {
        p.waitFor();
      } catch (InterruptedException e) {}
      // The exit status of this program is zip's exit status.
      System.exit(p.exitValue());
    } catch (Throwable t) {
      t.printStackTrace();
      System.exit(-1);
    }
  }

}
