/*
 * A ServerException tagged with the source Network. It takes either the given message with a null
 * third argument, or the fixed message NetworkError with the throwable.
 */
package uk.co.calvanex.system.error;

public class NetworkException extends ServerException
{
	private static final long serialVersionUID = 3743403475570944L;
	private static final String SOURCE = "Network";
	
	public NetworkException(String msg) { super(SOURCE,msg,null); }
	public NetworkException(Throwable t) { super(SOURCE,"NetworkError",t); }
}
