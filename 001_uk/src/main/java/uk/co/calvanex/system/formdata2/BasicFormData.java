package uk.co.calvanex.system.formdata2;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicDisplayApplet;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.PosThread;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.event.PPICalledEvent;
import uk.co.calvanex.system.event.PermissionCalledEvent;
import uk.co.calvanex.system.event.StateStartedEvent;
import uk.co.calvanex.system.event.SubstateSpawnedEvent;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IStateListener;
import uk.co.calvanex.system.iface.IStretchable;
import uk.co.calvanex.system.util.FocusStack;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;

/**
 * A basic form which collects its named components as field data, providing:
 * <li>listeners for the named controls;</li>
 * <li>a thread which listens for events and calls a method named <code>on<i>EventName</i></code> when its event types occur;</li>
 * <li>state identification (<code>EventObject</code>)</li>
 */
public abstract class BasicFormData extends BasicDisplayApplet implements IStretchable, IStateListener, ActionListener, AdjustmentListener,
									ComponentListener, ContainerListener, FocusListener, ItemListener, KeyListener, MouseListener,
									MouseMotionListener, TextListener, WindowListener, Runnable
{
  protected Hashtable fieldData =  new Hashtable();
  protected Component focusField = null;

  private Fifo fifo = new Fifo();
  private String sourceName;
  private boolean initialized;
  private Vector allComponents = new Vector();
  private double stretchWidth;
  private double stretchHeight;
  private boolean builtList;
  private boolean threadLive;
  private int pendingStarts;

  static
  {
    try
    {
      // Load the keyboard hook on 1.1 virtual machines
      if (System.getProperty("java.version").startsWith("1.1")) Class.forName("uk.co.calvanex.system.jpos.KeyboardHook");
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Rows are tried in order: row 0 holds input controls, and row 1 (buttons) is used only when no
   * visible, named control of row 0 exists anywhere in the form.
   */
  private final static String[][] FOCUS_CLASSES =
  { 
    { 
      "javax.swing.JTextField", 
      "uk.co.calvanex.beanstore.bos.controls.BosTextField",
      "javax.swing.JCheckBox", 
      "javax.swing.JTable", 
      "javax.swing.JComboBox", 
      "javax.swing.JList", 
      "javax.swing.JRadioButton" 
    },
    { 
      "javax.swing.JButton"
    }
  };

  /**
   * Returns the <code>InputQueue</code> notification event text for an AWT <code>EventObject</code>
   * @param event the <code>EventObject</code> to be identified for <code>InputQueue</code>
   * @return the <code>InputQueue</code> string for the input
   */
  public static String awtEventName(AWTEvent event)
  {
    // The names match the listener method names, which run turns into handler names. Any other ID
    // gives "unknown", which is dispatched to onUnknown.
    switch (event.getID())
    {
      case ActionEvent.ACTION_PERFORMED: return "actionPerformed";
      case AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED: return "adjustmentValueChanged";
      case ComponentEvent.COMPONENT_HIDDEN: return "componentHidden";
      case ComponentEvent.COMPONENT_SHOWN: return "componentShown";
      case ComponentEvent.COMPONENT_MOVED: return "componentMoved";
      case ComponentEvent.COMPONENT_RESIZED: return "componentResized";
      case ContainerEvent.COMPONENT_ADDED : return "componentAdded";
      case ContainerEvent.COMPONENT_REMOVED : return "componentRemoved";
      case FocusEvent.FOCUS_GAINED: return "focusGained";
      case FocusEvent.FOCUS_LOST: return "focusLost";
      case ItemEvent.ITEM_STATE_CHANGED: return "itemStateChanged";
      case KeyEvent.KEY_TYPED: return "keyTyped";
      case KeyEvent.KEY_PRESSED: return "keyPressed";
      case KeyEvent.KEY_RELEASED: return "keyReleased";
      case MouseEvent.MOUSE_CLICKED: return "mouseClicked";
      case MouseEvent.MOUSE_PRESSED: return "mousePressed";
      case MouseEvent.MOUSE_RELEASED: return "mouseReleased";
      case MouseEvent.MOUSE_ENTERED: return "mouseEntered";
      case MouseEvent.MOUSE_EXITED: return "mouseExited";
      case MouseEvent.MOUSE_DRAGGED: return "mouseDragged";
      case MouseEvent.MOUSE_MOVED: return "mouseMoved";
      case TextEvent.TEXT_VALUE_CHANGED: return "textValueChanged";
      case WindowEvent.WINDOW_ACTIVATED: return "windowActivated";
      case WindowEvent.WINDOW_CLOSED: return "windowClosed";
      case WindowEvent.WINDOW_CLOSING: return "windowClosing";
      case WindowEvent.WINDOW_DEACTIVATED: return "windowDeactivated";
      case WindowEvent.WINDOW_DEICONIFIED: return "windowDeiconified";
      case WindowEvent.WINDOW_ICONIFIED: return "windowIconified";
      case WindowEvent.WINDOW_OPENED: return "windowOpened";
      default: return "unknown";
    }
  }

  public BasicFormData()
  {
    // Keeps the simple class name as the input prefix, for example "a.b.PaymentForm" gives
    // "PaymentForm". A name without a dot is kept whole, because lastIndexOf returns -1.
    sourceName = getClass().getName();
    sourceName = sourceName.substring(sourceName.lastIndexOf('.') + 1);
  }

  /**
   * The factors are read only during the first start, so they must be set before then.
   */
  public void stretch(double width, double height)
  {
    stretchWidth = width;
    stretchHeight = height;
  }

  protected void buildComponentList()
  {
    // Runs only once per form. An exception from onInitialLoad is printed and does not stop start.
    if (! builtList)
    {
      builtList = true;
      populateHash(this);
      try
      {
        onInitialLoad();
      }
      catch (Throwable t)
      {
        t.printStackTrace(System.out);
      }
    }
  }
  
  /**
   * Move this <code>BasicFormData</code> into the "started" state, where it has a running thread, controls have listeners attached to them
   * and it is registered as a <code>IStateListener</code>
   * This method invokes <code>onInitialLoad</code> if this is the first time that the form has been started.
   * The started thread invokes <code>onLoaded</code>.
   * It also adds a running <code>PosThread</code>
   * Listeners are attached to all controls and the form is registered as a <code>IStateListener</code>.
   * @see #onInitialLoad
   * @see #onLoaded
   */
  public void start()
  {
    super.start();
    // Listener attachment, stretching and the focus search happen only on the first start; later
    // starts reuse the result.
    if (! initialized)
    {
      initialized = true;
      buildComponentList();

      // Add the listeners
      Enumeration elements = fieldData.elements();
      while (elements.hasMoreElements())
      {
        Component comp = (Component) elements.nextElement();
        // Only these four listener kinds are attached here. A component without the matching add
        // method is skipped.
        invokeAddListener(comp, "addActionListener", ActionListener.class);
        invokeAddListener(comp, "addFocusListener", FocusListener.class);
        invokeAddListener(comp, "addItemListener", ItemListener.class);
        invokeAddListener(comp, "addKeyListener", KeyListener.class);
      }

      // Stretch fields if required
      if (stretchWidth != 0)
      {
        elements = allComponents.elements();
        while (elements.hasMoreElements())
        {
          Component comp = (Component) elements.nextElement();
          Rectangle r = comp.getBounds();
          // The scaled values are truncated, for example bounds (10,20,100,30) with factors 1.5
          // and 2.0 become (15,40,150,60). A 12-point font scaled by a height of 2.0 becomes 24
          // points.
          comp.setBounds((int) (r.x * stretchWidth), (int) (r.y * stretchHeight), (int) (r.width * stretchWidth), (int) (r.height * stretchHeight));
          
          Font f = comp.getFont();
          comp.setFont(new Font(f.getName(), f.getStyle(), (int) (f.getSize() * stretchHeight)));
        }
      }
      
      // Establish the focus
      for (int i = 0; i < FOCUS_CLASSES.length && ! setInitialFocus(this, i); i++);
    }
    // Focus returns to the last focused field on every start, restarts included.
    if (focusField != null) 
    {
      FocusStack.requestFocus(focusField);
      focusField.requestFocus();
    }
    synchronized (fifo)
    {
      // While a previous thread has not yet reached its stop marker, that thread starts the new one
      // as it exits, so only one thread consumes the queue.
      if (threadLive) pendingStarts++;
      else
      {
        // Clears events left from a previous run, including an old null stop marker, so the new
        // thread does not exit at once.
        fifo.removeAllElements();
        threadLive = true;
        // Each start creates one thread, and stop ends it through the null marker.
        new PosThread(this, true).start();
      }
    }
    Configuration.getConfigInfo().addStateListener(this);
  }

  /**
   * The <code>stop</code> method unregisters the <code>BasicFormData</code> <code>IStateListener</code> and terminates its thread.
   * @see #start
   */
  public void stop()
  {
    // Unregistered first, so this form queues no further state events once the stop marker is
    // pushed.
    Configuration.getConfigInfo().removeStateListener(this);

    // Signal the thread
    synchronized (fifo)
    {
      // The form thread exits when it pops this null, then runs onUnloaded and queues "Unloaded".
      fifo.push(null);
      fifo.notify();
    }
    super.stop();
  }

  /**
   * This method is invoked by the POS framework whenever this <code>BasicFormData</code> is being called.
   * @param event the <code>PPICalledEvent</code> which contains the call parameters
   */
  public void ppiCalled(PPICalledEvent event)
  {
    // Only the "Init" activating key is queued. eventName maps it to "StateEntered", so its
    // handler is onStateEntered(PPICalledEvent).
    if (event.getActivatingKey().equals("Init"))
    {
      queueEvent(event);
    }
  }

  /**
   * This method is unused in <code>BasicFormData</code>
   */
  public void permissionCalled(PermissionCalledEvent event)
  {
  }

  /**
   * This method is unused in <code>BasicFormData</code>
   */
  public void stateStarted(StateStartedEvent event)
  {
  }

  /**
   * This method is unused in <code>BasicFormData</code>
   */
  public void substateSpawned(SubstateSpawnedEvent event)
  {
  }

  /**
   * This method is unused in <code>BasicFormData</code>
   */
  public void terminated()
  {
  }

  /**
   * Queue a POS event input in the POS system.
   * @param name the name of the input event
   */
  public void queueInput(String name)
  {
    // The queued input is named "<sourceName>.<name>", for example "PaymentForm.Loaded".
    InputQueue.queueInput(inputFactory(sourceName + "." + name), displayInterface);
  }

  /**
   * Factory method called when inputs are generated and queued
   * @param sourceName the name of the form being queued as an input event source
   */
  protected IInput inputFactory(String sourceName)
  {
    return new Input(sourceName, "", true, false);
  }

  /**
   * Queue an AWT event (<code>EventObject</code>) for thread consumption.
   * Events are kept unprocessed in the <code>Fifo</code> and acted on by the <code>BasicFormData</code> associated <code>Thread</code>
   * @param event the <code>EventObject</code> to be queued
   */
  protected void queueEvent(EventObject event)
  {
    // The push and the notify happen under the fifo lock, which wakes the form thread waiting in
    // run.
    synchronized (fifo)
    {
      fifo.push(event);
      fifo.notify();
    }
  }

  /**
   * Search through the container and set focus on the first component where:
   * The component is visible
   * The component has a name
   * The component is an instance of one of the classes in the given row of <code>FOCUS_CLASSES</code>
   * @param container the <code>Container</code> specification being searched for a focus-acceptor
   * @param attempt the row of <code>FOCUS_CLASSES</code> to use for focus injection
   * @return <code>true</code> if a focus acceptor is found, <code>false</code> if one isn't found
   */
  protected boolean setInitialFocus(Container container, int attempt)
  {
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++)
    {
      Component comp = components[i];
      if (comp.isVisible())
      {
        // Depth-first: a container's children are searched before the container itself is tested.
        if (comp instanceof Container && setInitialFocus((Container) comp, attempt)) return true;

        String name = comp.getName();
        if (name != null)
        {
          for (int j = 0; j < FOCUS_CLASSES[attempt].length; j++)
          {
            try
            {
              // A class name is resolved for each candidate component; names that do not resolve
              // are skipped.
              if (Class.forName(FOCUS_CLASSES[attempt][j]).isInstance(comp))
              {
                focusField = comp;
                return true;
              }
            }
            catch (ClassNotFoundException e)
            {
              // If the component class does not resolve, do not try to use it!
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * The named components of this form, by name
   * @return the fields, filled on the first start
   */
  public Hashtable getFieldData()
  {
    return fieldData;
  }

  /**
   * Insert all the named components of <code>container</code>, recursively, into <code>fieldData</code>
   * Insert all the components into <code>allComponents</code>
   * @param container the Container to be scanned
   */
  private void populateHash(Container container)
  {
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++)
    {
      Component comp = components[i];
      // Children are recorded before their container. An empty container is not descended into,
      // but is still recorded itself.
      if (comp instanceof Container && ((Container) comp).getComponentCount() > 0) populateHash((Container) comp);

      String name = comp.getName();
      // Only named components become field data. When two components share a name, the one found
      // last wins.
      if (name != null) fieldData.put(name, comp);
      allComponents.addElement(comp);
    }
  }

  private void invokeAddListener(Component comp, String method, Class theInterface)
  {
    try
    {
      // Requires a public method whose parameter type is exactly the listener interface.
      Method addListener = comp.getClass().getMethod(method, new Class[]{theInterface});
      addListener.invoke(comp, new Object[]{this});
    }
    catch (NoSuchMethodException e)
    {
      // The component does not support this listener
    }
    catch (Exception e)
    {
      // Any reflection failure other than a missing method is fatal.
      throw new FatalError(e);
    }
  }

  /**
   * Implements <code>actionPerformed</code> for <code>ActionListener</code>, queueing the event for the form thread
   * @see java.awt.Button
   * @see java.awt.List
   * @see java.awt.TextField
   * @param event the ActionEvent which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void actionPerformed(ActionEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>adjustmentValueChanged</code> for <code>AdjustmentListener</code>, queueing the event for the form thread
   * @see java.awt.Scrollbar
   * @see java.awt.Adjustable
   * @param event the <code>AdjustmentEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void adjustmentValueChanged(AdjustmentEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>componentResized</code> for <code>ComponentListener</code>, queueing the event for the form thread
   * @see java.awt.Component
   * @param event the <code>ComponentEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void componentResized(ComponentEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>componentMoved</code> for <code>ComponentListener</code>, queueing the event for the form thread
   * @see java.awt.Component
   * @param event the <code>ComponentEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void componentMoved(ComponentEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>componentShown</code> for <code>ComponentListener</code>, queueing the event for the form thread
   * @see java.awt.Component
   * @param event the <code>ComponentEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void componentShown(ComponentEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>componentHidden</code> for <code>ComponentListener</code>, queueing the event for the form thread
   * @see java.awt.Component
   * @param event the <code>ComponentEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void componentHidden(ComponentEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>componentAdded</code> for <code>ContainerListener</code>, queueing the event for the form thread
   * @see java.awt.Container
   * @param event the <code>ContainerEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void componentAdded(ContainerEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>componentRemoved</code> for <code>ContainerListener</code>, queueing the event for the form thread
   * @see java.awt.Container
   * @param event the <code>ContainerEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void componentRemoved(ContainerEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>focusGained</code> for <code>FocusListener</code>, queueing the event for the form thread
   * @see java.awt.Component
   * @param event the <code>FocusEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void focusGained(FocusEvent event)
  {
    // Records the last focused field so that start can restore it, and keeps FocusStack in step
    // when its owner differs.
    focusField = event.getComponent();
    Component c = FocusStack.getFocusOwner();
    if (c != focusField) FocusStack.requestFocus(focusField);
    queueEvent(event);
  }

  /**
   * Implements <code>focusLost</code> for <code>FocusListener</code>, queueing the event for the form thread
   * @see java.awt.Component
   * @param event the <code>FocusEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void focusLost(FocusEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>itemStateChanged</code> for <code>ItemListener</code>, queueing the event for the form thread
   * @see java.awt.Checkbox
   * @see java.awt.Choice
   * @param event the <code>ItemEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void itemStateChanged(ItemEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>keyTyped</code> for <code>KeyListener</code>
   * @param event the <code>KeyEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void keyTyped(KeyEvent event)
  {
  }

  /**
   * Implements <code>keyPressed</code> for <code>KeyListener</code>
   * @param event the <code>KeyEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void keyPressed(KeyEvent event)
  {
  }

  /**
   * Implements <code>keyReleased</code> for <code>KeyListener</code>, queueing the event for the form thread
   * @param event the <code>KeyEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void keyReleased(KeyEvent event)
  {
    // Only keys with a display name are queued, as a copy of the event
    if (displayInterface.keyEventName(event) != null)
    {
      // Pressed and typed events are never queued, so each key produces at most one input, on
      // release.
      queueEvent(new KeyEvent(event.getComponent(), event.getID(), event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar()));
    }
  }

  /**
   * Implements <code>mouseClicked</code> for <code>MouseListener</code>, queueing the event for the form thread
   * @param event the <code>MouseEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void mouseClicked(MouseEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>mousePressed</code> for <code>MouseListener</code>, queueing the event for the form thread
   * @param event the <code>MouseEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void mousePressed(MouseEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>mouseReleased</code> for <code>MouseListener</code>, queueing the event for the form thread
   * @param event the <code>MouseEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void mouseReleased(MouseEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>mouseEntered</code> for <code>MouseListener</code>, queueing the event for the form thread
   * @param event the <code>MouseEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void mouseEntered(MouseEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>mouseExited</code> for <code>MouseListener</code>, queueing the event for the form thread
   * @param event the <code>MouseEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void mouseExited(MouseEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>mouseDragged</code> for <code>MouseMotionListener</code>, queueing the event for the form thread
   * @param event the <code>MouseEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void mouseDragged(MouseEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>mouseMoved</code> for <code>MouseMotionListener</code>, queueing the event for the form thread
   * @param event the <code>MouseEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void mouseMoved(MouseEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>textValueChanged</code> for <code>TextListener</code>, queueing the event for the form thread
   * @param event the <code>TextEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void textValueChanged(TextEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>windowOpened</code> for <code>WindowListener</code>, queueing the event for the form thread
   * @param event the <code>WindowEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void windowOpened(WindowEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>windowClosing</code> for <code>WindowListener</code>, queueing the event for the form thread
   * @param event the <code>WindowEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void windowClosing(WindowEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>windowClosed</code> for <code>WindowListener</code>, queueing the event for the form thread
   * @param event the <code>WindowEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void windowClosed(WindowEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>windowIconified</code> for <code>WindowListener</code>, queueing the event for the form thread
   * @param event the <code>WindowEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void windowIconified(WindowEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>windowDeiconified</code> for <code>WindowListener</code>, queueing the event for the form thread
   * @param event the <code>WindowEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void windowDeiconified(WindowEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>windowActivated</code> for <code>WindowListener</code>, queueing the event for the form thread
   * @param event the <code>WindowEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void windowActivated(WindowEvent event)
  {
    queueEvent(event);
  }

  /**
   * Implements <code>windowDeactivated</code> for <code>WindowListener</code>, queueing the event for the form thread
   * @param event the <code>WindowEvent</code> which is <em>registered</em> with this <code>BasicFormData</code>
   */
  public void windowDeactivated(WindowEvent event)
  {
    queueEvent(event);
  }

  /**
   * Target of the <code>Thread</code>
   */
  public void run()
  {
    try
    {
      try
      {
        // Runs on the form thread before any queued event is handled. A PosException from either
        // hook skips the remaining steps, including the "Loaded" input.
        onLoaded();
        onLoadedPosted();
        queueInput("Loaded");
      }
      catch (PosException e)
      {
        System.out.println("Loaded Message suppressed?!");
      }

      do
      {
        // Wait for and process events
        synchronized (fifo)
        {
          // The loop re-checks after every wake-up. Interrupts are ignored, so only the null
          // marker ends the thread.
          while (fifo.empty())
          {
            try
            {
              fifo.wait();
            }
            catch (InterruptedException e)
            {
            }
          }
        }
        try
        {
          EventObject event = (EventObject) fifo.pop();
          
          // A null event means end of thread
          if (event == null) break;

          // Internal processing
          String eventName = eventName(event);
          // A null name skips both handlers and the input; the eventName in this class never
          // returns null.
          if (eventName == null) continue;
          // Turns an event name into a handler name, for example "focusGained" becomes
          // "onFocusGained" and then "onFocusGainedPosted". An empty event name would throw here.
          String methodName = "on" + eventName.substring(0, 1).toUpperCase() + eventName.substring(1);
          
          try
          {
            // getMethod finds only public handlers whose parameter type is exactly the event's
            // runtime class. For example, onFocusGained(AWTEvent) would not be found, and the
            // event would go to onEvent instead.
            getClass().getMethod(methodName, new Class [] { event.getClass() }).invoke(this, new Object[] {event});
          }
          catch (NoSuchMethodException e)
          {
            // The fallback handler for any event without a specific handler, whether or not it is
            // an AWT event.
            onEvent(event);
          }
          catch (InvocationTargetException e)
          {
            Throwable t = e.getTargetException();
            // A PosException from a handler ends processing of this event: no input is queued and
            // no posted handler runs, and the loop continues with the next event. Any other
            // failure becomes a FatalError.
            if (t instanceof PosException) throw (PosException) t;
            throw new FatalError(t == null ? e : t);
          }
          catch (IllegalAccessException e)
          {
            throw new FatalError(e);
          }

          // Queue the input
          Object obj = event.getSource();
          // Only events whose source is a named component produce an input, for example
          // "PaymentForm.payButton.actionPerformed". A key event uses its display key name when it
          // has one.
          if (obj instanceof Component)
          {
            String componentName = ((Component) obj).getName();
            if (componentName != null)
            {
              if (event instanceof KeyEvent)
              {
                String s = displayInterface.keyEventName((KeyEvent) event);
                queueInput(componentName + "." + (s != null ? s : eventName));
              }
              else
              {
                queueInput(componentName + "." + eventName);
              }
            }
          }
          
          // Internal "posted" processing
          try
          {
            getClass().getMethod(methodName+"Posted", new Class [] { event.getClass() }).invoke(this, new Object[] {event});
          }
          catch (NoSuchMethodException e)
          {
            // The onEventPosted fallback applies only to AWT events, so a PPICalledEvent without
            // onStateEnteredPosted gets no posted call.
            if (event instanceof AWTEvent) onEventPosted(event);
          }
          catch (InvocationTargetException e)
          {
            Throwable t = e.getTargetException();
            if (t instanceof PosException) throw (PosException) t;
            throw new FatalError(t == null ? e : t);
          }
          catch (IllegalAccessException e)
          {
            throw new FatalError(e);
          }
        }
        catch (EmptyFifoException e)
        {
          // EmptyFifoException cannot occur as the fifo has been checked
        }
        catch (PosException e)
        {
          // When a PosException occurs, the rest of the processing of this event is suppressed
        }
      } while (true);

      // Reached only through the null marker; a fatal error or ThreadDeath skips onUnloaded and
      // the "Unloaded" input.
      try
      {
        onUnloaded();
        queueInput("Unloaded");
      }
      catch (PosException e)
      {
      }
    }
    catch (ThreadDeath t)
    {
      // Stop this thread!
    }
    catch (Throwable t)
    {
      // Any other throwable ends the thread and is reported as fatal.
      IDebug.debug.fatalError(t);
    }
    finally
    {
      synchronized (fifo)
      {
        threadLive = pendingStarts > 0;
        if (threadLive)
        {
          pendingStarts--;
          new PosThread(this, true).start();
        }
      }
    }
  }

  /**
   * This method is called the first time the <code>BasicFormData</code> builds its component list
   * @throws PosException Typically thrown by this method
   */
  public void onInitialLoad() throws PosException
  {
  }

  /**
   * This method is called when the <code>PosThread</code> containing the <code>BasicFormData</code> starts running
   * @throws PosException Typically thrown by this method
   * @see #run
   */
  public void onLoaded() throws PosException
  {
  }

  /**
   * This method is called when the <code>PosThread</code> containing the <code>BasicFormData</code> starts running
   * Notice that <code>InputQueue</code> postings occur <strong>after</strong> any custom <em>onLoadedPosted</em> methods
   * @throws PosException Typically thrown by this method
   * @see #run
   */
  public void onLoadedPosted() throws PosException
  {
  }

  /**
   * This method is called when the <code>PosThread</code> containing the <code>BasicFormData</code> is terminated
   * @throws PosException Typically thrown by this method
   * @see #run
   */
  public void onUnloaded() throws PosException
  {
    // Override this method
  }

  /**
   * The <code>onEvent</code> method is called for all events when no method exists for the specific event. 
   * It is called on the form thread.
   * @param event the <code>EventObject</code> to be processed
   * @throws PosException Typically thrown by this method
   */
  public void onEvent(EventObject event) throws PosException
  {
    // Override this method
  }

  /**
   * The <code>onEventPosted</code> method is called for AWT events, after the input has been queued,
   * when no "posted" method exists for the specific event. 
   * It is called on the form thread.
   * @param event the <code>EventObject</code> to be processed
   * @throws PosException Typically thrown by this method
   */
  public void onEventPosted(EventObject event) throws PosException
  {
    // Override this method
  }

  /**
   * Return a string name which describes the specified event.<BR>
   * For events of class <code>PPICalledEvent</code>, the string "StateEntered" is returned.<BR>
   * For AWT events, the static <code>awtEventName</code> method is invoked; all others are "unknown".
   * @param event the <code>EventObject</code> which is being described
   * @return a <code>String</code> name describing the <code>EventObject</code>
   */
  protected String eventName(EventObject event)
  {
    // Checked first, so a PPICalledEvent is always named "StateEntered".
    if (event instanceof PPICalledEvent) return "StateEntered";
    return event instanceof AWTEvent ? awtEventName((AWTEvent) event) : "unknown";
  }
}
