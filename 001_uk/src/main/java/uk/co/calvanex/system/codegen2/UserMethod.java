/*
 * Describes one reflected method for templates. The inherited property holds its return type and
 * name, and this class adds the parameters, the declared exceptions, a void flag and a settable
 * remote value.
 */
package uk.co.calvanex.system.codegen2;

import java.lang.reflect.Method;
import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.util.IsAssignable;

public class UserMethod extends UserProperty {

	private boolean isvoid;
	private boolean vException;
	private String remote;

	private Vector parameters = new Vector();
	private Vector exceptions;

	public UserMethod(Method method) {
		super(method.getReturnType(), method.getName());
		this.isvoid = method.getReturnType().equals(void.class);
		Class[] params = method.getParameterTypes();
		// Parameters are named p0, p1 and so on by position.
		for(int i = 0; i < params.length; i++)
			this.parameters.addElement(new UserProperty(params[i], "p" + i));
		Class[] excepts = method.getExceptionTypes();
		// exceptions stays null for a method that declares none, so callers must check for null
		// rather than for an empty list.
		if (excepts.length > 0){
			this.exceptions = new Vector();
		}
		for(int i = 0; i < excepts.length; i++) {
			this.exceptions.addElement(new UserException(excepts[i].getName()));
			// One matching declared exception is enough to set the flag.
			if (IsAssignable.from(excepts[i], VException.class)){
				this.vException = true;
			}
		}
	}

	public boolean isVoid(){
		return this.isvoid;
	}

	public boolean getVException(){
		return this.vException;
	}

	public String getRemote() {
		return this.remote;
	}

	public void setRemote(String remote) {
		this.remote = remote;
	}

	public Vector getParameters(){
		return this.parameters;
	}

	public Vector getExceptions(){
		return this.exceptions;
	}
}
