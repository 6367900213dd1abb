/*
 * Runs a load test of letter delivery between hosts through the shared post office. Given
 * arguments, main starts the post office and, for each round up to the count in the first
 * argument, posts one to five files to each named host; every file holds a two-byte header, a seed
 * and a seeded pseudo-random body. The sum of body bytes is stored in dels under the delivery id
 * before posting. With no arguments, main registers a "LoadTest" letter box whose delivery
 * re-reads each letter and returns the same sum, which the sender's listener compares with the
 * stored value. Timing and failures are printed to standard error.
 */
package com.cytelin.v21.dataDistribution.delivery;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.xml.DOMConfigurator;

public class LoadTest {
    /**
     * Stride for file numbering: round i uses numbers i*5 to i*5+4, and a round never has more
     * than 5 letters, so rounds never share a file (round 2 uses Test10 to Test14).
     */
    public static int MAX_LETTERS = 5;

    /**
     * Maps delivery id to the expected body sum; it is written by server and read by
     * DeliveryListener1, so each put and get goes through the synchronized wrapper.
     */
    private static Map dels = Collections.synchronizedMap(new HashMap());

public LoadTest() {
    super();
}

public static void client() throws Exception {
    IPostOffice po = PostOfficeFactory.getInstance();

    IAddress address = po.findLocalAddress();
    address.addLetterBox("LoadTest", new LetterBox1());	
}

public static void main(String args[]) throws Exception {
    DOMConfigurator.configure("log4j.xml");
    IPostOffice po = PostOfficeFactory.getInstance();

    printTime();
    if (args.length != 0) {
        po.start();
        server(args);
    } else { 
        // The letter box is registered before start, so it is present once the post office starts.
        client();
        po.start();
    }
    // Keeps the main thread alive so deliveries and listeners keep running.
    while (true)
        Thread.sleep(10000000); 
}

public static void server(String[] targets) throws Exception {
    // The first argument is the number of rounds and the remaining ones are target hosts; a
    // non-numeric first argument throws NumberFormatException.
    int limit = Integer.parseInt(targets[0]);
    for (int j=0; j<limit; j++) {
        System.err.println("Send: "+j);
        for (int i=1; i<targets.length; i++) { 
            server (targets[i], j);
        }
    }
}

public static void server(String target, int i) throws Exception {
    InetAddress inet = InetAddress.getByName(target);
    IPostOffice po = PostOfficeFactory.getInstance();
    IAddress address = po.findAddress(inet);

    // Seeding with the round number gives the same letter count and file seeds on every run and
    // for every target, so later targets and later runs find the files already written and verify
    // them instead.
    Random random = new Random(i);
    int digest = 0;
    
    int length = random.nextInt(5)+1;
    File[] files = new File[length];
    ILetter[] letters = new ILetter[length];
    for (int j=0; j<length; j++) {
        files[j] = new File("Test"+(i*MAX_LETTERS+j)+".dat");
        if (!files[j].exists()) {
            OutputStream os = new BufferedOutputStream (new FileOutputStream(files[j]));
            digest += writeRandom (os, random.nextInt());
            os.close();
        } else {
            InputStream is = new FileInputStream(files[j]);
            try {
                digest += readRandom (is, files[j].getName());
            } finally {
                is.close();
            }
        }
        letters[j] = LetterFactory.getFileLetter(files[j], "Test"+(i*MAX_LETTERS+j));
    }

    // For example target "hostA" in round 3 gives "hostA-Test_3".
    String id = target+"-Test_"+i;
    // Stored before posting so the listener can find the expected sum when the delivery reports
    // back.
    dels.put(id, new Integer(digest));
    IDelivery del = address.post(id, "LoadTest", letters, true);
    del.addDeliveryListener(new DeliveryListener1()); 
}
/**
 * Writes a two byte header, the seed and a seeded pseudo-random body.
 * Returns the sum of the body bytes.
 */
public static int writeRandom(OutputStream os, int seed) throws IOException {
    int count = 0;
    // Only the low byte is kept because the seed is written as a single byte and read back with
    // read(); a seed of -1 becomes 255.
    seed &= 0x00FF;
    Random rand = new Random(seed);
    os.write(0);
    os.write(10);
    os.write(seed);
    // Body length falls between 0 and 499999 bytes, decided wholly by the seed.
    int length = Math.abs(rand.nextInt()) % 500000;
    for (int i=0; i<length; i++) {
        int b = rand.nextInt();
        os.write(b & 0x00FF);
        count += (b & 0x00FF);
    }
    return count;
}

/**
 * Checks a stream written by writeRandom and returns the sum of its body bytes.
 */
public static int readRandom(InputStream is, String errorMessage) throws IOException {
    int count = 0;
    int first = is.read();
    if (first != 0)
        throw new IOException("Start corrupt (" + first + "): " + errorMessage);
    int second = is.read();
    if (second != 10)
        throw new IOException("Second corrupt(" + second + "): " + errorMessage);
    int seed = is.read();
    Random rand = new Random(seed);
    int length = Math.abs(rand.nextInt()) % 500000;
    for (int i = 0; i < length; i++) {
        final int b = rand.nextInt();
        count += (b & 0x00FF);
        // At end of stream read() returns -1, which never matches a byte value of 0 to 255, so a
        // truncated file fails here.
        int c = is.read();
        if (c != (b & 0x00FF))
            throw new IOException("Midfile corrupt(" + c + "/" + (b & 0x00FF) + "@" + i + "/" + length + "): " + errorMessage);
    }
    // Trailing bytes after the expected body also count as corruption.
    if (is.read() != -1)
        throw new IOException("File not ended: " + errorMessage);
    return count;
}

protected abstract static class BaseDeliveryListener implements IDeliveryListener {
    public void deliveryChanged( IDelivery delivery ) {
        final int status = delivery.getStatus();
        // Status SENT is passed over; every other status change goes to delChanged.
        if (status != IDelivery.SENT)
            delChanged(delivery);
    }

    public abstract void delChanged(IDelivery delivery);

}

private static class DeliveryListener1 extends BaseDeliveryListener {
    public void delChanged( IDelivery delivery ) {
        printTime();
        System.err.println(delivery.getDeliveryId());
        // Nothing is printed on success; only a missing result, a missing expected value or a
        // mismatch is reported.
        Integer result = (Integer)delivery.getResult();
        if (result == null) 
            System.err.println("Failed (no result)");
        else {
            Integer testResult = (Integer)dels.get(delivery.getDeliveryId());
            if (testResult == null) 
                System.err.println("Failed (no expected result)");
            else if (!result.equals(testResult))
                System.err.println("Failed (mismatched result): "+delivery.getDeliveryId());
        }
    }
}
    public static class LetterBox1 implements ILetterBox {
        int test = 1;
        
        /**
         * Sums every letter's body; on an IOException the trace is printed and the partial sum is
         * returned, which then fails the sender's comparison.
         */
        public Serializable delivery(InetAddress sender, String deliveryId, String type, ILetter[] letters) {
            int digest = 0;
            try {
                System.err.print(".");
                for (int index=0; index<letters.length; index++){
                    InputStream is = letters[index].getInputStream();
                    try {
                        digest += readRandom (is, letters[index].getId());
                    } finally {
                        is.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace(System.err);
            }
            return new Integer(digest);
        }
    }

    private static long lastTime;
    private static long totalTime;
    private static long countTime;

    private static void printTime () {
        final long currentTime = System.currentTimeMillis();
        // The first call sets lastTime to now, so its interval is 0.
        if (countTime == 0) {
            lastTime = currentTime;
            totalTime = 0;
        }
        
        long diff = currentTime - lastTime;
        totalTime += diff;
        countTime++;
        // Prints the last interval in seconds, the mean interval over all calls and the current
        // milliseconds; calls at 0, 2000 and 6000 ms give a mean on the third of (0+2+4)/3 = 2.0.
        System.err.println ("Time: "+(diff/1000.0F)+" "+(totalTime/(float)countTime/1000.0F)+" "+currentTime);
        lastTime = currentTime;
    }
}
