package uk.co.calvanex.system.iface;

/**
* Telemanagement Transaction log support
 */
public interface ITransactionLogHeader extends ISupport {
   /**
    * Return a user version of the header
    * @param checked checked version
    * @return User header
    */
	public String getUserHeader(boolean checked);
}
