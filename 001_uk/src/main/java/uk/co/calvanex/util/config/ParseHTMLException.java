package uk.co.calvanex.util.config;

/**
* Exception thrown by ParseHTML when it finds bad HTML.
*/
public class ParseHTMLException extends Exception {

    public ParseHTMLException(String message) {
        super(message);
    }

    /**
     * Package-private. The message is prefixed with the parser's line count.
     */
    ParseHTMLException(String message, int lineNumber) {
        super("Syntax error at line " + lineNumber + ": " + message);
    }
}
