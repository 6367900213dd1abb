/*
 * Interactive console harness that opens a JavaPOS POSPrinter control through ServiceFactory under
 * the logical name given as the first argument, claims and enables it, reads its station
 * capabilities and reports them on the console and, when a receipt station exists, on paper.
 * Control then passes to nested text menus read from standard input: a top menu dispatches to
 * receipt and slip menus, which call the tests for text metrics, escape-sequence sizing, barcodes,
 * bitmaps, paper cuts, rotation and character sets. The capability flags set once in process
 * decide which tests run and which station is printed on, and every method works through the one
 * shared driver field. Slip tests wrap printing in an insertion and removal handshake, passing the
 * insertion result back through a field. Leaving the top menu feeds and cuts the receipt, releases
 * and closes the device, and exits the JVM.
 */
package uk.co.calvanex.system.jpos.test.hardwarespec;

import java.beans.Beans;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.POSPrinterControl12;

import uk.co.calvanex.system.device.ServiceFactory;

/**
 * Registers itself as the direct IO, error and output complete listener, so those listener
 * interfaces come from BasicTest or its supertypes; constants such as PTR_S_RECEIPT are used
 * unqualified through POSPrinterConst.
 */
public class PosPrinterTest extends BasicTest implements POSPrinterConst {

	/**
	 * Set once in process from ServiceFactory.openControl; every test method calls through it, so
	 * none of them may run before process has opened the device.
	 */
	POSPrinterControl12 posPrinterDriver;

	/**
	 * One buffered reader over System.in serves every menu and pressEnter; separate
	 * BufferedReaders could each read ahead and swallow lines typed for another.
	 */
	private final BufferedReader stdin = new BufferedReader(
			new InputStreamReader(System.in));

	// Capabilities
	boolean canConcurrentJrnRec;
	
	boolean canConcurrentJrnSlp;

	boolean canConcurrentRecSlp;

	boolean canJrnPresent;

	boolean canRecBarCode;

	boolean canRecBitmap;

	/**
	 * Chooses between feeding and cutting or only printing a message in endTesting, and enables
	 * the cut tests.
	 */
	boolean canRecPapercut;

	/**
	 * Gates almost all output: process prints its report on paper only when this is true, and
	 * testSuite runs the menus, cleanup and exit only when it is true.
	 */
	boolean canRecPresent;

	boolean canSlpBarCode;

	boolean canSlpBitmap;

	boolean canSlpEmptySensor;

	boolean canSlpLeft90;

	/**
	 * Decides whether the slip menu offers any tests; testSlipPrinter prints only a message when
	 * it is false.
	 */
	boolean canSlpPresent;

	boolean canSlpRight90;

	// Character set
	int characterSet;

	String characterSetList;

	// Journal
	boolean jrnLetterQuality;

	int jrnLineChars;

	int jrnLineSpacing;

	int jrnLineWidth;

	boolean jrnNearEnd;

	// Receipt
	boolean recLineQualtyi;

	int recLineChars;

	int recLineSpacing;

	int recLineWidth;

	/**
	 * Read from the device only in testReceiptText; until that test has run it is 0, so endTesting
	 * feeds 4 blank lines and cut feeds 3 before cutting.
	 */
	int recLinesToPaperCut;

	/**
	 * Holds the height read before the doubling test so testReceiptText can write it back
	 * afterwards.
	 */
	int recLineHeight;

	boolean recNearEnd;

	// Slip
	boolean slpLetterQuality;

	boolean slpEmpty;

	int slpLineChars;

	int slpLineSpacing;

	int slpLineWidth;

	boolean slpNearEnd;

	// Result of the last slipInsertBegin
	boolean slipInsertStatus;

	// The escape sequence
	String escape = "\u001B";

	// Set the printer to single line high and wide.
	String setSingleHighAndWide = escape + "!1C";

	// Set the printer to double wide only.
	String setDoubleWide = escape + "|2C";

	// Set the printer to double high only.
	String setDoubleHigh = escape + "|3C";

	// Set the printer to double high and wide.
	String setDoubleHighAndWide = escape + "|4C";

	// Sets the print mode to italic
	String setItalic = escape + "|iC";

	// Sets the print mode to normal
	String setNormal = escape + "|N";

	/**
	 * Takes the logical device name from args[0]; with no argument the
	 * ArrayIndexOutOfBoundsException is caught with everything else and only its stack trace is
	 * printed.
	 */
	public static void main(String[] args) {
		// Sets the JavaBeans design-time flag for the whole JVM before any control is created.
		Beans.setDesignTime(true);

		try {
			PosPrinterTest posPrinterTest = new PosPrinterTest();
			posPrinterTest.process(args[0]);
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Runs the fixed start-up order open, add listeners, claim, enable, read capabilities, report,
	 * then hands over to testSuite. Only a failed open ends early; failures to claim or enable are
	 * reported and the run continues. A JposException from any unguarded report print skips the
	 * rest of the report and testSuite and lands in the outer catch.
	 */
	private void process(String name) {

		try {

			System.out.println("New process is active");
			System.out.println("Opening the device");
			try {
				// A control that does not implement POSPrinterControl12 fails this cast with
				// ClassCastException, which is not a JposException and propagates to main.
				posPrinterDriver = (POSPrinterControl12) 
						ServiceFactory.openControl(name, "POSPrinter");
			} catch (JposException j) {
				System.out
						.println("There is an error opening the POSPrinter. Please note the error.");
				pressEnter();
				j.printStackTrace();
				return;
			}
			System.out.println("Adding Direct IO Listener");
			// Registered before claim and enable, so this object is already a listener when the
			// device starts working.
			posPrinterDriver.addDirectIOListener(this);

			System.out.println("Adding Error Listener");
			posPrinterDriver.addErrorListener(this);

			System.out.println("Adding Output Complete Listener");
			posPrinterDriver.addOutputCompleteListener(this);

			System.out.println("Claiming the printer");
			try {
				// A timeout of 0 asks for the claim without waiting for another holder to release
				// the device.
				posPrinterDriver.claim(0);
			} catch (JposException j) {
				System.out
						.println("There is an error claiming the POSPrinter. Please note the error.");
				pressEnter();
				j.printStackTrace();
			}

			System.out.println("Enabling the printer");
			try {
				posPrinterDriver.setDeviceEnabled(true);
			} catch (JposException j) {
				System.out
						.println("There is an error enabling the POSPrinter. Please note the error.");
				pressEnter();
				j.printStackTrace();
			}

			System.out.println("Getting the capabilities");
			System.out.println();

			// The flags are read in order inside one try; if a getter throws, it and all later
			// flags keep their default false, which hides the matching tests.
			try {
				canConcurrentJrnRec = posPrinterDriver.getCapConcurrentJrnRec();
				canConcurrentJrnSlp = posPrinterDriver.getCapConcurrentJrnSlp();
				canConcurrentRecSlp = posPrinterDriver.getCapConcurrentRecSlp();
				canJrnPresent = posPrinterDriver.getCapJrnPresent();
				canRecBarCode = posPrinterDriver.getCapRecBarCode();
				canRecBitmap = posPrinterDriver.getCapRecBitmap();
				canRecPapercut = posPrinterDriver.getCapRecPapercut();
				canRecPresent = posPrinterDriver.getCapRecPresent();
				canSlpBarCode = posPrinterDriver.getCapSlpBarCode();
				canSlpBitmap = posPrinterDriver.getCapSlpBitmap();
				canSlpEmptySensor = posPrinterDriver.getCapSlpEmptySensor();
				canSlpLeft90 = posPrinterDriver.getCapSlpLeft90();
				canSlpPresent = posPrinterDriver.getCapSlpPresent();
				canSlpRight90 = posPrinterDriver.getCapSlpRight90();
			} catch (JposException j) {
				System.out
						.println("There is an error getting at least one of the properties. Please note the error.");
				pressEnter();
				j.printStackTrace();
			}
			// Each report line goes to the console and, when a receipt station exists, also to the
			// receipt, so the paper copy mirrors what the operator sees.
			if (canRecPresent) {
				System.out
						.println("Printing the first line on receipt printer, normal printing");
				if (canRecPresent) {
					posPrinterDriver.printNormal(PTR_S_RECEIPT,
							"Printing Normal\r\n");
				}
			}
			if (canRecPresent) {
				System.out.println("Receipt Printer is present");
				if (canRecPresent) {
					posPrinterDriver.printNormal(PTR_S_RECEIPT,
							"Receipt printer is present\r\n");
				}
				if (canRecBarCode) {
					System.out.println("Receipt Printer: can print barcode");
					if (canRecPresent)
						posPrinterDriver.printNormal(PTR_S_RECEIPT,
								"Receipt Printer: can print barcode\r\n");
				}
				if (canRecPapercut) {
					System.out.println("Receipt Printer: Can cut paper");
					if (canRecPresent)
						posPrinterDriver.printNormal(PTR_S_RECEIPT,
								"Receipt Printer: Can cut paper\r\n");
				}
				if (canRecBitmap) {
					System.out.println("Receipt Printer: Can print bitmap");
					if (canRecPresent)
						posPrinterDriver.printNormal(PTR_S_RECEIPT,
								"Receipt Printer: Can print bitmap\r\n");
				}
				System.out.println();

			}

			// Slip capabilities are printed on the receipt station, not on the slip, so no slip
			// has to be inserted at start-up.
			if (canSlpPresent) {
				System.out.println("Slip Printer is present");
				if (canRecPresent)
					posPrinterDriver.printNormal(PTR_S_RECEIPT,
							"Slip Printer is present\r\n");
				if (canSlpBarCode) {
					System.out.println("Slip Printer: can print barcode");
					if (canRecPresent)
						posPrinterDriver.printNormal(PTR_S_RECEIPT,
								"Slip printer: can print barcode\r\n");
				}
				if (canSlpBitmap) {
					System.out.println("Slip Printer: can print bitmap");
					if (canRecPresent)
						posPrinterDriver.printNormal(PTR_S_RECEIPT,
								"Slip Printer: can print bitmap\r\n");
				}
				if (canSlpEmptySensor) {
					System.out.println("Slip Printer: can detect empty slip");
					if (canRecPresent)
						posPrinterDriver.printNormal(PTR_S_RECEIPT,
								"Slip Printer: can detect empty slip\r\n");
				}
				if (canSlpLeft90) {
					System.out
							.println("Slip Printer: can rotate left 90 degrees");
					if (canRecPresent)
						posPrinterDriver.printNormal(PTR_S_RECEIPT,
								"Slip Printer: can rotate left 90 degrees\r\n");
				}
				if (canSlpRight90) {
					System.out
							.println("Slip Printer: can rotate right 90 degrees");
					if (canRecPresent)
						posPrinterDriver
								.printNormal(PTR_S_RECEIPT,
										"Slip Printer: can rotate right 90 degrees\r\n");
				}
				System.out.println();

			}
			// Each concurrency line needs both stations present as well as the matching
			// concurrency capability.
			if (canSlpPresent && canRecPresent && canConcurrentRecSlp) {
				System.out.println("Concurrent Printing: Receipt and Slip");
				if (canRecPresent)
					posPrinterDriver.printNormal(PTR_S_RECEIPT,
							"Concurrent Printing: Receipt and Slip\r\n");

			}
			if (canJrnPresent && canRecPresent && canConcurrentJrnRec) {
				System.out.println("Concurrent Printing: Receipt and Journal");
				if (canRecPresent)
					posPrinterDriver.printNormal(PTR_S_RECEIPT,
							"Concurrent Printing: Receipt and Journal\r\n");

			}
			if (canJrnPresent && canSlpPresent && canConcurrentJrnSlp) {
				System.out.println("Concurrent Printing: Slip and Journal");
				if (canRecPresent)
					posPrinterDriver.printNormal(PTR_S_RECEIPT,
							"Concurrent Printing: Slip and Journal\r\n");

			}

			System.out.println();
			// Reached only when every unguarded print above succeeded.
			testSuite();
		} catch (JposException t) {
			t.printStackTrace();
		}

	}

	/**
	 * Top-level menu; each choice is read from the shared reader and dispatched, with choices 1 to
	 * 4 returning to the menu through continue. The menu, cleanup, release, close and System.exit
	 * all sit inside the canRecPresent check, so without a receipt station the method returns at
	 * once and process ends.
	 */
	private void testSuite() {
		boolean status;
		status = true;
		String input = "0";
		int intinput = 0;

		if (canRecPresent) {
			// The loop is left by the break after the switch rather than by this condition.
			while (input != "5") {
				System.out.println("POSPrinter testing:");
				System.out.println("1) Receipt Printer");
				System.out.println("2) Slip Printer");
				System.out.println("3) Receipt and Slip Printer");
				System.out.println("4) Performance Testing");
				System.out.println("5) Exit");
				BufferedReader in = stdin;
				try {
					// On IOException input keeps its previous text, so the earlier choice is
					// parsed again.
					input = in.readLine();
				} catch (IOException e) {
					System.out.println(e);
				}
				// readLine returns null at end of input, and Integer.valueOf then throws
				// NumberFormatException, as it does for any non-numeric line. Such input is taken
				// as the exit choice, so the printer is still released and closed.
				try {
					intinput = Integer.valueOf(input);
				} catch (NumberFormatException e) {
					intinput = 5;
				}

				switch (intinput) {
				case 1:
					testReceiptPrinter();
					System.out
							.println("Finished receipt printer testing suite");
					continue;
				case 2:
					testSlipPrinter();
					System.out.println("Finished slip printer testing suite");
					continue;
				case 3:
					System.out.println("Not implemented yet.");
					System.out
							.println("Finished receipt and slip printer testing suite");
					continue;
				case 4:
					System.out.println("Not implemented yet.");
					System.out.println("Finished performance testing suite");
					continue;
				default:
					break;
				}
				// Any other choice ends the testing
				break;

			} // while
			// Feeds and cuts the receipt before release, while the device is still claimed and
			// enabled for printing.
			endTesting();
			System.out.println("Releasing the printer");
			try {
				posPrinterDriver.release();
			} catch (JposException e) {
				System.out
						.println("Error: Releasing the printer is not successful");
				pressEnter();
				e.printStackTrace();
			}
			System.out.println("Closing the printer");
			try {
				posPrinterDriver.close();
			} catch (JposException e) {
				System.out
						.println("Error: Closing the printer is not successful");
				pressEnter();
				e.printStackTrace();
			}
			System.out.println("End of the POSPrinter printer testing");
			// Terminates the JVM with status 0 even if release or close failed.
			System.exit(0);
		}
	}// testsuite

	/**
	 * With a paper cutter on the receipt station, feeds recLinesToPaperCut + 4 blank lines so the
	 * last printed line passes the cutter, then makes a full cut; otherwise only prints an end
	 * message. With recLinesToPaperCut still 0 the loop runs for i = 0 to 3, feeding 4 lines.
	 */
	private void endTesting() {
		// Send n lines and cut paper
		if (canRecPapercut) {
			if (canRecPresent) {
				try {
					for (int i = 0; i < recLinesToPaperCut + 4; i++)
						posPrinterDriver.printNormal(PTR_S_RECEIPT, "\r\n");
					posPrinterDriver.cutPaper(PTR_CP_FULLCUT);
				} catch (Throwable t) {
					System.out
							.println("There is an error cutting the paper. Please note the error.");
					pressEnter();
					t.printStackTrace();
				}
			}
		} else {
			System.out.println("End of Testing.");
			System.out.println();
		}
	}

	/**
	 * Receipt submenu. Choices 1 to 7 run one test and show the menu again; 5 and 6 turn letter
	 * quality or async mode on around the text test and off afterwards. A non-numeric line or end
	 * of input maps to 8, which like any other unlisted number returns.
	 */
	private void testReceiptPrinter() {

		boolean status;
		status = true;
		String input = "0";
		int intinput = 0;

		// Test the Receipt printer

		if (canRecPresent) {
			while (input != "8") {
				System.out.println("Receipt printer testing:");
				System.out.println("1) Standart print testing");
				System.out.println("2) Bitmap testing");
				System.out.println("3) Barcode testing");
				System.out.println("4) Paper cut testing");
				System.out.println("5) High letter quality standard print testing ");
				System.out.println("6) Async mode standard print testing");
				System.out.println("7) Character set testing");
				System.out.println("8) Exit");

				BufferedReader in = stdin;

				// Read a line and process the command
				try {
					input = in.readLine();
				} catch (IOException e) {
					System.out.println(e);
				}

				try {
					intinput = Integer.valueOf(input);
				} catch (NumberFormatException e) {
					intinput = 8;
				}

				// Choices 1 to 7 break out of the switch and show the menu again; any other number,
				// a non-numeric line or end of input returns.
				switch (intinput) {
				case 1:
					testReceiptText();
					System.out.println("Finished testReceiptText");
					break;
				case 2:
					testBitmap(PTR_S_RECEIPT);
					System.out.println("Finished testReceiptBitmap");
					break;
				case 3:
					testRecBarcode();
					System.out.println("Finished testReceipBarcode");
					break;
				case 4:
					testPaperCut();
					break;
				case 5:
					System.out
							.println("Starting high letter quality mode printing testing");
					try {
						// If turning letter quality on throws, the text test and the reset are
						// both skipped.
						posPrinterDriver.setRecLetterQuality(true);
						testReceiptText();
						posPrinterDriver.setRecLetterQuality(false);
					} catch (jpos.JposException e) {
						e.printStackTrace();
					}
					System.out
							.println("Finished high letter quality mode printing testing");
					break;
				case 6:
					System.out.println("Starting async mode printing testing");
					try {
						// Async mode is turned off only after testReceiptText returns; completion
						// events go to the output complete listener added in process.
						posPrinterDriver.setAsyncMode(true);
						testReceiptText();
						posPrinterDriver.setAsyncMode(false);
					} catch (JposException e) {
						System.out
								.println("Thereis an error setting the async property. Please note the error.");
						pressEnter();
						e.printStackTrace();
					}
					System.out.println("Finished async mode printing testing");
					break;

				case 7:
					// Passes the receipt station; the slip menu reaches the same test through
					// testSlipPrinting.
					testCharacterSet(PTR_S_RECEIPT);
					 
					break;
				default:
					System.out.println("End of the slip printer testing");
					return;
				}// swith

			} // while
			System.out.println("End of the slip printer testing");
		} else
			System.out.println("There is no slip printer");

	}

	/**
	 * Reads the receipt metrics into the fields, prints each one, then tests double line height:
	 * the current height is doubled, written back and read again. If the device reports the
	 * doubled value, one line is printed at that height; otherwise sizing is shown with the escape
	 * strings, each followed by the normal-mode escape. The saved height is written back at the
	 * end. Each print has its own catch so one failed line does not stop the rest, while a failing
	 * getter ends the method in the Throwable catch.
	 */
	private void testReceiptText() { // A utility method
		System.out.println("Testing: Receipt printer test capabilities");
		if (canRecPresent) {
			try {

				// These fields stay set after the method returns; recLinesToPaperCut is later used
				// by cut and endTesting.
				recLineChars = posPrinterDriver.getRecLineChars();
				recLineSpacing = posPrinterDriver.getRecLineSpacing();
				recLineWidth = posPrinterDriver.getRecLineWidth();
				recLinesToPaperCut = posPrinterDriver.getRecLinesToPaperCut();
				recLineHeight = posPrinterDriver.getRecLineHeight();

				System.out.println("Supported Character widths: "
						+ recLineChars);
				try {
					posPrinterDriver.printNormal(PTR_S_RECEIPT,
							"Supported Character widths: " + recLineChars
									+ "\r\n");
				} catch (JposException j) {
					System.out
							.println("There is an error while printing. Please note the error.");
					pressEnter();
					j.printStackTrace();
				}
				System.out.println("Default line spacing: " + recLineSpacing);
				try {
					posPrinterDriver.printNormal(PTR_S_RECEIPT,
							"Default line spacing: " + recLineSpacing + "\r\n");
				} catch (JposException j) {
					System.out
							.println("There is an error while printing. Please note the error.");
					pressEnter();
					j.printStackTrace();
				}
				System.out.println("Default line width: " + recLineWidth);
				try {
					posPrinterDriver.printNormal(PTR_S_RECEIPT,
							"Default line width: " + recLineWidth + "\r\n");
				} catch (JposException j) {
					System.out
							.println("There is an error while printing. Please note the error.");
					pressEnter();
					j.printStackTrace();
				}
				System.out.println("Default lines to paper cut: "
						+ recLinesToPaperCut);
				try {
					posPrinterDriver.printNormal(PTR_S_RECEIPT,
							"Default lines to paper cut: " + recLinesToPaperCut
									+ "\r\n");
					// Blank line separates the metrics from the height test.
					posPrinterDriver.printNormal(PTR_S_RECEIPT, "\r\n");
				} catch (JposException j) {
					System.out
							.println("There is an error while printing. Please note the error.");
					pressEnter();
					j.printStackTrace();
				}
				int lineHeight = recLineHeight;
				int lineWidth = recLineWidth;

				// Test double line height
				lineHeight = 2 * lineHeight;
				try {
					posPrinterDriver.setRecLineHeight(lineHeight);
				} catch (JposException j) {
					System.out
							.println("There is an error setting the line height. Please note the error.");
					pressEnter();
					j.printStackTrace();
				}
				// Reading the height back detects a service that accepts the setter but keeps
				// another value; a failed setter also leads to the escape branch, because the
				// value read then differs.
				if (lineHeight == posPrinterDriver.getRecLineHeight()) {
					System.out.println("Double Height " + lineHeight);
					try {
						posPrinterDriver.printNormal(PTR_S_RECEIPT,
								"Double Height " + lineHeight + "\r\n");
					} catch (JposException j) {
						System.out
								.println("There is an error while printing. Please note the error.");
						pressEnter();
						j.printStackTrace();
					}
				} else {
					System.out
							.println("ERROR - setRecLineHeight method is ineffective. Using escape characters.");
					try {
						posPrinterDriver
								.printNormal(PTR_S_RECEIPT,
										"ERROR - setRecLineHeight method is ineffective. Using escape characters.\r\n");
					} catch (JposException j) {
						System.out
								.println("There is an error while printing. Please note the error.");
						pressEnter();
						j.printStackTrace();
					}
					System.out.println("Printing Double High");
					try {
						// Each size change is printed on its own line and followed by setNormal,
						// so the next line starts in normal mode.
						posPrinterDriver.printNormal(PTR_S_RECEIPT,
								setDoubleHigh + "Double High\r\n");
					} catch (JposException j) {
						System.out
								.println("There is an error while printing. Please note the error.");
						pressEnter();
						j.printStackTrace();
					}
					System.out.println("Returning to normal");
						try {
							posPrinterDriver.printNormal(PTR_S_RECEIPT,
									setNormal + "Returning to normal\r\n");
						} catch (JposException j) {
							System.out
									.println("There is an error while printing. Please note the error.");
							pressEnter();
							j.printStackTrace();
						}

						System.out.println("Printing Double Wide");
						try {
							posPrinterDriver.printNormal(PTR_S_RECEIPT,
									setDoubleWide + "Double Wide\r\n");
						} catch (JposException j) {
							System.out
									.println("There is an error while printing. Please note the error.");
							pressEnter();
							j.printStackTrace();
						}

						System.out.println("Returning to normal");
						try {
							posPrinterDriver.printNormal(PTR_S_RECEIPT,
									setNormal + "Returning to normal\r\n");
						} catch (JposException j) {
							System.out
									.println("There is an error while printing. Please note the error.");
							pressEnter();
							j.printStackTrace();
						}

						System.out.println("Printing Double wide and high");
						try {
							posPrinterDriver.printNormal(PTR_S_RECEIPT,
									setDoubleHighAndWide
											+ "Double wide and high\r\n");
						} catch (JposException j) {
							System.out
									.println("There is an error while printing. Please note the error.");
							pressEnter();
							j.printStackTrace();
						}

						System.out.println("Returning to normal");
						try {
							posPrinterDriver.printNormal(PTR_S_RECEIPT,
									setNormal + "Returning to normal\r\n");
							posPrinterDriver.printNormal(PTR_S_RECEIPT, "\r\n");
						} catch (JposException j) {
							System.out
									.println("There is an error while printing. Please note the error.");
							pressEnter();
							j.printStackTrace();
						}

					System.out.println();
					System.out
							.println("End of receipt printer text capabilities testing");
					System.out.println();
				} //else
				// Restores the height saved in recLineHeight; skipped if an unguarded call above
				// threw.
				posPrinterDriver.setRecLineHeight(recLineHeight);
			} catch (Throwable t) {
				t.printStackTrace();
			}

		} else {
			System.out.println("There is no Receipt Printer");
			System.out.println();
		}

	}

	/**
	 * Prints three symbologies on the receipt through barcodeWrap, each with sample data of the
	 * length its symbology uses: 13 digits for EAN13, 8 for EAN8 and 12 for UPC-A.
	 */
	private void testRecBarcode() {
		int printer = PTR_S_RECEIPT;
		if (canRecBarCode) {
			System.out.println("Testing: Barcode");
			barcodeWrap("EAN13", printer, PTR_BCS_EAN13, "0123456789012");
			barcodeWrap("EAN8", printer, PTR_BCS_EAN8, "01234567");
			barcodeWrap("UPCA", printer, PTR_BCS_UPCA, "012345678901");
			System.out.println("End of barcode testing");
			System.out.println();
		} else {
			System.out.println("Printer cannot print barcode");
			System.out.println();
		}
	}// private void testRecBarcode()

	/**
	 * Prints one symbology three times on the given station: centred without human-readable text,
	 * left-aligned with text above and right-aligned with text below, each preceded by a caption
	 * line and followed by a blank line. Height and width are passed as 100 for every placement.
	 * The first JposException stops the remaining placements for this symbology only; the caller
	 * goes on with the next one.
	 */
	private void barcodeWrap(String message, int printer, int style,
			String barcode) {
		try {
			System.out.println(message);
			posPrinterDriver.printNormal(printer, message + ", center, no text, barcode:" + barcode + "\r\n");
			posPrinterDriver.printBarCode(printer, barcode, style, 100, 100,
					PTR_BC_CENTER, PTR_BC_TEXT_NONE);
			posPrinterDriver.printNormal(printer, "\r\n");

			System.out.println("EAN13, left, text above, barcode:" + barcode);
			posPrinterDriver.printNormal(printer, message
					+ ", left, text above, barcode:" + barcode + "\r\n");
			posPrinterDriver.printBarCode(printer, barcode, style, 100, 100,
					PTR_BC_LEFT, PTR_BC_TEXT_ABOVE);
			posPrinterDriver.printNormal(printer, "\r\n");

			System.out.println("EAN13, right, text below, barcode:" + barcode);
			posPrinterDriver.printNormal(printer, message
					+ ", right, text below, barcode:" + barcode + "\r\n");
			posPrinterDriver.printBarCode(printer, barcode, style, 100, 100,
					PTR_BC_RIGHT, PTR_BC_TEXT_BELOW);
			posPrinterDriver.printNormal(printer, "\r\n");
		} catch (JposException t) {
			System.out
					.println("There is a problem printing the barcode. Please note the error");
			pressEnter();
			t.printStackTrace();
		}
	}

	/**
	 * Cuts at 20, 50, 90 and 100 percent, each after its own caption, so partial and full cuts can
	 * be compared on paper.
	 */
	private void testPaperCut() {
		if (canRecPapercut) { // Test if the paper cut ability exist
			System.out.println("Testing:  cut paper ability");
			cut(20);
			cut(50);
			cut(90);
			cut(100);
			System.out.println("End of cut paper testing");
			System.out.println();
		} else {
			System.out.println("There is no paper cutting capability");
			System.out.println();
		}
	}

	/**
	 * Prints a caption, feeds blank lines so the caption clears the cutter, then cuts with the
	 * given percentage. The loop starts at 1, so it feeds recLinesToPaperCut + 3 lines; for
	 * example 10 lines to the cutter gives 13 feeds, and 0 gives 3.
	 */
	private void cut(int percentage) {

		try {
			System.out.println("Cutting " + percentage + " percent");
			posPrinterDriver.printNormal(PTR_S_RECEIPT, "Cutting " + percentage
					+ " percent\r\n");
			for (int i = 1; i < recLinesToPaperCut + 4; i++) {

				posPrinterDriver.printNormal(PTR_S_RECEIPT, "\r\n");
			}
			posPrinterDriver.cutPaper(percentage);
		} catch (JposException t) {
			System.out
					.println("There is a problem cutting the paper. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
	}

	/**
	 * Reports the current character set, prints five sample strings with their labels, then walks
	 * the service's comma-separated character set list, selecting each set and printing a fixed
	 * run of codes before restoring the original set. An error for one sample or one set is
	 * reported and the loop goes on; a failure reading or restoring the set ends the method
	 * through the outer catch.
	 */
	private void testCharacterSet(int printer) {
		// Test a few characters
		System.out.println("Testing: Character Sets");
		
		// The local characterSet hides the field of the same name and holds the set that is
		// restored at the end.
		try {
		    // Get the character set
			int characterSet =  posPrinterDriver.getCharacterSet();
			
			// Check the current character set
			if (characterSet == PTR_CS_ASCII) System.out.println("Current code page: The character set supports ASCII");
			if (characterSet == PTR_CS_ANSI) System.out.println("Current code page: The character set supports ANSI");
			// The range tests are exclusive, so 101, 199, 400 and 990 themselves, like any value
			// outside both ranges, print only the raw number below.
			if (characterSet > 101 && characterSet < 199)System.out.println("Current code page: Device-specific character shet that do not match a code page or the ASCII or ANSI character set");
			if (characterSet > 400 && characterSet < 990)System.out.println("Current Code page, matches one of the standard values");
			System.out.println("Current Codepage: "+characterSet);
			
		    // The test characters
		    String[] testString = {
					"\u2514\u2534\u252c\u251c\u2500\u253c\u255e\u255f",
					"\u00c0\u00d0\u00e0\u00f0\u00ca\u00da\u00ea\u00fa",
					"\uFF71\uFF68\uFF73\uFF74\u30A2\u30A4\u30A6\u30A8",
					"#$\u00A2\u00A3\u00A5\u20A3\u20A7\u20AC",
					"#$\u00A2\u00A3\u00A5\u20A3\u20A7\u20AC" };
			// testString, description and charSets are parallel arrays read with the same index,
			// so all three must keep the same length and order.
			String[] description = {
					"Character set 437 (MSDOS box chars)",
					"Character set 850 (Accented chars)",
					"Character set 932 (Japanese Kana)",
					"Character set 999 (ANSI standard)",
					"Character set 858 (Euro symbol)" };
			int[] charSets = { 437, 850, 932, 999, 858 };

			System.out.println("Testing some characters");
			for (int i = 0; i < charSets.length; i++) { // Test some of the character sets
				try {
					System.out.println("Character set:"	+ charSets[i]);
					posPrinterDriver.printNormal(printer, "Character Set: "
							+ charSets[i] + "\r\n");
					System.out.println("Character description:"+ description[i]);
					posPrinterDriver.printNormal(printer,
							"Character description: " + description[i]
									+ "\r\n");
					System.out.println("Test String:" + testString[i]);
					posPrinterDriver.printNormal(printer, testString[i]	+ "\r\n");
				} catch (JposException t) {
					System.out.println("There is an error printing one of the characters."
									+ "The character set is "
									+ charSets[i]
									+ "Please note the error.");
					pressEnter();
					t.printStackTrace();
				}
			} // for loop
			
		// Now test all the possible character sets
			System.out.println("Now testing the complete possible characters");

			String s = new String();
			// The list is split on commas only, so each token must be a plain integer without
			// spaces; a token Integer.valueOf cannot parse throws NumberFormatException, which
			// neither catch here handles.
			StringTokenizer st = new StringTokenizer(posPrinterDriver.getCharacterSetList(), ",");
			// countTokens is taken once, so the loop calls nextToken exactly as many times as
			// there are tokens.
			int l = st.countTokens();
			int j = 0;
			
			for (int i = 0; i<l; i++){
				s = st.nextToken();
				j = Integer.valueOf(s);
				try {
					posPrinterDriver.setCharacterSet(j);
					posPrinterDriver.printNormal(printer, "Character set "+j+"\r\n");
					// Build a string of the printable characters
					String thisstring = "";
					// Codes 28 to 126 and 161 to 255 are appended, 99 plus 95 giving 194
					// characters printed under each selected set.
					for (int m=28; m < 127; m++)
						thisstring = thisstring + (char) m;
					for (int m=161; m < 256; m++)
						thisstring = thisstring + (char) m;
					
					
					posPrinterDriver.printNormal(printer, thisstring+"\r\n");
				} catch (JposException m) {
					System.out.println("ERROR: Cannot print character set "+j+". Please note the error.");
					pressEnter();
					m.printStackTrace();
				}
				
				
			}
			// Restores the set read at the start; skipped if getCharacterSetList or another
			// unguarded call threw.
			posPrinterDriver.setCharacterSet(characterSet);
		} catch (JposException t) {
			t.printStackTrace();
		}
		System.out.println("Printing the lot of the character set");
		System.out.println("End of Character Sets test");
	}// private void testCharacterSet()

	/**
	 * Tries right 90, left 90 and 180 degree rotation on the given station, each with its own
	 * catch so one unsupported rotation does not stop the next, then returns to normal rotation.
	 * Only that final return to normal is covered by the outer catch alone.
	 */
	private void testRotatePrint(int printer) {
		try {
			System.out
					.println("Testing: Rotate Printing on Receipt Printer");
			System.out.println("Rotating 90 deg right");
			try {
				posPrinterDriver
						.rotatePrint(printer, PTR_RP_RIGHT90);
				posPrinterDriver.printNormal(printer,
						"Rotating 90 deg right");
			} catch (JposException j) {
				System.out
						.println("There is a problem in rotating 90 deg right. Please note the error.");
				pressEnter();
				j.printStackTrace();
			}

			System.out.println("Rotating 90 deg left");
			try {
				posPrinterDriver
						.rotatePrint(printer, PTR_RP_LEFT90);
				posPrinterDriver.printNormal(printer,
						"Rotating 90 deg left");
			} catch (JposException j) {
				System.out
						.println("There is a problem in rotating 90 deg left. Please note the error.");
				pressEnter();
				j.printStackTrace();

			}
			System.out.println("Rotating upside down");
			try {
				posPrinterDriver
						.rotatePrint(printer, PTR_RP_ROTATE180);
				posPrinterDriver.printNormal(printer,
						"Rotating upside down");
			} catch (JposException j) {
				System.out
						.println("There is a problem in rotating upside down. Please note the error.");
				pressEnter();
				j.printStackTrace();
			}
			System.out.println("Rotating back to normal");
			posPrinterDriver.rotatePrint(printer, PTR_RP_NORMAL);
			System.out.println("End of Rotate printing testing");
			System.out.println();
		} catch (JposException t) {
			t.printStackTrace();
		}
	}// Utility method

	/**
	 * Runs only if the chosen station reports bitmap support. A menu picks one of five test image
	 * files by bare name, registers it as bitmap 1 with setBitmap and prints it with printBitmap
	 * using PTR_BM_ASIS width and centre alignment. Choice 6 or any unlisted number leaves the
	 * menu through the labelled break. The choice is parsed here without a NumberFormatException
	 * catch, so a non-numeric line or end of input throws into the outer catch, which also ends
	 * the test.
	 */
	private void testBitmap(int printer) {
		System.out.println("Testing: Bitmap Capability");

		boolean canprint = false;

		if ((printer == PTR_S_RECEIPT && canRecBitmap)
				|| (printer == PTR_S_SLIP && canSlpBitmap)) canprint = true;

		// For printing slip bitmap, it may be necessary to insert the slip first!

		if (canprint) {
			try {
				// Select
				String filename = "";

				String input = "0";
				int intinput = 0;
				// The label lets the default case leave the loop from inside the switch.
				menu: while (input != "6") {
					System.out.println("1) Bitmap");
					System.out.println("2) PNG");
					System.out.println("3) Jpeg");
					System.out.println("4) Tif ");
					System.out.println("5) Gif");
					System.out.println("6) Exit");
					BufferedReader in = stdin;
					try {
						input = in.readLine();
					} catch (IOException e) {
						System.out.println(e);
					}
					intinput = Integer.valueOf(input);
					switch (intinput) {
					case 1:
						filename ="testlogo.bmp";
						break;
					case 2:
						filename ="testlogo.png";
						break;
					case 3:
						filename ="testlogo.jpg";
						break;
					case 4:
						filename ="testlogo.tif";
						break;
					case 5:
						filename ="testlogo.gif";
						break;
					default:
						break menu;
					} // switch
					System.out.println("Printing " + filename);
					
					// A setBitmap failure throws into the outer catch and ends the whole bitmap
					// test, while a printBitmap failure is reported and the menu continues.
					posPrinterDriver.setBitmap(1, printer, filename, PTR_BM_ASIS, PTR_BM_CENTER);

					if (intinput != 6) {
						try {
							posPrinterDriver.printBitmap(printer, filename, PTR_BM_ASIS,
									PTR_BM_CENTER);
						} catch (JposException j) {
							System.out
									.println("There is a problem in rotating 90 deg right. Please note the error.");
							pressEnter();
							j.printStackTrace();
						}
					} //if
				}// while
			} // try
			catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("End of the printer bitmap testing");
		} // if
		else {
			System.out.println("Printer cannot print bitmap");
		}
	}// private void testBitmap()

	/**
	 * Starts slip insertion and waits for the operator. The boolean parameter is a copy, so its
	 * assignments never reach the caller; the outcome is left in slipInsertStatus instead. A
	 * beginInsertion that returns while the sensor still shows empty loops and calls
	 * beginInsertion again, so the method blocks until a slip is seen or a non-timeout error
	 * occurs.
	 */
	private void slipInsertBegin(boolean status) {
		System.out.println("Inserting the slip");
		status = true;
		slipInsertStatus = true;
		while (true) {
			try {
				// Waits up to 1000 ms per attempt. The loop ends when the slip sensor reports a
				// slip or after printing an error other than a timeout; timeouts are retried.
				posPrinterDriver.beginInsertion(1000);
				// getSlpEmpty returning false means the sensor sees a slip.
				if (!posPrinterDriver.getSlpEmpty()) {
					// Slip is inserted, break out of the loop
					break;
				}// if
			} catch (JposException e) {
				// Retry on timeout (112), report any other error
				if (e.getErrorCode() != JposConst.JPOS_E_TIMEOUT) {
					e.printStackTrace();
					status = false;
					slipInsertStatus = false;
					break;
				}// if
			}// catch
		}// while

	}// private void slipInsertBegin()

	/**
	 * Ends insertion mode after slipInsertBegin has seen a slip; callers call it only when
	 * slipInsertStatus is true. A failure is printed only, since the status assignment stays
	 * local.
	 */
	private void slipInsertEnd(boolean status) {
		System.out.println("Inserting the slip ends");
		status = true;
		try {
			posPrinterDriver.endInsertion();
		} catch (JposException e) {
			e.printStackTrace();
			status = false;
		}// catch

	}// private void slipInsert()

	/**
	 * Counterpart of slipInsertBegin for removal, looping until the sensor reports the slip gone.
	 * It has no result field; a timeout only sets the local status copy before the retry.
	 */
	private void slipRemoveBegin(boolean status) {
		System.out.println("Removing the slip");
		status = true;
		while (true) {
			try {

				// Waits up to 5000 ms per attempt. The loop ends when the sensor reports the slip
				// gone or after printing an error other than a timeout; timeouts are retried.
				posPrinterDriver.beginRemoval(5000);
				if (posPrinterDriver.getSlpEmpty()) {
					// Slip is removed, break out of the loop
					break;
				}// if
			} catch (JposException e) {

				// 112 is JPOS_E_TIMEOUT in jpos.JposConst
				if (e.getErrorCode() != JposConst.JPOS_E_TIMEOUT)
				{
					e.printStackTrace();
					break;
				}// if
				status = false;
			}// catch
		}// while

	}// private void slipRemoveBegin()

	/**
	 * Ends removal mode; called right after slipRemoveBegin, even when insertion failed.
	 */
	private void slipRemoveEnd(boolean status) {
		System.out.println("Removing the slip ends");
		status = true;
		try {
			posPrinterDriver.endRemoval();
		} catch (JposException e) {
			e.printStackTrace();
			status = false;
		}

	}// private void slipRemoveEnd()

	// Slip test methods: each inserts the slip, prints on it, then waits
	// until the slip is removed

	// Print method used to print default text
	private void testSlipPrinting() {
		// Order: insert and wait, end insertion only if a slip was seen, print one line rotated by
		// 90 degrees when supported and turn back, run the rotation and character set tests on the
		// slip, and finally remove. Removal runs even when insertion failed.
		System.out.println("Printing mudane things on the slip printer");
		boolean status = true;

		// Insert and print on the slip
		slipInsertBegin(status);
		// The value passed to slipInsertBegin is a copy, so the result is read back from the
		// field.
		status = slipInsertStatus;
		if (status)
			slipInsertEnd(status);

		if (status) {
			System.out.println("Testing default printing");
			try {

				// If the slip printer can rotate, then rotate
				if (canSlpLeft90)
					posPrinterDriver.rotatePrint(PTR_S_SLIP,
							PTR_RP_LEFT90);
				else if (canSlpRight90)
					posPrinterDriver.rotatePrint(PTR_S_SLIP,
							PTR_RP_RIGHT90);

				posPrinterDriver.printNormal(PTR_S_SLIP,
						"Testing default printing\r\n");
				if (canSlpLeft90 || canSlpRight90) // if it has rotated, return
													// it to normal position
					posPrinterDriver.rotatePrint(PTR_S_SLIP,
							PTR_RP_NORMAL);
			} catch (JposException e) {
				e.printStackTrace();
			}

			// Runs the rotation test on the slip while the slip is still inserted.
			testRotatePrint(PTR_S_SLIP);

			testCharacterSet(PTR_S_SLIP);

		}

		// Now remove the slip

		slipRemoveBegin(status);
		slipRemoveEnd(status);

	}// private void testSlipPrinting()

	/**
	 * Unlike testSlipPrinting, testBitmap runs on the slip station whether or not insertion
	 * succeeded; only endInsertion depends on the status.
	 */
	private void testSlipBitmap() {
		boolean status = true;
		// Insert and print on the slip
		slipInsertBegin(status);
		status = slipInsertStatus;
		if (status)
			slipInsertEnd(status);

		// Perform tests to printer and handle printer output
		testBitmap(PTR_S_SLIP);

		// Now remove the slip
		slipRemoveBegin(status);
		slipRemoveEnd(status);

	}// private void testSlipBitmap()

	/**
	 * Same three symbologies as testRecBarcode but on the slip station; no slip is inserted or
	 * removed here, unlike the other slip tests.
	 */
	private void testSlipBarcode() {
		int printer = PTR_S_SLIP;
		if (canSlpBarCode) {
			System.out.println("Testing: Barcode");
			barcodeWrap("EAN13", printer, PTR_BCS_EAN13, "0123456789012");
			barcodeWrap("EAN8", printer, PTR_BCS_EAN8, "01234567");
			barcodeWrap("UPCA", printer, PTR_BCS_UPCA, "012345678901");
			System.out.println("End of barcode testing");
			System.out.println();
		} else {
			System.out.println("Printer cannot print barcode");
			System.out.println();
		}
	}// private void testSlipBarcode()

	/**
	 * Slip submenu, offered only when a slip station was reported. Choices 1 to 5 run a test and
	 * continue to the menu; 4 and 5 wrap testSlipPrinting in slip letter quality or async mode,
	 * switched back off afterwards unless the call that turns it on throws. Unparseable input maps
	 * to 6 and, like any unlisted number, ends the submenu.
	 */
	private void testSlipPrinter() {
		boolean status;
		status = true;
		String input = "0";
		int intinput = 0;

		// Test the slip printer

		if (canSlpPresent) {

			while (input != "6") {
				System.out.println("Slip printer testing:");
				System.out.println("1) Standart print testing");
				System.out.println("2) Bitmap testing");
				System.out.println("3) Barcode testing");
				System.out.println("4) High letter quality standard print testing ");
				System.out.println("5) Async mode standard print testing");
				System.out.println("6) Exit");

				BufferedReader in = stdin;

				// Read a line and process the command
				try {
					input = in.readLine();
				} catch (IOException e) {
					System.out.println(e);
				}

				try {
					intinput = Integer.valueOf(input);
				} catch (NumberFormatException e) {
					intinput = 6;
				}

				// Choices 1 to 5 use continue; any other number, a non-numeric line or end of input
				// breaks out of the switch and then the loop.
				switch (intinput) {
				case 1:

					testSlipPrinting();
					System.out.println("Finished testslipprinting");

					continue;
				case 2:

					testSlipBitmap();
					System.out.println("Finished slipbitmap");

					continue;
				case 3:

					testSlipBarcode();
					System.out.println("Finished slipbarcode");

					continue;
				case 4:
					System.out
							.println("Starting high letter quality mode printing testing");
					try {
						posPrinterDriver.setSlpLetterQuality(true);
						testSlipPrinting();
						posPrinterDriver.setSlpLetterQuality(false);
					} catch (JposException e) {
						e.printStackTrace();
					}
					System.out.println("Finished high letter quality mode printing testing");
					continue;
				case 5:

					System.out.println("Starting async mode printing testing");
					try {
						posPrinterDriver.setAsyncMode(true);
						testSlipPrinting();
						posPrinterDriver.setAsyncMode(false);
					} catch (JposException e) {
						e.printStackTrace();
					}
					System.out.println("Finished async mode printing testing");
					continue;

				default:
					break;
				}// switch

				// Any other choice ends the slip testing
				break;

			}// while

			System.out.println("End of the slip printer testing");
		} else
			System.out.println("There is no slip printer");

	}// Slip printer testing

	/**
	 * Blocks until the operator enters a line, so an error message stays visible before the stack
	 * trace that callers print next; the line is discarded and an IOException ignored. At end of
	 * input readLine returns null at once, so there is no pause.
	 */
	private void pressEnter() {
		String input = "0";
		System.out.println("Press Enter to continue");
		BufferedReader in = stdin;
		try {
			input = in.readLine();
		} catch (IOException e) {
			;
		}
		;
	}// private void pressEnter()
}
