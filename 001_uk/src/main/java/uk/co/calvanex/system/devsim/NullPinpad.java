/*
 * Provides a PIN pad service that reports no capabilities and accepts every call without effect.
 * Getters return 0, false or null, and setters discard their argument. Methods that declare
 * JposException never throw it.
 */
package uk.co.calvanex.system.devsim;

import jpos.JposException;
import jpos.services.PINPadService17;

public class NullPinpad extends BasicSimulator implements PINPadService17 {
	/* not supported */
	public int getCapDisplay() { return 0; }
	/**
	 * Capability values are fixed at 0 or false, so none of them changes with anything set on this
	 * object.
	 */
	public int getCapLanguage() { return 0; }
	public boolean getCapKeyboard() { return false; }
	public boolean getCapMACCalculation() { return false; }
	public int getCapPowerReporting() { return 0; }
	public boolean getCapTone() { return false; }

	/* unused */
	public String getAccountNumber() { return null; }
	/**
	 * Setters store nothing; for example, setAmount(500) followed by getAmount() still returns 0.
	 */
	public void setAccountNumber(String accountNumber) {}
	public String getAdditionalSecurityInformation() { return null; }
	public long getAmount() { return 0; }
	public void setAmount(long amount) {}
	public String getAvailableLanguagesList() { return null; }
	public String getAvailablePromptsList() { return null; }
	public int getDataCount() { return 0; }
	public boolean getDataEventEnabled() { return false; }
	/**
	 * Data events stay reported as disabled whatever the caller sets.
	 */
	public void setDataEventEnabled(boolean dataEventEnabled) {}
	public String getEncryptedPIN() { return null; }
	public int getMaximumPINLength() { return 0; }
	public void setMaximumPINLength(int maximumPINLength) {}
	public String getMerchantID() { return null; }
	public void setMerchantID(String merchantID) {}
	public int getMinimumPINLength() { return 0; }
	public void setMinimumPINLength(int minimumPINLength) {}
	/**
	 * Stays false, because neither enablePINEntry overload changes any state.
	 */
	public boolean getPINEntryEnabled() { return false; }
	public int getPowerNotify() { return 0; }
	public void setPowerNotify(int powerNotify) {}
	public int getPowerState() { return 0; }
	public int getPrompt() { return 0; }
	public void setPrompt(int propmpt) {}
	public String getPromptLanguage() { return null; }
	public void setPromptLanguage(String promptLanguage) {}
	public String getTerminalID() { return null; }
	public void setTerminalID(String terminalID) {}
	/**
	 * Track getters return null rather than empty arrays, so callers that read lengths must check
	 * for null first.
	 */
	public byte[] getTrack1Data() { return null; }
	public void setTrack1Data(byte[] track1Data) {}
	public byte[] getTrack2Data() { return null; }
	public void setTrack2Data(byte[] track2Data) {}
	public byte[] getTrack3Data() { return null; }
	public void setTrack3Data(byte[] track3Data) {}
	public byte[] getTrack4Data() { return null; }
	public void setTrack4Data(byte[] track3Data) {}
	public int getTransactionType() { return 0; }
	public void setTransactionType(int transactionType) {}
	
	/**
	 * EFT transaction calls are accepted and ignored, so begin and end need not be paired.
	 */
	public void beginEFTTransaction(String PINPadSystem, int transactionHost) {}
	public void clearInput() {}
	/**
	 * The outMsg array is left untouched, so the caller sees whatever it already held.
	 */
	public void computeMAC(String inMsg, String[] outMsg) {}
	public void enablePINEntry() {}
	public void endEFTTransaction(int completionCode) {}
	public void updateKey(int keyNum, String key) {}
	public void verifyMAC(String message) {}

	/* throws */
	public String computeMAC(int keyNumber, String data) throws JposException { return null; }
	/**
	 * MAC computations return null, not an empty string.
	 */
	public String computeMAC(int keyNumber, int mode, String data) throws JposException { return null; }
	public void enablePINEntry(int timeout) throws JposException {}
	public String getFormatSpecifier() throws JposException { return null; }
	public String getFormatSpecifierMAC() throws JposException { return null; }
	public String getPINPrompt() throws JposException { return null; }
	public String getPINPromptMAC() throws JposException { return null; }
	public String getTerminalSerialNumber() throws JposException { return null; }
	public void setFormatSpecifier(String formatSpecifier) throws JposException {}
	public void setFormatSpecifierMAC(String formatSpecifierMAC) throws JposException {}
	public void setPINPrompt(String pinPrompt) throws JposException {}
	public void setPINPromptMAC(String pinPromptMAC) throws JposException {}
	/**
	 * Verification always reports failure by returning false.
	 */
	public boolean verifyAmount(int index) throws JposException { return false; }
	public boolean verifyMAC(int keyNumber, String message, String mac) throws JposException { return false; }
}
