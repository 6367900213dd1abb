/*
 * Gives subclasses access to their own JavaBean read properties by name. The first instance of
 * each concrete class introspects that class and caches a map from property name to getter in a
 * static table keyed by class. Later instances of the class reuse that map. getProperty invokes
 * the cached getter on this object, and getDump renders every readable property as name=value
 * lines.
 */
package uk.co.calvanex.system.codegen2;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class TemplateBean {

	/**
	 * Shared by all subclasses; the map for each class is built once and is never cleared.
	 */
	private static Hashtable	allProperties	= new Hashtable();

	private Hashtable			properties;

	public TemplateBean() {
		Class theClass = this.getClass();
		this.properties = (Hashtable) allProperties.get(theClass);
		if(this.properties == null) {
			this.properties = new Hashtable();
			try {
				PropertyDescriptor[] propDesc =
						Introspector.getBeanInfo(theClass)
										.getPropertyDescriptors();
				for(int i = 0; i < propDesc.length; i++) {
					Method method = propDesc[i].getReadMethod();
					if (method != null) {
						this.properties.put(propDesc[i].getName(), method);
					}
				}
			} catch(IntrospectionException e) {
				throw new InternalError(e.toString());
			}
			allProperties.put(theClass, this.properties);
		}
	}

	public Object getProperty(String name) throws IntrospectionException {
		try {
			Method method = (Method) this.properties.get(name);
			if (method == null) {
				throw new IntrospectionException(
						"Property " + name + " does not exist");
			}
			return method.invoke(this);
		} catch(IllegalAccessException e) {
			throw new InternalError(e.toString());
		} catch(InvocationTargetException e) {
			throw new InternalError(e.getTargetException().toString());
		}
	}

	public String getDump() {
		StringBuffer sb = new StringBuffer();
		Enumeration keys = this.properties.keys();
		while(keys.hasMoreElements()) {
			try {
				String k = (String) keys.nextElement();
				// getDump is itself the read method of a property named dump, so it is skipped to
				// keep it from calling itself forever.
				if (!k.equals("dump")) {
					this.getProperty(k);
					sb.append(k)
						.append("=")
						.append(this.getProperty(k))
						.append("\n");
				}
			} catch(IntrospectionException e) {}
		}
		return sb.toString();
	}
}
