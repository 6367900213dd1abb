package uk.co.calvanex.system.controls;

/**
 * Implementation of IIndex via awt Choice; it can be swapped with an alternate ControlFactory
 */
public class BSChoiceImpl extends java.awt.Choice implements IIndex
{
}
