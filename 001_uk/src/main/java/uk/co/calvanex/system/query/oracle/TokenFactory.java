/*
 * Oracle token factory for the condition translator: number literals are quoted (42 becomes '42'),
 * true and false become 1 and 0, lower-casing maps to LOWER, and every other token type is built
 * by BasicTokenFactory.
 */
package uk.co.calvanex.system.query.oracle;

import uk.co.calvanex.system.query.BasicOperand;
import uk.co.calvanex.system.query.BasicTokenFactory;
import uk.co.calvanex.system.query.BasicUnaryOperator;
import uk.co.calvanex.system.query.Token;

public class TokenFactory extends BasicTokenFactory {
    
    @Override
    public Token newToken( final int type, final String value ) {
    	switch ( type ) {
    	
    	case NUMBER:
    		return new BasicOperand( type, "'" + value + "'" );
    		
    	case TRUE:
    		return new BasicOperand( TRUE, "1" );
    	
    	case FALSE:
    		return new BasicOperand( FALSE, "0" );
    		
    	case LCASE:
    		return new BasicUnaryOperator( LCASE, "LOWER", false );
    		
        default:
        	return super.newToken( type, value );
        }
    }
    
}
