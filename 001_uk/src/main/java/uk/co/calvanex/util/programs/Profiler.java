/*
 * Reads a binary stream of memory events from standard input and shows, in an AWT window, how many
 * live objects each class has. The main loop reads one record type byte at a time. It keeps a
 * table from class id to ClassInfo (a name and a live count) and a table from object id to class
 * id, so that creations, moves and releases can be charged to the right class. Record type 6
 * refreshes the totals fields. The Name, Count and Reset buttons run on the AWT event thread
 * against the same static tables, listing classes with a non-zero count sorted by name or by
 * count.
 */
package uk.co.calvanex.util.programs;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.util.Compare;
import uk.co.calvanex.util.Sort;

public class Profiler extends Frame implements ActionListener, Compare
{
    // Information about a class, an instance of this class stores the
    // information relating to a particular class name.
    public static class ClassInfo
    {
        /**
         * Class name from a type 1 record; it stays null when objects of the class arrive before
         * its name, and actionPerformed then fills in "(unknown)".
         */
        String name;
        /**
         * Live object count, raised by type 2 records and lowered by type 4 records; it is changed
         * inside synchronized (info) because the reset on the AWT thread also writes it.
         */
        int count;
    }

    // Mapping from class identifier to class information.
    private static Hashtable classIdToInfo = new Hashtable();

    // Mapping from object identifier to class identifier.
    private static Hashtable objIdToClassId = new Hashtable();

    /**
     * Static so that the static read loop in main can update these widgets without a reference to
     * the frame; the constructor places them in the window.
     */
    private static TextArea textArea = new TextArea();
    private static TextField totalObjects = new TextField();
    private static TextField usedObjects = new TextField();
    private static TextField usedObjectSpace = new TextField();
    private static TextField totalObjectSpace = new TextField();
    private static TextField errors = new TextField();

    /**
     * Objects created minus objects released, from type 2 records and matched type 4 records;
     * shown in the first Objects field and never cleared by Reset.
     */
    private static long totalCount = 0;
    /**
     * Counts type 3 records with an unknown old object id, type 4 records whose object or class
     * can't be found, and every type 5 record.
     */
    private static int errorCount = 0;

    private Button nameButton = new Button("Name");
    private Button countButton = new Button("Count");
    private Button resetButton = new Button("Reset");

    /**
     * Chooses the ordering used by compare; the Name and Count buttons set it and Reset leaves it
     * unchanged.
     */
    private boolean sortByName = true;

    public static void main(String[] args)
    {
        try
        {
            // The window is shown first, then main blocks reading standard input for the rest of
            // the run.
            new Profiler().show();
            DataInputStream inp = new DataInputStream(System.in);
            Hashtable obsolete = new Hashtable();
            while (true)
            {
                // read returns a single record type byte, or -1 at end of input, which falls to
                // the default case and exits; running out of input inside a record's fields throws
                // instead and is reported by the catch below.
                switch (inp.read())
                {
                // Type 1: an int class id, then a UTF name; the ClassInfo is created here if no
                // type 2 record has made it yet, so a name can arrive before or after its objects.
                case 1:
                    {
                        Integer classId = new Integer(inp.readInt());
                        String name = inp.readUTF();
                        ClassInfo info = (ClassInfo)classIdToInfo.get(classId);
                        if (info == null)
                        {
                            info = new ClassInfo();
                            classIdToInfo.put(classId, info);
                        }
                        info.name = name;
                    }
                    break;

                // Type 2: class id, object id and one ignored int; records which class the object
                // belongs to and adds one to that class and to the total.
                case 2:
                    {
                        Integer classId = new Integer(inp.readInt());
                        objIdToClassId.put(new Integer(inp.readInt()), classId);
                        inp.readInt(); // unused field
                        ClassInfo info = (ClassInfo)classIdToInfo.get(classId);
                        if (info == null)
                        {
                            info = new ClassInfo();
                            classIdToInfo.put(classId, info);
                        }
                        synchronized (info)
                        {
                            info.count++;
                        }
                        totalCount++;
                    }
                    break;

                // Type 3: old object id, an ignored int, new object id, an ignored int; the class
                // mapping moves from the old id to the new one, so a later type 4 record for the
                // new id still finds its class, while an old id with no mapping only counts an
                // error.
                case 3:
                    {
                        Integer objId = new Integer(inp.readInt());
                        Integer classId = 
                                      (Integer)objIdToClassId.remove(objId);
                        ClassInfo info = 
                                      (ClassInfo)classIdToInfo.remove(objId);
                        if (info != null)
                        {
                            obsolete.put(objId, info);
                        }
                        inp.readInt(); // unused field
                        objId = new Integer(inp.readInt());
                        inp.readInt(); // unused field
                        if (classId != null)
                        {
                            objIdToClassId.put(objId, classId);
                        }
                        else
                        {
                            errorCount++;
                        }
                        if (info != null)
                        {
                            classIdToInfo.put(objId, info);
                        }
                    }
                    break;

                // Type 4: one object id; removing the mapping means a second release of the same
                // id counts as an error instead of lowering the count twice.
                case 4:
                    {
                        Integer objId = new Integer(inp.readInt());
                        Integer classId = 
                                       (Integer)objIdToClassId.remove(objId);
                        if (classId != null)
                        {
                            ClassInfo info = 
                                          (ClassInfo)classIdToInfo.get(classId);
                            if (info == null)
                            {
                                info = (ClassInfo)obsolete.get(classId);
                            }
                            if (info != null)
                            {
                                synchronized (info)
                                {
                                    info.count--;
                                }
                                totalCount--;
                            }
                            else
                            {
                                errorCount++;
                            }
                        }
                        else
                        {
                            errorCount++;
                        }
                    }
                    break;

                // Type 5: one ignored int, counted as an error.
                case 5:
                    {
                        inp.readInt(); // unused field
                        errorCount++;
                    }
                    break;

                // Type 6: three longs, shown in order as used objects, used object space and total
                // object space, next to the locally kept total and error count.
                case 6:
                    {
                        totalObjects.setText(Long.toString(totalCount));
                        usedObjects.setText(Long.toString(inp.readLong()));
                        usedObjectSpace.setText(Long.toString(inp.readLong()));
                        totalObjectSpace.setText(Long.toString(inp.readLong()));
                        errors.setText(Long.toString(errorCount));
                    }
                    break;

                // Any other type byte, including -1 at end of input, ends the program.
                default: System.exit(0);
                }
            }
        }
        catch (Throwable t)
        {
            System.err.println("PROFILER ERROR " + t);
            t.printStackTrace();
        }
    }

    /**
     * Builds the window with the buttons at the top, the class listing in the centre and the
     * totals row at the bottom, using the regions of the Frame's default border layout.
     */
    private Profiler()
    {
        super("Profiler");
        Panel panel = new Panel();
        panel.setLayout(new FlowLayout());
        panel.add(nameButton);
        panel.add(countButton);
        panel.add(resetButton);
        add("North", panel);
        panel = new Panel();
        // One row, with as many columns as components are added.
        panel.setLayout(new GridLayout(1, 0));
        panel.add(new Label("Objects:", Label.CENTER));
        panel.add(totalObjects);
        panel.add(usedObjects);
        panel.add(new Label("Memory:", Label.CENTER));
        panel.add(usedObjectSpace);
        panel.add(totalObjectSpace);
        panel.add(new Label("Errors:", Label.CENTER));
        panel.add(errors);
        add("South", panel);
        add("Center", textArea);
        pack();
        nameButton.addActionListener(this);
        countButton.addActionListener(this);
        resetButton.addActionListener(this);
    }

    /**
     * Rebuilds the listing from classIdToInfo on every button press. Name and Count change the
     * sort order, while Reset keeps the current order, shows each listed class with 0 and then
     * zeroes every count.
     */
    public void actionPerformed(ActionEvent e)
    {
        StringBuffer text = new StringBuffer();
        boolean resetCounts = false;
        if (e.getSource().equals(nameButton))
        {
            sortByName = true;
        }
        else if (e.getSource().equals(countButton))
        {
            sortByName = false;
        }
        else
        {
            resetCounts = true;
        }
        Vector vector = new Vector();
        Enumeration elements = classIdToInfo.elements();
        while (elements.hasMoreElements())
        {
            ClassInfo info = (ClassInfo)elements.nextElement();
            // Filled in before sorting so that compare never meets a null name when sorting by
            // name.
            if (info.name == null)
            {
                info.name = "(unknown)";
            }
            if (info.count != 0)
            {
                vector.addElement(info);
            }
        }
        // Sort.sort is given this object as the Compare, so the order follows sortByName; the
        // vector it returns replaces the unsorted one.
        vector = Sort.sort(vector, this);
        for (int i = 0; i < vector.size(); i++)
        {
            // The limit is checked before each line is added, so the last line can take the text a
            // little past 30000 characters before the marker ends it.
            if (text.length() > 30000)
            {
                text.append("... more ...");
                break;
            }
            ClassInfo info = (ClassInfo)vector.elementAt(i);
            text.append(info.name + " " + 
                        ((resetCounts)?0:info.count) + "\n");
        }
        textArea.setText(text.toString());
        // Counts are cleared only after the listing is built, so the Reset listing still names the
        // classes that had non-zero counts.
        if (resetCounts)
        {
            elements = classIdToInfo.elements();
            while (elements.hasMoreElements())
            {
                ClassInfo info = (ClassInfo)elements.nextElement();
                synchronized (info)
                {
                    info.count = 0;
                }
            }
        }
    }

    /**
     * Name order is ascending by String.compareTo; count order is descending, e.g. a.count 3 and
     * b.count 7 give 7 - 3 = 4, so a sorts after b.
     */
    public int compare(Object a, Object b)
    {
        if (sortByName)
        {
            return ((ClassInfo)a).name.compareTo(((ClassInfo)b).name);
        }
        else
        {
            return ((ClassInfo)b).count - ((ClassInfo)a).count;
        }
    }
}
