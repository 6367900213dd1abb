package uk.co.calvanex.system.iface;

/**
 <p>Interface to a SafePay device.</p>
 */
public interface ISafePay extends ISupport {
	/**
	 <p>Starts a transaction on the SafePay device.</p>

	 @param subsystemKey Key representing the subsystem
	 */
	public void startTransaction(String subsystemKey);

	/**
	 <p>Freezes the deposit.</p>

	 @return Cash tendered amount
	 */
	public ICurrency freezeDeposit();

	/**
	 <p>Dispenses the requested amount from the change dispenser.</p>

	 @param amount Change due
	 */
	public void dispenseChange(ICurrency amount);

	/**
	 <p>Ends a transaction on the SafePay device.</p>
	 */
	public void endTransaction();
}
