/*
 * Turns a JavaPOS magnetic stripe reader control into an input device for the inherited input
 * queue. openJpos opens, claims and enables the control and registers this object for data and
 * error events. A data event, or an extended error where at least one track read and no track
 * reports a real fault, copies the driver's card properties into a Data object, pushes it on the
 * fifo and wakes InputQueue. start releases any claim and marks the reader disabled, so the device
 * is next claimed by setEnabled(true) and released again by setEnabled(false). clearAhead clears
 * the driver's buffer at once while claimed, or leaves it for the next enable through
 * clearPending.
 */
package uk.co.calvanex.system.device;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.MSRControl12;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.ErrorEvent;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IMSRInput;
import uk.co.calvanex.system.util.InputQueue;

public class MSR extends BasicInputDevice 
        implements
            DataListener {
    /**
     * Assigned by openJpos and set to null by destroy; setEnabled returns early when it is null,
     * while the other methods call it directly.
     */
    MSRControl12 msrDriver;

    /**
     * Starts true to match openJpos enabling the device, and start sets it to false; postData also
     * uses it to decide whether data events are turned back on after each card.
     */
    private boolean enabled = true;
    /**
     * In this class it is read only in openJpos, so a change takes effect the next time the
     * control is opened.
     */
    private boolean ignoreTrackThree = false;
    /**
     * Makes start release the claim only once, even though super.start runs on every call.
     */
    private boolean started = false;
    /**
     * Set when a clear is asked for while the device is not claimed; setEnabled(true) uses it and
     * resets it.
     */
    private boolean clearPending = false;

    public boolean getIgnoreTrackThree() {
        return ignoreTrackThree;
    }

    public void setIgnoreTrackThree(boolean value) {
        ignoreTrackThree = value;
    }

    /**
     * Runs the release step only on the first call; if the release fails, the error is queued and
     * started is still set, so the release is not tried again.
     */
    public void start() {
        super.start();
        if (started) {
            return;
        }
        try {
            if (msrDriver.getClaimed()) {
                msrDriver.release();
            }
            enabled = false;
        } catch (JposException e) {
            queueError(e);
        }
        started = true;
    }

    public void destroy() {
        super.destroy();
        msrDriver = null;
    }

    /**
     * The local driver clear comes first, and the inherited clear runs afterwards in every case,
     * including when the driver call failed.
     */
    public void clearAhead() {
        try {
            if (msrDriver.getClaimed()) {
                msrDriver.clearInput();
            } else {
                clearPending = true;
            }
        } catch (JposException e) {
            queueError(e);
        }
        super.clearAhead();
    }

    /**
     * Claims with a 1000 ms timeout before enabling, and releases only after data events are off.
     * If a driver call throws before the field is updated, the error is queued and the field keeps
     * its old value, so calling again with the same value retries instead of returning early.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        // Before opening or after destroy, nothing is changed and the requested state is not
        // recorded.
        if (msrDriver == null) {
            return;
        }
        try {
            if (enabled && !msrDriver.getClaimed()) {
                msrDriver.claim(1000);
            }
            msrDriver.setDeviceEnabled(enabled);
            // Clears after the device is enabled but before data events are turned on, so a card
            // read while the reader was off is not delivered as new input.
            if (enabled && clearPending) {
                msrDriver.clearInput();
                clearPending = false;
            }
            msrDriver.setDataEventEnabled(enabled);
            this.enabled = enabled;
            if (!enabled && msrDriver.getClaimed()) {
                msrDriver.release();
            }
        } catch (JposException e) {
            queueError(e);
        }
    }

    protected String deviceName() {
        return "MSR";
    }

    /**
     * Leaves the control claimed and enabled. Track error reporting makes errorOccurred receive
     * per-track status in the extended error code.
     */
    protected BaseControl openJpos() throws JposException {
        msrDriver = (MSRControl12) controlLoader.openControl(getLogicalName(),
                "MSR");
        msrDriver.addDataListener(this);
        msrDriver.addErrorListener(this);
        msrDriver.claim(1000);
        msrDriver.setDeviceEnabled(true);
        msrDriver.setErrorReportingType(MSRConst.MSR_ERT_TRACK);
        // track bit mask: 3 reads tracks 1 and 2, 7 reads tracks 1, 2 and 3
        msrDriver
                .setTracksToRead(ignoreTrackThree ? MSRConst.MSR_TR_1_2
                        : MSRConst.MSR_TR_1_2_3);
        return msrDriver;
    }

    public void dataOccurred(DataEvent e) {
        super.dataOccurred(e);
        postData();
    }

    /**
     * Error codes other than JPOS_E_EXTENDED leave all six flags false, so they always go to the
     * superclass as errors.
     */
    public void errorOccurred(ErrorEvent e) {
        boolean track1 = false;
        boolean track2 = false;
        boolean track3 = false;
        boolean error1 = false;
        boolean error2 = false;
        boolean error3 = false;
        // extended error: one status byte per track, 0 means the track read
        // correctly and 201 is not treated as an error
        if (e.getErrorCode() == JposConst.JPOS_E_EXTENDED) {
            int extended = e.getErrorCodeExtended();
            // Track 1 status is the low byte, track 2 the next byte and track 3 the third byte.
            // Example: with s1 = 0, s2 = 0 and s3 equal to JPOS_EMSR_START, tracks 1 and 2 count
            // as read and no error flag is set, so the card is posted as data. If s3 is any other
            // nonzero value, error3 is set and the whole event is reported as an error.
            int s1 = extended & 0xFF;
            int s2 = (extended >> 8) & 0xFF;
            int s3 = (extended >> 16) & 0xFF;
            track1 = s1 == 0;
            track2 = s2 == 0;
            track3 = s3 == 0;
            error1 = !track1 && s1 != MSRConst.JPOS_EMSR_START;
            error2 = !track2 && s2 != MSRConst.JPOS_EMSR_START;
            error3 = !track3 && s3 != MSRConst.JPOS_EMSR_START;
        }
        if (!(track1 || track2 || track3) || error1 || error2 || error3) {
            super.errorOccurred(e);
        } else {
            postData();
        }
    }

    /**
     * Takes the driver's properties at the moment of the event. JavaPOS turns DataEventEnabled off
     * when it delivers a data event, so it is turned back on here only if the reader is still
     * enabled. If any getter throws, nothing is pushed and the error is queued instead.
     */
    private void postData() {
        try {
            debug(DEBUG_NORMAL, "queue input");
            Data data = new Data(getName(), getInputVisible(), msrDriver);
            fifo.push(data);
            msrDriver.setDataEventEnabled(enabled);
            InputQueue.tellListener();
        } catch (JposException ex) {
            queueError(ex);
        }
    }

    /**
     * A snapshot of one card read: the constructor copies every value, and the class never changes
     * them afterwards. The account number also serves as the Input value.
     */
    public static class Data extends Input implements IMSRInput, Cloneable {
        String track1Data;
        String track2Data;
        String track3Data;
        String accountNumber;
        String expirationDate;
        String title;
        String firstName;
        String middleInitial;
        String surname;
        String suffix;
        String serviceCode;
        String track1DiscretionaryData;
        String track2DiscretionaryData;

        /**
         * Copies every property at construction so the values no longer depend on the driver. The
         * account number is also the input value. Track byte arrays are decoded with the platform
         * default charset; a track the driver returns as null becomes empty.
         */
        public Data(String sourceName, boolean visible, MSRControl12 msrDriver)
                throws JposException {
            super(sourceName, msrDriver.getAccountNumber(), true, visible);
            track1Data = text(msrDriver.getTrack1Data());
            track2Data = text(msrDriver.getTrack2Data());
            track3Data = text(msrDriver.getTrack3Data());
            accountNumber = msrDriver.getAccountNumber();
            expirationDate = msrDriver.getExpirationDate();
            title = msrDriver.getTitle();
            firstName = msrDriver.getFirstName();
            middleInitial = msrDriver.getMiddleInitial();
            surname = msrDriver.getSurname();
            suffix = msrDriver.getSuffix();
            serviceCode = msrDriver.getServiceCode();
            track1DiscretionaryData = text(msrDriver
                    .getTrack1DiscretionaryData());
            track2DiscretionaryData = text(msrDriver
                    .getTrack2DiscretionaryData());
        }

        private static String text(byte[] data) {
            return data == null ? "" : new String(data);
        }

        public String getTrack1Data() {
            return track1Data;
        }

        public String getTrack2Data() {
            return track2Data;
        }

        public String getTrack3Data() {
            return track3Data;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public String getTitle() {
            return title;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getMiddleInitial() {
            return middleInitial;
        }

        public String getSurname() {
            return surname;
        }

        public String getSuffix() {
            return suffix;
        }

        public String getServiceCode() {
            return serviceCode;
        }

        public String getTrack1DiscretionaryData() {
            return track1DiscretionaryData;
        }

        public String getTrack2DiscretionaryData() {
            return track2DiscretionaryData;
        }

        /**
         * Makes a shallow copy; sharing the String fields is enough because this class never
         * reassigns them after construction.
         */
        public Object clone() {
            try {
                return (Data) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new FatalError(e);
            }
        }

        public String toString() {
            StringBuffer sb = new StringBuffer("MSR$Data");
            sb.append(" track1Data=" + track1Data);
            sb.append(" track2Data=" + track2Data);
            sb.append(" track3Data=" + track3Data);
            sb.append(" accountNumber=" + accountNumber);
            sb.append(" expirationDate=" + expirationDate);
            sb.append(" title=" + title);
            sb.append(" firstName=" + firstName);
            sb.append(" middleInitial=" + middleInitial);
            sb.append(" surname=" + surname);
            sb.append(" suffix=" + suffix);
            sb.append(" serviceCode=" + serviceCode);
            sb.append(" track1DiscretionaryData=" + track1DiscretionaryData);
            sb.append(" track2DiscretionaryData;=" + track2DiscretionaryData);

            return sb.toString();
        }

        /**
         * This reader supplies no hashed or encrypted PAN, issue number, start date or card range,
         * so each of these getters returns null.
         */
        public String getHashedPAN() {
            return null;
        }

        public String getInternalEncryptedPAN() {
            return null;
        }

        public String getExternalEncryptedPan() {
            return null;
        }

        public String getIssueNumber() {
            return null;
        }

        public String getStartDate() {
            return null;
        }

        public IData getCardRange() {
            return null;
        }
    }
}
