package uk.co.calvanex.system.iface2;

import java.io.IOException;
import java.util.Vector;

import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPOSPrinter;
import uk.co.calvanex.system.iface.IText;
import uk.co.calvanex.system.iface.IXMLInputFactory;

/**
 * Test drivers send input to the system through this interface, which
 * has been hooked up through the IPOSInputStub.
 *
 * @see uk.co.calvanex.system.iface.IPOSInputStub
 */

public interface ITestInputManager extends IInstanceComponent
{

  /**
   * Write the next pending input line to the test file
   * @param input Input to write
   */

  public void writeOutputFile (IInput input);

  /**
   * Write the return code dumped by a method into the test file
   * @param classname Classname that dumped the return code
   * @param retcode Return code dumped by a method
   * @param container Container that dumped the return code
   */

  public void writeRetcode (String classname, int retcode, String container);

  /**
   * Write a single index to the test file
   * @param type Index type eg Basket, Category etc
   * @param value Index value
   */

  public void writeIndex (String type, int value);

  /**
   * Write multiple indexes to the test file
   * @param type Index type eg Basket, Category etc
   * @param value Index values
   */

	public void writeIndexes (String type,int[] value);

  /**
   * Write a panel change to the test file
   * @param type Panel name eg AppletPanel
   * @param value Card name eg TRANSAC
   */

	public void writePanelCardChange (String type, String value);

  /**
   * Read the next line from the input file. The next line is always read,
   * even if the first item doesn't match that required
   *
   * @param template Null for no match, otherwise returned template
   * @param target Null for no match otherwise expected target
   * @return Input object describing source find
   */

  public IInput readInputFile (Vector template,Picture target);
	
  /**
   * Reads back what writeRetcode recorded. requiredNotNull and target narrow what is accepted, and
   * IOException reports a failed read of the test file.
   */
  public int readRetcode (String target,boolean requiredNotNull)
	throws IOException;

  /**
   * Counterpart of writeWeight. It returns nothing and signals a failed read of the test file as
   * IOException.
   */
  public void readWeight()
	throws IOException;

  /**
   * Read the next index line from the input file
   * @return index
   */

  public int readIndex (String type) throws IOException;
  /**
   * Array form of readIndex, pairing with writeIndexes just as readIndex pairs with writeIndex.
   */
  public int[] readIndexes (String type) throws IOException;

  /**
   * openFile, closeFile and isFileOpen manage the test file that the read and write methods use.
   * Check isFileOpen before relying on reads.
   */
  public void openFile (String name);
  public void closeFile();
  public boolean isFileOpen();

	/**
	 * Tell the test input manager about the assert support
	 */

	public void setAssertSupport (IAssertSupport s);

	/**
	 * Insert a stub instance to read XML from
	 */

	public void setXMLInputReaderStub (IXMLInputFactory r);

	/**
	 * setPrompt and setMessage pass the current prompt and status message in, so they are
	 * available while recording or replaying.
	 */
	public void setPrompt (IText prompt);
	public void setMessage (String type, String message);
	/**
	 * Takes an IInput like writeOutputFile does, for input that came from a real device rather
	 * than the test file.
	 */
	public void realInput (IInput event);
	public void writeWeight (int w, int k);
	public void writeWeightError (int w, int k);
	public boolean auditInformation (String rp);

	/**
	 * Lets ordinary code branch on whether a test run is active before calling the other methods
	 * here.
	 */
	public boolean isTesting();

	/**
	 * Both assert forms take the condition, a message and a Throwable for context. Only the name
	 * distinguishes the warning form.
	 */
	public void assertTrue (boolean value, String message, Throwable t);
	public void assertTrueWarning (boolean value, String message, Throwable t);
	public void processSql (String id,boolean spanning);
	/**
	 * Same as the two-argument processSql, plus a subId.
	 */
	public void processSql (String id,boolean spanning,String subId);
	public void processClear (String filename);
	public void processWeight (String code, String weight);
  public String substituteAttribute (String name);
	public void beep();
	public IPOSPrinter getPrinter();
	public void summary (String infoText);
	public void setAssertStillRunning(boolean value);
}
