/*
 * Adds a pair of JavaPOS registry entries for each of eleven device kinds, then writes the
 * registry out. main builds one instance, which takes the entry registry from the
 * JposServiceLoader manager. It calls addDummyDevice once per kind and calls save once at the end.
 * Any exception is printed with its stack trace and ends the run.
 */
package uk.co.calvanex.system.devsim;

import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;

public class Install {
    /**
     * One registry is shared by every add and by the final save, so entries only stay in memory
     * until save runs.
     */
    private JposEntryRegistry registry;

    public static void main(String[] args) {
        try {
            Install self = new Install();

            self.addDummyDevice("CashDrawer");
            self.addDummyDevice("HardTotals");
            self.addDummyDevice("Keylock");
            self.addDummyDevice("LineDisplay");
            self.addDummyDevice("MICR");
            self.addDummyDevice("MSR");
            self.addDummyDevice("POSKeyboard");
            self.addDummyDevice("POSPrinter");
            self.addDummyDevice("Scale");
            self.addDummyDevice("Scanner");
            self.addDummyDevice("TrafficCounter");

            // Runs only after all adds succeed; an exception from any add skips it, and nothing is
            // written.
            self.save();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Install() {
        registry = JposServiceLoader.getManager().getEntryRegistry();
    }

    private void addDummyDevice(String suffix) {
        // For example, "MSR" gives "dummyMSR" served by uk.co.calvanex.system.devsim.MSR and
        // "nullMSR" served by uk.co.calvanex.system.devsim.NullMSR.
        addJposEntry("dummy" + suffix,
                     "uk.co.calvanex.system.devsim." + suffix);
        addJposEntry("null" + suffix,
                     "uk.co.calvanex.system.devsim.Null" + suffix);
    }

    private void addJposEntry(String logicalName, String className) {
        // An entry that already exists is reused and its properties are overwritten, so running
        // the installer twice updates entries in place instead of adding a second copy.
        JposEntry jposEntry = registry.getJposEntry(logicalName);
        boolean newEntry = false;
        if (jposEntry == null) {
            jposEntry = new SimpleEntry();
            newEntry = true;
        }

        jposEntry.addProperty("logicalName", logicalName);
        jposEntry.addProperty("serviceInstanceFactoryClass", className);
        // The descriptive properties beyond the logical name and factory class are all filled with
        // the same placeholder text.
        jposEntry.addProperty("serviceClass", "bs");
        jposEntry.addProperty("deviceCategory",  "bs");
        jposEntry.addProperty("jposVersion",  "bs");
        jposEntry.addProperty("vendorName",  "bs");
        jposEntry.addProperty("vendorURL",  "bs");
        jposEntry.addProperty("productName",  "bs");
        jposEntry.addProperty("productURL",  "bs");
        jposEntry.addProperty("productDescription",  "bs");

        // Each new entry is added, and each existing one is modified, under the same logical name.
        if (newEntry) {
            registry.addJposEntry(logicalName, jposEntry);
        }
        else {
            registry.modifyJposEntry(logicalName, jposEntry);
        }
    }

    private void save() throws Exception {
        registry.save();
    }
}
