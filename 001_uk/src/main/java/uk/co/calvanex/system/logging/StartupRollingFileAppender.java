package uk.co.calvanex.system.logging;

import java.io.File;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

/**
* Simple extension of RollingFileAppender so that a rollover (backup) of an
* existing log file occurs as soon as the appender is activated. The appender
* always appends.
*
*/
public class StartupRollingFileAppender extends RollingFileAppender
{
   public void activateOptions()
   {
      fileAppend = true;
      // Existence is checked before super.activateOptions opens the file, because opening creates
      // it. Only a file that existed before start-up is rolled over.
      boolean fileExists = (new File(fileName)).exists();
      super.activateOptions();
      try
      {
         synchronized (this)
         {
            if (fileExists)
               rollOver();
         }
      }
      catch (Exception e)
      {
         LogLog.error("activateOptions: failed to roll files", e);
      }
   }

   /**
    * Ignored so that configuration cannot turn off appending.
    */
   public void setAppend(boolean append)
   {
   }

   public boolean getAppend()
   {
      return true;
   }
}
