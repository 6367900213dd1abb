/*
 * Authorizes requests by running an external host program through files. The first call launches
 * the long-running pbdirect process; each call then writes a numbered .in file, runs pb.exe on it,
 * waits for it to exit and reads the .out file back as the reply. Request formatting and reply
 * parsing come from the inherited writeInFile and readOutFile. The start flag and the file counter
 * are static and guarded by the class lock, so all instances share one launched process and one
 * numbering sequence, and failures to run programs or handle files surface as FatalError.
 */
package uk.co.calvanex.system.online;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import uk.co.calvanex.system.error.FatalError;

/*******************************************************************************
 ** ProtoBase gateway for OLA.
 **/

public class ProtoBase
   extends BasicProtoBase
{
   /**
    * When true, the launch command gets the -d flag; it matters only before the first request
    * starts the host.
    */
   private boolean         simulator             = false;
   /**
    * When true, the .in and .out files are kept after each request instead of being deleted.
    */
   private boolean         retainFiles           = false;
   private String          executableFilesPath   = "." + File.separator;
   private String          batchFilePath         = null;
   private String          reportFilePath        = null;
   private String          historyFilePath       = null;
   /**
    * Read once per instance; exact matches on "Windows NT" and "Windows 95" choose the launch
    * form, and any other value runs the command directly.
    */
   private String          osName                = System.getProperty("os.name");
   private Runtime         runtime               = Runtime.getRuntime();

   /**
    * Shared by every instance and set by the first request, so the host is launched only once for
    * the class.
    */
   private static boolean  started               = false;
   /**
    * Last file number issued, shared by all instances.
    */
   private static int      count                 = 0;

   /***************************************************************************
    ** getSimulator
    **/

   public boolean getSimulator()
   {
      return simulator;
   }

   /***************************************************************************
    ** setSimulator
    **/

   public void setSimulator(boolean value)
   {
      simulator = value;
   }

   /***************************************************************************
    ** getRetainFiles
    **/

   public boolean getRetainFiles()
   {
      return retainFiles;
   }

   /***************************************************************************
    ** setRetainFiles
    **/

   public void setRetainFiles(boolean value)
   {
      retainFiles = value;
   }

   /***************************************************************************
    ** getExecutableFilesPath
    **/

   public String getExecutableFilesPath()
   {
      return executableFilesPath;
   }

   /***************************************************************************
    ** setExecutableFilesPath
    **/

   public void setExecutableFilesPath(String value)
   {
      executableFilesPath = value;
      // null falls back to the current directory. A trailing separator is always added, because
      // the launch commands append program names directly, e.g. "pb" becomes "pb" plus
      // File.separator.
      if (executableFilesPath == null)
         executableFilesPath = ".";
      if (!executableFilesPath.endsWith(File.separator))
         executableFilesPath += File.separator;
   }

   /***************************************************************************
    ** getBatchFilePath
    **/

   public String getBatchFilePath()
   {
      return batchFilePath;
   }

   /***************************************************************************
    ** setBatchFilePath
    **/

   public void setBatchFilePath(String value)
   {
      batchFilePath = value;
   }

   /***************************************************************************
    ** getReportFilePath
    **/

   public String getReportFilePath()
   {
      return reportFilePath;
   }

   /***************************************************************************
    ** setReportFilePath
    **/

   public void setReportFilePath(String value)
   {
      reportFilePath = value;
   }

   /***************************************************************************
    ** getHistoryFilePath
    **/

   public String getHistoryFilePath()
   {
      return historyFilePath;
   }

   /***************************************************************************
    ** setHistoryFilePath
    **/

   public void setHistoryFilePath(String value)
   {
      historyFilePath = value;
      // null is kept, which leaves parameter 108 out of the request.
      if (historyFilePath != null && !historyFilePath.endsWith(File.separator))
         historyFilePath += File.separator;
   }

   /***************************************************************************
    ** hostAuthorization
    **/

   public Hashtable hostAuthorization(String companyCode, Hashtable data)
   {
      try
      {
         // Start the application host

         int number;
         // The class lock makes launching and numbering atomic across threads; a thread arriving
         // during the 5 s start-up wait blocks until that wait ends.
         synchronized (ProtoBase.class)
         {
            if (!started)
            {
               started = true;

               String command = "pbdirect " + executableFilesPath;
               if (simulator)
                  command += " -d";

               if (osName.equals("Windows NT"))
                  runtime.exec("cmd /c start /d" + executableFilesPath + " " + command);
               else
               if (osName.equals("Windows 95"))
                  runtime.exec("start command /c " + executableFilesPath + command);
               else
                  runtime.exec(command);

               try
               {
                  Thread.sleep(5000);                 // Wait for process to start
               }
               catch (InterruptedException err) { }
            }

            // Numbers run 1 to 9999, then wrap: after 9999 the increment gives 10000, which resets
            // to 0, so names repeat as pbx0, pbx1 and so on.
            if (++count > 9999)
               count = 0;
            number = count;
         }

         // Create new in- and out- files

         String filename = "pbx" + number;
         // Relative names resolve against this JVM's working directory, which is also where pb.exe
         // is started.
         File ifile = new File(filename + ".in");
         File ofile = new File(filename + ".out");

         // Deleting the old .out file first keeps a reply left by an earlier request with the same
         // wrapped number from being read as this one's.
         try
         {
            // Delete the out file if it already exists

            ofile.delete();

            // Write to in file

            PrintWriter in = new PrintWriter(new BufferedWriter(new FileWriter(ifile)));

            // Parameters 105 and 106 are always written, 106 falling back to the executables path;
            // 107 and 108 only when set.
            in.println("105," + executableFilesPath);
            in.println("106," + (batchFilePath != null ? batchFilePath : executableFilesPath));
            if (reportFilePath != null)
               in.println("107," + reportFilePath);
            if (historyFilePath != null)
               in.println("108," + historyFilePath);

            writeInFile(data, in);

            // Execute application host

            Process p = runtime.exec("pb.exe -i" + ifile.getName());
            try
            {
               // Blocks until pb.exe exits so the .out file is complete before it is read; an
               // interrupt becomes a FatalError.
               p.waitFor();
            }
            catch (InterruptedException e)
            {
               throw new FatalError(e);
            }

            // Read from out file

            data = readOutFile(new BufferedReader(new FileReader(ofile)));
         }
         finally
         {
            // Cleanup

            if (!retainFiles)
            {
               // Runs in finally, so the files go even when running pb.exe or reading the reply
               // fails.
               ifile.delete();
               ofile.delete();
            }
         }

         return data;
      }
      catch (IOException err)
      {
         throw new FatalError(err);
      }
   }

   /***************************************************************************
    ** destroy
    */

   public void destroy()
   {
      try
      {
         // Stops the host with pbkill, started through cmd from the executables directory on NT;
         // launch errors are ignored so super.destroy still runs.
         if (osName.equals("Windows NT"))
            runtime.exec("cmd /c start /d" + executableFilesPath + " pbkill");
         else
            runtime.exec("pbkill");
      }
      catch (IOException err) { }

      super.destroy();
   }
}
