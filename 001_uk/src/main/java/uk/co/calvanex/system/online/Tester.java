/*
 * Load-tests online authorization: each started instance runs a daemon thread that sends manual
 * sale requests through the configured OnlineAuthorization support and prints every reply to
 * standard error. Static counters, shared under one lock, track running instances and total
 * requests across all instances. The first instance to begin records the start time, and the last
 * one to finish prints the totals and calls Suicide.die(0).
 */
package uk.co.calvanex.system.online;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IOnlineAuthorization;
import uk.co.calvanex.system.iface.IOnlineAuthorizationReply;
import uk.co.calvanex.util.Suicide;

/*******************************************************************************
 ** Tester.     Test online authorization support.
 **/

public class Tester
   extends BasicApplet
   implements Runnable
{
   private String    reference = "1234";
   private String    account   = "4508234908377504";
   private String    expiry    = "0500";
   private double    amount    = 12.34;
   /**
    * Requests per run; 0 repeats without end and a negative value sends none.
    */
   private int       count     = 1;

   /**
    * Shared by all Tester instances and changed only while holding lock.
    */
   static private int     instances;
   static private int     requests;
   static private long    start;
   static private Object  lock = new Object();

   /***************************************************************************
    ** getReference
    **/

   public String getReference()
   {
      return reference;
   }

   /***************************************************************************
    ** setReference
    **/

   public void setReference(String value)
   {
      reference = value;
   }

   /***************************************************************************
    ** getAccount
    **/

   public String getAccount()
   {
      return account;
   }

   /***************************************************************************
    ** setAccount
    **/

   public void setAccount(String value)
   {
      account = value;
   }

   /***************************************************************************
    ** getExpiry
    **/

   public String getExpiry()
   {
      return expiry;
   }

   /***************************************************************************
    ** setExpiry
    **/

   public void setExpiry(String value)
   {
      expiry = value;
   }

   /***************************************************************************
    ** getAmount
    **/

   public double getAmount()
   {
      return amount;
   }

   /***************************************************************************
    ** setAmount
    **/

   public void setAmount(double value)
   {
      amount = value;
   }

   /***************************************************************************
    ** getCount
    **/

   public int getCount()
   {
      return count;
   }

   /***************************************************************************
    ** setCount
    **/

   public void setCount(int value)
   {
      count = value;
   }

   /***************************************************************************
    ** start
    **/

   public void start()
   {
      super.start();

      Thread thread = new Thread(this, "Tester");
      // A daemon thread, so it alone does not keep the JVM running.
      thread.setDaemon(true);
      thread.start();
   }

   /***************************************************************************
    ** run
    **/

   public void run()
   {
      try
      {
         synchronized (lock)
         {
            // Only the instance that raises the count from zero sets the start time, so the
            // elapsed time covers the whole group.
            if (instances ++ == 0)
               start = System.currentTimeMillis();
         }

         IOnlineAuthorization  auth;
         // Looked up on every run. A PosException ends the requests; the error is printed and the
         // run still finishes below.
         auth = (IOnlineAuthorization)configInfo.getSupport("OnlineAuthorization", getAppletContext());

         // The amount is read once here, so changing it after the run begins does not affect its
         // requests.
         ICurrency  currency = configInfo.newCurrency(null, amount);
         for (int i = 0; count == 0 || i < count; i ++)
         {
            System.err.println("Sending request");
            IOnlineAuthorizationReply  reply;
            reply = auth.saleManual(reference, account, expiry, currency, false);
            System.err.println("Received reply");
            System.err.println("  Communicated     " + reply.isCommunicated());
            // Authorization details are printed only when the reply says the host was reached.
            if (reply.isCommunicated())
            {
               System.err.println("  Authorized       " + reply.isAuthorized());
               System.err.println("  Response code    " + reply.getResponseCode());
               System.err.println("  Response message " + reply.getResponseMessage());
               System.err.println("  Merchant ID      " + reply.getMerchantID());
            }
            synchronized (lock)
            {
               // Counted after each printed reply, summed over all instances.
               requests ++;
            }
         }
      }
      catch (PosException err)
      {
         err.printStackTrace();
      }

      synchronized (lock)
      {
         // This decrement pairs with the increment at the start; reaching zero means this is the
         // last running instance, which prints the totals and calls Suicide.die(0).
         if (-- instances == 0)
         {
            System.err.println("Test complete");
            System.err.println("  Number of requests " + requests);
            System.err.println("  Elapsed time (ms)  " + (System.currentTimeMillis() - start));
            Suicide.die(0);
         }
      }
   }
}
