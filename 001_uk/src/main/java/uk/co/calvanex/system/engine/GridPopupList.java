package uk.co.calvanex.system.engine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicData;
import uk.co.calvanex.system.engine.output.OutputJob;
import uk.co.calvanex.system.engine.output.OutputJobComponent;
import uk.co.calvanex.system.error.PosUserAbort;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFormatName;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface.IPopupList;
import uk.co.calvanex.system.util.FocusStack;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.system.util.Painting;

/**
 * Internal popup component that permits the user to select from a selection list using
 * the keyboard.
 */

public class GridPopupList extends BasicPopup implements IPopupList, AdjustmentListener, KeyListener, ComponentListener
{
	/**
	 * The item format.
	 */

	protected String format = "Popup";

	/**
	 * The format delimiters.
	 */

	protected String delimiters = ",";

	/**
	 * The alignment of text of each item.
	 */

	protected String align = "left";

	/**
	 * Vertical height of any list item
	 */

	protected int lineheight = 30;

	/**
	 * The dialog box that holds everything.
	 */

	protected PseudoDialog dialog;
	
	/**
	 * How many lines the list box holds.
	 */

	protected int lines = 0;
	
	/**
	 * How many items the list box holds.
	 */

	protected int items = 0;

	/**
	 * The index position of any item selected.
	 */

	protected int index;
	
	/**
	 * The index positions of any items selected as an array.
	 */

	protected int[] indexes;
	
	/**
	 * Flag to say whether the list was originally empty.
	 */

	protected boolean empty = false;
	
	/**
	 * The topmost listed item.
	 */

	protected int topItem = 0;

	/**
	 * Whether in multiple choice mode or not.
	 */

	protected boolean multipleMode;
	
	/**
	 * The panel holding the items.
	 */

	protected Container panel;
	
	/**
	 * The scrollbar if required.
	 */

	protected Scrollbar scrollbar;

	/**
	 * The vector holding each of the list items represented by a ListEntry instance.
	 */

	protected Vector entries;

	/**
	 * The index of the current highlighted item.
	 */

	protected int current;

	/**
	 * The index of the first item in the current listed block.
	 */

	protected int offset;

	/**
	 * Get the format used by this list to format its contents.
	 * @return		The format, or null.
	 */

	public String getFormat()
	{
		return format;
	}

	/**
	 * Get the entries of the list last shown.
	 * @return		The ListEntry of each item, or null.
	 */

	public Vector getEntries()
	{
		return entries;
	}
	
	/**
	 * Set the format used by this list to format its contents.
	 * @param value		The format, or null.
	 */

	public void setFormat(String value)
	{
		format = value;
	}
	/**
	 * Get the delimiters used by this list to separate the fields of plain strings.
	 * @return		The delimiters or null.
	 */

	public String getDelimiters()
	{
		return delimiters;
	}
	
	/**
	 * Set the delimiters used by this list to separate the fields of plain strings.
	 * @param value		The delimiters or null.
	 */

	public void setDelimiters(String value)
	{
		delimiters = value;
	}
	
	/**
	 * Reads the selection from the test input if it is available; otherwise
	 * creates and shows the list and waits for the user. The result is
	 * written back to the test input.
	 */

	public int showList(String[] choices, int defaultSelection, String title) throws PosUserAbort
	{
		try
		{
			// An IOException means no recorded selection exists, so the list is shown to the user
			// instead.
			index = TestInput.readIndex(getName());
		}
		catch (IOException e)
		{
			int[] d;
			// Only an in-range default is passed on; otherwise nothing starts selected.
			if (defaultSelection >= 0 && defaultSelection < choices.length) {
				d = new int[1];
				d[0] = defaultSelection;
			}
			else {
				d = new int[0];
			}
			createList(createPlainText(choices), d, title, false);
		}

		// The result is recorded whether it was read or chosen; -1 means the user cancelled or the
		// list was empty.
		TestInput.writeIndex(getName(), index);

		if (index == -1)
			throw new PosUserAbort();

		return index;
	}

	/**
	 * Reads the selections from the test input if they are available; otherwise
	 * creates and shows the list and waits for the user. The result is
	 * written back to the test input.
	 */

	public int[] showMultiList(String[] choices, int[] defaultSelection, String title) throws PosUserAbort
	{
		try
		{
			indexes = TestInput.readIndexes(getName());
		}
		catch (IOException e)
		{
			// defaultSelection goes through unchecked, so it must be non-null and every index must
			// lie within choices.
			createList(createPlainText(choices), defaultSelection, title, true);
		}

		TestInput.writeIndexes(getName(), indexes);

		// null means the list was escaped or confirmed with nothing selected.
		if (indexes == null)
			throw new PosUserAbort();

		return indexes;
	}

	/**
	 * Reads the selection from the test input if it is available; otherwise
	 * creates and shows the list and waits for the user. The result is
	 * written back to the test input.
	 */

	public int showDataList(IData[] choices, int defaultSelection, String format, String title) throws PosUserAbort
	{
		try
		{
			index = TestInput.readIndex(getName());
		}
		catch (IOException e)
		{
			// Take a single default value

			int[] d;
			if (defaultSelection >= 0 && defaultSelection < choices.length) {
				d = new int[1];
				d[0] = defaultSelection;
			}
			else {
				d = new int[0];
			}

			createList(createOutputs(choices, format), d, title, false);
		}

		TestInput.writeIndex(getName(), index);

		if (index == -1)
			throw new PosUserAbort();

		return index;
	}

	/**
	 * Reads the selections from the test input if they are available; otherwise
	 * creates and shows the list and waits for the user. The result is
	 * written back to the test input.
	 */

	public int[] showMultiDataList(IData[] choices, int[] defaultSelection, String format, String title) throws PosUserAbort
	{
		try
		{
			indexes = TestInput.readIndexes(getName());
		}
		catch (IOException e)
		{
			createList(createOutputs(choices, format), defaultSelection, title, true);
		}

		TestInput.writeIndexes(getName(), indexes);

		if (indexes == null)
			throw new PosUserAbort();

		return indexes;
	}

	/**
	 * Create and return a data list built from an array of plain Strings. The
	 * whole string is held as the text, and its fields are split using the
	 * delimiters.
	 * @param choices		The plain strings.
	 * @return				The data elements for this list.
	 */

	protected IData[] createData(String[] choices)
	{
		int length = choices.length;
		IData[] d = new IData[length];

		for (int i = 0; i < length; i++)
	    	d[i] = new Data(choices[i]);
	    
	    return d;
	}

	/**
	 * Using the supplied format or default entry format, create the
	 * output job for each data item.
	 * @param choices		The data items to be listed.
	 * @param format		The format, or null.
	 * @return				The data output elements for this list.
	 */

	protected IOutputJob[] createOutputs(IData[] choices, String format)
	{
		ILangInfo langInfo = displayInterface.getLangInfo(langID);
		int length = choices.length;
		IOutputJob[] j = new IOutputJob[length];
			
		for (int i = 0; i < length; i++) {
		    j[i] = formatData(choices[i], format, langInfo);
		}
		
		return j;
	}

	/**
	 * Create and return a list of plain Strings. 
	 * @param choices		The strings to be listed.
	 * @return				The data output elements for this list.
	 */

	protected IOutputJob[] createPlainText(String[] choices)
	{
		displayInterface.getLangInfo(langID);
		int length = choices.length;
		IOutputJob[] j = new IOutputJob[length];
			
		for (int i = 0; i < length; i++) {
		    j[i] = new OutputJob(choices[i]);
		}
		
		return j;
	}

	/**
	 * Completely draw the list and wait until the user has made a choice.
	 * @param choices			The output jobs to be listed.
	 * @param defaultSelection	The indexes of the initially selected items.
	 * @param title				The title, or null for the default title.
	 * @param multipleMode		True to allow several items to be selected.
	 */

	protected void createList(IOutputJob[] choices, int[] defaultSelection, String title, boolean multipleMode)
	{
		empty = false;
		this.multipleMode = multipleMode;

		// A null title falls back to this.title; the title is then formatted as an output job for
		// the current language.
		if (title == null)
			title = this.title;
				
		if (title != null)
		{
			ILangInfo langInfo = displayInterface.getLangInfo(langID);
			title = FormatController.getOutputJob(getName(), title, langInfo).toString();
		}

		Painting.setPaintingOff(false);

		dialog = new PseudoDialog(getParent(), getLocation(), title, true);
		dialog.setLayout(new BorderLayout());
		dialog.setFont(getFont());
		dialog.setForeground(getForeground());
		dialog.setBackground(getBackground());

		panel = getPanel();
		panel.setLayout(new GridLayout(0, 1));
		dialog.add("Center", panel);

		panel.addKeyListener(this);
		dialog.addKeyListener(this);
		panel.addComponentListener(this);

		entries = new Vector();
		ListEntry l;
		int i = 0;

		for (; i < choices.length; i++) {
			l = new ListEntry(choices[i], i, align);
			entries.addElement(l);
			panel.add(l);
		}

		// Create an empty entry if there are no entries

		if (entries.size() == 0)
		{
			// A blank entry keeps the panel and index 0 valid for an empty list; the empty flag
			// makes any confirmation report a cancel.
			String[] blank = new String[1];
			blank[0] = "";

			IOutputJob[] jobs = createPlainText(blank);
			l = new ListEntry(jobs[0], 0, align);
			entries.addElement(l);
			panel.add(l);

			empty = true;
		}

		items = entries.size();

		// Calculate how many entries we can display and add a scrollbar
		// if we need to

		dialog.setLocation(5000, 5000);
		// Packed away from view at 5000,5000 so the panel has a real size before calculateLines
		// measures it.
		dialog.pack();
		lines = calculateLines();

		// A scrollbar is added only when there are more items than visible lines.
		if (!suppressScrollbar() && items > lines)
		{
			scrollbar = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, entries.size());
			scrollbar.addAdjustmentListener(this);
			dialog.add("East", scrollbar);
		}
		
		else 
			scrollbar = null;

		offset = 0;
		current = 0;
		
		// Highlight the current selection

		ListEntry e;
		// Walked backwards so current ends on defaultSelection[0]; in single mode each
		// setSelected(true) clears the others, so that entry is the one left selected.
		for (i = defaultSelection.length; --i >= 0;)
		{
			e = (ListEntry)entries.elementAt(defaultSelection[i]);
			e.setSelected(true);
			current = defaultSelection[i];	
		}

		setCurrent(current);
		
		// A second pack, this time at this component's location, then the fixed width and height.
		dialog.setLocation(getLocation());
		dialog.pack();
		dialog.setSize(width, height);
		
		// The panel holds the focus only while the dialog is showing; the pop runs once show
		// returns.
		FocusStack.pushFocus(panel);
		if (audioClip != null) audioClip.play();
		dialog.show();
		FocusStack.popFocus(panel);
	}


	/**
	 * Calculates the number of line based on the number and size of contained
	 * items.
	 * @return		Number of lines.
	 */
	protected int calculateLines()
	{
		Insets insets = dialog.getInsets();
		// The larger of the packed panel height and the configured height, less the dialog insets.
		int realheight = Math.max(panel.getSize().height, height) - (insets.top + insets.bottom);
		int size = 0;
		int visible = 0;

		for(int i=0; i<items; i++)
		{
			size += lineheight;
			if (size >= realheight)
				break;

			visible++;
		}

		// When every item fits, the count becomes how many lineheight rows fill the space, so
		// scroll pads with blank labels. Example: realheight 100, lineheight 30, 2 items: size 60,
		// visible = 100 / (60 / 2) = 3. With 5 items the loop stops at size 120 and 3 is kept.
		if (size <= realheight)
			visible = realheight / (size / visible);
		
		return visible;
	}

	
	/**
	 * Creates the indexes of the list items that were selected and leaves the function.
	 * @param e	Event from the button.
	 */
	
	public void actionPerformed(ActionEvent e)
	{
		Vector v = new Vector();
		index = -1;
		indexes = null;

		// index ends on the highest selected item, and indexes lists the selections in ascending
		// order.
		for (int i = 0; i < items; i++)
		    if (((ListEntry)entries.elementAt(i)).getSelected())
		    {
		        index = i;
		        v.addElement(new Integer(i));
		    }
		    
	    if (index >= 0)
	    {
	        indexes = new int[v.size()];
	        for (int i = 0; i < v.size(); i++)
	        	indexes[i] = ((Integer)v.elementAt(i)).intValue();
        }
        
		// The placeholder entry of an empty list never counts as a choice.
		if (empty)
	    {
            index = -1;
            indexes = null;
        }
        
		dialog.dispose();
	}
	
	/**
	 * Fixes the position of the list items for the scrollbar position.
	 * @param e	Event from the scrollbar.
	 */
	
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		setCurrent(e.getValue());
		if(!multipleMode)
			((ListEntry)entries.elementAt(current)).setSelected(true);
	}
	
	/**
	 * Reaction to cursor keys.
	 * @param e	The recognized event.
	 */
	public synchronized void keyPressed(KeyEvent e)
	{
		switch (e.getKeyCode())
		{
			case KeyEvent.VK_PAGE_UP:
		    	// A page moves lines - 1 items, leaving one item of the previous page in view.
		    	current -= lines - 1;
		    	break;
		    case KeyEvent.VK_PAGE_DOWN:
		    	current += lines - 1;
		    	break;
		    case KeyEvent.VK_UP:
		    	current--;
		    	break;
		    case KeyEvent.VK_DOWN:
		    	current++;
		    	break;
		    case KeyEvent.VK_HOME:
		    	current = 0;
		    	break;
		    case KeyEvent.VK_END:
		    	current = items - 1;
		    	break;
		    case KeyEvent.VK_SPACE:
		    	// Space toggles only in multiple mode and never moves the cursor.
		    	if(multipleMode)
		    	{
		    		ListEntry l = ((ListEntry)entries.elementAt(current));
		    		l.setSelected(!l.getSelected());
		    	}
		    	return;
		    default:
		    	return;
		}
		    
		// Clamp to the valid range 0 to items - 1.
		if(current < 0)
			current = 0;
		if(current >= items)
			current = items - 1;
		setCurrent(current);
		// In single mode the selection follows the cursor.
		if(!multipleMode)
			((ListEntry)entries.elementAt(current)).setSelected(true);
	}
	
	/**
	 * Catches the enter and escape keys.
	 * @param e	The recognized event.
	 */
	public synchronized void keyReleased(KeyEvent e)
	{
		switch (e.getKeyCode())
		{
			// Enter confirms the current selection; Escape cancels, which the callers turn into
			// PosUserAbort.
			case KeyEvent.VK_ENTER:
				actionPerformed(null);
				break;
			case KeyEvent.VK_ESCAPE:
				index = -1;
				indexes = null;
				dialog.dispose();
				break;
		}
	}

	/**
	 * Subclasses can return another container for this class to use.
	 */

	protected Container getPanel()
	{
		return new Panel();
	}

	/**
	 * Subclasses can return true to suppress the scrollbar.
	 */

	protected boolean suppressScrollbar()
	{
		return false;
	}

	/**
	 * Subclasses should return true to colour the background of selected items.
	 */

	protected boolean colourBackgroundForSelectedItems()
	{
		return true;
	}

	/**
	 * Moves the cursor, scrolls it into view and marks it; marking an entry unmarks all others.
	 */
	private void setCurrent(int current)
	{
		this.current = current;	// remember the current
		scroll(false);
		((ListEntry)entries.elementAt(current)).setMarked(true);
	}

	private void scroll(boolean force)
	{
		// Only scroll enough to make the current item visible

		int next = offset;

		// Moves the window the least needed so that current lies in offset to offset + lines - 1.
		// Example: lines 5, offset 0, current 7 gives offset 3, showing items 3 to 7.
		while (next > current)
			next--;

		while(next <= (current - lines))
			next++;

		// force rebuilds the panel even when the offset is unchanged, as after a resize has
		// changed lines.
		if (force || offset != next)
		{
			panel.removeAll();

			offset = next;

			int count = lines <= items? lines : items;
			try
			{
				// The last block can be shorter than count; an out-of-range index just ends the
				// fill.
				for (int i = 0; i < count; i++)
					panel.add((Component)entries.elementAt(offset + i));
			}
			catch (IndexOutOfBoundsException ioobe)
			{
			}

			int missing = lines - items;

			// Blank labels fill the unused rows so each entry keeps the height of one row in the
			// single-column grid.
			if (missing > 0)
			{
				for (int i = 0; i < missing; i++)
					panel.add(new Label());
			}

			panel.validate();
			panel.repaint();
		}
		
		if (scrollbar != null)
			scrollbar.setValues(current, 1, 0, entries.size());
	}
	
	/**
	 * Return an output job given some supplied data. First the supplied format
	 * is used, then the data's own format name and then the class name.
	 */

	private IOutputJob formatData(IData data, String format, ILangInfo langInfo)
	{
		// Format order: the given format, then the data's own format name, then the class name
		// without its package, so a.b.Item uses Item.
		if (format == null && data instanceof IFormatName)
			format = ((IFormatName)data).formatName(false);

		if (format == null) {
			format = data.getClass().getName();
			format = format.substring(format.lastIndexOf('.') + 1);
		}
		
		// Get the appropriate job

		IOutputJob job = FormatController.getOutputJob(getName(), format, langInfo);
		job.fillInData(data);
		
		return job;
	}

	/**
	 * Set the number of visible lines after a resize, and scroll if required.
	 */

	public void componentResized(ComponentEvent e)
	{
		lines = calculateLines();
		scroll(true);
	}

	public void componentMoved(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}

	/**
	 * Simple data class to return field<n>, and the text from which they were derived.
	 */

	public class Data extends BasicData
	{
		private Hashtable hash = new Hashtable();

		public Data(String text)
		{
			hash.put("text", text);

			int count = 0;
			// The text is split using the delimiters in force when this Data is built.
			StringTokenizer tok = new StringTokenizer(text, delimiters);

			// StringTokenizer skips empty fields, so "A,,B" with "," yields field1 A and field2 B;
			// numbering starts at 1.
			while (tok.hasMoreTokens())
				hash.put("field" + ++count, tok.nextToken());
		}

		public Object getValue(String name)
		{
			return hash.get(name);
		}
	}

	/**
	 * An instance of the <tt>ListEntry</tt> contains an individual list entry. This is implemented
	 * as an output job component with added selection and highlighting capabilities.
	 */

	public class ListEntry extends OutputJobComponent 
	{
	    private boolean selected;
	    private boolean marked;
	    
	    public ListEntry(IOutputJob job, int index, String align) 
	    {
			super(job, align);
			setSelected(false);
			addMouseListener(new MouseAdapter() 
			{
		    	public void mouseClicked(MouseEvent e)
		    	{
					// A single click toggles the entry; a double click selects it and confirms the
					// list.
					boolean dbl = e.getClickCount() >= 2;
					setSelected(dbl ? true : !selected);
					setCurrent(index);
					if (dbl)
			    		actionPerformed(null);
		    	}
			});
	    }

	    boolean getSelected() 
	    {
			return selected;
	    }
	    
	    void setSelected(boolean selected) 
	    {
			boolean changed = this.selected != selected;
			this.selected = selected;

			if (changed)
	    		repaint();

			// Single mode allows one selection: selecting an entry clears every other one.
			if (selected && !multipleMode) 
			{
		    	Enumeration elements = entries.elements();
		    	while (elements.hasMoreElements()) 
		    	{
					ListEntry l = (ListEntry)elements.nextElement();
					if (l != this)
			    		l.setSelected(false);
		    	}
			}
	    }
	    
	    void setMarked(boolean marked) 
	    {
			boolean changed = this.marked != marked;
			this.marked = marked;

			if (changed)
	    		repaint();

			// Only one entry is marked at a time; unmarking does not recurse, so the sweep ends.
			if (marked) 
			{
		    	Enumeration elements = entries.elements();
		    	while (elements.hasMoreElements()) 
		    	{
					ListEntry l = (ListEntry)elements.nextElement();
					if (l != this)
			    		l.setMarked(false);
		    	}
			}
	    }
	    
	    public void paint(Graphics g)
	    {
			Dimension size = getSize();

			if (selected && colourBackgroundForSelectedItems())
	    	{
				g.setColor(SystemColor.textHighlight);
				g.fillRect(0, 0, size.width, size.height);
	    	}
		 
			super.paint(g);

			if (marked)
	    	{
				g.setColor(Color.black);
				int i;

				// A dotted outline, every second pixel, marks the cursor entry on top of its
				// content.
				for (i = 0; i < size.width; i += 2)
				{
		    		g.drawLine(i, 0, i, 0);
		    		g.drawLine(i, size.height - 1, i, size.height - 1);
				}

				for (i = 0; i < size.height; i += 2)
				{
		    		g.drawLine(0, i, 0, i);
		    		g.drawLine(size.width - 1, i, size.width - 1, i);
				}
	    	}
	    }
	}
	
}
