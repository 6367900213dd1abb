/*
 * Declares a contract that takes device data as input and reads values back by path.
 */
package uk.co.calvanex.system.boss;

public interface IBeanstoreBoss {
    public void input(String device, String data);

    public Object getValue(String path);
    
    public String getDataValue(String path);
}
