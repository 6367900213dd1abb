/*
 * Drives a fiscal printer service from a window: one button prints non-fiscal text, one prints a
 * fiscal receipt, and one prints the text on an inserted slip. The text, repeat count and price
 * come from the three text fields and are read again on each click. After the window is shown the
 * control is opened, claimed, enabled and reset, and then prints its physical device name on a
 * non-fiscal receipt. The receipt actions run on the AWT event thread. The slip action runs on a
 * separate thread with this object as its Runnable, and the Cancel dialog talks to that thread
 * through the volatile cancelled flag.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.io.UnsupportedEncodingException;

import jpos.FiscalPrinterConst;
import jpos.FiscalPrinterControl13;
import jpos.JposException;

import uk.co.calvanex.system.device.ServiceFactory;

public class FiscalPrinter extends BasicTest implements FiscalPrinterConst, Runnable {
  
  FiscalPrinterControl13 fiscalPrinterDriver;
  TextField field = new TextField(20);
  TextField tcount = new TextField(3);
  TextField tprice = new TextField(6);
  Button slipButton;
  /**
   * Written by the Cancel button on the AWT thread and read by the slip thread's wait loop, hence
   * volatile.
   */
  volatile boolean cancelled;
  
  public static void main(String[] args) {
    try {
      Beans.setDesignTime(true);
      FiscalPrinter instance = new FiscalPrinter();
      // The first argument, if given, replaces the simulator service name.
      instance.process(args.length > 0 ? args[0] : "uk.co.calvanex.system.devsim.FiscalPrinter");
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }
  
  private void process(String name) throws JposException, UnsupportedEncodingException {
    
    field.setText("Hello world");
    tcount.setText("1");
    tprice.setText("123.45");
    Button button0 = new Button("Print Non-fiscal");
    button0.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // If the repeat count is not a number, parseInt throws before beginNonFiscal, so nothing
        // is printed and the error is only logged.
        int count = 1;
        try {
          count = Integer.parseInt(tcount.getText());
          fiscalPrinterDriver.beginNonFiscal();
          // Prints the text count times, each time with a CRLF. A count of zero or less prints no
          // lines but still opens and closes the non-fiscal section.
          for(;count > 0;count--) {
            fiscalPrinterDriver.printNormal(FPTR_S_RECEIPT, field.getText() + "\r\n");
          }
          fiscalPrinterDriver.endNonFiscal();
        }
        catch(Throwable t) {
          t.printStackTrace();
        }
      }
    });
    Button button1 = new Button("Print Fiscal");
    button1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int count = 1;
        try {
          count = Integer.parseInt(tcount.getText());
          // The price is scaled by 10000 before it is passed to the control, so "123.45" becomes
          // 1234500. Any digits beyond the fourth decimal place are rounded away.
          long price = Math.round(Double.valueOf(tprice.getText()).doubleValue() * 10000);
          // Each item line is printed with quantity 1 and the same scaled price. Subtotal and
          // total are count times that price, so a count of 2 at 123.45 gives 2469000.
          fiscalPrinterDriver.beginFiscalReceipt(true);
          for(int i = 0;i < count;i++) {
            fiscalPrinterDriver.printRecItem(field.getText(), price, 1, 0, price, "");
          }
          fiscalPrinterDriver.printRecSubtotal(count * price);
          // The amount tendered equals the total, so no change is due.
          fiscalPrinterDriver.printRecTotal(count * price, count * price, "payment");
          fiscalPrinterDriver.endFiscalReceipt(false);
        }
        catch(Throwable t) {
          t.printStackTrace();
        }
      }
    });
    slipButton = new Button("Print Slip");
    slipButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Disabled so that only one slip thread runs at a time. run enables it again after
        // printSlip returns or throws.
        slipButton.setEnabled(false);
        new Thread(FiscalPrinter.this).start();
      }
    });
    
    setLayout(new GridLayout(0, 2));
    add(new Label("Text to print: ", 2));
    add(field);
    add(new Label("Repeat count: ", 2));
    add(tcount);
    add(new Label("Price: ", 2));
    add(tprice);
    add(button0);
    add(button1);
    add(slipButton);
    
    pack();
    show();
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // The control is opened only after the window is visible. A failure from here on propagates to
    // main and leaves the window without a working control.
    fiscalPrinterDriver
      = (FiscalPrinterControl13)ServiceFactory.openControl(name, "FiscalPrinter");
    fiscalPrinterDriver.addDirectIOListener(this);
    fiscalPrinterDriver.addErrorListener(this);
    fiscalPrinterDriver.addOutputCompleteListener(this);
    fiscalPrinterDriver.addStatusUpdateListener(this);
    fiscalPrinterDriver.claim(1000);
    fiscalPrinterDriver.setDeviceEnabled(true);
    // The reset happens before any document is started. The name line that follows is the first
    // output of each run.
    fiscalPrinterDriver.resetPrinter();
    fiscalPrinterDriver.beginNonFiscal();
    fiscalPrinterDriver.printNormal(FPTR_S_RECEIPT, fiscalPrinterDriver.getPhysicalDeviceName() + "\r\n");
    fiscalPrinterDriver.endNonFiscal(); 
  }
  
  /**
   * Body of the slip thread. Whatever way printSlip ends, the finally block enables the Print Slip
   * button again, even for unchecked errors such as a bad repeat count.
   */
  public void run() {
    try {
      printSlip();
    }
    catch(JposException e) {
      e.printStackTrace();
    }
    finally {
      slipButton.setEnabled(true);
    }
  }
  
  /**
   * Shows an Insert slip dialog and polls for a slip until one is present or Cancel is pressed. It
   * then prints the text as repeated fiscal document lines, asks for the slip to be removed and
   * waits until it is gone.
   */
  void printSlip() throws JposException {
    // Read once before waiting, so changes to the count during the wait have no effect.
    int lines = Integer.parseInt(tcount.getText());
    cancelled = false;
    Button button = new Button("Cancel");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelled = true;
      }
    });
    Dialog dialog = new Dialog(FiscalPrinter.this, "Insert slip");
    dialog.add(button);
    dialog.pack();
    dialog.show();
    // Keep waiting for a slip until one is inserted or the user cancels
    do {
      try {
        fiscalPrinterDriver.beginInsertion(1000);
        if(fiscalPrinterDriver.getSlpEmpty()) {
          continue;
        }
      }
      catch(JposException e) {
        // Only a timeout is treated as waiting; any other error leaves printSlip at once.
        if(e.getErrorCode() != JPOS_E_TIMEOUT) {
          throw e;
        }
        continue;
      }
      // Reached only when a slip is present. The insertion mode is ended before the document is
      // begun.
      dialog.dispose();
      fiscalPrinterDriver.endInsertion();
      fiscalPrinterDriver.beginFiscalDocument(1234500);
      for(int count = lines;count > 0;count--) {
        fiscalPrinterDriver.printFiscalDocumentLine(field.getText());
      }
      fiscalPrinterDriver.endFiscalDocument();
      dialog = new Dialog(FiscalPrinter.this, "Remove slip");
      dialog.add(new Label("Remove slip"));
      dialog.pack();
      dialog.show();
      // Polls in 5000 ms steps until the station reports empty. Cancel is not checked here, so
      // this loop waits until the slip is removed.
      while(true) {
        try {
          fiscalPrinterDriver.beginRemoval(5000);
          if(!(fiscalPrinterDriver.getSlpEmpty())) {
            continue;
          }
        }
        catch(JposException e) {
          if(e.getErrorCode() != JPOS_E_TIMEOUT) {
            throw e;
          }
          continue;
        }
        break;
      }
      dialog.dispose();
      fiscalPrinterDriver.endRemoval();
      // Returning here skips the endInsertion call meant for the cancelled path.
      return;
    } while(!cancelled);
    // Cancelled path: insertion mode was begun but no slip was found.
    dialog.dispose();
    try {
      fiscalPrinterDriver.endInsertion();
    }
    catch(JposException e) {
      // An extended error with the slip-empty code fits this path, since no slip was inserted, so
      // only that error is ignored.
      if(e.getErrorCode() != JPOS_E_EXTENDED
        || e.getErrorCodeExtended() != JPOS_EFPTR_SLP_EMPTY) {
        throw e;
      }
    }
  }
  
  private String convert(String data, String codePage) throws UnsupportedEncodingException {
    // The deprecated String(byte[], int) constructor with high byte 0 turns each encoded byte into
    // a char from 0 to 255. The result carries the code page's byte values rather than the
    // original characters.
    return new String(data.getBytes(codePage), 0);
  }
  
  // The window is being closed
  protected void processWindowEvent(WindowEvent e) {
    // Only the closing event is handled; a failing close is printed and the process still exits.
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      try {
        fiscalPrinterDriver.close();
      }
      catch(Throwable t) {
        t.printStackTrace();
      }
      System.exit(0);
    }
  }
  
}
