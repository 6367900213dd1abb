package uk.co.calvanex.system.jpos.services;

import jpos.BaseControl;

/**
 *
 * This interface represents an addition to a standard JavaPOS interface.
 *
 */
public interface TrafficCounterControl12 extends BaseControl {

    /**
     * These door-count methods are added to BaseControl, and the service interface declares the
     * same three.
     */
    public int getDoors() throws jpos.JposException;

    public int getCount(int door) throws jpos.JposException;

    public void resetAll() throws jpos.JposException;
}
