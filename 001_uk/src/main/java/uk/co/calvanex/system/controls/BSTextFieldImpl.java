package uk.co.calvanex.system.controls;

/**
 * Implementation of ITextfield via awt TextField in fact but this can be used to switch with alternate ControlFactory
 */
public class BSTextFieldImpl extends java.awt.TextField implements ITextField {

}
