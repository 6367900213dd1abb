/*
 * Console test for a cash drawer. It opens the control named on the command line, registers this
 * object for direct IO and status update events, claims and enables the device, and reports
 * whether the drawer can sense its state. It then runs a menu that opens the drawer on request.
 * Status updates arrive in fireStatusUpdateEvent, which uses the same cashDrawerDriver field to
 * prompt the operator to close an open drawer. When the menu ends, the device is released and
 * closed and the process exits.
 */
package uk.co.calvanex.system.jpos.test.hardwarespec;

import java.beans.Beans;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import jpos.CashDrawerControl12;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

import uk.co.calvanex.system.device.ServiceFactory;

public class CashDrawerTest extends BasicTest
{

  private CashDrawerControl12 cashDrawerDriver;
  /**
   * One reader is shared by the menu and pressEnter, so input buffered by one read is not lost to
   * the other.
   */
  private final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

  public static  void  main (String[] args)
    {
      try
       {
         Beans.setDesignTime(true);
         new CashDrawerTest().process(args.length > 0 ? args[0] : "uk.co.calvanex.system.devsim.CashDrawer");
       }
      catch (Throwable t) { t.printStackTrace(); }
    }

  private void  process (String name)   throws  JposException
    {
        System.out.println("Opening the cash drawer control");
        cashDrawerDriver  = (CashDrawerControl12) ServiceFactory.openControl(name, "CashDrawer");
        System.out.println("Adding direct IO listener");
        // Listeners are registered before claim and enable, so any events raised during those
        // steps already have a listener.
        cashDrawerDriver.addDirectIOListener(this);
        System.out.println("Adding status update listener");
        cashDrawerDriver.addStatusUpdateListener(this);
        System.out.println("Claiming the cash drawer");
        // A timeout of 0 makes the claim fail at once if the device is not available.
        cashDrawerDriver.claim(0);
        System.out.println("Enabling the cash drawer");
        cashDrawerDriver.setDeviceEnabled(true);
        boolean sensor = cashDrawerDriver.getCapStatus();
        if (sensor)
          System.out.println("The cash drawer can sense");
        else
          System.out.println("The cash drawer cannot sense");
        testSuite();
        System.out.println("Releasing the cash drawer");
        cashDrawerDriver.release();
        System.out.println("Closing the cash drawer");
        cashDrawerDriver.close();
        System.out.println("Exiting the application");
        System.exit(0);

    }

  private  void  testSuite ()
    {
       boolean  status  = true;
       String   input   = "0";
       int      intinput= 0;

       while (input != "2")
         {
            System.out.println("Cash drawer testing:");
            System.out.println("1) Open the cash drawer");
            System.out.println("2) Exit");
            BufferedReader in = stdin;
            // On an IOException, input keeps its previous value.
            try { input = in.readLine(); }
	        catch(IOException e) { }
            // A line that is not a number, or end of input, is treated as choice 2 (exit).
            try { intinput = Integer.valueOf(input); }
            catch (NumberFormatException e) { intinput = 2; }
            switch(intinput)
             {
                case 1:
                  try
                   {
                    System.out.println("Opening the cash drawer");
                    cashDrawerDriver.openDrawer();
                   }
                  catch (JposException e)
                   {
                    System.out.print("There is an error opening the cash drawer. Please note the error.");
                    pressEnter();
                    e.printStackTrace();
                   }
                  // After openDrawer, whether it succeeded or not, this shows the menu again.
                  continue;
                default: break;
             }
          // any choice other than 1 ends the test
          break;
         }
    }

  /**
   * Blocks until a line is read and then discards it. This lets the operator read an error message
   * before its stack trace is printed.
   */
  private void pressEnter()
     {
        String input  = "0";

        System.out.println("Press Enter to continue");
        BufferedReader in = stdin;
        try { input = in.readLine(); }
        catch(IOException e) { }
    }

    /**
     * Overrides the printing default in BasicTest and is reached through statusUpdateOccurred.
     * When the drawer can report its state, an open drawer triggers a prompt to close it; when it
     * cannot, the device is enabled again. Any JposException from these calls is ignored, so a
     * failed query prints nothing.
     */
    public  void fireStatusUpdateEvent(StatusUpdateEvent e)
      {
        boolean open  = false;

        try
         {
           boolean sensor= cashDrawerDriver.getCapStatus();
           if (sensor)
            {
              open  = cashDrawerDriver.getDrawerOpened();
              if (open)
                System.out.println("Cash Drawer is open. Please close it");
            }
           else
            {
              cashDrawerDriver.setDeviceEnabled(true);
            }
         }
        catch (JposException t)
         {

          }
      }
}
