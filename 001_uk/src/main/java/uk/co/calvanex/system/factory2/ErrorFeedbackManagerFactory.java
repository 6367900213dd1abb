package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.ErrorFeedbackManager;
import uk.co.calvanex.system.iface2.IErrorFeedbackManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the error feedback manager factory.
 */
public class ErrorFeedbackManagerFactory extends BasicManagerFactory {

	private static ErrorFeedbackManagerFactory f = new ErrorFeedbackManagerFactory();

	/**
	 * Finds and returns a reference to the error feedback manager active in the instance.
	 *
	 * @param ic the instance component making the request
	 * @return the error feedback manager active in the instance
	 */
	public static IErrorFeedbackManager findErrorFeedbackManager (IInstanceComponent ic) {
		// Each instance has its own error feedback manager. The result is null when ic belongs to
		// the shared instance.
		return (IErrorFeedbackManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new ErrorFeedbackManager();
	}

}
