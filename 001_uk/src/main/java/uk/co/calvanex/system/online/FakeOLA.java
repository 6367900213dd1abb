/*
 * Simulates an online authorization host for testing. hostAuthorization can show a short progress
 * dialog, then marks the request as communicated and routes it by its contents to the
 * stored-value, check, rewards or credit-card handler, or straight to a decline. Each handler
 * writes its verdict into the same Hashtable it was given, mostly through success or failure, and
 * that table is returned as the reply. Configured trigger values force declines, please-call
 * replies or a simulated link failure. Stored-value balances are kept per account number on the
 * instance, so redemptions, inquiries and function-3 reloads decline until an earlier request has
 * created that account's balance.
 */
package uk.co.calvanex.system.online;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.util.Hashtable;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.engine.server.OnlineServer;
import uk.co.calvanex.system.iface.IMSRInput;
import uk.co.calvanex.system.iface.server.IOnlineServer;

/*******************************************************************************
 ** FakeOLA. This is a fake online authorization.
 **/

public class FakeOLA
   extends BasicApplet
   implements IOnlineServer
{
   /**
    * Trigger values are compared with equals in the handlers; a null value never matches, which
    * turns that trigger off.
    */
   protected String        badCard          ;
   protected String        callCard         ;
   protected String        callValueCard    ;
   protected String        badValueCard     ;
   protected String        badCheckNumber   ;
   protected String        commFailureCard  ;
   protected boolean       activeByDefault  = false;
   protected double        defaultCardBalance = 50.00;
   /**
    * Maps account numbers to Double balances. An entry marks a card as active, and emptying the
    * balance by redemption or by a function-8 subtraction of exactly the balance removes it.
    */
   private Hashtable       valueCardBalances = new Hashtable();
   /**
    * When true, every hostAuthorization call shows a dialog and pauses about a second; set it
    * false to skip both.
    */
   private boolean         showDialog       = true;

   /***************************************************************************
    ** FakeOLA
    **/

   public FakeOLA()
   {
      // Each instance registers itself with OnlineServer at construction, before any trigger value
      // is set.
      OnlineServer.registerOnlineServer(this);
   }

   /***************************************************************************
    ** Host authorization
    ** @param   data
    ** @return     
    */

   public Hashtable hostAuthorization(String companyCode, Hashtable data)
   {
      if (showDialog)
      {
         // The invisible Frame only serves as the owner the Dialog constructor needs; both are
         // disposed after the two pauses.
         Frame f = new Frame();
         Dialog d = new Dialog(f, "OLA");
         d.setLayout(new GridLayout(0, 1));
         d.setFont(new Font("dialog", Font.BOLD, 16));
         d.add(new Label("Simulated Online Authorization"));
         Label l = new Label("", Label.CENTER);
         d.add(l);
         d.pack();
         Dimension d1 = d.getToolkit().getScreenSize();
         Dimension d2 = d.getSize();
         // Centers the dialog on screen, e.g. a 300x80 dialog on a 1024x768 screen is placed at
         // (362, 344).
         d.setLocation((d1.width  - d2.width ) / 2,
                       (d1.height - d2.height) / 2);
         // The dialog is non-modal, so show returns at once and the label updates and 500 ms
         // pauses below run while it is visible.
         d.show();
         l.setText("Connecting to Processor"); sleep();
         l.setText("Requesting Authorization"); sleep();
         d.dispose();
         f.dispose();
      }

      // Replies are marked communicated by default, since no network is involved. The branches below
      // set the authorized flag and the reply texts; only the comm-failure card clears communicated.
      data.put("communicated", new Boolean(true));
      // -1 marks a missing transaction type; a value whose text is not an integer makes the
      // Integer constructor throw NumberFormatException out of this method.
      int    txnType       = - 1;
      if (data.get("transactionType") != null)
         txnType = new Integer(data.get("transactionType").toString()).intValue();
      String cardNo        = (String)data.get("accountNumber");
      // Card data from the reader is used only when no accountNumber was supplied.
      if (cardNo == null && data.get("cardData") != null
                         && data.get("cardData") instanceof IMSRInput)
         cardNo = ((IMSRInput)data.get("cardData")).getAccountNumber();

      // The order settles overlaps: a request with both storedValueFunction and CheckNumber is
      // treated as stored value. The type-24 test matches only when transactionType holds the
      // String "24". Rewards is chosen when every bit of 0x64 is set in the type, e.g. 100 or 101
      // (0x65 & 0x64 = 0x64) but not 36 (0x24).
      if (data.get("storedValueFunction") != null
            || new Integer(24).toString().equals(data.get("transactionType")))
         processValueCard(data);
      else if (data.get("CheckNumber") != null)
         processCheck(data);
      else if (txnType != - 1 && (txnType & 0x64) == 100)
         processRewards(data);
      else if (cardNo != null)
         processCreditCard(data, cardNo);
      else
         failure(data);
      // The reply is the caller's own table, now holding the handler's fields.
      return data;
   }

   /***************************************************************************
    ** Process credit card
    **/

   private void processCreditCard(Hashtable data, String cardNo)
   {
      // A card request without a transaction type is declined before any trigger check.
      Object transactionType = data.get("transactionType");
      if ( transactionType == null )
      {
         failure(data);
         return;
      }
      int intTxnType =  (new Integer( transactionType.toString())).intValue();
      // The bad card is declined only for type 2; other types with that number go on to the later
      // checks and, unless another trigger matches, are authorized.
      if ( badCard != null && cardNo.equals(badCard) && intTxnType == 2 )
         failure(data);
      else if ( commFailureCard != null && cardNo.equals(commFailureCard) )
      {
         // Clearing communicated simulates a link failure; failure then fills in the decline
         // fields.
         data.put("communicated", new Boolean(false));
         failure(data);
      }
      else if ( callCard != null && cardNo.equals(callCard) )
      {
         data.put("communicated", new Boolean(true));
         // failure must run before the next line because it sets responseMessage, which is then
         // replaced by the call message.
         failure(data);
         data.put("responseMessage", "PLEASE CALL");
      }
      else
         success(data);
   }

   /***************************************************************************
    ** Process check
    **/

   private void processCheck(Hashtable data)
   {
      String checkNo    = (String)data.get("CheckNumber");
      String licenseNo  = (String)data.get("DriversLicense");

      // Both the check number and the driver's licence must be present and non-empty; with
      // badCheckNumber null no check matches it, so any complete check is authorized.
      if (checkNo == null || "".equals(checkNo) || licenseNo == null || "".equals(licenseNo))
         failure(data);
      else if (checkNo.equals(badCheckNumber))
         failure(data);
      else
         success(data);
   }

   /***************************************************************************
    ** Process value card
    **/

   private void processValueCard(Hashtable data)
   {
      // These flags record why a request was declined, so the reply at the end can carry a
      // specific response code instead of the generic failure.
      boolean cardActive    = false;
      boolean cardNotActive = false;
      String  accountNumber = (String)data.get("accountNumber");
      Object  amount        = data.get("transactionAmount");
      // A missing amount counts as zero. With this default and the one for storedValueFunction,
      // only a missing accountNumber or transactionType skips the balance logic.
      if (amount == null)
         amount = "0.00";

      boolean          authorized        = false;
      double           transactionAmount = 0;
      double           newBalance        = 0;
      String           transactionType   = (String)data.get("transactionType");
      String           vcTransactionType = (String)data.get("storedValueFunction");
      if (vcTransactionType == null)
         vcTransactionType = "-1";

      if ( amount != null
            && accountNumber != null
            && transactionType != null
            && vcTransactionType != null )
      {
         // Null when the account has no entry, which the branches below treat as an inactive card.
         Double cardBalance = (Double)valueCardBalances.get(accountNumber);
         transactionAmount = getDoubleValue(amount);
         // Both type strings must be integers. The function defaults to -1, which matches none of
         // the function branches, so such a request ends in a plain failure.
         int intTxnType = (new Integer(transactionType)).intValue();
         int intVCTxnType = (new Integer(vcTransactionType)).intValue();
         // The call trigger is tested before the bad-card test and returns without touching the
         // stored balance.
         if ( callValueCard != null && accountNumber.equals(callValueCard) )
         {
            data.put("communicated", new Boolean(true));
            failure(data);
            data.put("responseMessage", "PLEASE CALL");
            return;
         }
         else
         if ( badValueCard == null || ! accountNumber.equals(badValueCard) )
         {
            // Types 9 and 11 act on the function: 1 or 2 create a balance, 8 subtracts, 3 adds to
            // an existing balance, and 5 adds, creating the entry if needed.
            if (intTxnType == 9 || intTxnType == 11)
            {
               if (intVCTxnType == 1 || intVCTxnType == 2)
               {
                  if (cardBalance != null)
                     cardActive = true;
                  else
                  {
                     authorized = true;
                     // The amount's magnitude is stored, so -20 and 20 both open the card at 20.0.
                     newBalance = Math.abs(transactionAmount);
                     valueCardBalances.put(accountNumber, new Double(newBalance));
                  }
               }
               else if (intVCTxnType == 8)
               {
                  if (cardBalance == null)
                     cardNotActive = true;
                  else if (cardBalance.doubleValue() == Math.abs(transactionAmount))
                  {
                     newBalance = 0;
                     authorized = true;
                     valueCardBalances.remove(accountNumber);
                  }
                  else
                  {
                     // round keeps two decimals, e.g. a 20.00 balance less 7.50 stores 12.5.
                     newBalance = round(cardBalance.doubleValue() - Math.abs(transactionAmount));
                     valueCardBalances.put(accountNumber, new Double(newBalance));
                     authorized = true;
                  }
               }
               else if (intVCTxnType == 3)
               {
                  if (cardBalance != null)
                  {
                     newBalance = round(cardBalance.doubleValue() + Math.abs(transactionAmount));
                     valueCardBalances.put(accountNumber, new Double(newBalance));
                     authorized = true;
                  }
                  else
                     cardNotActive = true;
               }
               else if (intVCTxnType == 5)
               {
                  // A missing card counts as a zero balance here, so function 5 both creates and
                  // tops up.
                  if (cardBalance == null)
                     cardBalance = new Double(0);

                  newBalance = round(cardBalance.doubleValue() + Math.abs(transactionAmount));
                  valueCardBalances.put(accountNumber, new Double(newBalance));
                  authorized = true;
               }
            }
            else if (intTxnType == 2 || intTxnType == 17)
            {
               // Types 2 and 17 subtract from an active card and limit the charge to the balance.
               if (cardBalance != null)
               {
                  authorized = true;
                  newBalance = round(cardBalance.doubleValue() - Math.abs(transactionAmount));
                  valueCardBalances.put(accountNumber, new Double(newBalance));
                  // An overdraw approves only what the card held: balance 10.0 with amount 15
                  // gives -5.0, so transactionAmount becomes the 10.0 balance, newBalance becomes
                  // 0 and the entry is removed just below.
                  if (newBalance < 0)
                  {
                     data.put("transactionAmount", cardBalance);
                     newBalance = 0;
                  }
                  if (newBalance == 0)
                     valueCardBalances.remove(accountNumber);
               }
               else
                  cardNotActive = true;
            }
            else if (intTxnType == 24)
            {
               // Type 24 reports the balance without changing it.
               if (cardBalance != null)
               {
                  authorized = true;
                  newBalance = cardBalance.doubleValue();
               }
               else
                  cardNotActive = true;
            }
         }
      }

      // The flags count only when nothing was authorized. No branch sets both, so the order
      // between the two specific declines does not matter.
      if (!authorized && cardActive)
      {
         data.put("authorized",          new Boolean(false));
         data.put("authorizationNumber", "68123");
         data.put("responseCode",        IValuLinkConst.ALREADY_ACTIVE);
         data.put("responseMessage",     "Card already active");
      }
      else if (!authorized && cardNotActive)
      {
         data.put("authorized",          new Boolean(false));
         data.put("authorizationNumber", "68123");
         data.put("responseCode",        IValuLinkConst.INACTIVE_ACCOUNT);
         data.put("responseMessage",     "Card not active");
      }
      else if (!authorized)
         failure(data);
      else
      {
         // remainingAccountBalance is set only on approval; a decline leaves any earlier value in
         // the table as it was.
         success(data);
         data.put("remainingAccountBalance", new Double(newBalance));
      }
   }

   /***************************************************************************
    ** Process rewards
    */

   private void processRewards(Hashtable data)
   {
      // Rewards replies are fixed: 100 times 50 gives 5000 points for both the total and the
      // single bucket, with a balance string of "100.00".
      String balanceString = "100";
      int    points = Integer.parseInt(balanceString) * 50;

      data.put("rewardsPointsTotal",        (new Integer(points)).toString());
      data.put("rewardsPointsBucketsArray", new int[] { points });
      data.put("remainingAccountBalance",   balanceString + ".00");
      if (data.get("transactionAmount") != null)
         data.put("transactionAmount",         data.get("transactionAmount"));
      success(data);
   }

   /***************************************************************************
    ** Is alive
    **/

   public boolean isAlive()
   {
      // Always reports alive; no state is checked.
      return true;
   }

   /***************************************************************************
    ** Get health check text
    **/

   public String getHealthCheckText()
   {
      return "Alive and well";
   }

   /***************************************************************************
    ** Success
    */

   private void success(Hashtable data)
   {
      // Approval writes fixed values and leaves communicated as hostAuthorization set it.
      data.put("authorized",          new Boolean(true));
      data.put("authorizationNumber", "12345");
      data.put("responseCode",        "OK");
      data.put("responseMessage",     "Authorized");
      data.put("merchantID",          "789");
   }

   /***************************************************************************
    ** Failure
    */

   private void failure(Hashtable data)
   {
      // Only these four fields are overwritten, so a merchantID or balance already in the table
      // stays in the reply.
      data.put("authorized",          new Boolean(false));
      data.put("authorizationNumber", "");
      data.put("responseCode",        "KO");
      data.put("responseMessage",     "Not Authorized");
   }

   /***************************************************************************
    ** Get double value
    */

   protected double getDoubleValue(Object value)
   {
      // Accepts Double, Long, Integer or any object whose text parses as a double, e.g. "12.50"
      // gives 12.5; null or text such as "abc" gives 0.
      double amount = 0;
      if (value instanceof Double)
         amount = ((Double)value).doubleValue();
      else if (value instanceof Long)
         amount = ((Long)value).doubleValue();
      else if (value instanceof Integer)
         amount = ((Integer)value).doubleValue();
      else if (value != null)
         try
         {
            amount = (new Double(value.toString())).doubleValue();
         }
         catch (Exception err) { }
      return amount;
   }

   /***************************************************************************
    ** Round
    */

   private double round(double dbl)
   {
      // Rounds to cents by scaling: 0.1 + 0.2 = 0.30000000000000004 becomes 30 after Math.round
      // and 0.3 after dividing by 100.
      return (double)Math.round(dbl * 100) / 100;
   }

   /***************************************************************************
    ** Sleep
    */

   private void sleep()
   {
      try
      {
         // An interrupt ends the pause early and is otherwise ignored.
         Thread.sleep(500);
      }
      catch (InterruptedException err) { }
   }

   public void setBadCard(String badCard)
   {
      this.badCard = badCard;
   }

   public String getBadCard()
   {
      return badCard;
   }

   public String getBadCheckNumber()
   {
      return badCheckNumber;
   }

   public void setBadCheckNumber(String badCheckNumber)
   {
      this.badCheckNumber = badCheckNumber;
   }

   public String getBadValueCard()
   {
    return badValueCard;
   }

   public void setBadValueCard(String badValueCard)
   {
      this.badValueCard = badValueCard;
   }

   public double getDefaultCardBalance()
   {
      return defaultCardBalance;
   }

   public void setDefaultCardBalance(double defaultCardBalance)
   {
      this.defaultCardBalance = defaultCardBalance;
   }

   public String getCallCard()
   {
      return callCard;
   }

   public void setCallCard(String callCard)
   {
      this.callCard = callCard;
   }

   public String getCallValueCard()
   {
      return callValueCard;
   }

   public void setCallValueCard(String callValueCard)
   {
      this.callValueCard = callValueCard;
   }

   public boolean getShowDialog()
   {
      return showDialog;
   }

   public void setShowDialog(boolean showDialog)
   {
      this.showDialog = showDialog;
   }
}
