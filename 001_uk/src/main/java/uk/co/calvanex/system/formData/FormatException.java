package uk.co.calvanex.system.formData;

/**
 * The exception used when a format conversion fails.
 */
public class FormatException extends Exception {
}
