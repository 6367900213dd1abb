package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.FormatFileManager;
import uk.co.calvanex.system.iface2.IFormatFileManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the format file manager factory.
 */
public class FormatFileManagerFactory extends BasicManagerFactory {

	/**
	 * The component key and the property prefix come from the class name: FormatFileManager.
	 */
	private static FormatFileManagerFactory f = new FormatFileManagerFactory();

	/**
	 * Finds and returns a reference to the format file manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the format file manager active in the instance
	 */
	public static IFormatFileManager findFormatFileManager (IInstanceComponent ic) {
		return (IFormatFileManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new FormatFileManager();
	}
	
	/**
	 * One format file manager serves every instance and is held in the shared instance.
	 */
	@Override
	protected boolean shared () {
		return true;
	}

}
