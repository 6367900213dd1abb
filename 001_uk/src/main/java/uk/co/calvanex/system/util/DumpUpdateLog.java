/*
 * Prints an update log stored in blocks, as a command-line tool. The first entry is read as a
 * control long shown in hex, and every later entry as one serialized object whose class name and
 * own public fields are printed. One argument opens a random access file with plain entries; a
 * second argument names a JavaPOS hard totals device and makes the entries read as compressed. A
 * truncated record is reported and skipped, other errors end the dump with a stack trace, and the
 * JVM exits afterwards.
 */
package uk.co.calvanex.system.util;

public class DumpUpdateLog
{
   public static void main(String args[])
   {
      try
      {
         String file;
         String jpos;
      
         boolean unzip;

         // A wrong argument count returns without calling System.exit.
         if ( (args.length!=1) && (args.length!=2) )
         {
            System.err.println("File name and JavaPOS name not specified");
            return;
         }
         
         unzip = false;
         file  = args[0];
         jpos  = null;

         if ( args.length==2 )
         {
            jpos = args[1];
            unzip = true;
         }
      
         /*
         * Open the log as a JavaPOS hard totals file if a JavaPOS name is
         * given, otherwise as a random access file, and dump the data.
         */
         BlockedFile blockedFile = (jpos!=null ? (BlockedFile)new HardTotalsBlockedFile(jpos,file,0) : (BlockedFile)new RandomAccessBlockedFile(file));

         java.util.Enumeration e = blockedFile.entries(0);

         if ( e.hasMoreElements() )
         {
            java.io.DataInputStream p = new java.io.DataInputStream( (java.io.InputStream)e.nextElement() );

            System.out.println("Control " + Long.toHexString(p.readLong()));

            p.close();
         }

         java.io.ObjectInputStream p;
         java.lang.Object o;
         while ( e.hasMoreElements() )
         {
            try
            {
               p = (unzip ? new java.io.ObjectInputStream( new java.util.zip.InflaterInputStream( (java.io.InputStream)e.nextElement() ) ) : new java.io.ObjectInputStream((java.io.InputStream)e.nextElement() ));

               o = p.readObject();

               System.out.println("  " + o.getClass().getName());

               // getDeclaredFields lists only the fields of the object's own class, so inherited
               // public fields are not printed.
               java.lang.reflect.Field fields[] = o.getClass().getDeclaredFields();
         
               for ( int i = 0; i < fields.length; i++ )
               {
                  if ( java.lang.reflect.Modifier.isPublic(fields[i].getModifiers()) )
                  {
                     System.out.println("    " + fields[i].getName() + " = " + fields[i].get(o));
                  }
               }
            } catch (java.io.EOFException ex)
            {
               System.out.println("Incomplete record in log: " + ex.toString());
            }
         }
      } catch (Throwable t)
      {
         t.printStackTrace(System.out);
      }

      System.exit(0);
   }
}
