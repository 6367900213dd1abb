/*
 * Reads each configuration file as a stream of XML items and prints a rewritten, bracketed version
 * of selected sections to standard output; tags the code does not match are dropped. The shared
 * fields carry state between `process` and the printing helpers: `item` is the tag that
 * `copyAttrib` reads, `indent` sets the nesting depth, and `started` tracks attribute layout
 * within one bracket. Section order in the input matters. The `tables` section only fills
 * `ifaceHash`, which `lookup` later reads. `lookup` fills `tableHash`, which `post` reads, so a
 * section that appears before the section it depends on finds no entries.
 */
package uk.co.calvanex.system.codegen2;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * Code generator configuration conversion utility.
 */
public class Convert
{
    /**
     * Maps a table's `iface` attribute to the vector of its key names. It is filled only by the
     * `tables` section.
     */
    private Hashtable ifaceHash = new Hashtable();
    /**
     * Maps a lookup interface's `table` attribute to its `name`, so that table references under
     * `post` are printed by interface name.
     */
    private Hashtable tableHash = new Hashtable();

    /**
     * The item currently being converted. `copyAttrib` reads its attributes, so it must be
     * assigned before any attribute is copied.
     */
    private ParseHTMLItem item;
    /**
     * True once an attribute has been printed on the current bracket, so that later attributes go
     * on their own lines.
     */
    private boolean started;
    /**
     * Current nesting depth; each level prints two spaces.
     */
    private int indent;

    /**
     * Create and run the program.
     *
     * @param args command-line arguments
     */
    public static void main(String[] args)
    {
        try
        {
            // With no arguments, the default file `codegen.cfg` is used.
            if(args.length == 0)
            {
                args = new String[1];
                args[0] = "codegen.cfg";
            }

            // Each file gets a new converter, so neither map nor the indent carries over from one
            // file to the next.
            for(int i = 0; i < args.length; i++)
                new Convert().process(args[i]);
        }
        catch(ThreadDeath t)
        {
        }
        catch(Throwable t)
        {
            System.out.println(t.toString());

            // Checked exceptions are reported by message alone; only runtime exceptions and errors
            // also print a stack trace.
            if((t instanceof RuntimeException) || (t instanceof Error))
                t.printStackTrace(System.out);
        }
    }

    /**
     * Create the convertor.
     */
    private Convert()
    {
    }

    /**
     * Process a file.
     *
     * @param filename configuration filename
     * @throws IOException thrown for any I/O problems
     * @throws ParseHTMLException thrown for any parsing problem
     */
    private void process(String filename) throws IOException, ParseHTMLException
    {
        // Every nested loop below pulls from this one enumeration. An inner loop therefore moves
        // the outer position forward, and breaking at a closing tag hands control back to the
        // enclosing loop just after that tag.
        Enumeration items = XMLParser.parse(filename);

        while(items.hasMoreElements())
        {
            item = (ParseHTMLItem)items.nextElement();

            // Non-tag items, such as text between tags, are ignored at every level.
            if(!item.isTag()) continue;

            if(item.name().equals("package"))
            {
                startBracket("package");
                copyAttrib("name");
                endBracket();
            }
            else if(item.name().equals("application"))
            {
                startBracket("application");
                copyAttrib("name");
                endBracket();

                indent++;

                while(items.hasMoreElements())
                {
                    item = (ParseHTMLItem)items.nextElement();

                    if(!item.isTag()) continue;

                    if(item.name().equals("property"))
                    {
                        startBracket("property");
                        copyAttrib("name");
                        copyAttrib("value");
                        endBracket();
                    }
                    else if(item.name().equals("/application")) break;
                }

                indent--;
                // The closing bracket is printed even if the input ends before `/application` is
                // found.
                doBracket("/application");
            }
            else if(item.name().equals("database"))
            {
                startBracket("database");
                copyAttrib("name");
                copyAttrib("driver");
                copyAttrib("protocol");
                copyAttrib("dsn");
                copyAttrib("user");
                copyAttrib("password");
                endBracket();
                // The database entry is printed as an open bracket followed at once by an empty
                // closing bracket.
                doBracket("/database");
            }
            else if(item.name().equals("tables"))
            {
                // This section produces no output; it only gathers key names for the `lookup`
                // section.
                while(items.hasMoreElements())
                {
                    item = (ParseHTMLItem)items.nextElement();

                    if(!item.isTag()) continue;

                    if(item.name().equals("table"))
                    {
                        String iface = item.attrib("iface");
                        // Keys accumulate across several tables with the same `iface`. For
                        // example, two tables with `iface="A"` and keys `x` and `y` produce `[x,
                        // y]`. `Hashtable` rejects a null key, so every table needs an `iface`
                        // attribute.
                        Vector keys = (Vector)ifaceHash.get(iface);

                        if(keys == null) keys = new Vector();

                        while(items.hasMoreElements())
                        {
                            item = (ParseHTMLItem)items.nextElement();

                            if(!item.isTag()) continue;

                            if(item.name().equals("key"))
                                keys.addElement(item.attrib("name"));
                            else if(item.name().equals("/table")) break;
                        }

                        ifaceHash.put(iface, keys);
                    }
                    else if(item.name().equals("/tables")) break;
                }
            }
            else if(item.name().equals("lookup"))
            {
                doBracket("lookup");
                indent++;

                while(items.hasMoreElements())
                {
                    item = (ParseHTMLItem)items.nextElement();

                    if(!item.isTag()) continue;

                    if(item.name().equals("interface"))
                    {
                        startBracket("table");
                        copyAttrib("name");
                        copyAttrib("lookup");
                        copyAttrib("cached");
                        copyAttrib("mandatory");
                        copyAttrib("disposable");
                        copyAttrib("noPreload");
                        copyAttrib("loadCondition");
                        endBracket();
                        // `Hashtable` rejects null keys and values, so an interface here needs
                        // both `table` and `name` attributes.
                        tableHash.put(item.attrib("table"), item.attrib("name"));

                        // Keys are found by interface name, which must match the `iface` value
                        // given in the `tables` section.
                        Vector keys =
                            (Vector)ifaceHash.get(item.attrib("name"));

                        if(keys != null)
                        {
                            indent++;

                            for(int i = 0; i < keys.size(); i++)
                            {
                                startBracket("key");
                                // The key name is printed directly rather than through
                                // `copyAttrib`, so it always stays on the bracket's own line.
                                System.out.print(" name = " + keys.elementAt(i));
                                endBracket();
                            }

                            indent--;
                        }

                        doBracket("/table");
                    }
                    else if(item.name().equals("/lookup")) break;
                }

                indent--;
                doBracket("/lookup");
            }
            else if(item.name().equals("post"))
            {
                doBracket("post");
                indent++;

                while(items.hasMoreElements())
                {
                    item = (ParseHTMLItem)items.nextElement();

                    if(!item.isTag()) continue;

                    if(item.name().equals("init"))
                    {
                        doBracket("init");
                        indent++;

                        while(items.hasMoreElements())
                        {
                            item = (ParseHTMLItem)items.nextElement();

                            if(!item.isTag()) continue;

                            if(item.name().equals("table"))
                            {
                                startBracket("table");
                                // The raw table name is replaced by its lookup interface name. For
                                // example, if `lookup` had `name="Customer" table="CUST"`, then
                                // `<table name="CUST">` prints as `name = Customer`. A table that
                                // was never mapped prints as `null`.
                                System.out.print(" name = " + tableHash.get(item.attrib("name")));
                                endBracket();
                                indent++;

                                while(items.hasMoreElements())
                                {
                                    item = (ParseHTMLItem)items.nextElement();

                                    if(!item.isTag()) continue;

                                    if(item.name().equals("field"))
                                    {
                                        startBracket("field");
                                        copyAttrib("name");
                                        copyAttrib("source");
                                        endBracket();
                                    }
                                    else if(item.name().equals("/table")) break;
                                }

                                indent--;
                                doBracket("/table");
                            }
                            else if(item.name().equals("/init")) break;
                        }

                        indent--;
                        doBracket("/init");
                    }
                    else if(item.name().equals("interface"))
                    {
                        startBracket("interface");
                        copyAttrib("name");
                        copyAttrib("like");
                        endBracket();
                        indent++;

                        while(items.hasMoreElements())
                        {
                            item = (ParseHTMLItem)items.nextElement();

                            if(!item.isTag()) continue;

                            if(item.name().equals("property"))
                            {
                                startBracket("property");
                                copyAttrib("name");
                                copyAttrib("type");
                                copyAttrib("value");
                                endBracket();
                            }
                            else if(item.name().equals("table"))
                            {
                                startBracket("table");
                                // Uses the same renaming through `tableHash` as the `init` tables
                                // above.
                                System.out.print(" name = " + tableHash.get(item.attrib("name")));
                                endBracket();
                                indent++;

                                while(items.hasMoreElements())
                                {
                                    item = (ParseHTMLItem)items.nextElement();

                                    if(!item.isTag()) continue;

                                    if(item.name().equals("field"))
                                    {
                                        startBracket("field");
                                        copyAttrib("name");
                                        copyAttrib("source");
                                        endBracket();
                                    }
                                    else if(item.name().equals("/table")) break;
                                }

                                indent--;
                                doBracket("/table");
                            }
                            else if(item.name().equals("/interface")) break;
                        }

                        indent--;
                        doBracket("/interface");
                    }
                    else if(item.name().equals("/post")) break;
                }

                indent--;
                doBracket("/post");
            }
        }
    }

    /**
     * Prints a bracket with no attributes, used for section openers and closers.
     */
    private void doBracket(String name)
    {
        startBracket(name);
        endBracket();
    }

    private void startBracket(String name)
    {
        // Two spaces are printed per nesting level.
        for(int i = 0; i < indent; i++) System.out.print("  ");

        System.out.print("<" + name);
        // A new bracket starts with no attributes, so the first one printed stays on the same
        // line.
        started = false;
    }

    private void endBracket()
    {
        // Closes the current bracket and ends the line, whether or not any attributes were
        // printed.
        System.out.println(">");
    }

    private void copyAttrib(String name)
    {
        // A missing attribute (null) prints nothing and leaves `started` unchanged.
        String value = item.attrib(name);

        if(value != null)
        {
            if(started)
            {
              System.out.println();

              // Later attributes are indented one level deeper than their bracket (`i <= indent`).
              // At indent 1, `<property name = foo` is followed by a new line with four spaces and
              // then `value = bar`.
              for(int i = 0; i <= indent; i++) System.out.print("  ");
            }
            else System.out.print(" ");

            // Empty values are quoted so the attribute remains visible (`name = ""`), while
            // non-empty values are printed without quotes (`name = abc`).
            if(value.length() == 0) System.out.print(name + " = \"" + value +"\"");
            else System.out.print(name + " = " + value);

            started = true;
        }
    }
}
