/*
 * Receives a weight as text through a single change callback.
 */
package uk.co.calvanex.system.jpos.herbert;

public interface ICustVGALiveWeighListener {

    public void weightChanged(String weightStr);
    
}
