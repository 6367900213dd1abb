package uk.co.calvanex.system.device;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.MICRControl12;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.MessageBoxDialog;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.IMICRInput;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.InputQueue;

/**
 * An MICR is an input device for reading the magnetic ink characters
 * on cheques.  When enabled it prompts for a cheque to be inserted;
 * when disabled it prompts for the cheque to be removed.
 */
public class MICR extends BasicInputDevice implements DataListener {
	MICRControl12 micrDriver;
	/**
	 * Starts true, so the first setEnabled(true) does nothing. openJpos already leaves the driver
	 * enabled.
	 */
	private boolean enabled = true;
	/** To keep track of whether a cheque is in. */
	private boolean chequeIn;

	// The following attributes are used when requesting
	// JPOS beginInsertion or beginRemoval.

		/** The language to use for the prompt. */
		private String langID = "";

        public String getLangID() {
            return langID;
        }
        public void setLangID(String x) {
            langID = x;
        }

		/** The title for the prompt dialog box window frame.
                    Blank => no title. */
		private String title = "MICR";

                public String getTitle() {
                    return title;
                }
                public void setTitle(String x) {
                    // A blank title is stored as null, so getTitle then returns null.
                    title = x.length() == 0? null: x;
                }

		/**
		 * The dialog box message displayed when the system
		 * is waiting for a cheque to be inserted.
		 */
		private String insertMessage = "InsertCheque";

                public String getInsertMessage() {
                    return insertMessage;
                }
                public void setInsertMessage(String x) {
                    insertMessage = x;
                }

		/**
		 * The dialog box message displayed when the system
		 * is waiting for a cheque to be removed.
		 */
		private String removeMessage = "RemoveCheque";

                public String getRemoveMessage() {
                    return removeMessage;
                }
                public void setRemoveMessage(String x) {
                    removeMessage = x;
                }

		private int width = 0;
                public int getWidth() {
                    return width;
                }
                public void setWidth(int x) {
                    width = x;
                }

		private int height = 0;
                

                public int getHeight() {
                    return height;
                }


                public void setHeight(int x) {
                    height = x;
                }

		/**
		 * Sound resource to play when prompting.
		 */
		private String sound = null;
                

                public String getSound() {
                    return sound;
                }
                public void setSound(String x) {
                    sound = x;
                    // The clip is resolved when the sound is set. A null sound clears it.
                    audioClip = sound == null? null: new ConfigFile(sound).getAudioClip();
                }

		/** The <i>cooked</i> audio clip resource. */
		private AudioClip audioClip = null;

                public Color getFgColor() {
                    return super.getForeground();
                }
                public void setFgColor(Color x) {
                    super.setForeground(x);
                }
                

                public Color getBgColor() {
                    return super.getBackground();
                }
                

                public void setBgColor(Color x) {
                    super.setBackground(x);
                }
                

                public Font getFont() {
                    return super.getFont();
                }
                public void setFont(Font p) {
                    super.setFont(p);
                }

		/**
		 * Should the insert/remove cheque prompt be displayed?
		 * Default is true.
		 */
		private boolean interactive = true;
                public boolean getInteractive() {
                    return interactive;
                }
                public void setInteractive(boolean x) {
                    interactive = x;
                }


	/**
	 * Install a default dialog box colour.
	 */
	public MICR() {
		MessageBoxDialog.setDefaultDialogBoxColour(this);
	}

	/** {@inheritDoc} */
	public void destroy() {
		super.destroy();
		// Cleared after destruction, so a later setEnabled returns before touching the driver.
		micrDriver = null;
	}
	
	/**
	 * This is a standard Input interface call.
	 * Enables or disables the device, prompting for a cheque
         * to be inserted or removed as needed.
         * Nothing is done if the driver is not loaded.
	 */
	public void setEnabled(boolean enabled) {
		// Requesting the current state does nothing, so no prompt is repeated.
		if (this.enabled == enabled) return;

		// If this device can not be enabled in a given system
		// context, simply don't set it enabled.
		if (micrDriver == null) return;

		try {
			if (enabled) {
                                // Clear off any garbage.
				micrDriver.clearInput();
			}

			// Have the cheque removed while the device is still on.
			if (!enabled && chequeIn) doInsertionOrRemoval(false);
                                // Turn on the device.
			micrDriver.setDeviceEnabled(enabled);
			// Don't forget to enable data events.
			micrDriver.setDataEventEnabled(enabled);
			// Updated only after the driver calls succeed. After an error the old value remains,
			// so the same request tries again.
			this.enabled = enabled;

			// A prompt is needed only when the cheque state differs: enabling with a cheque
			// already in skips insertion.
			if (enabled != chequeIn) {
					// Have the cheque inserted or removed.
                                doInsertionOrRemoval(enabled);
			}
		} catch (JposException e) {
			queueError(e);
		}
	}

	protected String deviceName() {
		return "MICR";
	}

	/**
	 * Run a JPOS beginInsertion or beginRemoval, repeating the
	 * call while it times out until it succeeds or the user
	 * cancels the dialog box, then end the insertion or removal.
	 */
	private void doInsertionOrRemoval(boolean insertion) throws JposException {
		JposException exception = null;
		boolean succeeded = false;
		boolean cancelled = false;

		// Show a prompt if interactive; only insertion can be cancelled.
		MessageBoxDialog dialog = null;
		if (interactive) {
			// Only the insertion dialog is given 64, the same code getRetcode reports when the
			// user cancels.
			dialog = new MessageBoxDialog(
				this, getName(), false, width, height,
				insertion? insertMessage: removeMessage,
				null, title,
				insertion? IMessageBox.CANCEL: IMessageBox.NONE,
				displayInterface.getLangInfo(langID),
				audioClip);
			dialog.show();
		}
		try {
			debug(DEBUG_VERBOSE, insertion? "beginInsertion()": "beginRemoval()");
			while (!succeeded && !cancelled) {
				// Catch all continuable errors.
				try {
					if (insertion) {
						// Short timeouts: insertion waits 100 ms and removal 10000 ms. A timeout
						// just loops round again.
						micrDriver.beginInsertion(100);
					} else {
						micrDriver.beginRemoval(10000);
					}
					// If we get through to here
					// then things have worked.
					succeeded = true;
					// After an insertion the cheque is definitely in;
					// after a removal the cheque is definitely out.
					chequeIn = insertion;
				} catch (JposException exc) {
					// Don't set the <cheque in> state
					// unless things worked.

					// If the user cancelled the dialog box, stop trying.
					cancelled = dialog != null &&
						dialog.getRetcode() == IMessageBox.CANCEL;

					// Only a timeout (112) is retried; other errors are thrown.
					if (exc.getErrorCode() != JposConst.JPOS_E_TIMEOUT) {
						// Any error other than a timeout is thrown even after a cancel. The end
						// call is then skipped, but the dialog is still disposed.
						debug(DEBUG_EXCEPTION, "beginInsertion/beginRemoval error: " + exc.toString());
						throw exc;
					}
				}
				// A cancel is noticed only after a begin call has timed out.
				if (!succeeded && !cancelled) {
					// If we haven't succeeded or cancelled then
					// wait before trying again.
					try {
						Thread.sleep(100);
					} catch (InterruptedException exc) {
					}
				}
			}
			debug(DEBUG_VERBOSE, insertion? "endInsertion()": "endRemoval()");
			// An error from endInsertion/endRemoval is only raised
			// if the preceding beginInsertion/beginRemoval succeeded.
			try {
				// The end call also runs after a cancel, so the driver leaves insertion or removal
				// mode. Its error is then suppressed.
				if (insertion) {
					micrDriver.endInsertion();
				} else {
					micrDriver.endRemoval();
				}
			} catch (JposException exc) {
				debug(DEBUG_EXCEPTION, "endInsertion/endRemoval error: " + exc.toString());
				if (succeeded) throw exc;
			}
		} finally {
			if (dialog != null) {
				dialog.dispose();
			}
		}
	}

	protected BaseControl openJpos() throws JposException {
		micrDriver = (MICRControl12)
			controlLoader.openControl(getLogicalName(), "MICR");
		// Enable device-specific event processing.
		micrDriver.addDataListener(this);
		micrDriver.addErrorListener(this);
		// Claim comes before enabling, because JPOS requires an exclusive device to be claimed
		// before DeviceEnabled is set.
		micrDriver.claim(1000);
		// Always leave the JPOS driver turned on.
		micrDriver.setDeviceEnabled(true);
		return micrDriver;
	}

	/** {@inheritDoc} */
	public void dataOccurred(DataEvent e) {
		// The base class signals the input handler that
		// new data is available.  We just encapsulate
		// the new data as a MICR-specific object.
		super.dataOccurred(e);
		try {
			debug(DEBUG_NORMAL, "queue input " + micrDriver.getRawData());
			// All MICR properties are copied here, on the event thread, while they still describe
			// this cheque.
			Data data = new Data(getName(), getInputVisible(), micrDriver);
			fifo.push(data);
			InputQueue.tellListener();
		} catch (JposException ex) {
			queueError(ex);
		}
	}

	/**
	 * A data input captured by an MICR system context.
	 * Note that we save the JPOS API values at the time the event was
	 * created.  Calling the corresponding MICR methods later would
	 * be dangerous as the Control may be in an error state when we
	 * do so but not when the original event fired.
	 */
	public static class Data extends Input implements IMICRInput,
                                                          Cloneable {
		// Natural values.
		String			rawData;
		String			accountNumber;
		String			amount;
		String			bankNumber;
		int			checkType;
		int			countryCode;
		String			EPC;
		String			serialNumber;
		String			transitNumber;

		public Data(String sourceName, boolean visible, MICRControl12 micrDriver)
			throws JposException
		{
			// The raw data is both the input value and the rawData field.
			super(sourceName, micrDriver.getRawData(), true, visible);
			this.rawData = micrDriver.getRawData();
			this.accountNumber = micrDriver.getAccountNumber();
			this.amount = micrDriver.getAmount();
			this.bankNumber = micrDriver.getBankNumber();
			this.checkType = micrDriver.getCheckType();
			this.countryCode = micrDriver.getCountryCode();
			this.EPC = micrDriver.getEPC();
			this.serialNumber = micrDriver.getSerialNumber();
			this.transitNumber = micrDriver.getTransitNumber();
		}

		public String getRawData() {
		    return rawData;
		}
		public String getAccountNumber() {
		    return accountNumber;
		}
		public String getAmount() {
		    return amount;
		}
		public String getBankNumber() {
		    return bankNumber;
		}
		public int getCheckType() {
		    return checkType;
		}
		public int getCountryCode() {
		    return countryCode;
		}
		public String getEPC() {
		    return EPC;
		}
		public String getSerialNumber() {
		    return serialNumber;
		}
		public String getTransitNumber() {
		    return transitNumber;
		}

		public Object clone() {
			try {
				// A shallow copy. All fields are strings or ints, so the copies share nothing
				// mutable.
				return (Data)super.clone();
			} catch (CloneNotSupportedException e) {
				throw new FatalError(e);
			}
		}

	} // Data

} // MICR
