/*
 * Turns printer events into output jobs for each station and queues them on a FIFO as context/job
 * pairs, which a separate print thread prints. printNotification builds the jobs with createJobs,
 * merges shareable neighbouring jobs in pairJobs and queues the rest in queueJobs; for slip work
 * it then calls waitForOutstandingPrinting. The print thread in run groups consecutive jobs with
 * equal contexts, executes them and reports PrinterExceptions to listeners. endOfLine counts slip
 * lines and ejects the slip at slipMaxLines. doInsertionOrRemoval resets that count after each
 * completed insertion and can feed initialLinesToFeed blank lines, with reinsertSlipMessage
 * linking an eject to the next insertion prompt.
 */
package com.fendania.system.device;

import com.fendania.system.iface.IPOSPrinter;

import java.util.Enumeration;
import java.util.Vector;

import jpos.JposException;
import jpos.POSPrinterConst;

import uk.co.calvanex.system.engine.MessageBoxDialog;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.iface.IOutputDeviceEx;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.IPrintSize;
import uk.co.calvanex.system.iface.IPrinterErrorListener;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.Fifo;

/**
 * POSPrinter Device for Receipt, Journal and Slip print jobs.
 * Adds slip line counting, ejection at a maximum line count and advancing of a newly inserted slip.
 */
public class POSPrinter extends uk.co.calvanex.system.device.POSPrinter  implements IPOSPrinter, IOutputDeviceEx, POSPrinterConst, IPrintSize {

    /**
     * Slip line limit; endOfLine ejects once slipLineCount reaches it, and a value of 0 or less
     * turns the limit off.
     */
    private int slipMaxLines = 30;
    /**
     * Lines printed on the current slip, advance lines included; set to 0 after each completed
     * insertion.
     */
    private int slipLineCount = 0;
    /**
     * When set, a completed insertion feeds initialLinesToFeed blank lines, and an eject at the
     * limit marks the next insertion prompt as a reinsert.
     */
    private boolean shouldAdvanceNextSlipPrint = false;
    /**
     * Number of empty lines advanceSlip prints; each one also adds one to slipLineCount.
     */
    private int initialLinesToFeed = 11;
    
    //Set when the slip was ejected at its line limit, so the next insertion asks for a reinsert
    boolean reinsertSlipMessage = false;
    
  
  /**
   *  Queues the jobs for the event and, for a slip job, waits until printing has finished
   */  
  @Override
  public synchronized void printNotification(PrinterEvent event) {
    // One slot per station index 0..2, null where that station gets no job.
    IOutputJob[] job = createJobs(event);
    // Checked before pairing, so a slip job merged with a neighbouring station still causes the
    // wait.
    boolean slip = job[SLIP] != null;
    pairJobs(job);
    queueJobs(job);
    // Wakes the print thread waiting in run for printFifo to become non-empty.
    notifyAll();
    if (slip) {
      waitForOutstandingPrinting();
    }
  }


  /**
   * Pushes each remaining job with its station context; slip jobs are never buffered
   * @param job
   */
  private void queueJobs(IOutputJob[] job) {
    // Slot order fixes the FIFO order of the stations; while buffering, non-slip jobs go to
    // bufferFifo but a slip job still goes to printFifo.
    for (int i = 0; i < 3; i++) {
      if (job[i] != null) {
        Fifo fifo = buffering && i != SLIP ? bufferFifo : printFifo;
        // run pops a Context and then a job, so both pushes must stay together and in this order.
        fifo.push(new Context(deviceStation[i]));
        fifo.push(job[i]);
      }
    }
  }


  /**
   * Queues identical jobs of neighbouring stations that can share output as one job for both stations
   * @param job
   */
  private void pairJobs(IOutputJob[] job) {
    // While buffering only slot 0 is compared with slot 1; otherwise each slot i is compared with
    // (i+1)%3, so slot 2 is compared with slot 0.
    Fifo fifo = buffering ? bufferFifo : printFifo;
    for (int i = 0; i < (buffering ? 1 : 3); i++) {
      int j = (i + 1) % 3;
      // Example: equal jobs in slots 0 and 1 with canShare[0] give one Context for
      // deviceStation[0]+deviceStation[1]; clearing both slots keeps queueJobs from queueing them
      // again.
      if (canShare[i] && job[i] != null && job[i].equals(job[j])) {
        fifo.push(new Context(deviceStation[i] + deviceStation[j]));
        fifo.push(job[i]);
        job[i] = null;
        job[j] = null;
      }
    }
  }


  /**
   * Builds the output job for each enabled station used by the event
   * @param event
   * @return job[]
   */
  private IOutputJob[] createJobs(PrinterEvent event) {
    IOutputJob job[] = new IOutputJob[3];
    // A null event yields an all-null array, so nothing is queued.
    if (event == null) return job;
    for (int i =0; i< 3; i++) {
      // A station gets a job only if it exists, is enabled and the event asks for its device name.
      if (deviceExists[i] && enabled[i] && event.useDevice(deviceName[i]))
    {
            // An alias from the event overrides the format name; otherwise the printer-dependent
            // name is tried first and the plain device name is the fallback.
            if(event.getAlias() != null)
      {
        job[i] = FormatController.getOutputJob(event.getAlias(), event, langInfo[i]);
      }
      else
      {
        job[i] = FormatController.getOutputJob(printerDependentName[i], event, langInfo[i]);
        if (job[i] == null)
          job[i] = FormatController.getOutputJob(deviceName[i], event, langInfo[i]);
      }
        }
    }
    return job;
  }

  
  /**
   * raw print to the slip printer directly to get it to advance
   * @throws PrinterException 
   */
  protected void advanceSlip() throws PrinterException {
    try {
      // Each iteration prints one empty line on the slip and counts it; after a full advance
      // slipLineCount equals initialLinesToFeed.
      for (int i = 0; i < initialLinesToFeed; i++) {
        posPrinterDriver.printNormal(PTR_S_SLIP, new String(emptyLineNewline));
        slipLineCount++;
      }
    } catch (JposException e) {
      // JPOS errors go to convertError; lines already fed stay counted.
      convertError(e);
    }
  }

  /**
   * Waits for slip insertion or removal, showing the reinsert message if the slip was ejected
   * at its line limit, and advances a newly inserted slip if shouldAdvanceNextSlipPrint is set
   */
  
  protected void doInsertionOrRemoval(boolean insert) throws PrinterException {
    // Before a removal, sideways mode is switched off, rotatePrinting is called and reallyWeirdFix
    // is set, which makes endOfLine flush after every line.
    if (!insert) {
      sidewaysPrinting = false;
      rotatePrinting();
      reallyWeirdFix = true;
    }
    // The conch taken here is freed in the outer finally, on every exit path.
    getConch();
    boolean retCode = false;
    boolean canceled = false;
    boolean inserted = false;
    try {

      IMessageBox mb = null;
      // Insertion prompts offer Cancel; OK is added when the slip cannot be sensed or, for an
      // insertion, when insertListenForSlip is off, so the user confirms by hand.
      int flags = insert ? IMessageBox.CANCEL : IMessageBox.NONE;
      if (!canSenseSlip || insert && !insertListenForSlip )
      {
        flags |= IMessageBox.OK;
      }
      MessageBoxDialog mbd = null;
      // The engine's POSPrinterMessageBox support is used first, then MessageBox; if that lookup
      // or showing the message throws PosException, a local MessageBoxDialog is shown instead.
      if (interactive)
      {
        try
        {
          try {
            mb = (IMessageBox)((IPosEngine)Configuration.getConfigInfo()).getSupport("POSPrinterMessageBox", getAppletContext());
          } catch (PosException pe) {
            mb = (IMessageBox)((IPosEngine)Configuration.getConfigInfo()).
              getSupport("MessageBox", getAppletContext());
          }
          if (insert)
          {
            // The reinsert prompt is shown once and the flag cleared, so later insertions show the
            // normal insertMessage.
            if (reinsertSlipMessage)
            {
              reinsertSlipMessage = false;
              mb.showMessage( "slipReinsertMessage",
                  null,  context.title, flags, formatDirectory, false);
            }
            else
            {
              mb.showMessage(context.insertMessage,
                  null, context.title, flags, formatDirectory, false);
            }
          }
          else
          {
            mb.showMessage(context.removeMessage,
                 null, context.title, flags, formatDirectory, false);

          }

        } catch (PosException pe) {
          // The dialog's directory falls back to getName when formatDirectory is null.
          mbd = new MessageBoxDialog(this, formatDirectory == null ? getName() : formatDirectory, false,
              width, height, insert ? context.insertMessage : context.removeMessage, null, context.title,
              flags, langInfo[SLIP], audioClip);

          mbd.show();
        }
      }

        JposException caught = null;
        try {
          // Polls until the slip is confirmed, the user cancels or a JPOS error is caught,
          // sleeping 100 ms between rounds.
          while ((!retCode) && (!canceled) && (caught == null)) {
            retCode = false;
            // The printer is checked directly unless this is an interactive insertion with
            // insertListenForSlip off, where only the user's answer counts.
            if (!interactive || !insert || insert && insertListenForSlip )
            {

              try {
                retCode = checkForSlip(insert);
              } catch (JposException e) {
                caught = e;
              }
            }
            
            if (!retCode && caught == null)
            {
              if (mb != null)
              {
                // OK or YES counts as confirmation; if the slip can be sensed, the printer is
                // checked again and the prompt is shown again when it disagrees.
                int retcode = mb.getRetCode();

                retCode = ( retcode == IMessageBox.OK ||
                    retcode == IMessageBox.YES );
                if (retCode && canSenseSlip)
                {
                  try
                  {
                    retCode = checkForSlip(insert);
                                 } catch (JposException e) {
                  caught = e;
               }
                  if (!retCode)
                  {
                    mb.showMessage(insert ? context.insertMessage : context.removeMessage,
                        null, context.title, flags, formatDirectory, false);
               }
                }

              }
              else if (mbd != null)
              {
                int retcode = mbd.getRetcode();
                retCode = ( retcode == IMessageBox.OK ||
                    retcode == IMessageBox.YES );


                if (retCode && canSenseSlip)
                {
                  try
                  {
                    retCode = checkForSlip(insert);
                                 } catch (JposException e) {
                  caught = e;
               }
                  if (!retCode)
                  {
                    mbd.show();
               }
                }

              }
              else
              {
                // With no prompt at all, the loop ends after the first check even when
                // checkForSlip returned false.
                retCode = true;
              }
            }
            if (!retCode)
            {
              if (mb != null)
              {
                int retcode = mb.getRetCode();
                // CANCEL or NO from the prompt ends the wait as cancelled.
                canceled = ( retcode == IMessageBox.CANCEL ||
                    retcode == IMessageBox.NO );
              }
              else if (mbd != null)
              {
                int retcode = mbd.getRetcode();
                canceled = ( retcode == IMessageBox.CANCEL ||
                    retcode == IMessageBox.NO );
              }
              else
              {
                canceled = false;
              }
            }


            if (!retCode && !canceled) {
              try {
                Thread.sleep(100);
              } catch (InterruptedException e) {
              }
            }
            // endInsertion or endRemoval is called once the loop is about to end; a failed or
            // cancelled insertion skips endInsertion when abortInsertionOnError is set.
            if (retCode || canceled || caught != null) {

              try {
                debug(DEBUG_VERBOSE, insert ? "endInsertion()" : "endRemoval()");
                if (insert) {
                  if (retCode || !abortInsertionOnError)
                  {
                     posPrinterDriver.endInsertion();
                  }
                }
                else
                {
                   posPrinterDriver.endRemoval();
                }
              } catch (JposException e) {
                debug(DEBUG_EXCEPTION, "endInsertion/endRemoval error: " + e.toString());
                // Errors only matter once the slip was confirmed; depending on the codes, the
                // error is raised or retCode is cleared so polling continues. JPOS_E_ILLEGAL is ignored.
                if (retCode) {
                  switch (e.getErrorCode()) {
                    case JPOS_E_EXTENDED:
                       switch (e.getErrorCodeExtended()) {
                      // Example: an empty-slip error keeps an insertion polling but is raised for
                      // a removal, and a form error is the reverse.
                      case JPOS_EPTR_SLP_EMPTY:
                         if (!insert) {
                            caught = e;
                         } else retCode = false;
                         break;
                      case JPOS_EPTR_SLP_FORM:
                        if (insert) caught = e;
                        else
                        retCode = false;
                        break;
                      default: caught = e;
                   }
                   break;
                    case JPOS_E_ILLEGAL: break;
                    default: caught = e;
                  }
                }
              }
  
            }
          }
        } finally {
          if (mb != null)
          {
            mb.dispose();
          }
          if (mbd != null)
          {
            mbd.dispose();
          }
        }
        // On cancel the slip is released with beginRemoval(0) and endRemoval and the line state is
        // cleared; driver errors at this point are ignored.
        if (canceled) {
          try {
            posPrinterDriver.beginRemoval(0);
            posPrinterDriver.endRemoval();
            doubleHeight = false;
            currentPixel = nextPixel = 0;
          } catch (JposException e) {
          }
        }
        // A caught JPOS error is raised before the cancellation exception.
        if (caught != null) convertError(caught);
        // Cancellation is thrown as a NonFatalException with code 9 and the name UserCancelled.
        if (canceled) throw new uk.co.calvanex.system.device.POSPrinter.NonFatalException(9, "UserCancelled", false);
        inserted = true;
    } finally {
      // The count is reset and the slip is advanced only after an insertion that completed
      // without error or cancellation.
      if (insert && inserted)
      {
          slipLineCount = 0;
          if (shouldAdvanceNextSlipPrint)
          {
            advanceSlip();
          }
      }
        freeConch();
    }
  }


  /**
   *  Print thread: takes queued jobs, groups consecutive jobs with the same context and prints them
   */  
  public void run() {
    // Once an uncleared fatal PrinterException sets error, later groups are still taken from the
    // queue but no longer executed.
    boolean error = false;
    // newJob and nextContext carry a popped job that did not match the current group into the next
    // iteration.
    IOutputJob newJob = null;
    Context nextContext = null;
    
    while (true) {
      try {
        Vector waveForm = new Vector();
        try {
          synchronized (this) {
            if (newJob != null) {
              waveForm.addElement(newJob);
              context = nextContext;
            } else {
              while (printFifo.empty()) wait();
              context = (Context) printFifo.pop();
              waveForm.addElement(printFifo.pop());
              // A group taken fresh from the queue clears any pending reinsert prompt; a group
              // started from a carried job keeps it.
              reinsertSlipMessage = false;
            }
            newJob = null;
            printInProgress = true;
          }
          while (true) {
            // Consecutive pairs with an equal Context join the group; example: R, R, J queued
            // prints both R jobs together and carries J over as newJob.
            try { Thread.sleep(0); } catch (InterruptedException woeIsMe) {}
            if (!printFifo.empty()) {
              synchronized (this) {
                nextContext = (Context) printFifo.pop();
                newJob = (IOutputJob) printFifo.pop();
              }
              if (nextContext.equals(context)) {
                waveForm.addElement(newJob);
                newJob = null;
              } else break;
            } else break;
          }
          // -1 means no retry marker; a fatal error sets 0, so each later line in endOfLine starts
          // with retryIndicator until the next group.
          retryIndex = -1;
          do {
            try {
              if (!error) {
                // When the exception asks for a retry, the whole group is executed again from its
                // first job.
                checkPaperLow();
                for (int i = 0; i < waveForm.size(); i++) {
                  ((IOutputJob) waveForm.elementAt(i)).execute(this);
                }
                flushBuffer();
              }
              break;
            } catch (PrinterException reportThis) {
              synchronized (this) {
                // Listeners are told in order until one clears the exception; an uncleared one
                // sets errorInProgress, wakes waiters and is queued as an input error.
                for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
                  ((IPrinterErrorListener) e.nextElement()).printerError(reportThis);
                  if (reportThis.isCleared()) break;
                }
                if (!reportThis.isCleared()) {
                  errorInProgress = true;
                  notifyAll();
                }
              }
              if (!reportThis.isCleared())
                InputQueue.queueError(reportThis, true);
              if (!(reportThis instanceof uk.co.calvanex.system.device.POSPrinter.NonFatalException)) {
                retryIndex = 0;
                if (!reportThis.isCleared()) error = true;
              }
              // Without getRetry the group is dropped; with it the do loop runs again, and that
              // run executes nothing while error is true.
              if (!reportThis.getRetry()) break;
            }
          } while (true);
        } catch (ThreadDeath tac) {
          // ThreadDeath is rethrown so the thread can stop; any other Throwable is logged and the
          // loop moves on to the next group.
          throw tac;
        } catch (Throwable oops) {
          debug(DEBUG_EXCEPTION, oops.toString());
        }
      } finally {
        // Runs after every group, successful or not, and wakes callers waiting on printInProgress
        // or errorInProgress.
        sidewaysPrinting = false;  
        synchronized (this) {
          printInProgress = false;
          errorInProgress = false;
          notifyAll();
        }
      }
    }
  }

  
  public int getInitialLinesToFeed() {
    return initialLinesToFeed;
  }

  
  public void setInitialLinesToFeed(int initialLinesToFeed) {
    this.initialLinesToFeed = initialLinesToFeed;
  }

  
  public int getSlipMaxLines() {
    return slipMaxLines;
  }

  
  public void setSlipMaxLines(int slipMaxLines) {
    this.slipMaxLines = slipMaxLines;
  }
  
  
  public boolean getShouldAdvanceNextSlipPrint() {
    return shouldAdvanceNextSlipPrint;
  }

  
  public void setShouldAdvanceNextSlipPrint(boolean shouldAdvanceNextSlipPrint) {
    this.shouldAdvanceNextSlipPrint = shouldAdvanceNextSlipPrint;
  }
  
  
  /**
   * Ends the current line for the stations in context.station: writes any retry marker and the
   * newline, applies alignment and width, appends lineBuffer to buffer, may flush, counts receipt
   * lines toward a paper cut and, in finally, counts slip lines toward the eject limit.
   */
  public void endOfLine() throws PrinterException {
    try {
      boolean doNotPrint = false;
      // The part of retryIndicator from retryIndex on is written; currentPixel grows by 8 per
      // character, so 3 characters add 24.
      if (retryIndex >= 0) {
        if (retryIndex < retryIndicator.length) {
          convertCodePage(retryIndicator, retryIndex, retryIndicator.length - retryIndex);
          currentPixel += (retryIndicator.length - retryIndex)<<3;
        }
        retryIndex = 0;
      }
      // With removeBlanks, an empty journal line is printed only when printJournalBlank is set,
      // and printing it clears that flag.
      if (removeBlanks && (context.station  & PTR_S_JOURNAL) != 0 &&
        currentPixel == 0) {
        if (printJournalBlank) printJournalBlank = false;
          else doNotPrint = true;
      }
      // Leave the journal out of this blank line only.
      if (doNotPrint) context.station &= ~PTR_S_JOURNAL; 
      if (currentPixel > 0) convertCodePage(newline);
      else convertCodePage(emptyLineNewline);
      // Restore the journal station.
      if (doNotPrint) context.station |= PTR_S_JOURNAL; 
      // For the active stations, a non-zero alignment or width from a later index overrides an
      // earlier one.
      int ch = 0, width = 0;
      for (int i = 0; i < 3; i++) {
        if ((context.station  & deviceStation[i]) != 0) {
          if (currentLineCharacteristic[i] != (char) 0)
            ch = currentLineCharacteristic[i];
          if (currentLineWidth[i] != 0)
            width = currentLineWidth[i];
        }
      }
      if (ch != 0) buffer.append(alignSet[ch]);
      // A width change flushes the pending buffer first, then sets the line chars of each active
      // station, with 0 meaning that station's defaultFontSize.
      if (width != lastWidth) {
        flushBuffer();
        for (int i = 0; i < 3; i++) {
          if ((context.station  & deviceStation[i]) != 0) {
            int w = width == 0 ? defaultFontSize[i] : width;
            try {                    
              switch (i) {
                case RECEIPT:
                  posPrinterDriver.setRecLineChars(w);
                  break;
                case JOURNAL:
                  posPrinterDriver.setJrnLineChars(w);
                  break;
                case SLIP:
                  posPrinterDriver.setSlpLineChars(w);
                  break;
              }
            } catch (JposException e) {
              debug(DEBUG_EXCEPTION, "font width error " + e.toString());
            }
          }
        }
        lastWidth = width;
      }
      buffer.append(lineBuffer.toString());
      lineBuffer = new StringBuffer();
      if (ch != 0) {
        // Lines with an alignment are closed with this escape sequence and characteristic is
        // cleared.
        buffer.append("\u001b|1C\u001b|N");
        characteristic = (char) 0;
      }
      // Flushes when flushEveryLine is set, when buffered lines exceed flushLineCount, or while
      // reallyWeirdFix is set.
      if (flushEveryLine || ++bufferLineCount > flushLineCount || reallyWeirdFix)
        flushBuffer();
      if ((context.station & PTR_S_RECEIPT) != 0) {
        // A double-height receipt line counts twice toward pendingLinesToPaperCut; with 1 pending,
        // the first count cuts and the second finds 0 and does nothing.
        for (int i = 0; i < (doubleHeight ? 2 : 1); i++)
          if (pendingLinesToPaperCut > 0 && --pendingLinesToPaperCut == 0)
            cutPaper();
      }
    } finally {
      // Runs even on error, so the next line starts from the per-line defaults.
      for (int i = 0; i < 3; i++) {
        if ((context.station  & deviceStation[i]) != 0) {
          currentLineCharacteristic[i] = lineCharacteristic[i];
          currentLineWidth[i] = lineWidth[i];
        }
      }
      if ((context.station & POSPrinterConst.PTR_S_SLIP) != 0)
      {
        // Example: with slipMaxLines 30 after 11 advance lines, 19 single lines or 10
        // double-height lines reach the limit and eject.
        slipLineCount += (doubleHeight ? 2 : 1);
        if (slipMaxLines > 0 && slipLineCount >= slipMaxLines)
        {
          commandEx("eject", null);
           if (shouldAdvanceNextSlipPrint)
           {
             reinsertSlipMessage = true;
           }
        }
      }
      // Double height and pixel positions apply to one line only.
      doubleHeight = false;
      currentPixel = nextPixel = 0;
    }
  }
}
