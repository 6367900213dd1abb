/*
 * Takes each path given on the command line, or each .class entry directly inside a given
 * directory, and writes a sibling file with .class replaced by .crypt. The output is one version
 * byte, then each input byte added to a running power of 197, keeping the low eight bits. Each
 * processed name, or its error, is printed to standard error.
 */
package uk.co.calvanex.util.obfuscate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an obfuscated ".crypt" copy of each given class file.
 *
 */
public class Obfuscate
{
    /**
     * Written as the first byte of every output file.
     */
    private static final int VERSION = 0x00;

    public static void main(String args[])
    {
        for (int i = 0; i < args.length; i++)
        {
            File file = new File(args[i]);
            if (file.isDirectory())
            {
                String[] fileList = file.list(new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        return name.endsWith(".class");
                    }
                });
                if (fileList != null)
                {
                    for (int j = 0; j < fileList.length; j++)
                    {
                        process(new File(file, fileList[j]).getPath());
                    }
                }
            }
            else
            {
                process(args[i]);
            }
        }
    }

    private static void process(String className)
    {
        if (className.endsWith(".class"))
        {
            // Cuts off the six characters of .class, so Foo.class becomes Foo.crypt.
            String cryptName = className.substring(0, className.length() - 6) + ".crypt";
            try
            {
                InputStream inp = new BufferedInputStream(new FileInputStream(className));
                OutputStream out = new BufferedOutputStream(new FileOutputStream(cryptName));
                out.write(VERSION);
                int prime = 197;
                int count = 1;
                int b;
                while ((b=inp.read()) != -1)
                {
                    // count becomes 197, then 197 squared and so on, wrapping as an int. write
                    // keeps only the low eight bits of the sum, so the first data byte is stored
                    // as (b + 197) mod 256.
                    out.write(b + (count *= prime));
                }
                out.close();
                inp.close();
                System.err.println(className);
            }
            catch (IOException io)
            {
                // An IOException stops work on this file, is reported, and the loop goes on to the
                // next name.
                System.err.println(className + ": " + io);
            }
        }
        else
        {
            System.err.println(className + ": not a class file");
        }
    }
}
