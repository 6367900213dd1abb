/*
 * Support contract for showing a titled message, optionally with IData display values, a help
 * reference and a set of button flags built from the bit constants below.
 */
package uk.co.calvanex.system.iface;

public interface IMessageBox extends ISupport
{
        /* Constants for showMessage Method
         */
        int NONE               = 0x00;
        /**
         * Each button has its own bit, so one flags value can hold several buttons, and a result
         * can be tested with &.
         */
        int ABORT              = 0x01;
        int RETRY              = 0x02;
        int IGNORE             = 0x04;
        int YES                = 0x08;
        int NO                 = 0x10;
        int OK                 = 0x20;
        int CANCEL             = 0x40;
        int BACK               = 0x80;
        /**
         * Combined sets: ABORTRETRYIGNORE is 0x01|0x02|0x04 = 0x07, OKCANCEL is 0x20|0x40 = 0x60,
         * YESNO is 0x18, and YESNOCANCEL is 0x58.
         */
        int ABORTRETRYIGNORE   = ABORT|RETRY|IGNORE;
        int OKCANCEL           = OK|CANCEL;
        int RETRYCANCEL        = RETRY|CANCEL;
        int YESNO              = YES|NO;
        int YESNOCANCEL        = YES|NO|CANCEL;
        /**
         * Negative, so it cannot clash with any combination of the bit flags above, which are all
         * zero or positive.
         */
        int ESCAPE             = -1;

        void showMessage(
            String    title,
            String    text );

        void showMessage(
            String    title,
            IData     display,
            String    text );

        int showMessage(
            String    title,
            String    text,
            int       flags);

        int showMessage(
            String    title,
            IData     display,
            String    text,
            int       flags);

        int showMessage(
            String    title,
            IData     display,
            String    text,
            int       flags,
            boolean   displayError);

        int showMessage(
            String    title,
            IData     display,
            String    text,
            int       flags,
            String    helpRef);

        int showMessage(
            String    title,
            IData     display,
            String    text,
            int       flags,
            String    helpRef,
            boolean   hideAll);

        int getRetCode();

        void dispose();

        String debug();

	    boolean isVisible();
}
