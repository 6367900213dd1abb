/*
 * Stand-in for the javax.comm serial port API, which no registry serves (see README).
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
}
