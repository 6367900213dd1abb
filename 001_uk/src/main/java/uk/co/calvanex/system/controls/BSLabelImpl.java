package uk.co.calvanex.system.controls;

/**
 * Implementation of IText via awt Label; it can be swapped with an alternate ControlFactory
 */
public class BSLabelImpl extends java.awt.Label implements IText
{
}
