package uk.co.calvanex.util.test;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.awt.event.WindowEvent;

import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;

/**
 * This class installs hook into the AWT event processing queue and facilitates
 * the synchronization of ComponentEvents with the classes that create them.
 * The class installs the hook by pushing itself into the system AWT queue.
 * While replaying AWT events the class synchronizes each event with its
 * responsible component object.
 */
public class ReplayHook extends EventQueue {

    /**
     * Component events not yet consumed by Replay, oldest first; guarded by lock.
     */
    private static Fifo componentEventFifo = new Fifo();

    /**
     * Name of the latest focus owner not yet read. A newer gain overwrites it, and reading it
     * clears it.
     */
    private static String focusOwner;

    /**
     * Guards both fields above. Every arrival notifies it; a waiter for one kind that wakes on
     * the other waits again, except in waitForFocusGainedOrComponentEvent.
     */
    private static Object lock = new Object();

    /**
     * This counter is used to generate unique names for unnamed components.
     */
    private static int nameCounter;

    /**
     * Creates and installs a ReplayHook into the Java EventQueue system. This
     * method should be called before any graphics resources have been
     * initialized.
     */
    public static void install() {
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(
                new ReplayHook(null));
    }

    /**
     * Waits on lock, which the caller holds, until a focus gain (focus true) or a component event
     * (focus false) is there, or timeout milliseconds have passed; 0 waits without limit.
     */
    private static void waitFor(boolean focus, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (focus ? focusOwner == null : componentEventFifo.empty()) {
                long left = end - System.currentTimeMillis();
                if (timeout != 0 && left <= 0)
                    break;
                lock.wait(timeout == 0 ? 0 : left);
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns the name of the component that received the most recent focus
     * gained event. If no such event is received after timeout milliseconds
     * null is returned.
     */
    public static String waitForFocusGained(int timeout) {
        synchronized (lock) {
            // Waits again after a component event, until a focus gain arrives or the timeout
            // expires.
            waitFor(true, timeout);
            String s = focusOwner;
            focusOwner = null;
            return s;
        }
    }

    /**
     * Waits until a focus gained event or a component event arrives and
     * returns the name of the component that gained the focus, or null if
     * there is none.
     */
    public static String waitForFocusGainedOrComponentEvent(int timeout) {
        synchronized (lock) {
            // Does not pop the component event; null here tells the caller to pop it.
            if (focusOwner == null && componentEventFifo.empty()) {
                try {
                    lock.wait(timeout);
                } catch (InterruptedException e) {
                }
            }
            String s = focusOwner;
            focusOwner = null;
            return s;
        }
    }

    /**
     * Returns the first component event in the queue or null if the timeout
     * expires first.
     */
    public static ComponentEvent popComponentEvent(int timeout) {
        synchronized (lock) {
            // Waits again after a focus gain, until a component event arrives or the timeout
            // expires.
            waitFor(false, timeout);
            try {
                return (ComponentEvent) componentEventFifo.pop();
            } catch (EmptyFifoException e) {
                return null;
            }
        }
    }

    /**
     * The event queue that is "in front of" this one (currently unused).
     */
    private EventQueue owner;

    private ReplayHook(EventQueue owner) {
        this.owner = owner;
    }

    /**
     * Returns the first event from this event queue or blocks until it contains
     * an event.
     */
    public AWTEvent getNextEvent() throws InterruptedException {
        AWTEvent event = super.getNextEvent();
        // Unnamed components are named as in RecordHook, class name plus counter. The names line
        // up with the recorded ones when components first produce events in the same order.
        if (event instanceof ComponentEvent) {
            Component c = ((ComponentEvent) event).getComponent();
            String s = c.getName();
            if (s == null)
                c.setName(c.getClass().getName() + nameCounter++);
        }
        if (event instanceof PaintEvent) {
            // ignore paint events
        } else if (event instanceof FocusEvent) {
            if (event.getID() == FocusEvent.FOCUS_GAINED) {
                Component c = ((FocusEvent) event).getComponent();
                synchronized (lock) {
                    focusOwner = c.getName();
                    lock.notify();
                }
                Monitor.setFocusOwner(c);
            }
        } else if (event instanceof MouseEvent) {
            if (event.getID() == MouseEvent.MOUSE_MOVED) {
                MouseEvent e = (MouseEvent) event;
                Component c = e.getComponent();
                if (c instanceof Container)
                    c = ((Container) c).findComponentAt(e.getPoint());
                Monitor.setMouseOver(c);
            }
        } else if (event instanceof KeyEvent) {
            // ignore key events
        } else if (event instanceof ComponentEvent) {
            // All remaining component events, including window events, are queued; only shown and
            // opened are also logged.
            ComponentEvent e = (ComponentEvent) event;
            int id = e.getID();
            switch (id) {
            case ComponentEvent.COMPONENT_SHOWN:
            case WindowEvent.WINDOW_OPENED:
                Monitor.addEvent(id, e.getComponent());
                break;
            }
            // Pushed on the event dispatch thread and popped by the test thread, hence the lock.
            synchronized (lock) {
                componentEventFifo.push(e);
                lock.notify();
            }
        }
        return event;
    }

    /**
     * This method will put this event queue in front of the specified queue.
     */
    public void push(EventQueue newEventQueue) {
        // Keeps a hook in front of any queue the application pushes.
        super.push(newEventQueue); // Put newEventQueue behind this one.
        newEventQueue.push(new ReplayHook(newEventQueue)); // Put a new hook on
                                                            // top of
                                                            // newEventQueue.
    }

    /**
     * This method will remove this event queue from the queue.
     */
    public void pop() {
        super.pop();
    }

}
