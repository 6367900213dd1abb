/*
 * Carries a server failure's cause along with diagnostics text; toString uses only the detail.
 */
package uk.co.calvanex.system.common;

import java.io.PrintStream;
import java.io.PrintWriter;

import uk.co.calvanex.system.error.ServerException;

public class ClientHTTPServerException extends ServerException
{
	private String	diagnostics;

	public ClientHTTPServerException(Throwable detail,String diagnostics)
	{
		super(detail);
		this.diagnostics=diagnostics;
	}

	public String getDiagnostics()
	{
		return diagnostics;
	}

	public String toString()
	{
		return getDetail().toString();
	}

	/**
	 * All three overrides print nothing, so stack-trace logging shows no trace.
	 */
	public void printStackTrace()
	{
	}

	public void printStackTrace(PrintStream s)
	{
	}

	public void printStackTrace(PrintWriter s)
	{
	}
}
