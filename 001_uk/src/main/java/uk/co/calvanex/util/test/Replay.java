/*
 * Drives an AWT application under test from a JUnit case by generating real input through
 * java.awt.Robot and waiting on events that ReplayHook collects. load must run first: it creates
 * the shared Robot, installs ReplayHook, then starts the application's main method in the same
 * JVM. Mouse actions find the target component by name across all frames and their owned windows,
 * move to its centre and press there; key actions type key codes or characters with any needed
 * modifier keys. Each action is reported to Monitor, and the waitFor methods block on ReplayHook's
 * focus and component-event queues until the named event arrives or the test fails with "Timeout".
 * All state is static, so every Replay instance in a JVM shares one robot, one mouse position and
 * one started flag.
 */
package uk.co.calvanex.util.test;

import com.sun.image.codec.jpeg.JPEGCodec;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import junit.framework.TestCase;

public abstract class Replay extends TestCase {

    /**
     * Default timeout in milliseconds for the overloads without one; the wait loops poll in slices
     * of a tenth of it, 3000 ms here.
     */
    public static final int TIMEOUT = 30000;

    private static boolean leftHandedMouse;

    /**
     * Set on the first load call and never cleared, so the application is started at most once per
     * JVM, even across test cases.
     */
    private static boolean started;

    /**
     * Target point in screen coordinates; mouseMove sets it, and search overwrites it in place
     * with the centre of the component it finds, so the following press lands on that centre.
     */
    private static Point mousePosition = new Point(0, 0);

    /**
     * Created in load; every input method goes through it, so calling them before load throws
     * NullPointerException.
     */
    private static Robot robot;

    public Replay(String name) {
        super(name);
    }

    public abstract void testReplay();

    /**
     * This method is used to load and start the Java application under test. The
     * first element of args names the application's main class, the remaining
     * elements are passed to its main method. Only the first call has any effect.
     *
     * @param args the main class name followed by the application's arguments
     */
    public void load(String args[]) {
        if (started)
            return;
        // Set before the try block, so a start that fails is not retried by a later call.
        started = true;
        try {
            Monitor.init(true);
            leftHandedMouse = Monitor.leftHandedMouse();
            robot = new Robot();
            // With auto-wait on, the robot waits for the event queue to go idle after each
            // generated event, so later searches see its effects.
            robot.setAutoWaitForIdle(true);
            // The hook is pushed before main runs so that the application's first windows and
            // focus changes already pass through it.
            ReplayHook.install();
            // For args {"app.Main", "-x"} this gives nargs {"-x"}; an empty args array makes the
            // size negative, and that exception, like any failure from main, is only printed.
            String nargs[] = new String[args.length - 1];
            System.arraycopy(args, 1, nargs, 0, nargs.length);
            // main is static, so invoke takes a null target; the String[] is wrapped in an
            // Object[] so it arrives as the single argument instead of being spread over the
            // varargs parameter.
            Class.forName(args[0]).getMethod("main", new Class[] { nargs
                    .getClass() }).invoke(null, new Object[] { nargs });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mouseMove(int x, int y) {
        // Only the robot moves here; nothing is reported to Monitor.
        mousePosition = new Point(x, y);
        robot.mouseMove(x, y);
    }

    /**
     * With listener true the press first waits up to about 30 s for a same-named component that
     * has a mouse or action listener.
     */
    public void mousePress(String name, int buttons, boolean listener) {
        mousePressImpl(name, buttons, listener);
        Monitor.addEvent(MouseEvent.MOUSE_PRESSED, name);
    }

    public void mouseRelease(String name, int buttons) {
        mouseReleaseImpl(name, buttons);
        Monitor.addEvent(MouseEvent.MOUSE_RELEASED, name);
    }

    /**
     * Calls mousePressImpl directly, so Monitor receives MOUSE_RELEASED and then MOUSE_CLICKED for
     * a click, but no MOUSE_PRESSED.
     */
    public void mouseClick(String name, int buttons, boolean listener) {
        mousePressImpl(name, buttons, listener);
        mouseRelease(name, buttons);
        Monitor.addEvent(MouseEvent.MOUSE_CLICKED, name);
    }

    public void keyPress(int keyCode) {
        robot.keyPress(keyCode);
        Monitor.addEvent(KeyEvent.KEY_PRESSED, keyCode);
    }

    public void keyRelease(int keyCode) {
        robot.keyRelease(keyCode);
        Monitor.addEvent(KeyEvent.KEY_RELEASED, keyCode);
    }

    /**
     * Reported as one KEY_TYPED entry rather than separate press and release entries.
     */
    public void keyType(int keyCode) {
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
        Monitor.addEvent(KeyEvent.KEY_TYPED, keyCode);
    }

    /**
     * Shift is held only around this one key.
     */
    public void keyType(int keyCode, boolean shift) {
        if (shift)
            robot.keyPress(KeyEvent.VK_SHIFT);
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
        if (shift)
            robot.keyRelease(KeyEvent.VK_SHIFT);
        Monitor.addEvent(KeyEvent.KEY_TYPED, keyCode);
    }

    /**
     * Only the Shift, Ctrl and Alt bits count; they are pressed in that order before the key and
     * released in the same order after it.
     */
    public void keyType(int keyCode, int modifiers) {
        if ((modifiers & InputEvent.SHIFT_MASK) != 0)
            robot.keyPress(KeyEvent.VK_SHIFT);
        if ((modifiers & InputEvent.CTRL_MASK) != 0)
            robot.keyPress(KeyEvent.VK_CONTROL);
        if ((modifiers & InputEvent.ALT_MASK) != 0)
            robot.keyPress(KeyEvent.VK_ALT);
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
        if ((modifiers & InputEvent.SHIFT_MASK) != 0)
            robot.keyRelease(KeyEvent.VK_SHIFT);
        if ((modifiers & InputEvent.CTRL_MASK) != 0)
            robot.keyRelease(KeyEvent.VK_CONTROL);
        if ((modifiers & InputEvent.ALT_MASK) != 0)
            robot.keyRelease(KeyEvent.VK_ALT);
        Monitor.addEvent(KeyEvent.KEY_TYPED, keyCode);
    }

    /**
     * Turns a character into a key code plus a Shift flag, then types it through keyType(int,
     * boolean).
     */
    public void keyType(char keyChar) {
        int keyCode = 0;
        boolean shift = false;
        // Digits and upper-case letters pass through as they are because VK_0 to VK_9 and VK_A to
        // VK_Z equal those characters; 'c' becomes VK_A + 2, which is VK_C, without Shift, while
        // 'C' gives the same code with Shift.
        if (keyChar >= '0' && keyChar <= '9')
            keyCode = keyChar;
        else if (keyChar >= 'a' && keyChar <= 'z')
            keyCode = KeyEvent.VK_A + keyChar - 'a';
        else if (keyChar >= 'A' && keyChar <= 'Z') {
            keyCode = keyChar;
            shift = true;
        } else {
            // Cases written as KeyEvent constants match because those constants equal the
            // characters they stand for, such as VK_COMMA and ','; the quoted cases map shifted or
            // other characters onto a key. Any character not listed leaves keyCode 0 without
            // Shift.
            switch (keyChar) {
            case KeyEvent.VK_BACK_SPACE:
                keyCode = KeyEvent.VK_BACK_SPACE;
                break;
            case KeyEvent.VK_TAB:
                keyCode = KeyEvent.VK_TAB;
                break;
            case KeyEvent.VK_ENTER:
                keyCode = KeyEvent.VK_ENTER;
                break;
            case KeyEvent.VK_SPACE:
                keyCode = KeyEvent.VK_SPACE;
                break;
            case KeyEvent.VK_COMMA:
                keyCode = KeyEvent.VK_COMMA;
                break;
            case '<':
                keyCode = KeyEvent.VK_COMMA;
                shift = true;
                break;
            case KeyEvent.VK_MINUS:
                keyCode = KeyEvent.VK_MINUS;
                break;
            case '_':
                keyCode = KeyEvent.VK_MINUS;
                shift = true;
                break;
            case KeyEvent.VK_PERIOD:
                keyCode = KeyEvent.VK_PERIOD;
                break;
            case '>':
                keyCode = KeyEvent.VK_PERIOD;
                shift = true;
                break;
            case KeyEvent.VK_SLASH:
                keyCode = KeyEvent.VK_SLASH;
                break;
            case '?':
                keyCode = KeyEvent.VK_SLASH;
                shift = true;
                break;
            case KeyEvent.VK_OPEN_BRACKET:
                keyCode = KeyEvent.VK_OPEN_BRACKET;
                break;
            case '{':
                keyCode = KeyEvent.VK_OPEN_BRACKET;
                shift = true;
                break;
            case KeyEvent.VK_BACK_SLASH:
                keyCode = KeyEvent.VK_BACK_SLASH;
                break;
            case '|':
                keyCode = KeyEvent.VK_BACK_SLASH;
                shift = true;
                break;
            case KeyEvent.VK_CLOSE_BRACKET:
                keyCode = KeyEvent.VK_CLOSE_BRACKET;
                break;
            case '}':
                keyCode = KeyEvent.VK_CLOSE_BRACKET;
                shift = true;
                break;
            case KeyEvent.VK_SEMICOLON:
                keyCode = KeyEvent.VK_SEMICOLON;
                break;
            case ':':
                keyCode = KeyEvent.VK_SEMICOLON;
                shift = true;
                break;
            case '\'':
                keyCode = KeyEvent.VK_BACK_QUOTE;
                break;
            case '#':
                keyCode = KeyEvent.VK_QUOTE;
                break;
            case '=':
                keyCode = KeyEvent.VK_EQUALS;
                break;
            case '+':
                keyCode = KeyEvent.VK_EQUALS;
                shift = true;
                break;
            case '^':
                keyCode = KeyEvent.VK_6;
                shift = true;
                break;
            case '@':
                keyCode = KeyEvent.VK_BACK_QUOTE;
                shift = true;
                break;
            case '\"':
                keyCode = KeyEvent.VK_2;
                shift = true;
                break;
            case '$':
                keyCode = KeyEvent.VK_4;
                shift = true;
                break;
            case '%':
                keyCode = KeyEvent.VK_5;
                shift = true;
                break;
            case '&':
                keyCode = KeyEvent.VK_7;
                shift = true;
                break;
            case '*':
                keyCode = KeyEvent.VK_8;
                shift = true;
                break;
            case '(':
                keyCode = KeyEvent.VK_9;
                shift = true;
                break;
            case ')':
                keyCode = KeyEvent.VK_0;
                shift = true;
                break;
            case '!':
                keyCode = KeyEvent.VK_1;
                shift = true;
                break;
            case '~':
                keyCode = KeyEvent.VK_QUOTE;
                shift = true;
                break;
            }
        }
        keyType(keyCode, shift);
    }

    /**
     * Each character is typed and reported on its own; an empty string types nothing.
     */
    public void keyType(String data) {
        for (int i = 0; i < data.length(); i++) {
            keyType(data.charAt(i));
        }
    }

    /**
     * Types the text and then one more key, for example "abc" followed by VK_ENTER.
     */
    public void keyType(String data, int keyCode) {
        keyType(data);
        keyType(keyCode);
    }

    public void keyType(String data, int keyCode, boolean shift) {
        keyType(data);
        keyType(keyCode, shift);
    }

    public void keyType(String data, int keyCode, int modifiers) {
        keyType(data);
        keyType(keyCode, modifiers);
    }

    public void waitForFocusGained(String name) {
        waitForFocusGained(name, TIMEOUT);
    }

    /**
     * Each pass waits at most timeout/10 for a focus gain; names other than the expected one are
     * taken from ReplayHook and dropped.
     */
    public void waitForFocusGained(String name, int timeout) {
        Monitor.setWaitingFor(name, FocusEvent.FOCUS_GAINED);
        long start = System.currentTimeMillis();
        while (true) {
            String s = ReplayHook.waitForFocusGained(timeout / 10);
            if (name.equals(s)) {
                Monitor.clearWaitingFor();
                return;
            }
            long time = System.currentTimeMillis() - start;
            // After 15 s without the expected focus, every later pass looks for the component
            // under the mouse position and then anywhere, and clicks its centre with button 1; it
            // works on a copy, so mousePosition itself stays unchanged.
            if (time > 15000) {
                // Still no focus: try clicking on the component.
                Point p = new Point(mousePosition);
                if (search(name, p, true, false) ||
                        search(name, p, true, true)) {
                    robot.mouseMove(p.x, p.y);
                    robot.mousePress(InputEvent.BUTTON1_MASK);
                    robot.mouseRelease(InputEvent.BUTTON1_MASK);
                }
            }
            // Checked after every pass, so the loop ends either by returning or by a failed
            // assertion.
            assertTrue("Timeout", time < timeout);
        }
    }

    public void waitForComponentEvent(String name, int ID) {
        waitForComponentEvent(name, ID, TIMEOUT);
    }

    /**
     * Component events with another ID or another name are popped and discarded while waiting.
     */
    public void waitForComponentEvent(String name, int ID, int timeout) {
        Monitor.setWaitingFor(name, ID);
        long start = System.currentTimeMillis();
        while (true) {
            ComponentEvent e = ReplayHook.popComponentEvent(timeout / 10);
            if (e != null && e.getID() == ID
                    && e.getComponent().getName().equals(name)) {
                Monitor.clearWaitingFor();
                return;
            }
            assertTrue("Timeout", System.currentTimeMillis() - start < timeout);
        }
    }

    public int waitForMultipleEvents(WaitEvent[] events) {
        return waitForMultipleEvents(events, TIMEOUT);
    }

    /**
     * Returns the index of the first entry that matches the event that arrived; for {("main",
     * WINDOW_OPENED), ("field", FOCUS_GAINED)} a focus gain on "field" returns 1. The two flags
     * choose what to wait on: focus entries only wait for a focus gain, a mix waits for either
     * kind, and window entries only go straight to the component queue.
     */
    public int waitForMultipleEvents(WaitEvent[] events, int timeout) {
        boolean window = false;
        boolean focus = false;
        for (int i = 0; i < events.length; i++) {
            if (events[i].isFocusEvent())
                focus = true;
            else
                window = true;
        }
        Monitor.setWaitingFor(events);
        long start = System.currentTimeMillis();
        while (true) {
            String s = null;
            if (focus) {
                if (window) {
                    s = ReplayHook.waitForFocusGainedOrComponentEvent(timeout
                            / 10);
                } else {
                    s = ReplayHook.waitForFocusGained(timeout / 10);
                }
            }
            // A null name covers a timeout, a wake-up by a component event, or a list without
            // focus entries, so the component queue is polled next for up to another timeout/10.
            if (s == null) { // Not a focus event, maybe a window event.
                ComponentEvent e = ReplayHook.popComponentEvent(timeout / 10);
                if (e != null) {
                    for (int i = 0; i < events.length; i++) {
                        if (e.getID() == events[i].getID()
                                && e.getComponent().getName().equals(
                                        events[i].getName())) {
                            Monitor.clearWaitingFor();
                            return i;
                        }
                    }
                }
            } else { // A focus event.
                for (int i = 0; i < events.length; i++) {
                    if (s.equals(events[i].getName())) {
                        Monitor.clearWaitingFor();
                        return i;
                    }
                }
            }
            assertTrue("Timeout", System.currentTimeMillis() - start < timeout);
        }
    }

    public int waitForMultipleEvents(String name0, int ID0, String name1,
            int ID1) {
        return waitForMultipleEvents(new WaitEvent[] {
                new WaitEvent(name0, ID0), new WaitEvent(name1, ID1) });
    }

    public void delay(int ms) {
        robot.delay(ms);
    }

    public void synchronize() {
        synchronize(TIMEOUT);
    }

    /**
     * Posts an empty task and blocks until the event dispatch thread has run it, so every event
     * queued before the call has been dispatched on return.
     */
    public void synchronize(int timeout) {
        try {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Captures the whole default screen through the robot and writes it to filename as a JPEG.
     */
    public void snapshot(String filename) {
        try {
            OutputStream out = new FileOutputStream(filename);
            try {
                JPEGCodec.createJPEGEncoder(out)
                        .encode(
                                robot.createScreenCapture(new Rectangle(Toolkit
                                        .getDefaultToolkit().getScreenSize())));
            } finally {
                // Closing in finally releases the file even when encoding throws.
                out.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * With listener set, polls every 100 ms for up to 300 tries, about 30 s, for a same-named
     * component under mousePosition that has a mouse or action listener; otherwise, or if none
     * appears, any component with that name is accepted, first under the mouse and then anywhere,
     * and the test fails with "Timeout" if there is none.
     */
    private void mousePressImpl(String name, int buttons, boolean listener) {
        boolean ok = false;
        if (listener) {
            // Wait for mouse handler on component.
            Monitor.setWaitingFor(name, mousePosition);
            for (int i = 0; i < 300; i++) {
                ok = search(name, mousePosition, false, false);
                if (ok)
                    break;
                delay(100);
            }
        }
        if (!ok) {
            ok = search(name, mousePosition, true, false) ||
                    search(name, mousePosition, true, true);
            assertTrue("Timeout", ok);
        }
        if (listener)
            Monitor.clearWaitingFor();
        // search has already moved mousePosition to the centre of the found component, so the
        // press lands there.
        robot.mouseMove(mousePosition.x, mousePosition.y);
        robot.mousePress(fixMouseButtons(buttons));
    }

    private void mouseReleaseImpl(String name, int buttons) {
        robot.mouseRelease(fixMouseButtons(buttons));
    }

    // Swaps the left and right buttons for a left-handed mouse.
    private int fixMouseButtons(int buttons) {
        // Button 2 is kept and buttons 1 and 3 trade places; BUTTON1_MASK | BUTTON2_MASK becomes
        // BUTTON3_MASK | BUTTON2_MASK.
        if (leftHandedMouse) {
            int b = buttons & InputEvent.BUTTON2_MASK;
            if ((buttons & InputEvent.BUTTON3_MASK) != 0) {
                b |= InputEvent.BUTTON1_MASK;
            }
            if ((buttons & InputEvent.BUTTON1_MASK) != 0) {
                b |= InputEvent.BUTTON3_MASK;
            }
            buttons = b;
        }
        return buttons;
    }

    /**
     * Tries every frame in turn and stops at the first hit; on success position holds the hit's
     * centre, on failure it is unchanged.
     */
    private boolean search(String name, Point position, boolean notListener,
            boolean anywhere) {
        Frame[] fs = Frame.getFrames();
        for (int i = 0; i < fs.length; i++) {
            if (search(fs[i], name, position, notListener, anywhere))
                return true;
        }
        return false;
    }

    private boolean search(Window window, String name, Point position,
            boolean notListener, boolean anywhere) {
        // Child bounds are relative to their parent, so the window's screen location is the origin
        // to which offsets are added; the window itself is never compared by name, and its owned
        // windows are searched only after its own components.
        Point ps = window.getLocation();
        if (search(window, ps.x, ps.y, name, position, notListener, anywhere))
            return true;
        Window[] ws = window.getOwnedWindows();
        for (int i = 0; i < ws.length; i++) {
            if (search(ws[i], name, position, notListener, anywhere))
                return true;
        }
        return false;
    }

    private boolean search(Container c, int x, int y, String name,
            Point position, boolean notListener, boolean anywhere) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            Rectangle rs = cs[i].getBounds();
            rs.translate(x, y);
            // Unless anywhere is set, only children whose bounds contain position are compared or
            // descended into, so the search follows the components stacked under the point.
            if (anywhere || rs.contains(position)) {
                String s = cs[i].getName();
                // A null name matches an unnamed component; otherwise the names must be equal.
                if ((name == null && s == null)
                        || (name != null && name.equals(s))) {
                    // notListener accepts any matching component; otherwise it needs at least one
                    // MouseListener or ActionListener, and a match without one lets the search go
                    // on into its children.
                    if (notListener
                            || cs[i].getListeners(MouseListener.class).length > 0
                            || cs[i].getListeners(ActionListener.class).length > 0) {
                        // Example: a child with bounds (10, 20, 100, 40) inside a window at (200,
                        // 100) translates to (210, 120), so position becomes (260, 140).
                        position.move(rs.x + rs.width / 2, rs.y + rs.height / 2);
                        return true;
                    }
                }
                if (cs[i] instanceof Container) {
                    if (search((Container) cs[i], rs.x, rs.y, name, position,
                            notListener, anywhere))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Prints each frame's component tree, followed by those of its owned windows, to System.err.
     */
    public void dump() {
        Frame[] fs = Frame.getFrames();
        for (int i = 0; i < fs.length; i++) {
            dump(fs[i]);
        }
    }

    public void dump(Window w) {
        Point p = w.getLocation();
        dump(w, "", p.x, p.y);
        Window[] ws = w.getOwnedWindows();
        for (int i = 0; i < ws.length; i++) {
            dump(ws[i]);
        }
    }

    /**
     * Each line shows name, class, and the top-left and bottom-right corners in screen
     * coordinates, indented two more spaces per level, for example "  ok (java.awt.Button)
     * (210,120) (310,160)".
     */
    private void dump(Component c, String prefix, int x, int y) {
        Dimension d = c.getSize();
        System.err.println(prefix + c.getName() + " (" + c.getClass().getName()
                + ")" + " (" + x + "," + y + ") (" + (x + d.width) + ","
                + (y + d.height) + ")");
        if (c instanceof Container) {
            Component[] cs = ((Container) c).getComponents();
            prefix += "  ";
            for (int i = 0; i < cs.length; i++) {
                Rectangle rs = cs[i].getBounds();
                rs.translate(x, y);
                dump(cs[i], prefix, rs.x, rs.y);
            }
        }
    }
}
