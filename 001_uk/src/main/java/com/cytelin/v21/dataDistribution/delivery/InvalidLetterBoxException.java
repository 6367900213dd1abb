/*
 * Checked exception for a letter box that cannot be added, with or without a message.
 */
package com.cytelin.v21.dataDistribution.delivery;

public class InvalidLetterBoxException extends Exception{
    
    public InvalidLetterBoxException(String msg) {
        super(msg);
    }
    
    public InvalidLetterBoxException() {
        super();
    }

}
