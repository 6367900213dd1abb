/*
 * A traffic counter service that reports a fixed four doors and a count of zero for any door
 * number passed; resetting the counts does nothing.
 */
package uk.co.calvanex.system.devsim;

import uk.co.calvanex.system.jpos.services.TrafficCounterService12;

public class NullTrafficCounter extends BasicSimulator implements TrafficCounterService12 {
    
    protected static final int DOORS = 4;
    
    public int getDoors() {
        return DOORS;
    }
    
    public int getCount(int door) {
        return 0;
    }
    
    public void resetAll() {
        // override me
    }
}
