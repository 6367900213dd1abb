/*
 * Turns a live stream of key, mouse, focus and component events into script lines written through
 * Record.printlnImpl. The state field holds at most one pending action: key presses gather in
 * keyEvents while they hit the same component, and a mouse press waits to see whether its release
 * makes it a click. flush writes what is pending and sets state to NONE, so other events flush
 * first to keep the script in order. The synched flag and two timestamps decide whether a delay
 * line comes before an action and how long each wait's timeout is.
 */
package uk.co.calvanex.util.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

public class Optimizer
{
   private static final int NONE = 0;
   private static final int KEY = 1;
   private static final int MOUSE = 2;
   private static final int SYNC = 3;

   private int state = NONE;

   private Vector keyEvents = new Vector();
   private KeyEvent keyEvent;
   private Component keyComponent;

   private MouseEvent mouseEvent;
   private Component mouseComponent;
   private boolean mouseListener;

   private boolean synched;

   private long lastLongTime = System.currentTimeMillis();
   private long lastShortTime = lastLongTime;

   public void keyPressed(KeyEvent e)
   {
      switch (e.getKeyCode())
      {
      case KeyEvent.VK_SHIFT:
      case KeyEvent.VK_CONTROL:
      case KeyEvent.VK_ALT:
      case KeyEvent.VK_CAPS_LOCK:
      case KeyEvent.VK_NUM_LOCK:
         return;
      default:
         Component c = e.getComponent();

         // A press on another component, or while a different action is pending, flushes first so
         // keys are grouped per component.
         if (state != KEY || c != keyComponent)
            flush();

         keyEvents.addElement(e);
         keyEvent = e;
         keyComponent = c;

         state = KEY;
         Monitor.addEvent(KeyEvent.KEY_TYPED, e.getKeyCode());
      }
   }

   public void keyReleased(KeyEvent e)
   {
   }

   public void mousePressed(MouseEvent e)
   {
      flush();

      mouseEvent = e;
      mouseComponent = e.getComponent();
      // Replaces the source with its deepest child under the point, so the script names the
      // component actually hit.
      if (mouseComponent instanceof Container)
         mouseComponent = ((Container)mouseComponent).findComponentAt(e.getPoint());

      state = MOUSE;

      mouseListener =
         mouseComponent.getListeners(MouseListener.class).length > 0 ||
         mouseComponent.getListeners(ActionListener.class).length > 0;
   }

   public void mouseReleased(MouseEvent e)
   {
      Component c = e.getComponent();
      if (c instanceof Container)
         c = ((Container)c).findComponentAt(e.getPoint());

      // A click is recorded only when the release lands on the same component at the same point
      // with the same modifiers as the press; otherwise the press is flushed and a separate
      // release line written.
      if (state != MOUSE
         || c != mouseComponent
         || !e.getPoint().equals(mouseEvent.getPoint()) ||
         e.getModifiers() != mouseEvent.getModifiers())
      {
         flush();
         Record.printlnImpl("mouseRelease(" + Names.componentName(c)
            + "," + Names.mouseModifiersName(e.getModifiers()) + ");");
         resetShortTimeout();
         synched = false;

         Monitor.addEvent(MouseEvent.MOUSE_RELEASED, c);
      }
      else
      {
         if (!synched)
            addDelay();
         Record.printlnImpl("mouseClick(" + Names.componentName(mouseComponent)
            + "," + Names.mouseModifiersName(mouseEvent.getModifiers())
            + "," + mouseListener + ");");
         resetShortTimeout();
         synched = false;

         Monitor.addEvent(MouseEvent.MOUSE_CLICKED, c);
      }

      state = NONE;
   }

   public void componentEvent(ComponentEvent e)
   {
      flush();
      Component c = e.getComponent();
      int id = e.getID();
      Record.printlnImpl("waitForComponentEvent(" + Names.componentName(c)
         + "," + Names.windowEventName(id) + "," + longTimeout() + ");");
      synched = true;

      Monitor.addEvent(id, c);
   }

   public void focusGained(FocusEvent e)
   {
      flush();
      Record.printlnImpl("waitForFocusGained(" + Names.componentName(e.getComponent())
                         + "," + longTimeout() + ");");
      synched = true;
   }

   public void mouseMove(int x, int y)
   {
      flush();
      Record.printlnImpl("mouseMove(" + x + "," + y + ");");
   }

   public void synchronize()
   {
      // Repeated synchronize calls collapse into one pending SYNC, written once by the next flush.
      if (state != SYNC)
         flush();
      state = SYNC;
   }

   public void flush()
   {
      switch (state)
      {
      case KEY:
         if (!synched)
            addDelay();

         // The saved presses are fed in order into a new KeyCombiner, which is then flushed, and
         // the list is cleared for the next group.
         KeyCombiner k = new KeyCombiner();
         for (int i = 0; i < keyEvents.size(); i++)
            k.keyPressed((KeyEvent)keyEvents.elementAt(i));
         k.flush();
         keyEvents.removeAllElements();
         resetShortTimeout();
         synched = false;
         break;
      case MOUSE:
         if (!synched)
            addDelay();
         Record.printlnImpl("mousePress(" + Names.componentName(mouseComponent)
            + "," + Names.mouseModifiersName(mouseEvent.getModifiers())
            + "," + mouseListener + ");");
         resetShortTimeout();
         synched = false;

         Monitor.addEvent(MouseEvent.MOUSE_PRESSED, mouseComponent);
         break;
      case SYNC:
         Record.printlnImpl("synchronize(" + longTimeout() + ");");
         synched = true;
         break;
      }

      state = NONE;
   }

   private void addDelay()
   {
      Record.printlnImpl("delay(" + shortTimeout() + ");");
   }

   /**
    * Time since the last long wait, times five, rounded; it also resets both clocks, e.g. 3000 ms
    * gives 15000, which roundUp(15000, 10000) turns into 20000.
    */
   private int longTimeout()
   {
      long now = System.currentTimeMillis();
      int t = (int)(now - lastLongTime);
      lastShortTime = now;
      lastLongTime = now;

      return roundUp(t * 5, 10000);
   }

   /**
    * E.g. 2345 ms since the last action gives 3000, and 400 ms gives the floor of 1000.
    */
   private int shortTimeout()
   {
      long now = System.currentTimeMillis();
      int t = (int)(now - lastShortTime);
      lastShortTime = now;

      return roundUp(t, 1000);
   }

   private void resetShortTimeout()
   {
      lastShortTime = System.currentTimeMillis();
   }

   // Rounds time up to a multiple of the power of ten just below it, never below min.
   private int roundUp(int time, int min)
   {
      int i;
      // For 23456 and min 1000, i grows from 10000 to 100000 and drops back to 10000, then j steps
      // 10000, 20000, 30000 and returns 30000.
      for (i = min == 0 ? 1 : min * 10; i < time; i *= 10)
         ;

      i /= 10;

      int j;
      for (j = i; j < time; j += i)
         ;

      return j;
   }
}
