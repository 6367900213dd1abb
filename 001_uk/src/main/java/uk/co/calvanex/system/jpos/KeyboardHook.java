package uk.co.calvanex.system.jpos;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * This class is used to trap key, mouse and focus events, with consumption, before
 * they are dispatched by AWT.  It should be considered as a back-door to deal with
 * operating systems which do not provide good support for
 * <a href="http://java.sun.com/products/jpos">JavaPOS</a>.
 * <p>
 * A <code>ListeningEventQueue</code> is pushed onto the system event queue.  If that
 * is not possible, the AWT event dispatch thread is located by its class name and,
 * unless it implements <code>Marker</code>, it is stopped and replaced by an
 * <code>EventDispatchThread</code> which pre-processes every event.
 *
 * @see java.awt.EventQueue
 * @see java.awt.event.KeyEvent
 * @see java.awt.event.MouseEvent
 * @see java.awt.event.FocusEvent
 */

public class KeyboardHook extends Thread
{
    /**
     * Interface used to mark an event dispatch thread which is already
     * hooked and therefore must not be replaced.
     */
    public interface Marker
    {
        // Intentionally empty
    }
        
    /**
     * The <code>MouseClickFix</code> class is used to filter mouse pointer drift
     * on a touchscreen.
     */
    
    public static class MouseClickFix
    {
        /**
         * Where this filter's button went down, or null when no press is pending. A release with
         * no pending press posts nothing.
         */
        private Point point;
        private int mask;

        /**
         * Create an object that can be used to filter mouse events while clicking
         * the mouse button with the appropriate key mask (like the constants in
         * <code>java.awt.event.InputEvent</code>).
         */
        
        public MouseClickFix(int mask)
        {
            // One of the button bits of InputEvent, such as BUTTON1_MASK. Events whose modifiers
            // lack this bit leave the filter untouched.
            this.mask=mask;
        }

        /**
         * This method notes the co-ordinates at which the mouse button is pressed.
         */
        
        void buttonPressed(MouseEvent ev)
        {
            if ((ev.getModifiers()&mask)==0) return;
            point=ev.getPoint();
        }

        /**
         * This method behaves in one of two ways.  If the co-ordinates at which
         * the mouse is released match the co-ordinates where it was pressed, nothing
         * further is done.  Otherwise, and assuming that the mouse button was
         * previously pressed, a fake MOUSE_CLICKED message is posted in addition
         * to the released message.  A click is generated if the X and Y values
         * differ by at most <code>MOUSE_MOVEMENT_SENSITIVITY</code> in all; a longer
         * movement is a drag and posts nothing.
         */
        
        void buttonReleased(MouseEvent ev)
        {
            if ((ev.getModifiers()&mask)==0) return;
            if (point==null) return;
            Point p=ev.getPoint();
            // Distance is summed over both axes. Pressed at (10,10) and released at (12,9) gives
            // 2+1=3, so a click is posted. Equal points give 0 and nothing is posted, nor does a
            // distance above MOUSE_MOVEMENT_SENSITIVITY.
            int d=java.lang.Math.abs(p.x-point.x)+java.lang.Math.abs(p.y-point.y);
            if (d>0 && d<=MOUSE_MOVEMENT_SENSITIVITY)
            {
                // The click is posted rather than dispatched, so it is handled after the release
                // currently in progress. It keeps the release's modifiers, position and click
                // count.
                theQueue.postEvent(new MouseEvent(
                            ev.getComponent(),
                            MouseEvent.MOUSE_CLICKED, ev.getWhen(),
                            ev.getModifiers(), ev.getX(), ev.getY(),
                            ev.getClickCount(), ev.isPopupTrigger()));
            }
            // Cleared on every masked release, so one press yields at most one posted click.
            point=null;
        }
    }

    // Replacement dispatch thread, used when a ListeningEventQueue cannot be
    // pushed onto the system event queue.

    public static class EventDispatchThread extends Thread
    {
        public EventDispatchThread()
        {
            super("AWT-Dispatch-Proxy");
        }
        
        public void run()
        {
            // Runs until the thread is stopped. Each pass blocks in getNextEvent until an event
            // arrives.
            while (true)
            {
                try
                {
                    AWTEvent e=theQueue.getNextEvent();
                    // A false result means a listener consumed the event, so it is dropped here.
                    if (preprocessEvent(e))
                        dispatchEvent(e);
                }
                catch (ThreadDeath d)
                {
                    // ThreadDeath is what Thread.stop raises. It ends the loop instead of being
                    // reported like other failures.
                    break;
                }
                catch (Throwable t)
                {
                    // Any other failure is reported and the loop carries on, so one faulty event
                    // does not end dispatching.
                    System.err.println("Exception occurred during event dispatching:");
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Queue pushed on top of the system queue so that every event it hands out has first been
     * offered to the hook's listeners.
     */
    public static class ListeningEventQueue extends EventQueue
    {
        // Events consumed by a listener are never handed out for dispatch
        public AWTEvent getNextEvent() throws java.lang.InterruptedException
        {
            // getNextEvent has to return an event, so a consumed one is skipped and the next one
            // is awaited instead.
            while (true)
            {
                AWTEvent evt=super.getNextEvent();
                if (KeyboardHook.preprocessEvent(evt)) return evt;
            }
        }
    }

    // ActiveEvent is looked up at run time so that such events can be
    // dispatched reflectively.
    
    static Class activeEventClass;
    /**
     * Both stay null unless the fallback path ran and found the class. dispatchEvent then never
     * takes its ActiveEvent branch.
     */
    static Method dispatchMethod;

    // Filters for touchscreen pointer drift, one per mouse button
    
    private static MouseClickFix[] mouseClickFix=new MouseClickFix[] { 
        new MouseClickFix(MouseEvent.BUTTON1_MASK),
        new MouseClickFix(MouseEvent.BUTTON2_MASK),
        new MouseClickFix(MouseEvent.BUTTON3_MASK)
        };

    // Keep a list of the key listeners stored in order
    
    private static KeyListener[] keyListeners = new KeyListener[0];
    /**
     * These arrays are replaced, never changed in place, so an array saved by a set...Listener
     * call keeps exactly the listeners it held then.
     */
    private static MouseListener[] mouseListeners = new MouseListener[0];
    private static MouseMotionListener[] mouseMotionListeners = new MouseMotionListener[0];
    private static FocusListener[] focusListeners = new FocusListener[0];

    /**
     * Undo lists for the set...Listener methods. Entries alternate between the array in force
     * before the call and the listener that replaced it, newest last.
     */
    private static LinkedList keyListenersList=new LinkedList();
    private static LinkedList mouseListenersList=new LinkedList();
    private static LinkedList mouseMotionListenersList=new LinkedList();
    private static LinkedList focusListenersList=new LinkedList();

    // Allow touchscreens to be disabled
    private static boolean disableTouchScreen=false;

    static final int MOUSE_MOVEMENT_SENSITIVITY=4;

    // Keep track of the Event Queue that we are controlling
    static EventQueue theQueue=Toolkit.getDefaultToolkit().getSystemEventQueue();

    // Push a listening queue onto the system queue; failing that, replace the
    // AWT dispatch thread with our own.
    static
    {
        // Set when push cannot be found or invoked, whatever the reason.
        boolean fail=false;
        try
        {
            // Looked up reflectively, so a queue class without push throws here and the fallback
            // is used instead of class loading failing.
            Method m=theQueue.getClass().getMethod("push",new Class[] { EventQueue.class });
            // After the push, events are taken from the ListeningEventQueue. theQueue still refers
            // to the queue that was current when this class loaded.
            m.invoke(theQueue,new Object[] { new ListeningEventQueue() });
        }
        catch (Exception ex)
        {
            fail=true;
        }

        if (fail)
        {
            // Find the AWT dispatch thread by its class name
            int n=Thread.activeCount();
            // activeCount is only an estimate, and enumerate copies at most n threads of the
            // current thread group.
            Thread[] th=new Thread[n];
            n=Thread.enumerate(th);
            for (int i=0; i<n; i++)
            {
                // Matched by class name because that class is not public.
                if (!th[i].getClass().getName().equals("java.awt.EventDispatchThread")) continue;
                // If the thread implements Marker, we don't need to do anything; otherwise, we
                // must hook the thread ourselves
                if (!(th[i] instanceof Marker))
                {
                    // The running dispatcher is stopped, which ends its dispatch loop, before
                    // the replacement starts, so only one thread takes events from theQueue.
                    th[i].stop();
                    (new EventDispatchThread()).start();
                }
                // Only the first matching thread is handled.
                break;
            }
            try
            {
                // Looked up by name so that this class still loads when ActiveEvent is absent.
                activeEventClass=Class.forName("java.awt.peer.ActiveEvent");
                dispatchMethod=activeEventClass.getMethod("dispatch",new Class[] {});
            }
            catch (Exception ex)
            {
                // Without ActiveEvent, events whose source is neither a Component nor a
                // MenuComponent are not dispatched.
                activeEventClass=null;
                dispatchMethod=null;
            }
        }
    }
    
    /**
     * Ensures that the class is loaded, which installs the hook.
     */

    public static void install() { }

    /**
     * Add a new <code>KeyListener</code> to the hook.
     */
    
    public synchronized static void addKeyListener(KeyListener l)
    {
        // A new array is built with l last. Listeners are called in this order, so earlier ones
        // can consume an event before later ones see it.
        KeyListener[] keyNew=new KeyListener[keyListeners.length+1];
        System.arraycopy(keyListeners,0,keyNew,0,keyListeners.length);
        keyNew[keyListeners.length]=l;
        keyListeners=keyNew;
    }

    /**
     * Add a new <code>KeyListener</code> to the hook, and save all currently
     * installed listeners in order that the change can be reversed by using
     * <code>restoreKeyListeners</code>
     * @see #restoreKeyListeners
     */

    public synchronized static void setKeyListener(KeyListener l)
    {
        // The old array goes in before l, so restoreKeyListeners finds l last with the saved array
        // just below it.
        keyListenersList.add(keyListeners);
        keyListenersList.add(l);
        // l becomes the only key listener until it is restored or others are added.
        keyListeners=new KeyListener[1];
        keyListeners[0]=l;
    }

    /**
     * This method restores a <code>KeyListener</code> (actually, this could be one of
     * several) which must be at the head of the list of changed listeners.
     * <p>
     * If <code>l</code> is not present at the head of the list of changed listeners,
     * its entry is simply removed from the list.  If it is present, the stack of
     * previous listeners is restored to service (if nonempty), and the list of
     * changes made by <code>l</code> (that is, its entry in the list) is deleted.
     * If only <code>l</code> had changed the listeners, then all the listeners are
     * removed (they were installed because of a <code>setKeyListener()</code> call).
     */
    
    public synchronized static void restoreKeyListeners(KeyListener l)
    {
        try
        {
            // An empty undo list makes getLast throw, which clears every key listener in the catch
            // below.
            if (keyListenersList.getLast().equals(l))
            {
                keyListenersList.removeLast();
                // The entry under l is the array saved by the matching setKeyListener. It becomes
                // current again and is removed from the list.
                Object test=keyListenersList.removeLast();
                if (test instanceof KeyListener[])
                    keyListeners=(KeyListener[])test;
                else if (test instanceof KeyListener)
                {
                    keyListeners=new KeyListener[1];
                    keyListeners[0]=(KeyListener)test;
                }
                else keyListeners=new KeyListener[0];
            }
            else keyListenersList.remove(l);
        }
        catch (NoSuchElementException nsee)
        {
            // Reached on an empty list, or when l was the last entry left. No key listener
            // remains.
            keyListeners=new KeyListener[0];
        }
    }

    /**
     * Remove a specific <code>KeyListener</code> from the hook.
     */
    
    public synchronized static void removeKeyListener(KeyListener l)
    {
        int i;
        // Identity search. Only the first occurrence of l is removed, and an absent l leaves the
        // array as it is.
        for (i=0; i<keyListeners.length && keyListeners[i]!=l; i++);
        if (i>=keyListeners.length)
            return;
        KeyListener[] keyNew=new KeyListener[keyListeners.length-1];
        System.arraycopy(keyListeners,0,keyNew,0,i);
        // Removing index 1 of 3 copies element 0, then moves element 2 to index 1 (keyNew.length-i
        // = 1 element).
        System.arraycopy(keyListeners,i+1,keyNew,i,keyNew.length-i);
        keyListeners=keyNew;
    }

    /**
     * Add a new <code>MouseListener</code> to the hook.
     */
    
    public synchronized static void addMouseListener(MouseListener l)
    {
        // Same copy-on-add scheme as addKeyListener.
        MouseListener[] newListeners=new MouseListener[mouseListeners.length+1];
        System.arraycopy(mouseListeners,0,newListeners,0,mouseListeners.length);
        newListeners[mouseListeners.length]=l;
        mouseListeners=newListeners;
    }

    /**
     * Add a new <code>MouseListener</code> to the hook, and save all currently
     * installed listeners in order that the change can be reversed by using
     * <code>restoreMouseListeners</code>
     * @see #restoreMouseListeners
     */
    
    public synchronized static void setMouseListener(MouseListener l)
    {
        // Same undo scheme as setKeyListener.
        mouseListenersList.add(mouseListeners);
        mouseListenersList.add(l);
        mouseListeners=new MouseListener[1];
        mouseListeners[0]=l;
    }

    /**
     * This method restores a <code>MouseListener</code> (actually, this could be one of
     * several) which must be at the head of the list of changed listeners.
     * <p>
     * If <code>l</code> is not present at the head of the list of changed listeners,
     * its entry is simply removed from the list.  If it is present, the stack of
     * previous listeners is restored to service (if nonempty), and the list of
     * changes made by <code>l</code> (that is, its entry in the list) is deleted.
     * If only <code>l</code> had changed the listeners, then all the listeners are
     * removed (they were installed because of a <code>setMouseListener()</code> call).
     */
    
    public synchronized static void restoreMouseListeners(MouseListener l)
    {
        try
        {
            // Same rules as restoreKeyListeners. An empty list clears every mouse listener.
            if (mouseListenersList.getLast().equals(l))
            {
                mouseListenersList.removeLast();
                Object test=mouseListenersList.removeLast();
                if (test instanceof MouseListener[])
                    mouseListeners=(MouseListener[])test;
                else if (test instanceof MouseListener)
                {
                    mouseListeners=new MouseListener[1];
                    mouseListeners[0]=(MouseListener)test;
                }
                else mouseListeners=new MouseListener[0];
            }
            else mouseListenersList.remove(l);
        }
        catch (NoSuchElementException nsee)
        {
            mouseListeners=new MouseListener[0];
        }
    }

    /**
     * Remove a specific <code>MouseListener</code> from the hook.
     */
    
    public synchronized static void removeMouseListener(MouseListener l)
    {
        int i;
        // Identity search; only the first occurrence is removed.
        for (i=0; i<mouseListeners.length && mouseListeners[i]!=l ; i++);
        if (i>=mouseListeners.length)
            return;
        MouseListener[] newListeners=new MouseListener[mouseListeners.length-1];
        System.arraycopy(mouseListeners,0,newListeners,0,i);
        System.arraycopy(mouseListeners,i+1,newListeners,i,newListeners.length-i);
        mouseListeners=newListeners;
    }

    /**
     * Add a new <code>MouseMotionListener</code> to the hook.
     */
    
    public synchronized static void addMouseMotionListener(MouseMotionListener l)
    {
        MouseMotionListener[] newListeners=new MouseMotionListener[mouseMotionListeners.length+1];
        System.arraycopy(mouseMotionListeners,0,newListeners,0,mouseMotionListeners.length);
        newListeners[mouseMotionListeners.length]=l;
        mouseMotionListeners=newListeners;
    }

    /**
     * Add a new <code>MouseMotionListener</code> to the hook, and save all currently
     * installed listeners in order that the change can be reversed by using
     * <code>restoreMouseMotionListeners</code>
     * @see #restoreMouseMotionListeners
     */
    
    public synchronized static void setMouseMotionListener(MouseMotionListener l)
    {
        // Same undo scheme as setKeyListener.
        mouseMotionListenersList.add(mouseMotionListeners);
        mouseMotionListenersList.add(l);
        mouseMotionListeners=new MouseMotionListener[1];
        mouseMotionListeners[0]=l;
    }

    /**
     * This method restores a <code>MouseMotionListener</code> (actually, this could be one of
     * several) which must be at the head of the list of changed listeners.
     * <p>
     * If <code>l</code> is not present at the head of the list of changed listeners,
     * its entry is simply removed from the list.  If it is present, the stack of
     * previous listeners is restored to service (if nonempty), and the list of
     * changes made by <code>l</code> (that is, its entry in the list) is deleted.
     * If only <code>l</code> had changed the listeners, then all the listeners are
     * removed (they were installed because of a <code>setMouseMotionListener()</code> call).
     */
    
    public synchronized static void restoreMouseMotionListeners(MouseMotionListener l)
    {
        try
        {
            // Same rules as restoreKeyListeners.
            if (mouseMotionListenersList.getLast().equals(l))
            {
                mouseMotionListenersList.removeLast();
                Object test=mouseMotionListenersList.removeLast();
                if (test instanceof MouseMotionListener[])
                    mouseMotionListeners=(MouseMotionListener[])test;
                else if (test instanceof MouseMotionListener)
                {
                    mouseMotionListeners=new MouseMotionListener[1];
                    mouseMotionListeners[0]=(MouseMotionListener)test;
                }
                else mouseMotionListeners=new MouseMotionListener[0];
            }
            else mouseMotionListenersList.remove(l);
        }
        catch (NoSuchElementException nsee)
        {
            mouseMotionListeners=new MouseMotionListener[0];
        }
    }

    /**
     * Remove a specific <code>MouseMotionListener</code> from the hook.
     */
    
    public synchronized static void removeMouseMotionListener(MouseMotionListener l)
    {
        int i;
        for (i=0; i<mouseMotionListeners.length && mouseMotionListeners[i]!=l; i++);
        if (i>=mouseMotionListeners.length)
            return;
        MouseMotionListener[] newListeners=new MouseMotionListener[mouseMotionListeners.length-1];
        System.arraycopy(mouseMotionListeners,0,newListeners,0,i);
        System.arraycopy(mouseMotionListeners,i+1,newListeners,i,newListeners.length-i);
        mouseMotionListeners=newListeners;
    }

    /**
     * Add a new <code>FocusListener</code> to the hook.
     */
    
    public synchronized static void addFocusListener(FocusListener l)
    {
        FocusListener[] newListeners=new FocusListener[focusListeners.length+1];
        System.arraycopy(focusListeners,0,newListeners,0,focusListeners.length);
        newListeners[focusListeners.length]=l;
        focusListeners=newListeners;
    }

    /**
     * Add a new <code>FocusListener</code> to the hook, and save all currently
     * installed listeners in order that the change can be reversed by using
     * <code>restoreFocusListeners</code>
     * @see #restoreFocusListeners
     */
    
    public synchronized static void setFocusListener(FocusListener l)
    {
        // Same undo scheme as setKeyListener.
        focusListenersList.add(focusListeners);
        focusListenersList.add(l);
        focusListeners=new FocusListener[1];
        focusListeners[0]=l;
    }

    /**
     * This method restores a <code>FocusListener</code> (actually, this could be one of
     * several) which must be at the head of the list of changed listeners.
     * <p>
     * If <code>l</code> is not present at the head of the list of changed listeners,
     * its entry is simply removed from the list.  If it is present, the stack of
     * previous listeners is restored to service (if nonempty), and the list of
     * changes made by <code>l</code> (that is, its entry in the list) is deleted.
     * If only <code>l</code> had changed the listeners, then all the listeners are
     * removed (they were installed because of a <code>setFocusListener()</code> call).
     */
    
    public synchronized static void restoreFocusListeners(FocusListener l)
    {
        try
        {
            // Same rules as restoreKeyListeners.
            if (focusListenersList.getLast().equals(l))
            {
                focusListenersList.removeLast();
                Object test=focusListenersList.removeLast();
                if (test instanceof FocusListener[])
                    focusListeners=(FocusListener[])test;
                else if (test instanceof FocusListener)
                {
                    focusListeners=new FocusListener[1];
                    focusListeners[0]=(FocusListener)test;
                }
                else focusListeners=new FocusListener[0];
            }
            else focusListenersList.remove(l);
        }
        catch (NoSuchElementException nsee)
        {
            focusListeners=new FocusListener[0];
        }
    }

    /**
     * Remove a specific <code>FocusListener</code> from the hook.
     */
    
    public synchronized static void removeFocusListener(FocusListener l)
    {
        int i;
        for (i=0; i<focusListeners.length && focusListeners[i]!=l; i++);
        if (i>=focusListeners.length)
            return;
        FocusListener[] newListeners=new FocusListener[focusListeners.length-1];
        System.arraycopy(focusListeners,0,newListeners,0,i);
        System.arraycopy(focusListeners,i+1,newListeners,i,newListeners.length-i);
        focusListeners=newListeners;
    }

    /**
     * Dispatch an event to its source, or let an ActiveEvent dispatch itself.
     *
     * @param e The event to dispatch
     */

    public static void dispatchEvent(AWTEvent e)
    {
        // An event whose source is neither kind and that is not an ActiveEvent is dropped without
        // dispatch.
        Object src=e.getSource();
        if (src instanceof Component)
        {
            // Dispatch the event to the source object
            ((Component)src).dispatchEvent(e);
        }
        else if (src instanceof MenuComponent)
        {
            // Dispatch the event to the source object
            ((MenuComponent)src).dispatchEvent(e);
        }
        else if (activeEventClass!=null && activeEventClass.isInstance(e))
        {
            // The event knows more about itself than
            // we do (we can only dispatch to a Component
            // or a MenuComponent, but the ActiveEvent knows
            // how to do all sorts of special things)
            try
            {
                // dispatch takes no arguments and runs on the event itself.
                dispatchMethod.invoke(e,new Object[] {});
            }
            catch (InvocationTargetException ex)
            {
                // Reports the exception thrown inside dispatch rather than the reflective wrapper.
                Throwable t=ex.getTargetException();
                if (t==null) t=ex;
                System.err.println("Exception occurred during event dispatching:");
                t.printStackTrace();
            }
            catch (IllegalAccessException ex)
            {
                System.err.println("Exception occurred during event dispatching:");
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method passes an event to the registered listeners and
     * determines whether it should still be dispatched.
     *
     * @param e The event to pre-process
     * @return false if the event was consumed
     */

    public static boolean preprocessEvent(AWTEvent e)
    {
        // Key listeners are called in registration order. The first one that consumes the event
        // stops the rest and makes this method return false.
        if (e instanceof KeyEvent)
        {
            switch (e.getID())
            {
                case KeyEvent.KEY_TYPED:
                    for (int i=0; i<keyListeners.length; i++)
                    {
                        keyListeners[i].keyTyped((KeyEvent)e);
                        if (((KeyEvent)e).isConsumed()) return false;
                    }
                    break;
                case KeyEvent.KEY_PRESSED:
                    for (int i=0; i<keyListeners.length; i++)
                    {
                        keyListeners[i].keyPressed((KeyEvent)e);
                        if (((KeyEvent)e).isConsumed()) return false;
                    }
                    break;
                case KeyEvent.KEY_RELEASED:
                    for (int i=0; i<keyListeners.length; i++)
                    {
                        keyListeners[i].keyReleased((KeyEvent)e);
                        if (((KeyEvent)e).isConsumed()) return false;
                    }
                    break;
            }
        }

        if (e instanceof MouseEvent)
        {

        		// While the touch screen is disabled, every mouse event is consumed and dropped
        		// before the click filters or any listener see it.
        		if (disableTouchScreen)
        		{
        			((MouseEvent)e).consume();
        			return false;
        		}

        		switch (e.getID())
            {
                case MouseEvent.MOUSE_CLICKED:
                    for (int i=0; i<mouseListeners.length; i++)
                    {
                        mouseListeners[i].mouseClicked((MouseEvent)e);
                        if (((MouseEvent)e).isConsumed()) return false;
                    }
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    // The click filters see every press and release, including ones a listener
                    // goes on to consume.
                    for (int i=0; i<mouseClickFix.length; i++)
                        mouseClickFix[i].buttonPressed((MouseEvent)e);
                    for (int i=0; i<mouseListeners.length; i++)
                    {
                        mouseListeners[i].mousePressed((MouseEvent)e);
                        if (((MouseEvent)e).isConsumed()) return false;
                    }
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    for (int i=0; i<mouseClickFix.length; i++)
                        mouseClickFix[i].buttonReleased((MouseEvent)e);
                    for (int i=0; i<mouseListeners.length; i++)
                    {
                        mouseListeners[i].mouseReleased((MouseEvent)e);
                        if (((MouseEvent)e).isConsumed()) return false;
                    }
                    break;
                // Moved and dragged events cannot be suppressed: consumption is not checked and
                // every motion listener is called.
                case MouseEvent.MOUSE_MOVED:
                    for (int i=0; i<mouseMotionListeners.length; i++)
                        mouseMotionListeners[i].mouseMoved((MouseEvent)e);
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    for (int i=0; i<mouseListeners.length; i++)
                    {
                        mouseListeners[i].mouseEntered((MouseEvent)e);
                        if (((MouseEvent)e).isConsumed()) return false;
                    }
                    break;
                case MouseEvent.MOUSE_EXITED:
                    for (int i=0; i<mouseListeners.length; i++)
                    {
                        mouseListeners[i].mouseExited((MouseEvent)e);
                        if (((MouseEvent)e).isConsumed()) return false;
                    }
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    for (int i=0; i<mouseMotionListeners.length; i++)
                        mouseMotionListeners[i].mouseDragged((MouseEvent)e);
                    break;
            }
        }

        // Focus events go to all focus listeners and are always dispatched.
        if (e instanceof FocusEvent)
        {
            switch (e.getID())
            {
                case FocusEvent.FOCUS_GAINED:
                    for (int i=0; i<focusListeners.length; i++)
                        focusListeners[i].focusGained((FocusEvent)e);
                    break;
                case FocusEvent.FOCUS_LOST:
                    for (int i=0; i<focusListeners.length; i++)
                        focusListeners[i].focusLost((FocusEvent)e);
                    break;
            }
        }

        // Events with no case above, and events that nobody consumed, are dispatched normally.
        return true;
    }
    
    public static boolean isDisableTouchScreen() {
			return disableTouchScreen;
		}
		
		/**
		 * Takes effect from the next mouse event that is pre-processed.
		 */
		public static void setDisableTouchScreen(boolean disableTouchScreen) {
			KeyboardHook.disableTouchScreen=disableTouchScreen;
		}

}
