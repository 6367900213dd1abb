/*
 * Signals scanner input that cannot be decoded; it carries no message.
 */
package uk.co.calvanex.system.jpos;

@SuppressWarnings("serial")
public class DecodingException extends Exception
{
}
