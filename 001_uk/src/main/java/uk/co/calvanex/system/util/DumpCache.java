package uk.co.calvanex.system.util;

import java.io.File;

import uk.co.calvanex.system.util.database.ExpandingFileDatabase;
import uk.co.calvanex.system.util.database.IDatabaseHelper;

/**
 * Simpler front end for a command line utility to dump the contents of a cache file.
 */
public class DumpCache {

	/**
	 * Run as a command line utility to dump the contents of a cache file. The
	 * filename is taken as the command line argument and the program exits when
	 * the dump is complete.
	 * 
	 * @param args
	 *            Command line arguments the first in which is taken to be the
	 *            filename of the expanding file database cache, the optional
	 *            second the class name of the lookup helper.
	 */
	public static void main(String args[]) 
	{
		new DumpCache(args).process();

	} // main()

	/**
	 * Array of command line arguments.
	 */
	private String[] args;
	
	protected DumpCache(String[] args) 
	{
		super();
		this.args = args;
	}

	protected void process() 
	{
		try {
			String file;

			String classname;

			// Expects one or two arguments: the cache file, and optionally the helper class name.
			if ((args.length != 1) && (args.length != 2)) {
				System.err
						.println("File name and lookup class name not specified");
				return;
			}

			File f = new File(args[0]);

			String basename = f.getName();

			int i = basename.lastIndexOf('.');

			if (i >= 0)
				basename = basename.substring(0, i);

			// The default helper name comes from the file name without its extension, so
			// "Stock.dat" gives uk.co.calvanex.beanstore.db.StockLookup.
			classname = (args.length == 2 ? args[1]
					: "uk.co.calvanex.beanstore.db." + basename + "Lookup");
			// The database is opened by path without the extension, in the directory of the given
			// file.
			file = f.getParent();

			if (file == null)
				file = basename;
			else
				file = file + File.separator + basename;

			ExpandingFileDatabase db = new ExpandingFileDatabase();

			Class c = Class.forName(classname);

			// The class must implement IDatabaseHelper and have a public no-argument constructor.
			db.setHelper((IDatabaseHelper) c.newInstance());

			db.open(file);

			db.dump();

			db.close();
			
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		// Reached on every path except the argument check, which returns without exiting.
		System.exit(0);

	} // process()
}
