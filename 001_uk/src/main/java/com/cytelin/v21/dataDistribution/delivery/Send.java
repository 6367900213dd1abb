package com.cytelin.v21.dataDistribution.delivery;

import com.cytelin.v21.dataDistribution.delivery.impl.IdGen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;

import org.apache.log4j.xml.DOMConfigurator;

import uk.co.calvanex.system.error.VException;

/**
 * Utility for sending letters from the command-line.
 * <p>
 * usage: java com.cytelin.v21.dataDistribution.delivery.Send [any argument copies received letters]
 * </p>
 */
public class Send {
    private static IPostOffice po;
    private static IDeliveryListener delListener;
    private static PrintStream out = System.out;
    private static File dir;
    private static boolean copy = true;

    /**
     * Main method
     *
     * @param args Command-line arguments.
     * @throws Exception Failure to test.
     */
    public static void main(String[] args) throws Exception {
        copy = args.length > 0;
        DOMConfigurator.configure("log4j.xml");

        startPo();

        BufferedReader rd = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            try {
                String line = rd.readLine();
                // End of input behaves like "exit"
                if (line == null) {
                    System.exit(0);
                }
                line = line.trim();
                int i = line.indexOf(" ");
                if (line.equals("exit")) {
                    System.exit(0);
                } else if (i == -1) {
                    out.println("Error: expected space");
                    continue;
                }

                String target = line.substring(0, i);
                String file = line.substring(i + 1);
                String delId = null;

                i = file.indexOf(" ");
                if (i != -1) {
                    delId = file.substring(i + 1);
                    file = file.substring(0, i);
                }

                send(target, file, delId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Start the post office and attach delivery listener.
     */
    public static void startPo() throws Exception {
        dir = new File("data");
        dir.mkdirs();

        po = PostOfficeFactory.getInstance();
        IAddress localAddress = po.findLocalAddress();
        localAddress.addLetterBox("Send", new LetterBox());
        po.start();

        delListener = new DeliveryListener();
    }

    /**
     * Send a file to the specified server.
     *
     * @param target  Ip address or dns name of the server.
     * @param file    File to send.
     * @param delId   Delivery id or <code>null</code>.
     * @throws Exception File or IO problem.
     */
    public static void send(String target, String file, String delId) throws Exception {
        InetAddress inet = InetAddress.getByName(target);
        IAddress address = po.findAddress(inet);

        if (delId == null) {
            delId = "Send" + IdGen.next();
        }

        out.println("Sending: " + delId);

        File f = new File(file);
        if (!f.exists()) {
            out.println("No such file: " + f);
            return;
        }
        ILetter[] letters = new ILetter[1];
        if (!Boolean.getBoolean("com.cytelin.v21.datadistribution.distributor.gzipfileletters"))
            letters[0] = LetterFactory.getFileLetter(f, f.getName());
        else {
            InputStream is = new BufferedInputStream(new FileInputStream(f), 100000);
            try {
                letters[0] = po.createLetter(f.getName(), is);
            } finally {
                is.close();
            }
        }
        IDelivery del = address.post(delId, "Send", letters, true);
        del.addDeliveryListener(delListener);
    }

    /**
     * Check whether a file lies inside the given directory.
     *
     * @param base Directory.
     * @param file File to check.
     * @return <code>true</code> if file is inside base.
     * @throws IOException Failure to resolve the paths.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Delivery listener for printing results to System.out
     */
    private static class DeliveryListener implements IDeliveryListener {
        /**
         * Delivery finished.
         *
         * @param delivery IDelivery that finished.
         */
        public void deliveryChanged(IDelivery delivery) {
            if (delivery.getStatus() != IDelivery.SENT) {
                out.print(delivery.getDeliveryId() + ": ");
                out.println(delivery.getStatus() == IDelivery.SUCCESS ?
                        "SUCCESS" : "FAILED");
            }
        }
    }

    /**
     * Letterbox that copies the received letters to the data directory.
     */
    public static class LetterBox implements ILetterBox {
        /**
         * Letters have been delivered.
         *
         * @param sender    Address of the sender.
         * @param deliveryId Delivery id.
         * @param type      Letterbox type required to process letters.
         * @param letters   Array of letters received.
         * @throws VException Failed to process letters.
         * @returns Serializable to return, or <code>null</code>
         */
        public Serializable delivery(InetAddress sender, String deliveryId,
                                     String type, ILetter[] letters)
                throws VException {

            try {
                if (copy) {
                    File file = new File(dir, letters[0].getId());
                    if (!isWithin(dir, file)) {
                        throw new IOException("Letter id does not name a file in " + dir + ": " + letters[0].getId());
                    }
                    InputStream is = letters[0].getInputStream();
                    try {
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                        try {
                            for (int i = is.read(); i != -1; i = is.read()) {
                                os.write(i);
                            }
                        } finally {
                            os.close();
                        }
                    } finally {
                        is.close();
                    }
                }
                out.println("Received: " + letters[0].getId());

                return null;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw new VException("", ioe);
            }
        }
    }
}
