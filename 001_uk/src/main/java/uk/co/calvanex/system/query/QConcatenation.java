/*
 * Holds a set of fields together with an upper-case flag. toString renders them as indented text,
 * raising the shared QIndent level by 15 while the fields are nested and lowering it again
 * afterwards so that later output lines up.
 */
package uk.co.calvanex.system.query;

import java.io.Serializable;

/**
 *	A data field made up of two or more fields concatenated together.
 */
public class QConcatenation implements Serializable
{
	protected QFields	fields;
	protected boolean	upperCase = false;

	public QConcatenation(QFields fields, boolean upperCase) {
		this.fields = fields;
		this.upperCase = upperCase;
	}
	public QFields	getFields() {
		return fields;
	}
	public boolean	isUpperCase() {
		return upperCase;
	}
	public String	toString() {
		String	s = "QConcatenation(";
		QIndent.indent(15);
		s += fields + "\n";
		s += QIndent.indent() + ("," + upperCase) + "\n";
		s += QIndent.indent() + ")\n";
		QIndent.indent(-15);
		return s;
	}
}
