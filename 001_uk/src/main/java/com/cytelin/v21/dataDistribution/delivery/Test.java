package com.cytelin.v21.dataDistribution.delivery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.xml.DOMConfigurator;

import uk.co.calvanex.system.error.VException;

/**
 * Test class for PostOffice.
 * <p>
 * usage: java com.cytelin.v21.dataDistribution.delivery.Test 127.0.0.1 127.0.0.1
 * </p>
 */
public class Test {
    private static Map dels = Collections.synchronizedMap(new HashMap());

    /**
     * Main method
     *
     * @param args Command-line arguments.
     * @throws Exception Failure to test.
     */
    public static void main(String[] args) throws Exception {
        DOMConfigurator.configure("log4j.xml");

        IPostOffice po = PostOfficeFactory.getInstance();
        if (args.length != 0) {
            //  Server
            for (int i = 0; i < args.length; i++) {
                server(args[i]);
            }
        } else {
            //  Client
            client();
        }

        po.start();
        while (true)
            Thread.sleep(10000000L);
    }

    /**
     * Set-up letter boxes waiting for letters from test server.
     */
    public static void client() throws Exception {
        IPostOffice po = PostOfficeFactory.getInstance();
        IAddress address = po.findLocalAddress();
        address.addLetterBox("Test1", new LetterBox1());
        address.addLetterBox("Test2", new LetterBox2());
        address.addLetterBox("Test3", new LetterBox3());
        address.addLetterBox("Test5", new LetterBox5());
        address.addLetterBox("Test6", new LetterBox6());
        address.addLetterBox("Test7", new LetterBox7());
        LetterBox1 lb8 = new LetterBox1();
        lb8.test = 8;
        address.addLetterBox("Test8", lb8);
    }

    /**
     * Run test server.
     *
     * @param target Ip address or DNS name of the client.
     * @throws Exception Failure to test.
     */
    public static void server(String target) throws Exception {
        InetAddress inet = InetAddress.getByName(target);
        IPostOffice po = PostOfficeFactory.getInstance();
        IAddress address = po.findAddress(inet);

        //  Test1:  Sending simple letters and checking results.
        Random random = new Random(585858);
        for (int i = 0; i < 10; i++) {
            int digest = 0;
            int length = Math.abs(random.nextInt()) % 5;
            File[] files = new File[length];
            ILetter[] letters = new ILetter[length];
            for (int j = 0; j < length; j++) {
                files[j] = new File("Test" + (i * 5 + j) + ".dat");
                if (files[j].exists())
                    System.err.println("Already exists: " + files[j]);
                OutputStream os = new FileOutputStream(files[j]);
                digest += writeRandom(os, random.nextInt());
                os.close();
                letters[j] = LetterFactory.getFileLetter(files[j]);
            }
            String id = target + " Test1_" + i;
            dels.put(id, new Integer(digest));
            IDelivery del = address.post(id, "Test1", letters, true);
            del.addDeliveryListener(new DeliveryListener1());
        }

        //  Test2:  Check null return.
        IDelivery del = address.post(target + " Test2_1", "Test2", new ILetter[0], true);
        del.addDeliveryListener(new DeliveryListener2());

        //  Test4:  Failure due to non-existant letter box.
        del = address.post(target + " Test4_1", "NoLetterBoxOnTarget", new ILetter[0], true);
        del.addDeliveryListener(new DeliveryListenerX("4"));

        //  Test5:  Check for synchronous delivery.  (Both deliveries share the id Test5_1.)
        IDeliveryListener delList5 = new DeliveryListenerX("5");
        del = address.post(target + " Test5_1", "Test5", new ILetter[0], true);
        del.addDeliveryListener(delList5);
        del = address.post(target + " Test5_1", "Test5", new ILetter[0], true);
        del.addDeliveryListener(delList5);

        //  Test6:  Check ordering of synchronous deliveries (same target).
        ILetter let6 = LetterFactory.getLetter("Test6Letter", "Test6");
        IDeliveryListener del6Listener = new DeliveryListener6();
        del = address.post(target + " Test6_1", "Test6", new ILetter[]{let6}, true);
        del.addDeliveryListener(del6Listener);
        del = address.post(target + " Test6_2", "Test6", new ILetter[]{let6}, true);
        del.addDeliveryListener(del6Listener);
        del = address.post(target + " Test6_3", "Test6", new ILetter[0], true);
        del.addDeliveryListener(del6Listener);

        //  Test7: Check error resuming after failure (same target).
        IDeliveryListener del7Listener = new DeliveryListener7();
        del = address.post(target + " Test7_1", "Test7", new ILetter[0], true);
        del.addDeliveryListener(del7Listener);
        del = address.post(target + " Test7_2", "Test7", new ILetter[0], true);
        del.addDeliveryListener(del7Listener);
        del = address.post(target + " Test7_3", "Test7", new ILetter[0], true);
        del.addDeliveryListener(del7Listener);

        //  Test8: Un-zipping and check file.
        OutputStream os = new FileOutputStream("Test8");
        int digest = writeRandom(os, random.nextInt());
        os.close();
        ILetter[] letters = new ILetter[1];
        InputStream fis = new BufferedInputStream(new FileInputStream("Test8"));
        letters[0] = po.createLetter("Test8", fis);
        fis.close();
        dels.put(target + " Test8_1", new Integer(digest));
        del = address.post(target + " Test8_1", "Test8", letters, true);
        del.addDeliveryListener(new DeliveryListener8());

        //  Test3:  Timeout.
        del = address.post(target + " Test3_1", "Test3", new ILetter[0], true);
        del.addDeliveryListener(new DeliveryListenerX("3"));
    }

    /**
     * Write a file with 'random' content.
     *
     * @param os   OutputStream to write.
     * @param seed Random number seed.
     * @returns The checksum for this file.
     * @throws IOException Failure to write.
     */
    private static int writeRandom(OutputStream os, int seed) throws IOException {
        int count = 0;
        seed &= 0xff;
        Random rand = new Random(seed);
        os.write(0);
        os.write(10);
        os.write(seed);
        int length = Math.abs(rand.nextInt()) % 5000;
        for (int i = 0; i < length; i++) {
            int b = rand.nextInt();
            os.write(b & 0xff);
            count += b & 0xff;
        }
        return count;
    }

    /**
     * Read a file with 'random' content, returning the checksum.
     * Throws IOException if not same a that produced by writeRandom().
     *
     * @param is InputStream to read from.
     * @throws IOException File was corrupted/incorrect.
     */
    private static int readRandom(InputStream is) throws IOException {
        int count = 0;
        if (is.read() != 0 || is.read() != 10)
            throw new IOException("Not correct");
        int seed = is.read();
        Random rand = new Random(seed);
        int length = Math.abs(rand.nextInt()) % 5000;
        for (int i = 0; i < length; i++) {
            int b = rand.nextInt();
            count += b & 0xff;
            if (is.read() != (b & 0xff)) {
                System.err.println(i + " " + length);
                throw new IOException("Not correct");
            }
        }
        if (is.read() != -1)
            throw new IOException("File not ended");
        return count;
    }

    /**
     * Base class for test delivery listeners.
     */
    protected static abstract class BaseDeliveryListener implements IDeliveryListener {
        /**
         * Delivery changed so call delChanged() unless the status is SENT.
         *
         * @param delivery IDelivery that finished.
         */
        public void deliveryChanged(IDelivery delivery) {
            if (delivery.getStatus() != IDelivery.SENT) {
                delChanged(delivery);
            }
        }

        /**
         * Delivery changed state. This is called for all state changes except status SENT.
         *
         * @param delivery IDelivery that finished.
         */
        public abstract void delChanged(IDelivery delivery);
    }

    /**
     * Delivery listener for printing only the test number to System.err
     */
    private static class DeliveryListenerX extends BaseDeliveryListener implements IDeliveryListener {
        private String test;

        /**
         * Create base delivery listener.
         *
         * @param test Test name for logging.
         */
        public DeliveryListenerX(String test) {
            this.test = test;
        }

        /**
         * Delivery finished so print test number.
         *
         * @param delivery IDelivery that finished.
         */
        public void delChanged(IDelivery delivery) {
            System.err.print(test + ".");
        }
    }

    /**
     * Delivery listener for Test1. Test content of returned object.
     */
    private static class DeliveryListener1 extends BaseDeliveryListener {

        public void delChanged(IDelivery delivery) {
            System.err.print("1.");
            //  Check that returned object matches checksum.
            Integer integer = (Integer) delivery.getResult();
            if (integer == null) {
                System.err.println("Failed (no result)");
                return;
            }
            Integer expectedResult = (Integer) dels.get(delivery.getDeliveryId());
            if (expectedResult == null) {
                System.err.println("Failed (no expected result)");
                return;
            }
            if (!integer.equals(expectedResult))
                System.err.println("Failed (mismatched result): " + delivery.getDeliveryId());
        }
    }

    /**
     * Delivery listener for Test2. Test must return null.
     */
    private static class DeliveryListener2 extends BaseDeliveryListener {
        /**
         * Delivery finished so check result is null.
         *
         * @param delivery IDelivery that finished.
         */
        public void delChanged(IDelivery delivery) {
            System.err.print("2.");
            if (delivery.getResult() != null)
                System.err.println("Failed (non-null result)");
        }
    }

    /**
     * Delivery listener for Test6. Confirm returned results are in correct order.
     */
    private static class DeliveryListener6 extends BaseDeliveryListener {
        int count = 0;

        public void delChanged(IDelivery delivery) {
            System.err.print("6.");
            ++count;
            if (!delivery.getDeliveryId().endsWith("Test6_" + count))
                System.err.println("Out of order/missing replies");
        }
    }

    /**
     * Delivery listener for Test7. Confirm returned results are in correct order,
     * alternating failure and succes.
     */
    private static class DeliveryListener7 extends BaseDeliveryListener {
        boolean flip = false;

        public void delChanged(IDelivery delivery) {
            System.err.print("7.");
            int status = delivery.getStatus();
            if (status != (flip ? IDelivery.REFUSED : IDelivery.SUCCESS))
                System.err.println("Wrong status: " + status);
            flip = !flip;
        }
    }

    /**
     * Delivery listener for Test8 which checks the returned checksum.
     */
    private static class DeliveryListener8 extends BaseDeliveryListener {
        public void delChanged(IDelivery delivery) {
            System.err.print("8.");

            //  Check that returned object matches checksum.
            Integer integer = (Integer) delivery.getResult();
            if (integer == null) {
                System.err.println("Failed (no result)");
                return;
            }
            Integer expectedResult = (Integer) dels.get(delivery.getDeliveryId());
            if (expectedResult == null) {
                System.err.println("Failed (no expected result)");
                return;
            }
            if (!integer.equals(expectedResult))
                System.err.println("Failed (mismatched result): " + delivery.getDeliveryId());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Client letter boxes
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Letter box for receiving Test1.
     */
    public static class LetterBox1 implements ILetterBox {
        int test = 1;

        /**
         * Letters have been delivered so open and verify checksum.
         *
         * @param sender    Address of the sender.
         * @param type      Letterbox type required to process letters.
         * @param letters   Array of letters received.
         * @return Serializable to return, or <code>null</code>
         */
        public Serializable delivery(InetAddress sender, String deliveryId,
                                     String type, ILetter[] letters) {
            int digest = 0;
            try {
                System.err.print("" + test + ".");
                for (int index = 0; index < letters.length; index++) {
                    InputStream is = letters[index].getInputStream();
                    try {
                        digest += readRandom(is);
                    } finally {
                        is.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new Integer(digest);
        }
    }

    /**
     * Letter box for receiving Test2.
     */
    public static class LetterBox2 implements ILetterBox {
        /**
         * Letters have been delivered; nothing is returned.
         *
         * @param sender    Address of the sender.
         * @param type      Letterbox type required to process letters.
         * @param letters   Array of letters received.
         * @return Serializable to return, or <code>null</code>
         */
        public Serializable delivery(InetAddress sender, String deliveryId,
                                     String type, ILetter[] letters) {
            System.err.print("2.");
            return null;
        }
    }

    /**
     * Letter box for receiving Test3. Delay for longer that expected delivery timeout.
     */
    public static class LetterBox3 implements ILetterBox {
        /**
         * Letters have been delivered so wait before returning.
         *
         * @param sender    Address of the sender.
         * @param type      Letterbox type required to process letters.
         * @param letters   Array of letters received.
         * @return Serializable to return, or <code>null</code>
         */
        public Serializable delivery(InetAddress sender, String deliveryId,
                                     String type, ILetter[] letters) {
            System.err.print("3.");
            try {
                Thread.sleep(30000);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    /**
     * Letter box for receiving Test5. Check that duplicate ids are never delivered
     * to the same letter box.
     */
    public static class LetterBox5 implements ILetterBox {
        boolean received = false;

        /**
         * Letters have been delivered so report a repeated delivery.
         *
         * @param sender    Address of the sender.
         * @param type      Letterbox type required to process letters.
         * @param letters   Array of letters received.
         * @return Serializable to return, or <code>null</code>
         */
        public Serializable delivery(InetAddress sender, String deliveryId,
                                     String type, ILetter[] letters) {
            System.err.print("5.");
            if (received)
                System.err.println("Already received");
            received = true;
            return null;
        }
    }

    /**
     * Letter box for receiving Test6. Checks the content of the received letter.
     */
    public static class LetterBox6 implements ILetterBox {
        /**
         * Letters have been delivered so check the content of the first one (if any).
         *
         * @param sender    Address of the sender.
         * @param type      Letterbox type required to process letters.
         * @param letters   Array of letters received.
         * @return Serializable to return, or <code>null</code>
         */
        public Serializable delivery(InetAddress sender, String deliveryId,
                                     String type, ILetter[] letters)
                throws VException {
            try {
                System.err.print("6.");
                if (letters.length > 0) {
                    ObjectInputStream ois = new ObjectInputStream(letters[0].getInputStream());
                    String line = (String) ois.readObject();
                    ois.close();
                    if (!line.equals("Test6"))
                        System.err.println("Wrong content");
                }
                return null;
            } catch (IOException ioe) {
                throw new VException("", ioe);
            } catch (ClassNotFoundException cnfe) {
                throw new VException("", cnfe);
            }
        }
    }

    /**
     * Letter box for receiving Test7. Throw exception every second time.
     */
    public static class LetterBox7 implements ILetterBox {
        boolean received = false;

        /**
         * Letters have been delivered so throw error the second time.
         *
         * @param sender    Address of the sender.
         * @param type      Letterbox type required to process letters.
         * @param letters   Array of letters received.
         * @return Serializable to return, or <code>null</code>
         */
        public Serializable delivery(InetAddress sender, String deliveryId,
                                     String type, ILetter[] letters)
                throws VException {
            System.err.print("7.");
            if (received) {
                received = false;
                throw new VException("Error");
            }
            received = true;
            return null;
        }
    }
}
