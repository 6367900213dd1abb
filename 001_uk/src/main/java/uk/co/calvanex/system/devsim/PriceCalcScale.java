/*
 * Simulates a price-computing scale in a window showing weight, unit, maximum, tare, unit price
 * and total price. Weights are ints in thousandths of the shown value, so "1.5" becomes 1500, and
 * prices are shown divided by 10000. readWeight takes the weight field, subtracts the tare and may
 * first take a scripted weight or error from the test input manager while a test input file is
 * open. The static setWeight and setWeightError record those scripted values. The weight field,
 * unit choice, last weight and pending error are static, so every instance shares them.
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

public class PriceCalcScale extends NullScale implements ScaleConst, JposConst
{
	private Frame frame = new Frame();
	/**
	 * Static, so all instances share one field; because AWT gives a component one parent, adding
	 * it in a later open moves it into that window.
	 */
	private static TextField weightField = new TextField("0", 10);
	private TextField maxWeightField = new TextField("1000000", 10);
	private TextField unitPriceField = new TextField("0", 10);
	private TextField totalPriceField = new TextField("0", 10);
	private TextField tareWeightField = new TextField("0", 10);
	protected int tareWeight = 0;
	protected long unitPrice = 0L;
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
		// The choice holds items only after some instance's open has filled it.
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
			// The manager is consulted only if no weight or error has been set since the last
			// read; an IOException from it is ignored, and the read continues with whatever the
			// field holds.
			if (!weightSet)
			{
				ITestInputManager testInputManager = TestInputManagerFactory.findTestInputManager(InstanceThread.currentInstance());
				try
				{
					testInputManager.readWeight();
				}
				catch (IOException ioe) { }
			}
			// A recorded error is thrown once and cleared, so the next read proceeds normally.
			if (recordedException != null)
			{
				JposException savedException = recordedException;
				recordedException = null;
				weightSet = false;
				throw savedException;
			}
		}
		weightSet = false;
		if (timeout < -1)
			throw new JposException(JPOS_E_ILLEGAL);
		int currentWeight = getCurrentWeight();
		if (currentWeight > getMaximumWeight())
			throw new JposException(JPOS_E_EXTENDED, JPOS_ESCAL_OVERWEIGHT);
		// A reading equal to the previous non-zero one is reported as a timeout, while repeated
		// zeros pass; setWeight resets lastWeight so a scripted weight is never treated as a
		// repeat.
		if (currentWeight != 0 && currentWeight == lastWeight)
			throw new JposException(JPOS_E_TIMEOUT); // A repeated non-zero reading counts as a timeout.
		lastWeight = currentWeight;
		// Gross weight is checked against the maximum before the tare is applied: field "1.25"
		// gives 1250, and with tare 200 the result is 1050. A tare above the reading yields a
		// negative value.
		weightData[0] = currentWeight - tareWeight;
	}

	public void open(String logicalName, EventCallbacks cb)
	{
		frame.setTitle("Scale " + logicalName);
		frame.setLayout(new GridLayout(0, 2));
		frame.add(new Label("Weight"));
		frame.add(weightField);
		frame.add(new Label("Unit"));
		// Because the choice is static, its four units are added only once, however many instances
		// open.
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
		frame.add(new Label("Tare weight"));
		tareWeightField.setEditable(false);
		frame.add(tareWeightField);
		frame.add(new Label("Unit price"));
		unitPriceField.setEditable(false);
		frame.add(unitPriceField);
		frame.add(new Label("Total price"));
		totalPriceField.setEditable(false);
		frame.add(totalPriceField);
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

	public boolean getCapPriceCalculating()
	{
		return true;
	}

	public boolean getCapTareWeight()
	{
		return true;
	}

	public void setTareWeight(int tareWeight)
		throws JposException
	{
		if (tareWeight < 0)
			throw new JposException(JPOS_E_ILLEGAL, "Tare weight cannot be < 0");
		tareWeightField.setText(new Float((float)tareWeight/1000).toString());
		this.tareWeight = tareWeight;
	}

	public int getTareWeight()
	{
		return tareWeight;
	}

	public long getSalesPrice()
		throws JposException
	{
		if (tareWeight < 0 || unitPrice < 0)
			throw new JposException(JPOS_E_ILLEGAL, "Tare weight or unit price cannot be < 0");
		// Add rounding value (0.005 barrier).
		long totalPrice = (long)((getCurrentWeight() - tareWeight) / 1000.0 * unitPrice);
		// Rounds to the nearest multiple of 100, halves up: 12349 gives 12300 and 12350 gives
		// 12400, shown as "1.24".
		totalPrice = totalPrice + 50 - (totalPrice + 50) % 100;
		totalPriceField.setText(new Float((float)totalPrice / 10000.0F).toString());
		return totalPrice;
	}

	public void setUnitPrice(long unitPrice)
		throws JposException
	{
		if (unitPrice < 0)
			throw new JposException(JPOS_E_ILLEGAL, "Unit price cannot be < 0");
		unitPriceField.setText(new Float((float)unitPrice / 10000.0F).toString());
		this.unitPrice = unitPrice;
	}

	public long getUnitPrice()
	{
		return unitPrice;
	}

	private String toString(int weight)
	{
		return Double.toString((double) weight / 1000.0);
	}

	private int fromString(String weight)
	{
		try
		{
			// Text that is not a number, including an empty field, yields 0, so "abc" reads as
			// weight 0.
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
		lastWeight = 0;
		// The next readWeight then skips the test input manager and uses this weight.
		weightSet = true;
	}

	public static void setWeightError(int errorCode, int errorCodeExtended)
	{
		// The error is thrown only by a read made while a test input file is open; otherwise the
		// next read clears weightSet and the error stays pending.
		recordedException = new JposException(errorCode, errorCodeExtended);
		weightSet = true;
	}
}
