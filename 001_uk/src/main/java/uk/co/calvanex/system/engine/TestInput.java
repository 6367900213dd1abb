/*
 * Gives an applet bean and a set of static methods over the test input manager of the shared
 * instance. start() opens the configured input file once, and destroy() closes it only if this
 * applet opened it. Each static read, write, prompt and message method forwards its arguments
 * unchanged to the same manager.
 */
package uk.co.calvanex.system.engine;

import java.io.IOException;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IText;
import uk.co.calvanex.system.iface2.ITestInputManager;

public class TestInput extends BasicApplet {

    /**
     * The manager is looked up once, when the class is loaded, from the shared instance, so every
     * TestInput applet and every static caller uses that one manager whatever the current thread's
     * instance is.
     */
    private static ITestInputManager testInputManager = TestInputManagerFactory.findTestInputManager(SharedInstance.sharedInstance);
    
    private String inputFileName;
    private boolean started;

    /* Get InputFileName Property */
    public String getInputFileName() {
        return inputFileName;
    }
    /* Set InputFileName Property */
    public void setInputFileName(String value) {
        this.inputFileName = value;
    }

    public void start() {
        super.start();
        // A null file name means no file is opened; the started flag keeps a repeated start() from
        // opening the file again.
        if ((inputFileName != null) && !started) {
            testInputManager.openFile(inputFileName);
            this.started = true;
        }
    }

    public void destroy() {
        super.destroy();
        // Only an applet that opened the file in start() closes it, so an applet with no file name
        // leaves the manager's file alone.
        if (started) {
            testInputManager.closeFile();
        }
    }

    /* **********************************************************************
       *               Functions that read and write to files               *
       ********************************************************************** */
    public static void writeOutputFile(IInput inp) {
        testInputManager.writeOutputFile(inp);
    }
    public static void writeRetcode(String name,int retcode,String formatName) {
        testInputManager.writeRetcode(name,retcode,formatName);
    }
    public static void writeIndex(String name,int index) {
        testInputManager.writeIndex(name,index);
    }
    public static void writePanelCardChange(String panel,String card) {
        testInputManager.writePanelCardChange(panel,card);
    }
    public static void writeIndexes(String name,int[] indexes) {
        testInputManager.writeIndexes(name,indexes);
    }
    /**
     * The input is read from the manager's open file, and the sources and picture are passed
     * through unchanged.
     */
    public static IInput readInputFile(Vector sources,Picture picture) {
        return testInputManager.readInputFile(sources,picture);
    }
    /**
     * The wait flag goes to the manager unchanged; I/O failures reach the caller as IOException.
     */
    public static int readRetcode(String name,boolean wait) throws IOException {
        return testInputManager.readRetcode(name,wait);
    }
    public static int readIndex(String name) throws IOException {
        return testInputManager.readIndex(name);
    }
    public static int[] readIndexes(String name) throws IOException {
        return testInputManager.readIndexes(name);
    }
    public static void setPrompt(IText prompt) {
        testInputManager.setPrompt(prompt);
    }
    public static void setMessage(String formatDirectory,String message) {
        testInputManager.setMessage(formatDirectory,message);
    }
    public static boolean isFileOpen() {
        return testInputManager.isFileOpen();
    }

}
