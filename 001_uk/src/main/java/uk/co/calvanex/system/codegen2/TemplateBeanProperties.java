/*
 * Builds a name-sorted list of UserProperty descriptors for the readable properties of a class or
 * interface. It walks up through the type's superinterfaces and the interfaces of its
 * superclasses. It leaves out primitives, java.* types, currency types and the framework's base
 * transaction, line and application-data types. The first listing for a type is stored in a static
 * cache keyed by that type, and later listings of the same type reuse the cached Vector instead of
 * introspecting again.
 */
package uk.co.calvanex.system.codegen2;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicAppData;
import uk.co.calvanex.system.base.BasicTransLine;
import uk.co.calvanex.system.base.BasicTransaction;
import uk.co.calvanex.system.iface.IAppData;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.util.Compare;
import uk.co.calvanex.util.IsAssignable;
import uk.co.calvanex.util.Sort;

public class TemplateBeanProperties extends TemplateBean implements Compare {

	/**
	 * Separate from the private Hashtable in TemplateBean; this Vector holds the UserProperty list
	 * that subclasses read.
	 */
	protected Vector			properties		= new Vector();

	private static Hashtable	propertiesCache	= new Hashtable();

	/**
	 * Names already added, so the first occurrence of a name wins across the recursive walk.
	 */
	private Vector				names			= new Vector();

	protected void listProperties(Class theInterface) throws IntrospectionException {
		// On a cache hit the shared Vector becomes this instance's list, so all instances listing
		// the same type share one Vector.
		Vector p = (Vector) propertiesCache().get(theInterface);
		if (p == null) {
			propertiesCache().put(theInterface, this.properties);
			this.listProperties(theInterface, theInterface);
		} else {
			this.properties = p;
		}
	}

	private void listProperties(Class theInterface, Class original) throws IntrospectionException {
			if (	theInterface.isPrimitive() ||
					theInterface.getName().startsWith("java.") ||
					IsAssignable.from(ICurrency.class, theInterface)) {
				return;
			}
			if (	IsAssignable.from(theInterface, ITransaction.class) ||
					IsAssignable.from(theInterface, ITransLine.class) ||
					IsAssignable.from(theInterface, IAppData.class)) {
				return;
			}
			BeanInfo BeanInfo;
			// For subclasses of these base classes, introspection stops at the base class, so
			// properties declared there or above it are excluded.
			if (IsAssignable.from(BasicTransaction.class, theInterface)) {
				BeanInfo =
					Introspector.getBeanInfo(theInterface, BasicTransaction.class);
			} else if (IsAssignable.from(BasicTransLine.class, theInterface)) {
				BeanInfo =
					Introspector.getBeanInfo(theInterface, BasicTransLine.class);
			} else if (IsAssignable.from(BasicAppData.class, theInterface)) {
				BeanInfo =
					Introspector.getBeanInfo(theInterface, BasicAppData.class);
			} else {
				BeanInfo = Introspector.getBeanInfo(theInterface);
			}
			PropertyDescriptor[] propDesc = BeanInfo.getPropertyDescriptors();
			int i;
			for (i = 0; i < propDesc.length; i++) {
				if (propDesc[i].getReadMethod() != null) {
					String name = propDesc[i].getName();
					// The class property comes from getClass on every object and is never listed.
					if (	name.equals("class") ||
							this.names.contains(name)) {
						continue;
					}
					this.names.addElement(name);
					Class propertyClass = propDesc[i].getPropertyType();
					UserProperty property =
							this.newUserProperty(propDesc[i], original);
					this.properties.addElement(property);
				}
			}

            this.properties = Sort.sort(this.properties, this);

			// Superinterfaces and the interfaces of every superclass are walked with the same
			// original owner and names list, so a name already taken by a closer type is not
			// replaced.
			Class[] ifaces = theInterface.getInterfaces();
			for (i = 0; i < ifaces.length; i++) {
				this.listProperties(ifaces[i], original);
			}
			Class sup = theInterface.getSuperclass();
			while (sup != null) {
				ifaces = sup.getInterfaces();
				for (i = 0; i < ifaces.length; i++) {
					this.listProperties(ifaces[i], original);
				}
				sup = sup.getSuperclass();
			}
	}

	public UserProperty newUserProperty(PropertyDescriptor propDesc, Class owner)
			throws IntrospectionException {
		return new UserProperty(propDesc, owner);
	}

	public UserProperty newUserProperty(Class theClass, String name) {
		return new UserProperty(theClass, name);
	}

	protected Hashtable propertiesCache() {
		return propertiesCache;
	}


	public int compare(Object first, Object second) {
		return ((UserProperty)first).getName().compareTo(((UserProperty)second).getName());
	}
}
