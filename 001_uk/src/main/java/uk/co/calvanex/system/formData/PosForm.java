/*
 * Turns AWT activity on a form's named components into queued text events. The first start walks
 * the container tree into fieldData, attaches the form as listener through reflection, creates the
 * FIFO, registers with InputQueue and queues a "loaded" event. Each later event from a registered
 * component is pushed as "Form.field.eventType", and InputQueue is told. getInput pops one string
 * into sourceName and wraps it with fieldData in a FormDataInput. Events are ignored until
 * setEnabled(true), and disabling clears the queue.
 */
package uk.co.calvanex.system.formData;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.engine.IInpDevice;
import uk.co.calvanex.system.engine.IInpDeviceEx;
import uk.co.calvanex.system.util.FocusStack;

/**
 * PosForm is an applet designed to work in a POS environment.
 * It will not return an update of the entire form but only send events on a
 * per field basis. The event will tell you the name of the applet(form),
 * the name of the field that has changed and what happened.
 * Events are passed to the form server based on the format form.field.eventType.
 * The form and field are simple strings naming the form and field that the
 * activity takes place upon.
 * The eventType are simple descriptions and can take the following values:
 *                  loaded
 *                  clicked             - on buttons
 *                  focusGained         - on all controls
 *                  focusLost           - on all controls
 *                  selected            - on all controls that a selectable
 *                  deselected          - on all controls that a de-selectable
 * Function key events are passed to the input queue.
 */
public class PosForm extends BasicApplet
      implements IInpDeviceEx, java.awt.event.ActionListener,
      java.awt.event.FocusListener, java.awt.event.ItemListener,
      java.awt.event.KeyListener {

   /**
    * Order matters: addListeners passes indexes 0 to 3 to invokeAddListener, which uses them to
    * pick the listener parameter type (action, focus, item, key).
    */
   protected Class interfaces[] = { 
         java.awt.event.ActionListener.class,
         java.awt.event.FocusListener.class, 
         java.awt.event.ItemListener.class,
         java.awt.event.KeyListener.class, IInpDevice.class };

   /**
    * Starts false, so dispatchEvent drops every event until setEnabled(true) is called.
    */
   protected boolean enabled = false;

   /**
    * Set by focusGained and by setFocus; once non-null, setFocus does nothing and setEnabled(true)
    * requests focus on it.
    */
   protected Component focusField = null;

   protected uk.co.calvanex.util.Fifo formInputQueue = null;

   /**
    * Maps component name to leaf component; built once on the first start and searched by
    * dispatchEvent.
    */
   protected Hashtable fieldData = null;

   /**
    * Holds either the simple class name or the last event string popped by getInput; start and
    * stop reset it to class_name.
    */
   protected String sourceName = null;

   /**
    * Simple class name, the last dot-separated token of the full name, e.g. "a.b.SaleForm" gives
    * "SaleForm".
    */
   protected String class_name = null;

   protected uk.co.calvanex.system.engine.PosInput pi;

   private String poiname = "PosInput";

   protected boolean initialised = false;

   // Start method
   @Override
   public void start() {
      super.start();

      // A restart skips rebuilding the component map and listeners; it only re-queues the loaded
      // event and re-registers with InputQueue.
      if (initialised) {
         formLoadEvent();
         uk.co.calvanex.system.util.InputQueue.registerDevice(this);
         sourceName = class_name;
         return;
      }
      initialised = true;
      class_name = getClass().getName();
      java.util.StringTokenizer st = new java.util.StringTokenizer(class_name,
            ".");
      while (st.hasMoreTokens()) {
         class_name = st.nextToken();
      }
      sourceName = class_name;
      fieldData = new Hashtable();
      populateHash(fieldData, this);
      addListeners(fieldData);
      formInputQueue = new uk.co.calvanex.util.Fifo();
      // getApplet returns null when no applet of that name is in the context, leaving pi null.
      pi = (uk.co.calvanex.system.engine.PosInput) getAppletContext().getApplet(
            poiname);
      uk.co.calvanex.system.util.InputQueue.registerDevice(this);
      // Must follow creation of formInputQueue, since formLoadEvent pushes onto it.
      formLoadEvent();
      setFocus(this);

   }

   @Override
   public void stop() {
      sourceName = class_name;
      uk.co.calvanex.system.util.InputQueue.unregisterDevice(this);
      setEnabled(false);
   }

   protected void formLoadEvent() {
      String temp = new StringBuilder().append(class_name).append(".").append(
            "loaded").toString();
      formInputQueue.push(temp);
      uk.co.calvanex.system.util.InputQueue.tellListener();
   }

   /**
    * Searches depth-first in component order, descending into non-empty containers, and picks the
    * first TextField found.
    */
   protected void setFocus(Container c) {

      if (focusField != null) return;
      int n = c.getComponentCount();
      Component[] comps = c.getComponents();
      for (int i = 0; i < n; i++) {
         Component comp = comps[i];
         if (comp instanceof Container)
            if (((Container) comp).getComponentCount() > 0)
               setFocus((Container) comp);
         // A nested call may already have set focusField, so the search stops here.
         if (focusField != null) return;
         if (comp instanceof java.awt.TextField) {
            focusField = comp;
            return;
         }
      }
   }

   protected void addListeners(Hashtable fdata) {
      String name;
      Component comp;

      Enumeration e = fdata.keys();
      for (; e.hasMoreElements();) {
         name = (String) e.nextElement();
         comp = (Component) fdata.get(name);
         invokeAddListener(comp, "addActionListener", 0);
         invokeAddListener(comp, "addFocusListener", 1);
         invokeAddListener(comp, "addItemListener", 2);
         invokeAddListener(comp, "addKeyListener", 3);
      }
   }

   /**
    * Finds the public method with this name taking interfaces[n] and calls it with this form;
    * components lacking it, such as a Label without addActionListener, just return false.
    */
   protected boolean invokeAddListener(Component comp, String name, int n) {

      Method addL;
      Class parameters[] = new Class[1];
      parameters[0] = interfaces[n];
      Class cls = comp.getClass();
      try {
         addL = cls.getMethod(name, parameters);
      } catch (NoSuchMethodException nm) {
         return false;
      } catch (java.lang.SecurityException se) {
         debug(DEBUG_ALWAYS, "Security Exception");
         se.printStackTrace();
         return false;
      }

      Object args[] = new Object[1];
      args[0] = this;

      try {
         addL.invoke(comp, args);
      } catch (IllegalAccessException iae) {
         debug(DEBUG_ALWAYS, "Illegal Access Exception");
         iae.printStackTrace();
         return false;
      } catch (java.lang.reflect.InvocationTargetException ite) {
         debug(DEBUG_ALWAYS, "Invocation Target Exception");
         ite.printStackTrace();
         return false;
      }
      return true;
   }

   /**
    * True when the component's class has a public no-argument getText method.
    */
   protected boolean supportsGetText(Component comp) {
      Class parameters[] = new Class[0];
      Class cls = comp.getClass();
      try {
         cls.getMethod("getText", parameters);
      } catch (NoSuchMethodException nm) {
         return false;
      } catch (java.lang.SecurityException se) {
         debug(DEBUG_ALWAYS, "Security Exception");
         se.printStackTrace();
         return false;
      }
      return true;
   }

   /**
    * Non-empty containers are descended into and not stored themselves; leaves, including empty
    * containers, are stored under their name. A duplicate name overwrites the earlier entry, and
    * unnamed components are skipped.
    */
   protected void populateHash(Hashtable h, Container c) {
      int n = c.getComponentCount();
      Component[] comps = c.getComponents();

      for (int i = 0; i < n; i++) {
         Component comp = comps[i];
         if (comp == null) System.err.println("null comp i " + i);
         if (comp instanceof Container
               && ((Container) comp).getComponentCount() > 0) {
            populateHash(h, (Container) comp);
         } else {
            String name = comp.getName();
            if (name != null) h.put(name, comp);
         }
      }
   }

   // ****************************************************************
   // IInpDevice methods
   // ****************************************************************

   public String sourceName() {
      return sourceName;
   }

   /**
    * Popping sets sourceName, so the returned FormDataInput carries the event string, e.g.
    * "SaleForm.qty.focusLost".
    */
   public Object getInput() throws uk.co.calvanex.util.EmptyFifoException {
      if (formInputQueue.size() == 0) throw new uk.co.calvanex.util.EmptyFifoException();
      sourceName = (String) formInputQueue.pop();
      return getFormData();
   }

   public IFormDataInput getFormData() {
      return (IFormDataInput) new FormDataInput(sourceName, fieldData, this,
            true, true);
   }

   @Override
   public void setEnabled(boolean state) {
      // Repeating the current state returns early, so focus is not re-requested and the queue is
      // not cleared twice.
      if (enabled == state) return;
      enabled = state;
      if (state) {
         if (focusField != null)
            FocusStack.requestFocus(focusField);
         setVisible(true);
      } else {
         // Pending events are discarded when the form is disabled, so they are never delivered
         // later.
         clearAhead();
         setVisible(false);
      }
   }

   public void clearAhead() {
      formInputQueue.removeAllElements();
   }

   public long inputTimestamp() {
      // Returns the time of this call, not the time the event arrived; -1 means the queue is
      // empty.
      return (formInputQueue.size() != 0) ? System.currentTimeMillis() : -1;
   }

   // ****************************************************************
   // Listener methods
   // ****************************************************************
   protected void dispatchEvent(java.awt.AWTEvent event, String eventType) {
      if (!enabled) return;

      // Finds the source component by a linear scan; events from components not in fieldData queue
      // nothing, and only the first match is pushed.
      Enumeration e = fieldData.keys();
      for (; e.hasMoreElements();) {
         String key = (String) e.nextElement();
         Component comp = (Component) fieldData.get(key);
         if (event.getSource().equals(comp)) {
            String temp = class_name + "." + comp.getName() + "." + eventType;
            formInputQueue.push(temp);
            uk.co.calvanex.system.util.InputQueue.tellListener();
            break;
         }
      }
   }

   public void actionPerformed(java.awt.event.ActionEvent event) {
      dispatchEvent(event, "clicked");
   }

   public void focusGained(java.awt.event.FocusEvent ft) {
      // focusField is updated even while disabled, since the enabled check happens only inside
      // dispatchEvent.
      if (ft.getSource() instanceof Component)
         focusField = (Component) ft.getSource();
      dispatchEvent(ft, "focusGained");
   }

   public void focusLost(java.awt.event.FocusEvent ft) {
      dispatchEvent(ft, "focusLost");
   }

   public void itemStateChanged(java.awt.event.ItemEvent ie) {
      String sType;
      int iType;
      iType = ie.getStateChange();
      // Any state other than SELECTED is reported as "deselected".
      if (iType == ItemEvent.SELECTED)
         sType = "selected";
      else
         sType = "deselected";
      dispatchEvent(ie, sType);
   }

   public void keyPressed(java.awt.event.KeyEvent ke) {
      // Only key codes at or above VK_F1 go to the shared input queue; other keys are not
      // forwarded.
      if (ke.getKeyCode() >= java.awt.event.KeyEvent.VK_F1)
         uk.co.calvanex.system.util.InputQueue.queueKeyEvent(ke);
   }

   public void keyTyped(KeyEvent ke) {
      if (ke.getKeyCode() >= java.awt.event.KeyEvent.VK_F1)
         uk.co.calvanex.system.util.InputQueue.queueKeyEvent(ke);
   }

   public void keyReleased(KeyEvent ke) {
      if (ke.getKeyCode() >= java.awt.event.KeyEvent.VK_F1)
         uk.co.calvanex.system.util.InputQueue.queueKeyEvent(ke);
   }

}
