/*
 * Shows a window with one button per application listed in a properties file, and reports the
 * user's choice as the process exit status. getConfig reads the file named by the config system
 * property, or a fixed default path, and fills the names, timeout and default choice that init
 * uses to build the frame. Clicking a button, or releasing Enter on it, exits with that button's
 * 1-based position; closing the window exits with 0. A Timer thread started after the frame is
 * shown exits with the configured default once the timeout passes, so the process ends even
 * without input.
 */
package uk.co.calvanex.util.programs;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class BSmenu extends JApplet implements ActionListener, WindowListener, KeyListener {
    private JFrame frame = new JFrame();
    private JButton[] button;
    private JPanel panel = new JPanel();
    private String[] demos;
    private int nrDemos;
    /**
     * Milliseconds to wait before the Timer exits with defaultValue; set by getConfig.
     */
    private long timeout;
    private static final int DEFAULT_TIMEOUT = 30;
    private String config;
    private static final String DEFAULT_CONFIG = "/beanstore/libs/menu.properties";
    /**
     * Exit status used on timeout; stays 0 unless menu.default is set.
     */
    private int defaultValue = 0;

    public static void main(String[] args) {
        new BSmenu();
    }

    public BSmenu() {
        // Calling init here lets main run the menu as a plain application, outside an applet
        // container.
        init();
    }

    public void init() {
        super.init();
        // getConfig must run first because it fills demos, timeout and defaultValue. A result of 0
        // means there was no file or no applications.
        nrDemos = getConfig();
        if (nrDemos > 0) {
            frame.setTitle("Beanstore Demo Menu");
            frame.addWindowListener(this);
            frame.setLocation(200, 200);
            // One column with a row per application and 20-pixel gaps; the empty border adds 30
            // pixels above and below and 100 on each side.
            panel.setLayout(new GridLayout(nrDemos, 1, 20, 20));
            panel.setBorder(new EmptyBorder(30, 100, 30, 100));
            frame.getContentPane().add(panel);
            frame.setResizable(false);
            button = new JButton[nrDemos];
            for (int i = 0; i < nrDemos; i++) {
                button[i] = new JButton(demos[i]);
                button[i].setBorder(new BevelBorder(BevelBorder.RAISED));
                button[i].addActionListener(this);
                button[i].addKeyListener(this);
                panel.add(button[i]);
            }
            frame.pack();
            frame.show();
            // The countdown starts only once the frame is visible. It is never cancelled, because
            // a choice exits the process before the countdown ends.
            new Timer(timeout).start();
        } else {
            // With nothing to show, the process ends at once with status 0, the same status as
            // closing the window.
            System.out.println("No demo applications configured - exiting with code 0");
            System.exit(0);
        }
    }

    public synchronized void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        for (int i = 0; i < nrDemos; i++) {
            if (source.equals(button[i])) {
                // Using i + 1 keeps status 0 free for closing the window, so the first button
                // exits with 1.
                System.exit(i + 1);
            }
        }
    }

    public void close() {
        frame.dispose();
    }

    public void windowClosing(WindowEvent e) {
        close();
        System.exit(0);
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        // Only releasing Enter on a focused button selects it; other keys are ignored.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            for (int i = 0; i < nrDemos; i++) {
                if (e.getSource().equals(button[i])) {
                    System.exit(i + 1);
                }
            }
        }
    }

    protected int getConfig() {
        Properties spProperties = new Properties();
        // The config system property overrides DEFAULT_CONFIG when it is set and non-empty.
        config = System.getProperty("config");

        if (config == null || config.equals(""))
            config = DEFAULT_CONFIG;
        try {
            spProperties.load(new FileInputStream(config));
        }
        catch (IOException fnf) {
            System.out.println("Unable to find menu.properties - launching default application");
            return 0;
        }
        String timeoutSt = spProperties.getProperty("menu.timeout");
        // menu.timeout is in seconds, so 15 gives 15000 milliseconds. A non-numeric value throws
        // NumberFormatException out of init.
        if (timeoutSt != null && !timeoutSt.equals(""))
            timeout = new Long(timeoutSt).longValue() * 1000;
        else
            timeout = new Long(DEFAULT_TIMEOUT).longValue() * 1000;

        System.out.println("Menu timeout is " + timeout / 1000 + " seconds");

        String apps = spProperties.getProperty("menu.applications");
        if (apps != null && !apps.equals("")) {
            // StringTokenizer drops empty entries and keeps surrounding spaces, so a,,b yields two
            // labels, and a, b yields a and a label that starts with a space.
            StringTokenizer st = new StringTokenizer(apps, ",");
            demos = new String[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                demos[i++] = st.nextToken();
                System.out.println("Application " + i + ": " + demos[i - 1]);
            }

            System.out.println("Configured " + i + " applications");

            String defaultApp = spProperties.getProperty("menu.default");
            if (defaultApp == null || defaultApp.equals("")) {
                System.out.println("No default configured");
            } else {
                // menu.default is read only when applications are listed; a non-numeric value
                // throws NumberFormatException.
                defaultValue = new Integer(defaultApp).intValue();
            }
            // The returned count sizes both the button array and the grid rows.
            return i;
        }
        return 0;
    }

    private class Timer extends Thread {
        /**
         * The no-argument constructor keeps this 10-second value; init always passes the
         * configured timeout.
         */
        long timeout = 10000;

        public Timer() {
        }

        public Timer(long timeout) {
            this.timeout = timeout;
        }

        public void run() {
            try {
                // An interrupt ends the wait early, and the thread still exits with the default
                // status.
                sleep(timeout);
            }
            catch (InterruptedException ie) {
            }
            catch (ThreadDeath td) {
            }
            System.exit(defaultValue);
        }
    }
}
