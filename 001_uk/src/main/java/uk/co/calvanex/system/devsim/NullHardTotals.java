/*
 * Simulates hard-totals storage holding a single unnamed file, kept in memory as fileData and
 * mirrored in HardTotals.simulator in the working directory. A null fileData means that no file
 * exists. Outside a transaction, each change is written to disk straight away. beginTrans
 * snapshots the data, commitTrans writes the current data, and rollback restores the snapshot.
 */
package uk.co.calvanex.system.devsim;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.HardTotalsService14;

public class NullHardTotals extends BasicSimulator implements HardTotalsService14, JposConst {
	/**
	 * Reported as the total size, and as free space whenever no file exists.
	 */
	protected static final int CMOS_SIZE = 32768;
	protected static final String FILENAME = "HardTotals.simulator";
	/**
	 * The only handle this service returns from create and find; read, write and the other handle
	 * calls reject any other value.
	 */
	protected static final int HANDLE = 324478056;

	protected String filename;
	protected byte[] fileData;
	protected byte[] copyData;
	protected boolean transactionInProgress;

	public void open(String logicalName, EventCallbacks callbacks) throws JposException {
		// Reads the whole disk file byte by byte when it exists; if it cannot be opened, fileData
		// stays null, meaning no file.
		filename = System.getProperty("user.dir") + File.separator + FILENAME;
		try {
			InputStream inp = new BufferedInputStream(new FileInputStream(filename));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int i;
			while ((i = inp.read()) >= 0)
				bytes.write(i);
			inp.close();
			fileData = bytes.toByteArray();
		} catch (IOException e) { // file not present
		}
	}
	public boolean getCapErrorDetection() { return true; }
	public boolean getCapSingleFile() { return true; }
	public boolean getCapTransactions() { return true; }
	/**
	 * Free space is all or nothing: the full CMOS_SIZE with no file, and 0 once a file exists,
	 * whatever its size.
	 */
	public int getFreeData() { return fileData == null ? CMOS_SIZE : 0; }
	public int getNumberOfFiles() { return fileData != null ? 1 : 0; }
	public int getTotalsSize() { return CMOS_SIZE; }
	public boolean getTransactionInProgress() { return transactionInProgress; }

	public void beginTrans() {
		// A null snapshot records that no file existed, so rollback can return to that state.
		if (fileData == null)
			copyData = null;
		else {
			copyData = new byte[fileData.length];
			System.arraycopy(fileData, 0, copyData, 0, fileData.length);
		}
		transactionInProgress = true;
	}
	public void claimFile(int hTotalsFile, int timeout) {	/*ignore*/	}
	public void commitTrans() throws JposException {
		if (!transactionInProgress) throw new JposException(JPOS_E_ILLEGAL );
		// When the file was deleted during the transaction, nothing is written, because deleteFile
		// has already removed the disk copy.
		if (fileData != null) writeFile();
		transactionInProgress = false;
	}
	public void create(String fileName, int[] hTotalsFile, int size, boolean errorDetection) throws JposException {
		// The single file must be named with the empty string; any other name is rejected.
		if (!fileName.equals("")) throw new JposException(JPOS_E_ILLEGAL);
		if (fileData != null) throw new JposException(JPOS_E_EXISTS);
		fileData = new byte[size];
		writeFile();
		hTotalsFile[0] = HANDLE;
	}
	public void delete(String fileName) throws JposException {
		if (!fileName.equals("")) throw new JposException(JPOS_E_ILLEGAL);
		if (fileData == null) throw new JposException(JPOS_E_NOEXIST);
		deleteFile();
	}
	public void find(String fileName, int[] hTotalsFile, int[] size) throws JposException {
		if (!fileName.equals("")) throw new JposException(JPOS_E_ILLEGAL);
		if (fileData == null) throw new JposException(JPOS_E_NOEXIST);
		hTotalsFile[0] = HANDLE;
		size[0] = fileData.length;
	}
	public void findByIndex(int index, String[] fileName) throws JposException {
		// Only index 0 exists, and only while the file exists; its name is always the empty
		// string.
		if (fileData == null || index != 0) throw new JposException(JPOS_E_ILLEGAL);
		fileName[0] = "";
	}
	public void read(int hTotalsFile, byte[] data, int offset, int count) throws JposException {
		// With a 100-byte file, offset 90 and count 10 pass, but count 11 fails; bytes are copied
		// into data starting at index 0.
		if (fileData == null || hTotalsFile != HANDLE || offset + count > fileData.length)
			throw new JposException(JPOS_E_ILLEGAL);
		System.arraycopy(fileData, offset, data, 0, count);
	}
	public void recalculateValidationData(int hTotalsFile) throws JposException {
		if (fileData == null || hTotalsFile != HANDLE) throw new JposException(JPOS_E_ILLEGAL);
		// checksums not implemented in simulation
	}
	public void releaseFile(int hTotalsFile) { /*ignore*/ }
	public void rename(int hTotalsFile, String fileName) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL);
	}
	/**
	 * Memory is restored, and a non-null snapshot is also written back to disk, since delete may
	 * have removed the disk file during the transaction.
	 */
	public void rollback() throws JposException {
		if (!transactionInProgress) throw new JposException(JPOS_E_ILLEGAL);
		if (copyData == null)
			fileData = null;
		else {
			fileData = new byte[copyData.length];
			System.arraycopy(copyData, 0, fileData, 0, copyData.length);
			writeFile();
		}
		transactionInProgress = false;
	}
	public void setAll(int hTotalsFile, byte value) throws JposException {
		if (fileData == null || hTotalsFile != HANDLE) throw new JposException(JPOS_E_ILLEGAL);
		for (int i = 0; i < fileData.length; i++) fileData[i] = value;
		// Inside a transaction the change stays in memory until commitTrans, or is discarded by
		// rollback.
		if (!transactionInProgress) writeFile();
	}
	public void validateData(int hTotalsFile) throws JposException {
		if (fileData == null || hTotalsFile != HANDLE) throw new JposException(JPOS_E_ILLEGAL);
		// checksums not implemented in simulation
	}
	public void write(int hTotalsFile, byte[] data, int offset, int count) throws JposException {
		if (fileData == null || hTotalsFile != HANDLE || offset + count > fileData.length)
			throw new JposException(JPOS_E_ILLEGAL);
		// Copies from data starting at index 0 into the file at offset, after the same bounds
		// check as read.
		System.arraycopy(data, 0, fileData, offset, count);
		if (!transactionInProgress) writeFile();
	}

	protected void writeFile() throws JposException {
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(filename));
			out.write(fileData);
			out.close();
		} catch (IOException e) {
			throw new JposException(JPOS_E_FAILURE);
		}
	}
	protected void deleteFile() {
		// Removes the disk file immediately, even inside a transaction.
		new File(filename).delete();
		fileData = null;
	}
}
