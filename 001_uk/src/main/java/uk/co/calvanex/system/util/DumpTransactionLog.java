/*
 * Prints the records of a transaction log stored in blocks, as a command-line tool. process reads
 * the arguments and opens the log either as a JavaPOS hard totals file or as a random access file.
 * It prints the header entry, then decodes each later entry as a transaction and prints every
 * object in it through the recursive dumpObject. After each record it calls post, which does
 * nothing here, and at the end terminate, which exits the JVM; both are protected instance methods
 * that a subclass can override.
 */
package uk.co.calvanex.system.util;

import java.beans.Beans;
import java.util.Enumeration;

import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IPostable;

public class DumpTransactionLog 
{
   public static void main(String args[])
   {
      new DumpTransactionLog(args).process();
   } // main()

   
   /**
    * Array of command line arguments.
    */
   private String[] args;
   
   protected DumpTransactionLog(String[] args)
   {
      super();
      this.args = args;
   }

   protected void process() 
   {
      try
      {
         String file;
         String jpos;

         boolean unzip;

         // A wrong argument count prints a message and returns without reaching terminate.
         if ( (args.length!=1) && (args.length!=2) )
         {
            System.err.println("File name and JavaPOS name not specified");
            return;
         }

         Beans.setDesignTime(true);

         unzip = false;
         file  = args[0];
         jpos  = null;

         // With two arguments the entries are read as compressed. A first argument starting with
         // "-" is only a flag, so the file name is the second argument and a random access file is
         // used; otherwise the second argument names the JavaPOS hard totals device.
         if ( args.length==2 )
         {
            if ( args[0].startsWith("-") ) file = args[1];
            else jpos = args[1];
            unzip = true;
         }
      
         /*
         * Open the log as a JavaPOS hard totals file if a JavaPOS name is
         * given, otherwise as a random access file, and dump the data.
         */
         BlockedFile blockedFile = (jpos!=null ? (BlockedFile)new HardTotalsBlockedFile(jpos,file,0) : (BlockedFile)new RandomAccessBlockedFile(file));

         java.util.Enumeration e = blockedFile.entries(0);

         // The first entry is a header: one object is read and discarded, then a long is printed
         // in hex. This entry is never inflated, even in compressed mode.
         if ( e.hasMoreElements() )
         {
            java.io.ObjectInputStream p = new java.io.ObjectInputStream( (java.io.InputStream)e.nextElement() );

            p.readObject();

            System.out.println("Timestamp " + Long.toHexString( p.readLong() ));

            p.close();
         }

         java.util.Vector transaction;
         boolean notFlat;
         boolean upToDate;
         java.io.ObjectInputStream p;
         java.io.Serializable transactionId;         
         while ( e.hasMoreElements() )
         {
            try
            {
               // Each record holds, in this order, a serializable transaction id, a Vector of
               // logged objects and two booleans, so the reads must keep that order.
               p = (unzip ? new java.io.ObjectInputStream( new java.util.zip.InflaterInputStream( (java.io.InputStream)e.nextElement() ) ) : new java.io.ObjectInputStream((java.io.InputStream)e.nextElement() ));

               transactionId = (java.io.Serializable)p.readObject();
               transaction = (java.util.Vector)p.readObject();
               notFlat = p.readBoolean();
               upToDate = p.readBoolean();

               System.out.println("Reading transaction id " + transactionId + " flattened " + !notFlat + " server up to date " + upToDate );

               Enumeration elements = transaction.elements();

               while ( elements.hasMoreElements() )
               { 
                  dumpObject( elements.nextElement(), "  " );
               }

               post( transaction, notFlat );
            } catch (java.io.EOFException ex)
            {
               System.out.println("Incomplete record in log: " + ex.toString());
            }
         }         
      } catch (Throwable t)
      { 
         t.printStackTrace(System.out);
      }
      
      terminate();
   } // process()

   
   protected void post(java.util.Vector transaction, boolean notFlat) throws uk.co.calvanex.system.error.PosException
   {
      // noop 
      
   }

   protected void terminate() 
   {
      System.exit(0);      
   }


   /**
    * An IFlatten object prints a heading for its action and is flattened, with the configured
    * system data, into a new Vector whose elements are dumped one level deeper. Any other object
    * prints its class name and the public fields declared by its own class, but not inherited
    * ones.
    */
   private static void dumpObject(Object obj, String prefix) throws IllegalAccessException 
   {
      if ( obj instanceof IFlatten )
      {
         switch ( ((IFlatten)obj).action() )
         {
            case IPostable.POST: System.out.println( prefix + "Records being posted:"  ); break;
            case IPostable.DELETE: System.out.println( prefix + "Records being deleted:" ); break;
            case IPostable.UPDATE: System.out.println( prefix + "Records being updated:" ); break;
            case IPostable.INSERT: System.out.println( prefix + "Records being inserted:"); break;
            default: System.out.println( prefix + "Unknown operation:"); break;
         }

         java.util.Vector posts = new java.util.Vector();
         ((IFlatten)obj).flatten( posts, Configuration.getConfigInfo().getSystemData() );

         Enumeration elements = posts.elements();

         while ( elements.hasMoreElements() ) dumpObject( elements.nextElement(), prefix + "  " );
      } else
      { 
         System.out.println( prefix + obj.getClass().getName() );

         java.lang.reflect.Field fields[] = obj.getClass().getDeclaredFields();
         
         for ( int i = 0; i < fields.length; i++ )
         {
            if ( java.lang.reflect.Modifier.isPublic(fields[i].getModifiers()) ) System.out.println( prefix + "  " + fields[i].getName() + " = " + fields[i].get(obj));
         }
      }
   }

}
