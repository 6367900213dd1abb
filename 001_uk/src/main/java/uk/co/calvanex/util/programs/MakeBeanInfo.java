package uk.co.calvanex.util.programs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import uk.co.calvanex.util.JavaCompiler;

public class MakeBeanInfo {
    public static void main ( String[] args ) {
        try {
            for (int i=0; i<args.length; i++) {
                
                // Get the name of the bean.
                
                String name = args[i];
                if (name.endsWith(".java")) {
                    name = name.substring(0,name.length()-5);
                } else if (name.endsWith(".class")) {
                    name = name.substring(0,name.length()-6);
                }
                if (name.endsWith("BeanInfo")) {
                    name = name.substring(0,name.length()-8);
                }
                name = name.replace('/','.').replace(File.separatorChar,'.');
                
                // If a compiled BeanInfo class already exists, then skip to the next.
                
                if ((new File(name.replace('.',File.separatorChar)+"BeanInfo.class")).exists())
                    continue;
                
                // Find the package and class names.
                
                int    j = name.lastIndexOf('.');
                String packageName = j < 0 ? "" : name.substring(0,j);
                String className   = name.substring(j+1);
                
                // Generate the file.
                
                name = name.replace('.',File.separatorChar)+"BeanInfo.java";
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(name)));
                out.println("// AUTOMATICALLY GENERATED CODE - DO NOT EDIT");
                out.println("// If you want to alter this class you should remove it from the");
                out.println("// list of automatically-generated BeanInfo classes in the makefile.");
                out.println();
                if (packageName.length() > 0)
                    out.println("package "+packageName+";");
                out.println();
                out.println("import uk.co.calvanex.system.base.*;");
                out.println();
                out.println("public class "+className+"BeanInfo extends BaseBeanInfo");
                out.println("{");
                out.println("}");
                out.close();
                
                // Compile the file.
                
                JavaCompiler.javac(new String[]{name}, System.out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        } finally {
            System.exit(0);
        }
    }
}
