/*
 * Converts between Java camelCase names and upper-case, underscore-separated SQL names, each
 * direction in a single pass over the characters.
 */
package uk.co.calvanex.system.codegen2.makeiface.res;

import uk.co.calvanex.system.codegen2.makeiface.NameConversion;

public class UcaseUscoreNameConversion extends NameConversion {
    
    public String javaNameToSQLName(String name) {
        StringBuffer b = new StringBuffer();
        char[] cs = name.toCharArray();
        boolean lcasePrev = false;
        
        for(int n=0; n<cs.length; n++) {
            char c = cs[n];
            
            // A separator goes in only where a lower-case letter is followed by an upper-case one,
            // so "orderID" becomes "ORDER_ID" and runs of capitals stay joined.
            if(lcasePrev && Character.isUpperCase(c))
                b.append('_');
            
            b.append( Character.toUpperCase(c) );
            lcasePrev = Character.isLowerCase(c);
        }
        return b.toString();
    }
    
    public String sqlNameToJavaName(String name) {
        StringBuffer b = new StringBuffer();
        char[] cs = name.toCharArray();
        boolean ucaseNext = false;
        
        for(int n=0; n<cs.length; n++) {
            char c = cs[n]; 
            // Underscores are dropped and the next character is upper-cased, so "ORDER_ID" becomes
            // "orderId", which does not round-trip back to "orderID".
            if( c == '_')
                ucaseNext = true;
            else {
                if(ucaseNext) {
                    b.append( Character.toUpperCase(c));
                    ucaseNext = false;
                }
                else 
                    b.append( Character.toLowerCase(c));
            }
        }
        return b.toString();
    }
}
