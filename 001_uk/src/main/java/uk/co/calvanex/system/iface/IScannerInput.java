package uk.co.calvanex.system.iface;

/**
 * This is the input transaction that will get the device to read things ...
 * usually EAN 8 13 that integrates to IDevice ...
 */
public interface IScannerInput extends IInputEx, IDeviceInput {	
  /**
   * @return the string read from the bar code. This may be null for invalid/unrecognised barcodes.
   */
	public String getScanData();

  /**
   * @return the last set label for a bar code. This may be null for invalid/unrecognised barcodes.
   */
	public String getScanDataLabel();

  /**
   * @return the code type (all implementing device specific); 0 = unknown/error/none
   */
	public int getScanDataType();
}
