/*
 * Shadows TestPPI's testParam with its own field, so these accessors never touch the parent's
 * field.
 */
package uk.co.calvanex.system.engine2.test;

public class TestPPI2 extends TestPPI
{
	private String testParam;

	public String getTestParam() { return testParam; }

	public void setTestParam(String value)
	{
		testParam = value;
		System.out.println("TestPPI2.setTestParam(\""+value+"\")");
	}
}
