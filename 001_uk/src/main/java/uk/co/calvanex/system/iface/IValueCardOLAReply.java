package uk.co.calvanex.system.iface;

/**
 * Online authorization reply extended with value card balance, completed amount, card class and
 * terminal id.
 */
public interface IValueCardOLAReply extends IOnlineAuthorizationReply {
	// Remaining card balance
	public ICurrency getBalance();
	// Completed transaction amount
	public ICurrency getCompletedTransactionAmount();
	// Card class
	public String getCardClass();
	// Terminal ID
	public String getTerminalID();
}
