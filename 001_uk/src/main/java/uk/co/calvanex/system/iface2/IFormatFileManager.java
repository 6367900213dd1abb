package uk.co.calvanex.system.iface2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.util.config.ParseHTMLException;

/**
 * Manages format files. Format files can be written to control the output of
 * commercial documents (eg invoices and CODs etc).
 * 
 * @see uk.co.calvanex.system.iface.IOutputJob
 */

public interface IFormatFileManager extends IInstanceComponent
{

	/**
	 * Create an output job for a format file
	 *
	 * @param location Format file location (TRANSAC_FORMAT..MAINTAIN_FORMAT)
	 * @param suffix File name suffix
	 */

	public IOutputJob outputJobFactory (
		String applClass,String location,String name,ILangInfo info,
		String suffix,boolean directory,boolean landscape)
	throws FileNotFoundException,IOException,
		ParseHTMLException;

	/**
	 * Same as the overload above, with an extra dialect argument. The file is given as resource
	 * rather than name.
	 */
	public IOutputJob outputJobFactory (
		String applClass,String dialect,String location,String resource,
		ILangInfo info,String suffix,boolean directory,boolean landscape)
	throws FileNotFoundException,IOException,
		ParseHTMLException;

	/**
	 * Takes the same arguments as getReader. getFilename returns a name without opening anything,
	 * while getReader reports a missing file as FileNotFoundException.
	 */
	public String getFilename (
		String applClass,
		String location,
		String resource,
		ILangInfo info,
		String suffix,
		boolean directory);

	public Reader getReader (
		String applClass,
		String location,
		String resource,
		ILangInfo info,
		String suffix,
		boolean directory)
	throws FileNotFoundException;

}

////////////////////////////////////////////////////////////////////////////////
