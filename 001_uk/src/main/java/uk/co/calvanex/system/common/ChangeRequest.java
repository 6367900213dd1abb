/*
 * Holds one document's set of changes together with the batch, file reference, document and
 * transaction identifiers it belongs to, and flags saying whether it starts a transaction, a file
 * reference or a batch. Callers append change objects in order with addChange and read them back
 * as an array snapshot. The class is Serializable, so serializing it also serializes each change,
 * and every change must itself be serializable.
 */
package uk.co.calvanex.system.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

import uk.co.calvanex.system.iface.IChangeRequest;

public class ChangeRequest implements Serializable, IChangeRequest
{
	
	private String monitor = null;
	private BigDecimal	batch= null;
	private BigDecimal	fileRefId= null;
	private String		fileRef = null;
	private BigDecimal	documentId = null;
	private int			documentNo;
	private BigDecimal	transactionId = null;
	/**
	 * No initializer, so it is false until set, as documentNo is zero.
	 */
	private boolean 	pos;
	private boolean		sot = false;
	private boolean		sof = false;
	private boolean		sob = false;
	/**
	 * Keeps changes in the order addChange received them.
	 */
	private Vector		changes = new Vector();

	/**
	 * Leaves transactionId null and all three start flags false; set those with their setters.
	 */
	public ChangeRequest( BigDecimal batch, BigDecimal fileRefId,String fileRef,BigDecimal documentId,int documentNo,String monitor, boolean pos)
	{
		this.batch=batch;
		this.fileRefId=fileRefId;
		this.fileRef=fileRef;
		this.documentId=documentId;
		this.documentNo=documentNo;
		this.monitor=monitor;
		this.pos=pos;
	}
	
	/**
	 * Every reference field stays null, documentNo zero and every flag false until the setters are
	 * called.
	 */
	public ChangeRequest( )
	{
	}
	
	public void setMonitor(String monitor)
	{
		this.monitor=monitor;
	}
	
	public String getMonitor()
	{
		return monitor;
	}

	public void setBatchId(BigDecimal batch)
	{
		this.batch=batch;
	}
	
	public BigDecimal getBatchId()
	{
		return batch;
	}

	public void setFileRefId(BigDecimal ref)
	{
		this.fileRefId=ref;
	}
	
	public BigDecimal getFileRefId()
	{
		return fileRefId;
	}
	
	public void setTransactionId(BigDecimal id)
	{
		this.transactionId=id;
	}
	
	public BigDecimal getTransactionId()
	{
		return transactionId;
	}

 	public void setDocumentId(BigDecimal id)
	{
		this.documentId=id;
	}
	
	public BigDecimal getDocumentId()
	{
		return documentId;
	}
	
	public void setPOS(boolean pos)
	{
		this.pos=pos;
	}
	
	public boolean isPOS()
	{
		return pos;
	}
	
	/**
	 * Matches the length of the array getChanges would return at the same moment.
	 */
	public int getChangeCount()
	{
		return changes.size();
	}
	
	public void addChange(Object change)
	{
		changes.addElement(change);
	}
	
	public Object[] getChanges()
	{
		// Copies into a new array so callers cannot add or remove entries in the internal list,
		// though the change objects themselves are shared.
		Object[] changesArray = new Object[changes.size()];
		changes.copyInto(changesArray);
		return changesArray;
	}
	
	public boolean isStartOfTransaction()
	{
		return sot;
	}

	public void setStartOfTransaction(boolean flag)
	{
		sot = flag;
	}


	public boolean isStartOfFileRef()
	{
		return sof;
	}

	public void setStartOfFileRef(boolean flag)
	{
		sof = flag;
	}

	public boolean isStartOfBatch()
	{
		return sob;
	}

	public void setStartOfBatch(boolean flag)
	{
		sob = flag;
	}

	public int getDocumentNo()
	{
		return documentNo;
	}
	
	public void setDocumentNo(int no)
	{
		documentNo=no;
	}
	
	public String getFileRef()
	{
		return fileRef;
	}
	
	public void setFileRef(String fileRef)
	{
		this.fileRef=fileRef;
	}

	
}
