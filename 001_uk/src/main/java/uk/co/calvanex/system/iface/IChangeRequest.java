/*
 * Serializable bundle of changes sent as one request. It carries a monitor name, batch, file
 * reference, transaction and document ids, a document number, a file reference string and a POS
 * flag. Three flags mark where a batch, a file reference or a transaction starts.
 */
package uk.co.calvanex.system.iface;

import java.io.Serializable;
import java.math.BigDecimal;

public interface IChangeRequest extends Serializable {

	public void setMonitor(String monitor);

	public String getMonitor();

	public void setBatchId(BigDecimal batchId);

	public BigDecimal getBatchId();

	public void setFileRefId(BigDecimal fileRefId);

	public BigDecimal getFileRefId();

	public void setTransactionId(BigDecimal transactionId);

	public BigDecimal getTransactionId();

	public void setDocumentId(BigDecimal documentId);

	public BigDecimal getDocumentId();

	// document number
	public int getDocumentNo();

	public void setDocumentNo(int documentNo);

	public String getFileRef();

	public void setFileRef(String fileRef);

	public void setPOS(boolean value);

	public boolean isPOS();

	public int getChangeCount();

	/**
	 * Changes are added one at a time as untyped Objects and read back together through getChanges
	 * as an Object array.
	 */
	public void addChange(Object change);

	public Object[] getChanges();

	//**************************************************************************
	// transaction begins
	//**************************************************************************
	public boolean isStartOfTransaction();

	public void setStartOfTransaction(boolean value);

	public boolean isStartOfFileRef();

	public void setStartOfFileRef(boolean startFile);

	public boolean isStartOfBatch();

	public void setStartOfBatch(boolean startBatch);

} // IChangeRequest
