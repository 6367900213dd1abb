/*
 * Publishes a shared view of the clock, host name, server connection, memory use and input focus
 * as property changes. One static Updater thread ticks about once a second, caching the current
 * time and server-alive indicator in static fields and calling notifyAll on itself. Each
 * SystemData instance runs its own display thread that waits on that same monitor and, on each
 * wake-up, fires changes for values that differ from what it last saw, plus the date and time
 * properties. The updater monitor also guards the host name, which the updater resolves on its
 * first tick and getHostName waits for. EventWatcher separately tracks which components last
 * received keyboard, mouse and focus events.
 */
package uk.co.calvanex.system.engine;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicData;
import uk.co.calvanex.system.factory2.AuditManagerFactory;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DeviceManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.ISystemData;
import uk.co.calvanex.system.iface.IText;
import uk.co.calvanex.system.iface.server.IServerAliveInfo;
import uk.co.calvanex.system.iface.server.IServerFactory;
import uk.co.calvanex.system.iface2.IAuditManager;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.jpos.KeyboardHook;
import uk.co.calvanex.system.util.CommandLine;
import uk.co.calvanex.system.util.TextPackager;
import uk.co.calvanex.system.util.TimeZoneInfo;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.Suicide;

public class SystemData extends BasicData implements ISystemData, Runnable {
  /**
   * Formats as abbreviated weekday, day of month, abbreviated month name and four-digit year; used
   * only by getDateFormatted.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
  private IConfigManager.IntegerConfig hostNameTimeout;
  private IConfigManager.IntegerConfig tillStatusTimeout;
  /**
   * Static and shared by all instances; a null value means no name was forced by configuration, so
   * the Updater or getHostName fills it in.
   */
  static IConfigManager.StringConfig hostName;
  private static final String NAME = "Prompt";
  private IText prompt = new TextPackager(NAME, "InitialPrompt");
  private String promptFormat = "InitialPrompt";
  /**
   * Written by the Updater thread each tick and read by every instance's getters and display
   * thread; it stays 0 until the first tick.
   */
  static long currentTime;
  static int serverAliveIndicator;
  static long memoryLimit;
  /**
   * Sampled by the Updater only on every 30th tick, so it reads 0 for roughly the first 30
   * seconds.
   */
  static long memoryUsed;
  static boolean memoryLow;
  static int threadCount;
  static boolean inputLocked;

  private static ThreadGroup parentThreadGroup = Thread.currentThread().getThreadGroup();
  /**
   * Serves both as the one background ticker and as the monitor that display threads and
   * getHostName wait on.
   */
  private static Updater updater = new Updater();
  /**
   * Created by the first constructor to run and never replaced, so all instances share one ticker.
   */
  private static PosThread updaterThread = null;
  private static EventWatcher eventWatcher = new EventWatcher();

  /**
   * Read by the Updater every tick and by the till-status helper; setServerAliveInfo swaps the
   * source for every instance at once.
   */
  private static IServerAliveInfo serverAliveInfo = IServerFactory.factory;
  private Thread displayThread;
  private IInstanceComponent instance;

  private static ILogHandler log;
  private TillStatusChangeHelper tillStatusChangeHelper;
  private IAuditManager auditManager;

  /**
   * In run, any indicator value of 0 or more counts as alive and any negative value as not alive.
   */
  private static final int SERVER_CONNECTION_ALIVE = 1;
  private static final int SERVER_CONNECTION_DEAD = -1;
  private static final int SERVER_CONNECTION_UNKNOWN = -2;

  static {
    // Runs once at class load, before any instance builds Date, Time or Timestamp values.
    TimeZoneInfo.setSqlDefault();
    log = IDebug.debug.getLogHandler(SystemData.class.getName());
  }

  public SystemData(IInstanceComponent instance) {
    this.instance = instance;
    IConfigManager configManager = ConfigManagerFactory.findConfigManager(instance);
    hostNameTimeout = configManager.getDynamicInteger("beanstore.server.hostNameTimeout", 5);
    tillStatusTimeout = configManager.getDynamicInteger("beanstore.server.tillStatusTimeout", 5);
    tillStatusChangeHelper = new TillStatusChangeHelper();
    // The config is in seconds and the helper compares milliseconds: the default 5 gives 5000. The
    // value is read only here, so later config changes do not move the threshold.
    tillStatusChangeHelper.setTHRESHOLD(tillStatusTimeout.value * 1000);
    auditManager = AuditManagerFactory.findAuditManager(instance);
    hostName = configManager.getDynamicString("beanstore.server.forceHostName", null);
    this.getClass().getName();
    // Synchronizing on the shared updater makes the null check and the start a single step, so
    // concurrent constructors start only one updater thread.
    synchronized (updater) {
      if (updaterThread == null) {
        updaterThread = new PosThread(updater, true);
        updaterThread.start();
      }
    }
    // Each instance gets its own display thread running run(); dispose stops only this thread.
    displayThread = new PosThread(this, true);
    displayThread.start();
  }

  /**
   * Wraps the key in a TextPackager and sends it through the auditing path; it also passes the
   * same prompt to TestInput.
   */
  public void setPrompt(String value) {
    IText prompt = new TextPackager(NAME, value);
    setPrompt(prompt);
    TestInput.setPrompt(prompt);
  }

  public void setPrompt(IText value) {
    setPrompt(value, true);
  }
  
  public void setPrompt(IText value, boolean audit) {
    setPromptImpl(value);
    // Audits the prompt field, which setPromptImpl has just replaced with value.
    if (audit) auditManager.auditPromptApplication(prompt.toString());
  }
  
  public void setPromptImpl(String value) {
    setPromptImpl(new TextPackager(NAME, value));
  }
  
  /**
   * Fires promptFormat first and prompt second, so listeners to both see the format updated before
   * the prompt.
   */
  public void setPromptImpl(IText value) {
    setPromptFormat(value.toString());
    IText oldPrompt = prompt;
    prompt = value;
    firePropertyChange("prompt", oldPrompt, prompt);
  }

  public IText getPrompt() {
    return prompt;
  }

  public String getPromptFormat() {
    return promptFormat;
  }

  public void setPromptFormat(String promptFormat) {
    String oldPromptFormat = this.promptFormat;
    this.promptFormat = promptFormat;
    firePropertyChange("promptFormat", oldPromptFormat, promptFormat);
  }

  /**
   * Built from the cached tick time rather than the system clock, so it can lag by up to about a
   * second and is the epoch before the first tick.
   */
  public Date getDate() {
    return new Date(currentTime);
  }

  public Time getTime() {
    return new Time(currentTime);
  }

  public Timestamp getDateTime() {
    return new Timestamp(currentTime);
  }

  public LocalDate getLocalDate() {
    return new LocalDate(getDate());
  }

  public LocalTime getLocalTime() {
    return new LocalTime(getTime());
  }

  public LocalTimestamp getLocalDateTime() {
    return new LocalTimestamp(getDateTime());
  }

  public String getDateFormatted() {
    return dateFormat.format(new Timestamp(currentTime));
  }

  public String[] getCommandLine() {
    return CommandLine.getCommandLine();
  }

  public void setCommandLine(String[] args) {
    String[] old = getCommandLine();
    CommandLine.setCommandLine(args);
    firePropertyChange("commandLine", old, args);
  }

  /**
   * May wait for the Updater's first-tick lookup, then falls back to the local host name and
   * finally to "localhost". The wait releases the updater monitor, so the Updater can enter its
   * own synchronized block on the same object and set the name.
   */
  public String getHostName() {
    String value;
    synchronized (updater) {
      if (hostName.value == null) {
        try {
          // The wait can end early on any notifyAll, including the once-a-second one, so it rarely
          // lasts the full timeout. A timeout of 0 would mean wait(0), which waits until notified.
          updater.wait(hostNameTimeout.value * 1000);
        }
        catch (InterruptedException caught) {
        }
      }
      if (hostName.value == null) {
        try {
          hostName.value = InetAddress.getLocalHost().getHostName().trim().toLowerCase();
        }
        catch (IOException caught) {
          hostName.value = "localhost";
        }
      }
      value = hostName.value;
    }
    return value;
  }

  public String getServerName() {
    return serverAliveInfo.getServerName();
  }

  public boolean isServerAlive() {
    return serverAliveInfo.isServerAlive();
  }

  public int getThreadCount() {
    return threadCount;
  }

  public long getMemoryUsed() {
    return memoryUsed;
  }

  public boolean isMemoryLow() {
    return memoryLow;
  }

  public long getMemoryLimit() {
    return memoryLimit;
  }

  public void setMemoryLimit(long limit) {
    memoryLimit = limit;
  }

  public boolean isInputLocked() {
    return inputLocked;
  }

  public void setInputLocked(boolean locked) {
    boolean oldInputLocked = inputLocked;
    inputLocked = locked;
    firePropertyChange("inputLocked", new Boolean(oldInputLocked), new Boolean(inputLocked));
    // Only the transition from locked to unlocked clears keyboard type-ahead, discarding keys
    // buffered while input was locked.
    if (oldInputLocked && !inputLocked) {
      DeviceManagerFactory.findDeviceManager(instance).clearAhead("Keyboard");
    }
  }

  public IServerAliveInfo getServerAliveInfo() {
    return serverAliveInfo;
  }

  public void setServerAliveInfo(IServerAliveInfo source) {
    serverAliveInfo = source;
  }

  public IData getEvent() {
    return eventWatcher;
  }

  /**
   * Leaves the shared updater thread running, since other instances depend on it.
   */
  public void dispose() {
    Suicide.stop(displayThread);
  }

  public void run() {
    // Starting from DEAD means a first tick with the server alive fires serverAlive false to true.
    int oldServerAliveIndicator = SERVER_CONNECTION_DEAD;
    boolean oldMemoryLow = false;
    long oldMemoryUsed = 0;
    int oldThreadCount = 0;

    while (true) {
      try {
        tillStatusChangeHelper.setStatus();
        tillStatusChangeHelper.measureTillStatusChangeProperty();

        // Example: old -1 and new 1 fires only false to true. Old 1 and new -2 fires only true to
        // false. Old 1 and new 0 fires nothing on the first check, because both values count as
        // alive.
        if (serverAliveIndicator != oldServerAliveIndicator) {
          if (oldServerAliveIndicator >= 0)
            firePropertyChange("serverAlive", Boolean.TRUE, Boolean.FALSE);
          if (serverAliveIndicator >= 0)
            firePropertyChange("serverAlive", Boolean.FALSE, Boolean.TRUE);
          oldServerAliveIndicator = serverAliveIndicator;
        }
        if (memoryLow != oldMemoryLow) {
          firePropertyChange("memoryLow", new Boolean(oldMemoryLow), new Boolean(memoryLow));
          oldMemoryLow = memoryLow;
        }
        if (memoryUsed != oldMemoryUsed) {
          firePropertyChange("memoryUsed", new Long(oldMemoryUsed), new Long(memoryUsed));
          oldMemoryUsed = memoryUsed;
        }
        if (threadCount != oldThreadCount) {
          firePropertyChange("threadCount", new Integer(oldThreadCount), new Integer(threadCount));
          oldThreadCount = threadCount;
        }
        // These six fire on every wake-up with null values because the cached time advances each
        // tick; listeners need the getters to read the new value.
        firePropertyChange("date", null, null);
        firePropertyChange("time", null, null);
        firePropertyChange("dateTime", null, null);
        firePropertyChange("localDate", null, null);
        firePropertyChange("localTime", null, null);
        firePropertyChange("localDateTime", null, null);
        // Blocks until the Updater's next notifyAll, which paces this loop at about one pass per
        // second.
        synchronized (updater) {
          updater.wait();
        }
      }
      catch (ThreadDeath threadDeath) {
        throw threadDeath;
      }
      catch (Throwable caught) {
        log.logInfo("Display update failed: " + caught);
        try {
          synchronized (updater) {
            updater.wait();
          }
        }
        catch (InterruptedException interrupted) {
        }
      }
    }
  }

  /**
   * Delays the offline signal. tillStatusChange fires true to false only after the server has read
   * DEAD for THRESHOLD milliseconds, and fires false to true on the first ALIVE reading after
   * that. It queries serverAliveInfo itself instead of using the Updater's cached indicator.
   */
  private class TillStatusChangeHelper {
    private boolean latch;
    private int THRESHOLD;
    private boolean running;
    private long startTime;
    private int oldServerAliveIndicator;
    public static final int NOCHANGE = 0;
    public static final int CHANGEOFFLINE = 1;
    public static final int CHANGEONLINE = 2;
    public int onlineStatus;
    public ILogHandler log;
    
    public TillStatusChangeHelper() {
        latch = false;
        THRESHOLD = 0;
        running = false;
        startTime = 0;
        // Starting at UNKNOWN makes a first reading of DEAD count as a trigger, while a first
        // reading of ALIVE does not.
        oldServerAliveIndicator = SERVER_CONNECTION_UNKNOWN;
        onlineStatus = SERVER_CONNECTION_ALIVE;
        log = null;

        String name = getClass().getName();
        log = IDebug.debug.getLogHandler(name);
    }

    /**
     * Method to set the status.
     */
    public void setStatus() {
        onlineStatus = serverAliveInfo.serverAliveIndicator();
    }
    
    private void measureTillStatusChangeProperty() {
        // The latch makes each offline and online transition fire once, however many ticks the
        // state persists.
        if (measure() && !latch) {
            latch = true;
            fireTillStatusChangeProperty(new Boolean(true), new Boolean(false));
        } else if (onlineStatus == SERVER_CONNECTION_ALIVE && latch) {
            latch = false;
            fireTillStatusChangeProperty(new Boolean(false), new Boolean(true));
        }
    }
    
    private boolean measure() {
        // The timer starts only on a reading that changes to DEAD. Example with THRESHOLD 5000 and
        // one-second ticks: ALIVE, then DEAD starts the timer at 0 ms; the later DEAD ticks reach
        // 1000, 2000 and so on, and the tick at 5000 or more returns true.
        if (triggered() && onlineStatus == SERVER_CONNECTION_DEAD) start();
        if (getTimeElapsed() >= THRESHOLD) return true;
        return false;
    }

    private boolean triggered() {
        boolean trig = false;
        if (oldServerAliveIndicator == SERVER_CONNECTION_UNKNOWN) {
            if (onlineStatus == SERVER_CONNECTION_DEAD) trig = true;
        } else trig = (oldServerAliveIndicator != onlineStatus);
        // Only ALIVE stops the timer. A move from DEAD to UNKNOWN triggers without restarting, so
        // the elapsed time keeps growing.
        if (onlineStatus == SERVER_CONNECTION_ALIVE) stop();
        oldServerAliveIndicator = onlineStatus;
        return trig;
    }
    
    private void start() {
        running = true;
        startTime = System.currentTimeMillis();
    }

    private void stop() {
        running = false;
    }

    /**
     * Returns 0 when the timer is not running, so with THRESHOLD above 0 an idle timer never
     * reaches the threshold.
     */
    private long getTimeElapsed() {
        if (running) {
            long timeElapsed = System.currentTimeMillis() - startTime;
            return timeElapsed;
        }
        return 0;
    }

    public int getTHRESHOLD() {
      return THRESHOLD;
    }

    /**
     * In milliseconds, compared against getTimeElapsed.
     */
    public void setTHRESHOLD(int THRESHOLD) {
      this.THRESHOLD = THRESHOLD;
    }
  }
  
  /**
   * Fires on the enclosing SystemData, so its listeners receive the helper's events.
   */
  private void fireTillStatusChangeProperty(Object oldValue, Object newValue) {
      firePropertyChange("tillStatusChange", oldValue, newValue);
  }

  /**
   * Blocks serialization, since an instance owns a running display thread.
   */
  private void writeObject(ObjectOutputStream stream) throws IOException {
    throw new NotSerializableException(this.getClass().getName());
  }

  public static class Updater implements Runnable {
    public void run() {
      Runtime runtime = Runtime.getRuntime();
      boolean firstTimeRound = true;
      int count = 0;
      long totalMemory = 0;
      long freeMemory = 0;

      while (true) {
        try {
          // Every instance's date and time getters read this cached value.
          currentTime = System.currentTimeMillis();
          serverAliveIndicator = serverAliveInfo.serverAliveIndicator();
          // Only the first tick does the reverse lookup. If it fails, hostName stays null and
          // getHostName falls back after its timeout. A name forced by configuration is never
          // overwritten.
          if (firstTimeRound) {
            try {
              String s = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()).getHostName().trim().
                  toLowerCase();
              synchronized (this) {
                if (hostName.value == null)
                  hostName.value = s;
                // Wakes any getHostName caller waiting for this lookup.
                notifyAll();
              }
            }
            catch (IOException caught) {
            }
            firstTimeRound = false;
          }
          
          // Sampled every 30th tick, about every 30 seconds; count resets to 0 so the cycle
          // repeats.
          if (++count == 30) {
            count = 0;
            totalMemory = runtime.totalMemory();
            freeMemory = runtime.freeMemory();
            memoryUsed = totalMemory - freeMemory;
            log.logInfo("Total memory=|" + totalMemory + "| freeMemory=|" + freeMemory);
          }

          // Wakes every waiting display thread and any getHostName caller; these waits run on the
          // same updater object.
          synchronized (this) {
            notifyAll();
          }
          Thread.sleep(1000);
        }
        catch (ThreadDeath threadDeath) {
          throw threadDeath;
        }
        catch (Throwable caught) {
        }
      }
    }
  }

  /**
   * A single static instance is shared by all SystemData objects through getEvent. It reports the
   * last component to receive keyboard, mouse or focus input as string-valued "keyboard", "mouse"
   * and "focus" properties.
   */
  public static class EventWatcher implements IData, KeyListener, MouseListener, FocusListener {
    private Vector listeners = null;
    private Component keyboardTarget;
    private Component mouseTarget;
    private Component focusOwner;

    // IData

    public IData getCustomExtension() {
      return null;
    }

    public void setCustomExtension(IData obj) {
    }

    /**
     * Returns the component's toString, "null" when there is none, or null for any other name.
     */
    public Object getValue(String name) {
      if (name.equals("focus"))
        return toString(focusOwner);
      else if (name.equals("keyboard"))
        return toString(keyboardTarget);
      else if (name.equals("mouse"))
        return toString(mouseTarget);
      else
        return null;
    }

    public void setValue(String name, Object value) {
    }

    public void setValue(String name, IInput value) {
    }

    /**
     * The KeyboardHook listeners are registered only when the first listener arrives and removed
     * when the last one leaves, so input is tracked only while someone is listening.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
      if (listeners == null) {
        listeners = new Vector();
        KeyboardHook.addKeyListener(this);
        KeyboardHook.addMouseListener(this);
        KeyboardHook.addFocusListener(this);
      }
      listeners.addElement(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
      listeners.removeElement(listener);
      if (listeners.isEmpty()) {
        KeyboardHook.removeKeyListener(this);
        KeyboardHook.removeMouseListener(this);
        KeyboardHook.removeFocusListener(this);
        listeners = null;
      }
    }

    // KeyListener

    public void keyTyped(KeyEvent e) {
      keyCommon(e);
    }

    public void keyPressed(KeyEvent e) {
      keyCommon(e);
    }

    public void keyReleased(KeyEvent e) {
      keyCommon(e);
    }

    // MouseListener

    public void mouseClicked(MouseEvent e) {
      mouseCommon(e);
    }

    public void mousePressed(MouseEvent e) {
      mouseCommon(e);
    }

    public void mouseReleased(MouseEvent e) {
      mouseCommon(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    // FocusListener

    public void focusGained(FocusEvent e) {
      // Fires only when focus moves to a different component; a repeated gain by the current owner
      // is ignored.
      Component c = e.getComponent();
      if (c != focusOwner) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "focus", toString(focusOwner), toString(c));
        focusOwner = c;
        notify(evt);
      }
    }

    /**
     * One component can hold all three roles, so losing focus can clear focus, keyboard and mouse
     * targets in turn, firing one event for each.
     */
    public void focusLost(FocusEvent e) {
      Component c = e.getComponent();
      if (c == focusOwner) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "focus", toString(focusOwner), "null");
        focusOwner = null;
        notify(evt);
      }
      if (c == keyboardTarget) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "keyboard", toString(keyboardTarget), "null");
        keyboardTarget = null;
        notify(evt);
      }
      if (c == mouseTarget) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "mouse", toString(mouseTarget), "null");
        mouseTarget = null;
        notify(evt);
      }
    }

    // Private methods

    private void keyCommon(KeyEvent e) {
      Component c = e.getComponent();
      // Compares by identity, so only a change of component fires, not every keystroke.
      if (c != keyboardTarget) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "keyboard", toString(keyboardTarget), toString(c));
        keyboardTarget = c;
        notify(evt);
      }
    }

    private void mouseCommon(MouseEvent e) {
      Component c = e.getComponent();
      if (c != mouseTarget) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "mouse", toString(mouseTarget), toString(c));
        mouseTarget = c;
        notify(evt);
      }
    }

    /**
     * Delivers synchronously on the thread that raised the input event, in the order the listeners
     * were added.
     */
    private void notify(PropertyChangeEvent e) {
      for (int i = 0; i < listeners.size(); i++)
        ((PropertyChangeListener)listeners.elementAt(i)).propertyChange(e);
    }

    /**
     * Maps null to the string "null" so event values and getValue results are never null for a
     * tracked property.
     */
    private String toString(Object obj) {
      return obj == null ? "null" : obj.toString();
    }
  }
}
