/*
 * Displays an electronic journal. Print events addressed to the component's name are turned into
 * formatted output jobs by FormatController and stacked newest-first into three parallel vectors
 * (jobs, positions, data records) held in a SharedData object. SharedData lives in a static table
 * keyed by component name, so every instance started under the same name reuses the same entries,
 * selection and buffer, and start() replaces the instance previously registered under that name.
 * Up/down keys and mouse clicks move the selection, and a click also queues a Data input when
 * enabled. paintImplementation scrolls so the selected entry is visible and paints entries from
 * the bottom up.
 */
package uk.co.calvanex.system.engine;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.event.PrinterBufferEvent;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IEJ;
import uk.co.calvanex.system.iface.IEJInput;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IInputTimestamp;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface.IPrintListener;
import uk.co.calvanex.system.iface2.IPrintingManager;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;

/**
 * Implements basis for electronic journal display. 
 */

public abstract class BasicEJ extends DisplayComponent
    implements  IEJ, IData, IInpDeviceEx, IPrintListener, KeyListener
{
    /**
     * Maps component name to its SharedData; being static, journal contents survive a stop/start
     * and are shared by instances with the same name.
     */
    private static Hashtable dataHash = new Hashtable();
    /**
     * Maps component name to the instance most recently started under that name, so start() can
     * unregister the one it replaces.
     */
    private static Hashtable ejHash = new Hashtable();

    protected boolean singleLine;
    protected boolean startAtTop;
    protected boolean buffered;
    /**
     * Holds Data inputs generated by mouse clicks until getInput pops them.
     */
    protected Fifo inputFifo = new Fifo();
    /**
     * Gates whether clicks produce input; it is kept apart from the component's own enabled state,
     * which setEnabled changes only when state data is enabled.
     */
    protected boolean enabled;
    private IData customExtension;
    protected SharedData sharedData;
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private boolean automaticPrinting = true;
    private boolean stateDataEnabled = false;
    /**
     * Checked in paintImplementation together with the shared highlighted flag before a highlight
     * frame is drawn.
     */
    private boolean canHighlightLines = true;

    // Property setters and getters

    public boolean getCanHighlightLines() {
       return canHighlightLines;
    }

    public void setCanHighlightLines(boolean value) {
       canHighlightLines = value;
    }

    public boolean getAutomaticPrinting() {
       return automaticPrinting;
    }

    public void setAutomaticPrinting(boolean value) {
       automaticPrinting = value;
    }

    public boolean getStateDataEnabled() {
       return stateDataEnabled;
    }

    public void setStateDataEnabled(boolean value) {
       stateDataEnabled = value;
    }

    public boolean getSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public boolean getStartAtTop() {
        return startAtTop;
    }

    public void setStartAtTop(boolean startAtTop) {
        this.startAtTop = startAtTop;
    }

    public boolean getBuffered() {
        return buffered;
    }

    public void setBuffered(boolean buffered) {
        this.buffered = buffered;
    }

    public IData getCustomExtension() {
       return customExtension;
    }

    public void setCustomExtension(IData value) {
       customExtension = value;
    }

    @Override
	public void start() {
        // calculateValue reads fieldName, and returns 1 when it is null; here it is built from the
        // component name, so a journal named "ej1" watches "stateData.ej1".
        fieldName = "stateData." + getName();
        super.start();
        langInfo = displayInterface.getLangInfo(langID);
        InputQueue.addKeyListener(this);
        String id = getName();
        // Reuses the entries of an earlier journal with the same name, creating an empty store the
        // first time the name is seen.
        sharedData = (SharedData)dataHash.get(id);
        if(sharedData == null) {
            sharedData = new SharedData();
            dataHash.put(id, sharedData);
        }
        // Only one instance per name stays registered: the previous one is detached from input,
        // support-object and print-listener registration before this one is added.
        BasicEJ prev = (BasicEJ)ejHash.remove(getName());
        if(prev != null) {
            InputQueue.unregisterDevice(prev);
            displayInterface.removeSupportObject(prev);
            displayInterface.removePrintListener(prev);
        }
        InputQueue.registerDevice(this);
        displayInterface.addSupportObject(this);
        displayInterface.addPrintListener(this);
        ejHash.put(getName(), this);
    }

    @Override
	public void stop() {
        // Only the key listener is removed here; the registrations made in start stay until
        // another instance of the same name replaces them.
        super.stop();
        InputQueue.removeKeyListener(this);
    }

    public IData getSelectedData() {
        // Index 0 is the newest entry; the result is null when the selection is out of range or
        // the store is empty.
        return (sharedData.selected >= 0 && sharedData.selected < sharedData.data.size()) ?
            (IData)sharedData.data.elementAt(sharedData.selected) : null;
    }

    public String sourceName() {
        return getName();
    }

    public Object getInput() throws EmptyFifoException {
        // Throws EmptyFifoException when no click has been queued.
        return inputFifo.pop();
    }

    @Override
	public void setEnabled(boolean value) {
        // The field always follows value, but the component's own enabled state and the repaint
        // change only when state data drives enabling.
        enabled = value ;
        if(stateDataEnabled) {
           super.setEnabled(value);
           component.repaint();
        }
    }

    /**
     * Clears all buffered input data.
     */
    public void clearAhead()
    {
        inputFifo.removeAllElements();
    }

    /**
     * Obtains timestamp of next input event.
     * @return the input timestamp, or -1 if the timestamp is unknown.
     */
    public long inputTimestamp()
    {
        try {
            // peek leaves the event in the fifo for getInput; an empty fifo and an input without a
            // timestamp both give -1.
            Object obj = inputFifo.peek();
            return (obj instanceof IInputTimestamp) ?
                ((IInputTimestamp)obj).inputTimestamp() : -1;
        } catch(EmptyFifoException ex) {
            return -1;
        }
    }

    /**
     * Obtains list of electronic journal entries.
     * @return list containing entries.
     */
    public String[] getEntry()
    {
        // Array order matches the store, so element 0 is the text of the most recent job.
        int n = sharedData.jobs.size();
        String[] values = new String[n];
        for(int i = 0; i < n; i++)
            values[i] = sharedData.jobs.elementAt(i).toString();
        return values;
    }

    /**
     * Obtains electronic journal entry by index.
     * @param index entry index.
     * @return electronic journal entry.
     */
    public String getEntry(int index)
    {
        return (index >= 0 && index < sharedData.jobs.size()) ?
            sharedData.jobs.elementAt(index).toString() : null;
    }

    public Object getValue(String name)
    {
        // "entry" yields the whole array; "entryN" is one-based, so "entry1" is the newest entry,
        // and a name beyond the current count, such as "entry5" with three entries, falls through
        // to null.
        if(name.equals("entry"))
            return getEntry();

        for(int i = 1; i <= sharedData.jobs.size(); i++) {
            if(name.equals("entry" + i))
                return getEntry(i-1);
        }
        return null;
    }

    public void setValue(String name, Object value)
    {
    }

    public void setValue(String name, IInput value)
    {
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void keyPressed(KeyEvent e)
    {
        // Arrow keys are ignored in single-line mode, where only one entry exists.
        if(singleLine || e == null || e.getID() != KeyEvent.KEY_PRESSED)
            return;

        switch(e.getKeyCode()) {
        // Up selects an older entry (higher index), which is drawn above the newer ones.
        case KeyEvent.VK_UP:
            moveUp();
            break;

        case KeyEvent.VK_DOWN:
            moveDown();
            break;
        }
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    protected void moveDown()
    {
        int current = sharedData.selected;
        // Stops at index 0, the newest entry; highlighting is switched on even if the selection
        // did not move, but a repaint is requested only when it did.
        if (sharedData.selected > 0)
            sharedData.selected--;
        sharedData.highlighted = true;
        if(sharedData.selected != current)
            component.repaint();
    }

    protected void moveUp()
    {
        int current = sharedData.selected;
        // Bounded by the stored positions, so with four entries the selection stays at most 3.
        if (sharedData.selected < sharedData.posn.size() - 1)
            sharedData.selected++;
        sharedData.highlighted = true;
        if(sharedData.selected != current)
            component.repaint();
    }

    @Override
    public void langNotification(LanguageEvent event)
    {
        langInfo = displayInterface.getLangInfo(langID);
    }

    public void printNotification(PrinterEvent event)
    {
        // Ignores events not routed to this journal's name.
        if(!event.useDevice(getName()))
            return;

        // While a buffered print sequence is open, events are held in the shared fifo and replayed
        // on END.
        if(sharedData.buffering) {
            sharedData.bufferFifo.push(event);
            return;
        }
        String alias = event.getAlias();
        // An alias on the event, when present, picks the format instead of the journal name; a
        // null job means no format was found and the event is only logged.
        IOutputJob job = FormatController.getOutputJob(
            alias != null ? alias : getName(), event, langInfo);
        if(job != null) {
            if(log.isLogValuesEnabled())
                log.logValues("Format file \"" + event.getName() + "\" was " +
                    "found for " + getName() + ".");
            displayJob(job, event.getData());
        } else {
            if(log.isLogValuesEnabled())
                log.logValues("Format file \"" + event.getName() + "\" " +
                    "not found for " + getName() + ".");
        }
    }

    public void printBufferNotification(PrinterBufferEvent event)
    {
        switch(event.getID()) {
        case IPrintingManager.START: // start buffering
            // Only journals with the buffered property actually buffer; others keep displaying
            // events immediately.
            sharedData.buffering = buffered;
            break;

        case IPrintingManager.END: // flush buffered events
            // The flag must be cleared before replaying, otherwise printNotification would push
            // each popped event straight back into the fifo and the loop would never empty it.
            sharedData.buffering = false;
            try {
                for (;;)
                    printNotification((PrinterEvent)sharedData.bufferFifo.pop());
            } catch(EmptyFifoException ex) {
                // The fifo signals empty by throwing; this break leaves the switch, so END does
                // not run the DISCARD case.
                break;
            }

        // Buffered events are dropped without being displayed.
        case IPrintingManager.DISCARD: // discard buffered events
            sharedData.buffering = false;
            sharedData.bufferFifo.removeAllElements();
            break;
        }
    }

    public void restoreNotification(PrinterEvent event)
    {
    }

    /**
     * Null output device used to find whether job contains <clear> command.
     */
    public class ClearCheckDevice implements IOutputDevice
    {
        /**
         * Set by command() when the job issues a clear command, compared ignoring case.
         */
        public boolean clear = false;

		public void drawString(String str, int col, int width, boolean wrap)
		{

		}

		public void tab(int col)
		{

		}

		public void endOfLine()
		{

		}

		public void setOutputFont(Font font)
		{

		}

		public void setOutputColor(Color color)
		{

		}

		public void setUnderlined(boolean flag)
		{

		}

		public void bitmap(String name, int w, int h, int align)
		{

		}

		public void barcode(String name, int w, int h, int align,
		    String type)
		{

		}

		public void endOfJob()
		{
		}

        /**
         * Only commands are inspected; every other drawing call is empty, so executing a job
         * against this device draws nothing.
         */
        public void command(String cmd)
        {
            if(cmd.equalsIgnoreCase("clear"))
                clear = true;
        }
    };

    protected Dimension getDisplaySize()
    {
        // Overridable hook; displayJob lays out slots against this size.
        return component.getSize();
    }

    protected void displayJob(IOutputJob job, IData data)
    {
        Dimension size = getDisplaySize();
        // The job's preferred height sets the height of its slot.
        Dimension prf = job.getPreferredSize(component);

        // Test if job contains clear command, and if so, clear display.

        ClearCheckDevice clearCheck = new ClearCheckDevice();
        // Dry run of the job; a PrinterException leaves clear false, so a job that fails here does
        // not wipe the journal.
        try {
            job.execute(clearCheck);
        } catch(PrinterException ex) {
        }
        // A clear command empties all three parallel vectors and restarts top-down placement at 0
        // before the new job is added.
        if(clearCheck.clear) {
            sharedData.jobs.setSize(0);
            sharedData.posn.setSize(0);
            sharedData.data.setSize(0);
            sharedData.nextPosition = 0;
        }

        // Slot placement: single-line always at 0; top-start at the next free position; otherwise
        // just below the visible area, to be shifted up by delta below.
        Rectangle rect = new Rectangle(0,
            singleLine ? 0 :
                (startAtTop ? sharedData.nextPosition : size.height),
            size.width, prf.height);
        // nextPosition advances in every mode; the shift step below resets it to the display
        // height.
        sharedData.nextPosition += prf.height;

        // Same lock as paintImplementation, so a paint never sees the three vectors at different
        // lengths.
        synchronized(sharedData.jobs) {
            // Single-line mode keeps one entry, replacing it in place.
            if(singleLine && !sharedData.jobs.isEmpty()) {
                sharedData.jobs.setElementAt(job, 0);
                sharedData.posn.setElementAt(rect, 0);
                sharedData.data.setElementAt(data, 0);
            } else {
                // New entries go to index 0, so indexes count back from the newest.
                sharedData.jobs.insertElementAt(job, 0);
                sharedData.posn.insertElementAt(rect, 0);
                sharedData.data.insertElementAt(data, 0);
                if(!singleLine) {
                    // Example with height 200 and job height 20: bottom-start puts the slot at
                    // y=200 and delta=20 moves every slot up 20, leaving the new one at 180.
                    // Top-start with nextPosition 190 places it at 190, nextPosition becomes 210,
                    // delta=10, so all slots move up 10 and the new one ends at the bottom edge.
                    // While content still fits, delta is not positive and nothing moves.
                    int delta = startAtTop ?
                        sharedData.nextPosition - size.height : prf.height;
                    if(delta > 0) {
                        for(int i = 0; i < sharedData.posn.size(); i++) {
                            rect = (Rectangle)sharedData.posn.elementAt(i);
                            rect.y -= delta;
                        }
                        // After a shift the content reaches the bottom edge, so later top-start
                        // jobs are placed there and shifted the same way.
                        sharedData.nextPosition = size.height;
                    }
                }
            }
        }

        // A new entry selects itself without highlight, so the next paint resets scrolling to show
        // it.
        sharedData.selected = 0;
        sharedData.highlighted = false;
        // The old value is null, so listeners are notified on every new entry.
        propertyChangeSupport.firePropertyChange("entry", null, getEntry());
        component.repaint();
    }

    /**
     * Empty hooks called after each paint with whether entries lie beyond the top or bottom edge;
     * subclasses can override them to show scroll indicators.
     */
    protected void setMoreAbove(boolean value)
    {
    }

    protected void setMoreBelow(boolean value)
    {
    }

    /** Dump of electronic journal entry 1. */
    public String getEntry1()
    {
        // Fixed-index accessors: getEntry1 is the newest entry, and each returns null when fewer
        // entries exist.
        return getEntry(0);
    }

    /** Dump of electronic journal entry 2. */
    public String getEntry2()
    {
        return getEntry(1);
    }

    /** Dump of electronic journal entry 3. */
    public String getEntry3()
    {
        return getEntry(2);
    }

    /** Dump of electronic journal entry 4. */
    public String getEntry4()
    {
        return getEntry(3);
    }

    /** Dump of electronic journal entry 5. */
    public String getEntry5()
    {
        return getEntry(4);
    }

    /** Dump of electronic journal entry 6. */
    public String getEntry6()
    {
        return getEntry(5);
    }

    /** Dump of electronic journal entry 7. */
    public String getEntry7()
    {
        return getEntry(6);
    }

    /** Dump of electronic journal entry 8. */
    public String getEntry8()
    {
        return getEntry(7);
    }

    /** Dump of electronic journal entry 9. */
    public String getEntry9()
    {
        return getEntry(8);
    }

    /** Dump of electronic journal entry 10. */
    public String getEntry10()
    {
        return getEntry(9);
    }

    /** Dump of electronic journal entry 11. */
    public String getEntry11()
    {
        return getEntry(10);
    }

    /** Dump of electronic journal entry 12. */
    public String getEntry12()
    {
        return getEntry(11);
    }

    /** Dump of electronic journal entry 13. */
    public String getEntry13()
    {
        return getEntry(12);
    }

    /** Dump of electronic journal entry 14. */
    public String getEntry14()
    {
        return getEntry(13);
    }

    /** Dump of electronic journal entry 15. */
    public String getEntry15()
    {
        return getEntry(14);
    }

    /** Dump of electronic journal entry 16. */
    public String getEntry16()
    {
        return getEntry(15);
    }

    /** Dump of electronic journal entry 17. */
    public String getEntry17()
    {
        return getEntry(16);
    }

    /** Dump of electronic journal entry 18. */
    public String getEntry18()
    {
        return getEntry(17);
    }

    /** Dump of electronic journal entry 19. */
    public String getEntry19()
    {
        return getEntry(18);
    }

    /** Dump of electronic journal entry 20. */
    public String getEntry20()
    {
        return getEntry(19);
    }

    // paint implementation

    public void paintImplementation(Graphics g)
    {
        boolean moreAbove = false;
        boolean moreBelow = false;
        int height = getSize().height;
        synchronized(sharedData.jobs) {
            // Selecting the newest entry resets scrolling; otherwise scroll changes only enough to
            // bring the selected slot fully inside 0..height. Example: height 200 and a selected
            // slot at y=-40, height 20, give scroll 40, moving it to the top edge.
            if(sharedData.selected == 0) {
                sharedData.scroll = 0;
            } else {
                Rectangle rect = (Rectangle)sharedData.posn.elementAt(sharedData.selected);
                if(rect.y + sharedData.scroll < 0)
                    sharedData.scroll = -rect.y;
                if(rect.y + rect.height + sharedData.scroll > height)
                    sharedData.scroll = height - (rect.y + rect.height);
            }
            // Walks from newest (lowest on screen) to oldest. Slots whose bottom edge reaches the
            // height are skipped and flagged as below; at the first slot above the top the loop
            // stops, since every older slot lies higher still.
            for(int i = 0; i < sharedData.jobs.size(); i++) {
                IOutputJob job = (IOutputJob)sharedData.jobs.elementAt(i);
                // Copied so translating by scroll leaves the stored position unchanged.
                Rectangle rect = new Rectangle((Rectangle)sharedData.posn.elementAt(i));
                rect.translate(0, sharedData.scroll);
                if(rect.y + rect.height >= height) {
                    moreBelow = true;
                    continue;
                }
                if(rect.y < 0) {
                    moreAbove = true;
                    break;
                }
                // The highlight frame is drawn first and the job is still painted over it by
                // drawNoHilight.
                if(sharedData.highlighted && i == sharedData.selected && canHighlightLines)
                    drawHilight(g, rect, job);
                drawNoHilight(g, rect, job);
            }
        }
        setMoreAbove(moreAbove);
        setMoreBelow(moreBelow);
    }


    protected void drawNoHilight(Graphics g, Rectangle rect, IOutputJob job)
    {
        // A disabled journal draws its text in light gray.
        if(!isEnabled())
            g.setColor(Color.lightGray);
        else
            g.setColor(getForeground());
        g.setFont(getFont());
        job.paint(g, this, rect);
    }

    protected void drawHilight(Graphics g, Rectangle rect, IOutputJob job)
    {
        if(isEnabled())
            g.setColor(getForeground());
        else
            g.setColor(Color.gray);
        // Draws a dotted frame along the slot's edges by setting every second pixel on each side.
        for(int x = rect.x; x < rect.x + rect.width; x += 2) {
            g.drawLine(x, rect.y, x, rect.y);
            g.drawLine(x, rect.y + rect.height - 1,
                x, rect.y + rect.height - 1);
        }
        for(int y = rect.y; y < rect.y + rect.height; y += 2) {
            g.drawLine(rect.x, y, rect.x, y);
            g.drawLine(rect.x + rect.width - 1, y,
                rect.x + rect.width - 1, y);
        }
    }
    
    @Override
    public void notification(Object data,final boolean languageChange)
    {
       // Acts only when state data controls enabling; setEnabled is called just when the computed
       // state differs from the current one.
       if(getStateDataEnabled()) {
          final boolean previouslyDisabled = !isEnabled();
          final int value = calculateValue(data);
          // Any non-zero value enables and zero disables.
          final boolean newEnabledState = value != 0;

          boolean stateHasChanged = newEnabledState ? previouslyDisabled :
             !previouslyDisabled;
 
          if(stateHasChanged)
             setEnabled(newEnabledState);
       }
    }

    protected int calculateValue(final Object fieldValue)
    {
        // With no field configured the journal counts as enabled.
        if(fieldName == null)
            return 1;

        Object value = fieldValue;
        // A missing field is treated as 0, i.e. disabled.
        if (value == null) {
            value = new Integer(0);
            debug(DEBUG_VERBOSE, "field "+fieldName+" not found");
        }
        int n;
        if(value instanceof Number) {
            n = ((Number)value).intValue();
        } else if(value instanceof Boolean) {
            n = ((Boolean)value).booleanValue() ? 1 : 0;
	    } else {
	        // Other types are read through their text: "7" gives 7, "TRUE" gives 1 because
	        // Boolean.valueOf ignores case, and any other unparsable text gives 0.
	        String str = value.toString();
	        try {
	            n = Integer.parseInt(str);
	        } catch(NumberFormatException ex) {
	            n = Boolean.valueOf(str).booleanValue() ? 1 : 0;
	        }
	    }
        debug(DEBUG_VERBOSE, "display "+fieldName+" value "+n);
		return n;
    }

    /**
     * Selects a line.
     * @param index line number.
     */
    public abstract void selectLine(int index);

    /**
     * Obtains current line.
     * @return current line.
     */
    public int getCurrent()
    {
        // The current line is the selected index, 0 for the newest entry.
        return sharedData.getSelected();
    }

    /**
     * Dumps the journal entries, oldest first.
     * @param debug whether to include the current line and line numbers.
     * @return the dumped entries.
     */
    public String toString(boolean debug)
    {
        String[] lines = getEntry();
        StringBuffer sb = new StringBuffer();
        if(debug)
            sb.append("current line=" + getCurrent()).append("\n");
        // Iterates from the highest index so output runs oldest first; the line numbers shown are
        // the internal indexes, and entries are appended without a separator.
        for(int i = lines.length - 1; i >= 0; i--) {
            if(debug)
                sb.append("line ").append(i).append("=");
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    /**
     * Component that paints the journal and selects lines by mouse click.
     */
    public class EscapeComponent extends Component
    {
        /**
         * Constructor.
         */
        public EscapeComponent()
        {
            // Enabling mouse events lets processMouseEvent receive clicks without a registered
            // listener.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        }

        @Override
        public void paint(Graphics g)
        {
            paintImplementation(g);
        }

        /**
         * Generates input event when line is clicked.
         */
        @Override
        protected void processMouseEvent(MouseEvent event)
        {
            if(event.getID() != MouseEvent.MOUSE_CLICKED)
                return;
            // The hit test adds the current scroll to each stored slot, the same offset paint
            // applies, so a click maps to the entry drawn under the cursor.
            int y = event.getY();
            for(int i = 0; i < sharedData.posn.size(); i++) {
                Rectangle rect = new Rectangle((Rectangle)sharedData.posn.elementAt(i));
                if(y >= rect.y + sharedData.scroll &&
                        y < rect.y + rect.height + sharedData.scroll) {
                    // Selection and highlight follow a click even when disabled; only the input
                    // event depends on the enabled flag.
                    sharedData.highlighted = true;
                    sharedData.selected = i;
                    repaint();
                    if(enabled) {
                        // The input carries the journal name, the entry's job text and its data
                        // record; tellListener then notifies InputQueue that input is waiting.
                        inputFifo.push(new Data(sourceName(),
                            sharedData.jobs.elementAt(i).toString(),
                            (IData)sharedData.data.elementAt(i)));
                        InputQueue.tellListener();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Electronic journal input class.
     */
    public static class Data extends Input implements IEJInput
    {
        /**
         * The data record of the clicked entry, returned by getRecord.
         */
        private IData record;

        /**
         * Constructor.
         * @param sourceName source name.
         * @param value string value.
         * @param line data line.
         */
        public Data(String sourceName, String value, IData line)
        {
            super(sourceName, value, true, false);
            record = line;
        }

        /**
         * Obtains data line value.
         * @return data line value.
         */
        public IData getRecord()
        {
            return record;
        }
    }

    /**
     * Class used to share data between journal and other components.
     */
    public class SharedData
    {
        /** Jobs dumped. */
        public Vector jobs = new Vector();
        /** Coordinates. */
        public Vector posn = new Vector();
        /** Data. */
        public Vector data = new Vector();
        /** Screen position for job. */
        public int nextPosition = 0;
        /** Fifo used for buffering. */
        public Fifo bufferFifo = new Fifo();
        /** Whether buffering. */
        public boolean buffering;

        public int getSelected() {
            return selected;
        }

        public void setSelected(int value) {
            // A negative value is logged with a stack trace and clamped to 0.
            if(value < 0) {
                log.logError("selected=" + value + " should not be negative",
                    new Exception());
                value = 0;
            }
            selected = value;
        }

        /**
         * Index into jobs, posn and data of the selected entry; BasicEJ code assigns it directly
         * as well as through setSelected.
         */
        private int selected;

        /** Whether highlighted. */
        public boolean highlighted;
        /** Scroll offset. */
        public int scroll;
    }
}
