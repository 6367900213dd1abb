/*
 * Input from a magnetic stripe read, exposing the text of three tracks and card fields: account
 * number, expiry, name parts, service code, discretionary data, issue and start dates, encrypted
 * and hashed PAN forms, and card range data.
 */
package uk.co.calvanex.system.iface;

public interface IMSRInput extends IInputEx, IDeviceInput
{
        public String getTrack1Data();

        public String getTrack2Data();

        public String getTrack3Data();

        public String getAccountNumber();

        public String getExpirationDate();

        public String getTitle();

        public String getFirstName();

        public String getMiddleInitial();

        public String getSurname();

        public String getSuffix();

        public String getServiceCode();

        public String getTrack1DiscretionaryData();

        public String getTrack2DiscretionaryData();

        public String getInternalEncryptedPAN();

        public String getExternalEncryptedPan();

        public String getHashedPAN();

        public String getIssueNumber();

        public String getStartDate();

        public IData getCardRange();
}
