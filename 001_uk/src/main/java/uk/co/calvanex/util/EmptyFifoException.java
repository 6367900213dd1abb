/*
 * Unchecked exception that Fifo's peek and pop throw when the queue holds no items.
 */
package uk.co.calvanex.util;

public class EmptyFifoException extends RuntimeException
{}
