/*
 * Generates numeric ids without a database round trip by joining the local host address, the
 * current time in milliseconds and a counter kept per instance. The address is resolved once and
 * cached. Every id call is synchronized because it changes the counter and the shared
 * DecimalFormat. The name argument is ignored.
 */
package com.cytelin.v21.bobject.databaseid;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import uk.co.calvanex.system.base.BasicRemoteSupport;
import uk.co.calvanex.system.error.VException;

/**
 * Builds ids from the local IP address, the current time and a counter.
 */

public class DatabaseId
    extends BasicRemoteSupport
    implements IDatabaseId
{
    private String ipAddress = null;
    /**
     * Never reset, so ids from one instance stay distinct even when two calls fall in the same
     * millisecond.
     */
    private long counter = 0;
    private long currTime = 0;
    private long lastTime = 0;
    private DecimalFormat format = new DecimalFormat();
    private GregorianCalendar cal = new GregorianCalendar();

    public String getName()
    {
        return "DatabaseId";
    }

    public BigDecimal getDatabaseId(String tablename)
		{
    	return getDatabaseId();
		}
    
    public synchronized BigDecimal getDatabaseId()
    {
        StringBuffer returnValue = new StringBuffer();
        long offset = 0;
        long currTime = 0;

        if (this.ipAddress == null)
        {
            this.getIpAddress();
        }

        currTime = System.currentTimeMillis();
        counter++;
        returnValue.append(ipAddress);
        // The patterns are applied again on every call because one format object serves the time,
        // the counter and getIpAddress.
        format.applyPattern("00000000000000");
        returnValue.append(format.format(currTime));
        format.applyPattern("000000000000");
        returnValue.append(format.format(counter));
        // Example: address part 010000000005, time 123 formatted as 00000000000123 and counter 7
        // formatted as 000000000007. Once parsed as a number, the leading zero of the first part
        // is dropped.
        return new BigDecimal(returnValue.toString());
    }

    private void getIpAddress()
    {
        StringBuffer ipString = new StringBuffer();

        format.applyPattern("000");

        try
        {
            StringTokenizer ip = new StringTokenizer(InetAddress.getLocalHost().
                getHostAddress(), ".");
            while(ip.hasMoreTokens())
            {
                ipString.append(format.format(Long.parseLong(ip.nextToken())));
            }
        }
        catch (UnknownHostException uhe)
        {
            throw new RuntimeException("Could not retrieve IP address of Local Host");
        }
        ipAddress = ipString.toString();
    }

    public String toString()
    {
        // Each call generates a new id and so uses up a counter value.
        return getDatabaseId().toString();
    }


		/**
		 * Manual check that draws 200000 ids and prints "error" whenever an id equals the one
		 * before it.
		 */
		public static void main(String s[]) throws VException
		{
      IDatabaseId dbid = new DatabaseId();
			BigDecimal trail = dbid.getDatabaseId("");
			for (int i=0;i<200000;i++)
			{
			  BigDecimal g = dbid.getDatabaseId("");
				System.err.println(g+"/"+System.currentTimeMillis());
				if (g.compareTo(trail)==0)
				{
					System.err.println("error");
				}
			trail=g;
			}
		}

}
