/*
 * Interactive AWT harness for a JavaPOS POS printer service. process builds a form, opens and
 * claims the named service, and prints a fixed self-test to the receipt station: the device name,
 * the character sets, the escape-sequence styles and every listed line width. Buttons then drive
 * receipt text, bitmap, barcode and paper-cut output on the event thread, while the slip button
 * hands printSlip to a separate thread through run. The form fields are shared state read at click
 * time, so each action uses whatever text, count and choices are showing. Closing the window
 * closes the control and exits.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.POSPrinterControl12;

import uk.co.calvanex.system.device.ServiceFactory;

public class POSPrinter extends BasicTest implements POSPrinterConst, Runnable
{
	/**
	 * Set in process before any button gets a listener, so every handler and the slip thread find
	 * it already opened and enabled.
	 */
	POSPrinterControl12 posPrinterDriver;
	
	TextField field = new TextField( 20);
	TextField tcount = new TextField( 3);
	TextField barcodeWidth = new TextField( 4);
	TextField barcodeHeight = new TextField( 4);
	TextField cutpercent = new TextField( 3);
	Button receiptButton, bitmapButton, barcodeButton, cutButton, slipButton;
	Choice barcodeChoice, styleChoice;
	/**
	 * Slip rotation capabilities, read once after the device is enabled; printSlip uses left
	 * rotation when both are true.
	 */
	boolean canRotateLeft, canRotateRight;
	/**
	 * Written by the Cancel button on the AWT event thread and polled by the slip thread between
	 * one-second insertion waits, hence volatile.
	 */
	volatile boolean cancelled;
	
	public static void main( String[] argv)
	{
		try
		{
			Beans.setDesignTime( true);
			// Falls back to the simulator service name when no argument is given; any failure,
			// including a failed claim, is only printed.
			new POSPrinter().process( argv.length > 0 ? argv[0] : "uk.co.calvanex.system.devsim.POSPrinter");
		}
		catch( Throwable t)
		{
			t.printStackTrace();
		}
	}

	private void process( String name) throws JposException, UnsupportedEncodingException
	{
		// The five arrays below are parallel: index i pairs a JavaPOS character-set number with
		// the Java charset name used for byte-mode conversion, its printed label and its sample
		// string.
		int[] charSets = new int[]   {  437,  850,  932,  999,  858};
		String[] conversion = new String[] {"Cp437","Cp850","SJIS","Cp1252","Cp858"};
		String[] description = new String[] {"Character set 437 (MSDOS box chars)",
											"Character set 850 (Accented chars)",
											"Character set 932 (Japanese Kana)",
											"Character set 999 (ANSI standard)", 
											"Character set 858 (Euro symbol)"};
		String[] testString = new String[] {
			new String(new char[] { 0x2514, 0x2534, 0x252c, 0x251c, 0x2500, 0x253c, 0x255e, 0x255f}),
			new String(new char[] { 0xc0, 0xd0, 0xe0, 0xf0, 0xca, 0xda, 0xea, 0xfa}),
			new String(new char[] { 0xff71, 0xff68, 0xff73, 0xff74, 0x30a2, 0x30a4, 0x30a6, 0x30a8}),
			new String(new char[] { '#', '$', 0xa2, 0xa3, 0xa5, 0x20a3, 0x20a7, 0x20ac}),
			new String(new char[] { '#', '$', 0xa2, 0xa3, 0xa5, 0x20a3, 0x20a7, 0x20ac}),
		};
		// The first entry is a plain heading; each of the others prefixes a JavaPOS escape
		// sequence to text naming its effect, so the printout can be checked by eye.
		String[] styleTests = new String[] {"Printing style tests",
											"\u001b|bC" + "This line is bold",
											"\u001b|iC" + "This line is italic",
											"\u001b|rC" + "This line is red",
											"\u001b|uC" + "This line is underlined",
											"\u001b|cA" + "This line is centred",
											"\u001b|rA" + "This line is right-aligned",
											"\u001b|2C" + "This is double-width",
											"\u001b|3C" + "This is double-height",
											"\u001b|4C" + "This is double-size",
											"\u001b|1C" + "This is normal size"										};

		field.setText( "Hello world");
		tcount.setText( "1");
		barcodeWidth.setText( "20");
		barcodeHeight.setText( "2");
		cutpercent.setText( "100");
		receiptButton = new Button( "Print Receipt");
		bitmapButton = new Button( "Print Bitmap");
		barcodeButton = new Button( "Print Barcode");
		cutButton = new Button( "Cut Paper");
		slipButton = new Button( "Print Slip");
		
		barcodeChoice = new Choice();
		barcodeChoice.addItem( "EAN13");
		barcodeChoice.addItem( "EAN8");
		barcodeChoice.addItem( "UPCA");
		barcodeChoice.addItem( "Code 128");
		barcodeChoice.addItem( "Code 39");
		barcodeChoice.addItem( "Code 93");
		barcodeChoice.addItem( "I2of5");
		
		styleChoice = new Choice();
		styleChoice.addItem( "Normal");
		styleChoice.addItem( "Centred");
		styleChoice.addItem( "Right-aligned");
		
		// Two columns, so each label sits beside its field and the five buttons fill the last rows
		// two at a time.
		setLayout( new GridLayout( 0, 2));
		add( new Label( "Text to print: ", Label.RIGHT)); add( field);
		add( new Label( "Repeat count: ", Label.RIGHT)); add( tcount);
		add( new Label( "Receipt style: ", Label.RIGHT)); add( styleChoice);
		add( new Label( "Barcode symbology: ", Label.RIGHT)); add( barcodeChoice);
		add( new Label( "Barcode width (chars): ", Label.RIGHT)); add( barcodeWidth);
		add( new Label( "Barcode height (lines): ", Label.RIGHT)); add( barcodeHeight);
		add( new Label( "Cut percentage: ", Label.RIGHT)); add( cutpercent);
		add( receiptButton);
		add( bitmapButton);
		add( barcodeButton);
		add( cutButton);
		add( slipButton);
		pack();
		// The window is shown before the service is opened, so if opening fails the form stays
		// visible but its buttons have no listeners.
		show();
		
		enableEvents( AWTEvent.WINDOW_EVENT_MASK);
		
		// Listeners are registered before claim and enable so that no event raised while enabling
		// is missed; claim waits up to 1000 ms and must succeed before setDeviceEnabled.
		posPrinterDriver = (POSPrinterControl12)ServiceFactory.openControl( name, "POSPrinter");
		posPrinterDriver.addDirectIOListener( this);
		posPrinterDriver.addErrorListener( this);
		posPrinterDriver.addOutputCompleteListener( this);
		posPrinterDriver.addStatusUpdateListener( this);
		posPrinterDriver.claim( 1000);
		posPrinterDriver.setDeviceEnabled( true);
		
		canRotateLeft = posPrinterDriver.getCapSlpLeft90();
		canRotateRight = posPrinterDriver.getCapSlpRight90();
		posPrinterDriver.printNormal( PTR_S_RECEIPT, posPrinterDriver.getPhysicalDeviceName() + "\n");
		posPrinterDriver.printNormal( PTR_S_RECEIPT, "Character set list:\n");
		posPrinterDriver.printNormal( PTR_S_RECEIPT, posPrinterDriver.getCharacterSetList() + "\n");
		posPrinterDriver.printNormal( PTR_S_RECEIPT, "Default character set:\n");
		posPrinterDriver.printNormal( PTR_S_RECEIPT, posPrinterDriver.getCharacterSet() + "\n");

		// Character set tests
		int characterSet = posPrinterDriver.getCharacterSet();
		// The character set in force is saved just above and restored after both loops.
		posPrinterDriver.printNormal( PTR_S_RECEIPT, "Unicode printing test\n");
		for( int i = 0; i < charSets.length; i++)
		{
			try
			{
				// A set the service rejects throws JposException, which skips that set's heading
				// and sample without stopping the test.
				posPrinterDriver.setCharacterSet( charSets[i]);
				posPrinterDriver.printNormal( PTR_S_RECEIPT, description[i] + "\n");
				posPrinterDriver.printNormal( PTR_S_RECEIPT, testString[i] + "\n");
			}
			catch( JposException e)
			{
				// Ignore
			}
		}

		posPrinterDriver.printNormal( PTR_S_RECEIPT, "Byte-mode printing test\n");
		for( int i = 0; i < charSets.length; i++)
		{
			try
			{
				posPrinterDriver.setCharacterSet( charSets[i]);
				posPrinterDriver.printNormal( PTR_S_RECEIPT, description[i] + "\n");
				// convert turns the sample into one char per encoded byte, so the service receives
				// raw code-page bytes instead of Unicode; an UnsupportedEncodingException here is
				// not caught and ends process.
				posPrinterDriver.printNormal( PTR_S_RECEIPT, convert(testString[i], conversion[i]) + "\n");
			}
			catch( JposException e)
			{
				// Ignore
			}
		}
		posPrinterDriver.setCharacterSet( characterSet);
		

		// Style handling tests
		for( int i = 0; i < styleTests.length; i++)
			posPrinterDriver.printNormal( PTR_S_RECEIPT, styleTests[i] + "\n");

		// Line width tests
		// a proper control will provide support for multiple text widths -- 
		// if not only the default is available!
		{
			// Parses the comma-separated supported widths and appends the current width as the
			// last entry, so the loop ends by restoring it: a list "42,56" with 42 in force gives
			// sizes {42, 56, 42}, and an empty list gives just the current width.
			StringTokenizer t = new StringTokenizer( posPrinterDriver.getRecLineCharsList(), ",");
			int[] sizes = new int[ t.countTokens() + 1];
			for( int i = 0; t.hasMoreTokens(); i++)
				sizes[i] = Integer.parseInt( t.nextToken().trim());
			sizes[sizes.length-1] = posPrinterDriver.getRecLineChars();
			for( int i = 0; i < sizes.length; i++)
			{
				posPrinterDriver.setRecLineChars( sizes[i]);
				posPrinterDriver.printNormal( PTR_S_RECEIPT, "Chars per line " + sizes[i] + "\n");
			}
		}
		
		receiptButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e)
			{
				String s = "";
				int count = 1;
				try
				{
					// A non-numeric count throws NumberFormatException, caught below, so nothing
					// is printed; the alignment prefix is added once, ahead of all repeated lines,
					// and "Normal" adds none.
					count = Integer.parseInt( tcount.getText());
					switch( styleChoice.getSelectedIndex())
					{
						case 1: s = "\u001b|cA"; break;
						case 2: s = "\u001b|rA"; break;
					}
					for( int i = 0; i < count; i++)
						s += field.getText() + "\n";
					posPrinterDriver.printNormal( PTR_S_RECEIPT, s);
				}
				catch( Throwable t)
				{
					t.printStackTrace();
				}
			}
		});
		
		bitmapButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e)
			{
				try
				{
					// The field text is passed as the bitmap file name and registered as bitmap 1,
					// which the escape sequence in the next call prints.
					posPrinterDriver.setBitmap( 1, PTR_S_RECEIPT, field.getText(), PTR_BM_ASIS, PTR_BM_CENTER);
					posPrinterDriver.printNormal( PTR_S_RECEIPT, "\u001b|1B");
				}
				catch( Throwable t)
				{
					t.printStackTrace();
				}
			}
		});
		
		barcodeButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e)
			{
				try
				{
					int w = Integer.parseInt( barcodeWidth.getText());
					int h = Integer.parseInt( barcodeHeight.getText());
					int a = PTR_BC_CENTER;
					int s = PTR_BCS_EAN13;
					// Only alignment follows the style choice; "Normal" and "Centred" both leave
					// the barcode centred.
					switch( styleChoice.getSelectedIndex())
					{
						case 1: a = PTR_BC_CENTER; break;
						case 2: a = PTR_BC_RIGHT; break;
					}
					switch( barcodeChoice.getSelectedIndex())
					{
						case 0: s = PTR_BCS_EAN13; break;
						case 1: s = PTR_BCS_EAN8; break;
						case 2: s = PTR_BCS_UPCA; break;
						case 3: s = PTR_BCS_Code128; break;
						case 4: s = PTR_BCS_Code39; break;
						case 5: s = PTR_BCS_Code93; break;
						case 6: s = PTR_BCS_ITF; break;
					}
					
					// Translate the width from characters to dots,
					// by dividing up the line-width by the char width
					w *= ( (float)posPrinterDriver.getRecLineWidth() / posPrinterDriver.getRecLineChars());
					
					// Translate the height from lines to dots,
					// by multiplying by the line-height
					h *= posPrinterDriver.getRecLineSpacing();
					
					System.err.println( "printBarCode(" + PTR_S_RECEIPT + "," + field.getText() + "," + s + "," + h + "," + w  + "," + a + "," + PTR_BC_TEXT_BELOW + ")");
					
					posPrinterDriver.printBarCode(
						PTR_S_RECEIPT,
						field.getText(),
						s,
						h,
						w,
						a,
						PTR_BC_TEXT_BELOW);
				}
				catch( Throwable t)
				{
					t.printStackTrace();
				}
			}
		});
		
		cutButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e)
			{
				try
				{
					// The percentage is parsed first, so bad input throws before any paper is fed
					// or cut.
					int cutp = Integer.parseInt( cutpercent.getText());
					String s = "";
					// Advances the number of lines the service says must pass before cutting, so
					// the text just printed clears the cut.
					for( int i = 0; i < posPrinterDriver.getRecLinesToPaperCut(); i++)
						s += "\n";
					posPrinterDriver.printNormal( PTR_S_RECEIPT, s);
					posPrinterDriver.cutPaper( cutp);
				}
				catch( Throwable t)
				{
					t.printStackTrace();
				}
			}
		});

		slipButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e)
			{
				// Disabling the button stops a second slip job from starting while one runs, and
				// run enables it again. The job gets its own thread because its insertion and
				// removal waits would otherwise block the AWT event thread, including the Cancel
				// button.
				slipButton.setEnabled( false);
				new Thread( POSPrinter.this).start();
			}
		});
		
	}
	
	/**
	 * Runs the slip job and re-enables the slip button after it returns or fails.
	 */
	public void run()
	{
		try
		{
			printSlip();
		}
		catch( JposException e)
		{
			e.printStackTrace();
		}
		finally
		{
			slipButton.setEnabled( true);
		}
	}

	/**
	 * Waits for a slip to be inserted, prints the field text count times on it, then waits for its
	 * removal; every wait blocks the calling thread.
	 */
	void printSlip() throws JposException
	{
		cancelled = false;
		Button button = new Button( "Cancel");
		button.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e)
			{
				cancelled = true;
			}
			});
		Dialog dialog = new Dialog( this, "Insert slip");
		dialog.add( button);
		dialog.pack();
		dialog.show();
		
		// Each beginInsertion waits one second; a timeout only loops, so the Cancel flag is
		// checked about once a second, while any other error closes the dialog and propagates.
		while( true)
		{
			try
			{
				posPrinterDriver.beginInsertion( 1000);
			}
			catch( JposException e)
			{
				if( e.getErrorCode() != JposConst.JPOS_E_TIMEOUT)
				{
					dialog.dispose();
					throw e;
				}
				if( cancelled)
				{
					dialog.dispose();
					try
					{
						posPrinterDriver.endInsertion();
					}
					catch( JposException e2)
					{
						// Ending insertion after a cancel with no slip present reports slip empty,
						// which is expected here and swallowed; other errors propagate.
						if( e2.getErrorCode() != JposConst.JPOS_E_EXTENDED ||
							e2.getErrorCodeExtended() != JPOS_EPTR_SLP_EMPTY)
							throw e2;
					}
					return;
				}
				continue;
			}
			try
			{
				// endInsertion completes the insertion; a slip-empty error means nothing is in
				// place yet, so the loop goes back to waiting.
				posPrinterDriver.endInsertion();
			}
			catch( JposException e)
			{
				// No slip in place yet, so wait for the insertion again
				if( e.getErrorCode() == JposConst.JPOS_E_EXTENDED &&
					e.getErrorCodeExtended() == JPOS_EPTR_SLP_EMPTY)
					continue;
				dialog.dispose();
				throw e;
			}
			break;
		}
		dialog.dispose();
				
		// Rotation is set before the text and reset to normal afterwards, so later slip output is
		// not rotated.
		if( canRotateLeft)
			posPrinterDriver.rotatePrint( PTR_S_SLIP, PTR_RP_LEFT90);
		else if( canRotateRight)
			posPrinterDriver.rotatePrint( PTR_S_SLIP, PTR_RP_NORMAL | PTR_RP_RIGHT90);
		
		// The count is reread from the field: zero or negative prints nothing, and non-numeric
		// text throws NumberFormatException out through run.
		for( int count = Integer.parseInt( tcount.getText()); count > 0; count--)
		{
			posPrinterDriver.printNormal( PTR_S_SLIP, field.getText() + "\n");
		}
		
		if( canRotateLeft || canRotateRight)
			posPrinterDriver.rotatePrint( PTR_S_SLIP, PTR_RP_NORMAL);
		
		dialog = new Dialog( this, "Remove slip");
		dialog.add( new Label( "Remove slip"));
		dialog.pack();
		dialog.show();
		
		while( true)
		{
			try
			{
				// Removal is awaited in five-second steps with no cancel; timeouts repeat without
				// limit and other errors propagate.
				posPrinterDriver.beginRemoval( 5000);
			}
			catch( JposException e)
			{
				if( e.getErrorCode() != JposConst.JPOS_E_TIMEOUT)
					throw e;
				continue;
			}
			break;
		}
		posPrinterDriver.endRemoval();
		
		dialog.dispose();
	}
	
	private String convert( String data, String codePage) throws UnsupportedEncodingException
	{
		// Encodes in the given code page, then the hibyte constructor makes each byte a char with
		// high byte zero, so byte 0x9C becomes U+009C.
		return new String( data.getBytes( codePage), 0);
	}
	
	protected void processWindowEvent( WindowEvent e)
	{
		// Only window closing is handled: the control is closed, any failure is just printed, and
		// the JVM exits either way.
		if( e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			try
			{
				posPrinterDriver.close();
			}
			catch( Throwable t)
			{
				t.printStackTrace();
			}
			System.exit( 0);
		}
	}
}
