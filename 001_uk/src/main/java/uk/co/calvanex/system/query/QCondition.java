package uk.co.calvanex.system.query;

import java.io.Serializable;

/**
 *	Specifies the relationship between two values and is either boolean, comparison or
 *	boolean assignment.
 */
public class QCondition implements Serializable, QConstants
{
	protected Object	operand1;
	protected Object	operand2;
	protected int		operator;

	/**
	 *	Construct a new comparison or logical AND / OR condition.
	 *	@param	operand1	Data item, QCondition or QStatement.
	 *	@param	operator	EQ, NE, GE, GT, LE, LT, CO, NC, AND or OR.
	 *	@param	operand2	Data item, QDataItem, QCondition or QStatement.
	 *	@throws	RuntimeException	Invalid operator supplied or operand2 is not supplied when
	 *						necessary (i.e. when operator is not EQ or NE.
	 */
	public QCondition(Object operand1, int operator, Object operand2) {
		this.operand1 = operand1;
		this.operator = operator;
		this.operand2 = operand2;
		if (	operator != QEQ && operator != QNE && operator != QGE &&
				operator != QGT && operator != QLE && operator != QLT &&
				operator != QCO && operator != QNC && operator != QAND &&
				operator != QOR) {
			throw new RuntimeException("QCondition operator " + operator + " not valid");
		}
		if (operand2 == null && (operator != QEQ && operator != QNE)) {
			throw new RuntimeException("QCondition operator " + operator + " not valid with operand2=null");
		}
	}
	/**
	 *	Construct a boolean condition (i.e. TRUE, FALSE).
	 *	@param	operand1	Data item, QCondition or QStatement.
	 *	@param	operator	TRUE or FALSE (boolean operator to apply to operand).
	 *	@throws	RuntimeException	operator is not TRUE or FALSE.
	 */
	public QCondition(Object operand1, int operator) {
		this.operand1 = operand1;
		this.operator = operator;
		this.operand2 = null;
		if (operator != QTRUE && operator != QFALSE) {
			throw new RuntimeException("QCondition boolean operator " + operator + " not valid");
		}
	}
	/**
	 *	Returns the first operand.
	 */
	public Object	getOperand1() {
		return operand1;
	}
	/**
	 *	Returns the operator.
	 */
	public int		getOperator() {
		return operator;
	}
	/**
	 *	Returns the second operand.
	 */
	public Object	getOperand2() {
		return operand2;
	}
	public String	toString() {
		String	s = "QCondition(";
		QIndent.indent(11);
		s += operand1 + "\n";
		s += QIndent.indent() + ("," + operatorString(operator)) + "\n";
		s += QIndent.indent() + ("," + operand2) + "\n";
		s += QIndent.indent() + ")";
		QIndent.indent(-11);
		return s;
	}

	public String operatorString(int operator) {
		switch (operator) {
			case QEQ:
				return "EQ";
			case QNE:
				return "NE";
			case QGE:
				return "GE";
			case QGT:
				return "GT";
			case QLE:
				return "LE";
			case QLT:
				return "LT";
			case QCO:
				return "CO";
			case QNC:
				return "NC";
			case QAND:
				return "AND";
			case QOR:
				return "OR";
			case QTRUE:
				return "TRUE";
			case QFALSE:
				return "FALSE";
		}
		return "Unknown";
	}
}
