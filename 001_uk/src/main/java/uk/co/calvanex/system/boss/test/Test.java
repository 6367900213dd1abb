/*
 * Builds two separate beanstores from the test configuration and prints `stateData.foo` before and
 * after each `Keyboard.Enter` input. It then rereads the first store after the second one has
 * taken input, so any state the two share would appear in the output.
 */
package uk.co.calvanex.system.boss.test;

import uk.co.calvanex.system.boss.BeanstoreBoss;
import uk.co.calvanex.system.boss.IBeanstoreBoss;

public class Test
{
    public static void main(String[] args)
    {
        IBeanstoreBoss beanstore = new BeanstoreBoss();
        System.err.println("data " + beanstore.getDataValue("stateData.foo"));
	beanstore.input("Keyboard.Enter", "");
        System.err.println("data " + beanstore.getDataValue("stateData.foo"));
	beanstore.input("Keyboard.Enter", "");
        System.err.println("data " + beanstore.getDataValue("stateData.foo"));

        IBeanstoreBoss beanstore2 = new BeanstoreBoss();
        System.err.println("data " + beanstore2.getDataValue("stateData.foo"));
	beanstore2.input("Keyboard.Enter", "");
        System.err.println("data " + beanstore2.getDataValue("stateData.foo"));
        System.err.println("data " + beanstore.getDataValue("stateData.foo"));
    }
}
