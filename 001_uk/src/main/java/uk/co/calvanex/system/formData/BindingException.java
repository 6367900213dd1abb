package uk.co.calvanex.system.formData;

/**
 * The exception used when an illegal binding occurs.
 */
public class BindingException extends Exception {
    /**
     * Thrown by DataBinding.bind when a component or its accessor methods cannot be found.
     */
    public BindingException(String s) {
        super(s);
    }
}
