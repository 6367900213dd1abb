/*
 * Deletes the compiled class files that match Java source paths given on the command line. The -d
 * and -s options set a class output prefix and a source prefix to strip. Each argument ending in
 * ".java" is mapped to a directory, and that directory's .class listing is cached in one Directory
 * per directory name, so each directory is listed once. The shared static count tallies the files
 * actually deleted and is printed at the end.
 */
package uk.co.calvanex.util.programs;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class ClassFileDeleter
{
    private static Hashtable directories = new Hashtable();
    private static String javaPrefix;
    private static String classPrefix;

    static int count = 0;

    public static void main(String args[])
    {
	int i = 0;
	// Options are read only until the first argument not starting with "-"; an option with no
	// following value is ignored.
	while(i < args.length && args[i].startsWith("-"))
	{
	    String opt = args[i++];

	    if(opt.equals("-d"))
	    {
            if(i < args.length)
            {
                classPrefix = args[i++];
            }
	    }
	    else if(opt.equals("-s"))
	    {
            if(i < args.length)
            {
                javaPrefix = args[i++];
            }
	    }
	    else
	    {
            System.err.println("Unknown option " + opt);
	    }
	}

	for( ; i < args.length; i++)
	{
	    String fn = args[i];
	    if(javaPrefix != null && fn.startsWith(javaPrefix))
        {
            // Stripping the source prefix lets, for example, "src/a/B.java" with prefix "src/"
            // resolve to "a/B.java" under the class prefix.
            fn = fn.substring(javaPrefix.length());
        }
	    if(fn.endsWith(".java"))
	    {
            File f = classPrefix == null ?
                         new File(fn) : new File(classPrefix, fn);

            String dname = f.getParent();
            if(dname == null)
            {
                dname = ".";
            }
            Directory d = (Directory) directories.get(dname);
            if(d == null)
            {
                d = new Directory(dname);
                directories.put(dname, d);
            }
            String nm = f.getName();
            // Dropping the five characters of ".java" turns "Foo.java" into "Foo", which matches
            // Foo.class and nested classes such as Foo$Inner.class.
            d.deleteClassFiles(nm.substring(0, nm.length() - 5));
	    }
	}
	if(count > 0)
	{
	    System.out.println("Deleted " + count + " files");
	}
    }




    public static class Directory
    {
        private String name;
        /**
         * Holds the listing taken at construction; matched names are removed so later sources
         * never revisit them.
         */
        Vector classFiles = new Vector();

        public Directory(String name)
        {
            this.name = name;
            String s[] = new File(name).list();
            if(s != null)
            {
                for(int i = 0; i < s.length; i++)
                {
                    if(s[i].endsWith(".class"))
                    {
                        classFiles.addElement(s[i]);
                    }
                }
            }
        }

        void deleteClassFiles(String jName)
        {
            int i = 0;
            while(i < classFiles.size())
            {
                String s = (String) classFiles.elementAt(i);
                if(s.equals(jName + ".class") || s.startsWith(jName + "$"))
                {
                    boolean deleted = new File(name, s).delete();
                    // The name is removed even if the delete failed, and i stays put because the
                    // next element shifts into slot i.
                    classFiles.removeElementAt(i);
                    if(deleted)
                    {
                        count++;
                    }
                }
                else
                {
                    i++;
                }
            }
        }
    }
}
