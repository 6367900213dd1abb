/*
 * Simulates a card stripe reader that holds no data. Every name, account and track getter returns
 * null, the capability getters report no supported track formats, and each setter discards its
 * value.
 */
package uk.co.calvanex.system.devsim;

import jpos.services.MSRService14;

public class NullMSR extends BasicSimulator implements MSRService14 {

	public boolean getCapISO() {
		return false;
	}

	public boolean getCapJISOne() {
		return false;
	}

	public boolean getCapJISTwo() {
		return false;
	}

	public String getAccountNumber() {
		return null;
	}

	/**
	 * Stays false whatever setDecodeData received, so a caller that sets this flag and reads it
	 * back sees no change.
	 */
	public boolean getDecodeData() {
		return false;
	}

	public void setDecodeData(boolean decodeData) {
	}

	public int getErrorReportingType() {
		return 0;
	}

	public void setErrorReportingType(int errorReportingType) {
	}

	public String getExpirationDate() {
		return null;
	}

	public String getFirstName() {
		return null;
	}

	public String getMiddleInitial() {
		return null;
	}

	public boolean getParseDecodeData() {
		return false;
	}

	public void setParseDecodeData(boolean parseDecodeData) {
	}

	public String getServiceCode() {
		return null;
	}

	public String getSuffix() {
		return null;
	}

	public String getSurname() {
		return null;
	}

	public String getTitle() {
		return null;
	}

	public byte[] getTrack1Data() {
		return null;
	}

	public byte[] getTrack1DiscretionaryData() {
		return null;
	}

	public byte[] getTrack2Data() {
		return null;
	}

	public byte[] getTrack2DiscretionaryData() {
		return null;
	}

	public byte[] getTrack3Data() {
		return null;
	}

	/**
	 * Reports that no tracks are selected; setTracksToRead ignores its argument, so this value
	 * stays 0.
	 */
	public int getTracksToRead() {
		return 0;
	}

	public void setTracksToRead(int tracksToRead) {
	}

}
