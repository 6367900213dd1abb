/*
 * Supplies the display texts for the MSR and MICR services, along with health-check, button and
 * swipe-prompt texts, as a fixed table of key and text pairs. The table is built once as a static
 * array, and getContents hands it out on every call.
 */
package uk.co.calvanex.system.jpos.lens;

/**
 * A string resource bundle for the services in this package. Device keys begin with the services'
 * deviceName() values.
 */
public class Strings extends uk.co.calvanex.system.jpos.Strings
{
    /**
     * Returns the shared static table itself, not a copy, so changing a row through the result
     * changes it for every later lookup.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Each row is a key followed by its text. The device rows come in threes (service description,
     * physical description, physical name); the rows after them carry no device prefix.
     */
    static private final Object[][] contents =
    {
        {"WelchAllyn.MSR.Service.Description", "Welch Allyn MSR driver on the shared MICR/MSR port"},
        {"WelchAllyn.MSR.Physical.Description", "Welch Allyn MSR"},
        {"WelchAllyn.MSR.Physical.Name", "Welch Allyn MSR"},

        {"WelchAllyn.MICR.Service.Description", "Welch Allyn MICR driver on the shared MICR/MSR port"},
        {"WelchAllyn.MICR.Physical.Description", "Welch Allyn MICR"},
        {"WelchAllyn.MICR.Physical.Name", "Welch Allyn MICR"},

        {"Health.Interactive.OK", "Interactive Health Check: Successful"},
        {"Health.Interactive.Cancelled", "Interactive Health Check: Cancelled"},
        {"Health.Title", "Health Check"},
        {"Button.OK", "OK"},
        {"Button.Cancel", "Cancel"},
        {"MSR.Swipe", "Swipe a card"}
    };
}
