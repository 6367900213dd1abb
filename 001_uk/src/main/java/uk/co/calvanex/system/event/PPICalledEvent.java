package uk.co.calvanex.system.event;

import java.util.EventObject;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPlugAndPlayInteraction;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.IPrimaryPosInteraction;
import uk.co.calvanex.system.iface.ITransaction;

/**
 * An event relating to the invocation of the {@link uk.co.calvanex.system.iface.IPrimaryPosInteraction#doInteraction doInteraction}
 * method of an {@link uk.co.calvanex.system.iface.IPlugAndPlayInteraction IPlugAndPlayInteraction} object.
 */
public class PPICalledEvent extends EventObject {
	
	/**
	 * The serial number
	 */
	private static final long serialVersionUID = -5869523040648807965L;
	/**
	 * The keycode that activated the PPI.
	 */
	private String activatingKey;
	/**
	 * The {@link uk.co.calvanex.system.iface.IInput IInput} object that was passed to the PPI.
	 */
	private IInput input;
	/**
	 * The {@link uk.co.calvanex.system.iface.IPlugAndPlayInteraction IPlugAndPlayInteraction} object that was called.
	 */
	private IPlugAndPlayInteraction ppi;
	/**
	 * The return value from the PPI's {@link uk.co.calvanex.system.iface.IPrimaryPosInteraction#doInteraction doInteraction} method.
	 */
	private int retcode;
	/**
	 * The duration of the invoked PPI's execution.
	 */
	private double duration;
	
	/**
	 * Constructor.
	 * @param source the object on which this event occurred.
	 * @param activatingKey the key that activated the PPI.
	 * @param input the {@link uk.co.calvanex.system.iface.IInput IInput} object passed to the PPI.
	 * @param ppi the {@link uk.co.calvanex.system.iface.IPlugAndPlayInteraction IPlugAndPlayInteraction} object that was called.
	 * @param retcode the return value from the {@link uk.co.calvanex.system.iface.IPrimaryPosInteraction#doInteraction doInteraction} method.
	 * @param duration the duration of the invoked PPI's execution.
	 */
	public PPICalledEvent(Object source, String activatingKey, IInput input, IPlugAndPlayInteraction ppi, int retcode, double duration) {
		// Every argument other than source is stored as given, so the activating key, input and
		// PPI may be null.
		super(source);
		this.activatingKey = activatingKey;
		this.input = input;
		this.ppi = ppi;
		this.retcode = retcode;
		this.duration = duration;
	}
	
	/**
	 * Constructor.
	 * @param source the object on which this event occurred.
	 * @param activatingKey the key that activated the PPI.
	 * @param input the {@link uk.co.calvanex.system.iface.IInput IInput} object passed to the PPI.
	 * @param ppi the {@link uk.co.calvanex.system.iface.IPlugAndPlayInteraction IPlugAndPlayInteraction} object that was called.
	 * @param retcode the return value from the {@link uk.co.calvanex.system.iface.IPrimaryPosInteraction#doInteraction doInteraction} method.
	 */
	public PPICalledEvent(Object source, String activatingKey, IInput input, IPlugAndPlayInteraction ppi, int retcode) {
		// Callers that did not time the PPI get a duration of 0.0, which cannot be told apart from
		// a call that took no measurable time.
		this(source, activatingKey, input, ppi, retcode, 0.0);
	}
	
	/**
	 * Get the key (or keycode) that activated the PPI.
	 * @return the key that activated the PPI.
	 */
	public String getActivatingKey() {
		return activatingKey;
	}
	
	/**
	 * Get the {@link uk.co.calvanex.system.iface.IInput IInput} object that was passed to the PPI.
	 * @return the IInput passed to the PPI
	 */
	public IInput getInput() {
		return input;
	}
	
	/**
	 * Get the PPI object that was called.
	 * @return the PPI.
	 */
	public IPlugAndPlayInteraction getInteraction() {
		return ppi;
	}

	/**
	 * Get the PPI object that was called, returning it as an {@link uk.co.calvanex.system.iface.IPrimaryPosInteraction IPrimaryPosInteraction}.
	 * <p>
	 * If the PPI isn't in fact an IPrimaryPosInteraction then it is wrapped up into one.
	 * @return the wrapped PPI as a PPI.
	 */
	public IPrimaryPosInteraction getPPI() {
		// A new Wrapper is created on every call, so repeated calls return distinct objects. A
		// null PPI fails the instanceof test and is wrapped as well.
		return ppi instanceof IPrimaryPosInteraction? (IPrimaryPosInteraction)ppi: new Wrapper(ppi);
	}
	
	/**
	 * Get the return value from the PPI's {@link uk.co.calvanex.system.iface.IPrimaryPosInteraction#doInteraction doInteraction} method.
	 * @return the return value.
	 */
	public int getRetcode() {
		return retcode;
	}
	
	/**
	 * Get the duration of the invoked PPI's execution.
	 * @return the duration.
	 */
	public double getDuration() {
		return duration;
	}
	
	/**
	 * Adapts an IPlugAndPlayInteraction to the IPrimaryPosInteraction interface.
	 */
	public static class Wrapper implements IPrimaryPosInteraction {
		private IPlugAndPlayInteraction ppi;
		
		public Wrapper(IPlugAndPlayInteraction ppi) {
			this.ppi = ppi;
		}
		
		public String getName() {
			// A null PPI has no name, so null is returned.
			return ppi == null? null: ppi.getName();
		}
		
		public void initialize(IPosEngine posEngine) throws Exception {
			// Initialisation is forwarded only when the PPI implements IInitialize. Otherwise, or
			// for a null PPI, this does nothing.
			if (ppi instanceof IInitialize)
				((IInitialize)ppi).initialize(posEngine);
		}
		
		public int doInteraction(IInput input, ITransaction trans) throws PosException {
			// A null PPI yields a return code of 0 without anything being invoked.
			return ppi == null? 0: ppi.doInteraction(input, trans);
		}
	}
}
