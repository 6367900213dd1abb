package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosException;

/**
 * This is the public interface to an object defining an Applets functionality.
 * 
 */
public interface IPosEngine extends IConfigInfo 
{
    /**
     * This method returns a specific support object by name.<br><br>
     * if the support object hasn't been requested when it is not yet installed then it will be
     * loaded and installed before being returned.
     * This method will search the list of available support objects to locate the requested 
     * object or it will return null.
     * 
     * @param systemName The name of the requested support object.
     * @return the support object or null.
     * @exception PosException Error accessing support class.
     */
    public ISupport getSupportObject( String systemName )
    throws PosException;

    /**
     * Test if a specific support object identified by name is loaded.
     *
     * @param systemName The required support objects system name.
     * @return true if the required object is loaded, otherwise false.
     */
    public boolean isSupportObjectLoaded( String systemName );

    /**
     * Search the list of support objects attached to this applet instance for one 
     * or more of the given class.<br><br>
     *
     * This is the primary method by which online support objects 
     * communicate with each other as it allows each support object to support a range 
     * of functionality.
     *
     * @param systemClass The class name of support object.
     * @return An array of support objects corresponding to the given type class or null
     *         if no support objects are found.
     */
    public ISupport[] getSupportObjectByClass( Class systemClass );

    /**
     * Ask the POSEngine to create an Input Object of correct flavor for the current 
     * terminal to capture data from the terminals front end data input.<br><br>
     *
     * This object is to be returned to the caller to be submitted to any application 
     * state that is currently sleeping and waiting for input.<br><br>
     *
     * The state will use the inputs prompt identifier to map the input for use in 
     * that states semantics.
     *
     * @param caption The caption to display above the input object, if applicable.
     * @param prompt The prompt string to display above the input object, if applicable.
     * @param mask The input mask specifying what type of input this is and any format 
     * information.
     * @param required This parameter determines whether the user is allowed to camcel the input capture.
     * @param initialValue The value to initialize the input to before any entry takes place.
     * @return returns a reference to the input object.
     */
    public IInput getInput( String caption, String prompt, String mask, boolean required, Object initialValue );

    /**
     * Ask the POSEngine to create an Input Object of correct flavor for the current 
     * terminal to capture data from the terminals front end data input.<br><br>
     *
     * This object is to be returned to the caller to be submitted to any application 
     * state that is currently sleeping and waiting for input.<br><br>
     *
     * The state will use the inputs prompt identifier to map the input for use in 
     * that states semantics.
     *
     * @param caption The caption to display above the input object, if applicable.
     * @param prompt The prompt string to display above the input object, if applicable.
     * @param mask The input mask specifying what type of input this is and any format 
     * information.
     * @param required This parameter determines whether the user is allowed to camcel the input capture.
     * @param initialValue The value to initialize the input to before any entry takes place.
     * @return returns a reference to the input object.
     */
    public IInput getInput( IText caption, String prompt, String mask, boolean required, Object initialValue );


    /**
     * Clear the device queue, dump all data in input buffer to /dev/null.<br><br>
     *
     */
    public void clearAhead( String prompt );

    /**
     * Get the value of the current input.
     *
     * @return the current input value.
     */
    public String getInputValue();

    /**
     * This is the primary method by which online POS states obtain 
     * new inputs supplied by the POS Console. The method runs the 
     * instance into WAITING mode after the input has been 'used'. 
     */
    public void fireStateInputRequiredEvent();
}
