/*
 * Copies the facts about a UserProperty that generated code needs and turns them into Java source
 * expressions. getSource returns either an expression that setSource built from a literal or
 * dotted path, the default value, or, for keys, a read of the header value with a fallback.
 * getLiteralSource gives the raw assigned text or the matching transaction field. Cloning is
 * shallow, and since every field is a String or primitive the copy is independent.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.codegen2.Template;
import uk.co.calvanex.system.codegen2.TemplateBean;
import uk.co.calvanex.system.codegen2.UserProperty;

public class JoinedLookupProperty extends TemplateBean implements Cloneable
{
	private String name;			// the source name
	private String newName;			// the actual name (e.g. may have underscores)
	private String type;
	private boolean primitive;
	private boolean currency;
	private String wrapper;
	private String defaultValue;
	private boolean key;
	private String source;
	private String literalSource;

	public JoinedLookupProperty (UserProperty source, boolean key)
	{
		this (source.getName(), source, key);
	}

	public JoinedLookupProperty (String originalName, UserProperty source, boolean key)
	{
		name = originalName;
		newName = source.getName();
		type = source.getType().getIface();
		primitive = source.isPrimitive();
		currency = source.isCurrency();
		wrapper = source.getWrapper();
		defaultValue = source.getDefaultValue();
		// A currency property with the default text null gets ScaledNumber.ZERO instead.
		if (currency && defaultValue.equals("null")) defaultValue = "ScaledNumber.ZERO";
		this.key = key;
	}

	public String getName()
	{
		return name;
	}

	public String getNewName()
	{
		return newName;
	}

	public boolean isKey()
	{
		return key;
	}

	public String getSource()
	{
		// An assigned source wins; otherwise a non-key gets its default and a key reads the header
		// value of the same name.
		if (source!=null) return source;
		if (!key) return defaultValue;
		// E.g. key id of type String with default null gives (header.getValue("id")==null) ? null
		// : (String)header.getValue("id").
		if (!primitive) return "(header.getValue(\"" + name + "\")==null) ? " + defaultValue + " : (" + type + ")header.getValue(\"" + name + "\")";
		// Integral keys fall back on the autoinc count, e.g. int id with wrapper Integer gives
		// (header.getValue("id")==null) ? (int)header.getAutoincCount() :
		// ((Integer)header.getValue("id")).intValue().
		String value = (type.equals("short") || type.equals("int") || type.equals("long")) ? "(" + type + ")header.getAutoincCount()" : defaultValue;
		return "(header.getValue(\"" + name + "\")==null) ? " + value + " : ((" + wrapper + ")header.getValue(\"" + name + "\"))." + type + "Value()";
	}

	public String getLiteralSource()
	{
		if (literalSource!=null) return literalSource;
		if (!key) return defaultValue;
		return (type.equals("short") || type.equals("int") || type.equals("long")) ?
				"transaction.autoincCount" : "transaction." + name;
	}

	public boolean isSourceSet()
	{
		return source!=null;
	}

	// value is either a literal, a "transLine.a.b" property path,
	// a "transaction.x" header value or another dotted root value
	public void setSource (String value, Post post)
	{
		// The raw text is kept, so getLiteralSource returns it even when source gets a built
		// expression.
		literalSource = value;
		StringTokenizer tok = new StringTokenizer (value,".");
		String s = tok.nextToken();
		if (tok.hasMoreTokens())
		{
			if (s.equals("transLine"))
			{
				String propType = null;
				Vector v = post.getProperties();
				Vector casts = new Vector();
				// Each path segment is looked up among the current properties, and the walk then
				// descends into that property's own properties. An unmatched segment records a
				// null cast, and propType keeps the last type that matched.
				while (tok.hasMoreTokens())
				{
					s = tok.nextToken();
					String propCast = null;
					for (int i=0; i<v.size(); ++i)
					{
						UserProperty prop = (UserProperty)v.elementAt(i);
						if (prop.getName().equals(s))
						{
							propType = prop.getType().getIface();
							propCast = prop.getCast();
							v = prop.getProperties();
							break;
						}
					}
					casts.addElement (propCast);
				}
				boolean propCurrency = propType!=null && propType.equals("uk.co.calvanex.system.iface.ICurrency");
				value = value.substring(value.indexOf('.')+1);
				tok = new StringTokenizer (value,".");
				int count = tok.countTokens();
				// Taking A and B as the capitalized segments, transLine.a gives getA(), or
				// (C)getA() when the property has cast C.
				if (count==1 && !propCurrency)
				{
					s = (String)casts.elementAt(0);
					if (s==null)
					{
						source = "get" + Template.capitalize(value) + "()";
					}
					else
					{
						source = "(" + s + ")get" + Template.capitalize(value) + "()";
					}
				}
				else
				{
					// Every prefix of the chain is null-checked, e.g. transLine.a.b gives
					// (getA()==null) ? default : getA().getB(). A currency transLine.a gives
					// (getA()==null) ? default : getA().scaledNumberValue().
					v = new Vector();
					for (int i=0; i<count; ++i)
					{
						s = (String)casts.elementAt(i);
						if (s==null)
						{
							v.addElement ("get" + Template.capitalize(tok.nextToken()) + "()");
						}
						else
						{
							v.addElement ("((" + s + ")get" + Template.capitalize(tok.nextToken()) + "())");
						}
					}
					if (propCurrency)
					{
						v.addElement ("scaledNumberValue()");
						++count;
					}
					source = "(";
					for (int i=0; i<count-1; ++i)
					{
						if (i>0) source += " || ";
						for (int j=0; j<=i; ++j)
						{
							if (j>0) source += ".";
							source += v.elementAt(j);
						}
						source += "==null";
					}
					source += ") ? " + defaultValue + " : ";
					for (int i=0; i<count; ++i)
					{
						if (i>0) source += ".";
						source += v.elementAt(i);
					}
				}
			}
			else
			{
				// transaction.x reads header.getValue("x"), while any other dotted text, e.g.
				// order.total, is passed whole to root.getValue.
				if (s.equals("transaction")) source = "header.getValue(\"" + value.substring(value.indexOf('.')+1) + "\")"; else source = "root.getValue(\"" + value + "\")";
				if (primitive) source = "FlattenHelper.unwrap" + wrapper + "(" + source + ")";
				// The currency branch uses the expression S twice: S==null ? default :
				// ((ICurrency)S).scaledNumberValue(); other types just get a cast to the
				// property's type.
				if (currency)
					source += "==null ? " + defaultValue + " : ((ICurrency)" + source + ").scaledNumberValue()";
				else
					source = "(" + type + ")" + source;
			}
		}
		else
		{
			// A single token is a literal: for a String, abc becomes "abc" and null stays null;
			// for a non-boolean primitive int, 5 becomes (int)5; anything else is used as written.
			if (type.equals("String") && !s.equals("null"))
			{
				source = "\"" + s + "\"";
			}
			else if (primitive && !type.equals("boolean"))
			{
				source = "(" + type + ")" + s;
			}
			else
			{
				source = s;
			}
		}
	}

	public void setDefaultValue (String value)
	{
		defaultValue = value;
	}

	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError (e.toString());
		}
	}
}
