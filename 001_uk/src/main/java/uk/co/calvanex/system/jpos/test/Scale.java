/*
 * Interactive AWT harness for a JavaPOS scale. process opens and claims the named service, shows a
 * weight field with a read button, and adds price, tare and zero controls only when the scale
 * reports the matching capability. Each button handler runs on the event thread and reads the
 * scale's weight unit at click time to format or scale its value. Closing the window closes the
 * control and exits.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.Beans;

import jpos.JposException;
import jpos.ScaleConst;
import jpos.ScaleControl13;

import uk.co.calvanex.system.device.ServiceFactory;
import uk.co.calvanex.util.Sprint;

public class Scale extends BasicTest implements ScaleConst
{
	private ScaleControl13 scaleDriver;
	private TextField weightField = new TextField( 20);
	private Button weightButton = new Button( "read");
	private TextField tareField = new TextField( 20);
	private Button tareButton = new Button( "tare (kg)");
	private TextField priceField = new TextField( 20);
	private Button priceButton = new Button( "price (per kg)");
	private Button zeroButton = new Button( "zero");
	
	public static void main( String[] argv)
	{
		try
		{
			Beans.setDesignTime( true);
			new Scale().process( argv.length > 0 ? argv[0] : "uk.co.calvanex.system.devsim.Scale");
		}
		catch( Throwable t)
		{
			t.printStackTrace();
		}
	}

	private void process( String name) throws JposException
	{
		setLayout( new GridLayout( 0, 2));
		enableEvents( AWTEvent.WINDOW_EVENT_MASK);
		// Only a DirectIO listener is added; the read button fetches weights by calling readWeight
		// directly.
		scaleDriver = (ScaleControl13)ServiceFactory.openControl( name, "Scale");
		scaleDriver.addDirectIOListener( this);
		scaleDriver.claim( 1000);
		scaleDriver.setDeviceEnabled( true);

		add( weightField);
		add( weightButton);
		
		// Buttons enter the grid only when supported, though listeners are attached to all of them
		// below.
		if( scaleDriver.getCapPriceCalculating())
		{
			add( priceButton);
			add( priceField);
			priceField.setText( "0.00");
		}
		
		if( scaleDriver.getCapTareWeight())
		{
			add( tareButton);
			add( tareField);
			tareField.setText( "0.00");
		}
		
		if( scaleDriver.getCapZeroScale())
		{
			add( zeroButton);
		}
		
		pack();
		show();
		
		weightButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e)
			{
				try
				{
					// "??" stays when the unit matches none of the four cases.
					String unit = "??";
					int[] weight = new int[1];
					switch( scaleDriver.getWeightUnit())
					{
						case SCAL_WU_GRAM:
							unit = "g";
							break;
						case SCAL_WU_KILOGRAM:
							unit = "kg";
							break;
						case SCAL_WU_OUNCE:
							unit = "oz";
							break;
						case SCAL_WU_POUND:
							unit = "lb";
							break;
					}
					
					weightField.setText( "wait...");
					// The weight comes back in weight[0] in thousandths of the unit, after waiting
					// up to 5000 ms; 1250 is shown as "1.250".
					scaleDriver.readWeight( weight, 5000);
					
					// Show the sales price as well when the scale calculates it
					if( scaleDriver.getCapPriceCalculating())
					{
						// Sales price is a currency value scaled by 10000 and cast to int: 123456
						// gives whole part 12 and cents 3456 / 100 = 34, shown as "$12.34".
						int price = (int)scaleDriver.getSalesPrice();
						weightField.setText( Sprint.f( "%d.%03d %s $%d.%02d", 
							new Integer( weight[0] / 1000),
							new Integer( weight[0] % 1000), unit,
							new Integer( price / 10000),
							new Integer( (price % 10000) / 100)));
					}
					else
					{
						weightField.setText( Sprint.f( "Weight: %d.%03d %s", 
							new Integer( weight[0] / 1000),
							new Integer( weight[0] % 1000), unit));
					}
				}
				catch( JposException ex)
				{
					weightField.setText( "Error");
					ex.printStackTrace();
				}
			}
		});
		
		priceButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e)
			{
				try
				{
					// The per-kg price becomes currency units times 10000, rounded: 2.50 gives
					// 25000, which becomes 25 on a gram scale or 1562.5 on an ounce scale;
					// kilogram and pound keep it unchanged, and the long cast truncates. A
					// non-numeric entry throws NumberFormatException, which is not caught here.
					double d = Math.round( Double.parseDouble( priceField.getText()) * 10000);
					
					switch( scaleDriver.getWeightUnit())
					{
						case SCAL_WU_GRAM:
							d /= 1000;
							break;
						case SCAL_WU_OUNCE:
							d /= 16;
							break;
					}
					
					scaleDriver.setUnitPrice( (long)d);
				}
				catch( JposException ex)
				{
					ex.printStackTrace();
				}
			}
		});
		
		tareButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e)
			{
				try
				{
					// Tare in kg is scaled by 1000, adjusted per unit, then
					// truncated to int: 0.25 kg gives 250.
					double d = Double.parseDouble( tareField.getText()) * 1000;
					
					// Kilogram and pound scales get the value unchanged; a gram scale multiplies
					// it by a further 1000 and an ounce scale divides it by 16 before truncation.
					switch( scaleDriver.getWeightUnit())
					{
						case SCAL_WU_GRAM:
							d *= 1000;
							break;
						case SCAL_WU_OUNCE:
							d /= 16;
							break;
					}
					
					scaleDriver.setTareWeight( (int)d);
				}
				catch( JposException ex)
				{
					ex.printStackTrace();
				}
			}
		});
		
		zeroButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e)
			{
				try
				{
					scaleDriver.zeroScale();
				}
				catch( JposException ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Only window closing is handled: the control is closed, any failure is just printed, and the
	 * JVM exits either way.
	 */
	protected void processWindowEvent( WindowEvent e)
	{
		if( e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			try
			{
				scaleDriver.close();
			}
			catch( Throwable t)
			{
				t.printStackTrace();
			}
			System.exit( 0);
		}
	}
}
