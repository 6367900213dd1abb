/*
 * Adjusts each request before the parent writes it to the gateway: an optional per-request
 * terminal name, amounts without sign and with two decimals, a default transaction qualifier of
 * "010" for types other than "22", and extra authorization fields taken from the POS engine's
 * current transaction. The data Hashtable is changed in place, so callers see the converted
 * amounts afterwards. initialize must run before any request, because writeInFile reads the
 * current transaction through the stored engine.
 */
package uk.co.calvanex.system.online;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface.server.IOnlineServer;

/*******************************************************************************
 ** ProtoBaseTCPGatewayEx.    Extended client for ProtoBase TCP gateway protocol.
 **    Adds:
 **       Terminal name override (ProtoBase parameter 109)
 **       Transaction qualifiers (additional authorization data)
 **       Conversion of transaction amounts
 **/

public class ProtoBaseTCPGatewayEx
   extends ProtoBaseTCPGateway
   implements IOnlineServer
            , IInitialize
{
   private IPosEngine      posEngine = null;

   /***************************************************************************
    ** initialize
    ** @param   posEngine
    ** @throws  Exception
    **/

   public void initialize(IPosEngine posEngine)
      throws Exception
   {
      // Replaces the parent's initialize without calling it, so host and port are not read from
      // NetworkConfig here and come only from their setters.
      this.posEngine = posEngine;
   }

   /***************************************************************************
    ** writeInFile
    ** @param   data
    ** @param   in
    **/

   protected void writeInFile(Hashtable data, PrintWriter in)
   {
      // Terminal name override

      String tmpTermID = terminalName;
      // The override lasts for this write only; the inherited terminalName is restored in the
      // finally below even if writing throws.
      if (data.get("109") != null)
         terminalName = data.get("109").toString();

      // Transaction amount conversion

      Object o = data.get("transactionAmount");
      if (o != null)
      {
         String amountString = getAmountString(o);
         data.put("transactionAmount", amountString);
      }

      // Default transaction qualifier

      if ( data.get("transactionQualifier") == null
            && data.get("transactionType") != null
            && !data.get("transactionType").equals("22") )
         data.put("transactionQualifier", "010");

      // Add additional authorization data from transaction

      ITransaction transaction = posEngine.currentTransaction(false);
      Hashtable authData = null;
      if (transaction != null)
         authData = (Hashtable)transaction.getValue("additionalAuthData");
      // Extra data is skipped for type "22". Each entry is copied only when its key is a known
      // parameter name and the request lacks that key, so explicit request values win.
      if ( authData != null && ! "22".equals(data.get("transactionType")) )
      {
         Enumeration keys = authData.keys();
         while (keys.hasMoreElements())
         {
            String key = (String)keys.nextElement();
            if (parametersByName.containsKey(key))
            {
               Object value = authData.get(key);
               if (value != null && data.get(key) == null)
                  data.put(key, value);
            }
         }
      }

      // Tax amount conversion

      o = data.get("taxAmount1");
      // Tax is converted after the copy above, so a taxAmount1 that came from the transaction's
      // data is converted too.
      if (o != null)
      {
         String amountString = getAmountString(o);
         data.put("taxAmount1", amountString);
      }

      // Write in file

      try
      {
         super.writeInFile(data, in);
      }
      finally
      {
         terminalName = tmpTermID;
      }
   }

   /***************************************************************************
    ** getAmountString
    ** @param   o
    ** @return     String
    */

   private String getAmountString(Object o)
   {
      String amountString = null;
      if (o != null)
      {
         // Drops a leading minus and pads to two decimals: "-5.5" gives "5.50" and "12" gives
         // "12.00", while "3.456" is left unchanged.
         amountString = o.toString();
         if (amountString.startsWith("-"))
            amountString = amountString.substring(1);
         int index = amountString.indexOf(".");
         if (index != -1 && index == amountString.length() - 2)
            amountString += "0";
         if (index == -1)
            amountString += ".00";
      }
      return amountString;
   }
}
