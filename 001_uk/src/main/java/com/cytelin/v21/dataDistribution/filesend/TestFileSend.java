/*
 * Runs an end-to-end check of file sending against a live standalone instance. main starts the
 * instance and post office, and then runs the script only when a base directory is given. The
 * script stages file additions and removals into named file deliveries through FileSendHelper,
 * sends each delivery to a target through a routing table, and records which files must or must
 * not exist below the base directory. check then polls the disk until every recorded expectation
 * holds or a time limit passes. Expectations pile up across the whole script, so each check also
 * re-verifies the outcome of every earlier send.
 */
package com.cytelin.v21.dataDistribution.filesend;

import com.cytelin.v21.dataDistribution.delivery.IPostOffice;
import com.cytelin.v21.dataDistribution.delivery.PostOfficeFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.calvanex.system.engine.PosEngineFactory;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IServiceManager;
import uk.co.calvanex.system.viewer.browser.Loader;

public class TestFileSend {

    /**
     * Maps each expected file to the text its first line must equal; the File keys match across
     * calls because File equality compares paths.
     */
    private Map existsFiles = new HashMap();
    /**
     * Files that must be absent; this may hold the same path more than once, which only repeats
     * its check.
     */
    private List nonExistsFiles = new ArrayList();

    /**
     * Set only by main when one argument is given; while null, makeFile builds paths relative to
     * the working directory.
     */
    private File baseDir;


    /**
     * start runs before the test so services and the post office are up when deliveries are sent;
     * with no argument the instance just runs.
     */
    public static void main(final String[] args) throws Exception {

        TestFileSend tfs = new TestFileSend();

        tfs.start();

        if (args.length == 1) {
            tfs.baseDir = new File(args[0]);
            tfs.test();
        }

        // Keeps the process alive after testing; main never returns normally.
        while (true) {
            Thread.sleep(100000);
        }

    }

    public void test() throws Exception {

        addFile("TestFileSend1", "images/cat.jpg", "cat1");
        addFile("TestFileSend1", "images/dog.jpg", "dog1");
        addFile("TestFileSend1", "images/cheese.jpg", "cheese1");

        // Arguments are the staged delivery name, a delivery id, the delivery type, the routing
        // table and the target; files land under <target>/filesend/ in the base directory.
        sendDelivery("TestFileSend1", "TFS1", "FileSend", "TestRoute", "till1a");

        existsFile("till1a/filesend/images/cat.jpg", "cat1");
        existsFile("till1a/filesend/images/dog.jpg", "dog1");
        existsFile("till1a/filesend/images/cheese.jpg", "cheese1");

        nonExistsFile("central/filesend/images/cat.jpg");
        nonExistsFile("store1/filesend/images/cat.jpg");
        nonExistsFile("till1b/filesend/images/cat.jpg");

        check();

        sendDelivery("TestFileSend1", "TFS2", "FileSend", "TestRoute", "till1b");

         existsFile("till1b/filesend/images/cat.jpg", "cat1");
         existsFile("till1b/filesend/images/dog.jpg", "dog1");
         existsFile("till1b/filesend/images/cheese.jpg", "cheese1");

         check();

         sendDelivery("TestFileSend1", "TFS3", "FileSend", "TestRoute", "store1");

         existsFile("store1/filesend/images/cat.jpg", "cat1");
         existsFile("store1/filesend/images/dog.jpg", "dog1");
         existsFile("store1/filesend/images/cheese.jpg", "cheese1");

         check();

         sendDelivery("TestFileSend1", "TFS4", "FileSend", "TestRoute", "central");

         existsFile("central/filesend/images/cat.jpg", "cat1");
         existsFile("central/filesend/images/dog.jpg", "dog1");
         existsFile("central/filesend/images/cheese.jpg", "cheese1");

         check();

         // Removals are staged like additions, here in a new delivery that holds only the removal.
         deleteFile("TestFileSend2", "images/cheese.jpg");

         sendDelivery("TestFileSend2", "TFS5", "FileSend", "TestRoute", "till1a");

         nonExistsFile("till1a/filesend/images/cheese.jpg");

         check();

         addFile("TestFileSend3", "images/cat.jpg", "cat2");
         deleteFile("TestFileSend3", "images/cheese.jpg");

         // With a null target, the expectations require all four sites to receive the change.
         sendDelivery("TestFileSend3", "TFS6", "FileSend", "TestRoute", null);

         existsFile("till1a/filesend/images/cat.jpg", "cat2");
         existsFile("till1b/filesend/images/cat.jpg", "cat2");
         existsFile("store1/filesend/images/cat.jpg", "cat2");
         existsFile("central/filesend/images/cat.jpg", "cat2");
         nonExistsFile("till1a/filesend/images/cheese.jpg");
         nonExistsFile("till1b/filesend/images/cheese.jpg");
         nonExistsFile("store1/filesend/images/cheese.jpg");
         nonExistsFile("central/filesend/images/cheese.jpg");

         check();

         addFile("TestFileSend4", "apples/red.jpg", "red_apple");
         addFile("TestFileSend4", "apple/green.gif", "green_apple");

         // For the ".store1" target the expectations require store1 and both tills to receive the
         // files, but not central.
         sendDelivery("TestFileSend4", "TFS7", "FileSend", "TestRoute", ".store1");

         existsFile("till1a/filesend/apples/red.jpg", "red_apple");
         existsFile("till1b/filesend/apples/red.jpg", "red_apple");
         existsFile("store1/filesend/apples/red.jpg", "red_apple");
         nonExistsFile("central/filesend/apples/red.jpg");
         existsFile("till1a/filesend/apple/green.gif", "green_apple");
         existsFile("till1b/filesend/apple/green.gif", "green_apple");
         existsFile("store1/filesend/apple/green.gif", "green_apple");
         nonExistsFile("central/filesend/apple/green.gif");

         check();

         // No files are staged under TestFileSend5 in this method, so this check only re-verifies
         // the earlier expectations.
         sendDelivery("TestFileSend5", "TFS8", "FileSend", "TestRoute", "till1a");

         check();

         deleteFile("TestFileSend6", "apples/red.jpg");

         sendDelivery("TestFileSend6", "TFS9", "FileSend", "TestRoute", "till1a");

         // No check follows directly; this expectation is first verified by the check after the
         // TestFileSend7 and TestFileSend8 sends.
         nonExistsFile("till1a/filesend/apples/red.jpg");

         addFile("TestFileSend7", "orange/blood.jpg", "Blood");
         // Interleaving adds between two deliveries checks that each staged file stays with its
         // own delivery.
         addFile("TestFileSend8", "pear/big.jpg", "Pear");
         addFile("TestFileSend7", "orange/satsuma.jpg", "Sat");

         sendDelivery("TestFileSend7", "TFS10", "FileSend", "TestRoute", "till1a");
         sendDelivery("TestFileSend8", "TFS11", "FileSend", "TestRoute", "till1b");

         existsFile("till1a/filesend/orange/blood.jpg", "Blood");
         existsFile("till1a/filesend/orange/satsuma.jpg", "Sat");
         nonExistsFile("till1a/filesend/pear/big.jpg");

         existsFile("till1b/filesend/pear/big.jpg", "Pear");
         nonExistsFile("till1b/filesend/orange/blood.jpg");
         nonExistsFile("till1b/filesend/orange/satsuma.jpg");

         check();

         addFile("TestFileSend9", "orange/blood2.jpg", "Blood2");
         // The same name is staged twice; only the later content, Blood3, is expected at the
         // target.
         addFile("TestFileSend9", "orange/blood2.jpg", "Blood3");

         sendDelivery("TestFileSend9", "TFS12", "FileSend", "TestRoute", "till1a");

         existsFile("till1a/filesend/orange/blood2.jpg", "Blood3");

         check();

         // Resending earlier deliveries to new targets must reproduce their files there while
         // leaving central without the TestFileSend7 and TestFileSend8 files.
         sendDelivery("TestFileSend7", "TFS13", "FileSend", "TestRoute", "till1b");
         sendDelivery("TestFileSend8", "TFS14", "FileSend", "TestRoute", "till1a");
         sendDelivery("TestFileSend9", "TFS15", "FileSend", "TestRoute", null);
         sendDelivery("TestFileSend7", "TFS16", "FileSend", "TestRoute", "store1");
         sendDelivery("TestFileSend8", "TFS17", "FileSend", "TestRoute", "store1");

         existsFile("till1a/filesend/orange/blood.jpg", "Blood");
         existsFile("till1b/filesend/orange/blood.jpg", "Blood");
         existsFile("store1/filesend/orange/blood.jpg", "Blood");

         existsFile("till1a/filesend/orange/blood2.jpg", "Blood3");
         existsFile("till1b/filesend/orange/blood2.jpg", "Blood3");
         existsFile("store1/filesend/orange/blood2.jpg", "Blood3");
         existsFile("central/filesend/orange/blood2.jpg", "Blood3");

         existsFile("till1a/filesend/orange/satsuma.jpg", "Sat");
         existsFile("till1b/filesend/orange/satsuma.jpg", "Sat");
         existsFile("store1/filesend/orange/satsuma.jpg", "Sat");

         existsFile("till1a/filesend/pear/big.jpg", "Pear");
         existsFile("till1b/filesend/pear/big.jpg", "Pear");
         existsFile("store1/filesend/pear/big.jpg", "Pear");

         nonExistsFile("central/filesend/orange/blood.jpg");
         nonExistsFile("central/filesend/orange/satsuma.jpg");
         nonExistsFile("central/filesend/pear/big.jpg");

         check();

         addFile("TestFileSend10", "bread", "Loaf of bread");

         // A different routing table is used here, and the expectation places the file under
         // till1b.
         sendDelivery("TestFileSend10", "TFS18", "FileSend", "RoutePtp", "10.0.0.4");

         existsFile("till1b/filesend/bread", "Loaf of bread");

         check();

         addFile("TestFileSend11", "iceCream.png", "Ice Cream");
         // Deleting the staged delivery discards iceCream.png, so only the file added afterwards
         // may arrive.
         deleteFileDelivery("TestFileSend11");
         addFile("TestFileSend11", "iceCream2.png", "Ice Cream2");

         sendDelivery("TestFileSend11", "TFS19", "FileSend", "TestRoute", "till1a");

         existsFile("till1a/filesend/iceCream2.png", "Ice Cream2");
         nonExistsFile("till1a/filesend/iceCream.png");

         check();

         System.err.println("---------------Testing finished------------------");

    }

    /**
     * Polls up to 120 times, 5000 ms apart (about 600 s in all), until both checks pass. It then
     * runs them once more with printing, so failures are reported without throwing and the script
     * carries on.
     */
    private void check() throws InterruptedException, IOException {
        for (int i = 0; i < 120; i++) {
            if ((checkPositive(false) && checkNegative(false))) {
                break;
            }
            Thread.sleep(5000);
        }
        checkPositive(true);
        checkNegative(true);
    }

    /**
     * Keeps going after the first mismatch so that every bad file is reported; the printed stack
     * trace shows which check call failed.
     */
    private boolean checkPositive(final boolean printResults) throws IOException {

        boolean allPresent = true;

        for (Iterator iter = existsFiles.keySet().iterator(); iter.hasNext();) {
            File file = (File) iter.next();

            String content = (String) existsFiles.get(file);

            if (!compare(file, content)) {
                allPresent = false;
                if (printResults) {
                    System.err.println("No/Bad file: " + file);
                    new Exception().printStackTrace(System.err);
                }
            }
        }
        return allPresent;
    }

    /**
     * Only the first line is compared. An empty file gives a null line and so counts as a
     * mismatch, and a read error is printed and also counts as a mismatch.
     */
    private boolean compare(File file, String content) throws IOException {

        if (!file.exists()) {
            return false;
        }

        try {

            // FileReader decodes with the platform default charset, the same one toInputStream
            // used to encode the content.
            BufferedReader fr = new BufferedReader(new FileReader(file));

            try {
                return content.equals(fr.readLine());

            } finally {
                fr.close();
            }

        } catch (IOException ioe) {
            ioe.printStackTrace(System.err);
            return false;
        }

    }

    /**
     * Returns true only when none of the listed files exist.
     */
    private boolean checkNegative(final boolean printResults) {

        boolean allPresent = true;

        for (Iterator iter = nonExistsFiles.iterator(); iter.hasNext();) {
            File file = (File) iter.next();

            if (file.exists()) {
                allPresent = false;
                if (printResults) {
                    System.err.println("Undead file: " + file);
                    new Exception().printStackTrace(System.err);
                }
            }
        }
        return allPresent;
    }

    /**
     * Builds the instance, registers it for this thread, and initialises services and then applets
     * from the started loader before the post office is started.
     */
    private void start() throws Exception {

        final IInstanceComponent instance = Instance.createNewInstance();
        InstanceThread.registerInstance(instance);

        final IServiceManager serviceManager = ServiceManagerFactory.findServiceManager(instance);
        final Loader loader = new Loader("standalone.phtm");
        loader.start();
        serviceManager.initializeServices(loader);

        PosEngineFactory.findPosEngine(instance).initializeApplets(loader);

        IPostOffice postOffice = PostOfficeFactory.getInstance();

        postOffice.start();

    }

    /**
     * The string content becomes the staged file's bytes.
     */
    public void addFile(final String fileDelivery, final String name, final String content) throws IOException, InterruptedException {
        FileSendHelper.addFile(fileDelivery, name, toInputStream(content));
    }

    public static void deleteFile(final String fileDelivery, final String name) throws IOException, InterruptedException {
        FileSendHelper.removeFile(fileDelivery, name);
    }

    public static void deleteFileDelivery(final String fileDelivery) throws IOException, InterruptedException {
        FileSendHelper.deleteFileDelivery(fileDelivery);
    }

    /**
     * Also drops any earlier absence expectation for the path, so the latest call wins; putting
     * the path again replaces its expected content.
     */
    private void existsFile(final String path, final String content) {
        existsFiles.put(makeFile(path), content);
        nonExistsFiles.remove(makeFile(path));
    }

    /**
     * Drops any earlier content expectation so that the path is checked only for absence.
     */
    private void nonExistsFile(final String path) {
        existsFiles.remove(makeFile(path));
        nonExistsFiles.add(makeFile(path));
    }

    /**
     * Paths in the script use '/', which is converted to the platform separator here.
     */
    private File makeFile(String path) {
        path = path.replace('/', File.separatorChar);
        File file = new File(baseDir, path);
        return file;
    }

    public static void sendDelivery(final String fileDelivery, final String deliveryId, final String deliveryType, final String routingTable, final String target) throws IOException, InterruptedException {
        FileSendHelper.sendDelivery(fileDelivery, deliveryId, deliveryType, routingTable, target);
    }

    /**
     * The writer is closed before toByteArray so that its buffered characters reach the byte
     * array. No newline is written, so readLine in compare returns the whole content.
     */
    private InputStream toInputStream(final String content) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Writer wt = new OutputStreamWriter(baos);
        wt.write(content);
        wt.close();
        return new ByteArrayInputStream(baos.toByteArray());
    }

}
