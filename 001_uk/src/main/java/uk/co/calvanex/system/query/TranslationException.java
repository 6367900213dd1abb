/*
 * Exception type for failures that always passes VException the fixed label "Translation".
 */
package uk.co.calvanex.system.query;

import uk.co.calvanex.system.error.VException;

/*
 * TranslationException class
 */
public class TranslationException extends VException
{
    public TranslationException(String detail)
    {
        // The caller's detail text goes unchanged as the second argument.
        super("Translation",detail);
    }
}
