/*
 * Simulates a plain weighing scale in a window showing weight, unit and maximum weight. Weights
 * are ints in thousandths of the shown value, so "2.5" becomes 2500, and readWeight returns this
 * gross value with no tare. While a test input file is open, a read may first take a scripted
 * weight or error from the test input manager, which the static setWeight and setWeightError
 * record. The weight field, unit choice, last weight and pending error are static, so every
 * instance of this class shares them.
 */
package uk.co.calvanex.system.devsim;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.ScaleConst;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.engine.TestInput;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.iface2.ITestInputManager;

public class Scale extends NullScale implements ScaleConst, JposConst
{
	private Frame frame = new Frame();
	/**
	 * Being static and AWT components, each shared control can sit in only one window, so opening
	 * a second instance moves it there.
	 */
	private static TextField weightField = new TextField("0", 10);
	private TextField maxWeightField = new TextField("1000000", 10);
	private static Choice unitChoice = new Choice();
	private static int lastWeight = 0;
	private static boolean weightSet = false;

	private static JposException recordedException = null;

	public boolean getCapDisplay()
	{
		return false;
	}

	public int getMaximumWeight()
		throws JposException
	{
		int newMaxWeight = fromString(maxWeightField.getText());
		if (newMaxWeight < 0)
			throw new JposException(JPOS_E_ILLEGAL, "Negative weight not allowed.");
		return newMaxWeight;
	}

	public int getWeightUnit()
		throws JposException
	{
		String unit = unitChoice.getSelectedItem();
		
		if (unit.equals("g"))
			return SCAL_WU_GRAM;
		else if (unit.equals("kg"))
			return SCAL_WU_KILOGRAM;
		else if (unit.equals("oz"))
			return SCAL_WU_OUNCE;
		else if (unit.equals("lb"))
			return SCAL_WU_POUND;
		else
			throw new JposException(JPOS_E_ILLEGAL, "Unknown unit of measurement");
	}

	private int getCurrentWeight()
	{
		return fromString(weightField.getText());
	}

	public void readWeight(int[] weightData, int timeout)
		throws JposException
	{
		if (TestInput.isFileOpen())
		{
			// weightSet is true when setWeight or setWeightError ran since the last read; only
			// otherwise is the manager asked.
			if (!weightSet)
			{
				ITestInputManager testInputManager = TestInputManagerFactory.findTestInputManager(InstanceThread.currentInstance());
				try
				{
					testInputManager.readWeight();
				}
				catch (IOException ioe) { }
			}
			if (recordedException != null)
			{
				JposException savedException = recordedException;
				recordedException = null;
				weightSet = false;
				throw savedException;
			}
		}
		weightSet = false;
		// Any timeout from -1 upward is accepted; the value is not otherwise used.
		if (timeout < -1)
			throw new JposException(JPOS_E_ILLEGAL);
		int currentWeight = getCurrentWeight();
		if (currentWeight > getMaximumWeight())
			throw new JposException(JPOS_E_EXTENDED, JPOS_ESCAL_OVERWEIGHT);
		// Consecutive equal non-zero readings signal a timeout, so an unchanged field fails on its
		// second read.
		if (currentWeight != 0 && currentWeight == lastWeight)
			throw new JposException(JPOS_E_TIMEOUT); // A repeated non-zero reading counts as a timeout.
		lastWeight = currentWeight;
		weightData[0] = currentWeight;
	}

	public void open(String logicalName, EventCallbacks cb)
	{
		frame.setTitle("Scale " + logicalName);
		// Three rows of two cells hold exactly the three label and control pairs added below.
		frame.setLayout(new GridLayout(3, 2));
		frame.add(new Label("Weight"));
		frame.add(weightField);
		frame.add(new Label("Unit"));
		if (unitChoice.getItemCount() == 0)
		{
			unitChoice.add("kg");
			unitChoice.add("g");
			unitChoice.add("oz");
			unitChoice.add("lb");
		}
		frame.add(unitChoice);
		frame.add(new Label("Max weight"));
		frame.add(maxWeightField);
		frame.pack();
		setPosition(frame);
	    frame.show();
	}

	public void zeroScale()
	{
		weightField.setText("0");
	}

	public void close()
	{
		frame.dispose();
	}

	private String toString(int weight)
	{
		return Double.toString((double) weight / 1000.0);
	}

	private int fromString(String weight)
	{
		try
		{
			return (int)(new Float(weight) * 1000);
		}
		catch (NumberFormatException except)
		{
		}

		return 0;
	}

	public static void setWeight(String weight, String weightUnit)
	{
		weightField.setText("" + weight);
		unitChoice.select(weightUnit);
		// Clearing lastWeight lets a scripted weight equal to the previous reading pass the repeat
		// check.
		lastWeight = 0;
		weightSet = true;
	}

	public static void setWeightError(int errorCode, int errorCodeExtended)
	{
		recordedException = new JposException(errorCode, errorCodeExtended);
		// Marking weightSet keeps the next read from asking the manager, so this error is the one
		// thrown.
		weightSet = true;
	}
}
