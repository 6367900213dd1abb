package uk.co.calvanex.system.iface;

/**
* Interface for a print size computer
 */
public interface IPrintSize extends ISupport {
   /**
    * Get printer name
    * @return printer name
    */
	public String getPrinterName();
   /**
    * Set printer name
    * @param printerName printer name
    */
	public void setPrinterName(String printerName);
   /**
    * Print job page sizes 
    * @param formatName format name
    * @param txnLine transaction data
    */ 
	public int printJobSize(String formatName, IData txnLine);
   /**
    * Page size
    */
	public int pageSize();
}
