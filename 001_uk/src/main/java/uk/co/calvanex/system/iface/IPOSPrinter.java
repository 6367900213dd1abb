package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.DeviceException;

// +++++++++++++++++++++++++++++++++++++++
// 
// Public interface to a POSPrinter Device
// 
public interface IPOSPrinter extends IDevice
{
        //-- Property methods to get and set printer states and displayable messages

        String getFormatDirectory();

        void setFormatDirectory( String description );

        String getTitle();

        void setTitle( String title );

        String getInsertMessage();

        void setInsertMessage( String message );

        String getRemoveMessage();

        void setRemoveMessage( String message );

        boolean getReceiptEnabled();

        void setReceiptEnabled( boolean enabled );

        boolean getJournalEnabled();

        void setJournalEnabled( boolean enabled );

        boolean getSlipEnabled();

        void setSlipEnabled( boolean enabled );

        void addPrinterErrorListener( IPrinterErrorListener listener );

        void removePrinterErrorListener( IPrinterErrorListener listener );

        //-- Method invocations on the printer device driven by the Jobs in its queue

        void waitForOutstandingPrinting();

        /**
         * Only the receipt station reports empty; journal and slip report near-end only.
         */
        boolean getJournalNearEnd();

        boolean getReceiptNearEnd();

        boolean getReceiptEmpty();

        boolean getSlipNearEnd();

        /**
         * Receipt, journal and slip each have their own enable, print, data and clear calls.
         */
        void printJobOnReceipt( IOutputJob job );

        void printJobOnJournal( IOutputJob job );

        void printJobOnSlip( IOutputJob job );

        String getReceiptData();

        String getSlipData();

        String getJournalData();

        //-- Methods to clear and reset the printer

        void clearReceipt();

        void clearSlip();

        void clearJournal();

        /**
         * Only reset declares DeviceException; the clear calls report no failure.
         */
        void resetPrinter()
        throws DeviceException;

        //-- Methods to set status on the printer device

        void setReceiptPaperLow( boolean paperLow );

        /**
         * These status setters pair with the near-end and empty getters above.
         */
        void setReceiptPaperEmpty( boolean paperEmpty );

        void setCoverOpen( boolean coverOpen );

        void setPaperJam( boolean paperJam );
}
