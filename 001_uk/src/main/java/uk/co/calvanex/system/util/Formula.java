/*
 * Compiles an infix expression string once, at construction, into a postfix list of constants,
 * field references (Data) and Operator objects, and evaluates that list on demand with a stack.
 * Parsing is recursive: expression emits each operand and holds each pending operator until its
 * right operand is complete, so operators come out in evaluation order. Data entries get their
 * values from an IData, either once through fillInData or live through setListener and
 * property-change events. The result is cached in value behind the evaluated flag, which
 * fillInData, setListener and every Data change clear. Parse errors are logged rather than thrown,
 * so the object is always built, with whatever steps were appended before the error.
 */
package uk.co.calvanex.system.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.ILangInfo;

/**
 * A Formula is a class that represents a formula or expression
 * that contains data references to fields in an IData object.
 */
public class Formula {
    
    /**
     * Kept only so that parse and evaluation log messages can quote the source text.
     */
    private String                  formula;
    /**
     * Postfix program: operands appear in order, and each operator appears after all of its
     * operands.
     */
    private Vector                  execute = new Vector();
    /**
     * Package-private because the inner Data class clears it when a watched value changes; while
     * true, getValue returns the cached value without re-running the program.
     */
    boolean							evaluated = false;
    private Object					value;
    private ILangInfo				langInfo;
    /**
     * Built lazily by getFunction and kept per instance, so each formula has its own operator
     * objects.
     */
    private Hashtable				functions = null;
    /**
     * Fallback source in Data.fillInData and the start of the dotted path that Data.setListener
     * walks.
     */
    IData                           root;
    
    /**
     * Constructs a new Formula.
     * @param formula The string representation of the formula.
     * @param root The root IData object this formula is associated with.
     */
    public Formula(String formula, IData root) {
        // With no language info, localestring falls back to toString.
        this(formula, root, null);
    }
    
    /**
     * Constructs a new Formula.
     * @param formula The string representation of the formula.
     * @param root The root IData object this formula is associated with.
     * @param langInfo The current locale language information.
     */
    public Formula(String formula, IData root, ILangInfo langInfo) {
        
        this.formula = formula;
        this.root = root;
        this.langInfo = langInfo;
        
        try {
            // With the default syntax, letters followed by letters, digits or dots form one word
            // token, so a dotted field name such as a.b arrives as a single word; quoted text and
            // numbers become their own tokens.
            StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(formula));
            
            // StreamTokenizer treats '/' as a comment character by default; making it ordinary
            // lets it reach the parser as the division operator.
            tokenizer.ordinaryChar('/');
            
            expression(tokenizer);
            
            // expression returns with the token that ended it left in ttype, so this checks that
            // token.
            if (tokenizer.ttype != StreamTokenizer.TT_EOF) {
                throw new IOException("Invalid formula");
            }
        }
        catch (IOException e) {
            // The failure is only logged, so the constructor still returns, and the steps appended
            // before the error stay in execute.
            IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Formula", e.toString() + " parsing formula \"" + formula + "\"");
        }
    }
    
    /**
     * Gives every field reference a one-off value, looked up by its full name in source and then
     * in root; no listeners are attached.
     */
    public void fillInData(IData source) {
        int i = execute.size();
        while (i > 0) {
            Object obj = execute.elementAt(--i);
            if (obj instanceof Data) {
                ((Data)obj).fillInData(source);
            }
        }
        // Forces the next getValue to rerun the program with the new field values.
        evaluated = false;
    }
    
    /**
     * Attaches the listener to every field reference so that it is told of changes; passing null
     * detaches them all.
     */
    public void setListener(PropertyChangeListener newListener) {
    	int i = execute.size();
    	while (i > 0) {
    		Object obj = execute.elementAt(--i);
    		if (obj instanceof Data) {
    			((Data)obj).setListener(newListener);
    		}
    	}
    	evaluated = false;
    }
    
    /**
     * Runs the postfix list on a fresh stack. For example, "a + 2 * 3" compiles to [a, 2.0, 3.0,
     * Multiply, Add]: the three operands are pushed, Multiply replaces 2.0 and 3.0 with 6.0, and
     * Add combines a with 6.0.
     */
    public Object getValue() {
    	
        if (!evaluated) {
            
            try {
                Stack stack = new Stack();
                for (int i = 0; i < execute.size(); i++) {
                    Object obj = execute.elementAt(i);
                    if (obj instanceof Operator) {
                        ((Operator)obj).execute(stack);
                    }
                    else if (obj instanceof Data) {
                        stack.push(((Data)obj).getValue());
                    }
                    else {
                        // Plain constants (Double, String or the null marking an empty argument
                        // list) are pushed as they are.
                        stack.push(obj);
                    }
                }
                
                // An empty formula leaves nothing on the stack and yields null; if values are left
                // over, only the top one is returned.
                value = stack.empty() ? null : stack.pop();
            }
            catch (IOException e) {
                // Only IOException is caught here, so runtime exceptions thrown by operators reach
                // the caller; a caught failure gives a null result.
                IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Formula", e.toString() + " evaluating formula \"" + formula + "\"");
        		value = null;
            }

            // Failed or null results are cached too, until a data change clears the flag.
            evaluated = true;
        }
        
        return value;
    }

    /**
     * Maps a word to a built-in function without regard to case, so ABS and abs are the same;
     * returns null for any other word, which the parser then treats as a field name.
     */
    private Operator getFunction(String name) {
    	
        if (functions == null) {
            functions = new Hashtable();
            functions.put("abs",         new OperatorAbs());
            functions.put("right",		 new OperatorRightString());
            functions.put("left",		 new OperatorLeftString());
            functions.put("string",		 new OperatorString());
            // Receives langInfo as it stands when the table is first built, which is during
            // parsing, after the constructor has set it.
            functions.put("localestring",new OperatorLocaleString(langInfo));
            functions.put("int",		 new OperatorInteger());
            functions.put("isempty",	 new OperatorIsEmpty());
            functions.put("currencysymbol",	 new OperatorCurrencySymbol());
        }
        
        return (Operator)functions.get(name.toLowerCase());
    }

    /**
     * Parses one expression and leaves tokenizer.ttype on the first token it could not use, such
     * as ')', ',' or EOF. The outer loop handles + and -, the middle loop * and /, and the inner
     * loop unary signs, operands and relational operators. Each pending operator is emitted only
     * after its right operand is finished, which makes operators left-associative and makes
     * relational operators bind tighter than * and +: "a = b + 1" compiles to [a, b, Equal, 1,
     * Add].
     */
    private void expression(StreamTokenizer tokenizer) throws IOException {
        
        int token = tokenizer.nextToken();
        int relational;
        int unary;
        // additive is set only once, multiplicative is reset for each new additive term, and
        // relational is reset for each new multiplicative factor.
        int additive = 0;
        int multiplicative;
        
        additiveLoop:
        for (;;) {
	        multiplicative = 0;
            
	        multiplicativeLoop:
	        for (;;) {
		        relational = 0;
                
	            for (;;) {
	                unary = 0;
                    
	                // A leading sign applies to the single operand that follows; '+' has no
	                // effect, and '-' is emitted after that operand.
	                if ((token == '+') || (token == '-')) {
	                    unary = token;
	                    token = tokenizer.nextToken();
	                }
                        
	                switch (token) {
	                    case StreamTokenizer.TT_WORD:
                            {
                            	String s = tokenizer.sval;
                            	// A function name counts as a call only when '(' follows it;
                            	// otherwise the word is used as a field name.
                            	Operator function = getFunction(s);
                            	if (function != null) {
                            		token = tokenizer.nextToken();
                            		if (token == '(') {
                            			// Marks where the arguments begin, so that an empty
                            			// argument list can be detected afterwards.
                            			int start = execute.size();
                                		expression(tokenizer);
                                		// Each comma-separated argument is a full expression, and
                                		// arguments are pushed left to right; left(s, 3) becomes
                                		// [s, 3, left].
                                		while (tokenizer.ttype == ',') {
                                    		expression(tokenizer);
                                		}
                                		if (tokenizer.ttype != ')') {
                                    		throw new IOException("Mismatched parentheses");
                                		}
                                		// An empty argument list supplies null as the argument.
                                		if (execute.size() == start) {
                                			execute.addElement(null);
                                		}
	                                	token = tokenizer.nextToken();
	                                	execute.addElement(function);
                            		}
                            		else {
                                   		// The token after the name has already been read to test
                                   		// for '(', so, unlike the plain field case below, no
                                   		// further token is fetched here.
                                   		Data data = new Data(s);
                                   		execute.addElement(data);
                            		}
                            	}
                            	else {
                               		Data data = new Data(s);
                               		execute.addElement(data);
	                            	token = tokenizer.nextToken();
                            	}
                                break;
                            }
                                
	                    case StreamTokenizer.TT_NUMBER:
	                        // StreamTokenizer supplies every number as a double, so numeric
	                        // literals are always Double.
	                        execute.addElement(new Double(tokenizer.nval));
	                        token = tokenizer.nextToken();
	                        break;
                            
	                    case '\'':
	                    case '\"':
	                        // sval holds the quoted text without its quotes, pushed as a String
	                        // constant.
	                        execute.addElement(tokenizer.sval);
	                        token = tokenizer.nextToken();
	                        break;
                            
	                    case '(':
	                        // A parenthesised sub-expression is parsed from scratch, so operators
	                        // outside it cannot split it.
	                        expression(tokenizer);
	                        if (tokenizer.ttype != ')') {
	                            throw new IOException("Mismatched parentheses");
	                        }
	                        token = tokenizer.nextToken();
	                        break;

	                    // No operand is emitted for any other token, which lets "()" and an empty
	                    // formula parse without error.
	                    default:
	                        break;
	                }
	                    
	                // Negation comes right after its operand, before any relational operator: "-a
	                // > b" compiles to [a, Minus, b, Greater].
	                if (unary == '-') {
	                    execute.addElement(new OperatorMinus());
	                }
	                
	                // Apply the pending relational operator, if any
	                switch (relational) {
	                    case '=':
	                        execute.addElement(new OperatorEqual());
	                        break;
                            
	                    case '!':
	                        execute.addElement(new OperatorEqual());
	                        execute.addElement(new OperatorNot());
	                        break;
                        
	                    // '<' reuses Greater with its operands swapped: a < b runs as b > a.
	                    case '<':
	                        execute.addElement(new OperatorSwap());
	                        execute.addElement(new OperatorGreater());
	                        break;

	                    case '>':
	                        execute.addElement(new OperatorGreater());
	                        break;

	                    // Two-character operators are encoded as first char + 256 * second char so
	                    // they can never equal a single-character code; a >= b runs as not (b >
	                    // a), and a <= b below as not (a > b).
	                    case '>' + 256 * '=':
	                        execute.addElement(new OperatorSwap());
	                        execute.addElement(new OperatorGreater());
	                        execute.addElement(new OperatorNot());
	                        break;
                        
	                    case '<' + 256 * '=':
	                        execute.addElement(new OperatorGreater());
	                        execute.addElement(new OperatorNot());
	                        break;

	                    default:
	                        break;
	                }
                    
	                // A relational operator is stored and the inner loop continues, so the next
	                // operand is parsed before the operator is emitted at the switch above;
	                // chained comparisons run left to right.
	                switch (token) {
	                    case '!':
	                        relational = token;
	                        token = tokenizer.nextToken();
	                        // '!' is accepted only as part of '!='.
	                        if (token != '=') {
	                            throw new IOException("Illegal operator");
	                        }
	                        token = tokenizer.nextToken();
	                        continue;
                    
	                    case '=':
	                        relational = token;
	                        token = tokenizer.nextToken();
	                        // Both '=' and '==' mean equality.
	                        if (token == '=') {
	                            token = tokenizer.nextToken();
	                        }
	                        continue;
                    
	                    case '<':
	                        relational = token;
	                        token = tokenizer.nextToken();
	                        if (token == '=') {
	                            relational = '<' + 256 * '=';
	                            token = tokenizer.nextToken();
	                        }
	                        continue;

	                    case '>':
	                        relational = token;
	                        token = tokenizer.nextToken();
	                        if (token == '=') {
	                            relational = '>' + 256 * '=';
	                            token = tokenizer.nextToken();
	                        }
	                        continue;

	                    default:
	                        // The pending * or / is emitted now that its right factor, including
	                        // any comparison inside it, is complete.
	                        switch (multiplicative) {
	                            case '*':
	                                execute.addElement(new OperatorMultiply());
	                                break;
                            
	                            case '/':
	                                execute.addElement(new OperatorDivide());
	                                break;
                        
	                            default:
	                                break;
	                        }
                    
	                        // Any token other than * or / ends the current product, so the pending
	                        // + or - can be emitted.
	                        if ((token != '*') && (token != '/')) {
	                            switch (additive) {
	                                case '+':
	                                    execute.addElement(new OperatorAdd());
                                        break;
                                
	                                case '-':
	                                    execute.addElement(new OperatorSubtract());
	                                    break;
                            
	                                default:
	                                    break;
	                            }
                        
	                            if ((token != '+') && (token != '-')) {
	                                // Any other token ends the expression and stays in ttype for
	                                // the caller to check.
	                                return;
	                            }
                    
	                            // The operator is remembered and emitted after the next term, so
	                            // "a - b - c" becomes [a, b, Subtract, c, Subtract].
	                            additive = token;
	                            token = tokenizer.nextToken();
	                            continue additiveLoop;
	                        }
	                        else {
	                            multiplicative = token;
	                            token = tokenizer.nextToken();
	                        }
	                        continue multiplicativeLoop;
	                }
	            }
	        }
        }
    }

    /**
     * A field reference in the program. Its value is either set once by fillInData or kept current
     * by listening to every IData along its dotted path; it also lives as a listener, which is why
     * it is an inner class that can clear the outer formula's evaluated flag.
     */
    public class Data implements PropertyChangeListener {

        private String fieldName;
        private Object data;
        private PropertyChangeListener listener;
        /**
         * Parallel with sources: fieldNames[i] is looked up on sources[i], sources[0] is root, and
         * an entry is null from the point where the path breaks.
         */
        private String[] fieldNames;
        private IData[] sources;
        
        public Data(String fieldName) {
            this.fieldName = fieldName;
        }

        /**
         * Looks up the whole name, without splitting it at dots, first in source and then in root
         * when source is null or has no value for it.
         */
        public void fillInData(IData source) {
        	data = null;
        	if (source != null) {
        		data = source.getValue(fieldName);
        	}
        	if (data == null) {
        		data = root.getValue(fieldName);
        	}
        }

        /**
         * Walks the dotted path from root and registers on each object it reaches. For
         * "order.total", sources becomes [root, root.getValue("order")] and data becomes the
         * second source's "total". If an intermediate value is not an IData, the later sources are
         * null and data stays null.
         */
        public void setListener(PropertyChangeListener newListener) {
        	
        	if (newListener != null) {
        		// Detaches from the objects of any earlier registration before the path is
        		// rebuilt.
        		setListener(null);
        		listener = newListener;
	            int i = 0;
	            StringTokenizer tok = new StringTokenizer(fieldName, ".");
	            fieldNames = new String[tok.countTokens()];
	            while (tok.hasMoreTokens()) {
	            	fieldNames[i++] = tok.nextToken();
	            }
	            sources = new IData[fieldNames.length];
	            // Cleared first, so a path that breaks before its last part leaves the value null.
	            data = null;
	            IData d = root;
	            for (i = 0; i < sources.length; i++) {
	            	sources[i] = d;
	            	if (d != null) {
	                	d.addPropertyChangeListener(this);
	                	Object n = d.getValue(fieldNames[i]);
	                	d = (n instanceof IData) ? (IData)n : null;
	                	if (i == sources.length - 1) {
	                		data = n;
	                	}
	            	}
	            }
        	}
        	else {
        		// Detaching keeps the arrays and the last value; only the registrations and the
        		// listener are dropped.
        		if (sources != null) {
        			for (int i = 0; i < sources.length; i++) {
        				if (sources[i] != null) {
        					sources[i].removePropertyChangeListener(this);
        				}
        			}
        		}
        		listener = null;
        	}
        }
        
        /**
         * Returns the stored value without a fresh lookup; only fillInData, setListener and
         * property events change it.
         */
        public Object getValue() {
        	
            return data;
        }
        
        /**
         * An event on the last object for the final field, or with no property name, refreshes the
         * value. An event on an earlier object for its own path field rebuilds the path from that
         * point on, moving registrations to the new objects. Both cases invalidate the formula and
         * pass the event on; other events are ignored.
         */
        public void propertyChange(PropertyChangeEvent evt) {
        	
        	Object source = evt.getSource();
        	String prop = evt.getPropertyName();
        	int i = sources.length - 1;
        	if (source == sources[i]) {
        		// Property change event on last data source
        		if (prop == null) {
        			// A null property name means any property may have changed, so the value is
        			// read again.
        			data = lookupValue();
        		}
        		else if (prop.equals(fieldNames[i])) {
        			data = evt.getNewValue();
        			// A null new value can mean the value is unknown, so it is read from the
        			// source instead.
        			if (data == null) {
	        			data = lookupValue();
	        		}
        		}
        		else {
        			return;
        		}
                evaluated = false;
        		if (listener != null) {
        			listener.propertyChange(evt);
        		}
        	}
        	else {
        		// Look further up the field hierarchy
	        	while (--i >= 0) {
	        		if (source == sources[i]) {
	        			if (prop == null || prop.equals(fieldNames[i])) {
	        				IData src = sources[i];
	        				// Starting at the changed object, each step drops the old
	        				// registration, registers on the new object and moves to its child;
	        				// the new value from the event is used where the object is the event
	        				// source, and a lookup elsewhere.
	        				for (; i < sources.length; i++) {
	        					if (sources[i] != null) {
	                				sources[i].removePropertyChangeListener(this);
	        					}
	                			sources[i] = src;
	                			if (src != null) {
		            				src.addPropertyChangeListener(this);
		        					Object next = (src == source && prop != null) ? evt.getNewValue() : null;
		                			if (next == null) {
		        	                	next = src.getValue(fieldNames[i]);
		        					}
		        					src = (next instanceof IData) ? (IData)next : null;
		                		}
	        				}
	                        evaluated = false;
	                		data = lookupValue();
	                		if (listener != null) {
	                			listener.propertyChange(evt);
	                		}
	            		}
	            		// Stops at the first object that matches, whether or not the property
	            		// named a path field.
	            		break;
	        		}
	        	}
        	}
        }
        
        /**
         * Reads the final field from the last object on the path, or gives null if the path is
         * broken; it assumes setListener has filled the arrays.
         */
        private Object lookupValue() {
        	int i = sources.length - 1;
        	return (sources[i] == null) ? null : sources[i].getValue(fieldNames[i]);
        }
    }

    /**
     * Base of the postfix steps: each step pops its operands, the right-hand one first because it
     * was pushed last, and pushes one result.
     */
    public static abstract class Operator {

        abstract void execute(Stack stack) throws IOException;

        /**
         * Turns a Boolean into Integer 1 or 0, so that comparison results can be added or compared
         * as numbers, e.g. (a > b) + (c > d) counts the true tests. An empty stack gives null
         * instead of an exception.
         */
        Object pop(Stack stack) {
        	
			try {
	        	Object obj = stack.pop();
	        	return (obj instanceof Boolean) ? new Integer(((Boolean)obj).booleanValue() ? 1 : 0) : obj;
	        }
	        catch (EmptyStackException ese) {
	        	IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Stack", ese.toString());
	        	return null;
	        }
        }
    }

    /**
     * Adds two currencies or two numbers, or joins text when either side is a String and neither
     * is null: "Total " + 5 gives "Total 5.0".
     */
    public static class OperatorAdd extends Operator {
        
        void execute(Stack stack) throws IOException {
            
            Object right = pop(stack);
            Object left = pop(stack);

            if (left instanceof ICurrency && right instanceof ICurrency) {
                stack.push(((ICurrency)left).add((ICurrency)right));
            }
            else if (left instanceof Number && right instanceof Number) {
                // Any numeric sum, Integer ones included, becomes a Double.
                stack.push(new Double(((Number)left).doubleValue() + ((Number)right).doubleValue()));
            }
            else if ((left instanceof String && right != null) ||
            		 (left != null && right instanceof String)) {
                stack.push(left.toString() + right.toString());
            }
            else {
                throw new IOException("Cannot add these data types");
            }
        }
    }

    /**
     * Like addition but with no text case; a currency and a plain number cannot be mixed.
     */
    public static class OperatorSubtract extends Operator {
        
        void execute(Stack stack) throws IOException {
            
            Object right = pop(stack);
            Object left = pop(stack);

            if (left instanceof ICurrency && right instanceof ICurrency) {
                stack.push(((ICurrency)left).subtract((ICurrency)right));
            }
            else if (left instanceof Number && right instanceof Number) {
                stack.push(new Double(((Number)left).doubleValue() - ((Number)right).doubleValue()));
            }
            else {
                throw new IOException("Cannot subtract these data types");
            }
        }
    }

    /**
     * Reads the stack directly rather than through pop, so a Boolean is still a Boolean here and
     * is inverted; Integer stays Integer, and other numbers become Double.
     */
    public static class OperatorMinus extends Operator {
        
        void execute(Stack stack) throws IOException {
            
            Object operand = stack.pop();
            
            if (operand instanceof ICurrency) {
                stack.push(((ICurrency)operand).negative());
            }
            else if (operand instanceof Integer) {
                stack.push(new Integer(-((Integer)operand).intValue()));
            }
            else if (operand instanceof Number) {
                stack.push(new Double(-((Number)operand).doubleValue()));
            }
            else if (operand instanceof Boolean) {
                stack.push(new Boolean(!((Boolean)operand).booleanValue()));
            }
            else {
                throw new IOException("Cannot negate this data type");
            }
        }
    }

    /**
     * Scales a currency by a number, in either order; two currencies throw.
     */
    public static class OperatorMultiply extends Operator {
        
        void execute(Stack stack) throws IOException {
            
            Object right = pop(stack);
            Object left = pop(stack);

            if (left instanceof ICurrency && right instanceof Number) {
                stack.push(((ICurrency)left).multiplyBy(((Number)right).doubleValue()));
            }
            else if (right instanceof ICurrency && left instanceof Number) {
                stack.push(((ICurrency)right).multiplyBy(((Number)left).doubleValue()));
            }
            else if (left instanceof Number && right instanceof Number) {
                stack.push(new Double(((Number)left).doubleValue() * ((Number)right).doubleValue()));
            }
            else {
                throw new IOException("Cannot multiply these data types");
            }
        }
    }

    /**
     * A currency may only be divided by a number. Dividing Doubles by zero gives Infinity or NaN,
     * not an exception.
     */
    public static class OperatorDivide extends Operator {
        
        void execute(Stack stack) throws IOException {
            
            Object right = pop(stack);
            Object left = pop(stack);

            if (left instanceof ICurrency && right instanceof Number) {
                stack.push(((ICurrency)left).divideBy(((Number)right).doubleValue()));
            }
            else if (left instanceof Number && right instanceof Number) {
                stack.push(new Double(((Number)left).doubleValue() / ((Number)right).doubleValue()));
            }
            else {
                throw new IOException("Cannot divide these data types");
            }
        }
    }

    /**
     * The checks run in order, so a String on either side forces text comparison: 10 against "9"
     * compares "10.0" with "9" and is false. A currency is compared with a number only when that
     * number is zero.
     */
    public static class OperatorGreater extends Operator {
        
        void execute(Stack stack) throws IOException {
            
            Object right = pop(stack);
            Object left = pop(stack);

            if (left instanceof ICurrency && right instanceof ICurrency) {
                stack.push(new Boolean(((ICurrency)left).isGreaterThan((ICurrency)right)));
            }
            else if (left instanceof Number && right instanceof Number) {
                stack.push(new Boolean(((Number)left).doubleValue() > ((Number)right).doubleValue()));
            }
            else if ((left instanceof String && right != null) ||
            		 (left != null && right instanceof String)) {
                // String.compareTo orders by UTF-16 code units, so the comparison is
                // case-sensitive.
                stack.push(new Boolean(left.toString().compareTo(right.toString()) > 0));
            }
            else if (left instanceof ICurrency && right instanceof Number && ((Number)right).doubleValue() == 0) {
                stack.push(new Boolean(((ICurrency)left).isGreaterThanZero()));
            }
            else if (right instanceof ICurrency && left instanceof Number && ((Number)left).doubleValue() == 0) {
                // 0 > c holds exactly when c is not greater than or equal to zero.
                stack.push(new Boolean(!((ICurrency)right).isGreaterThanOrEqualToZero()));
            }
            else {
                throw new IOException("Cannot compare these data types");
            }
        }
    }

    /**
     * Numbers compare by double value, so Integer 1 equals Double 1.0. A null compared with a
     * String equals only the empty string; two nulls, or a null beside a non-string, throw.
     */
    public static class OperatorEqual extends Operator {
        
        void execute(Stack stack) throws IOException {
            
            Object right = pop(stack);
            Object left = pop(stack);

            if (left instanceof ICurrency && right instanceof ICurrency) {
                stack.push(new Boolean(left.equals(right)));
            }
            else if (left instanceof Number && right instanceof Number) {
                stack.push(new Boolean(((Number)left).doubleValue() == ((Number)right).doubleValue()));
            }
            else if ((left instanceof String && right != null) ||
            		 (left != null && right instanceof String)) {
                stack.push(new Boolean(left.toString().equals(right.toString())));
            }
            else if (left instanceof String && right == null) {
                stack.push(new Boolean(left.equals("")));
            }
            else if (right instanceof String && left == null) {
                stack.push(new Boolean(right.equals("")));
            }
            else if (left instanceof ICurrency && right instanceof Number && ((Number)right).doubleValue() == 0) {
                stack.push(new Boolean(((ICurrency)left).isEqualToZero()));
            }
            else if (right instanceof ICurrency && left instanceof Number && ((Number)left).doubleValue() == 0) {
                stack.push(new Boolean(((ICurrency)right).isEqualToZero()));
            }
            else {
                throw new IOException("Cannot compare these data types: left=" + left + " right=" + right);
            }
        }
    }

    /**
     * Pops directly, so it sees the Boolean pushed by Equal or Greater; any other operand throws
     * ClassCastException.
     */
    public static class OperatorNot extends Operator {
        
        void execute(Stack stack) {
            
            stack.push(new Boolean(!((Boolean)stack.pop()).booleanValue()));
        }
    }

    /**
     * Currency and the listed number types keep their own type; any other operand, null included,
     * is pushed back unchanged.
     */
    public static class OperatorAbs extends Operator {
        
        void execute(Stack stack) {
            
            Object operand = stack.pop();
            if (operand instanceof ICurrency) {
            	stack.push(((ICurrency)operand).positive());
            }
            else if (operand instanceof Integer) {
            	stack.push(new Integer(Math.abs(((Integer)operand).intValue())));
            }
            else if (operand instanceof Long) {
            	stack.push(new Long(Math.abs(((Long)operand).longValue())));
            }
            else if (operand instanceof Double) {
            	stack.push(new Double(Math.abs(((Double)operand).doubleValue())));
            }
            else {
            	stack.push(operand);
            }
        }
    }

    /**
     * Starts from a zero amount in the configured currency; an ICurrency argument replaces it, and
     * any other argument, such as the null that an empty argument list supplies, is discarded.
     */
    public static class OperatorCurrencySymbol extends Operator {
        
        void execute(Stack stack) {
        	
            ICurrency currency = Configuration.getConfigInfo().newCurrency(null, 0.0);
        	if (stack != null && !stack.empty()) {
        		Object operand = stack.pop();
        		if (operand instanceof ICurrency) {
        			currency = (ICurrency)operand;
        		}
        	}
        	
        	ICurrencyInfo info = currency.getCurrencyInfo();
        	stack.push(info.getSymbol());
        }
    }

    /**
     * Arguments arrive as string then count, so the count is popped first. left("ABCDE", 2) gives
     * "AB"; a count that is negative or longer than the text returns the whole text, and intValue
     * truncates 2.9 to 2.
     */
    public static class OperatorLeftString extends Operator {
    	
    	void execute(Stack stack) throws IOException {
    		Object operand2 = stack.pop();
    		Object operand1 = stack.pop();
    		if (operand2 instanceof Number && operand1 != null) {
    			String s = operand1.toString();
    			int len = s.length();
    			int endIndex = ((Number)operand2).intValue();
    			if (endIndex >= 0 && endIndex <= len) {
    				stack.push(s.substring(0, endIndex));
    			}
    			else {
    				stack.push(s);
    			}
    		}
    		else {
                throw new IOException("Cannot use left operator on these data types: string=" +
                		operand1 + " length=" + operand2);
    		}
    	}
    }

    /**
     * right("ABCDE", 2) starts at 5 - 2 = 3 and gives "DE"; a count greater than the length, or a
     * negative one, puts the start out of range and returns the whole text.
     */
    public static class OperatorRightString extends Operator {
    	
    	void execute(Stack stack) throws IOException {
    		Object operand2 = stack.pop();
    		Object operand1 = stack.pop();
    		if (operand2 instanceof Number && operand1 != null) {
    			String s = operand1.toString();
    			int len = s.length();
    			int size = ((Number)operand2).intValue();
    			int beginIndex = len - size;
    			if (beginIndex >= 0 && beginIndex <= len) {
    				stack.push(s.substring(beginIndex, len));
    			}
    			else {
    				stack.push(s);
    			}
    		}
    		else {
                throw new IOException("Cannot use right operator on these data types: string=" +
                		operand1 + " length=" + operand2);
    		}
    	}
    }

    /**
     * Null passes through as null rather than becoming the text "null".
     */
    public static class OperatorString extends Operator {
        
        void execute(Stack stack) {
            Object operand = stack.pop();
            Object result = operand;
            if (operand != null) {
            	result = operand.toString();
            }
            stack.push(result);
        }
    }

    public static class OperatorLocaleString extends Operator {
        
    	protected ILangInfo langInfo;
    	
        public OperatorLocaleString(ILangInfo langInfo) {
        	this.langInfo = langInfo;
        }
        
        /**
         * result starts as the operand, so if format throws, the operand is pushed back unchanged.
         */
        void execute(Stack stack) {
            
        	Object operand = stack.pop();
            Object result = operand;
            if (operand != null) {
            	try {
            		if (langInfo != null) {
            			result = langInfo.format(operand);
                	}
            		else {
            			result = operand.toString();
            		}
            	}
            	catch (Exception e) {}
            }
            stack.push(result);
        }
    }

    public static class OperatorInteger extends Operator {
        
        /**
         * Numbers are truncated toward zero (3.7 gives 3). Strings are parsed as decimal integers,
         * and one that fails to parse, such as "3.5" or "", is pushed back as text; other types
         * pass through.
         */
        void execute(Stack stack) {
        	
            Object operand = stack.pop();
            if (operand instanceof Number) {
            	stack.push(new Integer(((Number)operand).intValue()));
            }
            else if (operand instanceof String) {
            	try {
            		stack.push(new Integer(Integer.parseInt((String)operand)));
            	}
            	catch (Exception e) {
                	stack.push(operand);
            	}
            }
            else {
            	stack.push(operand);
            }
        }
    }

    public static class OperatorIsEmpty extends Operator {
        
        /**
         * True only for null or a zero-length String; a blank string of spaces counts as not
         * empty.
         */
        void execute(Stack stack) {
        	
            Object operand = stack.pop();
            boolean empty = false;
            if (operand instanceof String && ((String)operand).length() == 0) {
            	empty = true;
            }
            if (operand == null) {
            	empty = true;
            }
            stack.push(new Boolean(empty));
        }
    }

    /**
     * Exchanges the top two entries; the parser uses it to express '<' through Greater.
     */
    public static class OperatorSwap extends Operator {
        
        void execute(Stack stack) {
        
        	Object right = stack.pop();
            Object left = stack.pop();
            stack.push(right);
            stack.push(left);
        }
    }
}
