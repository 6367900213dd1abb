/*
 * Flattens a Lookup's properties for joining. A property whose type equals another lookup's type,
 * or one of its extended interfaces, is replaced by that lookup's key properties, reached
 * recursively through key children. Every other property is copied as it is. The walk also changes
 * the shared LookupProperty objects and type names: it links parents and children, marks joins and
 * renames type bases, and calls fixJoin on each matched lookup.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.codegen2.TemplateBean;
import uk.co.calvanex.system.codegen2.TypeName;

public class JoinedLookup extends TemplateBean implements Cloneable
{
	private Lookup owner;
	private Vector properties = new Vector();

	public JoinedLookup (Lookup parent, Vector others)
	{
		owner = parent;
		for (Enumeration propertyEnum=parent.getProperties().elements(); propertyEnum.hasMoreElements(); )
		{
			LookupProperty property = (LookupProperty)propertyEnum.nextElement();
			process (property, parent.getKeys().contains(property), others);
		}
	}

	private void process (LookupProperty property, boolean isKey, Vector others)
	{
		boolean joined = false;
		// Primitive, numeric and currency properties are never joined.
		if (!property.isPrimitive() && !property.isNumeric() && !property.isCurrency())
		{
			for (Enumeration e=others.elements(); e.hasMoreElements(); )
			{
				Lookup lookup = (Lookup)e.nextElement();
				boolean match = property.getType().equals(lookup.getType());
				if (!match && lookup.getExtendedInterfaces()!=null)
					for (Enumeration e2=lookup.getExtendedInterfaces().elements(); e2.hasMoreElements(); )
						if (property.getType().equals(e2.nextElement())) match = true;
				// Only the first matching lookup is used, because of the break below.
				if (match)
				{
					// This lookup type is used as a property in another lookup, so we need to join it in
					lookup.fixJoin (others);
					// Renames the property's type base to the matched lookup's, which changes that
					// TypeName object wherever it is shared.
					property.getType().setBaseName (lookup.getType().getBaseName());
					// Each key of the matched lookup yields one or more joined properties, and all
					// of them take the parent property's key status.
					for (Enumeration e2=lookup.getKeys().elements(); e2.hasMoreElements(); )
						inner (property, isKey, property, (LookupProperty)e2.nextElement(), lookup);
					joined = true;
					break;
				}
			}
		}
		if (!joined)
		{
			properties.addElement (new JoinedLookupProperty (property, isKey));
		}
	}

	private void inner (LookupProperty property, boolean isKey, LookupProperty parent, LookupProperty child, Lookup joined)
	{
		// Keys that have children of their own are recursed into
		if (child.getChildren()!=null)
		{
			for (Enumeration childEnum=child.getChildren().elements(); childEnum.hasMoreElements(); )
				inner (property, isKey, child, (LookupProperty)childEnum.nextElement(), joined);
		}
		else
		{
			// A leaf key is cloned, and the clone is linked as a child and parent of the property
			// and as a parent of the leaf.
			LookupProperty key = (LookupProperty)child.clone();
			child.addParent (key);
			property.addChild (key);
			property.addParent (key);
			property.setJoined (joined);
			child.setJoinedChild (child);
			key.setJoinedChild (child);
			// The name is captured before makeUniqueName renames the clone, so the new
			// JoinedLookupProperty reports the old name from getName and the new one from
			// getNewName.
			String name = key.getName();
			key.makeUniqueName (owner, property);
			properties.addElement (new JoinedLookupProperty (name, key, isKey));
		}
	}

	public TypeName getType()
	{
		return owner.getType();
	}

	public Vector getProperties()
	{
		return properties;
	}

	public JoinedLookupProperty findProperty(String name)
	{
		// Searches by source name, not by the renamed name; on a miss it prints every name and
		// throws IllegalArgumentException.
		for (Enumeration propertyEnum=getProperties().elements(); propertyEnum.hasMoreElements(); )
		{
			JoinedLookupProperty property = (JoinedLookupProperty)propertyEnum.nextElement();
			if (property.getName().equals(name)) return property;
		}
		System.out.println ("Field " + name + " not found in table " + getType().getName());
		System.out.println ("The only fields found in this table are:");
		for (Enumeration propertyEnum=getProperties().elements(); propertyEnum.hasMoreElements(); )
			System.out.println ("  " + ((JoinedLookupProperty)propertyEnum.nextElement()).getName());
		throw new IllegalArgumentException ("Field " + name + " not found in table " + getType().getName());
	}

	public Object clone()
	{
		try
		{
			JoinedLookup another = (JoinedLookup)super.clone();
			// super.clone would share the properties Vector, so a new one is filled with cloned
			// properties; owner stays shared.
			another.properties = new Vector();
			for (int i=0; i<properties.size(); ++i)
				another.properties.addElement (((JoinedLookupProperty)properties.elementAt(i)).clone());
			return another;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError (e.toString());
		}
	}
}
