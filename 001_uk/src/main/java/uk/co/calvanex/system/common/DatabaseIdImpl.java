/*
 * Produces numeric identifiers by joining the local IPv4 address, a millisecond timestamp and a
 * per-millisecond counter into one string of digits, then parsing it as a BigDecimal. The address
 * is looked up once on first use and cached. getDatabaseId is synchronized because the counter,
 * last timestamp and shared formatter are instance state changed on every call.
 */
package uk.co.calvanex.system.common;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.iface.IDatabaseId;
import uk.co.calvanex.system.iface.ISupport;

public class DatabaseIdImpl extends BeansApplet implements IDatabaseId, ISupport {

    private String ipAddress = null;
    /**
     * Counts calls that fall within the same millisecond and starts again at 0 when the time moves
     * on.
     */
    private long counter = 0L;
    private long currTime = 0L;
    private long lastTime = 0L;
    /**
     * Shared by both methods, so each one applies its own pattern just before it formats.
     */
    private DecimalFormat format = new DecimalFormat();
    private GregorianCalendar cal = new GregorianCalendar();

    public String getName() {
        return "DatabaseId";
    }

    public synchronized BigDecimal getDatabaseId() {
        StringBuffer returnValue = new StringBuffer();
        long offset = 0L;
        long currTime = 0L;

        if (ipAddress == null) {
            getIpAddress();
        }
        // Work out the current time in millis
        cal.setTime(new Date());
        // The zone and daylight-saving offsets are subtracted from the epoch milliseconds before
        // the value is compared and appended.
        offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        currTime = cal.getTime().getTime() - offset;
        if (currTime == lastTime) {
            // The timestamp is the same as last time, so up the counter
            counter++;
        } else {
            // A new timestamp, so reset the counter
            counter = 0L;
        }
        // Save this time
        lastTime = currTime;

        // String becomes [ip][time][count], each zero-padded
        returnValue.append(ipAddress);
        format.applyPattern("00000000000000");
        returnValue.append(format.format(lastTime));
        format.applyPattern("000000000000");
        returnValue.append(format.format(counter));
        return new BigDecimal(returnValue.toString());
    }

    private void getIpAddress() {
        StringBuffer ipString = new StringBuffer();
        format.applyPattern("000");

        try {
            StringTokenizer ip = new StringTokenizer(InetAddress.getLocalHost().getHostAddress(), ".");
            while (ip.hasMoreTokens()) {
                ipString.append(format.format(
                        Long.parseLong(ip.nextToken())));
            }
        } catch (UnknownHostException uhe) {
            // A failed lookup leaves ipAddress null, so the next call tries again.
            throw new RuntimeException("Could not retrieve IP address of Local Host");
        }
        ipAddress = ipString.toString();
    }

    @Override
    public String toString() {
        // Shows null for the address until getDatabaseId has run once.
        return getName() + "[" + ipAddress + "]";
    }
}
