package uk.co.calvanex.system.controls;

/**
 * Base of the controls that wrap an index-type control (IIndex); the subclass sets component to
 * the wrapped control.
 */
public abstract class BSBaseIndex extends BaseControl
{
}
