/*
 * Shows a list of strings or formatted data items in a modal pseudo dialog and returns the chosen
 * index or indexes, raising PosUserAbort when the user escapes. showDataList and showMultiDataList
 * turn each item into text through an output job and the nested Formatter, then hand off to
 * showList or showMultiList. Those first try to read a recorded answer from TestInput under the
 * component name, and build the dialog only when that read fails; either way the answer is written
 * back. The listener callbacks store the selection in the index and indexes fields and dispose the
 * dialog, which ends the wait in createList.
 */
package uk.co.calvanex.system.engine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

import uk.co.calvanex.system.error.PosUserAbort;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFormatName;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface.IPopupList;
import uk.co.calvanex.system.util.FocusStack;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.system.util.Painting;

public class PopupList extends BasicPopup implements IPopupList, ActionListener, KeyListener, FocusListener
{
    /**
     * True only when the AWT toolkit is the tiny toolkit; keyPressed then moves the selection
     * itself on the up and down arrows.
     */
    private static final boolean toolkitBug
        = System.getProperty("awt.toolkit","").equals("sun.awt.tiny.TinyToolkit");
    /**
     * Pixels per character column, used by Formatter to turn pixel widths and tab stops into
     * string columns.
     */
    static final int            CHAR_WIDTH = 8;

    private PseudoDialog        dialog;
    private List                list;
    /**
     * Result slots filled by actionPerformed or keyReleased before the dialog closes; -1 in index
     * and null in indexes mean the user aborted.
     */
    private int                 index;
    private int[]               indexes;

    /**
     * An IOException from TestInput means there is no recorded answer, so the dialog is shown
     * instead; the result, recorded or chosen, is then written back through TestInput.
     */
    public int showList(String[] data, int defaultSelection, String title) throws PosUserAbort
    {
        try {
            index = TestInput.readIndex(getName());
        }
        catch (IOException e) {
            int[] defaults;
            // Only an in-range default is preselected; with three items, a default of 5 or -1
            // leaves nothing selected.
            if (defaultSelection >= 0 && defaultSelection < data.length) {
                defaults = new int[1];
                defaults[0] = defaultSelection;
            }
            else {
                defaults = new int[0];
            }
            createList(data,defaults,title,false);
        }
        TestInput.writeIndex(getName(),index);
        // An index of -1 comes from Escape, or from Enter when no item is selected, since the AWT
        // List reports -1 in that case.
        if (index==-1) {
            throw new PosUserAbort();
        }
        return index;
    }

    /**
     * Same flow as showList, but the default selections are passed on unchecked and a null result
     * is the abort signal.
     */
    public int[] showMultiList(String[] data, int[] defaultSelection, String title) throws PosUserAbort
    {
        try {
            indexes = TestInput.readIndexes(getName());
        }
        catch (IOException e) {
            createList(data,defaultSelection,title,true);
        }
        TestInput.writeIndexes(getName(),indexes);
        if (indexes==null) {
            throw new PosUserAbort();
        }
        return indexes;
    }

    /**
     * Each item is turned into display text with formatString in the current language, so the
     * returned index matches the position in data.
     */
    public int showDataList(IData[] data, int defaultSelection, String format, String title)
        throws PosUserAbort
    {
        ILangInfo  langInfo = displayInterface.getLangInfo(langID);
        String[]   list = new String[data.length];

        // Convert the data to strings to be displayed
        for (int i=0 ; i<data.length ; i++) {
            list[i] = formatString(data[i],format,langInfo);
        }

        // Display the list
        return showList(list,defaultSelection,title);
    }

    public int[] showMultiDataList(IData[] data, int[] defaultSelection, String format, String title)
        throws PosUserAbort
    {
        ILangInfo  langInfo = displayInterface.getLangInfo(langID);
        String[]   list = new String[data.length];

        // Convert the data to strings to be displayed
        for (int i=0 ; i<data.length ; i++) {
            list[i] = formatString(data[i],format,langInfo);
        }

        // Display the list
        return showMultiList(list,defaultSelection,title);
    }

    private void createList(String[] data, int[] defaultSelection, String title, boolean multipleMode)
    {
        IOutputJob  outputJob;
        Insets      inset = null;
        Dimension   dim;
        int         i;
        int         n;

        // Initialize the title string
        if (title == null) {
            // A null title falls back to the title field; only a non-null title is formatted
            // through an output job in the current language.
            title = this.title;
        }
        if (title != null) {
            ILangInfo  langInfo = displayInterface.getLangInfo(langID);
            outputJob = FormatController.getOutputJob(getName(),title,langInfo);
            title = outputJob.toString();
        }

        // Create the selection dialog
        Painting.setPaintingOff(false);
        dialog = new PseudoDialog(getParent(),getLocation(),title,true);
        dialog.setLayout(new BorderLayout());
        dialog.setFont(getFont());
        dialog.setForeground(getForeground());
        dialog.setBackground(getBackground());
        // The dialog is placed far off screen and packed so its insets are known before the user
        // can see it.
        dialog.setLocation(5000,5000);
        dialog.pack();
        inset = dialog.getInsets();

        // Get set the dialog size and number of items to display
        if (autoSize || width==0 || height==0) {
            list = new List(0,multipleMode);
            n = data.length;
        }
        else {
            list = new List();
            dialog.add("Center",list);
            dialog.pack();
            // A throwaway list is added to measure one row. For example, height 200, insets 25 and
            // 5 and a row height of 17 give 170/17 = 10 rows, which are then capped at the item
            // count.
            n = (height - (inset.top + inset.bottom))/list.getPreferredSize(1).height;
            if (n > data.length) n = data.length;
            dialog.remove(list);
            // The measuring list is removed and replaced by one built with the computed row count
            // and the selection mode.
            list = new List(n,multipleMode);
        }
        list.setForeground(getForeground());
        list.setBackground(getBackground());
        list.addActionListener(this);
        list.addKeyListener(this);
        list.addFocusListener(this);
        dialog.addFocusListener(this);
        dialog.add("Center",list);
        dialog.pack();


        // Initialize the list
        for (i=0 ; i<data.length ; i++) {
            // Null entries are shown as empty rows so the row positions still match the data
            // array.
            list.addItem((data[i] == null) ? "" : data[i]);
        }
        for (i=0 ; i<defaultSelection.length ; i++) {
            list.select(defaultSelection[i]);
        }

        // Size the dialog
        if (autoSize || width==0 || height==0) {
            // The preferred size for n rows plus the dialog insets gives the dialog size; with a
            // fixed size, the configured width and height are used as they are.
            dim = list.getPreferredSize(n);
            dim.height += inset.top + inset.bottom;
            dim.width  += inset.left + inset.right;
            dialog.setSize(dim);
        }
        else {
            dialog.setSize(width,height);
        }

        // Display the list and wait for selection
        dialog.setLocation(getLocation());
        // The list stays on the focus stack while the dialog is up and is popped once show
        // returns.
        FocusStack.pushFocus(list);
        if (audioClip != null) {
            audioClip.play();
        }
        dialog.show();
        FocusStack.popFocus(list);
    }

    /**
     * The format name comes from the caller, else from the item's own IFormatName, else from the
     * simple class name; for example, a class a.b.Item gives Item.
     */
    private String formatString(IData data, String format, ILangInfo langInfo)
    {
        // Get the format name
        if (format==null && data instanceof IFormatName) {
            format = ((IFormatName)data).formatName(false);
        }
        if (format==null) {
            format = data.getClass().getName();
            format = format.substring(format.lastIndexOf('.') + 1);
        }

        // Convert the data to a string to be displayed
        IOutputJob outputJob = FormatController.getOutputJob(getName(),format,langInfo);
        outputJob.fillInData(data);

        // Convert the output job to a string
        return new PopupList.Formatter(outputJob).toString();
    }

    /*******************************/
    /* ActionListener Implementation */
    /*******************************/

    public synchronized void actionPerformed(ActionEvent e)
    {
        // An action event from the list, such as a double click, takes the current selection and
        // closes the dialog.
        indexes = list.getSelectedIndexes();
        index = list.getSelectedIndex();
        dialog.dispose();
    }

    /************************/
    /* KeyListener Implementation */
    /************************/

    public synchronized void keyPressed(KeyEvent e)
    {
        int         i;

        switch (e.getKeyCode()) {
        case KeyEvent.VK_UP:
            // On the tiny toolkit the arrow is handled and consumed here. Up moves only when the
            // selection is below the first row; down moves only when something is selected and it
            // is not the last row.
            if (toolkitBug) {
                i = list.getSelectedIndex();
                if (i > 0) {
                    list.select(i-1);
                    list.makeVisible(i-1);
                }
                e.consume();
            }
            break;
        case KeyEvent.VK_DOWN:
            if (toolkitBug) {
                i = list.getSelectedIndex();
                if (i >= 0 && (i+1) < list.getItemCount()) {
                    list.select(i+1);
                    list.makeVisible(i+1);
                }
                e.consume();
            }
            break;
        }
    }

    public synchronized void keyReleased(KeyEvent e)
    {
        switch (e.getKeyCode()) {
        // Enter accepts the selection as actionPerformed does; Escape clears both results so the
        // show methods raise PosUserAbort.
        case KeyEvent.VK_ENTER :
            indexes = list.getSelectedIndexes();
            index = list.getSelectedIndex();
            dialog.dispose();
            e.consume();
            break;
        case KeyEvent.VK_ESCAPE :
            index = -1;
            indexes = null;
            dialog.dispose();
            e.consume();
            break;
        }
    }

    /*************************/
    /* FocusListener Implementation */
    /*************************/

    public void focusGained(FocusEvent e)
    {
        // Both the list and the dialog report focus gains here, so the focus stack can re-apply
        // its current focus.
        FocusStack.refreshFocus();
    }

    public void focusLost(FocusEvent e)
    {
    }

    /**
     * Output device that renders an output job as plain single-line text, turning pixel widths
     * into character columns. Font, colour, underline, bitmap, barcode, command and end-of-job
     * calls do not change the text.
     */
    public static class Formatter implements IOutputDevice
    {
        private StringBuffer    buffer = new StringBuffer();
        private int             column;

        /**
         * The job runs in the constructor; a PrinterException leaves the text written so far as
         * the result.
         */
        public Formatter(IOutputJob job)
        {
            try {
                job.execute(this);
            }
            catch (PrinterException e) {
                // Make the buffer whatever is written up to the error
            }
        }

        /***************************/
        /* IOutputDevice Implementation */
        /***************************/

        public void drawString(String str, int width, int hAlign, boolean wordWrap)
        {
            int         len;
            int         totalLen;

            // The field width in columns decides the layout. A width of 0 lets the text set its
            // own width. A field narrower than the text truncates it only when wordWrap is set,
            // keeping the tail for right alignment. A wider field pads the text according to the
            // alignment.
            width /= CHAR_WIDTH;
            totalLen = str.length();
            if (width==0) {
                len = totalLen;
            }
            else if (width < totalLen) {
                if (wordWrap) {
                    if (hAlign==RIGHT) {
                        str = str.substring(totalLen-width);
                    }
                    else {
                        str = str.substring(0,width);
                    }
                    len = width;
                    totalLen = width;
                }
                else {
                    len = totalLen;
                }
            }
            else {
                len = width;
            }
            int start = column;
            switch (hAlign) {
            // For a field of 80 pixels (10 columns) holding the text abc, centre shifts the start
            // by 3 and right by 7; left adds nothing.
            case CENTER:
                column += (len-totalLen)/2;
                break;
            case RIGHT:
                column += (len-totalLen);
                break;
            default:
                break;
            }
            // Spaces fill up to the start column; if the buffer already runs past it, the text is
            // appended directly after.
            while (buffer.length() < column) {
                buffer.append(' ');
            }
            buffer.append(str);
            // The next field starts after the full field width, not after the text.
            column = start + len;
        }

        public void setOutputFont(Font outputFont)
        {
        }

        public void setOutputColor(Color color)
        {
        }

        /**
         * Tab stops only move forward; a stop at or before the current column is ignored.
         */
        public void tab(int tabPos)
        {
            tabPos /= CHAR_WIDTH;
            if (column < tabPos) {
                column = tabPos;
            }
        }

        public void endOfLine()
        {
            // End of line does not start a new line; it leaves one blank column, so multi-line
            // jobs are joined on a single line.
            column++;
        }

        public void setUnderlined(boolean underlined)
        {
        }

        public void bitmap(String path, int w, int h, int vAlign)
        {
        }

        public void barcode(String data, int width, int height, int pos, String format)
        {
        }

        public void command(String commandString)
        {
        }

        public void endOfJob()
        {
        }

        /**********************/
        /* Object Interface */
        /**********************/

        public String toString()
        {
            return buffer.toString();
        }
    }
}
