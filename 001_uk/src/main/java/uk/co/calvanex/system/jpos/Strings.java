/*
 * Resource bundle of display text for the device services. Device entries are looked up by a
 * device prefix such as "Magtek.MSR." joined to one of the three description suffixes, while
 * health-check, button and prompt text use their constants directly as keys. getContents hands the
 * single static table to ListResourceBundle, which answers key lookups from it.
 */
package uk.co.calvanex.system.jpos;

import java.util.ListResourceBundle;

public class Strings extends ListResourceBundle
{
	/**
	 * These three are suffixes, not whole keys: the Magtek service description, for example, is
	 * stored under "Magtek.MSR.Service.Description", and a device name that has no row for its
	 * prefix gets no text from this bundle.
	 */
	public static final String SERVICE_DESCRIPTION = "Service.Description";
	public static final String PHYSICAL_DEVICE_DESCRIPTION = "Physical.Description";
	public static final String PHYSICAL_DEVICE_NAME = "Physical.Name";

	/**
	 * The health-check, button and prompt constants below are complete keys with no device prefix.
	 */
	public static final String HEALTH_INTERACTIVE_OK = "Health.Interactive.OK";
	public static final String HEALTH_INTERACTIVE_CANCELLED = "Health.Interactive.Cancelled";
	public static final String HEALTH_TITLE = "Health.Title";

	public static final String BUTTON_OK = "Button.OK";
	public static final String BUTTON_CANCEL = "Button.Cancel";
	
	public static final String KEYLOCK_TURN = "Keylock.Turn";
	public static final String MSR_SWIPE = "MSR.Swipe";
	public static final String SCANNER_SCAN = "Scanner.Scan";
	
	/**
	 * Each row pairs a key with its text, and ListResourceBundle needs both to be non-null; the
	 * Avery scale rows add three message keys beyond the usual service description, physical
	 * description and physical name.
	 */
	private static final Object[][] contents =
	{
		{ "Preh.MSR." + SERVICE_DESCRIPTION, "Preh MSR driver (c) 1998 Sample Vendor" },
		{ "Preh.MSR." + PHYSICAL_DEVICE_DESCRIPTION, "Preh POS keyboard MSR" },
		{ "Preh.MSR." + PHYSICAL_DEVICE_NAME, "Preh POS keyboard MSR" },

		{ "KB950.MSR." + SERVICE_DESCRIPTION, "KB950 MSR driver (c) 1998 Sample Vendor" },
		{ "KB950.MSR." + PHYSICAL_DEVICE_DESCRIPTION, "KB950 POS keyboard MSR" },
		{ "KB950.MSR." + PHYSICAL_DEVICE_NAME, "KB950 POS keyboard MSR" },

		{ "Cherry.MSR." + SERVICE_DESCRIPTION, "Cherry MSR driver (c) 1999 Sample Vendor" },
		{ "Cherry.MSR." + PHYSICAL_DEVICE_DESCRIPTION, "Cherry POS keyboard MSR" },
		{ "Cherry.MSR." + PHYSICAL_DEVICE_NAME, "Cherry POS keyboard MSR" },

		{ "ICL133PQ.Keylock." + SERVICE_DESCRIPTION, "ICL 133PQ Keylock driver (c) 1999 Sample Vendor" },
		{ "ICL133PQ.Keylock." + PHYSICAL_DEVICE_DESCRIPTION, "ICL 133PQ keyboard Keylock" },
		{ "ICL133PQ.Keylock." + PHYSICAL_DEVICE_NAME, "ICL 133PQ keyboard Keylock" },

		{ "ICL133PQ.MSR." + SERVICE_DESCRIPTION, "ICL 133PQ MSR driver (c) 1999 Sample Vendor" },
		{ "ICL133PQ.MSR." + PHYSICAL_DEVICE_DESCRIPTION, "ICL 133PQ keyboard MSR" },
		{ "ICL133PQ.MSR." + PHYSICAL_DEVICE_NAME, "ICL 133PQ keyboard MSR" },

		{ "Epson.MSR." + SERVICE_DESCRIPTION, "Epson DR-MR-1xx MSR driver (c) 2001 Sample Vendor" },
		{ "Epson.MSR." + PHYSICAL_DEVICE_DESCRIPTION, "Epson DR-MR-1xx MSR" },
		{ "Epson.MSR." + PHYSICAL_DEVICE_NAME, "Epson DR-MR-1xx MSR" },

		{ "Avery.Scale." + SERVICE_DESCRIPTION, "Avery-Berkel Scale driver (c) 2000 Sample Vendor" },
		{ "Avery.Scale." + PHYSICAL_DEVICE_DESCRIPTION, "Avery-Berkel Scale type A702/A704/A708" },
		{ "Avery.Scale." + PHYSICAL_DEVICE_NAME, "Avery-Berkel Scale" },
		{ "Avery.Scale.Timedout", "Timed out" },
		{ "Avery.Scale.Unchanged", "Weight unchanged" },
		{ "Avery.Scale.Unknowntype", "Unsupported scale type" },

		{ "Magtek.MSR." + SERVICE_DESCRIPTION, "Magtek serial port MSR driver (c) 2001 Sample Vendor" },
		{ "Magtek.MSR." + PHYSICAL_DEVICE_DESCRIPTION, "Magtek serial port MSR" },
		{ "Magtek.MSR." + PHYSICAL_DEVICE_NAME, "Magtek MSR" },

		{ "Generic.LineDisplay." + SERVICE_DESCRIPTION, "Generic Line Display driver (c) 2001 Sample Vendor" },
		{ "Generic.LineDisplay." + PHYSICAL_DEVICE_DESCRIPTION, "Generic 2*20 Line Display (9600-N-8-1)" },
		{ "Generic.LineDisplay." + PHYSICAL_DEVICE_NAME, "Generic Line Display" },

		{ "IEE.LineDisplay." + SERVICE_DESCRIPTION, "IEE P324 Line Display driver (c) 2001 Sample Vendor" },
		{ "IEE.LineDisplay." + PHYSICAL_DEVICE_DESCRIPTION, "IEE P324 4*20 Line Display" },
		{ "IEE.LineDisplay." + PHYSICAL_DEVICE_NAME, "IEE P324 Line Display" },

		{ "Riva.MSR." + SERVICE_DESCRIPTION, "Riva 54KB MSR driver (c) 2001 Sample Vendor" },
		{ "Riva.MSR." + PHYSICAL_DEVICE_DESCRIPTION, "Riva 54KB keyboard MSR" },
		{ "Riva.MSR." + PHYSICAL_DEVICE_NAME, "Riva 54KB MSR" },
		
		{ HEALTH_INTERACTIVE_OK, "Interactive Health Check: Successful" },
		{ HEALTH_INTERACTIVE_CANCELLED, "Interactive Health Check: Cancelled" },
		{ HEALTH_TITLE, "Health Check" },
		
		{ BUTTON_OK, "OK" },
		{ BUTTON_CANCEL, "Cancel" },
		
		{ KEYLOCK_TURN, "Turn the keylock to each position" },
		{ MSR_SWIPE, "Swipe a card" },
		{ SCANNER_SCAN, "Scan a barcode" },
	};


	/**
	 * Returns the shared static table itself rather than a copy.
	 */
	public Object [][] getContents()
	{
		return contents;
	}
	
	
	
}
