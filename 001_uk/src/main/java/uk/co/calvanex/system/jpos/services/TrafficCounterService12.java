package uk.co.calvanex.system.jpos.services;

import jpos.services.BaseService;

/**
 *
 * This interface represents an addition to a standard JavaPOS interface.
 *
 */
public interface TrafficCounterService12 extends BaseService {

    /**
     * These match TrafficCounterControl12, and TrafficCounter forwards each call here unchanged.
     */
    public int getDoors() throws jpos.JposException;

    public int getCount(int door) throws jpos.JposException;

    public void resetAll() throws jpos.JposException;
}
