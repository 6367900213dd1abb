package uk.co.calvanex.system.query.oracle;

import uk.co.calvanex.system.query.BasicOperand;
import uk.co.calvanex.system.query.BasicTokenFactory;
import uk.co.calvanex.system.query.BasicUnaryOperator;
import uk.co.calvanex.system.query.Token;

public class TokenFactory extends BasicTokenFactory {
    
    @Override
    public Token newToken( final int type, final String value ) {
    	switch ( type ) {
    	
    	case 22:
    		return new BasicOperand( type, "'" + value + "'" );
    		
    	case 23:
    		return new BasicOperand( 23, "1" );
    	
    	case 24:
    		return new BasicOperand( 24, "0" );
    		
    	case 29:
    		return new BasicUnaryOperator( 29, "LOWER", false );
    		
        default:
        	return super.newToken( type, value );
        }
    }
    
}
