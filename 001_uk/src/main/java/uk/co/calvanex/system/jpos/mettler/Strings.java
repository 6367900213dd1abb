package uk.co.calvanex.system.jpos.mettler;

/**
 * A string resource bundle for the services in this package. Device keys begin with the services'
 * deviceName() values.
 */
public class Strings extends uk.co.calvanex.system.jpos.Strings
{
    public Object[][] getContents()
    {
	return contents;
    }

    static private final Object[][] contents =
    {
	{"MettlerToledo.POSPrinter.Service.Description", "Mettler-Toledo label and receipt printer driver"},
	{"MettlerToledo.POSPrinter.Physical.Description", "Mettler-Toledo label and receipt printer"},
	{"MettlerToledo.POSPrinter.Physical.Name", "Mettler-Toledo printer"}
    };
}
