package uk.co.calvanex.util.test;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.awt.event.WindowEvent;

/**
 * This class installs a hook into the AWT event processing queue by pushing itself
 * into the system AWT queue. Key, mouse, focus and window events are passed to the
 * optimizer for recording; components without a name are given a unique one so that
 * they can be found again on replay.
 */
public class RecordHook extends EventQueue {

    /**
     * Receives every recorded step. It is created by install, so the static methods below must not
     * run before install.
     */
    private static Optimizer optimizer;

    /**
     * Screen position of the latest move or drag not yet passed on. Moves are coalesced, so only
     * the last one before a press or release is recorded.
     */
    private static Point lastMouseMovement;

    /**
     * Latest focus gain not yet passed on. It is recorded only when a key press or release
     * follows, and a newer gain replaces an older one.
     */
    private static FocusEvent lastFocusEvent;

    /**
     * This counter is used to generate unique names for unnamed components.
     */
    private static int nameCounter;

    /**
     * Creates and installs a RecordHook into the Java EventQueue system.  This method
     * should be called before any graphics resources have been initialized.
     */
    public static void install(String args[]) {
        Monitor.init(false);
        optimizer = new Optimizer();
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(
                new RecordHook(null));
    }

    /**
     * The event queue that is "in front of" this one (currently unused).
     */
    private EventQueue owner;

    private RecordHook(EventQueue owner) {
        this.owner = owner;
    }

    /**
     * Returns the first event from this event queue or blocks until it contains an
     * event.
     */
    public AWTEvent getNextEvent() throws InterruptedException {
        AWTEvent event = super.getNextEvent();
        // Every component that produces an event gets a name. For example, the fourth unnamed one
        // gets "javax.swing.JButton3". Replay looks components up by these names, so unnamed
        // components must first produce events in the same order in both runs. Components whose
        // name starts with "__" are returned without being recorded.
        if (event instanceof ComponentEvent) {
            Component c = ((ComponentEvent) event).getComponent();
            String s = c.getName();
            if (s == null)
                c.setName(c.getClass().getName() + nameCounter++);
            else if (s.startsWith("__"))
                return event; // ignore internal components
        }
        if (event instanceof PaintEvent) {
            return event; // ignore paint events
        } else if (event instanceof KeyEvent) {
            KeyEvent e = (KeyEvent) event;
            switch (event.getID()) {
            case KeyEvent.KEY_PRESSED:
                // Emits any pending focus gain first, so the recorded focus change comes before
                // the key.
                flushFocus();
                optimizer.keyPressed(e);
                break;
            case KeyEvent.KEY_RELEASED:
                flushFocus();
                optimizer.keyReleased(e);
                break;
            }
        } else if (event instanceof MouseEvent) {
            MouseEvent e = (MouseEvent) event;
            switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                // The pending move is recorded before the button, so the pointer position precedes
                // the press in the recorded sequence.
                flushMouseMovement();
                optimizer.mousePressed(e);
                break;
            case MouseEvent.MOUSE_RELEASED:
                flushMouseMovement();
                optimizer.mouseReleased(e);
                break;
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_DRAGGED:
                Component c = e.getComponent();
                // Resolves the deepest child under the pointer, since the event's source may be an
                // enclosing container.
                if (c instanceof Container)
                    c = ((Container) c).findComponentAt(e.getPoint());
                // absolutePosition throws when the component is not showing. The pending position
                // and the mouse-over component then stay as they were.
                try {
                    lastMouseMovement = absolutePosition(e);
                    Monitor.setMouseOver(c);
                } catch (IllegalComponentStateException ex) {
                    // component is not showing on screen
                }
                break;
            }
        } else if (event instanceof FocusEvent) {
            FocusEvent e = (FocusEvent) event;
            switch (event.getID()) {
            case FocusEvent.FOCUS_GAINED:
                lastFocusEvent = e;
                Monitor.setFocusOwner(e.getComponent());
                break;
            }
        } else if (event instanceof ComponentEvent) {
            switch (event.getID()) {
            case ComponentEvent.COMPONENT_SHOWN:
            case WindowEvent.WINDOW_OPENED:
                optimizer.componentEvent((ComponentEvent) event);
                break;
            }
        }
        return event;
    }

    /**
     * This method will put this event queue in front of the specified queue.
     */
    public void push(EventQueue newEventQueue) {
        // A fresh RecordHook is pushed on top of any queue the application pushes, so recording
        // continues in front of it.
        super.push(newEventQueue); // Put newEventQueue behind this one.
        newEventQueue.push(new RecordHook(newEventQueue)); // Put a new hook on
        // top of newEventQueue.
    }

    /**
     * This method will remove this event queue from the queue.
     */
    public void pop() {
        super.pop();
    }

    public static void synchronize() {
        optimizer.synchronize();
    }

    public static void flush() {
        optimizer.flush();
    }

    private static void flushMouseMovement() {
        if (lastMouseMovement != null)
            optimizer.mouseMove(lastMouseMovement.x, lastMouseMovement.y);
        lastMouseMovement = null;
    }

    private static void flushFocus() {
        if (lastFocusEvent != null)
            optimizer.focusGained(lastFocusEvent);
        lastFocusEvent = null;
    }

    /**
     * Converts event coordinates to screen coordinates. For example, a component at (100,50) on
     * screen and an event at (7,3) give (107,53). Throws IllegalComponentStateException if the
     * component is not showing.
     */
    private static Point absolutePosition(MouseEvent e) {
        Point p = e.getComponent().getLocationOnScreen();
        p.translate(e.getX(), e.getY());
        return p;
    }
}
